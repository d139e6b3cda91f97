/*
 * Shows a pull-to-refresh list of App items fetched through WsApi.getApps, with the query built
 * from a menu entry's parent app id, search tag and search query. The factory stores the menu
 * entry, the click listener and the margin flag before the view exists. onCreateView builds the
 * RecyclerView, the adapter and the refresh spinner once and reuses mView afterwards. onResume
 * starts a load whenever the adapter is empty, and both onResume and pull-to-refresh send their
 * results to mCallback, which replaces the adapter's items and toggles the empty view, loading
 * wheel and spinner. Scrolling also drives the activity's action bar and a parallax shift on the
 * visible card images.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.recycler.DividerItemDecoration;
import com.ixlelio.gntutils.widgets.GNTRecyclerView;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.adapters.AppListAdapter;
import com.ixlelio.wsutils.viewholders.AppCardViewHolder;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.objects.App;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

/**
 * Fragment that lists the apps found for the tag and search query of a menu entry
 */
public class WSAppsFragment extends BaseFragment {

    private static final String TAG = WSAppsFragment.class.getName();

    private AppListAdapter mAppAdapter;
    private TextView mEmptyView;
    private ProgressWheel mLoadingWheel;

    private DefaultSettings mSettings;

    /**
     * Passed to the adapter and used to push the refresh spinner below the top margin and the
     * status bar.
     */
    protected boolean mHasTopMargin;

    private DefaultSettings.MenuEntry mMenu;

    private SwipeRefreshLayout mRefreshLayout;

    private View mView;

    private AppListAdapter.OnAppClickListener mOnItemClickListener;

    /**
     * Search tag of the menu entry, or an empty string when there is no entry; it is sent as the
     * tag query value.
     */
    private String mTag;

    /**
     * Adapter view type. It is 0 unless setType changes it or the resource flag switches it to
     * CHALLENGE, and both must happen before the adapter is created.
     */
    private int mType = 0;

    /**
     * Every value is stored on a field before the view exists, because onCreateView reads these
     * fields when it builds the adapter.
     */
    public static WSAppsFragment newInstance(DefaultSettings.MenuEntry hotMenu, AppListAdapter.OnAppClickListener listener,
                                             boolean hasTopMargin) {
        WSAppsFragment baseFragment = new WSAppsFragment();

        baseFragment.setTag(hotMenu);
        baseFragment.setHotMenuSettings(hotMenu);
        baseFragment.setListener(listener);
        baseFragment.setHasTopMargin(hasTopMargin);

        return baseFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before onCreateView. Null settings skip the empty-view margin and the spinner
        // offset, and make getApps fail inside its catch.
        mSettings = DefaultSettings.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // reuse the existing view instead of recreating it
            if (mView == null) {
                mView = inflater.inflate(R.layout.fragment_contents, container, false);

                mLoadingWheel = (ProgressWheel) mView.findViewById(R.id.loading_wheel);
                mRecyclerView = (GNTRecyclerView) mView.findViewById(R.id.recycler_view);

                // Must run before the adapter is created below, since mType goes into the
                // AppListAdapter constructor and also decides whether dividers are added.
                handleAdapterViewType();

                mEmptyView = (TextView) mView.findViewById(R.id.empty_view);
                mRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout);

                LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);

                mAppAdapter = new AppListAdapter(mActivity, mType, mHasTopMargin);
                mAppAdapter.setOnItemClickListener(mOnItemClickListener);

                if (mSettings != null) {
                    // When settings are present, the empty view is always pushed down by the top
                    // margin, whatever mHasTopMargin says.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mEmptyView.getLayoutParams();

                    params.topMargin = mSettings.getTopMargin(mActivity);
                    mEmptyView.setLayoutParams(params);
                }

                mRecyclerView.setLayoutManager(mLayoutManager);
                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setEmptyView(mEmptyView);
                mRecyclerView.setAdapter(mAppAdapter);

