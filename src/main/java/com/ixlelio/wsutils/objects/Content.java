/*
 * Models one content item as a flat set of mostly nullable fields, with getters that return empty
 * strings or new default objects so callers rarely meet null. Static helpers send a selected item
 * to a screen chosen by its type string, and build an App Indexing action from its deep link.
 * Instance methods send like, follow and participate requests through WsApi, turning any error in
 * the response into onError. Other instance methods run in-app purchases through BillingHelper and
 * check a SHA-1 payload before a purchase joins the activity's inventory. Nested URL, Settings and
 * Maps classes hold link lists and map display options; as inner classes, each needs an enclosing
 * instance to be created.
 */
package com.ixlelio.wsutils.objects;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.appindexing.Action;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.DialogFactory;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.link.LinkUtils;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WSVideoStreamsActivity;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.billing.BillingHelper;
import com.ixlelio.wsutils.billing.BillingResult;
import com.ixlelio.wsutils.billing.Inventory;
import com.ixlelio.wsutils.billing.Purchase;
import com.ixlelio.wsutils.billing.PurchaseUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Natural ordering looks only at the liked flag, liked items first. Two different items can
 * therefore compare as 0 while equals, which uses id and content, says they differ. Keep that in
 * mind before putting Content into sorted sets or using it as a key in sorted maps.
 */
public class Content implements Comparable<Content> {

    /**
     * Type strings are compared with equals against getType() in resolveContentType and
     * resolveContentTypeWithId, so a stored type must match one of these exactly, including case,
     * to reach its own screen.
     */
    public static final String TYPE_LOCATION = "location";
    public static final String TYPE_LOCATIONS = "locations";
    public static final String TYPE_LOCATIONS_LIST = "locations_list";
    public static final String TYPE_LINKS_LIST = "links_list";
    public static final String TYPE_SEARCH_LIST = "search_list";
    public static final String TYPE_CONTENT_MAP_LIST = "contentmap_list";


    public static final String TYPE_HEADER = "header";
    public static final String TYPE_PRODUCTS = "products";
    public static final String TYPE_PRODUCTS_LIST = "products_list";

    public static final String TYPE_EVENT = "event";
    public static final String TYPE_EVENT_LIST = "event_list";
    public static final String TYPE_BOARDS = "boards";
    public static final String TYPE_BOARDS_LIST = "boards_list";

    public static final String TYPE_HTML = "html";
    public static final String TYPE_URL = "url";
    public static final String TYPE_LINKS = "links";
    public static final String TYPE_APPS = "apps";

    /**
     * Unlike the constants around it, this value is matched against the type of entries in the URL
     * list, not against the content type; the apps case of resolveContentType uses it to find the
     * store link.
     */
    public static final String TYPE_URL_GOOGLEPLAY = "googleplay_install";
    public static final String TYPE_GAME = "game";

    public static final String TYPE_LYRIC = "lyrics";
    public static final String TYPE_SPEAKER_FEEDBACKS = "speakerfeedbacks";

    public static final String TYPE_ALBUM = "albums";
    public static final String TYPE_SONGS = "songs";
    public static final String TYPE_AUDIO_STREAMS = "audiostreams";
    public static final String TYPE_AUDIO_STREAMS_LIST = "audiostreams_list";
    public static final String TYPE_VIDEOSTREAMS_LIST = "videostreams_list";
    public static final String TYPE_VIDEOSTREAMS = "videostreams";
    public static final String TYPE_PERSONS_LIST = "persons_list";
    public static final String TYPE_PERSONS = "persons";

    public static final String TYPE_CHARTS = "charts";
    public static final String TYPE_JOBS = "jobs";
    public static final String TYPE_TOPICS = "topics";

    public static final String TYPE_CONTENT = "content";
    public static final String TYPE_FLOOR = "floor";
    public static final String TYPE_CHAT = "chat";
    public static final String TYPE_EXERCISES = "excercises";
    public static final String TYPE_SONGS_LIST = "songs_list";
    public static final String TYPE_HTML_PAGES = "htmlpages";
    public static final String TYPE_EXERCISES_LIST = "excercises_list";
    /**
     * These two hold an ordering clause, a field name followed by a direction, rather than a
     * content type, and are never matched in the type switches below.
     */
    public static final String TYPE_ORDER_POS = "POS ASC";
    public static final String TYPE_ORDER_TITLE_ASC = "title ASC";
    public static final String CONTENT_GROUP = "contentgroup";
    public static final String CONTENT_POOL = "contentpool";
    private static final String TAG = Content.class.getName();

    /**
     * String fields start as either an empty string or null. The getters below turn null into an
     * empty string, so their results can be compared with equals without a null check, but every
     * setter stores whatever it is given, including null.
     */
    private String id = "";
    private String app_id = "";
    private String parent_id;
    private String root_id = "";
    private String type = "";
    private String title = "";
    private String subtitle = "";
    private String content;
    private String street;
    private String postalcode;
    private int position = 0;
    private String city;
    private String phonenumber = "";
    private String email = "";
    private String deeplink_path;
    private String image = "";
    private String icon = "";
    private String share_url;
    private String startdate;
    private String enddate;
    private String premium_id;
    private String order_date = "";
    private String start_time = "";
    private String end_time = "";
    private String created = "";
    private String locationname;
    /**
     * Coordinates are primitives and default to 0.0, so an item without a location reads as 0,0
     * rather than as absent; callers cannot tell the two apart from these fields alone.
     */
    private double latitude;
    private double longitude;
    /**
     * Liked state kept as an int rather than a boolean; compareTo orders by it with larger values
     * first, and setPriority reads it.
     */
    private int liked = 0;
    private int num_likes;
    private String price = "";
    /**
     * Store product id that buyContent, subscribeContent and checkIfItemIsPurchased pass straight
     * to billing code; those methods read this raw field, not the null-safe getter.
     */
    private String googleproductid;
    private Settings settings;
    private String vanity;
    /**
     * Child items. This may stay null, and getSubcontent returns it unchanged, so callers must
     * check for null themselves, unlike with getUrls.
     */
    private ArrayList<Content> subcontent;
    private String accentcolor;
    private String maincolor;
    private String identifier = "";
    private String video_url;
    private int priority = 0;
    private String root_content;
    private String destination;
    private String dataorigin;
    private int POS;
    private String ORDERBY;
    /**
     * Starts as an empty list, but setUrls can replace it with null. getUrls then returns a new
     * empty list each time, while containsURL and containsExternalID iterate this field directly.
     */
    private ArrayList<URL> urls = new ArrayList<URL>();
    private int isorderedlist;
    private OpeningTimes openingtimes;
    private Points points;
    private Voting voting;


