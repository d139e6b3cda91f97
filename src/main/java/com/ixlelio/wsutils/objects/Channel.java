/*
 * Holds one chat channel's data as plain fields. String getters turn null into an empty string.
 * The list, Scopes and RemoteSettings getters create an empty object on first read and keep it, so
 * none of these getters returns null. Setters store whatever they are given, null included, and
 * the getters absorb it later. The one networking method, updateNotificationStatus, builds a
 * three-entry map from this channel's channel field and a status string, passes it to
 * ApiClient.putNotificationStatus, and relays the outcome to the nested Callback.
 */
package com.ixlelio.wsutils.objects;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.network.RequestManager;

import java.util.ArrayList;

public class Channel {

    private static final String TAG = Channel.class.getName();
    //type
    public static final String TYPE_PEER_TO_PEER = "P";
    /**
     * Type codes are single-letter strings to be matched against getType(), which returns ""
     * rather than null when no type was set.
     */
    public static final String TYPE_NON_ANON_REPORT_CHAT = "R";
    public static final String TYPE_GROUP_CHAT = "G";
    public static final String TYPE_NON_ANON_GROUP_CHAT = "N";
    public static final String TYPE_ANON_GROUP_CHAT = "A";
    public static final String TYPE_ANON_REPORT_CHAT = "R";

    public static final String TYPE_ANON_GROUP_CHAT_MESSAGE = "wsanongroupchatmessage";
    //notifications
    public static final int STATUS_OFF = 0;
    /**
     * With STATUS_OFF above, these are the int codes kept in notificationstatus, which starts at
     * STATUS_OFF (0).
     */
    public static final int STATUS_ON = 1;
    public static final int STATUS_ALL = 2;
    //attributes
    private String parentchannelid = "";
    /**
     * String fields start as empty strings, but setters may store null, and each string getter
     * below maps null back to "".
     */
    private String id = "";
    private String app_id = "";
    private String channel = "";
    private String title = "";
    private String subtitle = "";
    private String description = "";
    private String type = "";
    private boolean active = false;
    private boolean location = false;
    private String termsid = "";
    /**
     * Left null until getObjects() is first called, which then creates and keeps an empty list.
     */
    private ArrayList<Message> messages = null;
    private int notificationstatus = STATUS_OFF;
    /**
     * Left null until getColors() is first called, which then creates and keeps an empty list.
     */
    private ArrayList<String> colors = null;
    private String currentMessageKey = "";
    private String restriction = "";
    /**
     * Both start null and are created on the first call to getScopes() or getSettings().
     */
    private Scopes scopes;
    private RemoteSettings settings;
    private String invitationcode = "";

    public boolean getActive() {
        return this.active;
    }

    public void setActive(final boolean active) {
        this.active = active;
    }


    public String getAppID() {
        if (this.app_id == null) {
            return "";
        }
        return this.app_id;
    }

    public void setAppID(final String app_id) {
        this.app_id = app_id;
    }


    public String getChannel() {
        if (this.channel == null) {
            return "";
        }
        return this.channel;
    }

    public void setChannel(final String channel) {
        this.channel = channel;
    }


    /**
     * Returns the stored list itself, so changes the caller makes to it are kept in this channel.
     */
    public ArrayList<String> getColors() {
        if (this.colors == null) {
            //create the list lazily if it is missing
            this.colors = new ArrayList<String>();
        }

        return this.colors;
    }

    /**
     * Replaces the whole list; passing null lets the next getColors() create and keep a fresh
     * empty list.
     */
    public void setColor(final ArrayList<String> colors) {
        this.colors = colors;
    }

    public String getCurrentMessageKey() {
        if (this.currentMessageKey == null) {
            return "";
        }
        return this.currentMessageKey;
    }

    public void setCurrentMessageKey(final String currentMessageKey) {
        this.currentMessageKey = currentMessageKey;
    }

