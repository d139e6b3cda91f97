/*
 * Reads a JSON array of container objects into a list in array order, passing each element to
 * ContainerReader.readContainer. An empty array gives an empty list.
 */
package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.stream.JsonReader;
import com.ixlelio.wsutils.objects.Container;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Helper class for parsing JSON into an {@link java.util.ArrayList}&lt;{@link Container}&gt;'s object.
 */

public class ContainersListReader {

    private static final String TAG = ContainersListReader.class.getName();

    public static ArrayList<Container> readContainers(JsonReader reader) throws IOException {
        ArrayList<Container> containers = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            containers.add(ContainerReader.readContainer(reader));
        }
        reader.endArray();
        return containers;
    }
}
