/*
 * Reads a JSON array of app objects into an ArrayList, passing each element to AppReader.readApp.
 * An empty array yields an empty list, and a non-object element makes AppReader throw.
 */
package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.stream.JsonReader;
import com.ixlelio.wsutils.objects.App;

import java.io.IOException;
import java.util.ArrayList;

public class AppsReader {
    private static final String TAG = AppsReader.class.getSimpleName();

    public static ArrayList<App> readApps(JsonReader reader) throws IOException {
        ArrayList<App> objects = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            objects.add(AppReader.readApp(reader));
        }
        reader.endArray();
        return objects;
    }
}
