/*
 * Converts BoardsList values for Gson by pairing a hand-written streaming parser,
 * BoardsListReader, for input with a delegate adapter, supplied by the caller, for output.
 */
package com.ixlelio.wsutils.objects.factory.objectadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.ixlelio.wsutils.objects.BoardsList;
import com.ixlelio.wsutils.objects.streamreader.BoardsListReader;

import java.io.IOException;

public class BoardsListObjectAdapter extends TypeAdapter<BoardsList> {
    private static final String TAG = "BoardsListObjectAdapter";

    /**
     * Used only by write; read never consults it, so parsing behaviour is unaffected by which
     * adapter is passed in.
     */
    private TypeAdapter<BoardsList> mDefaultAdapter;

    public BoardsListObjectAdapter(TypeAdapter<BoardsList> defaultAdapter) {
        mDefaultAdapter = defaultAdapter;
    }

    @Override
    public BoardsList read(JsonReader reader) throws IOException {
        return BoardsListReader.readBoardsList(reader);
    }

    @Override
    public void write(JsonWriter out, BoardsList value) throws IOException {
        mDefaultAdapter.write(out, value);
    }
}
