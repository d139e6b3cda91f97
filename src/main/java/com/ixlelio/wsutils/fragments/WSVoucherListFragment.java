/*
 * Shows the signed-in user's vouchers in a swipe-to-refresh list, first from a JSON copy cached in
 * shared preferences and then from the server. checkSession chooses the path. If the session is
 * inactive but a stored token exists, it refreshes the token before fetching; in every other case
 * it fetches directly. A fetched list is cached, sorted into mVouchers and pushed into the
 * adapter, while an empty list opens the QR reader instead. A local broadcast receiver, registered
 * in onStart and unregistered in onDestroy, marks a voucher redeemed by its public id and rebuilds
 * the adapter from mVouchers.
 */
package com.ixlelio.wsutils.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.DialogFactory;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.permission.PermissionHelper;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.widgets.GNTAddButton;
import com.ixlelio.gntutils.widgets.GNTRecyclerView;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.ApiClient;
import com.ixlelio.wsutils.adapters.PostAdapter;
import com.ixlelio.wsutils.adapters.VoucherAdapter;
import com.ixlelio.wsutils.fragments.qr.WSInternQRScanner;
import com.ixlelio.wsutils.objects.Voucher;
import com.ixlelio.wsutils.objects.Vouchers;
import com.ixlelio.wsutils.objects.comparators.VoucherComparator;
import com.ixlelio.wsutils.session.OAuthToken;
import com.ixlelio.wsutils.session.SessionManager;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * Voucher list screen built on the subscription fragment's shared views (hint, empty view, loading
 * wheel, invite button, camera switch, QR scanner).
 */
