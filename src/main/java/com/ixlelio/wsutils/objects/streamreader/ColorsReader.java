package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads a channel's "colors" array of hex colour strings.
 */
public class ColorsReader {

    private static final String TAG = ColorsReader.class.getSimpleName();

    /**
     * Expects the reader at an opening bracket. String elements are kept in order; any other
     * element, null included, is skipped. An empty array gives an empty list.
     */
    public static ArrayList<String> readColors(JsonReader reader) throws IOException {
        ArrayList<String> colors = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            if (reader.peek() == JsonToken.STRING) colors.add(reader.nextString());
            else reader.skipValue();
        }
        reader.endArray();
        return colors;
    }
}
