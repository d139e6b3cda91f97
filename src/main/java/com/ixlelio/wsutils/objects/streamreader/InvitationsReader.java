/*
 * Reads an object into Invitations. The "apps" array goes to AppsReader and the "channels" array
 * goes to ChannelListReader; every other key or mistyped value is skipped.
 */
package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.wsutils.objects.Invitations;

import java.io.IOException;

public class InvitationsReader {

    private static final String TAG = InvitationsReader.class.getSimpleName();

    /**
     * The method that will do most of the work
     * @param jsonReader The JsonReader that has the JSON information we want to parse
     * @return the Invitations object
     */
    public static Invitations readInvitations(JsonReader jsonReader) throws IOException {

        Invitations invitations = new Invitations();

        jsonReader.beginObject();

        while (jsonReader.hasNext()) {
            String key = jsonReader.nextName();
            switch (key) {
                case "apps":
                    // The BEGIN_ARRAY check means the delegate is entered only when an array comes
                    // next. A null or object under this key is skipped, and its setter is not
                    // called.
                    if (jsonReader.peek() != JsonToken.BEGIN_ARRAY) {
                        jsonReader.skipValue();
                        break;
                    }
                    invitations.setApps(AppsReader.readApps(jsonReader));
                    break;
                case "channels":
                    if (jsonReader.peek() != JsonToken.BEGIN_ARRAY) {
                        jsonReader.skipValue();
                        break;
                    }
                    invitations.setChannels(ChannelListReader.readChannels(jsonReader));
                    break;
                default:
                    jsonReader.skipValue();
            }
        }
        // Consumes the closing brace so the caller resumes right after this object.
        jsonReader.endObject();

        return invitations;

    }

}
