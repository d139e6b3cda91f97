/*
 * Holds one chat message with created and modified times as strings, sender and recipient ids as
 * longs, and image strings for both users. Unlike Channel or Comment, its getters return fields as
 * stored, so a field set to null comes back as null.
 */
package com.ixlelio.wsutils.objects;

public class ChatMessage {

    private String message = "";
    private String created = "";
    private String modified = "";
    /**
     * Both ids default to 0 when never set.
     */
    private long user_id_from = 0;
    private long user_id_to = 0;
    private String user_from_image = "";
    private String user_to_image = "";
    /**
     * Only the sender has a screen name field; the recipient is described by id and image alone.
     */
    private String user_from_screenname = "";

    public String getCreated() {
        return created;
    }

    public String getMessage() {
        return message;
    }

    public String getModified() {
        return modified;
    }

    public String getUser_from_image() {
        return user_from_image;
    }

    public String getUser_from_screenname() {
        return user_from_screenname;
    }

    public long getUser_id_from() {
        return user_id_from;
    }

    public long getUser_id_to() {
        return user_id_to;
    }

    public String getUser_to_image() {
        return user_to_image;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public void setUser_from_image(String user_from_image) {
        this.user_from_image = user_from_image;
    }

    public void setUser_from_screenname(String user_from_screenname) {
        this.user_from_screenname = user_from_screenname;
    }

    public void setUser_id_from(long user_id_from) {
        this.user_id_from = user_id_from;
    }

    public void setUser_id_to(long user_id_to) {
        this.user_id_to = user_id_to;
    }

    public void setUser_to_image(String user_to_image) {
        this.user_to_image = user_to_image;
    }

    /**
     * Every value, the numeric ids included, is wrapped in quotes in the output.
     */
    @Override
    public String toString() {
        return "ChatMessage{" +
                "message='" + message + '\'' +
                ", created='" + created + '\'' +
                ", modified='" + modified + '\'' +
                ", user_id_from='" + user_id_from + '\'' +
                ", user_id_to='" + user_id_to + '\'' +
                ", user_from_image='" + user_from_image + '\'' +
                ", user_to_image='" + user_to_image + '\'' +
                ", user_from_screenname='" + user_from_screenname + '\'' +
                '}';
    }
}
