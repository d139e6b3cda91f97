/*
 * Shows a login screen offering Facebook, Google and email sign-in, turns the provider's token
 * into an app session through SessionManager, then closes itself. Facebook results come back
 * through mCallbackManager in onActivityResult. Google results are read there too, and an OAuth
 * token is then fetched on a worker thread. Both providers end in onResultOK, which hands the
 * token to SessionManager.loginByToken; mSessionCallback then reacts to the session state: it
 * notifies listeners and finishes when the session is active, and otherwise relaunches or
 * refreshes. The static LoginCallback and isLoginOpen are shared state: the launch methods set the
 * first before starting the screen, and the lifecycle methods keep the second current.
 */
package com.ixlelio.wsutils.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.Rotate3dAnimation;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.widgets.GNTToolbar;
import com.ixlelio.wsutils.AppSettings;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.WsConstants;
import com.ixlelio.wsutils.adapters2.DialogHelper;
import com.ixlelio.wsutils.objects.Interaction;
import com.ixlelio.wsutils.session.SessionManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as its own GoogleApiClient listener: onConnected restarts Google sign-in, and
 * onConnectionFailed starts a resolution only while a sign-in click is pending.
 */
public class WSLoginActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	private static final String TAG = WSLoginActivity.class.getName();

	/**
	 * Set true in onCreate and onResume and false in onPause; being static, it reflects whichever
	 * instance changed it last.
	 */
	public static boolean isLoginOpen = false;

	/**
	 * Extra key under which the caller's origin is read from this screen's intent and copied onto
	 * the Google sign-in intent.
	 */
	private static String KEY_ORIGIN = "origin";

	/**
	 * Public so callers can supply the position extra; loginByGoogle reads it with a default of 0.
	 */
	public static String KEY_POSITION = "position";

	/**
	 * Request code used both for the sign-in intent and for the resolution in onConnectionFailed,
	 * so onActivityResult treats both as Google sign-in results.
	 */
	private static int GP_SIGN_IN = 0;

	/**
	 * Filled from resources in onCreate before the sign-in options are built, which need it as the
	 * ID token and server auth code client.
	 */
	private static String GP_CLIENT_ID;

	/**
	 * Scope string passed to GoogleAuthUtil.getToken; the access token it yields, not the ID
	 * token, is what goes to the session.
	 */
	private static String GP_OAUTH_SCOPES = "oauth2:profile email";

	/**
	 * Static so it outlives the activity instance: two launch overloads set it, onLoggedIn fires
	 * on an active session, onAborted fires on back press in branded or invite mode, and onDestroy
	 * clears it.
	 */
	public static LoginStateListener LoginCallback;

	public interface LoginStateListener {
		void onLoggedIn();

		void onAborted();
	}

	private SessionManager mSession;
	/**
	 * onCreate clears SessionManager's other callbacks before adding this one, so only this screen
	 * reacts to session changes while it is open.
	 */
	private SessionManager.SessionCallback mSessionCallback = new SessionManager.SessionCallback() {
		@Override
		public void call(SessionManager session) {
			if (session != null) {
				mSession = session;
				if (mSession.isSessionActive()) {
					if (mPrefs != null) {
						mPrefs.edit().remove("fcm_token").apply();
					}
					if (LoginCallback != null) {
						LoginCallback.onLoggedIn();
					}
					// Runs after the listener is told, so the follow request is sent even if the
					// caller reacts by starting other work.
					sendFollowRootContent();
					// Persists the login-required flag only when settings demand login and the
					// screen came from a branded or invite launch; isLoginRequired reads it back.
					if (mSettings != null && mSettings.getSettings().getWorldShaking().isLogin_required() && (mIsBranded || mFromInviteApp)) {
						saveLoginRequired(getApplicationContext(), true);
					}
					// Local broadcast on ws_session_observer with session_action set to the
					// logged-in action, so observers elsewhere learn of the login.
					if (mBroadCaster != null) {
						Intent intent = new Intent("ws_session_observer");
						intent.putExtra("session_action", WsConstants.ACTION_LOGGED_IN);
						mBroadCaster.sendBroadcast(intent);
					}
					// Finishing comes last, so the listener, follow request and broadcast all
					// happen while the activity is still alive.
					mActivity.finish();
				} else {
					// With no token, a fresh login screen replaces this one; mRelaunching is set
					// before finishing so this instance's onDestroy keeps the static LoginCallback
					// for the new screen.
					if (mSession.getToken() == null) {
						Intent i = new Intent(mActivity, WSLoginActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mRelaunching = true;
						startActivity(i);
						mActivity.finish();
					} else {
						// A token exists but the session is inactive, so a refresh is requested;
						// its outcome returns through this same callback.
						mSession.refreshTokenRequest();
					}
				}
			} else {
				mSession.clearSession();
			}
		}
	};

	/**
	 * Must receive every onActivityResult call, or the callback registered in loginByFacebook
	 * never fires.
	 */
	private CallbackManager mCallbackManager;

	/**
	 * Created in onResultOK and handed to SessionManager.loginByToken; this class never dismisses
	 * it itself.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Always this activity, set in onCreate; inner callbacks and the Google worker thread use it
	 * as their context.
	 */
	private AppCompatActivity mActivity;

	private SharedPreferences mPrefs;

	private LinearLayout mChangePlatform;

	private TextView mChangePlatformText;

	private ImageView mAppImage;

	private TextView mAppbarTitle;

	private TextView mLoginEmailText;

	private TextView mLoginFBText;

	private TextView mLoginGPText;

	/**
	 * Assigned in setPrivacyLinks rather than with the other views, so applyColorScheme only works
	 * after setPrivacyLinks has run.
	 */
	private TextView mLegalDescription;

	private ImageView mIconFaceBook;

	private ImageView mIconEmail;

	private ImageView mIconGoogle;

	private DefaultSettings.Style mStyle;

	/**
	 * After each flip, exactly one of this view and mWSLoginLayout is visible.
	 */
	private LinearLayout mLoginLayout;

	private View mWSLoginLayout;

	/**
	 * The container that rotates during a flip; its width and height give the rotation pivot.
	 */
	private ViewGroup mFormLayout;

	private LinearLayout mFacebookButton;

	private LinearLayout mGoogleButton;

	private LinearLayout mLoginEmailButton;

	private GoogleApiClient mClient;
	/**
	 * Together with mIntentInProgress, this guards onConnectionFailed so that at most one
	 * resolution runs at a time.
	 */
	private boolean mSignInClicked;
	private boolean mIntentInProgress;

	/**
	 * Read from intent extras in onCreate; together with mFromInviteApp it decides the back arrow,
	 * the login-required flag and the onAborted call.
	 */
	private boolean mIsBranded = false;
	private boolean mFromInviteApp = false;
	/**
	 * Set only when this screen starts a replacement login screen; onDestroy then keeps
	 * LoginCallback.
	 */
	private boolean mRelaunching = false;

	private DefaultSettings mSettings;

	private TextView mLoginByQR;

	private GNTToolbar mToolbar;

	private androidx.localbroadcastmanager.content.LocalBroadcastManager mBroadCaster;

	/**
	 * Returns false when saveLoginRequired has never run.
	 */
	public static boolean isLoginRequired(Context context) {
		return AppUtils.getDefaultSharedPreferences(context).getBoolean("login_required", false);
	}

	public static void saveLoginRequired(Context context, boolean required) {
		AppUtils.getDefaultSharedPreferences(context).edit().putBoolean("login_required", required).apply();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// If inflation fails, the screen finishes with an error toast and returns before any
			// field is set; mSession stays null, which onDestroy checks.
			setContentView(R.layout.activity_login);
		} catch (InflateException ie) {
			ie.printStackTrace();
			finish();
			ToastUtils.showToast(this, AppUtils.getPoliteText(getApplicationContext(), R.string.polite_default_error_message, R.string.default_error_message), Toast.LENGTH_LONG);
			return;
		}
		mBroadCaster = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getApplicationContext());
		mSettings = DefaultSettings.getInstance();
		mStyle = mSettings.getSettings().getStyle();
		isLoginOpen = true;
		mActivity = this;
		GP_CLIENT_ID = getString(R.string.google_services_client_id);
		mIsBranded = getIntent().getBooleanExtra("is_branded", false);
		mFromInviteApp = getIntent().getBooleanExtra("from_invite_app", false);
		// Requests email, an ID token and a server auth code, all bound to the same client id;
		// false means a refresh-token code is not forced.
		GoogleSignInOptions.Builder builder =
				new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
		builder.requestEmail();
		builder.requestIdToken(GP_CLIENT_ID);
		builder.requestServerAuthCode(GP_CLIENT_ID, false);
		GoogleSignInOptions gso = builder.build();
		// Build a GoogleApiClient with access to the Google Sign-In API and the
		// options specified by gso.
		mClient = new GoogleApiClient.Builder(this)
				.addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, gso)
				.build();
		mCallbackManager = CallbackManager.Factory.create();

		mSession = SessionManager.getInstance();
		// Callbacks left by earlier screens are removed first, so a stale screen cannot react to
		// this login.
		mSession.clearCallback();
		mSession.addCallback(mSessionCallback);

		mPrefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

		mToolbar = findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		mAppbarTitle = (TextView) findViewById(R.id.title);
		if (mSettings != null) {
			mAppbarTitle.setText(mSettings.getDisplay_name());
		} else {
			mAppbarTitle.setText(getString(R.string.app_name));
		}

		// Must follow the toolbar setup and the reading of the is_branded and from_invite_app
		// extras, since it depends on both.
		handleBackNavigation();

		mAppImage = (ImageView) findViewById(R.id.app_image);
		// Loads the app icon with rounded corners of radius 50 and no margin; it is skipped when
		// the icon URL is empty.
		if (mSettings != null && !mSettings.getAppIcon().isEmpty()) {
			Picasso.get().load(mSettings.getAppIcon()).transform(new jp.wasabeef.picasso.transformations.RoundedCornersTransformation(50, 0)).into(mAppImage, null);
		}
		mChangePlatform = (LinearLayout) findViewById(R.id.change_platform);
		mChangePlatformText = (TextView) findViewById(R.id.change_platform_text);


		mChangePlatform.setOnClickListener(mOnChangePlatform);
		mLoginEmailText = (TextView) findViewById(R.id.login_by_email_text);
		mLoginByQR = (TextView) findViewById(R.id.login_by_qr);
		// This only makes the QR entry visible when the resource flag is true; otherwise the view
		// keeps its layout visibility.
		if (getResources().getBoolean(R.bool.login_by_qr)) {
			mLoginByQR.setVisibility(View.VISIBLE);
		}
		mLoginFBText = (TextView) findViewById(R.id.login_by_fb_text);
		mLoginGPText = (TextView) findViewById(R.id.login_by_gp_text);
		mIconFaceBook = (ImageView) findViewById(R.id.icon_facebook);
		mIconGoogle = (ImageView) findViewById(R.id.icon_google);
		mIconEmail = (ImageView) findViewById(R.id.icon_email);
		addColorScheme(R.drawable.icon_facebook_official, mIconFaceBook);
		addColorScheme(R.drawable.icon_google_official, mIconGoogle);
		addColorScheme(R.drawable.ic_icon_email, mIconEmail);
		// Must precede applyColorScheme, because this call assigns mLegalDescription, which
		// applyColorScheme colours.
		setPrivacyLinks();

		mLoginByQR.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the wsproducerboardlist page through a new menu entry that is marked as
				// requiring login.
				DefaultSettings.MenuEntry entry = new AppSettings().new MenuEntry();
				entry.setPagetype("wsproducerboardlist");
				entry.setLoginRequired(true);
				WSFragmentActivity.launchFragment(mActivity, entry);
			}
		});

		mLoginLayout = (LinearLayout) findViewById(R.id.login_layout);
		mWSLoginLayout = findViewById(R.id.ws_login_layout);
		mFormLayout = (ViewGroup) findViewById(R.id.login_form_layout);
		mFacebookButton = (LinearLayout) findViewById(R.id.login_by_fb);
		mGoogleButton = (LinearLayout) findViewById(R.id.login_by_gp);
		mLoginEmailButton = (LinearLayout) findViewById(R.id.login_by_email);

		mFacebookButton.setOnClickListener(mLoginByFacebook);
		mGoogleButton.setOnClickListener(mLoginByGoogle);
		mLoginEmailButton.setOnClickListener(mLoginByEmail);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		ThemeUtils.isStatusBarHidden(this);
		ThemeUtils.colorizeStatusBar(mActivity);

		// On Lollipop and newer, the window draws the system bar backgrounds itself instead of
		// using a translucent status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// clear FLAG_TRANSLUCENT_STATUS flag:
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// Keeps the keyboard hidden when the screen opens.
		mActivity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
		);
		try {
			if (!mSettings.getAppIcon().isEmpty()) {
				// Blurs the app icon (radius 3, sampling 2) into the background image view.
				Picasso.get().load(mSettings.getAppIcon()).transform(new jp.wasabeef.picasso.transformations.BlurTransformation(getBaseContext(), 3, 2)).into((ImageView) findViewById(R.id.background_image), null);
			}
			applyColorScheme();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a back arrow only when settings require login and the screen is branded or from an
	 * invite; tapping it goes through onBackPressed, which reports onAborted.
	 */
	private void handleBackNavigation() {
		try {
			if (mSettings != null && mSettings.getSettings().getWorldShaking().isLogin_required() && (mIsBranded || mFromInviteApp)) {
				Drawable drawable = androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.icon_back, null);
				mToolbar.setNavigationIcon(drawable);
				ThemeUtils.setAppBarIconColor(mToolbar);
				mToolbar.setNavigationOnClickListener(view -> onBackPressed());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses text, link and highlight colours by scheme: WHITE, BLACK, DARK, or any other scheme.
	 * Every path then pads the email button equally on all sides.
	 */
	private void applyColorScheme() {
		try {
			DefaultSettings.ColorScheme scheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
			DefaultSettings.AppColors colors = mSettings.getSettings().getStyle().getColors();

			if (scheme.equals(DefaultSettings.ColorScheme.WHITE)) {
				mLegalDescription.setHighlightColor(androidx.core.content.res.ResourcesCompat.getColor(getResources(), R.color.WhiteTransparent, null));
				mLegalDescription.setLinkTextColor(colors.getText_hint_color());
				mLegalDescription.setTextColor(colors.getPrimary_text_color());
				mAppbarTitle.setTextColor(colors.getPrimary_text_color());
				mChangePlatformText.setTextColor(colors.getPrimary_text_color());
			} else if (scheme.equals(DefaultSettings.ColorScheme.BLACK)) {
				mLegalDescription.setHighlightColor(androidx.core.content.res.ResourcesCompat.getColor(getResources(), R.color.WhiteTransparent55, null));
				mLegalDescription.setLinkTextColor(Color.WHITE);
				mLegalDescription.setTextColor(colors.getText_icons_color());
			} else if (scheme.equals(DefaultSettings.ColorScheme.DARK)) {
				mLegalDescription.setHighlightColor(androidx.core.content.res.ResourcesCompat.getColor(getResources(), R.color.WhiteTransparent33, null));
				mLegalDescription.setLinkTextColor(Color.WHITE);
				mLegalDescription.setTextColor(colors.getText_icons_color());
				mLoginEmailText.setTextColor(colors.getText_icons_color());
				mLoginByQR.setTextColor(colors.getText_icons_color());
				mLoginFBText.setTextColor(colors.getText_icons_color());
				mLoginGPText.setTextColor(colors.getText_icons_color());
			} else {
				mLegalDescription.setHighlightColor(androidx.core.content.res.ResourcesCompat.getColor(getResources(), R.color.WhiteTransparent33, null));
				mLegalDescription.setLinkTextColor(colors.getPrimary_color());
				mLegalDescription.setTextColor(colors.getPrimary_text_color());
				mLoginEmailText.setTextColor(colors.getText_icons_color());
				mLoginByQR.setTextColor(colors.getText_icons_color());
				mLoginFBText.setTextColor(colors.getText_icons_color());
				mLoginGPText.setTextColor(colors.getText_icons_color());
				mAppbarTitle.setTextColor(colors.getPrimary_text_color());
				mChangePlatformText.setTextColor(colors.getPrimary_text_color());
			}
			// getDimension returns pixels as a float; the cast truncates, so 16.5 becomes 16.
			int dP = (int) getResources().getDimension(R.dimen.default_button_horizontal_padding);
			mLoginEmailButton.setPadding(dP, dP, dP, dP);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads a drawable into the view through Picasso; load results are ignored and any thrown
	 * exception is only printed.
	 */
	private void addColorScheme(int resId, ImageView view) {
		try {
			Picasso.get().load(resId).into(view, new com.squareup.picasso.Callback() {
				@Override
				public void onSuccess() {

				}

				@Override
				public void onError(Exception e) {

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * First half of the flip: the form turns from 0 to 90 degrees about its centre over 250 ms,
	 * accelerating, with depth 310. It ends edge-on, which hides the layout swap done by
	 * FlipAnimationListener.
	 */
	private void switchLoginLayouts() {
		if (mFormLayout != null) {
			// Find the center of the form layout
			final float centerX = mFormLayout.getWidth() / 2.0f;
			final float centerY = mFormLayout.getHeight() / 2.0f;

			// Create a new 3D rotation with the supplied parameter
			// The animation listener is used to trigger the next animation
			final Rotate3dAnimation rotation =
					new Rotate3dAnimation(0, 90, centerX, centerY, 310.0f, true);
			rotation.setDuration(250);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new AccelerateInterpolator());
			rotation.setAnimationListener(new FlipAnimationListener());
			mFormLayout.startAnimation(rotation);
		}
	}

	/**
	 * Finishes the flip begun in switchLoginLayouts: it swaps the two layouts while the form is
	 * edge-on, then rotates back into view.
	 */
	final class FlipAnimationListener implements Animation.AnimationListener {
		private FlipAnimationListener() {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Posted to the view's queue so the swap and the new animation run after the finished
			// animation's callback returns.
			mFormLayout.post(() -> {
				// Find the center of the form layout
				final float centerX = mFormLayout.getWidth() / 2.0f;
				final float centerY = mFormLayout.getHeight() / 2.0f;

				// Create a new 3D rotation with the supplied parameter
				final Rotate3dAnimation rotation =
						new Rotate3dAnimation(270, 360, centerX, centerY, 310.0f, false);

				// Toggles visibility, so repeated flips alternate between the provider buttons and
				// the email form.
				if (mLoginLayout.getVisibility() == View.GONE) {
					mLoginLayout.setVisibility(View.VISIBLE);
					mWSLoginLayout.setVisibility(View.GONE);
				} else {
					mLoginLayout.setVisibility(View.GONE);
					mWSLoginLayout.setVisibility(View.VISIBLE);
				}


				rotation.setDuration(400);
				rotation.setFillAfter(true);
				rotation.setInterpolator(new DecelerateInterpolator());

				mFormLayout.startAnimation(rotation);
			});
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	}

	/**
	 * The change-platform link and the email button both flip layouts, so either one returns to
	 * the other view.
	 */
	private View.OnClickListener mOnChangePlatform = v -> {
		switchLoginLayouts();
	};

	/**
	 * A consent dialog comes first; only the positive button starts Facebook login, and the
	 * negative button just closes the dialog.
	 */
	private View.OnClickListener mLoginByFacebook = v -> DialogHelper.showInformedConsentDialog(mActivity, new DialogHelper.ConfirmationCallback() {
		@Override
		public void onPositiveClick(androidx.appcompat.app.AlertDialog dialog) {
			dialog.dismiss();
			loginByFacebook();
		}

		@Override
		public void onNegativeClick(androidx.appcompat.app.AlertDialog dialog) {
			dialog.dismiss();
		}
	});

	private View.OnClickListener mLoginByGoogle = v -> DialogHelper.showInformedConsentDialog(mActivity, new DialogHelper.ConfirmationCallback() {
		@Override
		public void onPositiveClick(androidx.appcompat.app.AlertDialog dialog) {
			dialog.dismiss();
			loginByGoogle();
		}

		@Override
		public void onNegativeClick(androidx.appcompat.app.AlertDialog dialog) {
			dialog.dismiss();
		}
	});

	private View.OnClickListener mLoginByEmail = v -> switchLoginLayouts();

	/**
	 * Makes the legal text clickable: the privacy and terms phrases are found by indexOf, and each
	 * gets a span that opens its content id. For example, in "Read our Privacy Policy" the phrase
	 * "Privacy Policy" begins at 9 and ends at 23. If a phrase is absent, indexOf gives -1,
	 * setSpan throws, and the exception is only printed.
	 */
	private void setPrivacyLinks() {
		try {
			mLegalDescription = (TextView) findViewById(R.id.legal_description);
			String privacy = AppUtils.getPoliteText(getBaseContext(),
					R.string.polite_legal_button_text, R.string.legal_button_text);
			// Without LinkMovementMethod, the ClickableSpans would never receive taps.
			mLegalDescription.setMovementMethod(LinkMovementMethod.getInstance());
			// Setting the text as SPANNABLE makes getText return a Spannable, which the next cast
			// needs.
			mLegalDescription.setText(privacy, TextView.BufferType.SPANNABLE);
			Spannable mySpannable = (Spannable) mLegalDescription.getText();
			ClickableSpan myClickableSpan_privacy = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if (mActivity != null && mSettings != null) {
						WSFragmentActivity.launchHTMLContentFromId(mActivity, mSettings.getSettings().getLegal().getPrivacy().getContent_id());
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
				}
			};
			ClickableSpan myClickableSpan_terms = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if (mActivity != null && mSettings != null) {
						WSFragmentActivity.launchHTMLContentFromId(mActivity, mSettings.getSettings().getLegal().getTerms().getContent_id());
					}
				}
			};

			int privacyIndexBegin = privacy.indexOf(getString(R.string.privacy_policy_spannable));
			int privacyIndexEnd = privacyIndexBegin + getString(R.string.privacy_policy_spannable).length();

			int termsIndexBegin = privacy.indexOf(getString(R.string.terms_of_use_spannable));
			int termsIndexEnd = termsIndexBegin + getString(R.string.terms_of_use_spannable).length();

			mySpannable.setSpan(myClickableSpan_privacy, privacyIndexBegin, privacyIndexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mySpannable.setSpan(myClickableSpan_terms, termsIndexBegin, termsIndexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers the result callback before starting login, then asks for the read permissions
	 * listed in resources; the result arrives through mCallbackManager in onActivityResult.
	 */
	private void loginByFacebook() {
		LoginManager.getInstance().registerCallback(mCallbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						onResultOK("facebook", loginResult.getAccessToken().getToken());
					}

					@Override
					public void onCancel() {
						onResultCancelled("facebook", "Login cancelled");
					}

					@Override
					public void onError(FacebookException exception) {
						// For an authorization error while a token exists, the user is logged out;
						// a different-user message starts login again and skips the failure toast.
						if (exception instanceof FacebookAuthorizationException) {
							if (AccessToken.getCurrentAccessToken() != null) {
								LoginManager.getInstance().logOut();
								try {
									if (exception.getMessage().equals("User logged in as different Facebook user.")) {
										loginByFacebook();
										return;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						onResultFailed("facebook", exception.toString());
					}
				});

		List<String> permissionNeeds = new ArrayList<>();
		permissionNeeds.addAll(Arrays.asList(getResources().getStringArray(R.array.facebook_permissions)));

		LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);

		// After login is requested, automatic app-event logging and advertiser ID collection are
		// switched off.
		FacebookSdk.setAutoLogAppEventsEnabled(false);
		FacebookSdk.setAdvertiserIDCollectionEnabled(false);
	}

	/**
	 * Copies the origin, origin_data_type and position extras from this screen's intent onto the
	 * sign-in intent; the position defaults to 0.
	 */
	private void loginByGoogle() {
		String origin = getIntent().getStringExtra(KEY_ORIGIN);
		String originDataType = getIntent().getStringExtra("origin_data_type");
		int pos = getIntent().getIntExtra(KEY_POSITION, 0);

		Intent signInIntent = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(mClient);
		signInIntent.putExtra(KEY_ORIGIN, origin);
		signInIntent.putExtra("origin_data_type", originDataType);
		signInIntent.putExtra(KEY_POSITION, pos);

		startActivityForResult(signInIntent, GP_SIGN_IN);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		try {
			if (requestCode == GP_SIGN_IN) {
				// Handles both the sign-in intent and a connection resolution, since both use
				// GP_SIGN_IN.
				GoogleSignInResult result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
				if (result.getStatus().isSuccess()) {

					final GoogleSignInAccount account = result.getSignInAccount();

					// GoogleAuthUtil.getToken blocks, so it runs off the UI thread; onResultOK
					// then moves back to the UI thread.
					new Thread(() -> {
						try {
							String token = com.google.android.gms.auth.GoogleAuthUtil.getToken(mActivity, account.getAccount(), GP_OAUTH_SCOPES);
							onResultOK("google", token);
						} catch (Exception e) {
							e.printStackTrace();
							onResultFailed("google", e.toString());
						}
					}).start();

				} else {
					// A failed status with RESULT_CANCELED counts as a cancellation with a short
					// toast; any other failure reports the status.
					if (resultCode == RESULT_CANCELED) {
						onResultCancelled("google", "Login cancelled");
					} else {
						onResultFailed("google", result.getStatus().toString());
					}
				}
			}

			// Runs for every request code, Google's included, so the Facebook callback sees its
			// result.
			mCallbackManager.onActivityResult(requestCode, resultCode, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isLoginOpen = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isLoginOpen = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the listener so SessionManager no longer calls into this finished screen.
		if (mSession != null)
			mSession.removeCallback(mSessionCallback);
		// Drops the static listener, so it is not kept after this screen is gone, unless this
		// screen started a new login screen that still needs it.
		if (LoginCallback != null && !mRelaunching) {
			LoginCallback = null;
		}
	}

	@Override
	public void onBackPressed() {
		// The superclass call finishes the screen first; onAborted then reaches the listener only
		// for branded or invite launches.
		super.onBackPressed();
		if (mIsBranded || mFromInviteApp) {
			if (LoginCallback != null) {
				LoginCallback.onAborted();
			}
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Acts only if the user asked to sign in and no resolution is running; a failure without a
		// resolution is ignored.
		if (!mIntentInProgress && mSignInClicked) {
			if (result.hasResolution()) {
				try {
					result.startResolutionForResult(this, GP_SIGN_IN);
					// Set after starting, so a second failure during the resolution does not
					// launch another.
					mIntentInProgress = true;
				} catch (IntentSender.SendIntentException e) {
					mIntentInProgress = false;
					// If the resolution intent cannot be sent, the flag is reset and the client
					// reconnects.
					mClient.connect();
				}
			}
		}
	}

	@Override
	public void onConnected(Bundle arg0) {
		// Clears the pending-click flag before retrying, so a later failure does not start another
		// resolution.
		mSignInClicked = false;
		loginByGoogle();
	}

	@Override
	public void onConnectionSuspended(int arg0) {

	}

	/**
	 * Logs the error at debug level and shows the polite or default login-failed toast.
	 */
	public void onResultFailed(String login_provider, String error_msg) {
		try {
			GntLog.debug(error_msg);
			ToastUtils.showToast(getBaseContext(), AppUtils.getPoliteText(getBaseContext(), R.string.polite_login_failed, R.string.login_failed), Toast.LENGTH_LONG);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onResultOK(String login_provider, String token) {
		// Runs on the UI thread because the Google path calls this from a worker thread and the
		// dialog must be shown on the UI thread; any provider other than "facebook" is sent as
		// "google".
		runOnUiThread(() -> {
			mProgressDialog = ProgressDialog.show(mActivity, null, mActivity.getString(R.string.login_user), true);

			if (login_provider.equals("facebook")) {
				mSession.loginByToken(mProgressDialog, "facebook", token);
			} else {
				mSession.loginByToken(mProgressDialog, "google", token);
			}
		});
	}

	/**
	 * Logs the message and shows a short cancelled toast through mActivity.
	 */
	public void onResultCancelled(String login_provider, String error_msg) {
		try {
			GntLog.info(error_msg);
			Toast.makeText(mActivity, getString(R.string.login_cancelled), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets LoginCallback before starting the screen; REORDER_TO_FRONT brings an existing login
	 * screen forward instead of stacking a new one, and the screen slides in from the bottom.
	 */
	public static void launch(Activity activity, LoginStateListener liveApplication, boolean isBranded, boolean fromInviteApp) {
		Intent intent = new Intent(activity, WSLoginActivity.class);
		intent.putExtra("is_branded", isBranded);
		intent.putExtra("from_invite_app", fromInviteApp);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		LoginCallback = liveApplication;
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
	}

	public static void launch(Activity activity, LoginStateListener liveApplication) {
		Intent intent = new Intent(activity, WSLoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		LoginCallback = liveApplication;
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
	}

	/**
	 * Leaves any earlier LoginCallback in place.
	 */
	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, WSLoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
	}

	/**
	 * Send follow interaction for the rootcontent
	 */
	private void sendFollowRootContent() {
		try {
			if (mSettings == null) {
				return;
			}
			// A root content id of 0 means no root content, so no follow request is sent.
			if (mSettings.getRootcontent_id() != 0) {
				WsApi.follow(this, true, String.valueOf(mSettings.getRootcontent_id()), new RequestManager.SimpleCallback<Interaction>() {
					@Override
					public void onSuccess(Interaction interaction) {
						GntLog.info(interaction.getAction());
					}

					@Override
					public void onError(Throwable throwable) {
						throwable.printStackTrace();
					}
				});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
