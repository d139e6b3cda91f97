/*
 * Reads the "VID" object into a RemoteSettings.Remote.VID: enabled as a boolean, position and
 * maxduration as integers, and profile and orientation as strings. Like the other remote part
 * readers, it expects to start at the object's opening brace and leaves the reader just past its
 * closing brace for RemoteReader's loop.
 */
package com.ixlelio.wsutils.objects.streamreader.remotesettings;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.wsutils.objects.RemoteSettings;

import java.io.IOException;

/*
    "VID": {
        "enabled": true,
        "position": 0,
        "profile": "high",
        "orientation": "landscape",
        "maxduration": 30
    }
 */
public class VIDReader {
    private static final String TAG = "VIDReader";

    static RemoteSettings.Remote.VID readVID(JsonReader reader) throws IOException {
        RemoteSettings remoteSettings = new RemoteSettings();
        RemoteSettings.Remote remote =  remoteSettings.new Remote();
        // VID is an inner class of Remote, so the RemoteSettings and Remote built here serve only
        // as enclosing instances and are then dropped.
        RemoteSettings.Remote.VID local = remote.new VID();
        reader.beginObject();
        while (reader.hasNext()) {
            String fieldname = reader.nextName();
            switch (fieldname) {
                case "enabled":
                    if (reader.peek() == JsonToken.BOOLEAN) {
                        Boolean value = reader.nextBoolean();
                        local.setEnabled(value);
                        continue;
                    }
                    break;
                case "position":
                    if (reader.peek() == JsonToken.NUMBER) {
                        int value = reader.nextInt();
                        local.setPosition(value);
                        continue;
                    }
                    break;
                case "profile":
                    if (reader.peek() == JsonToken.STRING) {
                        String value = reader.nextString();
                        local.setProfile(value);
                        continue;
                    }
                    break;
                case "orientation":
                    if (reader.peek() == JsonToken.STRING) {
                        String value = reader.nextString();
                        local.setOrientation(value);
                        continue;
                    }
                    break;
                case "maxduration":
                    // maxduration is stored only from a JSON number such as 30. The string "30" is
                    // skipped and leaves the setter uncalled, while 30.5 makes nextInt throw
                    // NumberFormatException.
                    if (reader.peek() == JsonToken.NUMBER) {
                        int value = reader.nextInt();
                        local.setMaxDuration(value);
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
