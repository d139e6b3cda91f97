/*
 * Parses one message object from a Gson JsonReader into a Message. Other readers here call it both
 * for each element of a message array and for the parent message of a replies payload. Each
 * recognised key is matched exactly, case included, and its value is read only when its token type
 * matches. Any mismatched value, null or unrecognised key is skipped so the reader stays on the
 * object's structure. The nested "scopes" object is handed to ScopesReader, and the whole object,
 * closing brace included, is consumed before returning.
 */
package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.wsutils.objects.Message;

import java.io.IOException;

public class MessageReader {

    private static final String TAG = MessagesReader.class.getSimpleName();

    /**
     * The functionality that will do most of the work.
     * @param jsonReader the Reader that will have the JSON Stream.
     * @return A Message object
     */
    static Message readMessage(JsonReader jsonReader) throws IOException {
        // The method is package-private, and the reader must sit at an object start or beginObject
        // throws IllegalStateException. Fields never matched below keep whatever new Message()
        // gave them. A repeated key calls its setter again with the later value.
        Message message = new Message();

        jsonReader.beginObject();

        while (jsonReader.hasNext()) {
            // Keys are compared case-sensitively, so "TTL" must arrive in upper case. A key of
            // "ttl" falls to the default branch and is skipped.
            String key = jsonReader.nextName();
            switch (key) {
                case "id":
                    // String fields accept only real JSON strings. A number such as 42 under "id"
                    // is skipped rather than converted, so the id stays unset.
                    if (jsonReader.peek() != JsonToken.STRING) {
                        jsonReader.skipValue();
                        break;
                    }
                    message.setId(jsonReader.nextString());
                    break;
                case "app_id":
                    if (jsonReader.peek() != JsonToken.STRING) {
                        jsonReader.skipValue();
                        break;
                    }
                    message.setAppId(jsonReader.nextString());
                    break;
                case "status":
                    // The NUMBER check does not rule out fractions. A status of 2.5, or a value
                    // outside the int range, makes nextInt throw NumberFormatException, and the
                    // whole message parse fails instead of skipping the field.
                    if (jsonReader.peek() != JsonToken.NUMBER) {
                        jsonReader.skipValue();
                        break;
                    }
                    message.setStatus(jsonReader.nextInt());
                    break;
                case "message":
                    if (jsonReader.peek() != JsonToken.STRING) {
                        jsonReader.skipValue();
                        break;
                    }
                    message.setMessage(jsonReader.nextString());
                    break;
                case "media":
                    if (jsonReader.peek() != JsonToken.STRING) {
                        jsonReader.skipValue();
                        break;
                    }
                    message.setMedia(jsonReader.nextString());
                    break;
                case "mediaratio":
                    if (jsonReader.peek() != JsonToken.NUMBER) {
                        jsonReader.skipValue();
                        break;
                    }
                    // mediaratio is read as a double with no rounding, so a value such as 1.5 is
                    // passed on unchanged.
                    message.setMediaRatio(jsonReader.nextDouble());
                    break;
                case "type":
                    if (jsonReader.peek() != JsonToken.STRING) {
                        jsonReader.skipValue();
                        break;
                    }
                    message.setType(jsonReader.nextString());
                    break;
                case "channel_type":
                    if (jsonReader.peek() != JsonToken.STRING) {
                        jsonReader.skipValue();
                        break;
                    }
                    message.setChannelType(jsonReader.nextString());
                    break;
                case "replies":
                    if (jsonReader.peek() != JsonToken.NUMBER) {
                        jsonReader.skipValue();
                        break;
                    }
                    message.setReplies(jsonReader.nextInt());
                    break;
                case "score":
                    if (jsonReader.peek() != JsonToken.NUMBER) {
                        jsonReader.skipValue();
                        break;
                    }
                    message.setScore(jsonReader.nextInt());
                    break;
                case "color":
                    if (jsonReader.peek() != JsonToken.STRING) {
                        jsonReader.skipValue();
                        break;
                    }
                    message.setColor(jsonReader.nextString());
                    break;
                case "messagekey":
                    if (jsonReader.peek() != JsonToken.STRING) {
                        jsonReader.skipValue();
                        break;
                    }
                    message.setMessageKey(jsonReader.nextString());
                    break;
                case "created":
                    if (jsonReader.peek() != JsonToken.STRING) {
                        jsonReader.skipValue();
                        break;
                    }
                    message.setCreated(jsonReader.nextString());
                    break;
                case "TTL":
                    // TTL and distance are expected as strings, so a numeric TTL such as 3600 is
                    // skipped rather than read.
                    if (jsonReader.peek() != JsonToken.STRING) {
                        jsonReader.skipValue();
                        break;
                    }
                    message.setTTL(jsonReader.nextString());
                    break;
                case "distance":
                    if (jsonReader.peek() != JsonToken.STRING) {
                        jsonReader.skipValue();
                        break;
                    }
                    message.setDistance(jsonReader.nextString());
                    break;
                case "vote":
                    // vote follows the same int rule as status: -1 reads as -1, but 0.5 throws
                    // instead of being skipped.
                    if (jsonReader.peek() != JsonToken.NUMBER) {
                        jsonReader.skipValue();
                        break;
                    }
                    message.setVote(jsonReader.nextInt());
                    break;
                case "user_id_from":
                    // User ids are read as long, so ids beyond the int range still parse. A
                    // fractional id still throws NumberFormatException.
                    if (jsonReader.peek() != JsonToken.NUMBER) {
                        jsonReader.skipValue();
                        break;
                    }
                    message.setUser_Id_From(jsonReader.nextLong());
                    break;
                case "user_id_to":
                    if (jsonReader.peek() != JsonToken.NUMBER) {
                        jsonReader.skipValue();
                        break;
                    }
                    message.setUser_id_to(jsonReader.nextLong());
                    break;
                case "user_from_screenname":
                    if (jsonReader.peek() != JsonToken.STRING) {
                        jsonReader.skipValue();
                        break;
                    }
                    message.setUser_From_Screenname(jsonReader.nextString());
                    break;
                case "user_from_image":
                    if (jsonReader.peek() != JsonToken.STRING) {
                        jsonReader.skipValue();
                        break;
                    }
                    message.setUser_from_image(jsonReader.nextString());
                    break;
                case "user_to_image":
                    if (jsonReader.peek() != JsonToken.STRING) {
                        jsonReader.skipValue();
                        break;
                    }
                    message.setUser_to_image(jsonReader.nextString());
                    break;
                case "timestamp":
                    // The timestamp is passed to setTimeStamp as a raw long, with no unit or date
                    // conversion here.
                    if (jsonReader.peek() != JsonToken.NUMBER) {
                        jsonReader.skipValue();
                        break;
                    }
                    message.setTimeStamp(jsonReader.nextLong());
                    break;
                case "username":
                    if (jsonReader.peek() != JsonToken.STRING) {
                        jsonReader.skipValue();
                        break;
                    }
                    message.setUserName(jsonReader.nextString());
                    break;
                case "anonuid":
                    if (jsonReader.peek() != JsonToken.NUMBER) {
                        jsonReader.skipValue();
                        break;
                    }
                    message.setAnonUID(jsonReader.nextInt());
                    break;
                case "owned":
                    // Only JSON true or false are accepted. The strings "true" or "1" are skipped,
                    // and the flag is left unset by this reader.
                    if (jsonReader.peek() != JsonToken.BOOLEAN) {
                        jsonReader.skipValue();
                        break;
                    }
                    message.setOwned(jsonReader.nextBoolean());
                    break;
                case "votingenabled":
                    if (jsonReader.peek() != JsonToken.BOOLEAN) {
                        jsonReader.skipValue();
                        break;
                    }
                    message.setVotingEnabled(jsonReader.nextBoolean());
                    break;
                case "scopes":
                    // The object check guarantees ScopesReader starts at an opening brace. An
                    // array or null under "scopes" is skipped instead.
                    if (jsonReader.peek() != JsonToken.BEGIN_OBJECT) {
                        jsonReader.skipValue();
                        break;
                    }
                    message.setScopes(ScopesReader.readScopes(jsonReader));
                    break;
                // Unknown keys are skipped whole, nested values included, so extra fields do not
                // disturb parsing.
                default:
                    jsonReader.skipValue();
            }
        }
        // Consuming the closing brace leaves the reader on the next array element or key for the
        // calling reader.
        jsonReader.endObject();

        return message;

    }

}
