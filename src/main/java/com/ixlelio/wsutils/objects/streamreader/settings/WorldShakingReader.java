/*
 * Parses a JSON object into WorldShakingSettings, reading three boolean flags directly and passing
 * a requiredfollow object to RequiredFollowReader. It follows the same shape as the other readers:
 * the reader must be at the object's opening brace, mismatched or unknown values are skipped, and
 * the closing brace is consumed before returning.
 */
package com.ixlelio.wsutils.objects.streamreader.settings;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.gntutils.DefaultSettings;

import java.io.IOException;

public class WorldShakingReader {
    private static final String TAG = WorldShakingReader.class.getName();

    public static DefaultSettings.WorldShakingSettings readWorldShaking(final JsonReader reader) throws IOException {
        // WorldShakingSettings is an inner class, so a DefaultSettings instance that is never kept
        // supplies the enclosing object.
        final DefaultSettings.WorldShakingSettings worldshaking = new DefaultSettings().new WorldShakingSettings();

        reader.beginObject();

        // read tokens
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "login_required":
                    if (reader.peek() == JsonToken.BOOLEAN) worldshaking.setLogin_required(reader.nextBoolean());
                    else reader.skipValue();
                    break;
                case "requiredfollow":
                    // Only an object is passed on; a boolean or null here is skipped, leaving
                    // RequiredFollow unset.
                    if (reader.peek() == JsonToken.BEGIN_OBJECT) worldshaking.setRequiredFollow(RequiredFollowReader.readRequiredFollow(reader));
                    else reader.skipValue();
                    break;
                case "politeform":
                    if (reader.peek() == JsonToken.BOOLEAN) worldshaking.setPoliteForm(reader.nextBoolean());
                    else reader.skipValue();
                    break;
                case "appadsenabled":
                    if (reader.peek() == JsonToken.BOOLEAN) worldshaking.setAppadsenabled(reader.nextBoolean());
                    else reader.skipValue();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }

        reader.endObject();
        return worldshaking;
    }
}
