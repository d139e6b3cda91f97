/*
 * Builds a RemoteSettings.General from the "general" JSON object by streaming its fields with a
 * Gson JsonReader, and returns the filled object to RemoteSettingsReader.
 */
package com.ixlelio.wsutils.objects.streamreader.remotesettings;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.wsutils.objects.RemoteSettings;

import java.io.IOException;

/*
    "general": {
        "galleryenabled": 1,
        "votingenabled": 1
    },
 */
public class GeneralReader {
    private static final String TAG = GeneralReader.class.getCanonicalName();

    public static RemoteSettings.General readGeneral(JsonReader reader) throws IOException {
        RemoteSettings remoteSettings = new RemoteSettings();
        // General is an inner class, so the new RemoteSettings serves only as its enclosing
        // instance and is not returned.
        RemoteSettings.General local = remoteSettings.new General();

        reader.beginObject();
        while (reader.hasNext()) {
            String fieldname = reader.nextName();
            switch (fieldname) {
                case "votingenabled":
                    // A flag must be a JSON number. A value of 1 is stored, while "1" or true goes
                    // to skipValue and the setter is not called. A value of 1.5 makes nextInt
                    // throw NumberFormatException.
                    if (reader.peek() == JsonToken.NUMBER) {
                        local.setVotingEnabled(reader.nextInt());
                        continue;
                    }
                    break;
                case "galleryenabled":
                    if (reader.peek() == JsonToken.NUMBER) {
                        local.setGalleryEnabled(reader.nextInt());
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
