/*
 * Reads a required follow object into DefaultSettings.RequiredFollow: type, displaytype and id as
 * strings, and allreadyfollowing as an integer. Each is stored through its setter only when the
 * JSON type matches. The reader must be at the object's opening brace, and the method returns with
 * the reader just past the closing brace.
 */
package com.ixlelio.wsutils.objects.streamreader.settings;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.gntutils.DefaultSettings;

import java.io.IOException;

public class RequiredFollowReader {
    private static final String TAG = "RequiredFollowReader";

    public static DefaultSettings.RequiredFollow readRequiredFollow(JsonReader reader) throws IOException {
        DefaultSettings appConfig = new DefaultSettings();
        DefaultSettings.RequiredFollow local = appConfig.new RequiredFollow();
        reader.beginObject();
        while (reader.hasNext()) {
            String fieldname = reader.nextName();
            switch (fieldname) {
                case "type":
                    if (reader.peek() == JsonToken.STRING) {
                        String value = reader.nextString();
                        local.setType(value);
                        continue;
                    }
                    break;
                case "displaytype":
                    if (reader.peek() == JsonToken.STRING) {
                        String value = reader.nextString();
                        local.setDisplayType(value);
                        continue;
                    }
                    break;
                case "id":
                    // id is taken only as a JSON string, so "id": "42" is stored while "id": 42 is
                    // skipped and setID is not called.
                    if (reader.peek() == JsonToken.STRING) {
                        String value = reader.nextString();
                        local.setID(value);
                        continue;
                    }
                    break;
                case "allreadyfollowing":
                    // allreadyfollowing is read with nextInt. A whole number such as 1 is stored,
                    // while 1.5 throws NumberFormatException.
                    if (reader.peek() == JsonToken.NUMBER) {
                        int value = reader.nextInt();
                        local.setAllreadyFollowing(value);
                        continue;
                    }
                    break;
            }
            reader.skipValue();
        }
        reader.endObject();
        return local;
    }
}
