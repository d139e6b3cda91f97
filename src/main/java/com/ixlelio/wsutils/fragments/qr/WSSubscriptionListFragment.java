/*
 * Shows the user's subscribed apps, channels or containers in a list, and falls back to a QR
 * scanner or an empty message when there are none. At view creation the list is filled from a JSON
 * copy cached in shared preferences. The list is then refreshed from the server through
 * getSubscribedResources, whose result is cached again and handed to resolveResponse, which
 * chooses between the list and the scanner. Deletion runs through a confirm dialog and a server
 * call, and on success removes the row and clears the cache. mQRScanner, mAdapter and mFromLogin
 * are shared state: the scanner exists only while the list is empty and is released on pause or
 * when items arrive, and mFromLogin stops onResume from reloading until the login-dependent views
 * have been refreshed once.
 */
package com.ixlelio.wsutils.fragments.qr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.DialogFactory;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.animation.AnimationUtils2;
import com.ixlelio.gntutils.permission.PermissionHelper;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.widgets.GNTAddButton;
import com.ixlelio.gntutils.widgets.GNTProgressWheel;
import com.ixlelio.gntutils.widgets.GNTRecyclerView;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.AppSettings;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.ApiClient;
import com.ixlelio.wsutils.adapters.InvitationAdapter;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.base.WSWorldShaking;
import com.ixlelio.wsutils.branding.BrandingUtils;
import com.ixlelio.wsutils.fragments.WSAppInvitationList;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.objects.Container;
import com.ixlelio.wsutils.objects.Subscriptions;
import com.ixlelio.wsutils.session.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Map;

public class WSSubscriptionListFragment extends BaseFragment {

    /**
     * Also used as the prefix of every cache key in shared preferences, which is how
     * deleteSubscriptions finds all cached lists.
     */
    private static final String TAG = WSSubscriptionListFragment.class.getName();

    /**
     * When true, onCreateView applies the settings' top margin to the root view.
     */
    private boolean mHasTopMargin = false;

    private boolean mRebrand = false;
    private boolean mLoginRequired = false;
    /**
     * Compared by value in several places: "wsqrinvite" makes an empty list open the scanner and
     * "none" keeps the invite button hidden. It must not be null, because equals is called on it
     * directly.
     */
    private String mFallback = "";

    /**
     * Chooses which list of the Subscriptions response is shown (channels, containers, or apps for
     * any other value) and is also sent to the server as the type parameter.
     */
    private int mType;

    /**
     * Set while the error dialog is visible so that repeated fetch errors do not stack dialogs.
     * Each dialog button resets it.
     */
    private boolean mIsShowing = false;
    /**
     * Passed to the QR helper menu. It is false until initListView has shown a non-empty list.
     */
    private boolean mShowFullMenu = false;
    /**
     * Set by onLoggedIn; it suppresses the onResume reload and forces the scanner layout in
     * handleLoginDependingViews, which clears it again.
     */
    private boolean mFromLogin = false;

    /**
     * The inflated root is kept across view recreation, so onCreateView wires the views only once.
     */
    private View mView;
    private AlertDialog mDialog;
    private GNTProgressWheel mLoadingWheel;
    private GNTRecyclerView mRecyclerView;
    private InvitationAdapter mAdapter;
    private TextView mEmptyView;
    private ImageView mCamSwitch;
    private ImageView mCamFlashSwitcher;
    private View mLoginLayout;
    private View mQRHeader;
    private GNTAddButton mInviteMenuButton;
    private SwipeRefreshLayout mRefreshLayout;

    private DefaultSettings mSettings;

    /**
     * Non-null only while a scanner is active; removeQRScanner, onLoggedOut and a filled list all
     * set it back to null.
     */
    private WSInternQRScanner mQRScanner;

    /**
     * Invoked when the server returns an empty list, before the scanner is opened.
     */
    private WSAppInvitationList.AppListCallback mChangeTabCallback;

    /**
     * When false, onCreate does not ask for camera permission.
     */
    private boolean mRequestCamPermission = true;

