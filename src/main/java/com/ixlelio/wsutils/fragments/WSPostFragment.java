/*
 * Shows the posts of one container in a RecyclerView, as a list or a two-column grid, with
 * pull-to-refresh, endless scrolling for older posts and a ten-second poll for newer ones. A
 * newInstance factory sets the page type, container ID and flags before the fragment is attached.
 * onCreateView builds the views once and shows any container cached in SharedPreferences, and
 * onResume calls getPosts when the adapter is still empty. getPosts caches the container, fills
 * the adapter through setupPosts and keeps the "before" and "since" paging paths, which onLoadMore
 * and updatePosts then use. The poll runs from mUpdatePostsRunnable on mHandler until onPause
 * removes it.
 */
package com.ixlelio.wsutils.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.EndlessScrollListener;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.DividerItemDecoration;
import com.ixlelio.gntutils.recycler.SpacingItemDecoration;
import com.ixlelio.gntutils.widgets.GNTRecyclerView;
import com.ixlelio.wsutils.AppSettings;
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
import com.ixlelio.wsutils.objects.Container;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Interaction;
import com.ixlelio.wsutils.objects.Post;
import com.ixlelio.wsutils.objects.PostsList;
import com.ixlelio.wsutils.session.SessionManager;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

public class WSPostFragment extends BaseFragment {
	private static final String TAG = WSPostFragment.class.getCanonicalName();
	private PostAdapter mPostAdapter;
	private LinearLayoutManager mLayoutManager;
	/**
	 * mView is kept across calls so onCreateView inflates and wires the layout only on its first
	 * call, and later calls return the same view with its adapter and listeners.
	 */
	private View mView, mNewItemView;
	private ArrayList<Post> mPostsList;
	private SwipeRefreshLayout mRefreshLayout;
	private Animation mSlideDownNegative, mSlideUpNegative;
	private Animation mSlideDown, mSlideUp;
	/**
	 * Both hold the part of a paging URL after "com/"; mBeforeURL loads older pages while
	 * scrolling, mSinceURL polls for newer posts, and while either is null its request is not
	 * sent.
	 */
	private String mBeforeURL, mSinceURL;
	private Container mContainer;
	private ProgressWheel mLoadingWheel;
	private TextView mEmptyView, mLoadingView;
	private String mContainerID;
	private String mPageType;
	/**
	 * Lets only one older-page request run at a time; it is cleared on error, or one second after
	 * a successful answer.
	 */
	private boolean mLoading = false;
	/**
	 * Created at field initialisation, so it posts to the looper of the thread that builds the
	 * fragment.
	 */
	private Handler mHandler = new Handler();
	private boolean mHasTopMargin = false;
	/**
	 * Sent to the server as the "includeposts" parameter in getPosts.
	 */
	private int mFeatured = 0;
	private DefaultSettings mSettings;
	private boolean mHasHeader;
	/**
	 * When false, setupRecyclerView adds neither the endless-scroll listener nor the parallax
	 * listener.
	 */
	private boolean mIsScrollable = true;

	public WSPostFragment() {
		// Registering for the options menu is what makes onCreateOptionsMenu run and reset the
		// action bar.
		setHasOptionsMenu(true);
	}

	/**
	 * Factory for a feed loaded by container ID; mIsScrollable keeps its default of true.
	 */
	public static WSPostFragment newInstance(String mPageType,
			String mContainerID, int mFeatured, boolean mHasTopMargin,
			boolean hasHeader) {
		WSPostFragment fragment = new WSPostFragment();
		fragment.setHasTopMargin(mHasTopMargin);
		fragment.setContainerID(mContainerID);
		fragment.setPageType(mPageType);
		fragment.setFeatured(mFeatured);
		fragment.setHasHeader(hasHeader);
		return fragment;
	}

