/*
 * Shows one message and its replies in a list, and lets the user reply, vote, share, flag, delete
 * and close the message and view its picture full screen. newInstance stores the channel, channel
 * ID and message key. onResume calls getMessages, whose response goes through mReplyCallBack to
 * createMessageList, which fills the adapter with the message at index 0 followed by the replies
 * and sets the toolbar and button state. Adapter clicks come back through mItemClickListener,
 * which sends header actions to handleHeaderAction and reply actions to the reply handlers,
 * checking the session before any vote or delete. Two local receivers follow uploads on
 * "ws_upload_observer", and notifyViewObserver broadcasts "ws_view_observer" after changes other
 * screens should see.
 */
package com.ixlelio.wsutils.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.DialogFactory;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ShareUtils;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.animation.AnimationUtils2;
import de.hdodenhof.circleimageview.CircleImageView;
import com.ixlelio.gntutils.location.LocationTracker;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.widgets.GNTButton;
import com.ixlelio.gntutils.widgets.GNTRecyclerView;
import com.ixlelio.gntutils.widgets.GNTToolbar;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.ApiClient;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.adapters.MessageBaseAdapter;
import com.ixlelio.wsutils.adapters.NonAnonMessageListAdapter;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.objects.Interaction;
import com.ixlelio.wsutils.objects.Message;
import com.ixlelio.wsutils.objects.MessageReplies;
import com.ixlelio.wsutils.objects.Reply;
import com.ixlelio.wsutils.popup.ImagePopup;
import com.ixlelio.wsutils.session.SessionManager;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

public class WSMessageFragment extends BaseFragment {

    private static final String TAG = WSMessageFragment.class.getName();
    /**
     * When true, the scroll listener added in onCreateView returns at once. setUpOnScrollListener
     * removes that listener after each load, so the flag only matters until the first load
     * completes.
     */
    protected boolean mPreventScrollListener = false;
    /**
     * Channel given to newInstance. Its type picks the adapter and the title logic ("N" gives the
     * non-anonymous adapter), and its location flag decides whether a LocationTracker is made.
     */
    Channel mChannel;
    /**
     * Key of the shown message, used by getMessages, closeMessage and the producer launch.
     */
    String mMessageKey;
    private GNTRecyclerView mRecyclerView;
    /**
     * Holds the message at index 0 and its replies after it. It is created in onCreateView, so it
     * is null until the view exists.
     */
    private MessageBaseAdapter mAdapter;
    private ProgressWheel mLoadingWheel;
    private TextView mEmptyView;
    private TextView mLoadingView;
    private TextView mNewItemView;
    private GNTButton mButtonResponse;
    private GNTButton mButtonClose;
    private CircleImageView mImage;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Taken from the first successful response unless setMessage set it earlier. Later loads keep
     * this object, so its scopes decide the reply button and read checks on every reload.
     */
    private Message mMessage;
    private boolean mHasTopMargin;
    private GNTToolbar mToolBar;
    /**
     * Channel identifier sent as the "channel" argument. Both settings dialogs refuse to open when
     * it is null or empty, which keeps deleteReply and deleteMessage from reading a null value.
     */
    private String mChannelID;
    /**
     * Local broadcast manager obtained in onCreate. While it is null, notifyViewObserver sends
     * nothing.
     */
    private LocalBroadcastManager mViewObserver;
    private View mUploadLayout;
    private TextView mTitle;
    private LocationTracker mLocationClient;
    private DefaultSettings mSettings;
    private ProgressBar mProgressBar;
    private ImagePopup mMessageImagePopup;
    private View mView;
    /**
     * True while a picture popup is shown. It is set when the popup opens and cleared only from
     * the popup's dismiss callback, not when the hide branch starts.
     */
    private boolean mIsFullscreen = false;
    /**
     * Layout manager whose scroll switch handleImage flips, so the list stays still under the
     * picture popup.
     */
    private MessageLayoutManager mLinearLayoutManager;
    /**
     * Copied onto the message and each reply on every load, before they enter the adapter.
     */
    private boolean mIsVotingEnabled = true;
    /**
     * Strong reference to the Picasso share target. Picasso holds targets only weakly, so without
     * this field the target could be collected before the bitmap arrives and the share would never
     * start.
     */
    private Target mShareTarget;

