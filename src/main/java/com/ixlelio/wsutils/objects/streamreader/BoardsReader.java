/*
 * Reads a JSON array of board objects, calling BoardReader.readBoard once per element and keeping
 * array order. An empty array gives an empty list, and endArray leaves the reader past the closing
 * bracket.
 */
package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.stream.JsonReader;
import com.ixlelio.wsutils.objects.Board;

import java.io.IOException;
import java.util.ArrayList;

public class BoardsReader {
    private static final String TAG = BoardsReader.class.getSimpleName();

    public static ArrayList<Board> readBoards(JsonReader reader) throws IOException {
        ArrayList<Board> objects = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            objects.add(BoardReader.readBoard(reader));
        }
        reader.endArray();
        return objects;
    }
}
