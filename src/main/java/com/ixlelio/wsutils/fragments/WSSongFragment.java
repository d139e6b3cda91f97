/*
 * Shows one song entry: its text, artist, title, a rounded cover and a blurred header image,
 * optional store and video actions, and a preview button that streams an audio preview. onCreate
 * binds and starts the audio service. The connection keeps the service and registers a player
 * listener whose callbacks set the content's playing and loading flags, swap the play icon,
 * loading icon and equalizer, and refresh the adapter. onCreateView finds the views, applies the
 * colour scheme, sizes the header image, then calls getContent, which either uses the Content
 * given to newInstance or fetches it by id before calling createUI. The play button first passes a
 * purchase check, then the item-click listener starts or stops playback.
 */
package com.ixlelio.wsutils.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ColorUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.DialogFactory;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.audio.GNTAudioService;
import com.ixlelio.gntutils.audio.Stream;
import com.ixlelio.gntutils.audio.StreamInfo;
import com.ixlelio.gntutils.audio.StreamPlayer;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.widgets.GradientBackground;
import com.ixlelio.gntutils.external.EqualizerView;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSYoutubeFullscreenActivity;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.WsConstants;
import com.ixlelio.wsutils.adapters.ContentAdapter;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.billing.PurchaseUtils;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Picasso;

/**
 * Fragment state lives in fields filled at different times: views in onCreateView, the service on
 * binding, and the content at construction or after the fetch.
 */
public class WSSongFragment extends BaseFragment{

