/*
 * Reads the "TXT" object into a RemoteSettings.Remote.TXT, keeping only enabled (a JSON boolean)
 * and position (an integer). RemoteReader calls it once the value is known to be an object.
 */
package com.ixlelio.wsutils.objects.streamreader.remotesettings;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.wsutils.objects.RemoteSettings;

import java.io.IOException;

/*
    "TXT": {
      "enabled": true,
      "position": 0
    },
 */
public class TXTReader {
    private static final String TAG = "TXTReader";

    static RemoteSettings.Remote.TXT readTXT(JsonReader reader) throws IOException {
        RemoteSettings remoteSettings = new RemoteSettings();
        RemoteSettings.Remote remote =  remoteSettings.new Remote();
        RemoteSettings.Remote.TXT local = remote.new TXT();
        reader.beginObject();
        while (reader.hasNext()) {
            String fieldname = reader.nextName();
            // Keys other than the two handled ones reach the default branch and then skipValue, so
            // {"enabled": true, "color": "red"} sets only enabled. A string "true" is also
            // skipped, since only a BOOLEAN token is accepted.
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
                default:
                    break;
            }
            reader.skipValue();
        }
        reader.endObject();
        return local;
    }
}
