/*
 * Stores one user comment attached to another object, identified by object_id together with
 * object_type. It also keeps the author's id, screen name and image, plus the comment text and
 * creation time. It extends APIError, so a Comment can carry whatever that class holds alongside
 * these fields. String getters return "" for null, while the long fields stay 0 until set.
 */
package com.ixlelio.wsutils.objects;

public class Comment extends APIError {

    private static final String TAG = Comment.class.getName();
    private long id;
    /**
     * object_id and object_type together identify what the comment belongs to; neither value is
     * checked here.
     */
    private long object_id;
    private String object_type = "";
    private long user_id;
    private String user_screenname = "";
    private String user_image = "";
    /**
     * Setters store null as given; the matching getter is what turns it into "".
     */
    private String content = "";
    private String created = "";

    public String getContent() {
        if (this.content == null) {
            return "";
        }
        return this.content;
    }

    public String getCreated() {
        if (this.created == null) {
            return "";
        }
        return this.created;
    }

    public long getId() {
        return this.id;
    }

    public long getObject_id() {
        return this.object_id;
    }

    public String getObject_type() {
        if (this.object_type == null) {
            return "";
        }
        return this.object_type;
    }

    public long getUser_id() {
        return this.user_id;
    }

    public String getUser_image() {
        // Returns the stored image address as set, or an empty string when it is null.
        if (this.user_image == null) {
            return "";
        }
        return this.user_image;
    }

    public String getUser_screenname() {
        if (this.user_screenname == null) {
            return "";
        }
        return this.user_screenname;
    }

    public void setContent(final String content) {
        this.content = content;
    }

    public void setCreated(final String created) {
        this.created = created;
    }

    public void setId(final long id) {
        this.id = id;
    }

    public void setObject_id(final long object_id) {
        this.object_id = object_id;
    }

    public void setObject_type(final String object_type) {
        this.object_type = object_type;
    }

    public void setUser_id(final long user_id) {
        this.user_id = user_id;
    }

    public void setUser_image(final String user_image) {
        this.user_image = user_image;
    }

    public void setUser_screenname(final String user_screenname) {
        this.user_screenname = user_screenname;
    }

    /**
     * Prints the raw fields, so a null string shows as null rather than the "" the getters return;
     * nothing from APIError is included.
     */
    @Override
    public String toString() {
        return "Comment{" +
                "id='" + id + '\'' +
                ", object_id='" + object_id + '\'' +
                ", object_type='" + object_type + '\'' +
                ", user_id='" + user_id + '\'' +
                ", user_screenname='" + user_screenname + '\'' +
                ", user_image='" + user_image + '\'' +
                ", content='" + content + '\'' +
                ", created='" + created + '\'' +
                '}';
    }
}
