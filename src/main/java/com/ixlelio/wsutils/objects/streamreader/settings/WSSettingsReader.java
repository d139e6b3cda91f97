/*
 * Parses the top-level app settings JSON object into an AppSettings, one key at a time from a Gson
 * JsonReader. Scalar fields are set directly after a token-type check. Nested objects are
 * delegated to ContentReader, SettingsReader, AppStoresReader and ScopesReader, each handed the
 * reader at that object's opening brace. Values of the wrong JSON type and unknown keys are
 * skipped, so a mistyped field leaves that property unset instead of aborting the parse.
 */
package com.ixlelio.wsutils.objects.streamreader.settings;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.wsutils.AppSettings;
import com.ixlelio.wsutils.objects.streamreader.ContentReader;
import com.ixlelio.wsutils.objects.streamreader.ScopesReader;

import java.io.IOException;

public class WSSettingsReader {

    private static final String TAG = WSSettingsReader.class.getName();

    /**
     * The reader must be at BEGIN_OBJECT and is left just after the matching END_OBJECT. An
     * IOException from the stream or from any delegated reader propagates to the caller, and the
     * partly filled AppSettings is lost.
     */
    public static AppSettings readSettings(final JsonReader reader) throws IOException {

        final AppSettings appSettings = new AppSettings();

        reader.beginObject();

        // read tokens
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "id":
                    // nextInt accepts only integral values that fit in an int. A NUMBER token like
                    // 3.5 or 3000000000 passes the peek but makes nextInt throw
                    // NumberFormatException, which ends the whole parse.
                    if (reader.peek() == JsonToken.NUMBER) appSettings.setId(reader.nextInt());
                    else reader.skipValue();
                    break;
                case "display_name":
                    if (reader.peek() == JsonToken.STRING) appSettings.setDisplay_name(reader.nextString());
                    else reader.skipValue();
                    break;
                case "externaldomain":
                    if (reader.peek() == JsonToken.STRING) appSettings.setExternalDomain(reader.nextString());
                    else reader.skipValue();
                    break;
                case "display_subtitle":
                    if (reader.peek() == JsonToken.STRING) appSettings.setDisplay_subtitle(reader.nextString());
                    else reader.skipValue();
                    break;
                case "display_description":
                    if (reader.peek() == JsonToken.STRING) appSettings.setDisplay_description(reader.nextString());
                    else reader.skipValue();
                    break;
                case "parent_app_id":
                    // The value is checked as a NUMBER but stored via nextString, which returns
                    // the number's text, so 42 becomes "42"; a quoted "42" peeks as STRING and is
                    // skipped.
                    if (reader.peek() == JsonToken.NUMBER) appSettings.setParent_app_id(reader.nextString());
                    else reader.skipValue();
                    break;
                case "rootcontent_id":
                    if (reader.peek() == JsonToken.NUMBER) appSettings.setRootcontent_id(reader.nextInt());
                    else reader.skipValue();
                    break;
                case "appname":
                    if (reader.peek() == JsonToken.STRING) appSettings.setAppname(reader.nextString());
                    else reader.skipValue();
                    break;
                case "app_url":
                    if (reader.peek() == JsonToken.STRING) appSettings.setApp_url(reader.nextString());
                    else reader.skipValue();
                    break;
                case "rootcontent":
                    // Each delegate must consume its whole nested object, closing brace included,
                    // so that hasNext and nextName in this loop next see a key of the settings
                    // object.
                    if (reader.peek() == JsonToken.BEGIN_OBJECT) appSettings.setRootcontent(ContentReader.readContent(reader));
                    else reader.skipValue();
                    break;
                case "appicon":
                    if (reader.peek() == JsonToken.STRING) appSettings.setAppicon(reader.nextString());
                    else reader.skipValue();
                    break;
                case "settings":
                    if (reader.peek() == JsonToken.BEGIN_OBJECT) appSettings.setSettings(SettingsReader.readSettings(reader));
                    else reader.skipValue();
                    break;
                case "appstores":
                    if (reader.peek() == JsonToken.BEGIN_OBJECT) appSettings.setAppstores(AppStoresReader.readAppStores(reader));
                    else reader.skipValue();
                    break;
                case "scopes":
                    if (reader.peek() == JsonToken.BEGIN_OBJECT) appSettings.setScopes(ScopesReader.readScopes(reader));
                    else reader.skipValue();
                    break;
                case "virtual_user_key":
                    if (reader.peek() == JsonToken.STRING) appSettings.setVirtual_user_key(reader.nextString());
                    else reader.skipValue();
                    break;
                case "settings_version_code":
                    // Only a string version is accepted; a bare number such as 12 is skipped and
                    // leaves the code unset.
                    if (reader.peek() == JsonToken.STRING) appSettings.setSettings_version_code(reader.nextString());
                    else reader.skipValue();
                    break;
                default:
                    reader.skipValue();
            }
        }

        reader.endObject();
        return appSettings;
    }
}