	/**
	 * Same as the factory above, but also chooses whether endless scrolling and parallax are
	 * attached.
	 */
	public static WSPostFragment newInstance(String mPageType,
			String mContainerID, int mFeatured, boolean mHasTopMargin,
			boolean hasHeader, boolean isScrollable) {
		WSPostFragment fragment = new WSPostFragment();
		fragment.setHasTopMargin(mHasTopMargin);
		fragment.setContainerID(mContainerID);
		fragment.setPageType(mPageType);
		fragment.setFeatured(mFeatured);
		fragment.setHasHeader(hasHeader);
		fragment.setIsScrollable(isScrollable);
		return fragment;
	}

	/**
	 * Factory for posts already in hand; no container ID is set, so onCreateView skips the cache
	 * and shows these posts as they are.
	 */
	public static WSPostFragment newInstance(Container container,
			String mPageType, boolean hasTopMargin) {
		WSPostFragment fragment = new WSPostFragment();
		fragment.setHasTopMargin(hasTopMargin);
		fragment.setPageType(mPageType);
		fragment.setPostsList(container);
		return fragment;
	}

	private void addParallaxScrolling() {
		// On each scroll event, passes dy and the first child's top to the activity when there is
		// a top margin, then shifts the images of the visible rows.
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
						.getLayoutManager();

				try {
					View firstView = recyclerView.getChildAt(0);
					if (firstView != null) {
						if (mHasTopMargin) {
							mActivity.showHideActionBar(dy, firstView.getTop());
						}
					}
					int position = layoutManager.findFirstVisibleItemPosition();
					// The loop covers the first visible position up to but not including the last;
					// for example, first 3 and last 6 give count 3 and rows 3, 4 and 5.
					int count = Math.abs(position
							- layoutManager.findLastVisibleItemPosition());
					for (int i = position; i < position + count; i++) {
						// A row whose tag is not a StripeViewHolder, or a position with no view,
						// throws here, and the empty catch ends the loop for this scroll event.
						ThemeUtils.setParallaxEffect(((PostAdapter.StripeViewHolder) recyclerView
								.getLayoutManager().findViewByPosition(i)
								.getTag()).mImage, dy);
					}
				} catch (Exception e) {
				}

			}
		});
	}

	/**
	 * Reports a click on the post's ad key to the server; the answer is only logged.
	 */
	private void clickPost(String adKey) {
		WsApi.click(getContext(), adKey, new ArrayMap<String, String>(),
				new RequestManager.SimpleCallback<String>() {
					@Override
					public void onError(Throwable throwable) {
						throwable.printStackTrace();
					}

					@Override
					public void onSuccess(String source) {
						GntLog.info(source);
					}
				});
	}

	/**
	 * Fetches the whole container and replaces what the adapter holds; this is used on first load
	 * and on pull-to-refresh.
	 */
	private void getPosts() {
		try {

			ArrayMap<String, String> params = new ArrayMap<>();
			params.put("includeposts", String.valueOf(mFeatured));

			ApiClient.getContainer(getContext(), mContainerID, params,
					new RequestManager.VolleyCallback<Container>() {

						@Override
						public void onError(VolleyError error) {
							if (error != null)
								GntLog.error(TAG, error.toString());
							// Even on failure the list is set up, so the loading wheel and refresh
							// spinner stop and the empty view shows when there is nothing cached.
							setupRecyclerView();
						}

						@Override
						public void onSuccess(Container container) {
							// A page that left the front before the answer drops it, as showing it
							// starts the poll, which only onPause removes. onResume fetches again.
							if (!isResumed()) return;
							try {
								if (container != null) {
									mContainer = container;
									// Cached before it is shown so the next onCreateView can
									// display it without waiting for the network.
									saveContainer(getContext(), mContainer);
									if (mContainer.getPosts().size() > 0) {
										mPostsList = mContainer.getPosts();
										setupPosts();
									} else {
										setupRecyclerView();
									}
									// Paging paths are only replaced when posts arrived, so an
									// empty answer keeps the previous paths.
									if (mContainer.getPaging() != null
											&& mContainer.getPosts().size() > 0) {
										// keep only the path after the API host
										String[] urlArray = mContainer
												.getPaging().get("before")
												.split("com/");
										mBeforeURL = urlArray[1];
										mSinceURL = mContainer.getPaging().get("since")
												.split("com/")[1];
									}
								} else {
									ToastUtils.showToast(
											mActivity,
											mActivity
													.getString(R.string.other_error));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Toggles the like: a liked value of 0 sends a like, any other value sends a dislike, and on
	 * success updatePostItem applies the count the server returned.
	 */
	private void likePost(int position) {
		final Post post = (Post) mPostAdapter.getAll().get(position);
		if (post.getLiked() == 0) {
			post.like(getContext(), new WsApi.InteractionCallback() {
				@Override
				public void onError(Throwable throwable) {
					if (throwable != null) {
						GntLog.error(TAG, throwable);
					}
					if (mActivity != null) {
						ToastUtils.showToast(
								mActivity,
								mActivity
										.getString(R.string.like_failed),
								Toast.LENGTH_LONG);
					}
				}

				@Override
				public void onSuccess(Interaction interaction) {
					// The position captured at tap time is reused, so the item at that index when
					// the answer arrives is the one updated.
					updatePostItem(true, position, interaction.getCount());
				}
			});
		} else {
			post.dislike(getContext(), new WsApi.InteractionCallback() {
				@Override
				public void onError(Throwable throwable) {
					throwable.printStackTrace();
					Toast.makeText(
							mActivity,
							mActivity.getString(R.string.dislike_failed),
							Toast.LENGTH_LONG).show();
				}

				@Override
				public void onSuccess(Interaction interaction) {
					updatePostItem(false, position, interaction.getCount());
				}
			});
		}
	}

	/**
	 * Puts the row's bitmap into the static WsConstants.bitmap before launching; when the drawable
	 * is not a BitmapDrawable the cast throws, is caught, and the field keeps its earlier value.
	 */
	private void openFullscreen(View itemView, Post post) {
		ImageView imageView = (ImageView) itemView
				.findViewById(R.id.post_image);
		try {
			WsConstants.bitmap = ((BitmapDrawable) imageView.getDrawable())
					.getBitmap();
		} catch (Exception e) {
			e.printStackTrace();
		}
		WSPostFullscreenActivity.launch(mActivity, imageView, post);
	}

	/**
	 * Reads the container cached under TAG plus the container ID in the package-named preferences;
	 * returns null when there is no context or nothing is stored.
	 */
	private Container readContainer(Context context) {
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences(
					context.getPackageName(), Context.MODE_PRIVATE);
			String json = prefs.getString(TAG + mContainerID, null);
			if (json != null) {
				return new Gson().fromJson(prefs.getString(
						TAG + mContainerID, ""), Container.class);
			}
		}
		return null;
	}

	/**
	 * apply writes in the background, so a readContainer right after this may still see the older
	 * value.
	 */
	private void saveContainer(Context context, Container container) {
		if (context != null) {
			context.getSharedPreferences(context.getPackageName(),
					Context.MODE_PRIVATE)
					.edit()
					.putString(TAG + mContainerID,
							new Gson().toJson(container))
					.apply();
		}
	}

	private void setUpOnScrollListener() {
		// Clearing first keeps repeated setupRecyclerView calls from stacking listeners; it also
		// drops the parallax listener, which is added again at the end.
		mRecyclerView.clearOnScrollListeners();
		mRecyclerView.addOnScrollListener(new EndlessScrollListener(mLayoutManager, mRefreshLayout) {
			@Override
			public void onLoadMore() {
				super.onLoadMore();
				// Runs only when no page is already loading and a "before" path is known.
				if (!mLoading && mBeforeURL != null) {
					mLoadingView.startAnimation(mSlideUp);
					mLoadingView.setVisibility(View.VISIBLE);
					mLoading = true;
					ApiClient.postPolling(getContext(), mBeforeURL,
							new RequestManager.VolleyCallback<Container>() {
								@Override
								public void onError(VolleyError error) {
									if (error != null)
										GntLog.error(TAG, error.toString());

									mLoading = false;
									mLoadingView.startAnimation(mSlideDown);
									mLoadingView.setVisibility(View.GONE);
								}

								@Override
								public void onSuccess(Container container) {
									if (container != null) {
										try {
											String[] urlArray = container
													.getPaging().get("before")
													.split("com/");
											mBeforeURL = urlArray[1];
											for (Post post : container
													.getPosts()) {
												// Posts the adapter already holds are skipped, so
												// overlapping pages add no duplicates.
												if (!mPostAdapter
														.contains(post)) {
													mPostAdapter.add(post);
												}
											}
											mPostAdapter.notifyDataSetChanged();
										} catch (Exception e) {
										}

										// The loading label stays up one more second before it
										// hides and further loads are allowed.
										new Handler()
												.postDelayed(
														() -> {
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
	 * Replaces the adapter contents with mPostsList, then restarts the poll and updates
	 * visibility.
	 */
	private void setupPosts() {
		mRecyclerView.setVisibility(View.VISIBLE);
		mEmptyView.setVisibility(View.GONE);
		mPostAdapter.clear();
		mPostAdapter.addAll((ArrayList) mPostsList);
		mPostAdapter.notifyDataSetChanged();
		if (mPageType.equals("wspostgrid")) {
			// On the grid page a sponsored post is dropped from the front, judged by the first
			// entry of mPostsList.
			if (mPostsList.get(0).isSponsored()) {
				mPostAdapter.remove(0);
			}
		}

		// Removing first keeps a single poll chain; run polls at once and schedules itself again
		// ten seconds later.
		mHandler.removeCallbacks(mUpdatePostsRunnable);
		mUpdatePostsRunnable.run();
		setupRecyclerView();
	}

	private void setupRecyclerView() {
		// Network callbacks can arrive after the fragment is detached, when getString and the
		// views can no longer be used.
		if (!isAdded())
			return;

		try {
			// The root content is inserted at position 0 as a header only when no Content is
			// already there, so repeated calls add it once.
			if (mHasHeader
					&& mSettings != null
					&& ((AppSettings) mSettings).getRootcontent() != null
					&& !(mPostAdapter.get(0) instanceof Content)) {
				mPostAdapter.add(0,
						((AppSettings) mSettings).getRootcontent());
				mPostAdapter.notifyItemChanged(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// With items present the list shows; otherwise the empty text shows, and in both cases the
		// loading wheel hides.
		if (mPostAdapter.getItemCount() > 0) {
			mEmptyView.setVisibility(View.GONE);
			mRecyclerView.setVisibility(View.VISIBLE);
			mLoadingWheel.setVisibility(View.GONE);
		} else {
			mEmptyView.setVisibility(View.VISIBLE);
			mLoadingWheel.setVisibility(View.GONE);
			mRecyclerView.setVisibility(View.GONE);
		}
		mRefreshLayout.setRefreshing(false);
		if (mIsScrollable)
			setUpOnScrollListener();
		// Read scope overrides the visibility above: without read rights the list hides and the
		// empty text says access is denied.
		if (mContainer != null && mContainer.getScopes() != null) {
			mRecyclerView.setVisibility(mContainer.getScopes().canRead() ? View.VISIBLE
					: View.GONE);
			mEmptyView
					.setText(mContainer.getScopes().canRead() ? getString(R.string.no_post)
							: getString(R.string.scopes_read_denied));
		}
	}

	/**
	 * Writes the server count and the liked flag (1 or 0) into the post, then redraws the list.
	 */
	private void updatePostItem(boolean like, int position, int count) {
		Post post = (Post) mPostAdapter.getAll().get(position);
		post.setNum_likes(count);
		post.setLiked(like ? 1 : 0);
		mPostAdapter.notifyDataSetChanged();
	}

	/**
	 * Fetches posts newer than mSinceURL and puts each one at the top, under the header when there
	 * is one.
	 */
	private void updatePosts(final boolean scrollToTop) {
		if (mSinceURL != null) {
			WsApi.postPolling(getContext(), mSinceURL,
					new RequestManager.SimpleCallback<PostsList>() {
						@Override
						public void onError(Throwable throwable) {
							mRefreshLayout.setRefreshing(false);
						}

						@Override
						public void onSuccess(PostsList source) {
							try {
								String[] sinceURL = source.getPaging()
										.get("since").split("com/");
								mSinceURL = sinceURL[1];
								// Every new post goes in at the same index, so a batch comes out
								// reversed; for example [H, X] with new posts A then B becomes [H,
								// B, A, X].
								for (Post post : source.getPosts()) {
									if (!mPostAdapter.contains(post)) {
										if (mPostAdapter.get(0) instanceof Content) {
											mPostAdapter.add(1, post);
										} else {
											mPostAdapter.add(0, post);
										}
									}
								}
								// This checks the number of posts returned, duplicates included;
								// with more than one, the list jumps to the top when asked or
								// hidden, and otherwise shows the new-items banner.
								if (source.getPosts().size() > 1) {
									if (scrollToTop || !isVisible()
											) {
										mRecyclerView.scrollToPosition(0);
									} else {
										mNewItemView
												.startAnimation(mSlideDownNegative);
										mNewItemView.setVisibility(View.VISIBLE);
									}
								}

								mPostAdapter.notifyDataSetChanged();
							} catch (Exception e) {
							}
							mRefreshLayout.setRefreshing(false);
						}
					});
		}
	}

	/**
	 * Drives the poll: each run calls updatePosts and schedules the next run ten seconds later on
	 * mHandler.
	 */
	private Runnable mUpdatePostsRunnable = new Runnable() {
		@Override
		public void run() {
			updatePosts(false);
			mHandler.postDelayed(mUpdatePostsRunnable, 10000);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSettings = DefaultSettings.getInstance();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		mActivity.showHideActionBar(-3, -11);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout and adapter are built only on the first call; later calls return the kept
		// view as it is.
		if (mView == null) {
			try {
				mView = inflater.inflate(R.layout.fragment_post, container, false);

				mNewItemView = mView.findViewById(R.id.new_items);
				mLoadingWheel = (ProgressWheel) mView
						.findViewById(R.id.loading_wheel);
				mRecyclerView = (GNTRecyclerView) mView
						.findViewById(R.id.recycler_view);
				mEmptyView = (TextView) mView.findViewById(R.id.empty_view);
				mLoadingView = (TextView) mView.findViewById(R.id.loading_view);
				mSlideDownNegative = AnimationUtils.loadAnimation(mActivity,
						R.anim.slide_down_negative);
				mSlideUpNegative = AnimationUtils.loadAnimation(mActivity,
						R.anim.slide_up_negative);
				mSlideDown = AnimationUtils.loadAnimation(mActivity,
						R.anim.slide_down);
				mSlideUp = AnimationUtils.loadAnimation(mActivity,
						R.anim.slide_up);
				// "wspostgrid" uses two columns; every other page type uses a single-column list.
				mLayoutManager = (mPageType.equals("wspostgrid") ? new GridLayoutManager(mActivity, 2) : new LinearLayoutManager(mActivity));
				mPostAdapter = new PostAdapter(mActivity, mPageType, 2, mHasTopMargin);
				mPostAdapter.setOnItemClickListener(mOnItemEventListener);
				mPostAdapter.setOnItemActionClickListener(mOnItemActionClickListener);
				mRecyclerView.setHasFixedSize(true);
				mRecyclerView.setLayoutManager(mLayoutManager);
				mRecyclerView.setAdapter(mPostAdapter);
				mRecyclerView.setItemViewCacheSize(20);
				mRecyclerView.setDrawingCacheEnabled(true);
				mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
				mRefreshLayout = (SwipeRefreshLayout) mView
						.findViewById(R.id.swipeRefreshLayout);
				// Transparent unless the timeline page picks a background from the colour scheme
				// below.
				int background = 0x00000000;
				if (!mPageType.equals("wsposttimeline")) {
					mRecyclerView.addItemDecoration(new DividerItemDecoration());
				} else if (mSettings != null) {
					DefaultSettings.ColorScheme color_scheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
					DefaultSettings.AppColors appColors = mSettings.getSettings().getStyle().getColors();
					if (color_scheme.equals(DefaultSettings.ColorScheme.BLACK)) {
						mRecyclerView.addItemDecoration(new DividerItemDecoration());
						background = androidx.core.content.res.ResourcesCompat.getColor(getResources(), R.color.BlackTransparentAA, null);
					} else if (color_scheme.equals(DefaultSettings.ColorScheme.WHITE)) {
						mRecyclerView.addItemDecoration(new SpacingItemDecoration());
						background =android.graphics.Color.WHITE;
					} else {
						mRecyclerView.addItemDecoration(new DividerItemDecoration());
						background = appColors.getPrimary_color();
					}
				}

				if (mSettings != null) {
					if (mHasTopMargin) {
						if (getContext() != null) {
							// Status bar height is added so the refresh spinner appears below the
							// bars drawn over the list.
							int topMargin = mSettings.getTopMargin(getContext()) +
									AppUtils.getStatusBarHeight(getContext());
							mRefreshLayout
									.setProgressViewOffset(false, 0, topMargin);
							mEmptyView
									.setPadding(20, mSettings.getTopMargin(mActivity), 0, 0);
						}
					}
				}

				mView.findViewById(R.id.post_background).setBackgroundColor(
						background);
				// Pull-to-refresh fetches the whole container again rather than polling for newer
				// posts.
				mRefreshLayout.setOnRefreshListener(() -> getPosts());

				// Tapping the banner jumps to the newest post and slides the banner away.
				mNewItemView.setOnClickListener(view -> {
					mRecyclerView.scrollToPosition(0);
					mNewItemView.startAnimation(mSlideUpNegative);
					mNewItemView.setVisibility(View.GONE);
				});

				try {
					mContainer = mContainerID != null ? readContainer(getContext()) : null;
					// Cached posts are shown right away; onResume then skips the network fetch
					// because the adapter is no longer empty, and the poll goes on from them.
					if (mContainer != null && mContainer.getPosts().size() > 0) {
						if (mPostsList != null){
							mPostsList.clear();
							mPostsList = null;
						}
						mPostsList = mContainer.getPosts();
						setupPosts();
						// Only the "since" path comes from the cache; mBeforeURL stays as it was,
						// so onLoadMore sends nothing until getPosts sets it.
						mSinceURL = mContainer.getPaging().get("since").split("com/")[1];
					} else if (mPostsList != null && mPostsList.size() > 0) {
						// The container handed to newInstance has no ID, so its posts are shown
						// as they are.
						setupPosts();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return mView;
	}

	/**
	 * Handles taps on a post's action controls; any exception, such as a missing URL, is caught
	 * and printed.
	 */
	BaseListAdapter.OnItemActionClickListener mOnItemActionClickListener = new BaseListAdapter.OnItemActionClickListener() {
		@Override
		public void onItemActionClick(View view, int position, int action) {
			try {
				Post postContent = (Post) mPostAdapter.getAll().get(position);
				switch (action) {
					case TimelineAdapter.ACTION_PAGE:
						new WorldShakingDeepLinkHandler(mActivity).openObjectFromJSON(postContent.getWSPage());
						break;
					case TimelineAdapter.ACTION_URL:
						// A click is reported for the ad key only when the URL lacks the text
						// checked here.
						if(!postContent.getContent_url().contains("redirect.example")) {
							clickPost(postContent.getAdkey());
						}
						Content content = new Content();
						content.setType("url");
						content.setContent(postContent.getContent_url());
						if (content.getContent().startsWith("market://")) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(content.getContent()));
							startActivity(intent);
						} else {
							// Links on that host that also contain "video" open in the embedded
							// video screen; the rest open as a normal link page.
							if (content.getContent().contains("www.facebook.com") && content.getContent().contains("video")){
								WSEmbeddedVideoActivity.launch(mActivity,mView,content.getContent());
							}else {
								WSFragmentActivity.launchLink(mActivity, postContent.getContent_url());
							}
						}
						break;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	BaseListAdapter.ItemEventListener mOnItemEventListener = new BaseListAdapter.ItemEventListener() {


		@Override
		public void onActionEvent(View view,int action_id,int eventType, int position, String extra) {
			try {
				// image failed to load
				if (eventType == WsConstants.ACTION_LOADING_FAILED){
					WsApi.flagImageLoadingError(getContext(),String.
						valueOf(action_id),null);
					return;
				}

				// open fullscreen
				if (eventType == WsConstants.ACTION_VIEW_FULLSCREEN) {
					Post post = (Post) mPostAdapter.getAll().get(position);
					openFullscreen(view, post);
					return;
				}

				// open url
				if (eventType == WsConstants.ACTION_LINK){
					WSFragmentActivity.launchLink(mActivity,extra);
					return;
				}

				// Every event below this point needs a session; without one the login screen opens
				// instead.
				final Post post = (Post) mPostAdapter.getAll().get(position);

				if (SessionManager.getInstance().isSessionActive()) {
					if (eventType == WsConstants.ACTION_REPORT_ABUSE) {
						post.flag(getContext(), new WsApi.InteractionCallback() {
							@Override
							public void onError(Throwable throwable) {
								Toast.makeText(
										mActivity,
										getString(R.string.report_abuse_unsuccessful),
										Toast.LENGTH_LONG).show();
							}

							@Override
							public void onSuccess(Interaction interaction) {
								Toast.makeText(
										mActivity,
										getString(R.string.report_abuse_successful),
										Toast.LENGTH_LONG).show();
							}
						});
					} else if (eventType == WsConstants.ACTION_FOLLOW) {
						// Follow and content like act on the header Content at position 0,
						// whatever the tapped position was.
						if (mPostAdapter.get(0) instanceof Content) {
							Content c = (Content) mPostAdapter.get(0);
							ContentActions.followContent(mActivity, c,
									mPostAdapter, 0);
						}
					} else if (eventType == WsConstants.ACTION_LIKE_CONTENT) {
						if (mPostAdapter.get(0) instanceof Content) {
							Content c = (Content) mPostAdapter.get(0);
							ContentActions.likeContent(mActivity, c,
									mPostAdapter, 0);
						}
					} else if (eventType == WsConstants.ACTION_LIKE) {
						likePost(position);
					}
				} else {
					WSLoginActivity.launch(mActivity);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onItemClick(View view, int position) {
			// Only these post types open fullscreen and "URL" opens a link; other types do
			// nothing.
			if (position <= mPostAdapter.getAll().size()) {
				final Post post = (Post) mPostAdapter.getAll().get(position);
				if (post.getType().equals("VID") || post.getType().equals("PIC")
						|| post.getType().equals("TXT") || post.getType().equals("EVI")) {
					openFullscreen(view, post);
				} else if (post.getType().equals("URL")) {
					WSFragmentActivity.launchLink(mActivity, post.getContent_url());
				}
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// Stops the poll while the fragment is not in front; setupPosts starts it again.
		mHandler.removeCallbacks(mUpdatePostsRunnable);
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// An empty adapter triggers a network fetch; otherwise only visibility, scope text and
			// scroll listeners are refreshed.
			if (mPostAdapter != null && mPostAdapter.getItemCount() <= 0) {
				getPosts();
			} else {
				setupRecyclerView();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setContainerID(String mContainerID) {
		this.mContainerID = mContainerID;
	}

	public void setFeatured(int mFeatured) {
		this.mFeatured = mFeatured;
	}

	public void setHasHeader(boolean mHasHeader) {
		this.mHasHeader = mHasHeader;
	}

	public void setHasTopMargin(boolean mHasTopMargin) {
		this.mHasTopMargin = mHasTopMargin;
	}

	public void setIsScrollable(boolean isScrollable){
		mIsScrollable = isScrollable;
	}

	public void setPageType(String mPageType) {
		this.mPageType = mPageType;
	}

	public void setPostsList(Container container) {
		// A null container gives an empty list, so onCreateView shows the empty view for it.
		mPostsList = (container != null ? container.getPosts()
				: new ArrayList<Post>());
	}

	@Override
	public void setSettings(AppSettings settings) {
		mSettings = settings;
	}

}
