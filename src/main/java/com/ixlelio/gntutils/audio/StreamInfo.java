/*
 * Carries the result of one metadata fetch: the stream URL, the full title text, and the artist
 * and title parts split from it. All fields are set through plain setters and read back through
 * getters.
 */
package com.ixlelio.gntutils.audio;

import java.net.URL;

public class StreamInfo {
    private static final String TAG = "b";
    private URL mStreamURL;
    private String mStreamTitle;
    private String mTitle;
    private String mArtist;

    public String getArtist() {
        return mArtist;
    }

    public String getStreamTitle() {
        return mStreamTitle;
    }

    public URL getStreamURL() {
        return mStreamURL;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setArtist(String artist) {
        mArtist = artist;
    }

    public void setStreamTitle(String streamTitle) {
        mStreamTitle = streamTitle;
    }

    public void setStreamURL(URL streamURL) {
        mStreamURL = streamURL;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Builds a one-line debug string in which the three text fields are quoted, the URL is not,
     * and null fields print as null.
     */
    @Override
    public String toString() {
        return "GNTAudioStreamInfo{" +
                "mStreamURL=" + mStreamURL +
                ", mStreamTitle='" + mStreamTitle + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mArtist='" + mArtist + '\'' +
                '}';
    }
}
