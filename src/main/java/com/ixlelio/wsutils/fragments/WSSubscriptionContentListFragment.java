/*
 * A fragment that lists the subcontent of one content item, fetched through ApiClient.getContent
 * with subcontent=true. On success, resolveResponse caches the Content as JSON in
 * SharedPreferences under TAG, fills the adapter and shows the list through setupRecyclerView. On
 * error, the cached entries are cleared and the HTTP status picks the screen: a 403 shows either
 * the logged-in view with a QR scanner or the login view, and other codes show a message.
 * Pull-to-refresh, onLoggedIn and onLoggedOut each start a new fetch, and refresh and logout clear
 * the cache first. onCreate must run before onCreateView, because the layout sizing and theming
 * read mSettings.
 */
package com.ixlelio.wsutils.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.widgets.GradientBackground;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.ApiClient;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.adapters.ContentAdapter;
import com.ixlelio.wsutils.viewholders.VoucherViewHolder2;
import com.ixlelio.wsutils.fragments.qr.WSInternQRScanner;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.session.SessionManager;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Map;

@SuppressWarnings("CanBeFinal")
public class WSSubscriptionContentListFragment extends WSSubscriptionFragment {


    /**
     * Used both as the log tag and as the SharedPreferences key for the cached Content;
     * deleteContent removes every key that contains it.
     */
    private static final String TAG = WSSubscriptionContentListFragment.class.getName();

    //region Variables
    private View mLoginView;
    private View mLoginViewImage;
    private View mLoggedInView;
    private ImageView mBackground;

    /**
     * Content id sent to ApiClient.getContent; set only through newInstance or setContentId.
     */
    private String mContentId;
    private int mDisplayType;
    private ContentAdapter mAdapter;
    private DefaultSettings mSettings;

    /**
     * When true, adds the settings' top padding, moves the refresh indicator below the bars, and
     * turns on the parallax scroll listener in setupRecyclerView.
     */
    private boolean mHasTopMargin = false;
    //endregion

    //region - Initialization -
    public static WSSubscriptionContentListFragment newInstance(String contentId, boolean hasTopMargin) {
        WSSubscriptionContentListFragment fragment = new WSSubscriptionContentListFragment();
        fragment.setContentId(contentId);
        fragment.setHasTopMargin(hasTopMargin);
        return fragment;
    }
    //endregion

    //region - Overridden Methods -
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so mSettings is ready for the sizing and theming done
        // there.
        mSettings = DefaultSettings.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            mView = inflater.inflate(R.layout.fragment_subscription_contentlist, container, false);

            mHintView = mView.findViewById(R.id.hint_view);
            mLoadingWheel = mView.findViewById(R.id.loading_wheel);
            mRecyclerView = mView.findViewById(R.id.recycler_view);
            mEmptyView = mView.findViewById(R.id.empty_view);
            mRefreshLayout = mView.findViewById(R.id.swipeRefreshLayout);
            // The cache is cleared before refetching, so a failed refresh does not leave the old
            // content stored.
            mRefreshLayout.setOnRefreshListener(() -> {
                deleteContent(getContext());
                getContent();
            });

