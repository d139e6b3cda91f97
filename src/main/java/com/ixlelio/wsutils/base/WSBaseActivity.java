/*
 * Abstract base activity that gives subclasses shared plumbing: in-app billing setup and an
 * inventory cache, a Google location client, routing of permission and activity results to hosted
 * fragments, and broadcast receivers for connectivity, login and upload events. Billing starts
 * with createInAppBilling. Its setup callback notifies the subclass through onBillingSetupFinished
 * and then caches the queried inventory in mInventory. unbindInAppBillingService clears the
 * helper, so pending setup and first-inventory callbacks return early. The register and unregister
 * helpers use mActivity as their context, so it must be assigned before they run; STREAM and
 * STREAM_LIST are static and shared by every instance.
 */
package com.ixlelio.wsutils.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.animation.AnimationUtils2;
import com.ixlelio.gntutils.location.LocationTracker;
import com.ixlelio.gntutils.permission.PermissionHelper;
import com.ixlelio.gntutils.widgets.GNTToolbar;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WsConstants;
import com.ixlelio.wsutils.adapters2.FragmentActionHelper;
import com.ixlelio.wsutils.billing.BillingHelper;
import com.ixlelio.wsutils.billing.BillingResult;
import com.ixlelio.wsutils.billing.Inventory;
import com.ixlelio.wsutils.fragments.WSAudioPlayerFragment;
import com.ixlelio.wsutils.fragments.WSBaseCameraFragment;
import com.ixlelio.wsutils.fragments.WSSingleAudioPlayerFragment;
import com.ixlelio.wsutils.login.ProfileFragment;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Post;

import com.theartofdev.edmodo.cropper.CropImage;
import java.util.ArrayList;

public abstract class WSBaseActivity extends AppCompatActivity implements BillingHelper.BillingResultListener {

    private static final String TAG = "b";
    /**
     * Codes read by onActivityResult: ACTION_UPDATE and ACTION_LIKE are matched against
     * resultCode, and LOCKSCREEN against requestCode. The other constants are not read in this
     * class.
     */
    public static final int BACK_FROM_MODULE = 4;
    public static final int RETURN_FROM_SUB_APP = 12;
    public static final int CLOSE_POPUP = 5;
    public static final int ACTION_FOLLOW = 6;
    public static final int ACTION_LIKE = 7;
    public static final int ACTION_CLICK = 8;
    public static final int ACTION_UPDATE = 9;
    public static final int LOCKSCREEN = 10;
    public static final int GALLERY = 11;

    /**
     * Running total of downward scroll in pixels, fed by showHideActionBar. It equals the app
     * bar's upward offset and is reset to 0 when the bar slides back in. Positive dy raises it
     * with no upper bound.
     */
    private int mOverallYScroll;

