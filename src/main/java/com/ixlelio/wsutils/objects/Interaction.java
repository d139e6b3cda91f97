/*
 * Carries the server's reply to an action as an id, type, action, text response and count. It
 * extends APIError, so error details can travel with it. Channel.updateNotificationStatus receives
 * one on success and only logs it.
 */
package com.ixlelio.wsutils.objects;

public class Interaction extends APIError {

    private static final String TAG = Interaction.class.getName();
    private String id = "";
    private String type = "";
    private String action = "";
    private String text_response = "";
    /**
     * Defaults to 0 when the reply sets none; the string fields start as "" and their getters also
     * turn null into "".
     */
    private int count;

    public String getAction() {
        if (this.action == null) {
            return "";
        }
        return this.action;
    }

    public int getCount() {
        return this.count;
    }

    public String getId() {
        if (this.id == null) {
            return "";
        }
        return this.id;
    }

    public String getText_response() {
        if (this.text_response == null) {
            return "";
        }
        return this.text_response;
    }

    public String getType() {
        if (this.type == null) {
            return "";
        }
        return this.type;
    }

    public void setAction(final String action) {
        this.action = action;
    }

    public void setCount(final int count) {
        this.count = count;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setText_response(final String text_response) {
        this.text_response = text_response;
    }

    public void setType(final String type) {
        this.type = type;
    }

    /**
     * Prints only this class's own fields and none from APIError.
     */
    @Override
    public String toString() {
        return "Interaction{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", action='" + action + '\'' +
                ", text_response='" + text_response + '\'' +
                ", count='" + count + '\'' +
                '}';
    }
}
