/*
 * Holds a description, screen name, tag and integer type. The string getters return an empty
 * string in place of null, and toString prints the raw fields.
 */
package com.ixlelio.wsutils.objects;

import androidx.annotation.NonNull;

public class Sequence {

    private static final String TAG = Sequence.class.getCanonicalName();

    private String description = "";
    private String screenname = "";
    private String tag = "";
    /**
     * Starts at -1 when never set; getType returns it unchanged.
     */
    private int type = -1;


    /**
     * This and the next two getters turn a null stored by the setters into an empty string.
     */
    public String getDescription() {
        return description == null ? "" : description;
    }

    public String getScreenName() {
        return screenname == null ? "" : screenname;
    }

    public String getTag() {
        return tag == null ? "" : tag;
    }

    public int getType() {
        return type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setScreenName(String screenname) {
        this.screenname = screenname;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setType(int type) {
        this.type = type;
    }

    @NonNull
    @Override
    public String toString() {
        return "Sequence {" +
                ", description='" + description + '\'' +
                ", screenname='" + screenname + '\'' +
                ", tag='" + tag + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
