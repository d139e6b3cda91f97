/*
 * Shows the apps listed under a parent app id and lets the user follow or unfollow each one from
 * its row. onCreate sets up the toolbar, views and a FollowListAdapter, then requests the apps
 * using the id from the intent or, if there is none, from DefaultSettings. mCallback then either
 * fills the adapter or shows the empty message. Row action clicks go through mOnItemClickListener,
 * which builds a Content from the app's root content id and sends a follow or unfollow; on success
 * the matching adapter row is updated in place and redrawn. The three launch overloads differ in
 * whether an app id is passed and whether a fragment receives a result.
 */
package com.ixlelio.wsutils;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.recycler.DividerItemDecoration;
import com.ixlelio.gntutils.widgets.GNTRecyclerView;
import com.ixlelio.gntutils.widgets.GNTToolbar;
import com.ixlelio.wsutils.adapters.FollowListAdapter;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.billing.BillingResult;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Interaction;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

public class WSSelectFollowingActivity extends WSBaseActivity {

    /**
     * Request code used by the fragment-based launch overload, so the fragment's onActivityResult
     * sees this value when the screen closes.
     */
    public static final int RETURN_FROM_SELECT = 0;
    public static final String TYPE_ONSTART = "start";
    public static final String TYPE_ONDEMAND = "ondemand";
    public static final String TYPE_LOGIN = "login";
    private static final String TAG = WSSelectFollowingActivity.class.getCanonicalName();
    private GNTRecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private FollowListAdapter mAdapter;
    private DefaultSettings mSettings;
    private ActionBar mActionBar;
    private ProgressWheel mLoadingWheel;
    private TextView mEmptyView;
    /**
     * Receives the result of WsApi.getApps. On error it hides the list and the wheel and shows the
     * empty message; on success the wheel is also hidden whatever the list size.
     */
    private RequestManager.SimpleCallback<ArrayList<App>> mCallback = new RequestManager.SimpleCallback<ArrayList<App>>() {
        @Override
        public final void onError(Throwable t) {

            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            mLoadingWheel.setVisibility(View.GONE);

        }

        @Override
        public final void onSuccess(ArrayList<App> apps) {

            // A non-empty result replaces the adapter contents, clearing first so a repeated load
            // does not append duplicates. An empty list leaves the adapter untouched and only
            // shows the empty message.
            if (apps.size() > 0) {

                mAdapter.clear();
                mEmptyView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                mAdapter.addAll(apps);

            } else {
                mEmptyView.setVisibility(View.VISIBLE);
            }
            mLoadingWheel.setVisibility(View.GONE);

        }
    };
    private FollowListAdapter.OnFollowClickListener mOnItemClickListener = new FollowListAdapter.OnFollowClickListener() {

        @Override
        public final void onActionClick(View view, int actionId, int position) {

            // position is the row index in the adapter. A fresh Content is built for each click
            // with only its id set, the numeric root content id turned into text (42 becomes
            // "42").
            App app = mAdapter.get(position);
            final Content content = new Content();
            content.setId(String.valueOf(app.getRootContentId()));
            // action 9 toggles following, action 0 toggles like
            switch (actionId) {
                // Any other actionId matches no case and the click does nothing.
                case WsConstants.ACTION_FOLLOW:
                    handleActionFollowing(app, content, position);
                    break;

                case WsConstants.ACTION_LIKE:
                    handleActionLike(app, content, position);
                    break;

            }

        }

        @Override
        public final void onItemClick(View view, App app) {

        }
    };

    /**
     * No app id extra is set here, so onCreate falls back to the app id from DefaultSettings; the
     * slide-in animation is applied right after the start call.
     */
    public static void launch(AppCompatActivity activity) {

        Intent intent = new Intent(activity, WSSelectFollowingActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);

    }

