package com.ixlelio.wsutils.objects;

import com.google.gson.n;

@Deprecated
public class TimelineObject {

    private static final String TAG = "com.ixlelio.wsutils.objects.TimelineObject";

    private String type="";
    private n object;

    /**
     * A null object yields a fresh instance that is not stored, so changes made to it are lost.
     */
    public n getObject() {return object==null ? new n() : object;}
    public String getType() {return type==null ? "" : type;}

    public void setObject(n object) {this.object = object;}
    public void setType(String type) {this.type = type;}

    @Override
    public String toString() {
        return "TimelineObject {" +
                ", type='" + type + '\'' +
                ", object='" + object + '\'' +
                '}';
    }
}