    public String getDescription() {
        if (this.description == null) {
            return "";
        }
        return this.description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public String getId() {
        if (this.id == null) {
            return "";
        }
        return this.id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getInvitationCode() {
        if (this.invitationcode == null) {
            return "";
        }
        return this.invitationcode;
    }

    public void setInvitationCode(final String invitationcode) {
        this.invitationcode = invitationcode;
    }

    public boolean getLocation() {
        return this.location;
    }

    public void setLocation(final boolean location) {
        this.location = location;
    }

    /**
     * Returns the int as set; nothing here checks that it is STATUS_OFF, STATUS_ON or STATUS_ALL.
     */
    public int getNotificationstatus() {
        return notificationstatus;
    }

    public void setNotificationstatus(int notificationstatus) {
        this.notificationstatus = notificationstatus;
    }

    /**
     * Creates and stores an empty list on the first call when none is set, and returns the live
     * list, so adding a Message to the result adds it to this channel.
     */
    public ArrayList<Message> getObjects() {
        if (this.messages == null) {
            //create the list lazily if it is missing
            this.messages = new ArrayList<>();
        }

        return this.messages;
    }

    public void setObjects(final ArrayList<Message> messages) {
        this.messages = messages;
    }


    public String getParentChannelID() {
        if (this.parentchannelid == null) {
            return "";
        }
        return this.parentchannelid;
    }

    public void setParentChannelID(final String parentchannelid) {
        this.parentchannelid = parentchannelid;
    }

    public String getRestriction() {
        if (this.restriction == null) {
            return "";
        }
        return this.restriction;
    }

    public void setRestriction(final String restriction) {
        this.restriction = restriction;
    }

    /**
     * Creates a default Scopes and keeps it, so later calls return that same instance until
     * setScopes replaces it.
     */
    public Scopes getScopes() {
        if (this.scopes == null) {
            this.scopes = new Scopes();
        }
        return scopes;
    }

    public void setScopes(final Scopes scopes) {
        this.scopes = scopes;
    }

    public RemoteSettings getSettings() {
        if (this.settings == null) {
            this.settings = new RemoteSettings();
        }
        return this.settings;
    }

    public void setSettings(final RemoteSettings settings) {
        this.settings = settings;
    }

    public String getSubTitle() {
        if (this.subtitle == null) {
            return "";
        }
        return this.subtitle;
    }

    public void setSubTitle(final String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTermsId() {
        if (this.termsid == null) {
            return "";
        }
        return this.termsid;
    }

    public void setTermsId(final String termsid) {
        this.termsid = termsid;
    }

    public String getTitle() {
        if (this.title == null) {
            return "";
        }
        return this.title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getType() {
        if (this.type == null) {
            return "";
        }
        return this.type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    /**
     * Prints the fields directly rather than through the getters, so null strings show as "null",
     * and unset messages, colors, scopes and settings print as null.
     */
    @Override
    public String toString() {
        return "Channel {" +
                "parentchannelid='" + parentchannelid + '\'' +
                ", id='" + id + '\'' +
                ", app_id='" + app_id + '\'' +
                ", channel='" + channel + '\'' +
                ", title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", description='" + description + '\'' +
                ", type='" + type + '\'' +
                ", active='" + active + '\'' +
                ", location='" + location + '\'' +
                ", termsid='" + termsid + '\'' +
                ", messages='" + messages + '\'' +
                ", notificationstatus='" + notificationstatus + '\'' +
                ", colors='" + colors + '\'' +
                ", currentMessageKey='" + currentMessageKey + '\'' +
                ", restriction='" + restriction + '\'' +
                ", scopes='" + scopes + '\'' +
                ", settings=" + settings + '\'' +
                ", invitationcode=" + invitationcode + '\'' +
                '}';
    }

    /**
     * Sends the notification status of this channel to the server and reports the result to the callback.
     */
    public void updateNotificationStatus(final Context context, final String status, final Callback callback) {
        // Request body: "object" names the kind of target, "object_id" takes this channel's
        // channel field rather than its id, and "value" is the caller's status string passed
        // through unchanged.
        ArrayMap<String, String> data = new ArrayMap<>();
        data.put("object", "channel");
        data.put("object_id", this.channel);
        data.put("value", status);

        // The request goes through RequestManager's Volley callback, so the outcome arrives later
        // in onError or onSuccess rather than as a return value.
        com.ixlelio.wsutils.ApiClient.putNotificationStatus(context, data, new RequestManager.VolleyCallback<Interaction>() {
            @Override
            public void onError(VolleyError error) {
                // Logs the error when one is present, then tells the caller only that the call
                // failed; the VolleyError itself is not passed on.
                if (error != null)
                    GntLog.e(TAG, error);
                // callback may be null, in which case the outcome is only logged.
                if(callback != null){
                    callback.onError();
                }
            }

            @Override
            public void onSuccess(Interaction response) {
                // The parsed Interaction is only logged; the Callback learns of success but
                // receives none of its data.
                if (response != null)
                    GntLog.i(TAG, response.toString());
                if(callback != null){
                    callback.onSuccess();
                }
            }
        });
    }


    /**
     * Reports the outcome only, with no payload; updateNotificationStatus calls exactly one of
     * these per request when a callback is given.
     */
    public interface Callback {
        void onError();

        void onSuccess();
    }
}
