/*
 * Reverse-geocodes a Location passed in an intent extra on the IntentService worker thread, then
 * copies parts of the first matching address into static fields of GntConstants. onCreate builds
 * the Geocoder and a local receiver before any intent is handled. onHandleIntent then runs
 * getAddress followed by setAddress. A geocoding failure is logged and yields a null address,
 * which setAddress absorbs without changing the stored fields.
 */
package com.ixlelio.gntutils.location;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.ixlelio.gntutils.GntConstants;
import com.ixlelio.gntutils.GntLog;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class GNTFetchAddressIntentService extends IntentService {

    private static final String TAG = GNTFetchAddressIntentService.class.getName();
    private Geocoder mGeoCoder;
    private AddressResultReceiver mReceiver;

    /**
     * The name passed to the superclass names the worker thread.
     */
    public GNTFetchAddressIntentService() {
        super("GNTFetchAddressIntentService");
    }

    /**
     * Sends a resultCode and message to the receiver.
     */
    private void deliverResultToReceiver(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("GNT_RESULT_DATA_KEY", message);
        // Needs mReceiver, so it only works after onCreate has run; the bundle is delivered on
        // that receiver's handler.
        mReceiver.send(resultCode, bundle);
    }

    private Address getAddress(Intent intent) {
        Location location = intent.getParcelableExtra("GNT_LOCATION_DATA_EXTRA");

        List<Address> addresses = null;
        Address address = null;
        // Starts as the I/O failure text and is cleared only when getFromLocation returns. After
        // an IOException it keeps this text, and invalid coordinates replace it.
        String errorMessage = "Service is not available";
        try {
            addresses = mGeoCoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    // Get just a single address.
                    1);
            errorMessage = "";
        } catch (IOException ioException) {
            // Catch network or other I/O problems.
        } catch (IllegalArgumentException illegalArgumentException) {
            // Catch invalid latitude or longitude values.
            errorMessage = "The following values are invalid: Latitude: " + location.getLatitude() +
                    ", Longitude: " + location.getLongitude();
        }

        // An empty errorMessage here means the lookup succeeded but matched nothing. Both branches
        // return null.
        if (addresses == null || addresses.size() == 0) {
            if (errorMessage.isEmpty()) {
                GntLog.e(TAG, "No address found");
            } else {
                GntLog.e(TAG, errorMessage);
            }
        } else {
            address = addresses.get(0);
        }

        return address;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Uses the device's default locale, so address parts come back in that language.
        mGeoCoder = new Geocoder(this, Locale.getDefault());
        mReceiver = new AddressResultReceiver(new Handler());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Address address = getAddress(intent);
        setAddress(address);
    }

    /**
     * A null address throws at the first getter, and the catch below absorbs it, so every
     * GntConstants field keeps its previous value.
     */
    public void setAddress(Address address)  {
        try {
            GntConstants.KEY_COUNTRY_NAME = address.getCountryName();
            GntConstants.KEY_ADMIN_AREA = address.getAdminArea();
            GntConstants.KEY_SUB_ADMIN_AREA = address.getSubAdminArea();
            GntConstants.KEY_POSTAL_CODE = address.getPostalCode();
            GntConstants.KEY_THOROUGHFARE = address.getThoroughfare();
            GntConstants.KEY_SUB_THOROUGHFARE = address.getSubThoroughfare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
