/*
 * Turns one JSON object read from a Gson streaming reader into a PostsList. The "posts", "paging",
 * "status" and "meta" members go to private readers, and every other member is skipped. Each
 * helper consumes exactly the value it is given, so the outer loop can keep calling nextName.
 * Parsing is best effort: a value of the wrong JSON type is skipped, and an I/O or state error
 * stops parsing but still returns the PostsList with whatever was already set.
 */
package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.wsutils.objects.Post;
import com.ixlelio.wsutils.objects.PostsList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class PostsListReader {

    private static final String TAG = PostsList.class.getSimpleName();


    /**
     * The reader must be on the start of an object. Otherwise beginObject throws
     * IllegalStateException, which is caught below, so the caller gets an empty PostsList instead
     * of an exception.
     */
    public static PostsList readPostsList(JsonReader reader) {
        PostsList postsList = new PostsList();
        try {

            reader.beginObject();

            while (reader.hasNext()) {
                // Members may come in any order, and a repeated name overwrites the earlier value
                // through its setter.
                switch (reader.nextName()) {
                    case "posts":
                        // Peeking first means a null or non-array "posts" value is consumed by
                        // skipValue and the setter is not called for it.
                        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                            postsList.setPosts(readPosts(reader));
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "paging":
                        if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                            postsList.setPaging(readPaging(reader));
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "status":
                        if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                            postsList.setStatus(readStatus(reader));
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "meta":
                        if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                            postsList.setMeta(readMeta(reader));
                        } else {
                            reader.skipValue();
                        }
                        break;

                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
        } catch (IOException | IllegalStateException e) {

        }
        // Reached both on success and after a caught error. readPosts rethrows I/O failures as
        // IllegalStateException so they land in the same catch; posts then stays unset while
        // members read earlier are kept.
        return postsList;

    }

    /**
     * Every member is skipped, so the returned map is empty, but the whole "meta" object is
     * consumed and the stream stays aligned.
     */
    private static HashMap<String, Object> readMeta(JsonReader reader) {
        HashMap<String, Object> meta = new HashMap<>();

        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                switch (key) {
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
        } catch (IOException e) {

        }
        return meta;

    }

    /**
     * Only string values of "before" and "since" are kept. For example,
     * {"before":"abc","since":12} yields a map holding just before=abc.
     */
    private static HashMap<String, String> readPaging(JsonReader reader) {
        HashMap<String, String> paging = new HashMap<>();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                switch (key) {
                    case "before":
                        if (reader.peek() == JsonToken.STRING) {
                            paging.put("before",reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "since":
                        if (reader.peek() == JsonToken.STRING) {
                            paging.put("since",reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
        } catch (IOException e) {

        }
        return paging;
    }

    private static HashMap<String, Object> readStatus(JsonReader reader) {
        HashMap<String, Object> status = new HashMap<>();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                switch (key) {
                    case "container":
                        if (reader.peek() == JsonToken.STRING) {
                            status.put("container", reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "count":
                        // nextInt throws NumberFormatException for a value such as 2.5 or one
                        // outside the int range. Neither this catch nor the one in readPostsList
                        // covers it, so it reaches the caller.
                        if (reader.peek() == JsonToken.NUMBER) {
                            status.put("count", reader.nextInt());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
        } catch (IOException e) {

        }
        return status;
    }



    /**
     * Non-object elements such as nulls are skipped, so the list can be shorter than the array.
     */
    private static ArrayList<Post> readPosts(JsonReader reader) {
        ArrayList<Post> posts = new ArrayList<>();
        try {
            reader.beginArray();

            while (reader.hasNext()) {
                if (reader.peek()==JsonToken.BEGIN_OBJECT) {
                    posts.add(PostReader.readPost(reader));
                } else {
                    reader.skipValue();
                }
            }
            reader.endArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return posts;
    }


}
