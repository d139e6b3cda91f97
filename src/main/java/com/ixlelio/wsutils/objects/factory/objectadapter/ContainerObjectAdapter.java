/*
 * Converts Container objects for Gson, parsing through the streaming ContainerReader and
 * serializing through whichever TypeAdapter the creator supplies, so the two directions can be
 * changed independently.
 */
package com.ixlelio.wsutils.objects.factory.objectadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.ixlelio.wsutils.objects.Container;
import com.ixlelio.wsutils.objects.streamreader.ContainerReader;

import java.io.IOException;

public class ContainerObjectAdapter extends TypeAdapter<Container> {
    private static final String TAG = "ContainerObjectAdapter";

    /**
     * Stored without a null check; a null here surfaces as a NullPointerException only when write
     * is called.
     */
    private TypeAdapter<Container> mDefaultAdapter;

    public ContainerObjectAdapter(TypeAdapter<Container> defaultAdapter) {
        mDefaultAdapter = defaultAdapter;
    }

    @Override
    public Container read(JsonReader reader) throws IOException {
        return ContainerReader.readContainer(reader);
    }

    @Override
    public void write(JsonWriter out, Container value) throws IOException {
        mDefaultAdapter.write(out, value);
    }
}
