/*
 * Shows one social post full screen, whether picture, text or video, with its author, date,
 * description, like and share actions. A caller starts it through one of the launch methods, which
 * pass the post as Gson JSON, optionally with a shared-element transition name. onCreate binds
 * views, applies the color scheme and loads images, while onResume picks the layout for the post
 * type and sets up the video once. Orientation changes swap between landscape and portrait
 * layouts, and likes update the post, redraw the counts and broadcast the change locally. An
 * update scheduler, restarted on each user interaction, can close the screen through its callback.
 */
package com.ixlelio.wsutils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.InflateException;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.Gson;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.date.DateTimeFormatUtils;
import com.ixlelio.gntutils.files.HtmlFiles;
import com.ixlelio.gntutils.link.LinkUtils;
import com.ixlelio.gntutils.update.UpdateScheduler;
import com.ixlelio.gntutils.video.VideoUtils;
import com.ixlelio.gntutils.widgets.GNTAppBarLayout;
import com.ixlelio.gntutils.widgets.GNTToolbar;
import com.ixlelio.gntutils.widgets.GNTVideoView;
import com.ixlelio.gntutils.widgets.GradientBackground;
import com.ixlelio.wsutils.adapters2.SocialNavigator;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.base.WSCentralControlActivity;
import com.ixlelio.wsutils.fragments.WSWebFragment;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.objects.Interaction;
import com.ixlelio.wsutils.objects.Post;
import com.ixlelio.wsutils.session.SessionManager;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;

public class WSPostFullscreenActivity extends WSCentralControlActivity {

	private static final String TAG = WSPostFullscreenActivity.class.getName();

	/**
	 * Static and shared by every instance: cleared in onStart and set again in onStop unless the
	 * window still counts as focused.
	 */
	public static boolean isInBackground = true;

	/**
	 * Last focus state from onWindowFocusChanged; appEnteredBackground reads it to decide whether
	 * leaving the screen means going to the background.
	 */
	private static boolean isWindowFocused;

	/**
	 * Set by onBackPressed so the next focus loss is treated as closing the screen rather than as
	 * the app going to the background.
	 */
	private static boolean isBackPressed = false;

	private View mDescriptionLayout, mProfileLayout;
	private ScrollView mScrollView;
	private RelativeLayout mOverlay, mVideoLayout, mBottomMenu;
	private LinearLayout mActionLayout;
	private TextView mDescription, mPostUrls, mProfileTitle, mProfileDate, mNumLikes, mNumComments, mLikeText, mShareText;
	private ImageView mVideoPreview, mVideoPlayButton, mLikeIcon, mShareIcon, mProfileImage;
	private WebView mWebView;
	private GNTVideoView mVideoView;
	private PhotoView mImage, mFullScreenImage;
	private Post mPost;
	private AppCompatActivity mActivity;
	private UpdateScheduler mUpdateTask;
	private LocalBroadcastManager mViewObserver;

