/*
 * Top-level entry for the remote settings document. It reads the outer object and fills a
 * RemoteSettings with a General part from GeneralReader and a Remote part from RemoteReader. The
 * reader must be positioned at the outer object's opening brace, or beginObject throws
 * IllegalStateException.
 */
package com.ixlelio.wsutils.objects.streamreader.remotesettings;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.wsutils.objects.RemoteSettings;

import java.io.IOException;

public class RemoteSettingsReader {
    private static final String TAG = "RemoteSettingsReader";

    public static RemoteSettings readRemoteSettings(JsonReader reader) throws IOException {
        // Unlike the part readers, this RemoteSettings is the one returned. Keys other than
        // "general" and "remote", or those two with non-object values, are skipped, so an empty {}
        // gives a RemoteSettings with no setter called.
        RemoteSettings remoteSettings = new RemoteSettings();
        reader.beginObject();
        while (reader.hasNext()) {
            String fieldname = reader.nextName();
            switch (fieldname) {
                case "general":
                    if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                        RemoteSettings.General localGeneral = GeneralReader.readGeneral(reader);
                        remoteSettings.setGeneral(localGeneral);
                        continue;
                    }
                    break;
                case "remote":
                    if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                        RemoteSettings.Remote localRemote = RemoteReader.readRemote(reader);
                        remoteSettings.setRemote(localRemote);
                        continue;
                    }
                    break;
            }
            reader.skipValue();
        }
        reader.endObject();
        return remoteSettings;
    }
}
