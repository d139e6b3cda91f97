/*
 * Maps a popup type string to a popup window anchored to the given view; an unknown type shows
 * nothing.
 */
package com.ixlelio.wsutils.adapters2;

import android.view.View;

import com.ixlelio.gntutils.DefaultSettings.MenuEntry;
import com.ixlelio.wsutils.fragments.WSShareAppFragment;
import com.ixlelio.wsutils.popup.ContextMenuPopup;
import com.ixlelio.wsutils.base.WSBaseActivity;

import java.util.ArrayList;

public class PopupHelper {

    private static final String TAG = "f";

    public void popupHelper(WSBaseActivity activity, View v, String type) {

        switch (type) {
            case "wsshareapp":
                new WSShareAppFragment().createPopUpWindow(activity, v);
                break;
        }
    }

    /**
     * Only the context menu uses the entry list m. The share popup ignores it and behaves the same
     * as in the overload without m.
     */
    public void popupHelper(WSBaseActivity activity, View v, String type, ArrayList<MenuEntry> m) {

        switch (type) {
            case "wscontextmenu":
                ContextMenuPopup.newInstance(activity, v, m).createPopUpWindow();
                break;
            case "wsshareapp":
                new WSShareAppFragment().createPopUpWindow(activity, v);
                break;
        }
    }
}
