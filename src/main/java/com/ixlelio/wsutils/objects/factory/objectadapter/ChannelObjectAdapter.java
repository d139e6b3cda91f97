/*
 * Gson adapter for Channel that splits the work: ChannelReader builds the object from the token
 * stream, while output reuses the adapter passed to the constructor.
 */
package com.ixlelio.wsutils.objects.factory.objectadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.objects.streamreader.ChannelReader;

import java.io.IOException;

public class ChannelObjectAdapter extends TypeAdapter<Channel> {
    private static final String TAG = "ChannelObjectAdapter";

    private TypeAdapter<Channel> mDefaultAdapter;

    public ChannelObjectAdapter(TypeAdapter<Channel> defaultAdapter) {
        mDefaultAdapter = defaultAdapter;
    }

    @Override
    public Channel read(JsonReader reader) throws IOException {
        return ChannelReader.readChannel(reader);
    }

    /**
     * Writing performs no null check of its own, so a null value is passed straight to the
     * delegate.
     */
    @Override
    public void write(JsonWriter out, Channel value) throws IOException {
        mDefaultAdapter.write(out, value);
    }
}
