/*
 * Shows a scrolling list of posts, either for one container or for the general timeline, and sends
 * taps on posts to full-screen, link, share, like and report actions. onCreateView restores the
 * last container from SharedPreferences so the list fills before any network call. onResume
 * fetches only when the adapter is empty. getPosts chooses between the container request and the
 * timeline request, and each success replaces the adapter contents, rewrites the cache and ends in
 * setUpRecyclerView, which sets visibility and reinstalls the paging and parallax scroll
 * listeners. The fields mContainer, mBeforeURL and mLoading are shared between these callbacks,
 * and a local "ws_upload_observer" broadcast triggers a reload.
 */
package com.ixlelio.wsutils.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.EndlessScrollListener;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ShareUtils;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.widgets.GNTProgressBar;
import com.ixlelio.gntutils.widgets.GNTRecyclerView;
import com.ixlelio.wsutils.ApiClient;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSEmbeddedVideoActivity;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WSPostFullscreenActivity;
import com.ixlelio.wsutils.WsConstants;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.adapters.PostAdapter;
import com.ixlelio.wsutils.adapters.TimelineAdapter;
import com.ixlelio.wsutils.adapters2.ContentActions;
import com.ixlelio.wsutils.adapters2.WorldShakingDeepLinkHandler;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.Board;
import com.ixlelio.wsutils.objects.Container;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Interaction;
import com.ixlelio.wsutils.objects.Post;
import com.ixlelio.wsutils.objects.TimelineObject;
import com.ixlelio.wsutils.session.SessionManager;
import com.ixlelio.wsutils.widgets.WSChatButton;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

public class WSTimelineFragment extends BaseFragment
{

    /**
     * TAG is also the prefix of the SharedPreferences cache key, so renaming the class changes the
     * key and any existing cache is no longer read.
     */
    private static final String TAG = WSTimelineFragment.class.getName();

    private TimelineAdapter mTimelineAdapter;
    private LinearLayoutManager mLayoutManager;
    private DefaultSettings mSettings;
    private Animation mSlideUp, mSlideUpNegative, mSlideDown;
    /**
     * Set by newInstance before the view exists; it decides the refresh spinner offset, the empty
     * view padding and whether scrolling drives showHideActionBar.
     */
    private boolean mHasTopMargin = false;
    /**
     * Sent as "includeposts" on container requests and as "featured" on timeline requests.
     */
    private int mFeatured = 1;
    /**
     * Gates setUpOnScrollListener in setUpRecyclerView. Nothing in the shown code assigns it after
     * its initialiser.
     */
    private boolean mIsScrollable = true;
    private TextView mEmptyView;
    private WSChatButton mButtonChat;
    /**
     * Kept after the first inflation so later onCreateView calls return the same view with its
     * adapter and listeners already wired.
     */
    private View mView;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * The last container loaded from the network or the cache; setUpRecyclerView reads its scopes
     * and getBoard reads its ids.
     */
    private Container mContainer;
    private View mNewItemView;
    /**
     * Blocks overlapping page loads. It is set before postPolling starts, and cleared on error or
     * one second after a non-null response.
     */
    private boolean mLoading = false;
    /**
     * Relative path of the paging "before" link, which is the text after the first "com/". It
     * stays null until a container response with posts and paging arrives, and while null
     * onLoadMore requests nothing.
     */
    private String mBeforeURL;
    /**
     * An empty or null id selects the timeline request instead of the container request; the id is
     * also the suffix of the cache key.
     */
    private String mContainerId = "";
    private TextView mLoadingView;
    private ProgressWheel mLoadingWheel;
    /**
     * Updated to the first visible position on every scroll event, and used as the start of the
     * parallax loop.
     */
    private int mRecyclerViewLastPosition = 0;
    private GNTProgressBar mProgressBar;


    /**
     * Enabling the options menu makes onCreateOptionsMenu run, and that is where the action bar
     * state is reset.
     */
    public WSTimelineFragment()
    {
        setHasOptionsMenu(true);
    }

