/*
 * Shows the signed-in user's subscribed containers in a swipe-to-refresh list, and falls back to a
 * QR scanner or an empty view when there are none. The server result is cached as JSON in the
 * app's SharedPreferences under a key built from TAG plus the app ID. onCreateView first fills the
 * list from that cache. onStart, login, logout, pull-to-refresh and view changes all go through
 * getSubscribedResources, which saves the response and hands it to resolveResponse to pick between
 * list and scanner. An upload broadcast receiver is registered in onCreate and unregistered in
 * onDestroy, so the two calls must stay paired.
 */
package com.ixlelio.wsutils.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.DialogFactory;
import com.ixlelio.gntutils.permission.PermissionHelper;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.animation.AnimationUtils2;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.widgets.GNTAddButton;
import com.ixlelio.gntutils.widgets.GNTRecyclerView;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.AppSettings;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.ApiClient;
import com.ixlelio.wsutils.adapters.InvitationAdapter;
import com.ixlelio.wsutils.fragments.qr.WSInternQRScanner;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.Container;
import com.ixlelio.wsutils.objects.Subscriptions;
import com.ixlelio.wsutils.session.SessionManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

public class WSProduceSubscriptionListFragment extends WSSubscriptionFragment {

    /**
     * Full class name; besides logging, it is the prefix of every cached subscription key, so
     * deleteSubscriptions finds entries by searching for it.
     */
    private static final String TAG = WSProduceSubscriptionListFragment.class.getName();
    /**
     * Compared with "wsqrinvite" to decide whether an empty list turns into the QR scanner; it
     * must be non-null before any delete or scanner path runs, since those call equals on it.
     */
    private String mFallback;
    /**
     * Adapter type; only InvitationAdapter.CONTAINER puts rows in the list, and other types just
     * clear the view after a fetch.
     */
    private int mType;
    private View mQRHeader;
    private View mLoginButton;
    private InvitationAdapter mAdapter;
    private GNTRecyclerView mRecyclerView;
    private DefaultSettings mSettings;
    private View mLoginLayout;

