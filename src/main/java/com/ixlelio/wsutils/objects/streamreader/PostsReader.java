/*
 * Reads a JSON array by passing every element, unchecked, to PostReader.readPost and returns the
 * results in array order.
 */
package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.stream.JsonReader;
import com.ixlelio.wsutils.objects.Post;

import java.io.IOException;
import java.util.ArrayList;

public class PostsReader {

    private static final String TAG = PostsReader.class.getSimpleName();

    public static ArrayList<Post> readPosts(JsonReader reader) {

        ArrayList<Post> posts = new ArrayList<>();
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                posts.add(PostReader.readPost(reader));
            }
            reader.endArray();
        } catch (IOException e) {
            // I/O failures surface unchecked, with the original exception kept as the cause.
            throw new IllegalStateException("Failed to read posts array", e);
        }
        return posts;
    }


}
