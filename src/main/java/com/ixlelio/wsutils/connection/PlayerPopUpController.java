/*
 * Drives a mini-player overlay view from an audio service's playback state. The constructor stores
 * the activity and overlay, makes the overlay take its own touches, and picks its background from
 * the app's color scheme. The controller is the ServiceConnection, so once the service binds,
 * onServiceConnected keeps the service and syncs visibility, artwork, title text and the
 * play/pause icon with the current state. It then registers a player listener that repeats those
 * updates on each playback event. The constructor, the listener and the click handlers share the
 * fields mActivity, mPlayerPopUp, mService and mTarget.
 */
package com.ixlelio.wsutils.connection;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.audio.GNTAudioService;
import com.ixlelio.gntutils.audio.StreamInfo;
import com.ixlelio.gntutils.audio.StreamPlayer;
import com.ixlelio.wsutils.AppSettings;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PlayerPopUpController implements ServiceConnection {
    private static final String TAG = "com.ixlelio.wsutils.j.a";
    private Activity mActivity;
    /**
     * Set only in onServiceConnected, so it stays null until the service has bound.
     */
    private GNTAudioService mService;
    private View mPlayerPopUp;
    /**
     * Kept as a field because Picasso holds targets weakly; a target referenced only locally could
     * be garbage-collected before the bitmap arrives.
     */
    private Target mTarget;
    private DefaultSettings.Style mStyle;

    public PlayerPopUpController(final Activity activity, final View playerPopUp, AppSettings settings){
        // Created before the null check below, so it exists even when the constructor returns
        // early. Each callback looks up the image view at call time and catches any failure, such
        // as a null mPlayerPopUp.
        mTarget = new Target(){

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from){
                try {
                    ((ImageView) mPlayerPopUp.findViewById(R.id.stream_image)).setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                try {
                    ((ImageView) mPlayerPopUp.findViewById(R.id.stream_image)).setImageDrawable(errorDrawable);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                try {
                    ((ImageView) mPlayerPopUp.findViewById(R.id.stream_image)).setImageDrawable(placeHolderDrawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // An early return leaves mActivity, mPlayerPopUp and mStyle null. Later callbacks then
        // throw and land in their catch blocks.
        if(playerPopUp == null || activity == null)
            return;

        mPlayerPopUp = playerPopUp;
        // Setting a listener makes the overlay clickable, so taps on its empty areas stop here
        // instead of reaching the views beneath it.
        mPlayerPopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //do nothing, just receive the clicks
            }
        });
        mActivity = activity;

        //set background color of player controls
        int backgroundColor = androidx.core.content.res.ResourcesCompat.getColor(mActivity.getResources(), R.color.BlackTransparent, null);
        if(settings != null && settings.getSettings().getStyle() != null) {
            mStyle = settings.getSettings().getStyle();
            // Light schemes switch to a translucent white background and restyle the title text
            // and play icon through ThemeUtils so they stay readable.
            if (mStyle != null && (mStyle.getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE)
                    || mStyle.getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT))) {
                backgroundColor = androidx.core.content.res.ResourcesCompat.getColor(mActivity.getResources(), R.color.WhiteTransparent, null);
                ThemeUtils.setTitleTextColor((TextView) mPlayerPopUp.findViewById(R.id.stream_info));
                ThemeUtils.setProminentIconColor(mActivity, (ImageView) mPlayerPopUp.findViewById(R.id.play_pause), R.drawable.ic_icon_play_filled);
            }
        }
        // The color goes on the child view with id background, not on the overlay root.
        mPlayerPopUp.findViewById(R.id.background).setBackgroundColor(backgroundColor);
    }

    /**
     * Returns null before onServiceConnected has run.
     */
    public GNTAudioService getService(){
        if(mService != null)
            return mService;
        else
            return null;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        try {
            // The cast requires the binder to be GNTAudioService.LocalBinder. Any other binder
            // throws ClassCastException before the assignment, so mService keeps its old value and
            // no listener or button handler is set up.
            mService = ((GNTAudioService.LocalBinder) iBinder)
                    .getService();

            //show or hide the player depending on the current playback state
            if(mService.isPlaying()) {
                // The visibility check stops the fade-in from replaying when the overlay is
                // already shown.
                if (mPlayerPopUp.getVisibility() != View.VISIBLE) {
                    mPlayerPopUp.startAnimation(AnimationUtils.
                            loadAnimation(mActivity, R.anim.wsworldshaking_fade_in));
                    mPlayerPopUp.setVisibility(View.VISIBLE);
                    // A TextView only runs a marquee while it is selected, which lets a long
                    // stream title scroll.
                    mPlayerPopUp.findViewById(R.id.stream_info).setSelected(true);
                }

                // This inner try keeps a failure while reading stream data from skipping the
                // listener registration further down.
                try {
                    //set station image
                    if (mService.getStream().getImage() != null && !mService.getStream().getImage().isEmpty()) {
                        mPlayerPopUp.findViewById(R.id.stream_image).setVisibility(View.VISIBLE);
                        ImageView blurredBackground = (ImageView) mPlayerPopUp.findViewById(R.id.blurred_background);
                        if (mActivity != null) {
                            // The same image URL is loaded twice. The first load goes through
                            // mTarget into the sharp stream image, and the second goes through a
                            // blur transformation into the background view.
                            Picasso.get().load(mService.getStream().getImage()).into(mTarget);
                            Picasso.get()
                                    .load(mService.getStream().getImage())
                                    .transform(new jp.wasabeef.picasso.transformations.BlurTransformation(mActivity, 20, 10))
                                    .into(blurredBackground, null);
                        }
                    } else {
                        // With no image, only the sharp view is hidden. The blurred background
                        // keeps whatever it last showed.
                        mPlayerPopUp.findViewById(R.id.stream_image).setVisibility(View.GONE);
                    }
                    ThemeUtils.setProminentIconColor(mActivity, (ImageView) mPlayerPopUp.findViewById(R.id.play_pause), R.drawable.icon_pause_filled);

                    ((TextView) mPlayerPopUp.findViewById(R.id.stream_info))
                            .setText(mService.getStream().getName() + " " + mActivity.getString(R.string.playing));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // When nothing is playing, the overlay fades out only if it is still showing, and
                // the button shows the play icon.
                if(mPlayerPopUp.getVisibility() != View.GONE) {
                    mPlayerPopUp.startAnimation(AnimationUtils.
                            loadAnimation(mActivity, R.anim.wsworldshaking_fade_out));
                    mPlayerPopUp.setVisibility(View.GONE);
                }
                ThemeUtils.setProminentIconColor(mActivity, (ImageView) mPlayerPopUp.findViewById(R.id.play_pause), R.drawable.ic_icon_play_filled);
            }

            ////-------------------------------###### CATHING EVENTS ######-------------------------------///
            mService.addMediaChangeListener(new StreamPlayer.PlayerListener() {

                @Override
                public void onInfo(int state, int extra){
                    // Only buffering start and end are handled, by showing and hiding the loading
                    // wheel. Every other info code is ignored.
                    switch(state){
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            mPlayerPopUp.
                                    findViewById(R.id.loading_wheel)
                                    .setVisibility(View.VISIBLE);
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            mPlayerPopUp.
                                    findViewById(R.id.loading_wheel)
                                    .setVisibility(View.GONE);
                            break;
                    }
                }

                @Override
                public void onError(int what, int extra){
                    // The overlay is hidden directly on the calling thread. Only the icon update
                    // is posted to the UI thread.
                    if (mPlayerPopUp.getVisibility() != View.GONE) {
                        mPlayerPopUp.startAnimation(
                                AnimationUtils.loadAnimation(
                                        mActivity, R.anim.wsworldshaking_fade_out));
                        mPlayerPopUp.setVisibility(View.GONE);
                    }

                    if(mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                ThemeUtils.setProminentIconColor(mActivity,
                                        (ImageView) mPlayerPopUp
                                                .findViewById(R.id.play_pause),
                                        R.drawable.ic_icon_play_filled);
                            }
                        });
                    }
                }

                @Override
                public void onPause() {
                    // Pausing leaves the overlay visible and only swaps the button back to the
                    // play icon.
                    ThemeUtils.setProminentIconColor(mActivity, (ImageView) mPlayerPopUp.findViewById(R.id.play_pause), R.drawable.ic_icon_play_filled);
                }

                @Override
                public void onStart() {
                    // These are the same steps as the initial sync, but here the title and pause
                    // icon are set before the artwork is loaded.
                    if(mPlayerPopUp.getVisibility() != View.VISIBLE) {
                        mPlayerPopUp.startAnimation(AnimationUtils.
                                loadAnimation(mActivity, R.anim.wsworldshaking_fade_in));
                        mPlayerPopUp.setVisibility(View.VISIBLE);
                        mPlayerPopUp.findViewById(R.id.stream_info).setSelected(true);
                    }

                    try {
                        ((TextView) mPlayerPopUp.findViewById(R.id.stream_info))
                                .setText(mService.getStream().getName() + " " + mActivity.getString(R.string.playing));
                        // The pause icon tells the user a tap will stop playback, which matches
                        // the button handler below.
                        ThemeUtils.setProminentIconColor((mActivity), (ImageView) mPlayerPopUp.findViewById(R.id.play_pause), R.drawable.icon_pause_filled);

                        //set station image
                        if (mService.getStream().getImage() != null && !mService.getStream().getImage().isEmpty()) {
                            mPlayerPopUp.findViewById(R.id.stream_image).setVisibility(View.VISIBLE);
                            ImageView blurredBackground = (ImageView) mPlayerPopUp.findViewById(R.id.blurred_background);
                            if (mActivity != null) {
                                Picasso.get().load(mService.getStream().getImage()).into(mTarget);
                                Picasso.get()
                                        .load(mService.getStream().getImage())
                                        .transform(new jp.wasabeef.picasso.transformations.BlurTransformation(mActivity, 20, 10))
                                        .into(blurredBackground, null);
                            }
                        } else {
                            // As in the initial sync, the blurred background is left unchanged.
                            mPlayerPopUp.findViewById(R.id.stream_image).setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStop() {
                    // Stopping fades the overlay out if it is visible and resets the icon to play.
                    if (mPlayerPopUp.getVisibility() != View.GONE) {
                        mPlayerPopUp.startAnimation(AnimationUtils.
                                loadAnimation(mActivity, R.anim.wsworldshaking_fade_out));
                        mPlayerPopUp.setVisibility(View.GONE);
                    }

                    ThemeUtils.setProminentIconColor(mActivity, (ImageView) mPlayerPopUp.findViewById(R.id.play_pause), R.drawable.ic_icon_play_filled);
                }

                @Override
                public void onGotStreamInfo(final StreamInfo streamInfo){
                    // Stream metadata can arrive on a non-UI thread, so the text change is posted
                    // to the activity's UI thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (streamInfo != null) {
                                    // The text is replaced only for a non-empty title that differs
                                    // from the current text, so repeated metadata does not rewrite
                                    // the view. An empty title leaves the text as it is. A null
                                    // title throws, and the exception is caught and printed.
                                    if (!streamInfo.getStreamTitle().equals("") &&
                                            !streamInfo.getStreamTitle().equals(((TextView) mPlayerPopUp.findViewById(R.id.stream_info)).getText().toString())) {
                                        ((TextView) mPlayerPopUp.findViewById(R.id.stream_info)).setText(streamInfo.getStreamTitle());
                                    }
                                } else { //return to default text
                                    ((TextView) mPlayerPopUp.findViewById(R.id.stream_info))
                                            .setText(mService.getStream().getName() + " " + mActivity.getString(R.string.playing));
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });

            // The button only stops playback. When nothing is playing, a tap does nothing and
            // playback cannot be started from here.
            mPlayerPopUp.findViewById(R.id.play_pause).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mService.isPlaying()){
                        // The static flag is cleared before stop() is called.
                        WSBaseActivity.hasLockScreen = false;
                        mService.stop();
                    }
                }
            });
        } catch (Exception e){
            // Any failure up to this point is printed, and the listener or button handler may then
            // be left unregistered.
            e.printStackTrace();
        }
    }

    /**
     * The body is empty, so mService and the registered listener keep their references after a
     * disconnect.
     */
    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }

}
