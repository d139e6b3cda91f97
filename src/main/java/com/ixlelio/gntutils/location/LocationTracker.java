package com.ixlelio.gntutils.location;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.ixlelio.gntutils.DialogFactory;
import com.ixlelio.gntutils.GntConstants;
import com.ixlelio.gntutils.permission.PermissionHelper;

/**
 * Connects a GoogleApiClient and requests fused location updates. The latest coordinates go into
 * the static LAT and LONG fields, which all instances and LocationChangeListener share.
 */
public class LocationTracker {

    public interface LocatedCallback {
        void onLocated();
        void onLocatedFailure();
    }

    private static final String TAG = "com.ixlelio.gntutils.location.b";

    public static final int GOOGLE_API_REQUEST_RESOLVE_ERROR = 1001;
    /**
     * Stays 0 until a fix arrives or stored values are read. A missing stored value also reads
     * back as 0.
     */
    public static double LAT = 0;
    public static double LONG = 0;
    /**
     * Set to true just before a resolution is started, and to false when the failure has no
     * resolution.
     */
    public static boolean RESOLVING_ERROR;

    private LocatedCallback mCallback;
    private Activity mActivity;
    private LocationChangeListener mLocationListener;

    private GoogleApiClient mClient;
    // 100 = high accuracy
    private int mPriority = LocationRequest.PRIORITY_HIGH_ACCURACY;
    /**
     * Intervals are in milliseconds: fastest 5 s, regular 10 s.
     */
    private int mFastestInterval = 5000;
    private int mInterval = 10000;

    /**
     * Leaves the activity and client null and requests nothing. connectClient and disconnectClient
     * would then throw NullPointerException.
     */
    public LocationTracker() {}

    /* Location Modes:
    PRIORITY_HIGH_ACCURACY: used to request the most accurate location possible.
                            With this configuration, the location services are most likely to use GPS to retrieve the location.

    PRIORITY_BALANCED_POWER_ACCURACY: used to request "block" level accuracy. With this configuration,
                            the location can be determined to about the city level accuracy. This is considered a “coarse” accuracy.
                            This is likely to be an accuracy of about 100 meters and is likely to consume less power.

    PRIORITY_LOW_POWER: request “city” level accuracy. This is considered a “coarse” accuracy and is likely to consume
                            a minimal amount of power. With this configuration, accuracy of 10 kilometers should be expected.

    PRIORITY_NO_POWER: used when you want to receive location updates when the location is available but does not want
                            to incur any power costs in order to receive the locations. When this mode is used, your application will not
                            actually make any requests for location, but instead will passively receive location updates when other applications
                            request location.
     */

    public LocationTracker(Activity activity, GoogleApiClient client) {
        mActivity = activity;
        mClient = client;
        // The request is built in onConnected, so setters called after construction still apply if
        // the connection has not completed yet.
        requestLocation();
    }

    public LocationTracker(Activity activity, GoogleApiClient client, LocatedCallback callback) {
        mActivity = activity;
        mClient = client;
        mCallback = callback;
        requestLocation();
    }

    public LocationTracker(Activity activity, GoogleApiClient client, int priority) {
        mActivity = activity;
        mClient = client;
        mPriority = priority;
        requestLocation();
    }

    public LocationTracker(Activity activity, GoogleApiClient client, int priority, LocatedCallback callback) {
        mActivity = activity;
        mClient = client;
        mPriority = priority;
        mCallback = callback;
        requestLocation();
    }

    public LocationTracker(Activity activity, GoogleApiClient client, int priority, int interval, int fastestInterval) {
        mActivity = activity;
        mClient = client;
        mPriority = priority;
        mInterval = interval;
        mFastestInterval = fastestInterval;
        requestLocation();
    }

    public void setFastestInterval(int fastestInterval) {
        mFastestInterval = fastestInterval;
    }

