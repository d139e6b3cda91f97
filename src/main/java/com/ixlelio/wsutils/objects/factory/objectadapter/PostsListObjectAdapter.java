/*
 * Handles PostsList for Gson: PostsListReader parses the stream and the delegate adapter given at
 * construction writes values out.
 */
package com.ixlelio.wsutils.objects.factory.objectadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.ixlelio.wsutils.objects.PostsList;
import com.ixlelio.wsutils.objects.streamreader.PostsListReader;

import java.io.IOException;

public class PostsListObjectAdapter  extends TypeAdapter<PostsList> {
    private static final String TAG = "PostsListObjectAdapter";

    private TypeAdapter<PostsList> mDefaultAdapter;

    public PostsListObjectAdapter(TypeAdapter<PostsList> defaultAdapter) {
        mDefaultAdapter = defaultAdapter;
    }

    /**
     * No IOException is declared, so PostsListReader.readPostsList throws no checked exception;
     * stream problems cannot surface here as a checked IOException.
     */
    @Override
    public PostsList read(JsonReader reader) {
        return PostsListReader.readPostsList(reader);
    }

    @Override
    public void write(JsonWriter out, PostsList value) throws IOException {
        mDefaultAdapter.write(out, value);
    }
}
