/*
 * Main activity that supplies module fragments to its base class and builds the bottom menu.
 * setUpMenu takes the hot menu list from the settings and inserts one extra entry per configured
 * module, taking each field from parallel resource arrays indexed by module number. It then sizes
 * the fragment array to the final entry count and builds the bottom menu from the same list.
 */
package com.ixlelio.worldshaking;

import android.os.Bundle;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.wsutils.AppSettings;
import com.ixlelio.wsutils.adapters2.ContentActions;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.base.WSWorldShaking;
import com.worldshaking.fantv.R;

import java.util.ArrayList;

public class WorldShaking extends WSWorldShaking {

    private static final String TAG = WorldShaking.class.getName();

    @Override
    public BaseFragment getModule(DefaultSettings.MenuEntry menuEntry) {
        return ModuleFactory.createModule(menuEntry);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setUpMenu hands mActivity to ModuleFactory for its resources, so this must be set before
        // setUpMenu runs.
        mActivity = WorldShaking.this;
    }

    /**
     * Add Modules to the Menu.
     */
    @Override
    public void setUpMenu() {
        int number_of_modules = getResources().getInteger(R.integer.number_of_modules);
        try {
            final ArrayList<DefaultSettings.MenuEntry> hot = mSettings.getSettings().getMenus().getHot();
            ModuleFactory moduleFactory = new ModuleFactory(mActivity);
            if (number_of_modules > 0) {
                for (int i = 0; i < number_of_modules; i++) {
                    DefaultSettings.MenuEntry modulMenuEntry = new AppSettings().new MenuEntry();
                    // The name, icon and sub-entry-type arrays, plus module_positions, are read in
                    // parallel. Each needs at least number_of_modules items, or the index throws.
                    // The catch then skips the rest, leaving mFragments and mBottomMenu unset.
                    modulMenuEntry.setTitle(moduleFactory.resources.getStringArray(R.array.module_names)[i]);
                    modulMenuEntry.setIcon(moduleFactory.resources.getStringArray(R.array.module_icon_names)[i]);
                    modulMenuEntry.setSubentrytype(moduleFactory.resources.getStringArray(R.array.module_sub_entry_types)[i]);
                    modulMenuEntry.setPagetype("extramodule");
                    // Modules are inserted in order into the growing list, so each position counts
                    // against the list as it stands after the earlier inserts.
                    moduleFactory.insertModule(hot, modulMenuEntry, i);
                }
            }
            // Sized only after all inserts, so there is one slot per menu entry, modules included.
            mFragments = new androidx.fragment.app.Fragment[hot.toArray().length];
            mBottomMenu = ContentActions.getCleanedMenu(hot);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
