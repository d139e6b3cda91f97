/*
 * Holds an app's remote configuration as one shared DefaultSettings object, reached through
 * getInstance and replaceable with setDefaultSettings. Its nested classes mirror a JSON tree:
 * AppSettings carries Style, Menus, Legal and WorldShakingSettings, and Style carries Appearance,
 * AppColors and AppFonts. saveDefaultSettings turns the whole object into JSON with Gson and
 * stores it in shared preferences. Many getters turn a null field into an empty string or a new
 * default object, so chains such as getSettings().getStyle().getAppearance() need no null checks.
 * getTopMargin and setLanguage read these values to size the area below the toolbar and to force
 * the app's locale.
 */
package com.ixlelio.gntutils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Most nested classes below are inner (non-static), so each of their instances is tied to an
 * enclosing DefaultSettings; the lazy getters create them through this object's implicit outer
 * reference. AppColors, AppFonts and Appearance are static nested classes and can be built on
 * their own, which is why Style can create them with a plain new.
 */
public class DefaultSettings {
    /**
     * Static, so Gson's default exclusion of static fields leaves it out of the JSON written by
     * saveDefaultSettings, together with mInstance.
     */
    private static final String TAG = "com.ixlelio.gntutils.d";
    /**
     * Volatile so an instance published by getInstance or setDefaultSettings is seen complete by
     * other threads; it stays null until the first getInstance call or an explicit set.
     */
    private static volatile DefaultSettings mInstance;
    protected Context context;

    // configuration
    protected String configURL = "";

    /**
     * Has no initializer, so getVirtual_user_key returns null until setVirtual_user_key is called.
     */
    protected String virtual_user_key;
    /**
     * Zero until setId is called; toString prints it quoted like the string fields.
     */
    protected int id = 0;

    // system settings
    protected String parent_app_id = "", appid = "", google_api_key = "";
    protected String type = "";
    protected String modified = "";
    protected String android_packagename = "";
    protected String version_name = "";
    protected String app_url = "";
    private String settings_version_code = "";

    // the settings itself
    protected AppSettings settings;
    // meta information
    private MetaInformation metainformation = new MetaInformation();
    /**
     * Defaults to DARK and is independent of Appearance.color_scheme, which defaults to LIGHT;
     * changing one does not change the other.
     */
    private ColorScheme appColorScheme = ColorScheme.DARK;

    /**
     * display_name starts with a placeholder value; each display getter swaps a null for "" and
     * writes it back.
     */
    private String display_name = "Demoapp", externaldomain = "",
            display_subtitle = "", display_description = "";
    /**
     * While false, setLanguage forces the locale from defaultlanguage; once true, setLanguage
     * leaves the device locale alone.
     */
    private boolean autolanguage = false;
    private int rootcontent_id = 0;
    private String appicon = "";
    private String account_id = "";
    private String master_app_id = "";
    private String subscribed = "";
    private String appname = "";
    private String appimage = "";

    /**
     * An empty defaultlanguage makes setLanguage do nothing; fallbacklanguage is only stored and
     * returned by its accessors.
     */
    private String defaultlanguage = "";
    private String fallbacklanguage = "";
    /**
     * Starts non-null; getAppstores recreates it if a setter or deserialization left it null.
     */
    private AppStores appstores = new AppStores();

    /**
     * Creates the shared instance on first call and returns that same object until
     * setDefaultSettings swaps it. Both the static synchronized method and the inner block lock
     * the DefaultSettings class object, so concurrent first calls still produce only one instance.
     */
    public static synchronized DefaultSettings getInstance() {
        if (mInstance == null) {

            synchronized (DefaultSettings.class) {
                if (mInstance == null) {
                    mInstance = new DefaultSettings();
                }
            }
        }
        return mInstance;
    }

