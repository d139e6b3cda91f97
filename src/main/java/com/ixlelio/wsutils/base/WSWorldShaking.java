/*
 * Hosts the main screen of an app and picks which app id to show, from a branding id saved by an
 * earlier notification, then the intent's app_id extra, then the app_id resource. Each onResume
 * fetches settings through setUpDefaultSettings, and handleActiveSession then either builds the UI
 * or sends the user to login. On its first run openDefaultUI creates one fragment per bottom-menu
 * entry in mFragments, and setCurrentFragment swaps them into R.id.content. Local broadcasts for
 * session, view actions, uploads and badge counts, plus a system connectivity broadcast, are
 * relayed to those fragments and header views. An UpdateScheduler runs for the whole activity life
 * and is rebuilt on each user interaction; its callback finishes the activity and can restart a
 * fresh task.
 */
package com.ixlelio.wsutils.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.DialogFactory;
import com.ixlelio.gntutils.GntConstants;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ImageUtils;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.audio.GNTAudioService;
import com.ixlelio.gntutils.camera.crop.ImageCropper;
import com.ixlelio.gntutils.location.LocationTracker;
import com.ixlelio.gntutils.messaging.BaseMessagingService;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.permission.PermissionHelper;
import com.ixlelio.gntutils.update.UpdateScheduler;
import com.ixlelio.gntutils.widgets.GNTLoginIcon;
import com.ixlelio.gntutils.widgets.GNTToolbar;
import com.ixlelio.wsutils.AppSettings;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.SplashScreenSetup;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WSPostFullscreenActivity;
import com.ixlelio.wsutils.WSProfileActivity;
import com.ixlelio.wsutils.ApiClient;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.adapters.AppListAdapter;
import com.ixlelio.wsutils.adapters2.ContentActions;
import com.ixlelio.wsutils.adapters2.DialogHelper;
import com.ixlelio.wsutils.adapters2.FragmentActionHelper;
import com.ixlelio.wsutils.adapters2.FragmentStateCleaner;
import com.ixlelio.wsutils.adapters2.MainMenuBuilder;
import com.ixlelio.wsutils.adapters2.ModuleMenu;
import com.ixlelio.wsutils.adapters2.PageFragmentFactory;
import com.ixlelio.wsutils.adapters2.PopupHelper;
import com.ixlelio.wsutils.adapters2.WorldShakingDeepLinkHandler;
import com.ixlelio.wsutils.base.receiver.WSScreenOnOffObserver;
import com.ixlelio.wsutils.billing.BillingResult;
import com.ixlelio.wsutils.billing.PurchaseUtils;
import com.ixlelio.wsutils.branding.BrandingUtils;
import com.ixlelio.wsutils.connection.PlayerPopUpController;
import com.ixlelio.wsutils.fcm.TokenUpdater;
import com.ixlelio.wsutils.fragments.WSAppsFragment;
import com.ixlelio.wsutils.fragments.WSAudioPlayerFragment;
import com.ixlelio.wsutils.fragments.WSChannelMultiPageFragment;
import com.ixlelio.wsutils.fragments.WSGroupChatFragment;
import com.ixlelio.wsutils.fragments.WSMultiPageFragment;
import com.ixlelio.wsutils.fragments.WSPremiumFragment;
import com.ixlelio.wsutils.fragments.WSProducerBoardListFragment;
import com.ixlelio.wsutils.fragments.WSSingleAudioPlayerFragment;
import com.ixlelio.wsutils.fragments.WSSubscriptionFragment;
import com.ixlelio.wsutils.fragments.WSSubscriptionGroupChat;
import com.ixlelio.wsutils.fragments.WSVoucherListFragment;
import com.ixlelio.wsutils.fragments.qr.WSQRCodeFragment;
import com.ixlelio.wsutils.fragments.qr.WSSubscriptionListFragment;
import com.ixlelio.wsutils.helpers.InfoViewHost;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Interaction;
import com.ixlelio.wsutils.objects.Post;
import com.ixlelio.wsutils.objects.PostsList;
import com.ixlelio.wsutils.objects.TimelineObject;
import com.ixlelio.wsutils.objects.User;
import com.ixlelio.wsutils.popup.DownloadPopup;
import com.ixlelio.wsutils.popup.SubMenuPopup;
import com.ixlelio.wsutils.qr.QrCameraFragment;
import com.ixlelio.wsutils.session.SessionManager;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import hotchemi.android.rate.AppRate;