    /**
     * Stores the three settings in fields. The fragment must be built through here, or through the
     * setters, before it is added, because onCreateView and getPosts read these fields.
     */
    public static WSTimelineFragment newInstance(int featured, boolean hasTopMargin, String containerId)
    {
        WSTimelineFragment fragment = new WSTimelineFragment();
        fragment.setHasTopMargin(hasTopMargin);
        fragment.setFeatured(featured);
        fragment.setContainerId(containerId);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        mActivity.showHideActionBar(-3, -11);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflates and wires the view only once. A recreated view hierarchy reuses the earlier
        // view, adapter and cached items instead of rebuilding them.
        if (mView == null)
        {
            try
            {
                mView = inflater.inflate(R.layout.fragment_timeline, container, false);
                mNewItemView = mView.findViewById(R.id.new_items);
                mLoadingWheel = (ProgressWheel) mView.findViewById(R.id.loading_wheel);
                mRecyclerView = (GNTRecyclerView) mView.findViewById(R.id.recycler_view);
                mEmptyView = (TextView) mView.findViewById(R.id.empty_view);
                mLoadingView = (TextView) mView.findViewById(R.id.loading_view);
                mSlideUpNegative = AnimationUtils.loadAnimation(mActivity, R.anim.slide_up_negative);
                mSlideDown = AnimationUtils.loadAnimation(mActivity, R.anim.slide_down);
                mSlideUp = AnimationUtils.loadAnimation(mActivity, R.anim.slide_up);
                mLayoutManager = new LinearLayoutManager(mActivity);
                mTimelineAdapter = new TimelineAdapter(mActivity, mHasTopMargin);
                mTimelineAdapter.setOnItemClickListener(mOnItemEventListener);
                mTimelineAdapter.setOnItemActionClickListener(mOnItemActionClickListener);
                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setLayoutManager(mLayoutManager);
                mRecyclerView.setAdapter(mTimelineAdapter);
                // Keeps up to 20 off-screen item views ready for reuse, so short scroll reversals
                // do not rebind them.
                mRecyclerView.setItemViewCacheSize(20);
                mRecyclerView.setDrawingCacheEnabled(true);
                mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                mRecyclerView.addDefaultLargeItemDecoration();
                mButtonChat = (WSChatButton) mView.findViewById(R.id.button_chat);
                mButtonChat.setOnClickListener(mProducerClickListener);
                mRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout);
                mProgressBar = (GNTProgressBar) mView.findViewById(R.id.progress_bar);
                mProgressBar.setIndeterminate(true);

                if (mHasTopMargin)
                {
                    // The spinner's resting position is pushed down by the settings' top margin
                    // plus the status bar height; for example, a margin of 100 and a status bar of
                    // 24 give an offset of 124.
                    int topMargin = mSettings.getTopMargin(getContext()) + AppUtils.getStatusBarHeight(getContext());
                    mRefreshLayout.setProgressViewOffset(false, 0, topMargin);
                    // The empty view padding uses only the settings margin, not the status bar
                    // height added just above.
                    mEmptyView.setPadding(20, mSettings.getTopMargin(mActivity), 0, 0);
                }


                // Pull-to-refresh reloads through getPosts. Both success and error end in
                // setUpRecyclerView, which stops the spinner.
                mRefreshLayout.setOnRefreshListener(
                        () -> WSTimelineFragment.this.getPosts()
                );

                // Tapping the new-items banner scrolls to the first item and animates the banner
                // away.
                mNewItemView.setOnClickListener(view ->
                {
                    mRecyclerView.scrollToPosition(0);
                    mNewItemView.startAnimation(mSlideUpNegative);
                    mNewItemView.setVisibility(View.GONE);
                });

                // Shows the cached container at once. The inner try keeps a corrupt or unreadable
                // cache from aborting the rest of the view setup. The restore reads getPosts(),
                // while the timeline path fills the adapter from getObjects().
                try
                {
                    mContainer = readTimeline(getContext());
                    if (mContainer != null && mContainer.getPosts().size() > 0)
                    {
                        mTimelineAdapter.clear();
                        mTimelineAdapter.addAll((ArrayList) mContainer.getPosts());
                        mTimelineAdapter.notifyDataSetChanged();
                        setUpRecyclerView();
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return mView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Hides the progress bar that ACTION_SHARE shows, so it disappears when the user comes
        // back from the share chooser.
        if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE)
        {
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        try
        {
            // Fetches only when the list is empty; otherwise it just refreshes visibility and
            // listeners. When the cache filled the list, no request runs here, and new data
            // arrives only through pull-to-refresh, the upload broadcast or request code 0.
            if (mTimelineAdapter != null && mTimelineAdapter.getItemCount() <= 0)
            {
                getPosts();
            } else
            {
                setUpRecyclerView();
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The settings must be ready before onCreateView reads getTopMargin. Registering here and
        // unregistering in onDestroy ties the receiver to the fragment's lifetime rather than its
        // view's.
        mSettings = DefaultSettings.getInstance();
        registerUploadObserver();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterUploadObserver();
    }

    /**
     * Reports a click for the given ad key with an empty parameter map; the result is only logged
     * and failures are only printed.
     */
    private void clickPost(String adKey)
    {
        WsApi.click(getContext(), adKey, new androidx.collection.ArrayMap<>(), new RequestManager.SimpleCallback<String>()
        {
            @Override
            public void onError(Throwable error)
            {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String string)
            {
                GntLog.i(string);
            }
        });
    }

    /**
     * Opens the producer screen for the current container's board. With no container loaded, an
     * empty Board is passed. The isAdded check matters because this also runs from the login
     * callback after another activity returns.
     */
    private void getBoard()
    {
        if (isAdded())
        {
            Board board = new Board();
            if (mContainer != null)
            {
                board.setId(mContainer.getBoardId() + "");
                board.setContainerId(mContainer.getId());
                board.setSettings(mContainer.getRemoteSettings());
            }
            WSFragmentActivity.launchProducer(mActivity, board);
        }
    }

    /**
     * With no container id it uses getPostsFromAPI. Otherwise it requests the container with its
     * posts, caches it, replaces the list and records the paging cursor.
     */
    private void getPosts()
    {
        try
        {
            if (mContainerId == null || mContainerId.isEmpty())
            {
                getPostsFromAPI();
                return;
            }

            androidx.collection.ArrayMap<String, String> stringMap = new androidx.collection.ArrayMap<>();
            stringMap.put("includeposts", String.valueOf(mFeatured));

            ApiClient.getContainer(getContext(), mContainerId, stringMap, new RequestManager.VolleyCallback<Container>()
            {
                @Override
                public void onError(VolleyError error)
                {
                    if (error != null) GntLog.e(TAG, error);
                    // On failure, whatever the adapter already holds (cached or empty) is shown
                    // and the refresh spinner stops.
                    setUpRecyclerView();
                }

                @Override
                public void onSuccess(Container container)
                {
                    try
                    {
                        // Splits the "before" link on "com/" and keeps piece 1, the text after the
                        // first "com/". A link without "com/", or a missing "before" entry,
                        // throws; the catch below then skips the rest of this block, so the list
                        // is not updated.
                        if (container != null && container.getPaging() != null && container.getPosts().size() > 0)
                        {
                            String beforeSplit[] = container.getPaging().get("before").split("com/");
                            mBeforeURL = beforeSplit[1];
                        }

                        mRecyclerView.setVisibility(View.VISIBLE);
                        mEmptyView.setVisibility(View.GONE);
                        // Caches the raw container under TAG plus the container id before the
                        // adapter is touched.
                        saveTimeline(getContext(), container);
                        mContainer = container;
                        // A full reload replaces the adapter contents instead of appending, so
                        // pull-to-refresh does not duplicate items.
                        mTimelineAdapter.clear();
                        mTimelineAdapter.addAll((ArrayList) container.getPosts());
                        mTimelineAdapter.notifyDataSetChanged();
                        setUpRecyclerView();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result for request code 0 reloads the list, whatever the result code.
        if (requestCode == 0)
        {
            getPosts();
        }
    }

    /**
     * The common last step of every load, success or error. The isAdded check stops network
     * callbacks that arrive after the fragment is detached from touching its views or resources.
     */
    private void setUpRecyclerView()
    {

        if (isAdded())
        {
            mRefreshLayout.setRefreshing(false);

            // Runs after every load. setUpOnScrollListener clears the old listeners first, so the
            // listeners are not stacked.
            if (mIsScrollable)
            {
                setUpOnScrollListener();
            }

            if (mButtonChat != null)
            {
                if (mContainer != null)
                {
                    // Scopes are consulted only when the container has no objects: the chat button
                    // appears if writing is allowed, and the list is hidden with the "read denied"
                    // text if reading is not.
                    if (mContainer.getObjects().size() > 0)
                    {
                        mRecyclerView.setVisibility(View.VISIBLE);
                    } else
                    {
                        if (mContainer.getScopes() != null)
                        {
                            mButtonChat.setVisibility(mContainer.getScopes().canWrite() ? View.VISIBLE : View.GONE);
                            mRecyclerView.setVisibility(mContainer.getScopes().canRead() ? View.VISIBLE : View.GONE);
                            mEmptyView.setText(getString(mContainer.getScopes().canRead() ? R.string.no_post : R.string.scopes_read_denied));
                            mEmptyView.setVisibility(mContainer.getScopes().canRead() ? View.GONE : View.VISIBLE);
                        }
                    }
                }
            }

            if (mTimelineAdapter.getItemCount() > 0)
            {
                mEmptyView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                mLoadingWheel.setVisibility(View.GONE);
            } else
            {
                mEmptyView.setVisibility(View.VISIBLE);
                mLoadingWheel.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clearing removes both the previous paging listener and the parallax listener; the parallax
     * one is added again at the end of this method.
     */
    private void setUpOnScrollListener()
    {
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(new EndlessScrollListener(mLayoutManager, mRefreshLayout)
        {
            @Override
            public void onLoadMore()
            {
                super.onLoadMore();

                // Loads nothing while a request is in flight or when no "before" cursor is known,
                // such as after a timeline-only load.
                if (!mLoading && mBeforeURL != null)
                {
                    mLoadingView.startAnimation(mSlideUp);
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoading = true;

                    // Requests the older page by the relative path taken from the last paging
                    // link.
                    ApiClient.postPolling(getContext(), mBeforeURL, new RequestManager.VolleyCallback<Container>()
                    {
                        @Override
                        public void onError(VolleyError error)
                        {
                            if (error != null) GntLog.e(EndlessScrollListener.TAG, error.toString());
                            mLoading = false;
                            mLoadingView.startAnimation(mSlideDown);
                            mLoadingView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onSuccess(Container response)
                        {
                            if (response != null)
                            {
                                try
                                {
                                    // The cursor moves before the posts are added, so the next
                                    // scroll asks for the page after this one. A response without
                                    // paging throws into the empty catch, leaving both the cursor
                                    // and the list unchanged.
                                    String[] beforeSplit = response.getPaging().get("before").split("com/");
                                    mBeforeURL = beforeSplit[1];
                                    for (Post post : response.getPosts())
                                    {
                                        // Skips posts already in the adapter, so overlapping pages
                                        // do not produce duplicate rows.
                                        if (!mTimelineAdapter.contains(post))
                                        {
                                            mTimelineAdapter.add(post);
                                        }
                                    }
                                    mTimelineAdapter.notifyDataSetChanged();
                                } catch (Exception ignored)
                                {
                                }

                                // Keeps mLoading set for one more second after the response, which
                                // spaces out back-to-back page loads while the indicator slides
                                // away. The Handler posts to the looper of the thread that runs
                                // this callback.
                                new Handler().postDelayed(() ->
                                {
                                    mLoadingView.startAnimation(mSlideDown);
                                    mLoadingView.setVisibility(View.GONE);
                                    mLoading = false;
                                }, 1000);
                            }
                        }
                    });
                }
            }
        });

        addParallaxScrolling();
    }

    /**
     * Adds a second scroll listener that moves the action bar and applies parallax to stripe
     * images as the list scrolls.
     */
    private void addParallaxScrolling()
    {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();

                try
                {
                    View currentItem = recyclerView.getChildAt(0);

                    // Passes the scroll delta and the top of the first child so the activity can
                    // show or hide its bar; this happens only in top-margin mode.
                    if (currentItem != null && mHasTopMargin)
                    {
                        mActivity.showHideActionBar(dy, currentItem.getTop());
                    }

                    if (manager != null)
                    {
                        mRecyclerViewLastPosition = manager.findFirstVisibleItemPosition();
                        // count is the distance from the first to the last visible position, and
                        // the loop visits first up to first+count−1. For example, with first 3 and
                        // last 6, positions 3, 4 and 5 are visited and 6 is not.
                        int count = Math.abs(mRecyclerViewLastPosition - manager.findLastVisibleItemPosition());

                        if (recyclerView.getLayoutManager() != null)
                        {
                            for (int i = mRecyclerViewLastPosition; i < mRecyclerViewLastPosition + count; i++)
                            {
                                if (recyclerView.getLayoutManager().findViewByPosition(i) != null)
                                {
                                    // A view whose tag is a StripeViewHolder marks a stripe row,
                                    // and only its image is shifted by dy.
                                    if (recyclerView.getLayoutManager().findViewByPosition(i).getTag() instanceof PostAdapter.StripeViewHolder)
                                    {
                                        ThemeUtils.setParallaxEffect(((PostAdapter.StripeViewHolder) recyclerView.getLayoutManager().findViewByPosition(i).getTag()).mImage, dy);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The timeline request sends both "featured" and "container_id", where the id may be empty. It
     * fills the list from getObjects() rather than getPosts() and does not update mBeforeURL.
     */
    private void getPostsFromAPI()
    {
        try
        {
            androidx.collection.ArrayMap<String, String> stringMap = new androidx.collection.ArrayMap<>();
            stringMap.put("featured", String.valueOf(mFeatured));
            stringMap.put("container_id", mContainerId);

            WsApi.getTimeline(getContext(), stringMap, new RequestManager.SimpleCallback<Container>()
            {
                @Override
                public void onError(Throwable error)
                {
                    if (error != null) GntLog.e(TAG, error);
                    setUpRecyclerView();
                }

                @Override
                public void onSuccess(Container container)
                {
                    try
                    {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mEmptyView.setVisibility(View.GONE);
                        saveTimeline(getContext(), container);
                        mContainer = container;
                        mTimelineAdapter.clear();
                        // These items may be TimelineObject wrappers; the item listeners decode
                        // them back into Post objects from their JSON.
                        mTimelineAdapter.addAll((ArrayList) container.getObjects());
                        mTimelineAdapter.notifyDataSetChanged();
                        setUpRecyclerView();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void registerUploadObserver()
    {
        // The action string must match the check in mUploadObserver's onReceive.
        // LocalBroadcastManager delivers only within this app's process.
        IntentFilter intentFilter = new IntentFilter("ws_upload_observer");

        try
        {
            LocalBroadcastManager.getInstance(mActivity)
                    .registerReceiver(mUploadObserver, intentFilter);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Serialises the whole container with Gson into the app-private preferences file named after
     * the package, under one key per container id. apply() writes asynchronously.
     */
    private void saveTimeline(Context context, Container container)
    {
        if (context != null)
        {
            SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            preferences.edit().putString(TAG + mContainerId, new Gson().toJson(container)).apply();
        }
    }

    public void setFeatured(int featured)
    {
        mFeatured = featured;
    }

    private void unregisterUploadObserver()
    {
        try
        {
            LocalBroadcastManager.getInstance(mActivity)
                    .unregisterReceiver(mUploadObserver);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Must be set before onCreateView, since the adapter takes this value when it is built.
     */
    public void setHasTopMargin(boolean hasTopMargin)
    {
        mHasTopMargin = hasTopMargin;
    }

    /**
     * Toggles the like state: a post with liked 0 is liked and any other value is disliked. Each
     * success takes the server's interaction count rather than adjusting the number locally.
     */
    private void likePost(final int position)
    {
        final Post post = (Post) mTimelineAdapter.get(position);
        if (post.getLiked() == 0)
        {
            post.like(getContext(), new WsApi.InteractionCallback()
            {
                @Override
                public void onError(Throwable error)
                {
                    ToastUtils.showToast(mActivity, mActivity.getString(R.string.like_failed));
                }

                @Override
                public void onSuccess(Interaction interaction)
                {
                    updateTimelineItem(true, position, interaction.getCount());
                }
            });
        } else
        {
            post.dislike(getContext(), new WsApi.InteractionCallback()
            {
                @Override
                public void onError(Throwable error)
                {
                    ToastUtils.showToast(mActivity, mActivity.getString(R.string.dislike_failed));
                }

                @Override
                public void onSuccess(Interaction interaction)
                {
                    updateTimelineItem(false, position, interaction.getCount());
                }
            });
        }
    }

    /**
     * Sends follow and content-like actions to ContentActions with the adapter and index 0. Any
     * other action type is ignored.
     */
    private void onContentActionEvent(final View v, int id, int type, final int position, Content content)
    {
        if (type == WsConstants.ACTION_FOLLOW)
        {
            ContentActions.followContent(mActivity, content, mTimelineAdapter, 0);
        } else if (type == WsConstants.ACTION_LIKE_CONTENT)
        {
            ContentActions.likeContent(mActivity, content, mTimelineAdapter, 0);
        }
    }

    private void onContentItemClicked(View v, Content content)
    {

    }

    /**
     * Image-load failure, full-screen, link and share are handled without a session. Like and
     * report need an active session. Any other action reaching the session check while signed out
     * opens the login screen.
     */
    private void onPostActionEvent(View v, int itemId, int action, int position, String link, Post post)
    {
        try
        {
            if (action == WsConstants.ACTION_LOADING_FAILED)
            {
                // Flags the image by its item id as a string, with no callback.
                WsApi.flagImageLoadingError(getContext(), String.valueOf(itemId), null);
                return;
            }
            if (action == WsConstants.ACTION_VIEW_FULLSCREEN)
            {
                openFullScreenPost(v, post);
                return;
            }
            if (action == WsConstants.ACTION_LINK)
            {
                WSFragmentActivity.launchLink(mActivity, link);
                return;
            }
            if (action == WsConstants.ACTION_SHARE)
            {
                // Shown while the share chooser opens; onResume hides it again.
                if (mProgressBar != null)
                {
                    mProgressBar.setVisibility(View.VISIBLE);
                }

                // Builds the share link from the stored app id and the post id.
                String link1 = "https://share.app.example/app/" + App.readAppID(mActivity.getBaseContext()) + "/post/" + post.getId();
                ShareUtils.shareText(mActivity, link1);
                return;
            }
            if (SessionManager.getInstance().isSessionActive())
            {
                if (action == WsConstants.ACTION_LIKE)
                {
                    likePost(position);
                }

                if (action == WsConstants.ACTION_REPORT_ABUSE)
                {
                    post.flag(getContext(), new WsApi.InteractionCallback()
                    {
                        @Override
                        public void onError(Throwable error)
                        {
                            ToastUtils.showToast(mActivity, getString(R.string.report_abuse_unsuccessful));
                        }

                        @Override
                        public void onSuccess(Interaction interaction)
                        {
                            ToastUtils.showToast(mActivity, getString(R.string.report_abuse_successful));
                        }
                    });
                }
            } else
            {
                WSLoginActivity.launch(mActivity);
            }
        } catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    private void onPostItemClicked(View v, Post post)
    {
        // VID, PIC, TXT and EVI posts open full screen, and URL posts open their link. Other types
        // do nothing. A null type throws, and the callers' catch blocks absorb it.
        if (post.getType().equals("VID") || post.getType().equals("PIC") || post.getType().equals("TXT") || post.getType().equals("EVI"))
        {
            openFullScreenPost(v, post);
        } else if (post.getType().equals("URL"))
        {
            Content content = new Content();
            content.setType("url");
            content.setContent(post.getContent_url());

            if (content.getContent().startsWith("market://"))
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(content.getContent()));
                startActivity(intent);
                return;
            }

            // Facebook video links open in the embedded player. Other Facebook links use the
            // Facebook app when its package is installed, and everything else opens as an in-app
            // link.
            if (content.getContent().contains("www.facebook.com") && content.getContent().contains("video"))
            {
                WSEmbeddedVideoActivity.launch(mActivity, mView, content.getContent());
            } else if (content.getContent().contains("www.facebook.com") && ShareUtils.isPackageInstalled(getContext(), "com.facebook.katana"))
            {
                openLinkInFacebookApp(content);
            } else
            {
                WSFragmentActivity.launchLink(mActivity, post.getContent_url());
            }
        }
    }

    /**
     * Wraps the link in the app's facewebmodal deep link when the com.facebook.katana package is
     * enabled, and otherwise opens the plain URI. A null context, a missing package
     * (NameNotFoundException) or any other failure falls back to the HTML content screen.
     */
    private void openLinkInFacebookApp(Content content)
    {
        try
        {
            if (getContext() != null)
            {
                PackageManager packageManager = getContext().getPackageManager();
                Uri uri = Uri.parse(content.getContent());
                if (packageManager.getApplicationInfo("com.facebook.katana", 0).enabled)
                {
                    uri = Uri.parse("fb://facewebmodal/f?href=" + content.getContent());
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mActivity.startActivity(intent);
            } else
            {
                WSFragmentActivity.launchHTMLContent(mActivity, content);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            WSFragmentActivity.launchHTMLContent(mActivity, content);
        }
    }

    /**
     * Hands the row's bitmap to the full-screen activity through the static WsConstants.bitmap. If
     * the row has no image or it is not a BitmapDrawable, the catch leaves the previous bitmap in
     * place, and the launch still happens with whatever imageView holds.
     */
    private void openFullScreenPost(View v, Post post)
    {
        ImageView imageView = null;

        try
        {
            imageView = (ImageView) v.findViewById(R.id.image);
            final BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
            final Bitmap bm = drawable.getBitmap();
            WsConstants.bitmap = bm;
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        WSPostFullscreenActivity.launch(mActivity, imageView, post);
    }

    /**
     * Besides updating the Post fields, it writes the post back as JSON into the TimelineObject
     * wrapper. The item listeners rebuild posts from that JSON, so without this write-back they
     * would see the old like state.
     */
    private void updateTimelineItem(boolean isLiked, int position, int count)
    {
        Post post = (Post) mTimelineAdapter.get(position);
        post.setNum_likes(count);
        if (isLiked)
        {
            post.setLiked(1);
        } else
        {
            post.setLiked(0);
        }
        ((TimelineObject) mTimelineAdapter.get(position)).setObject(new Gson().toJsonTree(post).getAsJsonObject());
        mTimelineAdapter.notifyDataSetChanged();
    }

    public void setContainerId(String containerId)
    {
        mContainerId = containerId;
    }

    /**
     * Returns null when no cache exists for this container id; the "" default is never used
     * because of the null check before it.
     */
    private Container readTimeline(Context context)
    {
        if (context != null)
        {
            SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

            if (preferences.getString(TAG + mContainerId, null) != null)
            {
                return new Gson().fromJson(preferences.getString(TAG + mContainerId, ""), Container.class);
            }
        }
        return null;
    }

    /**
     * Applies like or dislike changes made on another screen, using the post "id" and "num_likes"
     * extras. Every item whose id matches is updated. A non-Post item throws inside the loop and
     * stops the remaining matches.
     */
    @Override
    public void onViewChanged(int actionId, Intent intent)
    {
        if (intent != null)
        {
            if (isAdded() && mTimelineAdapter != null && mTimelineAdapter.getAll().size() > 0)
            {
                int postId = intent.getIntExtra("id", 0);
                long likeCount = intent.getLongExtra("num_likes", 0);

                if (actionId == BaseFragment.ACTION_LIKE)
                {
                    try
                    {
                        for (int i = 0; i < mTimelineAdapter.getAll().size(); i++)
                        {
                            if (postId == ((Post) mTimelineAdapter.get(i)).getId())
                            {
                                ((Post) mTimelineAdapter.get(i)).setLiked(1);
                                ((Post) mTimelineAdapter.get(i)).setNum_likes(likeCount);
                            }
                        }
                        mTimelineAdapter.notifyDataSetChanged();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                } else if (actionId == BaseFragment.ACTION_DISLIKE)
                {
                    try
                    {
                        for (int i = 0; i < mTimelineAdapter.getAll().size(); i++)
                        {
                            if (postId == ((Post) mTimelineAdapter.get(i)).getId())
                            {
                                ((Post) mTimelineAdapter.get(i)).setLiked(0);
                                ((Post) mTimelineAdapter.get(i)).setNum_likes(likeCount);
                            }
                        }
                        mTimelineAdapter.notifyDataSetChanged();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // Listeners
    private BaseListAdapter.ItemEventListener mOnItemEventListener = new BaseListAdapter.ItemEventListener()
    {
        // An item is either a TimelineObject, decoded into a fresh Post from its JSON, or a Post
        // itself. Changes made to a decoded copy do not reach the adapter item.
        @Override
        public void onActionEvent(View v, int id, int type, int position, final String link)
        {
            try
            {
                Object obj = mTimelineAdapter.getAll().get(position) instanceof TimelineObject ?
                        ((TimelineObject) mTimelineAdapter.getAll().get(position)) :
                        mTimelineAdapter.getAll().get(position);

                Post post = mTimelineAdapter.getAll().get(position) instanceof TimelineObject ?
                        new Gson().fromJson(((TimelineObject) obj).getObject(), Post.class) :
                        (Post) obj;

                onPostActionEvent(v, id, type, position, link, post);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Uses the same decoding as onActionEvent, then routes the tap by post type through
        // onPostItemClicked.
        @Override
        public void onItemClick(View v, int position)
        {
            try
            {
                Object obj = mTimelineAdapter.getAll().get(position) instanceof TimelineObject ?
                        ((TimelineObject) mTimelineAdapter.getAll().get(position)) :
                        mTimelineAdapter.getAll().get(position);

                Post post = mTimelineAdapter.getAll().get(position) instanceof TimelineObject ?
                        new Gson().fromJson(((TimelineObject) obj).getObject(), Post.class) :
                        (Post) obj;

                onPostItemClicked(v, post);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };
    /**
     * Unlike the listener above, this casts the item straight to Post; a non-Post item throws and
     * is only printed.
     */
    BaseListAdapter.OnItemActionClickListener mOnItemActionClickListener = new BaseListAdapter.OnItemActionClickListener()
    {
        @Override
        public void onItemActionClick(View v, int position, int type)
        {
            try
            {
                Post post = (Post) mTimelineAdapter.getAll().get(position);

                switch (type)
                {
                    // Opens the post's page through the deep-link handler, then reports the ad
                    // click.
                    case TimelineAdapter.ACTION_PAGE:
                        WorldShakingDeepLinkHandler handler = new WorldShakingDeepLinkHandler(mActivity);
                        handler.openObjectFromJSON(post.getWSPage());

                        // Click post
                        clickPost(post.getAdkey());
                        break;
                    case TimelineAdapter.ACTION_URL:
                        // The click is reported here unless the URL already contains the ad-click
                        // marker string. The link is opened either way.
                        if (!post.getContent_url().contains("adclick.example"))
                        {
                            clickPost(post.getAdkey());
                        }
                        onPostItemClicked(v, post);
                        break;
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    // Producer listener
    private View.OnClickListener mProducerClickListener = new View.OnClickListener()
    {
        // The chat button needs an active session. Without one, login is launched with
        // mLoginCallback, which opens the board once the user is signed in.
        @Override
        public void onClick(View v)
        {
            if (!isAdded())
            {
                return;
            }

            if (SessionManager.getInstance().isSessionActive())
            {
                getBoard();
            } else
            {
                WSLoginActivity.launch(mActivity, mLoginCallback);
            }
        }
    };
    /**
     * Only a successful login continues to the board; an aborted login leaves the screen as it
     * was.
     */
    private WSLoginActivity.LoginStateListener mLoginCallback = new WSLoginActivity.LoginStateListener()
    {
        @Override
        public void onAborted()
        {
        }

        @Override
        public void onLoggedIn()
        {
            getBoard();
        }
    };

    // Broadcast receiver
    private BroadcastReceiver mUploadObserver = new BroadcastReceiver()
    {

        // A delivered "ws_upload_observer" broadcast reloads the list. The upload notification
        // layout is hidden unless the "upload_text" extra is true, and a null intent or a missing
        // extra both count as false.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (isAdded())
            {
                boolean uploading = false;

                if (intent != null)
                {
                    uploading = intent.getBooleanExtra("upload_text", false);

                    if (intent.getAction() != null)
                    {
                        if (intent.getAction().equals("ws_upload_observer"))
                        {
                            getPosts();
                        }
                    }
                }

                if (!uploading && mActivity != null)
                {
                    mActivity.hideNotificationUploadLayout();
                }
            }
        }
    };
}
