/*
 * Sends the app's HTTP calls with Volley and turns the JSON replies into model objects with Gson,
 * passing results or errors to callbacks. Each endpoint method builds its URL in the same order:
 * the path, then the caller's options, then the device and app fields from addBaseOptions, then
 * the access token from addSession. It then queues a request on the shared RequestManager queue,
 * either through createGETRequest or createGENERICRequest or through a StringRequest built in
 * place. Many reads save the last good reply as JSON in shared preferences and replay it when the
 * call fails. getSettings stores a virtual user key that addBaseOptions adds to every later URL.
 */
package com.ixlelio.wsutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.widget.Toast;

import androidx.collection.ArrayMap;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.GntConstants;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.camera.CameraUtils2;
import com.ixlelio.gntutils.location.LocationTracker;
import com.ixlelio.gntutils.network.MultipartRequest;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.wsutils.login.UpdateUserFragment;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.objects.ChatMessage;
import com.ixlelio.wsutils.objects.Container;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.InfoView;
import com.ixlelio.wsutils.objects.Interaction;
import com.ixlelio.wsutils.objects.Invitations;
import com.ixlelio.wsutils.objects.MessageReplies;
import com.ixlelio.wsutils.objects.Points;
import com.ixlelio.wsutils.objects.Subscriptions;
import com.ixlelio.wsutils.objects.User;
import com.ixlelio.wsutils.objects.Voucher;
import com.ixlelio.wsutils.objects.Vouchers;
import com.ixlelio.wsutils.objects.factory.WSObjectAdapterFactory;
import com.ixlelio.wsutils.session.SessionManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Has only static members and keeps no state of its own. Cached replies live in shared
 * preferences, and the token is read from SessionManager on each call.
 */
public class ApiClient {
    private static final String TAG = "com.ixlelio.wsutils.b";
    /**
     * Base address used by getSettings, and the prefix of BASE_PURGE_URL.
     */
    private static final String BASE_URL_PULL = "https://pull.appservice.example/";
    /**
     * Base address for most endpoints. It ends with a slash, so paths are appended to it directly.
     */
    private static final String BASE_URL_2 = "https://api2.appservice.example/";
    /**
     * Formed as the pull base plus "app/settings/"; purge appends "purge/<appId>?" to it.
     */
    private static final String BASE_PURGE_URL = BASE_URL_PULL + "app/settings/";
    /**
     * getShareAppLink appends the app ID to this address.
     */
    private static final String SHARE_URL = "https://links.appservice.example/";

