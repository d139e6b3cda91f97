/*
 * Reads a board's permission flags object into a Board.Scopes. Each of the six known keys is
 * accepted only when its value is a JSON boolean, and everything else is skipped. BoardReader
 * calls it with the reader at the object's opening brace, and it returns with the closing brace
 * consumed.
 */
package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.wsutils.objects.Board;

import java.io.IOException;

public class BoardScopesReader {
    private static final String TAG = BoardScopesReader.class.getSimpleName();

    public static Board.Scopes readScopes(JsonReader reader) throws IOException {
        // Scopes is an inner class, so constructing it needs an enclosing Board. This Board serves
        // only as that outer instance and is neither filled nor returned.
        Board board = new Board();
        Board.Scopes scopes = board.new Scopes();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "produce":
                    // A non-boolean value such as "yes" or null leaves the flag at its default
                    // instead of failing the read.
                    if (reader.peek() == JsonToken.BOOLEAN)
                        scopes.setProduce(reader.nextBoolean());
                    else reader.skipValue();
                    break;
                case "quickmode":
                    if (reader.peek() == JsonToken.BOOLEAN)
                        scopes.setQuickMode(reader.nextBoolean());
                    else reader.skipValue();
                    break;
                case "autofeature":
                    if (reader.peek() == JsonToken.BOOLEAN)
                        scopes.setAutoFeature(reader.nextBoolean());
                    else reader.skipValue();
                    break;
                case "moderate":
                    if (reader.peek() == JsonToken.BOOLEAN) scopes.setModerate(reader.nextBoolean());
                    else reader.skipValue();
                    break;
                case "editpost":
                    if (reader.peek() == JsonToken.BOOLEAN)
                        scopes.setEditPost(reader.nextBoolean());
                    else reader.skipValue();
                    break;
                case "postasboarduser":
                    if (reader.peek() == JsonToken.BOOLEAN)
                        scopes.setPostAsBoardUser(reader.nextBoolean());
                    else reader.skipValue();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return scopes;
    }
}