    /**
     * True only when the navigation bar is shown and its opacity is zero or more. Example:
     * hidden=false with opacity 1.0 gives true, opacity -1.0 gives false, and hidden=true gives
     * false whatever the opacity. This is the same test getTopMargin uses before adding the
     * toolbar height.
     */
    public static boolean hasTopMargin(Appearance appearance) {
        if (appearance.isNavigation_bar_hidden()) {
            return false;
        } else if (appearance.getNavigationbar_opacity() >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Serializes the non-static fields through Gson reflection, including the nested settings
     * tree, and stores the JSON string under "gnt_default_settings" in the private preferences
     * file named after the package. A null context skips saving without any signal.
     */
    public static void saveDefaultSettings(Context context,
                                           DefaultSettings settings) {
        if (context != null) {
            try {
                Gson gson = new Gson();
                // Null fields are left out of the JSON, since Gson omits nulls unless configured
                // otherwise; fields a getter has already filled in are written with those values.
                String jsonSettings = gson.toJson(settings);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so a read right after sees the new value even before the file is
                // written.
                context.getSharedPreferences(context.getPackageName(),
                        Context.MODE_PRIVATE)
                        .edit()
                        .putString("gnt_default_settings", jsonSettings)
                        .apply();
            } catch (Exception e) {
                // Any exception thrown while building the JSON or editing preferences is printed
                // and swallowed, so the caller cannot tell that nothing was saved.
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the shared instance without taking the class lock; the volatile field makes the new
     * object visible to later getInstance calls, and passing null makes the next getInstance
     * create a fresh default object.
     */
    public static void setDefaultSettings(DefaultSettings settings) {
        mInstance = settings;
    }

    public String getAccount_id() {
        return account_id;
    }

    /**
     * Protected, and unlike the public setter it swaps a null value for "" and stores it.
     */
    protected String getAndroid_packagename() {
        if (android_packagename == null) {
            android_packagename = "";
        }
        return android_packagename;
    }

    public ColorScheme getAppColorScheme() {
        return appColorScheme;
    }

    /**
     * Returns "" instead of null and writes it back, so later reads and any JSON saved afterwards
     * see the empty string.
     */
    public String getAppIcon() {
        if (appicon == null) {
            appicon = "";
        }
        return appicon;
    }

    public String getAppImage() {
        return appimage;
    }

    /**
     * Answers "" for a null field without storing it, so the field itself stays null and is still
     * left out of saved JSON.
     */
    public String getApp_url() {
        return app_url == null ? "" : app_url;
    }

    /**
     * Returned as stored; setAppid(null) makes this return null.
     */
    public String getAppid() {
        return appid;
    }

    public String getAppname() {
        return appname;
    }

    /**
     * Recreates and keeps an AppStores when the field is null, so getAppstores().getAndroid()
     * never returns null; getAndroid adds the same guard one level down.
     */
    public AppStores getAppstores() {
        if (appstores == null) {
            appstores = new AppStores();
        }
        return appstores;
    }

    public String getConfigURL() {
        return configURL;
    }

    /**
     * Returned as stored, with no null replacement; setLanguage checks it for emptiness before
     * using it.
     */
    public String getDefaultLanguage() {
        return defaultlanguage;
    }

    /**
     * Like the other display getters, stores "" when the field is null.
     */
    public String getDisplay_description() {
        if (display_description == null) {
            display_description = "";
        }
        return display_description;
    }

    public String getDisplay_name() {
        if (display_name == null) {
            display_name = "";
        }
        return display_name;
    }

    public String getDisplay_subtitle() {
        if (display_subtitle == null) {
            display_subtitle = "";
        }
        return display_subtitle;
    }

    /**
     * Null becomes "" and is stored, so callers can concatenate the domain without checking.
     */
    public String getExternalDomain() {
        if (externaldomain == null) {
            externaldomain = "";
        }
        return externaldomain;
    }

    /**
     * Returned exactly as set; no default other than the empty initializer.
     */
    public String getFallbackLanguage() {
        return fallbacklanguage;
    }

    public String getGoogle_api_key() {
        return google_api_key;
    }

    public int getId() {
        return id;
    }

    public String getMaster_app_id() {
        return master_app_id;
    }

    /**
     * Unlike most getters here, a null field yields a new MetaInformation that is not stored, so
     * each call returns a different object and edits to it are lost until setMetainformation is
     * used.
     */
    public MetaInformation getMetainformation() {
        return metainformation == null ? new MetaInformation() : metainformation;
    }

    public String getModified() {
        return modified;
    }

    public String getParent_app_id() {
        return parent_app_id;
    }

    public int getRootcontent_id() {
        return rootcontent_id;
    }

    /**
     * Creates and keeps an empty AppSettings on first use, which itself starts with a default
     * Style; this is what lets the getSettings().getStyle().getAppearance() chain in getTopMargin
     * run on a fresh instance.
     */
    public AppSettings getSettings() {
        if (settings == null) {
            settings = new AppSettings();

        }
        return settings;
    }

    /**
     * Answers "" for a null version code without storing it, so the field may still be null
     * afterwards.
     */
    public String getSettingsVersionCode() {
        return settings_version_code == null ? "" : settings_version_code;
    }

    public String getSubscribed() {
        return subscribed;
    }

    /**
     * Starts at 0 and adds ScreenUtils.getToolbarBarHeight(context) only when the navigation bar
     * is shown with opacity at or above zero. Example: navigation_bar_hidden=false with opacity
     * 0.5 returns the toolbar height; navigation_bar_hidden=true returns 0.
     */
    public int getTopMargin(Context context) {
        int margin = 0;
        // Each getter in the chain fills in a missing object, so this yields an Appearance even on
        // a fresh instance.
        final Appearance appearance = getSettings()
                .getStyle()
                .getAppearance();
        getSettings()
                .getStyle()
                .getAppearance()
                .isStatus_bar_hidden();

        // A hidden navigation bar adds nothing and wins over the opacity test, even when the
        // opacity is also non-negative.
        if (appearance.isNavigation_bar_hidden()) {
            margin = margin + 0;
        } else if (appearance.getNavigationbar_opacity() >= 0) {
            margin = margin + ScreenUtils.getToolbarBarHeight(context);
        }
        return margin;
    }

    /**
     * Computes the margin with the same steps and branches as getTopMargin(Context), reading the
     * same Appearance.
     */
    public int getTopMargin(Context context, boolean b) {
        int margin = 0;
        final Appearance appearance = getSettings()
                .getStyle()
                .getAppearance();
        getSettings()
                .getStyle()
                .getAppearance()
                .isStatus_bar_hidden();

        if (appearance.isNavigation_bar_hidden()) {
            margin = margin + 0;
        } else if (appearance.getNavigationbar_opacity() >= 0) {
            margin = margin + ScreenUtils.getToolbarBarHeight(context);
        }
        return margin;
    }

    public String getType() {
        return type;
    }

    public String getVersion_name() {
        return version_name;
    }

    public String getVirtual_user_key() {
        return virtual_user_key;
    }

    /**
     * Private; only setLanguage reads the flag through it.
     */
    private boolean isAutoLanguage() {
        return autolanguage;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    /**
     * Accepts null; getAndroid_packagename later turns it into "".
     */
    public void setAndroid_packagename(String android_packagename) {
        this.android_packagename = android_packagename;
    }

    /**
     * Accepts null, and getAppColorScheme then returns null, since that getter has no default.
     */
    public void setAppColorScheme(ColorScheme appColorScheme) {
        this.appColorScheme = appColorScheme;
    }

    public void setAppImage(String image) {
        this.appimage = image;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public void setAppicon(String appicon) {
        this.appicon = appicon;
    }

    public void setAppid(String app_id) {
        this.appid = app_id;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    /**
     * Accepts null; getAppstores then replaces it with a new empty AppStores on the next read.
     */
    public void setAppstores(AppStores appstores) {
        this.appstores = appstores;
    }

    public void setAutoLanguage(boolean autolanguage) {
        this.autolanguage = autolanguage;
    }

    public void setConfigURL(String configURL) {
        this.configURL = configURL;
    }

    public void setDefaultLanguage(String defaultlanguage) {
        this.defaultlanguage = defaultlanguage;
    }

    public void setDisplay_description(String display_description) {
        this.display_description = display_description;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public void setDisplay_subtitle(String display_subtitle) {
        this.display_subtitle = display_subtitle;
    }

    public void setExternalDomain(String externaldomain) {
        this.externaldomain = externaldomain;
    }

    public void setFallbackLanguage(String fallbacklanguage) {
        this.fallbacklanguage = fallbacklanguage;
    }

    public void setGoogle_api_key(String google_api_key) {
        this.google_api_key = google_api_key;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Forces the app locale to defaultlanguage when automatic language is off and a default
     * language is set; otherwise it leaves the configuration untouched. A null Resources returns
     * at once.
     */
    public void setLanguage(Resources resources) {
        if (resources == null) {
            return;
        }
        // Example: autolanguage=false with defaultlanguage="de" sets the locale to new
        // Locale("de"); autolanguage=true, or defaultlanguage="", changes nothing.
        if (!isAutoLanguage() && !getDefaultLanguage().isEmpty()) {
            String lang = defaultlanguage;
            // The Configuration returned here is changed in place and then passed back through
            // updateConfiguration with the current display metrics, so later resource lookups on
            // this Resources object use the new locale.
            Configuration config = resources.getConfiguration();
            config.locale = new Locale(lang);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    public void setMaster_app_id(String master_app_id) {
        this.master_app_id = master_app_id;
    }

    /**
     * Accepts null; getMetainformation then hands out an unstored default each time.
     */
    public void setMetainformation(MetaInformation metainformation) {
        this.metainformation = metainformation;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public void setParent_app_id(String parentId) {
        this.parent_app_id = parentId;
    }

    public void setRootcontent_id(int rootcontent_id) {
        this.rootcontent_id = rootcontent_id;
    }

    /**
     * Accepts null; the next getSettings call then creates and keeps a new empty AppSettings.
     */
    public void setSettings(AppSettings settings) {
        this.settings = settings;
    }

    /**
     * Accepts null; getSettingsVersionCode still reports "" for it.
     */
    public void setSettings_version_code(String code) {
        this.settings_version_code = code;
    }

    public void setSubscribed(String subscribed) {
        this.subscribed = subscribed;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVersion_name(String v_name) {
        this.version_name = v_name;
    }

    public void setVirtual_user_key(String virtual_user_key) {
        this.virtual_user_key = virtual_user_key;
    }

    /**
     * Reads the raw fields rather than the null-guarding getters, so a null field prints as null;
     * metainformation and appstores print through their own toString.
     */
    @Override
    public String toString() {
        return "GNTDefaultSettings{" + "activity=" + context + ", configURL='"
                + configURL + '\'' + ", parent_app_id='" + parent_app_id + '\''
                + ", account_id='" + account_id + '\'' + ", master_app_id='"
                + master_app_id + '\'' + ", appid='" + appid + '\''
                + ", google_api_key='" + google_api_key + '\''
                + ", subscribed='" + subscribed + '\'' + ", type='" + type
                + '\'' + ", appname='" + appname + '\'' + ", appicon='"
                + appicon + '\'' + ", modified='" + modified + '\'' + ", id='"
                + id + '\'' + ", display_name='" + display_name + '\''
                + ", display_description='" + display_description + '\''
                + ", android_packagename='" + android_packagename + '\''
                + ", version_name='" + version_name + '\''
                + ", virtual_user_key='" + virtual_user_key + '\''
                + ", app_url='" + app_url + '\'' + ", display_subtitle='"
                + display_subtitle + '\'' + ", metainformation="
                + metainformation + ", appColorScheme=" + appColorScheme
                + ", appstores=" + appstores + '}';
    }

    public enum ColorScheme {
        @SerializedName("light")
        LIGHT,
        @SerializedName("dark")
        DARK,
        @SerializedName("black")
        BLACK,
        @SerializedName("white")
        WHITE
    }

    /**
     * JSON names are "flat", "radialGradient" and "image"; the mixed case of the second must match
     * exactly. Appearance.getBackgroundMode returns FLAT for a null value.
     */
    public enum BackgroundMode {
        @SerializedName("flat")
        FLAT,
        @SerializedName("radialGradient")
        RADIALGRADIENT,
        @SerializedName("image")
        IMAGE
    }

    /**
     * Holds submenu strings; each of its getters swaps null for "" and keeps it, so callers can
     * compare results without null checks.
     */
    public final class SubMenuSettings {
        private String icon = "", title = "", pagetype = "";
        private String subentrytype = "", content_id = "",
                search_query = "";
        private String channel = "";

        public final String getChannel() {
            if (channel == null) {
                channel = "";
            }
            return channel;
        }

        public final String getContent_id() {
            if (content_id == null) {
                content_id = "";
            }
            return content_id;
        }

        public final String getIcon() {
            if (icon == null) {
                icon = "";
            }
            return icon;
        }

        public final String getPagetype() {
            if (pagetype == null) {
                pagetype = "";
            }
            return pagetype;
        }

        public final String getSearch_query() {
            if (search_query == null) {
                search_query = "";
            }
            return search_query;
        }

        public final String getSubentrytype() {
            if (subentrytype == null) {
                subentrytype = "";
            }
            return subentrytype;
        }

        public final String getTitle() {
            if (title == null) {
                title = "";
            }
            return title;
        }

        public final void setChannel(String channel) {
            this.channel = channel;
        }

        public final void setContent_id(String content_id) {
            this.content_id = content_id;
        }

        public final void setIcon(String icon) {
            this.icon = icon;
        }

        public final void setPagetype(String pagetype) {
            this.pagetype = pagetype;
        }

        public final void setSearch_query(String search_query) {
            this.search_query = search_query;
        }

        public final void setSubentrytype(String subentrytype) {
            this.subentrytype = subentrytype;
        }

        public final void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Pairs a type string with the MenuEntry that the entry opens.
     */
    public final class SubMenuEntry {
        private String type = "";
        /**
         * Filled lazily by getSubMenuSettings; Gson maps it under the field name settings, not the
         * accessor name.
         */
        private MenuEntry settings;

        /**
         * The menu entry that this submenu entry opens. Creates and keeps an empty one when none
         * is set, so the result is never null.
         */
        public final MenuEntry getSubMenuSettings() {
            if (settings == null) {
                settings = new MenuEntry();
            }
            return settings;
        }

        /**
         * Stores "" for a null type so later reads agree with the first.
         */
        public final String getType() {
            if (type == null) {
                type = "";
            }
            return type;
        }

        public final void setSubMenuSettings(MenuEntry settings) {
            this.settings = settings;
        }

        public final void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Both getters return the stored MenuEntry as is, so either may be null until set;
     * AppSettings.getLegal only guarantees that the Legal object itself exists.
     */
    public final class Legal {
        private MenuEntry privacy;

        public final MenuEntry getPrivacy() {
            return privacy;
        }

        public final MenuEntry getTerms() {
            return terms;
        }

        public final void setPrivacy(MenuEntry privacy) {
            this.privacy = privacy;
        }

        public final void setTerms(MenuEntry terms) {
            this.terms = terms;
        }

        /**
         * Declared after its accessors; Gson maps fields by name, so this placement does not
         * change the JSON key terms.
         */
        private MenuEntry terms;
    }

    /**
     * Its package-private fields appear in JSON as display_name, display_subtitle and
     * display_description, while the setters use camel-case names; DefaultSettings keeps its own
     * separate copies of these three values.
     */
    public final class MetaInformation {
        String display_name = "Demoapp";
        String display_subtitle = "", display_description = "";

        /**
         * Stores "" for null, matching the other two getters of this class.
         */
        public final String getDisplayDescription() {
            if (display_description == null) {
                display_description = "";
            }
            return display_description;
        }

        public final String getDisplaySubtitle() {
            if (display_subtitle == null) {
                display_subtitle = "";
            }
            return display_subtitle;
        }

        public final String getDisplay_name() {
            if (display_name == null) {
                display_name = "";
            }
            return display_name;
        }

        public final void setDisplayDescription(String display_description) {
            this.display_description = display_description;
        }

        public final void setDisplayName(String display_name) {
            this.display_name = display_name;
        }

        public final void setDisplaySubtitle(String display_subtitle) {
            this.display_subtitle = display_subtitle;
        }

        /**
         * Builds the string from the raw fields, so a null value prints as null.
         */
        @Override
        public final String toString() {
            return "GNTMetaInformation{" + "display_name='"
                    + display_name + "'" + "display_subtitle='"
                    + display_subtitle + "'" + "display_description='"
                    + display_description + "'" + '}';
        }
    }

    /**
     * Describes one menu item. Most string fields default to "", and the guarding getters store ""
     * back for null, but getChannel, getItem_id, getParent_app_id, getPostId, getRoot_content_id,
     * getSearch_query, getSubentrytype and getSubMenu return the field unchanged and can give
     * null.
     */
    public class MenuEntry {
        /**
         * Default value for fallback; getFallback maps a null field to "", not to this constant,
         * so code comparing against FALLBACK_NONE must also handle "".
         */
        public static final String FALLBACK_NONE = "none";
        /**
         * Second named fallback value; setFallback accepts any string, so neither constant is
         * enforced.
         */
        public static final String FALLBACK_QR = "wsqrinvite";
        private int position = 0;
        /**
         * Exposed as isModule() and set through setIsModule; Java allows the field and the method
         * to share this name.
         */
        private boolean isModule = false;
        private String icon = "", pagetype = "", content_id = "",
                container_id = "";

        private String post_id = "", item_id = "", parent_app_id = "",
                title = "";
        private String subentrytype = "", root_content_id = "",
                search_query = "";
        private String url = "";
        private String channel = "";
        private String contenttype = "";
        private String app_id = "";
        /**
         * Kept as the raw string from the data; getCurrentDateTime returns it without parsing.
         */
        private String push_notify_current_date_time = "";
        private boolean addtohotbar = false, push_notify_badge_state_new = false;
        private String display_title = "";
        private String display_icon = "";
        private boolean rebrand = false;
        private String fallback = FALLBACK_NONE;
        /**
         * Has no initializer, so it starts at 0 like points and position.
         */
        private int featured;
        private String body = "";
        private String display_time = "";
        private boolean is_marked = false;
        private boolean branded = false;
        private String type = "";
        private String apptype = "";
        private String wizard = "";
        private String redeem = "";
        private int points = 0;
        private boolean silent = false;
        private String key = "";
        private boolean system = false;

        private String messagekey = "";
        private String message = "";

        private String termsid = "";
        private boolean login_required = false;
        /**
         * Has no initializer and getSubMenu has no null guard, so an entry without submenu data
         * returns null rather than an empty array.
         */
        private SubMenuEntry[] submenuentries;

        private String search_tag = "";

        /**
         * Stores "" for null so repeated calls and saved JSON agree.
         */
        public String getAppId() {
            if (app_id == null) {
                app_id = "";
            }
            return app_id;
        }

        public String getAppType() {
            if (apptype == null) {
                apptype = "";
            }
            return apptype;
        }

        public String getBody() {
            if (body == null) {
                body = "";
            }
            return body;
        }

        /**
         * Returns the field directly, so a null set through setChannel comes back as null.
         */
        public String getChannel() {
            return channel;
        }

        public String getContainer_id() {
            if (container_id == null) {
                container_id = "";
            }
            return container_id;
        }

        public String getContentType() {
            if (contenttype == null) {
                contenttype = "";
            }
            return contenttype;
        }

        public String getContent_id() {
            if (content_id == null) {
                content_id = "";
            }
            return content_id;
        }

        public String getCurrentDateTime() {
            if (push_notify_current_date_time == null) {
                push_notify_current_date_time = "";
            }
            return push_notify_current_date_time;
        }

        public String getDisplayIcon() {
            if (display_icon == null) {
                display_icon = "";
            }
            return display_icon;
        }

        public String getDisplayTime() {
            if (display_time == null) {
                display_time = "";
            }
            return display_time;
        }

        public String getDisplayTitle() {
            if (display_title == null) {
                display_title = "";
            }
            return display_title;
        }

        /**
         * Turns null into "" and stores it, so after a null the entry reports "" rather than
         * FALLBACK_NONE.
         */
        public String getFallback() {
            if (fallback == null) {
                fallback = "";
            }
            return fallback;
        }

        public int getFeatured() {
            return featured;
        }

        public String getIcon() {
            if (icon == null) {
                icon = "";
            }
            return icon;
        }

        public String getItem_id() {
            return item_id;
        }

        public String getKey() {
            if (key == null) {
                key = "";
            }
            return key;
        }

        public String getMessage() {
            if (message == null) {
                message = "";
            }
            return message;
        }

        public String getMessageKey() {
            if (messagekey == null) {
                messagekey = "";
            }
            return messagekey;
        }

        public String getPagetype() {
            if (pagetype == null) {
                pagetype = "";
            }
            return pagetype;
        }

        public String getParent_app_id() {
            // No null guard, unlike most string getters in this class.
            return parent_app_id;
        }

        public int getPoints() {
            return points;
        }

        public int getPosition() {
            return position;
        }

        public String getPostId() {
            return post_id;
        }

        public String getRedeem() {
            if (redeem == null) {
                redeem = "";
            }
            return redeem;
        }

        public String getRoot_content_id() {
            return root_content_id;
        }

        public String getSearch_query() {
            return search_query;
        }

        public String getSearch_tag() {
            if (search_tag == null) {
                search_tag = "";
            }
            return search_tag;
        }

        public SubMenuEntry[] getSubMenu() {
            // Returns the stored array itself, so changes to its elements by a caller show up in
            // this entry.
            return submenuentries;
        }

        public String getSubentrytype() {
            return subentrytype;
        }

        public String getTermsID() {
            if (termsid == null) {
                termsid = "";
            }
            return termsid;
        }

        public String getTitle() {
            if (title == null) {
                title = "";
            }
            return title;
        }

        public String getType() {
            if (type == null) {
                type = "";
            }
            return type;
        }

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public String getWizard() {
            if (wizard == null) {
                wizard = "";
            }
            return wizard;
        }

        public boolean isAddtohotbar() {
            return addtohotbar;
        }

        /**
         * Reads push_notify_badge_state_new, the field setBadgeStateNew writes.
         */
        public boolean isBadgeStateNew() {
            return push_notify_badge_state_new;
        }

        public boolean isBranded() {
            return branded;
        }

        public boolean isLoginRequired() {
            return login_required;
        }

        public boolean isMarked() {
            return is_marked;
        }

        public boolean isModule() {
            return isModule;
        }

        public boolean isRebrand() {
            return rebrand;
        }

        public boolean isSilent() {
            return silent;
        }

        public boolean isSystem() {
            return system;
        }

        public void setAddtohotbar(boolean addtohotBar) {
            this.addtohotbar = addtohotBar;
        }

        public void setAppId(String app_id) {
            this.app_id = app_id;
        }

        public void setAppType(String apptype) {
            this.apptype = apptype;
        }

        public void setBadgeStateNew(boolean badge_state_new) {
            this.push_notify_badge_state_new = badge_state_new;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setContainer_id(String container_id) {
            this.container_id = container_id;
        }

        public void setContentType(String contenttype) {
            this.contenttype = contenttype;
        }

        public void setContent_id(String content_id) {
            this.content_id = content_id;
        }

        public void setCurrentDateTime(String push_notify_current_date_time) {
            this.push_notify_current_date_time = push_notify_current_date_time;
        }

        public void setDisplayIcon(String display_icon) {
            this.display_icon = display_icon;
        }

        public void setDisplayTime(String display_time) {
            this.display_time = display_time;
        }

        public void setDisplayTitle(String display_title) {
            this.display_title = display_title;
        }

        public void setFallback(String fallback) {
            this.fallback = fallback;
        }

        public void setFeatured(int featured) {
            this.featured = featured;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setIsBranded(boolean isBranded) {
            this.branded = isBranded;
        }

        public void setIsMarked(boolean ismarked) {
            this.is_marked = ismarked;
        }

        public void setIsModule(boolean isModule) {
            this.isModule = isModule;
        }

        public void setIsRebrand(boolean rebrand) {
            this.rebrand = rebrand;
        }

        public void setItem_id(String item_id) {
            this.item_id = item_id;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setLoginRequired(boolean isLoginRequired) {
            this.login_required = isLoginRequired;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setMessageKey(String messagekey) {
            this.messagekey = messagekey;
        }

        public void setPagetype(String pagetype) {
            this.pagetype = pagetype;
        }

        public void setParent_app_id(String parent_app_id) {
            this.parent_app_id = parent_app_id;
        }

        public void setPoints(int points) {
            this.points = points;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setPostId(String post_id) {
            this.post_id = post_id;
        }

        public void setRedeem(String redeem) {
            this.redeem = redeem;
        }

        public void setRoot_content_id(String root_content_id) {
            this.root_content_id = root_content_id;
        }

        public void setSearch_query(String search_query) {
            this.search_query = search_query;
        }

        /**
         * Writes search_tag even though the parameter is named key; the separate key field is
         * changed only by setKey.
         */
        public void setSearch_tag(String key) {
            this.search_tag = key;
        }

        public void setSilent(boolean silent) {
            this.silent = silent;
        }

        public void setSubMenu(SubMenuEntry[] menu) {
            this.submenuentries = menu;
        }

        public void setSubentrytype(String subentrytype) {
            this.subentrytype = subentrytype;
        }

        public void setSystem(boolean system) {
            this.system = system;
        }

        public void setTermsID(String termsID) {
            this.termsid = termsID;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setWizard(String wizard) {
            this.wizard = wizard;
        }

        /**
         * Reads the raw fields, not the null-guarding getters, so a field that is null prints as
         * null.
         */
        @Override
        public String toString() {
            return "Menu {" + "pagetype=" + pagetype + "'content_id="
                    + content_id + "'" + "channel=" + channel + "'" + "item_id="
                    + item_id + "'container_id=" + container_id + "'post_id="
                    + post_id + "'title=" + title + "'parent_app_id="
                    + parent_app_id + "'subentrytype=" + subentrytype
                    + "'contenttype=" + contenttype + "'app_id=" + app_id
                    + "'push_notify_current_date_time="
                    + push_notify_current_date_time
                    + "'push_notify_badge_state_new="
                    + push_notify_badge_state_new + "'display_title="
                    + display_title + "'display_icon=" + display_icon
                    + "'rebrand=" + rebrand + "'fallback=" + fallback
                    + "'featured=" + featured + "'body=" + body
                    + "'display_time=" + display_time + "'is_marked="
                    + is_marked + "'branded=" + branded + "'" + "type=" + type
                    + "'apptype=" + apptype + "'wizard=" + wizard + "'redeem="
                    + redeem + "'silent=" + silent + "'" + "key=" + key
                    + "'system=" + system + "'" + "login_required="
                    + login_required + "'search_tag=" + search_tag + "'}";
        }
    }

    /**
     * Holds colors as strings and turns each into an Android color int on every read, with a fixed
     * fallback per color; nothing is cached, so a setter takes effect on the next getter call.
     */
    public static final class AppColors {
        /**
         * All start empty, which means the fallback in each getter and false from hasRemoteColors.
         */
        String dark_primary_color = "",
                primary_color = "",
                light_primary_color = "",
                text_icons_color = "",
                accent_color = "",
                primary_text_color = "",
                secondary_text_color = "",
                divider_color = "";
        /**
         * Counted by hasRemoteColors, unlike the three ad colors declared next.
         */
        String text_hint_color = "";
        String ad_background_color = "", // Ad background Color
                ad_primary_text_color = "",
                ad_secondary_text_color = "";

        /**
         * Passes color to Color.parseColor, which accepts forms such as "#RRGGBB" and "#AARRGGBB";
         * a null or empty value, or any Throwable from parsing, returns the fallback instead.
         * Example: "#FF0000" gives 0xFFFF0000, while "red-ish" throws and yields the fallback.
         */
        private int parseColor(final String color, final String fallback) {
            try {
                if (color == null || color.isEmpty()) {
                    return Color.parseColor(fallback);
                }
                return Color.parseColor(color);
            } catch (Throwable e) {
                // The fallback is parsed here outside any guard, so it must be a valid color
                // string; every fallback passed below is a #RRGGBB literal.
                return Color.parseColor(fallback);
            }
        }

        /**
         * An empty or malformed accent_color gives the fixed fallback, parsed as an opaque color.
         */
        public final int getAccent_color() {

            return parseColor(accent_color, "#CDDC39");
        }

        /**
         * Unlike the non-ad colors, the three ad colors are read only through their own getters
         * and never affect hasRemoteColors.
         */
        public final int getAd_background_Color() {
            return parseColor(ad_background_color, "#3d3838");
        }

        public final int getAd_primary_text_color() {
            return parseColor(ad_primary_text_color, "#FFFFFF");
        }

        public final int getAd_secondary_text_color() {

            return parseColor(ad_secondary_text_color, "#FFFFFF");
        }

        public final int getDark_primary_color() {

            return parseColor(dark_primary_color, "#455A64");
        }

        public final int getDivider_color() {

            return parseColor(divider_color, "#6B6B6B");
        }

        public final int getLight_primary_color() {

            return parseColor(light_primary_color, "#CFD8DC");
        }

        public final int getPrimary_color() {

            return parseColor(primary_color, "#607D8B");
        }

        public final int getPrimary_text_color() {

            return parseColor(primary_text_color, "#212121");
        }

        public final int getSecondary_text_color() {

            return parseColor(secondary_text_color, "#727272");
        }

        public final int getText_hint_color() {

            return parseColor(text_hint_color, "#B6B6B6");
        }

        public final int getText_icons_color() {

            return parseColor(text_icons_color, "#FFFFFF");
        }

        /**
         * True when at least one of the nine non-ad color strings is non-empty. Example: only
         * accent_color="#000000" gives true; all nine empty gives false even when ad colors are
         * set.
         */
        public final boolean hasRemoteColors() {
            return !(dark_primary_color.isEmpty()
                    && primary_color.isEmpty()
                    && light_primary_color.isEmpty()
                    && text_icons_color.isEmpty()
                    && accent_color.isEmpty()
                    && primary_text_color.isEmpty()
                    && secondary_text_color.isEmpty()
                    && divider_color.isEmpty()
                    && text_hint_color.isEmpty());
        }

        public final void setAccent_color(String accent_color) {
            this.accent_color = accent_color;
        }

        /**
         * Note the capital P in this setter name; it still writes ad_primary_text_color.
         */
        public final void setAd_Primary_text_color(String ad_primary_text_color) {
            this.ad_primary_text_color = ad_primary_text_color;
        }

        public final void setAd_background_color(String ad_background_color) {
            this.ad_background_color = ad_background_color;
        }

        public final void setAd_secondary_text_color(
                String ad_secondary_text_color) {
            this.ad_secondary_text_color = ad_secondary_text_color;
        }

        public final void setDark_primary_color(String dark_primary_color) {
            this.dark_primary_color = dark_primary_color;
        }

        public final void setDivider_color(String divider_color) {
            this.divider_color = divider_color;
        }

        public final void setLight_primary_color(String light_primary_color) {
            this.light_primary_color = light_primary_color;
        }

        public final void setPrimary_color(String primary_color) {
            this.primary_color = primary_color;
        }

        public final void setPrimary_text_color(String primary_text_color) {
            this.primary_text_color = primary_text_color;
        }

        public final void setSecondary_text_color(String secondary_text_color) {
            this.secondary_text_color = secondary_text_color;
        }

        public final void setText_hint_color(String text_hint_color) {
            this.text_hint_color = text_hint_color;
        }

        public final void setText_icons_color(String text_icons_color) {
            this.text_icons_color = text_icons_color;
        }

        /**
         * Prints the raw strings, so an empty value shows as '' rather than as the fallback color.
         */
        @Override
        public final String toString() {
            return "GNTAppColors{" + "dark_primary_color='"
                    + dark_primary_color + '\'' + ", primary_color='"
                    + primary_color + '\'' + ", primary_text_color='"
                    + primary_text_color + '\'' + ", text_hint_color='"
                    + text_hint_color + '\'' + ", light_primary_color='"
                    + light_primary_color + '\'' + ", divider_color='"
                    + divider_color + '\'' + ", secondary_text_color='"
                    + secondary_text_color + '\'' + ", accent_color='"
                    + accent_color + '\'' + ", text_icons_color='"
                    + text_icons_color + '\'' + ", ad_background_color='"
                    + ad_background_color + '\'' + ", ad_primary_text_color='"
                    + ad_primary_text_color + '\''
                    + ", ad_secondary_text_color='"
                    + ad_secondary_text_color
                    + '\'' + '}';
        }
    }

    /**
     * Stores font file names with defaults; the getters return them unchanged, so a null passed to
     * a setter comes back as null.
     */
    public static final class AppFonts {
        String android_primary_font_type = "lato.ttf",
                android_primary_font_type_bold = "lato_bold.ttf",
                android_secondary_font_type = "lato.ttf",
                android_secondary_font_type_bold = "lato_bold.ttf";

        public final String getPrimaryFont() {

            return android_primary_font_type;
        }

        public final String getPrimaryFontBold() {

            return android_primary_font_type_bold;
        }

        public final String getSecondaryFont() {

            return android_secondary_font_type;
        }

        public final String getSecondaryFontBold() {

            return android_secondary_font_type_bold;
        }

        public final void setPrimaryFont(String primaryFont) {
            this.android_primary_font_type = primaryFont;
        }

        public final void setPrimaryFontBold(String primaryFontBold) {
            this.android_primary_font_type_bold = primaryFontBold;
        }

        public final void setSecondaryFont(String secondaryFont) {
            this.android_secondary_font_type = secondaryFont;
        }

        public final void setSecondaryFontBold(String secondaryFontBold) {
            this.android_secondary_font_type_bold = secondaryFontBold;
        }

        @Override
        public final String toString() {
            return "GNTAppFonts{" + "primaryFont='"
                    + android_primary_font_type + '\'' + ", primaryFontBold='"
                    + android_primary_font_type_bold + '\''
                    + ", secondaryFont='" + android_secondary_font_type + '\''
                    + ", secondaryFontBold='"
                    + android_secondary_font_type_bold + '\'' + '}';
        }
    }

    /**
     * Android store entry; both string getters swap null for "" and store it.
     */
    public final class AndroidAppStore {
        private String android_package_name = "";
        private boolean enable_google_app_indexing = false;
        private String store_version = "";

        public final String getAndroid_package_name() {
            if (android_package_name == null) {
                android_package_name = "";
            }
            return android_package_name;
        }

        public final String getStoreVersion() {
            if (store_version == null) {
                store_version = "";
            }
            return store_version;
        }

        /**
         * A plain boolean, false until set or read from data.
         */
        public final boolean isEnable_google_app_indexing() {
            return enable_google_app_indexing;
        }

        public final void setAndroid_package_name(String android_package_name) {
            this.android_package_name = android_package_name;
        }

        public final void setEnable_google_app_indexing(
                boolean enable_google_app_indexing) {
            this.enable_google_app_indexing = enable_google_app_indexing;
        }

        public final void setStoreVersion(String storeVersion) {
            this.store_version = storeVersion;
        }

        @Override
        public final String toString() {
            return "GNTAppStoreAndroid{" + "android_package_name='"
                    + android_package_name + '\''
                    + ", enable_google_app_indexing="
                    + enable_google_app_indexing + ", store_version="
                    + store_version + '}';
        }
    }

    /**
     * Wraps the Android store entry; once getAndroid has created one, saved JSON contains it as an
     * object rather than leaving it out.
     */
    public final class AppStores {
        private AndroidAppStore android;

        public final AndroidAppStore getAndroid() {
            if (android == null) {
                android = new AndroidAppStore();
            }
            return android;
        }

        public final void setAndroid(AndroidAppStore android) {
            this.android = android;
        }

        @Override
        public final String toString() {
            // Reads the raw field, so an entry never requested through getAndroid prints as null.
            return "GNTAppStores{" + "android=" + android + '}';
        }
    }

    /**
     * Package-private fields let code in this package set values directly. getColor_scheme and
     * getBackgroundMode substitute LIGHT and FLAT for null without storing them,
     * getBackgroundImage stores "" for null, and the other getters return fields as stored.
     */
    public static final class Appearance {
        ColorScheme color_scheme = ColorScheme.LIGHT;
        boolean status_bar_hidden = false,
                navigation_bar_hidden = false,
                hot_bar_hidden = false;
        /**
         * Both opacities default to 1.0; a navigationbar_opacity of 0 or more counts as a shown
         * bar for the top-margin rule.
         */
        double navigationbar_opacity = 1.0, hotbar_opacity = 1.0;
        boolean sidebar_hidden = false;
        boolean is_fullscreen = false;
        private String background_image = "";
        boolean blur_mode = false;
        BackgroundMode backgroundmode = BackgroundMode.FLAT;
        /**
         * Separate from the two bar opacities; stored and returned with no range check.
         */
        double opacity = 1.0;

        public final String getBackgroundImage() {
            if (background_image == null) {
                background_image = "";
            }
            return background_image;
        }

        public final BackgroundMode getBackgroundMode() {
            // The FLAT default is not written back, so the field can stay null and be left out of
            // saved JSON.
            return backgroundmode == null ? BackgroundMode.FLAT : backgroundmode;
        }

        public final ColorScheme getColor_scheme() {
            return color_scheme == null ? ColorScheme.LIGHT : color_scheme;
        }

        public final double getHotbar_opacity() {
            return hotbar_opacity;
        }

        /**
         * Read by hasTopMargin and getTopMargin, where a negative value gives no top margin.
         */
        public final double getNavigationbar_opacity() {
            return navigationbar_opacity;
        }

        public final double getOpacity() {
            return opacity;
        }

        public final boolean isBlurMode() {
            return blur_mode;
        }

        public final boolean isHot_bar_hidden() {
            return hot_bar_hidden;
        }

        /**
         * Checked first by hasTopMargin and getTopMargin; true there means no toolbar margin
         * regardless of opacity.
         */
        public final boolean isNavigation_bar_hidden() {
            return navigation_bar_hidden;
        }

        public final boolean isSidebar_hidden() {
            return sidebar_hidden;
        }

        public final boolean isStatus_bar_hidden() {
            return status_bar_hidden;
        }

        public final boolean is_fullscreen() {
            return is_fullscreen;
        }

        public final void setBackgroundImage(String background_image) {
            this.background_image = background_image;
        }

        public final void setBackgroundMode(BackgroundMode backgroundMode) {
            this.backgroundmode = backgroundMode;
        }

        public final void setBlurMode(boolean blur_mode) {
            this.blur_mode = blur_mode;
        }

        public final void setColor_scheme(ColorScheme color_scheme) {

            this.color_scheme = color_scheme;
        }

        public final void setHot_bar_hidden(boolean hot_bar_hidden) {
            this.hot_bar_hidden = hot_bar_hidden;
        }

        public final void setHotbar_opacity(double hotbar_opacity) {
            this.hotbar_opacity = hotbar_opacity;
        }

        public final void setIs_fullscreen(boolean is_fullscreen) {
            this.is_fullscreen = is_fullscreen;
        }

        public final void setNavigation_bar_hidden(boolean navigation_bar_hidden) {
            this.navigation_bar_hidden = navigation_bar_hidden;
        }

        public final void setNavigationbar_opacity(double navigationbar_opacity) {
            this.navigationbar_opacity = navigationbar_opacity;
        }

        public final void setOpacity(double opacity) {
            this.opacity = opacity;
        }

        public final void setSidebar_hidden(boolean sidebar_hidden) {
            this.sidebar_hidden = sidebar_hidden;
        }

        public final void setStatus_bar_hidden(boolean status_bar_hidden) {
            this.status_bar_hidden = status_bar_hidden;
        }

        @Override
        public final String toString() {
            // Prints the raw color_scheme field, so a null shows as null rather than LIGHT.
            return "GNTAppAppearance{" + "color_scheme=" + color_scheme + ", status_bar_hidden="
                    + status_bar_hidden + ", navigation_bar_hidden="
                    + navigation_bar_hidden + ", hot_bar_hidden="
                    + hot_bar_hidden + ", navigationbar_opacity="
                    + navigationbar_opacity + ", hotbar_opacity="
                    + hotbar_opacity + ", sidebar_hidden=" + sidebar_hidden
                    + ", background_image=" + background_image + '}';
        }
    }

    /**
     * Holds the three style parts; each is created up front and re-created by its getter if set to
     * null, so getAppearance, getColors and getFonts never return null.
     */
    public class Style {
        protected Appearance appearance = new Appearance();
        protected AppColors colors = new AppColors();
        AppFonts fonts = new AppFonts();

        public Appearance getAppearance() {
            if (appearance == null) {
                appearance = new Appearance();
            }
            return appearance;
        }

        public AppColors getColors() {
            if (colors == null) {
                colors = new AppColors();
            }
            return colors;
        }

        public AppFonts getFonts() {
            if (fonts == null) {
                fonts = new AppFonts();
            }
            return fonts;
        }

        /**
         * Returns false for a null colors object instead of creating one, so this check does not
         * change state the way getColors does.
         */
        public boolean hasRemoteColors() {
            return colors != null && colors.hasRemoteColors();
        }

        public void setAppearance(Appearance appearance) {
            this.appearance = appearance;
        }

        public void setColors(AppColors colors) {
            this.colors = colors;
        }

        public void setFonts(AppFonts fonts) {
            this.fonts = fonts;
        }

        @Override
        public String toString() {
            // Reads the raw fields, so a part set to null prints as null even though its getter
            // would create it.
            return "GNTStyle [appearance = " + appearance + ", colors = "
                    + colors + ", fonts = " + fonts + "]";
        }
    }

    /**
     * Stores three flags and a RequiredFollow; getRequiredFollow creates and keeps one when
     * missing.
     */
    public final class WorldShakingSettings {
        private boolean login_required = false;
        private boolean politeform = false;
        private boolean appadsenabled = false;
        private RequiredFollow requiredfollow;

        public final RequiredFollow getRequiredFollow() {
            if (requiredfollow == null) {
                requiredfollow = new RequiredFollow();
            }
            return requiredfollow;
        }

        public final boolean isAppadsenabled() {
            return appadsenabled;
        }

        public final boolean isLogin_required() {
            return login_required;
        }

        public final boolean isPoliteForm() {
            return politeform;
        }

        public final void setAppadsenabled(boolean appadsenabled) {
            this.appadsenabled = appadsenabled;
        }

        public final void setLogin_required(boolean login_required) {
            this.login_required = login_required;
        }

        public final void setPoliteForm(boolean politeForm) {
            this.politeform = politeForm;
        }

        public final void setRequiredFollow(RequiredFollow requiredFollow) {
            this.requiredfollow = requiredFollow;
        }

        @Override
        public final String toString() {
            // Reads requiredfollow directly, so one never requested through getRequiredFollow
            // prints as null.
            return "WorldShaking{" + "login_required=" + login_required
                    + "'politeform=" + politeform + "'appadsenabled="
                    + appadsenabled + "'requiredfollow='" + requiredfollow
                    + "'}";
        }
    }

    /**
     * Root of the settings tree held in DefaultSettings.settings; each getter fills a missing part
     * with a new empty object and keeps it, and only style starts non-null.
     */
    public final class AppSettings {
        private Menus menus;
        private Legal legal;
        private String referer;
        /**
         * The only part created up front; menus, legal, referer and worldshaking are filled in by
         * their getters.
         */
        private Style style = new Style();
        private WorldShakingSettings worldshaking;

        public final Legal getLegal() {
            if (legal == null) {
                legal = new Legal();
            }
            return legal;
        }

        public final Menus getMenus() {
            if (menus == null) {
                menus = new Menus();
            }
            return menus;
        }

        /**
         * referer has no initializer, so the first call stores "" in it.
         */
        public final String getReferer() {
            if (referer == null) {
                referer = "";
            }
            return referer;
        }

        public final Style getStyle() {
            if (style == null) {
                style = new Style();
            }
            return style;
        }

        public final WorldShakingSettings getWorldShaking() {
            if (worldshaking == null) {
                worldshaking = new WorldShakingSettings();
            }
            return worldshaking;
        }

        public final void setLegal(Legal legal) {
            this.legal = legal;
        }

        public final void setMenus(Menus menus) {
            this.menus = menus;
        }

        public final void setReferer(String referer) {
            this.referer = referer;
        }

        public final void setStyle(Style style) {
            this.style = style;
        }

        public final void setWorldShaking(WorldShakingSettings worldShaking) {
            this.worldshaking = worldShaking;
        }

        @Override
        public final String toString() {
            // Reads the raw fields, so parts never requested through their getters print as null.
            return "WSAppSettings{"
                    + ", style='" + style + "', menus='" + menus
                    + "', legal='"
                    + legal + "', referer='" + referer + "', worldshaking='"
                    + worldshaking + "'" + "}";
        }
    }

    /**
     * Three lists of menu entries; each getter creates and stores an empty ArrayList when the
     * field is null, so entries added to the returned list stay in this Menus and are saved with
     * it.
     */
    public final class Menus {
        private ArrayList<MenuEntry> invite;
        private ArrayList<MenuEntry> hot;
        private ArrayList<MenuEntry> main;

        public final ArrayList<MenuEntry> getHot() {
            if (hot == null) {
                hot = new ArrayList<>();
            }
            return hot;
        }

        public final ArrayList<MenuEntry> getInvite() {
            if (invite == null) {
                invite = new ArrayList<>();
            }
            return invite;
        }

        public final ArrayList<MenuEntry> getMain() {
            if (main == null) {
                main = new ArrayList<>();
            }
            return main;
        }

        /**
         * Keeps the caller's list itself, so later changes to that list show up here, and null
         * makes getHot create a fresh empty one.
         */
        public final void setHot(ArrayList<MenuEntry> hot) {
            this.hot = hot;
        }

        public final void setInvite(ArrayList<MenuEntry> invite) {
            this.invite = invite;
        }

        public final void setMain(ArrayList<MenuEntry> main) {
            this.main = main;
        }
    }

    /**
     * Holds follow data with no null guards: the string getters may return null, and
     * getAlleadyFollowing returns 0 until set.
     */
    public final class RequiredFollow {
        private int allreadyfollowing;
        private String displaytype;
        private String id, type;

        /**
         * The getter, the setter and the field spell this name differently; Gson maps it as
         * allreadyfollowing, the field name.
         */
        public final int getAlleadyFollowing() {
            return allreadyfollowing;
        }

        public final String getDisplayType() {
            return displaytype;
        }

        public final String getID() {
            return id;
        }

        public final String getType() {
            return type;
        }

        public final void setAllreadyFollowing(int allreadyFollowing) {
            this.allreadyfollowing = allreadyFollowing;
        }

        public final void setDisplayType(String displayType) {
            this.displaytype = displayType;
        }

        public final void setID(String id) {
            this.id = id;
        }

        public final void setType(String type) {
            this.type = type;
        }

        @Override
        public final String toString() {
            // Reads the raw fields, so unset strings print as null.
            return "WorldShaking{type=" + type + "'" + "id="
                    + id + "'" + "allreadyfollowing='" + allreadyfollowing
                    + "'}";
        }
    }
}