    /**
     * Settings are stored through setters on the new instance rather than in an arguments Bundle;
     * camera and storage permission requests are always switched on for this fragment.
     */
    public static WSProduceSubscriptionListFragment newInstance(String fallback, int type, boolean hasTopMargin) {
        WSProduceSubscriptionListFragment fragment = new WSProduceSubscriptionListFragment();
        fragment.setType(type);
        fragment.setFallback(fallback);
        fragment.setHasTopMargin(hasTopMargin);
        fragment.setRequestCamAndStoragePermission(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = DefaultSettings.getInstance();
        registerUploadObserver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated only once per instance; later calls return the same mView with its
        // listeners and adapter already set.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_qr_subscription_list, container, false);
            // Any failure while looking up or wiring the views makes this method return null
            // instead of a partial layout.
            try {
                mInviteMenuButton = (GNTAddButton) mView.findViewById(R.id.invite_menu_button);
                mInviteMenuButton.setOnClickListener(v -> WSFragmentActivity.launchQRHelperMenu(mActivity, mShowFullMenu, true));
                mRecyclerView = (GNTRecyclerView) mView.findViewById(R.id.recycler_view);
                mLoadingWheel = mView.findViewById(R.id.loading_wheel);
                mRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout);
                mEmptyView = (TextView) mView.findViewById(R.id.empty_view);
                mQRHeader = mView.findViewById(R.id.header);
                mLoginButton = mView.findViewById(R.id.login_button);
                mLoginButton.setOnClickListener(v -> WSLoginActivity.launch(mActivity));
                mLoginLayout = mView.findViewById(R.id.login_button_layout);
                mRefreshLayout.setOnRefreshListener(mOnRefreshListener);
                mEmptyView.setVisibility(View.GONE);

                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                mAdapter = new InvitationAdapter(mActivity, mHasTopMargin, mOnItemClickListener, mType);
                mRecyclerView.setAdapter(mAdapter);
                mRecyclerView.setLayoutManager(layoutManager);
                mRecyclerView.setItemViewCacheSize(20);
                mRecyclerView.setDrawingCacheEnabled(true);
                mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                mCamSwitch = (ImageView) mView.findViewById(R.id.cam_switch);
                mCamSwitch.setOnClickListener(mOnCamSwitchClickListener);
                Drawable icCamSwitch = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_switch_camera, null);
                mCamSwitch.setImageDrawable(icCamSwitch);

                if (mHasTopMargin) {
                    // The refresh spinner is pushed below the navigation bar plus the configured
                    // top margin, for example 48 + 56 gives an offset of 104 pixels.
                    int topPadding = AppUtils.getNavigationBarHeight(mActivity) + mSettings.getTopMargin(mActivity);
                    mRefreshLayout.setProgressViewOffset(false, 0, topPadding);
                    mEmptyView.setPadding(20, mSettings.getTopMargin(mActivity), 0, 0);
                    // The layout params of qr_overlay get the top margin and are then set on
                    // qr_view.
                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mView.findViewById(R.id.qr_overlay).getLayoutParams();
                    rlp.setMargins(0, mSettings.getTopMargin(getContext()) , 0, 0);
                    mView.findViewById(R.id.qr_view).setLayoutParams(rlp);
                }

                mRecyclerView.addDefaultLargeItemDecoration();

                // Cached subscriptions are shown at once; an empty or missing cache leaves the
                // list empty, so the fetch in onStart fills it instead.
                try {
                    Subscriptions resources = readSubscriptions(getContext());
                    if (resources != null) {
                        ArrayList<Container> containers = new ArrayList<>();
                        if (mType == InvitationAdapter.CONTAINER) {
                            containers.addAll(resources.getContainers());
                        }
                        if (containers.size() > 0) {
                            resolveResponse(containers);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterUploadObserver();
    }

    @Override
    public void onStart() {
        super.onStart();
        reloadList();
    }

    // Removes the cached subscription entries, leaving stored api data untouched
    public static void deleteSubscriptions(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            if (prefs != null) {
                Map<String,?> keys = prefs.getAll();

                for(Map.Entry<String,?> entry : keys.entrySet()) {
                    String key = entry.getKey();
                    if (key != null && !key.contains("api_data") && key.contains(TAG)) {
                        prefs.edit().remove(key).apply();
                    }
                }
            }
        }
    }

    @Override
    public void onLoggedIn() {
        super.onLoggedIn();
        getSubscribedResources();
    }

    @Override
    public void onLoggedOut() {
        super.onLoggedOut();
        // The cache is cleared before refetching, so an empty server answer doesn't leave the old
        // user's entries to be shown again.
        deleteSubscriptions(getContext());
        getSubscribedResources();
    }

    /**
     * Requests only subscribed items of this fragment's type for the current app ID, and on
     * success or failure always resets the loading wheel and refresh spinner.
     */
    private void getSubscribedResources() {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("subscribed", "1");
        params.put("type", InvitationAdapter.resolveType(mType));
        String appID = App.readAppID(getContext());
        ApiClient.getSubscriptions(getContext(), appID, params, new RequestManager.VolleyCallback<Subscriptions>() {
            @Override
            public void onError(VolleyError error) {
                GntLog.error(TAG, error);
                try {
                    // When the error has no network response this line throws, and the general
                    // handler below catches it, so only the spinner reset runs.
                    String errorResponse = new String(error.networkResponse.data, "UTF-8");
                    GntLog.error(errorResponse);
                    if (!errorResponse.isEmpty() && getContext() != null) {
                        String msg = "";

                        // Only these two server messages map to a readable text; any other error
                        // body still builds the dialog, with an empty message.
                        if (errorResponse.contains("Key invalid or allready used.") || errorResponse.contains("Missing arguments.")) {
                            msg = getContext().getString(R.string.invalid_subscription_key);
                        }

                        mDialog = DialogFactory.createOKDialog(mActivity, msg, new DialogFactory.DialogClickListener() {
                            @Override
                            public void onPositiveClick(AlertDialog dialog) {
                                dialog.dismiss();
                                mIsShowing = false;
                            }

                            @Override
                            public void onNegativeClick(AlertDialog dialog) {
                                dialog.dismiss();
                                mIsShowing = false;
                            }
                        });

                        // mIsShowing stops a second error dialog from stacking on one already
                        // open; either button clears the flag again.
                        if (!mIsShowing) {
                            mDialog.show();
                            mIsShowing = true;
                            mDialog.setCanceledOnTouchOutside(false);
                        }
                    }

                } catch (UnsupportedEncodingException ex) {

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (mLoadingWheel != null) mLoadingWheel.setVisibility(View.GONE);
                if (mRefreshLayout != null) mRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(Subscriptions result) {
                try {
                    if (result != null) {
                        // The raw result is cached for every type, but only the CONTAINER type is
                        // read back into the list.
                        saveSubscriptions(getContext(), result);
                        ArrayList<Container> containers = new ArrayList<>();
                        if (mType != InvitationAdapter.CONTAINER) {
                            updateView();
                        } else {
                            containers.addAll(result.getContainers());
                            resolveResponse(containers);
                        }
                    }

                    if (mLoadingWheel != null) mLoadingWheel.setVisibility(View.GONE);
                    if (mRefreshLayout != null) mRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Replaces the adapter contents and shows the list and invite button; setting mShowFullMenu
     * makes the invite button open the full helper menu.
     */
    private void initListView(ArrayList<Container> containers) {
        try {
            mAdapter.clear();
            mAdapter.addAll(containers);
            mAdapter.notifyDataSetChanged();
            mEmptyView.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
            mInviteMenuButton.setVisibility(View.VISIBLE);
            mLoadingWheel.setVisibility(View.GONE);
            mShowFullMenu = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation before deleteSubscription runs; declining only dismisses the dialog.
     */
    private void showDeleteDialog(final String id, final int position) {
        try {
            if (getContext() != null) {
                AlertDialog dialog = DialogFactory.createDeleteDialog(mActivity, getContext().getString(R.string.yes),
                        getContext().getString(R.string.no),
                        getContext().getString(R.string.app_delete_title),
                        getContext().getString(R.string.app_delete_text),
                        new DialogFactory.DialogClickListener() {
                            @Override
                            public void onPositiveClick(AlertDialog dialog) {
                                dialog.dismiss();
                                deleteSubscription(id, position);
                            }

                            @Override
                            public void onNegativeClick(AlertDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one subscription on the server, then on success drops row position from the adapter
     * and clears the whole local cache.
     */
    private void deleteSubscription(final String id, final int position) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("object", InvitationAdapter.resolveType(mType));
        params.put("object_id", id);

        ApiClient.deleteSubscription(getContext(), "", params, new RequestManager.VolleyCallback<String>() {
            @Override
            public void onError(VolleyError error) {
                if (error != null) GntLog.error(TAG, error);
            }

            @Override
            public void onSuccess(String result) {
                if (isAdded()) {
                    // Success needs a non-null response containing "true"; anything else shows a
                    // generic error toast and leaves the list as it is.
                    if (result == null || !result.contains("true")) {
                        ToastUtils.showToast(getContext(), R.string.unknown_error, Toast.LENGTH_LONG);
                        return;
                    }

                    mAdapter.remove(position);
                    mAdapter.notifyItemChanged(position);
                    deleteSubscriptions(getContext());

                    // When the last row is gone the list is cleared, and then either the empty
                    // view or, for the "wsqrinvite" fallback, a new scanner in "app" mode takes
                    // its place.
                    if (mAdapter.getAll().size() == 0) {
                        updateView();
                        if (!mFallback.equals("wsqrinvite")) {
                            mRefreshLayout.setVisibility(View.VISIBLE);
                            mEmptyView.setVisibility(View.VISIBLE);
                        } else if (getContext() != null && mView != null) {
                            mQRScanner = new WSInternQRScanner(getContext(), mView, false, "app");
                        }
                    }
                }
            }
        });
    }

    /**
     * Needs both a context and the inflated view; updateView runs first, so the list is always
     * cleared before the scanner or empty state is shown.
     */
    private void openQRReader() {
        if (getContext() == null || mView == null) return;
        updateView();
        if (mFallback.equals("wsqrinvite")) {
            // The scanner is created once and reused; a successful scan fetches the subscriptions
            // again, so the new entry can replace the scanner with the list.
            if (mQRScanner == null) {
                mQRScanner = new WSInternQRScanner(getContext(), mView, false, new WSInternQRScanner.Callback() {
                    @Override
                    public void onSuccess() {
                        getSubscribedResources();
                    }

                    @Override
                    public void onError() {

                    }
                }, "board");
            }

            if (mQRHeader != null) {
                // With an active session the footer shows the scan hint at 16sp and the login
                // block is made invisible but still takes its space; without one a login prompt at
                // 22sp and the login button are shown.
                if (SessionManager.getInstance().isSessionActive()) {
                    mQRHeader.setVisibility(View.VISIBLE);
                    ((TextView) mView.findViewById(R.id.footer_text)).setText(R.string.qr_code_info);
                    ((TextView) mView.findViewById(R.id.footer_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);

                    if (mLoginLayout != null) {
                        mLoginLayout.setVisibility(View.INVISIBLE);
                    }
                } else {
                    ((TextView) mView.findViewById(R.id.footer_text)).setText(R.string.login_qr);
                    ((TextView) mView.findViewById(R.id.footer_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f);
                    mQRHeader.setVisibility(View.VISIBLE);
                    if (mLoginLayout != null) {
                        mLoginLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

        } else {
            // Outside the "wsqrinvite" fallback no scanner is kept, and the list path is taken
            // with a null list.
            removeQRScanner();
            initListView(null);
        }
    }

    public void setFallback(String fallback) {
        mFallback = fallback;
    }

    public void setType(int type) {
        mType = type;
    }

    private void openContainer(int containerID) {
        // An ID of 0 returns before any request is sent.
        if (containerID == 0) return;

        ArrayMap<String, String> params = new ArrayMap<>();
        ApiClient.getContainer(getContext(), String.valueOf(containerID), params, new RequestManager.VolleyCallback<Container>() {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(Container result) {

            }
        });
    }


    /**
     * Pull-to-refresh runs the same fetch as login and onStart.
     */
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = () -> getSubscribedResources();
    private InvitationAdapter.InvitationClickListener mOnItemClickListener = new InvitationAdapter.InvitationClickListener<Container>() {
        @Override
        public void onItemClick(View view, Container object) {
            // Opens the tapped container as a "wssingleproducer" page, with the container's title
            // and ID carried in a new menu entry.
            if (isAdded() && object instanceof Container) {
                DefaultSettings.MenuEntry menuEntry = (new AppSettings()).new MenuEntry();
                menuEntry.setTitle(object.getTitle());
                menuEntry.setPagetype("wssingleproducer");
                menuEntry.setContainer_id(object.getId());
                WSFragmentActivity.launchFragment(mActivity, menuEntry, true);
            }
        }

        @Override
        public void onActionClick(View view, Container object, int position) {
            if (isAdded() && position == 0 && object instanceof Container) {
                int pos = mAdapter.indexOf(object);
            }
        }
    };


    @Override
    protected void showHintText() {
        try {
            String msg = AppUtils.getPoliteText(getContext(), R.string.polite_no_camera_permission, R.string.no_camera_permission);
            mEmptyView.setText(msg);
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.setOnClickListener(v -> {
                if (mActivity != null) {
                    PermissionHelper.requestPermission(mActivity, PermissionHelper.CAMERA_PERMISSION);
                }
            });

            // If the list already has rows, the hint and empty view are hidden again so they don't
            // cover the list.
            if (mAdapter.getAll().size() > 0) {
                mEmptyView.setVisibility(View.GONE);
                mHintView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewChanged() {
        getSubscribedResources();
    }

    /**
     * The flip animation runs even when no scanner exists yet; only the camera change depends on
     * mQRScanner.
     */
    private View.OnClickListener mOnCamSwitchClickListener = v -> {
        if (mQRScanner != null) mQRScanner.changeCamera();
        AnimationUtils2.flipAnimation(mCamSwitch, null);
    };

    private void registerUploadObserver() {
        // Listens for local "ws_upload_observer" broadcasts; registration uses mActivity, so it
        // must already be set when onCreate runs, and any failure is only logged.
        IntentFilter filter = new IntentFilter("ws_upload_observer");
        try {
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(
                    mUploadObserver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterUploadObserver() {
        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mUploadObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver mUploadObserver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Hides the upload notification only while the fragment is attached and has an
            // activity.
            if (isAdded() && mActivity != null) {
                mActivity.hideNotificationUploadLayout();
            }
        }
    };

    /**
     * Null or empty lists lead to the QR reader; any other list fills the adapter and removes the
     * scanner.
     */
    private void resolveResponse(ArrayList<Container> containers) {
        if (containers != null) {
            // The empty case returns early, so the spinner reset below runs only for null or
            // non-empty input.
            if (containers.size() == 0) {
                openQRReader();
                return;
            }
            initListView(containers);
            removeQRScanner();
        } else {
            openQRReader();
        }

        if (mLoadingWheel != null) mLoadingWheel.setVisibility(View.GONE);
        if (mRefreshLayout != null) mRefreshLayout.setRefreshing(false);
    }

    /**
     * Stores the whole response as JSON; with app ID "7" the key is this class's full name
     * followed by "7", which is also what readSubscriptions looks up.
     */
    private void saveSubscriptions(Context context, Subscriptions result) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            prefs.edit().putString((TAG + App.readAppID(context)), new Gson().toJson(result)).apply();
        }
    }

    /**
     * Returns null when there is no context or nothing is cached for the current app ID; otherwise
     * the stored JSON is parsed back into Subscriptions.
     */
    private Subscriptions readSubscriptions(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            String result = prefs.getString((TAG + App.readAppID(context)), null);
            if (result != null) {
                Subscriptions subscriptions = new Gson().fromJson(prefs.getString((TAG + App.readAppID(context)), ""), Subscriptions.class);
                return subscriptions;
            }
        }
        return null;
    }

    /**
     * A "reload" extra on the activity intent forces a fetch and is then removed, so the next
     * onStart does not fetch again; without it a fetch happens only while the list is empty.
     */
    private void reloadList() {
        try {
            Intent intent = mActivity.getIntent();
            boolean reload = intent.getBooleanExtra("reload", false);
            if (reload) {
                getSubscribedResources();
                intent.removeExtra("reload");
            } else if (mAdapter != null && mAdapter.getAll().size() == 0) {
                getSubscribedResources();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the list and loading wheel and clears the adapter; handleInviteButton then sets the
     * invite button for the emptied state.
     */
    private void updateView() {
        try {
            mRefreshLayout.setVisibility(View.GONE);
            mLoadingWheel.setVisibility(View.GONE);

            if (mAdapter != null) {
                mAdapter.clear();
                mAdapter.notifyDataSetChanged();
            }

            handleInviteButton();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
