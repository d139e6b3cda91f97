/*
 * Reads a Weather whose only recognised member, "current_weather", is an object passed to
 * CurrentWeatherReader.readCurrentWeather on the same reader; every other key, or a non-object
 * value, is skipped.
 */
package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.wsutils.objects.Weather;

import java.io.IOException;

public class WeatherReader {
    private static final String TAG = WeatherReader.class.getSimpleName();

    public static Weather readWeather(JsonReader reader) throws IOException {
        Weather weather = new Weather();

        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "current_weather":
                    // The delegate must consume the object through its closing brace so hasNext
                    // and endObject here see the right position.
                    if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                        weather.setCurrentWeather(CurrentWeatherReader.readCurrentWeather(reader));
                    } else {
                        reader.skipValue();
                    }
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();

        return weather;
    }
}
