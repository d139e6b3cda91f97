/*
 * Holds the fields of one post as plain getters and setters, and sends like, dislike and flag
 * requests for it through WsApi, keyed by the decimal string of its id. Most string getters return
 * "" in place of null without changing the field. getContent_url, getUser_image and
 * getOrigin_user_image also add a scheme and write the result back, so later reads return the
 * stored, prefixed value. resolveCallToAction turns the stored call-to-action label into a
 * localized button string. The three request methods report through a WsApi.InteractionCallback,
 * and Interaction responses that carry an error are reported as failures.
 */
package com.ixlelio.wsutils.objects;

import android.content.Context;
import android.content.res.Resources;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.AppSettings;
import com.ixlelio.wsutils.WsApi;

import java.util.ArrayList;

public class Post extends APIError {
    private final static String TAG = Post.class.getName();

    /**
     * Post type codes. getType does not check against them: it returns whatever string was set, or
     * "" when the field is null.
     */
    public static final String TYPE_PICTURE = "PIC";
    public static final String TYPE_VIDEO = "VID";
    public static final String TYPE_TEXT = "TXT";
    public static final String TYPE_EVI = "EVI";
    public static final String TYPE_URL = "URL";
    public static final String TYPE_PAGE = "PAG";
    public static final String TYPE_FUNCTION = "FUN";

    public static final String ORIGIN_NAME_YOUTUBE = "YOUTUBE";
    /**
     * Passed to WsApi.like as the object type by both like and dislike.
     */
    public static final String OBJECT_TYPE  = "post";

    public static final String ACTION_LIKE = "like";
    public static final String ACTION_REBLOG = "reblog";
    public static final String ACTION_DISLIKE = "dislike";
    public static final String ACTION_FOLLOW = "follow";
    public static final String ACTION_ABUSE = "abuse";

    /**
     * Exact, case-sensitive labels that resolveCallToAction matches against calltoaction. Because
     * they are final and set from literals, they are constant expressions, which a switch case
     * label needs; removing final would stop the switch from compiling.
     */
    private final String DOWNLOAD_APP = "Download App";
    private final String BUY_TICKET = "Buy Tickets";
    private final String BOOK_NOW = "Book Now";
    private final String CALL_NOW = "Call Now";
    private final String CONTACT_US = "Contact Us";
    private final String PLAY_GAME = "Play Game";
    private final String SHOP_NOW = "Shop Now";
    private final String WATCH_VIDEO = "Watch Video";
    private final String SEND_EMAIL = "Send Email";
    private final String LEARN_MORE = "Learn More";
    private final String VISIT_WEBSITE = "Visit Website";
    private final String FOLLOW = "Follow";
    private final String USE = "Use";
    private final String OPEN = "Open";
    private final String TRY = "Try";
    private final String LISTEN = "Listen";
    private final String VIEW = "View";
    private final String VOTE_NOW = "Vote Now";
    private final String START = "Start";
    private final String ENTER = "Enter";
    private final String SHARE = "Share";

    /**
     * id starts at 0 until setId. equals treats two posts with the same id as equal.
     */
    private int id = 0, altitude, liked;
    /**
     * Primitive counters and coordinates default to 0 and are returned unchanged by their getters.
     */
    private long timestamp, user_id, num_likes, num_reblogs, num_comments;
    private String origin_id;
    /**
     * Only type, description, content_title, profile_url, adkey and from_display_name start as "";
     * the rest start null. Setters accept null for any of them, so each getter still does its own
     * null check.
     */
    private String bubble_id, client_id, container_id, content, type = "", video,
            description = "", content_url, content_title = "", user_image, user_screenname,
            origin_user_id, origin_user_full_name, origin_user_image, origin_screenname, origin, origin_name,
            profile_url = "", share_url, origin_url, adkey="",
            from_display_name = "";
    /**
     * May stay null. getComments then returns a new empty list on every call, so items added to
     * that list are not kept on the post.
     */
    private ArrayList<Comment> comments;
    private float latitude, longitude;
    private double ratio, distance;
    private String created, created_localtime, modified;
    /**
     * Two independent flags, read by isSponsored and getSponsoredflag respectively; setting one
     * never changes the other.
     */
    private boolean sponsored, sponsoredflag = false;
    /**
     * An empty calltoaction falls to the default case in resolveCallToAction and yields "".
     */
    private String calltoaction = "", redirect_url_display = "";

    private int participated;
    /**
     * When null, getWSPage builds a new AppSettings().new WsPage() on every call without storing
     * it.
     */
    private DefaultSettings.MenuEntry wspage;