    /**
     * Passed to the login screen from the reply button. Once login succeeds, the producer screen
     * opens for the same channel and message key; an aborted login does nothing.
     */
    WSLoginActivity.LoginStateListener mLoginCallback = new WSLoginActivity.LoginStateListener() {

        @Override
        public void onLoggedIn() {
            WSFragmentActivity.launchProducer(mActivity, mChannel, mMessageKey);
        }

        @Override
        public void onAborted() {

        }
    };
    /**
     * Receives the message and replies requested by getMessages; on success they go to
     * createMessageList.
     */
    private RequestManager.VolleyCallback mReplyCallBack = new RequestManager.VolleyCallback<MessageReplies>() {

        @Override
        public void onError(final VolleyError error) {

            // A detached fragment has no usable views or resources, so the error is dropped.
            if (!isAdded()) return;

            if (error != null) {
                GntLog.error(TAG, error);
            }

            if (mLoadingWheel != null) {
                mLoadingWheel.setVisibility(View.GONE);
            }

            // Only errors that carry an HTTP response reach the status switch; errors without one
            // just hide the wheel.
            if (error != null && error.networkResponse != null) {
                try {
                    final int statusCode = error.networkResponse.statusCode;
                    String responseBody = new String(error.networkResponse.data, "UTF-8");
                    GntLog.error(responseBody);

                    // An empty body returns before the switch, so a 404 with no body, for example,
                    // leaves the screen open.
                    if (responseBody.isEmpty()) return;
                    if (getContext() == null) return;
                    switch (statusCode) {
                        case HttpURLConnection.HTTP_FORBIDDEN:
                            // A 403 shows the read-denied text only when the body contains this
                            // marker; other 403 bodies change nothing on screen.
                            if (responseBody.contains("SUBSCRIPTION REQUIRED")) {
                                mEmptyView.setText(getString(R.string.scopes_read_denied));
                                mRecyclerView.setEmptyView(mEmptyView);
                            }
                            break;
                        case HttpURLConnection.HTTP_NOT_FOUND:
                            // On a 404, other screens are told to refresh and the hosting activity
                            // closes.
                            notifyViewObserver();
                            if (mActivity != null) mActivity.finish();
                            break;
                    }
                } catch (UnsupportedEncodingException e) {
                }
            }
        }

        @Override
        public void onSuccess(final MessageReplies replies) {
            createMessageList(replies);
        }
    };

    /**
     * Handles clicks forwarded by the adapter. Positions index mAdapter, where 0 is the message
     * and every later index is a reply.
     */
    private MessageBaseAdapter.ItemClickListener mItemClickListener = new MessageBaseAdapter.ItemClickListener() {


        @Override
        public void onItemClick(View view, int position) {

            if (!isAdded()) return;
            // Only the message item passes this check; reply rows stop here.
            if (!(mAdapter.get(position) instanceof Message)) return;
            final Message msg = (Message) mAdapter.get(position);
            final String type = msg.getType();
            if (type.equals("PIC")) {

            }

        }

        @Override
        public void onActionClick(View view, final int action, final int position) {

            if (!isAdded()) return;
            final SessionManager session = SessionManager.getInstance();
            // The instanceof test separates the header at index 0 from reply rows. Anything that
            // is not a Message is treated as a Reply.
            if (mAdapter.get(position) instanceof Message) {

                final Message message = (Message) mAdapter.get(position);
                if (message != null) handleHeaderAction(message, action, position);

            } else {

                final Reply reply = (Reply) mAdapter.get(position);
                if (reply == null) return;

                // 2: settings, 3: user profile, 5: open picture, 6: close picture, otherwise voting
                if (action == MessageBaseAdapter.ACTION_SETINGS) {
                    showReplySettingsDialog(reply, position);
                } else if (action == 3) {

                    // A Message holding only the reply author's screen name and user ID is built,
                    // because launchChatProfile takes a Message.
                    final Message message = new Message();
                    message.setUser_From_Screenname(reply.getUser_From_Screenname());
                    message.setUser_Id_From(reply.getUserIdFrom());

                    WSFragmentActivity.launchChatProfile(mActivity, message);

                } else if (action == MessageBaseAdapter.ACTION_IMAGE_SHOW) {
                    handleImage(reply.getMedia(), reply.getMediaRatio(), true);
                } else if (action == MessageBaseAdapter.ACTION_IMAGE_HIDE) {
                    handleImage(reply.getMedia(), reply.getMediaRatio(), false);
                } else {

                    // Voting needs an active session with a refreshed token. An inactive session
                    // or a missing SessionManager sends the user to login, and no connection drops
                    // the click without feedback.
                    if (session != null) {
                        session.isSessionActiveAndTokenRefreshed(new SessionManager.ConnectionListener() {

                            @Override
                            public void isActive() {
                                switch (action) {
                                    case MessageBaseAdapter.ACTION_VOTE_UP:
                                        voteUp(reply, position);
                                        break;
                                    case MessageBaseAdapter.ACTION_VOTE_DOWN:
                                        voteDown(reply, position);
                                        break;
                                }
                            }

                            @Override
                            public void isNotActive() {
                                WSLoginActivity.launch(mActivity);
                            }

                            @Override
                            public void noConnection() {
                            }
                        });
                    } else {
                        WSLoginActivity.launch(mActivity);
                    }
                }
            }
        }
    };
    /**
     * Registered for the same "ws_upload_observer" action as mUploadTrackerReceiver, so every
     * upload broadcast reaches both. This one reloads the list and fades the upload banner out.
     */
    protected BroadcastReceiver mUploadFinishedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            if (!isAdded()) return;
            getMessages();