    /**
     * Participation state as an int, set through setIsParticipated and read through
     * isParticipated; participate does not change it.
     */
    private int participated = 0;

    private int num_follows;

    private boolean following;

    /**
     * Playback and loading flags are local state only: equals, hashCode and toString ignore them,
     * so toggling them never changes how an item compares or hashes.
     */
    private boolean isPlaying;

    private boolean isLoading;



    // Builds a completed App Indexing view action pointing at the content's deep link.
    public static Action getAction(DefaultSettings appSettings, Content selectedContent) {
        String app_url;
        // With no settings the prefix is empty, so the action points at the deep link path alone.
        if (appSettings != null) {
            app_url = appSettings.getApp_url();
        } else {
            app_url = "";
        }
        String title = selectedContent.getTitle();
        // Plain concatenation with no separator added, so the app URL and the path must already
        // join correctly: a prefix "a/" and a path "b" give "a/b", while "a" and "b" give "ab".
        String activityForAction = app_url + selectedContent.getDeeplink_path();
        // The action is built as already completed, marked by the schema.org status value, and its
        // object carries the item's title, which is empty rather than null when unset.
        return new Action.Builder("ViewAction")
                .setObject(title, Uri.parse(activityForAction).toString())
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build();
    }


    /**
     * Opens the screen that matches the item's type. Because getType() never returns null,
     * switching on it cannot throw for a missing type. An empty or unknown type falls through to
     * the default event detail screen.
     */
    public static void resolveContentType(AppCompatActivity activity, View view, Content selectedContent) {
        switch (selectedContent.getType()) {
            case Content.TYPE_EVENT:
                WSFragmentActivity.launchEventDetail(activity, selectedContent);
                break;
            case Content.TYPE_URL:
            case Content.TYPE_LINKS:
            case Content.TYPE_HTML:
            case Content.TYPE_LYRIC:
                WSFragmentActivity.launchHTMLContent(activity, selectedContent);
                break;
            case Content.TYPE_LOCATIONS:
            case Content.TYPE_LOCATION:
                WSFragmentActivity.launchLocationContent(activity, selectedContent);
                break;
            case Content.TYPE_ALBUM:
                WSFragmentActivity.launchAlbumDetail(activity, selectedContent);
                break;
            case Content.TYPE_PERSONS:
                WSFragmentActivity.launchPersonDetail(activity, selectedContent);
                break;
            case Content.TYPE_GAME:
                WSFragmentActivity.launchGameDetail(activity, selectedContent);
                break;
            // Video streams open by id only, so the stream screen receives no other fields of this
            // item.
            case Content.TYPE_VIDEOSTREAMS:
                WSVideoStreamsActivity.launch(activity, selectedContent.getId());
                break;
            case Content.TYPE_VIDEOSTREAMS_LIST:
                WSFragmentActivity.launchVideoStreamsList(activity, selectedContent);
                break;
            case Content.TYPE_BOARDS_LIST:
                WSFragmentActivity.launchBoardsList(activity, selectedContent);
                break;
            case Content.TYPE_EVENT_LIST:
                WSFragmentActivity.launchEventList(activity, selectedContent);
                break;
            // Apps content has no screen of its own; its store link from the URL list is opened in
            // the browser instead.
            case Content.TYPE_APPS:
                ArrayList<URL> urls = selectedContent.getUrls();
                String link = "";
                // The loop does not stop at a match, so when several entries carry the store type,
                // the last one in the list wins.
                for (int i = 0; i < urls.size(); i++) {
                    // URL.getType() returns an empty string for a null type, so this equals call
                    // cannot throw for an entry without a type.
                    if (urls.get(i).getType().equals(Content.TYPE_URL_GOOGLEPLAY)) {
                        link = urls.get(i).getLink();
                    }
                }
                // When no entry matches, link stays empty and nothing is opened, and the user gets
                // no message.
                if (!link.equals("")) {
                    LinkUtils.openInBrowser(activity, link);
                }
                break;
            // Any type without a case of its own, including list and header types not named above,
            // opens the event detail screen with the whole item.
            default:
                WSFragmentActivity.launchEventDetail(activity, selectedContent);
                break;
        }
    }

