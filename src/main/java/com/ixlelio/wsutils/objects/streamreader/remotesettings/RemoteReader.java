/*
 * Parses the "remote" object into a RemoteSettings.Remote by handing each of the TXT, PIC, SPIC
 * and VID sub-objects to its own reader and storing the returned part through Remote's setters.
 * Each sub-reader consumes its whole object, including the closing brace, so this loop's next
 * nextName call lands on the following key.
 */
package com.ixlelio.wsutils.objects.streamreader.remotesettings;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.wsutils.objects.RemoteSettings;

import java.io.IOException;

public class RemoteReader {
    private static final String TAG = "RemoteReader";

    static RemoteSettings.Remote readRemote(JsonReader reader) throws IOException {
        RemoteSettings remoteSettings = new RemoteSettings();
        RemoteSettings.Remote local = remoteSettings.new Remote();
        reader.beginObject();
        while (reader.hasNext()) {
            String fieldname = reader.nextName();
            // A part is read only when its value is a JSON object. "PIC": null or an array is
            // skipped whole by skipValue, and that part is not set. If a key appears twice, the
            // later object is parsed and set again.
            switch (fieldname) {
                case "TXT":
                    if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                        RemoteSettings.Remote.TXT localTXT = TXTReader.readTXT(reader);
                        local.setTXT(localTXT);
                        continue;
                    }
                    break;
                case "PIC":
                    if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                        RemoteSettings.Remote.PIC localPIC = PICReader.readPIC(reader);
                        local.setPIC(localPIC);
                        continue;
                    }
                    break;
                case "SPIC":
                    if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                        RemoteSettings.Remote.SPIC localSPIC = SPICReader.readSPIC(reader);
                        local.setSPIC(localSPIC);
                        continue;
                    }
                    break;
                case "VID":
                    if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                        RemoteSettings.Remote.VID localVID = VIDReader.readVID(reader);
                        local.setVID(localVID);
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
