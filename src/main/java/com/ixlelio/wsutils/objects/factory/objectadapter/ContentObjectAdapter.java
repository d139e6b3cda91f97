/*
 * Gson adapter for Content that builds objects with ContentReader and writes them through the
 * delegate adapter given at construction.
 */
package com.ixlelio.wsutils.objects.factory.objectadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.streamreader.ContentReader;

import java.io.IOException;

public class ContentObjectAdapter extends TypeAdapter<Content> {
    private TypeAdapter<Content> mDefaultAdapter;

    public ContentObjectAdapter(TypeAdapter<Content> defaultAdapter) {
        mDefaultAdapter = defaultAdapter;
    }

    /**
     * This override declares no IOException, which the compiler accepts only because
     * ContentReader.readContent throws no checked exception either.
     */
    @Override
    public Content read(JsonReader reader) {
        return ContentReader.readContent(reader);
    }

    @Override
    public void write(JsonWriter out, Content value) throws IOException {
        mDefaultAdapter.write(out, value);
    }
}
