package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.stream.JsonReader;
import com.ixlelio.wsutils.objects.Message;

import java.io.IOException;
import java.util.ArrayList;

public class MessagesReader {

    private static final String TAG = MessagesReader.class.getSimpleName();


    /**
     * Read a list of Message objects from a JSON array
     * @param jsonReader the JSON stream reader
     * @return the list of Message objects
     */
    static ArrayList<Message> readMessages(JsonReader jsonReader) throws IOException {

        ArrayList<Message> messages = new ArrayList<>();

        // Expects an array of message objects and keeps their order. An empty array gives an empty
        // list. An element that is not an object makes readMessage's beginObject throw.
        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
            Message message = MessageReader.readMessage(jsonReader);
            messages.add(message);
        }
        jsonReader.endArray();

        return messages;
    }

}
