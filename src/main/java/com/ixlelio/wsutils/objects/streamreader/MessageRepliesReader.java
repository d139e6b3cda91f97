/*
 * Reads an object that pairs one parent message with its replies. The "message" object goes
 * through MessageReader and the "replies" array through RepliesReader; all other keys are skipped.
 */
package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.wsutils.objects.MessageReplies;

import java.io.IOException;

public class MessageRepliesReader {

    private static final String TAG = MessageRepliesReader.class.getSimpleName();

    /**
     * The method that will do most of the work
     * @param jsonReader The JsonReader that has the JSON information we want to parse
     * @return the MessageReplies object
     */
    public static MessageReplies readMessageReplies (JsonReader jsonReader) throws IOException {

        MessageReplies messageReplies = new MessageReplies();


        jsonReader.beginObject();

        while (jsonReader.hasNext()) {
            String key = jsonReader.nextName();

            switch (key) {
                case "message":
                    // Checking BEGIN_OBJECT first stops readMessage's beginObject from throwing on
                    // a null or non-object value, which is skipped instead.
                    if(jsonReader.peek() != JsonToken.BEGIN_OBJECT){
                        jsonReader.skipValue();
                        break;
                    }
                    messageReplies.setMessage(MessageReader.readMessage(jsonReader));
                    break;
                case "replies":
                    // The two keys may appear in either order because each is handled on its own.
                    // A missing key leaves that part unset.
                    if(jsonReader.peek() != JsonToken.BEGIN_ARRAY){
                        jsonReader.skipValue();
                        break;
                    }
                    messageReplies.setReplies(RepliesReader.readReplies(jsonReader));
                    break;
                default:
                    jsonReader.skipValue();
            }
        }
        jsonReader.endObject();


        return messageReplies;

    }

}