    public Post() {
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals a plain Post, even with
        // the same id.
        if (o == null || getClass() != o.getClass()) return false;

        Post post = (Post) o;

        // Only the id is compared. Two posts with different content but the same id are equal, and
        // so are any two posts whose id was never set (both 0).
        return id == post.getId();
    }


    /**
     * The hash of the id's decimal string. For id 0 the result is "0".hashCode() = 48.
     */
    @Override
    public int hashCode() {
        return String.valueOf(id).hashCode();
    }

    /**
     * Get Call To Action String Resource
     * @return String
     */
    public String resolveCallToAction(Resources resources) {
        // With null resources, returns "" before calltoaction is looked at.
        if (resources != null) {
            int resid;
            // getCalltoaction never returns null, so switching on it cannot throw. For example,
            // "Shop Now" maps to button_shop_now, while "shop now" or "SHOP NOW" reach the default
            // case.
            switch (getCalltoaction()) {
                case DOWNLOAD_APP:
                    resid = R.string.button_download_app;
                    break;

                case BUY_TICKET:
                    resid = R.string.button_buy_ticket;
                    break;

                case BOOK_NOW:
                    resid = R.string.button_book_now;
                    break;

                case CALL_NOW:
                    resid = R.string.button_call_now;
                    break;

                case CONTACT_US:
                    resid = R.string.button_contact_us;
                    break;
                case PLAY_GAME:
                    resid = R.string.button_play_game;
                    break;

                case SHOP_NOW:
                    resid = R.string.button_shop_now;
                    break;

                case WATCH_VIDEO:
                    resid = R.string.button_watch_video;
                    break;

                case SEND_EMAIL:
                    resid = R.string.button_send_email;
                    break;

                case LEARN_MORE:
                    resid = R.string.button_learn_more;
                    break;

                case VISIT_WEBSITE:
                    resid = R.string.button_visit_website;
                    break;

                case FOLLOW:
                    resid = R.string.button_follow;
                    break;

                case USE:
                    resid = R.string.button_use;
                    break;

                case OPEN:
                    resid = R.string.button_open;
                    break;

                case TRY:
                    resid = R.string.button_try;
                    break;

                case LISTEN:
                    resid = R.string.button_listen;
                    break;

                case VIEW:
                    resid = R.string.button_view;
                    break;

                case VOTE_NOW:
                    resid = R.string.button_vote_now;
                    break;

                case START:
                    resid = R.string.button_start;
                    break;

                case ENTER:
                    resid = R.string.button_enter;
                    break;

                case SHARE:
                    resid = R.string.button_share;
                    break;

                default:
                    // Returning here on an unknown or empty label means resid is read only after
                    // one of the cases has assigned it.
                    return "";
            }
            // Looks up the localized text for the matched label in the given Resources.
            return resources.getString(resid);
        }
        return "";
    }


