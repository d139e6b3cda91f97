/*
 * Converts AppSettings for Gson: WSSettingsReader.readSettings parses the settings JSON from the
 * stream, while writing is delegated to the adapter supplied when the object is built.
 */
package com.ixlelio.wsutils.objects.factory.objectadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.ixlelio.wsutils.AppSettings;
import com.ixlelio.wsutils.objects.streamreader.settings.WSSettingsReader;

import java.io.IOException;

public class WSSettingsObjectAdapter extends TypeAdapter<AppSettings> {
    private static final String TAG = "WSSettingsObjectAdapter";
    
    private TypeAdapter<AppSettings> mDefaultAdapter;
    
    public WSSettingsObjectAdapter(TypeAdapter<AppSettings> defaultAdapter) {
        mDefaultAdapter = defaultAdapter;
    }
    
    /**
     * The AppSettings instance is whatever WSSettingsReader returns; this method adds no defaults
     * or validation of its own.
     */
    @Override
    public AppSettings read(JsonReader reader) throws IOException {
        return WSSettingsReader.readSettings(reader);
    }

    @Override
    public void write(JsonWriter out, AppSettings value) throws IOException {
        mDefaultAdapter.write(out, value);
    }
}
