package com.ixlelio.wsutils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.date.DateTimeFormatUtils;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Scopes;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Settings for one app, stored as Gson JSON in the SharedPreferences file named after the package.
 * The entry key is "app_data_" plus App.readAppID, or "root_app_data_" plus the app_id string
 * resource for the root copy.
 */
public class AppSettings extends DefaultSettings {

    private static final String KEY_APP_UPDATE_DELAY = "app_update_delay";
    private static final String TAG = "com.ixlelio.wsutils.e";
    /**
     * Static, so there is one flag per process rather than per settings object. Gson skips static
     * fields, so the flag is never saved with the JSON.
     */
    private static boolean isDirty = false;
    private DisplayMetrics metrics = null;
    private String baseUrl = "https://pull.example/apps/settings.php?api_version=2.1&id=";
    private String forgot_link = "https://login.example/password/";

    private String deeplink;
    protected Scopes scopes;
    private Content rootcontent;

    /**
     * Used as the empty fallback by readSettings and readRootSettings, where context, appid and
     * metrics stay unset. Gson also builds objects through this constructor, so field initialisers
     * such as forgot_link apply unless the JSON overrides them.
     */
    public AppSettings() {

    }

    /**
     * Konstruktor fuer die Übergabe von
     *
     * @param context ist der Kontext
     * @param appid   ist die eindeutige App ID
     */
    public AppSettings(Activity context, String appid) {
        super();
        this.context = context;
        this.appid = appid;
        android_packagename = context.getPackageName();
        // This is the same package-named preferences file that readSettings and saveSettings use.
        // virtual_user_key becomes "" when it was never stored.
        SharedPreferences prefs = context.getSharedPreferences(getAndroid_packagename(),
                Context.MODE_PRIVATE);
        virtual_user_key = prefs.getString("virtual_user_key", "");
        metrics = Resources.getSystem().getDisplayMetrics();
        // The metrics kept are those of the activity's default display, filled in on the next
        // line, not the system-wide ones read just before.
        this.metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(this.metrics);
    }

    /**
     * This method deletes the saved Settings of the current app
     */
    public static void deleteSettings(Context context) {
        // Removes only the "app_data_" entry. The "root_app_data_" entry, the "app_id_set_" set
        // and the update timestamp stay. apply() writes asynchronously.
        SharedPreferences settings = context
                .getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        settings.edit().remove("app_data_" + App.readAppID(context)).apply();
    }

    /**
     * Retrieves the saved update info from SharedPreferences.
     *
     * @param context The application context used to access the SharedPreferences.
     * @return The saved update info or an empty string if not present.
     */
    private String getLastUpdateInfo(Context context) {
        // A null context yields "", which hasNoDelay treats as "no update recorded yet" and so as
        // no delay.
        if (context != null) {
            // Get SharedPreferences instance to retrieve the update info.
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            // Return the saved update info or an empty string if not found.
            return prefs.getString(KEY_APP_UPDATE_DELAY + context.getPackageName(), "");
        }
        // Return an empty string if the context is null.
        return "";
    }

    /**
     * Checks if a certain delay period has passed since the last update.
     *
     * @param context The application context used to retrieve the last update info.
     * @return True if the delay period has passed, false otherwise.
     */
    private boolean hasNoDelay(Context context) {
        // Returns true when no timestamp is stored or when more than one day has passed since it.
        // The pattern must match the one isUpdateAvailable saves with, or parsing fails and the
        // result is false.
        try {
            // Define the date format for parsing the stored update date/time.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            // Retrieve the last update info from SharedPreferences or another data source.
            String lastUpdateInfo = getLastUpdateInfo(context);

            // Check if the last update info is empty, indicating no updates have been performed yet.
            if (lastUpdateInfo.isEmpty()) {
                // No update has been recorded yet, so nothing holds the check back.
                return true;
            }

            // Parse the last update date/time string into a Date object.
            Date lastUpdateDate = dateFormat.parse(lastUpdateInfo);

            // Get the current date and time.
            Date currentDate = new Date();

            // Define the delay period (1 day).
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(lastUpdateDate);
            // This adds one calendar day and keeps the wall-clock time, so across a DST change the
            // gap is 23 or 25 hours. Example: stored at 10:00 on day N, the result becomes true
            // only strictly after 10:00 on day N+1.
            calendar.add(Calendar.DATE, 1); // Check if at least one day has passed since the last update.

            // Return true if the current date is after the delayed date (1 day after the last update).
            return currentDate.after(calendar.getTime());
        } catch (Exception e) {
            // Any failure, including a stored value that does not parse, ends in false.
            e.printStackTrace();
        }
        // Return false if an exception occurs or the delay period has not passed.
        return false;
    }


