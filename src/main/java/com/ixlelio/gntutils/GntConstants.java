/*
 * Holds shared string keys, font paths and base addresses used across the library, plus one app id
 * set at runtime. Most fields are compile-time constants, but APP_ID and the screen and
 * geolocation keys are non-final statics that any code can reassign.
 */
package com.ixlelio.gntutils;

public final class GntConstants {

    /** TAG for logging */
    public static final String TAG = "GNTUtils";

    /** Font paths and constants */
    public static final String DEFAULT_FONT_FOLDER = "fonts/";
    /**
     * Both font paths begin with the DEFAULT_FONT_FOLDER value.
     */
    public static final String DEFAULT_FONT = "fonts/lato.ttf";
    public static final String DEFAULT_FONT_BOLD = "fonts/lato_bold.ttf";

    public static final float PARALLAX_SPEED = 0.4f;

    /**
     * Not final and not initialised here, so it stays null until some code assigns it; readers
     * must run after that assignment.
     */
    public static String APP_ID;
    public static final String KEY_DEFAULT_SETTINGS = "gnt_default_settings";
    public static final String KEY_FIX_LAST_UPDATE = "gnt_fix_last_update";
    public static final String KEY_TRANSIENT_LAST_UPDATE = "transient_last_update";
    public static final String KEY_RETURN_POSTS = "return_posts";

    /** Social network URLs */
    public static final String TWITTER = "https://twitter.com/";
    /**
     * Base addresses ending in a slash, so an account name or id goes after them.
     */
    public static final String FACEBOOK = "https://facebook.com/";
    public static final String YOUTUBE = "https://www.youtube.com/channel/";
    public static final String FLICKR = "https://www.flickr.com/photos/";
    /**
     * Unlike the other network entries this is a host suffix, not a prefix: text must be placed in
     * front of it.
     */
    public static final String TUMBLR = ".tumblr.com/";
    public static final String INSTAGRAM = "https://www.instagram.com/";

    //Default utf8 definition
    public static final String UTF8 = "UTF-8";
    public static final String MIME_TYPE_HTML_TEXT = "text/html";
    public static final String UTF16 = "UTF-16";
    /**
     * Booleans spelled as strings, for places that store or send flags as text.
     */
    public static final String TRUE = "true";
    public static final String FALSE = "false";

    public static final String KEY_APP_VERSION = "app_version";
    public static final String KEY_SUBAPP_ID = "subapp_id";
    public static final String KEY_LOCALE = "locale";
    public static final String KEY_FCM_TOKEN = "fcm_token";
    public static final String KEY_SUBSCRIPTION_KEY = "subscriptionkey";


    public static final String KEY_API_VERISON = "api_version";
    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_OS_VERSION = "os_version";
    public static final String KEY_DEVICE_TYPE = "os_name";
    public static final String KEY_VERSION = "version";
    public static final String KEY_VIRTUAL_USER = "virtual_user_key";
    public static final String KEY_LANGUAGE = "language";

    /** Screen proportions */
    public static String KEY_HEIGHT = "display_height";
    public static String KEY_WIDTH = "display_width";

    /** Geoloc infos*/
    public static String KEY_LONG = "long";
    public static String KEY_LAT = "lat";
    public static String KEY_COUNTRY_NAME = "country_name";
    public static String KEY_ADMIN_AREA = "admin_area";
    public static String KEY_SUB_THOROUGHFARE = "sub_thoroughfare";
    public static String KEY_THOROUGHFARE = "thoroughfare";
    public static String KEY_SUB_ADMIN_AREA = "sub_admin_area";
    public static String KEY_POSTAL_CODE = "postal_code";
}
