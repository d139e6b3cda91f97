/*
 * Groups a user's subscribed apps, channels and containers into three lists, each with a getter
 * and setter. The lists start empty, and each getter returns a fresh empty list when a setter has
 * stored null.
 */
package com.ixlelio.wsutils.objects;

import java.util.ArrayList;

/**
 *
 * Object to contain User's Subscriptions to channels, apps and containers
 */
public class Subscriptions {

    private static final String TAG = "com.ixlelio.wsutils.objects.Subscriptions";

    private ArrayList<App> apps = new ArrayList<>();
    private ArrayList<Channel> channels = new ArrayList<>();
    private ArrayList<Container> containers = new ArrayList<>();

    /**
     * The empty list returned for a null field is not stored, so items added to it are lost; use
     * the setter to keep a new list.
     */
    public ArrayList<App> getApps() {return apps==null ? new ArrayList<>() : apps;}
    public ArrayList<Channel> getChannels() {return channels==null ? new ArrayList<>() : channels;}
    public ArrayList<Container> getContainers() {return containers==null ? new ArrayList<>() : containers;}

    public void setApps(ArrayList<App> apps) {this.apps = apps;}
    public void setChannels(ArrayList<Channel> channels) {this.channels = channels;}
    public void setContainers(ArrayList<Container> containers) {this.containers = containers;}

    @Override
    public String toString() {
        return "Subscriptions {" +
                ", apps='" + apps + '\'' +
                ", channels='" + channels + '\'' +
                ", containers='" + containers + '\'' +
                '}';
    }
}