    /**
     * Id-based variant for cases where only a type and an id are at hand. It does nothing when
     * activity or type is null. It handles fewer types than resolveContentType, so albums,
     * persons, games, lists and apps all fall to the event detail screen here.
     */
    public static void resolveContentTypeWithId(AppCompatActivity activity, View view, String type, String id) {
        if (activity != null && type != null) {
            switch (type) {
                case Content.TYPE_EVENT:
                    WSFragmentActivity.launchEventDetailWithId(activity, id);
                    break;
                case Content.TYPE_URL:
                case Content.TYPE_LINKS:
                case Content.TYPE_HTML:
                case Content.TYPE_LYRIC:
                    WSFragmentActivity.launchHTMLContentFromId(activity, id);
                    break;
                case Content.TYPE_LOCATIONS:
                case Content.TYPE_LOCATION:
                    // This overload of launchLocationContent takes the id string rather than a
                    // Content object.
                    WSFragmentActivity.launchLocationContent(activity, id);
                    break;
                case Content.TYPE_VIDEOSTREAMS:
                    WSVideoStreamsActivity.launch(activity, id);
                    break;

                default:
                    WSFragmentActivity.launchEventDetailWithId(activity, id);
                    break;
            }
        }
    }

    /**
     * Colors come back as stored strings, with null turned into empty; no format check happens
     * here, so parsing and its failures are left to the caller.
     */
    public String getAccentcolor() {
        if (accentcolor == null)
            return "";
        return accentcolor;
    }

    public String getAppId() {
        if (app_id == null)
            return "";
        return app_id;
    }

    public String getCity() {
        if (city == null)
            return "";
        return city;
    }

    public String getContent() {
        if (content == null)
            return "";
        return content;
    }

    public String getCreated() {
        if (created == null)
            return "";
        return created;
    }

    public String getDataorigin() {
        if (dataorigin == null) {
            return "";
        }
        return dataorigin;
    }

    public String getDeeplink_path() {
        if (deeplink_path == null) {
            return "";
        }
        return deeplink_path;
    }

    public String getDestination() {
        if (destination == null) {
            return "";
        }
        return destination;
    }

    public String getEMail() {
        if (email == null)
            return "";
        return email;
    }

    public String getEnddate() {
        if (enddate == null)
            return "";
        return enddate;
    }

    /**
     * Returns empty when no product id is set. The billing methods bypass this getter and pass the
     * raw field, which may be null.
     */
    public String getGoogle_product_id() {
        if (googleproductid == null) {
            return "";
        }
        return googleproductid;
    }

    public String getIcon() {
        try {
            if (icon == null || icon.equals("")) {
                return "";
            }
            // This is a substring test, not a scheme check: a value that starts with https, or
            // contains http anywhere, is left as it is.
            if (!icon.contains("http")) {
                icon = "http://" + icon;
            }
            return icon;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return icon;
        }
    }

    /**
     * Unlike most getters this returns the raw field, so it can be null after setId(null). The
     * interaction methods wrap it in String.valueOf, which turns null into the text "null" before
     * it is sent.
     */
    public String getId() {
        return id;
    }

    public String getIdentifier() {
        if (identifier == null)
            return "";
        return identifier;
    }

