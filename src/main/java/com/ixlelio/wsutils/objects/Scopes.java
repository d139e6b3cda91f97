package com.ixlelio.wsutils.objects;

import com.google.gson.annotations.SerializedName;

/**
 * The rights the backend grants the current user on an app, channel, container, message or reply,
 * as ScopesReader reads them from {"userlevel":int,"R":bool,"W":bool,"D":bool,"M":bool,"I":bool}.
 * A flag the answer does not carry stays false, so a new Scopes grants nothing.
 */
public class Scopes {

    private static final String TAG = Scopes.class.getName();

    private int userlevel = 0;
    @SerializedName("R")
    private boolean read = false;
    @SerializedName("W")
    private boolean write = false;
    @SerializedName("D")
    private boolean delete = false;
    @SerializedName("M")
    private boolean modify = false;
    @SerializedName("I")
    private boolean invite = false;

    public boolean canDelete() {
        return delete;
    }

    public boolean canInvite() {
        return invite;
    }

    public boolean canRead() {
        return read;
    }

    public boolean canWrite() {
        return write;
    }

    public int getUserlevel() {
        return userlevel;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public void setInvite(boolean invite) {
        this.invite = invite;
    }

    public void setModify(boolean modify) {
        this.modify = modify;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setUserlevel(int userlevel) {
        this.userlevel = userlevel;
    }

    public void setWrite(boolean write) {
        this.write = write;
    }

    @Override
    public String toString() {
        return "Scopes {" +
                "userlevel='" + userlevel + '\'' +
                ", R='" + read + '\'' +
                ", W='" + write + '\'' +
                ", D='" + delete + '\'' +
                ", M='" + modify + '\'' +
                ", I='" + invite + '\'' +
                '}';
    }
}