    /**
     * Started through the fragment so the result comes back to that fragment with
     * RETURN_FROM_SELECT, while the transition animation is still set on the host activity.
     */
    public static void launch(AppCompatActivity activity, BaseFragment fragment, String appId) {

        Intent intent = new Intent(activity, WSSelectFollowingActivity.class);
        intent.putExtra(WsConstants.EXTRA_APP_ID, appId);
        fragment.startActivityForResult(intent, RETURN_FROM_SELECT);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);

    }

    public static void launch(AppCompatActivity activity, String appId) {

        Intent intent = new Intent(activity, WSSelectFollowingActivity.class);
        intent.putExtra(WsConstants.EXTRA_APP_ID, appId);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);

    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_folling_activty);
        // The toolbar has to be installed as the support action bar before getSupportActionBar is
        // called, or mActionBar would be null.
        Toolbar toolbar = (GNTToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();
        // Assigned before the status bar height, layout manager and adapter below use mActivity as
        // their context.
        mActivity = this;
        mSettings = DefaultSettings.getInstance();
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_back, null);
        toolbar.setNavigationIcon(drawable);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The navigation icon takes the same path as the back key and the finish menu
                // item.
                onBackPressed();

            }
        });
        // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
        // status bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.Black));

        }
        mLoadingWheel = (ProgressWheel) findViewById(R.id.loading_wheel);
        mRecyclerView = (GNTRecyclerView) findViewById(R.id.recycler_view);
        mEmptyView = (TextView) findViewById(R.id.empty_view);
        String emptyMsg = getString(R.string.no_content);
        mEmptyView.setText(emptyMsg);
        // When the settings say the status bar is shown, the empty message is pushed down by the
        // status bar height so it is not covered. The cast requires the empty view's parent to be
        // a RelativeLayout.
        if (mSettings != null) {
            if (!mSettings.getSettings().getStyle().getAppearance().isStatus_bar_hidden()) {
                RelativeLayout.LayoutParams emptyViewParams = (RelativeLayout.LayoutParams) mEmptyView.getLayoutParams();
                emptyViewParams.topMargin = AppUtils.getStatusBarHeight(mActivity);
                mEmptyView.setLayoutParams(emptyViewParams);
            }
        }
        mLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration());
        mAdapter = new FollowListAdapter(mActivity, false, mOnItemClickListener);
        mRecyclerView.setAdapter(mAdapter);
        // Kept hidden until the load result decides whether the list or the message is shown.
        mEmptyView.setVisibility(View.GONE);
        // A missing extra falls back to the settings app id; if settings are also null, the
        // request goes out with a null parent_app_id.
        String mAppId = getIntent().getStringExtra(WsConstants.EXTRA_APP_ID);
        if(mAppId==null) {
            if (mSettings != null) {

                mAppId = mSettings.getAppid();

            }
        }

        getApps(mAppId);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Clearing first keeps repeated calls from adding the items twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.following_option_menu, menu);
        return super.onCreateOptionsMenu(menu);

    }

    private void getApps(String appId) {

        // Exceptions thrown while building or starting the request are only printed and otherwise
        // ignored.
        try {
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("parent_app_id", appId);
            WsApi.getApps(getBaseContext(), params, mCallback);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The branch is chosen from the follow flag of the App passed in, before the request is sent.
     * On success the row at position is read back from the adapter, and its flag and follow count
     * are changed locally with no reload: 5 follows becomes 6 on follow, 6 becomes 5 on unfollow.
     * An error leaves the row unchanged.
     */
    private void handleActionFollowing(App app, final Content content, final int position) {

        if (!app.isFollowing()) {

            content.follow(WSSelectFollowingActivity.this, new WsApi.InteractionCallback() {
                @Override
                public void onError(Throwable t) {

                }

                @Override
                public void onSuccess(Interaction interaction) {

                    mAdapter.get(position).setFollowing(true);
                    int follows = mAdapter.get(position).getNum_follows();
                    follows++;
                    mAdapter.get(position).setNum_follows(follows);
                    // notifyDataSetChanged redraws every row, not just the one at position.
                    mAdapter.notifyDataSetChanged();
                }
            });

        } else {

            content.unFollow(WSSelectFollowingActivity.this, new WsApi.InteractionCallback() {
                @Override
                public void onError(Throwable t) {

                }

                @Override
                public void onSuccess(Interaction interaction) {

                    mAdapter.get(position).setFollowing(false);
                    int follows = mAdapter.get(position).getNum_follows();
                    follows--;
                    mAdapter.get(position).setNum_follows(follows);
                    mAdapter.notifyDataSetChanged();
                }
            });

        }

    }

    /**
     * Sends the same follow or unfollow request as handleActionFollowing and flips the row's
     * follow flag on success, but leaves the follow count as it is.
     */
    private void handleActionLike(App app, Content content, final int position) {

        if (!app.isFollowing()) {

            content.follow(WSSelectFollowingActivity.this, new WsApi.InteractionCallback() {
                @Override
                public void onError(Throwable t) {

                }

                @Override
                public void onSuccess(Interaction interaction) {

                    mAdapter.get(position).setFollowing(true);
                    mAdapter.notifyDataSetChanged();

                }
            });

        } else {

            content.unFollow(WSSelectFollowingActivity.this, new WsApi.InteractionCallback() {
                @Override
                public void onError(Throwable t) {

                }

                @Override
                public void onSuccess(Interaction interaction) {

                    mAdapter.get(position).setFollowing(false);
                    mAdapter.notifyDataSetChanged();

                }
            });

        }

    }

    @Override
    public void onFragmentActionCallback(int actionId, String eventInfo, Object object) {


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle presses on the action bar items
        if (item.getItemId() == R.id.action_finsih) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
