/*
 * Holds one position fix: latitude, longitude and timestamp as strings, and altitude as a long.
 * String getters return "" when a field is null, and altitude is 0 until set.
 */
package com.ixlelio.wsutils.objects;

public class Location {

    private static final String TAG = Location.class.getName();
    /**
     * Coordinates are text, not numbers, so callers must parse them; nothing here checks their
     * format or range.
     */
    private String latitude = "";
    private String longitude = "";
    private String timestamp = "";
    /**
     * A whole-number long, so a fractional altitude has to be converted before setAltitude.
     */
    private long altitude;

    public long getAltitude() {
        return this.altitude;
    }

    public String getLatitude() {
        if (this.latitude == null) {
            return "";
        }
        return this.latitude;
    }

    public String getLongitude() {
        if (this.longitude == null) {
            return "";
        }
        return this.longitude;
    }

    public String getTimestamp() {
        if (this.timestamp == null) {
            return "";
        }
        return this.timestamp;
    }

    public void setAltitude(final long altitude) {
        this.altitude = altitude;
    }

    public void setLatitude(final String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(final String longitude) {
        this.longitude = longitude;
    }

    public void setTimestamp(final String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "Location {" +
                "latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", altitude='" + altitude + '\'' +
                '}';
    }
}
