/*
 * Reads the "SPIC" object into a RemoteSettings.Remote.SPIC with the same field handling as the
 * PIC reader minus orientation: enabled as a boolean, and position, size and quality as integers.
 * RemoteReader calls it once the next token is known to be BEGIN_OBJECT.
 */
package com.ixlelio.wsutils.objects.streamreader.remotesettings;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.wsutils.objects.RemoteSettings;

import java.io.IOException;

/*
    "SPIC": {
        "enabled": true,
        "position": 2,
        "size": 600,
        "quality": 80
    },
 */
public class SPICReader {
    private static final String TAG = "SPICReader";

    static RemoteSettings.Remote.SPIC readSPIC(JsonReader reader) throws IOException {
        RemoteSettings remoteSettings = new RemoteSettings();
        RemoteSettings.Remote remote =  remoteSettings.new Remote();
        // SPIC is an inner class of Remote, so the throwaway RemoteSettings and Remote exist only
        // to serve as enclosing instances.
        RemoteSettings.Remote.SPIC local = remote.new SPIC();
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
                case "size":
                    if (reader.peek() == JsonToken.NUMBER) {
                        int value = reader.nextInt();
                        local.setSize(value);
                        continue;
                    }
                    break;
                case "quality":
                    // Quality is read with nextInt, so 80 is stored as is. A value of 80.5, or one
                    // beyond the int range, makes nextInt throw NumberFormatException, which
                    // propagates out of readSPIC.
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
