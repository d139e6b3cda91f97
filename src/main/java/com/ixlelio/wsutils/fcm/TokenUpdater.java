/*
 * Keeps the server's registration token current. updateFCM asynchronously fetches the Firebase
 * instance token and compares it with the value under "fcm_token" in the given preferences. Only a
 * differing token is uploaded through WsApi.updateFCM, and the preferences are written from the
 * success callback. The method returns before either the fetch or the upload has finished.
 */
package com.ixlelio.wsutils.fcm;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.wsutils.WsApi;

public class TokenUpdater {

    private static final String TAG = "com.ixlelio.wsutils.fcm.a";

    /**
     * prefs must not be null; getInstance throws IllegalStateException when the default Firebase
     * app is not initialized, which is logged here rather than rethrown.
     */
    public static void updateFCM(final Context context, final SharedPreferences prefs, final String appID) {

        try {
            // With no stored token the previous value is empty, so the first non-empty token
            // fetched is always uploaded.
            final String prevToken = prefs.getString("fcm_token", "");

            final FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();
            instanceID.getInstanceId()
                    .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            // Only a success listener is registered, so a failed token fetch
                            // produces no log or retry here.
                            if (instanceIdResult != null) {
                                final String token = instanceIdResult.getToken();
                                GntLog.info(TAG, "FCM current Token received");
                                // The token is saved only after a successful upload, so a failed
                                // upload is repeated on a later call with the same token.
                                if (!prevToken.equals(token)) {
                                    // API call to update new token
                                    performAPICall(context, prefs, token, appID);
                                }
                            }
                        }
                    });
        }
        catch (IllegalStateException e) {
            GntLog.error(TAG, "Firebase setup error: " + e);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * appID is passed through to the server unchanged; on error the failure is only logged and the
     * stored token is left as it was.
     */
    private static void performAPICall(final Context context, final SharedPreferences prefs, final String token, String appID) {
        GntLog.info(TAG, "Update new Token");

        WsApi.updateFCM(context, token, appID, new androidx.collection.ArrayMap<>(), new RequestManager.SimpleCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // Save new token to shared preferences
                prefs.edit().putString("fcm_token", token).apply();
                if (response != null) {
                    GntLog.debug(TAG, response);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (throwable != null) {
                    GntLog.debug(throwable.toString());
                }
            }
        });
    }
}
