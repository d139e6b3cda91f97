/*
 * Reads one JSON object describing a channel group into a Channels. It holds a few scalar fields,
 * a nested array of full channel objects read through ChannelListReader, and a colors array
 * collected by the private readColors helper. Every value is checked with peek before it is
 * consumed, and mismatched, null or unknown values are skipped so the reader stays aligned. The
 * reader must start at the object's opening brace and ends just past its closing brace.
 */
package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.wsutils.objects.Channels;

import java.io.IOException;
import java.util.ArrayList;

public class ChannelsReader {
    private static final String TAG = ChannelsReader.class.getSimpleName();

    public static Channels readChannels(JsonReader reader) throws IOException {
        Channels channels = new Channels();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "parentchannelid":
                    if (reader.peek() == JsonToken.STRING)
                        channels.setParentChannelID(reader.nextString());
                    else reader.skipValue();
                    break;
                case "app_id":
                    if (reader.peek() == JsonToken.STRING)
                        channels.setAppID(reader.nextString());
                    else reader.skipValue();
                    break;
                case "channel":
                    if (reader.peek() == JsonToken.STRING)
                        channels.setChannel(reader.nextString());
                    else reader.skipValue();
                    break;
                case "title":
                    if (reader.peek() == JsonToken.STRING)
                        channels.setTitle(reader.nextString());
                    else reader.skipValue();
                    break;
                case "type":
                    if (reader.peek() == JsonToken.STRING) channels.setType(reader.nextString());
                    else reader.skipValue();
                    break;
                case "active":
                    if (reader.peek() == JsonToken.BOOLEAN)
                        channels.setActive(reader.nextBoolean());
                    else reader.skipValue();
                    break;
                case "location":
                    if (reader.peek() == JsonToken.BOOLEAN)
                        channels.setLocation(reader.nextBoolean());
                    else reader.skipValue();
                    break;
                case "channels":
                    // Each nested element goes through ChannelReader, so a channel here follows
                    // the same per-field rules as one read through BoardsListReader.
                    if (reader.peek() == JsonToken.BEGIN_ARRAY)
                        channels.setObjects(ChannelListReader.readChannels(reader));
                    else reader.skipValue();
                    break;
                case "colors":
                    if (reader.peek() == JsonToken.BEGIN_ARRAY)
                        channels.setColors(readColors(reader));
                    else reader.skipValue();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return channels;
    }

    /**
     * Collects only the string entries of an array, in order: for ["a", 3, null, "b"] it returns
     * ["a", "b"]. An empty array gives an empty list. The caller checks for BEGIN_ARRAY first
     * because beginArray throws on any other token.
     */
    private static ArrayList<String> readColors(JsonReader reader) throws IOException {
        ArrayList<String> objects = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            if (reader.peek() == JsonToken.STRING) objects.add(reader.nextString());
            else reader.skipValue();
        }
        // Closing the array here returns the reader to the object loop in readChannels.
        reader.endArray();
        return objects;
    }
}
