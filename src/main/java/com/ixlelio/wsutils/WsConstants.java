/*
 * Collects shared string keys, integer action codes and numeric defaults for the package, plus two
 * mutable static fields that act as process-wide shared state. The strings name storage keys,
 * intent extras, request fields, link path markers and post type codes. Several constants hold the
 * same value, so a lookup under either name hits the same entry. Only EXTRA_APP_ID is set from
 * another constant, and it is the one string that is not final.
 */
package com.ixlelio.wsutils;

import android.graphics.Bitmap;

/**
 * Holds static members only, so code reads them as WsConstants.NAME without making an instance.
 */
public class WsConstants {

    /**
     * A string and not a number, so compare it with equals, not ==, and "0" will not match an
     * integer 0.
     */
    public static final String DEFAULT_GUIDELINE_ID = "0";
    public static final String GUIDELINES_AGREEMENT_ID = "guideline_agreement_id";
    /**
     * Session action codes; only 0 and 1 are defined, so a switch over them needs a default branch
     * for any other value.
     */
    public static final int ACTION_LOGGED_IN = 0;
    public static final int ACTION_LOGGED_OUT = 1;

    /**
     * Values run from 0 to 9 and 3 is not assigned, so an array indexed by these codes needs ten
     * slots, with the slot at 3 left empty.
     */
    public static final int ACTION_LIKE = 0;
    public static final int ACTION_COMMENT = 1;
    public static final int ACTION_SHARE = 2;
    public static final int ACTION_LINK = 4;
    public static final int ACTION_VIEW_FULLSCREEN = 5;
    public static final int ACTION_REPORT_ABUSE = 6;
    public static final int ACTION_LOADING_FAILED = 7;
    public static final int ACTION_LIKE_CONTENT = 8;
    public static final int ACTION_FOLLOW= 9;

    /**
     * These are plain booleans, so STARTED and FINISHED are equal by value and only ERROR, which
     * is false, can be told apart from them.
     */
    public static final boolean ACTION_UPLOAD_STARTED = true;
    public static final boolean ACTION_UPLOAD_FINISHED = true;
    public static final boolean ACTION_UPLOAD_ERROR = false;

    /**
     * Keys ending in an underscore work as prefixes: concatenating an id gives one key per item,
     * for example KEY_APP_DATA plus "42" gives "app_data_42".
     */
    public static final String KEY_REMOTE_SETTINGS = "remote_settings";
    public static final String KEY_APP_LIST_DATA = "key_app_list__data_";
    public static final String KEY_APP_DATA = "app_data_";
    public static final String KEY_WEATHER_DATA = "key_weather_data_";
    public static final String KEY_ROOT_APP_DATA = "root_app_data_";
    public static final String KEY_CONTENT_DATA = "api_data_content";

    public static final String KEY_PRODUCER_MESSAGE = "key_producer_message";
    public static final String KEY_PRODUCER_SCREENAME = "key_producer_screenname";

    /**
     * The underscore-terminated entries in this group, such as KEY_BOARD_DATA and
     * KEY_CONTENT_POOL_DATA, are prefixes in the same way as the ones above.
     */
    public static final String KEY_SUBSCRIPTIONS_LIST_DATA = "api_data_subscriptions_list";
    public static final String KEY_CHANNELS_DATA = "api_data_channels";
    public static final String KEY_BOARDS_DATA = "api_data_boards";
    public static final String KEY_BOARD_DATA = "key_board_data_";
    /**
     * Same value as EXTRA_POSTS_LIST, so both names address one slot when used in the same Bundle
     * or map.
     */
    public static final String KEY_POSTS_LIST = "posts_list";
    public static final String KEY_CONTENT_LIST = "key_content_list";
    public static final String KEY_CONTENT_POOL_DATA = "key_content_pool_data_";
    public static final String KEY_CONTENT_GROUPS_DATA = "key_content_groups_data_";
    public static final String KEY_APP_ID_SET = "app_id_set_";
    public static final String KEY_VOTING_ENABLED = "key_voting_enabled";
    public static final String KEY_APP_ID_TO_LOAD = "app_id_to_load";
    public static final String KEY_INVITATIONS_LIST_DATA = "key_invitations_list_data_";
    public static final String KEY_VOUCHERS_LIST_DATA = "api_data_vouchers_list";
    public static final String KEY_CHANNEL_DATA = "api_data_channel";
    public static final String KEY_CONTAINER_DATA = "api_data_container";
    public static final String KEY_CONTENT_DATA_OLD = "data_content_";

