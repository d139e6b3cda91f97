package com.ixlelio.gntutils.location;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;

import com.google.android.gms.location.LocationListener;

/**
 * Copies each update into LocationTracker's static coordinates and notifies the callback. Unlike
 * getLocation, it does not persist them.
 */
public class LocationChangeListener implements LocationListener {

    private static final String TAG = "com.ixlelio.gntutils.location.c";
    private Activity mActivity;
    private AddressResultReceiver mReceiver;
    private LocationTracker.LocatedCallback mCallback;

    LocationChangeListener(Activity activity, LocationTracker.LocatedCallback callback) {
        mActivity = activity;
        // new Handler() needs a Looper on the constructing thread, and results are delivered on
        // that thread.
        mReceiver = new AddressResultReceiver(new Handler());
        mCallback = callback;
    }

    /**
     * Needs a non-null mActivity. Passes this listener's receiver and the location to the address
     * service.
     */
    private void startFetchAddressIntentService(Location location) {

        // Create an intent for passing to the intent service responsible for fetching the address.
        Intent intent = new Intent(mActivity.getApplicationContext(), GNTFetchAddressIntentService.class);

        // Pass the result receiver as an extra to the service.
        intent.putExtra("RECEIVER", mReceiver);

        // Pass the location data as an extra to the service.
        intent.putExtra("GNT_LOCATION_DATA_EXTRA", location);

        // Start the service. If the service isn't already running, it is instantiated and started
        // (creating a process for it if needed); if it is running then it remains running. The
        // service kills itself automatically once all intents are processed.
        mActivity.startService(intent);
    }

    @Override
    public void onLocationChanged(Location location) {
        LocationTracker.LAT = location.getLatitude();
        LocationTracker.LONG = location.getLongitude();
        if (mCallback != null) {
            mCallback.onLocated();
        }
    }
}
