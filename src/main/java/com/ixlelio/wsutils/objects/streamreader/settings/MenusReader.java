package com.ixlelio.wsutils.objects.streamreader.settings;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.gntutils.AppConfig;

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

    /**
     * Reads the "menus" object. "main", "hot" and "invite" each take an array of menu entries. An
     * absent or non-array key leaves that list unset rather than empty.
     */
    public static AppConfig.Menus readMenus(JsonReader reader) throws IOException {
        AppConfig appConfig = new AppConfig();
        AppConfig.Menus local = appConfig.new Menus();
        reader.beginObject();
        while (reader.hasNext()) {
            String fieldname = reader.nextName();
            switch(fieldname) {
                case "main":
                    if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                        ArrayList<AppConfig.MenuEntry> main = MenusReader.readMenuList(reader);
                        local.setMain(main);
                        continue;
                    }
                    break;
                case "hot":
                    if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                        ArrayList<AppConfig.MenuEntry> hot = MenusReader.readMenuList(reader);
                        local.setHot(hot);
                        continue;
                    }
                    break;
                case "invite":
                    if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                        ArrayList<AppConfig.MenuEntry> invites = MenusReader.readMenuList(reader);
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

    /**
     * Returns a new list, which is empty for []. Elements that are not objects, such as null or
     * strings, are skipped. For example, [ {...}, null, {...} ] yields two entries, in order.
     */
    private static ArrayList<AppConfig.MenuEntry> readMenuList(JsonReader reader) throws IOException {
        ArrayList<AppConfig.MenuEntry> result = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                AppConfig.MenuEntry menuEntry = MenuReader.readMenu(reader);
                result.add(menuEntry);
                continue;
            }
            reader.skipValue();
        }
        reader.endArray();
        return result;
    }
}
