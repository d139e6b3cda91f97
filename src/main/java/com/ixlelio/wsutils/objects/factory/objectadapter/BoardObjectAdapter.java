/*
 * Gives Gson a Board converter whose two directions take different routes: parsing goes to the
 * streaming BoardReader, while serialization is delegated untouched to the adapter given at
 * construction.
 */
package com.ixlelio.wsutils.objects.factory.objectadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.ixlelio.wsutils.objects.Board;
import com.ixlelio.wsutils.objects.streamreader.BoardReader;

import java.io.IOException;

public class BoardObjectAdapter extends TypeAdapter<Board> {
    private static final String TAG = "BoardObjectAdapter";

    private TypeAdapter<Board> mDefaultAdapter;

    public BoardObjectAdapter(TypeAdapter<Board> defaultAdapter) {
        mDefaultAdapter = defaultAdapter;
    }

    @Override
    public Board read(JsonReader reader) throws IOException {
        return BoardReader.readBoard(reader);
    }

    @Override
    public void write(JsonWriter out, Board value) throws IOException {
        // A null delegate is only detected here, as a NullPointerException on the first write,
        // since the constructor stores it unchecked.
        mDefaultAdapter.write(out, value);
    }
}
