/*
 * Lists the child channels of one parent channel and keeps a copy of the last non-empty server
 * result in shared preferences, under a key built from the class name plus the channel id. When
 * the view is first built, the cached list is shown right away. onResume asks the server only when
 * the adapter is still empty, and swipe-to-refresh always asks it. Server results go through
 * mChannelsCallBack to createChannelList, which saves, fills the adapter and calls
 * setUpRecyclerView to set visibility and swap in the scrolling listener. A static flag makes
 * onResume open the channel stored under "preferred_channel" once before loading.
 */
package com.ixlelio.wsutils.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.widgets.GNTRecyclerView;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.ApiClient;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.adapters.ChatListAdapter;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.objects.Channel;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Fragment which lists the child channels of a channel and caches them
 * in the shared preferences.
 */
public class WSChannelsFragment extends BaseFragment {

	/**
	 * TAG also prefixes the cache key (TAG + mChannelID) in saveChannels and readChannels, so each
	 * parent channel has its own entry and renaming the class changes every key.
	 */
	private static final String TAG = WSChannelsFragment.class.getName();
	private static final String ARG_CHANNEL_ID = "channel_id";
	private static final String ARG_HAS_TOP_MARGIN = "has_top_margin";

	/**
	 * Static, so it is shared by all instances; onResume launches the preferred channel once when
	 * it is set and then clears it.
	 */
	private static boolean EVENT_AGREED;

	/**
	 * Kept after the first inflation and returned by later onCreateView calls, so the adapter,
	 * listeners and cached list are set up only once per instance.
	 */
	private View mView;
	private Channel mChannel;
	private String mChannelID;
	private boolean mHasTopMargin;


	private ProgressWheel mLoadingWheel;

	private ChatListAdapter mAdapter;
	private TextView mEmptyView;

	private DefaultSettings mSettings;

	private SwipeRefreshLayout mRefreshLayout;

    /**
	 * This is the callback to the web-call of the channels
	 */
	private RequestManager.VolleyCallback mChannelsCallBack = new RequestManager.VolleyCallback<ArrayList<Channel>>() {
		@Override
		public void onSuccess(ArrayList<Channel> responseArrayList) {
			createChannelList(responseArrayList);
		}

		@Override
		public void onError(VolleyError error) {
			if (error != null) {
				GntLog.e(TAG, error.toString());
			}
			mRefreshLayout.setRefreshing(false);
			mLoadingWheel.setVisibility(View.GONE);
		}

	};

    /**
     * Both values are stored in fields and in the fragment arguments.
     */
    public static WSChannelsFragment newInstance(String channelID, boolean hasTopMargin) {
        WSChannelsFragment fragment = new WSChannelsFragment();
		// The arguments let onCreate restore the id and margin flag when the system recreates the
		// fragment; the setter calls cover only this instance until then.
		Bundle args = new Bundle();
		args.putString(ARG_CHANNEL_ID, channelID);
		args.putBoolean(ARG_HAS_TOP_MARGIN, hasTopMargin);
		fragment.setArguments(args);
		fragment.setHasTopMargin(hasTopMargin);
		fragment.setChannelID(channelID);
        return fragment;
    }

