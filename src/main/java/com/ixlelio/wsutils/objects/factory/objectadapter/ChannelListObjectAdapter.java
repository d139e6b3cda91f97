/*
 * Lets Gson handle Channels values: reads are parsed by ChannelsReader from the live JsonReader
 * stream, and writes are forwarded to the adapter held since construction.
 */
package com.ixlelio.wsutils.objects.factory.objectadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.ixlelio.wsutils.objects.Channels;
import com.ixlelio.wsutils.objects.streamreader.ChannelsReader;

import java.io.IOException;

public class ChannelListObjectAdapter extends TypeAdapter<Channels> {
    private static final String TAG = "ChannelListObjectAdapter";

    private TypeAdapter<Channels> mDefaultAdapter;

    public ChannelListObjectAdapter(TypeAdapter<Channels> defaultAdapter) {
        mDefaultAdapter = defaultAdapter;
    }

    /**
     * The reader is handed over at its current position, and whatever ChannelsReader consumes from
     * it decides where the enclosing parse resumes.
     */
    @Override
    public Channels read(JsonReader reader) throws IOException {
        return ChannelsReader.readChannels(reader);
    }

    @Override
    public void write(JsonWriter out, Channels value) throws IOException {
        mDefaultAdapter.write(out, value);
    }
}