public class WSWorldShaking extends WSBaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Log tag passed to GntLog for request and settings messages.
     */
    private final String TAG = WSWorldShaking.class.getCanonicalName();

    /**
     * Checked only in bindAudioService. Being static, it has to be set before the UI is built to
     * stop the player service from being bound and the player popup controller from being created.
     */
    protected static boolean BIND_AUDIO_SERVICE = true;

    /**
     * Starts at -1 and onResume increments it, so the first resume hands 0 to
     * FragmentActionHelper.initRequiredFollowOnLogin. onLogin sets it back to -1 before it opens
     * the login screen, so the count starts over after a login attempt.
     */
    protected static int ACTIVITY_RESUMED = -1;
    /**
     * Set to false in onStart and to true in appEnteredBackground only when the window had no
     * focus. The update callback reads it to decide whether the restart intent is started or the
     * activity only finishes.
     */
    public static boolean isInBackground = false;
    /**
     * Written on each focus change; onStop reads it through appEnteredBackground to tell a real
     * move to the background from a dialog taking focus.
     */
    protected static boolean isWindowFocused = false;
    /**
     * Set by onBackPressed and cleared once the following focus loss is handled, or when a player
     * tab is opened from an intent.
     */
    protected static boolean isBackPressed = false;

    /**
     * The settings of the app
     */
    protected AppSettings mSettings;
    protected DrawerLayout mDrawer;
    protected NavigationView mNavigationView;
    protected BottomNavigationView mBottomBarView;

    /**
     * Is activity branded
     */
    protected boolean mIsBranded = false;
    /**
     * Whether the app was opened from an invite app
     */
    protected boolean mFromInviteApp = false;
    /**
     * Content object of root content id for this AppSettings
     */
    protected Content mRootContent;
    /**
     * The intent to open the music service
     */
    protected Intent mMusicIntent;
    /**
     * The view of the audio player's popup
     */
    protected LinearLayout mPlayerPopUp;
    /**
     * The view of the notification's counter
     */
    protected TextView mNotificationCounter;
    /**
     * The layout holding the notification's counter
     */
    protected RelativeLayout mNotificationCounterLayout;
    /**
     * The View of the notificationbutton
     */
    protected Button mNotificationButton;
    /**
     * The loginview
     */
    protected View mLoginView;
    protected TextView mLoginText;
    protected GNTLoginIcon mLoginIcon;
    /**
     * The current position
     */
    protected int mCurrentFragment = 0;
    protected View mAppBarDivider;
    protected View mBottomGradient;
    /**
     * Menu entry from bottom navigation
     */
    protected DefaultSettings.MenuEntry[] mBottomMenu;
    /**
     * Fragments for bottom navigation
     */
    protected Fragment[] mFragments;
    /**
     * The shared preferences
     */
    protected SharedPreferences mPrefs;
    /**
     * The update task
     */
    protected UpdateScheduler mUpdateTask;
    /**
     * Cached user. updateLoginRelatedViews reloads it from storage, loadUser and a successful
     * image upload replace it with the server copy, and clearUser nulls it on logout.
     */
    protected User mMe;
    /**
     * The style of AppSetting
     */
    protected DefaultSettings.Style mStyle;
    /**
     * The view of the circular user image
     */
    protected ImageView mUserImage;
    /**
     * The view of the user name
     */
    protected TextView mUserName;
    protected View mHeader;
    /**
     * Created in bindAudioService. onPause unbinds it and onResume binds it again, so the popup
     * player is only bound while the activity is in the foreground.
     */
    protected PlayerPopUpController mConnection;

    /**
     * Stays null when onCreate stops early for missing credentials, which is why the result and
     * permission callbacks return first when it is null.
     */
    protected FragmentManager mFragmentManager;

    /**
     * The MenuItem of the "FollowMenu"
     */
    protected MenuItem mMenuIcon;
    /**
     * The firebaseanalytics
     */
    protected FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Context menu gets stored as SubMenu
     */
    protected DefaultSettings.SubMenuEntry[] mContextMenu;
    /**
     * Coordinator layout from the main layout; initUIElements gives it a top padding equal to the
     * status bar height.
     */
    private View mRootView;

    /**
     * Created on the first download progress broadcast and dropped once the user has dismissed it,
     * so that the next broadcast builds a new popup.
     */
    private DownloadPopup mDownloadPopup;

    /**
     * Called by the update task; restarts the app if an update is required.
     */
    protected UpdateScheduler.UpdateCallback mUpdateCallback = isUpdateRequired -> {
        // The first condition holds when at least one of the two other activities is in the
        // foreground. In that case the scheduler is restarted and nothing else happens unless an
        // update is required. When both are in the background the reset is skipped and the restart
        // below runs even for a false flag.
        if (!WSFragmentActivity.isInBackground || !WSPostFullscreenActivity.isInBackground) {
            resetUpdateTask();
            if (!isUpdateRequired) {
                return;
            }
        }
        // Stops the scheduler before finishing, so it cannot call back into an activity that is
        // going away.
        if (mUpdateTask != null) {
            mUpdateTask.stopUpdateTask();
            mUpdateTask = null;
        }

        // WSClassResolver fills in the target class. The two flags start that activity as the root
        // of a new task and clear the current one, so the restart replaces the whole back stack.
        Intent intent = new Intent();
        WSClassResolver.setClass(getBaseContext(), intent);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Runs only when onCreate got far enough to load preferences. The stored fcm_token is
        // removed and the info view host reset before the restart. A branded activity passes its
        // own app id on and saves it as the branding id; with no id it falls back to the app_id
        // resource and deletes the branding id.
        if (mPrefs != null) {
            mPrefs.edit().remove("fcm_token").apply();
            InfoViewHost.reset(getApplicationContext());

            if (mIsBranded) {
                if (mAppId != null && !mAppId.isEmpty()) {
                    BrandingUtils.saveBrandingAppId(getBaseContext(), mAppId);
                    intent.putExtra("app_id", mAppId);
                } else {
                    intent.putExtra("app_id", getString(R.string.app_id));
                    BrandingUtils.deleteBrandingAppId(getBaseContext());
                }
            }
        }

        // The new task is started only while this activity is in the foreground. Finishing happens
        // in both cases.
        if (!isInBackground) {
            startActivity(intent);
        }
        finish();
    };

    /**
     * Session manager observer for response
     */
    protected SessionManager.SessionCallback mSessionCallback = session -> handleActiveSession();

    /**
     * TabListener
     */
    protected BottomNavigationView.OnNavigationItemReselectedListener mOnTabReClickListener = item -> {
        // openDefaultUI adds each bottom item with its menu index as the order, so the order is
        // also the index into mBottomMenu and mFragments.
        final int ID = item.getOrder();
        // Tapping the tab that is already shown scrolls the fragment currently in R.id.content
        // back to the top. A different tab goes through openTab, which may launch another screen
        // instead of switching fragments.
        if (mCurrentFragment == ID) {
            if (mFragmentManager != null) {
                BaseFragment baseFragment = (BaseFragment) mFragmentManager.findFragmentById(R.id.content);
                if (baseFragment instanceof BaseFragment) {
                    baseFragment.scrollToTop();
                } else if (baseFragment instanceof WSChannelMultiPageFragment) {
                    ((WSChannelMultiPageFragment) baseFragment).scrollToTop();
                } else if (baseFragment instanceof WSSubscriptionGroupChat) {
                    ((WSSubscriptionGroupChat) baseFragment).scrollToTop();
                } else if (baseFragment instanceof WSMultiPageFragment) {
                    ((WSMultiPageFragment) baseFragment).scrollToTop();
                } else if (baseFragment instanceof WSVoucherListFragment) {
                    ((WSVoucherListFragment) baseFragment).scrollToTop();
                }
            }
        } else {
            openTab(item, ID);
        }
    };

    /**
     * Opens the clicked app
     */
    protected AppListAdapter.OnAppClickListener mOnAppClickListener = new AppListAdapter.OnAppClickListener() {
        @Override
        public void onActionClick(View view, App item, int position) { }

        @Override
        public void onItemClick(View view, App item) {
            // Opens another instance of this activity for the chosen app, passing its id, color,
            // title and the current style as JSON; onCreate reads the JSON back into mStyle. In a
            // branded app the chosen id is saved as the branding id and the task is cleared, so
            // the new instance becomes the root and picks the id up from branding.
            Intent intent = new Intent(getApplicationContext(), WSWorldShaking.class);
            intent.putExtra("app_id", String.valueOf(item.getId()));
            intent.putExtra("app_color", String.valueOf(item.getMaincolor()));
            intent.putExtra("app_title", String.valueOf(item.getDisplay_name()));
            intent.putExtra("app_style", new Gson().toJson(mSettings.getSettings().getStyle()));
            if (BrandingUtils.isBranded(getApplicationContext())) {
                BrandingUtils.saveBrandingAppId(getApplicationContext(), String.valueOf(item.getId()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            startActivity(intent);
        }
    };

    protected PurchaseUtils.PremiumAppListener mOnPremiumClickListener = appId -> {
        // Opens the premium app in a new instance of this activity with the current style. No
        // branding id is saved and no task flags are set, so back returns here.
        Intent intent = new Intent(getApplicationContext(), WSWorldShaking.class);
        intent.putExtra("app_id", appId);
        intent.putExtra("app_style", new Gson().toJson(mSettings.getSettings().getStyle()));

        startActivity(intent);
    };

    /**
     * The Logincallback to jump into the app
     */
    protected WSLoginActivity.LoginStateListener mLoginCallback = new WSLoginActivity.LoginStateListener() {
        @Override
        public void onAborted() {
            // When a branded app requires login and the user backs out, branding and the
            // login-required flag are cleared and the activity falls back to the app_id resource
            // with no forced style, so the next settings load uses the base app. An app opened
            // from an invite clears the flag and closes instead.
            if (mIsBranded && mSettings != null && mSettings.getSettings().getWorldShaking().isLogin_required()) {
                BrandingUtils.deleteBrandingAppId(getBaseContext());
                WSLoginActivity.saveLoginRequired(getBaseContext(), false);
                mAppId = getString(R.string.app_id);
                mStyle = null;
                App.saveAppID(getBaseContext(), mAppId);
                mIsBranded = false;
            } else if (mFromInviteApp) {
                WSLoginActivity.saveLoginRequired(getBaseContext(), false);
                finish();
            }
        }

        @Override
        public void onLoggedIn() {
            // mDrawer is assigned only in createUserInterface, so the try block also covers a
            // login that completes before the main layout exists.
            try {
                if (mDrawer.isDrawerOpen(Gravity.START)) {
                    mDrawer.closeDrawer(Gravity.START);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            getIntent().putExtra("reload", true);
        }
    };

    /**
     * Updates the notification badge counter
     */
    protected BroadcastReceiver mFireBaseMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Reads the stored count for the current app id and shows it, including when it is
                // zero. The counter view exists only after handleNotification has run, and the
                // catch covers an earlier broadcast.
                int badgeCount = BaseMessagingService.readBadgeCounter(context, mAppId);
                mNotificationCounter.setVisibility(View.VISIBLE);
                mNotificationCounter.setText(String.valueOf(badgeCount));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Login listener
     */
    protected BroadcastReceiver mLoginListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs for both actions registered in registerLoginReceiver. Only ws_session_observer
            // refreshes the BaseFragment tabs; the group chat action is handled by
            // observeSubscriptionGroupChat, which replaces the content.
            updateLoginRelatedViews();
            // Opens the group chat if the broadcast asks for it
            observeSubscriptionGroupChat(intent);
            try {
                // Notify fragments
                if (intent.getAction().equals("ws_session_observer")) {
                    if (mFragments != null && mFragments.length > 0) {
                        for (Fragment fragment : mFragments) {
                            if (fragment instanceof BaseFragment) {
                                ((BaseFragment) fragment).refresh();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Connection receiver
     */
    private BroadcastReceiver mConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The platform sets EXTRA_NO_CONNECTIVITY to true when the device has lost all
            // connectivity. The title is then hidden; on any other connectivity change it is shown
            // again and the login views are refreshed.
            boolean hasNoConnection = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (hasNoConnection) {
                try {
                    if (mAppBarTitle != null) {
                        mAppBarTitle.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (mAppBarTitle != null) {
                        mAppBarTitle.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                updateLoginRelatedViews();
            }
        }
    };

    /**
     * Status bar visibility change listener
     */
    protected View.OnSystemUiVisibilityChangeListener mOnSystemUIVisibilityChangeListener = visibility -> {
        // Each system UI visibility change on the drawer calls ThemeUtils.isStatusBarHidden for
        // this activity; the returned value is not used here.
        ThemeUtils.isStatusBarHidden(mActivity);
    };

    protected BroadcastReceiver mViewObserver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Both extras default to 0 when absent; action selects the branch below.
                int action = intent.getIntExtra("action", 0);
                int pos = intent.getIntExtra("pos", 0);

                switch (action) {
                    // Marks the root content as followed and shows the follow dialog, whose text
                    // is the polite or plain follow string followed by the content title.
                    case BaseFragment.ACTION_FOLLOW:
                        if (mRootContent != null) {
                            mRootContent.setFollowing(true);
                            mRootContent.createFollowDialog(mActivity, mRootContent.getTitle(), AppUtils.getPoliteText(getBaseContext(), R.string.polite_follow_dialog, R.string.follow_dialog) + " " +
                                    mRootContent.getTitle());
                        }
                        break;
                    case BaseFragment.ACTION_UNFOLLOW:
                        if (mRootContent != null) {
                            mRootContent.setFollowing(false);
                        }
                        break;
                    // Like and dislike pass the action and the whole intent to each BaseFragment
                    // tab so it can update the affected item.
                    case BaseFragment.ACTION_LIKE:
                    case BaseFragment.ACTION_DISLIKE:
                        try {
                            if (mFragments != null && mFragments.length > 0) {
                                for (Fragment f : mFragments) {
                                    if (f instanceof BaseFragment) {
                                        ((BaseFragment) f).onViewChanged(action, intent);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Delete tells each BaseFragment tab to refresh without details, then falls
                    // through to also start the music service.
                    case BaseFragment.ACTION_DELETE:
                        try {
                            if (mFragments != null && mFragments.length > 0) {
                                for (Fragment f : mFragments) {
                                    if (f instanceof BaseFragment) {
                                        ((BaseFragment) f).onViewChanged();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // falls through
                    case BaseFragment.ACTION_MUSIC_SERVICE:
                        if (mActivity != null && mMusicIntent != null) {
                            mActivity.startService(mMusicIntent);
                        }
                        break;
                    // Each download broadcast carries a progress extra that drives the blocking
                    // popup.
                    case BaseFragment.ACTION_DOWNLOAD:
                        createBlockingDownloadLayout(intent);
                        break;
                }

                // After any action the follow icon is redrawn at 24x24 from the root content's
                // following state, so a follow or unfollow sent through notifyViewObserver shows
                // up here.
                if (mMenuIcon != null && mRootContent != null) {
                    int drawable = mRootContent.isFollowing() ? R.drawable.ic_icon_person_following : R.drawable.icon_person_follow;

                    mMenuIcon.setIcon(ImageUtils.resize(getBaseContext(), drawable, 24, 24));
                    ThemeUtils.setAppBarIconColor(getBaseContext(), mMenuIcon);
                }
            }
        }
    };

    protected BroadcastReceiver mUploadObserver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Only a successful upload hides the upload notification bar; a failed or missing
                // result leaves it on screen.
                boolean isUploaded = intent.getBooleanExtra("result_upload", false);
                if (isUploaded) {
                    if (mActivity != null) {
                        mActivity.hideNotificationUploadLayout();
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before any other setup, ahead of the exit check below.
        AppUtils.handleCorrectActivityStack(this);

        GntConstants.APP_ID = getString(R.string.app_id);

        // An intent with the exit extra only closes the activity; nothing is registered and no
        // layout is set.
        if (getIntent().hasExtra("exit")) {
            finish();
            return;
        }

        setContentView(R.layout.splash_screen);

        // The kiosk_mode resource keeps the screen on and dismisses the keyguard for this window.
        if (getResources().getBoolean(R.bool.kiosk_mode)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        // Without client credentials setup stops here with only the splash layout and a toast.
        // mActivity, mFragmentManager, mPrefs and the receivers all stay unset.
        if (getString(R.string.client_id).isEmpty() || getString(R.string.client_secret).isEmpty()) {
            ToastUtils.showToast(this, getString(R.string.no_credentials), Toast.LENGTH_LONG);
            return;
        }

        mActivity = this;
        mFragmentManager = getSupportFragmentManager();

        mPrefs = AppUtils.getDefaultSharedPreferences(mActivity);

        FragmentStateCleaner.clearFragmentState(this);

        // Disables the Volley request log
        VolleyLog.DEBUG = false;

        // resolveNotificationBranding may save or delete the branding id first, so the check after
        // it sees the result. The order of preference is a non-empty branding id, then the
        // intent's app_id, then the app_id resource. For example, no branding id and an app_id
        // extra of X gives mAppId X.
        resolveNotificationBranding();
        mIsBranded = (BrandingUtils.getBrandingAppId(this) != null && !BrandingUtils.getBrandingAppId(this).isEmpty());

        if (mIsBranded) {
            mAppId = BrandingUtils.getBrandingAppId(this);
        } else {
            if (getIntent().getStringExtra("app_id") != null) {
                mAppId = getIntent().getStringExtra("app_id");
            } else {
                mAppId = getString(R.string.app_id);
            }
        }

        // The style JSON is written by mOnAppClickListener and mOnPremiumClickListener. Without
        // the extra mStyle is null, and loadSettings keeps the server style.
        mStyle = getIntent().getStringExtra("app_style") != null ? new Gson().fromJson(getIntent().getStringExtra("app_style"), DefaultSettings.Style.class) : null;
        mFromInviteApp = getIntent().getBooleanExtra("from_invite_app", false);

        // Persists the chosen id so that other screens reading App's stored id see the app shown
        // here.
        App.saveAppID(getBaseContext(), mAppId);

        // setup Splash Screen
        setUpSplashScreen();

        // AndroidRate
        AppRate.with(mActivity)
                .setInstallDays(2)
                .setLaunchTimes(3)
                .setRemindInterval(2)
                .setShowLaterButton(true)
                .monitor();

        // FireBase Setup
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Set Up new default settings
        mSettings = new AppSettings(mActivity, mAppId);
        setAppFonts(getString(R.string.app_primary_font), getString(R.string.app_primary_font_bold), getString(R.string.app_primary_font_italic));

        // Hands mSessionCallback to SessionManager; its result drives handleActiveSession.
        SessionManager.getInstance(this, mSessionCallback);
        createInAppBilling(getString(R.string.licence));

        // Create UpdateTask for FIXED STATE APP
        UpdateScheduler.saveFixedState(this);
        InfoViewHost.reset(this);
        mUpdateTask = new UpdateScheduler(mActivity, mUpdateCallback);
        mUpdateTask.startUpdateTask();
        // The receivers registered here are unregistered in onDestroy. The badge receiver is
        // handled separately in onStart and onStop.
        createGoogleApiClient();
        registerConnectionReceiver();
        registerUploadTrackerReceiver();
        registerUploadObserver();
        registerLoginObserver();
        registerViewObserver();
        // notifyViewObserver sends nothing until mBroadcaster is set here.
        mBroadcaster = LocalBroadcastManager.getInstance(this);
        registerLoginReceiver();
        mMe = User.getUser(this);
        getLifecycle().addObserver(new WSScreenOnOffObserver(this));
    }

    @Override
    public void onBillingSetupFinished(BillingResult response) {
        // Do nothing
    }

    @Override
    protected void onLoggedIn() {
        // Forwards the login to each BaseFragment tab; the blank placeholder fragments in empty
        // slots are skipped by the type check.
        super.onLoggedIn();
        try {
            if (mFragments != null && mFragments.length > 0) {
                for (Fragment fragment : mFragments) {
                    if (fragment instanceof BaseFragment) {
                        ((BaseFragment) fragment).onLoggedIn();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onLoggedOut() {
        // Same forwarding as onLoggedIn, for logout.
        super.onLoggedOut();
        try {
            if (mFragments != null && mFragments.length > 0) {
                for (Fragment fragment : mFragments) {
                    if (fragment instanceof BaseFragment) {
                        ((BaseFragment) fragment).onLoggedOut();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The notification item becomes mMenuIcon only for the base app or a branded app; for any
        // other app handleNotification returns without doing anything.
        getMenuInflater().inflate(R.menu.wsworldshaking, menu);

        // init menu icons
        if (mAppId.equals(getString(R.string.app_id)) || mIsBranded) {
            mMenuIcon = menu.findItem(R.id.action_notification);
        }

        handleNotification();

        // When the root content is not yet loaded, settings name one and the app is not branded,
        // it is fetched. On success mMenuIcon is switched to the follow item, which replaces the
        // notification item, and the title gets 26dp of right padding.
        if (mRootContent == null) {
            if (mSettings != null && mSettings.getRootcontent_id() != 0 && !mIsBranded) {
                ArrayMap<String, String> params = new ArrayMap<>();
                params.put("id", String.valueOf(mSettings.getRootcontent_id()));

                WsApi.getContent(mActivity, params, new RequestManager.SimpleCallback<Content>() {
                    @Override
                    public void onSuccess(Content item) {
                        if (item != null) {
                            mMenuIcon = menu.findItem(R.id.action_follow);
                            mRootContent = item;
                            handleFollowingIcon();

                            if (mAppBarTitle != null) {
                                int paddingInPx = AppUtils.convertDpToPixel(26);
                                mAppBarTitle.setPadding(0, 0, paddingInPx, 0);
                                mAppBarTitle.invalidate();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (t != null) {
                            GntLog.e(TAG, t);
                        }
                    }
                });
            }
        } else if (mSettings != null && mSettings.getRootcontent_id() != 0 && !mIsBranded) {
            mMenuIcon = menu.findItem(R.id.action_follow);
            handleFollowingIcon();
        }

        // Right padding keeps the title clear of the icons: a visible icon gives 0 when no root
        // content is loaded and 26dp otherwise, and no visible icon gives 84dp. For example, the
        // base app with its notification icon shown and no root content gets 0.
        if (mAppBarTitle != null) {
            int paddingInPx;
            if (mMenuIcon != null && mMenuIcon.isVisible()) {
                paddingInPx = mRootContent == null ? 0 : AppUtils.convertDpToPixel(26);
            } else {
                paddingInPx = AppUtils.convertDpToPixel(84);
            }

            mAppBarTitle.setPadding(0, 0, paddingInPx, 0);
            mAppBarTitle.invalidate();
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // The follow item is consumed even when the root content is not loaded, so it never
        // reaches the default handling.
        if (R.id.action_follow == id) {
            if (mRootContent != null) {
                handleFollowActionClick();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unbinding a connection that is not bound makes the platform throw
        // IllegalArgumentException, which the catch absorbs.
        try {
            if (mConnection != null) {
                unbindService(mConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes the action of a new intent, e.g. deeplinks to the {@link WorldShakingDeepLinkHandler}
     * or audio player actions to the player fragment.
     *
     * @param intent The intent for the deeplinkhandler
     */
    @Override
    public void onNewIntent(Intent intent) {
        // Routes by action. ACTION_VIEW stops playback and hands the URL to the subscription
        // check, then to the deeplink resolver if the check declines it. resolve_from_json
        // resolves the JSON payload, clears the badge and shows the player if audio is playing.
        // ACTION_MAIN stops playback and resolves the JSON. The two player actions switch to the
        // first WSAudioPlayerFragment tab.
        if (intent.getAction() != null) {
            final String action = intent.getAction();
            final String url = intent.getDataString();

            switch (action) {
                case Intent.ACTION_VIEW:
                    if (GNTAudioService.mAudioService != null) {
                        GNTAudioService.mAudioService.stop();
                    }

                    if (!BrandingUtils.isSubscribing(mActivity, url, mDrawer)) {
                        WorldShakingDeepLinkHandler deepLinkHandler = new WorldShakingDeepLinkHandler(mActivity);
                        deepLinkHandler.resolveAndOpenObjectFromURL(url);
                    }
                    break;
                case "resolve_from_json":
                    WorldShakingDeepLinkHandler dpJsonWithNotify = new WorldShakingDeepLinkHandler(mActivity);
                    dpJsonWithNotify.resolveAndOpenObjectFromJSON(intent);

                    resetNotificationCounter();
                    setAudioPlayerFromIntent();
                    break;
                case Intent.ACTION_MAIN:
                    if (GNTAudioService.mAudioService != null) {
                        GNTAudioService.mAudioService.stop();
                    }

                    WorldShakingDeepLinkHandler dpJson = new WorldShakingDeepLinkHandler(mActivity);
                    dpJson.resolveAndOpenObjectFromJSON(intent);
                    break;
                case "open_player":
                    // Only the first player tab is used; open_player also tells it to show the
                    // stream, while open_single_player only switches to it.
                    for (int i = 0; mFragments != null && i < mFragments.length; i++) {
                        if (mFragments[i] instanceof WSAudioPlayerFragment) {
                            setCurrentFragment(i);
                            ((WSAudioPlayerFragment) mFragments[i]).updateContent(STREAM);
                            isBackPressed = false;
                            break;
                        }
                    }
                    break;
                case "open_single_player":
                    if (mFragments != null && mFragments.length > 0) {
                        for (int i = 0; i < mFragments.length; i++) {
                            if (mFragments[i] instanceof WSAudioPlayerFragment) {
                                setCurrentFragment(i);
                                isBackPressed = false;
                                break;
                            }
                        }
                    }
                    break;
            }
        }
        // Clears the action of the activity's own intent, not of the one passed in. Because
        // initUIElements replays getIntent() through this method, the launch action is then not
        // handled again when the UI is rebuilt.
        getIntent().setAction(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The binding ended in onPause is made again while the activity is visible.
        if (mConnection != null && mMusicIntent != null) {
            try {
                // Binds again what onPause released; nothing happens until bindAudioService has
                // created both the intent and the connection.
                bindService(mMusicIntent, mConnection, BIND_AUTO_CREATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Compares the fixed state saved in onCreate and reports through the same update callback.
        UpdateScheduler.compareFixedState(this, mUpdateCallback);

        // Settings are fetched on each resume with retry allowed. On success, loadSettings and
        // initAppContent lead to handleActiveSession and openDefaultUI, which builds the tabs on
        // the first pass and afterwards only re-shows the current one.
        ACTIVITY_RESUMED++;
        setUpDefaultSettings(true);
        FragmentActionHelper.initRequiredFollowOnLogin(this, "login", ACTIVITY_RESUMED, mAppId);
    }

    /**
     * Resets the background flag and enables analytics if a session is active.
     */
    @Override
    public void onStart() {
        super.onStart();
        isInBackground = false;

        // Analytics collection is enabled only while a session is active, and the user action
        // started here is ended in onStop under the same condition.
        if (SessionManager.getInstance().isSessionActive()) {
            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
            }
            FirebaseUserActions.getInstance().start(getAction());
        } else {
            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
            }
        }

        // The badge receiver is registered only while the activity is started.
        registerFireBaseReceiver();
    }

    @Override
    public void onStop() {
        if (SessionManager.getInstance().isSessionActive()) {
            // Ends the action before super.onStop. appEnteredBackground then decides whether the
            // app counts as backgrounded.
            FirebaseUserActions.getInstance().end(getAction());
        }

        super.onStop();
        appEnteredBackground();
        unregisterFireBaseReceiver();
    }

    /**
     * Forwards activity results to the current fragment or the matching helper.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The payload is parsed before dispatch because the like and update branches pass it on. A
        // requestCode extra other than -1 replaces the platform's request code; for example, a
        // cancelled result carrying requestCode 12 refreshes the current fragment.
        Object data = getData(intent);

        int intentRequestCode = getRequestCode(intent);

        if (intentRequestCode != -1) {
            requestCode = getRequestCode(intent);
        }

        // Dispatch goes by result code first and request code second. Both the OK and the
        // cancelled branch need the fragment manager to find the fragment in R.id.content.
        switch (resultCode) {
            case RESULT_OK:
                if (mFragmentManager == null) {
                    return;
                }
                BaseFragment fragment = (BaseFragment) mFragmentManager.findFragmentById(R.id.content);
                switch (requestCode) {
                    case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                        handleCroppedImage(resultCode, intent);
                        break;
                    case LocationTracker.GOOGLE_API_REQUEST_RESOLVE_ERROR:
                        // Clears the resolving flag once the user has resolved the location
                        // services error, and creates a LocationTracker when the client is neither
                        // connected nor connecting.
                        LocationTracker.RESOLVING_ERROR = false;
                        if (mGoogleApiClient != null && !mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
                            LocationTracker mLocation = new LocationTracker(mActivity, mGoogleApiClient);
                        }
                        break;
                    // Lock screen results go to whichever player fragment is shown. With no player
                    // fragment, an exit_lockscreen extra moves the whole task to the back.
                    case WSBaseActivity.LOCKSCREEN:
                        if (fragment instanceof WSAudioPlayerFragment) {
                            ((WSAudioPlayerFragment) fragment).onActivityResult(requestCode, resultCode, intent);
                        } else if (fragment instanceof WSSingleAudioPlayerFragment) {
                            ((WSSingleAudioPlayerFragment) fragment).onActivityResult(requestCode, resultCode, intent);
                        } else if (intent != null && intent.hasExtra("exit_lockscreen")) {
                            mActivity.moveTaskToBack(true);
                        }
                        break;
                    case 11:
                        if (fragment instanceof WSGroupChatFragment) {
                            ((WSGroupChatFragment) fragment).onActivityResult(requestCode, resultCode, intent);
                        }
                        break;
                    // For a single-entry bottom menu, request 4 rebuilds the full-screen view.
                    case 4:
                        if (mBottomMenu != null && mBottomMenu.length == 1) {
                            createFullScreenView();
                        }
                        break;
                }
                break;
            case RESULT_CANCELED:
                if (mFragmentManager == null) {
                    return;
                }
                BaseFragment f1 = (BaseFragment) mFragmentManager.findFragmentById(R.id.content);
                switch (requestCode) {
                    case 43:
                        if (f1 instanceof WSQRCodeFragment) {
                            ((WSQRCodeFragment) f1).onActivityResult(requestCode, resultCode, intent);
                        }
                        break;
                    case 12:
                        if (f1 != null) {
                            f1.refresh();
                        }
                        break;
                    case WSFragmentActivity.QR_HELPER_MENU:
                        if (f1 instanceof WSSubscriptionListFragment) {
                            ((WSSubscriptionListFragment) f1).refresh();
                        } else if (f1 instanceof WSVoucherListFragment) {
                            ((WSVoucherListFragment) f1).refresh(intent);
                        } else if (f1 instanceof WSProducerBoardListFragment) {
                            ((WSProducerBoardListFragment) f1).refresh(intent);
                        }
                        break;
                    case WSFragmentActivity.VOUCHER_LIST:
                        if (f1 instanceof WSVoucherListFragment) {
                            ((WSVoucherListFragment) f1).refresh();
                        }
                        break;
                    case WSFragmentActivity.VOUCHER:
                        if (f1 instanceof WSVoucherListFragment) {
                            ((WSVoucherListFragment) f1).refresh();
                        }
                        break;
                    case 4:
                        // A single producer app closes when the request was cancelled
                        if (mBottomMenu != null && mBottomMenu.length == 1) {
                            String pageType = mBottomMenu[0].getPagetype();
                            switch (pageType) {
                                case "wssingleproducer":
                                    if (mActivity != null) {
                                        mActivity.finish();
                                    }
                                    break;
                            }
                        }
                        break;
                }
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE:
                // A crop error is shown through handleCroppedImage; any other request with that
                // code goes to the base class.
                if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                    handleCroppedImage(resultCode, intent);
                } else {
                    super.onActivityResult(requestCode, resultCode, intent);
                }
                break;
            // Like and update are used as result codes here; the parsed payload and the request
            // code are passed to FragmentActionHelper.
            case WSBaseActivity.ACTION_LIKE:
                FragmentActionHelper.handleActionClick(mActivity, requestCode, data);
                break;
            case WSBaseActivity.ACTION_UPDATE:
                FragmentActionHelper.handleActionUpdate(mActivity, requestCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to the fragment in R.id.content by its type. Camera-and-storage
        // results also reach the base class; storage-read results reach only a group chat.
        if (mFragmentManager == null) {
            return;
        }
        BaseFragment fragment = (BaseFragment) mFragmentManager.findFragmentById(R.id.content);
        switch (requestCode) {
            case PermissionHelper.CAMERA_PERMISSION:
                if (fragment instanceof WSSubscriptionListFragment) {
                    ((WSSubscriptionListFragment) fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
                } else if (fragment instanceof QrCameraFragment) {
                    ((QrCameraFragment) fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
                } else if (fragment instanceof WSSubscriptionGroupChat) {
                    ((WSSubscriptionGroupChat)fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
                } else if (fragment instanceof WSSubscriptionFragment) {
                    ((WSSubscriptionFragment)fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
                } else if (fragment instanceof WSChannelMultiPageFragment) {
                    ((WSChannelMultiPageFragment)fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
                } else if (fragment instanceof WSProducerBoardListFragment) {
                    ((WSProducerBoardListFragment) fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
            case PermissionHelper.CAMERA_AND_STORAGE_WRITE_PERMISSION:
                if (fragment instanceof WSSubscriptionFragment) {
                    ((WSSubscriptionFragment)fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            case PermissionHelper.STORAGE_READ_PERMISSION:
                if (fragment instanceof WSGroupChatFragment) {
                    ((WSGroupChatFragment)fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        isWindowFocused = hasFocus;

        // If back was pressed we set these values...
        if (isBackPressed && !hasFocus) {
            isBackPressed = false;
            isWindowFocused = true;
        }

        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Resets the update task on every user interaction.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Each touch or key event stops the scheduler and starts a new one through
        // resetUpdateTask.
        resetUpdateTask();
    }

    @Override
    public void onBackPressed() {
        isBackPressed = true;
        try {
            // A non-branded instance showing another app, such as one opened from the app list,
            // restores the base app id, rebuilds the menu and lets normal back finish this
            // instance.
            if (!mAppId.equals(getString(R.string.app_id)) && !mIsBranded) {
                App.saveAppID(getBaseContext(), getString(R.string.app_id));
                invalidateOptionsMenu();
                super.onBackPressed();
                return;
            }

            // Otherwise the close dialog is shown, with the bound player service when there is
            // one. Any exception falls back to plain back handling.
            GNTAudioService audioService = mConnection != null ? mConnection.getService() : null;
            DialogHelper.showCloseDialog(mActivity, audioService);
        } catch (Exception e) {
            e.printStackTrace();
            super.onBackPressed();
        }
    }

    @Override
    public void onFragmentActionCallback(int requestCode, String appId, Object data) {
        // Only update callbacks refresh the login views; the app id and data are not used.
        if (requestCode == WSBaseActivity.ACTION_UPDATE) {
            updateLoginRelatedViews();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters what onCreate registered. Billing, the scheduler and the connectivity
        // receiver share one try block, so a failure there skips the steps after it.
        super.onDestroy();
        unregisterLoginReceiver();
        unregisterUploadTrackerReceiver();
        InfoViewHost.reset(this);
        unregisterLoginObserver();
        unregisterViewObserver();
        unregisterUploadObserver();
        try {
            unbindInAppBillingService();
            if (mUpdateTask != null) {
                mUpdateTask.stopUpdateTask();
            }
            unregisterConnectionReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // setUpNavigationDrawerMenu uses each entry's index in the main menu as its item id, so
        // the id indexes the same list. Ids past the end are ignored, and the drawer closes in
        // every case.
        int menuItem = item.getItemId();

        if (mSettings != null) {
            ArrayList<DefaultSettings.MenuEntry> entries = mSettings.getSettings().getMenus().getMain();
            if (menuItem < entries.size()) {
                DefaultSettings.MenuEntry entry = entries.get(menuItem);
                if (entry != null) {
                    try {
                        getMainMenuEntry(entry);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        mDrawer.closeDrawer(Gravity.START);
        return true;
    }

    protected ArrayList<DefaultSettings.MenuEntry> addQRCodeGenerator(ArrayList<DefaultSettings.MenuEntry> entries) {
        // Appends a wsqrcodegenerator entry with the qr icon and title, using the app's own id as
        // content id.
        ArrayList<DefaultSettings.MenuEntry> contextMenu = ContentActions.addEntry(entries, getString(R.string.qr_code_icon), getString(R.string.qr_code_generator_title), "wsqrcodegenerator", String.valueOf(mSettings.getId()), mIsBranded);
        return contextMenu;
    }

    private void handleFollowingIcon() {
        try {
            // Shows the filled or outline person icon at 24x24 depending on whether the root
            // content is followed, then makes the item visible and tints it for the app bar.
            if (mRootContent != null && mMenuIcon != null) {
                if (mRootContent.isFollowing()) {
                    mMenuIcon.setIcon(ImageUtils.resize(getBaseContext(), R.drawable.ic_icon_person_following, 24, 24));
                } else {
                    mMenuIcon.setIcon(ImageUtils.resize(getBaseContext(), R.drawable.icon_person_follow, 24, 24));
                }
                mMenuIcon.setVisible(true);
                ThemeUtils.setAppBarIconColor(this, mMenuIcon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles follow active state in content
     */
    private void handleFollowActionClick() {
        // Needs an active session; without one the login screen opens.
        if (SessionManager.getInstance().isSessionActive()) {
            // 0 = follow, 1 = unfollow
            int action = BaseFragment.ACTION_FOLLOW;
            if (mRootContent.isFollowing()) {
                action = BaseFragment.ACTION_UNFOLLOW;
            }
            // The follow or unfollow broadcast goes through LocalBroadcastManager.sendBroadcast,
            // which delivers later on the main thread. performFollowCall therefore still sees the
            // old state and sends its negation: a root content that is not followed yields a
            // follow broadcast and a follow request with true.
            notifyViewObserver(action);
            performFollowCall();
        } else {
            if (mActivity != null) {
                WSLoginActivity.launch(mActivity, mLoginCallback);
            }
        }
    }

    /**
     * Sends the given action to the view observers
     */
    public void notifyViewObserver(int action) {
        // Sends nothing before onCreate has set the broadcaster; mViewObserver receives the
        // action.
        if (mBroadcaster != null) {
            Intent intent = new Intent("ws_view_observer");
            intent.putExtra("action", action);
            mBroadcaster.sendBroadcast(intent);
        }
    }

    /**
     * Uploads the cropped profile image and shows it in the navigation header
     */
    protected void handleCroppedImage(int resultCode, Intent intent) {
        // A successful crop uploads the image file through User.setUser and shows the returned
        // profile image. A failed or empty upload shows the small placeholder and a generic error
        // toast. A crop with no URI does nothing.
        CropImageView.CropResult result = CropImage.getActivityResult(intent);
        if (resultCode == RESULT_OK) {
            Uri uri = result.getUri();
            if (uri != null) {
                ArrayMap<String, String> params = new ArrayMap<>();
                File file = new File(uri.getPath());
                User.setUser(mActivity, file, params, new RequestManager.SimpleCallback<User>() {
                    @Override
                    public void onError(Throwable e) {
                        Picasso.get().load(R.drawable.user_placeholder_small)
                                .into(mUserImage, null);
                        ToastUtils.showToast(mActivity, mActivity.getResources().getString(R.string.other_error));
                    }

                    @Override
                    public void onSuccess(User item) {
                        if (item != null) {
                            mMe = item;
                            Picasso.get().load(mMe.getProfileImage()).into(mUserImage, null);
                            return;
                        }
                        Picasso.get().load(R.drawable.user_placeholder_small)
                                .into(mUserImage, null);
                        ToastUtils.showToast(mActivity, mActivity.getResources().getString(R.string.other_error));
                    }
                });
            }
            return;
        }
        // 204: the cropper reported an error
        if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            // The cropper's own error message is shown as a toast.
            Exception error = result.getError();
            ToastUtils.showToast(mActivity, error.getMessage());
        }
    }

    protected void handleNotification() {
        try {
            // Turns the notification item into the badge layout, tints the overlay drawable with
            // the accent color behind the counter, and uses the alarm icon as the button.
            if (mMenuIcon != null) {
                mMenuIcon.setActionView(R.layout.wsnotification_badge_layout);
                mNotificationCounterLayout = (RelativeLayout) mMenuIcon.getActionView();
                mNotificationCounter = (TextView) mNotificationCounterLayout.findViewById(R.id.badge_notification);

                Drawable drawable = getResources().getDrawable(android.R.drawable.ic_notification_overlay);
                if (drawable != null) {
                    drawable.setColorFilter(mSettings.getSettings().getStyle().getColors().getAccent_color(), PorterDuff.Mode.SRC_ATOP);
                    mNotificationCounter.setBackground(drawable);
                }

                mNotificationButton = (Button) mNotificationCounterLayout.findViewById(R.id.badge_notification_button);
                mNotificationButton.setBackground(ImageUtils.resize(this, R.drawable.icon_alarm, 24, 24));
                ThemeUtils.setAppBarIconColor(mNotificationButton);

                // The badge is visible only for the base app or a branded app, matching the rule
                // in onCreateOptionsMenu.
                if (!mAppId.equals(getString(R.string.app_id)) && !mIsBranded) {
                    mMenuIcon.setVisible(false);
                } else {
                    mMenuIcon.setVisible(true);
                }

                updateNotificationView();

                // Clicking opens the notification dialog for the current app, and the dialog gets
                // the counter view.
                mNotificationButton.setOnClickListener(v -> DialogHelper.showNotificationDialog(mActivity, mAppId, mNotificationCounter));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected BaseFragment getModule(DefaultSettings.MenuEntry mainMenuEntry) {
        // Extension point for extramodule entries; subclasses can return their own fragment.
        return ModuleMenu.getModule(mainMenuEntry);
    }

    public Action getAction() {
        // The title prefers the settings app name over the app_name resource; the URL comes from
        // app_url. onStart and onStop use this action.
        String title = getResources().getString(R.string.app_name);

        if (mSettings != null) {
            title = mSettings.getAppname();
        }

        String url = getString(R.string.app_url);

        return new Action.Builder("ViewAction")
                .setObject(title, url).build();
    }

    protected void openDefaultUI() {
        // mFragments is null only before the first build. Later calls just put the current tab
        // back and then refresh the login views and info view.
        if (mFragments == null) {
            // Invite apps get extra hot menu entries first, because setUpMenu sizes mFragments and
            // mBottomMenu from the hot list.
            checkIfIsInviteApp();
            setUpMenu();
            createUserInterface();
            // With two or more entries each one gets a fragment by page type. wscontextmenu keeps
            // its submenu for the popup and leaves its slot empty.
            if (mBottomMenu != null && mBottomMenu.length > 1) {
                // create real menu
                for (int index = 0; index < mBottomMenu.length; index++) {
                    DefaultSettings.MenuEntry entry = mBottomMenu[index];

                    switch (entry.getPagetype()) {
                        case "wsappstripes":
                            mFragments[index] = WSAppsFragment.newInstance(entry, mOnAppClickListener, DefaultSettings.hasTopMargin(mSettings.getSettings().getStyle().getAppearance()));
                            break;
                        case "wspremiumentry":
                            mFragments[index] = WSPremiumFragment.newInstance(entry.getContent_id(), mOnPremiumClickListener, DefaultSettings.hasTopMargin(mSettings.getSettings().getStyle().getAppearance()));
                            break;
                        case "wscontextmenu":
                            mContextMenu = entry.getSubMenu();
                            break;
                        case "extramodule":
                            mFragments[index] = getModule(entry);
                            break;
                        default:
                            mFragments[index] = PageFragmentFactory.getFragment(entry, DefaultSettings.hasTopMargin(mSettings.getSettings().getStyle().getAppearance()));
                    }
                    // BottomNavigationView accepts at most five items, so later entries get
                    // fragments but no bottom item. Each item's order is its index, which the
                    // reselect listener reads back.
                    if (index < 5) {
                        try {
                            mBottomBarView.getMenu().add(Menu.NONE, Menu.NONE, index, entry.getTitle()).setIcon(AppUtils.getIcon(entry.getIcon()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // Zero or one entry shows a single fragment without a bottom bar.
                createFullScreenView();
            }

            // Empty slots, such as the context menu's, are filled with a blank Fragment so that
            // setCurrentFragment has something to put in.
            for (int i = 0; i < mFragments.length; i++) {
                if (mFragments[i] == null) {
                    mFragments[i] = new Fragment();
                }
            }

            initUIElements();
        } else {
            if (mFragments.length > 0 && mFragmentManager != null) {
                setCurrentFragment(mCurrentFragment);
            }
        }

        updateLoginRelatedViews();
        setInfoView();
    }

    protected void bindAudioService() {
        // Binding also creates the player popup controller. Before Android O the service is
        // started as well; on O and later it is only bound.
        if (BIND_AUDIO_SERVICE) {
            try {
                mMusicIntent = new Intent(mActivity, GNTAudioService.class);
                mConnection = new PlayerPopUpController(mActivity, mPlayerPopUp, mSettings);
                mActivity.bindService(mMusicIntent, mConnection, BIND_AUTO_CREATE);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    mActivity.startService(mMusicIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Protected Methods
    protected void createFullScreenView() {
        // An empty bottom menu is replaced with one default MenuEntry and a single fragment slot,
        // so the code below always has an entry at index 0.
        if (mBottomMenu != null && mBottomMenu.length == 0) {
            mBottomMenu = new DefaultSettings.MenuEntry[1];
            AppSettings settings = new AppSettings();
            mBottomMenu[0] = settings.new MenuEntry();
            mFragments = new Fragment[1];
        }

        final DefaultSettings.MenuEntry entry = mBottomMenu[0];
        switch (entry.getPagetype()) {
            case "wsappstripes":
                mFragments[0] = WSAppsFragment.newInstance(entry, mOnAppClickListener, DefaultSettings.hasTopMargin(mSettings.getSettings().getStyle().getAppearance()));
                break;
            case "wspremiumentry":
                mFragments[0] = WSPremiumFragment.newInstance(entry.getContent_id(), mOnPremiumClickListener, DefaultSettings.hasTopMargin(mSettings.getSettings().getStyle().getAppearance()));
                break;
            case "extramodule":
                mFragments[0] = getModule(entry);
                break;
            // This page type opens its own activity and leaves the slot unset.
            case "wssingleproducer":
                WSFragmentActivity.launchFragment(mActivity, entry, true);
                break;
            default:
                mFragments[0] = PageFragmentFactory.getFragment(entry, DefaultSettings.hasTopMargin(mSettings.getSettings().getStyle().getAppearance()));
        }

        setCurrentFragment(0);

        // The bottom bar is hidden and the player popup is pinned to the bottom of its parent,
        // taking the place the bar used to fill.
        if (mBottomBarView != null) {
            mBottomBarView.setVisibility(View.GONE);
        }

        if (mPlayerPopUp != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayerPopUp.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mPlayerPopUp.setLayoutParams(params);
        }
    }

    protected void clearUser() {
        // Clears the in-memory and stored user and resets the header to the not-logged-in text and
        // placeholder image.
        mMe = null;
        if (mActivity != null) {
            User.deleteUser(mActivity);
        }
        if (mUserName != null) {
            mUserName.setText(getString(R.string.not_loggedIn));
        }
        if (mUserImage != null) {
            mUserImage.setImageResource(R.drawable.user_placeholder);
        }
    }

    protected void createUserInterface() {
        requestLocationPermission();

        ThemeUtils.isStatusBarHidden(mActivity);

        try {
            // Replaces the splash layout with the main layout and binds the views that the other
            // methods use. A failure is printed and leaves the fields that were not yet reached
            // null.
            setContentView(R.layout.activity_wsworldshaking);
            mRootView = findViewById(R.id.coordinator_layout);
            mToolbar = (GNTToolbar) findViewById(R.id.toolbar);

            mNotificationUploadLayout = findViewById(R.id.notification_upload_layout);
            mUploadText = (TextView) findViewById(R.id.upload_text);

            mAppBarLayout = findViewById(R.id.app_bar_layout);
            mAppBarDivider = findViewById(R.id.app_bar_divider);
            mBottomGradient = findViewById(R.id.bottom_gradient);
            mNavigationView = (NavigationView) findViewById(R.id.nav_view);
            mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawer.setOnSystemUiVisibilityChangeListener(mOnSystemUIVisibilityChangeListener);

            mPlayerPopUp = (LinearLayout) findViewById(R.id.player_popup);
            mAppBarTitle = (TextView) findViewById(R.id.title);

            mNotificationCounterLayout = (RelativeLayout) findViewById(R.id.badge_layout);

            setUpBottomBar();
            setSupportActionBar(mToolbar);

            String title = "";
            if (mSettings != null) {
                title = mSettings.getDisplay_name();
            }
            mAppBarTitle.setText(title);
            mAppBarTitle.setSelected(true);
            ThemeUtils.setAppBarTitleColor(mAppBarTitle);

            // The drawer and menu toggle are used when the branded resource is set, the settings
            // id equals the app_id resource, or the activity is branded. The non-short-circuit |
            // evaluates all three operands, so mSettings is read in every case. Other apps get a
            // back arrow and a drawer locked shut.
            if (getResources().getBoolean(R.bool.branded) | mSettings.getId() == Integer.parseInt(getString(R.string.app_id)) | mIsBranded) {
                ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                mDrawer.addDrawerListener(toggle);
                toggle.syncState();

                final int resourceDrawable = R.drawable.ic_icon_menu;
                mToolbar.setNavigationIcon(ImageUtils.resize(this, resourceDrawable, 24, 24));
                FragmentActionHelper.initRequiredFollowOnStart(this, "login", mAppId);

                mNavigationView.setNavigationItemSelectedListener(this);
            } else {
                Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_back, null);
                mToolbar.setNavigationIcon(drawable);
                mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mToolbar.setNavigationOnClickListener(v -> handleBackNavigation());
            }

            ThemeUtils.setAppBarIconColor(mToolbar);

            mHeader = mNavigationView.getHeaderView(0);
            // The header opens the profile only with an active session. The user image starts the
            // square cropper when logged in and the login screen otherwise.
            mHeader.setOnClickListener(v -> {
                if (SessionManager.getInstance().isSessionActive())
                    WSProfileActivity.launchProfile(mActivity);
            });

            mUserImage = (ImageView) mHeader.findViewById(R.id.user_image);
            mUserName = (TextView) mHeader.findViewById(R.id.user_name);

            mUserImage.setOnClickListener(v -> {
                if (SessionManager.getInstance().isSessionActive()) {
                    ImageCropper.cropSquareImage(mActivity);
                } else {
                    WSLoginActivity.launch(mActivity, mLoginCallback);
                }
            });

            mLoginView = mNavigationView.findViewById(R.id.login_view);
            mLoginText = (TextView) mNavigationView.findViewById(R.id.login_text);
            mLoginIcon = (GNTLoginIcon) mNavigationView.findViewById(R.id.login_icon);

            // onLogin toggles: it offers logout when logged in and opens login when logged out.
            mLoginView.setOnClickListener(v -> onLogin());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void buildUserInterface() {
        // Applies the language, saves the settings before the UI is built, then refreshes the
        // badge.
        if (mSettings != null) {
            mSettings.setLanguage(getResources());

            try {
                AppSettings.saveSettings(this, mSettings);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        openDefaultUI();

        try {
            updateNotificationView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void checkIfIsInviteApp() {
        // Only apps whose scopes allow invites get the QR generator entry. Branded apps with main
        // menu entries also get a context menu entry. The list is written back so that setUpMenu
        // picks it up.
        if (mSettings != null && mSettings.getScopes().canInvite()) {
            try {
                ArrayList<DefaultSettings.MenuEntry> entries = mSettings.getSettings().getMenus().getHot();
                entries = addQRCodeGenerator(entries);

                if (mIsBranded && mSettings.getSettings().getMenus().getMain().size() > 0) {
                    entries = ContentActions.addEntry(entries, getString(R.string.context_menu_icon), getString(R.string.context_menu_title), "wscontextmenu");
                }

                mSettings.getSettings().getMenus().setHot(entries);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls the default builder to create the bottom menu UI
     */
    protected void initUIElements() {
        // Returns early when no tabs exist. Fonts are applied to the bottom items only when there
        // is more than one tab, matching when those items are added.
        final int size = mFragments.length;
        if (size <= 0) {
            return;
        }

        if (size > 1 && mBottomBarView != null) {
            for (int j = 0; j < mBottomBarView.getMenu().size(); j++) {
                final MenuItem item = mBottomBarView.getMenu().getItem(j);
                ThemeUtils.applyFontToMenuItem(getBaseContext(), item);
            }
        }

        setUser();

        ThemeUtils.colorizeStatusBar(mActivity);

        // When the status bar is shown, its height is added to the drawer header's height and top
        // padding and used as the root view's top padding. For example, a 24px bar with a 160px
        // header dimension gives a 184px header.
        int statusBarHeight = 0;
        if (!mSettings.getSettings().getStyle().getAppearance().isStatus_bar_hidden()) {
            statusBarHeight = AppUtils.getStatusBarHeight(mActivity);
        }

        if (mHeader != null) {
            mHeader.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.nav_header_height) + statusBarHeight));
            mHeader.setPadding(mHeader.getPaddingLeft(), mHeader.getPaddingTop() + statusBarHeight, mHeader.getPaddingRight(), mHeader.getPaddingBottom());
        }

        mRootView.setPadding(0, statusBarHeight, 0, 0);
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mToolbar.getLayoutParams();
        lp.setMargins(0, 0, 0, 0);
        mToolbar.setLayoutParams(lp);

        ThemeUtils.colorizeNavigationBarHeader(mHeader);
        DefaultSettings.ColorScheme scheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
        DefaultSettings.AppColors colors = mSettings.getSettings().getStyle().getColors();

        if (scheme.equals(DefaultSettings.ColorScheme.WHITE)) {
            mUserName.setTextColor(colors.getPrimary_text_color());
        } else {
            mUserName.setTextColor(colors.getText_icons_color());
        }

        // Login view and user name are shown or hidden together.
        boolean hasLoginView = hasLoginView();

        mLoginView.setVisibility(hasLoginView ? View.VISIBLE : View.GONE);
        mUserName.setVisibility(hasLoginView ? View.VISIBLE : View.GONE);

        mDrawer.setVisibility(View.VISIBLE);

        // Handle DeepLink if app was not started yet
        if (mSettings != null) {
            // A deeplink from the settings takes priority; otherwise the launch intent is replayed
            // through onNewIntent.
            if (mSettings.getDeeplink() != null && !mSettings.getDeeplink().equals("")) {
                handleDeepLinkUsingResolver();
            } else {
                onNewIntent(getIntent());
            }
        }

        // The player binds only after the layout exists, because the controller needs the popup
        // view. The first tab is selected last.
        bindAudioService();
        AppRate.showRateDialogIfMeetsConditions(mActivity);
        // Start on first item
        setCurrentFragment(0);
    }

    /**
     * A missing regular font leaves the current fonts as they are. Only regular and, optionally,
     * bold are set on the new font set.
     */
    protected void setAppFonts(String regular, String bold, String italic) {
        DefaultSettings.AppFonts appFonts = new DefaultSettings.AppFonts();

        // Regular can not be empty
        if (regular == null || regular.isEmpty()) {
            return;
        }

        appFonts.setPrimaryFont(regular);

        // Bold is optional
        if (bold != null && !bold.isEmpty()) {
            appFonts.setPrimaryFontBold(bold);
        }

        if (mSettings != null) {
            mSettings.getSettings().getStyle().setFonts(appFonts);
        }
    }

    protected void setAudioPlayerFromIntent() {
        // Switches to the first player tab only while the service is playing; the loop stops at
        // the first player tab in either case.
        if (mFragments != null && mFragments.length > 0) {
            for (int i = 0; i < mFragments.length; i++) {
                if (mFragments[i] instanceof WSAudioPlayerFragment) {
                    if (GNTAudioService.mAudioService != null && GNTAudioService.mAudioService.isPlaying()) {
                        setCurrentFragment(i);
                        ((WSAudioPlayerFragment) mFragments[i]).updateContent(STREAM);
                    }

                    break;
                }
            }
        }
    }

    protected void setCurrentFragment(final int position) {
        try {
            // Replaces R.id.content with a fade. mCurrentFragment changes only after the commit. A
            // null manager, an out-of-range position, or a commit after the state was saved
            // throws, and the exception is swallowed, leaving the old tab and index.
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.wsworldshaking_fade_in, R.anim.wsworldshaking_fade_out);
            transaction.replace(R.id.content, mFragments[position]);
            transaction.commit();
            mCurrentFragment = position;
            showHideActionBar(-2, -12);
        } catch (Exception e) {
            // The transaction is skipped if it fails
        }
    }

    protected void setInfoView() {
        try {
            // The info view host is built only when app ads are enabled in the settings.
            if (mSettings.getSettings().getWorldShaking().isAppadsenabled()) {
                InfoViewHost.build(mActivity, getSupportFragmentManager(), mSettings);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setUpBottomBar() {
        mBottomBarView = (BottomNavigationView) findViewById(R.id.bottom_nav);
        // Only the reselect listener is attached here. It both scrolls the current tab and, when
        // the item's order differs from mCurrentFragment, opens the tapped tab.
        mBottomBarView.setOnNavigationItemReselectedListener(mOnTabReClickListener);
    }

    /**
     * Checks {@link AppSettings} for needed modules and initiates the needed order.
     */
    protected void setUpMenu() {
        if (mSettings != null) {
            // When the number_of_modules resource is positive, ModuleMenu merges module entries
            // into the hot list. mFragments is sized to that list and mBottomMenu is its cleaned
            // copy.
            int count = getResources().getInteger(R.integer.number_of_modules);

            ArrayList<DefaultSettings.MenuEntry> menuEntries = mSettings.getSettings().getMenus().getHot();
            try {
                ModuleMenu moduleMenu = new ModuleMenu(mActivity);
                if (count > 0) {
                    menuEntries = moduleMenu.getModuleMenuEntries(menuEntries, count);
                }

                mFragments = new Fragment[menuEntries.toArray().length];
                mBottomMenu = ContentActions.getCleanedMenu(menuEntries);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the app settings and starts the rendering of the app content.
     */
    protected void setUpDefaultSettings(final boolean retry) {
        // On success the settings are applied and initAppContent continues to session handling.
        ApiClient.getSettings(this, mPrefs, retry, new RequestManager.VolleyCallback<AppSettings>() {
            @Override
            public void onSuccess(AppSettings settings) {
                GntLog.i(TAG, "Hash is: " + settings.getSettingsVersionCode());
                GntLog.i(TAG);

                checkBottomMenuLength(settings);

                loadSettings(settings);
                initAppContent(mSettings);
            }

            @Override
            public void onError(VolleyError e) {
                GntLog.e(TAG);

                if (e != null && e.getMessage() != null) {
                    // A Bad URL error ends the attempt with no fallback. A session error repeats
                    // the request with retry set to false.
                    if (e.getMessage().contains("Bad URL")) {
                        return;
                    }

                    if (e.getMessage().contains("Session error")) {
                        setUpDefaultSettings(false);
                        return;
                    }
                }

                // If old settings exist we take these settings
                String appData = "app_data_" + mAppId;
                ThemeUtils.isStatusBarHidden(mActivity);

                if (mPrefs.contains(appData)) {
                    mSettings = null;
                    mSettings = AppSettings.readSettings(getApplicationContext());
                    if (mSettings != null) {
                        mSettings.setLanguage(getResources());
                        initAppContent(mSettings);
                        return;
                    }
                }

                BrandingUtils.deleteBrandingAppId(mActivity);
                mIsBranded = false;

                // If nothing can be resolved we try to load to attached appID
                appData = "app_data_" + getString(R.string.app_id);
                if (mPrefs.contains(appData)) {
                    mSettings = null;
                    mSettings = AppSettings.readRootSettings(getApplicationContext());
                    if (mSettings != null) {
                        mSettings.setLanguage(getResources());
                        initAppContent(mSettings);
                        return;
                    }
                }

                DialogHelper.showErrorDialog(mActivity);
                // With no usable cache the dialog is shown and all default preferences are
                // cleared.
                mPrefs.edit().clear().apply();
            }
        }, AppSettings.class);
    }

    protected void setUser() {
        if (mMe != null) {
            if (mUserImage != null) {
                // The time-based query makes each URL unique, so Picasso does not reuse a cached
                // image after a profile change. A failed load shows the small placeholder.
                Picasso.get().load(mMe.getProfileImage() + "?tmp=" + String.valueOf((new Date()).getTime()))
                        .into(mUserImage, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError(Exception e) {
                                Picasso.get().load(R.drawable.user_placeholder_small)
                                        .into(mUserImage, null);
                            }
                        });
            }

            if (mUserName != null) {
                // The name and login label follow the session state, not just whether a user is
                // cached.
                mUserName.setText(SessionManager.getInstance().isSessionActive() ? mMe.getScreenname() : getString(R.string.not_loggedIn));
            }

            if (mLoginText != null) {
                mLoginText.setText(getString(SessionManager.getInstance().isSessionActive() ? R.string.logout : R.string.login));
            }

            setUpNavigationDrawerMenu();
        }
    }

    protected void setUpNavigationDrawerMenu() {
        if (mNavigationView != null) {
            // Rebuilds the drawer from the main menu, using each entry's index as the item id,
            // which onNavigationItemSelected relies on.
            mNavigationView.getMenu().clear();
            Menu menu = mNavigationView.getMenu();
            try {
                new MainMenuBuilder(this);
                ArrayList<DefaultSettings.MenuEntry> entries = mSettings.getSettings().getMenus().getMain();

                for (int i = 0; i < entries.size(); i++) {
                    DefaultSettings.MenuEntry entry = entries.get(i);

                    MenuItem item = menu.add(Menu.NONE, i, Menu.NONE, entry.getTitle());
                    item.setIcon(AppUtils.getIcon(entry.getIcon()));
                    ThemeUtils.applyFontToMenuItem(getApplicationContext(), item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mLoginText != null) {
            mLoginText.setText(getString(SessionManager.getInstance().isSessionActive() ? R.string.logout : R.string.login));
        }
    }

    protected void setUpSplashScreen() {
        SplashScreenSetup.setupSplashScreen(this);
    }

    protected void loadUser() {
        // Asks for the user without posts. On error with an active session, the stored user is
        // used instead. Only a successful load refreshes the header.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("return_posts", "false");

        User.getUser(this, params, new RequestManager.SimpleCallback<User>() {

            @Override
            public void onError(Throwable t) {
                if (SessionManager.getInstance().isSessionActive()) {
                    try {
                        mMe = User.getUser(getBaseContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onSuccess(User item) {
                if (item != null) {
                    mMe = item;
                    setUser();
                }
            }
        });
    }

    protected void unregisterUploadObserver() {
        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mUploadObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void registerUploadObserver() {
        // Upload results come through the local broadcast manager, not as system broadcasts.
        IntentFilter intentFilter = new IntentFilter("ws_upload_observer");
        try {
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(mUploadObserver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void registerViewObserver() {
        IntentFilter intentFilter = new IntentFilter("ws_view_observer");
        try {
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(mViewObserver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void unregisterViewObserver() {
        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mViewObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Register the login listener to be informed when we login or out
     */
    public void registerLoginReceiver() {
        IntentFilter intentFilter = new IntentFilter("ws_session_observer");
        // One receiver listens for both the session action and the group chat class name.
        intentFilter.addAction(WSSubscriptionGroupChat.class.getSimpleName());
        try {
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(mLoginListener, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregister the login listener
     */
    public void unregisterLoginReceiver() {
        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mLoginListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void registerConnectionReceiver() {
        try {
            // Connectivity changes are system broadcasts, so this receiver is registered on the
            // activity itself.
            mActivity.registerReceiver(mConnectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unregisterConnectionReceiver() {
        try {
            mActivity.unregisterReceiver(mConnectionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerFireBaseReceiver() {
        // Registered in onStart and removed in onStop, so badge updates only arrive while the
        // activity is visible.
        final IntentFilter intentFilter = new IntentFilter("ws_firebase_action_badge_counter");
        try {
            LocalBroadcastManager.getInstance(this).registerReceiver(mFireBaseMessageReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregisterFireBaseReceiver() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mFireBaseMessageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the views that depend on the logged in user
     */
    protected void updateLoginRelatedViews() {
        try {
            // Reloads the stored user, then shows the profile image and screen name, or the
            // placeholder when nobody is stored.
            mMe = User.getUser(this);

            if (mMe != null) {
                if (mUserImage != null) {
                    Picasso.get().load(mMe.getProfileImage() + "?tmp=" + String.valueOf((new Date()).getTime()))
                            .into(mUserImage, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError(Exception e) {
                                    Picasso.get().load(R.drawable.user_placeholder_small)
                                            .into(mUserImage, null);
                                }
                            });
                }

                if (mUserName != null) {
                    mUserName.setText(mMe.getScreenname());
                }
            } else {
                if (mUserImage != null) {
                    Picasso.get().load(R.drawable.user_placeholder_small).into(mUserImage, null);
                }
            }

            // When the login view is hidden and the settings have an app icon, the icon replaces
            // the user image.
            if (!hasLoginView() && !mSettings.getAppIcon().isEmpty()) {
                Picasso.get().load(mSettings.getAppIcon()).into(mUserImage, null);
            }

            if (mLoginText != null) {
                mLoginText.setText(getString(SessionManager.getInstance().isSessionActive() ? R.string.logout : R.string.login));
            }

            // The drawer menu and login label are rebuilt and the drawer closed. Any failure, such
            // as mSettings being null, is printed.
            setUpNavigationDrawerMenu();

            if (mDrawer != null) {
                mDrawer.closeDrawer(Gravity.START);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void updateNotificationView() {
        try {
            // The counter is updated only while the badge item is visible: a stored count of 0
            // hides it, and any other count is shown as text.
            if (mMenuIcon != null && mMenuIcon.isVisible()) {
                if (mNotificationCounter != null) {
                    int badgeCounter = BaseMessagingService.readBadgeCounter(this, mAppId);
                    if (badgeCounter == 0) {
                        mNotificationCounter.setVisibility(View.GONE);
                    } else {
                        mNotificationCounter.setVisibility(View.VISIBLE);
                        mNotificationCounter.setText(String.valueOf(badgeCounter));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void resetUpdateTask() {
        try {
            // With no scheduler the NullPointerException is caught before a new one is made, so
            // after the update callback has nulled it no scheduler is started again.
            mUpdateTask.stopUpdateTask();
            mUpdateTask = null;
            mUpdateTask = new UpdateScheduler(mActivity, mUpdateCallback);
            mUpdateTask.startUpdateTask();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    protected void initAppContent(AppSettings settings) {
        // we check the modified time stamp if it has changed -> than reload fragments
        if (mSettings != null && !mSettings.getModified().equals(settings.getModified())) {
            setAppFonts(getString(R.string.app_primary_font), getString(R.string.app_primary_font_bold), getString(R.string.app_primary_font_italic));

            if (mIsBranded) {
                mStyle = settings.getSettings().getStyle();
            }

            if (settings.getId() != Integer.parseInt(getString(R.string.app_id))) {
                mSettings.getSettings().getStyle().getAppearance().setHot_bar_hidden(false);
            }

            mRootContent = mSettings.getRootcontent();
            mSettings.setApp_url(getString(R.string.app_url));
        }

        // Session handling runs in every case, followed by the update dialog when settings report
        // an update.
        handleActiveSession();

        if (mSettings != null && mSettings.isUpdateAvailable(this)) {
            DialogHelper.showUpdateDialog(this);
        }
    }

    protected void openTab(final MenuItem item, final int position) {
        // Some page types open popups or other activities and leave the selected tab unchanged.
        // Location maps request permission but still switch tabs. wsselfiecam and the producer
        // types read the hot menu entry at the same position.
        if (mBottomMenu != null && mBottomMenu.length > 0) {
            final String PAGE_TYPE = mBottomMenu[position].getPagetype();
            switch (PAGE_TYPE) {
                case "wsshareapp":
                    new PopupHelper().popupHelper(mActivity, mDrawer, PAGE_TYPE);
                    break;
                case "wscontextmenu":
                    handleContextMenuTabClick();
                    break;
                case "wsselfiecam":
                    AppSettings settings = mSettings;
                    if (settings != null) {
                        final String contentId = mSettings.getSettings().getMenus().getHot().get(position).getContent_id();
                        WSFragmentActivity.launchShareCam(mActivity, contentId);
                    }
                    break;
                case "wslocationsmaplist":
                    if (ContextCompat.checkSelfPermission(mActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        PermissionHelper.requestLocationPermission(mActivity);
                    }

                    item.setChecked(true);
                    setCurrentFragment(position);
                    break;
                case "wsproducer":
                    DefaultSettings.MenuEntry entry = mSettings.getSettings().getMenus().getHot().get(position);
                    WSFragmentActivity.launchFragment(mActivity, entry);
                    break;
                case "wssingleproducer":
                    final DefaultSettings.MenuEntry e = mSettings.getSettings().getMenus().getHot().get(position);
                    WSFragmentActivity.launchFragment(mActivity, e, true);
                    break;
                default:
                    item.setChecked(true);
                    setCurrentFragment(position);
            }
        }
    }

    protected void handleContextMenuTabClick() {
        // Branded apps show their main menu in the popup. Others show the submenu stored by
        // openDefaultUI, or nothing if there is none.
        if (mIsBranded) {
            new PopupHelper().popupHelper(mActivity, mDrawer, "wscontextmenu", mSettings.getSettings().getMenus().getMain());
        } else {
            if (mContextMenu != null) {
                SubMenuPopup subMenuPopup = SubMenuPopup.newInstance(mActivity, mDrawer, mContextMenu);
                subMenuPopup.createPopUpWindow();
            }
        }
    }

    protected static Object getData(Intent intent) {
        if (intent != null) {
            // origin_data_type selects which extra to parse and into which type; key_content_list
            // reads the content_list extra as a list of Content. An unknown or missing type gives
            // null.
            final String type = intent.getStringExtra("origin_data_type");
            if (type == null) {
                return null;
            }
            switch (type) {
                case "content":
                    return new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                case "post":
                    return new Gson().fromJson(intent.getStringExtra("post"), Post.class);
                case "channel":
                    return new Gson().fromJson(intent.getStringExtra("channel"), Channel.class);
                case "timeline_object":
                    return new Gson().fromJson(intent.getStringExtra("timeline_object"), TimelineObject.class);
                case "posts_list":
                    return new Gson().fromJson(intent.getStringExtra("posts_list"), PostsList.class);
                case "user":
                    return new Gson().fromJson(intent.getStringExtra("user"), User.class);
                case "key_content_list":
                    return new Gson()
                            .fromJson(intent.getStringExtra("content_list"),
                                    new TypeToken<List<Content>>() {}.getType());
            }
        }
        return null;
    }

    protected int getRequestCode(Intent intent) {
        if (intent != null) {
            // Returns -1 for a null intent or a missing extra; onActivityResult takes -1 to mean
            // keep the platform's code.
            return intent.getIntExtra("requestCode", -1);
        }
        return -1;
    }

    protected void requestLocationPermission() {
        // Asks for location only when the request_location_permission resource is set and the
        // permission is not yet granted.
        if (getResources().getBoolean(R.bool.request_location_permission) && !PermissionHelper.isPermissionGranted(mActivity, PermissionHelper.LOCATION_PERMISSION)) {
            PermissionHelper.requestPermission(mActivity, PermissionHelper.LOCATION_PERMISSION);
        }
    }

    protected void getMainMenuEntry(DefaultSettings.MenuEntry entry) {
        // Known page types run their own actions; empty does nothing, and any other type opens as
        // a fragment in WSFragmentActivity.
        switch (entry.getPagetype()) {
            case "share_app":
                new PopupHelper().popupHelper(this, mDrawer, "wsshareapp");
                break;
            case "profile_settings":
                WSProfileActivity.launchProfile(mActivity);
                break;
            case "return_to_apps":
                DialogHelper.showReBrandingDialog(mActivity, mConnection);
                break;
            case "empty":
                // do nothing
                break;
            case "wsnotificationhistory":
                WSFragmentActivity.launchNotificationHistory(mActivity);
                break;
            case "wsorderedlist":
                WSFragmentActivity.launchOrderHistoryList(mActivity);
                break;
            default:
                WSFragmentActivity.launchFragment(this, entry);
        }
    }

    private void checkBottomMenuLength(AppSettings settings) {
        try {
            if (settings != null && settings.getSettings().getMenus() != null
                    && settings.getSettings().getMenus().getHot() != null
                    && settings.getSettings().getMenus().getHot().size() > 0
                    && mFragments != null && mFragments.length > 0
                    && !mSettings.getScopes().canInvite()) {
                settings.getSettings().getMenus().getHot().size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createBlockingDownloadLayout(Intent intent) {
        try {
            // The first broadcast only creates the popup and does not apply its progress. Later
            // ones update it while it is shown. After dismissal the next broadcast drops the
            // reference and the one after creates a new popup. For example: 10 creates it, 20
            // updates it, the user dismisses it, 30 clears it, and 40 shows a new one.
            int progress = intent.getIntExtra("progress", 0);
            GntLog.d(TAG, "Progress: " + String.valueOf(progress));
            if (mDownloadPopup == null) {
                mDownloadPopup = DownloadPopup.newInstance(mActivity, mDrawer);
                mDownloadPopup.createPopUpWindow();
            } else if (!mDownloadPopup.isDismissed()) {
                mDownloadPopup.updateProgress(progress);
            } else {
                mDownloadPopup = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves and opens the deeplink of the provided {@link AppSettings}.
     */
    protected void handleDeepLinkUsingResolver() {
        // Does nothing without settings; the deeplink URL comes from the settings.
        WorldShakingDeepLinkHandler dpResolver = new WorldShakingDeepLinkHandler(mActivity);
        if (mSettings != null) {
            dpResolver.resolveAndOpenObjectFromURL(mSettings.getDeeplink());
        }
    }

    /**
     * Saves or deletes the branding app id given by the notification {@link Intent}
     */
    private void resolveNotificationBranding() {
        try {
            // A missing app_id_to_load becomes an empty string. The branded flag saves it even
            // when empty, but onCreate counts only a non-empty branding id as branded. An id equal
            // to the app_id resource deletes the branding.
            String appId = "";
            if (getIntent().getStringExtra("app_id_to_load") != null) {
                appId = getIntent().getStringExtra("app_id_to_load"); // get the incoming app id
            }

            if (getIntent().getBooleanExtra("is_branded_app", false)) {
                BrandingUtils.saveBrandingAppId(getBaseContext(), appId);
            }

            if (appId.equals(getString(R.string.app_id))) {
                BrandingUtils.deleteBrandingAppId(getBaseContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void resetNotificationCounter() {
        // Stores 0 for the current app and hides the counter.
        BaseMessagingService.saveBadgeCounter(mActivity, mAppId, 0);
        if (mNotificationCounter != null) {
            mNotificationCounter.setText("0");
            mNotificationCounter.setVisibility(View.GONE);
        }
    }

    /**
     * Whether the login view is shown; only for the app 1000405 it depends on the has_login resource
     * @return true if the login view is shown
     */
    private boolean hasLoginView() {
        // For every settings id except the one compared below the login view is shown; only for
        // that id does the has_login resource decide.
        boolean hasLogin = getResources().getBoolean(R.bool.has_login);

        if (!String.valueOf(mSettings.getId()).equals("1000405")) {
            hasLogin = true;
        }

        return hasLogin;
    }

    /**
     * Applies the new {@link AppSettings} and saves them.
     * @param settings New app settings.
     */
    private void loadSettings(AppSettings settings) {
        if (settings != null) {
            // The server settings replace the current ones and get the device language. The base
            // app also saves them as root settings, which the error path of setUpDefaultSettings
            // falls back to.
            mSettings = settings;
            mSettings.setLanguage(getResources());

            if (getString(R.string.app_id).equals(mAppId)) {
                AppSettings.saveRootSettings(getApplicationContext(), settings);
            }

            // Branded apps adopt the server style. Others keep the style passed in the intent when
            // the server style has remote colors.
            if (mIsBranded) {
                mStyle = mSettings.getSettings().getStyle();
            } else {
                if (mStyle != null && settings.getSettings().getStyle().hasRemoteColors()) {
                    mSettings.getSettings().setStyle(mStyle);
                }
            }

            // The result is saved and made the global defaults through DefaultSettings.
            AppSettings.saveSettings(getApplicationContext(), mSettings);
            DefaultSettings.setDefaultSettings(mSettings);
        }
    }

    private void observeSubscriptionGroupChat(Intent intent) {
        // Only the group chat action replaces the content with a group chat fragment.
        // mCurrentFragment is left unchanged.
        if (intent != null && intent.getAction() != null && intent.getAction().equals(WSSubscriptionGroupChat.class.getSimpleName())) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.replace(R.id.content, WSSubscriptionGroupChat.newInstance(true));
            transaction.commit();
        }
    }

    /**
     * Sends the follow or unfollow request for the root content
     */
    private void performFollowCall() {
        if (mRootContent != null) {
            // Sends the negation of the current following state, which is the state being
            // requested; the result is only logged.
            WsApi.follow(mActivity, !mRootContent.isFollowing(), mRootContent.getId(), new RequestManager.SimpleCallback<Interaction>() {
                @Override
                public void onSuccess(Interaction item) {
                    if (item != null) {
                        GntLog.i(TAG, item.toString());
                    }
                }

                @Override
                public void onError(Throwable t) {
                    if (t != null) {
                        GntLog.e(TAG, t);
                    }
                }
            });
        }
    }

    protected void onLogin() {
        // With a session, confirming logout clears the user, the session and branding. A branded
        // activity resets its intent to the base app and recreates. If login is required and the
        // login screen is not open, login starts again at once.
        if (SessionManager.getInstance().isSessionActive()) {
            DialogHelper.showLogoutDialog(this, new DialogFactory.DialogClickListener() {
                @Override
                public void onNegativeClick(AlertDialog dialog) {
                    dialog.cancel();
                }

                @Override
                public void onPositiveClick(AlertDialog dialog) {
                    dialog.cancel();
                    clearUser();
                    SessionManager.getInstance().clearSession();
                    BrandingUtils.deleteBrandingAppId(getBaseContext());
                    if (mIsBranded && mActivity != null) {
                        mActivity.getIntent().putExtra("app_id", getString(R.string.app_id));
                        mActivity.getIntent().putExtra("app_title", getString(R.string.app_name));
                        mActivity.recreate();
                    }
                    if (mSettings != null && mSettings.getSettings().getWorldShaking().isLogin_required() && !WSLoginActivity.isLoginOpen) {
                        WSWorldShaking.this.onLogin();
                    }
                    new MainMenuBuilder().removeEntry("profile_settings");
                }
            });
        } else {
            // Without a session the resume counter is reset and the login screen opens with
            // branding and invite state.
            WSWorldShaking.ACTIVITY_RESUMED = -1;
            WSLoginActivity.launch(this, mLoginCallback, mIsBranded, mFromInviteApp);
        }
    }

    /**
     * Builds the user interface if a session is active or can be refreshed, otherwise asks for login if required
     */
    protected void handleActiveSession() {
        SessionManager sessionManager = SessionManager.getInstance();

        // An active session builds the UI and loads the user if none is cached. A stored token is
        // refreshed first; both outcomes build the UI, but only success loads the user.
        if (sessionManager.isSessionActive()) {
            buildUserInterface();
            if (mMe == null) {
                WSWorldShaking.this.loadUser();
            }
        } else {
            if (sessionManager.getToken() != null) {
                sessionManager.refreshTokenRequest(new SessionManager.ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        buildUserInterface();
                        if (mMe == null) {
                            WSWorldShaking.this.loadUser();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        buildUserInterface();
                    }
                });
            } else {
                // && binds tighter than ||, so login is forced when the settings require it or the
                // stored login-required flag is set. It opens only if the login screen is not
                // already showing; otherwise the UI is built without a session.
                if (mSettings != null && mSettings.getSettings().getWorldShaking().isLogin_required() || WSLoginActivity.isLoginRequired(this)) {
                    if (!WSLoginActivity.isLoginOpen) {
                        onLogin();
                    }
                } else {
                    buildUserInterface();
                }
            }
        }

        // The FCM token is updated for the current app id after each session check.
        TokenUpdater.updateFCM(getBaseContext(), mPrefs, mAppId);
    }

    /**
     * Marks the app as being in background if the window has no focus.
     */
    protected void appEnteredBackground () {
        // Only a stop with no window focus counts as entering the background; a stop right after
        // back-press handling does not.
        if (!isWindowFocused) {
            WSWorldShaking.isInBackground = true;
        }
    }

    /**
     * Closes the open drawer or handles the back navigation
     */
    protected void handleBackNavigation() {
        try {
            // Toolbar back in non-drawer mode closes an open drawer first. Otherwise, or if
            // mDrawer is unusable, it falls back to onBackPressed.
            if(mDrawer.isDrawerOpen(Gravity.START)) {
                mDrawer.closeDrawer(Gravity.START);
            } else {
                onBackPressed();
            }
        } catch (Exception e) {
            onBackPressed();
        }
    }
}
