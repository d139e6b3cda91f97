/*
 * Reads the "PIC" object of the remote section into a RemoteSettings.Remote.PIC, one field at a
 * time. RemoteReader calls it after checking that the next token is BEGIN_OBJECT. When it returns,
 * the reader sits just past the closing brace, so the caller's loop can go on with the next name.
 */
package com.ixlelio.wsutils.objects.streamreader.remotesettings;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.wsutils.objects.RemoteSettings;

import java.io.IOException;

/*
    "PIC": {
        "enabled": true,
        "position": 1,
        "size": 600,
        "orientation": "landscape",
        "quality": 100
    },
 */
public class PICReader {
    private static final String TAG = "PICReader";

    static RemoteSettings.Remote.PIC readPIC(JsonReader reader) throws IOException {
        RemoteSettings remoteSettings = new RemoteSettings();
        RemoteSettings.Remote remote =  remoteSettings.new Remote();
        // PIC is an inner class of Remote, which is itself an inner class of RemoteSettings, so
        // two throwaway enclosing objects are built just to create it.
        RemoteSettings.Remote.PIC local = remote.new PIC();
        reader.beginObject();
        while (reader.hasNext()) {
            String fieldname = reader.nextName();
            // Each case reads and stores the value only when its JSON type matches, then
            // continues. A wrong type breaks to skipValue, as does any unknown name, so "size":
            // "600" leaves size unset.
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
                case "size":
                    if (reader.peek() == JsonToken.NUMBER) {
                        int value = reader.nextInt();
                        local.setSize(value);
                        continue;
                    }
                    break;
                case "orientation":
                    // Orientation is stored as whatever string is sent, for example "landscape".
                    // No value check happens here.
                    if (reader.peek() == JsonToken.STRING) {
                        String value = reader.nextString();
                        local.setOrientation(value);
                        continue;
                    }
                    break;
                case "quality":
                    if (reader.peek() == JsonToken.NUMBER) {
                        int value = reader.nextInt();
                        local.setQuality(value);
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
