/*
 * Shows one channel's messages in a RecyclerView. The list is filled first from a channel passed
 * in or a JSON copy cached in shared preferences, and later from the server through
 * ApiClient.getChannel, whose callback replaces mChannel, re-caches it and renders its messages
 * through resolveResponse and createMessageList. Row taps go through mItemClickListener, which
 * opens messages, profiles, the image popup or the settings dialog, or votes after a session
 * check. Successful votes and deletions are not applied in place; they are broadcast as local
 * "ws_view_observer" intents carrying an action code and position. updateAdapter and remove apply
 * such actions and persist the list through updateList and saveChannel.
 */
package com.ixlelio.wsutils.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.DialogFactory;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ShareUtils;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.widgets.GNTProgressBar;
import com.ixlelio.gntutils.widgets.GNTRecyclerView;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.ApiClient;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.adapters.MessageListAdapter2;
import com.ixlelio.wsutils.viewholders.MessageTextViewHolder;
import com.ixlelio.wsutils.viewholders.MessageViewHolder;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.objects.Interaction;
import com.ixlelio.wsutils.objects.Message;
import com.ixlelio.wsutils.popup.ImagePopup;
import com.ixlelio.wsutils.session.SessionManager;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class WSChannelFragment extends BaseFragment {
	
	/**
	 * The full class name; it prefixes every shared-preferences key used to cache a channel and
	 * tags log lines.
	 */
	private static final String TAG = WSChannelFragment.class.getName();
	
	private GNTRecyclerView			mRecyclerView;
	private MessageListAdapter2 	mAdapter;
	/**
	 * Parent page callback; it may be null, and every use checks for that first.
	 */
	private WSChannelMultiPageFragment.ChannelPageCallback 	mMultiChannelCallback;
	private SwipeRefreshLayout		mRefreshLayout;
	private TextView 				mEmptyView;
	private Channel					mChannel;
	/**
	 * Starts empty; onCreateView fills it from mChannel when empty, and deleteMessage and
	 * showSettingsDialog do nothing while it stays empty.
	 */
	private String					mChannelID = "";
	private View					mView;
	/**
	 * Selects the user's own messages: it is sent as userrelated=1, changes the empty-state text
	 * and is the last part of the cache key.
	 */
	private boolean					mUserRelated = false;
	private boolean					mHasTopMargin;
	private ProgressWheel			mLoadingWheel;
	private DefaultSettings			mSettings;
    /**
     * True while the image popup is open; it goes back to false only in the popup's dismiss
     * callback.
     */
    private boolean 		 		mIsFullscreen = false;
    private ImagePopup	 			mMessageImagePopup;
	private GNTProgressBar 			mProgressBar;
	/**
	 * Set by getMessages(true) and consumed once by setUpRecyclerView to scroll to the top.
	 */
	private boolean					mNewMessage = false;
	/**
	 * Copied onto every rendered message and passed to the message screen on launch.
	 */
	private boolean	 				mIsVotingEnabled = true;
	/**
	 * Stays null when no context existed in onCreate, in which case notifyViewObserver sends
	 * nothing.
	 */
	private LocalBroadcastManager	mViewObserver;
	private ChannelLayoutManager 	mLinearLayoutManager;

	/**
	 * A Channel given here is shown in onCreateView without reading the cache, and its
	 * getChannel() value becomes the channel ID.
	 */
	public static WSChannelFragment newInstance(Channel channel, boolean hasTopPadding, WSChannelMultiPageFragment.ChannelPageCallback callback){
        WSChannelFragment fragment = new WSChannelFragment();
		fragment.setChannel(channel);
		fragment.setHasTopMargin(hasTopPadding);
		fragment.setCallback(callback);
        return fragment;
    }

	/**
	 * Only the ID is known. onCreateView then tries the cache, and onResume fetches from the
	 * server only if no cached channel was found.
	 */
	public static WSChannelFragment newInstance(String channelID, boolean hasTopPadding, WSChannelMultiPageFragment.ChannelPageCallback callback){
		WSChannelFragment fragment = new WSChannelFragment();
		fragment.setChannelID(channelID);
		fragment.setHasTopMargin(hasTopPadding);
		fragment.setCallback(callback);
		return fragment;
	}

	public static WSChannelFragment newInstance(String channelID, boolean hasTopPadding, boolean userRelated, WSChannelMultiPageFragment.ChannelPageCallback callback){
		WSChannelFragment fragment = new WSChannelFragment();
		fragment.setChannelID(channelID);
		fragment.setHasTopMargin(hasTopPadding);
		fragment.setUserRelated(userRelated);
		fragment.setCallback(callback);
		return fragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSettings = DefaultSettings.getInstance();
		if(getContext() != null)
			mViewObserver = LocalBroadcastManager.getInstance(getContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// All setup sits in one try, so an exception leaves the remaining widgets unset while the
		// inflated view is still returned.
		mView = inflater.inflate(R.layout.fragment_channel, container, false);
		try{
			// A non-empty ID from newInstance takes precedence over the Channel's own value.
			if(mChannelID == null || mChannelID.isEmpty())
				mChannelID = mChannel.getChannel();
			
			mRefreshLayout = mView.findViewById(R.id.swipeRefreshLayout);
			mRecyclerView = mView.findViewById(R.id.recycler_view);
			mLoadingWheel = mView.findViewById(R.id.loading_wheel);
			mProgressBar = mView.findViewById(R.id.progress_bar);
			mProgressBar.setIndeterminate(true);
			mEmptyView = mView.findViewById(R.id.empty_view);
            if (mUserRelated)
                mEmptyView.setText(AppUtils.getPoliteText(getContext(), R.string.polite_no_messages_of_mine, R.string.no_messages_of_mine));
			// Stable IDs let the RecyclerView keep row views across notifyDataSetChanged calls.
			mAdapter = new MessageListAdapter2(mActivity, mHasTopMargin);
			mAdapter.setHasStableIds(true);
			mAdapter.setOnItemClickListener(mItemClickListener);
			//try to retrieve last channel object
			try {
                // A channel passed to newInstance wins over the cached copy. A parse failure is
                // only printed, and the list stays empty until a fetch.
                if (mChannel == null)
                    mChannel = readChannel();
                if (mChannel != null)
                    resolveResponse(mChannel.getObjects());
            } catch (Exception e) {
				e.printStackTrace();
			}

			mLinearLayoutManager = new ChannelLayoutManager(getContext());
			mRecyclerView.setHasFixedSize(true);
			mRecyclerView.setLayoutManager(mLinearLayoutManager);
			mRecyclerView.setAdapter(mAdapter);
			mRecyclerView.setItemViewCacheSize(20);
			mRecyclerView.setDrawingCacheEnabled(true);
			mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
			// A pull-to-refresh refetches with newMessage false, so the list does not jump to the
			// top.
			mRefreshLayout.setOnRefreshListener(() -> getMessages(false));
			// With a top margin, both the refresh spinner and the empty text are pushed below it.
			if(mSettings != null && mHasTopMargin){
				mRefreshLayout.setProgressViewOffset(false, 0, mSettings.getTopMargin(mActivity));
				mEmptyView.setPadding(20, mSettings.getTopMargin(mActivity), 0, 0);
			}

			mRecyclerView.addDefaultLargeItemDecoration();
		}catch(Exception e){
			e.printStackTrace();
		}

		return mView;
	}

	private void createMessageList(ArrayList<Message> messages) {
		// The parent receives the scopes whenever writing is not allowed, even when reading is.
		if(mChannel != null && !mChannel.getScopes().canWrite() && mMultiChannelCallback != null)
			mMultiChannelCallback.onScopeChanged(mChannel.getScopes());
		// There are three outcomes. A readable channel with messages replaces the adapter contents
		// and returns early. A readable but empty channel shows the no-messages text. An
		// unreadable channel shows the denied text. The last two fall through to the shared tail
		// below.
		if(mChannel != null && mChannel.getScopes().canRead()) {
			if (messages != null && messages.size() > 0) {
				mRefreshLayout.setVisibility(View.VISIBLE);
				mEmptyView.setVisibility(View.GONE);
				// Voting is on only when the general setting equals 1, and that flag is stamped on
				// every message before display.
				mIsVotingEnabled = this.mChannel.getSettings().getGeneral().isVotingEnabled()==1;
				for(Message m : messages)
					m.setVotingEnabled(mIsVotingEnabled);
				mAdapter.clear();
				mAdapter.addAll(messages);
				mAdapter.notifyDataSetChanged();
				setUpRecyclerView();
				return;
			}
			else {
                mEmptyView.setText(mUserRelated ?
                        AppUtils.getPoliteText(getContext(), R.string.polite_no_messages_of_mine, R.string.no_messages_of_mine) :
                        getString(R.string.no_messages));
                mEmptyView.setVisibility(View.VISIBLE);
            }
		}
		else{
			mEmptyView.setText(getString(R.string.scopes_read_denied));
			mEmptyView.setVisibility(View.VISIBLE);
			if(mChannel != null && mMultiChannelCallback != null)
				mMultiChannelCallback.onScopeChanged(mChannel.getScopes());
		}

		// Shared tail for the empty and denied cases: it hides the loading wheel, stops the
		// refresh spinner and empties the adapter.
		mRefreshLayout.setVisibility(View.VISIBLE);
		mLoadingWheel.setVisibility(View.GONE);
		mRefreshLayout.setRefreshing(false);
		if(mAdapter != null)
			mAdapter.clear();
	}

	/**
	 * The row is not removed here. A response containing "OK" broadcasts ACTION_DELETE for the
	 * position, and an error goes to handleErrors.
	 */
	private void deleteMessage(Message message, int position){
		if(message != null && !mChannelID.isEmpty())
			message.delete(getContext(), mChannelID, new RequestManager.VolleyCallback<String>() {
				@Override
				public void onSuccess(String result) {
					if(result != null){
						GntLog.i(result);
						// 7: deletion
						if (result.contains("OK"))
							notifyViewObserver(BaseFragment.ACTION_DELETE, position);
					}
				}

				@Override
				public void onError(VolleyError error) {
					handleErrors(error, position);
				}
			});
	}


	/**
	 * Makes the tapped row unclickable for 2000 ms, so a second tap in that window cannot launch
	 * the message screen again. The row's tag must be a view holder; any other tag makes both
	 * steps no-ops.
	 */
	private void handleClickEvent(int position){
		if (mRecyclerView != null){
			final Object vh = mRecyclerView.getLayoutManager().findViewByPosition(position).getTag();

			//disable click
			if(vh instanceof MessageTextViewHolder){
				((MessageTextViewHolder)vh).itemView.setClickable(false);
			}
			else if(vh instanceof  MessageViewHolder){
				((MessageViewHolder)vh).itemView.setClickable(false);
			}
			final Handler handler = new Handler();
			handler.postDelayed(() -> {
				if(vh instanceof MessageTextViewHolder){
					((MessageTextViewHolder)vh).itemView.setClickable(true);
				}
				else if(vh instanceof  MessageViewHolder){
					((MessageViewHolder)vh).itemView.setClickable(true);
				}
			}, 2000);
		}
	}

	/**
	 * Only errors that carry an HTTP response are handled. A 404 is taken to mean the message no
	 * longer exists: the row is dropped and the cache rewritten. The body is then decoded as UTF-8
	 * and logged.
	 */
	private void handleErrors(VolleyError error, int position){
		if(error != null && error.networkResponse != null) {
			GntLog.e(TAG, error);
			try {
				if (error.networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND && mAdapter != null) {
					mAdapter.remove(position);
					mAdapter.notifyDataSetChanged();
					updateList();
				}
				String err = new String(error.networkResponse.data, "UTF-8");
				GntLog.e(TAG, err);
			} catch (UnsupportedEncodingException e) {

			}
		}
	}

	/**
	 * isLiked means "show". A show request arriving while mIsFullscreen is already true falls into
	 * the hide branch. For example, a second ACTION_IMAGE_SHOW closes the popup.
	 */
	private void handleImage(Message message, boolean isLiked){
		if(message != null) {
			if (isLiked && ! mIsFullscreen) {
				mMessageImagePopup = null;
				mMessageImagePopup = ImagePopup.newInstance(mActivity, mView, message.getMedia(), message.getMediaRatio());
				mMessageImagePopup.createPopUpWindow();
				// While the popup is open, pull-to-refresh and vertical scrolling are disabled, so
				// the list underneath stays still.
				if (mRefreshLayout != null){
					mRefreshLayout.setEnabled(false);
					mRefreshLayout.setRefreshing(false);
				}
				if (mLinearLayoutManager != null)
					mLinearLayoutManager.setScrollEnabled(false);
				if(mMultiChannelCallback != null)
					mMultiChannelCallback.onChange(isLiked);
				mIsFullscreen = true;
			}
				else {
				ThemeUtils.colorizeStatusBar(mActivity);
				// mIsFullscreen clears only when the dismissal finishes. A show request before
				// then is still treated as a hide.
				if (mMessageImagePopup != null)
					mMessageImagePopup.dismissDialog(() -> mIsFullscreen = false);

				if (mRefreshLayout != null)
					mRefreshLayout.setEnabled(true);
				if (mLinearLayoutManager != null)
					mLinearLayoutManager.setScrollEnabled(true);
				if(mMultiChannelCallback != null)
					mMultiChannelCallback.onChange(isLiked);

			}
		}
	}

	/**
	 * Receivers registered for "ws_view_observer" get the action code under "action" and the row
	 * index under "pos".
	 */
	private void notifyViewObserver(int action, int position) {
		if (mViewObserver != null) {
			final Intent intent = new Intent("ws_view_observer");
			intent.putExtra("action", action);
			intent.putExtra("pos", position);
			mViewObserver.sendBroadcast(intent);
		}
	}

	// action 5: vote up, 6: vote down, 7: deletion
	void updateAdapter(int action, int position){
		// Applies the vote locally (a deletion removes the row), redraws the row and persists the list. An out-of-range
		// position is only logged, but the row notify and the save still run.
		if(mAdapter!=null){
			switch(action){
				default:
					break;
				case BaseFragment.ACTION_VOTE_UP:
					try {
						((Message) this.mAdapter.get(position)).voteUp();
						((Message) this.mAdapter.get(position)).setVote(Message.UPVOTED);
					} catch (IndexOutOfBoundsException ex) {
						ex.printStackTrace();
					}
					break;
				case BaseFragment.ACTION_VOTE_DOWN:
					try {
						((Message) this.mAdapter.get(position)).voteDown();
						((Message) this.mAdapter.get(position)).setVote(Message.DOWNVOTED);
					} catch (IndexOutOfBoundsException ex) {
						ex.printStackTrace();
					}
					break;
				case BaseFragment.ACTION_DELETE:
					// Deletion returns early because remove already notifies the adapter and saves
					// the list.
					remove(position);
					return;
			}
			// The changed row is redrawn and the whole list is written back to the cache, so a
			// reload keeps the new vote.
			this.mAdapter.notifyItemChanged(position);
			updateList();
		}
	}

	/**
	 * Empties the list. For user-related lists it also shows the read-denied text and registers it
	 * as the RecyclerView's empty view. The isAdded guard is needed because getString requires an
	 * attached fragment.
	 */
	void clearAdapter() {
		if(isAdded()){
			if(mAdapter!=null) {
				mAdapter.clear();
				mAdapter.notifyDataSetChanged();
			}
			if(mUserRelated){
				if(mEmptyView != null){
					mEmptyView.setText(getString(R.string.scopes_read_denied));
					if(mRecyclerView != null) {
						mRecyclerView.setEmptyView(mEmptyView);
						mRecyclerView.setVisibility(View.VISIBLE);
					}
					mEmptyView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Chooses the empty-state text from the read scope and registers the empty view; the adapter's
	 * item count is not examined here.
	 */
	void checkAdapterSize(){
		if(isAdded()){
			if(this.mChannel !=null && this.mChannel.getScopes().canRead() && mEmptyView != null)
				mEmptyView.setText( mUserRelated ? AppUtils.getPoliteText(getContext(), R.string.polite_no_messages_of_mine, R.string.no_messages_of_mine) : getString(R.string.no_messages));
			else if(mEmptyView != null)
				mEmptyView.setText(getString(R.string.scopes_read_denied));
			if(mRecyclerView != null)
				mRecyclerView.setEmptyView(mEmptyView);
		}

	}
	/**
	 * If user is signed in, launch the Producer
	 * If not, launch the Login Activity
	 */
	private void post() {
		// After a successful login the producer opens for the same channel; an aborted login does
		// nothing.
		if (SessionManager.getInstance().isSessionActive())
			WSFragmentActivity.launchProducer(mActivity, mChannel, "");
		else {
			WSLoginActivity.launch(mActivity, new WSLoginActivity.LoginStateListener() {
				@Override
				public void onLoggedIn() { WSFragmentActivity.launchProducer(mActivity, mChannel, ""); }

				@Override
				public void onAborted() { }
			});
		}
	}

	/**
	 * Looks up the key TAG + mChannelID + mUserRelated, for example the class name + "news" +
	 * "true". The first read with a null default tests whether the key exists, and the second read
	 * supplies the JSON. A Gson failure propagates to the caller's catch.
	 */
	private Channel readChannel() {
		if(mPrefs != null) {
			if (mPrefs.getString(TAG + mChannelID + mUserRelated, null) != null) {
				final Gson gson = new Gson();
				final String readChannel = mPrefs.getString(TAG + mChannelID + mUserRelated, "");
				return gson.fromJson(readChannel, Channel.class);
			}
		}
		return null;
	}

	/**
	 * A null list only refreshes visibility from whatever the adapter already holds. A non-null
	 * list, even an empty one, goes through createMessageList.
	 */
	private void resolveResponse(ArrayList<Message> objects) {
		if (objects != null) {
			createMessageList(objects);
			mLoadingWheel.setVisibility(View.GONE);
			if(mRefreshLayout!=null){
				mRefreshLayout.setRefreshing(false);
			}
		}else
			setUpRecyclerView();
	}

	/**
	 * Writes to the shared-preferences file named after the package in private mode (0). apply()
	 * writes asynchronously. The key is TAG + channel.getId() + userRelated.
	 */
	public static void saveChannel(Context context, Channel channel, boolean userRelated) {
		if(context != null){
			SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), 0);
			final Gson gson = new Gson();
			final String saveChannel = gson.toJson(channel);
			settings.edit().putString(TAG+ channel.getId()+ userRelated, saveChannel).apply();
		}
	}

	/**
	 * The adapter's item count decides what is shown. For example, 3 items show the list and hide
	 * the empty view, and 0 items do the reverse. A pending mNewMessage is cleared before
	 * scrolling, so the scroll happens once.
	 */
	private void setUpRecyclerView() {
		if(isAdded()){
			if(this.mAdapter.getItemCount()>0) {
				mEmptyView.setVisibility(View.GONE);
				mRecyclerView.setVisibility(View.VISIBLE);
				mLoadingWheel.setVisibility(View.GONE);
				if (mNewMessage) {
					try {
						mNewMessage = false;
						mRecyclerView.smoothScrollToPosition(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			else {
				mEmptyView.setVisibility(View.VISIBLE);
				mLoadingWheel.setVisibility(View.GONE);
				mRecyclerView.setVisibility(View.GONE);
			}
			mRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * The dialog's options depend on whether the message is owned and whether its scopes allow
	 * deletion. Every handler dismisses the dialog at once, without waiting for any asynchronous
	 * result.
	 */
	private void showSettingsDialog(Message message, int position){
		if(message != null && !this.mChannelID.isEmpty()){
			DialogFactory.createMessageDialog(mActivity,
					message.isOwned(),
					message.getScopes().canDelete(),
					new DialogFactory.MessageDialogListener() {
				@Override
				public void onDelete(AlertDialog dialog) {
					final SessionManager smgr = SessionManager.getInstance();
					if(smgr!=null)
						smgr.isSessionActiveAndTokenRefreshed(new SessionManager.ActiveListener() {
							@Override
							public void isActive() {
								deleteMessage(message, position);
							}

							@Override
							public void isNotActive() {
								mChannel.setCurrentMessageKey(message.getMessageKey());
								WSLoginActivity.launch(mActivity);
							}
						});
					else{
						mChannel.setCurrentMessageKey(message.getMessageKey());
						WSLoginActivity.launch(mActivity);
					}
					dialog.dismiss();
				}

				@Override
				public void onFlag(AlertDialog dialog) {
					notifyMessage(message);
					dialog.dismiss();
				}

				@Override
				public void onShare(AlertDialog dialog) {
					// TXT messages share their text. PIC messages load their media through Picasso
					// and share the bitmap once it arrives; a load failure is silent. Other types
					// share nothing.
					switch(message.getType()){
						case "TXT":
							if(!message.getMessage().isEmpty())
								ShareUtils.shareText(mActivity, message.getMessage());
							break;
						case "PIC":
							if(!message.getMedia().isEmpty()){
								final Target target = new Target() {
									@Override
									public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
										ShareUtils.shareBitmapOnSystem(mActivity, bitmap, "photo");
									}

									@Override
									public void onBitmapFailed(Exception e, Drawable errorDrawable) { }

									@Override
									public void onPrepareLoad(Drawable placeHolderDrawable) { }
								};
								Picasso.get().load(message.getMedia()).into(target);
							}
							break;
						default:
							break;
					}
					// The progress bar shown here is hidden again in onResume when the user
					// returns from the share target.
					if(mProgressBar != null)
						mProgressBar.setVisibility(View.VISIBLE);
					dialog.dismiss();
				}
			}).show();
		}
	}

	private void notifyMessage(Message message){
		if(message != null)
			message.flagMessage(getContext(), "");
	}



	/**
	 * A success only broadcasts ACTION_VOTE_UP. The local count changes when updateAdapter handles
	 * that action. Failures are printed.
	 */
	private void voteUp(Message message, int position){
		message.voteUp(getContext(), new WsApi.InteractionCallback() {
			@Override
			public void onSuccess(Interaction result) {
				notifyViewObserver(BaseFragment.ACTION_VOTE_UP, position);
			}

			@Override
			public void onError(Throwable error) {
				error.printStackTrace();
			}
		});
	}

	/**
	 * Mirrors voteUp with ACTION_VOTE_DOWN.
	 */
	private void voteDown(Message message, int position){
		message.voteDown(getContext(), new WsApi.InteractionCallback() {
			@Override
			public void onSuccess(Interaction result) {
				notifyViewObserver(BaseFragment.ACTION_VOTE_DOWN, position);
			}

			@Override
			public void onError(Throwable error) {
				error.printStackTrace();
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// With no channel (none passed, cached or kept after an error), a fetch starts; otherwise
		// only visibility is refreshed, without network traffic.
		if(mChannel ==null)
			getMessages(false);
		else
			setUpRecyclerView();
		if(mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE)
			mProgressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Rebuilds the channel's message list from the adapter, keeping only Message items, and
	 * re-caches it. After one of 5 rows is deleted, the saved channel holds 4 messages.
	 */
	private void updateList(){
		if(this.mChannel!=null && mAdapter!=null){
			final ArrayList<Message> messages = new ArrayList<>();
			for(int i = 0; i<  mAdapter.getAll().size(); i++){
				if(mAdapter.get(i) instanceof Message)
					messages.add((Message)mAdapter.get(i));
			}
			this.mChannel.setObjects(messages);
			saveChannel(getContext(), this.mChannel, mUserRelated);
		}
	}

	private MessageListAdapter2.ItemClickListener mItemClickListener = new MessageListAdapter2.ItemClickListener() {

		// action 2: settings, 3: profile, 5: open image, 6: close image, 0/1: vote up/down
		@Override
		public void onActionClick(View view, int action, int position) {
			if(isAdded()){
				final SessionManager smgr = SessionManager.getInstance();
				// The message is fetched by position before the action is examined. Settings,
				// image show and hide, and profile need no session. Every other action, including
				// votes, runs only after the session check, and without a session manager or an
				// active session the login screen opens instead.
				final Message message = (Message)mAdapter.get(position);
				if(action == MessageListAdapter2.ACTION_SETTINGS) {
					showSettingsDialog(message, position);
				}
				else if(action == MessageListAdapter2.ACTION_IMAGE_SHOW) {
					handleImage(message, true);
				}else if(action == MessageListAdapter2.ACTION_IMAGE_HIDE) {
					handleImage(message, false);
				} else if (action == MessageListAdapter2.ACTION_LAUNCH_PROFILE){
					WSFragmentActivity.launchChatProfile(mActivity, message);
				}else if(smgr!=null){
					smgr.isSessionActiveAndTokenRefreshed(new SessionManager.ActiveListener() {
						@Override
						public void isActive() {
							switch (action){
								case MessageListAdapter2.ACTION_VOTE_UP:
									voteUp(message, position);
									break;
								case MessageListAdapter2.ACTION_VOTE_DOWN:
									voteDown(message, position);
									break;
								default:
									break;
							}
						}

						@Override
						public void isNotActive() {
							// The message key is stored on the channel before the login screen
							// opens.
							mChannel.setCurrentMessageKey(message.getMessageKey());
							WSLoginActivity.launch(mActivity);
						}
					});
				}else{
					mChannel.setCurrentMessageKey(message.getMessageKey());
					WSLoginActivity.launch(mActivity);
				}
			}
		}

		@Override
		public void onItemClick(View view, int position) {
			if(isAdded() && mAdapter!=null) {
				try{
					final Message message = (Message)mAdapter.get(position);
					handleClickEvent(position);
					switch (message.getType()){
						case "TXT":
							WSFragmentActivity.launchMessage(mActivity, mChannel, message.getMessageKey(), mIsVotingEnabled);
							break;
						case "PIC":
							WSFragmentActivity.launchMessage(mActivity, mChannel, message.getMessageKey(), mIsVotingEnabled);
							break;
						default:
							break;
					}
				}catch(IndexOutOfBoundsException ex){
					ex.printStackTrace();
				}
			}
		}
	};

	public void setChannelID(String channelID) {
		this.mChannelID = channelID;
	}

	public void setChannel(Channel channel) {
		this.mChannel = channel;
	}

	public void setCallback(WSChannelMultiPageFragment.ChannelPageCallback callback) {
		this.mMultiChannelCallback = callback;
	}

	/**
	 * get the position of the top visible item
	 */
	public int getCurrentUserPosition() {
		// The cast relies on ChannelLayoutManager being a LinearLayoutManager. It returns 0 when
		// there is no list or layout manager, and RecyclerView.NO_POSITION (-1) when no row is
		// visible.
		if(mRecyclerView != null && mRecyclerView.getLayoutManager() != null)
			return ((LinearLayoutManager)mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
		return 0;
	}

	void getMessages(boolean newMessage){
		// Set before the request so the response's setUpRecyclerView can scroll to the newest
		// message. The request always includes messages and sends userrelated as "1" or "0".
		mNewMessage = newMessage;
		try{
			final ArrayMap<String,String> params = new ArrayMap<>();
			params.put("includemessages","true");
			params.put("userrelated", mUserRelated ? "1" : "0");
			ApiClient.getChannel(getContext(), this.mChannelID, params, mChannelCallBack, mUserRelated);
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	public void setHasTopMargin(boolean topMargin){
		this.mHasTopMargin = topMargin;
	}

	public boolean hasTopMargin() { return mHasTopMargin; }

	private RequestManager.VolleyCallback<Channel> mChannelCallBack = new RequestManager.VolleyCallback<Channel>() {
		@Override
		public void onSuccess(Channel result) {
			// Responses can arrive after the fragment is detached, so both paths check isAdded
			// before touching views.
			if(isAdded()){
				if (result != null) {
					// A successful result replaces the channel, is cached under its own ID and is
					// then rendered.
					mChannel = null;
					mChannel = result;
					WSChannelFragment.saveChannel(getContext(), mChannel, mUserRelated);
					resolveResponse(result.getObjects());
				}
				else{
					mRecyclerView.setEmptyView(mEmptyView);
					mLoadingWheel.setVisibility(View.GONE);
					mRefreshLayout.setRefreshing(false);
				}
			}
		}
		@Override
		public void onError(VolleyError error) {
			if(isAdded()){
				// Any error clears the channel and the list, so the next onResume fetches again.
				// With an HTTP response, 401 is only logged, and 403 tells the parent about a
				// subscription when the body contains "SUBSCRIPTION REQUIRED". Every
				// response-bearing error ends in setUpRecyclerView, which shows the empty view.
				mChannel = null;
				if (mAdapter != null){
					mAdapter.clear();
					mAdapter.notifyDataSetChanged();
					mEmptyView.setText(getString(R.string.scopes_read_denied));
				}
				if(error != null && error.networkResponse != null) {
					try {
						final int statusCode = error.networkResponse.statusCode;
						final String err = new String(error.networkResponse.data, "UTF-8");
						GntLog.e(err);
						if (!err.isEmpty() && getContext() != null) {
							switch (statusCode) {
								case HttpURLConnection.HTTP_UNAUTHORIZED:
									GntLog.e(TAG, "Not authorized");
									break;
								case HttpURLConnection.HTTP_FORBIDDEN:
									if (err.contains("SUBSCRIPTION REQUIRED") && mMultiChannelCallback != null)
										mMultiChannelCallback.onSubscriptionRequired();
									resolveResponse(null);
									break;
							}
						}
					} catch (UnsupportedEncodingException e) {
					}
					setUpRecyclerView();
				}
			}
		}
	};

	public void setUserRelated(boolean userRelated) {
		this.mUserRelated = userRelated;
	}

	@Override
	public void onBackPressed() {
		// The host activity is finished before the base class handles the back press.
		if(mActivity != null)
			mActivity.finish();
		super.onBackPressed();
	}

	/**
	 * Removes the row, redraws that position and re-caches the list. When the last row goes, the
	 * no-messages text is set and registered as the empty view. An invalid position is printed and
	 * nothing changes.
	 */
	public void remove(int position) {
		if(isAdded() && mAdapter != null) {
			try {
				mAdapter.remove(position);
				mAdapter.notifyItemChanged(position);
				updateList();
				if (mAdapter.getAll().size() == 0) {
					mEmptyView.setText(mUserRelated ?
							AppUtils.getPoliteText(getContext(), R.string.polite_no_messages_of_mine, R.string.no_messages_of_mine) :
							getString(R.string.no_messages));
					mRecyclerView.setEmptyView(mEmptyView);
				}
			} catch (IndexOutOfBoundsException ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void scrollToTop() {
		if(mRecyclerView != null)
			mRecyclerView.smoothScrollToPosition(0);
	}

	/**
	 * CLASS USED TO LOCK SCROLL
	 * For example while an image is shown.
	 */
	public class ChannelLayoutManager extends LinearLayoutManager {

		/**
		 * While false, canScrollVertically reports false, so drags and flings do not move the
		 * list.
		 */
		private boolean mIsScrollEnabled = true;

		ChannelLayoutManager(Context context) {
			super(context);
		}

		void setScrollEnabled(boolean isScrollEnabled) {
			this.mIsScrollEnabled = isScrollEnabled;
		}

		@Override
		public boolean canScrollVertically() {
			return mIsScrollEnabled && super.canScrollVertically();
		}
	}
}
