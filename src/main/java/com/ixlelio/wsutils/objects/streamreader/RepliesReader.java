package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.wsutils.objects.Reply;

import java.io.IOException;
import java.util.ArrayList;

public class RepliesReader {

    private static final String TAG = RepliesReader.class.getSimpleName();

    /**
     * Reads the "replies" array of a message. Object elements go to ReplyReader in order; any
     * other element, null included, is skipped. An empty array gives an empty list.
     */
    public static ArrayList<Reply> readReplies(JsonReader reader) throws IOException {
        ArrayList<Reply> replies = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                replies.add(ReplyReader.readReply(reader));
            } else {
                reader.skipValue();
            }
        }
        reader.endArray();
        return replies;
    }
}
