/*
 * Bottom-anchored popup that lists menu entries and opens the tapped one as a fragment.
 * newInstance stores the activity, anchor view and menu list. createPopUpWindow then builds the
 * window and the adapter, and initView binds the list and cancel button before fillAdapter copies
 * the menu into the adapter. Showing is posted to the anchor view's queue. Cancel plays the
 * closing animation and reports CLOSE_POPUP to the hosting WSBaseActivity.
 */
package com.ixlelio.wsutils.popup;

import android.content.Context;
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
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.adapters.ContextMenuListAdapter;
import com.ixlelio.wsutils.base.WSBaseActivity;

import java.util.ArrayList;

public class ContextMenuPopup extends BasePopup {

    private static final String TAG = "com.ixlelio.wsutils.f.a";


    private TextView mCancelButton;
    private RecyclerView mRecyclerView;
    private ArrayList<MenuEntry> mMenu;
    private ContextMenuListAdapter mAdapter;
    /**
     * Each adapter item is cast back to MenuEntry and passed to WSFragmentActivity.launchFragment;
     * a null item gives a polite error toast instead.
     */
    private ContextMenuListAdapter.ContextMenuListClickListener mOnItemClickListener = new ContextMenuListAdapter.ContextMenuListClickListener() {
        @Override
        public void OnItemClick(View view, int position) {

            MenuEntry menuEntry = (MenuEntry) mAdapter.get(position);
            if (menuEntry != null) {

                WSFragmentActivity.launchFragment(mActivity, menuEntry);

            } else {

                if (mActivity != null) {

                    ToastUtils.showToast(mActivity, AppUtils.getPoliteText(mActivity, R.string.polite_default_error_message, R.string.default_error_message), Toast.LENGTH_LONG);
                }
            }
        }

        // Action clicks have no effect in this popup.
        @Override
        public void OnActionClick(View view, int position, int type) {

        }
    };


    /**
     * Needs mAdapter, so it must run after createPopUpWindow has built it. A null or empty menu
     * leaves the adapter untouched.
     */
    private void fillAdapter() {

        if (mAdapter != null) {

            if ((mMenu != null) && (mMenu.size() > 0)) {

                ArrayList<Object> results = new ArrayList<>();

                for (MenuEntry menuEntry : mMenu) {

                    try {

                        results.add(menuEntry);

                    } catch (Exception e) {

                        GntLog.error("Type not supported");
                    }
                }

                // The adapter is cleared and refilled only when at least one entry was collected.
                if (results.size() > 0) {

                    mAdapter.clear();
                    mAdapter.addAll(results);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * Any exception while finding views or filling the adapter is printed and stops the rest of
     * the setup, leaving the list partly bound.
     */
    private void initView() {

        try {

            mRecyclerView = mPopupView.findViewById(R.id.recycler_view);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

            mCancelButton = mPopupView.findViewById(R.id.context_button_cancel);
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
     * Creates the popup without showing it; nothing is built until createPopUpWindow runs.
     */
    public static ContextMenuPopup newInstance(WSBaseActivity activity, View view, ArrayList<MenuEntry> menuEntries) {

        ContextMenuPopup fragment = new ContextMenuPopup();
        fragment.setActivity(activity);
        fragment.setAnchorView(view);
        fragment.setMenu(menuEntries);
        return fragment;
    }


    /**
     * The window spans the full width and wraps its content height, and it is focusable.
     */
    @Override
    public void createPopUpWindow() {

        LayoutInflater inflater = (LayoutInflater) mActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater is available, nothing is built or shown.
        if (inflater != null) {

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
            mAdapter = new ContextMenuListAdapter(mActivity);
            // The adapter must exist before initView, which attaches it to the RecyclerView and
            // fills it.
            mAdapter.setOnItemClickListener(mOnItemClickListener);

            // opening animation
            startOpeningAnimation();

            // fill layout with adapter and finalise
            initView();

            // Showing is deferred through the anchor view's message queue so that the anchor has a
            // window token when showAtLocation runs.
            mView.post(new Runnable() {
                public void run() {

                    // display the popup at the bottom
                    mPopupWindow.showAtLocation(mView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            });

        }
    }


    /**
     * Only stores the reference; fillAdapter reads it when createPopUpWindow runs, so a later
     * change has no effect on a popup that is already shown.
     */
    public void setMenu(ArrayList<MenuEntry> menu) {

        mMenu = menu;
    }
}
