/*
 * Reads the "legal" object into DefaultSettings.Legal, parsing both "privacy" and "terms" with
 * MenuReader.readMenu, so each is a menu entry with the same keys as a menu item, such as title
 * and url. SettingsReader calls it when "legal" holds an object.
 */
package com.ixlelio.wsutils.objects.streamreader.settings;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.gntutils.DefaultSettings;

import java.io.IOException;

/*
    "legal": {
        "privacy": {
        },
        "terms": {

        }
    },
*/
public class LegalReader {
    private static final String TAG = "LegalReader";

    public static DefaultSettings.Legal readLegal(JsonReader reader) throws IOException {
        DefaultSettings appConfig = new DefaultSettings();
        // Legal is an inner class, so a DefaultSettings is created only as its enclosing instance.
        DefaultSettings.Legal local = appConfig.new Legal();
        reader.beginObject();
        while (reader.hasNext()) {
            String fieldname = reader.nextName();
            switch(fieldname) {
                case "privacy":
                    if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                        DefaultSettings.MenuEntry privacy = MenuReader.readMenu(reader);
                        local.setPrivacy(privacy);
                        continue;
                    }
                    break;
                case "terms":
                    // An empty object such as "terms": {} still yields a MenuEntry with nothing
                    // set, while a non-object value is skipped and setTerms is not called.
                    if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                        DefaultSettings.MenuEntry terms = MenuReader.readMenu(reader);
                        local.setTerms(terms);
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
