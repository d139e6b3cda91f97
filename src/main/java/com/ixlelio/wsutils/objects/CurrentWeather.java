/*
 * Holds a current-weather snapshot. It stores temperature in Celsius and Fahrenheit, wind speed in
 * mph and kph with a direction, a place name, condition text and icon values. Local time is kept
 * as three separate strings. The paired units are stored separately and nothing converts between
 * them, so a caller that sets only one leaves the other at its default of 0. String getters return
 * "" when a field holds null.
 */
package com.ixlelio.wsutils.objects;

public class CurrentWeather {

    private static final String TAG = CurrentWeather.class.getName();
    /**
     * Whole-degree ints, so a fractional reading has to be rounded or truncated before setTempC or
     * setTempF.
     */
    private int temp_c;
    private int temp_f;
    /**
     * Floats, set separately like the temperatures; setWindmph never updates wind_kph or the
     * reverse.
     */
    private float wind_mph;
    private float wind_kph;
    /**
     * Local time is kept as raw strings in three forms and none is parsed here, so even the epoch
     * is text rather than a number.
     */
    private String local_time_rfc822 = "";
    private String local_epoch = "";
    private String local_tz_offset = "";
    private String name = "";
    private String condition = "";
    /**
     * icon and icon_url are separate values with separate getters; neither is derived from the
     * other.
     */
    private String icon = "";
    private String icon_url = "";
    private String wind_dir = "";

    public String getCondition() {
        if (this.condition == null) {
            return "";
        }
        return this.condition;
    }

    public String getIcon() {
        if (this.icon == null) {
            return "";
        }
        return this.icon;
    }

    public String getIconUrl() {
        if (this.icon_url == null) {
            return "";
        }
        return this.icon_url;
    }

    public String getLocalEpoch() {
        if (this.local_epoch == null) {
            return "";
        }
        return this.local_epoch;
    }

    public String getLocalTimeRFC822() {
        if (this.local_time_rfc822 == null) {
            return "";
        }
        return this.local_time_rfc822;
    }

    public String getLocalTzOffset() {
        if (this.local_tz_offset == null) {
            return "";
        }
        return this.local_tz_offset;
    }

    public String getName() {
        if (this.name == null) {
            return "";
        }
        return this.name;
    }

    public int getTempC() {
        return this.temp_c;
    }

    public int getTempF() {
        return this.temp_f;
    }

    public String getWindDir() {
        if (this.wind_dir == null) {
            return "";
        }
        return this.wind_dir;
    }

    public float getWindkph() {
        return this.wind_kph;
    }

    public float getWindmph() {
        return this.wind_mph;
    }

    public void setCondition(final String condition) {
        this.condition = condition;
    }

    public void setIcon(final String icon) {
        this.icon = icon;
    }

    public void setIconUrl(final String icon_url) {
        this.icon_url = icon_url;
    }

    public void setLocalEpoch(final String local_epoch) {
        this.local_epoch = local_epoch;
    }

    public void setLocalTimeRFC822(final String local_time_rfc822) {
        this.local_time_rfc822 = local_time_rfc822;
    }

    public void setLocalTzOffset(final String local_tz_offset) {
        this.local_tz_offset = local_tz_offset;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setTempC(final int temp_c) {
        this.temp_c = temp_c;
    }

    public void setTempF(final int temp_f) {
        this.temp_f = temp_f;
    }

    public void setWindDir(final String wind_dir) {
        this.wind_dir = wind_dir;
    }

    public void setWindkph(final float wind_kph) {
        this.wind_kph = wind_kph;
    }

    public void setWindmph(final float wind_mph) {
        this.wind_mph = wind_mph;
    }

    /**
     * Lists fields in a different order from their declarations, starting with name, and quotes
     * numbers like strings; null strings print as null.
     */
    @Override
    public String toString() {
        return "CurrentWeather{" +
                "name='" + name + '\'' +
                ", condition='" + condition + '\'' +
                ", icon='" + icon + '\'' +
                ", icon_url='" + icon_url + '\'' +
                ", temp_c='" + temp_c + '\'' +
                ", temp_f='" + temp_f + '\'' +
                ", wind_mph='" + wind_mph + '\'' +
                ", wind_kph='" + wind_kph + '\'' +
                ", wind_dir='" + wind_dir + '\'' +
                ", local_time_rfc822='" + local_time_rfc822 + '\'' +
                ", local_epoch='" + local_epoch + '\'' +
                ", local_tz_offset='" + local_tz_offset + '\'' +
                '}';
    }
}
