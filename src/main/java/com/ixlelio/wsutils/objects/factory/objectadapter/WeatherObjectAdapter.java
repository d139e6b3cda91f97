/*
 * Lets Gson read Weather through the streaming WeatherReader and write it through the delegate
 * adapter received by the constructor.
 */
package com.ixlelio.wsutils.objects.factory.objectadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.ixlelio.wsutils.objects.Weather;
import com.ixlelio.wsutils.objects.streamreader.WeatherReader;

import java.io.IOException;

public class WeatherObjectAdapter extends TypeAdapter<Weather> {
    private static final String TAG = "WeatherObjectAdapter";

    /**
     * Only write uses this delegate; read relies entirely on WeatherReader, so the two directions
     * share no logic.
     */
    private TypeAdapter<Weather> mDefaultAdapter;

    public WeatherObjectAdapter(TypeAdapter<Weather> defaultAdapter) {
        mDefaultAdapter = defaultAdapter;
    }


    @Override
    public Weather read(JsonReader reader) throws IOException {
        return WeatherReader.readWeather(reader);
    }

    @Override
    public void write(JsonWriter out, Weather value) throws IOException {
        mDefaultAdapter.write(out, value);
    }
}
