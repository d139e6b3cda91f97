/*
 * Supplies Gson with an InfoView converter: incoming JSON is parsed by InfoViewReader directly
 * from the stream, and outgoing values are written by the delegate adapter held in
 * mDefaultAdapter.
 */
package com.ixlelio.wsutils.objects.factory.objectadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.ixlelio.wsutils.objects.InfoView;
import com.ixlelio.wsutils.objects.streamreader.InfoViewReader;

import java.io.IOException;

public class InfoviewObjectAdapter extends TypeAdapter<InfoView> {
    private static final String TAG = "InfoviewObjectAdapter";

    private TypeAdapter<InfoView> mDefaultAdapter;

    public InfoviewObjectAdapter(TypeAdapter<InfoView> defaultAdapter) {
        mDefaultAdapter = defaultAdapter;
    }

    /**
     * IOExceptions raised by InfoViewReader propagate unchanged to the Gson caller; nothing is
     * caught or wrapped here.
     */
    @Override
    public InfoView read(JsonReader reader) throws IOException {
        return InfoViewReader.readInfoView(reader);
    }

    @Override
    public void write(JsonWriter out, InfoView value) throws IOException {
        mDefaultAdapter.write(out, value);
    }
}
