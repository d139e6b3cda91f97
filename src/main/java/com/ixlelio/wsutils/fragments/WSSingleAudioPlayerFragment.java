/*
 * Runs a single audio-stream player screen. It binds to GNTAudioService, shows the current
 * Content's title, subtitle, cover and blurred background, and drives the play/pause, next,
 * previous, like and volume controls. onCreateView inflates and themes the views, builds the
 * notification builder and binds the service. When onServiceConnected delivers the service, the
 * Content is fetched by id through WsApi or used as given, then passes a purchase check before
 * initAudioPlayer loads the cover and calls play(). PlayerListener callbacks from the service
 * update the icon, loading wheel, equalizer and notification, and MediaButtonListener sends
 * media-button actions back to playNext, playPrev, playPause and stop. The service is unbound in
 * onPause and bound again in onResume through the intent kept in mIntent.
 */
package com.ixlelio.wsutils.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.animation.AnimationUtils2;
import com.ixlelio.gntutils.audio.GNTAudioService;
import com.ixlelio.gntutils.audio.Stream;
import com.ixlelio.gntutils.audio.StreamInfo;
import com.ixlelio.gntutils.audio.StreamPlayer;
import com.ixlelio.gntutils.external.EqualizerView;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.widgets.GNTSeekBar;
import com.ixlelio.gntutils.widgets.GradientBackground;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters2.ContentActions;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.comparators.ContentComparator;
import com.ixlelio.wsutils.session.SessionManager;
import com.ixlelio.wsutils.viewmodel.ContentListViewModel;
import com.ixlelio.wsutils.WsApi;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;

