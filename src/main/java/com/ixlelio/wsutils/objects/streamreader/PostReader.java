package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.wsutils.objects.Post;
import com.ixlelio.wsutils.objects.streamreader.settings.MenuReader;

import java.io.IOException;

/**
 * Streams one post object into a Post. Each key's value is checked with peek before it is read. A
 * value of any other type, JSON null included, is skipped with skipValue, so the reader stays on
 * the next key and the Post field keeps its default.
 */
public class PostReader {


    private static final String TAG = PostReader.class.getCanonicalName();

    /**
     * Precondition: the reader is just before a BEGIN_OBJECT. On a normal return the whole object,
     * nested values included, has been consumed. If an IOException occurs, parsing stops and the
     * partly filled Post is still returned, so a caller cannot tell a truncated post from a
     * complete one. The reader is then left wherever the failure happened.
     */
    public static Post readPost(JsonReader reader) {
        Post post = new Post();
        try {
            reader.beginObject();
            // Every branch must consume exactly one value, either by reading it or by skipping it.
            // Otherwise the next nextName call lands on a value and throws.
            while (reader.hasNext()) {
                // Keys may arrive in any order. If a key appears twice, the later value wins,
                // because its setter simply runs again.
                switch (reader.nextName()) {
                    case "id":
                        // peek does not consume the token, so it can be called twice here. The id
                        // is accepted either as a JSON number or as a numeric string such as "42".
                        if (reader.peek() == JsonToken.NUMBER) {
                            post.setId(reader.nextInt());
                        } else if (reader.peek() == JsonToken.STRING) {
                            // A string that is not a decimal int, for example "12a", makes
                            // Integer.valueOf throw NumberFormatException. That is not an
                            // IOException, so it propagates out of readPost.
                            post.setId(Integer.valueOf(reader.nextString()));
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "bubble_id":
                        if (reader.peek() == JsonToken.STRING) {
                            post.setBubble_id(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "client_id":
                        if (reader.peek() == JsonToken.STRING) {
                            post.setClient_id(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "container_id":
                        if (reader.peek() == JsonToken.STRING) {
                            post.setContainer_id(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "type":
                        if (reader.peek() == JsonToken.STRING) {
                            post.setType(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "from_display_name":
                        if (reader.peek() == JsonToken.STRING) {
                            post.setFrom_display_name(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "content":
                        if (reader.peek() == JsonToken.STRING) {
                            post.setContent(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "video":
                        if (reader.peek() == JsonToken.STRING) {
                            post.setVideo(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "wspage":
                        if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                            // The nested object is handed to MenuReader.readMenu. That call must
                            // consume up to the matching END_OBJECT, or every later nextName in
                            // this loop is misaligned.
                            post.setWSPage(MenuReader.readMenu(reader));
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "description":
                        if (reader.peek() == JsonToken.STRING) {
                            post.setDescription(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "sponsoredflag":
                        // Only a real JSON boolean is taken; the string "true" is skipped and the
                        // flag stays at its default.
                        if (reader.peek() == JsonToken.BOOLEAN) {
                            post.setSponsoredflag(reader.nextBoolean());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "content_url":
                        if (reader.peek() == JsonToken.STRING) {
                            post.setContent_url(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "calltoaction":
                        if (reader.peek() == JsonToken.STRING) {
                            post.setCalltoaction(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;

                    case "redirect_url_display":
                        if (reader.peek() == JsonToken.STRING) {
                            post.setRedirect_url_display(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;

                    case "content_title":
                        if (reader.peek() == JsonToken.STRING) {
                            post.setContent_title(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "liked":
                        // nextInt throws NumberFormatException when the number cannot be
                        // represented exactly as an int, for example 2.5 or 3000000000. A value
                        // such as 2.0 is accepted.
                        if (reader.peek() == JsonToken.NUMBER) {
                            post.setLiked(reader.nextInt());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "participated":
                        if (reader.peek() == JsonToken.NUMBER) {
                            post.setParticipated(reader.nextInt());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "ratio":
                        // Like id, ratio accepts either a number or a numeric string.
                        // Double.parseDouble throws NumberFormatException on a string such as
                        // "abc", and that exception escapes this method.
                        if (reader.peek() == JsonToken.NUMBER) {
                            post.setRatio(reader.nextDouble());
                        } else if (reader.peek() == JsonToken.STRING) {
                            post.setRatio(Double.parseDouble(reader.nextString()));
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "latitude":
                        if (reader.peek() == JsonToken.NUMBER) {
                            post.setLatitude(reader.nextLong());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "longitude":
                        if (reader.peek() == JsonToken.NUMBER) {
                            post.setLongitude(reader.nextLong());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "timestamp":
                        if (reader.peek() == JsonToken.NUMBER) {
                            // The timestamp is read as a long, so values past 2147483647 fit.
                            post.setTimestamp(reader.nextLong());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "altitude":
                        if (reader.peek() == JsonToken.NUMBER) {
                            post.setAltitude(reader.nextInt());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "user_id":
                        // user_id must be a JSON number; a quoted id is skipped.
                        if (reader.peek() == JsonToken.NUMBER) {
                            post.setUser_id(reader.nextLong());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "user_image":
                        if (reader.peek() == JsonToken.STRING) {
                            post.setUser_image(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "user_screenname":
                        if (reader.peek() == JsonToken.STRING) {
                            post.setUser_screenname(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "origin_screenname":
                        if (reader.peek() == JsonToken.STRING) {
                            post.setOrigin_screenname(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "origin_user_full_name":
                        if (reader.peek() == JsonToken.STRING) {
                            post.setOrigin_user_full_name(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "origin_user_id":
                        // origin_user_id is read only as a string, while user_id above is read
                        // only as a number. A numeric origin_user_id is therefore skipped.
                        if (reader.peek() == JsonToken.STRING) {
                            post.setOrigin_user_id(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "origin_user_image":
                        if (reader.peek() == JsonToken.STRING) {
                            post.setOrigin_user_image(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "origin":
                        if (reader.peek() == JsonToken.STRING) {
                            post.setOrigin(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "origin_name":
                        if (reader.peek() == JsonToken.STRING) {
                            post.setOrigin_name(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "origin_id":
                        if (reader.peek() == JsonToken.STRING) {
                            post.setOriginId(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "origin_url":
                        if (reader.peek() == JsonToken.STRING) {
                            post.setOriginURL(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "num_likes":
                        if (reader.peek() == JsonToken.NUMBER) {
                            post.setNum_likes(reader.nextLong());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "num_reblogs":
                        if (reader.peek() == JsonToken.NUMBER) {
                            post.setNum_reblogs(reader.nextLong());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "num_comments":
                        if (reader.peek() == JsonToken.NUMBER) {
                            post.setNum_comments(reader.nextLong());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "created":
                        if (reader.peek() == JsonToken.STRING) {
                            post.setCreated(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "profile_url":
                        if (reader.peek() == JsonToken.STRING) {
                            post.setProfileUrl(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "created_localtime":
                        if (reader.peek() == JsonToken.STRING) {
                            post.setCreated_localtime(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "modified":
                        if (reader.peek() == JsonToken.STRING) {
                            post.setModified(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "comments":
                        // comments must be an array. CommentsReader.readComments has to consume it
                        // through its END_ARRAY so that this loop stays in step.
                        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                            post.setComments(CommentsReader.readComments(reader));
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "distance":
                        // Only a JSON number is accepted for distance. Unlike ratio, a numeric
                        // string here is skipped.
                        if (reader.peek() == JsonToken.NUMBER) {
                            post.setDistance(reader.nextDouble());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "share_url":
                        if (reader.peek() == JsonToken.STRING) {
                            post.setShare_url(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "sponsored":
                        if (reader.peek() == JsonToken.BOOLEAN) {
                            // sponsored and sponsoredflag are separate keys with separate setters;
                            // neither one overrides the other.
                            post.setSponsored(reader.nextBoolean());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "adkey":
                        if (reader.peek() == JsonToken.STRING) {
                            post.setAdkey(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    // Unknown keys are skipped whole, including nested objects and arrays, so
                    // extra keys in the payload do not break parsing.
                    default:
                        reader.skipValue();
                        break;
                }

            }
            // This is reached only after every key has been consumed. endObject leaves the reader
            // just after this post, ready for the next array element.
            reader.endObject();
        } catch (IOException e) {
        }
        return post;
    }
}
