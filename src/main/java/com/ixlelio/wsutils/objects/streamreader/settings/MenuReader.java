/*
 * Parses one menu entry object into a DefaultSettings.MenuEntry, mapping each known key to a
 * setter after checking its JSON token type. readMenu and readSubMenuEntry call each other: a
 * "submenuentries" array holds objects whose "settings" value is parsed by readMenu again, so
 * menus nest as deep as the JSON does. MenusReader also uses readMenu for each list item, and
 * LegalReader uses it for the privacy and terms entries. Each call starts at an object's opening
 * brace and ends just past its closing brace.
 */
package com.ixlelio.wsutils.objects.streamreader.settings;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.gntutils.DefaultSettings;

import java.io.IOException;
import java.util.ArrayList;

/*
    "menus": [
          {
            "title": "title",
            "icon": "icon.png",
            "pagetype": "native",
            "channel": "first",
            "content_id": "123",
            "search_query": "test"
          },
*/

public class MenuReader {
    private static final String TAG = MenuReader.class.getCanonicalName();

    public static DefaultSettings.MenuEntry readMenu(JsonReader reader) throws IOException {
        // appConfig is later passed to readSubMenuEntry, so submenu entries share this call's
        // enclosing instance.
        DefaultSettings appConfig = new DefaultSettings();
        // MenuEntry is an inner class, so a throwaway DefaultSettings acts as its enclosing instance.
        DefaultSettings.MenuEntry menuEntry = appConfig.new MenuEntry();
        reader.beginObject();
        while (reader.hasNext()) {
            String fieldname = reader.nextName();
            // Each case stores the value only when the token has the expected type, then
            // continues. A mismatch breaks to skipValue, as does any unknown name, so "featured":
            // "1" or "rebrand": 1 leaves those fields unset rather than failing.
            switch (fieldname) {
                case "title":
                    if (reader.peek() == JsonToken.STRING) {
                        menuEntry.setTitle(reader.nextString());
                        continue;
                    }
                    break;
                case "icon":
                    if (reader.peek() == JsonToken.STRING) {
                        menuEntry.setIcon(reader.nextString());
                        continue;
                    }
                    break;
                case "pagetype":
                    if (reader.peek() == JsonToken.STRING) {
                        menuEntry.setPagetype(reader.nextString());
                        continue;
                    }
                    break;
                case "subentrytype":
                    if (reader.peek() == JsonToken.STRING) {
                        menuEntry.setSubentrytype(reader.nextString());
                        continue;
                    }
                    break;
                case "channel":
                    if (reader.peek() == JsonToken.STRING) {
                        menuEntry.setChannel(reader.nextString());
                        continue;
                    }
                    break;
                case "featured":
                    // featured is read with nextInt, so 1 is stored, but 1.5 or a number outside
                    // the int range throws NumberFormatException out of readMenu.
                    if (reader.peek() == JsonToken.NUMBER) {
                        menuEntry.setFeatured(reader.nextInt());
                        continue;
                    }
                    break;
                case "contenttype":
                    if (reader.peek() == JsonToken.STRING) {
                        menuEntry.setContentType(reader.nextString());
                        continue;
                    }
                    break;
                case "apptype":
                    if (reader.peek() == JsonToken.STRING) {
                        menuEntry.setAppType(reader.nextString());
                        continue;
                    }
                    break;
                case "app_id":
                    if (reader.peek() == JsonToken.STRING) {
                        menuEntry.setAppId(reader.nextString());
                        continue;
                    }
                    break;
                case "container_id":
                    if (reader.peek() == JsonToken.STRING) {
                        menuEntry.setContainer_id(reader.nextString());
                        continue;
                    }
                    break;
                case "fallback":
                    if (reader.peek() == JsonToken.STRING) {
                        menuEntry.setFallback(reader.nextString());
                        continue;
                    }
                    break;
                case "rebrand":
                    // rebrand accepts only the JSON literals true and false, and login_required
                    // below works the same way; the strings "true" and "false" are skipped.
                    if (reader.peek() == JsonToken.BOOLEAN) {
                        menuEntry.setIsRebrand(reader.nextBoolean());
                        continue;
                    }
                    break;
                case "search_query":
                    if (reader.peek() == JsonToken.STRING) {
                        menuEntry.setSearch_query(reader.nextString());
                        continue;
                    }
                    break;
                case "search_tag":
                    if (reader.peek() == JsonToken.STRING) {
                        menuEntry.setSearch_tag(reader.nextString());
                        continue;
                    }
                    break;
                case "url":
                    if (reader.peek() == JsonToken.STRING) {
                        menuEntry.setUrl(String.valueOf(reader.nextString()));
                        continue;
                    }
                    break;
                case "content_id":
                    // content_id is the one field that takes two JSON types. A string is kept as
                    // is and a whole number is converted, so "content_id": 123 and "content_id":
                    // "123" both store "123". A fractional number like 12.5 makes nextInt throw
                    // NumberFormatException.
                    if (reader.peek() == JsonToken.STRING) {
                        menuEntry.setContent_id(reader.nextString());
                        continue;
                    }
                    else if (reader.peek() == JsonToken.NUMBER) {
                        int intval = reader.nextInt();
                        menuEntry.setContent_id(String.valueOf(intval));
                        continue;
                    }
                    break;
                case "parent_app_id":
                    if (reader.peek() == JsonToken.STRING) {
                        menuEntry.setParent_app_id(reader.nextString());
                        continue;
                    }
                    break;
                case "login_required":
                    if (reader.peek() == JsonToken.BOOLEAN) {
                        menuEntry.setLoginRequired(reader.nextBoolean());
                        continue;
                    }
                    break;
                // [{"type": "...", "settings": {menu entry}}, ...]
                case "submenuentries":
                    // The entries are collected in an ArrayList because their count is not known
                    // ahead, then copied to an array; an empty [] gives a zero-length array. Each
                    // element goes to readSubMenuEntry, whose beginObject throws
                    // IllegalStateException if the element is not an object. This differs from
                    // MenusReader's lists, which skip such elements.
                    if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                        ArrayList<DefaultSettings.SubMenuEntry> subMenu = new ArrayList<>();
                        reader.beginArray();
                        while (reader.hasNext()) {
                            subMenu.add(readSubMenuEntry(reader, appConfig));
                        }
                        reader.endArray();
                        menuEntry.setSubMenu(subMenu.toArray(new DefaultSettings.SubMenuEntry[0]));
                        continue;
                    }
                    break;
            }
            reader.skipValue();
        }
        reader.endObject();
        return menuEntry;
    }

    /**
     * Reads one submenu entry: its "type" and, in "settings", the menu entry that it opens.
     */
    private static DefaultSettings.SubMenuEntry readSubMenuEntry(JsonReader reader, DefaultSettings appConfig) throws IOException {
        // The SubMenuEntry is created on the DefaultSettings from the calling readMenu, the same
        // instance that encloses that call's MenuEntry.
        DefaultSettings.SubMenuEntry subMenuEntry = appConfig.new SubMenuEntry();
        reader.beginObject();
        while (reader.hasNext()) {
            String fieldname = reader.nextName();
            switch (fieldname) {
                case "type":
                    // type is kept only when it is a string. A submenu object with neither key
                    // still gets added to the caller's list, with nothing set.
                    if (reader.peek() == JsonToken.STRING) {
                        subMenuEntry.setType(reader.nextString());
                        continue;
                    }
                    break;
                case "settings":
                    // The nested settings go back through readMenu, so a submenu can itself carry
                    // "submenuentries". A "settings" value that is not an object is skipped and
                    // leaves the submenu settings unset.
                    if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                        subMenuEntry.setSubMenuSettings(readMenu(reader));
                        continue;
                    }
                    break;
            }
            reader.skipValue();
        }
        reader.endObject();
        return subMenuEntry;
    }
}