    /**
     * Settings are kept in fields and copied into arguments so they survive recreation. This
     * overload sets the login requirement and top margin but leaves the tab callback unset.
     */
    public static WSSubscriptionListFragment newInstance(boolean rebrand, String fallback, int type,
                                                         boolean loginRequired, boolean hasTopMargin) {
        WSSubscriptionListFragment fragment = new WSSubscriptionListFragment();
        fragment.setRebrand(rebrand);
        fragment.setFallback(fallback);
        fragment.setType(type);
        fragment.setLoginRequired(loginRequired);
        fragment.setHasTopMargin(hasTopMargin);
        // Arguments are read back in onCreate only when savedInstanceState is non-null, so on
        // first creation the setter values above are the ones that take effect.
        Bundle args = new Bundle();
        args.putBoolean("rebrand", rebrand);
        args.putString("fallback", fallback);
        args.putInt("type", type);
        args.putBoolean("loginRequired", loginRequired);
        args.putBoolean("hasTopMargin", hasTopMargin);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * This overload sets the tab callback and camera flag, while loginRequired and hasTopMargin
     * keep their false defaults. The callback is not stored in the arguments, so it is not
     * restored after recreation.
     */
    public static WSSubscriptionListFragment newInstance(boolean rebrand, String fallback, int type,
                                                         WSAppInvitationList.AppListCallback callback, boolean requestCamPermission) {
        WSSubscriptionListFragment fragment = new WSSubscriptionListFragment();
        fragment.setRebrand(rebrand);
        fragment.setFallback(fallback);
        fragment.setType(type);
        fragment.setOnChangeTabCallback(callback);
        fragment.setRequestCamPermission(requestCamPermission);
        Bundle args = new Bundle();
        args.putBoolean("rebrand", rebrand);
        args.putString("fallback", fallback);
        args.putInt("type", type);
        args.putBoolean("requestCamPermission", requestCamPermission);
        fragment.setArguments(args);
        return fragment;
    }

    private InvitationAdapter.InvitationClickListener mOnItemClickListener = new InvitationAdapter.InvitationClickListener() {
        @Override
        public void onActionClick(View view, Object obj, int type) {

            // Adapter callbacks can arrive after the fragment is detached, and the dialogs and
            // launches below need mActivity and a context.
            if (!isAdded()) {
                return;
            }

            // Only delete actions are acted on, and only for App and Channel rows. A channel's
            // position is taken at click time, while an app's position is looked up only after the
            // server confirms.
            if (type == InvitationAdapter.ACTION_DELETE) {
                if (obj instanceof App) {
                    App app = (App) obj;
                    handleDeletion(app);
                } else if (obj instanceof Channel) {
                    Channel channel = (Channel) obj;
                    int position = mAdapter.indexOf(channel);
                    showDeleteDialog(channel.getId(), position);
                }
            }
        }

        @Override
        public void onItemClick(View view, Object obj) {

            if (!isAdded()) {
                return;
            }

            if (obj instanceof App) {
                App app = (App) obj;
                loadApp(app);

            } else if (obj instanceof Channel) {
                Channel channel = (Channel) obj;
                WSFragmentActivity.launchChannel(mActivity, channel);
            } else if (obj instanceof Container) {

                Container container = (Container) obj;

                // A container opens through an ad-hoc menu entry whose page type
                // "wssingleproducer" and container id tell the fragment launcher what to show.
                DefaultSettings settings = new AppSettings();
                DefaultSettings.MenuEntry entry = settings.new MenuEntry();
                entry.setTitle(container.getTitle());
                entry.setPagetype("wssingleproducer");
                entry.setContainer_id(container.getId());

                WSFragmentActivity.launchFragment(mActivity, entry, true);
            }
        }
    };

    private View.OnClickListener mOnCamSwitchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The scanner is null while the list is shown or after onPause, in which case only the
            // flip animation runs.
            if (mQRScanner != null) {
                mQRScanner.changeCamera();
            }
            AnimationUtils2.flipAnimation(mCamSwitch, null);
        }
    };

    protected View.OnClickListener mOnCamFlashClickListener = new View.OnClickListener() {

        public void onClick(View v) {

            if (mQRScanner != null) {
                mQRScanner.changeFlashMode();
            }

            AnimationUtils2.flipAnimation(mCamFlashSwitcher, null);
        }
    };

    private void showDeleteDialog(final String id, final int position) {

        try {

            // Without a context nothing is shown. The position captured at click time goes
            // unchanged to deleteSubscription, so the list must not be reordered while the dialog
            // is open.
            if (getContext() != null) {
                AlertDialog deleteDialog = DialogFactory.createDeleteDialog(mActivity,
                        getContext().getString(R.string.yes),
                        getContext().getString(R.string.no),
                        getContext().getString(R.string.app_delete_title),
                        getContext().getString(R.string.app_delete_text),
                        new DialogFactory.DialogClickListener() {
                            @Override
                            public void onNegativeClick(AlertDialog alertDialog) {
                                alertDialog.dismiss();
                            }

                            @Override
                            public void onPositiveClick(AlertDialog alertDialog) {
                                alertDialog.dismiss();
                                deleteSubscription(id, position);
                            }
                        });
                deleteDialog.show();
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Uses the same confirm dialog as channels but passes the App itself, so deleteAppSubscription
     * can find its current position and subscription key.
     */
    private void handleDeletion(final App app) {

        try {
            if (getContext() != null) {
                AlertDialog deleteDialog = DialogFactory.createDeleteDialog(mActivity,
                        getContext().getString(R.string.yes),
                        getContext().getString(R.string.no),
                        getContext().getString(R.string.app_delete_title),
                        getContext().getString(R.string.app_delete_text),
                        new DialogFactory.DialogClickListener() {
                            @Override
                            public void onNegativeClick(AlertDialog alertDialog) {
                                alertDialog.dismiss();
                            }

                            @Override
                            public void onPositiveClick(AlertDialog alertDialog) {
                                alertDialog.dismiss();
                                deleteAppSubscription(app);
                            }
                        });
                deleteDialog.show();
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void deleteSubscription(String id, final int position) {

        ArrayMap<String, String> params = new ArrayMap<>();

        // The object type comes from mType, and the key argument is empty, whereas app deletions
        // pass the app's own subscription key.
        params.put("object", InvitationAdapter.resolveType(mType));
        params.put("object_id", id);

        ApiClient.deleteSubscription(getContext(), "", params, new RequestManager.VolleyCallback<String>() {
            @Override
            public void onError(VolleyError error) {
                if (error != null) {
                    GntLog.error(TAG, error);
                }
            }

            @Override
            public void onSuccess(String response) {

                // The request can complete after the fragment is detached.
                if (!isAdded()) {
                    return;
                }

                // Success is detected by the body containing the text "true". A null body or any
                // other reply shows the unknown-error toast.
                if (response != null && response.contains("true")) {
                    mAdapter.remove(position);
                    mAdapter.notifyItemChanged(position);
                    // The cache is cleared so the next onCreateView does not show the deleted item
                    // from stale JSON.
                    deleteSubscriptions(getContext());

                    // When the last row has been removed, updateView hides the list. The scanner
                    // is then created directly for "wsqrinvite", and for any other fallback the
                    // empty view is shown instead.
                    if (mAdapter.getAll().size() == 0) {
                        updateView();

                        if (mFallback.equals("wsqrinvite")) {
                            if (getContext() != null && mView != null) {
                                mQRScanner = new WSInternQRScanner(getContext(), mView, mRebrand,
                                        "app");
                            }
                        } else {
                            mRefreshLayout.setVisibility(View.VISIBLE);
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    ToastUtils.showToast(getContext(), R.string.unknown_error,
                            Toast.LENGTH_LONG);
                }
            }
        });
    }

    private void deleteAppSubscription(final App app) {

        if (app == null) {
            return;
        }

        ArrayMap<String, String> params = new ArrayMap<>();

        params.put("object", "app");
        params.put("object_id", String.valueOf(app.getId()));

        // Sends the app's subscription key with object "app". Errors are not reported on this
        // path.
        ApiClient.deleteSubscription(getContext(), app.getSubscriptionKey(), params, new RequestManager.VolleyCallback<String>() {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(String response) {

                if (response != null && response.contains("true")) {
                    // The position is looked up when the response arrives, so it reflects the
                    // adapter at that moment.
                    final int position = mAdapter.indexOf(app);
                    mAdapter.remove(position);
                    mAdapter.notifyItemChanged(position);
                    deleteSubscriptions(getContext());

                    if (mAdapter.getAll().size() == 0) {
                        updateView();
                        if (mFallback.equals("wsqrinvite")) {

                            if (getContext() != null && mView != null) {
                                mQRScanner = new WSInternQRScanner(getContext(), mView, mRebrand, "app");
                            }

                        } else {
                            mRefreshLayout.setVisibility(View.VISIBLE);
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    ToastUtils.showToast(getContext(), R.string.unknown_error, Toast.LENGTH_LONG);
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Stored arguments are reapplied only when the fragment is being recreated. Each key falls
        // back to the current field value when it is absent, as happens for the keys the second
        // factory does not write.
        if (args != null && savedInstanceState != null) {
            mRebrand = args.getBoolean("rebrand", mRebrand);
            mFallback = args.getString("fallback", mFallback);
            mType = args.getInt("type", mType);
            mLoginRequired = args.getBoolean("loginRequired", mLoginRequired);
            mHasTopMargin = args.getBoolean("hasTopMargin", mHasTopMargin);
            mRequestCamPermission = args.getBoolean("requestCamPermission", mRequestCamPermission);
        }
        // The branding flag is persisted before any view or request is set up.
        BrandingUtils.saveIsBranded(getContext(), mRebrand);

        mSettings = DefaultSettings.getInstance();

        // Permission is requested only when it is missing and requesting is allowed. The answer
        // arrives in onRequestPermissionsResult.
        if (!PermissionHelper.isPermissionGranted(mActivity, PermissionHelper.CAMERA_PERMISSION)
                && mRequestCamPermission) {
            PermissionHelper.requestPermission(mActivity, PermissionHelper.CAMERA_PERMISSION);
        }

        // Both observers are registered here and unregistered in onDestroy.
        registerViewObserver();
        registerUploadObserver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // On a second call the cached root is returned as is, without re-reading the cache.
        if (mView == null) {

            try {

                mView = inflater.inflate(R.layout.fragment_qr_subscription_list, container, false);

                mLoadingWheel = mView.findViewById(R.id.loading_wheel);
                mRecyclerView = mView.findViewById(R.id.recycler_view);
                mEmptyView = mView.findViewById(R.id.empty_view);
                mInviteMenuButton = mView.findViewById(R.id.invite_menu_button);
                mRefreshLayout = mView.findViewById(R.id.swipeRefreshLayout);
                // Pull-to-refresh repeats the server fetch. Its callbacks stop the refresh
                // indicator.
                mRefreshLayout.setOnRefreshListener(() -> getSubscribedResources());

                mCamSwitch = mView.findViewById(R.id.cam_switch);
                mCamSwitch.setOnClickListener(mOnCamSwitchClickListener);

                Drawable drawable = ResourcesCompat.getDrawable(getResources(),
                        R.drawable.icon_switch_camera, null);
                mCamSwitch.setImageDrawable(drawable);

                mQRHeader = mView.findViewById(R.id.header);

                mView.findViewById(R.id.login_button).setOnClickListener(v -> WSLoginActivity.launch(mActivity));

                mLoginLayout = mView.findViewById(R.id.login_button_layout);
                // This needs mQRHeader and mLoginLayout, so it runs only after both are looked up.
                handleLoginDependingViews();

                mCamFlashSwitcher = mView.findViewById(R.id.cam_flash_switch);
                mCamFlashSwitcher.setOnClickListener(mOnCamFlashClickListener);

                Drawable flashDrawable = ResourcesCompat.getDrawable(getResources(),
                        R.drawable.icon_flash_off, null);
                mCamFlashSwitcher.setImageDrawable(flashDrawable);

                LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
                mRecyclerView.setLayoutManager(layoutManager);
                mRecyclerView.setHasFixedSize(true);

                // The adapter gets mType so it renders rows of the matching kind.
                mAdapter = new InvitationAdapter(mActivity, false, mOnItemClickListener, mType);
                mRecyclerView.setAdapter(mAdapter);

                mInviteMenuButton.setOnClickListener(v -> {
                    WSFragmentActivity.launchQRHelperMenu(mActivity, mShowFullMenu, true);
                });

                mRecyclerView.addDefaultLargeItemDecoration();

                // The cast requires the container to hand out FrameLayout parameters. Any other
                // parent throws, and the outer catch then returns null.
                if (mSettings != null && mHasTopMargin) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mView.getLayoutParams();
                    params.topMargin = mSettings.getTopMargin(getContext());
                    mView.setLayoutParams(params);
                }

                // Prefills from the cache so the list appears before the network answers. An empty
                // cached list is skipped, and onResume then fetches because the adapter is empty.
                try {
                    Subscriptions subscriptions = readSubscriptions(getContext());

                    if (subscriptions != null) {
                        ArrayList<Object> list = new ArrayList<>();

                        switch (mType) {
                            case InvitationAdapter.CHANNEL:
                                list.addAll(subscriptions.getChannels());
                                break;
                            case InvitationAdapter.CONTAINER:
                                list.addAll(subscriptions.getContainers());
                                break;
                            default:
                                list.addAll(subscriptions.getApps());
                                break;
                        }

                        if (list.size() > 0) {
                            resolveResponse(list);
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

            } catch (Exception exception) {
                exception.printStackTrace();
                // A failed setup returns no view.
                return null;
            }
        }

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // After a login the fetch started by onLoggedIn is already running, so a second one is
        // skipped.
        if (!mFromLogin) {
            reloadList();
        }
    }

    private void reloadList() {

        try {
            Intent intent = mActivity.getIntent();

            // The activity can request a refresh through the "reload" extra. Removing it
            // afterwards makes it trigger only once per intent.
            if (intent.getBooleanExtra("reload", false)) {
                getSubscribedResources();
                intent.removeExtra("reload");
            } else if (mAdapter != null && mAdapter.getAll().size() == 0) {
                getSubscribedResources();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void handleInviteButton() {

        // This resets both the menu flag and the button on every call. initListView sets the flag
        // to true again afterwards.
        mShowFullMenu = false;
        mInviteMenuButton.setVisibility(View.GONE);

        if (mFallback.equals("none")) {
            return;
        }

        // The invite button appears only when rows are shown, for example after initListView has
        // added items.
        if (mAdapter != null && mAdapter.getAll().size() > 0) {
            mInviteMenuButton.setVisibility(View.VISIBLE);
        }
    }

    private void handleLoginDependingViews() {

        try {
            // The scanner layout is used after a login, when login is not required, or when a
            // session is active. Otherwise the header turns transparent and the larger login
            // prompt is shown.
            if (mFromLogin || !mLoginRequired || SessionManager.getInstance().isSessionActive()) {
                mQRHeader.setVisibility(View.VISIBLE);
                mQRHeader.setBackgroundColor(getResources().getColor(R.color.BlackTransparent66));
                ((TextView) mView.findViewById(R.id.footer_text)).setText(R.string.qr_code_info);
                ((TextView) mView.findViewById(R.id.footer_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                mLoginLayout.setVisibility(View.INVISIBLE);
            } else {
                mQRHeader.setBackgroundColor(Color.TRANSPARENT);
                ((TextView) mView.findViewById(R.id.footer_text)).setText(R.string.login_qr);
                ((TextView) mView.findViewById(R.id.footer_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                mQRHeader.setVisibility(View.VISIBLE);
                mLoginLayout.setVisibility(View.VISIBLE);
            }

            // Clearing the flag here limits its effect to one pass through this method.
            mFromLogin = false;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void getSubscribedResources() {

        ArrayMap<String, String> params = new ArrayMap<>();

        // Only subscribed items are requested, filtered by the type derived from mType.
        params.put("subscribed", "1");
        params.put("type", InvitationAdapter.resolveType(mType));

        // The same app ID makes up the cache key in saveSubscriptions and readSubscriptions.
        String appId = App.readAppID(getContext());

        ApiClient.getSubscriptions(getContext(), appId, params, new RequestManager.VolleyCallback<Subscriptions>() {
            @Override
            public void onError(VolleyError error) {

                try {
                    // Any error drops the cached lists first, so a later view creation does not
                    // show data the server refused.
                    deleteSubscriptions(getContext());
                    String message;

                    GntLog.error(TAG, error);

                    // Stays -1 when there is no network response, which falls into the default
                    // branch.
                    int code = -1;

                    if (error != null && error.networkResponse != null) {
                        code = error.networkResponse.statusCode;
                    }

                    String errorMessage = "";

                    try {
                        // A null error or response throws here. The exception is caught and
                        // errorMessage stays empty.
                        errorMessage = new String(error.networkResponse.data, "UTF-8");
                        GntLog.error(errorMessage);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    switch (code) {
                        case HttpURLConnection.HTTP_UNAUTHORIZED:
                            // Marking login as required makes handleLoginDependingViews switch to
                            // the login prompt, on this pass and later ones.
                            mLoginRequired = true;
                            handleLoginDependingViews();
                            message = getString(R.string.login_restricted);
                            GntLog.error(TAG, "Not authorized");
                            break;
                        case HttpURLConnection.HTTP_FORBIDDEN:

                            // The message stays empty unless the body has a known marker. If both
                            // markers appear, "INVALID USER" wins because it is checked last.
                            message = "";
                            if (errorMessage.contains("SUBSCRIPTION REQUIRED")) {
                                message = getString(R.string.subscription_required);
                            }

                            if (errorMessage.contains("INVALID USER")) {
                                message = getString(R.string.invalid_user);
                            }

                            break;
                        default:
                            message = getString(R.string.no_content);
                            mLoadingWheel.setVisibility(View.GONE);
                            mRefreshLayout.setRefreshing(false);
                            break;
                    }

                    // Every error ends in the scanner or empty state. This also clears the adapter
                    // through updateView when no scanner exists yet.
                    openQRReader();

                    // These body markers override whatever message the status-code switch chose,
                    // even for a 401.
                    if (errorMessage.contains("Key invalid or allready used.") ||
                            errorMessage.contains("Missing arguments.")) {
                        message = getString(R.string.invalid_subscription_key);
                    }

                    // A dialog is built for every error but shown only when no other is visible.
                    // Both buttons clear mIsShowing.
                    mDialog = DialogFactory.createOKDialog(mActivity, message, new DialogFactory.DialogClickListener() {
                        @Override
                        public void onPositiveClick(AlertDialog alertDialog) {
                            alertDialog.dismiss();
                            mIsShowing = false;
                        }

                        @Override
                        public void onNegativeClick(AlertDialog alertDialog) {
                            alertDialog.dismiss();
                            mIsShowing = false;
                        }
                    });

                    if (!mIsShowing) {
                        mDialog.show();
                        mIsShowing = true;
                        mDialog.setCanceledOnTouchOutside(false);
                    }

                    if (mRefreshLayout != null) {
                        mRefreshLayout.setRefreshing(false);
                    }

                    mLoadingWheel.setVisibility(View.GONE);

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Subscriptions subscriptions) {

                // A null result is ignored, which leaves the loading wheel and refresh indicator
                // as they were.
                if (subscriptions == null) {
                    return;
                }

                try {
                    // The full response is cached before the list for the current type is taken
                    // from it.
                    saveSubscriptions(getContext(), subscriptions);

                    ArrayList<Object> list = new ArrayList<>();

                    // Same type selection as in onCreateView, so cached and fresh data show the
                    // same list.
                    switch (mType) {
                        case InvitationAdapter.CHANNEL:
                            list.addAll(subscriptions.getChannels());
                            break;
                        case InvitationAdapter.CONTAINER:
                            list.addAll(subscriptions.getContainers());
                            break;
                        default:
                            list.addAll(subscriptions.getApps());
                            break;
                    }

                    resolveResponse(list);

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    private void saveSubscriptions(Context context, Subscriptions subscriptions) {
        if (context != null) {
            // Keyed by TAG plus app ID, so each app ID has its own cached JSON, serialised with
            // Gson.
            String apiKey = TAG + App.readAppID(context);
            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString(apiKey, new Gson().toJson(subscriptions)).apply();
        }
    }

    /**
     * Removes every cached list for all app IDs, meaning any key containing TAG. Keys that contain
     * "api_data" are kept even if they also contain TAG. It is static so it can run without a
     * fragment instance.
     */
    public static void deleteSubscriptions(Context context) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

            if (pref != null) {
                Map<String, ?> data = pref.getAll();
                for (Map.Entry<String, ?> entry : data.entrySet()) {

                    if (entry.getKey() != null && entry.getKey().contains("api_data")) {
                        continue;
                    }

                    if (entry.getKey() != null && entry.getKey().contains(TAG)) {
                        pref.edit().remove(entry.getKey()).apply();
                    }
                }
            }
        }
    }

    private Subscriptions readSubscriptions(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            String key = TAG + App.readAppID(context);

            // A missing key yields null. A JSON parse error propagates to the caller; onCreateView
            // catches it.
            if (preferences.getString(key, null) != null) {
                return new Gson().fromJson(preferences.getString(key, ""), Subscriptions.class);
            }
        }
        return null;
    }

    private void resolveResponse(ArrayList<Object> responseList) {

        if (responseList != null) {
            // A non-empty list replaces the adapter contents and releases any scanner. An empty
            // list notifies the tab callback and opens the reader, then returns before the spinner
            // code, because openQRReader's updateView hides the wheel when no scanner exists yet.
            if (responseList.size() != 0) {

                initListView(responseList);
                removeQRScanner();

            } else {
                if (mChangeTabCallback != null) {
                    mChangeTabCallback.onChangeTab();
                }

                openQRReader();
                return;
            }
        } else {
            // A null list opens the reader and then falls through to stop both indicators.
            openQRReader();
        }

        if (mLoadingWheel != null) {
            mLoadingWheel.setVisibility(View.GONE);
        }

        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    private void initListView(ArrayList<Object> objectArrayList) {

        try {
            // The whole adapter content is replaced, not merged. For example, a refresh that
            // returns 2 apps leaves exactly those 2 rows.
            mAdapter.clear();
            mAdapter.addAll(objectArrayList);
            mAdapter.notifyDataSetChanged();
            mEmptyView.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);

            handleInviteButton();
            // Set after handleInviteButton, which resets it to false.
            mShowFullMenu = true;

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void removeQRScanner() {
        if (mQRScanner != null) {
            // Stop, release and hide run in this order before the reference is dropped, so the
            // camera is freed before the view goes away.
            mQRScanner.stop();
            mQRScanner.release();
            mQRScanner.hideView();
            mQRScanner = null;
        }
    }

    private void openQRReader() {

        if (getContext() != null && mView != null) {

            // An existing scanner is kept. Only the login-dependent views are refreshed below.
            if (mQRScanner == null) {
                updateView();

                if (mFallback.equals("wsqrinvite")) {

                    // Without camera permission no scanner is created. The list stays hidden by
                    // updateView, and the empty view keeps whatever state it had.
                    if (PermissionHelper.isPermissionGranted(mActivity, PermissionHelper.CAMERA_PERMISSION)) {
                        mQRScanner = new WSInternQRScanner(getContext(), mView, mRebrand, "app");
                        mEmptyView.setVisibility(View.GONE);
                        mRefreshLayout.setVisibility(View.GONE);
                    }
                } else {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mRefreshLayout.setVisibility(View.VISIBLE);
                    mRefreshLayout.setRefreshing(false);
                }
            }

            // This runs on every call with a context and view, and so also clears mFromLogin.
            handleLoginDependingViews();
        }
    }

    private void updateView() {

        try {
            // Hides the list and spinner and empties the adapter. Through handleInviteButton this
            // also hides the invite button, because there are no rows left.
            mRefreshLayout.setVisibility(View.GONE);
            mLoadingWheel.setVisibility(View.GONE);

            if (mAdapter != null) {
                mAdapter.clear();
                mAdapter.notifyDataSetChanged();
            }

            handleInviteButton();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void loadApp(App app) {

        if (getContext() != null) {
            Intent appIntent = new Intent(getContext(), WSWorldShaking.class);

            // All values are passed as strings, including the id and color.
            appIntent.putExtra("app_id", String.valueOf(app.getId()));
            appIntent.putExtra("app_color", String.valueOf(app.getMaincolor()));
            appIntent.putExtra("app_title", String.valueOf(app.getDisplay_name()));

            // In rebrand mode the app replaces the current task and its id is stored as the
            // branding app. Otherwise the current style is passed as JSON together with the invite
            // marker.
            if (mRebrand) {
                appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                BrandingUtils.saveBrandingAppId(getContext(), String.valueOf(app.getId()));
            } else {
                Gson gson = new Gson();
                appIntent.putExtra("app_style", gson.toJson(mSettings.getSettings().getStyle()));
                appIntent.putExtra("from_invite_app", true);
            }

            getContext().startActivity(appIntent);

        } else {
            // Without a context the activity cannot be started, so only the error toast is shown.
            ToastUtils.showToast(getContext(), R.string.unknown_error, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The camera is released whenever the fragment leaves the foreground. The flash icon goes
        // back to the off state along with it.
        removeQRScanner();

        if (mCamFlashSwitcher != null) {
            Drawable drawable = ResourcesCompat.getDrawable(getResources(),
                    R.drawable.icon_flash_off, null);
            mCamFlashSwitcher.setImageDrawable(drawable);
        }
    }

    @Override
    public void onViewChanged() {
        // Any view change triggers a full server refetch.
        getSubscribedResources();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterViewObserver();
        unregisterUploadObserver();
    }

    @Override
    public void onLoggedOut() {
        // The cache and list are cleared so the next user does not see this user's subscriptions.
        deleteSubscriptions(getContext());

        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
        }

        // The scanner is stopped and released but not hidden. openQRReader then creates a new one
        // if the fallback and camera permission allow it.
        if (mQRScanner != null) {
            mQRScanner.stop();
            mQRScanner.release();
            mQRScanner = null;
        }

        openQRReader();
    }

    @Override
    public void onLoggedIn() {
        // Set before the fetch so onResume skips its own reload and the next
        // handleLoginDependingViews uses the scanner layout.
        mFromLogin = true;
        getSubscribedResources();
    }

    /**
     * Handle permission check.
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only the camera request code is handled here. All others go to the default handling.
        if (requestCode != PermissionHelper.CAMERA_PERMISSION) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            GntLog.debug(TAG, "Camera permission granted - initialize the camera source");

            //  we have permission, so restart the camera
            if (mQRScanner != null) {
                // With an existing scanner only the camera is started. Otherwise openQRReader
                // decides between scanner and empty view.
                mQRScanner.createCameraInThread();
                mEmptyView.setVisibility(View.GONE);
            } else {
                openQRReader();
            }
        } else if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            DialogFactory.createOKDialog(mActivity,
                    AppUtils.getPoliteText(getContext(), R.string.polite_no_camera_permission,
                            R.string.no_camera_permission),
                    new DialogFactory.DialogClickListener() {
                        @Override
                        public void onPositiveClick(AlertDialog alertDialog) {
                            alertDialog.dismiss();
                            // After the user confirms, the empty view shows the refusal text and
                            // becomes tappable to ask for permission again.
                            mEmptyView.setText(AppUtils.getPoliteText(getContext(),
                                    R.string.polite_no_camera_permission,
                                    R.string.no_camera_permission));
                            mEmptyView.setVisibility(View.VISIBLE);
                            mEmptyView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PermissionHelper.requestPermission(mActivity, PermissionHelper.CAMERA_PERMISSION);
                                }
                            });

                            if (mQRScanner != null) {
                                mQRScanner.hideView();
                            }
                        }

                        @Override
                        public void onNegativeClick(AlertDialog alertDialog) {
                            alertDialog.dismiss();
                        }
                    }).show();
        }

        // This line runs for every camera result, including a granted one.
        GntLog.error(TAG, "Permission not granted: results len = " + grantResults.length +
                " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));
    }

    public void setLoginRequired(boolean login) {
        mLoginRequired = login;
    }

    /**
     * Also used after creation. A later call changes the next empty-state decision, because the
     * value is read each time.
     */
    public void setFallback(String fallback) {
        mFallback = fallback;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public void setOnChangeTabCallback(WSAppInvitationList.AppListCallback callback) {
        this.mChangeTabCallback = callback;
    }

    public void setRequestCamPermission(boolean mCamPermission) {
        this.mRequestCamPermission = mCamPermission;
    }

    public void setHasTopMargin(boolean mTopMargin) {
        this.mHasTopMargin = mTopMargin;
    }

    public void setRebrand(boolean mRebrand) {
        this.mRebrand = mRebrand;
    }

    /**
     * Hides the activity's upload notification when a local "ws_upload_observer" broadcast
     * arrives.
     */
    private BroadcastReceiver mUploadObserver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The broadcast can arrive after detach, when mActivity is no longer usable.
            if (!isAdded() || mActivity == null) {
                return;
            }

            mActivity.hideNotificationUploadLayout();
        }
    };

    private void registerUploadObserver() {
        IntentFilter filter = new IntentFilter("ws_upload_observer");
        try {
            // Uses the local broadcast manager, so only broadcasts sent within this app reach the
            // observer.
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(mUploadObserver, filter);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void unregisterUploadObserver() {
        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mUploadObserver);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
