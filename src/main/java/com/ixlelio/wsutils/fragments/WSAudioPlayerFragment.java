/*
 * Shows a streaming-audio player: a header with the current stream's image, titles, like and share
 * buttons, and below it a list of streams that drives playback through a bound GNTAudioService.
 * onResume binds the service, and musicConnection then either fetches the stream group from the
 * server or reuses a list already held before calling initAudioPlayer. initAudioPlayer fills the
 * adapter and syncs the header with what the service is playing. Playback events flow back through
 * mOnMediaChangeListener, which updates the play/pause icon, loading wheel, per-item playing and
 * loading flags, and the shared notification builder published on WSBaseActivity.BUILDER.
 * onCreateView must run before any service callback, because the callbacks use its views, adapter
 * and builder; onPause removes the change listener and unbinds, and the next onResume binds again.
 */
package com.ixlelio.wsutils.fragments;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.DialogFactory;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ShareUtils;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.audio.GNTAudioService;
import com.ixlelio.gntutils.audio.Stream;
import com.ixlelio.gntutils.audio.StreamInfo;
import com.ixlelio.gntutils.audio.StreamPlayer;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.widgets.GNTProgressBar;
import com.ixlelio.gntutils.widgets.GNTProgressWheel;
import com.ixlelio.gntutils.widgets.GNTRecyclerView;
import com.ixlelio.gntutils.widgets.GradientBackground;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.adapters.ContentAdapter;
import com.ixlelio.wsutils.adapters2.ContentActions;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.base.WSWorldShaking;
import com.ixlelio.wsutils.session.SessionManager;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.comparators.ContentComparator;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fragment for the audio stream player with its list of streams.
 */

public class WSAudioPlayerFragment extends BaseFragment {

    /**
     * handleIntent matches this action. onCreateView sets the same literal on the notification's
     * content intent, so tapping the notification reopens the activity with it.
     */
    public static final String ACTION_OPEN_WS_PLAYER = "open_player";
    /**
     * Channel id given to the NotificationCompat.Builder created in onCreateView.
     */
    private static final String AUDIO_NOTIFY_CHANNEL = "ws_audioplayer_notify_channel";
    private static final String TAG = WSAudioPlayerFragment.class.getCanonicalName();
    /**
     * Set to true in onServiceConnected and to false in onServiceDisconnected. onPause unbinds
     * only while it is true.
     */
    private boolean isMusicServiceBound;
    private View mHeaderOverlay;
    /**
     * When true, startAudioTrack passes mBuilder along with the stream to the service's play call;
     * it is set through newInstance.
     */
    private boolean mStartForeground = false;
    /**
     * Id of the content group requested with type "audiostreams" by both pullContent and
     * onServiceConnected.
     */
    private String mContentID;
    private ContentAdapter mAdapter;


    private GNTProgressBar mProgressBar;
    private View mHeaderLayout;
    /**
     * Stream that is selected or playing. The header, like icon, notification title and
     * next/previous positions all read it, and every change is mirrored to the activity through
     * setStream.
     */
    private Content mActualContent;
    /**
     * List behind the adapter, also handed to the activity with setStreamList. It is null until
     * fetched or passed to updateUI, and onServiceConnected uses that null to decide whether to
     * fetch.
     */
    private ArrayList<Content> mStreamList;
    private ImageView mStreamImage;