    // Fetch an app settings from the server
    public static void getSettings(final Context context, final SharedPreferences prefs, boolean force_refresh, final RequestManager.VolleyCallback<AppSettings> callback, final Class<AppSettings> tClass) {
        if (context != null) {
            // Only the base fields are added here, with no caller options. The app ID appears both
            // in the path and in the subapp_id query field.
            String url = addBaseOptions(context, BASE_URL_PULL + "app/" + App.readAppID(context) + "?");

            // Without force_refresh the request carries no access token and relies on the virtual
            // user key and app fields alone.
            if (force_refresh) {
                url = addSession(context, url);
            }

            GntLog.d(TAG, hideAccessToken(url));

            //Saved settings key
            final String settingsKey = "app_data_" + App.readAppID(context);

            //The request
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String output) {

                            if (callback != null) {
                                try {
                                    // The same adapter factory is used to write the cache and to
                                    // read it back, so the saved JSON parses into the same object
                                    // graph.
                                    Gson gson = new GsonBuilder().registerTypeAdapterFactory(new WSObjectAdapterFactory()).create();
                                    // Gson returns null for an empty body. The next line then
                                    // throws a NullPointerException, which sends control to the
                                    // catch block and its cache fallback.
                                    AppSettings settings = gson.fromJson(output, tClass);

                                    //Virtual user key
                                    String virtual_user_key = settings.getVirtual_user_key();
                                    // An empty key and the literal "0" both count as no key. The
                                    // key saved earlier then stays in place.
                                    if (virtual_user_key != null && !virtual_user_key.equals("") && !virtual_user_key.equals("0")) {
                                        GntLog.i(TAG, virtual_user_key);

                                        // This is the package-named preference file, not prefs.
                                        // getVirtualUserKey reads it in addBaseOptions, so from
                                        // now on every URL carries virtual_user_key.
                                        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                                        sp.edit().putString("virtual_user_key", virtual_user_key).apply();
                                    }

                                    // The callback gets the fresh settings before they are cached,
                                    // so a failed write cannot delay the caller.
                                    callback.onSuccess(settings);

                                    if (prefs != null) {
                                        prefs.edit().putString(settingsKey, gson.toJson(settings)).apply();
                                    }

                                } catch (Exception e) {
                                    // Failed to parse the response: fall back to the settings saved on disk

                                    if (prefs != null && prefs.contains(settingsKey)) {
                                        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new WSObjectAdapterFactory()).create();

                                        AppSettings settings = gson.fromJson(prefs.getString(settingsKey, ""), tClass);
                                        callback.onSuccess(settings);
                                    } else {
                                        //If not cached settings
                                        callback.onError(new VolleyError());
                                    }

                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // A null error or a null callback ends here silently.
                    if (error != null && callback != null) {
                        try {
                            //If cached settings
                            if (prefs != null && prefs.contains(settingsKey)) {
                                if (error.networkResponse != null) {
                                    try {
                                        // Java requires UTF-8 support, so the empty catch below
                                        // does not run for a valid charset name.
                                        String msgError = new String(error.networkResponse.data, "UTF-8");
                                        GntLog.e(msgError);
                                        //Invalid token
                                        if (!msgError.isEmpty() && msgError.contains("access token invalid")) {
                                            callback.onError(new VolleyError("Session error"));
                                            return;
                                        }
                                    } catch (UnsupportedEncodingException e) {
                                    }
                                }

                                // Any other failure, such as a timeout or a 500, still gives the
                                // caller the last saved settings through onSuccess.
                                Gson gson = new GsonBuilder().registerTypeAdapterFactory(new WSObjectAdapterFactory()).create();

                                AppSettings settings = gson.fromJson(prefs.getString(settingsKey, ""), tClass);
                                callback.onSuccess(settings);

                            } else {
                                callback.onError(error);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                            //If not cached settings
                            callback.onError(error);
                        }
                    }
                }
            });

            RequestManager.getInstance(context).addToRequestQueue(stringRequest);
        }
    }

    // Fetch an account options from the server
    public static void getMe(final Context context, ArrayMap<String, String> options, RequestManager.VolleyCallback<User> callback) {
        if (context != null) {

            // The path ends with "?", so addOptions can append pairs directly. Each pair ends with
            // "&".
            String url = addOptions(context, BASE_URL_2 + "me?", options);

            url = addSession(context, url);

            createGETRequest(context, url, User.class, callback, null);
        } else if (callback != null) {
            callback.onError(new VolleyError("Error"));
        }
    }

    // Update the account 'first name', 'last name' or 'screen name'
    // field:
    // 0 is firstname
    // 1 is lastname
    // 2 is screenname
    public static void putUserFields(final Context context, ArrayMap<String, String> options, final String value, final int field, final RequestManager.VolleyCallback<String> callback) {
        if (context != null) {

            String url = addOptions(context, BASE_URL_2 + "me/field?", options);

            url = addSession(context, url);

            if (url == null) {
                if (callback != null) {
                    callback.onError(new VolleyError("Session error"));
                }
                return;
            }

            ArrayMap<String, String> params = new ArrayMap<>();

            // Example: field equal to TYPE_LAST_NAME with value "Doe" sends the single form pair
            // lastname=Doe.
            switch (field) {
                case UpdateUserFragment.TYPE_FIRST_NAME:
                    params.put("firstname", value);
                    break;
                case UpdateUserFragment.TYPE_LAST_NAME:
                    params.put("lastname", value);
                    break;
                case UpdateUserFragment.TYPE_SCREEN_NAME:
                    params.put("screenname", value);
                    break;
            }

            createPUTRequest(context, url, params, String.class, callback);
        } else if (callback != null) {
            callback.onError(new VolleyError("Error"));
        }
    }

    // Fetch the push key statuses
    public static void getPushKeysStatuses(final Context context, ArrayMap<String, String> options, RequestManager.VolleyCallback<String> callback) {
        if (context != null) {

            String url = addOptions(context, BASE_URL_2 + "pushkeys/statuses?", options);

            url = addSession(context, url);

            if (url == null) {
                if (callback != null) {
                    callback.onError(new VolleyError("Session error"));
                }
                return;
            }

            createGETRequest(context, url, String.class, callback, null);
        } else if (callback != null) {
            callback.onError(new VolleyError("Error"));
        }
    }

    // Update the status of a push key
    public static void putPushKeyStatus(final Context context, final String push_key, final String status, ArrayMap<String, String> options, RequestManager.VolleyCallback<String> callback) {
        if (context != null) {

            String url = addOptions(context, BASE_URL_2 + "/pushkey/status?", options);

            url = addSession(context, url);

            if (url == null) {
                if (callback != null) {
                    callback.onError(new VolleyError("Session error"));
                }
                return;
            }

            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("push_key", push_key);
            params.put("status", status);

            createPUTRequest(context, url, params, String.class, callback);
        } else if (callback != null) {
            callback.onError(new VolleyError("Error"));
        }
    }

    // Change the "Push notification" activation status for the device (server)
    public static void putNotificationStatus(Context context, ArrayMap<String, String> options, RequestManager.VolleyCallback<Interaction> callback) {
        if (context != null) {
            String url = addOptions(context, BASE_URL_2 + "interaction/pushsub/value?", options);

            url = addSession(context, url);

            if (url == null) {
                if (callback != null) {
                    callback.onError(new VolleyError("Invalid URL"));
                }
                return;
            }
            createPUTRequest(context, url, new ArrayMap<String, String>(), Interaction.class, callback);
        }
    }

    // Fetch an existing channel info
    public static void getChannel(final Context context, String id_channel, ArrayMap<String, String> options, RequestManager.VolleyCallback<Channel> callback, boolean checkNewMails) {
        if (context != null) {

            String url = addOptions(context, BASE_URL_2 + "channel/" + id_channel + "?", options);

            url = addSession(context, url);

            if (url == null) {
                if (callback != null) {
                    callback.onError(new VolleyError("Invalid URL"));
                }
                return;
            }
            //Saved channel settings key
            String settingsKey = "api_data_channel" + App.readAppID(context) + id_channel;

            // With the flag set the key becomes "api_data_channel742userrelated", so user-related
            // replies are cached apart from plain ones.
            if (checkNewMails) {
                settingsKey += "userrelated";
            }
            createGETRequest(context, url, Channel.class, callback, settingsKey);

        }
    }

    // Fetch an existing container info
    public static void getContainer(final Context context, String id_container, ArrayMap<String, String> options, RequestManager.VolleyCallback<Container> callback) {
        if (context != null) {

            String url = addOptions(context, BASE_URL_2 + "container/" + id_container + "?", options);

            url = addSession(context, url);

            if (url == null) {
                if (callback != null) {
                    callback.onError(new VolleyError("Invalid URL"));
                }
                return;
            }
            //Saved data key
            String settingsKey = "api_data_container" + id_container;

            createGETRequest(context, url, Container.class, callback, settingsKey);
        }
    }

    // Fetch the channels of the app
    public static void getChannels(final Context context, ArrayMap<String, String> options, final RequestManager.VolleyCallback<ArrayList<Channel>> callback) {
        if (context != null) {

            String url = addOptions(context, BASE_URL_2 + "channels/" + App.readAppID(context) + "?", options);

            url = addSession(context, url);

            if (url == null) {
                if (callback != null) {
                    callback.onError(new VolleyError("Invalid URL"));
                }
                return;
            }
            GntLog.i(TAG, hideAccessToken(url));

            final SharedPreferences prefs = AppUtils.getDefaultSharedPreferences(context);

            //Saved channels key
            final String prefKey = "api_data_channels" + App.readAppID(context);

            try {

                final StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                final ArrayList<Channel> channels;
                                try {
                                    Gson gson = new GsonBuilder().registerTypeAdapterFactory(new WSObjectAdapterFactory()).create();
                                    // The anonymous TypeToken subclass keeps the element type,
                                    // which erasure would otherwise lose.
                                    channels = gson.fromJson(response, new TypeToken<ArrayList<Channel>>() {
                                    }.getType());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (callback != null) {
                                        callback.onError(new VolleyError(e));
                                    }
                                    return;
                                }

                                if (callback != null) {
                                    callback.onSuccess(channels);
                                    // The list is saved only when a callback exists. It is written
                                    // with plain Gson and read back with the factory-backed Gson.
                                    prefs.edit().putString(prefKey, (new Gson()).toJson(channels)).apply();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                // A null error is dropped, and no callback or toast follows.
                                if (error == null) {
                                    return;
                                }
                                try {
                                    // prefKey starts with a non-empty literal, so the else branch
                                    // runs only when there is no callback or no preferences.
                                    if (callback != null && prefs != null && !prefKey.isEmpty()) {

                                        if (prefs.contains(prefKey)) {
                                            Gson gson = new GsonBuilder().registerTypeAdapterFactory(new WSObjectAdapterFactory()).create();
                                            String userJSON = prefs.getString(prefKey, "");
                                            ArrayList<Channel> channels = gson.fromJson(userJSON, new TypeToken<ArrayList<Channel>>() {
                                            }.getType());

                                            callback.onSuccess(channels);
                                        } else {
                                            callback.onError(error);
                                        }

                                    } else {

                                        // Without a callback, a lost connection shows a toast.
                                        // Other errors are dropped.
                                        if (error instanceof NoConnectionError) {
                                            ToastUtils.showToast(context, context.getString(R.string.no_connection), Toast.LENGTH_LONG);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                );
                RequestManager.getInstance(context).addToRequestQueue(stringRequest);

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    // Post a chat message
    public static void postMessage(final Context context, String channel, String content, String message_key, String color, ArrayMap<String, String> options, RequestManager.VolleyCallback<String> callback) {
        if (context != null) {

            ArrayMap<String, String> params = new ArrayMap<>();
            String url = addOptions(context, BASE_URL_2 + "/message?", options);

            url = addSession(context, url);

            if (url == null) {
                if (callback != null) {
                    callback.onError(new VolleyError("Invalid URL"));
                }
                return;
            }
            params.put("channel", channel);
            params.put("color", color);
            params.put("message", content);
            // This is the language's display name, such as "English", not a code like "en".
            params.put("language", AppUtils.getCurrentLocale(context.getResources()).getDisplayLanguage());
            params.put("app_id", App.readAppID(context));
            params.put("messagekey", message_key);

            createPOSTRequest(context, url, params, String.class, callback);
        }
    }

    /**
     * Polls the given API path and returns the resulting container
     */
    public static void postPolling(final Context context, String poll_url, RequestManager.VolleyCallback<Container> callback) {
        if (context != null) {

            // Calls addBaseOptions directly because polling takes no caller options.
            String url = addBaseOptions(context, BASE_URL_2 + poll_url + "&");

            url = addSession(context, url);

            if (url == null) {
                if (callback != null) {
                    callback.onError(new VolleyError("Invalid URL"));
                }
                return;
            }
            createGETRequest(context, url, Container.class, callback, null);

        }
    }

    // Fetch a content info
    public static void getContent(final Context context, final String containerID, ArrayMap<String, String> options, final RequestManager.VolleyCallback<Content> callback) {
        if (context != null) {

            String url = addOptions(context, BASE_URL_2 + "content/" + containerID + "?", options);

            // This overload asks the SessionManager singleton whether a session is active, instead
            // of reading the token through the context.
            url = addSession(url);

            if (url == null) {
                if (callback != null) {
                    callback.onError(new VolleyError("Invalid URL"));
                }
                return;
            }

            //Saved data key
            String settingsKey = "api_data_content" + containerID;

            createGETRequest(context, url, Content.class, callback, settingsKey);
        }
    }

    // Fetch a message info
    public static void getMessage(final Context context, final String channelID, ArrayMap<String, String> options, final RequestManager.VolleyCallback<MessageReplies> callback) {
        if (context != null) {

            String url = addOptions(context, BASE_URL_2 + "message/" + channelID + "?", options);

            url = addSession(context, url);

            if (url == null) {
                if (callback != null) {
                    callback.onError(new VolleyError("Invalid URL"));
                }
                return;
            }
            GntLog.i(TAG, hideAccessToken(url));

            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Gson gson = new GsonBuilder().registerTypeAdapterFactory(new WSObjectAdapterFactory()).create();
                                // When parsing fails with the caught exception type, the callback
                                // gets the error.
                                MessageReplies replies = gson.fromJson(response, new TypeToken<MessageReplies>() {
                                }.getType());

                                if (callback != null) {
                                    callback.onSuccess(replies);
                                }
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.onError(new VolleyError(e));
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // No cache fallback: the error is passed on as it is.
                    if (callback != null && error != null) {
                        callback.onError(error);
                    }
                }
            });

            RequestManager.getInstance(context).addToRequestQueue(stringRequest);
        }
    }

    // Fetch a messages info
    public static void getMessages(final Context context, ArrayMap<String, String> options, final RequestManager.VolleyCallback<ArrayList<ChatMessage>> callback) {
        if (context != null) {

            String url = addOptions(context, BASE_URL_2 + "messages?", options);

            url = addSession(context, url);

            if (url == null) {
                if (callback != null) {
                    callback.onError(new VolleyError("Invalid URL"));
                }
                return;
            }
            GntLog.i(TAG, hideAccessToken(url));

            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Gson gson = new Gson();
                                ArrayList<ChatMessage> replies = gson.fromJson(response, new TypeToken<ArrayList<ChatMessage>>() {
                                }.getType());

                                if (callback != null) {
                                    callback.onSuccess(replies);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.onError(new VolleyError(e));
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Every error reaches the callback, with or without a message.
                    if (callback != null && error != null) {
                        callback.onError(error);
                    }
                }
            });

            RequestManager.getInstance(context).addToRequestQueue(stringRequest);
        }
    }

    // Close a message
    public static void closeMessage(final Context context, String id, ArrayMap<String, String> options, RequestManager.VolleyCallback<String> callback) {

        if (context != null) {

            String url = addOptions(context, BASE_URL_2 + "message/status/" + id + "?", options);

            url = addSession(context, url);

            if (url == null) {
                if (callback != null) {
                    callback.onError(new VolleyError("Invalid URL"));
                }
                return;
            }

            ArrayMap<String, String> params = new ArrayMap<>();

            createPUTRequest(context, url, params, String.class, callback);
        }
    }

    // Delete a message
    public static void deleteMessage(final Context context, ArrayMap<String, String> options, RequestManager.VolleyCallback<String> callback) {
        if (context != null) {

            String url = addOptions(context, BASE_URL_2 + "message?", options);

            url = addSession(context, url);

            if (url == null) {
                if (callback != null) {
                    callback.onError(new VolleyError("Invalid URL"));
                }
                return;
            }

            createDELETERequest(context, url, new ArrayMap<String, String>(), String.class, callback);
        }
    }

    // Fetch the subscriptions
    public static void getSubscriptions(final Context context, String subID, ArrayMap<String, String> options, RequestManager.VolleyCallback<Subscriptions> callback) {
        if (context != null) {
            String url = addOptions(context, BASE_URL_2 + "/subscriptions/" + subID + "/?", options);

            url = addSession(url);

            // This runs before the null check below, which is possible because hideAccessToken
            // returns null for a null URL.
            GntLog.i(TAG, hideAccessToken(url));

            final SharedPreferences prefs = AppUtils.getDefaultSharedPreferences(context);

            //Saved subscriptions key
            final String prefKey = "api_data_subscriptions_list" + App.readAppID(context);

            if (url == null) {
                if (callback != null) {
                    callback.onError(new VolleyError("Invalid URL"));
                }
                return;
            }
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                // Plain Gson is used both to cache and to replay Subscriptions, so
                                // the saved form matches what is read back.
                                Gson gson = new Gson();
                                final Subscriptions subscriptions = gson.fromJson(response, new TypeToken<Subscriptions>() {
                                }.getType());

                                if (callback != null) {
                                    callback.onSuccess(subscriptions);
                                    // The reply is cached only when a callback exists.
                                    prefs.edit().putString(prefKey, (new Gson()).toJson(subscriptions)).apply();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.onError(new VolleyError(e));
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    if (error != null) {
                        try {
                            // prefKey is never empty because of its literal prefix. Missing prefs
                            // or a missing callback lead to the toast branch.
                            if (callback != null && prefs != null && !prefKey.isEmpty()) {

                                if (prefs.contains(prefKey)) {
                                    Gson gson = new Gson();
                                    String userJSON = prefs.getString(prefKey, "");
                                    Subscriptions subscriptions = gson.fromJson(userJSON, new TypeToken<Subscriptions>() {
                                    }.getType());

                                    callback.onSuccess(subscriptions);
                                } else {
                                    callback.onError(error);
                                }

                            } else if (error instanceof NoConnectionError) {
                                ToastUtils.showToast(context, context.getString(R.string.no_connection), Toast.LENGTH_LONG);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            RequestManager.getInstance(context).addToRequestQueue(stringRequest);
        }
    }

    // Remove a subscription
    public static void deleteSubscription(final Context context, String id, ArrayMap<String, String> options, RequestManager.VolleyCallback<String> callback) {
        if (context != null) {
            String url = addOptions(context, BASE_URL_2 + "subscription?", new ArrayMap<String, String>());

            url = addSession(context, url);

            if (url == null) {
                if (callback != null) {
                    callback.onError(new VolleyError("Invalid URL"));
                }
                return;
            }

            ArrayMap<String, String> params = new ArrayMap<>();
            // A missing key yields null here, and URLEncoder.encode throws NullPointerException on
            // a null value.
            params.put("object_id", options.get("object_id"));
            params.put("object", options.get("object"));

            // The URL already ends with "&", so the pairs follow it. The last "&" is then
            // stripped. Example: "…access_token=T&" with object_id "9" and object "app" becomes
            // "…access_token=T&object_id=9&object=app".
            createDELETERequest(context, addParamsToUrl(url, params), params, String.class, callback);
        }
    }

    // Remove points
    public static void deletePoints(final Context context, ArrayMap<String, String> options, RequestManager.VolleyCallback<String> callback) {
        if (context != null) {
            String url = addOptions(context, BASE_URL_2 + "points/app?", options);

            url = addSession(url);

            if (url == null) {
                if (callback != null) {
                    callback.onError(new VolleyError("Invalid URL"));
                }
                return;
            }
            createDELETERequest(context, url, String.class, callback);
        }
    }

    // Get the app points
    public static void getPoints(final Context context, ArrayMap<String, String> options, RequestManager.VolleyCallback<Points> callback) {

        if (context != null) {
            String url = addOptions(context, BASE_URL_2 + "points/app?", options);

            url = addSession(url);

            if (url == null) {
                if (callback != null) {
                    callback.onError(new VolleyError("Invalid URL"));
                }
                return;
            }

            createGETRequest(context, url, Points.class, callback, null);
        }
    }

    // Add points
    public static void postPoints(final Context context, Points pointsInfo, ArrayMap<String, String> options, RequestManager.VolleyCallback<String> callback) {

        if (context != null) {
            String url = addOptions(context, BASE_URL_2 + "points/app?", options);

            url = addSession(url);

            if (url == null) {
                if (callback != null) {
                    callback.onError(new VolleyError("Invalid URL"));
                }
                return;
            }

            ArrayMap<String, String> params = new ArrayMap<>();

            params.put("target_virtual_user_key", pointsInfo.getTarget_virtual_user_key());
            params.put("target_access_token", pointsInfo.getTarget_access_token());
            params.put("content_id", pointsInfo.getContent_id());
            params.put("target_subapp_id", pointsInfo.getTarget_subapp_id());

            createPOSTRequest(context, url, params, String.class, callback);
        }
    }

    // Delete the current user account
    public static void deleteMe(final Context context, ArrayMap<String, String> options, RequestManager.VolleyCallback<String> callback) {
        if (context != null) {

            String url = addOptions(context, BASE_URL_2 + "/me/?", options);

            url = addSession(context, url);

            if (url == null) {
                if (callback != null) {
                    callback.onError(new VolleyError("Session error"));
                }
                return;
            }

            createDELETERequest(context, url, new ArrayMap<String, String>(), String.class, callback);
        } else if (callback != null) {
            callback.onError(new VolleyError("Error"));
        }
    }

    // Post a chat message with an image
    public static void postImageMessage(final Context context, String filePath, String channel, String content, String message_key, String color, ArrayMap<String, String> options, RequestManager.SimpleCallback callback, MultipartRequest.MultipartProgressListener progressListener) {
        if (context != null) {

            int width = CameraUtils2.getFileWidth(options.get("ws_file_path"));
            int height = CameraUtils2.getFileHeight(options.get("ws_file_path"));

            options.put("pic_width", String.valueOf(width));
            options.put("pic_height", String.valueOf(height));

            String url = addOptions(context, BASE_URL_2 + "message?", options);

            url = addSession(context, url);

            // The file goes in a single multipart part named "file". The text fields travel as the
            // other parts.
            File file = new File(filePath);
            ArrayMap<String, File> fileParams = new ArrayMap<>();
            fileParams.put("file", file);

            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("channel", channel);
            params.put("message", content);
            params.put("color", color);
            params.put("pic_width", String.valueOf(width));
            params.put("pic_height", String.valueOf(height));
            params.put("language", AppUtils.getCurrentLocale(context.getResources()).getDisplayLanguage());
            params.put("app_id", App.readAppID(context));
            params.put("messagekey", message_key);

            // The error listener comes first and the success listener second in this constructor,
            // the reverse of StringRequest.
            MultipartRequest multipartRequest = new MultipartRequest(
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // Every error is passed to the callback, with or without a message.
                            if (callback != null && error != null) {
                                callback.onError(error);
                            }
                        }
                    },

                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            if (callback != null) {
                                callback.onSuccess(s);
                            }
                        }
                    },

                    params, progressListener, url, fileParams);

            // The URL is logged after the request is built, with the token masked.
            GntLog.d(hideAccessToken(multipartRequest.getUrl()));
            RequestManager.getInstance(context).addToRequestQueue(multipartRequest);
        }
    }

    // Add an app through the wizards endpoint
    public static void addApp(Context context, String user_key, String email, ArrayMap<String, String> options, RequestManager.VolleyCallback<String> callback) {
        if (context != null) {
            String url = addOptions(context, BASE_URL_2 + "/wizards/" + user_key + "?", options);

            String url_new = addSession(context, url);

            if (url_new == null) {
                if (callback != null) {
                    callback.onError(new VolleyError("Session error"));
                }
                return;
            }

            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("display_name", email);
            params.put("main_app_id", context.getString(R.string.app_id));

            createPOSTRequest(context, url_new, params, String.class, callback);
        }
    }

    // Get the invitation key for the given app id
    public static void getInvitationKey(Context context, String app_id, RequestManager.VolleyCallback<String> callback) {
        if (context != null) {
            String url = addOptions(context, BASE_URL_2 + "invitations/generate?", new ArrayMap<String, String>());

            url = addSession(context, url);

            GntLog.i(TAG, hideAccessToken(url));
            if (url == null) {
                if (callback != null) {
                    callback.onError(new VolleyError("Session error"));
                }
                return;
            }
            ArrayMap<String, String> post_obj = new ArrayMap<>();
            post_obj.put("app_id", context.getString(R.string.app_id));
            post_obj.put("object_id", app_id);
            post_obj.put("object", "app");

            createPOSTRequest(context, url, post_obj, String.class, callback);
        }
    }

    // Get the invitations, cached under the given key
    public static void getInvitations(final Context context, final String app_id, ArrayMap<String, String> options, final RequestManager.VolleyCallback<Invitations> callback) {
        if (context != null) {
            String url = addOptions(context, BASE_URL_2 + "invitations/" + context.getString(R.string.app_id) + "?", options);

            url = addSession(context, url);

            GntLog.i(TAG, hideAccessToken(url));
            final SharedPreferences prefs = AppUtils.getDefaultSharedPreferences(context);

            if (url == null) {
                if (callback != null) {
                    callback.onError(new VolleyError("Invalid URL"));
                }
                return;
            }
            final StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                final Gson gson = new GsonBuilder().registerTypeAdapterFactory(new WSObjectAdapterFactory()).create();
                                final Invitations invitations = gson.fromJson(response, new TypeToken<Invitations>() {
                                }.getType());

                                if (callback != null) {
                                    callback.onSuccess(invitations);
                                    // The reply is saved with plain Gson and read back below with
                                    // the factory-backed Gson.
                                    prefs.edit().putString(app_id, (new Gson()).toJson(invitations)).apply();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.onError(new VolleyError(e));
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    if (error != null) {
                        try {
                            if (callback != null && prefs != null && !app_id.isEmpty()) {

                                if (prefs.contains(app_id)) {
                                    Gson gson = new GsonBuilder().registerTypeAdapterFactory(new WSObjectAdapterFactory()).create();
                                    String userJSON = prefs.getString(app_id, "");
                                    Invitations invitations = gson.fromJson(userJSON, new TypeToken<Invitations>() {
                                    }.getType());

                                    callback.onSuccess(invitations);
                                } else {
                                    callback.onError(error);
                                }

                            } else if (error instanceof NoConnectionError) {
                                ToastUtils.showToast(context, context.getString(R.string.no_connection), Toast.LENGTH_LONG);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            );
            RequestManager.getInstance(context).addToRequestQueue(stringRequest);
        }
    }

    // Get information of ads type infoview, android
    public static void getInfoView(final Context context, ArrayMap<String, String> options, RequestManager.VolleyCallback<InfoView> callback) {
        if (context != null) {
            String url = addOptions(context, BASE_URL_2 + "ads/app/" + App.readAppID(context) + "?", options);

            url = addSession(context, url);

            if (url == null) {
                if (callback != null) {
                    callback.onError(new VolleyError("Invalid URL"));
                }
                return;
            }
            createGETRequest(context, url, InfoView.class, callback, null);
        }
    }


    // Post the invitation key when the user want to subscribe to a new app
    public static void subscribe(final Context context, String app_id, String sub_key, ArrayMap<String, String> options, RequestManager.VolleyCallback<String> callback) {
        if (context != null) {

            String url = addOptions(context, BASE_URL_2 + "invitation/redeem?", options);

            url = addSession(context, url);

            GntLog.i(TAG, hideAccessToken(url));

            if (url == null) {
                if (callback != null) {
                    callback.onError(new VolleyError("Invalid URL"));
                }
                return;
            }
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("app_id", app_id);
            params.put("key", sub_key);

            createPOSTRequest(context, url, params, String.class, callback);
        }
    }

    // Purge the app settings on the server
    public static void purge(final Context context, final RequestManager.VolleyCallback<String> callback) {

        if (context != null) {
            String url = BASE_PURGE_URL + "purge/" + App.readAppID(context) + "?";

            // No caller options exist, so this map only gives addOptions an empty set to append.
            ArrayMap<String, String> params = new ArrayMap<>();
            url = addOptions(context, url, params);

            url = addSession(context, url);
            createGETRequest(context, url, String.class, callback, "");
        }
    }

    // Redeem a voucher
    public static void redeemVoucher(final Context context, String voucher, ArrayMap<String, String> options, RequestManager.VolleyCallback<String> callback) {
        if (context != null) {
            String url = addOptions(context, BASE_URL_2 + "voucher/redeem?", options);

            url = addSession(context, url);

            if (url == null) {
                if (callback != null) {
                    callback.onError(new VolleyError("Invalid URL"));
                }
                return;
            }
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("app_id", App.readAppID(context));
            params.put("key", voucher);

            createPOSTRequest(context, url, params, String.class, callback);
        }
    }

    // Get a voucher
    public static void getVoucher(final Context context, ArrayMap<String, String> options, RequestManager.VolleyCallback<Voucher> callback) {
        if (context != null) {
            String url = addOptions(context, BASE_URL_2 + "voucher?", options);

            url = addSession(context, url);

            if (url == null) {
                if (callback != null) {
                    callback.onError(new VolleyError("Invalid URL"));
                }
                return;
            }

            createGETRequest(context, url, Voucher.class, callback, null);
        }
    }

    // Get vouchers
    public static void getVouchers(final Context context, ArrayMap<String, String> options, final RequestManager.VolleyCallback<Vouchers> callback) {
        if (context != null) {
            String url = addOptions(context, BASE_URL_2 + "/vouchers/" + App.readAppID(context) + "?", options);

            url = addSession(context, url);

            GntLog.i(TAG, hideAccessToken(url));
            final SharedPreferences prefs = AppUtils.getDefaultSharedPreferences(context);

            if (url == null) {
                if (callback != null) {
                    callback.onError(new VolleyError("Invalid URL"));
                }
                return;
            }
            final StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            final Vouchers vouchers;
                            try {
                                Gson gson = new GsonBuilder().registerTypeAdapterFactory(new WSObjectAdapterFactory()).create();
                                vouchers = gson.fromJson(response, Vouchers.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.onError(new VolleyError(e));
                                }
                                return;
                            }

                            if (callback != null) {
                                callback.onSuccess(vouchers);
                                prefs.edit().putString("api_data_vouchers_list", (new Gson()).toJson(vouchers)).apply();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    if (error != null) {
                        try {
                            // Unlike the channel and subscription versions, no key check is needed
                            // here because the key is a constant.
                            if (callback != null && prefs != null) {

                                if (prefs.contains("api_data_vouchers_list")) {
                                    Gson gson = new Gson();
                                    String userJSON = prefs.getString("api_data_vouchers_list", "");
                                    Vouchers vouchers = gson.fromJson(userJSON, new TypeToken<Vouchers>() {
                                    }.getType());

                                    callback.onSuccess(vouchers);
                                } else {
                                    callback.onError(error);
                                }

                            } else if (error instanceof NoConnectionError) {
                                ToastUtils.showToast(context, context.getString(R.string.no_connection), Toast.LENGTH_LONG);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            );

            RequestManager.getInstance(context).addToRequestQueue(stringRequest);
        }
    }


    // Pass the object saved on disk to the callback, or an error if there is none
    private static <T> void loadFromDisk(SharedPreferences prefs, String prefKey, RequestManager.VolleyCallback<T> callback, Class<T> tClass) {
        if (callback != null && prefs != null && prefKey != null && !prefKey.isEmpty()) {
            if (prefs.contains(prefKey)) {
                Gson gson = new Gson();
                String userJSON = prefs.getString(prefKey, "");
                T obj = gson.fromJson(userJSON, tClass);
                callback.onSuccess(obj);
            } else {
                callback.onError(new VolleyError("Error no settings saved"));
            }
        }
    }


    // Generate a random unique instance ID
    private static String getUniqueInstanceID() {

        return UUID.randomUUID().toString();
    }

    /**
     * Returns "" when there are no prefs or no stored key. addBaseOptions treats "" as no key.
     */
    private static String getVirtualUserKey(SharedPreferences prefs) {

        return (prefs != null) ? prefs.getString("virtual_user_key", "") : "";
    }


    // Append the access token to the url string
    private static String addSession(Context context, String url) {

        if (SessionManager.getAccessToken(context) != null) {
            url += "access_token=" + SessionManager.getAccessToken(context) + '&';
        }
        return url;
    }

    // Append the access token of the active session to the url string
    private static String addSession(String url) {

        if (SessionManager.getInstance().isSessionActive()) {
            url += "access_token=" + SessionManager.getInstance().getAccessToken() + '&';
        }
        return url;
    }

    // Masks the access token so it does not end up in the logs
    private static String hideAccessToken(String url) {
        // Every run of characters after "access_token=" up to the next "&" is replaced. Example:
        // "me?a=1&access_token=abc&" becomes "me?a=1&access_token=***&".
        return url == null ? null : url.replaceAll("access_token=[^&]*", "access_token=***");
    }

    /**
     * The virtual user key goes first, then the version, OS, app, locale and location fields, each
     * ending with "&". Example tail:
     * "virtual_user_key=K&version=12&app_version=1.2&os_version=30&os_name=AND&…". If
     * getPackageInfo throws, none of the fields in the try block are added.
     */
    private static String addBaseOptions(Context context, String url) {

        // Reads the package-named preference file where getSettings stores the key.
        String unique_user_token = getVirtualUserKey(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE));

        if (!unique_user_token.equals("")) {
            url += "virtual_user_key=" + unique_user_token + '&';
        }
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            url += "version=" + pInfo.versionCode + '&';
            url += "app_version=" + pInfo.versionName + '&';
            url += "os_version=" + Build.VERSION.SDK_INT + '&';
            url += "os_name=AND&";
            url += "app_id=" + context.getString(R.string.app_id) + '&';
            url += "subapp_id=" + App.readAppID(context) + '&';
            url += "locale=" + Locale.getDefault().toString() + '&';
            // locale gives the full default locale, such as "en_US", while language gives only the
            // configuration's language code, such as "en".
            url += "language=" + context.getResources().getConfiguration().locale.getLanguage() + '&';
            // The coordinates are read from LocationTracker's static fields at call time, under
            // the key names in GntConstants.
            url += "" + GntConstants.KEY_LAT + "=" + LocationTracker.LAT + '&';
            url += "" + GntConstants.KEY_LONG + "=" + LocationTracker.LONG + '&';
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Caller options are added raw, without URL encoding, before the base fields. Example:
     * "messages?" with limit "10" gives "messages?limit=10&virtual_user_key=…&". An empty map adds
     * nothing.
     */
    private static String addOptions(Context context, String url, ArrayMap<String, String> params) {

        for (Map.Entry<String, String> entry : params.entrySet()) {
            url += entry.getKey() + '=' + entry.getValue() + '&';
        }
        return addBaseOptions(context, url);
    }

    /**
     * Keys and values are URL-encoded as UTF-8. Each pair ends with "&", and then the last
     * character is removed. With an empty map this removes the URL's own last character, such as
     * its trailing "&".
     */
    private static String addParamsToUrl(String url, ArrayMap<String, String> params) {
        try {
            for (String key : params.keySet()) {
                url += URLEncoder.encode(key, "UTF-8") + '=' + URLEncoder.encode(params.get(key), "UTF-8") + '&';
            }

            url = url.substring(0, url.length() - 1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Shared by the POST, PUT and DELETE helpers. Unlike createGETRequest, it parses with plain
     * Gson, never caches, and never replays saved data.
     */
    private static <T> void createGENERICRequest(final Context context, int method, String url, final ArrayMap<String, String> params, final Class<T> tClass, final RequestManager.VolleyCallback<T> callback) {
        GntLog.d(TAG, hideAccessToken(url));

        //The request
        final StringRequest stringRequest = new StringRequest(method, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        GntLog.d(TAG, response);
                        if (callback != null) {
                            try {
                                // The check passes for String and for its supertypes such as
                                // Object or CharSequence. For those the raw body is passed on
                                // without parsing. Example: String.class returns the body as is,
                                // while Points.class is parsed.
                                if (tClass.isInstance(new String())) {
                                    // The cast is unchecked, and it holds because tClass accepts a
                                    // String.
                                    callback.onSuccess((T) response);
                                } else {
                                    Gson gson = new Gson();

                                    T obj = gson.fromJson(response, tClass);
                                    callback.onSuccess(obj);

                                }
                            } catch (Exception e) {
                                // A body that cannot be parsed is printed and reported to the
                                // callback as an error.
                                e.printStackTrace();
                                callback.onError(new VolleyError(e));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Errors that carry a message are reported and end here. Errors without a message
                // but with a server response go through resolveClientError and are then reported.
                // Errors with neither are handled the same way.
                if (callback != null && error != null && error.getMessage() != null) {
                    callback.onError(error);

                    GntLog.d(TAG, error.toString());
                    return;
                }

                if (callback != null && error != null) {
                    // Shows a toast for a timeout or lost connection before the error reaches the
                    // callback.
                    resolveClientError(context, error);
                    callback.onError(error);
                }
            }
        }) {
            // Volley form-encodes these params as the body for methods that carry one. The
            // overload without params passes null here, which gives no body.
            @Override
            public Map<String, String> getParams() {
                return params;
            }
        };

        RequestManager.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Public so other classes can issue cached GETs. Parsed replies are saved under prefKey in the
     * default preferences. String results are passed on raw and never saved.
     */
    public static <T> void createGETRequest(final Context context, String url, final Class<T> tClass, final RequestManager.VolleyCallback<T> callback, final String prefKey) {
        final SharedPreferences prefs = AppUtils.getDefaultSharedPreferences(context);

        GntLog.d(TAG, hideAccessToken(url));

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (callback != null) {
                            try {
                                if (tClass.isInstance(new String())) {
                                    callback.onSuccess((T) response);
                                } else {
                                    // Uses the adapter factory, unlike createGENERICRequest, so WS
                                    // objects inside the reply parse through
                                    // WSObjectAdapterFactory.
                                    Gson gson = new GsonBuilder().registerTypeAdapterFactory(new WSObjectAdapterFactory()).create();

                                    T obj = gson.fromJson(response, tClass);
                                    callback.onSuccess(obj);

                                    if (prefs != null) {
                                        // The parsed object is saved after onSuccess, with plain
                                        // Gson. loadFromDisk reads it back with plain Gson as
                                        // well.
                                        prefs.edit().putString(prefKey, new Gson().toJson(obj)).apply();
                                    }
                                }
                            } catch (Exception e) {
                                // A body that does not parse is reported as an error, and the
                                // cache is not consulted.
                                callback.onError(new VolleyError(e));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (callback != null) {
                    // The raw error goes to the callback first. resolveError then handles the
                    // cache, redirects and toasts.
                    callback.onError(error);
                }
                resolveError(context, tClass, prefs, prefKey, callback, error);
            }
        });

        RequestManager.getInstance(context).addToRequestQueue(stringRequest);

    }

    /**
     * The saved copy is tried first. Then errors with a server response go to resolveServerError
     * and the others to resolveClientError. Any exception along the way is printed and swallowed.
     */
    private static <T> void resolveError(Context context, Class<T> tClass, SharedPreferences prefs, String prefKey, RequestManager.VolleyCallback<T> callback, VolleyError error) {
        try {
            loadFromDisk(prefs, prefKey, callback, tClass);

            if (error != null && error.networkResponse != null) {
                resolveServerError(context, tClass, callback, error);

            } else if (error != null) {
                resolveClientError(context, error);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Handle server errors: redirections are followed, the rest is reported
    private static <T> void resolveServerError(Context context, Class<T> tClass, RequestManager.VolleyCallback<T> callback, VolleyError volleyError) {

        if (volleyError.networkResponse != null) {
            switch (volleyError.networkResponse.statusCode) {
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                    // Redirection: retry at the new location
                    createGETRequest(context, volleyError.networkResponse.headers.get("Location"), tClass, callback, null);
                    break;
                default:
                    callback.onError(volleyError);
                    break;
            }
        }
    }

    /**
     * Only a timeout or lost connection shows a toast. Other errors produce no UI here.
     */
    private static void resolveClientError(Context context, VolleyError volleyError) {

        if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
            ToastUtils.showToast(context, context.getString(R.string.no_connection), Toast.LENGTH_LONG);
        }
    }

    /**
     * Only logs: the error, then its response body decoded as UTF-8. An error without a response
     * logs nothing.
     */
    public static void showErrorMessage(VolleyError error) {

        if (error != null && error.networkResponse != null) {
            GntLog.e(TAG, error);
            try {
                String responseBody = new String(error.networkResponse.data, "UTF-8");
                GntLog.e(TAG, responseBody);
            } catch (UnsupportedEncodingException ignored) {
            }
        }
    }

    /**
     * Returns "" when there is no error or no server response. Otherwise it returns the body
     * decoded as UTF-8.
     */
    public static String getVolleyErrorBody(VolleyError error) {

        String responseBody = "";
        if (error != null && error.networkResponse != null) {
            try {
                responseBody = new String(error.networkResponse.data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return responseBody;
    }

    /**
     * Sends params as a POST form body through createGENERICRequest.
     */
    private static <T> void createPOSTRequest(Context context, String url, final ArrayMap<String, String> params, final Class<T> tClass, final RequestManager.VolleyCallback<T> callback) {
        createGENERICRequest(context, Request.Method.POST, url, params, tClass, callback);
    }

    /**
     * The DELETE variant that passes params on. Whether they reach the server depends on how
     * Volley's stack handles a body on DELETE.
     */
    private static <T> void createDELETERequest(Context context, String url, final ArrayMap<String, String> params, final Class<T> tClass, final RequestManager.VolleyCallback<T> callback) {
        createGENERICRequest(context, Request.Method.DELETE, url, params, tClass, callback);
    }

    /**
     * Passes null params, so getParams returns null and no form body is built.
     */
    private static <T> void createDELETERequest(Context context, String url, final Class<T> tClass, final RequestManager.VolleyCallback<T> callback) {
        createGENERICRequest(context, Request.Method.DELETE, url, null, tClass, callback);
    }

    /**
     * Sends params as a PUT form body. An empty map gives an empty body.
     */
    private static <T> void createPUTRequest(Context context, String url, final ArrayMap<String, String> params, final Class<T> tClass, final RequestManager.VolleyCallback<T> callback) {
        createGENERICRequest(context, Request.Method.PUT, url, params, tClass, callback);
    }

    /**
     * The link is the share base followed by the current app ID, with no query string.
     */
    public static String getShareAppLink(Context context) {
        return SHARE_URL + App.readAppID(context);
    }


}
