/*
 * Groups the App and Channel entries of a set of invitations into two lists.
 */
package com.ixlelio.wsutils.objects;

import java.util.ArrayList;

public class Invitations {

    private static final String TAG = Invitations.class.getName();
    private ArrayList<App> apps = new ArrayList<>();
    private ArrayList<Channel> channels = new ArrayList<>();

    /**
     * When the field is null this returns a new empty list that is not stored, so items added to
     * it are lost; Channel.getColors, by contrast, keeps the list it creates.
     */
    public ArrayList<App> getApps() {
        if (this.apps == null) {
            return new ArrayList<>();
        }
        return this.apps;
    }

    /**
     * Same as getApps: a null field yields a fresh, unstored empty list.
     */
    public ArrayList<Channel> getChannels() {
        if (this.channels == null) {
            return new ArrayList<>();
        }
        return this.channels;
    }

    public void setApps(final ArrayList<App> apps) {
        this.apps = apps;
    }

    public void setChannels(final ArrayList<Channel> channels) {
        this.channels = channels;
    }

    @Override
    public String toString() {
        return "Invitations {" +
                "apps='" + apps + '\'' +
                ", channels='" + channels + '\'' +
                '}';
    }
}
