/*
 * Builds a CurrentWeather from one JSON object read off a streaming Gson JsonReader, and consumes
 * the whole object so the reader ends just past its closing brace. Each known key is matched
 * exactly and case-sensitively. Its value is stored only when its token type matches the expected
 * one. Any other value, including null or the value of an unknown key, is skipped so the stream
 * stays aligned. Fields whose key is absent or mistyped are never set by this reader.
 */
package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.wsutils.objects.CurrentWeather;

import java.io.IOException;

public class CurrentWeatherReader {

    private static final String TAG = CurrentWeatherReader.class.getSimpleName();

    /**
     * The reader must be positioned at the start of an object, or beginObject throws
     * IllegalStateException. If a key repeats, its setter runs again and the later value is the
     * last one passed.
     */
    public static CurrentWeather readCurrentWeather(JsonReader jsonReader) throws IOException {

        CurrentWeather currentWeather = new CurrentWeather();

        jsonReader.beginObject();

        while (jsonReader.hasNext()) {
            // nextName consumes only the name. Every branch below must consume exactly one value,
            // by reading it or by skipValue, or the next nextName call would land on a value and
            // fail.
            String key = jsonReader.nextName();
            switch (key) {
                case "condition":
                    // A null, number or nested value under a string key is skipped, so only a real
                    // JSON string reaches the setter.
                    if (jsonReader.peek() != JsonToken.STRING) {
                        jsonReader.skipValue();
                        break;
                    }
                    currentWeather.setCondition(jsonReader.nextString());
                    break;
                case "local_epoch":
                    if (jsonReader.peek() != JsonToken.STRING) {
                        jsonReader.skipValue();
                        break;
                    }
                    currentWeather.setLocalEpoch(jsonReader.nextString());
                    break;
                case "icon":
                    if (jsonReader.peek() != JsonToken.STRING) {
                        jsonReader.skipValue();
                        break;
                    }
                    currentWeather.setIcon(jsonReader.nextString());
                    break;
                case "icon_url":
                    if (jsonReader.peek() != JsonToken.STRING) {
                        jsonReader.skipValue();
                        break;
                    }
                    currentWeather.setIconUrl(jsonReader.nextString());
                    break;
                case "local_time_rfc822":
                    if (jsonReader.peek() != JsonToken.STRING) {
                        jsonReader.skipValue();
                        break;
                    }
                    currentWeather.setLocalTimeRFC822(jsonReader.nextString());
                    break;
                // The NUMBER check does not stop a fraction, so the value is read as a double and
                // rounded to the nearest whole degree.
                case "temp_f":
                    // Only unquoted numbers pass this check; a quoted "72" peeks as STRING and is
                    // skipped. Example: 72.5 rounds to 73 and -3.5 to -3, because Math.round
                    // rounds halves upward. The long result is then narrowed to int.
                    if (jsonReader.peek() != JsonToken.NUMBER) {
                        jsonReader.skipValue();
                        break;
                    }
                    currentWeather.setTempF((int) Math.round(jsonReader.nextDouble()));
                    break;
                case "temp_c":
                    if (jsonReader.peek() != JsonToken.NUMBER) {
                        jsonReader.skipValue();
                        break;
                    }
                    currentWeather.setTempC((int) Math.round(jsonReader.nextDouble()));
                    break;
                case "wind_kph":
                    if (jsonReader.peek() != JsonToken.NUMBER) {
                        jsonReader.skipValue();
                        break;
                    }
                    // The double is narrowed to float, so a value such as 12.3 is stored as the
                    // nearest float rather than exactly 12.3.
                    currentWeather.setWindkph((float) jsonReader.nextDouble());
                    break;
                case "wind_mph":
                    if (jsonReader.peek() != JsonToken.NUMBER) {
                        jsonReader.skipValue();
                        break;
                    }
                    currentWeather.setWindmph((float) jsonReader.nextDouble());
                    break;
                case "wind_dir":
                    if (jsonReader.peek() != JsonToken.STRING) {
                        jsonReader.skipValue();
                        break;
                    }
                    currentWeather.setWindDir(jsonReader.nextString());
                    break;
                case "name":
                    if (jsonReader.peek() != JsonToken.STRING) {
                        jsonReader.skipValue();
                        break;
                    }
                    currentWeather.setName(jsonReader.nextString());
                    break;
                case "local_tz_offset":
                    if (jsonReader.peek() != JsonToken.STRING) {
                        jsonReader.skipValue();
                        break;
                    }
                    currentWeather.setLocalTzOffset(jsonReader.nextString());
                    break;
                // Unknown keys are skipped whole, nested objects or arrays included, so extra
                // fields in the payload do not break parsing.
                default:
                    jsonReader.skipValue();
            }
        }
        // Consumes the closing brace. Without it, a caller reading a surrounding array or object
        // would see END_OBJECT next instead of its own next token.
        jsonReader.endObject();

        return currentWeather;
    }


}
