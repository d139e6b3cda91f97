/*
 * Collects a JSON array into a list of Content by calling ContentReader.readContent once per
 * element. The reader must be at the array's opening bracket and is left past its closing one.
 */
package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.stream.JsonReader;
import com.ixlelio.wsutils.objects.Content;

import java.io.IOException;
import java.util.ArrayList;

public class ContentListReader {

    private static final String TAG = ContentListReader.class.getSimpleName();

    public static ArrayList<Content> readContentList(JsonReader reader) throws IOException {
        ArrayList<Content> list = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            list.add(ContentReader.readContent(reader));
        }
        reader.endArray();
        return list;
    }
}
