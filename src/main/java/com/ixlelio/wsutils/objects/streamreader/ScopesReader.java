/*
 * Reads a JSON object into a Scopes. userlevel comes from a numeric "userlevel", and the read,
 * write, delete, modify and invite flags come from booleans under "R", "W", "D", "M" and "I". Any
 * other key, or a value of the wrong JSON type, is skipped, leaving that field as the Scopes
 * constructor set it.
 */
package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.wsutils.objects.Scopes;

import java.io.IOException;

public class ScopesReader {

    private static final String TAG = ScopesReader.class.getCanonicalName();

    /**
     * An IOException is swallowed and the Scopes built so far is returned. An
     * IllegalStateException, such as when the reader is not on an object, is not caught and
     * reaches the caller.
     */
    public static Scopes readScopes(JsonReader reader) {
        Scopes scopes = new Scopes();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                switch (name) {
                    case "userlevel":
                        // nextInt rejects a fractional or out-of-range number with
                        // NumberFormatException, which is not caught here. For example,
                        // "userlevel":3.5 aborts the whole read.
                        if (reader.peek() == JsonToken.NUMBER) {
                            scopes.setUserlevel(reader.nextInt());
                        } else {
                            reader.skipValue();
                        }
                        break;

                    case "R":
                        if (reader.peek() == JsonToken.BOOLEAN) {
                            scopes.setRead(reader.nextBoolean());
                        } else {
                            reader.skipValue();
                        }
                        break;

                    case "W":
                        if (reader.peek() == JsonToken.BOOLEAN) {
                            scopes.setWrite(reader.nextBoolean());
                        } else {
                            reader.skipValue();
                        }
                        break;

                    case "D":
                        if (reader.peek() == JsonToken.BOOLEAN) {
                            scopes.setDelete(reader.nextBoolean());
                        } else {
                            reader.skipValue();
                        }
                        break;

                    case "M":
                        if (reader.peek() == JsonToken.BOOLEAN) {
                            scopes.setModify(reader.nextBoolean());
                        } else {
                            reader.skipValue();
                        }
                        break;

                    case "I":
                        if (reader.peek() == JsonToken.BOOLEAN) {
                            scopes.setInvite(reader.nextBoolean());
                        } else {
                            reader.skipValue();
                        }
                        break;

                    default:
                        reader.skipValue();
                        break;

                }
            }
            // Consuming the closing brace leaves the reader on whatever follows this object, so a
            // caller can continue with sibling values.
            reader.endObject();
        } catch (IOException e) {
        }
        return scopes;
    }
}