    /**
     * Same read-time normalisation as getIcon, applied to the image field; the first call that
     * adds the prefix changes the stored value for good.
     */
    public String getImage() {
        try {
            if (image == null || image.equals("")) {
                return "";
            }
            if (!image.contains("http")) {
                image = "http://" + image;
            }
            return image;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return image;
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLocationname() {
        if (locationname == null)
            return "";
        return locationname;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMainColor() {
        if (maincolor == null) {
            return "";
        }
        return maincolor;
    }

    public int getNum_follows() {
        return num_follows;
    }
    public int getNum_likes() {
        return num_likes;
    }
    public String getORDERBY() {
        if (ORDERBY == null) {
            return "";
        }
        return ORDERBY;
    }

    /**
     * A missing value yields a new empty object on each call, and that object is not stored.
     * Changes made to it are lost unless passed back through setOpeningTimes; the same holds for
     * getPoints, getSettings, getVoting and getUrls.
     */
    public OpeningTimes getOpeningTimes() {
        if (openingtimes == null) {
            return new OpeningTimes();
        }
        return openingtimes;
    }

    public String getOrderDate() {
        if (order_date == null)
            return "";
        return order_date;
    }

    public int getPOS() {
        return POS;
    }

    public String getParent_id() {
        if (parent_id == null)
            return "";
        return parent_id;
    }

    /**
     * Only plain spaces are removed: "12 34 56" becomes "123456", while dashes, brackets and other
     * whitespace stay. The stored value itself is not changed.
     */
    public String getPhoneNumber() {
        if (phonenumber == null)
            return "";
        return phonenumber.replace(" ", "");
    }

    public Points getPoints() {
        if (points == null)
            return new Points();
        return points;
    }

    public int getPosition() {
        return position;
    }

    public String getPostalCode() {
        if (postalcode == null)
            return "";
        return postalcode;
    }

    public String getPremium_id() {
        if (premium_id == null)
            return "";
        return premium_id;
    }

    public String getPrice() {
        if (price == null)
            return "";
        return price;
    }

    public int getPriority() {
        return priority;
    }

    public String getRoot_content() {
        if (root_content == null) {
            return "";
        }
        return root_content;
    }

    public String getRoot_id() {
        if (root_id == null)
            return "";
        return root_id;
    }

    /**
     * The default Settings created here is an inner instance tied to this item; its own getters
     * supply further defaults, so a chain such as getSettings().getMaps().getZoom() never returns
     * null.
     */
    public Settings getSettings() {
        if (settings == null) {
            return new Settings();
        }
        return settings;
    }

    public String getShare_url() {
        if (share_url == null)
            return "";
        return share_url;
    }

    public String getStartdate() {
        if (startdate == null)
            return "";
        return startdate;
    }

    public String getStreet() {
        if (street == null)
            return "";
        return street;
    }

    /**
     * May return null; no empty-list fallback is applied here.
     */
    public ArrayList<Content> getSubcontent() {
        return subcontent;
    }

    public String getSubtitle() {
        if (subtitle == null)
            return "";
        return subtitle;
    }

    /**
     * Fills this instance, not a copy, with the same placeholder text in title, subtitle and
     * content, and returns it for chaining. With a null context it returns this unchanged.
     */
    public Content getTestContent(Context context) {
        if (context != null) {
            Resources resources = context.getResources();
            title = resources.getString(R.string.lore_ipsum);
            subtitle = resources.getString(R.string.lore_ipsum);
            content = resources.getString(R.string.lore_ipsum);
        }
        return this;
    }

    public String getTitle() {
        if (title == null)
            return "";
        return title;
    }

    /**
     * Never null, which lets resolveContentType switch on the result without a guard.
     */
    public String getType() {
        if (type == null)
            return "";
        return type;
    }


    public ArrayList<URL> getUrls() {
        if (urls == null) {
            return new ArrayList<>();
        }
        return urls;
    }

    public String getVanity() {
        if (vanity == null)
            return "";
        return vanity;
    }

    public String getVideo_url() {
        if (video_url == null)
            return "";
        return video_url;
    }

    public Voting getVoting() {
        if (voting == null)
            return new Voting();
        return voting;
    }

    public void setFollowing(boolean follow) {
        this.following = follow;
    }

    public boolean isFollowing(){
        return following;
    }

    public void setIsParticipated(int status) {
        participated = status;
    }

    /**
     * Returns the int flag, not a boolean; setPriority treats 1 as liked, and compareTo sorts
     * larger values first.
     */
    public int isLiked() {
        return liked;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public int isParticipated() {
        return participated;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public int isorderedlist() {
        return isorderedlist;
    }

    public void setAccentcolor(String accentcolor) {
        this.accentcolor = accentcolor;
    }

    public void setAppId(String app_id) {
        this.app_id = app_id;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setDataorigin(String dataorigin) {
        this.dataorigin = dataorigin;
    }

    public void setDeeplink_path(String deeplink_path) {
        this.deeplink_path = deeplink_path;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setEMail(String email) {
        this.email = email;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public void setGoogle_product_id(String googleproductid) {
        this.googleproductid = googleproductid;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Takes no argument and builds the identifier from the current id and order date, so call it
     * only after both are set. With id "42" and an empty order date the result is "42_"; a null
     * order date gives "42_null".
     */
    public void setIdentifier() {
        this.identifier = id + "_" + order_date;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIsorderedlist(int isorderedlist) {
        this.isorderedlist = isorderedlist;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public void setLoading(boolean status) {
        this.isLoading = status;
    }

    public void setLocationname(String locationname) {
        this.locationname = locationname;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMainColor(String maincolor) {
        this.maincolor = maincolor;
    }

    public void setNum_follows(int num_follows) {
        this.num_follows = num_follows;
    }

    public void setNum_likes(int num_likes) {
        this.num_likes = num_likes;
    }

    public void setORDERBY(String ORDERBY) {
        this.ORDERBY = ORDERBY;
    }

    public void setOpeningTimes(OpeningTimes openingTimes) {
        this.openingtimes = openingTimes;
    }

    public void setOrderDate(String order_date) {
        this.order_date = order_date;
    }

    public void setPOS(int POS) {
        this.POS = POS;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public void setPhoneNumber(String number) {
        this.phonenumber = number;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public void setPoints(Points points) {
        this.points = points;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPostalCode(String postalcode) {
        this.postalcode = postalcode;
    }

    public void setPremium_id(String premium_id) {
        this.premium_id = premium_id;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriority(int priority) {
        if (liked == 1 && this.priority <= 1) {
            this.priority = 1;
        }
        this.priority = priority;
    }

    public void setRoot_content(String root_content) {
        this.root_content = root_content;
    }

    public void setRoot_id(String root_id) {
        this.root_id = root_id;
    }


    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public void setStartTime(String start_time) {
        this.start_time = start_time;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setSubcontent(ArrayList<Content> subcontent) {
        this.subcontent = subcontent;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrls(ArrayList<URL> urls) {
        this.urls = urls;
    }

    public void setVanity(String vanity) {
        this.vanity = vanity;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public void setVoting(Voting voting) {
        this.voting = voting;
    }


    /**
     * Uses Double.compare on the two int flags, reversed by passing the other item first. If this
     * item has liked 1 and the other 0, compare(0, 1) returns -1, so the liked item sorts ahead.
     * Equal flags return 0, and a stable sort keeps such items in their existing order.
     */
    @Override
    public int compareTo(Content otherContent) {
        int compare = Double.compare(otherContent.isLiked(), liked);
        return compare;
    }

    /**
     * Starts a one-time purchase for googleproductid. The listener hears only about a verified
     * purchase, or about a failure to start the flow. A declined or unverified result shows a
     * toast instead and does not reach the listener.
     */
    public void buyContent(final WSBaseActivity activity, BillingHelper billingHelper, final BillingHelper.PurchaseFinishedListener listener) {
        try {
            // The payload is a SHA-1 of the content text plus the current time in milliseconds, so
            // each call gets a fresh value that the returned purchase must echo. A null content
            // makes toString throw here, and that case ends in the catch block below.
            final String hash = AppUtils.makeSHA1Hash(content.toString() + new Date().getTime());
            // The same 10001 passed here is reused as the response code of the failure result
            // built in the catch block.
            billingHelper.launchPurchaseFlow(activity, googleproductid, 10001, new BillingHelper.PurchaseFinishedListener() {

                @Override
                public void onIabPurchaseFinished(BillingResult result, Purchase purchase) {
                    // A failed result or a missing purchase shows a polite or plain message,
                    // picked by AppUtils.getPoliteText, and the listener is not called.
                    if (!result.isSuccess() || purchase == null) {
                        ToastUtils.showToast(activity, AppUtils.getPoliteText(activity, R.string.polite_item_not_synchronized, R.string.item_not_synchronized), Toast.LENGTH_LONG);
                    } else if (PurchaseUtils.verifyIabPayload(purchase, hash)) {
                        activity.getInventory().addPurchase(purchase);
                        activity.updateInventory();
                        listener.onIabPurchaseFinished(result, purchase);
                    }
                    else {
                        ToastUtils.showToast(activity, AppUtils.getPoliteText(activity, R.string.polite_purchase_authenticity_verification_failure, R.string.purchase_authenticity_verification_failure), Toast.LENGTH_LONG);
                    }
                }
            }, hash);
        } catch (Exception e) {
            // Any exception while preparing or launching the flow is reported as an unsuccessful
            // result with a null purchase, so listeners must handle a null purchase argument.
            listener.onIabPurchaseFinished(new BillingResult(10001, "Not successful"), null);
            e.printStackTrace();
        }

    }

    /**
     * Answers from the cached inventory when it already lists the product and forceUpdate is
     * false. Otherwise it queries a fresh inventory, stores it on the activity and answers from
     * that. A negative cached answer always triggers a query, so only a positive answer is ever
     * served from cache.
     */
    public void checkIfItemIsPurchased(final WSBaseActivity activity, boolean forceUpdate, final PurchaseCallback callback) {
        try {
            if (activity.getInventory().hasPurchase(googleproductid) && !forceUpdate) {
                callback.isPurchased(true);
            } else {
                activity.updateInventory(new BillingHelper.InventoryQueryListener() {

                    @Override
                    public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
                        try {
                            // A null inventory throws here and is caught, so the callback is not
                            // called for that query and the activity keeps its previous inventory.
                            GntLog.d(inventory.toString());
                            activity.setInventory(inventory);
                            callback.isPurchased(inventory.hasPurchase(googleproductid));
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        } catch (NullPointerException e) {
            // A null cached inventory on the activity, or a null callback, also ends here, and no
            // answer is delivered.
            e.printStackTrace();
        }

    }


    /**
     * Returns the external id of the first URL entry whose type equals the given value, or null
     * when none matches. Because getExternal_id never returns null, a null result here always
     * means no entry matched.
     */
    public String containsExternalID(String black) {
        for (URL url : urls) {
            String type = url.getType();
            if (type.equals(black)) {
                return url.getExternal_id();
            }
        }
        return null;
    }

    /**
     * Same first-match search as containsExternalID but returns the link. Reading it through
     * getLink may rewrite the stored link with an http prefix, and a null result means no entry
     * matched.
     */
    public String containsURL(String black) {
        for (URL url : urls) {
            String type = url.getType();
            if (type.equals(black)) {
                return url.getLink();
            }
        }
        return null;
    }

    /**
     * Shows an informational dialog in which both buttons only dismiss it; nothing here changes
     * follow state or calls the server.
     */
    public void createFollowDialog(WSBaseActivity activity, String title, String content) {
        DialogFactory.createOKDialog(activity, title, content, new DialogFactory.DialogClickListener() {
            @Override
            public void onNegativeClick(AlertDialog dialog) {
                dialog.cancel();
            }

            @Override
            public void onPositiveClick(AlertDialog dialog) {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * Same informational dialog as createFollowDialog but built without a title, using
     * DialogFactory's shorter overload.
     */
    public void createParticipatedDialog(WSBaseActivity activity, String content) {
        DialogFactory.createOKDialog(activity, content, new DialogFactory.DialogClickListener() {
            @Override
            public void onNegativeClick(AlertDialog dialog) {
                dialog.cancel();
            }

            @Override
            public void onPositiveClick(AlertDialog dialog) {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * Asks for confirmation before buying. The dialog is not cancelable, so back and outside taps
     * do not close it and the user must pick a button. Buy calls buyContent with the activity's
     * own billing helper and passes the listener through unchanged.
     */
    public void createPurchaseDialog(final WSBaseActivity activity, final BillingHelper.PurchaseFinishedListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        // AppUtils.getPoliteText picks between the polite and plain wording, the same pairing the
        // purchase toasts use.
        builder.setMessage(AppUtils.getPoliteText(activity, R.string.polite_buy_track, R.string.buy_track));
        builder.setCancelable(false);
        builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        }).setPositiveButton(activity.getString(R.string.buy), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                buyContent(activity, activity.getBillingHelper(), listener);
            }
        });
        builder.create().show();
    }

    /**
     * Sends an unlike through WsApi.like with false. A response whose error field is set is
     * reported as onError with a new Throwable that has no message, so the server's error detail
     * does not reach the callback. The local liked field is not updated here, so callers must set
     * it themselves.
     */
    public void dislike(Context context, final WsApi.InteractionCallback callback) {
        WsApi.like(context, false, Content.TYPE_CONTENT, String.valueOf(id), new RequestManager.SimpleCallback<Interaction>() {

            @Override
            public void onError(Throwable e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(Interaction response) {
                if (response.getError() == null) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(new Throwable());
                }
            }
        });
    }

    /**
     * Two items are equal when both id and content match, with null equal to null. Title, type and
     * all other fields are ignored, and hashCode uses the same two fields so equal items hash
     * alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Content content1 = (Content) o;

        if (id != null ? !id.equals(content1.id) : content1.id != null) return false;
        return content != null ? content.equals(content1.content) : content1.content == null;

    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals checks, using the usual multiplier of 31, with
        // 0 standing in for a null field.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (content != null ? content.hashCode() : 0);
        return result;
    }

    /**
     * Follow and unfollow share WsApi.follow, switched by a boolean; unlike like and participate,
     * no content type is passed. Neither the following flag nor num_follows is updated here.
     */
    public void follow(Context context, final WsApi.InteractionCallback callback) {
        WsApi.follow(context, true, String.valueOf(id), new RequestManager.SimpleCallback<Interaction>() {

            @Override
            public void onError(Throwable e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(Interaction response) {
                if (response.getError() == null) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(new Throwable());
                }
            }
        });

    }

    /**
     * Like request for this item's id. As with dislike, a non-null error in the response becomes
     * onError, and the liked and num_likes fields are left for the caller to update.
     */
    public void like(Context context, final WsApi.InteractionCallback callback) {
        WsApi.like(context, true, Content.TYPE_CONTENT, String.valueOf(id), new RequestManager.SimpleCallback<Interaction>() {

            @Override
            public void onError(Throwable e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(Interaction response) {
                if (response.getError() == null) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(new Throwable());
                }
            }
        });
    }

    /**
     * Same request and error pattern as like, but a null callback is allowed here, and the outcome
     * is then dropped without error.
     */
    public void participate(Context context, final WsApi.InteractionCallback callback) {
        WsApi.participate(context, true, Content.TYPE_CONTENT, String.valueOf(id), new RequestManager.SimpleCallback<Interaction>() {

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onSuccess(Interaction response) {
                if (callback != null) {
                    if (response.getError() == null) {
                        callback.onSuccess(response);
                    } else {
                        callback.onError(new Throwable());
                    }
                }
            }
        });
    }

    public void setEndTime(String endTime) {
        end_time = endTime;
    }

    public String getEndTime() {
        if (end_time == null)
            return "";
        return end_time;
    }

    public String getStartTime() {
        if (start_time == null)
            return "";
        return start_time;
    }

    /**
     * Subscription counterpart of buyContent, with the same payload generation and verification.
     * The difference is that a failed or empty result is ignored silently here, with no toast and
     * no listener call.
     */
    public void subscribeContent(final WSBaseActivity activity, BillingHelper billingHelper, final BillingHelper.PurchaseFinishedListener listener) {
        try {
            final String hash = AppUtils.makeSHA1Hash(content.toString() + new Date().getTime());
            BillingHelper.PurchaseFinishedListener mPurchaseFinishedListener = new BillingHelper.PurchaseFinishedListener() {

                @Override
                public void onIabPurchaseFinished(BillingResult result, Purchase purchase) {
                    if (result.isSuccess() && purchase != null) {
                        if (PurchaseUtils.verifyIabPayload(purchase, hash)) {
                            activity.getInventory().addPurchase(purchase);
                            activity.updateInventory();
                            listener.onIabPurchaseFinished(result, purchase);
                        } else {
                            ToastUtils.showToast(activity, AppUtils.getPoliteText(activity, R.string.polite_purchase_authenticity_verification_failure, R.string.purchase_authenticity_verification_failure), Toast.LENGTH_LONG);
                        }
                    }
                }
            };
            // Launches the subscription flow rather than the one-time flow, with the verifying
            // listener built above and the same fresh hash as payload.
            billingHelper.launchSubscriptionPurchaseFlow(activity, googleproductid, 10001, mPurchaseFinishedListener, hash);
        } catch (Exception e) {
            // As in buyContent, a failure while starting the flow reaches the caller as an
            // unsuccessful result with a null purchase.
            listener.onIabPurchaseFinished(new BillingResult(10001, "Not successful"), null);
            e.printStackTrace();
        }
    }

    /**
     * Prints the raw fields rather than the getters, so missing values show as null, and icon or
     * image show a prefixed form only after a getter has rewritten them. POS, priority and the URL
     * list are left out. Settings, which defines no toString of its own, prints in Object's
     * default form.
     */
    @Override
    public String toString() {
        return "Content {" +
                "id='" + id + '\'' +
                ", parent_id='" + parent_id + '\'' +
                ", type='" + type + '\'' +
                ", title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", content='" + content + '\'' +
                ", street='" + street + '\'' +
                ", postalcode='" + postalcode + '\'' +
                ", position='" + position + '\'' +
                ", city='" + city + '\'' +
                ", phonenumber='" + phonenumber + '\'' +
                ", email='" + email + '\'' +
                ", deeplink_path='" + deeplink_path + '\'' +
                ", image='" + image + '\'' +
                ", icon='" + icon + '\'' +
                ", share_url='" + share_url + '\'' +
                ", startdate='" + startdate + '\'' +
                ", enddate='" + enddate + '\'' +
                ", locationname='" + locationname + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", price=" + price +
                ", googleproductid='" + googleproductid + '\'' +
                ", settings=" + settings +
                ", vanity='" + vanity + '\'' +
                ", subcontent=" + subcontent +
                ", accentcolor='" + accentcolor + '\'' +
                ", app_id='" + app_id + '\'' +
                ", created='" + created + '\'' +
                '}';
    }

    public void unFollow(Context context, final WsApi.InteractionCallback callback) {
        WsApi.follow(context, false, String.valueOf(id), new RequestManager.SimpleCallback<Interaction>() {

            @Override
            public void onError(Throwable e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(Interaction response) {
                if (response.getError() == null) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(new Throwable());
                }
            }
        });

    }
    /**
     * One typed link attached to a content item. Its type is matched by containsURL,
     * containsExternalID and the apps case of resolveContentType, against these constants or
     * TYPE_URL_GOOGLEPLAY. As a non-static inner class, each instance holds a reference to its
     * enclosing Content.
     */
    public class URL {
        public static final String URL_TYPE_WEBSITE = "website";
        public static final String URL_TYPE_TICKETS = "tickets";
        public static final String URL_TYPE_REGISTER = "register";
        public static final String URL_TYPE_INFO = "infos";

        private String type = "";
        private String title = "";
        private String link = "";
        private String link_preview = "";
        private String external_id = "";


        public String getExternal_id() {
            if (external_id == null) {
                return "";
            }
            return this.external_id;
        }

        // Links without a scheme (and not market links) get "http://" prepended and stored.
        public String getLink() {
            // A null link is replaced by an empty string in the field itself, and that empty value
            // is returned without a prefix on this and later calls.
            if (link == null) {
                link = "";
            } else if (!link.contains("http") && !link.contains("market")) {
                link = "http://" + link;
                return link;
            }
            return link;
        }

        public String getLink_preview() {
            if (link_preview == null) {
                return "";
            }
            return link_preview;
        }

        public String getTitle() {
            if (title == null) {
                return "";
            }
            return title;
        }

        public String getType() {
            if (type == null) {
                return "";
            }
            return type;
        }

        public void setExternal_id(String extrenal_id) {
            this.external_id = extrenal_id;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setLink_preview(String link_preview) {
            this.link_preview = link_preview;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

    }

    /**
     * Display options for an item. getMaps supplies a default Maps when none is set, so map code
     * can read options without null checks, but changes made to that default are not kept.
     */
    public class Settings {

        private String container = "";
        private Maps maps;
        /**
         * Voting option as an int defaulting to 0; nothing shown here reads it beyond the getter.
         */
        private int voting = 0;
        private String preorder_timerange = "";

        public String getContainer() {
            if (container == null) {
                return "";
            }
            return container;
        }

        public Maps getMaps() {
            if (maps == null) {
                return new Maps();
            }
            return maps;
        }

        public String getPreOrderTimeRange() {

            if (preorder_timerange == null) {
                return "";
            }
            return preorder_timerange;
        }
        public int getVoting() {
            return voting;
        }

        public void setContainer(String container) {
            this.container = container;
        }

        public void setMaps(Maps maps) {
            this.maps = maps;
        }

        public void setPreOrderTimerange(String preorder_timerange) {
            this.preorder_timerange = preorder_timerange;
        }

        public void setVoting(int voting) {
            this.voting = voting;
        }

        /**
         * Map display options: bounds, a center, zoom limits, a marker icon and an optional drawn
         * shape. Being inner to Settings, a Maps instance can only be created through a Settings
         * instance, which getMaps does itself when it builds a default.
         */
        public class Maps {

            /**
             * Style names accepted by getMapStyle; any other value, including different case,
             * yields -1.
             */
            private static final String GOOGLE_MAPS_STYLE_STANDARD = "gmaps_style_standard";
            private static final String GOOGLE_MAPS_STYLE_NIGHT = "gmaps_style_night";
            private static final String GOOGLE_MAPS_STYLE_AUBERGINE = "gmaps_style_aubergine";
            private static final String GOOGLE_MAPS_STYLE_DARK = "gmaps_style_dark";
            private static final String GOOGLE_MAPS_STYLE_SILVER = "gmaps_style_silver";
            private static final String GOOGLE_MAPS_STYLE_RETRO = "gmaps_style_retro";

            /**
             * Kept apart from Zoom.min, and nothing here ties the two together, so code that reads
             * one will not see a value set on the other.
             */
            private float minzoom;
            private Center center;
            private Form form;
            private ArrayList<Bounds> bounds;
            private Zoom zoom;
            private Icon icon;
            private int type = 1;
            private String style = "";
            private boolean show = false;
            private float zindex = 0;
            private boolean showdetail = false;
            private boolean clickable = false;

            /**
             * Like the other object getters in Maps, this returns a fresh empty value when unset
             * without storing it, so additions to the returned list are lost.
             */
            public ArrayList<Bounds> getBounds() {
                if (bounds == null) {
                    return new ArrayList<Content.Settings.Maps.Bounds>();
                }
                return bounds;
            }

            public Center getCenter() {
                if (center == null) {
                    return new Center();
                }
                return center;
            }

            public Form getForm() {
                if (form == null) {
                    return new Form();
                }
                return form;
            }

            public Icon getIcon() {
                if (icon == null) {
                    return new Icon();
                }
                return icon;
            }

            // Maps the style name to its map style resource, or -1 if none matches.
            public int getMapStyle() {
                // Checked before the switch because switching on a null String throws
                // NullPointerException; an empty style also maps to -1.
                if (style == null || style.isEmpty())
                {
                    return -1;
                }
                // Callers must test for -1 before using the result as a raw resource id, since -1
                // is not a valid resource.
                switch (style)
                {
                    case GOOGLE_MAPS_STYLE_STANDARD:
                        return R.raw.google_maps_style_standard;
                    case GOOGLE_MAPS_STYLE_NIGHT:
                        return R.raw.google_maps_style_night;
                    case GOOGLE_MAPS_STYLE_AUBERGINE:
                        return R.raw.google_maps_style_aubergine;
                    case GOOGLE_MAPS_STYLE_DARK:
                        return R.raw.google_maps_style_dark;
                    case GOOGLE_MAPS_STYLE_SILVER:
                        return R.raw.google_maps_style_silver;
                    case GOOGLE_MAPS_STYLE_RETRO:
                        return R.raw.google_maps_style_retro;
                    default:
                        return -1;
            }
        }

        public float getMinZoom() {
            return this.minzoom;
        }


            public String getStyle() {
                if (style == null) {
                    return "";
                }
                return style;
            }

            public int getType() {
                return type;
            }

            public float getZIndex() {
                return zindex;
            }

            public Zoom getZoom() {
                if (zoom == null) {
                    return new Zoom();
                }
                return zoom;
            }

            public boolean isClickable() {
                return clickable;
            }

            public boolean isShowDetail() {
                return showdetail;
            }

            /**
             * Defaults to false, so a map stays hidden unless the data sets show.
             */
            public boolean isShown() {
                return show;
            }

            public void setBounds(ArrayList<Bounds> bounds) {
                this.bounds = bounds;
            }

            public void setCenter(Center center) {
                this.center = center;
            }

            public void setClickable(boolean clickable) {
                this.clickable = clickable;
            }

            public void setForm(Form form) {
                this.form = form;
            }

            public void setIcon(Icon icon) {
                this.icon = icon;
            }

        public void setMinZoom(float minzoom) {
            this.minzoom = minzoom;
        }

        public void setShow(boolean show) {
            this.show = show;
        }

            public void setShowDetail(boolean showdetail) {
                this.showdetail = showdetail;
            }

            public void setStyle(String style) {
                this.style = style;
            }

            public void setType(int type) {
                this.type = type;
            }

            public void setZIndex(float zindex) {
                this.zindex = zindex;
            }

            public void setZoom(Zoom zoom) {
                this.zoom = zoom;
            }

            /**
             * Marker image whose width and height default to 0. Its url is returned as stored,
             * without the http prefixing that Content applies to its own image and icon.
             */
            public class Icon {
                private String url = "";
                private int width = 0;
                private int height = 0;

                public int getHeight() {
                    return height;
                }

                public String getUrl() {
                    if (url == null) {
                        return "";
                    }
                    return url;
                }

                public int getWidth() {
                    return width;
                }

                public void setHeight(int height) {
                    this.height = height;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public void setWidth(int width) {
                    this.width = width;
                }
            }

            /**
             * One coordinate pair in the bounds list; both values default to 0, and getBounds
             * gives an empty list when none are set.
             */
            public class Bounds {
                private double latitude = 0;
                private double longitude = 0;

                public double getLatitude() {
                    return latitude;
                }

                public double getLongitude() {
                    return longitude;
                }

                public void setLatitude(double latitude) {
                    this.latitude = latitude;
                }

                public void setLongitude(double longitude) {
                    this.longitude = longitude;
                }
            }

            /**
             * Map center as a coordinate pair. A default instance from getCenter sits at 0,0, so
             * an unset center cannot be told apart from one placed at that point.
             */
            public class Center {
                private double latitude = 0;
                private double longitude = 0;

                public double getLatitude() {
                    return latitude;
                }

                public double getLongitude() {
                    return longitude;
                }

                public void setLatitude(double latitude) {
                    this.latitude = latitude;
                }

                public void setLongitude(double longitude) {
                    this.longitude = longitude;
                }
            }

            /**
             * Defaults of 15 current, 1 minimum and 20 maximum apply whenever getZoom returns a
             * fresh instance. The setters do not check that min is at most current and current at
             * most max.
             */
            public class Zoom {
                private float current = 15;
                private float min = 1;
                private float max = 20;

                public float getCurrent() {
                    return current;
                }

                public float getMax() {
                    return max;
                }

                public float getMin() {
                    return min;
                }

                public void setCurrent(float current) {
                    this.current = current;
                }

                public void setMax(float max) {
                    this.max = max;
                }

                public void setMin(float min) {
                    this.min = min;
                }
            }

            /**
             * A shape drawn on the map. Its type names one of the three form constants, data holds
             * its content as an unparsed string, and the colors are parsed again on each getter
             * call, not cached.
             */
            public class Form {

                public static final String FORM_TYPE_POLYLINE = "polyline";
                public static final String FORM_TYPE_POLYGON = "polygon";
                public static final String FORM_TYPE_CIRCLE = "circle";

                private String type = "";
                private String data = "";
                /**
                 * Stroke width defaults to 1, so a form without a width still draws a visible
                 * line.
                 */
                private int width = 1;
                private String color = "";
                private String fillcolor = "";

                // Falls back to the default color when the value is missing or unparsable.
                private int parseColor(String color, String defaultColor) {
                    try {
                        if (color == null || color.isEmpty()) {
                            return Color.parseColor(defaultColor);
                        }
                        return Color.parseColor(color);
                    } catch (Throwable e) {
                        // Color.parseColor throws for an unknown format, and catching Throwable
                        // makes any failure fall back. The fallback constants passed by the
                        // getters parse without error, so this second parse does not throw for
                        // them.
                        return Color.parseColor(defaultColor);
                    }

                }

                public int getColor() {
                    // The stroke fallback is a six-digit value, which parseColor reads as fully
                    // opaque.
                    return parseColor(color, "#cc0000");
                }

                public String getData() {
                    if (data == null) {
                        return "";
                    }
                    return data;
                }

                public int getFillColor() {
                    // Eight-digit values are read as #AARRGGBB, so this fill fallback is partly
                    // transparent and lets the map show through the shape.
                    return parseColor(fillcolor, "#4Dff0000");
                }

                public String getType() {
                    if (type == null) {
                        return "";
                    }
                    return type;
                }

                public int getWidth() {
                    return width;
                }

                public void setColor(String color) {
                    this.color = color;
                }

                public void setData(String data) {
                    this.data = data;
                }

                public void setFillColor(String fillcolor) {
                    this.fillcolor = fillcolor;
                }

                public void setType(String type) {
                    this.type = type;
                }

                public void setWidth(int width) {
                    this.width = width;
                }

            }


        }

    }
    /**
     * Receives the yes-or-no answer from checkIfItemIsPurchased. It is not called when the
     * inventory query yields null or the cached inventory is missing, so callers should not wait
     * on it indefinitely.
     */
    public interface PurchaseCallback {
        public abstract void isPurchased(boolean isPurchased);
    }
}