    private static final String TAG = WSSongFragment.class.getName();
    /**
     * The song shown. It is set by newInstance(Content, ...) or by the fetch in getContent. The
     * player callbacks check it for null, but createUI and play use it directly.
     */
    private Content mContent;
    /**
     * Id sent as the "id" request parameter when getContent has no content yet.
     */
    private String mContentID;
    /**
     * Handles the preview toggle. It is given to the adapter and is also called directly by the
     * play button's purchase callback.
     */
    private ContentAdapter.ItemClickListener mOnItemClickListener = new ContentAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
        }

        @Override
        public void onActionClick(View view, int action, int position) {
            // While the content is loading, a tap only shows the spinner and hides the equalizer
            // and play icon, so a second stream is not started. Otherwise it plays if idle and
            // stops if playing.
            if (action == ContentAdapter.ACTION_PLAY){
                if (!mContent.isLoading()){
                    mLoadingIcon.setVisibility(View.GONE);
                    if (!mContent.isPlaying()) {
                        play(mContent);
                    }else{
                        stop();
                    }
                }else{
                    mEqualizer.setVisibility(View.GONE);
                    mEqualizer.stopBars();
                    mPlayIcon.setVisibility(View.GONE);
                    mLoadingIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private TextView mContentContent;
    private View mFloatingHeader;
    private View mPlayButton;
    /**
     * All of these are found in onCreateView. createUI and the player callbacks use them without
     * null checks, so they must run after the view exists.
     */
    private View miTunesStoreLayout, mActionVideoLayout, mLoadingIcon, mContentLayout, mImageLayout, mOverlayBottom;
    private EqualizerView mEqualizer;
    private ImageView mAlbumImage, mPlayIcon, miTunesIcon, mActionVideoButton, mImage;
    private TextView mArtistName;
    private TextView mSongTitle;
    private ContentAdapter mAdapter;
    /**
     * Set only in onServiceConnected. play and stop call it without a null check, so they depend
     * on the binding having completed.
     */
    private GNTAudioService mRadioService;
    private DefaultSettings mSettings;
    private boolean mHasTopMargin = false;
    private ScrollView mScrollView;
    /**
     * setHasOptionsMenu(true) makes the host call onCreateOptionsMenu, which adjusts the action
     * bar.
     */
    public WSSongFragment(){
        setHasOptionsMenu(true);
    }

    private ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // The service hands back its LocalBinder. If the cast or the call fails, the
                // exception is printed and mRadioService stays null.
                GNTAudioService.LocalBinder binder = (GNTAudioService.LocalBinder) service;
                mRadioService = binder.getService();
                // The listener is registered only here, so no player events reach the fragment
                // before the service is bound.
                mRadioService.addMediaChangeListener(mOnMediaChangeListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The listener is detached on disconnect so the service no longer calls into this
            // fragment.
            if (mRadioService != null) mRadioService.removeMediaChangeListener(mOnMediaChangeListener);
        }
    };





    /**
     * Media Listener Component
     */
    private StreamPlayer.PlayerListener mOnMediaChangeListener = new StreamPlayer.PlayerListener() {
        // Playback started: show and animate the equalizer, hide both icons, mark the content as
        // playing and no longer loading, then refresh the adapter.
        @Override
        public void onStart() {
            try{
                if (mContent !=null) {
                    mEqualizer.setVisibility(View.VISIBLE);
                    mEqualizer.animateBars();
                    mPlayIcon.setVisibility(View.GONE);
                    mLoadingIcon.setVisibility(View.GONE);
                    mContent.setPlaying(true);
                    mContent.setLoading(false);
                    // After play(), the adapter holds mContent as its only item, so this redraws
                    // that row with the new flags.
                    mAdapter.notifyDataSetChanged();

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }


        // Stream metadata is ignored.
        @Override
        public void onGotStreamInfo(StreamInfo info) {
        }

        // Playback ended: reset both flags, hide the equalizer and spinner, and show the play icon
        // again.
        @Override
        public void onStop() {
            try{
                if (mContent !=null) {
                    mContent.setPlaying(false);
                    mContent.setLoading(false);
                    mEqualizer.setVisibility(View.GONE);
                    mEqualizer.stopBars();
                    mLoadingIcon.setVisibility(View.GONE);
                    mPlayIcon.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onError(int what, int extra) {
            // Unlike the other callbacks, this one is posted to the activity's UI thread. It
            // resets the content flags, the icons and the equalizer, then the adapter.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        if (mContent !=null) {
                            mContent.setPlaying(false);
                            mContent.setLoading(false);
                            mEqualizer.setVisibility(View.GONE);
                            mEqualizer.stopBars();
                            mLoadingIcon.setVisibility(View.GONE);
                            mPlayIcon.setVisibility(View.VISIBLE);
                            mAdapter.notifyDataSetChanged();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }

        // Info events are ignored.
        @Override
        public void onInfo(int what, int extra) {
        }

        // Besides the service event, stop() calls this directly so the UI resets at once, without
        // waiting for a callback.
        @Override
        public void onPause() {
            try{
                if (mContent !=null) {
                    mContent.setPlaying(false);
                    mContent.setLoading(false);
                    mEqualizer.setVisibility(View.GONE);
                    mEqualizer.stopBars();
                    mLoadingIcon.setVisibility(View.GONE);
                    mPlayIcon.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    };
    /**
     * Inflated root view. It is null until onCreateView, which is why createUI checks it before
     * touching dividers or visibility.
     */
    private View mView;


    /**
     * Binding with BIND_AUTO_CREATE creates the service if needed. startService also keeps it
     * running after this fragment unbinds. Exceptions from either call are ignored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = DefaultSettings.getInstance();
        try {
            Intent intent = new Intent(mActivity, GNTAudioService.class);
            mActivity.bindService(intent, musicConnection, Context.BIND_AUTO_CREATE);
            mActivity.startService(intent);
        }catch (Exception e){
        }
    }

    /**
     * Stops the service's stream, then reuses the pause callback to reset the flags and icons.
     */
    private void stop() {
        mRadioService.stop();
        mOnMediaChangeListener.onPause();
    }

    /**
     * Asks a yes/no question using polite or plain text from AppUtils. Yes closes the dialog and
     * opens the url with ACTION_VIEW. No only closes it.
     */
    public void watchVideo(final String url) {
        DialogFactory.createYesNoDialog(
                mActivity,
                getString(R.string.yes),
                getString(R.string.no),
                AppUtils.getPoliteText(getContext(), R.string.polite_open_video, R.string.open_video),
                new DialogFactory.DialogClickListener() {
                    @Override
                    public void onPositiveClick(androidx.appcompat.app.AlertDialog dialog) {
                        dialog.cancel();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        mActivity.startActivity(intent);
                    }

                    @Override
                    public void onNegativeClick(androidx.appcompat.app.AlertDialog dialog) {
                        dialog.cancel();
                    }
                }
        ).show();
    }


    /**
     * Sets both the content and its id, so getContent skips the network fetch and builds the UI at
     * once.
     */
    public static WSSongFragment newInstance(Content content, boolean hasTopMargin){
        WSSongFragment songFragment = new WSSongFragment();
        songFragment.setContent(content);
        songFragment.setContentID(content.getId());
        songFragment.setHasTopMargin(hasTopMargin);
        return songFragment;
    }

    /**
     * Leaves mContent null, so getContent fetches the entry by this id once the view is created.
     */
    public static WSSongFragment newInstance(String content_id, boolean hasTopMargin){
        WSSongFragment songFragment = new WSSongFragment();
        songFragment.setContentID(content_id);
        songFragment.setHasTopMargin(hasTopMargin);
        return songFragment;
    }



    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The listener is removed before unbinding so the service stops calling into a destroyed
     * fragment. unbindService throws IllegalArgumentException when no binding is registered, and
     * that is swallowed here.
     */
    @Override
    public void onDestroy() {
        try {
            if (mRadioService != null) mRadioService.removeMediaChangeListener(mOnMediaChangeListener);
            mActivity.unbindService(musicConnection);
        }catch (Exception e){
        }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mActivity.showHideActionBar(-3, -100);
    }

    /**
     * Fills the views from mContent and wires the action buttons. The isAdded check matters
     * because this can run from an asynchronous fetch callback after the fragment has been
     * detached.
     */
    private void createUI() {
        if (isAdded()) {
            // The content field is rendered as HTML markup rather than plain text.
            mContentContent.setText(Html.fromHtml(mContent.getContent()));
            mArtistName.setText(mContent.getSubtitle());
            mSongTitle.setText(mContent.getTitle());

            if (getContext() != null){
                // The cover gets rounded corners (radius 50, margin 0). The header image gets the
                // same picture blurred (radius 10, sampling 5).
                Picasso.get().load(mContent.getImage()).transform(new jp.wasabeef.picasso.transformations.RoundedCornersTransformation(50, 0)).into(mAlbumImage, null);
                ThemeUtils.setProminentIconColor(getContext(), mPlayIcon, R.drawable.ic_icon_play_circle_outline);
                ThemeUtils.setProminentIconColor(getContext(), miTunesIcon, R.drawable.ic_icon_itunes_store);
                Picasso.get().load(mContent.getImage()).transform(new jp.wasabeef.picasso.transformations.BlurTransformation(getContext(),10,5)).into(mImage, null);
                // The root view is made visible only once a context exists and the image loads
                // have started.
                if (mView != null){
                    mView.setVisibility(View.VISIBLE);
                }
            }


            /** VIDEO URL **/
            String url  = "";
            // The first youtube or vimeo link is used. If there is none, url stays "", which hides
            // the video action below.
            for (Content.URL stream : mContent.getUrls()){
                if (stream.getType().equals("youtube") || stream.getType().equals("vimeo")){
                    url = stream.getLink();
                    break;
                }
            }

            // containsURL returns the link for the given type, or null. A non-null result is
            // parsed as the store link.
            if (mContent.containsURL("itunes_buy") != null) {
                miTunesStoreLayout.setVisibility(View.VISIBLE);
                miTunesStoreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(mContent.containsURL("itunes_buy")));

                        // resolveActivity is checked first, so a link with no app to handle it
                        // does nothing instead of throwing ActivityNotFoundException.
                        if (getContext() != null && intent.resolveActivity(getContext().getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    }
                });
            }else{
                miTunesStoreLayout.setVisibility(View.GONE);
                if (mView != null){
                    // divider_2 is hidden here and also in the video branch, whenever either
                    // action is missing.
                    mView.findViewById(R.id.divider_2).setVisibility(View.GONE);
                }
            }


            // The launcher receives the whole content and root view, not the url found above. The
            // url only decides whether the button stays.
            if (!url.equals("")){
                mActionVideoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WSYoutubeFullscreenActivity.launch(mActivity,mView, mContent);
                    }
                });
            }else {
                mActionVideoLayout.setVisibility(View.GONE);
                if (mView != null){
                    mView.findViewById(R.id.divider_2).setVisibility(View.GONE);
                }
            }

            /** PLAY COMPONENT **/
            final int position = mContent.getPOS();
            mPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Playback starts only when the item cannot be bought or has been bought.
                    // onNotPurchased does nothing here.
                    PurchaseUtils.checkIfPurchased(mActivity, mContent, false, new PurchaseUtils.PurchaseCallback() {
                        @Override
                        public void onNotPurchaseAble() {
                            // Both allowed outcomes forward action 1 to the listener, which acts
                            // only when that equals ACTION_PLAY.
                            mOnItemClickListener.onActionClick(view, 1, position);
                        }

                        @Override
                        public void onPurchased() {
                            mOnItemClickListener.onActionClick(view, 1, position);
                        }

                        @Override
                        public void onNotPurchased() {

                        }
                    });
                }
            });

        }

    }

    /**
     * Marks the content as loading, makes it the adapter's only item, then sends a Stream with the
     * first audio_preview link to the service. If there is no such link, the url is "". Flags are
     * set on mContent but links are read from the argument; this fragment always passes mContent.
     */
    public void play(final Content content) {
        mContent.setLoading(true);
        // The adapter is reduced to exactly this item so the later callbacks' notifyDataSetChanged
        // refreshes it.
        mAdapter.clear();
        mAdapter.add(mContent);
        mAdapter.notifyDataSetChanged();
        String url = "";
        for (Content.URL stream : content.getUrls()){
            if (stream.getType().equals("audio_preview")){
                url = stream.getLink();
                break;
            }
        }
        Stream stream = new Stream();
        stream.setName(content.getTitle());
        stream.setImage(content.getImage());
        stream.setUrl(url);
        mRadioService.play(stream);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout. Every lookup and setup step sits in one try, so a failure part way
        // leaves later fields null and the view is still returned.
        mView = inflater.inflate(R.layout.fragment_song, container, false);
        try{
            mFloatingHeader = mView.findViewById(R.id.floating_header);
            mAlbumImage = (ImageView) mView.findViewById(R.id.album_view);
            mContentLayout = mView.findViewById(R.id.content_layout);
            mEqualizer = (EqualizerView) mView.findViewById(R.id.equalizer_view);
            mActionVideoLayout = mView.findViewById(R.id.action_video_layout);
            mPlayButton = mView.findViewById(R.id.action_preview_layout);
            mPlayIcon = (ImageView) mView.findViewById(R.id.stream_play_icon);
            miTunesStoreLayout = mView.findViewById(R.id.action_itunes_layout);
            miTunesIcon = (ImageView) mView.findViewById(R.id.action_itunes_icon);
            mLoadingIcon = mView.findViewById(R.id.stream_loading_icon);
            mContentContent = (TextView) mView.findViewById(R.id.content_content);
            mArtistName = (TextView) mView.findViewById(R.id.artist_name);
            mSongTitle = (TextView) mView.findViewById(R.id.song_title);
            mScrollView = (ScrollView) mView.findViewById(R.id.scrollview);
            mActionVideoButton = (ImageView) mView.findViewById(R.id.action_video_button);
            mImage = (ImageView) mView.findViewById(R.id.image);
            mImageLayout = mView.findViewById(R.id.image_layout);
            mOverlayBottom = mView.findViewById(R.id.image_overlay_bottom);



            // BLACK: text/icon colour bars, translucent black content background, gradient scroll
            // background and white dividers. WHITE or LIGHT: primary colour bars only. Any other
            // scheme: text/icon colour bars and white dividers. Without settings, nothing is
            // styled.
            if (mSettings != null) {
                DefaultSettings.ColorScheme colorScheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
                DefaultSettings.AppColors appColors = mSettings.getSettings().getStyle().getColors();
                if (colorScheme.equals(DefaultSettings.ColorScheme.BLACK)) {
                    mEqualizer.setBarColor(appColors.getText_icons_color());
                    GradientBackground gradientBackground = new GradientBackground(mActivity);
                    mContentLayout.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.BlackTransparent, null));
                    mScrollView.setBackground(gradientBackground);
                    mView.findViewById(R.id.divider_1).setBackgroundColor(Color.WHITE);
                    mView.findViewById(R.id.divider_2).setBackgroundColor(Color.WHITE);
                    mView.findViewById(R.id.divider_action_layout).setBackgroundColor(Color.WHITE);
                }else if (colorScheme.equals(DefaultSettings.ColorScheme.WHITE) || colorScheme.equals(DefaultSettings.ColorScheme.LIGHT)){
                    mEqualizer.setBarColor(appColors.getPrimary_color());
                }else {
                    mEqualizer.setBarColor(appColors.getText_icons_color());
                    mView.findViewById(R.id.divider_1).setBackgroundColor(Color.WHITE);
                    mView.findViewById(R.id.divider_2).setBackgroundColor(Color.WHITE);
                    mView.findViewById(R.id.divider_action_layout).setBackgroundColor(Color.WHITE);
                }
            }

            // The adapter is created here, so the player callbacks, which all use mAdapter, assume
            // the view was created first.
            mAdapter = new ContentAdapter(mActivity, ContentAdapter.SONG_ENTRY, true);
            mAdapter.setOnItemClickListener(mOnItemClickListener);

            if (mActivity.getSupportActionBar() != null) {
                mActivity.getSupportActionBar().setTitle("");
            }
            ThemeUtils.setProminentIconColor(getContext(), mActionVideoButton, R.drawable.ic_icon_youtube_play);


            // The header height comes from the width at a 1.31 ratio. For example, width 1080
            // gives (int)(1080/1.31f) = 824. The bottom overlay then gets 824/3 = 274 by integer
            // division.
            mHeight = (int) (mWidth/1.31f);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mImageLayout.getLayoutParams();
            layoutParams.height = mHeight;
            layoutParams.width = mWidth;
            mImageLayout.setLayoutParams(layoutParams);
            mOverlayBottom.setBackground(getBottomGradient());
            RelativeLayout.LayoutParams layoutParams1 =(RelativeLayout.LayoutParams)mOverlayBottom.getLayoutParams();
            layoutParams1.height = mHeight/3;
            layoutParams1.width = mWidth;
            mOverlayBottom.setLayoutParams(layoutParams1);

            try {
                // A bitmap left in the shared static field is shown as a placeholder cover. It is
                // then cleared so the next fragment created does not show it again.
                mAlbumImage.setImageBitmap(WsConstants.bitmap);
                WsConstants.bitmap = null;
            }catch (Exception exception){
                exception.printStackTrace();
            }
            // Runs last because createUI uses the views and adapter set up above.
            getContent();
        }catch (Exception e){
            e.printStackTrace();
        }
        return mView;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds a bottom-to-top fade for the header overlay. WHITE fades from solid white through
     * translucent whites. BLACK uses translucent blacks. DARK uses the primary colour at alpha 1,
     * 0.5, 0.3 and 0.1. Other schemes do the same with the text/icon colour. With no settings it
     * is a two-stop black-to-transparent fade.
     */
    private GradientDrawable getBottomGradient(){
        GradientDrawable gradientDrawable;
        if (mSettings != null) {
            if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE)){
                gradientDrawable =  new GradientDrawable(
                        GradientDrawable.Orientation.BOTTOM_TOP,
                        new int[] {Color.WHITE, ResourcesCompat.getColor(getResources(),R.color.WhiteTransparent99, null), ResourcesCompat.getColor(getResources(),R.color.WhiteTransparent33, null), ResourcesCompat.getColor(getResources(),R.color.WhiteTransparent11, null), Color.TRANSPARENT}
                );
            }else if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK)){
                gradientDrawable =  new GradientDrawable(
                        GradientDrawable.Orientation.BOTTOM_TOP,
                        new int[] {ResourcesCompat.getColor(getResources(),R.color.BlackTransparent, null), ResourcesCompat.getColor(getResources(),R.color.BlackTransparent99, null), ResourcesCompat.getColor(getResources(),R.color.BlackTransparent33, null), ResourcesCompat.getColor(getResources(),R.color.BlackTransparent11, null), Color.TRANSPARENT}
                );
            }else if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.DARK)){
                gradientDrawable =  new GradientDrawable(
                        GradientDrawable.Orientation.BOTTOM_TOP,
                        new int[] {mSettings.getSettings().getStyle().getColors().getPrimary_color(), ColorUtils.adjustAlpha(mSettings.getSettings().getStyle().getColors().getPrimary_color(),0.5f), ColorUtils.adjustAlpha(mSettings.getSettings().getStyle().getColors().getPrimary_color(),0.3f), ColorUtils.adjustAlpha(mSettings.getSettings().getStyle().getColors().getPrimary_color(),0.1f), Color.TRANSPARENT}
                );
            }else {
                gradientDrawable =  new GradientDrawable(
                        GradientDrawable.Orientation.BOTTOM_TOP,
                        new int[] {mSettings.getSettings().getStyle().getColors().getText_icons_color(), ColorUtils.adjustAlpha(mSettings.getSettings().getStyle().getColors().getText_icons_color(),0.5f), ColorUtils.adjustAlpha(mSettings.getSettings().getStyle().getColors().getText_icons_color(),0.3f), ColorUtils.adjustAlpha(mSettings.getSettings().getStyle().getColors().getText_icons_color(),0.1f), Color.TRANSPARENT}
                );
            }
        }else{
            gradientDrawable =  new GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[] {Color.BLACK, Color.TRANSPARENT}
            );
        }
        return gradientDrawable;
    }

    /**
     * Shows the preview button only when the content has an audio_preview link, then sets the
     * icons from its flags: spinner while loading, animated equalizer while playing, play icon
     * otherwise.
     */
    public void createPlayerView() {
        try {
            if (mContent.containsURL("audio_preview") != null){
                mPlayButton.setVisibility(View.VISIBLE);
                if (!mContent.isLoading()){
                    mLoadingIcon.setVisibility(View.GONE);
                    if (mContent.isPlaying()){
                        mEqualizer.setVisibility(View.VISIBLE);
                        mEqualizer.animateBars();
                        mPlayIcon.setVisibility(View.GONE);
                    }else{
                        mEqualizer.setVisibility(View.GONE);
                        mEqualizer.stopBars();
                        mPlayIcon.setVisibility(View.VISIBLE);
                    }
                }else{
                    mEqualizer.setVisibility(View.GONE);
                    mEqualizer.stopBars();
                    mPlayIcon.setVisibility(View.GONE);
                    mLoadingIcon.setVisibility(View.VISIBLE);
                }
            }else{
                mPlayButton.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * If the content is already set, the UI is built right away. Otherwise it is fetched by id,
     * and createUI runs in the success callback.
     */
    public void getContent() {
        try {
            if (mContent == null){
                androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
                // The request carries the stored id and the fixed type "audiostreams".
                params.put("id", mContentID);
                params.put("type", "audiostreams");
                WsApi.getContent(getContext(), params, new RequestManager.SimpleCallback<Content>() {
                    @Override
                    public void onSuccess(Content content) {
                        // Stores the fetched entry before createUI, which reads it from the field.
                        mContent = content;
                        createUI();
                    }

                    @Override
                    public void onError(Throwable error) {
                        // On failure the error is only printed, and the views keep their inflated
                        // state.
                        error.printStackTrace();
                    }
                });
            }else{
                createUI();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setContent(Content content) {
        mContent = content;
    }

    public void setContentID(String contentID) {
        mContentID = contentID;
    }

    /**
     * Reports the flag given to newInstance. Nothing in this class reads it.
     */
    public boolean hasTopMargin() {
        return mHasTopMargin;
    }

    public void setHasTopMargin(boolean hasTopMargin) {
        mHasTopMargin = hasTopMargin;
    }
}
