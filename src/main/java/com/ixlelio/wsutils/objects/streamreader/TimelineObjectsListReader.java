package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.wsutils.objects.TimelineObject;

import java.io.IOException;
import java.util.ArrayList;

public class TimelineObjectsListReader {

    private static final String TAG = TimelineObjectsListReader.class.getSimpleName();

    /**
     * Reads a container's "objects" array ([{"type":..,"object":{..}},...]). Object elements go to
     * TimelineObjectReader in order; any other element, null included, is skipped. An empty array
     * gives an empty list.
     */
    public static ArrayList<TimelineObject> readTimelineObjectsList(JsonReader reader) throws IOException {
        ArrayList<TimelineObject> objects = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                objects.add(TimelineObjectReader.readTimelineObject(reader));
            } else {
                reader.skipValue();
            }
        }
        reader.endArray();
        return objects;
    }
}