                // The CHALLENGE card type is drawn without dividers; every other type gets a
                // DividerItemDecoration.
                if (mType != AppListAdapter.CHALLENGE) {
                    mRecyclerView.addItemDecoration(new DividerItemDecoration());
                }

                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);


                        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                        // The cast relies on the LinearLayoutManager that was set on this list
                        // above.
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;

                        try {
                            // The scroll delta and the top of the first child go to the activity,
                            // which decides whether to show or hide the action bar.
                            View view = recyclerView.getChildAt(0);

                            if (view != null) {
                                mActivity.showHideActionBar(dy, view.getTop());
                            }


                            int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
                            // count is last minus first, so the loop visits first up to last.
                            // For example, 3..7 gives count 4 and visits positions 3 to 7.
                            int count = Math.abs(firstPosition - linearLayoutManager.findLastVisibleItemPosition());

                            for (int i = firstPosition; i <= (firstPosition + count); i++) {
                                View view1 = recyclerView.getLayoutManager().findViewByPosition(i);

                                // Each visible row's tag is expected to hold its
                                // AppCardViewHolder. If a view is missing or its tag is of another
                                // type, an exception is thrown, and the catch ends the rest of
                                // this pass.
                                final AppCardViewHolder holder = (AppCardViewHolder) view1.getTag();
                                ThemeUtils.setParallaxEffect(holder.mAppImage, dy);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The spinner's end offset is the top margin plus the status bar height, for
                // example 56 + 24 = 80 px, and it is set only when the margin flag is on.
                if (mSettings != null && mHasTopMargin) {
                    int topMargin = mSettings.getTopMargin(mActivity) + AppUtils.getStatusBarHeight(mActivity);

                    mRefreshLayout.setProgressViewOffset(false, 0, topMargin);
                }

                // Pull-to-refresh reloads the list. The spinner is stopped in onSuccess and onError.
                mRefreshLayout.setOnRefreshListener(() -> {
                    getApps();
                });
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return mView;
    }

    /**
     * A true resource flag switches the adapter to the CHALLENGE type. Otherwise mType keeps its
     * current value, and a failed lookup is printed and ignored.
     */
    private void handleAdapterViewType() {
        try {
            boolean useLocalAppView = getResources().getBoolean(R.bool.use_apps_view_local_type);

            if (useLocalAppView) {
                mType = AppListAdapter.CHALLENGE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The kept view is detached from its parent before teardown, because Android lets a view have
     * only one parent and the next onCreateView returns this same mView into a new container.
     */
    @Override
    public void onDestroyView() {
        try {
            if (mView != null) {
                ViewGroup parentViewGroup = ((ViewGroup)mView.getParent());

                if (parentViewGroup != null) {
                    parentViewGroup.removeView(mView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroyView();
    }

    /**
     * Shared by every getApps call. It updates the list, the empty view and both loading
     * indicators on success or failure.
     */
    protected RequestManager.SimpleCallback<ArrayList<App>> mCallback = new RequestManager.SimpleCallback<ArrayList<App>>() {
        @Override
        public void onError(Throwable error) {
            // On failure the list is hidden, the empty view is shown, and both the wheel and the
            // pull-to-refresh spinner are stopped.
            try {
                mRecyclerView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
                mLoadingWheel.setVisibility(View.GONE);
                mRefreshLayout.setRefreshing(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSuccess(ArrayList<App> arrayList) {
            // A non-empty result replaces the list with clear then addAll. An empty result clears
            // the old items and shows the empty view.
            if (arrayList.size() > 0) {
                mAppAdapter.clear();
                mEmptyView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);

                mAppAdapter.addAll(arrayList);
            } else {
                mAppAdapter.clear();
                mEmptyView.setVisibility(View.VISIBLE);
            }

            // Both indicators are stopped whether the result had items or not.
            mLoadingWheel.setVisibility(View.GONE);
            mRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * Loads the apps for the parent app, tag and search query of the menu entry
     */
    private void getApps() {
        String root;

        try {
            androidx.collection.ArrayMap<String, String> queryData = new androidx.collection.ArrayMap<>();

            // The parent id comes from the menu entry when it has a non-empty one. Otherwise the
            // settings id is used as a string, for example 42 becomes "42".
            if (mMenu != null && !mMenu.getParent_app_id().isEmpty()) {
                root = mMenu.getParent_app_id();
            } else {
                root = String.valueOf(mSettings.getId());
            }

            queryData.put("parent_app_id", root);
            queryData.put("tag", mTag);
            // Without a menu entry, the search query is sent as an empty string.
            queryData.put("q", (mMenu != null)? mMenu.getSearch_query() : "");

            // The result arrives asynchronously in mCallback, which fills the adapter or shows the
            // empty view.
            WsApi.getApps(getContext(), queryData, mCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads only when the adapter exists and has no items, so returning to a filled list does
        // not fetch again. Before the first view is built, the adapter is null and nothing is
        // loaded.
        if (mAppAdapter != null && mAppAdapter.getItemCount() <= 0) {
            getApps();
        }
    }

    /**
     * A null menu entry gives an empty tag.
     */
    public void setTag(DefaultSettings.MenuEntry hotMenu) {
        mTag = (hotMenu != null)? hotMenu.getSearch_tag() : "";
    }

    public void setHasTopMargin(boolean hasTopMargin) {
        mHasTopMargin = hasTopMargin;
    }

    public void setHotMenuSettings(DefaultSettings.MenuEntry hotMenu) {
        mMenu = hotMenu;
    }

    public void setListener(AppListAdapter.OnAppClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Affects the list only when called before onCreateView builds the adapter, and
     * handleAdapterViewType can still override it with CHALLENGE.
     */
    public void setType(int type) {
        mType = type;
    }
}
