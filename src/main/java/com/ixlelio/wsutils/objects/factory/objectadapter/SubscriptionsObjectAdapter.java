/*
 * Converts Subscriptions values for Gson, reading them with the streaming SubscriptionsReader and
 * writing them with the TypeAdapter supplied by whoever constructs this adapter.
 */
package com.ixlelio.wsutils.objects.factory.objectadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.ixlelio.wsutils.objects.Subscriptions;
import com.ixlelio.wsutils.objects.streamreader.SubscriptionsReader;

import java.io.IOException;

public class SubscriptionsObjectAdapter extends TypeAdapter<Subscriptions> {
    private static final String TAG = "SubscriptionsObjectAdapter";

    private TypeAdapter<Subscriptions> mDefaultAdapter;

    /**
     * The delegate is kept as given, unchecked; passing null only fails later, when write first
     * calls it.
     */
    public SubscriptionsObjectAdapter(TypeAdapter<Subscriptions> defaultAdapter) {
        mDefaultAdapter = defaultAdapter;
    }

    @Override
    public Subscriptions read(JsonReader reader) throws IOException {
        return SubscriptionsReader.readSubscriptions(reader);
    }

    @Override
    public void write(JsonWriter out, Subscriptions value) throws IOException {
        mDefaultAdapter.write(out, value);
    }
}
