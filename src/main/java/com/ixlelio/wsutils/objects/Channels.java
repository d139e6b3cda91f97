/*
 * Holds a parent channel's own values plus its child channels and colour list, filled one value at
 * a time through setters. Strings start as "", flags as false and both lists empty, but each
 * setter stores its argument as given, including null. Printing through toString shows every
 * field, so it reflects exactly what the setters stored.
 */
package com.ixlelio.wsutils.objects;

import java.util.ArrayList;

/**
 * A channel list as ChannelsReader reads it: the parent channel's own keys plus its channels
 * (under "channels") and its colours.
 */
public class Channels {

    private static final String TAG = Channels.class.getName();

    private String parentchannelid = "";
    private String app_id = "";
    private String channel = "";
    private String title = "";
    private String type = "";
    private boolean active = false;
    private boolean location = false;
    /**
     * The child channels; setObjects, not a setter named after this field, replaces this list.
     */
    private ArrayList<Channel> channels = new ArrayList<>();
    private ArrayList<String> colors = new ArrayList<>();

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAppID(String app_id) {
        this.app_id = app_id;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show up here; null is stored as
     * given.
     */
    public void setColors(ArrayList<String> colors) {
        this.colors = colors;
    }

    public void setLocation(boolean location) {
        this.location = location;
    }

    /**
     * Replaces the whole list with the caller's own list, not a copy, so later changes by the
     * caller show up here.
     */
    public void setObjects(ArrayList<Channel> channels) {
        this.channels = channels;
    }

    public void setParentChannelID(String parentchannelid) {
        this.parentchannelid = parentchannelid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints each field directly, so a null set through a setter appears as "null" and both
        // lists print through their own toString.
        return "Channels {" +
                "parentchannelid='" + parentchannelid + '\'' +
                ", app_id='" + app_id + '\'' +
                ", channel='" + channel + '\'' +
                ", title='" + title + '\'' +
                ", type='" + type + '\'' +
                ", active='" + active + '\'' +
                ", location='" + location + '\'' +
                ", channels='" + channels + '\'' +
                ", colors='" + colors + '\'' +
                '}';
    }
}
