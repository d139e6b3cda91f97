package com.ixlelio.wsutils.objects;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class provides an Object of Type App
 */
public class App {

    /**
     * Values for the invite role. setInviteRole stores any string, not only these three.
     */
    public static final String ROLE_TYPE_MEMBER = "member";
    public static final String ROLE_TYPE_ADMIN = "admin";
    public static final String ROLE_TYPE_EVERYONE = "everyone";

    private static final String TAG = App.class.getName();
    /**
     * Prefix of the preference key; the package name is appended. For example, "save_app" +
     * "com.example" gives the key "save_appcom.example". The preference file itself is named after
     * the package, opened with mode 0 (private).
     */
    private static final String SAVE_APP = "save_app";

    /**
     * Unset numbers stay 0, flags false and strings "". The string getters also turn null into "".
     */
    private int id = 0;

    private String display_name = "";
    private String display_subtitle = "";
    private String display_description = "";
    private String appicon = "";
    private String appimage = "";
    private String vanity = "";
    private String type = "";
    private String maincolor = "";
    private boolean subscribed = false;
    private boolean isFollowing = false;
    private int num_follows = 0;
    private int parent_app_id = 0;
    private int rootcontent_id = 0;
    private boolean invite_app = false;
    private boolean invite_only = false;
    private String invite_role = "";
    private String subscriptionkey = "";
    private String title = "";
    private String invitationcode = "";

    /**
     * Constructor
     */
    public App() {

    }

    /**
     * Deletes the App id
     *
     * @param context Application context
     */
    public static void deleteAppID(Context context) {
        // Uses the same file and key as saveAppID. apply() updates the in-memory preferences at
        // once and writes to disk later, so an immediate readAppID already returns "".
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().remove(SAVE_APP + context.getPackageName()).apply();
    }

    /**
     * Returns the app id
     *
     * @param context Application context
     * @return App id
     */
    public static String readAppID(Context context) {
        // A null context and a missing key both give "", never null.
        if (context != null) {
            SharedPreferences settings;
            settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            if (settings.getString(SAVE_APP + context.getPackageName(), null) != null) {
                return settings.getString(SAVE_APP + context.getPackageName(), null);
            }
        }
        return "";
    }

    /**
     * Saves the app id
     *
     * @param context Application context
     * @param app_id  App id
     */
    public static void saveAppID(Context context, String app_id) {
        // String.valueOf turns a null app_id into the text "null", which readAppID then returns as
        // stored. Unlike readAppID, a null context is not checked here.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString(SAVE_APP + context.getPackageName(), String.valueOf(app_id)).apply();
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses only id, parent_app_id and vanity. Apps that differ only in names, images
        // or flags are equal. hashCode uses the same three fields and must change with this
        // method.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        App app = (App) o;

        if (id != app.id) return false;
        if (parent_app_id != app.parent_app_id) return false;
        // Compares the raw field, so a null vanity equals only a null vanity, not "", even though
        // getVanity returns "" for both.
        return vanity != null ? vanity.equals(app.vanity) : app.vanity == null;

    }

    /**
     * Returns the App Icon Image Url
     *
     * @return App Icon Image Url
     */
    public String getAppIcon() {
        if (appicon == null) return "";
        return appicon;
    }

    /**
     * Returns the App Image Url
     *
     * @return App Image Url
     */
    public String getAppimage() {
        if (appimage == null) return "";
        return appimage;
    }

    /**
     * Returns the Display Description
     *
     * @return Display Description
     */
    public String getDisplayDescription() {
        if (display_description == null) return "";
        return display_description;
    }

    /**
     * Returns the Display Name
     *
     * @return Display Name
     */
    public String getDisplay_name() {
        if (display_name == null) return "";
        return display_name;
    }

    /**
     * Returns the Display Subtitle
     *
     * @return Display Subtitle
     */
    public String getDisplay_subtitle() {
        if (display_subtitle == null) return "";
        return display_subtitle;
    }

    /**
     * Returns the App ID
     *
     * @return App ID
     */
    public int getId() {
        return id;
    }

    /**
     * Returns the Invitation Code
     *
     * @return Invitation Code
     */
    public String getInvitationCode() {
        if (invitationcode == null) return "";
        return invitationcode;
    }

    /**
     * Returns the Invite Role
     *
     * @return Invite Role
     */
    public String getInviteRole() {
        if (invite_role == null) return "";
        return invite_role;
    }

    /**
     * Returns the main color if available
     *
     * @return Main color
     */
    public String getMaincolor() {
        if (maincolor == null) return "";
        return maincolor;
    }

    /**
     * Returns number of users following the App
     *
     * @return Number of users following the App
     */
    public int getNum_follows() {
        return num_follows;
    }

    /**
     * Returns the parent App id
     *
     * @return Parent Id
     */
    public int getParentAppId() {
        return parent_app_id;
    }

    /**
     * Returns the Root Content ID
     *
     * @return Root content ID
     */
    public int getRootContentId() {
        return rootcontent_id;
    }

    /**
     * Returns the Subscription Key
     *
     * @return Subscription Key
     */
    public String getSubscriptionKey() {
        if (subscriptionkey == null) return "";
        return subscriptionkey;
    }

    /**
     * Returns the Title
     *
     * @return Title
     */
    public String getTitle() {
        if (title == null) return "";
        return title;
    }

    /**
     * Returns the type of the App
     *
     * @return type of the App
     */
    public String getType() {
        if (type == null) return "";
        return type;
    }

    /**
     * Returns the vanity
     *
     * @return Vanity
     */
    public String getVanity() {
        if (vanity == null) return "";
        return vanity;
    }

