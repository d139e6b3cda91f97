/*
 * Mutable record for one queued upload: the container it targets, a content type, optional media
 * and thumbnail files, text fields and a state code. String getters turn null into "" on read, so
 * callers get a non-null value even after a null was set.
 */
package com.ixlelio.wsutils.database.upload;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

public class UploadData {


    /**
     * Codes stored in state.
     */
    public static final int SUCCESS = 0;
    public static final int ERROR = 1;
    public static final int IN_PROGRESS = 2;
    /**
     * Values meant for type.
     */
    public static final String TYPE_PIC = "PIC";
    public static final String TYPE_VID = "VID";
    public static final String TYPE_TXT = "TXT";
    private static final String TAG = "com.ixlelio.wsutils.database.b.a";
    private int id;
    @NonNull
    private String container;
    @NonNull
    private String type;
    @Nullable
    private File media;
    @Nullable
    private File thumbnail;
    private String description = "";
    private String autofeature = "";
    /**
     * A new instance has state 0, which equals SUCCESS, until setState is called.
     */
    private int state;


    /**
     * media and thumbnail start as null, and description and autofeature start as "".
     */
    public UploadData(String containerID, String type) {
        this.container = containerID;
        this.type = type;
    }

    /**
     * Replaces a null set through setAutofeature with "" and keeps that value in the field.
     */
    @NonNull
    public String getAutofeature() {
        if (this.autofeature == null) {
            this.autofeature = "";
        }
        return autofeature;
    }

    public void setAutofeature(String autofeature) {
        this.autofeature = autofeature;
    }

    @NonNull
    public String getContainer() {
        if (this.container == null) {
            this.container = "";
        }
        return container;
    }

    public void setContainer(@NonNull String container) {
        this.container = container;
    }

    @NonNull
    public String getDescription() {
        if (this.description == null) {
            this.description = "";
        }
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Nullable
    public File getMedia() {
        return media;
    }

    public void setMedia(@Nullable File media) {
        this.media = media;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Nullable
    public File getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(@Nullable File thumbnail) {
        this.thumbnail = thumbnail;
    }

    @NonNull
    public String getType() {
        if (this.type == null) {
            this.type = "";
        }
        return type;
    }

    public void setType(@NonNull String type) {
        this.type = type;
    }


    /**
     * Reads the fields directly, so a null string field prints as null here and not as "".
     */
    @Override
    public String toString() {
        return "UploadData {" +
                "id='" + id +
                "'container='" + container +
                "'type='" + type +
                "'state='" + state +
                "'media='" + media +
                "'thumbnail='" + thumbnail +
                "'description='" + description +
                "'autofeature='" + autofeature +
                "'}";
    }

}
