/*
 * Bottom-anchored popup listing submenu entries, each opened as a fragment when tapped.
 * newInstance stores the activity, anchor view and SubMenuEntry array. createPopUpWindow builds
 * the window and adapter, and initView binds the list, underlines cancel and calls fillAdapter.
 * fillAdapter takes each entry's getSubMenuSettings value as the list item, and a tap copies that
 * MenuEntry into a new AppSettings.MenuItem before launching it. Cancel plays the closing
 * animation and reports CLOSE_POPUP to the hosting WSBaseActivity.
 */
package com.ixlelio.wsutils.popup;

import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlelio.gntutils.R;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.DefaultSettings.MenuEntry;
import com.ixlelio.gntutils.DefaultSettings.SubMenuEntry;
import com.ixlelio.wsutils.AppSettings;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.adapters.ContextMenuAdapter;
import com.ixlelio.wsutils.base.WSBaseActivity;

import java.util.ArrayList;

public class SubMenuPopup extends BasePopup {

    private static final String TAG = "com.ixlelio.wsutils.f.b";


    private TextView mCancelButton;
    /**
     * Read only by fillAdapter while the popup is being created.
     */
    private SubMenuEntry[] mSubMenu;
    private RecyclerView mRecyclerView;
    private ContextMenuAdapter mAdapter;
    private ContextMenuAdapter.ContextMenuClickListener mOnItemClickListener = new ContextMenuAdapter.ContextMenuClickListener() {
        // The adapter item is the MenuEntry of a submenu entry. The fragment is launched with a
        // new MenuItem that carries the tapped entry's page.
        public void OnItemClick(final View view, final int position) {
            // get model data
            MenuEntry menuEntry = (MenuEntry) mAdapter.get(position);
            // A null item shows the polite error toast instead of launching anything.
            if (menuEntry != null) {

                // MenuItem is an inner class of AppSettings, so it needs an enclosing AppSettings
                // instance to be created. Only the six fields below are copied; any others keep
                // the new object's defaults.
                MenuEntry copyEntry = (new AppSettings()).new MenuItem();

                copyEntry.setTitle(menuEntry.getTitle());
                copyEntry.setIcon(menuEntry.getIcon());
                copyEntry.setPagetype(menuEntry.getPagetype());
                copyEntry.setContent_id(menuEntry.getContent_id());
                copyEntry.setContainer_id(menuEntry.getContainer_id());
                copyEntry.setChannel(menuEntry.getChannel());

                // The copy is launched, not the adapter's item.
                WSFragmentActivity.launchFragment(mActivity, copyEntry);

            } else {

                if (mActivity != null) {

                    ToastUtils.showToast(mActivity, AppUtils.getPoliteText(mActivity, R.string.polite_default_error_message, R.string.default_error_message), Toast.LENGTH_LONG);
                }
            }
        }

        // Action clicks have no effect in this popup.
        public void OnActionClick(final View view, final int position, final int type) {

        }
    };


    /**
     * Needs mAdapter, so it runs after createPopUpWindow has built it. A null or empty array
     * leaves the adapter untouched.
     */
    private void fillAdapter() {

        if (mAdapter != null) {

            if ((mSubMenu != null) && (mSubMenu.length > 0)) {

                ArrayList<Object> availableSubMenus = new ArrayList<>();

                for (SubMenuEntry subMenuEntry : mSubMenu) {

                    try {

                        // The catch is per entry: an entry whose getSubMenuSettings throws,
                        // including a null element, is logged and skipped while the rest are still
                        // added. The added values are the items the click listener later casts to
                        // MenuEntry.
                        availableSubMenus.add(subMenuEntry.getSubMenuSettings());

                    } catch (Exception e) {

                        GntLog.error("Type not supported");
                    }
                }

                // The adapter is replaced only when at least one entry was collected.
                if (availableSubMenus.size() > 0) {

                    mAdapter.clear();
                    mAdapter.addAll(availableSubMenus);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    private void initView() {

        try {

            mRecyclerView = mPopupView.findViewById(R.id.recycler_view);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

            mCancelButton = mPopupView.findViewById(R.id.context_button_cancel);
            // Adds the underline flag to the existing paint flags instead of replacing them.
            mCancelButton.setPaintFlags(mCancelButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // The cast needs mActivity to be a WSBaseActivity, which newInstance
                    // guarantees through its parameter type.
                    startClosingAnimation();
                    ((WSBaseActivity) mActivity).onFragmentActionCallback(WSBaseActivity.CLOSE_POPUP, "wscontextmenu", null);
                }

            });

            fillAdapter();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Creates the popup without building or showing it.
     */
    public static SubMenuPopup newInstance(WSBaseActivity activity, View view, SubMenuEntry[] subMenuEntries) {

        SubMenuPopup fragment = new SubMenuPopup();
        fragment.setActivity(activity);
        fragment.setAnchorView(view);
        fragment.setSubMenu(subMenuEntries);
        return fragment;
    }


    /**
     * Uses the same context_menu layout, sizing and focus as the context menu popup, but fills it
     * from the submenu array.
     */
    @Override
    public void createPopUpWindow() {

        LayoutInflater inflater = (LayoutInflater) mActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // inflate the custom popup layout
        mPopupView = inflater.inflate(R.layout.context_menu, null);

        // create the popup window
        mPopupWindow = new PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mPopupWindow.setContentView(mPopupView);

        mPopupWindow.setFocusable(true);

        // update positioning after the UI has changed
        mPopupWindow.update();

        // set animation transition
        mPopupWindow.setAnimationStyle(R.style.PopupAnimation);

        // after the popup window has been created we can fill it with what we want
        mAdapter = new ContextMenuAdapter(mActivity);
        // The adapter and its listener must exist before initView attaches and fills it.
        mAdapter.setOnItemClickListener(mOnItemClickListener);

        // opening animation
        startOpeningAnimation();

        // fill layout with adapter and finalise
        initView();

        // Showing is deferred through the anchor view's message queue so that showAtLocation runs
        // once the anchor can supply a window token.
        mView.post(new Runnable() {
            public void run() {

                // display the popup at the bottom
                mPopupWindow.showAtLocation(mView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }


    /**
     * Stores the array reference; a change after the popup is built is not reflected until
     * createPopUpWindow runs again.
     */
    public void setSubMenu(SubMenuEntry[] subMenu) {

        mSubMenu = subMenu;
    }
}