    protected TextView mAppBarTitle;
    protected View mAppBarLayout;
    protected GNTToolbar mToolbar;
    private static String YOUTUBE_API_KEY;
    protected LocalBroadcastManager mBroadcaster;
    protected WSBaseActivity mActivity;
    /**
     * Hides the app bar title when a connectivity broadcast reports no connection and shows it on
     * any other connectivity change. A missing extra counts as connected. It only receives between
     * registerConnectionReceiver and unregisterConnectionReceiver.
     */
    private BroadcastReceiver mConnectionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent

            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (noConnectivity) {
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
            }
        }
    };

    public String mAppId;

    protected BillingHelper mBillingHelper;
    protected Inventory mInventory;
    protected GoogleApiClient mGoogleApiClient;
    public static ArrayList<Content> STREAM_LIST;
    public static Content STREAM;
    protected View mNotificationUploadLayout;
    protected TextView mUploadText;
    public static NotificationCompat.Builder BUILDER;

    public static boolean hasLockScreen;

    /**
     * Set while the slide-down animation plays and for 500 ms after it ends. While it is true,
     * showHideActionBar ignores every scroll event, so the running total is not updated either.
     */
    private boolean mAnimationRunning = false;

    /**
     * Passed to LocationTracker once location permission is granted. On a fix it stores latitude
     * and longitude through LocationTracker.writeLatLong, skipping this if the base context is
     * gone; failures are ignored.
     */
    private LocationTracker.LocatedCallback mLocationStatus = new LocationTracker.LocatedCallback() {

        @Override
        public void onLocated() {
            if (getBaseContext() != null) {
                LocationTracker.writeLatLong(getBaseContext());
            }
        }

        @Override
        public void onLocatedFailure() {

        }
    };
    /**
     * Listens for the local action ws_upload_observer and shows the upload banner only when the
     * boolean extra upload_actions is true. It calls through mActivity, so nothing happens until
     * that field is set.
     */
    protected BroadcastReceiver mUploadTrackerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }

            if (intent.getAction().equals("ws_upload_observer")) {
                if (intent.getBooleanExtra("upload_actions", false)) {
                    if (mActivity != null) mActivity.showNotificationUploadLayout();
                }
            }
        }
    };

    /**
     * Maps the session_action extra to onLoggedIn or onLoggedOut. A missing extra reads as 0, and
     * any value other than the two constants is ignored.
     */
    protected BroadcastReceiver mLoginObserver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) {
                return;
            }

            int status = intent.getIntExtra("session_action", 0);

            if (status == WsConstants.ACTION_LOGGED_IN) {
                onLoggedIn();
            } else if (status == WsConstants.ACTION_LOGGED_OUT) {
                onLoggedOut();
            }
        }
    };

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Installs MultiDex right after the base context is attached, so classes in secondary dex
        // files can load before onCreate on platforms without native multidex.
        MultiDex.install(this);
    }

    /**
     * Builds the location-only client once; later calls keep the existing instance. The client is
     * not connected here.
     */
    protected void createGoogleApiClient() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    /**
     * A null or empty key leaves mBillingHelper as it was. Otherwise a new helper starts setup and
     * reports back to this activity as its listener.
     */
    public void createInAppBilling(String key) {
        if (key != null && !key.isEmpty()) {

            mBillingHelper = new BillingHelper(this, key);
            mBillingHelper.startSetup(this);
        }
    }

    /**
     * Rebuilds the object a returning activity sent back. origin_data_type selects which extra
     * holds the JSON and which class Gson parses it into; for example, type post reads the post
     * extra as a Post. A null intent, a missing type or an unknown type gives null.
     */
    protected static Object getData(Intent data) {
        if (data == null) {
            return null;
        }

        String type = data.getStringExtra("origin_data_type");
        if (type == null) {
            return null;
        }

        switch (type) {
            case "channel":
                return new Gson().fromJson(data.getStringExtra("channel"), Channel.class);
            case "content":
                return new Gson().fromJson(data.getStringExtra("content"), Content.class);
            case "post":
                return new Gson().fromJson(data.getStringExtra("post"), Post.class);
        }

        return null;
    }

    public String getAppId() {
        return mAppId;
    }

    /**
     * Returns the asset manager of the activity's current Resources rather than the one from the
     * base context.
     */
    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }

    public BillingHelper getBillingHelper() {
        return mBillingHelper;
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    public Inventory getInventory() {
        return mInventory;
    }

    public abstract void onBillingSetupFinished(BillingResult result);

    public abstract void onFragmentActionCallback(int action, String id, Object object);

    /**
     * Runs in a fixed order: stop on failed setup, stop if unbindInAppBillingService already
     * nulled the helper, notify the subclass, then query the inventory. Any exception in these
     * steps is caught and printed.
     */
    @Override
    public void onIabSetupFinished(BillingResult result) {
        try {

            if (!result.isSuccess()) {
                // Oh noes, there was a problem.
                GntLog.e("Problem setting up in-app billing: " + result);
                return;
            }

            // Have we been disposed of in the meantime? If so, quit.
            if (mBillingHelper == null) {
                return;
            }

            mBillingHelper.enableDebugLogging(false);
            onBillingSetupFinished(result);
            mBillingHelper.queryInventoryAsync(new BillingHelper.InventoryQueryListener() {

                @Override
                public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {

                    // The helper may have been disposed while the query ran. In that case the
                    // result is dropped and mInventory is left unchanged.
                    if (mBillingHelper == null) return;

                    // Is it a failure?
                    if (result.isFailure()) {
                        // On failure the user sees a long toast and mInventory keeps its previous
                        // value.
                        ToastUtils.showToast(getBaseContext(), AppUtils.getPoliteText(getBaseContext(), R.string.polite_inventory_error, R.string.inventory_error), Toast.LENGTH_LONG);
                        return;
                    }

                    mInventory = inventory;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Parses any returned object before the result code is examined, so the update and like
        // handlers receive it. It is null when the intent carries no known type.
        Object object = getData(data);
        // mActivity becomes this activity here; the fragment action helpers and the
        // LocationTracker below receive it.
        mActivity = this;

        // Dispatches on resultCode, not requestCode. RESULT_OK is routed by request code, while
        // ACTION_UPDATE (9) and ACTION_LIKE (7) are custom result codes set by the returning
        // activity. RESULT_OK is -1, so it cannot collide with them.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {


                    // A crop result is forwarded only when the profile container holds a
                    // ProfileFragment; otherwise it goes no further here.
                    if (getSupportFragmentManager().findFragmentById(R.id.profile_frame_layout) instanceof ProfileFragment) {
                        ((ProfileFragment) getSupportFragmentManager().findFragmentById(R.id.profile_frame_layout)).onActivityResult(requestCode, resultCode, data);
                    }

                } else if (requestCode == LocationTracker.GOOGLE_API_REQUEST_RESOLVE_ERROR) {
                    // Clears the resolving flag after the user returns from the resolution screen.
                    // Tracking restarts only when the client is neither connected nor
                    // mid-connection, which avoids a second connection attempt.
                    LocationTracker.RESOLVING_ERROR = false;
                    if (mGoogleApiClient != null && !mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
                        new LocationTracker(mActivity, mGoogleApiClient);
                    }
                } else if (requestCode == LOCKSCREEN) {
                    {

                        // A LOCKSCREEN result goes to whichever of the two audio player fragments
                        // occupies the main frame; any other fragment gets nothing.
                        if (getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof WSAudioPlayerFragment) {
                            ((WSAudioPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.frame_layout)).onActivityResult(requestCode, resultCode, data);
                        } else if (getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof WSSingleAudioPlayerFragment) {
                            ((WSSingleAudioPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.frame_layout)).onActivityResult(requestCode, resultCode, data);
                        }
                    }
                }

                break;
            case ACTION_UPDATE:
                FragmentActionHelper.handleActionUpdate(mActivity, requestCode, object);
                break;

            case ACTION_LIKE:
                // A like result code is handled by the click handler, which receives the request
                // code and the parsed object.
                FragmentActionHelper.handleActionClick(mActivity, requestCode, object);
                break;

            default:
                break;
        }

        //Post activity result to handle fragments which implement and In-App billing service.
        try {
            // Pass on the activity result to the helper for handling
            if (mBillingHelper != null) {
                // Every result, whatever branch ran above, is also offered to the billing helper
                // so purchase flows started from fragments can complete.
                mBillingHelper.handleActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The black status bar is applied only from Lollipop on, where setStatusBarColor exists.
        // The persistable-state variant below does the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.Black));
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.Black));
    }

    /**
     * Hooks invoked by mLoginObserver; they are empty by default for subclasses to override.
     */
    protected void onLoggedIn() {

    }

    protected void onLoggedOut() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Empty grant arrays mean the request was cancelled. Only a grant of the first
            // permission starts location tracking with mLocationStatus.
            case PermissionHelper.LOCATION_PERMISSION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    new LocationTracker(this, mGoogleApiClient, mLocationStatus);

                }
                return;
            case PermissionHelper.STORAGE_WRITE_PERMISSION:
                // Storage and camera results are forwarded to a camera fragment in the content
                // container and return without reaching super. If another fragment is there, the
                // result is dropped.
                if (getSupportFragmentManager().findFragmentById(R.id.content) instanceof WSBaseCameraFragment) {
                    ((WSBaseCameraFragment) getSupportFragmentManager().findFragmentById(R.id.content)).onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                return;

            case PermissionHelper.CAMERA_AND_STORAGE_WRITE_PERMISSION:
                if (getSupportFragmentManager().findFragmentById(R.id.content) instanceof WSBaseCameraFragment) {
                    ((WSBaseCameraFragment) getSupportFragmentManager().findFragmentById(R.id.content)).onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                return;

            default:
                // Request codes not listed above go to the superclass handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // In kiosk mode, losing window focus, for example to the notification shade or a system
        // dialog, sends a broadcast asking the system to close those dialogs.
        if (!hasFocus && getResources().getBoolean(R.bool.kiosk_mode)) {
            // Close every kind of system dialog
            sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    /**
     * Uses mActivity as its context, so that field must be set first. Any failure, including a
     * null mActivity, is caught and printed.
     */
    public void registerConnectionReceiver() {
        try {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            mActivity.registerReceiver(mConnectionReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Registers with the local broadcast manager, so only in-process broadcasts with the action
     * ws_session_observer reach mLoginObserver. mActivity must be set first.
     */
    protected void registerLoginObserver() {
        // Create a new filter for actions.
        IntentFilter filter = new IntentFilter("ws_session_observer");
        // Register the receiver using the activity context.
        try {
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(mLoginObserver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same pattern as registerLoginObserver, for the ws_upload_observer action.
     */
    protected void registerUploadTrackerReceiver() {
        // Create a new filter for actions.
        IntentFilter filter = new IntentFilter("ws_upload_observer");
        // Register the receiver using the activity context.
        try {
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(mUploadTrackerReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setAppBarTransparent() {
        if (mAppBarLayout != null) {
            mAppBarLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void setInventory(Inventory inventory) {
        mInventory = inventory;
    }

    /**
     * Writes the static field, so the value is seen by every instance and outlives this activity.
     * setStreamList behaves the same way.
     */
    public void setStream(Content stream) {
        STREAM = stream;
    }

    public void setStreamList(ArrayList<Content> streamList) {
        STREAM_LIST = streamList;
    }

    /**
     * Moves the app bar with scroll deltas. Positive dy adds to mOverallYScroll and shifts the bar
     * up by that total; negative dy subtracts from it, down to 0. If the bar has moved at least
     * its full height and dy is negative, it slides back in with an animation and the total
     * resets. Example with height 150: total 0 and dy 40 give total 40 and translation -40; dy -60
     * then gives max(0, -20) = 0 and translation 0. Any exception, such as a null mAppBarLayout,
     * is swallowed.
     */
    public void showHideActionBar(int dy, int slide) {

        try {
            DefaultSettings.getInstance();

            // During the slide-in and its 500 ms tail, scroll deltas are discarded, so the total
            // stays 0 until they resume.
            if (!mAnimationRunning) {

                Animation slide_down_n = null;
                if (dy < 0) {
                    // Translation is negative when hidden, so its negation is the hidden distance.
                    // With height 150, a value of 150 or more means the bar is fully off screen.
                    if (-mAppBarLayout.getTranslationY() >= mAppBarLayout.getHeight()) {

                        mAnimationRunning = true;
                        slide_down_n = AnimationUtils.loadAnimation(mActivity, R.anim.slide_down_negative);

                        slide_down_n.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                                // Releases the guard 500 ms after the animation ends rather than
                                // immediately.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAnimationRunning = false;

                                    }
                                }, 500);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });


                        mAppBarLayout.startAnimation(slide_down_n);
                        // Translation is reset to 0 as the animation starts, so the bar's real
                        // position is restored while the animation shows it sliding in.
                        mAppBarLayout.setTranslationY(0);
                        mOverallYScroll = 0;
                    } else {
                        // Partly hidden bar: scrolling up reveals it gradually by lowering the
                        // total. The total is clamped at 0, so the bar never moves below its
                        // resting place.
                        if (mOverallYScroll > 0) {
                            mOverallYScroll = Math.max(0, mOverallYScroll + dy);
                            mAppBarLayout.setTranslationY(-mOverallYScroll);
                        } else {
                            mAppBarLayout.setTranslationY(0);
                        }
                    }
                } else {
                    // No upper clamp here. The total can exceed the bar height, which keeps the
                    // fully hidden check true for the next upward scroll.
                    mOverallYScroll += dy;

                    if (mOverallYScroll > 0) {
                        mAppBarLayout.setTranslationY(-mOverallYScroll);
                    } else {
                        mAppBarLayout.setTranslationY(0);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Makes the upload banner visible and fades it in over one second. When the fade starts, the
     * text is hidden and then brought in through AnimationUtils2.scaleFadeInAnimation inside the
     * banner.
     */
    public void showNotificationUploadLayout() {
        GntLog.i(TAG, "showNotificationUploadLayout");
        if (mNotificationUploadLayout != null) {
            AlphaAnimation mAnimationIn = new AlphaAnimation(0.0f, 1.0f);
            mAnimationIn.setDuration(1000);
            mAnimationIn.setRepeatMode(Animation.REVERSE);
            mNotificationUploadLayout.setVisibility(View.VISIBLE);
            mAnimationIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (mUploadText != null) {
                        mUploadText.setVisibility(View.INVISIBLE);
                        AnimationUtils2.scaleFadeInAnimation((ViewGroup) mNotificationUploadLayout, mUploadText, 0.5f, null);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }


            });
            mNotificationUploadLayout.setAnimation(mAnimationIn);
        }
    }

    /**
     * Disposes the helper and nulls it, after which the setup and first-inventory callbacks return
     * early. With no helper, the call does nothing.
     */
    public void unbindInAppBillingService() {
        try {

            if (mBillingHelper != null) {
                mBillingHelper.dispose();
                mBillingHelper = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideNotificationUploadLayout() {
        if (mNotificationUploadLayout != null) {

            // Fades the banner out over two seconds and sets it GONE when the fade ends.
            AlphaAnimation hideAnim = new AlphaAnimation(1.0f, 0.0f);
            hideAnim.setDuration(2000);
            hideAnim.setRepeatMode(Animation.REVERSE);

            hideAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mNotificationUploadLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mNotificationUploadLayout.setAnimation(hideAnim);
            //Hide the loading view 3 seconds later.
            new Handler().postDelayed(() -> {
                // Runs whether or not the fade's end callback fired, so the banner ends up GONE
                // either way. The null check covers the field being cleared in the meantime.
                if (mNotificationUploadLayout != null) {
                    mNotificationUploadLayout.setVisibility(View.GONE);
                }
            }, 3000);
        }
    }

    /**
     * Uses mActivity like registerConnectionReceiver. Unregistering a receiver that was never
     * registered throws, and that is caught and printed here.
     */
    public void unregisterConnectionReceiver() {

        try {
            mActivity.unregisterReceiver(mConnectionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same context requirement as registerLoginObserver; any failure is caught and printed.
     */
    protected void unregisterLoginObserver() {

        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mLoginObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void unregisterUploadTrackerReceiver() {

        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mUploadTrackerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the cached inventory, storing whatever the query returns without checking the
     * result. If no helper exists, the resulting exception is caught and printed.
     */
    public void updateInventory() {

        try {
            mBillingHelper.queryInventoryAsync(new BillingHelper.InventoryQueryListener() {

                @Override
                public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
                    mInventory = inventory;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same refresh, but mInventory is updated before the caller's listener gets the result and
     * inventory, so the listener can already read getInventory.
     */
    public void updateInventory(final BillingHelper.InventoryQueryListener listener) {

        try {

            mBillingHelper.queryInventoryAsync(new BillingHelper.InventoryQueryListener() {

                @Override
                public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
                    mInventory = inventory;
                    listener.onQueryInventoryFinished(result, inventory);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
