package com.ixlelio.wsutils.objects;

/**
 * The weather answer, as WeatherReader reads it from {"current_weather":{...}}.
 */
public class Weather {

    private static final String TAG = Weather.class.getName();

    /**
     * Stays null when the answer carries no current_weather object.
     */
    private CurrentWeather current_weather;

    public CurrentWeather getCurrentWeather() {
        return current_weather;
    }

    public void setCurrentWeather(CurrentWeather current_weather) {
        this.current_weather = current_weather;
    }

    @Override
    public String toString() {
        return "Weather {" +
                "current_weather='" + current_weather + '\'' +
                '}';
    }
}
