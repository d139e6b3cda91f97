/*
 * Adds fixed entries to the main menu list held by the shared DefaultSettings singleton, and
 * removes them from it. The Context constructor runs four creators in a fixed order: share,
 * profile settings, return-to-apps, empty. Each creator builds an inner MenuEntry from string
 * resources and hands it to setEntry, which copies it into a DefaultSettings.MenuEntry. Because
 * the shared list is changed in place, entries outlast this builder, and hasEntry keeps a repeat
 * construction from adding an entry whose page type is already present.
 */
package com.ixlelio.wsutils.adapters2;

import android.content.Context;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.branding.BrandingUtils;
import com.ixlelio.wsutils.session.SessionManager;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

public class MainMenuBuilder {

    private static final String TAG = "com.ixlelio.wsutils.d.b";
    public static final String TYPE_SHARE_APP = "share_app";
    public static final String TYPE_RETURN_TO_APPS_LIST = "return_to_apps";
    public static final String TYPE_PROFILE = "profile_settings";
    public static final String TYPE_EMPTY = "empty";

    private Context mContext;
    /**
     * Shared singleton whose main menu list every method reads or mutates directly.
     */
    private DefaultSettings mSettings;

    /**
     * Leaves mContext null and adds no entries, so only removeEntry is useful on such an instance.
     */
    public MainMenuBuilder() {
        mSettings = DefaultSettings.getInstance();
    }

    public MainMenuBuilder(Context context) {
        this.mContext = context;
        mSettings = DefaultSettings.getInstance();
        // Each entry is appended at the end, so new entries follow existing ones in the order of
        // these calls.
        createShareAppEntry();
        createProfileSettingsEntry();
        createReturnToAppsListEntry();
        createEmptyEntry();
    }

    private void createEmptyEntry() {
        if(mContext!=null && !hasEntry(TYPE_EMPTY)) {
            MenuEntry empty = new MenuEntry();

            empty.setTitle(mContext.getString(R.string.empty_entry_title));
            empty.setIcon(mContext.getString(R.string.empty_entry_icon));
            empty.setType(TYPE_EMPTY);

            setEntry(empty);
        }
    }

    private void createProfileSettingsEntry() {
        if(mContext!=null) {
            // Adds the entry for an active session only if it is absent, and removes it for an
            // inactive session; an active session with the entry already present changes nothing.
            if(SessionManager.getInstance().isSessionActive() && !hasEntry(TYPE_PROFILE)) {
                MenuEntry profile = new MenuEntry();

                profile.setTitle(mContext.getString(R.string.profile_settings_title));
                profile.setIcon(mContext.getString(R.string.profile_settings_icon));
                profile.setType(TYPE_PROFILE);

                setEntry(profile);
            } else if(!SessionManager.getInstance().isSessionActive()) {
                removeEntry(TYPE_PROFILE);
            }
        }
    }

    private void createReturnToAppsListEntry() {
        if(mContext!=null && !hasEntry(TYPE_RETURN_TO_APPS_LIST)) {
            final boolean createSetting = mContext.getResources().getBoolean(R.bool.return_to_apps_list);
            // Shows the entry only when the branding app id is non-null and non-empty and the
            // boolean resource is true.
            final boolean showMenuEntry =
                    BrandingUtils.getBrandingAppId(mContext) != null
                    && !BrandingUtils.getBrandingAppId(mContext).isEmpty()
                    && createSetting;

            if(showMenuEntry) {
                MenuEntry returnToAppsList = new MenuEntry();

                returnToAppsList.setTitle(mContext.getString(R.string.app_list_title));
                returnToAppsList.setIcon(mContext.getString(R.string.app_list_icon));
                returnToAppsList.setType(TYPE_RETURN_TO_APPS_LIST);

                setEntry(returnToAppsList);
            }
        }
    }

    private void createShareAppEntry() {
        if(mContext!=null && !hasEntry(TYPE_SHARE_APP)) {
            MenuEntry shareApp = new MenuEntry();

            shareApp.setTitle(mContext.getString(R.string.share_app_title));
            shareApp.setIcon(mContext.getString(R.string.share_app_icon));
            shareApp.setType(TYPE_SHARE_APP);

            setEntry(shareApp);
        }
    }

    /**
     * Compares page types with equals, so a stored entry matches only on the exact type string;
     * with null settings it reports false.
     */
    private boolean hasEntry(String entryType) {
        if(mSettings!=null) {
            List<DefaultSettings.MenuEntry> mainMenu = mSettings.getSettings().getMenus().getMain();

            for (DefaultSettings.MenuEntry entry : mainMenu) {

                if(entry.getPagetype().equals(entryType)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Copies title, icon and type into a new DefaultSettings.MenuEntry; with null settings nothing
     * is added.
     */
    private void setEntry(MenuEntry menuEntry) {
        if(mSettings!=null) {
            DefaultSettings.MenuEntry entry = new DefaultSettings().new MenuEntry();

            entry.setTitle(menuEntry.getTitle());
            entry.setIcon(menuEntry.getIcon());
            entry.setPagetype(menuEntry.getType());

            // A negative position, including the -1 default, appends; otherwise List.add inserts
            // at that index and shifts later entries down, and an index above the list size throws
            // IndexOutOfBoundsException.
            if(menuEntry.getPosition() < 0) {
                mSettings.getSettings().getMenus().getMain().add(entry);
            } else {
                mSettings.getSettings().getMenus().getMain().add(menuEntry.getPosition(), entry);
            }
        }
    }

    /**
     * Removes every entry with a matching page type, not just the first, so duplicates are cleared
     * too.
     */
    public void removeEntry(String entryType) {
        Iterator<DefaultSettings.MenuEntry> iter = mSettings.getSettings().getMenus().getMain().iterator();
        try {
            while(iter.hasNext()){
                DefaultSettings.MenuEntry entry = iter.next();

                if(entry.getPagetype().equals(entryType)){
                    // Removing through the iterator allows deletion during traversal; removing
                    // from the list directly inside this loop would cause a
                    // ConcurrentModificationException.
                    iter.remove();
                }
            }
        } catch (ConcurrentModificationException e) {
            // A concurrent change to the list ends the scan early, possibly leaving matching
            // entries in place.
            e.printStackTrace();
        }
    }

    /**
     * Plain holder whose values setEntry copies; its position defaults to -1, meaning append.
     */
    final class MenuEntry {

        private String mTitle;
        private String mIcon;
        private String mType;
        private int mPosition;

        public MenuEntry() {
            mTitle = "";
            mIcon = "";
            mType = "";
            mPosition = -1;
        }

        public final String getIcon() {
            // Getters turn a null field into an empty string on read, so a setter given null still
            // yields "" to setEntry.
            if (mIcon == null) {
                mIcon = "";
            }

            return mIcon;
        }

        public final int getPosition() {
            return mPosition;
        }

        public final String getTitle() {
            if (mTitle == null) {
                mTitle = "";
            }

            return mTitle;
        }

        public final String getType() {
            if (mType == null) {
                mType = "";
            }

            return mType;
        }

        public final void setIcon(String icon) {
            mIcon = icon;
        }

        public final void setPosition(int position) {
            mPosition = position;
        }

        public final void setTitle(String title) {
            mTitle = title;
        }

        public final void setType(String type) {
            mType = type;
        }
    }
}