    /**
     * Sends a like (true) for this post's id. callback is not null-checked here, unlike in flag,
     * so a null callback fails once the request completes.
     */
    public void like(Context context, WsApi.InteractionCallback callback) {
        WsApi.like(context, true, OBJECT_TYPE,  String.valueOf(id), new RequestManager.SimpleCallback<Interaction>() {
            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }

            @Override
            public void onSuccess(Interaction obj) {
                // A response that carries an error object counts as a failure. The caller gets a
                // fresh Throwable with no message, and the response's error details are not passed
                // on.
                if ( obj.getError() == null ) {
                    callback.onSuccess(obj);
                } else {
                    callback.onError(new Throwable());
                }
            }
        });
    }

    /**
     * Uses the same WsApi.like call as like, with false as the flag. Its error handling matches
     * like, including the requirement for a non-null callback.
     */
    public void dislike(Context context, WsApi.InteractionCallback callback) {
        WsApi.like(context, false, OBJECT_TYPE,  String.valueOf(id), new RequestManager.SimpleCallback<Interaction>() {
            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }

            @Override
            public void onSuccess(Interaction obj) {
                if ( obj.getError() == null ) {
                    callback.onSuccess(obj);
                } else {
                    callback.onError(new Throwable());
                }
            }
        });
    }

    /**
     * Reports a post by id through WsApi.flag. Here callback may be null, and the request is still
     * sent.
     */
    public void flag(Context context, WsApi.InteractionCallback callback) {
        WsApi.flag(context, String.valueOf(id), new RequestManager.SimpleCallback<String>() {

            @Override
            public void onError(Throwable t) {
                // A null Throwable is dropped without notifying the callback, so the caller hears
                // nothing in that case.
                if (t != null) {
                    if (callback != null)
                        callback.onError(t);
                }
            }


            @Override
            public void onSuccess(String obj) {
                // The server's string reply is discarded. Success is reported as a new, empty
                // Interaction.
                if (callback != null)
                    callback.onSuccess(new Interaction());

            }
        });
    }


    public String getAdkey() {
        return adkey == null ? "" : adkey;
    }

    public int getAltitude() {
        return altitude;
    }


    public String getBubble_id() {
        return bubble_id == null ? "" : bubble_id;
    }

    public String getCalltoaction() {
        return calltoaction == null ? "" : calltoaction;
    }

    public String getClient_id() {
        return client_id == null ? "" : client_id;
    }

    public ArrayList<Comment> getComments() {
        // Returns the stored list itself when present, so changes to it show up in this post.
        return comments == null ? new ArrayList<Comment>() : comments;
    }

    public String getContainer_id() {
        return container_id == null ? "" : container_id;
    }

    public String getContent() {
        if (content == null || content.equals(""))
            return "";

        if (!content.contains("http://") && !content.contains("https://"))
            return "http://" + content;

        return content;
    }

    public String getContent_title() {
        return content_title == null ? "" : content_title;
    }

    public String getContent_url() {
        // A null field is replaced with "" and stored, so later calls take the normal path.
        if (content_url == null) {
            content_url = "";
            return content_url;
        }

        if (!content_url.isEmpty() && !content_url.contains("://"))
            content_url = "http://" + content_url;

        return content_url;
    }

    public String getCreated() {
        return created == null ? "" : created;
    }

    public String getCreated_localtime() {
        return created_localtime == null ? "" : created_localtime;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public double getDistance() {
        return distance;
    }

    public String getFrom_display_name() {
        return from_display_name == null ? "" : from_display_name;
    }

    public int getId() {
        return id;
    }

    public float getLatitude() {
        return latitude;
    }

    public int getLiked() {
        return liked;
    }

    public float getLongitude() {
        return longitude;
    }

    public String getModified() {
        return modified == null ? "" : modified;
    }

    public long getNum_comments() {
        return num_comments;
    }

    public long getNum_likes() {
        return num_likes;
    }

    public long getNum_reblogs() {
        return num_reblogs;
    }

    public String getOrigin() {
        return origin == null ? "" : origin;
    }

    public String getOriginId() {
        return origin_id == null ? "" : origin_id;
    }

    public String getOriginURL() {
        return origin_url == null ? "" : origin_url;
    }

    public String getOrigin_name() {
        return origin_name == null ? "" : origin_name;
    }

    public String getOrigin_screenname() {
        return origin_screenname == null ? "" : origin_screenname;
    }

    public String getOrigin_user_full_name() {
        return origin_user_full_name == null ? "" : origin_user_full_name;
    }

    public String getOrigin_user_id() {
        return origin_user_id == null ? "" : origin_user_id;
    }

    public String getOrigin_user_image() {
        if (origin_user_image == null)
            return "";

        if (!origin_user_image.contains("http:") && !origin_user_image.contains("https:")) {
            origin_user_image = "https:" + origin_user_image;
        }
        return origin_user_image;
    }

    public int getParticipated() {
        return participated;
    }

    public String getProfileUrl() {
        return profile_url == null ? "" : profile_url;
    }

    public double getRatio() {
        return ratio;
    }

    public String getRedirect_url_display() {
        return redirect_url_display == null ? "" : redirect_url_display;
    }

    public String getShare_url() {
        return share_url == null ? "" : share_url;
    }

    public boolean getSponsoredflag() {
        return sponsoredflag;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public long getUser_id() {
        return user_id;
    }

    public String getUser_image() {
        if (user_image == null)
            return "";

        // Same rule as getOrigin_user_image. A value without "http:" or "https:" gets "https:" in
        // front, and the rewritten value replaces the field.
        if (!user_image.contains("http:") && !user_image.contains("https:")) {
            user_image = "https:" + user_image;
        }
        return user_image;
    }

    public String getUser_screenname() {
        return user_screenname == null ? "" : user_screenname;
    }

    public String getVideo() {
        return video == null ? "" : video;
    }

    public DefaultSettings.MenuEntry getWSPage() {
        // The inner-class creation needs a new AppSettings instance each time. Callers that
        // compare or change the returned entry get a different object on each call while wspage is
        // null.
        return wspage == null ? new AppSettings().new WsPage() : wspage;
    }

    public boolean isSponsored() {
        return sponsored;
    }

    public void setAdkey(String adkey) {
        this.adkey = adkey;
    }

    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    public void setBubble_id(String bubble_id) {
        this.bubble_id = bubble_id;
    }

    /**
     * Only the exact label strings declared above produce a button text in resolveCallToAction.
     * Any other value, including a change in case, resolves to "".
     */
    public void setCalltoaction(String calltoaction) {
        this.calltoaction = calltoaction;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    public void setContainer_id(String container_id) {
        this.container_id = container_id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContent_title(String content_title) {
        this.content_title = content_title;
    }

    public void setContent_url(String content_url) {
        this.content_url = content_url;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setCreated_localtime(String created_localtime) {
        this.created_localtime = created_localtime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setFrom_display_name(String from_display_name) {
        this.from_display_name = from_display_name;
    }

    /**
     * equals and hashCode depend on id. Changing it after the post is placed in a HashSet or used
     * as a HashMap key leaves it filed under its old hash, where lookups no longer find it.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public void setNum_comments(long num_comments) {
        this.num_comments = num_comments;
    }

    public void setNum_likes(long num_likes) {
        this.num_likes = num_likes;
    }

    public void setNum_reblogs(long num_reblogs) {
        this.num_reblogs = num_reblogs;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setOriginId(String origin_id) {
        this.origin_id = origin_id;
    }

    public void setOriginURL(String origin_url) {
        this.origin_url = origin_url;
    }

    public void setOrigin_name(String origin_name) {
        this.origin_name = origin_name;
    }

    public void setOrigin_screenname(String origin_screenname) {
        this.origin_screenname = origin_screenname;
    }

    public void setOrigin_user_full_name(String origin_user_full_name) {
        this.origin_user_full_name = origin_user_full_name;
    }

    public void setOrigin_user_id(String origin_user_id) {
        this.origin_user_id = origin_user_id;
    }

    public void setOrigin_user_image(String origin_user_image) {
        this.origin_user_image = origin_user_image;
    }

    public void setParticipated(int participated) {
        this.participated = participated;
    }

    public void setProfileUrl(String profile_url) {
        this.profile_url = profile_url;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public void setRedirect_url_display(String redirect_url_display) {
        this.redirect_url_display = redirect_url_display;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public void setSponsored(boolean sponsored) {
        this.sponsored = sponsored;
    }

    public void setSponsoredflag(boolean sponsoredflag) {
        this.sponsoredflag = sponsoredflag;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    /**
     * Stored raw. getUser_image adds "https:" when it is read.
     */
    public void setUser_image(String user_image) {
        this.user_image = user_image;
    }

    public void setUser_screenname(String user_screenname) {
        this.user_screenname = user_screenname;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setWSPage(DefaultSettings.MenuEntry wspage) {
        this.wspage = wspage;
    }


    @Override
    public String toString() {
        // Reads the raw fields, not the getters, so null fields print as "null" and URLs appear as
        // stored, with or without an added scheme. Several fields are left out, such as the
        // sponsored flags, calltoaction, adkey, origin_url and wspage.
        return "Post{" + "id='" + id + '\'' + ", bubble_id='" + bubble_id + '\'' + ", client_id='"
                + client_id + '\'' + ", container_id='" + container_id + '\'' + ", type='" + type
                + '\'' + ", content='" + content + '\'' + ", video='" + video + '\''
                + ", description='" + description + '\'' + ", content_url='"  + content_url + '\''
                + ", content_title='" + content_title + '\'' + ", liked=" + liked + ", ratio=" + ratio
                + ", latitude=" + latitude + ", longitude=" + longitude + ", timestamp=" + timestamp
                + ", altitude=" + altitude + ", user_id=" + user_id + ", user_image='" + user_image
                + '\'' + ", user_screenname='" + user_screenname + '\'' + ", origin_screenname='"
                + origin_screenname + '\'' + ", origin_user_id='" + origin_user_id + '\''
                + ", origin_user_image='" + origin_user_image + '\'' + ", origin='" + origin + '\''
                + ", origin_name='" + origin_name + '\'' + ", num_likes=" + num_likes
                + ", num_reblogs=" + num_reblogs + ", num_comments=" + num_comments + ", created='"
                + created + '\'' + ", created_localtime='" + created_localtime + '\''
                + ", modified='" + modified + '\'' + ", comments=" + comments + ", distance="
                + distance + ", share_url='" + share_url + '\'' + '}';
    }
}
