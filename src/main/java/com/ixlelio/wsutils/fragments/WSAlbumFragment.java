/*
 * Shows an album's songs in a scrolling list under a parallax header, and plays song audio
 * previews through a bound audio service. On resume the album is fetched by parent id unless a
 * song list was set in advance, and initUI then fills the header and adapter, animates both in and
 * adds the album to the app index. Each resume binds and starts the audio service, and each pause
 * stops playback, drops the media listener and unbinds. A play tap records the song in
 * mActualContent, which the media listener uses to mark the playing row after clearing the flags
 * of every row.
 */
package com.ixlelio.wsutils.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlelio.gntutils.ColorUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.audio.GNTAudioService;
import com.ixlelio.gntutils.audio.Stream;
import com.ixlelio.gntutils.audio.StreamInfo;
import com.ixlelio.gntutils.audio.StreamPlayer;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.recycler.DividerItemDecoration;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.WsConstants;
import com.ixlelio.wsutils.adapters.ContentAdapter;
import com.ixlelio.wsutils.adapters2.ContentActions;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class WSAlbumFragment extends BaseFragment {

    private static final String TAG = WSAlbumFragment.class.getName();

    private RecyclerView mRecyclerView;
    private ContentAdapter mAdapter;

    /**
     * The song last sent to the audio service. onActionClick compares it by reference to decide
     * whether a play tap stops playback, and the listener's onStart looks up its row to mark it as
     * playing.
     */
    private Content mActualContent;
    /**
     * Album whose subcontent is listed. It comes from the fetch or from setActualAlbum, and feeds
     * the header text, both images and app indexing.
     */
    private Content mActualAlbum;

    private DefaultSettings mSettings;

    private ImageView mAlbumIcon;
    private ImageView mAlbumHeaderImage;
    private TextView mArtistName;
    private TextView mAlbumTitle;

    private View mHeaderLayout;
    /**
     * Pixel height of the large header. The scroll listener subtracts it from the first row's top
     * to get the header offset.
     */
    private int mHeaderHeight;

    private String mContentID;

    /**
     * When this is non-null at resume, the fetch is skipped and initUI runs at once. initUI also
     * reads mActualAlbum, so setSongList needs setActualAlbum as well.
     */
    private ArrayList<Content> mSongList;

    private boolean mHasTopMargin = false;

    public WSAlbumFragment() {
    }

    /**
     * Stores the id that getContent later sends as parent_id, along with the margin flag.
     */
    public static WSAlbumFragment newInstance(String id, boolean hasTopMargin) {
        WSAlbumFragment fragment = new WSAlbumFragment();
        fragment.setContentID(id);
        fragment.setHasTopMargin(hasTopMargin);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = DefaultSettings.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        try {
            mHeaderLayout = view.findViewById(R.id.album_header);
            mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height_large);
            mAlbumIcon = (ImageView) view.findViewById(R.id.imageView);
            mAlbumHeaderImage = (ImageView) view.findViewById(R.id.header_image_full);
            mArtistName = (TextView) view.findViewById(R.id.artist_name);
            mAlbumTitle = (TextView) view.findViewById(R.id.album_title);

            mRecyclerView = (RecyclerView) view.findViewById(R.id.stream_list);

            // Takes the bitmap left in the shared static by the screen that opened this one, which
            // is what onItemClick below does before opening song detail. It then clears the static
            // so the image is used only once.
            mAlbumHeaderImage.setImageBitmap(WsConstants.bitmap);
            WsConstants.bitmap = null;

            // Built from the content id so that it matches the name of the source view, which lets
            // the shared-element transition pair the two views.
            ViewCompat.setTransitionName(mAlbumHeaderImage, "transition_" + mContentID);

            //set header drop shadow
            RelativeLayout diagonalShadow = (RelativeLayout) view.findViewById(R.id.diagonal_header_drop_shadow);
            // Multiplies the shadow's background by the theme background colour so the diagonal
            // shadow takes on that colour.
            diagonalShadow.getBackground().setColorFilter(ThemeUtils.getBackgroundColor(getContext()), PorterDuff.Mode.MULTIPLY);
            int color;
            if (mSettings != null) {
                color = mSettings.getSettings().getStyle().getColors().getDark_primary_color();
                ColorDrawable colorDrawable = new ColorDrawable(ColorUtils.darker(color, 0.6f));
                colorDrawable.setAlpha(150);
            }


            mAdapter = new ContentAdapter(mActivity, ContentAdapter.SONG_ENTRY_WITH_PREVIEW, true, 1, mHeaderHeight);
            mAdapter.setOnItemClickListener(mOnItemClickListener);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.addItemDecoration(new DividerItemDecoration());
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Uses the top of whichever child is first on screen. With a header height of
                    // 300, a top of 300 gives a header offset of 0. Scrolling until the top is 100
                    // moves the header by -200 and the image by -100, the half rate making the
                    // parallax, and -200 goes to showHideActionBar together with dy.
                    View firstItem = recyclerView.getChildAt(0);

                    if (null != firstItem) {
                        mHeaderLayout.setTranslationY(firstItem.getTop() - mHeaderHeight);
                        mAlbumHeaderImage.setTranslationY((int) ((firstItem.getTop() - mHeaderHeight) * 0.5));
                        mActivity.showHideActionBar(dy, firstItem.getTop() - mHeaderHeight);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume: it either starts the fetch or refills the UI from the list already
        // held.
        getContent();

        try {
            // BIND_AUTO_CREATE creates the service if it is not running. startService keeps it
            // alive after onPause unbinds, and any failure here is swallowed.
            Intent playIntent = new Intent(mActivity, GNTAudioService.class);
            mActivity.bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
            mActivity.startService(playIntent);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the preview when the screen leaves and removes the listener so that callbacks no
        // longer change the adapter. Nulling the field makes play return early until the service
        // connects again.
        if (mRadioService != null) {
            mRadioService.stop();
            mRadioService.removeMediaChangeListener(mOnMediaChangeListener);
            mRadioService = null;
        }
        try {
            // unbindService throws when the connection is not bound, for example if binding failed
            // in onResume, so the exception is caught.
            mActivity.unbindService(musicConnection);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-adds the album to the index only when rows are already loaded, as when the screen
        // comes back. On the first load, initUI does this after the fetch.
        if (mAdapter.getItemCount() > 0) {
            ContentActions.addToAppIndex(mActualAlbum);
        }
    }

    @Override
    public void onStop() {
        // Pairs with addToAppIndex in initUI and onStart.
        ContentActions.removeFromAppIndex(mActualAlbum);
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Reapplies the action bar state from the current header offset whenever the menu is
        // rebuilt. When no row is laid out, fixed arguments are passed instead.
        if (mRecyclerView.getChildAt(0) != null) {
            mActivity.showHideActionBar(-2, mRecyclerView.getChildAt(0).getTop() - mHeaderHeight);
        } else {
            mActivity.showHideActionBar(-2, -11);
        }
    }

    /**
     * Does nothing when both the song list and the content id are null. On a failed fetch the
     * error is only printed, so the header and list stay as inflated.
     */
    private void getContent() {
        if (mSongList == null) {
            if (mContentID != null) {
                ArrayMap<String, String> query = new ArrayMap<>();
                query.put("parent_id", mContentID);

                WsApi.getContentPool(getContext(), query, new RequestManager.SimpleCallback<Content>() {
                    @Override
                    public void onError(Throwable error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onSuccess(final Content object) {
                        // The songs are the fetched album's subcontent, and both fields must be
                        // set before initUI reads them.
                        mActualAlbum = object;
                        mSongList = mActualAlbum.getSubcontent();
                        initUI();
                    }
                });
            }
        } else {
            initUI();
        }
    }

    private void initUI() {
        // Runs only while the adapter is empty, so later resumes don't reload the images, add the
        // songs twice or replay the animations.
        if (mAdapter.getItemCount() <= 0) {
            Picasso.get().load(mActualAlbum.getImage()).into(mAlbumHeaderImage, null);
            Picasso.get().load(mActualAlbum.getImage()).into(mAlbumIcon, null);

            mAlbumTitle.setText(mActualAlbum.getTitle());
            mArtistName.setText(mActualAlbum.getSubtitle());

            mAdapter.clear();
            mAdapter.addAll(mSongList);
            mAdapter.notifyDataSetChanged();

            // A single animation instance is started on both the header and the list, so they
            // slide in together.
            Animation slideUp = AnimationUtils.loadAnimation(mActivity, R.anim.slide_up);
            mHeaderLayout.startAnimation(slideUp);
            mHeaderLayout.setVisibility(View.VISIBLE);
            mRecyclerView.startAnimation(slideUp);
            mRecyclerView.setVisibility(View.VISIBLE);

            ContentActions.addToAppIndex(mActualAlbum);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides the header and the list out and hides them when going back.
        Animation slideDown = AnimationUtils.loadAnimation(mActivity, R.anim.slide_down);
        mHeaderLayout.startAnimation(slideDown);
        mHeaderLayout.setVisibility(View.GONE);
        mRecyclerView.startAnimation(slideDown);
        mRecyclerView.setVisibility(View.GONE);
    }

    private ContentAdapter.ItemClickListener mOnItemClickListener = new ContentAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Saves the row's bitmap in the shared static for the detail screen's header. If the
            // drawable is not a BitmapDrawable, the cast fails and is caught, and the launch still
            // goes ahead.
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            try {
                WsConstants.bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            } catch (Exception e) {
                e.printStackTrace();
            }
            WSFragmentActivity.launchSongDetail(mActivity, imageView, mAdapter.get(position));
        }

        @Override
        public void onActionClick(View view, int action, int position) {
            String link;
            Content movie = mAdapter.get(position);
            Intent intent;
            switch (action) {
                case ContentAdapter.ACTION_PLAY:
                    // A tap on the song already playing, the same object, stops it. Any other tap
                    // starts the tapped song, which replaces the current stream.
                    if (isPlaying() && mActualContent == movie) {
                        stop();
                    } else {
                        play(position, movie);
                    }
                    break;
                case ContentAdapter.ACTION_ITUNES:
                    // Opens the link stored under this key with whatever app handles ACTION_VIEW
                    // for it.
                    link = movie.containsURL("itunes_buy");
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(link));
                    startActivity(intent);

                    break;
                case ContentAdapter.ACTION_AMAZON:
                    link = movie.containsURL("amazon_buy");
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(link));
                    startActivity(intent);
                    break;
            }
        }
    };

    //audio preview player
    private GNTAudioService mRadioService;

    /**
     * The cast to LocalBinder assumes the service runs in this process. On disconnect the listener
     * is removed but the service reference is kept.
     */
    private ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                GNTAudioService.LocalBinder binder = (GNTAudioService.LocalBinder) service;
                mRadioService = binder.getService();
                mRadioService.addMediaChangeListener(mOnMediaChangeListener);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (mRadioService != null) {
                mRadioService.removeMediaChangeListener(mOnMediaChangeListener);
            }
        }
    };

    /**
     * Returns silently while no service is bound. The tapped row is shown as loading until the
     * listener's onStart clears the flag.
     */
    public void play(int position, Content content) {
        if (mRadioService == null) {
            return;
        }
        mAdapter.get(position).setLoading(true);
        mAdapter.notifyDataSetChanged();

        String preview = "";
        // Uses the link of the first URL whose type is audio_preview.
        for (Content.URL url : content.getUrls()) {
            if (url.getType().equals("audio_preview")) {
                preview = url.getLink();
                break;
            }
        }

        Stream stream = new Stream();
        stream.setName(content.getTitle());
        stream.setImage(content.getImage());
        stream.setUrl(preview);

        mRadioService.play(stream);
        // Set after play is requested, so the listener's onStart can find this song's row.
        mActualContent = content;
    }

    private void stop() {
        mRadioService.stop();
        // Calls the listener's onPause directly so that every row's flags are cleared at once.
        mOnMediaChangeListener.onPause();
    }

    private boolean isPlaying() {
        try {
            // A null service throws here, and the catch turns that into false.
            return mRadioService.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Each callback resets the playing and loading flags of every row and then refreshes the
     * adapter. Only onStart marks a row, the one holding mActualContent, as playing.
     */
    private StreamPlayer.PlayerListener mOnMediaChangeListener = new StreamPlayer.PlayerListener() {

        @Override
        public void onPause() {
            try {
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
            try {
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
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                mAdapter.get(i).setPlaying(false);
                mAdapter.get(i).setLoading(false);
            }
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(int errorCode, int streamId) {
            // The reset goes through runOnUiThread because adapter changes must happen on the UI
            // thread.
            mActivity.runOnUiThread(() -> {
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    mAdapter.get(i).setPlaying(false);
                    mAdapter.get(i).setLoading(false);
                }
                mAdapter.notifyDataSetChanged();
            });
        }

        @Override
        public void onInfo(int infoId, int streamId) {

        }

        @Override
        public void onGotStreamInfo(StreamInfo streamInfo) {

        }
    };

    public void setContentID(String contentID) {
        mContentID = contentID;
    }

    /**
     * Lets a caller hand over songs so the fetch is skipped. It must be paired with
     * setActualAlbum.
     */
    public void setSongList(ArrayList<Content> songList) {
        mSongList = songList;
    }

    public void setActualAlbum(Content content) {
        mActualAlbum = content;
    }

    public void setHasTopMargin(boolean state) {
        mHasTopMargin = state;
    }
}
