/*
 * Reads a JSON array of comment objects into an ArrayList, one CommentReader.readComment call per
 * element in array order. An empty array yields an empty list, and a non-object element throws.
 */
package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.stream.JsonReader;
import com.ixlelio.wsutils.objects.Comment;

import java.io.IOException;
import java.util.ArrayList;

public class CommentsReader {
    private static final String TAG = CommentsReader.class.getSimpleName();

    public static ArrayList<Comment> readComments(JsonReader reader) throws IOException {
        ArrayList<Comment> objects = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            objects.add(CommentReader.readComment(reader));
        }
        reader.endArray();
        return objects;
    }
}
