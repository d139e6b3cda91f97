/*
 * Holds the data of one sponsor entry in mutable fields, each with a getter and setter. It also
 * turns the stored call-to-action label into a localized button caption. String getters never
 * return null: a field set to null reads back as an empty string. getWSPage is the exception and
 * returns whatever was set, including null. resolveCallToAction is the only method with logic; it
 * reads the label through getCallToAction and looks up a string resource in the Resources it is
 * given.
 */
package com.ixlelio.wsutils.objects;

import android.content.res.Resources;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.wsutils.R;

public class Sponsor {

    private static final String TAG = "com.ixlelio.wsutils.objects.Sponsor";

    /**
     * Public compile-time constants that callers can compare with getType(). Because they are
     * static final literals, they can also serve as case labels in a string switch.
     */
    public static final String TYPE_URL = "URL";
    public static final String TYPE_FUNCTION = "FUN";
    public static final String TYPE_PAGE = "PAG";

    /**
     * Although these are instance fields, each is final and set from a string literal, which makes
     * it a constant variable in Java. That is what lets resolveCallToAction use them as case
     * labels. Making one non-final, or computing its value, would stop that switch from compiling.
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
     * Every string field starts as an empty string, but the setters store whatever they receive,
     * including null, which is why each getter checks for null.
     */
    private String id="";
    private String adkey="";
    private String type="";
    private String from_display_name="";
    private String user_id="";
    private String root_content_id="";
    private String content="";
    private String content_url ="";
    private String calltoaction ="";
    private String redirect_url_display="";
    private String content_title="";
    private String description="";
    /**
     * Starts as null and has no null-safe getter, so callers of getWSPage must handle null
     * themselves.
     */
    private DefaultSettings.MenuEntry wspage;
    private String locale="";
    /**
     * Two separate flags, each with its own getter and setter. Nothing in this class ties
     * sponsoredflag to sponsored, so setting one leaves the other unchanged.
     */
    private boolean sponsoredflag=false;
    private String created="";
    private String origin="";
    private boolean sponsored=false;
    private String origin_user_full_name="";
    private String user_screenname="";
    private String origin_user_image="";

    /**
     * Each string getter swaps null for an empty string, so callers can compare or display the
     * value without a null check; the field itself keeps its null.
     */
    public String getAdKey() {return adkey==null? "" : adkey;}
    public String getCallToAction() {return calltoaction==null? "" : calltoaction;}
    public String getContent() {return content==null? "" : content;}
    public String getContentTitle() {return content_title==null? "" : content_title;}
    public String getContentUrl() {return content_url==null? "" : content_url;}
    public String getCreated() {return created==null? "" : created;}
    public String getDescription() {return description==null? "" : description;}
    public String getFromDisplayName() {return from_display_name==null? "" : from_display_name;}
    public String getId() {return id==null? "" : id;}
    public String getLocale() {return locale==null? "" : locale;}
    public String getOrigin() {return origin==null? "" : origin;}
    public String getOriginUserFullName() {return origin_user_full_name==null? "" : origin_user_full_name;}
    public String getOriginUserImage() {return origin_user_image==null? "" : origin_user_image;}
    public String getRedirectUrlDisplay() {return redirect_url_display==null? "" : redirect_url_display;}
    public String getRootContentId() {return root_content_id==null? "" : root_content_id;}
    public boolean getSponsoredFlag() {return sponsoredflag;}
    public String getType() {return type==null? "" : type;}
    public String getUserId() {return user_id==null? "" : user_id;}
    public String getUserScreeName() {return user_screenname==null? "" : user_screenname;}
    public DefaultSettings.MenuEntry getWSPage() {return wspage;}

    public boolean isSponsored() {return sponsored;}