    /**
     * Process-wide flag, see setIsDirty. It is not persisted.
     */
    public static boolean isDirty() {
        return isDirty;
    }

    /**
     * This method returns the saved Settings
     *
     * @return the saved Settings or an empty settings object
     */
    public static com.ixlelio.wsutils.AppSettings readRootSettings(Context context) {
        // The key comes from the app_id string resource, not from App.readAppID as in
        // readSettings. There is no null check here, so context must not be null. A missing entry
        // gives a fresh, empty AppSettings.
        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        if (sharedPref.getString("root_app_data_" + context.getString(R.string.app_id),
                null) != null) {
            // Gson starts from the no-arg constructor, so fields absent from the JSON keep their
            // initial values. An explicit JSON null still sets a field to null, which is why some
            // getters guard against null.
            return new Gson().fromJson(sharedPref
                    .getString("root_app_data_" + context.getString(R.string.app_id), ""),
                    com.ixlelio.wsutils.AppSettings.class);
        } else {
            return new com.ixlelio.wsutils.AppSettings();
        }
    }


    /**
     * This method returns the saved Settings
     *
     * @return the saved Settings or an empty settings object
     */
    public static com.ixlelio.wsutils.AppSettings readSettings(Context context) {
        // A null context gives an empty settings object instead of throwing.
        if (context != null) {
            SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE);
            // The entry is per app id, so settings saved under another id are not found here.
            if (sharedPref.getString("app_data_" + App.readAppID(context), null) != null) {
                return new Gson().fromJson(
                        sharedPref.getString("app_data_" + App.readAppID(context), ""),
                        com.ixlelio.wsutils.AppSettings.class);
            } else {
                return new com.ixlelio.wsutils.AppSettings();
            }
        }
        return new com.ixlelio.wsutils.AppSettings();
    }

    /**
     * Saves update checker info in SharedPreferences.
     *
     * @param context    The application context used to access
     *                   the SharedPreferences.
     * @param updateInfo The update checker info to be saved.
     */
    private void saveLastUpdateInfo(Context context, String updateInfo) {
        // With a null context nothing is saved, and the next hasNoDelay keeps reporting no delay.
        if (context != null) {
            // Get SharedPreferences instance to save the update info.
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE);
            // Save the update info in SharedPreferences.
            prefs.edit().putString(KEY_APP_UPDATE_DELAY + context.getPackageName(), updateInfo)
                    .apply();
        }
    }

    /**
     * Saves the provided Settings object to the shared preferences.
     *
     * @param context  The application context used to access
     *                 the SharedPreferences.
     * @param settings The Settings object to be saved.
     */
    public static void saveRootSettings(Context context, com.ixlelio.wsutils.AppSettings settings) {
        // Errors are only printed. The caller gets no signal that saving failed.
        try {
            // Get SharedPreferences instance to save the settings.
            SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE);
            // Save the settings in shared preferences with a unique key based on the app ID.
            sharedPref.edit().putString("root_app_data_" + context.getString(
                    R.string.app_id), new Gson().toJson(settings)).apply();

            // The defaults are saved after the preference write has been queued. An exception
            // thrown here does not undo that write.
            DefaultSettings.saveDefaultSettings(context, settings);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method saves the Settings
     */
    public static void saveSettings(Context context, com.ixlelio.wsutils.AppSettings settings) {
        // Writes the settings under "app_data_" + id and records the id in "app_id_set_". Errors
        // are only printed.
        try {
            String id = App.readAppID(context);
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE);
            // Save settings to shared preferences
            sharedPreferences.edit().putString("app_data_" + id, new Gson().toJson(settings)).apply();

            // Update the set of saved app ids (a copy, the returned set must not be modified)
            Set<String> set = new HashSet<>(sharedPreferences.getStringSet("app_id_set_", new HashSet<>()));
            // The set ignores duplicates, so saving the same app again leaves the set unchanged.
            set.add(id);
            // This is a second, separate apply(), so the settings entry and the id set are not
            // written atomically.
            sharedPreferences.edit().putStringSet("app_id_set_", set).apply();

            // Runs only when both preference edits above succeeded without throwing.
            DefaultSettings.saveDefaultSettings(context, settings);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the process-wide static flag, shared by every AppSettings instance.
     */
    public static void setIsDirty(boolean isDirty) {
        com.ixlelio.wsutils.AppSettings.isDirty = isDirty;
    }

    /**
     * <p>Getter for the field <code>deeplink</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */

    public String getDeeplink() {
        return this.deeplink;
    }

    /**
     * <p>Setter for the field <code>deeplink</code>.</p>
     *
     * @param value a {@link String} object.
     */
    public void setDeeplink(String value) {
        deeplink = value;
    }

    /**
     * <p>Getter for the field <code>forgot_link</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getForgot_link() {
        // Never returns null. A null value, for example from JSON, is replaced by "" and kept.
        if (forgot_link == null) {
            forgot_link = "";
        }
        return forgot_link;
    }

    /**
     * <p>Setter for the field <code>forgot_link</code>.</p>
     *
     * @param forgot_link a {@link String} object.
     */
    public void setForgot_link(String forgot_link) {
        this.forgot_link = forgot_link;
    }

    /**
     * An empty or "0" parent_app_id means the app's own id is used. A null parent_app_id is
     * returned as null.
     */
    public String getParentAppForBrandingId() {

        if (parent_app_id != null && parent_app_id.equals("")) {
            return String.valueOf(id);
        } else if (parent_app_id != null && parent_app_id.equals("0")) {
            return String.valueOf(id);
        } else {
            return parent_app_id;
        }

    }

    /**
     * <p>Getter for the field <code>rootcontent</code>.</p>
     *
     * @return a {@link Content} object.
     */
    public Content getRootcontent() {
        return rootcontent;
    }

    /**
     * <p>Setter for the field <code>rootcontent</code>.</p>
     *
     * @param rootcontent a {@link Content} object.
     */
    public void setRootcontent(Content rootcontent) {
        this.rootcontent = rootcontent;
    }

    /**
     * <p>Getter for the field <code>scopes</code>.</p>
     *
     * @return a {@link Scopes} object.
     */
    public Scopes getScopes() {
        // Created lazily so callers always get a Scopes object. After setScopes(null), the next
        // call creates a new one.
        if (scopes == null) {
            scopes = new Scopes();
        }
        return scopes;
    }

    /**
     * <p>Setter for the field <code>scopes</code>.</p>
     *
     * @param scopes a {@link Scopes} object.
     */
    public void setScopes(Scopes scopes) {
        this.scopes = scopes;
    }

    /**
     * Überprüft, ob ein Update für eine App verfügbar ist.
     *
     * @param context Der Kontext der aktuellen Aktivität.
     * @return true, wenn ein Update verfügbar ist, andernfalls false.
     */
    public boolean isUpdateAvailable(Context context) {
        // Compares the installed version with the store version segment by segment. Examples: app
        // 1.2 and store 1.2.1 give true. App 1.10 and store 1.9 give false, because segments
        // compare as integers and 10 > 9. Any non-numeric segment such as "2-beta" throws and
        // gives false.
        try {
            // The one-day delay only starts once an update has been found. Until then every call
            // compares versions.
            if (!hasNoDelay(context)) {
                return false;
            }
            // Store-Version mit der installierten App-Version vergleichen

            String storeVersion = this.getAppstores().getAndroid().getStoreVersion();
            // An empty store version means no comparison is possible. A null anywhere in the
            // getAppstores() chain throws and ends in false.
            if (storeVersion.isEmpty()) {
                return false;
            }
            String appVersion = AppUtils.getVersionName(context);

            // split takes a regular expression, so the dot has to be escaped.
            String[] appVersionArray = appVersion.split("\\.");
            String[] storeVersionArray = storeVersion.split("\\.");

            int result = 0;

            // Vergleiche die Versionen Segment für Segment
            for (int i = 0; i < Math.min(appVersionArray.length, storeVersionArray.length); i++) {
                // Integer.valueOf drops leading zeros, so "1.02" equals "1.2".
                int appSegment = Integer.valueOf(appVersionArray[i]);
                int storeSegment = Integer.valueOf(storeVersionArray[i]);

                if (appSegment < storeSegment) {
                    result = -1; // Store-Version ist größer
                    break;
                } else if (appSegment > storeSegment) {
                    result = 1; // App-Version ist größer
                    break;
                }
            }

            // Wenn alle Segmente gleich sind, hat die längere Version die größere Nummer
            if (result == 0 && appVersionArray.length != storeVersionArray.length) {
                // If all shared segments are equal, the longer version counts as newer. Store
                // "1.2.0" against app "1.2" therefore reports an update.
                result = (appVersionArray.length > storeVersionArray.length) ? 1 : -1;
            }

            // The timestamp is saved only when an update was found, so for the next day hasNoDelay
            // blocks further reports.
            if (result < 0) {
                saveLastUpdateInfo(context,
                        DateTimeFormatUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
            }
            return result < 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A menu entry that opens a page from a submenu (SubMenuPopup). It is a plain MenuEntry and
     * is stored and read back as one.
     */
    public class MenuItem extends MenuEntry {
    }

    /**
     * A menu entry that content actions add to a menu (ContentActions.addEntry).
     */
    public class PageEntry extends MenuEntry {
    }

    /**
     * The page a post or sponsor opens (its "wspage"); Post.getWSPage gives an empty one when the
     * post has none.
     */
    public class WsPage extends MenuEntry {
    }

    /**
     * <p>Klasse WidgetTypes.</p>
     */
    public static class WidgetTypes {
        /**
         * Constant <code>WSPremiumEntry="wspremiumentry"</code>
         */
        public static final String WSPremiumEntry = "wspremiumentry";
        /**
         * Constant <code>WSContentMap="wscontentmap"</code>
         */
        public static final String WSContentMap = "wscontentmap";
        /**
         * Constant <code>WSContentMapList="wscontentmaplist"</code>
         */
        public static final String WSContentMapList = "wscontentmaplist";
        /**
         * Constant <code>WSProducer="wsproducer"</code>
         */
        public static final String WSProducer = "wsproducer";
        /**
         * Constant <code>WSContentList="wscontentlist"</code>
         */
        public static final String WSContentList = "wscontentlist";
        /**
         * Constant <code>WSSubscriptionList="wssubscriptionlist"</code>
         */
        public static final String WSSubscriptionList = "wssubscriptionlist";
        /**
         * Constant <code>WSPersonBio="wspersonbio"</code>
         */
        public static final String WSPersonBio = "wspersonbio";
        /**
         * Constant <code>WSPostGrid="wspostgrid"</code>
         */
        public static final String WSPostGrid = "wspostgrid";
        /**
         * Constant <code>WSPostGridList="wspostgridlist"</code>
         */
        public static final String WSPostGridList = "wspostgridlist";
        /**
         * Constant <code>WSPostStripes="wspoststripes"</code>
         */
        public static final String WSPostStripes = "wspoststripes";
        /**
         * Constant <code>WSPostStripesWithHeader="wspoststripeswithheader"</code>
         */
        public static final String WSPostStripesWithHeader = "wspoststripeswithheader";
        /**
         * Constant <code>WSPostDetail="wspostdetail"</code>
         */
        public static final String WSPostDetail = "wspostdetail";
        /**
         * Constant <code>WSPostTimeline="wsposttimeline"</code>
         */
        public static final String WSPostTimeline = "wsposttimeline";
        /**
         * Constant <code>WSPostTimelineWithHeader="wsposttimelinewithheader"</code>
         */
        public static final String WSPostTimelineWithHeader = "wsposttimelinewithheader";
        /**
         * Constant <code>WSContentStripes="wscontentstripes"</code>
         */
        public static final String WSContentStripes = "wscontentstripes";
        /**
         * Constant <code>WSTimeline="wstimeline"</code>
         */
        public static final String WSTimeline = "wstimeline";
        /**
         * Constant <code>WSTimelineWithHeader="wstimelinewithheader"</code>
         */
        public static final String WSTimelineWithHeader = "wstimelinewithheader";
        /**
         * Constant <code>WSContentStripesWithHeader="wscontentstripeswithheader"</code>
         */
        public static final String WSContentStripesWithHeader = "wscontentstripeswithheader";
        /**
         * Constant <code>WSProducerBoardList="wsproducerboardlist"</code>
         */
        public static final String WSProducerBoardList = "wsproducerboardlist";
        /**
         * Constant <code>WSMultiPage="wsmultipage"</code>
         */
        public static final String WSMultiPage = "wsmultipage";
        /**
         * Constant <code>WSHtmlPage="wshtmlpage"</code>
         */
        public static final String WSHtmlPage = "wshtmlpage";
        /**
         * Constant <code>WSHtmlHelp="wshtmlhelp"</code>
         */
        public static final String WSHtmlHelp = "wshtmlhelp";
        /**
         * Constant <code>WSHtmlImageHeaderPage="wshtmlimageheaderpage"</code>
         */
        public static final String WSHtmlImageHeaderPage = "wshtmlimageheaderpage";
        /**
         * Constant <code>WSLinkList="wslinklist"</code>
         */
        public static final String WSLinkList = "wslinklist";
        /**
         * Constant <code>WSLink="wslink"</code>
         */
        public static final String WSLink = "wslink";
        /**
         * Constant <code>WSLinkListWithHeader="wslinklistwithheader"</code>
         */
        public static final String WSLinkListWithHeader = "wslinklistwithheader";
        /**
         * Constant <code>WSImageSlider="wsimageslider"</code>
         */
        public static final String WSImageSlider = "wsimageslider";
        /**
         * Constant <code>WSProductGrid="wsproductgrid"</code>
         */
        public static final String WSProductGrid = "wsproductgrid";
        /**
         * Constant <code>WSMultiPreOrderProductList="wsmultipreorderproductlist"</code>
         */
        public static final String WSMultiPreOrderProductList = "wsmultipreorderproductlist";
        /**
         * Constant <code>WSOrderList="wsorderedlist"</code>
         */
        public static final String WSOrderList = "wsorderedlist";
        /**
         * Constant <code>WSVoucherDetail="wsvoucherdetail"</code>
         */
        public static final String WSVoucherDetail = "wsvoucherdetail";
        /**
         * Constant <code>WSUserPoints="wsuserpoints"</code>
         */
        public static final String WSUserPoints = "wsuserpoints";
        /**
         * Constant <code>WSProductSwipe="wsproductswipe"</code>
         */
        public static final String WSProductSwipe = "wsproductswipe";
        /**
         * Constant <code>WSImageLinkList="wsimagelinklist"</code>
         */
        public static final String WSImageLinkList = "wsimagelinklist";
        /**
         * Constant <code>WSImageLinkListWithHeader="wsimagelinklistwithheader"</code>
         */
        public static final String WSImageLinkListWithHeader = "wsimagelinklistwithheader";
        /**
         * Constant <code>WSGroupChat="wsgroupchat"</code>
         */
        public static final String WSGroupChat = "wsgroupchat";
        /**
         * Constant <code>WSNonAnonGroupChat="wsnonanongroupchat"</code>
         */
        public static final String WSNonAnonGroupChat = "wsnonanongroupchat";
        /**
         * Constant <code>WSAnonGroupChat="wsanongroupchat"</code>
         */
        public static final String WSAnonGroupChat = "wsanongroupchat";
        /**
         * Constant <code>WSSubscriptionGroupChat="wssubscriptiongroupchat"</code>
         */
        public static final String WSSubscriptionGroupChat = "wssubscriptiongroupchat";
        /**
         * Constant <code>WSCreateApp="wscreateapp"</code>
         */
        public static final String WSCreateApp = "wscreateapp";
        /**
         * Constant <code>WSEventStripes="wseventstripes"</code>
         */
        public static final String WSEventStripes = "wseventstripes";
        /**
         * Constant <code>WSReport="wsreport"</code>
         */
        public static final String WSReport = "wsreport";
        /**
         * Constant <code>WSAudioPlayer="wsaudioplayer"</code>
         */
        public static final String WSAudioPlayer = "wsaudioplayer";
        /**
         * Constant <code>WSYoutube="wsyoutube"</code>
         */
        public static final String WSYoutube = "wsyoutube";
        /**
         * Constant <code>WSAppSlides="wsappslides"</code>
         */
        public static final String WSAppSlides = "wsappslides";
        /**
         * Constant <code>WSImagePersonList="wsimagepersonslist"</code>
         */
        public static final String WSImagePersonList = "wsimagepersonslist";
        /**
         * Constant <code>WSImagePersonListWithHeader="wsimagepersonslistwithHeader"</code>
         */
        public static final String WSImagePersonListWithHeader = "wsimagepersonslistwithHeader";
        /**
         * Constant <code>WSSongOrderedListWithHeader="wssongorderedlistwithheader"</code>
         */
        public static final String WSSongOrderedListWithHeader = "wssongorderedlistwithheader";
        /**
         * Constant <code>WSSongOrderedList="wssongorderedlist"</code>
         */
        public static final String WSSongOrderedList = "wssongorderedlist";
        /**
         * Constant <code>WSSongList="wssonglist"</code>
         */
        public static final String WSSongList = "wssonglist";
        /**
         * Constant <code>WSSingleRadioPlayer="wssingleradioplayer"</code>
         */
        public static final String WSSingleRadioPlayer = "wssingleradioplayer";
        /**
         * Constant <code>WSAppVoucherList="wsappvoucherlist"</code>
         */
        public static final String WSAppVoucherList = "wsappvoucherlist";
        /**
         * Constant <code>WSSelfieCam="wsselfiecam"</code>
         */
        public static final String WSSelfieCam = "wsselfiecam";
        /**
         * Constant <code>WSAppInvitationList="wsappinvitationlist"</code>
         */
        public static final String WSAppInvitationList = "wsappinvitationlist";
        /**
         * Constant <code>WSAppPromotionStripes="wsapppromotionstripes"</code>
         */
        public static final String WSAppPromotionStripes = "wsapppromotionstripes";
        /**
         * Constant <code>WSShareApp="wsshareapp"</code>
         */
        public static final String WSShareApp = "wsshareapp";
        /**
         * Constant <code>WSApp="wsapp"</code>
         */
        public static final String WSApp = "wsapp";
        /**
         * Constant <code>WSSimpleCalendar="wssimplecalendar"</code>
         */
        public static final String WSSimpleCalendar = "wssimplecalendar";
        /**
         * Constant <code>WSQRSubscribe="wsqrsubscribe"</code>
         */
        public static final String WSQRSubscribe = "wsqrsubscribe";
        /**
         * Constant <code>WSQRPointsRedeem="wsqrpointsredeem"</code>
         */
        public static final String WSQRPointsRedeem = "wsqrpointsredeem";
        /**
         * Constant <code>WSQRVoucherRedeem="wsqrvoucherredeem"</code>
         */
        public static final String WSQRVoucherRedeem = "wsqrvoucherredeem";
        /**
         * Constant <code>WSQRCodeGenerator="wsqrcodegenerator"</code>
         */
        public static final String WSQRCodeGenerator = "wsqrcodegenerator";
        /**
         * Constant <code>WSFloorPlan="wsfloorplan"</code>
         */
        public static final String WSFloorPlan = "wsfloorplan";
        /**
         * Constant <code>WSInviteQR="wsinviteqr"</code>
         */
        public static final String WSInviteQR = "wsinviteqr";
        /**
         * Constant <code>WSHtmlPages="wshtmlpages"</code>
         */
        public static final String WSHtmlPages = "wshtmlpages";
        /**
         * Constant <code>WSProfileSettings="wsprofilesettings"</code>
         */
        public static final String WSProfileSettings = "wsprofilesettings";
        /**
         * Constant <code>WSJobOffersList="wsjobofferslist"</code>
         */
        public static final String WSJobOffersList = "wsjobofferslist";
        /**
         * Constant <code>WSWebShare="wswebshare"</code>
         */
        public static final String WSWebShare = "wswebshare";
        /**
         * Constant <code>WSMultiTimeTable="wsmultitimetable"</code>
         */
        public static final String WSMultiTimeTable = "wsmultitimetable";
        /**
         * Constant <code>WSLocationsList="wslocationslist"</code>
         */
        public static final String WSLocationsList = "wslocationslist";
        /**
         * Constant <code>WSLocationsMapList="wslocationsmaplist"</code>
         */
        public static final String WSLocationsMapList = "wslocationsmaplist";
        /**
         * Constant <code>WSLocationDetail="wslocationdetail"</code>
         */
        public static final String WSLocationDetail = "wslocationdetail";
        /**
         * Constant <code>WSAppStripes="wsappstripes"</code>
         */
        public static final String WSAppStripes = "wsappstripes";
        /**
         * Constant <code>WSContextMenu="wscontextmenu"</code>
         */
        public static final String WSContextMenu = "wscontextmenu";
        /**
         * Constant <code>WSImagePictureZoomList="wsimagepicturezoomlist"</code>
         */
        public static final String WSImagePictureZoomList = "wsimagepicturezoomlist";
        /**
         * Constant
         * <code>WSImagePictureZoomListWithHeader="wsimagepicturezoomlistwithheader"</code>
         */
        public static final String WSImagePictureZoomListWithHeader =
                "wsimagepicturezoomlistwithheader";
        /**
         * Constant <code>WSCurrentWeather="wscurrentweather"</code>
         */
        public static final String WSCurrentWeather = "wscurrentweather";
        /**
         * Constant <code>WSExtraModul="extramodule"</code>
         */
        public static final String WSExtraModul = "extramodule";
        /**
         * Constant <code>WSSpeakerFeedback="wsspeakerfeedback"</code>
         */
        public static final String WSSpeakerFeedback = "wsspeakerfeedback";
        /**
         * Constant <code>WSSingleProducer="wssingleproducer"</code>
         */
        public static final String WSSingleProducer = "wssingleproducer";
        /**
         * Constant <code>WSProduceSubscriptionList="wsproducesubscriptionlist"</code>
         */
        public static final String WSProduceSubscriptionList = "wsproducesubscriptionlist";
        /**
         * Constant <code>WSGameList="wsgamelist"</code>
         */
        public static final String WSGameList = "wsgamelist";
        /**
         * Constant <code>WSTopicsList="wstopicslist"</code>
         */
        public static final String WSTopicsList = "wstopicslist";
        /**
         * Constant <code>WSExerciseList="wsexerciselist"</code>
         */
        public static final String WSExerciseList = "wsexerciselist";
        /**
         * Constant <code>WSJobsLinkList="wsjobslinklist"</code>
         */
        public static final String WSJobsLinkList = "wsjobslinklist";
        /**
         * Constant <code>WSContactList="wscontactlist"</code>
         */
        public static final String WSContactList = "wscontactlist";
        /**
         * Constant <code>WSChat="wschat"</code>
         */
        public static final String WSChat = "wschat";

        /**
         * Collects every String-valued field by reflection. getDeclaredFields guarantees no order,
         * so the list order may differ from the declaration order. Every field must stay static:
         * field.get on an instance field with a Class argument throws IllegalArgumentException,
         * which is not caught.
         */
        public static ArrayList<String> getTypes() {
            // Get the list of all fields in the WidgetTypes class
            Field[] declaredFields = WidgetTypes.class.getDeclaredFields();
            ArrayList<String> types = new ArrayList<>();

            for (Field field : declaredFields) {
                try {
                    // For static fields the object argument is ignored.
                    Object value = field.get(WidgetTypes.class);
                    // Fields that are not Strings, or that are null, are skipped.
                    if (value instanceof String) {
                        types.add((String) value);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            return types;  // Return the values of all string fields
        }
    }
}
