/*
 * Turns JSON into Points via PointsReader and Points back into JSON via the delegate adapter,
 * letting Gson use custom parsing while keeping delegated output.
 */
package com.ixlelio.wsutils.objects.factory.objectadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.ixlelio.wsutils.objects.Points;
import com.ixlelio.wsutils.objects.streamreader.PointsReader;

import java.io.IOException;

public class PointsObjectAdapter extends TypeAdapter<Points> {
    private static final String TAG = "com.ixlelio.wsutils.objects.factory.objectadapter.PointsObjectAdapter";

    private TypeAdapter<Points> mDefaultAdapter;

    public PointsObjectAdapter(TypeAdapter<Points> defaultAdapter) {
        mDefaultAdapter = defaultAdapter;
    }
    @Override
    public Points read(JsonReader reader) throws IOException {
        return PointsReader.readPoints(reader);
    }

    /**
     * Gson calls this when serializing Points; the call is forwarded unchanged, so any IOException
     * from the delegate reaches the caller.
     */
    @Override
    public void write(JsonWriter out, Points value) throws IOException {
        mDefaultAdapter.write(out, value);
    }
}