            // Fades the banner from opaque to clear over 2000 ms. When the fade ends, the toolbar
            // comes back and the banner is removed from the layout.
            final AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
            alphaAnimation.setDuration(2000);
            alphaAnimation.setRepeatMode(Animation.REVERSE);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (mToolBar != null) mToolBar.setVisibility(View.VISIBLE);
                    if (mUploadLayout != null) mUploadLayout.setVisibility(View.GONE);
                }
            });

            if (mUploadLayout != null) {
                mUploadLayout.setAnimation(alphaAnimation);
            }

            // Shows the toolbar again after 3000 ms, so it returns even when the fade above never
            // runs, for instance when mUploadLayout is null.
            new Handler().postDelayed(() -> {
                if (mToolBar != null) mToolBar.setVisibility(View.VISIBLE);
            }, 3000);
        }
    };
    /**
     * Swaps the toolbar for the upload banner while an upload is in progress.
     */
    protected BroadcastReceiver mUploadTrackerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            if (!isAdded()) return;
            if (intent == null) return;

            if (intent.getAction() != null
                    && intent.getAction().equals("ws_upload_observer")) {

                // Both extras default to false, so a broadcast without them takes no branch below.
                boolean isUploading = intent.getBooleanExtra("upload_actions", false);
                boolean isShowingText = intent.getBooleanExtra("upload_text", false);
                try {

                    // Only an upload in progress without the text flag hides the toolbar and shows
                    // the banner. Any exception from these view calls is caught and printed.
                    if (isUploading && !isShowingText) {
                        mToolBar.setVisibility(View.INVISIBLE);
                        if (mUploadLayout != null) {
                            // Fades the banner in over 1000 ms. The banner is made visible before
                            // the animation is attached so the fade is drawn.
                            final AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1f);
                            alphaAnim.setDuration(1000);
                            alphaAnim.setRepeatMode(Animation.REVERSE);
                            mUploadLayout.setVisibility(View.VISIBLE);
                            alphaAnim.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {

                                    // At the start of the fade the upload text is hidden and then
                                    // brought in by scaleFadeInAnimation inside the banner, so it
                                    // appears after the banner does.
                                    if (mView.findViewById(R.id.upload_text) != null) {
                                        mView.findViewById(R.id.upload_text).setVisibility(View.INVISIBLE);
                                        AnimationUtils2.scaleFadeInAnimation((ViewGroup) mUploadLayout, mView.findViewById(R.id.upload_text), 0.5f, null);
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                }
                            });

                            mUploadLayout.setAnimation(alphaAnim);
                        }
                    }

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    };


    /**
     * Builds the fragment from a channel, which must be non-null because its identifier is read at
     * once. dataTemplate becomes the message key, and hasTopMargin offsets the refresh spinner and
     * empty text by the top margin from the settings.
     */
    public static WSMessageFragment newInstance(final Channel channel,
                                                final String dataTemplate,
                                                boolean isVotingEnabled,
                                                boolean hasTopMargin) {

        final WSMessageFragment fragment = new WSMessageFragment();
        fragment.setHasTopMargin(hasTopMargin);
        fragment.setChannelID(channel.getChannel());
        fragment.setChannel(channel);
        fragment.setMessageKey(dataTemplate);
        fragment.setVotingEnabled(isVotingEnabled);
        return fragment;
    }

    /**
     * Rebuilds the list from a response by clearing the adapter, inserting the message at index 0
     * and appending the replies. A message with two replies gives [message, reply1, reply2], so
     * reply positions start at 1.
     */
    private void createMessageList(MessageReplies replies) {

        if (!isAdded()) return;

        if (replies != null) {

            // Voting state is set on each item before it is shown, so the adapter sees these flags
            // when it draws the rows.
            replies.getMessage().setVotingEnabled(mIsVotingEnabled);

            for (Reply reply : replies.getReplies()) {
                reply.setVotingEnabled(mIsVotingEnabled);
            }

            mAdapter.clear();
            mAdapter.add(0, replies.getMessage());
            mAdapter.addAll(replies.getReplies());
            mAdapter.notifyDataSetChanged();

            // On the first load the header message becomes mMessage and the toolbar title and
            // image are filled. The reply button then follows the canWrite scope.
            if (mMessage == null) {

                try {
                    mMessage = replies.getMessage();
                    setupUser();
                    if (mMessage != null) {
                        mButtonResponse.setVisibility(mMessage.getScopes().canWrite() ? View.VISIBLE : View.GONE);
                    }
                } catch (IndexOutOfBoundsException exception) {
                    exception.printStackTrace();
                }

            } else {

                // On reloads the reply button is only ever made visible, never hidden. The read
                // scope chooses between showing the list and clearing it with the read-denied
                // text.
                if (mMessage.getScopes().canWrite()) {
                    mButtonResponse.setVisibility(View.VISIBLE);
                }

                if (mMessage.getScopes().canRead()) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                } else {
                    mAdapter.clear();
                    mAdapter.notifyDataSetChanged();
                    mEmptyView.setText(getString(R.string.scopes_read_denied));
                    mRecyclerView.setEmptyView(mEmptyView);
                }
            }

            // Scrolling runs before setUpRecyclerView, which then sets visibility and replaces the
            // scroll listeners.
            scrollToEnd(replies);
            setUpRecyclerView();

        } else {
            // A null response shows the empty view and stops the loading wheel.
            mRecyclerView.setEmptyView(mEmptyView);
            mLoadingWheel.setVisibility(View.GONE);
        }
    }

    /**
     * Scrolls to the last row when the message was not written by the current user and at least
     * one reply was not either. With a message and two replies the target is index 2; the call
     * repeats for each such reply but always aims at that same index.
     */
    private void scrollToEnd(MessageReplies replies) {
        if (mMessage != null && !mMessage.isOwned()) {
            for (Reply reply : replies.getReplies()) {
                if (!reply.isOwned()) {
                    mRecyclerView.scrollToPosition(mAdapter.getAll().size() - 1);
                }

            }
        }
    }

    /**
     * Requests the message and its replies; the result arrives in mReplyCallBack. It runs on
     * resume, on pull-to-refresh and after each upload broadcast.
     */
    private void getMessages() {

        try {

            final ArrayMap<String, String> args = new ArrayMap<>();
            // An unknown channel ID is sent as an empty string instead of being left out.
            args.put("channel", mChannelID != null ? mChannelID : "");
            ApiClient.getMessage(getContext(), mMessageKey, args, mReplyCallBack);

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Fills the toolbar title and image from mMessage. setToolBar must have found mTitle and
     * mImage first, otherwise the catch prints the exception and the title stays unset.
     */
    private void setupUser() {

        try {

            // Only channels of type "N" show the author: the screen name and picture when a name
            // exists, else the display name from the settings. The image view only turns visible
            // once Picasso reports success.
            if (mChannel.getType().equals("N")) {

                if (!mMessage.getUser_From_Screenname().isEmpty()) {
                    mTitle.setText(mMessage.getUser_From_Screenname());
                    Picasso.get().load(mMessage.getUserImage()).into(mImage, new Callback() {

                        @Override
                        public void onSuccess() {
                            mImage.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });
                } else {
                    mTitle.setText(mSettings.getDisplay_name());
                }

                if (mToolBar != null) {
                    // Tapping the toolbar opens the author's chat profile; this listener is set
                    // only for type "N" channels.
                    mToolBar.setOnClickListener(v -> {
                        if (mMessage != null) {
                            WSFragmentActivity.launchChatProfile(mActivity, mMessage);
                        }
                    });
                }

            } else {
                // Other channel types always show the display name from the settings.
                mTitle.setText(mSettings.getDisplay_name());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Installs the toolbar as the activity's action bar, finds the title and image views, sets the
     * back arrow and colors the bar from the settings' color scheme.
     */
    private void setToolBar() {
        try {

            mToolBar.setVisibility(View.VISIBLE);
            mActivity.setSupportActionBar(mToolBar);

            mTitle = (TextView) mView.findViewById(R.id.title);
            mImage = (CircleImageView) mView.findViewById(R.id.image);

            final Drawable uparrow = ResourcesCompat.getDrawable(getResources(),
                    R.drawable
                            .icon_back, null);

            mToolBar.setNavigationIcon(uparrow);

            // The up arrow runs the same path as the back key, which also finishes the activity
            // with the zoom transition.
            mToolBar.setNavigationOnClickListener(v -> {
                onBackPressed();
            });

            ThemeUtils.setAppBarIconColor(mToolBar);

            final DefaultSettings.ColorScheme scheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
            final DefaultSettings.AppColors appColors = mSettings.getSettings().getStyle().getColors();

            // BLACK gives a black bar, and DARK or LIGHT use the dark primary color. Any other
            // scheme gives a white bar with the primary text color on the title.
            if (scheme.equals(DefaultSettings.ColorScheme.BLACK))
                mToolBar.setBackgroundColor(Color.BLACK);
            else if (scheme.equals(DefaultSettings.ColorScheme.DARK) ||
                    scheme.equals(DefaultSettings.ColorScheme.LIGHT))
                mToolBar.setBackgroundColor(appColors.getDark_primary_color());
            else {
                mTitle.setTextColor(appColors.getPrimary_text_color());
                mToolBar.setBackgroundColor(Color.WHITE);
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Opens the share, flag and delete dialog for a reply; nothing opens when the channel ID is
     * missing. The reply's ownership and delete scope are passed to DialogFactory.
     */
    private void showReplySettingsDialog(final Reply reply, final int positon) {

        if (reply == null) return;
        if (mChannelID == null || mChannelID.isEmpty()) return;

        final AlertDialog dialog = DialogFactory.createMessageDialog(mActivity, reply.isOwned(), reply.getScopes().canDelete(), new DialogFactory.MessageDialogListener() {


            @Override
            public void onShare(AlertDialog dialog) {

                // Pictures are shared as a bitmap loaded by Picasso and texts as plain text. Other
                // types share nothing, but the progress bar still shows.
                final String type = reply.getType();
                switch (type) {

                    case "PIC":

                        if (!reply.getMedia().isEmpty()) {
                            Picasso.get().load(reply.getMedia()).into(mShareTarget = new Target() {

                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                                    ShareUtils.shareBitmapOnSystem(mActivity, bitmap, "photo");
                                }

                                @Override
                                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                }
                            });
                        }
                        break;

                    case "TXT":

                        if (!reply.getMessage().isEmpty()) {

                            ShareUtils.shareText(mActivity, reply.getMessage());
                        }

                        break;
                    default:
                        break;
                }

                // The progress bar stays visible until onResume hides it when the fragment comes
                // back after the share sheet.
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }

                dialog.dismiss();
            }

            @Override
            public void onFlag(AlertDialog dialog) {
                notifyReply(reply);
                dialog.dismiss();
            }

            @Override
            public void onDelete(final AlertDialog dialog) {

                final SessionManager session = SessionManager.getInstance();
                if (session != null) {
                    // Deletion runs only with an active, refreshed session. The dialog is
                    // dismissed right after the check starts, whatever the check later decides.
                    session.isSessionActiveAndTokenRefreshed(new SessionManager.ConnectionListener() {

                        @Override
                        public void isActive() {
                            deleteReply(reply, positon);
                        }

                        @Override
                        public void isNotActive() {
                            WSLoginActivity.launch(mActivity);
                        }

                        @Override
                        public void noConnection() {
                        }
                    });
                } else {
                    WSLoginActivity.launch(mActivity);
                }

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Runs actions on the header message: the settings dialog, showing or hiding its picture, and
     * votes, which are checked against the session like reply votes.
     */
    private void handleHeaderAction(final Message message, final int action, final int position) {

        final SessionManager session = SessionManager.getInstance();

        // 2: settings, 5: open picture, 6: close picture, otherwise voting
        if (action == MessageBaseAdapter.ACTION_SETINGS) {
            showMessageSettingsDialog(message);
        } else if (action == MessageBaseAdapter.ACTION_IMAGE_SHOW) {
            handleImage(message.getMedia(), message.getMediaRatio(), true);
        } else if (action == MessageBaseAdapter.ACTION_IMAGE_HIDE) {
            handleImage(message.getMedia(), message.getMediaRatio(), false);
        } else {

            if (session != null) {
                session.isSessionActiveAndTokenRefreshed(new SessionManager.ConnectionListener() {

                    @Override
                    public void isActive() {
                        switch (action) {

                            case MessageBaseAdapter.ACTION_VOTE_UP:

                                // On success the adapter item at the clicked position gets the
                                // vote and is redrawn. Other screens are also notified, because
                                // the message's score changed; reply votes send no such broadcast.
                                message.voteUp(getContext(), new WsApi.InteractionCallback() {

                                    @Override
                                    public void onSuccess(Interaction interaction) {
                                        ((Message) mAdapter.get(position)).voteUp();
                                        ((Message) mAdapter.get(position)).setVote(Message.UPVOTED);
                                        mAdapter.notifyDataSetChanged();
                                        notifyViewObserver();
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                });
                                break;
                            case MessageBaseAdapter.ACTION_VOTE_DOWN:

                                message.voteDown(getContext(), new WsApi.InteractionCallback() {

                                    @Override
                                    public void onSuccess(Interaction interaction) {
                                        ((Message) mAdapter.get(position)).voteDown();
                                        ((Message) mAdapter.get(position)).setVote(Message.DOWNVOTED);
                                        mAdapter.notifyDataSetChanged();
                                        notifyViewObserver();

                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                });
                                break;
                        }
                    }

                    @Override
                    public void isNotActive() {
                        WSLoginActivity.launch(mActivity);
                    }

                    @Override
                    public void noConnection() {
                    }
                });
            } else {
                WSLoginActivity.launch(mActivity);
            }
        }
    }

    /**
     * Opens the picture popup when show is true and no popup is up. Any other call, including a
     * second show while a popup is open, takes the hide branch.
     */
    private void handleImage(String mediaUrl, double ratio, boolean show) {

        if (show && !mIsFullscreen) {
            // The old popup reference is dropped before a new popup is built over the root view.
            mMessageImagePopup = null;
            mMessageImagePopup = ImagePopup.newInstance(mActivity, mView, mediaUrl, ratio);
            mMessageImagePopup.createPopUpWindow();

            // Hides the toolbar and reply button, stops and disables pull-to-refresh and freezes
            // list scrolling, so only the popup takes input.
            if (mToolBar != null) mToolBar.setVisibility(View.INVISIBLE);
            if (mButtonResponse != null) mButtonResponse.setVisibility(View.INVISIBLE);
            if (mRefreshLayout != null) {
                mRefreshLayout.setEnabled(false);
                mRefreshLayout.setRefreshing(false);
            }

            if (mLinearLayoutManager != null) mLinearLayoutManager.setScrollEnabled(false);
            mIsFullscreen = true;

        } else {


            // Restores the status bar color and asks the popup to close. It then brings back the
            // toolbar, the reply button when the message allows writing, refresh and scrolling.
            ThemeUtils.colorizeStatusBar(mActivity);

            if (mMessageImagePopup != null) {
                // mIsFullscreen is cleared only when the popup reports it has closed. With no
                // popup the flag keeps its value.
                mMessageImagePopup.dismissDialog(() -> mIsFullscreen = false);
            }

            if (mToolBar != null) mToolBar.setVisibility(View.VISIBLE);
            if (mButtonResponse != null && mMessage != null) {
                if (mMessage.getScopes().canWrite()) {
                    mButtonResponse.setVisibility(View.VISIBLE);
                }
            }
            if (mRefreshLayout != null) {
                mRefreshLayout.setEnabled(true);
            }

            if (mLinearLayoutManager != null) mLinearLayoutManager.setScrollEnabled(true);
        }
    }

    /**
     * Same dialog flow as showReplySettingsDialog, but deleting removes the whole message and
     * closes the screen.
     */
    private void showMessageSettingsDialog(final Message message) {


        if (message == null) return;
        if (mChannelID == null || mChannelID.isEmpty()) return;

        final AlertDialog dialog = DialogFactory.createMessageDialog(mActivity, message.isOwned(), message.getScopes().canDelete(), new DialogFactory.MessageDialogListener() {

            @Override
            public void onShare(AlertDialog dialog) {

                final String type = message.getType();
                switch (type) {

                    case "PIC":

                        if (!message.getMedia().isEmpty()) {
                            Picasso.get().load(message.getMedia()).into(mShareTarget = new Target() {

                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                                    ShareUtils.shareBitmapOnSystem(mActivity, bitmap, "photo");
                                }

                                @Override
                                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                }
                            });
                        }
                        break;

                    case "TXT":

                        if (!message.getMessage().isEmpty()) {
                            ShareUtils.shareText(mActivity, message.getMessage());
                        }
                        break;
                    default:
                        break;
                }

                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }

                dialog.dismiss();
            }

            @Override
            public void onFlag(AlertDialog dialog) {
                notifyMessage(message);
                dialog.dismiss();
            }

            @Override
            public void onDelete(final AlertDialog dialog) {
                final SessionManager session = SessionManager.getInstance();
                if (session != null) {
                    session.isSessionActiveAndTokenRefreshed(new SessionManager.ConnectionListener() {

                        @Override
                        public void isActive() {
                            deleteMessage(message);
                        }

                        @Override
                        public void isNotActive() {
                            WSLoginActivity.launch(mActivity);
                        }

                        @Override
                        public void noConnection() {

                        }
                    });
                } else {
                    WSLoginActivity.launch(mActivity);
                }

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Flags the message through its own call. Nothing on screen changes and no result is handled.
     */
    private void notifyMessage(final Message message) {
        if (message != null) {
            message.flagMessage(getContext(), "");
        }
    }

    private void notifyReply(final Reply reply) {
        if (reply != null) {
            reply.flagReply(getContext(), "");
        }
    }

    /**
     * Deletes a reply on the server and removes the row at position when the response text
     * contains "OK". Callers reach it only after showReplySettingsDialog checked that mChannelID
     * is set.
     */
    private void deleteReply(final Reply reply, final int position) {
        if (reply != null) {
            if (mChannelID.isEmpty()) return;

            reply.delete(this.getContext(), mChannelID, new RequestManager.VolleyCallback<String>() {

                @Override
                public void onSuccess(String success) {
                    if (success != null) {
                        GntLog.info(success);

                        if (success.contains("OK")) {

                            // Only a response containing "OK" removes the row; any other text is
                            // logged and the list stays as it is.
                            mAdapter.remove(position);
                            mAdapter.notifyDataSetChanged();

                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    if (error != null) {
                        GntLog.error(error.toString());
                    }
                }
            });
        }
    }

    /**
     * Deletes the message on the server. On an "OK" response other screens are told to refresh and
     * the activity closes, since the screen has no message left to show.
     */
    private void deleteMessage(final Message message) {
        if (message != null) {
            if (mChannelID.isEmpty()) return;

            message.delete(this.getContext(), mChannelID, new RequestManager.VolleyCallback<String>() {


                @Override
                public void onError(VolleyError error) {
                    if (error != null) {
                        GntLog.error(error.toString());
                    }
                }

                @Override
                public void onSuccess(String success) {
                    if (success != null) {
                        GntLog.info(success);
                        if (success.contains("OK")) {

                            notifyViewObserver();

                            // Skips finish when the activity is already closing.
                            if (mActivity != null && !mActivity.isFinishing()) {
                                mActivity.finish();
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * Switches between the list and the empty view by the adapter's item count, stops both loading
     * indicators, then resets the scroll listeners.
     */
    private void setUpRecyclerView() {

        if (!isAdded()) return;
        final int size = mAdapter.getItemCount();
        if (size > 0) {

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

    private void setUpOnScrollListener() {

        // This runs after every load, so clearing first keeps listeners from piling up. It also
        // removes the listener added in onCreateView.
        mRecyclerView.clearOnScrollListeners();
        addParallaxScrolling();
    }

    public void addParallaxScrolling() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                try {

                    recyclerView.getChildAt(0);
                } catch (Exception exception) {
                }
            }
        });
    }

    /**
     * Asks the server to set the message status to "80" for this channel. On a non-null response
     * other screens are notified and the screen closes the same way as on back.
     */
    private void closeMessage() {

        final ArrayMap<String, String> args = new ArrayMap<>();
        args.put("channel", mChannelID);
        args.put("status", "80");

        ApiClient.closeMessage(getContext(), mMessageKey, args, new RequestManager.VolleyCallback<String>() {


            @Override
            public void onError(VolleyError error) {
                if (error != null) {
                    GntLog.error(TAG, error);
                }
            }

            @Override
            public void onSuccess(final String response) {
                if (response != null) {
                    GntLog.info(TAG, response);
                    notifyViewObserver();
                    onBackPressed();
                }
            }
        });
    }

    /**
     * Broadcasts a local "ws_view_observer" intent with action 7. It is sent after a vote on the
     * message, after deleting or closing the message, and after a 404 on load.
     */
    public void notifyViewObserver() {
        if (mViewObserver != null) {
            final Intent intent = new Intent("ws_view_observer");
            intent.putExtra("action", 7);
            mViewObserver.sendBroadcast(intent);
        }
    }

    /**
     * Finishes the hosting activity after the base handling, with the zoom transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (mActivity == null) return;
        mActivity.finish();
        mActivity.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }

    /**
     * Registers both upload receivers and the activity's connection receiver. A location tracker
     * is made only when the activity has a Google API client and the channel has location turned
     * on. Settings are read here because onCreateView needs them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSettings = DefaultSettings.getInstance();

        registerUploadFinishedReceiver();
        registerUploadTrackerReceiver();

        if (mActivity != null) {
            mActivity.registerConnectionReceiver();

            if (mActivity.getGoogleApiClient() != null) {
                if (mChannel != null) {
                    if (mChannel.getLocation()) {
                        mLocationClient = new LocationTracker(mActivity, mActivity.getGoogleApiClient());
                    }
                }
            }
        }

        if (getContext() != null) {
            mViewObserver = LocalBroadcastManager.getInstance(getContext());
        }
    }

    /**
     * Inflates the layout, finds the views, picks the adapter by channel type, builds the toolbar
     * and wires the buttons, list and refresh. Any exception is printed and the view is still
     * returned, so a failure leaves the later fields null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_message, container, false);

        try {
            mRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout);
            mRecyclerView = (GNTRecyclerView) mView.findViewById(R.id.recycler_view);
            mLoadingWheel = (ProgressWheel) mView.findViewById(R.id.loading_wheel);
            mEmptyView = (TextView) mView.findViewById(R.id.empty_view);
            mLoadingView = (TextView) mView.findViewById(R.id.loading_view);
            mNewItemView = (TextView) mView.findViewById(R.id.new_items);
            mButtonResponse = (GNTButton) mView.findViewById(R.id.button_chat);
            mButtonClose = (GNTButton) mView.findViewById(R.id.button_close);
            mButtonClose.setOnClickListener(v -> closeMessage());
            mUploadLayout = mView.findViewById(R.id.notification_upload_layout);
            mToolBar = (GNTToolbar) mView.findViewById(R.id.toolbar);

            // Type "N" channels get the non-anonymous adapter, while null channels and every other
            // type get the base adapter. mMessage is null here unless setMessage was called first.
            if (mChannel != null && mChannel.getType().equals("N")) {
                mAdapter = new NonAnonMessageListAdapter(mActivity, mHasTopMargin, mMessage);
            } else {
                mAdapter = new MessageBaseAdapter(mActivity, mHasTopMargin, mMessage);
            }

            setToolBar();
            mProgressBar = (ProgressBar) mView.findViewById(R.id.progress_bar);
            mProgressBar.setIndeterminate(true);

            if (mChannel != null) {
                // With an active session the reply button opens the producer for this message.
                // Otherwise login opens with mLoginCallback, so the producer follows a successful
                // login.
                mButtonResponse.setOnClickListener(v -> {

                    final SessionManager session = SessionManager.getInstance();
                    if (session != null) {
                        session.isSessionActiveAndTokenRefreshed(new SessionManager.ConnectionListener() {

                            @Override
                            public void isActive() {
                                WSFragmentActivity.launchProducer(mActivity, mChannel, mMessageKey);
                            }

                            @Override
                            public void isNotActive() {
                                WSLoginActivity.launch(mActivity, mLoginCallback);
                            }

                            @Override
                            public void noConnection() {

                            }
                        });
                    } else {
                        WSLoginActivity.launch(mActivity, mLoginCallback);
                    }

                });
            }

            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                    if (mPreventScrollListener) return;
                    recyclerView.getChildAt(0);
                }
            });

            mAdapter.setOnItemClickListener(mItemClickListener);
            mRecyclerView.setAdapter(mAdapter);
            // The custom layout manager is what lets handleImage freeze scrolling.
            mLinearLayoutManager = new MessageLayoutManager(getContext());

            mRecyclerView.setLayoutManager(mLinearLayoutManager);
            mRefreshLayout.setOnRefreshListener(() -> {
                getMessages();
            });
            mRecyclerView.addDefaultLargeItemDecoration();

            // The top margin from the settings offsets the refresh spinner and pads the empty
            // text, so neither is drawn inside that margin.
            if (mHasTopMargin) {
                mRefreshLayout.setProgressViewOffset(false, 0, mSettings.getTopMargin(mActivity));
                mEmptyView.setPadding(20, mSettings.getTopMargin(mActivity), 0, 0);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return mView;
    }

    /**
     * The receivers are registered in onCreate and removed here, so they stay registered while the
     * view is destroyed and rebuilt; their isAdded checks skip work when the fragment is not
     * attached.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterUploadFinishedReceiver();
        unregisterUploadTrackerReceiver();
    }

    /**
     * Every resume reloads the message. If onCreateView failed before the adapter existed,
     * setUpRecyclerView runs instead, and any exception it throws is printed.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (mAdapter != null) {
                getMessages();
            } else {
                setUpRecyclerView();
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // Hides the progress bar left visible by a share action once the user returns.
        if (mProgressBar != null) {
            if (mProgressBar.getVisibility() == View.VISIBLE) {
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The location client connects only between start and stop, and only for channels with
     * location on.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (mLocationClient != null) {
            if (mChannel != null) {
                if (mChannel.getLocation()) {
                    mLocationClient.connectClient();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mLocationClient != null) {
            mLocationClient.disconnectClient();
        }
    }

    public void setChannel(final Channel channel) {
        mChannel = channel;
    }

    public void setChannelID(final String channelID) {
        mChannelID = channelID;
    }

    public void setHasTopMargin(final boolean hasTopMargin) {
        mHasTopMargin = hasTopMargin;
    }

    /**
     * Lets a caller supply the message in advance. When set before the first load,
     * createMessageList skips the first-load branch, so setupUser is not called from there.
     */
    public void setMessage(final Message message) {
        mMessage = message;
    }

    public void setMessageKey(final String messageKey) {
        mMessageKey = messageKey;
    }

    public void setPreventScrollListener(boolean preventScrollListener) {
        mPreventScrollListener = preventScrollListener;
    }

    public void setVotingEnabled(boolean votingEnabled) {
        mIsVotingEnabled = votingEnabled;
    }

    /**
     * Both registrations use mActivity, so the fragment must be attached. A failure is printed,
     * and the receiver then never fires.
     */
    protected void registerUploadFinishedReceiver() {

        final IntentFilter intentFilter = new IntentFilter("ws_upload_observer");

        try {
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(mUploadFinishedReceiver,
                    intentFilter);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    protected void registerUploadTrackerReceiver() {

        final IntentFilter intentFilter = new IntentFilter("ws_upload_observer");

        try {
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(mUploadTrackerReceiver,
                    intentFilter);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Each receiver is unregistered in its own try, so a failure with one does not skip the other.
     */
    protected void unregisterUploadFinishedReceiver() {

        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mUploadFinishedReceiver);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    protected void unregisterUploadTrackerReceiver() {

        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mUploadTrackerReceiver);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sends an up vote for the reply. On success the row at position has its count raised, is
     * marked as voted and is redrawn; the catch covers the list having shrunk since the click.
     */
    private void voteUp(final Reply reply, final int position) {
        reply.voteUp(getContext(), new WsApi.InteractionCallback() {

            @Override
            public void onSuccess(Interaction interaction) {
                try {
                    ((Reply) mAdapter.get(position)).voteUp();
                    ((Reply) mAdapter.get(position)).setVote(Reply.UPVOTED);
                    mAdapter.notifyDataSetChanged();
                } catch (IndexOutOfBoundsException exception) {
                    exception.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Same flow as voteUp, with the down vote call and the DOWNVOTED mark.
     */
    private void voteDown(final Reply reply, final int position) {
        reply.voteDown(getContext(), new WsApi.InteractionCallback() {

            @Override
            public void onSuccess(Interaction interaction) {
                try {
                    ((Reply) mAdapter.get(position)).voteDown();
                    ((Reply) mAdapter.get(position)).setVote(Reply.DOWNVOTED);
                    mAdapter.notifyDataSetChanged();
                } catch (IndexOutOfBoundsException exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * LinearLayoutManager whose vertical scrolling can be switched off. canScrollVertically
     * returns false while it is disabled, so touches and flings do not move the list.
     */
    public class MessageLayoutManager extends LinearLayoutManager {

        private boolean mIsScrollEnabled = true;

        MessageLayoutManager(Context context) {
            super(context);
        }

        @Override
        public boolean canScrollVertically() {
            return mIsScrollEnabled && super.canScrollVertically();
        }

        void setScrollEnabled(boolean flag) {
            mIsScrollEnabled = flag;
        }
    }
}
