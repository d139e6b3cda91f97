/*
 * Reads a top-level object holding up to three lists (boards, channels and apps) and stores each
 * on a BoardsList through the matching list reader. Each list is read only when its value starts
 * an array, because those readers call beginArray and would throw otherwise. A key that is absent
 * or not an array leaves that list unset, and other keys are skipped whole.
 */
package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.wsutils.objects.BoardsList;

import java.io.IOException;

public class BoardsListReader {
    private static final String TAG = BoardsList.class.getSimpleName();

    public static BoardsList readBoardsList(JsonReader reader) throws IOException {
        BoardsList objects = new BoardsList();
        reader.beginObject();
        String name;
        while (reader.hasNext()) {
            name = reader.nextName();
            switch (name) {
                case "boards":
                    if (reader.peek() == JsonToken.BEGIN_ARRAY)
                        objects.setBoards(BoardsReader.readBoards(reader));
                    else reader.skipValue();
                    break;
                case "channels":
                    if (reader.peek() == JsonToken.BEGIN_ARRAY)
                        objects.setChannels(ChannelListReader.readChannels(reader));
                    else reader.skipValue();
                    break;
                case "apps":
                    if (reader.peek() == JsonToken.BEGIN_ARRAY)
                        objects.setApps(AppsReader.readApps(reader));
                    else reader.skipValue();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return objects;
    }
}
