/*
 * Stores branding state for the app and turns subscription URLs into an API subscribe call. The
 * branded flag and the branding app id live in a SharedPreferences file named after the package,
 * with keys built from the package name. isSubscribing filters a URL and hands it to
 * UrlPatternChecker. On the checker's success, performAPICall takes a key from the URL with getKey
 * and calls ApiClient.subscribe. The response body goes to DeepLinkHandler, and errors go to
 * handleError, which can show a toast and finish the activity.
 */
package com.ixlelio.wsutils.branding;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.wsutils.ApiClient;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.consent.DeepLinkHandler;
import com.ixlelio.wsutils.consent.UrlPatternChecker;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;

public class BrandingUtils {

    private static final String TAG = "com.ixlelio.wsutils.e.a";
    /**
     * Appended after the package name, while WS_BRANDING_APP_ID is put before it: for package "p"
     * the keys are "p_is_branded" and "ws_branding_app_id_p".
     */
    private static final String KEY_IS_BRANDED = "_is_branded";
    private static final String WS_BRANDING_APP_ID = "ws_branding_app_id_";


    /**
     * apply() writes in the background and reports nothing, so a read right after sees the removal
     * in memory but the disk write may still be pending.
     */
    public static void deleteBrandingAppId(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        prefs.edit()
             .remove(WS_BRANDING_APP_ID + context.getPackageName())
             .apply();
    }


    public static String getBrandingAppId(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        // Returns "" when no id has been saved or after deleteBrandingAppId.
        return prefs.getString(WS_BRANDING_APP_ID + context.getPackageName(), "");
    }


    public static String getKey(String url) {

        try {

            URI uri = new URI(url);
            String[] segments = uri.getPath().split("/");

            // The test runs on the whole URL string, host and query included, not just the path.
            if (url.contains("rebrand")) {

                return segments[segments.length - 2];
            }
            return segments[segments.length - 1];

        } catch (Exception e) {
            // Any failure, such as a malformed URI or a path too short for the rebrand index, ends
            // up returning "".
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Only acts when the error carries a network response: the body is decoded as UTF-8, logged,
     * and if non-empty a long toast is shown on a live activity.
     */
    private static void handleError(Activity activity, VolleyError error) {

        try {

            if (error != null && error.networkResponse != null) {

                String responseBody;
                try {

                    responseBody = new String(error.networkResponse.data, "UTF-8");
                    GntLog.error(TAG, responseBody);

                    if (!responseBody.isEmpty()) {

                        String message = "";
                        // Either of these two server messages maps to the invalid subscription key
                        // text; any other body leaves message as "".
                        if (responseBody.contains("Key invalid or allready used.") || responseBody.contains("Missing arguments.")) {

                            message = activity.getString(R.string.invalid_subscription_key);
                        }

                        if ((activity != null) &&
                                !activity.isFinishing()) {

                            ToastUtils.showToast(activity, message, Toast.LENGTH_LONG);

                            // The activity is finished only when its canonical class name equals
                            // exactly "WorldShaking".
                            if (activity.getClass().getCanonicalName().equals("WorldShaking")) {

                                activity.finish();
                            }
                        }
                    }

                } catch (UnsupportedEncodingException e) {

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * A null context or a missing flag both give false.
     */
    public static boolean isBranded(Context context) {

        if (context != null) {

            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

            return prefs.getBoolean(context.getPackageName() + KEY_IS_BRANDED, false);
        }
        return false;
    }


    /**
     * Returns false for null URLs and for URLs containing "/wss/". Otherwise it returns true,
     * which only means the URL was handed to UrlPatternChecker: the subscribe call runs from
     * onSuccess, and onCancel finishes the activity.
     */
    public static boolean isSubscribing(AppCompatActivity activity, String url, View parentView) {

        if (url != null && url.contains("/wss/")) {

            return false;
        }

        if (url != null) {

            UrlPatternChecker urlPatternChecker = new UrlPatternChecker(activity, url,
                    new UrlPatternChecker.ResultCallback() {
                        @Override
                        public void onSuccess() {

                            performAPICall(activity, url, parentView);
                        }

                        @Override
                        public void onCancel() {

                            try {

                                activity.finish();

                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                        }
                    });

            return true;
        }

        return false;
    }


    /**
     * The subscribe call sends the app id from resources, the key parsed from the URL and an empty
     * parameter map.
     */
    private static void performAPICall(AppCompatActivity activity, String url, View parentView) {

        ArrayMap<String, String> parameters = new ArrayMap<>();
        String appId = activity.getString(R.string.app_id);
        String key = getKey(url);

        // On success the result string is given to DeepLinkHandler together with the parent view;
        // on error it is given to handleError with the same activity.
        ApiClient.subscribe(activity, appId, key, parameters, new RequestManager.VolleyCallback<String>() {
            @Override
            public void onSuccess(String result) {

                DeepLinkHandler deepLinkHandler = new DeepLinkHandler(activity, result, parentView);
            }

            @Override
            public void onError(VolleyError error) {

                handleError(activity, error);
            }
        });
    }


    /**
     * commit() writes synchronously and returns whether the write succeeded, unlike apply() used
     * elsewhere in this class.
     */
    public static boolean saveBrandingAppId(Context context, String brandingAppId) {

        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        return prefs.edit()
                    .putString(WS_BRANDING_APP_ID + context.getPackageName(), brandingAppId)
                    .commit();
    }


    /**
     * Does nothing for a null context.
     */
    public static void saveIsBranded(Context context, boolean isBranded) {

        if (context != null) {

            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

            prefs.edit()
                 .putBoolean(context.getPackageName() + KEY_IS_BRANDED, isBranded)
                 .apply();
        }
    }


    /**
     * Returns the text after the last '/' in the URI path: "/a/b" gives "b". Only
     * URISyntaxException is caught here.
     */
    public static String test(String url) {

        try {

            URI uri = new URI(url);

            String path = uri.getPath();
            // With no '/' in the path, lastIndexOf gives -1, so substring(0) returns the whole
            // path.
            return path.substring(path.lastIndexOf('/') + 1);

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return "";
    }
}
