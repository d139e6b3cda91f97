/*
 * Converts Invitations for Gson in two unrelated ways: InvitationsReader handles parsing from the
 * JsonReader, while writing is handed to the adapter given when this object is created.
 */
package com.ixlelio.wsutils.objects.factory.objectadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.ixlelio.wsutils.objects.Invitations;
import com.ixlelio.wsutils.objects.streamreader.InvitationsReader;

import java.io.IOException;

public class InvitationsObjectAdapter extends TypeAdapter<Invitations> {
    private static final String TAG = "InvitationsObjectAdapter";

    /**
     * Set once in the constructor and read only by write, so the delegate chosen there fixes the
     * output format for this instance.
     */
    private TypeAdapter<Invitations> mDefaultAdapter;

    public InvitationsObjectAdapter(TypeAdapter<Invitations> defaultAdapter) {
        mDefaultAdapter = defaultAdapter;
    }
    @Override
    public Invitations read(JsonReader reader) throws IOException {
        return InvitationsReader.readInvitations(reader);
    }

    @Override
    public void write(JsonWriter out, Invitations value) throws IOException {
        mDefaultAdapter.write(out, value);
    }
}