    @Override
    public int hashCode() {
        // Same fields as equals. Example: id 5, vanity null, parent_app_id 2 gives 5, then 31*5+0
        // = 155, then 31*155+2 = 4807.
        int result = id;
        result = 31 * result + (vanity != null ? vanity.hashCode() : 0);
        result = 31 * result + parent_app_id;
        return result;
    }

    /**
     * Returns whether the App is followed
     *
     * @return RETURNS TRUE if App is followed, FALSE if not
     */
    public boolean isFollowing() {
        return isFollowing;
    }

    /**
     * Returns whether the Invitation for the App is enabled
     *
     * @return RETURNS TRUE if invitation is enabled, FALSE if not
     */
    public boolean isInviteApp() {
        return invite_app;
    }

    /**
     * Returns whether the Invite Only is enabled
     *
     * @return RETURNS TRUE if App is invite only, FALSE if not
     */
    public boolean isInviteOnly() {
        return invite_only;
    }

    /**
     * Returns whether the App is subscribed by the user
     *
     * @return RETURNS TRUE if App is subscribed, FALSE if not
     */
    public boolean isSubscribed() {
        return subscribed;
    }

    /**
     * Sets the App icon
     *
     * @param appicon App icon
     */
    public void setAppIcon(String appicon) {
        this.appicon = appicon;
    }

    /**
     * Sets the App image
     *
     * @param appimage App image
     */
    public void setAppImage(String appimage) {
        this.appimage = appimage;
    }

    /**
     * Sets the Display Description
     *
     * @param display_description Display Description
     */
    public void setDisplayDescription(String display_description) {
        this.display_description = display_description;
    }


    /**
     * Sets the Display Name
     *
     * @param display_name Display Name
     */
    public void setDisplayName(String display_name) {
        this.display_name = display_name;
    }

    /**
     * Sets the Display Subtitle
     *
     * @param display_subtitle Display Subtitle
     */
    public void setDisplaySubtitle(String display_subtitle) {
        this.display_subtitle = display_subtitle;
    }


    /**
     * Sets the following information
     *
     * @param following Following
     */
    public void setFollowing(boolean following) {
        isFollowing = following;
    }

    /**
     * Sets the id
     *
     * @param id Id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Sets the invitation code
     *
     * @param invite_code Invitation Code
     */
    public void setInvitationCode(String invite_code) {
        this.invitationcode = invite_code;
    }

    /**
     * Sets the Invite Role
     *
     * @param invite_role Invite Role
     */
    public void setInviteRole(String invite_role) {
        this.invite_role = invite_role;
    }

    /**
     * Sets the invite app flag
     *
     * @param invite_app Invite App
     */
    public void setIsInviteApp(boolean invite_app) {
        this.invite_app = invite_app;
    }

    /**
     * Sets the invite only flag
     *
     * @param invite_only Invite Only
     */
    public void setIsInviteOnly(boolean invite_only) {
        this.invite_only = invite_only;
    }

    /**
     * Sets the main color
     *
     * @param maincolor Main color
     */
    public void setMainColor(String maincolor) {
        this.maincolor = maincolor;
    }

    /**
     * Sets the amount of users following the app
     *
     * @param num_follows Amount of users following the app
     */
    public void setNum_follows(int num_follows) {
        this.num_follows = num_follows;
    }

    /**
     * Sets the parent App id
     *
     * @param parent_app_id Parent App id
     */
    public void setParentAppId(int parent_app_id) {
        this.parent_app_id = parent_app_id;
    }

    /**
     * Sets the Root Content ID
     *
     * @param rootcontent_id Root content ID
     */
    public void setRootContentId(int rootcontent_id) {
        this.rootcontent_id = rootcontent_id;
    }


    /**
     * Sets the subscribed flag
     *
     * @param subscribed Subscription Status
     */
    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    /**
     * Sets the subscription key
     *
     * @param subscriptionkey Subscription Key
     */
    public void setSubscriptionKey(String subscriptionkey) {
        this.subscriptionkey = subscriptionkey;
    }

    /**
     * Sets the Title
     *
     * @param title Title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets the type of the App
     *
     * @param type type of the App
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Sets the App vanity
     *
     * @param vanity App vanity
     */
    public void setVanity(String vanity) {
        this.vanity = vanity;
    }

    @Override
    public String toString() {
        // Prints raw field values, so nulls show as "null". Numbers and booleans are quoted like
        // strings.
        return "App{" +
                "id='" + id + '\'' +
                ", display_name='" + display_name + '\'' +
                ", display_subtitle='" + display_subtitle + '\'' +
                ", display_description='" + display_description + '\'' +
                ", appicon='" + appicon + '\'' +
                ", appimage='" + appimage + '\'' +
                ", vanity='" + vanity + '\'' +
                ", type='" + type + '\'' +
                ", maincolor='" + maincolor + '\'' +
                ", subscribed='" + subscribed + '\'' +
                ", isFollowing='" + isFollowing + '\'' +
                ", num_follows='" + num_follows + '\'' +
                ", parent_app_id='" + parent_app_id + '\'' +
                ", rootcontent_id='" + rootcontent_id + '\'' +
                ", invite_app='" + invite_app + '\'' +
                ", invite_only='" + invite_only + '\'' +
                ", invite_role='" + invite_role + '\'' +
                ", subscriptionkey='" + subscriptionkey + '\'' +
                ", title='" + title + '\'' +
                ", invitationcode='" + invitationcode + '\'' +
                '}';
    }
}
