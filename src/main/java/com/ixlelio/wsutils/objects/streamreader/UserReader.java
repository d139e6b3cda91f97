/*
 * Builds a User from one JSON object by streaming its members through a Gson JsonReader. Each
 * known key is accepted only when its token type matches (a number for "id", an array for "posts",
 * strings for the rest); anything else, including JSON null, is skipped and leaves the field at
 * the User default. The "posts" array is delegated to PostsReader.readPosts on the same reader.
 * The reader must be at the object's opening brace and is left after its closing brace.
 */
package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.wsutils.objects.User;

import java.io.IOException;

public class UserReader {
    private static final String TAG = UserReader.class.getSimpleName();

    public static User readUser(JsonReader reader) throws IOException {
        User user = new User();

        reader.beginObject(); // read opening bracket

        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "id":
                    // A NUMBER token that is not a whole number within long range, such as 1.5,
                    // makes nextLong throw NumberFormatException and aborts the whole read; a
                    // quoted id like "42" is skipped, not parsed.
                    if (reader.peek() == JsonToken.NUMBER) {
                        user.setId(reader.nextLong());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "firstname":
                    if (reader.peek() == JsonToken.STRING) {
                        user.setFirstName(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "lastname":
                    if (reader.peek() == JsonToken.STRING) {
                        user.setLastName(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "username":
                    if (reader.peek() == JsonToken.STRING) {
                        user.setUsername(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "screenname":
                    if (reader.peek() == JsonToken.STRING) {
                        user.setScreenname(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "email":
                    if (reader.peek() == JsonToken.STRING) {
                        user.setEmail(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                // Coordinates are kept as text, so only quoted values like "48.1" are stored; a
                // bare 48.1 is a NUMBER token and is skipped.
                case "geo_latitude":
                    if (reader.peek() == JsonToken.STRING) {
                        user.setGeoLatitude(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "geo_longitude":
                    if (reader.peek() == JsonToken.STRING) {
                        user.setGeoLongitude(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                // The "geo_date" key feeds setDate.
                case "geo_date":
                    if (reader.peek() == JsonToken.STRING) {
                        user.setDate(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "locale":
                    if (reader.peek() == JsonToken.STRING) {
                        user.setLocale(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "gender":
                    if (reader.peek() == JsonToken.STRING) {
                        user.setGender(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "posts":
                    // readPosts gets the reader at BEGIN_ARRAY and has to consume through the
                    // closing bracket for this loop to continue with the next key.
                    if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                        user.setPosts(PostsReader.readPosts(reader));
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "profile_image":
                    if (reader.peek() == JsonToken.STRING) {
                        user.setProfileImage(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                // skipValue drops the whole value, nested containers included, so extra fields in
                // the payload do not break parsing.
                default:
                    reader.skipValue();
                    break;
            }
        }

        reader.endObject(); // read closing bracket

        return user;
    }
}