	private void addParallaxScrolling() {
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView,
								   int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				// Any exception thrown while updating the action bar is caught and ignored, so
				// scrolling continues.
				try {
					//We take the first child in the scrollview
					View v = recyclerView.getChildAt(0);
					if (v != null && mHasTopMargin) {
						// Hands the scroll delta and the top of the first visible child to the
						// activity, which decides whether the action bar is shown.
						mActivity.showHideActionBar(dy, v.getTop());
					}
				} catch (Exception e) {
				}
			}
		});
	}

	private void createChannelList(ArrayList<Channel> articles) {
		// Only a non-empty result replaces the cache and the shown list. A null or empty response
		// leaves both untouched and only hides the loading wheel and refresh indicator.
		if (articles != null && articles.size() > 0) {
			// The cache is overwritten before display; cached lists passed in from onCreateView
			// are written back unchanged.
			saveChannels(getContext(), articles);
			mAdapter.clear();
			mRecyclerView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
			mAdapter.addAll(articles);
			mAdapter.notifyDataSetChanged(); //update the recycler_view
			// Hides the wheel, stops the refresh indicator and replaces the scroll listeners.
			setUpRecyclerView();
		} else {
			// The previous list and cache stay; only the empty view is registered with the
			// recycler.
			mRecyclerView.setEmptyView(mEmptyView);
			mLoadingWheel.setVisibility(View.GONE);
			mRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Requests the children of mChannelID; the result arrives asynchronously in mChannelsCallBack.
	 * Also called by swipe-to-refresh.
	 */
	private void getChannels() {
		try {

			//set the parameters for the api call
			androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
			params.put("parent_channel", mChannelID);
			//get the channels
			ApiClient.getChannels(getContext(), params, mChannelsCallBack);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the JSON under "preferred_channel" from the package-named preferences; when the key is
	 * absent Gson gets null and mChannel becomes null.
	 */
	private void getPreferredChannel() {
		SharedPreferences sharedPref = mActivity.getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE);
		String channel = sharedPref.getString("preferred_channel", null);
		Gson gson = new Gson();
		setChannel(gson.fromJson(channel, Channel.class));
	}

	/**
	 * Returns null only without a context, an empty list when nothing is cached for this channel
	 * id, and otherwise the parsed cached list.
	 */
	private ArrayList<Channel> readChannels(Context c) {
		if (c != null) {
			SharedPreferences sharedPref = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
			Gson gson = new Gson();
			String strChannels = sharedPref.getString(TAG + mChannelID, "");
			Type listType = new TypeToken<ArrayList<Channel>>() {
			}.getType();
			ArrayList<Channel> channel = gson.fromJson(strChannels, listType);

			// A second read with a null default tells a missing key apart from a stored value.
			String test = sharedPref.getString(TAG + mChannelID, null);
			if (test != null) {
				return channel;
			} else {
				return new ArrayList<Channel>();
			}
		}

		return null;
	}

	/**
	 * Stores the whole list as JSON with apply, which writes in the background; without a context
	 * nothing is saved.
	 */
	private void saveChannels(Context mContext, ArrayList<Channel> mList) {
		if (mContext != null) {
			SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
			sharedPref.edit().putString(TAG + mChannelID, new Gson().toJson(mList)).apply();
		}
	}

	public void setChannelID(String channelID) {
		mChannelID = channelID;
	}

	public void setChannel(Channel channel) {
		mChannel = channel;
	}

	private void setUpOnScrollListener() {
		// This also removes the listener added in onCreateView. After this point, only the
		// parallax listener reacts to scrolling, and it also checks mHasTopMargin.
		mRecyclerView.clearOnScrollListeners();
		addParallaxScrolling();
	}

	private void setUpRecyclerView() {
		// With three items the list shows and the empty view and wheel hide; with zero items the
		// empty view shows instead of the list.
		if (mAdapter.getItemCount() > 0) {
			mEmptyView.setVisibility(View.GONE);
			mRecyclerView.setVisibility(View.VISIBLE);
			mLoadingWheel.setVisibility(View.GONE);
		} else {
			mEmptyView.setVisibility(View.VISIBLE);
			mLoadingWheel.setVisibility(View.GONE);
			mRecyclerView.setVisibility(View.GONE);
		}

		mRefreshLayout.setRefreshing(false);

		setUpOnScrollListener();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSettings = DefaultSettings.getInstance();
		Bundle args = getArguments();
		if (args != null) {
			// A value in the arguments wins; the field set through the setter is only the fallback
			// when the key is missing.
			mChannelID = args.getString(ARG_CHANNEL_ID, mChannelID);
			mHasTopMargin = args.getBoolean(ARG_HAS_TOP_MARGIN, mHasTopMargin);
		}

	}

	private ChatListAdapter.OnChatClickListener mItemClickListener = new ChatListAdapter.OnChatClickListener() {
		@Override
		public void onItemClick(View itemView, int position) {
			// The adapter item at the clicked position is cast to Channel and opened as a channel
			// of its own.
			Channel item = (Channel) mAdapter.get(position);
			WSFragmentActivity.launchChannel(mActivity, item);

		}

		@Override
		public void onActionClick(View itemView, int position,
								  int action) {
			//Nothing to do here
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (mView == null) {

			try {

				mView = inflater.inflate(R.layout.fragment_channels, container, false);
				mRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout);

				//we set the recyclerview
				mRecyclerView = (GNTRecyclerView) mView.findViewById(R.id.recycler_view);
				mLoadingWheel = (ProgressWheel) mView.findViewById(R.id.loading_wheel);
				mEmptyView = (TextView) mView.findViewById(R.id.empty_view);
				mRecyclerView.setHasFixedSize(true);
				// This listener lasts only until setUpRecyclerView runs, which clears all scroll
				// listeners and adds the parallax one.
				mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
					@Override
					public void onScrolled(RecyclerView recyclerView,
										   int dx,
										   int dy) {

						if (mHasTopMargin) {
							// We take the first child in the scrollview
							View v = recyclerView.getChildAt(0);
							if (v != null) {
								mActivity.showHideActionBar(dy, v.getTop());
							}
						}


					}
				});
				// The adapter receives mHasTopMargin, so onCreate must have read the arguments
				// first.
				mAdapter = new ChatListAdapter(mActivity, mHasTopMargin);
				mAdapter.setOnItemClickListener(mItemClickListener);
				mRecyclerView.setAdapter(mAdapter);

				mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
				mRecyclerView.addDefaultLargeItemDecoration();
				// The refresh indicator is stopped later by createChannelList, setUpRecyclerView
				// or the error callback.
				mRefreshLayout.setOnRefreshListener(this::getChannels);

				if(mSettings != null) {
					// The cast requires the empty view to sit inside a RelativeLayout.
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mEmptyView.getLayoutParams();
					layoutParams.topMargin = mSettings.getTopMargin(mActivity);
					mEmptyView.setLayoutParams(layoutParams);

					if (mHasTopMargin) {
						// With a top margin of 56 and a status bar height of 24, the refresh
						// spinner ends at an offset of 80.
						int marginTop = (mSettings.getTopMargin(getContext()) + AppUtils.getStatusBarHeight(getContext()));
						mRefreshLayout.setProgressViewOffset(false, 0, marginTop);
						mEmptyView.setPadding(20,mSettings.getTopMargin(mActivity),0,0);
					}
				}

				try {
					ArrayList<Channel> articles = readChannels(getContext());

					// An empty cache leaves the adapter empty, so the next onResume fetches from
					// the server.
					if (articles != null && articles.size() > 0) {
						createChannelList(articles);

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

	@Override
	public void onResume() {
		super.onResume();
		try {
			if (EVENT_AGREED) {
				getPreferredChannel();
                WSFragmentActivity.launchChannel(mActivity, mChannel);
				EVENT_AGREED = false;
			}

			// With a cached or earlier list the server is not asked here; only swipe-to-refresh
			// reloads it.
			if (mAdapter != null && mAdapter.getItemCount() <= 0) {
				getChannels();
			} else {
				setUpRecyclerView();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setHasTopMargin(boolean hasTopMargin) {
		mHasTopMargin = hasTopMargin;
	}

}