    /**
     * A Bundle keeps one value per key, so constants with equal strings, such as EXTRA_CONTENT and
     * KEY_CONTENT, overwrite each other when put into the same Bundle.
     */
    public static final String EXTRA_PARENT_CONTENT = "parent_content";

    public static final String EXTRA_FROM_INVITE_APP = "from_invite_app";
    public static final String EXTRA_MESSAGE = "message";

    public static final String KEY_APP_TITLE = "app_title";

    public static final String EXTRA_TIMELINE_OBJECT = "timeline_object";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_CONTAINER = "container";
    public static final String EXTRA_CHANNEL = "channel";
    public static final String EXTRA_USER = "user";
    public static final String EXTRA_CHANNELS_ID = "channels_id";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT_ID = "content_id";
    public static final String EXTRA_CONTENT_LIST = "content_list";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_POSTS_LIST = "posts_list";
    public static final String EXTRA_POST = "post";
    public static final String EXTRA_FULL_MENU = "full_menu";
    public static final String EXTRA_SPONSOR = "sponsor";
    public static final String EXTRA_IS_BRANDED = "is_branded";
    public static final String EXTRA_ENTRY = "menu_entry";
    public static final String EXTRA_FOREGROUND = "foreground";
    public static final String EXTRA_SUB_ENTRY_TYPE = "sub_entry_type";
    public static final String EXTRA_ORDER_DATE = "order_date";
    public static final String EXTRA_START_TIME = "start_time";
    public static final String EXTRA_END_TIME = "end_time";
    public static final String EXTRA_ORDER = "order";

    /**
     * KEY_ID and KEY_CONTENT_ID are both "id", so each of them reads and writes the same field.
     */
    public static final String KEY_CONTENT_TITLE = "content_title";
    public static final String KEY_ID = "id";
    public static final String KEY_CONTENT_ID = "id";
    public static final String KEY_PARENT_ID = "parent_id";
    public static final String KEY_APP = "app";
    public static final String KEY_TARGET_SUBAPP_ID = "target_subapp_id";
    public static final String KEY_BOARD = "board";
    public static final String KEY_BOARD_ID = "board_id";
    public static final String KEY_VIRTUAL_USER = "virtual_user_key";
    public static final String KEY_URL = "url";
    public static final String KEY_NUM_LIKES = "num_likes";
    public static final String KEY_POINTS = "points";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_POST = "post";
    public static final String KEY_TAG = "tag";
    public static final String KEY_VIDEO = "video";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_STATUS = "status";
    public static final String KEY_CHAT = "chat";
    public static final String KEY_VALUE = "value";
    public static final String KEY_SCREEN_NAME = "screenname";
    public static final String KEY_DISPLAY_NAME = "display_name";
    public static final String KEY_FILE = "file";
    public static final String KEY_OBJECT = "object";
    public static final String KEY_OBJECT_TYPE = "object_type";
    public static final String KEY_OBJECT_ID = "object_id";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_CONTAINER_ID = "container_id";
    public static final String KEY_COLOR = "color";
    public static final String KEY_COLORS = "colors";
    public static final String KEY_USER = "user";
    public static final String KEY_TYPE = "type";