    /**
     * Maps the call-to-action label to a localized caption from the given Resources. Matching is
     * exact and case-sensitive, because a string switch compares with equals. For example, "Shop
     * Now" yields the text of R.string.button_shop_now, but "shop now" yields an empty string. A
     * null Resources, a null or empty label and any label not listed all return an empty string,
     * so an empty result means there is no caption to show.
     */
    public String resolveCallToAction(Resources r) {
        // Stays 0 only on the default path, which returns before the lookup, so getString is never
        // called with 0.
        int id = 0;
        if (r != null) {
            // The switch uses getCallToAction() rather than the field, and this matters. A switch
            // on a null String throws NullPointerException, while the getter turns null into an
            // empty string that falls to default.
            switch (getCallToAction()) {
                case DOWNLOAD_APP: {
                    id = R.string.button_download_app;
                    break;
                }
                case BUY_TICKET: {
                    id = R.string.button_buy_ticket;
                    break;
                }
                case BOOK_NOW: {
                    id = R.string.button_book_now;
                    break;
                }
                case CALL_NOW: {
                    id = R.string.button_call_now;
                    break;
                }
                case CONTACT_US: {
                    id = R.string.button_contact_us;
                    break;
                }
                case PLAY_GAME: {
                    id = R.string.button_play_game;
                    break;
                }
                case SHOP_NOW: {
                    id = R.string.button_shop_now;
                    break;
                }
                case WATCH_VIDEO: {
                    id = R.string.button_watch_video;
                    break;
                }
                case SEND_EMAIL: {
                    id = R.string.button_send_email;
                    break;
                }
                case LEARN_MORE: {
                    id = R.string.button_learn_more;
                    break;
                }
                case VISIT_WEBSITE: {
                    id = R.string.button_visit_website;
                    break;
                }
                case FOLLOW: {
                    id = R.string.button_follow;
                    break;
                }
                case USE: {
                    id = R.string.button_use;
                    break;
                }
                case OPEN: {
                    id = R.string.button_open;
                    break;
                }
                case TRY: {
                    id = R.string.button_try;
                    break;
                }
                case LISTEN: {
                    id = R.string.button_listen;
                    break;
                }
                case VIEW: {
                    id = R.string.button_view;
                    break;
                }
                case VOTE_NOW: {
                    id = R.string.button_vote_now;
                    break;
                }
                case START: {
                    id = R.string.button_start;
                    break;
                }
                case ENTER: {
                    id = R.string.button_enter;
                    break;
                }
                case SHARE: {
                    id = R.string.button_share;
                    break;
                }
                default: {
                    return "";
                }
            }

            // Reached only after a case has set id to a real resource. Resources.getString returns
            // the text for the current configuration, so the caption follows the active locale.
            return r.getString(id);
        } else {
            return "";
        }
    }

    /**
     * Setters store the argument as given, with no trimming, validation or null check.
     */
    public void setAdKey(String adkey) {this.adkey = adkey;}
    public void setCallToAction(String calltoaction) {this.calltoaction = calltoaction;}
    public void setContent(String content) {this.content = content;}
    public void setContentTitle(String content_title) {this.content_title = content_title;}
    public void setContentUrl(String content_url) {this.content_url = content_url;}
    public void setCreated(String created) {this.created = created;}
    public void setDescription(String description) {this.description = description;}
    public void setFromDisplayName(String from_display_name) {this.from_display_name = from_display_name;}
    public void setId(String id) {this.id = id;}
    public void setLocale(String locale) {this.locale = locale;}
    public void setOrigin(String origin) {this.origin = origin;}
    public void setOriginUserFullName(String origin_user_full_name) {this.origin_user_full_name = origin_user_full_name;}
    public void setOriginUserImage(String origin_user_image) {this.origin_user_image = origin_user_image;}
    public void setRedirectUrlDisplay(String redirect_url_display) {this.redirect_url_display = redirect_url_display;}
    public void setRootContentId(String root_content_id) {this.root_content_id = root_content_id;}
    public void setSponsored(boolean sponsored) {this.sponsored = sponsored;}
    public void setSponsoredFlag(boolean sponsoredflag) {this.sponsoredflag = sponsoredflag;}
    public void setType(String type) {this.type = type;}
    public void setUserId(String user_id) {this.user_id = user_id;}
    public void setUserScreenName(String user_screenname) {this.user_screenname = user_screenname;}
    public void setWSPage(DefaultSettings.MenuEntry wspage) {this.wspage = wspage;}

    @Override
    public String toString() {
        // Prints the raw fields rather than the getters, so a null field appears as null here
        // while its getter would return an empty string.
        return "Sponsor{" +
                "id='" + id + '\'' +
                ", adkey='" + adkey + '\'' +
                ", type='" + type + '\'' +
                ", from_display_name='" + from_display_name + '\'' +
                ", user_id='" + user_id + '\'' +
                ", root_content_id='" + root_content_id + '\'' +
                ", content='" + content + '\'' +
                ", content_url='" + content_url + '\'' +
                ", calltoaction='" + calltoaction + '\'' +
                ", redirect_url_display='" + redirect_url_display + '\'' +
                ", content_title='" + content_title + '\'' +
                ", description='" + description + '\'' +
                ", wspage='" + wspage + '\'' +
                ", locale='" + locale + '\'' +
                ", sponsoredflag='" + sponsoredflag + '\'' +
                ", created='" + created + '\'' +
                ", origin='" + origin + '\'' +
                ", sponsored='" + sponsored + '\'' +
                ", origin_user_full_name='" + origin_user_full_name + '\'' +
                ", user_screenname='" + user_screenname + '\'' +
                ", origin_user_image='" + origin_user_image + '\'' +
                '}';
    }
}
