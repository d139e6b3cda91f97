/*
 * Gson adapter for User that parses with UserReader and serializes with the delegate adapter it
 * was built with.
 */
package com.ixlelio.wsutils.objects.factory.objectadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.ixlelio.wsutils.objects.User;
import com.ixlelio.wsutils.objects.streamreader.UserReader;

import java.io.IOException;

public class UserObjectAdapter extends TypeAdapter<User> {
    private static final String TAG = "UserObjectAdapter";

    private TypeAdapter<User> mDefaultAdapter;

    public UserObjectAdapter(TypeAdapter<User> defaultAdapter) {
        mDefaultAdapter = defaultAdapter;
    }
    /**
     * Each call hands the same JsonReader to UserReader, which reads the value from wherever the
     * stream currently points.
     */
    @Override
    public User read(JsonReader reader) throws IOException {
        return UserReader.readUser(reader);
    }

    @Override
    public void write(JsonWriter out, User value) throws IOException {
        mDefaultAdapter.write(out, value);
    }
}