    /**
     * These reuse the strings of KEY_CHANNEL, KEY_APP, KEY_CONTAINER and KEY_CONTENT, so a value
     * that equals one of them also equals the other.
     */
    public static final String KEY_TYPE_CHANNEL = "channel";
    public static final String KEY_TYPE_APP = "app";
    public static final String KEY_TYPE_CONTAINER = "container";
    public static final String KEY_TYPE_CONTENT = "content";
    public static final String KEY_TYPE_SESSION = "session";
    public static final String KEY_ACTION = "action";
    public static final String KEY_KEY = "key";
    /**
     * Same value as KEY_KEY, so an invitation stored under this name is read back by KEY_KEY as
     * well.
     */
    public static final String KEY_INVITATION = "key";

    /**
     * The stored name is the short "pos", not the constant's name, so match raw data on the value.
     */
    public static final String KEY_POSITION = "pos";
    public static final String KEY_ITEM_ID = "item_id";

    public static final String KEY_TIMELINE_OBJECT = "timeline_object";

    public static final String KEY_PUSH_DEVICE = "push_device";
    public static final String KEY_PUSH_KEY = "push_key";
    public static final String KEY_SUBSCRIPTIONKEY = "subscriptionkey";
    public static final String KEY_ANDROID = "AND";

    public static final String KEY_APP_DEFAULT_LANGUAGE = "app_default_language";

    public static final String KEY_FULL_SIZE_MODE = "full_size_mode";
    public static final String KEY_MESSAGE_KEY = "messagekey";

    /**
     * A one-letter query field name; it must be matched exactly, since "q" shares no prefix with
     * the other keys here.
     */
    public static final String KEY_CONTAINER_SEARCH_QUERY = "q";
    public static final String KEY_VIDEO_PATH = "video_path";
    public static final String KEY_COMPRESSSED_VIDEO_PATH = "compressed_video_path";
    public static final String KEY_THUMBNAIL_PATH = "thumbnail_path";
    public static final String KEY_VID_WIDTH = "vid_width";
    public static final String KEY_VID_HEIGHT = "vid_height";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_VIDEO_FILE = "videofile";
    public static final String KEY_LINK_PREFIX = "linkprefix";
    public static final String KEY_UPLOAD_TEXT = "upload_text";
    public static final String KEY_UPLOAD_ACTIONS = "upload_actions";
    public static final String KEY_RESULT_UPLOAD = "result_upload";
    public static final String KEY_PIC_WIDTH = "pic_width";
    public static final String KEY_PIC_HEIGHT = "pic_height";
    public static final String KEY_POST_AS_BOARD = "postasboard";
    public static final String KEY_HIDE_PARENT_APP_BAR = "hide_parent_app_bar";
    public static final String KEY_IS_BRANDED_APP = "is_branded_app";
    public static final String KEY_APP_COLOR = "app_color";
    public static final String KEY_APP_STYLE = "app_style";
    public static final String KEY_RELOAD = "reload";
    public static final String KEY_FEATURED = "featured";
    public static final String KEY_SAVED_CONTENT = "saved_content";
    /**
     * These three carry a ws_ prefix, unlike KEY_PIC_WIDTH and KEY_PIC_HEIGHT above, so the pairs
     * are distinct entries and not aliases.
     */
    public static final String KEY_FILE_PATH = "ws_file_path";
    public static final String KEY_PICTURE_WIDTH = "ws_picture_width";
    public static final String KEY_PICTURE_HEIGHT = "ws_picture_height";
    public static final String KEY_INCLUDE_MESSAGES = "includemessages";
    public static final String KEY_INCLUDE_POSTS = "includeposts";
    public static final String KEY_AUTOFEATURE = "autofeature";

    public static final String KEY_PARENT_CHANNEL = "parent_channel";
    public static final String KEY_PARENT_APP_ID = "parent_app_id";
    public static final String KEY_MAIN_APP_ID = "main_app_id";
    /**
     * Written with a capital R, like the HTTP header name; header names are case-insensitive, but
     * lookups in a Java map on this string are not.
     */
    public static final String KEY_REFERER = "Referer";
    public static final String KEY_NEW_ITEMS = "newitems";
    public static final String KEY_SEQUENCE = "sequence";
    public static final String KEY_PROGRESS = "progress";
    public static final String KEY_SETTINGS = "settings";
    public static final String KEY_LOGIN_REQUIRED = "login_required";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_SUBSCRIBED = "subscribed";

