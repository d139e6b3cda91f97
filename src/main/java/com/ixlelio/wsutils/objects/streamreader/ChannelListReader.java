/*
 * Reads a JSON array of channel objects into an ArrayList by calling ChannelReader.readChannel for
 * each element in order. BoardsListReader and the nested channels list in ChannelsReader both use
 * it.
 */
package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.stream.JsonReader;
import com.ixlelio.wsutils.objects.Channel;

import java.io.IOException;
import java.util.ArrayList;

public class ChannelListReader {
    private static final String TAG = ChannelListReader.class.getSimpleName();

    public static ArrayList<Channel> readChannels(JsonReader reader) throws IOException {
        ArrayList<Channel> objects = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            objects.add(ChannelReader.readChannel(reader));
        }
        reader.endArray();
        return objects;
    }
}