public class WSVoucherListFragment extends WSSubscriptionFragment
{
    /**
     * Doubles as the shared-preferences key for the cached voucher JSON; deleteVouchers removes
     * every key containing it.
     */
    private static final String TAG = WSVoucherListFragment.class.getName();
    private GNTRecyclerView mRecyclerView;
    /**
     * When true, resolveResponse installs the parallax scroll listener after a non-empty load; set
     * by the two-argument newInstance.
     */
    private boolean mIsScrollable = false;
    /**
     * Sorted working copy that initListView rebuilds and the redeem receiver mutates; the adapter
     * is refilled from it, not the other way round.
     */
    private ArrayList<Voucher> mVouchers;
    /**
     * Passed to the adapter; only DEFAULT also gets the large item decoration in onCreateView.
     */
    private int mDisplayType = VoucherAdapter.CARD_VIEW;
    /**
     * Row callbacks from the adapter; exceptions are printed and swallowed so a stale position
     * cannot crash the list.
     */
    private VoucherAdapter.VoucherItemClickListener mOnItemClickListener = new VoucherAdapter.VoucherItemClickListener() {
        @Override
        public void onActionClick(View view, int id, int position) {
            // Only action id 0 is handled, removing the row from the adapter alone; mVouchers
            // still holds it, so a later rebuild from mVouchers shows it again.
            switch (id){
                case 0:
                    try {
                        mVoucherAdapter.remove(position);
                        mVoucherAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }
        @Override
        public void onItemClick(View view, int position) {
            try {
                Voucher voucher = mVoucherAdapter.get(position);
                if (voucher != null){
                    // showDetail picks the screen: the detail screen gets the row's image layout
                    // as its transition target, the redeem screen needs none.
                    if (voucher.showDetail()){
                        View target = view.findViewById(R.id.voucher_image_layout);
                        WSFragmentActivity.launchVoucherDetail(mActivity, voucher, target);
                    }else {
                        WSFragmentActivity.launchVoucherRedeemDetail(mActivity, voucher);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private BroadcastReceiver mFireBaseRedeemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A missing extra becomes an empty string, which the check below turns into a
                // no-op.
                String voucherId = intent.getStringExtra("public_id") != null ?
                        intent.getStringExtra("public_id") : "";
                if (!voucherId.isEmpty()){
                    if (mVouchers != null && mVouchers.size() > 0){
                        for (Voucher voucher : mVouchers) {
                            if (voucher.getPublicId().equals(voucherId)){
                                // The matching voucher from mVouchers is marked directly, so rows
                                // removed from the adapter do not shift which voucher is marked.
                                voucher.setRedeemed(true);
                                try {
                                    // Sorting runs after the flag is set so the comparator sees
                                    // the new redeemed state; a failing sort is swallowed and the
                                    // adapter is still refilled.
                                    Collections.sort(mVouchers, new VoucherComparator());
                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                                // The adapter is null until onCreateView has run.
                                if (mVoucherAdapter != null){
                                    mVoucherAdapter.clear();
                                    mVoucherAdapter.addAll(mVouchers);
                                    mVoucherAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Factory without parallax; mIsScrollable keeps its false default.
     */
    public static WSVoucherListFragment newInstance(boolean hasTopMargin) {
        WSVoucherListFragment fragment = new WSVoucherListFragment();
        fragment.setHasTopMargin(hasTopMargin);
        return fragment;
    }

    /**
     * The parallax flag is stored as mIsScrollable and only takes effect once vouchers load.
     */
    public static WSVoucherListFragment newInstance(boolean hasTopMargin, boolean parallax) {
        WSVoucherListFragment fragment = new WSVoucherListFragment();
        fragment.setHasTopMargin(hasTopMargin);
        fragment.setIsScrollable(parallax);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings singleton read later in onCreateView for top-margin sizing.
        mSettings = DefaultSettings.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and cached in mView, so later calls return the same view with its
        // adapter, listeners and contents intact.
        if (mView == null){
            try {
                mView = inflater.inflate(R.layout.fragment_vouchers, container, false);

                mHintView = (TextView) mView.findViewById(R.id.hint_view);
                mLoadingWheel = (ProgressWheel) mView.findViewById(R.id.loading_wheel);
                mRecyclerView = (GNTRecyclerView) mView.findViewById(R.id.recycler_view);

                mInviteMenuButton = (GNTAddButton) mView.findViewById(R.id.invite_menu_button);
                // mShowFullMenu is read at click time, so it reflects whatever initListView last
                // set.
                mInviteMenuButton.setOnClickListener(view -> WSFragmentActivity.launchQRHelperMenu(mActivity, mShowFullMenu, true));

                mEmptyView = (TextView) mView.findViewById(R.id.empty_view);
                mEmptyView.setText(getString(R.string.no_content));
                mRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout);
                // Pull-to-refresh goes through checkSession so an expired session is refreshed
                // before fetching.
                mRefreshLayout.setOnRefreshListener(() -> checkSession());

                mVoucherAdapter = new VoucherAdapter(mActivity, mDisplayType, mHasTopMargin);
                mVoucherAdapter.setOnItemClickListener(mOnItemClickListener);

                LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
                mRecyclerView.setLayoutManager(mLayoutManager);
                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setAdapter(mVoucherAdapter);
                mRecyclerView.setItemViewCacheSize(20);
                mRecyclerView.setDrawingCacheEnabled(true);
                mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

                mCamSwitch = (ImageView) mView.findViewById(R.id.cam_switch);
                mCamSwitch.setOnClickListener(mOnCamSwitchClickListener);
                Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_switch_camera, null);
                mCamSwitch.setImageDrawable(drawable);

                if (mSettings != null){
                    // With the CARD_VIEW default this branch is skipped unless mDisplayType is
                    // changed.
                    if (mDisplayType == VoucherAdapter.DEFAULT){
                        mRecyclerView.addDefaultLargeItemDecoration();
                    }
                    if (mHasTopMargin){
                        // Offset is top margin plus status bar height, for example 56 + 24 = 80
                        // px, so the refresh spinner appears below both bars.
                        int offset = mSettings.getTopMargin(getContext()) + AppUtils.getStatusBarHeight(getContext());
                        mRefreshLayout.setProgressViewOffset(false, 0, offset);
                        View subscription = mView.findViewById(R.id.subscription_layout);
                        // The subscription layout gets the same top margin as padding, without the
                        // status bar part.
                        subscription.setPadding(0, mSettings.getTopMargin(mActivity), 0, 0);
                    }
                }

                // The cached copy fills the list at once; the network result replaces it later.
                Vouchers vouchers = readVouchers(getContext());
                if (vouchers != null && vouchers.getVouchers().size() > 0){
                    initListView(vouchers.getVouchers());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any forced reload requested by the hosting activity is handled before the receiver
        // starts listening.
        reloadList();
        registerFireBaseReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering in onDestroy rather than onStop keeps redeem broadcasts arriving while the
        // fragment is stopped.
        unregisterFireBaseReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetches on resume only when the adapter has no rows, so returning to a filled list does
        // no request.
        if (mVoucherAdapter != null && mVoucherAdapter.getAll().size() == 0){
            checkSession();
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        checkSession();
    }

    @Override
    public void refresh(Intent intent) {
        // The fetch is started first, then a dialog reports the "newitems" count, which is 0 when
        // the extra is absent.
        checkSession();
        if (intent != null){
            int newVouchers = intent.getIntExtra("newitems", 0);
            createVoucherSubscriptionDialog(newVouchers);
        }
    }

    @Override
    public void scrollToTop() {
        if (mRecyclerView != null){
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onLoggedIn() {
        super.onLoggedIn();
        checkSession();
    }

    @Override
    public void onLoggedOut() {
        super.onLoggedOut();
        checkSession();
    }

    /**
     * Each scroll passes dy and the first child's top edge to the activity to show or hide the
     * action bar, then shifts the image of every visible stripe row by dy.
     */
    private void addParallaxScrolling() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                try {
                    View topView = recyclerView.getChildAt(0);
                    if (topView != null){
                        int offset = topView.getTop();
                        mActivity.showHideActionBar(dy, offset);
                    }
                    int start = layoutManager.findFirstVisibleItemPosition();
                    int end   = layoutManager.findLastVisibleItemPosition();
                    // Items from start up to start + size are visited; for example start 3 and
                    // end 6 give size 3 and positions 3, 4, 5 and 6.
                    int size  = Math.abs(start - end);

                    for (int i = start; i <= start + size; i++) {
                        View view = recyclerView.getLayoutManager().findViewByPosition(i);
                        // Only rows whose view tag is a stripe holder get the parallax shift;
                        // other rows are skipped.
                        if (view.getTag() instanceof PostAdapter.StripeViewHolder){
                            PostAdapter.StripeViewHolder holder = (PostAdapter.StripeViewHolder) view.getTag();
                            ImageView parallaxedImage = holder.mImage;
                            ThemeUtils.setParallaxEffect(parallaxedImage, dy);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Entry point for every reload; does nothing unless the fragment is attached, since getContext
     * and views are needed.
     */
    private void checkSession() {
        if (isAdded()){
            if (!SessionManager.isSessionActive(getContext())){
                // A stored token means the session can be renewed, so vouchers are fetched only
                // after the refresh callback returns.
                if (OAuthToken.readToken(getContext()) != null) {
                    SessionManager session = SessionManager.getInstance();
                    if (session != null){
                        session.refreshTokenRequest(new SessionManager.ResponseCallback<String>() {
                            @Override
                            public void onError(VolleyError e) {
                                // A failed refresh always stops the loading wheel and refresh
                                // spinner. While logged out the QR reader opens; otherwise the
                                // vouchers are fetched.
                                if (mLoadingWheel != null) {
                                    mLoadingWheel.setVisibility(View.GONE);
                                }
                                if (mRefreshLayout != null) {
                                    mRefreshLayout.setRefreshing(false);
                                }
                                if (!session.isLoggedIn()){
                                    openQRReader();
                                } else {
                                    getVouchers();
                                }
                            }

                            @Override
                            public void onSuccess(String response) {
                                getVouchers();
                            }
                        });
                    }
                    // Returning here leaves the fetch to the callback, so a token refresh never
                    // triggers two requests.
                    return;
                } else {
                    // No token: the spinners are stopped and the code falls through to an
                    // unauthenticated fetch.
                    if (mLoadingWheel != null) {
                        mLoadingWheel.setVisibility(View.GONE);
                    }
                    if (mRefreshLayout != null) {
                        mRefreshLayout.setRefreshing(false);
                    }
                }
            }
            getVouchers();
        }
    }

    public void setIsScrollable(boolean scrollable) {
        mIsScrollable = scrollable;
    }

    /**
     * Replaces the list contents: copies and sorts the input into a fresh mVouchers, refills the
     * adapter and switches the screen from hint or empty state to the list.
     */
    private void initListView(ArrayList<Voucher> vouchers) {
        try {
            mVouchers = null;
            mVouchers = new ArrayList<>();
            mVouchers.addAll(vouchers);
            try {
                // A failing comparator leaves the copy unsorted but still displayed.
                Collections.sort(mVouchers, new VoucherComparator());
            } catch (Exception e){
                e.printStackTrace();
            }
            mVoucherAdapter.clear();
            mVoucherAdapter.addAll(mVouchers);
            mVoucherAdapter.notifyDataSetChanged();
            mEmptyView.setVisibility(View.GONE);
            mHintView.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
            mInviteMenuButton.setVisibility(View.VISIBLE);
            handleInviteButton();
            // Makes the invite button open the full menu once vouchers exist.
            mShowFullMenu = true;
            mLoadingWheel.setVisibility(View.GONE);
            mView.findViewById(R.id.subscription_layout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setUpOnScrollListener() {
        // Clearing first keeps repeated loads from stacking several parallax listeners on the same
        // list.
        mRecyclerView.clearOnScrollListeners();
        addParallaxScrolling();
    }

    private void getVouchers() {
        // Sent empty; the request carries no filters.
        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
        ApiClient.getVouchers(getContext(), params, new RequestManager.VolleyCallback<Vouchers>() {
            @Override
            public void onError(VolleyError error) {
                handleAPIError(error);
            }

            @Override
            public void onSuccess(Vouchers vouchers) {
                // Null responses are ignored; the cache is written before display so the next
                // onCreateView shows this list.
                if (vouchers != null && vouchers.getVouchers() != null){
                    saveVouchers(getContext(), vouchers);
                    resolveResponse(vouchers.getVouchers());
                }
            }
        });
    }

    /**
     * Picks one of three texts by count: 0 uses the "none" strings, 1 the singular ones, and any
     * other value such as 3 the plural ones with the number inserted.
     */
    private void createVoucherSubscriptionDialog(int vouchers) {
        String headline = this.getString(R.string.voucher_response_title);
        String text = this.getString(R.string.voucher_response_text, vouchers);
        if (vouchers == 1){
            headline = this.getString(R.string.voucher_response_title_single);
            text = this.getString(R.string.voucher_response_text_single, vouchers);
        }else if (vouchers == 0){
            headline = this.getString(R.string.voucher_response_title_none);
            text = this.getString(R.string.voucher_response_text_none);
        }
        DialogFactory.DialogClickListener callback = new DialogFactory.DialogClickListener() {
            @Override
            public void onPositiveClick(AlertDialog dialog) {
                dialog.dismiss();
            }
            @Override
            public void onNegativeClick(AlertDialog dialog) {
                dialog.dismiss();
            }
        };
        DialogFactory.createOKDialog(mActivity, headline, text, callback).show();
    }

    /**
     * Runs only while the activity and view exist. updateView first hides the list, empty view,
     * hint and wheel. With the "wsqrinvite" fallback it creates a scanner when none exists. When
     * one exists and camera permission is granted, it removes it and repeats the pass. Other
     * fallbacks show the hint instead.
     */
    private void openQRReader() {
        while (mActivity != null && mView != null){
            updateView();

            if (mFallback.equals("wsqrinvite")) {
                if (mQRScanner == null) {
                    WSInternQRScanner.Callback callback = new WSInternQRScanner.Callback() {
                        @Override
                        public void onSuccess() {
                            // A successful scan triggers a new session check and fetch; errors are
                            // left unhandled.
                            checkSession();
                        }
                        @Override
                        public void onError() {

                        }
                    };
                    mQRScanner = new WSInternQRScanner(mActivity, mView, false, callback, "vouchergroup");
                } else {
                    // Without camera permission the existing scanner stays and the list remains
                    // hidden.
                    mRefreshLayout.setVisibility(View.GONE);
                    if (PermissionHelper.isPermissionGranted(mActivity, PermissionHelper.CAMERA_PERMISSION)) {
                        removeQRScanner();
                        continue;
                    }
                }
            } else {
                mHintView.setVisibility(View.VISIBLE);
            }
            break;
        }
    }

    private void resolveResponse(ArrayList<Voucher> vouchers) {
        // A null list changes nothing; an empty one switches to the QR reader.
        if (vouchers != null){
            if (vouchers.size() != 0) {
                initListView(vouchers);
                // Vouchers exist, so any scanner left from an earlier empty result is removed.
                removeQRScanner();
                mLoadingWheel.setVisibility(View.GONE);
                if (mRefreshLayout != null) {
                    mRefreshLayout.setRefreshing(false);
                }
                // The parallax listener is only installed when the fragment was created with
                // parallax enabled.
                if (mIsScrollable){
                    setUpOnScrollListener();
                }
            } else {
                openQRReader();
            }
        }
    }

    private void saveVouchers(Context context, Vouchers vouchers) {
        if (context != null){
            // Private preferences file named after the package; the whole Vouchers object is
            // stored as Gson JSON under TAG.
            SharedPreferences sharedPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            sharedPrefs.edit().putString(TAG, new Gson().toJson(vouchers)).apply();
        }
    }

    private Vouchers readVouchers(Context appContext) {
        if (appContext != null){
            SharedPreferences sharedPrefs = appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE);
            // Null means nothing was ever saved, so the caller falls back to the network load.
            String stored = sharedPrefs.getString(TAG, null);
            if (stored != null){
                Gson gson = new Gson();
                return gson.fromJson(sharedPrefs.getString(TAG, ""), Vouchers.class);
            }
        }
        return null;
    }

    /**
     * Static so it can clear the cache without an instance; removes each key containing TAG unless
     * it also contains "api_data".
     */
    public static void deleteVouchers(Context appContext) {
        if (appContext != null){
            SharedPreferences sharedPrefs = appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE);
            Map<String, ?> allPrefs = sharedPrefs.getAll();
            for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {
                String key = entry.getKey();
                if (key != null && !key.contains("api_data") && key.contains(TAG)){
                    sharedPrefs.edit().remove(key).apply();
                }
            }
        }
    }

    private void registerFireBaseReceiver(){
        // The action string must match the one the redeem broadcast is sent with, or onReceive
        // never fires.
        IntentFilter voucherIntentFilter = new IntentFilter("ws_firebase_action_redeem");
        try {
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(mFireBaseRedeemReceiver, voucherIntentFilter);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void unregisterFireBaseReceiver(){
        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mFireBaseRedeemReceiver);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Handles a "reload" flag on the hosting activity's intent once; removing the extra stops
     * later onStart calls from reloading again.
     */
    private void reloadList(){
        try {
            Intent activityIntent = mActivity.getIntent();
            if (activityIntent.getBooleanExtra("reload", false)){
                checkSession();
                activityIntent.removeExtra("reload");
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hides every list-state view before the QR reader decides what to show; a missing view is
     * caught instead of crashing.
     */
    private void updateView() {
        try {
            mRefreshLayout.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
            mHintView.setVisibility(View.GONE);
            mLoadingWheel.setVisibility(View.GONE);
            handleInviteButton();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
