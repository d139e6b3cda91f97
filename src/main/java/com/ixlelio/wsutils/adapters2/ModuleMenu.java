package com.ixlelio.wsutils.adapters2;

import android.app.Activity;
import android.content.res.Resources;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.AppSettings;
import com.ixlelio.wsutils.base.BaseFragment;

import java.util.ArrayList;

/**
 *
 * Simple class that contains all the {@link DefaultSettings.MenuEntry} that should be shown as modules
 */
public class ModuleMenu {

	private static final String TAG = "c";

	private Resources mResources;

	public ModuleMenu(Activity activity) {
		mResources = activity.getResources();
	}

	/**
	 * Select the right module by checking the menu entry's sub entry type
	 *
	 * @param menuEntry
	 * @return - the right module
	 */
	public static BaseFragment getModule(DefaultSettings.MenuEntry menuEntry) {
        return getModule(menuEntry.getSubentrytype());
	}

    private static BaseFragment getModule(String subentrytype) {
		return null;
    }

	/**
	 * @return - String Array with all module icon names
	 */
	private String[] getModuleIconNames() {
		return mResources.getStringArray(R.array.module_icon_names);
	}

	/**
	 * @return - String Array with all module names
	 */
	private String[] getModuleNames() {
		return mResources.getStringArray(R.array.module_names);
	}

	/**
	 * @return - int Array with all module positions
	 */
	private int[] getModulePositions() {
		// Positions are 1-based and belong to the module at the same index.
		return mResources.getIntArray(R.array.module_positions);
	}

	/**
	 * @return - String Array with all module sub entry types
	 */
	private String[] getModuleSubEntryTypes() {
		return mResources.getStringArray(R.array.module_sub_entry_types);
	}

	/**
	 * Set a module at a specific position in the menu
	 *
	 * @param menuEntries
	 * @param module
	 * @param index
	 * @return - {@link ArrayList} with the new module as {@link DefaultSettings.MenuEntry}
	 */
	private ArrayList<DefaultSettings.MenuEntry> setModuleAtPosition(ArrayList<DefaultSettings.MenuEntry> menuEntries, DefaultSettings.MenuEntry module, int index) {
		// Position p goes to index p - 1. With 3 entries, p = 2 makes the module the second entry.
		// A missing position or p outside 1 to 4 appends it instead.
		try {
			int pos = getModulePositions()[index];
			
			GntLog.d(TAG, "Module position: " + pos); //$NON-NLS-1$

			menuEntries.add(pos - 1, module);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();

			GntLog.e(TAG, "Invalid position for module: " + module.getSubentrytype()); //$NON-NLS-1$

			// Appending is also position size + 1, so it is the top valid value.
			int maxPossibleVal = menuEntries.size() + 1;
			GntLog.e(TAG, "Please choose position between 1 and " + maxPossibleVal); //$NON-NLS-1$

			menuEntries.add(module);
		}
		
		return menuEntries;
	}

	/**
	 * Loops through all the arrays and fills the menu accordingly
	 * 
	 * @param menuEntries
	 * @param menuEntryCount
	 *            - amount of modules
	 * @return - {@link ArrayList} with all the menu entries containing also the
	 *         new modules
	 */
	public ArrayList<DefaultSettings.MenuEntry> getModuleMenuEntries(ArrayList<DefaultSettings.MenuEntry> menuEntries, int menuEntryCount) {
		// menuEntryCount must not exceed the names, icons or sub entry types arrays, since those
		// lookups are not caught. Modules are inserted one by one, so each position counts against
		// the list as it is at that moment.
		for (int i = 0; i < menuEntryCount; i++) {
			DefaultSettings.MenuEntry module = new AppSettings().new MenuEntry();
            module.setTitle(getModuleNames()[i]);
            module.setIcon(getModuleIconNames()[i]);
            module.setSubentrytype(getModuleSubEntryTypes()[i]);
            // The "extramodule" page type marks entries added here.
            module.setPagetype("extramodule"); //$NON-NLS-1$
            setModuleAtPosition(menuEntries, module, i);
		}
		
		return menuEntries;
	}
}