    public void setInterval(int interval) {
        mInterval = interval;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public int setFastestInterval() {
        return mFastestInterval;
    }

    public int setInterval() {
        return mInterval;
    }

    public int setPriority() {
        return mPriority;
    }

    /**
     * Uses the last known fix if there is one, stores it and notifies the callback. Otherwise it
     * only loads the stored coordinates, and neither callback method is called. A missing
     * permission calls onLocatedFailure.
     */
    private void getLocation(Context context) {
        try {
            Location location = LocationServices.FusedLocationApi.getLastLocation(mClient);
            if (location != null) {
                LAT = location.getLatitude();
                LONG = location.getLongitude();
                writeLatLong(context);
                if (mCallback != null) {
                    mCallback.onLocated();
                }
            } else {
                readLatLong(context);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            if (mCallback != null) {
                mCallback.onLocatedFailure();
            }
        }
    }

    /**
     * Builds the request by assigning LocationRequest fields directly. Priority must be 100, 102,
     * 104 or 105. Any other value throws IllegalArgumentException out of startLocationUpdates,
     * which catches only SecurityException.
     */
    private static LocationRequest getLocationRequest(int intervalMillis, int fastestMillis, int priority) {
        LocationRequest request = new LocationRequest();
        // Interval; the fastest interval follows it unless set explicitly
        long interval = intervalMillis;
        request.setInterval(interval);
        // Fastest interval, marked as explicitly set
        long fastest = fastestMillis;
        request.setFastestInterval(fastest);
        if (priority != LocationRequest.PRIORITY_HIGH_ACCURACY && priority != LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY && priority != LocationRequest.PRIORITY_LOW_POWER && priority != LocationRequest.PRIORITY_NO_POWER) {
            throw new IllegalArgumentException(new StringBuilder(28).append("invalid quality: ").append(priority).toString());
        }
        request.setPriority(priority);
        return request;
    }

    private GoogleApiClient.ConnectionCallbacks mConnectionCallback = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public final void onConnected(Bundle bundle) {
            // Updates are requested before the last fix is read, so onLocated may be called from
            // either path.
            startLocationUpdates();
            if (mActivity != null) {
                getLocation(mActivity.getApplicationContext());
            }
        }

        @Override
        public final void onConnectionSuspended(int cause) {
            // Updates stay stopped until onConnected runs again.
            stopLocationUpdates();
        }
    };

    private GoogleApiClient.OnConnectionFailedListener mConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public final void onConnectionFailed(final ConnectionResult result) {
            if (result.hasResolution()) {
                // Let Google Play services resolve the error
                try {
                    RESOLVING_ERROR = true;
                    // The outcome is delivered to mActivity's onActivityResult with request code
                    // 1001, so mActivity must not be null here.
                    result.startResolutionForResult(mActivity, GOOGLE_API_REQUEST_RESOLVE_ERROR);
                } catch (IntentSender.SendIntentException e) {
                    // Retry connecting
                    mClient.connect();
                }
            } else {
                // Show the localized error dialog
                RESOLVING_ERROR = false;
                // Also runs with mActivity null when constructed without arguments.
                // An error that the user can't resolve has no dialog
                Dialog dialog = DialogFactory.createErrorDialog(mActivity, result.getErrorCode());
                if (dialog != null) dialog.show();
            }
        }
    };

    private void initClient() {
        // Created before connecting so the listener exists when onConnected requests updates.
        mLocationListener = new LocationChangeListener(mActivity, mCallback);
        if (mClient != null) {
            mClient.connect();
            mClient.registerConnectionCallbacks(mConnectionCallback);
            mClient.registerConnectionFailedListener(mConnectionFailedListener);
        }
    }

    /**
     * Doubles are stored as long bit patterns because SharedPreferences has no double type. A
     * missing key reads as 0.
     */
    private static void readLatLong(Context context) {
        double defValue = 0;
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        LAT = Double.longBitsToDouble(preferences.getLong(GntConstants.KEY_LAT, Double.doubleToLongBits(defValue)));
        LONG = Double.longBitsToDouble(preferences.getLong(GntConstants.KEY_LONG, Double.doubleToLongBits(defValue)));
    }

    private void requestLocation() {
        // When the permission is missing, only the request is made and the client is not
        // connected. Use connectClient afterwards.
        if (!PermissionHelper.isPermissionGranted(mActivity, PermissionHelper.LOCATION_PERMISSION)) {
            PermissionHelper.requestPermission(mActivity, PermissionHelper.LOCATION_PERMISSION);
        } else {
            initClient();
        }
    }

    private void startLocationUpdates() {
        try {
            if (mClient != null && mClient.isConnected()) {
                if (mLocationListener != null) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(mClient, getLocationRequest(mInterval, mFastestInterval, mPriority), mLocationListener);
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void stopLocationUpdates() {
        if (mClient != null && mClient.isConnected()) {
            if (mLocationListener != null) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mClient, mLocationListener);
            }
        }
    }

    /**
     * Stores the exact bit patterns that readLatLong decodes. The two separate apply calls write
     * each value independently.
     */
    public static void writeLatLong(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        preferences.edit().putLong(GntConstants.KEY_LAT, Double.doubleToRawLongBits(LAT)).apply();
        preferences.edit().putLong(GntConstants.KEY_LONG, Double.doubleToRawLongBits(LONG)).apply();
    }

    /**
     * Throws NullPointerException when no client was given.
     */
    public void connectClient() {
        mClient.connect();
        mClient.registerConnectionCallbacks(mConnectionCallback);
        mClient.registerConnectionFailedListener(mConnectionFailedListener);
    }

    public void disconnectClient() {
        // Must run before disconnect, because stopLocationUpdates does nothing once the client is
        // disconnected.
        stopLocationUpdates();
        mClient.unregisterConnectionCallbacks(mConnectionCallback);
        mClient.unregisterConnectionFailedListener(mConnectionFailedListener);
        mClient.disconnect();
    }

    public boolean isConnected() {
        return mClient != null && mClient.isConnected();
    }
}
