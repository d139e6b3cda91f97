/*
 * Reads the "menus" object into DefaultSettings.Menus, where each of the "main", "hot" and
 * "invite" keys holds an array of menu entries. readMenus picks the key, and readMenuList turns
 * the array into an ArrayList by handing each object element to MenuReader.readMenu.
 */
package com.ixlelio.wsutils.objects.streamreader.settings;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.gntutils.DefaultSettings;

import java.io.IOException;
import java.util.ArrayList;

/*
    "menus": {
          "main": [
          ],
          "invite": [
          ]
        }
 */
public class MenusReader {
    private static final String TAG = "MenusReader";

    public static DefaultSettings.Menus readMenus(JsonReader reader) throws IOException {
        DefaultSettings appConfig = new DefaultSettings();
        DefaultSettings.Menus local = appConfig.new Menus();
        reader.beginObject();
        while (reader.hasNext()) {
            String fieldname = reader.nextName();
            switch(fieldname) {
                case "main":
                    // A list is read only when the value is a JSON array. "main": {} or null is
                    // skipped and setMain is not called, whereas an empty array [] gives an empty
                    // list.
                    if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                        ArrayList<DefaultSettings.MenuEntry> main = MenusReader.readMenuList(reader);
                        local.setMain(main);
                        continue;
                    }
                    break;
                case "hot":
                    if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                        ArrayList<DefaultSettings.MenuEntry> hot = MenusReader.readMenuList(reader);
                        local.setHot(hot);
                        continue;
                    }
                    break;
                case "invite":
                    if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                        ArrayList<DefaultSettings.MenuEntry> invites = MenusReader.readMenuList(reader);
                        local.setInvite(invites);
                        continue;
                    }
                    break;
            }
            reader.skipValue();
        }
        reader.endObject();
        return local;
    }

    private static ArrayList<DefaultSettings.MenuEntry> readMenuList(JsonReader reader) throws IOException {
        ArrayList<DefaultSettings.MenuEntry> result = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            // Elements that are not objects are skipped rather than failing, so [{"title": "a"},
            // 5, null] yields a list of one entry. Each readMenu call consumes a whole object,
            // leaving hasNext to test the next element.
            if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                DefaultSettings.MenuEntry menuEntry = MenuReader.readMenu(reader);
                result.add(menuEntry);
                continue;
            }
            reader.skipValue();
        }
        reader.endArray();
        return result;
    }
}
