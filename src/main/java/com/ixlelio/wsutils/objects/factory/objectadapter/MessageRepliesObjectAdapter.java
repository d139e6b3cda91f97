/*
 * Gson adapter for MessageReplies: deserialization is done by MessageRepliesReader on the token
 * stream, serialization by the delegate adapter passed to the constructor.
 */
package com.ixlelio.wsutils.objects.factory.objectadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.ixlelio.wsutils.objects.MessageReplies;
import com.ixlelio.wsutils.objects.streamreader.MessageRepliesReader;

import java.io.IOException;

public class MessageRepliesObjectAdapter extends TypeAdapter<MessageReplies> {
    private TypeAdapter<MessageReplies> mDefaultAdapter;

    public MessageRepliesObjectAdapter(TypeAdapter<MessageReplies> defaultAdapter) {
        mDefaultAdapter = defaultAdapter;
    }

    /**
     * Returns exactly what MessageRepliesReader produces; no further checking or post-processing
     * of the result happens in this adapter.
     */
    @Override
    public MessageReplies read(JsonReader reader) throws IOException {
        return MessageRepliesReader.readMessageReplies(reader);
    }

    @Override
    public void write(JsonWriter out, MessageReplies value) throws IOException {
        mDefaultAdapter.write(out, value);
    }
}
