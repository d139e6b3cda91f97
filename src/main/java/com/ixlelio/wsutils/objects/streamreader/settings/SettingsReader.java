/*
 * Reads the app settings object into DefaultSettings.AppSettings by sending each of the "style",
 * "menus", "legal" and "worldshaking" sub-objects to its own reader and storing what comes back.
 * Each sub-reader consumes its whole object, so the loop can call nextName again right after it
 * returns.
 */
package com.ixlelio.wsutils.objects.streamreader.settings;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.gntutils.DefaultSettings;

import java.io.IOException;

public class SettingsReader {
    private static final String TAG = "SettingsReader";

    public static DefaultSettings.AppSettings readSettings(JsonReader reader) throws IOException {
        DefaultSettings appConfig = new DefaultSettings();
        // AppSettings is an inner class, so the DefaultSettings made here is only its enclosing
        // instance and is not returned.
        DefaultSettings.AppSettings local = appConfig.new AppSettings();
        reader.beginObject();
        while (reader.hasNext()) {
            String fieldname = reader.nextName();
            switch(fieldname) {
                // A section is parsed only when its value is an object. Anything else, and any
                // unrecognised key, is consumed by skipValue, so an empty {} returns an
                // AppSettings with no setter called.
                case "style":
                    if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                        local.setStyle(StyleReader.readStyle(reader));
                        continue;
                    }
                    break;
                case "menus":
                    if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                        DefaultSettings.Menus menus = MenusReader.readMenus(reader);
                        local.setMenus(menus);
                        continue;
                    }
                    break;
                case "legal":
                    if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                        DefaultSettings.Legal legal = LegalReader.readLegal(reader);
                        local.setLegal(legal);
                        continue;
                    }
                    break;
                case "worldshaking":
                    if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                        local.setWorldShaking(WorldShakingReader.readWorldShaking(reader));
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
