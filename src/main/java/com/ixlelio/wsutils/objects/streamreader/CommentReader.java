/*
 * Builds a Comment from one JSON object on a Gson streaming reader, taking ids as longs and text
 * fields as strings. Any value whose token type does not match is skipped, as is any unknown key.
 * CommentsReader calls it per array element, so the reader starts at the object's brace and ends
 * just past it.
 */
package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.wsutils.objects.Comment;

import java.io.IOException;

public class CommentReader {
    private static final String TAG = CommentReader.class.getSimpleName();

    public static Comment readComment(JsonReader reader) throws IOException {
        Comment comment = new Comment();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "id":
                    // Ids use nextLong, so values beyond int range such as 3000000000 are
                    // accepted. A fractional number still makes nextLong throw
                    // NumberFormatException, and a quoted id is skipped.
                    if (reader.peek() == JsonToken.NUMBER) comment.setId(reader.nextLong());
                    else reader.skipValue();
                    break;
                case "object_id":
                    if (reader.peek() == JsonToken.NUMBER) comment.setObject_id(reader.nextLong());
                    else reader.skipValue();
                    break;
                case "object_type":
                    if (reader.peek() == JsonToken.STRING) comment.setObject_type(reader.nextString());
                    else reader.skipValue();
                    break;
                case "user_id":
                    if (reader.peek() == JsonToken.NUMBER) comment.setUser_id(reader.nextLong());
                    else reader.skipValue();
                    break;
                case "user_screenname":
                    if (reader.peek() == JsonToken.STRING) comment.setUser_screenname(reader.nextString());
                    else reader.skipValue();
                    break;
                case "user_image":
                    if (reader.peek() == JsonToken.STRING) comment.setUser_image(reader.nextString());
                    else reader.skipValue();
                    break;
                case "content":
                    if (reader.peek() == JsonToken.STRING) comment.setContent(reader.nextString());
                    else reader.skipValue();
                    break;
                case "created":
                    // created is kept as the raw string; no date parsing happens here.
                    if (reader.peek() == JsonToken.STRING) comment.setCreated(reader.nextString());
                    else reader.skipValue();
                    break;
                default:
                    // skipValue discards nested objects or arrays whole, so an unrecognised
                    // structure cannot break the key loop.
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return comment;
    }
}