    public static final String KEY_CAMERA_ID = "camera_id";
    public static final String KEY_SHOW_SCANNER = "show_scanner";
    public static final String KEY_VOUCHER = "voucher";
    public static final String KEY_VOUCHER_GROUP = "vouchergroup";
    public static final String KEY_VOUCHER_GROUP_ID = "vouchergroup_id";
    public static final String KEY_PUBLIC_ID = "public_id";
    public static final String KEY_TRANSITION = "transition";
    public static final String KEY_PIC_FILE = "picture_file";
    public static final String KEY_TEXT_OVERLAY_FILE = "text_overlay_file";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_DESTINATION = "destination";
    public static final String KEY_MATRIX = "matrix";
    public static final String KEY_REBRAND = "rebrand";
    public static final String KEY_ORDER = "order";
    public static final String KEY_SUB_CONTENT = "subcontent";
    public static final String KEY_DISPLAY_ORIENTATION = "display_orientation";
    public static final String KEY_FROM_GALLERY = "from_gallery";

    public static final String KEY_LAST_NAME = "lastname";
    public static final String KEY_USER_RELATED = "userrelated";
    public static final String KEY_FIRST_NAME = "firstname";

    public static final String KEY_SUPPORTED_OBJECT_TYPE = "ws_supported_object_type";
    public static final String KEY_TARGET_ACCESS_TOKEN = "target_access_token";
    public static final String KEY_TARGET_VIRTUAL_USER_KEY = "target_virtual_user_key";

    /**
     * Both values start with ws_, like KEY_SUPPORTED_OBJECT_TYPE. The lower-case l at the end of
     * SUPPORTED_TYPE_CHANNEl is part of the field name, so callers must spell it that way.
     */
    public static final String SUPPORTED_TYPE_BOARD = "ws_board";
    public static final String SUPPORTED_TYPE_CHANNEl = "ws_channel";

    public static final String KEY_SESSION_ACTION = "session_action";
    public static final String KEY_ORIGIN = "origin";
    public static final String KEY_DATA_TYPE = "origin_data_type";

    public static final String KEY_DATA = "data";
    public static final String KEY_API_DATA = "api_data";
    public static final String KEY_REQUEST_CODE = "requestCode";

    /**
     * Network identifiers in upper case, with ALL as a catch-all; String.equals is case-sensitive,
     * so a lower-case input matches none of them.
     */
    public static final String FACEBOOK = "FACEBOOK";
    public static final String FLICKR = "FLICKR";
    public static final String INTERNAL = "INTERNAL";
    public static final String INSTAGRAM = "INSTAGRAM";
    public static final String PINTEREST = "PINTEREST";
    public static final String SNAPCHAT = "SNAPCHAT";
    public static final String TUMBLR = "TUMBLR";
    public static final String TWITTER = "TWITTER";
    public static final String ALL = "ALL";
    public static final String WHATSAPP = "WHATSAPP";
    public static final String LINKEDIN = "LINKEDIN";
    public static final String YOUTUBE = "YOUTUBE";

    /**
     * Image defaults: a 400-pixel target size, a quality of 100 and an aspect ratio of 1. Taken as
     * width divided by height, the 1.91 link ratio turns a 400-pixel width into a height of about
     * 209 (400 / 1.91 ≈ 209.4).
     */
    public static final int DEFAULT_TARGET_SIZE = 400;
    public static final int DEFAULT_QUALITY = 100;
    public static final float DEFAULT_RATIO = 1f;
    public static final float FACEBOOK_LINK_RATIO = 1.91f;

    /**
     * The first domain is a bare host, while the second includes the https scheme, so one suits a
     * host comparison and the other a URL-prefix check.
     */
    public static final String DOMAIN_FACEBOOK = "www.facebook.com";
    public static final String DOMAIN_YOUTUBE = "https://www.youtube.com";