            mCamSwitch = mView.findViewById(R.id.cam_switch);
            mCamSwitch.setOnClickListener(mOnCamSwitchClickListener);
            Drawable camSwitch = androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.icon_switch_camera, null);
            mCamSwitch.setImageDrawable(camSwitch);

            mBackground = mView.findViewById(R.id.background_image);
            mLoginView = mView.findViewById(R.id.login_view);
            mLoginViewImage = mView.findViewById(R.id.login_view_image);
            mLoggedInView = mView.findViewById(R.id.logged_in_view);

            if (mSettings != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLoginViewImage.getLayoutParams();
                // A square side of mWidth / 2.5, truncated by the int cast; for example, mWidth
                // 1080 gives 432 px.
                layoutParams.width = (int) (mWidth / 2.5);
                layoutParams.height = (int) (mWidth / 2.5);
                mLoginViewImage.setLayoutParams(layoutParams);

                String backgroundImage = mSettings.getAppImage();

                if (getContext() != null) {
                    // getAppImage must return non-null here, since isEmpty is called on it; an
                    // empty string falls back to the bundled background drawable.
                    if (backgroundImage.isEmpty()) {
                        Picasso.get().load(R.drawable.background_image).into(mBackground, null);
                    } else {
                        Picasso.get().load(backgroundImage).into(mBackground, null);
                    }
                }

                if (mHasTopMargin) {
                    mLoginView.setPadding(0, mSettings.getTopMargin(mActivity), 0, 0);
                    mView.findViewById(R.id.subscription_layout).setPadding(0, mSettings.getTopMargin(mActivity), 0, 0);

                    // End offset of the refresh spinner is the top margin plus the status bar
                    // height; for example, margins of 56 and 24 place it at 80 px.
                    int top = mSettings.getTopMargin(getContext()) + AppUtils.getStatusBarHeight(getContext());

                    mRefreshLayout.setProgressViewOffset(false, 0, top);
                }
            }

            mLoginViewImage.setOnClickListener(v -> WSLoginActivity.launch(mActivity));

            mAdapter = new ContentAdapter(mActivity, ContentAdapter.GAME_CARD_VIEW_ENTRY, mHasTopMargin, 1);
            mAdapter.setOnItemClickListener(mOnItemClickListener);
            // Stable ids require the adapter to return a unique getItemId for each item.
            mAdapter.setHasStableIds(true);

            LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setAdapter(mAdapter);
            // Keeps up to 20 offscreen item views before they are recycled.
            mRecyclerView.setItemViewCacheSize(20);
            mRecyclerView.setDrawingCacheEnabled(true);
            mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            if (mSettings != null) {
                // The BLACK color scheme gets a translucent dark overlay on the background view.
                if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK)) {
                    mView.findViewById(R.id.background).setBackgroundColor
                            (androidx.core.content.res.ResourcesCompat.getColor(this.getResources(), R.color.BlackTransparent88, null));
                }

                if (mSettings.getSettings().getStyle().getAppearance().getBackgroundMode().equals(DefaultSettings.BackgroundMode.RADIALGRADIENT)) {
                    GradientBackground backgroundGradient = new GradientBackground(mActivity);
                    mRefreshLayout.setBackground(backgroundGradient);
                }
            }

            // The fetch starts last, so the views and the adapter exist before any callback
            // touches them.
            getContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mView;
    }
    //endregion

    //region - Private Methods -
    private Content readContent(Context context) {
        // Returns null when there is no context or no entry under TAG; otherwise it parses the
        // stored JSON back into Content.
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), 0);
            if (sp.getString(TAG, null) != null) {
                Content content = new Gson().fromJson(sp.getString(TAG, ""), Content.class);
                return content;
            }
        }
        return null;
    }

    private void saveContent(Context context, Content content) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), 0);
            // Overwrites any earlier cached value under TAG; apply writes asynchronously.
            sp.edit().putString(TAG, new Gson().toJson(content)).apply();
        }
    }

    private void addParallaxScrolling() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast relies on the LinearLayoutManager that onCreateView installs.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                try {
                    View firstChild = recyclerView.getChildAt(0);
                    if (firstChild != null) {
                        int top = firstChild.getTop();
                        // The scroll delta and the first child's top edge decide whether the
                        // activity shows or hides its action bar.
                        mActivity.showHideActionBar(dy, top);
                    }
                    int start = layoutManager.findFirstVisibleItemPosition();
                    int compare = layoutManager.findLastVisibleItemPosition();
                    // end is the count of visible items minus one; for example, first 3 and last 7
                    // give end 4, so the loop visits positions 3 through 7.
                    int end = Math.abs(start - compare);

                    for (int i = start; i <= start + end; i++) {
                        // Only rows whose view tag holds a VoucherViewHolder2 get the parallax
                        // shift of their image by dy.
                        if (recyclerView.getLayoutManager().findViewByPosition(i).getTag() instanceof VoucherViewHolder2) {
                            VoucherViewHolder2 holder =
                                    (VoucherViewHolder2) recyclerView.getLayoutManager().findViewByPosition(i).getTag();
                            ThemeUtils.setParallaxEffect(holder.mImage, dy);
                        }
                    }
                } catch (Exception e) {
                    // Any exception ends this scroll pass quietly; the next scroll event tries
                    // again.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Static, so it can be called without an instance; it removes each key that contains TAG
     * unless the key also contains "api_data".
     */
    public static void deleteContent(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), 0);
            if (sp != null) {
                for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
                    String originKey = entry.getKey();
                    if (originKey == null) continue;
                    if (!originKey.contains("api_data") && originKey.contains(TAG)) {
                        sp.edit().remove(originKey).apply();
                    }
                }
            }
        }
    }

    private void getContent() {
        ArrayMap<String, String> params = new ArrayMap<>();
        // Asks the server for children; resolveResponse shows the list only when getSubcontent is
        // non-null.
        params.put("subcontent", "true");

        ApiClient.getContent(getContext(), mContentId, params, new RequestManager.VolleyCallback<Content>() {
            @Override
            public void onSuccess(Content response) {
                resolveResponse(response);
            }

            @Override
            public void onError(VolleyError error) {
                try {
                    String message = "";
                    // The cache is dropped on every error, before the status code is examined.
                    deleteContent(getContext());
                    GntLog.e(TAG, error);
                    // Stays -1 when there is no network response, which leads to the default
                    // branch.
                    int statusCode = -1;
                    if (error != null && error.networkResponse != null) {
                        statusCode = error.networkResponse.statusCode;
                    }

                    String response = "";
                    try {
                        // When networkResponse is null, the generic catch below handles the
                        // exception and response stays empty, so no 403 marker matches.
                        response = new String(error.networkResponse.data, "UTF-8");
                        GntLog.e(response);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    switch (statusCode) {
                        case HttpURLConnection.HTTP_UNAUTHORIZED:
                            GntLog.e(TAG, "Not authorized");
                            message = getString(R.string.no_content);
                            mLoadingWheel.setVisibility(View.GONE);
                            mRefreshLayout.setRefreshing(false);
                            break;
                        case HttpURLConnection.HTTP_FORBIDDEN:
                            // With an active session, the user sees the logged-in view and the QR
                            // reader; otherwise the login prompt.
                            if (SessionManager.getInstance().isSessionActive()) {
                                setLoggedInView();
                                openQRReader();
                            } else {
                                setLoggedOutView();
                            }
                            if (response.contains("SUBSCRIPTION REQUIRED")) {
                                message = getString(R.string.subscription_required);
                            }
                            // Checked after the subscription marker, so invalid_user wins when
                            // both appear; if neither appears, message stays empty.
                            if (response.contains("INVALID USER")) {
                                message = getString(R.string.invalid_user);
                            }
                            break;
                        default:
                            // This branch and the 401 branch stop the loading wheel and refresh
                            // indicator and show the no_content message.
                            message = getString(R.string.no_content);
                            mLoadingWheel.setVisibility(View.GONE);
                            mRefreshLayout.setRefreshing(false);
                            break;
                    }
                    // The message is shown even when it is empty, as can happen in the 403 branch.
                    if (mEmptyView != null) {
                        mEmptyView.setText(message);
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initListView(ArrayList<Content> list) {
        try {
            // The list is replaced wholesale, then setupRecyclerView sets visibility based on the
            // new item count.
            mAdapter.clear();
            mAdapter.addAll((ArrayList) list);
            mAdapter.notifyDataSetChanged();
            setupRecyclerView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resolveResponse(Content content) {
        // Only switches to the logged-in view; this method never switches to the logged-out view.
        if (SessionManager.getInstance().isSessionActive()) {
            setLoggedInView();
        }
        // Without subcontent, the adapter keeps whatever items it already had, and only the list
        // visibility is reset.
        if (content != null && content.getSubcontent() != null) {
            saveContent(getContext(), content);
            initListView(content.getSubcontent());
            // A successful load removes any QR scanner opened by an earlier 403.
            removeQRScanner();
        } else {
            setupRecyclerView();
        }
    }

    private void setLoggedOutView() {
        // Guarded by isAdded because network callbacks can arrive after the fragment is detached.
        if (isAdded()) {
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

    private void setLoggedInView() {
        if (isAdded()) {
            if (mLoginView != null) {
                mLoginView.setVisibility(View.GONE);
            }
            if (mLoggedInView != null) {
                mLoggedInView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setUpOnScrollListener() {
        // Clearing first stops repeated setupRecyclerView calls from stacking several parallax
        // listeners.
        mRecyclerView.clearOnScrollListeners();
        addParallaxScrolling();
    }

    //endregion

    //region - Actions -
    private void openQRReader() {
        // An existing scanner is removed and the loop runs again to create a fresh one
        while (mActivity != null && mView != null) {
            // Hides the list, empty, loading and hint views before the QR layout is shown.
            updateView();
            // mFallback must be non-null here; only the value "wsqrinvite" enables the scanner,
            // and any other value just shows the empty view.
            if (mFallback.equals("wsqrinvite")) {
                mView.findViewById(R.id.subscription_layout).setVisibility(View.VISIBLE);
                if (mQRScanner == null) {
                    // A successful scan refetches the content; a scan error shows the list screen
                    // instead.
                    mQRScanner = new WSInternQRScanner(getContext(), mView, false, new WSInternQRScanner.Callback() {
                        @Override
                        public void onSuccess() {
                            getContent();
                        }

                        @Override
                        public void onError() {
                            setupRecyclerView();
                        }
                    }, "vouchergroup");
                    return;
                } else {
                    removeQRScanner();
                    mView.findViewById(R.id.qr_view).setVisibility(View.VISIBLE);
                    mRefreshLayout.setVisibility(View.GONE);
                }
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
                return;
            }
        }
    }
    //endregion

    private void setupRecyclerView() {
        try {
            mHintView.setVisibility(View.GONE);
            // Hides the subscription and QR layout that openQRReader made visible.
            mView.findViewById(R.id.subscription_layout).setVisibility(View.GONE);
            mLoadingWheel.setVisibility(View.GONE);
            mRefreshLayout.setRefreshing(false);
            mRefreshLayout.setVisibility(View.VISIBLE);
            // With no items, the empty view shows no_entries; with items, the background image and
            // the empty view are hidden.
            if (mAdapter.getAll().size() == 0) {
                mEmptyView.setText(R.string.no_entries);
                mRecyclerView.setEmptyView(mEmptyView);
            } else {
                mBackground.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.GONE);
            }
            // The parallax listener is used only with a top margin, since it also drives the
            // action bar.
            if (mHasTopMargin) {
                setUpOnScrollListener();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateView() {
        try {
            mRefreshLayout.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
            mLoadingWheel.setVisibility(View.GONE);
            mHintView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //region - Listeners -
    private ContentAdapter.ItemClickListener mOnItemClickListener = new ContentAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            try {
                // Opens the detail screen for the tapped item; exceptions such as a stale position
                // are printed and ignored.
                Content content = mAdapter.get(position);
                WSFragmentActivity.launchGameDetail(mActivity, content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Action clicks have no effect in this list.
        @Override
        public void onActionClick(View view, int adapterPosition, int itemId) {
        }
    };
    //endregion

    //region - Callbacks -
    @Override
    public void onLoggedIn() {
        // Login refetches without clearing the cache first.
        getContent();
    }

    @Override
    public void onLoggedOut() {
        // Logout clears the cached content before refetching.
        deleteContent(getContext());
        getContent();
    }
    //endregion

    //region - Getters & Setters -
    public void setContentId(String id) {
        mContentId = id;
    }

    @Override
    public void setHasTopMargin(boolean b) {
        mHasTopMargin = b;
    }
    //endregion
}
