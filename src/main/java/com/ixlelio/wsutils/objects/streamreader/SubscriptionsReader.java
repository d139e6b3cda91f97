/*
 * Reads a Subscriptions object whose "apps", "channels" and "containers" members are arrays,
 * delegating each array to its own list reader on the shared JsonReader. Non-array values, nulls
 * and other keys are skipped, leaving those lists as the new Subscriptions has them.
 */
package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.wsutils.objects.Subscriptions;

import java.io.IOException;

public class SubscriptionsReader {
    private static final String TAG = "com.ixlelio.wsutils.objects.streamreader.SubscriptionsReader";

    public static Subscriptions readSubscriptions(JsonReader reader) throws IOException {
        Subscriptions subscriptions = new Subscriptions();

        reader.beginObject(); // read opening bracket

        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "apps":
                    // Each delegate receives the reader at BEGIN_ARRAY and must read through the
                    // matching end of the array, or the next nextName call would fail.
                    if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                        subscriptions.setApps(AppsReader.readApps(reader));
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "channels":
                    if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                        subscriptions.setChannels(ChannelListReader.readChannels(reader));
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "containers":
                    if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                        subscriptions.setContainers(ContainersListReader.readContainers(reader));
                    } else {
                        reader.skipValue();
                    }
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }

        reader.endObject(); // read closing bracket

        return subscriptions;
    }
}