    /**
     * Observer names in one ws_ namespace; each is distinct, so registering under one name does
     * not reach listeners of another.
     */
    public static final String SESSION_OBSERVER = "ws_session_observer";
    public static final String UPLOAD_OBSERVER = "ws_upload_observer";
    public static final String DOWNLOAD_OBSERVER = "ws_download_observer";

    public static final String ACCESS_TOKEN = "access_token";
    /**
     * A string, so versions compare as text: "2.10" sorts before "2.9" in a String comparison.
     */
    public static final String API_VERSION = "2.1";

    public static final String SERVICE_FACEBOOK = "facebook";
    public static final String SERVICE_GOOGLE = "google";

    /**
     * Path markers wrapped in slashes so they match as a whole path segment inside a URL.
     * KEY_INVITATION_PATTERN_LINK drops the leading slash, so a base ending in "/" plus "wsi/"
     * gives a single slash.
     */
    public static final String KEY_SHARE_PATTERN = "/wss/";
    public static final String KEY_INVITATION_PATTERN = "/wsi/";
    public static final String KEY_LOGIN_PATTERN = "/wsl/";
    public static final String KEY_INVITATION_PATTERN_LINK = "wsi/";
    public static final String KEY_VOUCHER_PATTERN = "/wsv/";

    /**
     * Three-letter post type codes; a code outside this set matches none of them, so comparisons
     * against it need a fallback case.
     */
    public static final String KEY_POST_TYPE_FUNCTION = "FUN";
    public static final String KEY_POST_TYPE_PICTURE = "PIC";
    public static final String KEY_POST_TYPE_VIDEO = "VID";
    public static final String KEY_POST_TYPE_URL = "URL";
    public static final String KEY_POST_TYPE_PAGE = "PAG";
    public static final String KEY_POST_TYPE_EVI = "EVI";

    /**
     * Origin marker in the same three-letter form as the post type codes above.
     */
    public static final String KEY_POST_ORIGIN_EXTERNAL = "EXT";
    public static final String TOKEN_URL = "https://auth.example/oauth/token";
    public static final String REGISTER_URL = "https://auth.example/oauth/register";

    private static final String TAG = "com.ixlelio.wsutils.c";

    /**
     * A mutable static shared by all code in the process; a Bitmap stored here stays reachable,
     * together with its pixel memory, until the field is overwritten or set to null.
     */
    public static Bitmap bitmap;
    /**
     * Starts false; being static and non-final, any class can set or clear it, and every reader
     * sees the one shared value.
     */
    public static boolean IS_DOWNLOADING = false;

    /**
     * Not final: it starts as "app_id" through KEY_APP_ID, but an assignment would change it for
     * every reader while KEY_APP_ID stays the same.
     */
    public static String EXTRA_APP_ID = KEY_APP_ID;

    /**
     * A fully qualified class name kept as a string, so a lookup by name needs no compile-time
     * dependency on that class.
     */
    public static final String WORLDSHAKING_CLASS_NAME = "com.ixlelio.worldshaking.WorldShaking";

    /**
     * Prefixes ending in an underscore: PREFIX_POST_ID plus 17 gives "post_id_17", and each prefix
     * keeps ids of different kinds in separate key spaces.
     */
    public static final String PREFIX_POST_ID = "post_id_";
    public static final String PREFIX_CONTENT_ID = "content_id_";
    public static final String PREFIX_CHANNEL_ID = "channel_id_";
    public static final String PREFIX_CONTAINER_ID = "container_id_";
    public static final String PREFIX_APP_ID = "app_id_";

    public static final String PREFERRED_CHANNEL = "preferred_channel";
    /**
     * A single lower-case word with no separators, so it must be compared exactly as written.
     */
    public static final String PAGE_TYPE_NOTIFICATION_HISTORY = "wsnotificationhistory";
}
