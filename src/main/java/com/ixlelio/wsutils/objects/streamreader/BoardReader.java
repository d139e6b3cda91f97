/*
 * Builds a Board from one JSON object on a Gson streaming reader, mapping known keys through
 * setters and skipping the rest with skipValue. Scalar keys are taken only when peek shows the
 * expected token type. Otherwise the value, null included, is skipped, and the field keeps what
 * Board's constructor set. The two nested objects, scopes and settings, are handed to
 * BoardScopesReader and RemoteSettingsReader, which continue on the same reader. BoardsReader
 * calls this once per array element, so the reader must enter at an object start and leaves just
 * after its end.
 */
package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.wsutils.objects.Board;
import com.ixlelio.wsutils.objects.streamreader.remotesettings.RemoteSettingsReader;

import java.io.IOException;

public class BoardReader {
    private static final String TAG = BoardReader.class.getSimpleName();

    public static Board readBoard(JsonReader reader) throws IOException {
        Board board = new Board();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "id":
                    // Unlike AppReader, ids here are read only as JSON strings. A numeric id such
                    // as 17 is skipped, and the Board's id keeps its default.
                    if (reader.peek() == JsonToken.STRING) board.setId(reader.nextString());
                    else reader.skipValue();
                    break;
                case "parent_id":
                    if (reader.peek() == JsonToken.STRING) board.setParentId(reader.nextString());
                    else reader.skipValue();
                    break;
                case "status":
                    if (reader.peek() == JsonToken.STRING) board.setStatus(reader.nextString());
                    else reader.skipValue();
                    break;
                case "display_name":
                    if (reader.peek() == JsonToken.STRING)
                        board.setDisplayName(reader.nextString());
                    else reader.skipValue();
                    break;
                case "display_subtitle":
                    if (reader.peek() == JsonToken.STRING)
                        board.setDisplaySubtitle(reader.nextString());
                    else reader.skipValue();
                    break;
                case "description":
                    if (reader.peek() == JsonToken.STRING) board.setDescription(reader.nextString());
                    else reader.skipValue();
                    break;
                case "vanity":
                    if (reader.peek() == JsonToken.STRING) board.setVanity(reader.nextString());
                    else reader.skipValue();
                    break;
                case "container_id":
                    if (reader.peek() == JsonToken.STRING)
                        board.setContainerId(reader.nextString());
                    else reader.skipValue();
                    break;
                case "rootcontent_id":
                    if (reader.peek() == JsonToken.STRING)
                        board.setRootContentId(reader.nextString());
                    else reader.skipValue();
                    break;
                case "cover":
                    if (reader.peek() == JsonToken.STRING) board.setCover(reader.nextString());
                    else reader.skipValue();
                    break;
                case "covercredits":
                    if (reader.peek() == JsonToken.STRING)
                        board.setCoverCredits(reader.nextString());
                    else reader.skipValue();
                    break;
                case "avatar":
                    if (reader.peek() == JsonToken.STRING) board.setAvatar(reader.nextString());
                    else reader.skipValue();
                    break;
                case "public_available":
                    if (reader.peek() == JsonToken.BOOLEAN)
                        board.setPublicAvailable(reader.nextBoolean());
                    else reader.skipValue();
                    break;
                case "type":
                    if (reader.peek() == JsonToken.STRING) board.setType(reader.nextString());
                    else reader.skipValue();
                    break;
                case "externalurl":
                    if (reader.peek() == JsonToken.STRING)
                        board.setExternalUrl(reader.nextString());
                    else reader.skipValue();
                    break;
                case "moderated":
                    // moderated is taken as a string, not a boolean, so a literal true or false
                    // here is skipped.
                    if (reader.peek() == JsonToken.STRING)
                        board.setModerated(reader.nextString());
                    else reader.skipValue();
                    break;
                case "scopes":
                    // The BEGIN_OBJECT check matters because BoardScopesReader opens with
                    // beginObject and would throw on null or any other token; those are skipped
                    // instead.
                    if (reader.peek() == JsonToken.BEGIN_OBJECT)
                        board.setScopes(BoardScopesReader.readScopes(reader));
                    else reader.skipValue();
                    break;
                case "settings":
                    // The same guard applies to settings: only an object is passed on, and
                    // anything else is skipped so the loop can move to the next key.
                    if (reader.peek() == JsonToken.BEGIN_OBJECT)
                        board.setSettings(RemoteSettingsReader.readRemoteSettings(reader));
                    else reader.skipValue();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        // Closes the board object so the enclosing array loop in BoardsReader sees either the next
        // element or the end of the array.
        reader.endObject();
        return board;
    }
}
