package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.wsutils.objects.Reply;

import java.io.IOException;

/**
 * Streams one reply object into a Reply, using the same per-key pattern as PostReader. A value of
 * the wrong type or null is skipped, and that field keeps its default.
 */
public class ReplyReader {

    private static final String TAG = ReplyReader.class.getSimpleName();

    /**
     * Expects the reader before a BEGIN_OBJECT and consumes through END_OBJECT. An IOException is
     * swallowed and the partly filled Reply is returned.
     */
    public static Reply readReply(JsonReader reader) {
        Reply reply = new Reply();

        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                switch (name) {
                    case "id":
                        // Here the id is accepted only as a string. A numeric id is skipped,
                        // unlike the post id in PostReader.
                        if (reader.peek() == JsonToken.STRING) {
                            reply.setId(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "app_id":
                        if (reader.peek() == JsonToken.STRING) {
                            reply.setAppID(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "user_id_from":
                        // user_id_from is read as a long. anonuid below is read as an int, so a
                        // value above 2147483647 there throws NumberFormatException.
                        if (reader.peek() == JsonToken.NUMBER) {
                            reply.setUserIdFrom(reader.nextLong());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "anonuid":
                        if (reader.peek() == JsonToken.NUMBER) {
                            reply.setAnonUID(reader.nextInt());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "status":
                        if (reader.peek() == JsonToken.NUMBER) {
                            reply.setStatus(reader.nextInt());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "score":
                        if (reader.peek() == JsonToken.NUMBER) {
                            reply.setScore(reader.nextInt());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "vote":
                        if (reader.peek() == JsonToken.NUMBER) {
                            reply.setVote(reader.nextInt());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "replies":
                        if (reader.peek() == JsonToken.NUMBER) {
                            reply.setReplies(reader.nextInt());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "owned":
                        if (reader.peek() == JsonToken.BOOLEAN) {
                            reply.setOwned(reader.nextBoolean());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "isprivate":
                        if (reader.peek() == JsonToken.BOOLEAN) {
                            reply.setIsPrivate(reader.nextBoolean());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "votingenabled":
                        if (reader.peek() == JsonToken.BOOLEAN) {
                            reply.setVotingEnabled(reader.nextBoolean());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "language":
                        if (reader.peek() == JsonToken.STRING) {
                            reply.setLanguage(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "message":
                        if (reader.peek() == JsonToken.STRING) {
                            reply.setMessage(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "media":
                        if (reader.peek() == JsonToken.STRING) {
                            reply.setMedia(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "type":
                        if (reader.peek() == JsonToken.STRING) {
                            reply.setType(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "created":
                        if (reader.peek() == JsonToken.STRING) {
                            reply.setCreated(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    // TTL is taken only as a string; a numeric TTL is skipped.
                    case "TTL":
                        if (reader.peek() == JsonToken.STRING) {
                            reply.setTTL(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    // distance is a string here, whereas PostReader reads it as a number. A
                    // numeric distance is skipped.
                    case "distance":
                        if (reader.peek() == JsonToken.STRING) {
                            reply.setDistance(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "user_from_screenname":
                        if (reader.peek() == JsonToken.STRING) {
                            reply.setUser_From_Screenname(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "color":
                        if (reader.peek() == JsonToken.STRING) {
                            reply.setColor(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "scopes":
                        // The nested object goes to ScopesReader.readScopes, which consumes it
                        // through its END_OBJECT.
                        if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                            reply.setScopes(ScopesReader.readScopes(reader));
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "messagekey":
                        if (reader.peek() == JsonToken.STRING) {
                            reply.setMessageKey(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "parentid":
                        if (reader.peek() == JsonToken.STRING) {
                            reply.setParentID(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "channel_type":
                        if (reader.peek() == JsonToken.STRING) {
                            reply.setChannelType(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "mediaratio":
                        // Only a numeric mediaratio is accepted. Unlike the ratio in PostReader, a
                        // numeric string here is skipped.
                        if (reader.peek() == JsonToken.NUMBER) {
                            reply.setMediaRatio(reader.nextDouble());
                        } else {
                            reader.skipValue();
                        }

                        break;
                    // default is the last label, so no break is needed. Unknown keys, nested ones
                    // included, are skipped whole.
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();


        } catch (IOException e) {
        }


        return reply;
    }

}
