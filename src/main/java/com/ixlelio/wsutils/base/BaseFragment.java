/*
 * Gives fragments hosted by a WSBaseActivity a common base. onCreate caches the host activity, the
 * display size in pixels and the default shared preferences. The empty public hooks (refresh,
 * state save and restore, login, logout, back press) are left for subclasses to override. Changes
 * made elsewhere in the app reach a fragment through a local broadcast on VIEW_OBSERVER, which
 * mViewObserver routes to one of the onViewChanged overloads. Registering and unregistering that
 * receiver both use mActivity, so they belong after onCreate, and each register should be paired
 * with an unregister.
 */
package com.ixlelio.wsutils.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.widgets.GNTRecyclerView;
import com.ixlelio.wsutils.AppSettings;

/**
 * Base Fragment with custom implementation
 */
public abstract class BaseFragment extends Fragment {
    private static final String TAG = "com.ixlelio.wsutils.base.a";

    /**
     * Action codes a subclass can compare against the action value passed to its onViewChanged
     * overrides.
     */
    public static final int ACTION_FOLLOW = 0;
    public static final int ACTION_UNFOLLOW = 1;
    public static final int ACTION_LIKE = 2;
    public static final int ACTION_DISLIKE = 3;
    public static final int ACTION_PARTICIPATE = 4;
    public static final int ACTION_VOTE_UP = 5;
    public static final int ACTION_VOTE_DOWN = 6;
    public static final int ACTION_DELETE = 7;

    public static final int ACTION_MUSIC_SERVICE = 8;
    public static final int ACTION_DOWNLOAD = 9;
    public static final int ACTION_DOWNLOAD_FINISHED = 10;
    /**
     * Intent action that registerViewObserver filters on, so only broadcasts carrying this exact
     * string reach mViewObserver.
     */
    public static final String VIEW_OBSERVER = "ws_view_observer";

    /**
     * Filled from the default display's metrics in onCreate and not updated afterwards.
     */
    public int mWidth, mHeight;
    protected DisplayMetrics mMetrics;

    protected ScrollView mScrollView;

    protected AppSettings mSettings;
    public GNTRecyclerView mRecyclerView;
    public WSBaseActivity mActivity;
    protected SharedPreferences mPrefs;

    /**
     * Delete state of Fragment
     */
    public void deleteRestoredState() {

    }

    /**
     * If OnBackPressed should be intercepted, this method is called
     */
    public void onBackPressed() {

    }

    /**
     * Refresh content of Fragment
     */
    public void refresh() {

    }

    /**
     * Refresh content of Fragment
     *
     * @param intent
     */
    public void refresh(Intent intent) {

    }

    /**
     * Restore state of Fragment
     */
    public void restoreState() {

    }

    /**
     * Save state of Fragment
     */
    public void saveState() {

    }

    /**
     * Missing extras read as -1. For example, action 5 with pos 3 calls onViewChanged(5, 3), and
     * action 5 with no pos calls onViewChanged(5). No action calls onViewChanged() even when pos
     * is present. A null intent is ignored, and the (int, Intent) overload is never reached from
     * here.
     */
    protected BroadcastReceiver mViewObserver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int pos = intent.getIntExtra("pos", -1);
                int action = intent.getIntExtra("action", -1);

                if (action == -1) {
                    onViewChanged();
                } else {
                    if (pos >= 0) {
                        onViewChanged(action, pos);
                    } else {
                        onViewChanged(action);
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // The host must be a WSBaseActivity, otherwise this cast throws ClassCastException. Every
        // later use of mActivity depends on this assignment.
        mActivity = (WSBaseActivity) getActivity();
        mMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);

        mWidth = mMetrics.widthPixels;
        mHeight = mMetrics.heightPixels;

        mPrefs = AppUtils.getDefaultSharedPreferences(mActivity);

        // Called again in onResume, so it runs on each return to the fragment as well as on
        // creation.
        ThemeUtils.isStatusBarHidden(mActivity);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Skipped when onCreate has not yet assigned the host activity.
        if (mActivity != null) {
            mActivity.showHideActionBar(-2, -12);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called when user has logged in
     */
    public void onLoggedIn() {

    }

    /**
     * Called when user has logged out
     */
    public void onLoggedOut() {

    }

    @Override
    public void onResume() {
        super.onResume();

        ThemeUtils.isStatusBarHidden(mActivity);
    }

    protected void onViewChanged() {

    }

    protected void onViewChanged(int action) {

    }

    protected void onViewChanged(int action, int pos) {

    }

    protected void onViewChanged(int action, Intent intent) {

    }

    /**
     * Register a BroadcastReceiver to tell the Fragment some view has changed somewhere in App
     */
    protected void registerViewObserver() {
        IntentFilter iFilter = new IntentFilter(VIEW_OBSERVER);
        try {
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(mViewObserver, iFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scroll to top of Fragment
     */
    public void scrollToTop() {
        // The RecyclerView takes priority when both views are set. When neither is set, nothing
        // happens.
        if (mRecyclerView != null) {
            mRecyclerView.smoothScrollToPosition(0);
        } else if (mScrollView != null) {
            mScrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * Set settings to Fragment
     *
     * @param settings
     */
    public void setSettings(AppSettings settings) {
        mSettings = settings;
    }

    /**
     * Unregister ViewObserver
     */
    protected void unregisterViewObserver() {
        // Any exception is printed rather than rethrown, so a failed unregister does not stop the
        // caller.
        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mViewObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
