/*
 * Pairs a type string with a Gson JsonObject and is marked deprecated. getObject returns a new
 * empty JsonObject when none was set, and that object is not stored back.
 */
package com.ixlelio.wsutils.objects;

import com.google.gson.JsonObject;

@Deprecated
public class TimelineObject {

    private static final String TAG = "com.ixlelio.wsutils.objects.TimelineObject";

    private String type="";
    private JsonObject object;

    public JsonObject getObject() {return object==null ? new JsonObject() : object;}
    public String getType() {return type==null ? "" : type;}

    public void setObject(JsonObject object) {this.object = object;}
    public void setType(String type) {this.type = type;}

    @Override
    public String toString() {
        return "TimelineObject {" +
                ", type='" + type + '\'' +
                ", object='" + object + '\'' +
                '}';
    }
}