    private GNTProgressWheel mLoadingWheel;
    private boolean mHasTopMargin = false;
    private ImageView mStreamImageHeader;
    /**
     * Once a login started by checkSession succeeds, the group is reloaded so the like icon is
     * recomputed from fresh server data; an aborted login changes nothing.
     */
    private WSLoginActivity.LoginStateListener mLoginCallback = new WSLoginActivity.LoginStateListener() {
        @Override
        public void onAborted() {
        }

        @Override
        public void onLoggedIn() {
            WSAudioPlayerFragment.this.pullContent();
        }
    };
    private RelativeLayout mOverlay;
    /**
     * Shows the indeterminate progress bar before starting the share flow with the content's share
     * URL. onResume hides the bar when the fragment returns.
     */
    private View.OnClickListener mShareButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mActualContent != null) {
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                ShareUtils.shareText(mActivity, mActualContent.getShare_url());
            } else {
                ToastUtils.showToast(mActivity, mActivity.getResources().getString(R.string.failure));
            }
        }
    };
    private ImageView mShareButton;
    private ImageView mLikeButton;
    /**
     * Liking needs both a network connection and a session; checkSession either likes at once or
     * opens the login screen.
     */
    private View.OnClickListener mLikeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AppUtils.isNetworkAvailable(mActivity)) {
                checkSession();
            } else {
                try {
                    mLoadingWheel.setVisibility(View.GONE);
                    Toast.makeText(mActivity, getString(R.string.no_connected), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private TextView mActualStreamTitle;
    private TextView mActualStreamSubTitle;
    private RelativeLayout mHeaderDiagonalDropShadow;
    private DefaultSettings mSettings;
    private DefaultSettings.Style mStyle;
    private GNTAudioService mRadioService;
    private NotificationCompat.Builder mBuilder;
    /**
     * Obtained in onCreate only when a context exists; notifyMusicServiceObserver posts on it.
     */
    private androidx.localbroadcastmanager.content.LocalBroadcastManager mViewObserver;
    /**
     * Inflated once and cached, so later onCreateView calls return the same view and every widget
     * field keeps pointing at live views.
     */
    private View mView;
    private ImageView mPlayPauseButton;
    private ImageView mNextButton;
    private ImageView mPreviousButton;


    /**
     * Header height in pixels, chosen by screen width. It is the adapter's offset and the base of
     * the scroll-driven header translation.
     */
    private int mHeaderHeight;
    /**
     * Group returned by the server. Its ORDERBY value drives sorting, and it is passed along when
     * an item opens the single-stream player.
     */
    private Content mParentContent;
    /**
     * Receives playback events from the audio service and keeps the controls, item flags and
     * notification text in step with them.
     */
    private StreamPlayer.PlayerListener mOnMediaChangeListener = new StreamPlayer.PlayerListener() {
        @Override
        public void onError(int what, int extra) {
            // Without a context there is nothing to update. Work is posted to the UI thread
            // because views are touched.
            if (getContext() == null) return;
            ((Activity) getContext()).runOnUiThread(() -> {
                ThemeUtils.setProminentIconColor(getContext(), mPlayPauseButton, R.drawable.ic_icon_play_filled);
                mLoadingWheel.setVisibility(View.GONE);
                // Playback failed, so no item may stay marked as playing or loading.
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    mAdapter.get(i).setPlaying(false);
                    mAdapter.get(i).setLoading(false);
                }
                mAdapter.notifyDataSetChanged();
                try {
                    // Only these two code pairs get a dedicated toast; any other error just resets
                    // the UI.
                    if (what == StreamPlayer.MEDIA_ERROR_KNOWN && extra == StreamPlayer.MEDIA_ERROR_PREPARE) {
                        ToastUtils.showToast(mActivity, mActivity.getString(R.string.failure_prepare));
                    } else if (what == StreamPlayer.MEDIA_ERROR_PREPARE_TIMEOUT && extra == StreamPlayer.MEDIA_ERROR_PREPARE_TIMEOUT) {
                        ToastUtils.showToast(mActivity, mActivity.getString(R.string.failure_time_out));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }

        @Override
        public void onGotStreamInfo(StreamInfo streamInfo) {
            // Stream info carries the live track title. It updates the subtitle and, while
            // playing, the notification. The two try blocks are separate so a failure in the first
            // does not skip the notification update.
            if (getContext() == null) return;
            ((Activity) getContext()).runOnUiThread(() -> {
                if (streamInfo != null) {
                    try {
                        if (!streamInfo.getStreamTitle().isEmpty()) {
                            mActualStreamSubTitle.setText(streamInfo.getStreamTitle());
                        }
                        // Reuses the bitmap already shown in the header image. If the drawable is
                        // not a BitmapDrawable, for example a placeholder, the cast throws and is
                        // caught above the notification step.
                        mBuilder.setLargeIcon(((BitmapDrawable) mStreamImage.getDrawable()).
                                getBitmap());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (mRadioService.isPlaying()) {
                            mBuilder.setOngoing(true);

                            // The title prefers the selected content and falls back to the title
                            // reported by the stream.
                            if (mActualContent != null) {
                                mBuilder.setContentTitle((mActualContent.getTitle()));
                            } else {
                                mBuilder.setContentTitle((streamInfo.getTitle()));
                            }

                            mBuilder.setContentText(streamInfo.getStreamTitle());
                            mRadioService.updateNotification(mBuilder);
                            // Published on a static field so the activity shares the same builder
                            // instance.
                            WSBaseActivity.BUILDER = mBuilder;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        @Override
        public void onInfo(int what, int extra) {
            // Shows the wheel while buffering and hides it afterwards; other info codes are
            // ignored.
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    mLoadingWheel.setVisibility(View.VISIBLE);
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    mLoadingWheel.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        public void onPause() {
            // Paused: play icon, "pause" text in the notification, and all item flags cleared. Any
            // exception here is swallowed silently.
            try {
                ThemeUtils.setProminentIconColor(getContext(), mPlayPauseButton, R.drawable.ic_icon_play_filled);
                mBuilder.setContentText(getString(R.string.pause));
                mRadioService.updateNotification(mBuilder);
                WSBaseActivity.BUILDER = mBuilder;
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    mAdapter.get(i).setPlaying(false);
                    mAdapter.get(i).setLoading(false);
                }
                mAdapter.notifyDataSetChanged();
            } catch (Exception e) {

            }
        }

        @Override
        public void onStart() {
            // Started: refreshes the like icon, switches to the pause icon, sets the notification
            // to "playing", then marks only the current item. With list [A, B, C] and B current,
            // all three are reset, then index 1 gets playing=true and loading=false.
            try {
                checkLiked();
                ThemeUtils.setProminentIconColor(getContext(), mPlayPauseButton, R.drawable.icon_pause_filled);
                mLoadingWheel.setVisibility(View.GONE);
                mBuilder.setContentText(mActivity.getString(R.string.playing));
                mRadioService.updateNotification(mBuilder);
                WSBaseActivity.BUILDER = mBuilder;
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    mAdapter.get(i).setPlaying(false);
                    mAdapter.get(i).setLoading(false);
                }
                int index = mAdapter.indexOf(mActualContent);
                mAdapter.get(index).setPlaying(true);
                mAdapter.get(index).setLoading(false);
                mAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStop() {
            // Stopped: same icon, wheel and flag reset as in onError, without touching the
            // notification.
            ThemeUtils.setProminentIconColor(getContext(), mPlayPauseButton, R.drawable.ic_icon_play_filled);
            mLoadingWheel.setVisibility(View.GONE);
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                mAdapter.get(i).setPlaying(false);
                mAdapter.get(i).setLoading(false);
            }
            mAdapter.notifyDataSetChanged();
        }
    };

    public WSAudioPlayerFragment() {
        // Asks the host to include this fragment in options menu creation.
        setHasOptionsMenu(true);
    }

    /**
     * Chooses the like icon for mActualContent. When the session manager is absent, reports an
     * active session or holds a token, the icon follows isLiked (0 gives the outline heart,
     * anything else the filled heart); otherwise the outline heart is shown. Nothing happens when
     * no content is selected.
     */
    private void checkLiked() {
        try {
            if (mActualContent != null) {
                SessionManager instance = SessionManager.getInstance();
                if (instance == null || instance.isSessionActive() || instance.getToken() != null) {
                    if (mActualContent.isLiked() == 0) {

                        ThemeUtils.setIconColor(getContext(), mLikeButton, R.drawable.heart_o);
                    } else {

                        ThemeUtils.setIconColor(getContext(), mLikeButton, R.drawable.heart);
                    }
                } else {

                    ThemeUtils.setIconColor(getContext(), mLikeButton, R.drawable.heart_o);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Likes only after the session manager confirms an active, refreshed session; an inactive
     * session or a missing manager opens login with mLoginCallback. The noConnection case does
     * nothing.
     */
    private void checkSession() {
        SessionManager sessionManager = SessionManager.getInstance();
        if (sessionManager != null) {
            sessionManager.isSessionActiveAndTokenRefreshed(new SessionManager.ConnectionListener() {
                @Override
                public void isActive() {
                    likeAction();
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
    }

    /**
     * Runs on every resume. The player action makes WSFragmentActivity.STREAM the current content.
     * If the intent also asks to exit the player while the app is in the background and the single
     * player is not active, the task is sent to the back.
     */
    private void handleIntent() {
        if (mActivity != null && mActivity.getIntent().getAction() != null) {
            Intent intent = mActivity.getIntent();
            String action = intent.getAction();
            // Switching on a null String throws, so null maps to an empty string that matches no
            // case.
            switch (action != null ? action : "") {
                case ACTION_OPEN_WS_PLAYER:
                    updateContent(WSFragmentActivity.STREAM);
                    if (intent.getExtras() != null && intent.getBooleanExtra("exitAudioPlayer", false) &&
                            WSWorldShaking.isInBackground && !WSSingleAudioPlayerFragment.isActive) {
                        mActivity.moveTaskToBack(true);
                    }

                    break;
            }


        }
    }

    /**
     * Sorts only when the session is confirmed active. Without a session manager, or in the other
     * two callbacks, the list keeps the server's order.
     */
    private void handleListSorting() {
        try {
            SessionManager sessionManager = SessionManager.getInstance();
            if (sessionManager != null) {
                sessionManager.isSessionActiveAndTokenRefreshed(new SessionManager.ConnectionListener() {
                    @Override
                    public void isActive() {
                        sortList();
                    }

                    @Override
                    public void isNotActive() {

                    }

                    @Override
                    public void noConnection() {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the list and header from mStreamList and the service state. Playing: pause icon,
     * stream info task restarted, current item marked. Not playing and the service already holds
     * the current content: the header from setCurrentContent stays. Otherwise the first stream
     * becomes current if none is set, and its header is shown. An empty or null list only hides
     * the wheel, with a failure toast when there is no content id either.
     */
    private void initAudioPlayer() {
        // Update the list
        if (mStreamList != null && mStreamList.size() > 0) {
            // Clearing before addAll keeps repeated calls, one per resume, from duplicating
            // entries.
            mAdapter.clear();
            mAdapter.addAll(mStreamList);
            mAdapter.notifyDataSetChanged();
            // Registered on every call; onPause removes the change listener again.
            mRadioService.addMediaChangeListener(mOnMediaChangeListener);
            mRadioService.addMediaButtonListener(mOnMediaButtonListener);

            // Will set the UI to the Current Content in the Service
            boolean isTheService = setCurrentContent(false);
            // Clears every flag before the playing item is marked. It counts over mStreamList,
            // whose items were just copied into the adapter in the same order.
            for (int i = 0; i < mStreamList.size(); i++) {
                mAdapter.get(i).setPlaying(false);
                mAdapter.get(i).setLoading(false);
            }
            if (isPlaying() && mActualContent != null) {

                // Change the Pause Icon
                ThemeUtils.setProminentIconColor(getContext(), mPlayPauseButton, R.drawable.icon_pause_filled);

                // Restart the stream info task
                mRadioService.stopStreamInfoTask();
                // Stopped and then started again while playing, so stream info is requested afresh
                // for the rebuilt header and notification.
                mRadioService.startStreamInfoTask();
                int index = mAdapter.indexOf(mActualContent);

                if (index >= 0) {
                    mAdapter.get(index).setPlaying(true);
                    mAdapter.get(index).setLoading(false);
                }
                mAdapter.notifyItemChanged(index);
            } else {

                // The service already holds the selected content, and setCurrentContent has filled
                // the header, so nothing more is needed.
                if (isTheService && mActualContent != null) {

                } else {

                    // Fall back to the first list entry if nothing is selected
                    if (mActualContent == null) {
                        // Nothing selected yet: the first stream becomes current and is shared
                        // with the activity, so the play button has something to play.
                        mActualContent = mStreamList.get(0);
                        if (mActivity != null) {
                            mActivity.setStream(mActualContent);
                        }
                    }

                    checkLiked();

                    // An empty image URL skips both the thumbnail and the blurred header image.
                    if (!mActualContent.getImage().isEmpty()) {
                        Picasso.get().load(mActualContent.getImage()).into(mTarget);
                        setBackgroundImage();
                    }
                    mActualStreamTitle.setText(mActualContent.getTitle());
                    mActualStreamSubTitle.setText(mActualContent.getSubtitle());

                }

                // Change the Play Icon
                ThemeUtils.setProminentIconColor(getContext(), mPlayPauseButton, R.drawable.ic_icon_play_filled);
            }

            // Reached in every branch where the list is non-empty, revealing the header and list
            // once they are filled.
            mLoadingWheel.setVisibility(View.GONE);
            mStreamImageHeader.setVisibility(View.VISIBLE);
            mHeaderOverlay.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mHeaderLayout.setVisibility(View.VISIBLE);

        } else {
            // With a content id only the wheel is hidden; with no id there is nothing to query, so
            // a failure toast is shown as well.
            if (mContentID != null && !mContentID.isEmpty()) {

                // No list passed nor retrieved, so we can't continue having no content information
                mLoadingWheel.setVisibility(View.GONE);

            } else {

                // No contentID to query a ContentGroup

                mLoadingWheel.setVisibility(View.GONE);
                Toast.makeText(mActivity, getString(R.string.failure), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Before binding, mRadioService is null and the call throws, which is reported as not playing.
     * Any other failure also reads as not playing.
     */
    private boolean isPlaying() {
        try {
            return mRadioService.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The adapter position is captured before the asynchronous like. On success, the icon is
     * re-read from mActualContent.isLiked() and the list is sorted again with the group's order.
     * Errors are ignored.
     */
    private void likeAction() {
        final int pos = mAdapter.indexOf(mActualContent);
        ContentActions.likeContent(getContext(), mActualContent, mAdapter, pos, new ContentActions.ContentCallback() {

            @Override
            public void onError() {
            }

            @Override
            public void onSuccess(Content content) {
                try {
                    final int RES_ID;
                    if (mActualContent.isLiked() == 0) {

                        RES_ID = R.drawable.heart_o;
                    } else {

                        RES_ID = R.drawable.heart;
                    }
                    ThemeUtils.setIconColor(getContext(), mLikeButton, RES_ID);

                    sortList(pos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Values are applied through setters on the new instance rather than through an arguments
     * Bundle.
     */
    public static WSAudioPlayerFragment newInstance(String contentID, boolean startForeground, boolean hasTopMargin) {
        WSAudioPlayerFragment audioPlayerFragment = new WSAudioPlayerFragment();
        audioPlayerFragment.setContentID(contentID);
        audioPlayerFragment.setStartForeground(startForeground);
        audioPlayerFragment.setHasTopMargin(hasTopMargin);
        return audioPlayerFragment;
    }

    /**
     * Sent after each track start with the music-service action on the "ws_view_observer" channel.
     * It relies on mViewObserver having been set in onCreate.
     */
    private void notifyMusicServiceObserver() {
        if (mActivity != null) {
            Intent msgToMusicService = new Intent("ws_view_observer");
            msgToMusicService.putExtra("action", BaseFragment.ACTION_MUSIC_SERVICE);
            mViewObserver.sendBroadcast(msgToMusicService);
        }
    }

    /**
     * Plays only with a network connection. Items with a non-empty product id must be purchased
     * first. A successful purchase is added to the activity's inventory and play runs again, and
     * the purchase check then passes. Without a network, the wheel is hidden and a toast is shown.
     */
    private void play(final Content s) {
        if (AppUtils.isNetworkAvailable(mActivity)) {

            // An empty product id marks a free item, which starts directly.
            if (!s.getGoogle_product_id().equals("")) {
                s.checkIfItemIsPurchased(mActivity, false, success -> {
                    if (success) {

                        startAudioTrack(s);
                    } else {
                        s.createPurchaseDialog(mActivity, (result, info) -> {
                            if (result.isSuccess()) {
                                mActivity.getInventory().addPurchase(info);
                                mActivity.updateInventory();

                                // Retry playing now that the item is purchased
                                play(s);
                            } else { // handle error
                                ToastUtils.showToast(mActivity, getString(R.string.track_not_bought), Toast.LENGTH_LONG);
                            }
                        });
                    }
                });
            } else {

                startAudioTrack(s);
            }

        } else {
            try {
                mLoadingWheel.setVisibility(View.GONE);
                Toast.makeText(mActivity, getString(R.string.no_connected), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps past the end. With 3 streams and the current at index 2, nextTrack is 3, which is not
     * below 3, so index 0 plays. A current item missing from the adapter gives indexOf -1, so
     * index 0 plays as well. Exceptions are swallowed.
     */
    private void playNext() {
        try {

            int nextTrack = mAdapter.indexOf(mActualContent) + 1;
            if (nextTrack < mStreamList.size()) {

                play(mStreamList.get(nextTrack));
            } else {

                play(mStreamList.get(0));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Stops when the service is playing; otherwise it shows the wheel and plays the current
     * content. Any failure, such as an unbound service, shows a snackbar.
     */
    private void playPause() {
        try {
            checkLiked();
            if (mRadioService.isPlaying()) mRadioService.stop();
            else {

                mLoadingWheel.setVisibility(View.VISIBLE);
                play(mActualContent);
            }
        } catch (Exception e) {

            Snackbar.make(mRecyclerView, getString(R.string.other_error), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Wraps before the start. From index 0, prevTrack is -1, so the last stream plays. A current
     * item not in the adapter gives -2 and also selects the last stream.
     */
    private void playPrev() {
        try {
            int prevTrack = mAdapter.indexOf(mActualContent) - 1;
            if (prevTrack >= 0) {
                play(mStreamList.get(prevTrack));
            } else {
                play(mStreamList.get(mStreamList.size() - 1));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reloads the group, through refresh or after login, using pullContentGroups. It re-sorts,
     * shares the list with the activity and refreshes the like icon, but does not call
     * initAudioPlayer.
     */
    private void pullContent() {
        try {

            androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
            params.put("id", mContentID);
            params.put("type", "audiostreams");

            WsApi.pullContentGroups(getContext(), params, new RequestManager.SimpleCallback<Content>() {
                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onSuccess(Content content) {

                    mParentContent = content;
                    mStreamList = content.getSubcontent();

                    sortList();
                    if (mActivity != null) {
                        mActivity.setStreamList(mStreamList);
                    }

                    try {
                        // Looks up the current content by equality so mActualContent points at the
                        // fresh object with the updated like state. If it is not found, indexOf
                        // gives -1, get throws IndexOutOfBoundsException, and the first stream is
                        // used instead.
                        int newIndex = mStreamList.indexOf(mActualContent);
                        mActualContent = mStreamList.get(newIndex);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();

                        if (mStreamList != null && mStreamList.size() > 0) {
                            mActualContent = mStreamList.get(0);
                        }
                    }
                    if (getContext() != null) {
                        if (mActualContent.isLiked() == 0) {
                            ThemeUtils.setIconColor(getContext(), mLikeButton, R.drawable.heart_o);
                        } else {
                            ThemeUtils.setIconColor(getContext(), mLikeButton, R.drawable.heart);
                        }
                    }
                }
            }, "wsaudioplayer");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Kept in a field because Picasso holds Target objects only weakly; a local target could be
     * collected before the image arrives.
     */
    private Target mTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            setBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            if (mStreamImage != null) {
                mStreamImage.setImageDrawable(errorDrawable);
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            if (mStreamImage != null) {
                mStreamImage.setImageDrawable(placeHolderDrawable);
            }
        }
    };

    /**
     * Prefers the image of the stream the service holds and falls back to the current content's
     * image. The image is blurred into the full-width header. An empty URL, a missing header view
     * or a detached fragment loads nothing.
     */
    private void setBackgroundImage() {
        String imgUrl = "";

        if (mRadioService != null && mRadioService.getStream() != null
                && mRadioService.getStream().getImage() != null
                && !mRadioService.getStream().getImage().isEmpty()) {
            imgUrl = mRadioService.getStream().getImage();
        } else {
            if (mActualContent != null) {
                imgUrl = mActualContent.getImage();
            }
        }

        if (mStreamImageHeader != null && !imgUrl.isEmpty() && getContext() != null) {
            Picasso.get().load(imgUrl).transform(new jp.wasabeef.picasso.transformations.BlurTransformation(getContext(), 20, 10)).
                    into(mStreamImageHeader, null);
        }
    }

    /**
     * Updates only while the fragment is attached, since getString needs it. It sets the thumbnail
     * and the builder's icon, title and "playing" text, then republishes the builder without
     * posting the notification.
     */
    private void setBitmap(Bitmap bitmap) {
        try {
            if (isAdded()) {
                mStreamImage.setImageBitmap(bitmap);

                mBuilder.setLargeIcon(bitmap);
                mBuilder.setOngoing(true);
                mBuilder.setContentTitle(mActualContent.getTitle());
                mBuilder.setContentText(getString(R.string.playing));
                WSBaseActivity.BUILDER = mBuilder;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts with a dark translucent header and a drop shadow tinted to the background. A light or
     * white scheme uses a white translucent header and a primary-colored wheel. A black scheme
     * tints the overlay, clears the shadow, draws a gradient behind the list and keeps the header
     * transparent. Icons are tinted last in every case.
     */
    private void setColors() {
        int color = ResourcesCompat.getColor(getResources(), R.color.BlackTransparentCC, null);

        final GradientBackground gradientBackground = new GradientBackground(mActivity);

        mHeaderDiagonalDropShadow.getBackground().
                setColorFilter(ThemeUtils.getBackgroundColor(getContext(), false), PorterDuff.Mode.MULTIPLY);
        mHeaderLayout.setBackgroundColor(color);

        if (mStyle != null) {
            if (mStyle.getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT)
                    || mStyle.getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE)) {
                color = ResourcesCompat.getColor(getResources(), R.color.WhiteTransparent99, null);
                mLoadingWheel.setBarColor(mStyle.getColors().getPrimary_color());

            } else if (mStyle.getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK)) {
                color = ResourcesCompat.getColor(getResources(), R.color.BlackTransparentAA, null);
                mOverlay.setBackgroundColor(color);
                mHeaderDiagonalDropShadow.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.MULTIPLY);
                mRecyclerView.setBackground(gradientBackground);
                mHeaderLayout.setBackgroundColor(Color.TRANSPARENT);
            }
            // A black scheme keeps the transparent header set above; every other scheme gets the
            // chosen color.
            if (!mStyle.getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK)) {
                mHeaderLayout.setBackgroundColor(color);
            }
        } else {
            mHeaderDiagonalDropShadow.getBackground()
                    .setColorFilter(ThemeUtils.getBackgroundColor(getContext()), PorterDuff.Mode.MULTIPLY);
            mHeaderLayout.setBackgroundColor(color);
        }

        ThemeUtils.setProminentIconColor(getContext(), mPlayPauseButton, R.drawable.ic_icon_play_filled);
        ThemeUtils.setIconColor(getContext(), mPreviousButton, R.drawable.ic_icon_previous_filled);
        ThemeUtils.setIconColor(getContext(), mNextButton, R.drawable.ic_icon_forward_filled);
        ThemeUtils.setIconColor(mShareButton, R.drawable.icon_share);
    }

    /**
     * Fills the header from mActualContent and returns whether the service's stream URL matches
     * that content. The argument is the starting value and is returned unchanged when no content
     * is selected.
     */
    private boolean setCurrentContent(boolean isTheService) {
        if (mActualContent != null) {

            checkLiked();

            try {
                if (!mActualContent.getImage().isEmpty()) {
                    Picasso.get().load(mActualContent.getImage()).into(mTarget);
                }

                setBackgroundImage();
            } catch (Exception e) {
                e.printStackTrace();
            }

            mActualStreamTitle.setText(mActualContent.getTitle());
            mActualStreamSubTitle.setText(mActualContent.getSubtitle());
            if (mRadioService != null && mRadioService.getStream() != null &&
                    mRadioService.getStream().getUrl().equals(mActualContent.getContent())) {
                isTheService = true;
            }
        }
        return isTheService;
    }

    /**
     * Pressing OK finishes the hosting activity; the negative button does nothing.
     */
    private void showErrorDialog() {
        if (mActivity != null) {
            DialogFactory.createOKDialog(mActivity,
                    mActivity.getString(R.string.reopen),
                    new DialogFactory.DialogClickListener() {
                        @Override
                        public void onPositiveClick(androidx.appcompat.app.AlertDialog dialog) {
                            mActivity.finish();
                        }

                        @Override
                        public void onNegativeClick(androidx.appcompat.app.AlertDialog dialog) {
                        }
                    });
        }
    }

    /**
     * Sorts with the group's ORDERBY, or "title ASC" before a group is known. It reloads the
     * adapter, then re-marks the current item when playing. Nothing happens until the adapter
     * exists.
     */
    private void sortList() {
        if (mAdapter != null) {
            String orderby = "title ASC";
            if (mParentContent != null) {
                orderby = mParentContent.getORDERBY();
            }
            Collections.sort(mStreamList, new ContentComparator(orderby));

            mAdapter.clear();
            mAdapter.addAll(mStreamList);


            try {
                if (isPlaying()) {
                    int index = mAdapter.indexOf(mActualContent);
                    if (index >= 0) {
                        mAdapter.get(index).setPlaying(true);
                        mAdapter.get(index).setLoading(false);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Variant used after a like. It applies the same ordering and reload, hands the new order to
     * the activity, and marks the current item as playing.
     */
    private void sortList(int pos) {
        String orderby = "title ASC";
        if (mParentContent != null) {
            orderby = mParentContent.getORDERBY();
        }
        Collections.sort(mStreamList, new ContentComparator(orderby));

        mAdapter.clear();
        mAdapter.addAll(mStreamList);
        mAdapter.notifyDataSetChanged();

        if (mActivity != null) {
            mActivity.setStreamList(mStreamList);
        }

        if (isPlaying()) {

            mAdapter.get(mAdapter.indexOf(mActualContent)).setPlaying(true);
        }
    }

    /**
     * Switches playback to s. It stops the old stream, updates the current content, header and
     * item flags, builds a Stream whose URL is the content's content field, starts the service,
     * and plays. It then broadcasts to observers, loads the thumbnail and adds the content to the
     * app index. The item's loading flag set here is cleared by the listener's onStart.
     */
    private void startAudioTrack(final Content s) {
        mRadioService.stopStream();
        mLoadingWheel.setVisibility(View.VISIBLE);
        mActualContent = s;

        if (mActivity != null) {
            mActivity.setStream(mActualContent);
        }

        checkLiked();

        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            mAdapter.get(i).setPlaying(false);
            mAdapter.get(i).setLoading(false);
        }


        mActualStreamTitle.setText(mActualContent.getTitle());
        mActualStreamSubTitle.setText(mActualContent.getSubtitle());
        setBackgroundImage();


        Stream stream = new Stream();
        stream.setImage(mActualContent.getImage());
        stream.setName(mActualContent.getTitle());
        stream.setSubname(mActualContent.getSubtitle());
        stream.setUrl(mActualContent.getContent());
        mRadioService.addMediaChangeListener(mOnMediaChangeListener);
        mRadioService.addMediaButtonListener(mOnMediaButtonListener);
        int index = mAdapter.indexOf(mActualContent);

        mAdapter.get(index).setPlaying(false);
        mAdapter.get(index).setLoading(true);
        mAdapter.notifyDataSetChanged();
        try {
            // From Android O a service started while the app may be in the background must go
            // through startForegroundService; older versions use startService.
            Intent startIntent = new Intent(mActivity, GNTAudioService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mActivity.startForegroundService(startIntent);
            } else {
                mActivity.startService(startIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mStartForeground) {
            mRadioService.play(stream, mBuilder);
        } else {
            mRadioService.play(stream);
        }

        // Tells observers on the local broadcast channel that the music service state changed.
        notifyMusicServiceObserver();

        Picasso.get().load(mActualContent.getImage()).into(mTarget);
        ContentActions.addToAppIndex(mActualContent);
    }

    /**
     * Used by the item action button and by the media button pause and stop events.
     */
    private void stop() {
        mRadioService.stop();
    }

    private ServiceConnection musicConnection = new ServiceConnection() {

        // Keeps the bound service and marks it bound. With no list yet, the group is fetched first
        // and initAudioPlayer runs from the callback; otherwise initAudioPlayer runs at once.
        // Failures open the dialog offering to close the activity.
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                GNTAudioService.LocalBinder binder = (GNTAudioService.LocalBinder) service;
                //get service

                mRadioService = binder.getService();
                isMusicServiceBound = true;

                if (mStreamList == null) {
                    try {
                        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
                        params.put("id", mContentID);
                        params.put("type", "audiostreams");

                        WsApi.getContentGroups(getContext(), params, new RequestManager.SimpleCallback<Content>() {
                            @Override
                            public void onError(Throwable e) {
                                if (e != null) {
                                    GntLog.error(TAG, e);
                                }
                            }

                            @Override
                            public void onSuccess(Content content) {

                                // The list is shared with the activity before initAudioPlayer, so
                                // next and previous there follow the same list.
                                mParentContent = content;
                                mStreamList = content.getSubcontent();

                                handleListSorting();

                                // List received and set the AudioPlayerActivity so the List for
                                // Next/Prev will be correct.
                                if (mActivity != null) {
                                    mActivity.setStreamList(mStreamList);
                                }
                                initAudioPlayer();
                            }
                        }, "wsaudioplayer");

                    } catch (Exception e) {

                        showErrorDialog();
                    }
                } else {
                    initAudioPlayer();
                }

            } catch (Exception e) {

                showErrorDialog();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            if (mRadioService != null) {
                mRadioService.removeMediaChangeListener(mOnMediaChangeListener);
            }
            isMusicServiceBound = false;
        }
    };

    /**
     * Handles list clicks. The action button stops the item if it is current and playing,
     * otherwise plays it, and the item becomes current either way. A plain tap opens the
     * single-stream player.
     */
    private ContentAdapter.ItemClickListener mOnItemClickListener = new ContentAdapter.ItemClickListener() {

        @Override
        public void onActionClick(View view, int position, int itemId) {

            // itemId is used as the adapter index of the tapped item.
            Content item = mAdapter.get(itemId);
            if (item.equals(mActualContent) && isPlaying()) {
                stop();
            } else {

                play(item);
            }
            mActualContent = item;
            if (mActivity != null) {
                mActivity.setStream(mActualContent);
            }
        }

        @Override
        public void onItemClick(View view, int position) {

            Content s = mAdapter.get(position);
            WSFragmentActivity.launchPlayer(mActivity, s, mParentContent, false);
        }
    };

    private View.OnClickListener mOnNextButtonClickListener = view -> playNext();
    private View.OnClickListener mOnPlayPauseButtonClickListener = view -> playPause();
    private View.OnClickListener mOnPrevButtonClickListener = view -> playPrev();

    /**
     * Maps media button events onto the same controls as the on-screen buttons. Pause and stop
     * both stop the stream; play and toggle both go through playPause, which stops when already
     * playing.
     */
    private GNTAudioService.MediaButtonListener mOnMediaButtonListener = new GNTAudioService.MediaButtonListener() {
        @Override
        public void onTogglePlayback() {

            playPause();
        }

        @Override
        public void onNext() {

            playNext();
        }

        @Override
        public void onPrev() {

            playPrev();
        }

        @Override
        public void onStop() {

            stop();
        }

        @Override
        public void onPause() {

            stop();
        }

        @Override
        public void onPlay() {

            playPause();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The lock screen result carries the chosen content as JSON. It becomes current, and the
        // exit_lockscreen extra also sends the task to the back.
        if (requestCode == WSBaseActivity.LOCKSCREEN) {
            if (data != null) {
                Content contentEntry = new Gson().fromJson(data.getStringExtra("content"), Content.class);
                if (contentEntry != null) {
                    mActualContent = contentEntry;
                    if (mActivity != null) {
                        mActivity.setStream(mActualContent);
                        if (data.hasExtra("exit_lockscreen")) {
                            mActivity.moveTaskToBack(true);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shared settings read later in onCreateView for the style and top margin.
        mSettings = DefaultSettings.getInstance();

        if (getContext() != null) {
            mViewObserver = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Widgets, adapter, notification builder and listeners are set up only on the first call;
        // the exception handler keeps a partial setup from crashing the view creation.
        if (mView == null) {

            mView = inflater.inflate(R.layout.fragment_audioplayer, container, false);
            try {

                mHeaderLayout = mView.findViewById(R.id.player_header);
                mHeaderDiagonalDropShadow = (RelativeLayout) mView.findViewById(R.id.diagonal_header_drop_shadow);

                // A smallest width of 720 or more selects the tablet header height.
                if (AppUtils.getSmallestWidth(mActivity) >= 720) {
                    mHeaderHeight = mActivity.getResources().getDimensionPixelSize(R.dimen.header_height_tablet);
                } else {
                    mHeaderHeight = mActivity.getResources().getDimensionPixelSize(R.dimen.header_height_large);
                }

                mOverlay = (RelativeLayout) mView.findViewById(R.id.audioplayer_layout_overlay);
                mLoadingWheel = (GNTProgressWheel) mView.findViewById(R.id.loading_wheel);
                mStreamImage = (ImageView) mView.findViewById(R.id.imageView);
                mStreamImageHeader = (ImageView) mView.findViewById(R.id.header_image_full);
                mPlayPauseButton = (ImageView) mView.findViewById(R.id.play_pause);
                mActualStreamTitle = (TextView) mView.findViewById(R.id.actual_stream_title);
                mActualStreamSubTitle = (TextView) mView.findViewById(R.id.actual_stream_subtitle);
                // Selection lets a marquee ellipsize scroll long titles, when the layout sets one.
                mActualStreamTitle.setSelected(true);
                mActualStreamSubTitle.setSelected(true);

                mHeaderOverlay = mView.findViewById(R.id.header_overlay);
                mLikeButton = (ImageView) mView.findViewById(R.id.like_button);
                mLikeButton.setOnClickListener(mLikeButtonClickListener);
                mShareButton = (ImageView) mView.findViewById(R.id.share_button);
                mShareButton.setOnClickListener(mShareButtonClickListener);
                mNextButton = (ImageView) mView.findViewById(R.id.next);
                mPreviousButton = (ImageView) mView.findViewById(R.id.previous);

                mRecyclerView = (GNTRecyclerView) mView.findViewById(R.id.stream_list);

                ThemeUtils.setTransparentDarkColorBackground(mHeaderOverlay);

                // Init the radio stuff
                mAdapter = new ContentAdapter(mActivity, ContentAdapter.AUDIO_STREAM_ENTRY, mHasTopMargin, 1, mHeaderHeight);
                mBuilder = new NotificationCompat.Builder(mActivity, AUDIO_NOTIFY_CHANNEL);

                // Set the listener's for the Player
                mPlayPauseButton.setOnClickListener(mOnPlayPauseButtonClickListener);
                mNextButton.setOnClickListener(mOnNextButtonClickListener);
                mPreviousButton.setOnClickListener(mOnPrevButtonClickListener);


                // Init RecyclerView
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
                mRecyclerView.setLayoutManager(linearLayoutManager);
                mRecyclerView.setAdapter(mAdapter);
                mRecyclerView.setItemViewCacheSize(20);
                mRecyclerView.setDrawingCacheEnabled(true);
                mRecyclerView.setDrawingCacheQuality(RecyclerView.DRAWING_CACHE_QUALITY_HIGH);
                // Moves the header with the first list row and the header image half as far, as a
                // parallax effect. With a 300 px header and the first row's top at 100, the header
                // moves by -200 and the image by -100.
                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        final View firstChild = recyclerView.getChildAt(0);
                        if (firstChild != null) {
                            mHeaderLayout.setTranslationY(firstChild.getTop() - mHeaderHeight);
                            mStreamImageHeader.setTranslationY((int) ((firstChild.getTop() - mHeaderHeight) * 0.5));
                            mActivity.showHideActionBar(dy, firstChild.getTop() - mHeaderHeight);
                        }
                    }
                });

                mProgressBar = mView.findViewById(R.id.progress_bar);
                mProgressBar.setIndeterminate(true);

                if (mSettings != null) {
                    mStyle = mSettings.getSettings().getStyle();

                    // With a top margin, the header is padded by the settings' margin so it sits
                    // below the bar above it.
                    if (mHasTopMargin) {
                        mHeaderLayout.setPadding(0, mSettings.getTopMargin(mActivity), 0, 0);
                    }
                }

                setColors();
                mAdapter.setOnItemClickListener(mOnItemClickListener);

                // Init the Intent and PendingIntent
                Intent musicIntent = mActivity.getIntent();
                musicIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                musicIntent.setAction("open_player");

                // The notification is configured only when a style exists, since its accent color
                // comes from the style.
                if (mStyle != null) {

                    PendingIntent pendingIntent = PendingIntent.getActivity(mActivity, 0, musicIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    mBuilder.setContentIntent(pendingIntent);
                    mBuilder = mBuilder.setSmallIcon(R.drawable.ic_icon_radio_notification);

                    mBuilder.setOngoing(true);
                    mBuilder.setColor(mStyle.getColors().getPrimary_color());
                    WSBaseActivity.BUILDER = mBuilder;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mView;
    }

    @Override
    public void onDestroy() {
        // Drops the media button listener so the service stops forwarding button events to a
        // destroyed fragment.
        super.onDestroy();
        try {
            if (mRadioService != null) {
                mRadioService.removeMediaButtonListener();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Removes the change listener and unbinds on every pause; onResume binds again.
        super.onPause();

        try {
            if (mRadioService != null) {
                mRadioService.removeMediaChangeListener(mOnMediaChangeListener);
            }
            if (isMusicServiceBound) {
                mActivity.unbindService(musicConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the progress bar left visible by a share started before leaving.
        if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE) {
            mProgressBar.setVisibility(View.INVISIBLE);
        }
        try {

            // Binding calls back into musicConnection. If a service reference is already held from
            // an earlier binding, the UI is rebuilt immediately without waiting. Exceptions are
            // swallowed.
            Intent musicServiceIntent = new Intent(mActivity, GNTAudioService.class);
            mActivity.bindService(musicServiceIntent, musicConnection, Context.BIND_AUTO_CREATE);
            handleIntent();

            if (mRadioService != null) {
                initAudioPlayer();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registers media buttons only when a service reference is already held from an earlier
        // binding.
        try {

            if (mRadioService != null) {
                mRadioService.registerMediaButtons();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        // Removes the current content from the app index added in startAudioTrack, before the
        // framework's stop handling.
        ContentActions.removeFromAppIndex(mActualContent);
        super.onStop();
    }

    @Override
    public void onViewChanged(int action, Intent intent) {
        // For action 2 the intent carries a JSON list of Content under content_list, which is
        // parsed and passed to updateUI.
        if (intent != null) {
            switch (action) {
                case 2:
                    updateUI((ArrayList) new Gson().fromJson(intent.getStringExtra("content_list"),
                            new TypeToken<List<Content>>() {
                            }.getType()));
                    break;
            }
        }
    }

    @Override
    public void refresh() {

        // Reloads the group from the server through pullContent.
        pullContent();
    }

    public void setContentID(String contentID) {
        mContentID = contentID;
    }

    public void setHasTopMargin(boolean hasTopMargin) {
        mHasTopMargin = hasTopMargin;
    }

    public void setStartForeground(boolean startForeground) {
        mStartForeground = startForeground;
    }

    public void updateContent(Content stream) {
        // Sets the current content without refreshing any view; the header follows on the next
        // initAudioPlayer or playback event.
        mActualContent = stream;
    }

    public void updateUI(ArrayList<Content> contents) {
        // Adopts the current content from the single-stream player. It resets flags on the items
        // still in the adapter before replacing them with the new list, then marks the current
        // item when playing. An empty or null list leaves the adapter unchanged.
        mActualContent = WSSingleAudioPlayerFragment.mActualContent;


        mStreamList = contents;
        if (mActivity != null) {
            mActivity.setStream(mActualContent);
        }

        if (mStreamList != null && mStreamList.size() > 0) {

            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                mAdapter.get(i).setPlaying(false);
                mAdapter.get(i).setLoading(false);
            }

            if (mActivity != null) {
                mActivity.setStreamList(mStreamList);
            }

            mAdapter.clear();
            mAdapter.addAll(mStreamList);
            mAdapter.notifyDataSetChanged();

            if (isPlaying()) {

                int index = mAdapter.indexOf(mActualContent);
                if (index >= 0) {
                    mAdapter.get(index).setPlaying(true);
                }
            }
        }
    }
}
