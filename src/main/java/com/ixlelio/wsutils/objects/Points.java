/*
 * Describes a points entry (type, target, content, interaction, redeemed flag) and keeps one
 * integer point count on the device. The count lives in the app's private SharedPreferences under
 * a key made of the class name, the app id from App.readAppID and this object's target access
 * token. So savePoints, getPoints and deletePoints on any objects with the same token and app id
 * share one value. Each of the three catches any exception and logs it instead of throwing.
 */
package com.ixlelio.wsutils.objects;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixlelio.gntutils.GntLog;

public class Points {
    private final static String TAG = Points.class.getName();
    /**
     * Values meant for type; setType stores any string without checking it.
     */
    public static final String TYPE_POST_POINTS = "post_points";
    public static final String TYPE_DELETE_POINTS = "delete_points";

    private int app = 0;
    private String type = "";
    private String target_virtual_user_key = "";
    private String target_access_token = "";
    private String target_subapp_id = "";
    private String content_id = "";
    private int interaction = 0;
    private boolean redeemed = false;

    public Points() { }

    // points are stored per app and target access token
    public void deletePoints(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            // The getter is used so a null token adds "" to the key, matching the key used by
            // getPoints and savePoints.
            prefs.edit()
                    .remove("" + TAG + App.readAppID(context) + getTarget_access_token())
                    .apply();
        } catch(Exception e) {
            e.printStackTrace();
            GntLog.error(TAG, "Error deleting points");
        }
    }

    public int getApp() {
        return app;
    }

    public String getContent_id() {
        return content_id == null ? "" : content_id;
    }

    public int getInteraction() {
        return interaction;
    }

    /**
     * The key is TAG, the full class name, followed by the app id and the access token. App id "7"
     * and token "abc" give "com.ixlelio.wsutils.objects.Points7abc". Returns 0 when nothing is
     * stored or the read fails.
     */
    public int getPoints(Context context) {
        int points = 0;
        try {
            points = context
                    .getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                    .getInt("" + TAG + App.readAppID(context) + getTarget_access_token(), 0);

        } catch(Exception e) {
            e.printStackTrace();
            GntLog.error(TAG, "Error getting points.");
        }

        return points;
    }

    public String getTarget_access_token() {
        return target_access_token == null ? "" : target_access_token;
    }

    public String getTarget_subapp_id() {
        return target_subapp_id == null ? "" : target_subapp_id;
    }

    public String getTarget_virtual_user_key() {
        return target_virtual_user_key == null ? "" : target_virtual_user_key;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public boolean isRedeemed() {
        return redeemed;
    }

    /**
     * Overwrites the stored count rather than adding to it. apply writes asynchronously, but a
     * later getPoints in the same process already sees the new value.
     */
    public void savePoints(Context context, int points) {
        try {
            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                    .edit()
                    .putInt("" + TAG + App.readAppID(context)+ getTarget_access_token(), points)
                    .apply();
        } catch(Exception e) {
            e.printStackTrace();
            GntLog.error(TAG, "Error saving points.");
        }
    }

    public void setApp(int app) {
        this.app = app;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public void setInteraction(int interaction) {
        this.interaction = interaction;
    }

    public void setIsRedeemed(boolean redeemed) {
        this.redeemed = redeemed;
    }

    public void setTarget_access_token(String target_access_token) {
        this.target_access_token = target_access_token;
    }

    public void setTarget_subapp_id(String target_subapp_id) {
        this.target_subapp_id = target_subapp_id;
    }

    public void setTarget_virtual_user_key(String target_virtual_user_key) {
        this.target_virtual_user_key = target_virtual_user_key;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints raw fields, so a null string set through a setter shows as "null".
        return "Credit {" +
                ", app='" + app + '\'' +
                ", type='" + type + '\'' +
                ", target_virtual_user_key='" + target_virtual_user_key + '\'' +
                ", target_access_token='" + target_access_token + '\'' +
                ", target_subapp_id='" + target_subapp_id + '\'' +
                ", content_id='" + content_id + '\'' +
                ", interaction='" + interaction + '\'' +
                ", redeemed='" + redeemed + '\'' +
                '}';
    }
}
