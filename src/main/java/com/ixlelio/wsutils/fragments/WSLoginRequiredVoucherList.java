/*
 * Fragment that shows the signed-in user's vouchers, or a login view when there is no session.
 * checkSession picks the path. With an active session it shows the vouchers cached as JSON in
 * SharedPreferences under TAG, or fetches them from the API when the cache is empty. With only a
 * stored token it refreshes the session first, and with neither it shows the login view. Fetched
 * vouchers are cached and then either listed in sorted order or, when none come back, handed to
 * the QR reader flow. Pull-to-refresh and logout clear the cache before checking again, and a
 * local broadcast marks a voucher as redeemed in place.
 */
package com.ixlelio.wsutils.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ColorUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.recycler.SpacingItemDecoration;
import com.ixlelio.gntutils.widgets.GNTAddButton;
import com.ixlelio.gntutils.widgets.GNTRecyclerView;
import com.ixlelio.gntutils.widgets.GradientBackground;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.ApiClient;
import com.ixlelio.wsutils.adapters.PostAdapter;
import com.ixlelio.wsutils.adapters.VoucherAdapter;
import com.ixlelio.wsutils.fragments.qr.WSInternQRScanner;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.objects.Voucher;
import com.ixlelio.wsutils.objects.Vouchers;
import com.ixlelio.wsutils.objects.comparators.VoucherComparator;
import com.ixlelio.wsutils.session.OAuthToken;
import com.ixlelio.wsutils.session.SessionManager;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class WSLoginRequiredVoucherList extends WSSubscriptionFragment {

    /**
     * Doubles as the SharedPreferences key for the voucher cache and as the substring
     * deleteVouchers matches when clearing it.
     */
    private static final String TAG = WSLoginRequiredVoucherList.class.getName();
    /**
     * Read in onCreateView and resolveResponse, so it must be set through newInstance or
     * setTopMargin before the view is created.
     */
    private boolean mHasTopMargin = false;
    /**
     * Passed to the adapter; the spacing divider is added only when this equals
     * VoucherAdapter.DEFAULT, which the CARD_VIEW start value is not.
     */
    private int mDisplayType = VoucherAdapter.CARD_VIEW;
    private GNTRecyclerView mRecyclerView;
    /**
     * Sorted working copy of the shown vouchers; the redeem receiver edits these objects and
     * rebuilds the adapter from this list.
     */
    private ArrayList<Voucher> mVouchers;
    private View mLoginView, mLoginViewImage, mLoggedInView;
    private ImageView mBackground;

    /**
     * ClickListener for Actions
     */
    private VoucherAdapter.VoucherItemClickListener mOnItemClickListener = new VoucherAdapter.VoucherItemClickListener() {
        // Action id 0 removes the row from the adapter only; mVouchers and the saved cache still
        // hold the voucher until they are next rebuilt.
        @Override
        public void onActionClick(View view, int id, int position) {
            if (id == 0) {
                try {
                    mVoucherAdapter.remove(position);
                    mVoucherAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // showDetail decides between the detail screen and the redeem screen; a bad position
        // throws inside the try and is only printed.
        @Override
        public void onItemClick(View view, int position) {
            try {
                Voucher item = mVoucherAdapter.get(position);
                if (item != null) {
                    if (item.showDetail()) {
                        WSFragmentActivity.launchVoucherDetail(mActivity, item);
                    } else {
                        WSFragmentActivity.launchVoucherRedeemDetail(mActivity, item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Does nothing while the fragment is detached. With no active session but a stored token, the
     * token refresh decides the view. On refresh error the session's own logged-in flag chooses
     * between the login view and a fresh fetch, and on success the cache is tried first.
     */
    private void checkSession() {
        if(isAdded()) {
            if (SessionManager.isSessionActive(getContext())) {
                setLoggedInView();
                Vouchers vouchers = readVouchers(getContext());
                // The cache is used only when it holds at least one voucher; an empty cached list
                // falls through to a network fetch.
                if (vouchers != null && vouchers.getVouchers().size() > 0) {
                    initListView(vouchers.getVouchers());
                } else {
                    getVouchers();
                }
            } else if (OAuthToken.readToken(getContext()) != null) {
                SessionManager session = SessionManager.getInstance();
                if (session != null) {
                    session.refreshTokenRequest(new SessionManager.ResponseCallback<String>() {
                        @Override
                        public void onError(VolleyError error) {
                            if (!session.isLoggedIn()) {
                                setLoggedOutView();
                            } else {
                                setLoggedInView();
                                getVouchers();
                            }
                        }

                        @Override
                        public void onSuccess(String response) {
                            setLoggedInView();
                            Vouchers vouchers = readVouchers(getContext());
                            if (vouchers != null && vouchers.getVouchers().size() > 0) {
                                initListView(vouchers.getVouchers());
                            } else {
                                getVouchers();
                            }
                        }
                    });
                }
            } else {
                setLoggedOutView();
            }
        }
    }

    /**
     * Removes every preference key that contains TAG but not "api_data", each with its own
     * asynchronous apply. Being static, it can be called without a fragment instance, as the
     * receiver does with its own context.
     */
    public static void deleteVouchers(Context context) {
        if (context != null) {
            final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            if (prefs != null) {
                for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                    String key = entry.getKey();
                    if (key != null && !key.contains("api_data") && key.contains(TAG)) {
                        prefs.edit().remove(key).apply();
                    }
                }
            }
        }
    }

    /**
     * Sends an empty parameter map. On success the response is cached before it is shown. A null
     * response or null list leaves the screen as it was, and errors go to handleAPIError.
     */
    private void getVouchers() {
        final ArrayMap<String, String> mParams = new ArrayMap<>();

        ApiClient.getVouchers(getContext(), mParams, new RequestManager.VolleyCallback<Vouchers>() {
            @Override
            public void onError(VolleyError error) {
                handleAPIError(error);
            }

            @Override
            public void onSuccess(Vouchers response) {
                if (response != null && response.getVouchers() != null) {
                    saveVouchers(getContext(), response);
                    resolveResponse(response.getVouchers());
                }
            }
        });
    }

    /**
     * Copies the response so later sorting or redeem updates never touch the caller's list. If
     * sorting throws, the unsorted order is kept. Any later failure, such as a view not yet bound,
     * stops the remaining visibility changes and is only printed.
     */
    private void initListView(ArrayList<Voucher> response) {
        try {
            mVouchers = null;
            mVouchers = new ArrayList<>();

            mVouchers.addAll(response);
            mBackground.setVisibility(View.GONE);

            try {
                Collections.sort(mVouchers, new VoucherComparator());
            } catch (Exception e) {
                e.printStackTrace();
            }

            mVoucherAdapter.clear();
            mVoucherAdapter.addAll(mVouchers);
            mVoucherAdapter.notifyDataSetChanged();

            mView.findViewById(R.id.subscription_layout).setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
            mHintView.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
            mInviteMenuButton.setVisibility(View.VISIBLE);
            handleInviteButton();
            // Switches the invite button's menu to its full form, which the click listener passes
            // to launchQRHelperMenu.
            mShowFullMenu = true;

            mLoadingWheel.setVisibility(View.GONE);
            mRefreshLayout.setRefreshing(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Factory that sets the top-margin flag before the fragment is attached, so onCreateView sees
     * it.
     */
    public static WSLoginRequiredVoucherList newInstance(boolean hasTopMargin) {
        WSLoginRequiredVoucherList f = new WSLoginRequiredVoucherList();
        f.setTopMargin(hasTopMargin);
        return f;
    }

    /**
     * Resets the visible panels through updateView, then acts only when mFallback is "wsqrinvite";
     * any other value shows the hint and stops. The first pass with no scanner creates one and
     * returns. The scanner's success callback re-runs checkSession, so vouchers gained through a
     * scan get loaded.
     */
    private void openQRReader() {
        // Repeats after an existing scanner was removed, until a scanner is created or the hint is shown
        while (mActivity != null && mView != null) {
            updateView();
            if (mFallback.equals("wsqrinvite")) {
                mView.findViewById(R.id.subscription_layout).setVisibility(View.VISIBLE);
                if (mQRScanner == null) {
                    mQRScanner = new WSInternQRScanner(mActivity, mView,
                            false, new WSInternQRScanner.Callback() {
                        @Override
                        public void onError() {

                        }

                        @Override
                        public void onSuccess() {
                            checkSession();
                        }
                    }, "vouchergroup");
                    return;
                } else {
                    removeQRScanner();
                    mView.findViewById(R.id.qr_view).setVisibility(View.VISIBLE);
                    mRefreshLayout.setVisibility(View.GONE);
                }
            } else {
                mHintView.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Returns null when there is no context or no cached entry; otherwise it parses the stored
     * JSON back into a Vouchers object with Gson.
     */
    private Vouchers readVouchers(Context context) {
        if (context != null) {
            final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            if (prefs.getString(TAG, null) != null) {
                Gson gson = new Gson();
                return gson.fromJson(prefs.getString(TAG, ""), Vouchers.class);
            }
        }
        return null;
    }

    /**
     * A null list does nothing. An empty list leads to the QR reader. A non-empty list is shown,
     * any scanner is removed, and the refresh spinner is stopped.
     */
    private void resolveResponse(ArrayList<Voucher> response) {
        if (response != null) {
            if (response.size() != 0) {
                initListView(response);
                removeQRScanner();
                mLoadingWheel.setVisibility(View.GONE);
                if (mRefreshLayout != null) {
                    mRefreshLayout.setRefreshing(false);
                }
                // Parallax and action-bar hiding are wired only for the top-margin layout.
                if (mHasTopMargin) {
                    setUpOnScrollListener();
                }
            } else {
                openQRReader();
            }
        }
    }

    /**
     * Stores the whole Vouchers object as JSON under TAG, overwriting the previous cache; apply
     * writes asynchronously.
     */
    private void saveVouchers(Context context, Vouchers vouchers) {
        if (context != null) {
            final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            Gson gson = new Gson();
            String data = gson.toJson(vouchers);
            prefs.edit().putString(TAG, data).apply();
        }
    }

    /**
     * Each view is null-checked because this can run from a session callback before onCreateView
     * has bound the views.
     */
    private void setLoggedInView() {
        if(isAdded()) {
            if (mLoginView != null) {
                mLoginView.setVisibility(View.GONE);
            }
            if (mLoggedInView != null) {
                mLoggedInView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The background image is shown only when the login view exists. Any QR scanner is removed so
     * it does not stay behind the login view.
     */
    private void setLoggedOutView() {
        if(isAdded()) {
            if (mLoginView != null) {
                mLoginView.setVisibility(View.VISIBLE);
                mBackground.setVisibility(View.VISIBLE);
            }
            if (mLoggedInView != null) {
                mLoggedInView.setVisibility(View.GONE);
            }
            removeQRScanner();
        }
    }

    /**
     * Removes all scroll listeners and adds the parallax scrolling.
     *
     */
    private void setUpOnScrollListener() {
        // Clearing first keeps repeated successful responses from stacking several parallax
        // listeners on the same list.
        mRecyclerView.clearOnScrollListeners();
        addParallaxScrolling();
    }

    /**
     * Hides the list, empty text, hint and loading wheel so the QR branch in openQRReader starts
     * from a blank state.
     */
    private void updateView() {
        try {
            mRefreshLayout.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
            mHintView.setVisibility(View.GONE);
            mLoadingWheel.setVisibility(View.GONE);
            handleInviteButton();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * On every scroll, passes dy and the top offset of the first attached child to the activity to
     * show or hide its action bar. It then applies the parallax effect by dy to each visible row
     * whose view tag is a PostAdapter.StripeViewHolder.
     */
    public void addParallaxScrolling() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();

                try {
                    final View firstItem = recyclerView.getChildAt(0);
                    if (firstItem != null) {
                        // Top edge in pixels of the first attached child; it goes negative as that
                        // row scrolls up past the list's top.
                        int firstVisibleItem = firstItem.getTop();
                        mActivity.showHideActionBar(dy, firstVisibleItem);
                    }

                    int firstItemPosition = llm.findFirstVisibleItemPosition();
                    // The count spans the first to the last visible position inclusive, so with
                    // first 3 and last 6 the loop visits 3, 4, 5 and 6.
                    int visibleItemCount = Math.abs(firstItemPosition - llm.findLastVisibleItemPosition()) + 1;

                    // Parallax applied only to images
                    for (int i = firstItemPosition; i < firstItemPosition + visibleItemCount; ++i) {
                        if(recyclerView.getLayoutManager().findViewByPosition(i).getTag() instanceof PostAdapter.StripeViewHolder) {
                            // get the imageView
                            ImageView imageView = ((PostAdapter.StripeViewHolder)recyclerView.getLayoutManager().findViewByPosition(i).getTag()).mImage;
                            ThemeUtils.setParallaxEffect(imageView, dy);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * The redeem receiver is tied to the fragment's lifetime, from here to onDestroy, not to the
     * view's, so it can update mVouchers while the view is being recreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = DefaultSettings.getInstance();
        registerFireBaseReceiver();
    }

    /**
     * Binds views and listeners, sizes and loads the login imagery, sets up the adapter and
     * divider color, and finally calls checkSession. That call comes last because it touches the
     * views bound above. Any exception is printed and the partly built mView is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            mView = inflater.inflate(R.layout.fragment_login_required_voucher_list, container, false);
            mHintView = (TextView) mView.findViewById(R.id.hint_view);
            mLoadingWheel = (ProgressWheel) mView.findViewById(R.id.loading_wheel);
            mRecyclerView = (GNTRecyclerView) mView.findViewById(R.id.recycler_view);
            mInviteMenuButton = (GNTAddButton) mView.findViewById(R.id.invite_menu_button);
            mInviteMenuButton.setOnClickListener(view -> {
                WSFragmentActivity.launchQRHelperMenu(mActivity, mShowFullMenu, false);
            });
            mEmptyView = (TextView) mView.findViewById(R.id.empty_view);
            mEmptyView.setText(getString(R.string.no_content));
            mRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout);
            // Clearing the cache first forces checkSession to fetch from the API instead of
            // redisplaying the stored list.
            mRefreshLayout.setOnRefreshListener(() -> {
                deleteVouchers(getContext());
                checkSession();
            });
            mCamSwitch = mView.findViewById(R.id.cam_switch);
            mCamSwitch.setOnClickListener(mOnCamSwitchClickListener);
            Drawable cam = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_switch_camera, null);
            mCamSwitch.setImageDrawable(cam);
            mBackground = mView.findViewById(R.id.background_image);
            mLoginView = mView.findViewById(R.id.login_view);
            mLoginViewImage = mView.findViewById(R.id.login_view_image);
            mLoggedInView = mView.findViewById(R.id.logged_in_view);

            if (mSettings != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLoginViewImage.getLayoutParams();
                // The login image is a square of width over 2.5; with mWidth of 1000 it becomes
                // 400 by 400, with the fraction truncated by the int cast.
                int width = (int) (mWidth / 2.5);
                params.width = width;
                int height = (int) (mWidth / 2.5);
                params.height = height;
                mLoginViewImage.setLayoutParams(params);

                String imageUrl = mSettings.getAppImage();
                if (getContext() != null) {
                    // An empty app image URL falls back to the bundled background drawable.
                    if (imageUrl.isEmpty()) {
                        Picasso.get().load(R.drawable.background_image).into(mBackground, null);
                    } else {
                        Picasso.get().load(imageUrl).into(mBackground, null);
                    }
                }

                if (mHasTopMargin) {
                    mLoginView.setPadding(0, mSettings.getTopMargin(mActivity), 0, 0);
                    mView.findViewById(R.id.subscription_layout).setPadding(0, mSettings.getTopMargin(mActivity), 0, 0);
                    // Moves the refresh spinner below both the top margin and the status bar, e.g.
                    // a 56 margin plus a 24 status bar puts it at 80.
                    int offset = mSettings.getTopMargin(getContext()) + AppUtils.getStatusBarHeight(getContext());
                    mRefreshLayout.setProgressViewOffset(false, 0, offset);
                }
            }

            mLoginViewImage.setOnClickListener(view -> {
                WSLoginActivity.launch(mActivity);
            });

            mVoucherAdapter = new VoucherAdapter(mActivity, mDisplayType, mHasTopMargin);
            mVoucherAdapter.setOnItemClickListener(mOnItemClickListener);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setAdapter(mVoucherAdapter);
            mRecyclerView.setItemViewCacheSize(20);
            mRecyclerView.setDrawingCacheEnabled(true);
            mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            // Divider color starts as black. DARK uses the dark primary color, LIGHT the divider
            // color and WHITE a translucent grey. Any other scheme, including BLACK, keeps black;
            // BLACK additionally darkens the fragment background.
            int color = Color.BLACK;
            if (mSettings != null) {
                DefaultSettings.ColorScheme colorScheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
                DefaultSettings.AppColors appColors = mSettings.getSettings().getStyle().getColors();
                if (colorScheme.equals(DefaultSettings.ColorScheme.DARK)) {
                    color = appColors.getDark_primary_color();
                } else if (colorScheme.equals(DefaultSettings.ColorScheme.LIGHT)) {
                    color = appColors.getDivider_color();
                } else if (colorScheme.equals(DefaultSettings.ColorScheme.WHITE)) {
                    color = ResourcesCompat.getColor(getResources(), R.color.GreyTransparent33, null);
                }

                // Dark background for the black color scheme
                if (colorScheme.equals(DefaultSettings.ColorScheme.BLACK)) {
                    mView.findViewById(R.id.background).setBackgroundColor(
                            ResourcesCompat.getColor(getResources(), R.color.BlackTransparent88, null)
                    );
                }

                // With a radial gradient background, the divider color is passed through
                // adjustAlpha with 0.20 so it sits over the gradient.
                if (mSettings.getSettings().getStyle().getAppearance().getBackgroundMode().equals(DefaultSettings.BackgroundMode.RADIALGRADIENT)) {
                    GradientBackground background = new GradientBackground(mActivity);
                    mRefreshLayout.setBackground(background);
                    color = ColorUtils.adjustAlpha(color, 0.20f);
                }

                if (mDisplayType == VoucherAdapter.DEFAULT) {
                    mRecyclerView.addItemDecoration(new SpacingItemDecoration(color, (int) getResources().getDimension(R.dimen.item_divider_height_large)));
                }
            }
            checkSession();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterFireBaseReceiver();
    }

    /**
     * Login changes which branch checkSession takes, so the view is simply re-evaluated.
     */
    @Override
    public void onLoggedIn() {
        checkSession();
    }

    @Override
    public void onLoggedOut() {
        // The cache is cleared before re-checking so a later login never starts from the previous
        // session's voucher list.
        deleteVouchers(getContext());
        checkSession();
    }

    /**
     * Listens only for the local "ws_firebase_action_redeem" action; a registration failure is
     * printed and the fragment keeps working without redeem updates.
     */
    public void registerFireBaseReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ws_firebase_action_redeem");
        try {
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(mFireBaseRedeemReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the voucher whose public id matches the broadcast's "public_id" extra as redeemed. It
     * then clears the cache so the next check refetches, re-sorts mVouchers and rebuilds the
     * adapter from it.
     */
    private BroadcastReceiver mFireBaseRedeemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String publicId = intent.getStringExtra("public_id") != null ?
                        intent.getStringExtra("public_id") : "";
                // A missing or empty id, or no loaded list, makes the broadcast a no-op.
                if (!publicId.isEmpty() && mVouchers != null && mVouchers.size() > 0) {
                    for (Voucher voucher : mVouchers) {
                        if (voucher.getPublicId().equals(publicId)) {
                            voucher.setRedeemed(true);
                            deleteVouchers(context);

                            try {
                                Collections.sort(mVouchers, new VoucherComparator());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (mVoucherAdapter != null) {
                                mVoucherAdapter.clear();
                                mVoucherAdapter.addAll(mVouchers);
                                mVoucherAdapter.notifyDataSetChanged();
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
     * Only affects layout and scrolling if called before onCreateView runs.
     */
    public void setTopMargin(boolean hasTopMargin) {
        mHasTopMargin = hasTopMargin;
    }

    /**
     * Counterpart to the registration in onCreate; failures, such as a receiver that was never
     * registered, are printed and ignored.
     */
    public void unregisterFireBaseReceiver() {
        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mFireBaseRedeemReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
