/*
 * Runs a media player that shows above the keyguard: the current item and an optional playlist
 * arrive as Gson JSON extras, and the on-screen and media-button controls drive a bound
 * GNTAudioService. onCreate decodes the extras, inflates the layout and wires the views. onResume
 * binds the service, and the connection callback stores it and registers the listeners, so play,
 * next and previous have no effect until that callback has run. Listener callbacks from the
 * service update the play icon, the loading wheel, the subtitle and the shared notification
 * builder. A left-to-right swipe on the unlock area unbinds, returns a result intent describing
 * the current item and finishes, while a content observer keeps the volume bar in step with the
 * system music volume.
 */
package com.ixlelio.wsutils.lockscreen;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.Html;
import android.view.InflateException;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.palette.graphics.Palette;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.audio.GNTAudioService;
import com.ixlelio.gntutils.audio.Stream;
import com.ixlelio.gntutils.audio.StreamInfo;
import com.ixlelio.gntutils.audio.StreamPlayer;
import com.ixlelio.gntutils.widgets.GNTSeekBar;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.base.WSWorldShaking;
import com.ixlelio.wsutils.billing.BillingResult;
import com.ixlelio.wsutils.fragments.WSSingleAudioPlayerFragment;
import com.ixlelio.wsutils.objects.Content;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class WSLockScreenActivity extends WSBaseActivity {

    /**
     * Extra key set to true on the result intent when the WSWorldShaking screen is in the
     * background and the single audio player fragment is not active.
     */
    public static final String EXIT_LOCK_SCREEN = "exit_lockscreen";
    /**
     * Extra key set to true on the result intent when WSFragmentActivity is in the background.
     */
    public static final String EXIT_LOCK_SCREEN_FRAG_ACT = "exit_lockscreen_frag_act";
    private static final String TAG = "com.ixlelio.wsutils.lockscreen.WSLockScreenActivity";
    /**
     * Minimum horizontal travel, in pixels as reported by MotionEvent.getX, for a touch on the
     * unlock area to count as a swipe.
     */
    static final int MIN_DISTANCE = 50;

    private View mView;
    private RelativeLayout mBackground;

    private LinearLayout mUnLockSwiper;
    private TextView mTitle, mSubTitle;
    private ImageView mImage, mPlayPauseButton, mPlayNext, mPlayPrevious, mVolumeUp, mVolumeLow,
            mArrow1, mArrow2, mArrow3;

    /**
     * X positions of the last ACTION_DOWN and ACTION_UP on the unlock area; only their difference
     * is used.
     */
    private float downX, upX;

    private ProgressWheel mLoadingWheel;
    private GNTAudioService mRadioService;
    /**
     * Item currently shown and played; replaced by playNext and playPrev, and copied to
     * WSFragmentActivity.STREAM when the screen is left.
     */
    private Content mContent;
    /**
     * Optional playlist decoded from the content_list extra; when it is null or empty, initPlayer
     * hides the next and previous buttons.
     */
    private ArrayList<Content> mStreamList;
    private WSBaseActivity mActivity;

    private DefaultSettings mSettings;
    private DefaultSettings.Style mStyle;

    /**
     * True from onServiceConnected until an unbind or a disconnect; it prevents a second bind and
     * an unbind of a connection that is not bound.
     */
    private boolean isMusicServiceBound;
    private VolumeObserver mVolumeObserver;
    private AudioManager mAudioManager;
    private GNTSeekBar mVolumeControl;
    /**
     * Notification builder taken from the inherited BUILDER field; every change made to it is
     * pushed to the service and stored back into BUILDER.
     */
    private NotificationCompat.Builder mBuilder;
    private Window mWindow;
    /**
     * Holds a strong reference to the Picasso target, because Picasso keeps targets only weakly
     * and the anonymous target could otherwise be collected before the image arrives.
     */
    private Target mImageTarget;

    /**
     * Only the WHITE and LIGHT color schemes change anything: title colors, a wheel color taken
     * from the primary style color, and a translucent white background; other schemes keep the
     * layout defaults. mStyle serves only as a null guard, and the scheme itself is read again
     * from the settings.
     */
    private void applyColorScheme() {

        if (mStyle != null) {

            DefaultSettings.ColorScheme color_scheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();

            if (color_scheme.equals(DefaultSettings.ColorScheme.WHITE) || color_scheme.equals(DefaultSettings.ColorScheme.LIGHT)) {

                int primary_color_trans = ResourcesCompat.getColor(getResources(), R.color.WhiteTransparent99, null);

                ThemeUtils.setTitleTextColor(mTitle);
                ThemeUtils.setSubTitleTextColor(mSubTitle);
                mLoadingWheel.setBarColor(mStyle.getColors().getPrimary_color());
                mBackground.setBackgroundColor(primary_color_trans);

            }
        }
    }

    /**
     * Decodes the item and the playlist from JSON extras. A missing content extra makes fromJson
     * return null, so the activity finishes, but finish only schedules the close and onCreate
     * still goes on to inflate and wire the views. Parse exceptions are printed and swallowed,
     * which leaves the fields as they were.
     */
    private void getAudios() {

        try {

            Intent intent = getIntent();

            if (intent != null) {

                mContent = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                java.lang.reflect.Type contentListType = new TypeToken<List<Content>>() {
                }.getType();
                mStreamList = (new Gson().fromJson(intent.getStringExtra("content_list"), contentListType));

                mBuilder = BUILDER;

                if (mContent == null) {
                    finish();
                }

            } else {
                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Binds the service if it is not bound yet; binding is asynchronous, so mRadioService stays
     * null until musicConnection fires. Without a network it shows a toast and hides the wheel.
     * With a network it hides next and previous for an empty playlist, sets the pause icon and
     * fills the views through initUI. Exceptions are ignored.
     */
    private void initPlayer() {

        try {

            if (!isMusicServiceBound) {
                Intent intent = new Intent(mActivity, GNTAudioService.class);
                mActivity.bindService(intent, musicConnection, Context.BIND_AUTO_CREATE);
            }

            if (AppUtils.isNetworkAvailable(mActivity)) {

                if (mStreamList == null || mStreamList.size() <= 0) {
                    mPlayPrevious.setVisibility(View.GONE);
                    mPlayNext.setVisibility(View.GONE);
                }
                if (mContent != null) {
                    final Stream stream = new Stream();
                    stream.setImage(mContent.getImage());
                    stream.setName(mContent.getTitle());
                    stream.setUrl(mContent.getContent());

                    ThemeUtils.setProminentIconColor(mActivity, mPlayPauseButton,
                            R.drawable.icon_pause_filled);

                    initUI();
                } else
                    ToastUtils.showToast(mActivity, mActivity.getString(R.string.reopen));
            } else {
                ToastUtils
                        .showToast(mActivity, mActivity.getString(R.string.no_connected));
                mLoadingWheel.setVisibility(View.GONE);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Fills the title and subtitle, tints the control icons, and loads the item image with
     * Picasso; when the bitmap arrives it is shown, and a Palette built from it paints the root
     * view.
     */
    private void initUI() {

        try {

            mTitle.setText(mContent.getTitle());
            mSubTitle.setText(mContent.getSubtitle());

            ThemeUtils.setIconColor(this, mPlayNext, R.drawable.ic_icon_forward_filled);
            ThemeUtils.setIconColor(this, mPlayPrevious, R.drawable.ic_icon_previous_filled);

            ThemeUtils.setIconColor(this, mVolumeUp, R.drawable.ic_icon_volume_up);
            ThemeUtils.setIconColor(this, mVolumeLow, R.drawable.ic_icon_volume_low);

            ThemeUtils.setIconColor(this, mArrow1, R.drawable.ic_icon_next);
            ThemeUtils.setIconColor(this, mArrow2, R.drawable.ic_icon_next);
            ThemeUtils.setIconColor(this, mArrow3, R.drawable.ic_icon_next);

            Picasso.get().load(mContent.getImage()).into(mImageTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                    if (mImage != null)
                        mImage.setImageBitmap(bitmap);

                    Palette.Builder builder = Palette.from(bitmap);
                    // gradient background from the image colors
                    builder.generate(palette -> {
                        try {
                            GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
                            // The palette is generated asynchronously; the gradient runs from the
                            // dominant color at the top to the dark muted color at the bottom,
                            // falling back to black and white when a swatch is missing.
                            int[] colors = new int[2];
                            colors[0] = palette.getDominantColor(Color.BLACK);
                            colors[1] = palette.getColorForTarget(androidx.palette.graphics.Target.DARK_MUTED, Color.WHITE);
                            GradientDrawable gradient = new GradientDrawable(orientation, colors);
                            gradient.setCornerRadius(0.0F);
                            mView.setBackground(gradient);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    });
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    // On failure, and before loading, the error or placeholder drawable is set as
                    // the image view's background, not as its bitmap.
                    if (mImage != null)
                        mImage.setBackground(errorDrawable);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    if (mImage != null)
                        mImage.setBackground(placeHolderDrawable);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves the lock screen. The service is unbound first so this activity drops its connection.
     * The intent built here is not started; it is passed to setResult and carries the item as
     * JSON, the origin type, the open_player action and the exit flags. The item is also stored in
     * WSFragmentActivity.STREAM before finishing.
     */
    private void onLeftToRightSwipe() {

        if (mActivity != null) {
            try {
                if (isMusicServiceBound) {
                    mActivity.unbindService(musicConnection);
                    isMusicServiceBound = false;
                }

            } catch (Exception e) {
            }
        }

        Intent intent = new Intent(this, WSWorldShaking.class);

        if (mContent != null) {

            intent.putExtra("content", new Gson().toJson(mContent));
            intent.putExtra("origin_data_type", "content");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction("open_player");

            Bundle bundle = new Bundle();
            // Each flag is put on the intent directly and again through the shared bundle;
            // putExtras merges the bundle, so when both conditions hold the second call repeats
            // the first key next to the second.
            if (WSWorldShaking.isInBackground && !WSSingleAudioPlayerFragment.isActive) {
                intent.putExtra(EXIT_LOCK_SCREEN, true);
                bundle.putBoolean(EXIT_LOCK_SCREEN, true);
                intent.putExtras(bundle);
            }

            if (WSFragmentActivity.isInBackground) {
                intent.putExtra(EXIT_LOCK_SCREEN_FRAG_ACT, true);
                bundle.putBoolean(EXIT_LOCK_SCREEN_FRAG_ACT, true);
                intent.putExtras(bundle);
            }

        }

        setResult(Activity.RESULT_OK, intent);

        WSFragmentActivity.STREAM = mContent;
        finish();
    }

    /**
     * Does nothing until mRadioService is connected. Always stops the current stream first, then
     * shows the loading wheel until a listener callback hides it.
     */
    private void play() {

        if (mRadioService == null)
            return;

        if (AppUtils.isNetworkAvailable(mActivity)) {

            mRadioService.stopStream();
            mLoadingWheel.setVisibility(View.VISIBLE);

            // A fresh Stream is built from the item on each call, and the comparison below relies
            // on Stream.equals to tell whether the service already plays this item.
            if (mContent != null) {

                final Stream stream = new Stream();
                stream.setImage(mContent.getImage());
                stream.setName(mContent.getTitle());
                stream.setSubname(mContent.getSubtitle());
                stream.setUrl(mContent.getContent());

                mRadioService.addMediaChangeListener(mOnMediaChangeListener);
                mRadioService.addMediaButtonListener(mOnMediaButtonListener);

                initUI();

                // If the service is already playing an equal stream, only the icon and the wheel
                // are updated. Otherwise the service is started so that it outlives the binding,
                // and play hands it the stream and the notification builder.
                if (mRadioService != null && mRadioService.isPlaying() && mRadioService.getStream().equals(stream)) {
                    if (mRadioService.isPlaying()) {
                        ThemeUtils.setProminentIconColor(mActivity, mPlayPauseButton,
                                R.drawable.icon_pause_filled);
                        mLoadingWheel.setVisibility(View.GONE);
                    } else {
                        ThemeUtils.setProminentIconColor(mActivity, mPlayPauseButton,
                                R.drawable.ic_icon_play_filled);
                        mLoadingWheel.setVisibility(View.GONE);
                    }
                } else {

                    // starting radio service
                    Intent intent = new Intent(mActivity, GNTAudioService.class);
                    // From API 26 the service is started with startForegroundService, which
                    // expects the service to call startForeground shortly afterwards.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mActivity.startForegroundService(intent);
                    } else {
                        mActivity.startService(intent);
                    }
                    mLoadingWheel.setVisibility(View.VISIBLE);

                    mRadioService.play(stream, mBuilder);
                }

            } else
                ToastUtils.showToast(mActivity, mActivity.getString(R.string.reopen));

        } else {
            ToastUtils
                    .showToast(mActivity, mActivity.getString(R.string.no_connected));
            mLoadingWheel.setVisibility(View.GONE);
        }
    }

    /**
     * Moves to the following playlist item and wraps to the first. Example: with size 3 and
     * current index 2 the next index is 3, which is not below 3, so index 0 plays. An item that is
     * not in the list gives index -1, so index 0 plays. A null list throws, and the exception is
     * silently ignored.
     */
    private void playNext() {

        try {

            int current_index = mStreamList.indexOf(mContent);
            int next_index_to_play = current_index + 1;

            if (next_index_to_play < mStreamList.size()) {
                mContent = mStreamList.get(next_index_to_play);
                play();
            } else {
                mContent = mStreamList.get(0);
                play();
            }

        } catch (Exception e) {
        }

    }

    /**
     * A playing service is stopped; otherwise play starts the current item, which does nothing
     * while the service is not yet connected.
     */
    private void playPause() {

        if (mRadioService != null && mRadioService.isPlaying())
            mRadioService.stop();
        else
            play();
    }

    /**
     * Moves to the previous item and wraps to the last. Example: with size 3 and current index 0
     * the result is -1, so index 2 plays; an item that is not in the list gives -2 and also lands
     * on the last item. Exceptions, for instance from a null or empty list, are swallowed.
     */
    private void playPrev() {

        try {

            int current_index = mStreamList.indexOf(mContent);
            int next_index_to_play = current_index - 1;

            if (next_index_to_play >= 0) {
                mContent = mStreamList.get(next_index_to_play);
                play();
            } else {
                mContent = mStreamList.get(mStreamList.size() - 1);
                play();
            }

        } catch (Exception e) {
        }

    }

    /**
     * Looks up the views under the lock_screen root, wires the swipe, the buttons and the volume
     * bar, then applies the theme colors. It needs mSettings and mActivity to be set already. A
     * failure partway leaves the later fields null and is only printed.
     */
    private void setupUI() {

        try {
            mView = findViewById(R.id.lock_screen);

            mBackground = (RelativeLayout) findViewById(R.id.background);

            mImage = (ImageView) mView
                    .findViewById(R.id.lock_screen_image);
            mPlayPauseButton = (ImageView) mView
                    .findViewById(R.id.lock_screen_play_pause);

            mPlayNext = (ImageView) mView
                    .findViewById(R.id.play_next);

            mPlayPrevious = (ImageView) mView
                    .findViewById(R.id.play_previous);

            mLoadingWheel = (ProgressWheel) mView.findViewById(R.id.lock_screen_loading_wheel);

            mVolumeUp = (ImageView) mView.findViewById(R.id.volume_up);
            mVolumeLow = (ImageView) mView.findViewById(R.id.volume_low);

            mArrow1 = (ImageView) mView.findViewById(R.id.arrow_1);
            mArrow2 = (ImageView) mView.findViewById(R.id.arrow_2);
            mArrow3 = (ImageView) mView.findViewById(R.id.arrow_3);

            mUnLockSwiper = (LinearLayout) mView.findViewById(R.id.unlock_area);

            mUnLockSwiper.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {

                        // ACTION_DOWN has to return true so the view keeps receiving this gesture
                        // and gets the matching ACTION_UP.
                        case MotionEvent.ACTION_DOWN: {
                            downX = event.getX();
                            return true;
                        }

                        case MotionEvent.ACTION_UP: {
                            upX = event.getX();

                            // A negative deltaX means the finger moved right. Example: down at 100
                            // and up at 220 gives -120, whose magnitude beats 50, so the screen
                            // unlocks; a right-to-left swipe of the same size is ignored.
                            float deltaX = downX - upX;

                            if (Math.abs(deltaX) > MIN_DISTANCE) {

                                // left to right swipe (return)
                                if (deltaX < 0)
                                    onLeftToRightSwipe();
                            }

                            return true;
                        }

                        default:
                            return false;
                    }
                }
            });

            mPlayPauseButton.setOnClickListener(mOnPlayPauseButtonClickListener);

            setupVolumeControl();

            mTitle = (TextView) mView
                    .findViewById(R.id.lock_screen_stream_title);
            mSubTitle = (TextView) mView
                    .findViewById(R.id.lock_screen_stream_info);

            // Selecting the text views lets marquee ellipsizing scroll their text.
            mTitle.setSelected(true);
            mSubTitle.setSelected(true);

            // mStyle has to be set before applyColorScheme below, which does nothing when it is
            // null.
            mStyle = mSettings.getSettings().getStyle();

            mPlayNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playNext();
                }
            });
            mPlayPrevious.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playPrev();
                }
            });

            ThemeUtils.colorizeStatusBar(this);
            applyColorScheme();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales the seek bar to the device's music stream range and starts it at the current level.
     * Every progress change sets the music volume with flags 0, so no system volume panel appears.
     */
    private void setupVolumeControl() {

        mVolumeControl = (GNTSeekBar) mView.findViewById(R.id.lock_screen_seekBar);

        // Get instance of audio manger to control device volume
        mAudioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null) {

            // Set max volume of device
            int maxVolume = mAudioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Get the current volume
            final int currentVolume = mAudioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);

            mVolumeControl.setMax(maxVolume);
            mVolumeControl.setProgress(currentVolume);

            mVolumeControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar arg0) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // Set the volume of device via its audio manager
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            progress, 0);
                }
            });
        }
    }

    /**
     * Stops only while playing, so pause or stop buttons pressed with nothing playing have no
     * effect.
     */
    private void stop() {
        if (mRadioService != null && mRadioService.isPlaying())
            mRadioService.stop();
    }

    /**
     * Called from onResume; mView is null if setupUI failed to find the root, and then the service
     * is not bound here.
     */
    public void initLockScreen() {

        if (mView != null)
            initPlayer();
    }

    //StreamPlayer listener used to update the player UI
    private StreamPlayer.PlayerListener mOnMediaChangeListener = new StreamPlayer.PlayerListener() {
        @Override
        public void onStart() {
            try {
                ThemeUtils.setProminentIconColor(mActivity, mPlayPauseButton, R.drawable.icon_pause_filled);
                mLoadingWheel.setVisibility(View.GONE);
                hasLockScreen = true;
                // The notification text follows the player state, and the updated builder is saved
                // back to BUILDER so it carries the latest text.
                if (mBuilder != null) {
                    mBuilder.setContentText(mActivity.getString(R.string.playing));
                    mRadioService.updateNotification(mBuilder);
                    BUILDER = mBuilder;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStop() {

            ThemeUtils.setProminentIconColor(mActivity, mPlayPauseButton, R.drawable.ic_icon_play_filled);
            mLoadingWheel.setVisibility(View.GONE);
            hasLockScreen = false;
        }

        @Override
        public void onPause() {
            try {
                ThemeUtils.setProminentIconColor(mActivity, mPlayPauseButton, R.drawable.ic_icon_play_filled);
                mLoadingWheel.setVisibility(View.GONE);
                hasLockScreen = false;
                if (mBuilder != null) {
                    mBuilder.setContentText(getString(R.string.pause));
                    mRadioService.updateNotification(mBuilder);
                    BUILDER = mBuilder;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onGotStreamInfo(final StreamInfo streamInfo) {
            if (mActivity != null)
                try {
                    mActivity.runOnUiThread(() -> {

                        try {
                            // The current image becomes the notification's large icon; if the
                            // image view holds no BitmapDrawable, the cast fails and the exception
                            // is only printed.
                            mBuilder.setLargeIcon(((BitmapDrawable) mImage.getDrawable()).getBitmap());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A non-empty stream title replaces the subtitle, rendered from HTML.
                        if (!streamInfo.getStreamTitle().equals("")) {
                            mSubTitle.setText(Html.fromHtml(streamInfo.getStreamTitle()));
                        }

                        // The notification is made ongoing and shows the item title and the stream
                        // title only while the service is playing.
                        if (mContent != null && mRadioService.isPlaying() && mBuilder != null) {
                            mBuilder.setOngoing(true);
                            mBuilder.setContentTitle(mContent.getTitle());
                            mBuilder.setContentText(streamInfo.getStreamTitle());
                            mRadioService.updateNotification(mBuilder);
                            BUILDER = mBuilder;
                        }


                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

        }

        @Override
        public void onInfo(int what, int extra) {
            // Buffering start and buffering end show and hide the wheel; other info codes are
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
        public void onError(final int what, final int extra) {

            mLoadingWheel.setVisibility(View.GONE);
            hasLockScreen = false;

            if (mActivity != null)
                mActivity.runOnUiThread(() -> {

                    try {
                        ThemeUtils.setProminentIconColor(mActivity, mPlayPauseButton, R.drawable.ic_icon_play_filled);
                        // The toast covers three cases: a known prepare error, a prepare timeout
                        // where both codes equal the timeout constant, and a generic failure for
                        // every other pair.
                        if (what == StreamPlayer.MEDIA_ERROR_KNOWN && extra == StreamPlayer.MEDIA_ERROR_PREPARE)
                            ToastUtils.showToast(mActivity, mActivity.getString(R.string.failure_prepare));
                        else if (what == StreamPlayer.MEDIA_ERROR_PREPARE_TIMEOUT && extra == StreamPlayer.MEDIA_ERROR_PREPARE_TIMEOUT)
                            ToastUtils.showToast(mActivity, mActivity.getString(R.string.failure_time_out));
                        else
                            ToastUtils.showToast(mActivity, mActivity.getString(R.string.failure));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                });
        }
    };

    //listener for the media button events of GNTAudioService
    private GNTAudioService.MediaButtonListener mOnMediaButtonListener = new GNTAudioService.MediaButtonListener() {
        // Play and toggle both go through playPause, so a play event while playing stops the
        // stream; pause and stop only stop; next and previous move through the playlist.
        @Override
        public void onPlay() {
            playPause();
        }

        @Override
        public void onPause() {
            stop();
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
        public void onTogglePlayback() {
            playPause();
        }
    };

    //listener for the play pause button click
    private View.OnClickListener mOnPlayPauseButtonClickListener = v -> playPause();

    private ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // On connect the service is stored, both listeners are registered, the play or pause
            // icon is set from the current state, the wheel is hidden and the binding is marked.
            // Disconnect only clears the flag, and mRadioService keeps the old reference.
            GNTAudioService.LocalBinder binder = (GNTAudioService.LocalBinder) service;
            //get service
            mRadioService = binder.getService();
            mRadioService.addMediaChangeListener(mOnMediaChangeListener);
            mRadioService.addMediaButtonListener(mOnMediaButtonListener);

            if (mRadioService.isPlaying())
                ThemeUtils.setProminentIconColor(mActivity, mPlayPauseButton, R.drawable.icon_pause_filled);
            else
                ThemeUtils.setProminentIconColor(mActivity, mPlayPauseButton, R.drawable.ic_icon_play_filled);

            mLoadingWheel.setVisibility(View.GONE);

            isMusicServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isMusicServiceBound = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: mActivity and mSettings are set before setupUI reads them, the
        // extras are decoded before the views are filled, and the layout is inflated before
        // setupUI looks up the views. The window flags show the activity above the keyguard and
        // dismiss a keyguard that is not secure.
        super.onCreate(savedInstanceState);

        mActivity = this;

        mSettings = DefaultSettings.getInstance();

        mWindow = mActivity.getWindow();
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        ThemeUtils.hideStatusBar(this);

        getAudios();

        try {
            setContentView(R.layout.lock_screen);
        } catch (InflateException ex) {
            ex.printStackTrace();
            finish();
        }

        // Observes every Settings.System change, descendants included, so volume changes made
        // elsewhere reach the seek bar; the observer is unregistered in onDestroy.
        mVolumeObserver = new VolumeObserver(mActivity);
        mActivity.getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, mVolumeObserver);

        setupUI();
    }

    @Override
    public void onDestroy() {
        // Unregisters the observer, removes the media change listener and unbinds if still bound;
        // failures during removal or unbind are ignored, and the bound flag is cleared either way.
        super.onDestroy();

        if (mActivity != null && mVolumeObserver != null) {
            mActivity.getContentResolver().unregisterContentObserver(
                    mVolumeObserver);
        }

        try {
            if (mRadioService != null)
                mRadioService.removeMediaChangeListener(mOnMediaChangeListener);
        } catch (Exception e) {
        }

        if (mActivity != null && isMusicServiceBound) {
            try {
                mActivity.unbindService(musicConnection);
            } catch (Exception e) {
            }
            isMusicServiceBound = false;
        }
    }

    @Override
    public void onIabSetupFinished(BillingResult result) {
        super.onIabSetupFinished(result);
    }

    /**
     * This screen handles no billing or fragment callbacks.
     */
    @Override
    public void onBillingSetupFinished(BillingResult result) {

    }

    @Override
    public void onFragmentActionCallback(int actionType, String tag, Object data) {

    }

    @Override
    public void onResume() {
        // Binding and view filling run on every resume, not only after create, and the status bar
        // is hidden again each time.
        super.onResume();

        initLockScreen();
        ThemeUtils.hideStatusBar(this);

    }

    /**
     * Used to update volume control
     */
    final class VolumeObserver extends ContentObserver {

        /**
         * A separate AudioManager from mAudioManager, read on each change.
         */
        private AudioManager mAudioManage;

        VolumeObserver(Context context) {
            // The Handler is tied to the thread that builds the observer, the main thread when
            // built in onCreate, so onChange runs there and may touch the seek bar.
            super(new Handler());
            mAudioManage = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Reads the music volume on any settings change and moves the seek bar to it; while
            // setupVolumeControl has not run, the bar is null and the change is skipped.
            int currentVolume = mAudioManage
                    .getStreamVolume(AudioManager.STREAM_MUSIC);

            if (mVolumeControl != null)
                mVolumeControl.setProgress(currentVolume);
        }
    }
}