	private MediaPlayer mMediaPlayer;
	/**
	 * When a file video ends, the play button comes back so the user can start it again.
	 */
	private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			mVideoPlayButton.setVisibility(View.VISIBLE);
		}
	};

	private ProgressWheel mLoadingWheel;
	/**
	 * Hides the loading wheel only once the first video frame renders; other info codes return
	 * false and are left to the default handling.
	 */
	MediaPlayer.OnInfoListener mOnInfoListener = new MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
				mLoadingWheel.setVisibility(View.GONE);
				return true;
			}
			return false;
		}
	};

	/**
	 * Keeps the overlay play button in step with GNTVideoView: hidden while playing, shown while
	 * paused.
	 */
	private GNTVideoView.PlayPauseListener mPlayPauseListener = new GNTVideoView.PlayPauseListener() {
		@Override
		public void onPlay() {
			mVideoPlayButton.setVisibility(View.GONE);
		}

		@Override
		public void onPause() {
			mVideoPlayButton.setVisibility(View.VISIBLE);
		}
	};

	private String mVideoUrl, mHTML;
	/**
	 * Set after the first video setup in onResume so later resumes keep the existing player or
	 * WebView and its playback position.
	 */
	private boolean mVideoSetUp;
	private GNTToolbar mToolBar;

	/**
	 * A tap on the inline image hides the scrolling details and the action bar and shows the same
	 * picture in the full-screen PhotoView.
	 */
	private OnPhotoTapListener mTabListener = new OnPhotoTapListener() {
		@Override
		public void onPhotoTap(ImageView view, float x, float y) {
			if (mScrollView.getVisibility() == View.VISIBLE) {
				mScrollView.setAnimation(mFadeOut);
				mScrollView.setVisibility(View.GONE);
				mFullScreenImage.setVisibility(View.VISIBLE);
				mActionLayout.setVisibility(View.GONE);
			}

		}
	};
	/**
	 * A tap on the full-screen image reverses the listener above and fades the scrolling details
	 * back in.
	 */
	private OnPhotoTapListener mTabListener2 = new OnPhotoTapListener() {
		@Override
		public void onPhotoTap(ImageView view, float x, float y) {
			if (mScrollView.getVisibility() == View.GONE) {
				mScrollView.setAnimation(mFadeIn);
				mScrollView.setVisibility(View.VISIBLE);
				mFullScreenImage.setVisibility(View.GONE);
				mActionLayout.setVisibility(View.VISIBLE);
			}
		}
	};
	private Animation mFadeIn, mFadeOut;

	@SuppressLint ("RestrictedApi")
	public static void launch (final AppCompatActivity activity, final View view, final Post post) {
		Intent intent = new Intent(activity, WSPostFullscreenActivity.class);
		intent.putExtra("post", new Gson().toJson(post, Post.class));

		if(view != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			String transitionName = "transition_" + post.getId();

			intent.putExtra("transition", transitionName);
			ViewCompat.setTransitionName(view, transitionName);

			ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
					activity,
					view,
					transitionName);

			activity.startActivityForResult(intent, WSFragmentActivity.POST_ACTIVITY, options.toBundle());

		} else {

			activity.startActivityForResult(intent, WSFragmentActivity.POST_ACTIVITY);
			activity.overridePendingTransition(R.anim.fade_in,
					R.anim.fade_out);
		}
	}

	/**
	 * Starts the screen without a transition extra, so onCreate skips the shared bitmap and the
	 * transition name.
	 */
	public static void launch(final AppCompatActivity activity,  final Post post) {
		Intent intent = new Intent(activity, WSPostFullscreenActivity.class);
		intent.putExtra("post", new Gson().toJson(post, Post.class));

		activity.startActivityForResult(intent, WSFragmentActivity.POST_ACTIVITY);
	}

	private OnClickListener mOriginButton = new OnClickListener() {
		@Override
		public void onClick (View view){
			String url = (!mPost.getProfileUrl().isEmpty()) ? mPost.getProfileUrl() : mPost.getContent_url();
			SocialNavigator.resolveSocialMediaUserProfile
					(mActivity, mPost.getOrigin_name(), url, mPost.getOrigin_screenname());
		}
	};

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		try {
			setContentView(R.layout.activity_fullscreen);
		} catch (InflateException e) {
			e.printStackTrace();
			finish();
		}

		mActivity = WSPostFullscreenActivity.this;

		mViewObserver = LocalBroadcastManager.getInstance(this);
		// Kiosk builds keep the screen on and dismiss the keyguard while this screen shows.
		if (getResources().getBoolean(R.bool.kiosk_mode)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}

		// The scheduler's callback finishes this activity; onUserInteraction replaces it and
		// onDestroy stops it.
		mUpdateTask = new UpdateScheduler(mActivity, mUpdateCallback);
		mUpdateTask.startUpdateTask();

		mView = findViewById(R.id.post_layout);
		mOverlay = (RelativeLayout) findViewById(R.id.post_layout_overlay);

		mScrollView = (ScrollView) findViewById(R.id.scroll_view);
		mVideoLayout = (RelativeLayout) findViewById(R.id.video_layout);
		mVideoPlayButton = (ImageView) findViewById(R.id.video_play_button);
		mVideoView = (GNTVideoView) findViewById(R.id.post_video_view);
		mProfileLayout = findViewById(R.id.profile_layout);
		mProfileImage = (ImageView) findViewById(R.id.post_profile_image);
		mProfileDate = (TextView) findViewById(R.id.post_profile_date);
		mProfileTitle = (TextView) findViewById(R.id.post_profile_title);
		mDescriptionLayout = findViewById(R.id.description_content_layout);
		mDescription = (TextView) findViewById(R.id.post_description);
		mPostUrls = (TextView) findViewById(R.id.post_urls);
		mActionLayout = (LinearLayout) findViewById(R.id.action_layout);
		mLoadingWheel = (ProgressWheel) findViewById(R.id.loading_wheel);
		mAppBarLayout = (GNTAppBarLayout) findViewById(R.id.app_bar_layout);
		mAppBarTitle = (TextView) findViewById(R.id.title);
		mVideoPreview = (ImageView) findViewById(R.id.video_preview);
		mNumLikes = (TextView) findViewById(R.id.num_likes);
		mNumComments = (TextView) findViewById(R.id.num_comments);
		mLikeIcon = (ImageView) findViewById(R.id.action_like_icon);
		mShareIcon = (ImageView) findViewById(R.id.action_share_icon);
		mLikeText = (TextView) findViewById(R.id.action_like_text);
		mShareText = (TextView) findViewById(R.id.action_share_text);
		mBottomMenu = (RelativeLayout) findViewById(R.id.post_bottom_menu);
		mWebView = (WebView) findViewById(R.id.web_view);

		// BLACK puts a translucent overlay over a gradient background, and WHITE or LIGHT recolor
		// the like and comment labels; any other scheme keeps the layout defaults.
		if (mSettings != null) {
			DefaultSettings.ColorScheme colorScheme = (mSettings.getSettings().getStyle().getAppearance().getColor_scheme());
			int background = ResourcesCompat.getColor(getResources(), R.color.BlackTransparentAA, null);

			if (colorScheme == DefaultSettings.ColorScheme.BLACK) {
				mOverlay.setBackgroundColor(background);

				GradientBackground gradientBackground = new GradientBackground(mActivity);
				mView.setBackground(gradientBackground);

			} else if (colorScheme.equals(DefaultSettings.ColorScheme.WHITE)
					|| colorScheme.equals(DefaultSettings.ColorScheme.LIGHT)) {

				ThemeUtils.setSubTitleTextColor(mLikeText);
				ThemeUtils.setSubTitleTextColor(mNumLikes);
				ThemeUtils.setSubTitleTextColor(mShareText);
				ThemeUtils.setSubTitleTextColor(mNumComments);
			}
		}

		adaptStatusBarToView();

		mToolBar = (GNTToolbar) findViewById(R.id.toolbar);
		setToolBar(mToolBar);
		mFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		mFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);

		mPost = new Gson().fromJson(getIntent().getStringExtra("post"), Post.class);

		// The profile header opens the origin profile only when the post names an origin network.
		if(mPost.getOrigin_name() != null && !mPost.getOrigin_name().isEmpty()) {
			mProfileLayout.setOnClickListener(mOriginButton);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// clear FLAG_TRANSLUCENT_STATUS flag:
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		ThemeUtils.colorizeStatusBar(this);

		String transitionName = getIntent().getStringExtra("transition");

		mImage = (PhotoView) findViewById(R.id.post_content_image);
		mImage.setOnPhotoTapListener(mTabListener);

		mFullScreenImage = (PhotoView) findViewById(R.id.post_fullscreen_image);
		mFullScreenImage.setOnPhotoTapListener(mTabListener2);

		try {
			// Text posts have no image, so images and the transition bitmap are only handled for
			// other types. Picasso loads the same content URL into the inline image, the
			// full-screen image and the video preview.
			if (!mPost.getType().equals("TXT")) {

				if (transitionName != null) {

					// The launcher leaves a bitmap in WsConstants.bitmap so the shared-element
					// transition has an image before Picasso finishes loading. It is cleared right
					// after use so the static field does not keep the bitmap.
					mImage.setImageBitmap(WsConstants.bitmap);
					WsConstants.bitmap = null;

					ViewCompat.setTransitionName(mImage, transitionName);
				}

				if (mPost != null && !mPost.getContent().isEmpty()) {
					Picasso.get().load(mPost.getContent()).into(mImage, null);
					Picasso.get().load(mPost.getContent()).into(mFullScreenImage, null);

					Picasso.get()
							.load(mPost.getContent())
							.into(mVideoPreview, null);
				}
			}
			// Runs inside the try, so an exception in the image loading above skips the origin
			// icon as well.
			SocialNavigator.resolveOriginIcon(mPost.getOrigin_name(), mProfileImage);
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}

		// Cleared again so the static bitmap is dropped for text posts, launches without a
		// transition and failed loads.
		WsConstants.bitmap = null;

		findViewById(R.id.action_like).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick (View view){
				likePost();
			}
		});

		Picasso.get().load(R.drawable.ic_icon_play).into(mVideoPlayButton, null);

		ThemeUtils.setProminentIconColor(mShareIcon, R.drawable.icon_share);

		// The share action sends the share URL as plain text through the system chooser. A null or
		// empty share URL hides the action.
		if (mPost.getShare_url() != null && !mPost.getShare_url().equals("")) {
			findViewById(R.id.action_share).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick (View view){

					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_TEXT, mPost.getShare_url());
					sendIntent.setType("text/plain");
					startActivity(sendIntent);
				}
			});
		} else {
			findViewById(R.id.action_share).setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a Facebook embed URL from the video id in the given link and loads it into the
	 * WebView through the local HTML template. The wheel stays visible and the play button hidden
	 * until mWebChromeClient sees the page at 100 percent.
	 */
	private void setEmbeddedWebviewVideo(String url) {
		mVideoUrl = "https://www.facebook.com/video/embed?video_id=";

		String videoId = VideoUtils.getFacebookVideoId(url);
		mVideoUrl += videoId;
		mVideoUrl = WSWebFragment.getUrlWithScheme(mVideoUrl);

		if (mLoadingWheel != null) {
			mLoadingWheel.setVisibility(View.VISIBLE);
		}

		if (mVideoPlayButton != null) {
			mVideoPlayButton.setVisibility(View.GONE);
		}

		// Hides the play button on the first touch and returns false, so the WebView still gets
		// the touch and the embedded player handles it.
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (mVideoPlayButton != null) {
						mVideoPlayButton.setVisibility(View.GONE);
					}
					v.performClick();
				}
				return false;
			}
		});

		mWebView.setWebChromeClient(mWebChromeClient);

		mWebView.setWebViewClient(new EmbedWebViewClient());

		// The embedded player needs JavaScript, and allowing playback without a gesture lets it
		// start without a second tap.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);

		loadDefault();
	}

	/**
	 * At full page progress the loading wheel gives way to the play button.
	 */
	private WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				if (mLoadingWheel != null) {
					mLoadingWheel.setVisibility(View.GONE);
				}

				if (mVideoPlayButton != null) {
					mVideoPlayButton.setVisibility(View.VISIBLE);
				}
			}
			super.onProgressChanged(view, newProgress);
		}
	};

	/**
	 * Reads the HTML template and replaces its "{video_url}" placeholder with the embed URL.
	 * mVideoUrl must be set first, or the replacement gets null.
	 */
	private void loadDefault() {
		mHTML = HtmlFiles.getHTMLFromFile(getApplicationContext());
		mHTML = mHTML.replace("{video_url}", mVideoUrl);
		GntLog.i(TAG, mHTML);
		mWebView.loadDataWithBaseURL("https:/localhost/", mHTML, "text/html", "UTF-8",null);
	}

	/**
	 * Keeps every link the embed page follows inside this WebView instead of handing it to another
	 * app.
	 */
	final class EmbedWebViewClient extends WebViewClient {
		private EmbedWebViewClient() { }

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Once the page has loaded, the video area is stretched to fill its parent.
			if (mVideoLayout != null) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				mVideoLayout.setLayoutParams(params);
			}

			super.onPageFinished(view, url);
		}
	}

	/**
	 * Plays a direct video file in GNTVideoView. The preview image and loading wheel stay visible
	 * until the player is prepared and the first frame renders. The WebView is hidden because only
	 * one player shows at a time.
	 */
	private void setVideo() {
		mLoadingWheel.setVisibility(View.VISIBLE);
		mVideoLayout.setVisibility(View.VISIBLE);
		mVideoPlayButton.setVisibility(View.VISIBLE);
		mVideoPreview.setVisibility(View.VISIBLE);
		mWebView.setVisibility(View.GONE);

		mVideoLayout.setOnClickListener(v -> playPauseVideo());

		mVideoView.setPlayPauseListener(mPlayPauseListener);
		mVideoView.setOnCompletionListener(mOnCompletionListener);
		mVideoView.setOnInfoListener(mOnInfoListener);

		// The prepared MediaPlayer is kept so setVideoViewMeasurements can read the video size.
		mVideoView.setOnPreparedListener(mp -> {
			mMediaPlayer = mp;
			setVideoViewMeasurements();
			mVideoPreview.setVisibility(View.GONE);
		});

		if(!mPost.getVideo().contains("http")) {
			mPost.setVideo("http:" + mPost.getVideo());
		}

		mVideoView.setVideoURI(Uri.parse(mPost.getVideo()));
		mVideoPlayButton.setVisibility(View.GONE);
		mVideoView.start();
	}

	/**
	 * Toggles playback on taps on the video area. The play button is shown only while paused.
	 */
	private void playPauseVideo () {
		if (mVideoView.isPlaying()) {
			mVideoPlayButton.setVisibility(View.VISIBLE);
			mVideoView.pause();
		} else {
			mVideoPlayButton.setVisibility(View.GONE);
			mVideoView.start();
		}
	}

	@Override
	public void onConfigurationChanged (Configuration config){
		super.onConfigurationChanged(config);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setLandscapeMode();
		} else {
			setPortraitMode();
		}
	}

	@Override
	public void onResume () {
		super.onResume();
		try {
			float scale = getResources().getDisplayMetrics().density;

			mAppBarTitle.setText(mSettings != null ? mSettings.getDisplay_name() : "");

			if (mPost.getType().equals("PIC")) {

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
				// Leaves room for the toolbar above and 40 dp for the bottom menu. At density 3.0
				// the bottom margin is 120 px.
				params.setMargins(0, mToolBar.getMinimumHeight(), 0, (int) (40 * scale));
				mScrollView.setLayoutParams(params);

				lockOrientationPortrait(this);
				mVideoLayout.setVisibility(View.GONE);
				mImage.setVisibility(View.VISIBLE);

				// Both image views zoom between 1x and 3x, with 2x as the double-tap step.
				mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
				mImage.setMinimumScale(1);
				mImage.setMediumScale(2);
				mImage.setMaximumScale(3);

				mFullScreenImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
				mFullScreenImage.setMinimumScale(1);
				mFullScreenImage.setMediumScale(2);
				mFullScreenImage.setMaximumScale(3);

			} else if (mPost.getType().equals("VID") ||
					mPost.getType().equals("EVI")) {

				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

				if (mPost.getOrigin_name().equals("YOUTUBE")) {
					WSYoutubeFullscreenActivity.launch(mActivity, mView, mPost);
					finish();

				} else {
					if (mVideoSetUp) {
						// The video was set up on an earlier resume and keeps its position.
					} else if (mPost.getContent_url().contains("www.facebook.com")
							&& mPost.getContent_url().contains("video")) {

						setEmbeddedWebviewVideo(mPost.getContent_url());

					} else if (mPost.getVideo().contains("www.facebook.com")
							&& mPost.getVideo().contains("video")) {

						setEmbeddedWebviewVideo(mPost.getVideo());

					} else {
						setVideo();
					}
					mVideoSetUp = true;

					mVideoLayout.setVisibility(View.VISIBLE);
				}

			} else if (mPost.getType().equals("TXT")) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
				params.setMargins(0, mToolBar.getMinimumHeight(), 0, (int) (40 * scale));
				mScrollView.setLayoutParams(params);

				lockOrientationPortrait(this);

				mVideoLayout.setVisibility(View.GONE);

				findViewById(R.id.description_content_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.divider_layout).setVisibility(View.GONE);

				mDescription.setVisibility(View.VISIBLE);
				mPostUrls.setVisibility(View.VISIBLE);

			} else {
				Toast.makeText(this, getString(R.string.unsupported_post_type),
						Toast.LENGTH_LONG).show();
			}

			updateUI();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause () {
		super.onPause();
		if (mActivity != null) {
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	/**
	 * Locks an activity to portrait and swallows any exception from the request.
	 */
	public static void lockOrientationPortrait(Activity activity) {
		try {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} catch (Exception E) {
			E.printStackTrace();
		}
	}


	/**
	 * Only a portrait video shown in portrait gets a new size: the screen height minus twice the
	 * action bar height, at full width. With mHeight 1920 and a 120 px action layout the video
	 * area becomes 1680 px high. Nothing happens before the player is prepared.
	 */
	private void setVideoViewMeasurements() {
		if (mMediaPlayer != null) {

			int videoWidth = mMediaPlayer.getVideoWidth();
			int videoHeight = mMediaPlayer.getVideoHeight();
			int orientation = mActivity.getResources().getConfiguration().orientation;

			if (videoHeight > videoWidth && orientation == Configuration.ORIENTATION_PORTRAIT) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mVideoLayout.getLayoutParams();
				params.height = mHeight - mActionLayout.getHeight() * 2;
				params.width = mWidth;

				mVideoLayout.setLayoutParams(params);
			}
		}
	}


	/**
	 * Turns the screen into a video-only view: margins removed, status bar made translucent, and
	 * the toolbar cleared while the profile, description, bottom menu and app bar are hidden.
	 */
	private void setLandscapeMode() {
		try {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			mScrollView.setLayoutParams(params);

			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int height = size.y;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}

			// With a visible status bar the video is shortened by its height, for example 1080
			// minus 63 gives 1017 px. EVI posts keep the full 1080. Without settings the full
			// height is used.
			if (mSettings != null) {
				if (!mSettings.getSettings().getStyle().getAppearance().isStatus_bar_hidden()) {
					height = size.y - AppUtils.getStatusBarHeight(mActivity);

					if (mPost != null && mPost.getType().equals("EVI")) {
						height = size.y;
					}
				}
			}

			LinearLayout.LayoutParams videoParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
			mVideoLayout.setLayoutParams(videoParms);
			if (mView != null) {
				FrameLayout.LayoutParams fParams = (FrameLayout.LayoutParams) mView.getLayoutParams();
				fParams.setMargins(0, 0, 0, 0);
				mView.setLayoutParams(fParams);
			}
			mToolBar.setBackgroundColor(Color.TRANSPARENT);
			mProfileLayout.setVisibility(View.GONE);
			mDescriptionLayout.setVisibility(View.GONE);
			mBottomMenu.setVisibility(View.GONE);

			if (mAppBarLayout != null) {
				mAppBarLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Undoes the landscape layout. It shows the details again, gives EVI posts a parent-filling
	 * video area and other posts a 250 dp one, restores the toolbar and bottom margins, and
	 * offsets the root view below the status bar.
	 */
	private void setPortraitMode() {
		try {
			float scale = getResources().getDisplayMetrics().density;

			mProfileLayout.setVisibility(View.VISIBLE);
			mDescriptionLayout.setVisibility(View.VISIBLE);

			if(mPost.getType().equals("EVI")) {
				if(mVideoLayout != null) {
					mVideoLayout.setLayoutParams
							(new LinearLayout.LayoutParams
									(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				}
			} else {
				// 250 dp at density 2.0 is 500 px.
				mVideoLayout.setLayoutParams
						(new LinearLayout.LayoutParams
								(LinearLayout.LayoutParams.MATCH_PARENT, (int) (250 * scale)));
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
			params.setMargins(0, mToolBar.getMinimumHeight(), 0, (int) (40 * scale));
			mScrollView.setLayoutParams(params);
			mBottomMenu.setVisibility(View.VISIBLE);

			if (mAppBarLayout != null) {
				mAppBarLayout.setVisibility(View.VISIBLE);
			}

			if (mView != null) {
				FrameLayout.LayoutParams fParams = (FrameLayout.LayoutParams) mView.getLayoutParams();
				fParams.setMargins(0, AppUtils.getStatusBarHeight(this), 0, 0);
				mView.setLayoutParams(fParams);
			}

			// Only VID posts are resized to the player's aspect here. EVI keeps the parent-filling
			// layout set above.
			if (mPost != null && mPost.getType().equals("VID")) {
				setVideoViewMeasurements();
			}

			if (mSettings != null) {
				DefaultSettings.Style style = mSettings.getSettings().getStyle();
				mProfileLayout.setVisibility(View.VISIBLE);
				// BLACK keeps a transparent toolbar, DARK and LIGHT use the dark primary color,
				// and any other scheme uses white.
				if (style.getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK)) {
					mToolBar.setBackgroundColor(Color.TRANSPARENT);
				} else if (style.getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.DARK)) {
					int color = style.getColors().getDark_primary_color();
					mToolBar.setBackgroundColor(color);

				} else if (style.getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT)) {
					int color = style.getColors().getDark_primary_color();
					mToolBar.setBackgroundColor(color);

				} else {
					mToolBar.setBackgroundColor(Color.WHITE);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs an active session, or the login screen opens instead. A liked value of 0 sends a like
	 * and anything else sends a dislike. On success the post takes the count returned by the
	 * server, the screen redraws and the change is broadcast.
	 */
	private void likePost () {
		if (SessionManager.getInstance().isSessionActive()) {
			if(mPost != null) {
				if(mPost.getLiked() == 0) {
					mPost.like(getApplicationContext(), new WsApi.InteractionCallback() {
						@Override
						public void onSuccess (Interaction interaction) {
							mPost.setLiked(1);
							mPost.setNum_likes(interaction.getCount());
							updateUI();
							notifyViewObserver(BaseFragment.ACTION_LIKE);
						}

						@Override
						public void onError (Throwable e) {
							ToastUtils.showToast(mActivity, R.string.like_failed);
						}
					});
				} else {
					mPost.dislike(getApplicationContext(), new WsApi.InteractionCallback() {
						@Override
						public void onSuccess (Interaction interaction) {
							mPost.setLiked(0);
							mPost.setNum_likes(interaction.getCount());
							updateUI();
							notifyViewObserver(BaseFragment.ACTION_DISLIKE);
						}

						@Override
						public void onError (Throwable e) {
							e.printStackTrace();
							ToastUtils.showToast(mActivity, R.string.dislike_failed);
						}
					});
				}
			}
		} else {
			WSLoginActivity.launch(this);
		}
	}

	/**
	 * Fills the profile, date, description and counters from mPost. It is called on every resume
	 * and after each like or dislike.
	 */
	private void updateUI() {
		// Uses the origin author's full name when present, otherwise the screen name, rendered as
		// HTML.
		String profileTitle = !mPost.getOrigin_user_full_name().isEmpty() ? mPost.getOrigin_user_full_name() : mPost.getUser_screenname();

		mProfileTitle.setText(Html.fromHtml(profileTitle));

		if(!mPost.getCreated().isEmpty()) {
			mProfileDate.setText(DateTimeFormatUtils.getTimeResolvedString(mActivity, mPost.getCreated()));

		} else {
			mProfileDate.setVisibility(View.GONE);
		}

		// With no description the content title is shown. Otherwise the description is rendered as
		// HTML with links opening in the app's HTML viewer.
		if(mPost.getDescription().isEmpty()) {
			AppUtils.setText(mDescription, mPost.getContent_title());
		} else {
			try {
				LinkUtils.setTextViewHTML(mDescription, mPost.getDescription(),
						url -> WSFragmentActivity.launchHTMLFromUrl(mActivity, url));
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}

		try {
			mNumComments.setText(String.format(getString(R.string.num_comments), mPost.getNum_comments()));

			// Exactly one like uses the singular string; zero and every other count use the plural
			// one.
			if (mPost.getNum_likes() == 1) {
				mNumLikes.setText(String.format(getString(R.string.one_like), mPost.getNum_likes()));
			} else {
				mNumLikes.setText(String.format(getString(R.string.num_likes), mPost.getNum_likes()));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		ThemeUtils.setProminentIconColor(this, mLikeIcon, R.drawable.ic_icon_like);
	}

	@Override
	public void onDestroy () {
		super.onDestroy();
		if (mUpdateTask != null) {
			mUpdateTask.stopUpdateTask();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar home button behaves like the back button, so the shared-element return
			// transition also runs.
			case android.R.id.home:
				onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		isBackPressed = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			finishAfterTransition();
		} else
			finish();
	}

	@Override
	public void onStart() {
		super.onStart();
		isInBackground = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		appEnteredBackground();
	}

	/**
	 * The app counts as backgrounded only if the window had lost focus by the time of onStop.
	 */
	protected void appEnteredBackground() {
		if (!isWindowFocused) {
			isInBackground = true;
		}
	}

	/**
	 * Fires when the scheduler reports an update, and stops the scheduler before closing the
	 * screen.
	 */
	protected UpdateScheduler.UpdateCallback mUpdateCallback = new UpdateScheduler.UpdateCallback() {

		@Override
		public void onUpdate (boolean displayChanged){
			if (mUpdateTask != null)
				mUpdateTask.stopUpdateTask();
			finish();
		}
	};

	@Override
	public void onUserInteraction(){
		super.onUserInteraction();
		try {
			if (mUpdateTask != null) {
				mUpdateTask.stopUpdateTask();
				mUpdateTask = null;

				mUpdateTask = new UpdateScheduler(mActivity, mUpdateCallback);
				mUpdateTask.startUpdateTask();
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}
	}

	@Override
	public void onWindowFocusChanged (boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);

		if (!hasFocus) {
			if(getResources().getBoolean(R.bool.kiosk_mode)) {
				sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			}
		}

		isWindowFocused = hasFocus;

		if (isBackPressed && !hasFocus) {
			isBackPressed = false;
			isWindowFocused = true;
		}
	}

	/**
	 * Sends a local broadcast on "ws_view_observer" with the action, post id and new like count,
	 * so other screens can update the same post.
	 */
	private void notifyViewObserver(int action) {
		if(mViewObserver != null) {
			Intent intent = new Intent("ws_view_observer");
			intent.putExtra("action", action);
			intent.putExtra("id", mPost.getId());
			intent.putExtra("num_likes", mPost.getNum_likes());
			mViewObserver.sendBroadcast(intent);
		}
	}
}
