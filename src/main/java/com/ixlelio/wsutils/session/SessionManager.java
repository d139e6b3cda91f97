/*
 * Keeps one process-wide session that gets OAuth tokens from a server by password login,
 * external-provider login, registration or refresh-token exchange. Each public request method
 * builds a list of name/value pairs, and createRequest sends them as a form-encoded POST on the
 * shared Volley queue. The response handlers parse the JSON body, and on success
 * generateTokenFromREST stores the token both on disk and in mToken, then runs every registered
 * SessionCallback. Failures are shown as toasts posted to the main thread, and any ProgressDialog
 * passed in is cancelled. clearSession drops the token, the stored user and cached entries, then
 * broadcasts a logout intent. The two-argument getInstance must run first, because until then the
 * no-argument getInstance returns null.
 */
package com.ixlelio.wsutils.session;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.ClientError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WsConstants;
import com.ixlelio.wsutils.objects.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager {

    private static final String TAG = "com.ixlelio.wsutils.k.a";
    /**
     * Minimum gap in milliseconds between two refreshes started by refreshTokenRequest(callback).
     * The check is strict: after a refresh at t=10000, a call at 14000 is refused because 4000 is
     * not greater than 4000, while a call at 14001 is sent.
     */
    private static final int MIN_REFRESH_DIFF_MS = 4000;
    /**
     * The single instance, created under the class lock in getInstance. generateTokenFromREST and
     * clearSession read and write the token through this field, not through this.
     */
    private static volatile SessionManager mSession = null;

    /**
     * Read from string resources in the constructor, and only when an activity is given. It is
     * sent as client_id with every request.
     */
    private String mClientId;
    private String mClientSecret;
    /**
     * In-memory copy of the token. It is loaded from storage when the instance is built, replaced
     * by generateTokenFromREST and set to null by clearSession. The instance-level isSessionActive
     * and getAccessToken read only this field, never storage.
     */
    private OAuthToken mToken;
    private Application mApplication;
    /**
     * Null when the instance was built without an activity, in which case clearSession sends no
     * logout broadcast.
     */
    private LocalBroadcastManager mBroadCaster;

    /**
     * The token URL serves both password login and refresh. The register URL serves registration
     * only.
     */
    private String mTokenUrl;
    private String mRegisterUrl;

    /**
     * Run in insertion order each time a new token is stored. Because this is a plain list,
     * addCallback can add the same callback twice, and it will then be called twice.
     */
    private ArrayList<SessionCallback> mStatusCallbacks = new ArrayList<>();
    /**
     * Time the last throttled refresh was started, or null before the first one. It is compared
     * against MIN_REFRESH_DIFF_MS.
     */
    private Date mDate;

    private SessionManager(Activity activity, SessionCallback callback) {
        if (activity != null) {
            this.mApplication = activity.getApplication();
            this.mBroadCaster = LocalBroadcastManager.getInstance(activity.getApplicationContext());
            mClientId = activity.getString(R.string.client_id);
            mClientSecret = activity.getString(R.string.client_secret);
        }
        // The callback is added here even when it is null, so the contains check in getInstance
        // finds it and does not add it a second time.
        this.mStatusCallbacks.add(callback);
        // The stored token is read through mApplication, and so are the two URLs below, so all
        // three depend on the activity branch above having set it.
        mToken = OAuthToken.readToken(mApplication);

        mTokenUrl = mApplication.getString(R.string.token_url);
        mRegisterUrl = mApplication.getString(R.string.register_url);
    }

    /**
     * Called with the singleton after each new token has been written to storage and set in
     * memory.
     */
    public interface SessionCallback {
        void call(SessionManager session);
    }

    /**
     * onSuccess gets the raw response body. The refresh methods pass a fresh, empty VolleyError to
     * onError, so the original error details are not forwarded.
     */
    public interface ResponseCallback<T> {
        void onSuccess(T response);

        void onError(VolleyError error);
    }

    /**
     * Receives the outcome of isSessionActiveAndTokenRefreshed. noConnection is called only when
     * the device reports no network.
     */
    public interface ConnectionListener<T> {
        void isActive();

        void isNotActive();

        void noConnection();
    }

    /**
     * Same as ConnectionListener but without a no-network case. With this listener, going offline
     * produces only a toast.
     */
    public interface ActiveListener<T> {
        void isActive();

        void isNotActive();
    }

    /**
     * Appends virtual_user_key from the shared preferences named after the package, and only when
     * the stored value is non-empty. Any exception is printed and the list is left as it was. Used
     * by both login methods and by registration, but not by refresh.
     */
    private void addVirtualUserKey(List<NameValuePair> params) {
        try {
            if (this.mApplication != null) {
                SharedPreferences sharedPreferenceManager = this.mApplication.getSharedPreferences(mApplication.getPackageName(), Context.MODE_PRIVATE);
                if (sharedPreferenceManager != null) {
                    String virtualUserKey = sharedPreferenceManager.getString("virtual_user_key", "");
                    if (!virtualUserKey.isEmpty()) {
                        params.add(new BasicNameValuePair("virtual_user_key", virtualUserKey));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null error is not a NoConnectionError, so it gets the generic other_error text. The dialog
     * is cancelled right away on the calling thread, while the toast waits for the main looper.
     */
    private void showNoResponseError(ProgressDialog progressDialog, final VolleyError error) {
        if (mApplication != null) {
            // Posting to the main looper lets this be called from whatever thread delivers the
            // response.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    ToastUtils.showToast(mApplication, mApplication.getString(error instanceof NoConnectionError ? R.string.no_connection : R.string.other_error), Toast.LENGTH_LONG);
                }
            });
        }
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    /**
     * Wraps the pairs in a POST StringRequest. onSuccess gets the body string. onError is called
     * only for a non-null error, so a null error leaves the caller's callback silent. Nothing is
     * queued when mApplication is null, in which case neither callback ever runs.
     */
    private void createRequest(final List<NameValuePair> params, String requestUrl, final ResponseCallback<String> responseCallback) {

        // Request a string response from the URL
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public final void onResponse(String response) {
                        responseCallback.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(VolleyError error) {
                        if (error != null) {
                            responseCallback.onError(error);
                        }
                    }
                }) {

            @Override
            public final Map<String, String> getHeaders() {
                // No custom headers are added to the request.
                return new HashMap<>();
            }

            @Override
            public final Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // Converts the pairs into the form body. If a name appears twice, the later pair
                // overwrites the earlier one in the map.
                for (NameValuePair nvp : params) {
                    map.put(nvp.getName(), nvp.getValue());
                }
                return map;
            }

        };

        //Add the request to the RequestQueue.
        if (mApplication != null) {
            RequestManager.getInstance(mApplication).addToRequestQueue(stringRequest);
        }
    }

    /**
     * Removes three cached API entries from the package-named preferences, and only while the
     * network is available. When offline the entries are kept. Every other key is left untouched,
     * and each removal is applied as its own edit.
     */
    private void deleteRestrictedAPIFallbacks() {
        if (mApplication != null) {
            if (AppUtils.isNetworkAvailable(mApplication)) {
                SharedPreferences sharedPreferenceManager = this.mApplication.getSharedPreferences(mApplication.getPackageName(), Context.MODE_PRIVATE);
                if (sharedPreferenceManager != null) {
                    Map<String, ?> allEntries = sharedPreferenceManager.getAll();
                    for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                        String key = entry.getKey();
                        if (key != null) {
                            switch (key) {
                                case "api_data_vouchers_list":
                                case "api_data_boards":
                                case "api_data_channel":
                                    sharedPreferenceManager.edit().remove(key).apply();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the token from storage on every call and returns its access token even when it has
     * expired. Returns null when the context is null or no token is stored. Compare the instance
     * getAccessToken, which checks expiry.
     */
    public static String getAccessToken(Context context) {
        if (context != null) {
            OAuthToken oAuthToken = OAuthToken.readToken(context);
            if (oAuthToken != null) {
                return oAuthToken.getAccess_token();
            }
        }
        return null;
    }

    /**
     * Returns null until the two-argument getInstance has created the instance.
     */
    public static synchronized SessionManager getInstance() {
        return mSession;
    }

    /**
     * Only the first call builds the instance. Later calls return it without registering their
     * callback, so later callers must use addCallback. An exception while adding the callback or
     * re-reading the token is printed, and the instance is still returned.
     */
    public static synchronized SessionManager getInstance(Activity activity, SessionCallback callback) {
        if (mSession == null) {
            synchronized (SessionManager.class) {
                if (mSession == null) {
                    mSession = new SessionManager(activity, callback);
                    try {
                        if (!mSession.mStatusCallbacks.contains(callback)) {
                            mSession.addCallback(callback);
                        }
                        // Reloads the stored token, this time through the activity, after the
                        // constructor has already read it through the application.
                        mSession.setToken(OAuthToken.readToken(activity));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return mSession;
    }

    /**
     * Depends only on a stored User being present, not on whether the token is valid.
     */
    public static boolean isLoggedIn(Context context) {
        return (context != null && User.getUser(context) != null);
    }

    public static boolean isSessionActive(Context context) {
        if (context != null) {
            OAuthToken oAuthToken = OAuthToken.readToken(context);
            return isSessionActive(oAuthToken);
        }
        return false;
    }

    /**
     * Active means a token is present and not expired. A null token counts as inactive.
     */
    public static boolean isSessionActive(OAuthToken oAuthToken) {
        return oAuthToken != null && !oAuthToken.isExpired();
    }

    /**
     * Changes only the in-memory token. Writing to storage is done separately through
     * OAuthToken.writeToken.
     */
    private void setToken(OAuthToken token) {
        this.mToken = token;
    }

    /**
     * Called after a successful login or registration. It lifts the event and data usage limit,
     * which clearSession sets again. Any failure is printed and ignored.
     */
    public void activateFacebookAnalytics() {
        try {
            if (mApplication != null) {
                AppEventsLogger.activateApp(mApplication);
                FacebookSdk.setLimitEventAndDataUsage(mApplication.getApplicationContext(), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Duplicates are allowed. removeCallback removes only the first matching entry.
     */
    public void addCallback(SessionCallback callback) {
        this.mStatusCallbacks.add(callback);
    }

    public void removeCallback(SessionCallback callback) {
        this.mStatusCallbacks.remove(callback);
    }

    public void clearCallback() {
        // Removing the list from itself empties it.
        this.mStatusCallbacks.removeAll(this.mStatusCallbacks);
    }

    /**
     * Order of steps: drop the in-memory token, delete the stored token and user, drop cached
     * entries (only when online), broadcast ACTION_LOGGED_OUT on ws_session_observer, then limit
     * analytics. An exception at any step skips all the steps after it and is only printed.
     */
    public void clearSession() {
        try {
            mSession.setToken(null);
            OAuthToken.deleteToken(mApplication);
            User.deleteUser(mApplication);
            deleteRestrictedAPIFallbacks();
            if (mBroadCaster != null) {
                Intent intent = new Intent("ws_session_observer");
                intent.putExtra("session_action", WsConstants.ACTION_LOGGED_OUT);
                mBroadCaster.sendBroadcast(intent);
            }
            FacebookSdk.setLimitEventAndDataUsage(mApplication, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads all four token fields first. If one is missing, a JSONException reaches the caller
     * before anything is stored. If building or writing the token fails, a generic error toast is
     * posted and the session is cleared on the main thread. Each callback runs in its own try, so
     * one that throws is logged and the rest still run.
     */
    public void generateTokenFromREST(JSONObject jsonObject) throws JSONException {
        GntLog.debug(TAG, "generateTokenFromREST");
        try {
            GntLog.info("TokenREST Response received");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // For example,
        // {"access_token":"a","expires_in":3600,"token_type":"bearer","refresh_token":"r"} yields
        // a token with these four values.
        String access_token = jsonObject.getString("access_token");
        Long expire_in = jsonObject.getLong("expires_in");
        String tokenType = jsonObject.getString("token_type");
        String refreshToken = jsonObject.getString("refresh_token");

        try {
            OAuthToken token = new OAuthToken(expire_in, tokenType, refreshToken, access_token);

            GntLog.debug("Session: GeneratingTokenFromRest: token != null");
            GntLog.info(" TOKEN: " + token.toString());

            // The token is written to storage before it is set in memory and before callbacks run,
            // so a callback that reads the token from storage sees the new one.
            OAuthToken.writeToken(mApplication, token);
            mSession.setToken(token);

            for (SessionCallback s : mStatusCallbacks) {
                try {
                    s.call(mSession);
                } catch (Throwable t) {
                    GntLog.error(TAG, t);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mApplication != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public final void run() {
                        ToastUtils.showToast(mApplication, mApplication.getString(R.string.other_error), Toast.LENGTH_LONG);
                        mSession.clearSession();
                    }
                });
            }
        }
    }

    /**
     * Unlike the static variant, this returns null for an expired token as well as a missing one.
     */
    public String getAccessToken() {
        if (mSession != null) {
            if (isSessionActive()) {
                return mToken.getAccess_token();
            }
        }
        return null;
    }

    /**
     * Returns the token even when it has expired. The refresh paths use this to get the refresh
     * token.
     */
    public OAuthToken getToken() {
        return mToken;
    }

    public boolean isLoggedIn() {
        return (mApplication != null && User.getUser(mApplication) != null);
    }

    public boolean isSessionActive() {
        return mToken != null && !mToken.isExpired();
    }

    /**
     * Decision order: with no application, nothing happens. Offline gives a toast and
     * noConnection. A valid token gives isActive. An expired token triggers a refresh, then
     * isActive or isNotActive. No token gives isNotActive. A second call within
     * MIN_REFRESH_DIFF_MS of a refresh gets isNotActive at once, because the throttle reports an
     * error.
     */
    public void isSessionActiveAndTokenRefreshed(final ConnectionListener callback) {
        if (mApplication != null) {
            if (AppUtils.isNetworkAvailable(mApplication)) {
                if (isSessionActive()) {
                    if (callback != null) {
                        callback.isActive();
                    }
                } else {
                    // An expired token still holds its refresh token, so it can be exchanged for a
                    // new one.
                    if (getToken() != null) {
                        refreshTokenRequest(new SessionManager.ResponseCallback<String>() {

                            @Override
                            public final void onSuccess(String response) {
                                // Called only after the new token has been stored, because the
                                // refresh calls generateTokenFromREST before onSuccess.
                                if (callback != null) {
                                    callback.isActive();
                                }
                            }

                            @Override
                            public final void onError(VolleyError error) {
                                if (callback != null) {
                                    callback.isNotActive();
                                }
                            }
                        });
                    } else {
                        if (callback != null) {
                            callback.isNotActive();
                        }
                    }
                }
            } else {
                ToastUtils.showToast(mApplication, mApplication.getString(R.string.no_connection), Toast.LENGTH_LONG);
                if (callback != null) {
                    callback.noConnection();
                }
            }
        }
    }

    /**
     * Same flow as the ConnectionListener overload, except that when offline the listener is not
     * called at all.
     */
    public void isSessionActiveAndTokenRefreshed(final ActiveListener callback) {
        if (mApplication != null) {
            if (AppUtils.isNetworkAvailable(mApplication)) {
                if (isSessionActive()) {
                    if (callback != null) {
                        callback.isActive();
                    }
                } else {
                    if (getToken() != null) {
                        refreshTokenRequest(new SessionManager.ResponseCallback<String>() {

                            @Override
                            public final void onSuccess(String response) {
                                if (callback != null) {
                                    callback.isActive();
                                }
                            }

                            @Override
                            public final void onError(VolleyError error) {
                                if (callback != null) {
                                    callback.isNotActive();
                                }
                            }
                        });
                    } else {
                        if (callback != null) {
                            callback.isNotActive();
                        }
                    }
                }
            } else {
                // The only effect when offline is this toast.
                ToastUtils.showToast(mApplication, mApplication.getString(R.string.no_connection), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Exchanges a token from an external provider, named by token_source, for a session token. If
     * the response has no "error" key, the token is stored and analytics enabled. If it does, one
     * message is built from the first matching field (screenname, then username, then password)
     * and shown as a toast. onError only cancels the dialog and shows no message.
     */
    public void loginByToken(final ProgressDialog progressDialog, String token_source, String token) {
        GntLog.debug(TAG, "Generate Token from token");
        String uri = "https://login.auth-service.example/oauth/registerByExternalOAuth/";
        String options = "response_type=token";

        // client_id goes in the query string along with response_type, and also in the form body
        // below.
        uri = uri + "?" + options + "&client_id=" + mClientId;
        List<NameValuePair> params = new ArrayList<>(2);
        params.add(new BasicNameValuePair("client_id", mClientId));
        params.add(new BasicNameValuePair("access_token", token));
        params.add(new BasicNameValuePair("service", token_source));
        params.add(new BasicNameValuePair("terms", "1"));
        addVirtualUserKey(params);

        createRequest(params, uri, new ResponseCallback<String>() {
            @Override
            public final void onSuccess(String response) {
                try {
                    JSONObject jsonObject;

                    GntLog.debug(TAG, "Login by token response received");
                    if (response == null) {
                        throw new Exception("Session: Response == null");
                    }

                    jsonObject = new JSONObject(response);

                    if (!jsonObject.has("error")) {
                        generateTokenFromREST(jsonObject);
                        activateFacebookAnalytics();
                    } else {
                        // Because of the else-if chain, only one field's first error string goes
                        // into the message. Known server strings are mapped to resources, and
                        // anything else is shown as received.
                        String msg = "";
                        if (jsonObject.has("errors")) {
                            JSONObject errors = jsonObject.getJSONObject("errors");

                            if (errors.has("screenname")) {
                                String error = (String) errors.getJSONArray("screenname").get(0);
                                if (error.equals("No screenname given")) {
                                    msg += mApplication.getString(R.string.no_screenname);
                                } else if (error.equals("Screenname should be at least 5 chars long")) {
                                    msg += mApplication.getString(R.string.short_screenname);
                                } else {
                                    msg += error;
                                }
                            } else if (errors.has("username")) {
                                String error = (String) errors.getJSONArray("username").get(0);
                                if (error.equals("Invalid email address")) {
                                    msg += mApplication.getString(R.string.invalid_email);
                                } else {
                                    msg += error;
                                }
                            } else if (errors.has("password")) {
                                String error = (String) errors.getJSONArray("password").get(0);
                                if (error.equals("A password is required")) {
                                    msg += AppUtils.getPoliteText(mApplication, R.string.polite_password_required, R.string.password_required);
                                } else {
                                    msg += error;
                                }
                            }
                        } else {
                            // With no "errors" object, a facebook response whose text contains
                            // system_error posts a missing-permissions toast. msg stays empty in
                            // this case, so the exception below is thrown and printed, and no
                            // second toast appears.
                            if (token_source.equals("facebook") && jsonObject.toString().contains("system_error")) {
                                if (mApplication != null) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            ToastUtils.showToast(mApplication, AppUtils.getPoliteText(mApplication, R.string.missing_permissions, R.string.missing_permissions), Toast.LENGTH_LONG);
                                        }
                                    });
                                }
                            }
                        }
                        // An error response that produced no message ends in the catch, which only
                        // prints the exception.
                        if (msg.equals("")) {
                            throw new Exception("Session: Contains error but no messages");
                        }
                        if (mApplication != null) {
                            final String errorMessage = msg;
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public final void run() {
                                    ToastUtils.showToast(mApplication, errorMessage, Toast.LENGTH_LONG);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs after the try/catch, so the dialog closes even when parsing or storing
                // fails.
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            }

            @Override
            public final void onError(VolleyError error) {
                // Network and HTTP errors close the dialog here without a toast.
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            }
        });
    }

    /**
     * Sends a password grant to the token URL. Any failure while parsing or storing the response,
     * including a body without the token fields, is printed and no toast is shown. The dialog is
     * cancelled in every path.
     */
    public void loginUser(final ProgressDialog progressDialog, final String username, final String password) {
        GntLog.debug(TAG, "Generate Token from user credentials");
        List<NameValuePair> params = new ArrayList<>(2);
        params.add(new BasicNameValuePair("password", password));
        params.add(new BasicNameValuePair("username", username));
        params.add(new BasicNameValuePair("grant_type", "password"));
        params.add(new BasicNameValuePair("client_id", mClientId));
        params.add(new BasicNameValuePair("terms", "1"));
        addVirtualUserKey(params);

        createRequest(params, mTokenUrl + "?response_type=token", new ResponseCallback<String>() {
            @Override
            public final void onSuccess(String response) {
                try {
                    JSONObject jsonObject;

                    GntLog.debug("Login response received");
                    if (response == null) {
                        throw new Exception("Session: Response == null");
                    }

                    jsonObject = new JSONObject(response);
                    generateTokenFromREST(jsonObject);
                    activateFacebookAnalytics();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            }

            @Override
            public final void onError(VolleyError error) {
                try {
                    JSONObject jsonObject;

                    // Without a server response a connection or generic error is shown and the dialog is cancelled
                    if (error == null || error.networkResponse == null) {
                        showNoResponseError(progressDialog, error);
                        return;
                    }
                    // Formatted from the response status but not included in the message shown.
                    String statusCode = String.valueOf(error.networkResponse.statusCode);

                    String errorMessage = "";
                    String errorCode = "";
                    try {
                        // The error body is decoded as UTF-8. If it cannot be read, errorCode
                        // stays empty and the default case below applies.
                        jsonObject = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                        if (jsonObject.has("error")) {
                            errorCode = jsonObject.getString("error");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // For example, a response body of {"error":"invalid_grant"} shows
                    // wrong_credentials, {"error":"invalid_request"} shows invalid_request, and
                    // any other code shows other_error.
                    switch (errorCode) {
                        case "invalid_grant":
                            errorMessage = mApplication.getString(R.string.wrong_credentials);
                            break;
                        case "invalid_request":
                            errorMessage = mApplication.getString(R.string.invalid_request);
                            break;
                        default:
                            errorMessage = mApplication.getString(R.string.other_error);
                            break;
                    }
                    if (mApplication != null) {
                        final String finalErrorMessage = errorMessage;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public final void run() {
                                ToastUtils.showToast(mApplication, finalErrorMessage, Toast.LENGTH_LONG);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This also runs after an exception while building the message, so the dialog
                // always closes once a response has arrived.
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            }
        });
    }

    /**
     * Reloads the in-memory token from storage, for example after another component has written a
     * new one.
     */
    public void readToken() {
        this.mToken = OAuthToken.readToken(mApplication);
    }

    /**
     * Refresh without the throttle and without a callback. A body with an "error" key clears the
     * session and logs error_description. A network error clears it too, except NoConnectionError
     * and TimeoutError, which leave the token in place. If no token is held, reading its refresh
     * token throws here, and the catch clears the session.
     */
    public void refreshTokenRequest() {
        try {
            List<NameValuePair> params = new ArrayList<>(2);
            params.add(new BasicNameValuePair("refresh_token", getToken().getRefresh_token()));
            params.add(new BasicNameValuePair("grant_type", "refresh_token"));
            params.add(new BasicNameValuePair("client_id", mClientId));

            createRequest(params, mTokenUrl, new ResponseCallback<String>() {
                @Override
                public final void onSuccess(String response) {
                    try {
                        JSONObject jsonObject;

                        if (response == null) {
                            throw new Exception("Session: Response == null");
                        }

                        jsonObject = new JSONObject(response);
                        if (!jsonObject.has("error")) {
                            generateTokenFromREST(jsonObject);
                        } else {
                            String error = jsonObject.getString("error");
                            String errorDescription = null;
                            // The session is cleared before the exception is thrown, so the throw
                            // only causes the details to be printed.
                            clearSession();

                            if (jsonObject.has("error_description")) {
                                errorDescription = jsonObject.getString("error_description");
                            }
                            GntLog.debug(TAG, errorDescription);
                            throw new Exception(error + " : " + errorDescription);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public final void onError(VolleyError error) {
                    if (!(error instanceof NoConnectionError) && !(error instanceof TimeoutError)) {
                        clearSession();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            GntLog.info("CREATE REFRESH TOKEN CALL ERROR: ");
            this.clearSession();
        }
    }

    /**
     * Throttled refresh that reports its result through callback. If the request cannot be built,
     * the session is cleared but callback is not called. If a success body lacks a token field,
     * generateTokenFromREST throws before onSuccess, and the exception is only printed.
     */
    public void refreshTokenRequest(final ResponseCallback<String> callback) {
        long now = (Calendar.getInstance()).getTimeInMillis();
        // A refresh within MIN_REFRESH_DIFF_MS of the previous one fails at once
        if (mDate == null || (now - mDate.getTime()) > MIN_REFRESH_DIFF_MS) {
            GntLog.info(TAG, "REFRESH");
            try {
                List<NameValuePair> params = new ArrayList<>(2);
                params.add(new BasicNameValuePair("refresh_token", getToken().getRefresh_token()));
                params.add(new BasicNameValuePair("grant_type", "refresh_token"));
                params.add(new BasicNameValuePair("client_id", mClientId));

                createRequest(params, mTokenUrl, new ResponseCallback<String>() {
                    @Override
                    public final void onSuccess(String response) {
                        try {
                            JSONObject jsonObject;

                            if (response == null) {
                                throw new Exception("Session: Response == null");
                            }

                            jsonObject = new JSONObject(response);
                            if (!jsonObject.has("error")) {
                                generateTokenFromREST(jsonObject);
                                if (callback != null) {
                                    callback.onSuccess(response);
                                }
                            } else {
                                String error = jsonObject.getString("error");
                                String errorDescription = null;
                                // A body containing "error" means the refresh token was refused:
                                // the session is cleared and the caller gets onError.
                                clearSession();

                                if (jsonObject.has("error_description")) {
                                    errorDescription = jsonObject.getString("error_description");
                                }
                                GntLog.debug(TAG, errorDescription);
                                if (callback != null) {
                                    callback.onError(new VolleyError());
                                }

                                throw new Exception(error + " : " + errorDescription);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public final void onError(VolleyError error) {
                        // The caller hears about the failure before the session is cleared, and
                        // the VolleyError it gets carries none of the original details.
                        if (callback != null) {
                            callback.onError(new VolleyError());
                        }
                        String e = "";
                        if (error.toString() != null) {
                            e = error.toString();
                        }
                        // NoConnectionError and TimeoutError are only logged and keep the session.
                        // ClientError and every other error type clear it.
                        if (error instanceof NoConnectionError) {
                            GntLog.error(TAG, "NoConnectionError" + e);
                        } else if (error instanceof TimeoutError) {
                            GntLog.error(TAG, "TimeoutError" + e);
                        } else if (error instanceof ClientError) {
                            clearSession();
                            GntLog.error(TAG, "ClientError" + e);
                        } else {
                            clearSession();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                GntLog.info("CREATE REFRESH TOKEN CALL ERROR: ");
                clearSession();
            }
            // The time is stamped after the attempt, including one whose request failed to build,
            // so any attempt opens the throttle window.
            mDate = (Calendar.getInstance()).getTime();
        } else if (callback != null) {
            callback.onError(new VolleyError());
        }
        GntLog.info(TAG, "WAITING ....");
    }

    /**
     * Registers a user and logs them in with the token the server returns. client_id and
     * client_secret go in both the query string and the body. screenname, password, username and
     * terms are always sent, while the other fields are added only when they are present in
     * userData. Any Throwable on the success path shows a generic error toast.
     */
    public void registerUser(final ProgressDialog progressDialog, final androidx.collection.ArrayMap<String, String> userData) {
        GntLog.debug(TAG, "Generate Token from registering user");
        String uri = mRegisterUrl;

        String options = "response_type=token";

        uri = uri + "?" + options + "&client_id=" + mClientId + "&client_secret=" + mClientSecret;
        List<NameValuePair> params = new ArrayList<>(2);
        params.add(new BasicNameValuePair("client_id", mClientId));
        params.add(new BasicNameValuePair("client_secret", mClientSecret));
        params.add(new BasicNameValuePair("screenname", userData.get("screenname")));
        params.add(new BasicNameValuePair("password", userData.get("password")));
        params.add(new BasicNameValuePair("username", userData.get("username")));
        params.add(new BasicNameValuePair("terms", "1"));

        if (userData.get("firstname") != null) {
            params.add(new BasicNameValuePair("firstname", userData.get("firstname")));
        }
        if (userData.get("lastname") != null) {
            params.add(new BasicNameValuePair("lastname", userData.get("lastname")));
        }
        if (userData.get("gender") != null) {
            params.add(new BasicNameValuePair("gender", userData.get("gender")));
        }
        if (userData.get("phonenumber") != null) {
            params.add(new BasicNameValuePair("phonenumber", userData.get("phonenumber")));
        }

        addVirtualUserKey(params);

        createRequest(params, uri, new ResponseCallback<String>() {
            @Override
            public final void onSuccess(String response) {
                try {
                    JSONObject jsonObject;

                    if (response == null) {
                        throw new Exception("Session: Response == null");
                    }

                    jsonObject = new JSONObject(response);
                    generateTokenFromREST(jsonObject);
                    activateFacebookAnalytics();
                } catch (Throwable e) {
                    e.printStackTrace();
                    if (mApplication != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public final void run() {
                                ToastUtils.showToast(mApplication, mApplication.getString(R.string.other_error), Toast.LENGTH_LONG);
                            }
                        });
                    }
                }
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            }

            @Override
            public final void onError(VolleyError error) {
                // Without a server response a connection or generic error is shown and the dialog is cancelled
                if (error == null || error.networkResponse == null) {
                    showNoResponseError(progressDialog, error);
                    return;
                }
                try {
                    JSONObject jsonObject;
                    String errorMessage = "";
                    try {
                        jsonObject = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                        // If the body has no "errors" object, this call throws, the inner catch
                        // only prints it, and errorMessage stays empty, which ends in the generic
                        // error toast below.
                        JSONObject errors = jsonObject.getJSONObject("errors");
                        if (jsonObject.has("errors")) {
                            if (errors.has("screenname")) {
                                String fieldError = (String) errors.getJSONArray("screenname").get(0);
                                if (fieldError.equals("No screenname given")) {
                                    errorMessage += mApplication.getString(R.string.no_screenname);
                                } else if (fieldError.equals("Username should be at least 5 chars long")) {
                                    errorMessage += mApplication.getString(R.string.short_screenname);
                                } else if (fieldError.equals("Username is already taken")) {
                                    errorMessage += mApplication.getString(R.string.screenname_already_exists);
                                } else {
                                    errorMessage += fieldError;
                                }
                                errorMessage += "\n";
                            }
                            if (errors.has("phonenumber")) {
                                String fieldError = (String) errors.getJSONArray("phonenumber").get(0);
                                if (fieldError.equals("No phonenumber given")) {
                                    errorMessage += mApplication.getString(R.string.no_phonenumber);
                                } else if (fieldError.equals("Screenname should be at least 5 chars long")) {
                                    errorMessage += mApplication.getString(R.string.short_screenname);
                                } else {
                                    errorMessage += fieldError;
                                }
                                errorMessage += "\n";
                            }
                            if (errors.has("username")) {
                                String fieldError = (String) errors.getJSONArray("username").get(0);
                                if (fieldError.equals("Invalid email address")) {
                                    errorMessage += mApplication.getString(R.string.invalid_email);
                                } else if (fieldError.equals("Email address already exists")) {
                                    errorMessage += mApplication.getString(R.string.email_already_exists);
                                } else {
                                    errorMessage += fieldError;
                                }
                                errorMessage += "\n";
                            }
                            if (errors.has("password")) {
                                String fieldError = (String) errors.getJSONArray("password").get(0);
                                if (fieldError.equals("A password is required")) {
                                    errorMessage += AppUtils.getPoliteText(mApplication, R.string.polite_password_required, R.string.password_required);
                                } else if (fieldError.equals("Password should be at least 5 chars long")) {
                                    errorMessage += mApplication.getString(R.string.short_password);
                                } else {
                                    errorMessage += fieldError;
                                }
                                errorMessage += "\n";
                            }
                            if (errors.has("firstname")) {
                                String fieldError = (String) errors.getJSONArray("firstname").get(0);
                                if (fieldError.equals("A firstname is required")) {
                                    errorMessage += mApplication.getString(R.string.firstname_required);
                                } else {
                                    errorMessage += fieldError;
                                }
                                errorMessage += "\n";
                            }
                            if (errors.has("lastname")) {
                                String fieldError = (String) errors.getJSONArray("lastname").get(0);
                                if (fieldError.equals("A lastname is required")) {
                                    errorMessage += mApplication.getString(R.string.lastname_required);
                                } else {
                                    errorMessage += fieldError;
                                }
                                errorMessage += "\n";
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A message containing this substring is replaced as a whole by one resource
                    // string: user_exists_user when the screenname form appears, otherwise
                    // user_exists_email.
                    if (errorMessage.contains("allready exists")) {
                        if (errorMessage.contains("Screenname allready exists")) {
                            errorMessage = mApplication.getString(R.string.user_exists_user);
                        } else {
                            errorMessage = mApplication.getString(R.string.user_exists_email);
                        }
                    }
                    // An empty message is thrown to the outer catch, which shows other_error
                    // instead.
                    if (errorMessage.equals("")) {
                        throw new Exception("Session: Contains error but no messages");
                    }
                    if (mApplication != null) {
                        final String finalErrorMessage = errorMessage;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public final void run() {
                                ToastUtils.showToast(mApplication, finalErrorMessage, Toast.LENGTH_LONG);
                                // The dialog is cancelled inside the posted runnable and again
                                // right after the try/catch on the calling thread.
                                if (progressDialog != null) {
                                    progressDialog.cancel();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mApplication != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public final void run() {
                                ToastUtils.showToast(mApplication, mApplication.getString(R.string.other_error), Toast.LENGTH_LONG);
                            }
                        });
                    }
                }
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            }
        });
    }

    /**
     * Includes the client id, the client secret and the token's own toString.
     */
    @Override
    public String toString() {
        return "Session{" +
                "mClientId='" + mClientId + '\'' +
                ", mClientSecret='" + mClientSecret + '\'' +
                ", mToken=" + mToken +
                '}';
    }
}
