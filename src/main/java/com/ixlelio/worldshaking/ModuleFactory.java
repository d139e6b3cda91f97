/*
 * Builds and places extra menu modules. createModule turns a menu entry into a fragment.
 * insertModule puts a new entry into a menu list at the 1-based position read from the
 * module_positions integer array, and appends it instead when that position cannot be used.
 */
package com.ixlelio.worldshaking;

import android.app.Activity;
import android.content.res.Resources;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.wsutils.base.BaseFragment;
import com.worldshaking.fantv.R;

import java.util.ArrayList;

class ModuleFactory {

    private final static String TAG = "com.ixlelio.worldshaking.a";
    Resources resources;


    public ModuleFactory(Activity activity) {
        resources = activity.getResources();
    }

    public static BaseFragment createModule(DefaultSettings.MenuEntry entry) {
        // No module implementations are available, so every entry yields null.
        entry.getSubentrytype();
        return null;
    }

    final ArrayList<DefaultSettings.MenuEntry> insertModule(ArrayList<DefaultSettings.MenuEntry> originalArray, DefaultSettings.MenuEntry newEntry, int i) {
        try {
            // Index i picks this module's position, which counts from 1: a value of 3 inserts at
            // list index 2. An i past the array, or a position below 1 or above size+1, throws and
            // falls into the catch.
            int realPos = resources.getIntArray(R.array.module_positions)[i];
            GntLog.debug(TAG, "Module position: " + String.valueOf(realPos));
            originalArray.add(realPos - 1, newEntry);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            GntLog.error(TAG, "Invalid position for module: " + newEntry.getSubentrytype());
            // Valid positions run from 1 to size+1, where size+1 means append. With 4 entries, the
            // message offers 1 to 5.
            int validEnd = originalArray.size() + 1;
            GntLog.error(TAG, "Please choose position between 1 and " + String.valueOf(validEnd));
            originalArray.add(newEntry); // Appending as next subentry
        }
        // The list passed in is changed in place and also returned, so callers may ignore the
        // return value.
        return originalArray;
    }
}