public class WSSingleAudioPlayerFragment extends BaseFragment {
    /**
     * Channel id passed to NotificationCompat.Builder in onCreateView.
     */
    private static final String AUDIO_NOTIFY_CHANNEL = "ws_audioplayer_notify_channel";
    private static final String TAG = WSSingleAudioPlayerFragment.class.getName();
    /**
     * Action put on the activity intent that the notification's PendingIntent wraps, both in
     * onCreateView and in updateBuilder, together with the content as a JSON extra.
     */
    public final static String ACTION_OPEN_WS_SINGLE_PLAYER_NEW_WINDOW = "open_single_player";
    /**
     * Static, so it is shared by every instance: true from onStart until onStop.
     */
    public static boolean isActive = false;
    /**
     * Static copy of the current content. It is written when login is launched from checkSession,
     * when play(Content) switches tracks and in onBackPressed.
     */
    public static Content mActualContent;
    /**
     * Second list built by setStreamList through addAll, so each call appends to it. likeAction
     * swaps the liked item into it, re-sorts it and hands it to the activity.
     */
    private ArrayList<Content> mUpdateStreamList = new ArrayList<>();
    private android.media.AudioManager audioManager;
    /**
     * When false, initAudioPlayer still loads the cover but stops the equalizer instead of calling
     * play().
     */
    private boolean mStartStream = true;
    /**
     * Picks between mRadioService.play(item, mBuilder) and play(item) in both play methods.
     */
    private boolean mStartForeground = false;
    /**
     * When true, onCreateView pads the root view by the settings' top margin.
     */
    private boolean mHasTopMargin = false;
    /**
     * After a successful login, pullContent reloads the parent's sub-list and refreshes the like
     * icon. When mParentContent is null, the exception from mParentContent.getId() is caught and
     * printed, and nothing is reloaded.
     */
    private WSLoginActivity.LoginStateListener mLoginCallback = new WSLoginActivity.LoginStateListener() {
        @Override
        public void onAborted() {

        }

        @Override
        public void onLoggedIn() {
            pullContent();
        }
    };
    private Content mContent;
    private ContentListViewModel mViewModel;
    private ArrayList<Content> mStreamList;
    private Content mParentContent;
    private String mContentID;
    private DefaultSettings.Style mStyle;
    private RelativeLayout mBackground;
    private RelativeLayout mOverlay;
    private ImageView mImageBackground;
    private ImageView mStreamImage;
    private TextView mStreamTitle;
    private TextView mStreamInfo;
    private ImageView mPlayPauseButton;
    private ProgressWheel mLoadingWheel;
    private ImageView mButtonLike;
    private ImageView mButtonPrev;
    private ImageView mButtonNext;
    private ImageView mVolumeUp;
    private ImageView mVolumeLow;
    private EqualizerView mEqualizer;
    private GNTSeekBar mVolumeControl;
    private NotificationCompat.Builder mBuilder;
    private DefaultSettings mSettings;
    private Intent mIntent;
    /**
     * Null until onServiceConnected runs. onServiceDisconnected does not clear it.
     */
    private GNTAudioService mRadioService;
    /**
     * Holds the result of bindService. It is cleared on disconnect and in onPause, so bind and
     * unbind are each done at most once per cycle.
     */
    private boolean isMusicServiceBound;
    /**
     * Local broadcast manager from onCreate, used by notifyMusicServiceObserver.
     */
    private androidx.localbroadcastmanager.content.LocalBroadcastManager mViewObserver;
    private android.view.View.OnClickListener mOnPlayPauseButtonClickListener = v -> playPause();
    /**
     * Service callbacks. onError and onGotStreamInfo post their work to the UI thread, while
     * onInfo, onPause, onStart and onStop touch the views and notification directly.
     */
    private StreamPlayer.PlayerListener mOnMediaChangeListener = new StreamPlayer.PlayerListener() {
        @Override
        public void onError(int what, int extra) {
            // Skips all UI work once the fragment is detached, since the views and resources would
            // no longer be usable.
            if (mActivity != null && isAdded()) {
                mActivity.runOnUiThread(() -> {
                    try {
                        mLoadingWheel.setVisibility(android.view.View.GONE);
                        ThemeUtils.setProminentIconColor(getContext(), mPlayPauseButton, R.drawable.ic_icon_play_filled);
                        mEqualizer.stopBars();
                        // A known error with the prepare code shows the prepare message. The
                        // timeout constant in both arguments shows the timeout message. Every
                        // other pair falls back to the generic failure text.
                        if (what == StreamPlayer.MEDIA_ERROR_KNOWN && extra == StreamPlayer.MEDIA_ERROR_PREPARE) {
                            ToastUtils.showToast(mActivity, mActivity.getString(R.string.failure_prepare));
                        } else if (what == StreamPlayer.MEDIA_ERROR_PREPARE_TIMEOUT && extra == StreamPlayer.MEDIA_ERROR_PREPARE_TIMEOUT) {
                            ToastUtils.showToast(mActivity, mActivity.getString(R.string.failure_time_out));
                        } else {
                            ToastUtils.showToast(mActivity, mActivity.getString(R.string.failure));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }

        @Override
        public void onGotStreamInfo(final StreamInfo info) {
            if (isAdded() && mActivity != null) {
                try {
                    mActivity.runOnUiThread(() -> {
                        try {
                            // Uses the cover's current drawable as the notification's large icon.
                            // If the cover is not a BitmapDrawable, or has no drawable, the
                            // exception is caught and the icon is left as it was.
                            mBuilder.setLargeIcon(((android.graphics.drawable.BitmapDrawable) mStreamImage.getDrawable()).getBitmap());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The notification is rewritten only while the service is playing. The
                        // content title becomes its title, the stream's own title becomes its
                        // text, and the builder is also published in WSBaseActivity.BUILDER.
                        if (mContent != null && mRadioService.isPlaying()) {
                            mBuilder.setOngoing(true);
                            mBuilder.setContentTitle(mContent.getTitle());
                            mBuilder.setContentText(info.getStreamTitle());
                            mRadioService.updateNotification(mBuilder);
                            WSBaseActivity.BUILDER = mBuilder;
                        }
                        // An empty stream title keeps whatever subtitle is already shown.
                        if (!info.getStreamTitle().equals("")) {
                            mStreamInfo.setText(info.getStreamTitle());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onInfo(int what, int extra) {
            // Buffering start shows the wheel and freezes the bars, and buffering end reverses
            // both. Every other info code is ignored.
            switch (what) {
                case android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    mLoadingWheel.setVisibility(android.view.View.VISIBLE);
                    if (mEqualizer != null) {
                        mEqualizer.stopBars();
                    }
                    break;
                case android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    mLoadingWheel.setVisibility(android.view.View.GONE);
                    if (mEqualizer != null) {
                        mEqualizer.animateBars();
                    }
                    break;
            }
        }

        @Override
        public void onPause() {
            ThemeUtils.setProminentIconColor(getContext(), mPlayPauseButton, R.drawable.ic_icon_play_filled);
            // Replaces the notification text with the pause string, keeping the title set by
            // onGotStreamInfo.
            mBuilder.setContentText(mActivity.getString(R.string.pause));
            mRadioService.updateNotification(mBuilder);
            WSBaseActivity.BUILDER = mBuilder;
            mLoadingWheel.setVisibility(android.view.View.GONE);
            mEqualizer.stopBars();
        }

        @Override
        public void onStart() {
            ThemeUtils.setProminentIconColor(getContext(), mPlayPauseButton, R.drawable.icon_pause_filled);
            mLoadingWheel.setVisibility(android.view.View.GONE);
            mEqualizer.animateBars();
            try {
                // getString needs an attached fragment, so the notification update is skipped
                // after detach; the icon and bars above are still changed.
                if (isAdded()) {
                    mBuilder.setContentText(getString(R.string.playing));
                    mRadioService.updateNotification(mBuilder);
                    WSBaseActivity.BUILDER = mBuilder;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStop() {
            ThemeUtils.setProminentIconColor(getContext(), mPlayPauseButton, R.drawable.ic_icon_play_filled);
            mLoadingWheel.setVisibility(android.view.View.GONE);
            mEqualizer.stopBars();
        }
    };
    /**
     * Registers both listeners with the service and then starts loading: id-only instances fetch
     * the content remotely, and others go straight to the purchase check. Because onResume binds
     * again after every onPause, this runs on each resume, and play() then only refreshes the UI
     * if the same stream is already playing.
     */
    private ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            GNTAudioService.LocalBinder binder = (GNTAudioService.LocalBinder) service;
            mRadioService = binder.getService();
            mRadioService.addMediaChangeListener(mOnMediaChangeListener);
            mRadioService.addMediaButtonListener(mOnMediaButtonListener);
            isMusicServiceBound = true;
            if (mContent == null) {
                getRemoteContent();
            } else {
                checkIfPurchasedOrFree();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; the listeners stay registered and mRadioService keeps the
            // old reference.
            isMusicServiceBound = false;
        }
    };
    /**
     * Routes media-button and notification actions: pause and stop both call stop(), while play
     * and toggle both go through playPause, which stops only when the same stream is already
     * playing.
     */
    private GNTAudioService.MediaButtonListener mOnMediaButtonListener = new GNTAudioService.MediaButtonListener() {
        @Override
        public void onNext() {
            playNext();
        }

        @Override
        public void onPause() {
            stop();
        }

        @Override
        public void onPlay() {
            playPause();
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
        public void onTogglePlayback() {
            playPause();
        }
    };
    private android.view.View.OnClickListener mOnNextButtonClickListener = v -> playNext();
    private android.view.View.OnClickListener mOnPrevButtonClickListener = v -> playPrev();
    private VolumeChangeObserver mVolumeObserver;
    private android.view.View mView;

    /**
     * An empty product id marks the content as free, so the player starts at once. Otherwise the
     * content is asked whether it was bought; if not, a purchase dialog is shown. A successful
     * purchase is added to the activity's inventory, which is refreshed before the player starts.
     * A failed purchase shows a toast and leaves the player uninitialised, so no title or cover is
     * set. mContent must be non-null here.
     */
    private void checkIfPurchasedOrFree() {
        if (mContent.getGoogle_product_id().equals("")) {
            initAudioPlayer();
        } else {
            mContent.checkIfItemIsPurchased(mActivity, false, purchased -> {
                if (purchased) {
                    initAudioPlayer();
                } else {
                    mContent.createPurchaseDialog(mActivity, (result, purchase) -> {
                        if (result.isSuccess()) {
                            mActivity.getInventory().addPurchase(purchase);
                            mActivity.updateInventory();
                            initAudioPlayer();
                        } else {
                            ToastUtils.showToast(mActivity, mActivity.getString(R.string.track_not_bought));
                        }
                    });
                }
            });
        }
    }

    /**
     * Liking needs a live session. If the session is active and its token refreshed, likeAction
     * runs. If it is not active, or no SessionManager exists, the content is stored in
     * mActualContent and the login screen opens with mLoginCallback. With no connection nothing
     * happens.
     */
    private void checkSession() {
        try {
            SessionManager instance = SessionManager.getInstance();
            if (instance != null) {
                instance.isSessionActiveAndTokenRefreshed(new SessionManager.ConnectionListener() {
                    @Override
                    public void isActive() {
                        likeAction();
                    }

                    @Override
                    public void isNotActive() {
                        mActualContent = mContent;
                        WSLoginActivity.launch(mActivity, mLoginCallback);
                    }

                    @Override
                    public void noConnection() {

                    }
                });
            } else {
                mActualContent = mContent;
                WSLoginActivity.launch(mActivity, mLoginCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the content with mContentID and type "audiostreams". On success it is stored in the
     * activity and in mContent and then goes through the purchase check. Errors are only printed,
     * so the screen stays empty.
     */
    private void getRemoteContent() {
        try {
            androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
            params.put("id", mContentID);
            params.put("type", "audiostreams");
            WsApi.getContent(getContext(), params, new RequestManager.SimpleCallback<Content>() {
                @Override
                public void onError(Throwable exception) {
                    if (exception != null) {
                        exception.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(Content content) {
                    mActivity.setStream(content);
                    mContent = content;
                    checkIfPurchasedOrFree();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills in the texts and the blurred background. Next and previous fade in only when the list
     * has at least two entries, so a single stream or an id-only instance never shows them.
     */
    private void initAudioPlayer() {
        try {
            mStreamTitle.setText(mContent.getTitle());
            mStreamInfo.setText(mContent.getSubtitle());
            setBackgroundImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mStreamList != null && mStreamList.size() > 1) {
            AnimationUtils2.fadeInAnimation((android.view.ViewGroup) mView.findViewById(R.id.player_button), mButtonNext, null);
            AnimationUtils2.fadeInAnimation((android.view.ViewGroup) mView.findViewById(R.id.player_button), mButtonPrev, null);
        }
        mStreamInfo.setEnabled(true);
        // Playback starts from the cover load's success callback, so it waits for the image. When
        // the image string is empty, or the load fails, play() is not called from here and the
        // user must press play.
        if (isAdded() && mActivity != null && mContent != null && !mContent.getImage().isEmpty()) {
            Picasso.get().load(mContent.getImage())
                    .into(mStreamImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onError(Exception ex) {

                        }

                        @Override
                        public void onSuccess() {
                            if (mStartStream) {
                                play();
                            } else {
                                mEqualizer.stopBars();
                            }
                        }
                    });
            // The content is added to the app index 2.5 seconds later, on a Handler bound to the
            // calling thread's looper.
            new android.os.Handler().postDelayed(() -> ContentActions.addToAppIndex(mContent), 2500);
        }
    }

    /**
     * Sends the like toggle. On success the heart follows the returned item's isLiked value, where
     * 1 means liked. The activity then gets ACTION_LIKE with mUpdateStreamList, even when that
     * list is empty.
     */
    private void likeAction() {
        ContentActions.likeContent(getContext(), mContent, new ContentActions.ContentCallback() {
            @Override
            public void onError() {
                try {
                    if (getContext() != null) {
                        ToastUtils.showToast(getContext(), AppUtils.getPoliteText(getContext(), R.string.polite_default_error_message, R.string.default_error_message), Toast.LENGTH_LONG);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Content itemContent) {
                if (isAdded()) {
                    try {
                        ThemeUtils.setIconColor(getContext(), mButtonLike, itemContent.isLiked() == 1 ? R.drawable.heart : R.drawable.heart_o);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mUpdateStreamList != null && mUpdateStreamList.size() > 0) {
                        // Finds the current content's slot by equals and puts mContent back at the
                        // same index before sorting. For example, with [A, B, C] and mContent
                        // equal to B, index 1 is replaced and the list is sorted by the parent's
                        // ORDERBY, or "title ASC" without a parent. If mContent is not found, the
                        // index is -1 and no iteration matches, so nothing is replaced or sorted.
                        int index = mUpdateStreamList.indexOf(mContent);
                        for (int i = 0; i < mUpdateStreamList.size(); i++) {
                            if (index == i) {
                                mUpdateStreamList.remove(i);
                                mUpdateStreamList.add(i, mContent);
                                String orderBy;
                                if (mParentContent == null) {
                                    orderBy = "title ASC";
                                } else {
                                    orderBy = mParentContent.getORDERBY();
                                }
                                Collections.sort(mUpdateStreamList, new ContentComparator(orderBy));
                            }
                        }
                    }
                    mActivity.onFragmentActionCallback(WSBaseActivity.ACTION_LIKE, "wssingleradioplayer", mUpdateStreamList);
                }
            }
        });
    }

    /**
     * Full factory: sets the content (which also writes WSBaseActivity.STREAM), its id and the
     * parent. The parent's subcontent becomes the playlist that next and previous walk. content
     * must be non-null because getId is called on it.
     */
    public static WSSingleAudioPlayerFragment newInstance(Content parentContent, Content content, boolean startForeground) {
        WSSingleAudioPlayerFragment mFragment = new WSSingleAudioPlayerFragment();
        mFragment.setContent(content);
        mFragment.setContentID(content.getId());
        mFragment.setStartForeground(startForeground);
        mFragment.setParentContent(parentContent);
        if (parentContent != null && parentContent.getSubcontent() != null) {
            mFragment.setStreamList(parentContent.getSubcontent());
        }
        return mFragment;
    }

    /**
     * Id-only factory: the content is fetched after the service connects, mStartStream stays true
     * and there is no playlist.
     */
    public static WSSingleAudioPlayerFragment newInstance(String contentID, boolean startForeground) {
        WSSingleAudioPlayerFragment mFragment = new WSSingleAudioPlayerFragment();
        mFragment.setContentID(contentID);
        mFragment.setStartForeground(startForeground);
        return mFragment;
    }

    /**
     * Same as the id-only factory, but it can also disable autoplay and request the top padding.
     */
    public static WSSingleAudioPlayerFragment newInstance(String contentID, boolean startForeground, boolean startStream, boolean hasTopMargin) {
        WSSingleAudioPlayerFragment mFragment = new WSSingleAudioPlayerFragment();
        mFragment.setContentID(contentID);
        mFragment.setStartForeground(startForeground);
        mFragment.setStartStream(startStream);
        mFragment.setHasTopMargin(hasTopMargin);
        return mFragment;
    }

    /**
     * Sends a local "ws_view_observer" broadcast carrying ACTION_MUSIC_SERVICE after each play
     * request.
     */
    private void notifyMusicServiceObserver() {
        if (mActivity != null) {
            Intent intent = new Intent("ws_view_observer");
            intent.putExtra("action", BaseFragment.ACTION_MUSIC_SERVICE);
            mViewObserver.sendBroadcast(intent);
        }
    }

    /**
     * Plays mContent without changing the track list. It needs a network and a bound service, each
     * of which otherwise only shows a toast. The content is wrapped in a Stream whose url is
     * getContent(). The stream is (re)started only when the service is idle or holds a different
     * Stream by equals. If the same stream is already playing, only the pause icon and the bars
     * are restored.
     */
    private void play() {
        if (isAdded() && mActivity != null) {
            if (!AppUtils.isNetworkAvailable(mActivity)) {
                ToastUtils.showToast(mActivity, mActivity.getString(R.string.no_connected));
                mLoadingWheel.setVisibility(android.view.View.GONE);
            } else if (mRadioService == null) {
                ToastUtils.showToast(mActivity, mActivity.getString(R.string.reopen));
            } else {
                mActivity.setStreamList(mStreamList);
                if (mContent == null) {
                    return;
                }
                setLiked();
                mActivity.setStream(mContent);
                Stream item = new Stream();
                item.setImage(mContent.getImage());
                item.setName(mContent.getTitle());
                item.setSubname(mContent.getSubtitle());
                item.setUrl(mContent.getContent());
                updateUI();
                mRadioService.addMediaChangeListener(mOnMediaChangeListener);
                mRadioService.addMediaButtonListener(mOnMediaButtonListener);
                if (!mRadioService.isPlaying() || !mRadioService.getStream().equals(item)) {
                    mLoadingWheel.setVisibility(android.view.View.VISIBLE);
                    // From API 26 on, a service that may be started while the app is in the
                    // background has to go through startForegroundService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mActivity.startForegroundService(mIntent);
                    } else {
                        mActivity.startService(mIntent);
                    }
                    if (mStartForeground) {
                        mRadioService.play(item, mBuilder);
                    } else {
                        mRadioService.play(item);
                    }
                } else if (mRadioService.isPlaying()) {
                    ThemeUtils.setProminentIconColor(getContext(), mPlayPauseButton, R.drawable.icon_pause_filled);
                    mLoadingWheel.setVisibility(android.view.View.GONE);
                    mEqualizer.animateBars();
                } else {
                    ThemeUtils.setProminentIconColor(getContext(), mPlayPauseButton, R.drawable.ic_icon_play_filled);
                    mLoadingWheel.setVisibility(android.view.View.GONE);
                    mEqualizer.stopBars();
                }
                notifyMusicServiceObserver();
            }
        }
    }

    /**
     * Switches to another track from the list. It records the track in the activity, in
     * mActualContent and in mContent, stops the current stream and clears the playing and loading
     * flags on every entry. It then marks the new entry as loading and rewrites the notification's
     * content intent before starting the service. The content must be in mStreamList by equals:
     * indexOf returning -1 makes get(-1) throw, which playNext and playPrev swallow. Without a
     * network it only hides the wheel and shows a toast.
     */
    private void play(final Content content) {
        if (AppUtils.isNetworkAvailable(mActivity)) {
            mActivity.setStream(content);
            mActualContent = content;
            mContent = content;
            mRadioService.updateNotification(mBuilder);
            mRadioService.stopStream();
            mLoadingWheel.setVisibility(android.view.View.VISIBLE);
            for (int i = 0; i < mStreamList.size(); i++) {
                mStreamList.get(i).setPlaying(false);
                mStreamList.get(i).setLoading(false);
            }
            setLiked();
            Stream item = new Stream();
            item.setImage(mContent.getImage());
            item.setName(mContent.getTitle());
            item.setSubname(mContent.getSubtitle());
            item.setUrl(mContent.getContent());
            mRadioService.addMediaChangeListener(mOnMediaChangeListener);
            mRadioService.addMediaButtonListener(mOnMediaButtonListener);
            updateUI();
            int serverPosition = mStreamList.indexOf(mContent);
            mStreamList.get(serverPosition).setPlaying(false);
            mStreamList.get(serverPosition).setLoading(true);
            updateBuilder();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mActivity.startForegroundService(mIntent);
            } else {
                mActivity.startService(mIntent);
            }
            if (mStartForeground) {
                mRadioService.play(item, mBuilder);
            } else {
                mRadioService.play(item);
            }
            notifyMusicServiceObserver();
        } else {
            try {
                mLoadingWheel.setVisibility(android.view.View.GONE);
                Toast.makeText(mActivity, getString(R.string.no_connected), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Steps forward and wraps around. With 3 entries and the current one at index 2, position 3 is
     * not below 3, so index 0 plays. If the current content is not found, -1 becomes 0 and the
     * first entry plays. A null or empty list throws inside the try, and nothing happens.
     */
    private void playNext() {
        try {
            int position;
            if (mEqualizer != null) {
                mEqualizer.stopBars();
            }
            position = mStreamList.indexOf(mContent);
            position++;
            if (position < mStreamList.size()) {
                play(mStreamList.get(position));
            } else {
                play(mStreamList.get(0));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Compares the service's stream url with the content url. Only a playing service holding the
     * same url is stopped. Any other case goes to play(), which either starts this stream,
     * replacing another one, or just refreshes the UI.
     */
    private void playPause() {
        try {
            boolean equalContent = false;
            if (mRadioService != null && mRadioService.getStream() != null && mRadioService.getStream().getUrl().equals(mContent.getContent())) {
                equalContent = true;
            }
            if (mRadioService != null && mRadioService.isPlaying() && equalContent) {
                stop();
                if (mEqualizer != null) {
                    mEqualizer.stopBars();
                }
                ThemeUtils.setProminentIconColor(getContext(), mPlayPauseButton, R.drawable.ic_icon_play_filled);
            } else {
                play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps back and wraps around. From index 0, position -1 selects the last entry, size - 1. A
     * content missing from the list gives -2, which also plays the last entry.
     */
    private void playPrev() {
        try {
            int position;
            if (mEqualizer != null) {
                mEqualizer.stopBars();
            }
            position = mStreamList.indexOf(mContent);
            position--;
            if (position >= 0) {
                play(mStreamList.get(position));
            } else {
                play(mStreamList.get(mStreamList.size() - 1));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reloads the parent's groups and replaces mStreamList with the returned subcontent. The list
     * is sorted only when a session is active, again falling back to "title ASC" without a parent.
     * The entry with the same id as mContent becomes the new mContent, so its like state updates
     * the heart. mUpdateStreamList is not touched.
     */
    private void pullContent() {
        try {
            androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
            params.put("id", mParentContent.getId());
            params.put("type", "audiostreams");
            WsApi.pullContentGroups(getContext(), params, new RequestManager.SimpleCallback<Content>() {
                @Override
                public void onError(Throwable exception) {
                    if (exception != null) {
                        GntLog.e(TAG, exception);
                    }
                }

                @Override
                public void onSuccess(Content content) {
                    mStreamList = content.getSubcontent();
                    SessionManager instance = SessionManager.getInstance();
                    if (instance != null && instance.isSessionActive()) {
                        String orderBy;
                        if (mParentContent == null) {
                            orderBy = "title ASC";
                        } else {
                            orderBy = mParentContent.getORDERBY();
                        }
                        Collections.sort(mStreamList, new ContentComparator(orderBy));
                    }
                    if (mActivity != null) {
                        mActivity.setStreamList(mStreamList);
                    }
                    for (Content current : mStreamList) {
                        if (current.getId().equals(mContent.getId())) {
                            mContent = current;
                            setLiked();
                        }
                    }
                }
            }, "wsaudioplayer");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blurs the cover into the background with the picasso-transformations BlurTransformation,
     * using radius 10 and sampling 5. It is skipped when there is no content or image, or the
     * fragment is detached.
     */
    private void setBackgroundImage() {
        if (mContent != null && !mContent.getImage().isEmpty() && getContext() != null) {
            Picasso.get().load(mContent.getImage())
                    .transform(new jp.wasabeef.picasso.transformations.BlurTransformation(getContext(), 10, 5))
                    .into(mImageBackground, null);
        }
    }

    /**
     * isLiked() equal to 1 shows the filled heart; any other value, or no content, shows the
     * outline.
     */
    private void setLiked() {
        if (getContext() != null) {
            int drawable;
            if (mContent != null && mContent.isLiked() == 1) {
                drawable = R.drawable.heart;
            } else {
                drawable = R.drawable.heart_o;
            }
            ThemeUtils.setIconColor(getContext(), mButtonLike, drawable);
        }
    }

    private void setViewModelObserver() {
        androidx.fragment.app.FragmentActivity activity = mActivity;
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        mViewModel = new ViewModelProvider(activity.getViewModelStore(), factory).get(ContentListViewModel.class);
        MutableLiveData<ArrayList<Content>> contentListLiveData = new MutableLiveData<>();
        contentListLiveData.setValue(mStreamList);
        mViewModel.setContentList(contentListLiveData);
        Observer contentListObserver = new Observer<ArrayList<Content>>() {
            @Override
            public void onChanged(ArrayList<Content> contents) {
                GntLog.i(TAG, "List is: " + contents.toString());
            }
        };
        mViewModel.getContentList().observe(mActivity, contentListObserver);
    }

    /**
     * Maps the seek bar onto STREAM_MUSIC: its max is the stream's max volume and its progress the
     * current one, for example 7 of 15. Moving it sets the volume with flags 0, so no system
     * volume panel appears. Programmatic setProgress calls from VolumeChangeObserver also reach
     * onProgressChanged and write the same value back.
     */
    private void setupVolumeControl() {
        mVolumeControl = (GNTSeekBar) mView.findViewById(R.id.seekBar);
        audioManager = (android.media.AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            int maxVolume = audioManager.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC);
            int currentVolume = audioManager.getStreamVolume(android.media.AudioManager.STREAM_MUSIC);
            mVolumeControl.setMax(maxVolume);
            mVolumeControl.setProgress(currentVolume);
            mVolumeControl.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                    audioManager.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, progress, 0);
                }

                @Override
                public void onStartTrackingTouch(android.widget.SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(android.widget.SeekBar seekBar) {

                }
            });
        }
    }

    private void stop() {
        mRadioService.stop();
    }

    /**
     * Lock-screen variant of play(Content): it records the content and refreshes the flags, like
     * state and UI without stopping or starting playback. It also works with a null list or a
     * content that is not in it.
     */
    private void update(Content content) {
        mActivity.setStream(content);
        mContent = content;
        for (int i = 0; mStreamList != null && i < mStreamList.size(); i++) {
            mStreamList.get(i).setPlaying(false);
            mStreamList.get(i).setLoading(false);
        }
        setLiked();
        Stream item = new Stream();
        item.setImage(mContent.getImage());
        item.setName(mContent.getTitle());
        item.setSubname(mContent.getSubtitle());
        item.setUrl(mContent.getContent());
        if (mRadioService != null) {
            mRadioService.addMediaChangeListener(mOnMediaChangeListener);
        }
        updateUI();
        // The same rule applies as in play(Content): the content must match an entry of
        // mStreamList by equals to be marked loading. Content from onActivityResult is rebuilt from
        // JSON, so it only matches if Content equality holds for a separate instance.
        int serverPosition = mStreamList == null ? -1 : mStreamList.indexOf(mContent);
        if (serverPosition >= 0) {
            mStreamList.get(serverPosition).setPlaying(false);
            mStreamList.get(serverPosition).setLoading(true);
        }
    }

    /**
     * Rewrites the activity's intent with the current content as JSON. FLAG_UPDATE_CURRENT with
     * request code 0 makes the existing PendingIntent take the new extras, so tapping the
     * notification reopens with the latest track.
     */
    private void updateBuilder() {
        android.content.Intent intent = mActivity.getIntent();
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(ACTION_OPEN_WS_SINGLE_PLAYER_NEW_WINDOW);
        intent.putExtra("content", new Gson().toJson(mContent));
        android.app.PendingIntent contentIntent = android.app.PendingIntent.getActivity(mActivity, 0, intent, android.app.PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);
    }

    /**
     * Refreshes the texts, the background and the cover, then reports ACTION_UPDATE with the
     * content to the activity. When the bound service is idle, the play icon and frozen bars are
     * forced.
     */
    private void updateUI() {
        if (mContent != null) {
            mStreamTitle.setText(mContent.getTitle());
            mStreamInfo.setText(mContent.getSubtitle());
            setBackgroundImage();
            if (!mContent.getImage().isEmpty()) {
                Picasso.get().load(mContent.getImage())
                        .into(mStreamImage, new com.squareup.picasso.Callback() {
                            @Override
                            public void onError(Exception ex) {

                            }

                            @Override
                            public void onSuccess() {
                            }
                        });
            }
            mActivity.onFragmentActionCallback(WSBaseActivity.ACTION_UPDATE, "wssingleradioplayer", mContent);
        }
        if (mRadioService != null && !mRadioService.isPlaying()) {
            try {
                mEqualizer.stopBars();
                ThemeUtils.setProminentIconColor(getContext(), mPlayPauseButton, R.drawable.ic_icon_play_filled);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only LOCKSCREEN results are handled. The content comes back as a JSON extra and is applied
     * with update. The "exit_lockscreen_frag_act" extra also sends the task to the back and
     * records the content through onBackPressed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        switch (requestCode) {
            case WSBaseActivity.LOCKSCREEN:
                if (data != null) {
                    Content content = new Gson().fromJson(data.getStringExtra("content"), Content.class);
                    if (content != null) {
                        update(content);
                        if (data.hasExtra("exit_lockscreen_frag_act")) {
                            mActivity.moveTaskToBack(true);
                            onBackPressed();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Only records the current content statically; nothing is popped or closed here.
        WSSingleAudioPlayerFragment.mActualContent = mContent;
    }

    /**
     * Calling onCreateView again reassigns every view field, swaps the volume observer and creates
     * a fresh mBuilder. The service is not bound a second time while isMusicServiceBound is set.
     */
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-inflate the layout for the new configuration
        android.view.ViewGroup group = (android.view.ViewGroup) getView();
        if (group != null) {
            group.removeAllViewsInLayout();
            mView = onCreateView(mActivity.getLayoutInflater(), group, null);
            group.addView(mView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = DefaultSettings.getInstance();
        mViewObserver = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(mActivity);
    }

    /**
     * All view setup runs in one try block. Any exception prints the trace and returns the
     * partially wired view, skipping both the volume control and the service bind.
     */
    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_singleaudioplayer, container, false);
        int mColor;
        try {
            mBackground = (RelativeLayout) mView.findViewById(R.id.single_audio_player_layout);
            mImageBackground = (ImageView) mView.findViewById(R.id.image_background);
            mStreamImage = (ImageView) mView.findViewById(R.id.radio_image);
            mStreamInfo = (TextView) mView.findViewById(R.id.stream_info);
            mStreamTitle = (TextView) mView.findViewById(R.id.stream_title);
            mStreamTitle.setSelected(true);
            mStreamInfo.setSelected(true);
            mPlayPauseButton = (ImageView) mView.findViewById(R.id.play_pause);
            mLoadingWheel = (ProgressWheel) mView.findViewById(R.id.loading_wheel);
            mButtonLike = (ImageView) mView.findViewById(R.id.button_like);
            mButtonNext = (ImageView) mView.findViewById(R.id.next);
            mButtonPrev = (ImageView) mView.findViewById(R.id.previous);
            mVolumeUp = (ImageView) mView.findViewById(R.id.volume_up);
            mVolumeLow = (ImageView) mView.findViewById(R.id.volume_low);
            mButtonNext.setOnClickListener(mOnNextButtonClickListener);
            mButtonPrev.setOnClickListener(mOnPrevButtonClickListener);
            ThemeUtils.setIconColor(getContext(), mButtonLike, R.drawable.heart_o);
            ThemeUtils.setIconColor(getContext(), mButtonPrev, R.drawable.ic_icon_previous_filled);
            ThemeUtils.setIconColor(getContext(), mButtonNext, R.drawable.ic_icon_forward_filled);
            ThemeUtils.setIconColor(getContext(), mVolumeUp, R.drawable.ic_icon_volume_up);
            ThemeUtils.setIconColor(getContext(), mVolumeLow, R.drawable.ic_icon_volume_low);
            ThemeUtils.setProminentIconColor(getContext(), mPlayPauseButton, R.drawable.ic_icon_play_filled);
            mColor = androidx.core.content.res.ResourcesCompat.getColor(mActivity.getResources(), R.color.BlackTransparentAA, null);
            mOverlay = (RelativeLayout) mView.findViewById(R.id.background_overlay);
            mEqualizer = (EqualizerView) mView.findViewById(R.id.GNTEqualizerView);
            mEqualizer.setBarColor(Color.WHITE);
            mEqualizer.animateBars();
            mEqualizer.stopBars();
            if (mSettings != null) {
                mStyle = mSettings.getSettings().getStyle();
                if (mHasTopMargin && getContext() != null) {
                    mView.setPadding(0, mSettings.getTopMargin(getContext()), 0, 0);
                }
            }
            if (mStyle != null) {
                // BLACK hides the image background, uses a gradient and the dark overlay. WHITE
                // and LIGHT use a light overlay and theme the texts, bars and wheel. Any other
                // scheme keeps the dark overlay.
                if (mStyle.getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK)) {
                    mImageBackground.setVisibility(android.view.View.GONE);
                    GradientBackground background = new GradientBackground(mActivity);
                    mBackground.setBackground(background);
                    mOverlay.setBackgroundColor(mColor);
                } else if (mStyle.getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE) ||
                        mStyle.getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT)) {
                    mColor = androidx.core.content.res.ResourcesCompat.getColor(mActivity.getResources(), R.color.WhiteTransparent99, null);
                    mOverlay.setBackgroundColor(mColor);
                    ThemeUtils.setTitleTextColor(mStreamTitle);
                    ThemeUtils.setSubTitleTextColor(mStreamInfo);
                    mEqualizer.setBarColor(mStyle.getColors().getPrimary_text_color());
                    mLoadingWheel.setBarColor(mStyle.getColors().getPrimary_color());
                } else {
                    mOverlay.setBackgroundColor(mColor);
                }
            }
            mButtonLike.setOnClickListener(v -> checkSession());
            // An observer left from an earlier onCreateView, such as after a configuration change,
            // is unregistered first, so only one stays registered.
            if (mVolumeObserver != null) {
                mActivity.getContentResolver().unregisterContentObserver(mVolumeObserver);
            }
            mVolumeObserver = new VolumeChangeObserver(mActivity);
            // Any change under Settings.System, including descendant URIs, triggers onChange,
            // which reads the music volume again.
            mActivity.getContentResolver().registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, mVolumeObserver);
            mPlayPauseButton.setOnClickListener(mOnPlayPauseButtonClickListener);
            mBuilder = new NotificationCompat.Builder(mActivity, AUDIO_NOTIFY_CHANNEL);
            android.content.Intent intent = mActivity.getIntent();
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction(ACTION_OPEN_WS_SINGLE_PLAYER_NEW_WINDOW);
            // For id-only instances mContent is still null here, and Gson writes the literal JSON
            // "null" as the extra.
            intent.putExtra("content", new Gson().toJson(mContent));
            android.app.PendingIntent contentIntent = android.app.PendingIntent.getActivity(mActivity, 0, intent, android.app.PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(contentIntent);
            mBuilder.setSmallIcon(R.drawable.ic_icon_radio_notification);
            mBuilder.setOngoing(true);
            // mStyle must be non-null at this point. Without settings or a style this throws, and
            // the catch returns before setupVolumeControl and the service bind.
            mBuilder.setColor(mStyle.getColors().getPrimary_color());
            WSBaseActivity.BUILDER = mBuilder;
            setupVolumeControl();
        } catch (Exception e) {
            e.printStackTrace();
            return mView;
        }
        try {
            // BIND_AUTO_CREATE creates the service if it is not running. The flag keeps
            // bindService's result, so a failed bind is tried again in onResume.
            if (!isMusicServiceBound) {
                mIntent = new Intent(mActivity, GNTAudioService.class);
                isMusicServiceBound = mActivity.bindService(mIntent, musicConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
        }
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The observer registered in onCreateView is released here.
        if (mActivity != null) {
            if (mVolumeObserver != null) {
                // Unregistered from the activity that registered it.
                mActivity.getContentResolver().unregisterContentObserver(mVolumeObserver);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skipped once the fragment is detached. Exceptions from unbindService are swallowed and
        // leave the flag unchanged.
        if (isAdded() && mActivity != null) {
            try {
                if (isMusicServiceBound) {
                    // The connection is released on every pause while marked bound and bound again
                    // in onResume.
                    mActivity.unbindService(musicConnection);
                    isMusicServiceBound = false;
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // mIntent is set only after onCreateView reaches the bind, so a resume before that
            // does nothing.
            if (!isMusicServiceBound && mIntent != null && mActivity != null) {
                isMusicServiceBound = mActivity.bindService(mIntent, musicConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Marks the screen active and registers the button listener again on an already bound service.
     * An idle service also resets the icon and bars.
     */
    @Override
    public void onStart() {
        super.onStart();
        isActive = true;
        try {
            if (mRadioService != null) {
                mRadioService.addMediaButtonListener(mOnMediaButtonListener);
                if (!mRadioService.isPlaying()) {
                    mEqualizer.stopBars();
                    ThemeUtils.setProminentIconColor(getContext(), mPlayPauseButton, R.drawable.ic_icon_play_filled);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        if (isAdded() && mActivity != null) {
            try {
                // When Google app indexing is enabled and the content has a non-empty deeplink
                // path, a Firebase user action is started for it. Failures are ignored.
                if (mSettings != null && mContent != null && mSettings.getAppstores().getAndroid().isEnable_google_app_indexing()
                        && !mContent.getDeeplink_path().equals("")) {
                    com.google.firebase.appindexing.FirebaseUserActions.getInstance().start(Content.getAction(mSettings, mContent));
                }
            } catch (Exception e) {
            }
        }
        // Cleared before super.onStop.
        isActive = false;
        super.onStop();
    }

    /**
     * Also stores the content in the static WSBaseActivity.STREAM.
     */
    public void setContent(Content content) {
        WSBaseActivity.STREAM = content;
        this.mContent = content;
    }

    public void setContentID(String contentID) {
        this.mContentID = contentID;
    }

    public void setHasTopMargin(boolean mHasTopMargin) {
        this.mHasTopMargin = mHasTopMargin;
    }

    public void setParentContent(Content content) {
        this.mParentContent = content;
    }

    public void setStartForeground(boolean startForeground) {
        this.mStartForeground = startForeground;
    }

    public void setStartStream(boolean mStartStream) {
        this.mStartStream = mStartStream;
    }

    /**
     * mStreamList keeps the caller's list object, so the playing and loading flags are set on the
     * caller's own entries. The same entries are appended to mUpdateStreamList. A null list makes
     * addAll throw a NullPointerException; newInstance only passes a non-null subcontent.
     */
    public void setStreamList(ArrayList<Content> list) {
        this.mStreamList = list;
        this.mUpdateStreamList.addAll(list);
    }

    /**
     * Keeps the volume seek bar in line with volume changes made outside it. Its Handler is
     * created on the constructing thread, which is the thread running onCreateView, so onChange is
     * delivered on that thread's looper.
     */
    class VolumeChangeObserver extends android.database.ContentObserver {
        private android.media.AudioManager audioManager;

        VolumeChangeObserver(Context context) {
            super(new android.os.Handler());
            audioManager = (android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        /**
         * Reads the current music volume and moves the seek bar to it. This also fires the bar's
         * listener, which sets the same volume again. It is skipped while either object is
         * missing.
         */
        @Override
        public void onChange(boolean selfChange) {
            if (audioManager != null && mVolumeControl != null) {
                int currentVolume = audioManager.getStreamVolume(android.media.AudioManager.STREAM_MUSIC);
                mVolumeControl.setProgress(currentVolume);
            }
        }
    }
}
