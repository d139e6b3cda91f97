/*
 * Reads the app stores object into DefaultSettings.AppStores. Only the "android" entry is parsed,
 * through readAndroid; every other key, such as another platform's entry, is skipped whole. Both
 * methods stream fields with a Gson JsonReader and expect to start at an object's opening brace.
 */
package com.ixlelio.wsutils.objects.streamreader.settings;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.gntutils.DefaultSettings;

import java.io.IOException;

class AppStoresReader {
    private static final String TAG = "AppStoresReader";

    static DefaultSettings.AppStores readAppStores(JsonReader reader) throws IOException {
        DefaultSettings appConfig = new DefaultSettings();
        // AppStores is an inner class, so a throwaway DefaultSettings acts as its enclosing instance.
        DefaultSettings.AppStores local = appConfig.new AppStores();
        reader.beginObject();
        while (reader.hasNext()) {
            String fieldname = reader.nextName();
            switch (fieldname) {
                // The android entry is parsed only when it is a JSON object. Null or any other
                // value goes to skipValue, and setAndroid is not called.
                case "android":
                    if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                        DefaultSettings.AndroidAppStore android = AppStoresReader.readAndroid(reader);
                        local.setAndroid(android);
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
     * Reads the "android" entry. "store_version" is kept only as a JSON string, so an unquoted
     * number like 5 is skipped; "enable_google_app_indexing" only as a JSON boolean.
     */
    private static DefaultSettings.AndroidAppStore readAndroid(JsonReader reader) throws IOException {
        DefaultSettings appConfig = new DefaultSettings();
        // AndroidAppStore is created the same way, with a fresh DefaultSettings as its enclosing
        // instance that is not returned.
        DefaultSettings.AndroidAppStore local = appConfig.new AndroidAppStore();
        reader.beginObject();
        while (reader.hasNext()) {
            String fieldname = reader.nextName();
            switch (fieldname) {
                case "store_version":
                    if (reader.peek() == JsonToken.STRING) {
                        String value = reader.nextString();
                        local.setStoreVersion(value);
                        continue;
                    }
                    break;
                case "enable_google_app_indexing":
                    if (reader.peek() == JsonToken.BOOLEAN) {
                        // A duplicate "enable_google_app_indexing" key calls the setter again, so
                        // the last boolean in the object is the one passed last.
                        local.setEnable_google_app_indexing(reader.nextBoolean());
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
