/*
 * Builds URLs for a set of backend endpoints and sends them through the shared Volley queue in
 * RequestManager, reporting results to caller callbacks. Most public methods start from one of the
 * base hosts and add the caller's options through addOptions, which also adds device, app, locale
 * and location values. They then add an access token and pass the URL to createGETRequest,
 * createGENERICRequest, a MultipartRequest or an inline StringRequest. GET paths that take a
 * preferences key store each parsed result in default SharedPreferences, so a later network error
 * can be answered from that stored copy. getSettings saves a virtual user key in the package-named
 * preferences, and addBaseOptions appends that key to every later URL built through it.
 */
package com.ixlelio.wsutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.collection.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.GntConstants;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.camera.CameraUtils2;
import com.ixlelio.gntutils.location.LocationTracker;
import com.ixlelio.gntutils.media.MediaUtils;
import com.ixlelio.gntutils.network.MultipartRequest;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.wsutils.billing.Purchase;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.Board;
import com.ixlelio.wsutils.objects.BoardsList;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.objects.Container;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Interaction;
import com.ixlelio.wsutils.objects.Order;
import com.ixlelio.wsutils.objects.Post;
import com.ixlelio.wsutils.objects.PostsList;
import com.ixlelio.wsutils.objects.User;
import com.ixlelio.wsutils.objects.Weather;
import com.ixlelio.wsutils.objects.factory.WSObjectAdapterFactory;
import com.ixlelio.wsutils.session.SessionManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class WsApi<T> {
    private static final String TAG = "com.ixlelio.wsutils.g";
    /**
     * BASE_URL_PULL serves polling, timeline, pulled content and groups, image-error flags,
     * weather and channels. BASE_URL_CLICK is used only by click, ACCOUNT_URL only by
     * getEditProfileUrl, and BASE_URL by the remaining reads and writes.
     */
    private static final String BASE_URL_PULL = "https://pull.backend.example/";
    private static final String BASE_URL_CLICK = "https://click.backend.example/";
    private static final String BASE_URL = "https://api.backend.example/";
    private static final String ACCOUNT_URL = "https://account.backend.example/";

    private static final String SHARE_URL = "https://share.backend.example/";

    /**
     * Appends each entry as key=value& with no URL encoding, so callers must pass keys and values
     * that are already safe in a query string; the map must not be null. For example, "…/content?"
     * with {id=7} becomes "…/content?id=7&" before the base options follow. The result always ends
     * with '&' whenever anything was appended.
     */
    private static String addOptions(Context context, String url, ArrayMap<String, String> options) {
        for (Map.Entry<String, String> entry : options.entrySet()) {
            url += entry.getKey() + "=" + entry.getValue() + "&";
        }

        url = addBaseOptions(context, url);
        return url;
    }

    private static String addBaseOptions(Context context, String url) {
        // Reads the package-named preferences, not the default ones used for response caching;
        // getSettings writes the virtual_user_key value here.
        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String virtual_user_key = sharedPref.getString("virtual_user_key", "");
        // The key is added only when something is stored, so devices that never received a key
        // send no virtual_user_key parameter.
        if (!virtual_user_key.equals("")){
            url += "virtual_user_key=" + virtual_user_key + "&";
        }
        // If any getter in this block throws, the parameters after it are skipped but those
        // already appended stay, and the URL is still returned and used.
        try {
            url += "version=" + AppUtils.getVersionName(context) + "&";
            url += "os_version=" + Build.VERSION.SDK_INT + "&";
            url += "os_name=AND&";
            url += "app_id=" + context.getString(R.string.app_id) + "&";
            url += "subapp_id=" + App.readAppID(context) + "&";
            url += "locale=" + Locale.getDefault().toString() + "&";
            url += "language=" + context.getResources().getConfiguration().locale.getLanguage() + "&";
            // LocationTracker.LAT and LONG are static fields read at call time, so the URL carries
            // whatever position was last stored there, even if it is stale.
            url += GntConstants.KEY_LAT + "=" + LocationTracker.LAT + "&";
            url += GntConstants.KEY_LONG + "=" + LocationTracker.LONG + "&";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Adds the token only when the SessionManager singleton exists and has a token. Otherwise the
     * URL is returned unchanged and the request goes out without a session.
     */
    private static String addSession(String url) {
        if (SessionManager.getInstance() != null && SessionManager.getInstance().getAccessToken() != null) {
            url += "access_token=" + SessionManager.getInstance().getAccessToken() + "&";
        }

        return url;
    }

    /**
     * Unlike the other calls, only the token is appended; no caller options or base options are
     * added. The '&' is added directly after configUrl, so configUrl is expected to already
     * contain its '?' query separator.
     */
    public static void getSettings(final Context context, String configUrl, final RequestManager.SimpleCallback<AppSettings> callback, final Class<AppSettings> typeToken) {
        if (context == null) { return; }

        if (configUrl == null) {
            // A null config URL is reported through the callback instead of throwing, but a null
            // context returns silently with no callback.
            callback.onError(new NullPointerException("Config url must not be null!"));
            return;
        }

        String url = configUrl + "&";
        url = addSession(url);

        GntLog.d(TAG, url);
        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new Gson();
                    // Uses a plain Gson here, without the WSObjectAdapterFactory that
                    // createGETRequest registers, so AppSettings is mapped only by Gson's default
                    // reflection.
                    AppSettings settings = gson.fromJson(response, typeToken);
                    String virtual_user_key = settings.getVirtual_user_key();
                    // The key is stored only when it is non-null, non-empty and not "0"; once
                    // stored, addBaseOptions attaches it to every later URL. A later response
                    // without a key leaves the old one in place.
                    if (virtual_user_key != null && !virtual_user_key.equals("") && !virtual_user_key.equals("0")){
                        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("virtual_user_key", virtual_user_key).apply();
                    }
                    callback.onSuccess(settings);
                } catch (Exception e) {
                    // Any parse or callback failure is reported as a new empty Exception, so the
                    // caller does not receive the original cause; that cause is only printed.
                    callback.onError(new Exception());
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });

        RequestManager.getInstance(context).addToRequestQueue(jsObjRequest);
    }

    public static void postPolling(Context context, String custom_command_url, final RequestManager.SimpleCallback<PostsList> callback) {
        if (context == null) { return; }

        // custom_command_url is appended as given, with no options, base options or session. A
        // null preferences key is passed, so the result is not stored under a named key.
        String url = BASE_URL_PULL + custom_command_url;

        createGETRequest(context, url, PostsList.class, callback, null);
    }

    public static void click(Context context, String path, ArrayMap<String, String> options, RequestManager.SimpleCallback<String> callback) {
        if (context == null) { return; }

        DefaultSettings settingsManager = DefaultSettings.getInstance();
        // A missing DefaultSettings instance gives an empty referer, which produces "referer=&" in
        // the URL rather than leaving the parameter out.
        String referer = (settingsManager != null) ? settingsManager.getSettings().getReferer() : "";
        // With path "p", the URL starts as "<click host>p?count=1&referer=R&" and then receives
        // the options, base options and token.
        String url = BASE_URL_CLICK + path + "?count=1&referer=" + referer + "&";
        url = addOptions(context, url, options);
        url = addSession(url);

        GntLog.i(TAG, url);

        if (url == null) {
            if (callback != null) {
                callback.onError(new Exception("Session error"));
            }
            return;
        }

        // Sends a POST with an empty form body; every value travels in the query string and the
        // raw response text goes to the callback.
        createPOSTRequest(context, url, new ArrayMap<String, String>(), String.class, callback);
    }

    /*********************** UPDATE FCM KEY *********************************/

    public static void updateFCM(Context context, String registeredToken, String appID, ArrayMap<String, String> options, RequestManager.SimpleCallback<String> callback) {
        if (context == null) {
            return;
        }
        // Query parameters come from the options and base options, while the token data travels in
        // the POST body below.
        String url = BASE_URL + "/pushkey?";
        url = addOptions(context, url, options);
        url = addSession(url);

        if (url == null) {
            if (callback != null) {
                callback.onError(new Exception("Session Error"));
            }
            return;
        }

        // app_id appears twice: once in the query, taken from the app_id string resource by
        // addBaseOptions, and once in the body, taken from the caller's appID.
        ArrayMap<String, String> uploadOptions = new ArrayMap<>();
        uploadOptions.put("app_id", appID);
        uploadOptions.put("push_device", "AND");
        uploadOptions.put("push_key", registeredToken);
        createPOSTRequest(context, url, uploadOptions, String.class, callback);
    }

    /*********************** GET ***********************************/

    @Deprecated
    public static void getTimeline(Context context, ArrayMap<String, String> options, RequestManager.SimpleCallback<Container> callback){
        if (context == null) { return; }
        String url = BASE_URL_PULL + "/timeline/index.php?";
        url = addOptions(context, url, options);
        url = addSession(url);

        if (url == null) {
            if (callback != null) {
                callback.onError(new VolleyError("Invalid URL"));
            }
            return;
        }
        GntLog.d(url);

        // The cache key includes the sub-app id, so each sub-app keeps its own stored timeline for
        // offline fallback.
        String app_id = App.readAppID(context);
        createGETRequest(context, url, Container.class, callback, "api_data_container"+app_id);
    }

    public static void getContent(Context context, ArrayMap<String, String> options, RequestManager.SimpleCallback<Content> callback) {
        if (context == null) { return; }

        String url = BASE_URL + "/content?";

        url = addOptions(context, url, options);
        url = addSession(url);
        // The cache key follows the "id" option. With no id the key is "api_data_content". With id
        // "42" it is "api_data_content42", so each content item falls back to its own stored copy.
        String id = (options.get("id") == null)?"":options.get("id");
        if (id != null && id.isEmpty() && options.get("id") != null) {
            id = options.get("id");
        }
        String str = (id == null) ? "" : "api_data_content" + String.valueOf(id);

        getContent(context, url, options, callback, str);
    }

    /**
     * Public overload with no null-context check. It expects a finished URL and only forwards the
     * call to createGETRequest; options is accepted but not used here.
     */
    public static void getContent(Context context, String url, ArrayMap<String, String> options, RequestManager.SimpleCallback<Content> callback, String preferencesKey) {
        createGETRequest(context, url, Content.class, callback, preferencesKey);
    }

    public static void pullContent(Context context, ArrayMap<String, String> options, RequestManager.SimpleCallback<Content> callback, String id) {
        if (context == null) { return; }

        String url = BASE_URL_PULL + "/content?";

        url = addOptions(context, url, options);
        // Uses static_addSessionTest, which reads the token through the context-based
        // SessionManager accessor rather than the singleton instance used by addSession.
        url = static_addSessionTest(context, url);

        if (url == null) {
            if (callback != null) {
                callback.onError(new Throwable("Invalid URL"));
            }
            return;
        }

        // The key is scoped by sub-app id and optional item id. For example, sub-app "3" with id
        // "9" gives "api_data_content39", and with no id it gives "api_data_content3".
        String key;
        if (id != null) {
            key = "api_data_content" + App.readAppID(context) + id;
        } else {
            key = "api_data_content" + App.readAppID(context);
        }
        pullContent(context, url, options, callback, key);
    }

    private static void pullContent(Context context, String url, ArrayMap<String, String> options, RequestManager.SimpleCallback<Content> callback, String preferencesKey) {
        createGETRequest(context, url, Content.class, callback, preferencesKey);
    }

    public static void getContentGroups(Context context, ArrayMap<String, String> map, RequestManager.SimpleCallback<Content> callback, String add_id) {
        if (context == null) {
            return;
        }
        String url = BASE_URL+"/contents/group?";
        url = addOptions(context, url, map);
        url = addSession(url);

        // The key is built by string concatenation, so a map without "id" yields
        // "key_content_groups_data_null". add_id, when given, is appended so that variants of one
        // group are stored separately.
        String key = "key_content_groups_data_" + map.get("id");

        if (add_id != null) {
            key += add_id;
        }

        getContent(context, url, map, callback, key);
    }

    public static void pullContentGroups(Context context, ArrayMap<String, String> map, RequestManager.SimpleCallback<Content> callback, String add_id) {
        if (context == null) {
            return;
        }
        String url = BASE_URL_PULL+"/contents/group?";
        url = addOptions(context, url, map);
        url = addSession(url);

        // Unlike getContentGroups, the key here is scoped by sub-app id rather than the group id,
        // and the request goes to the pull host.
        String key = "key_content_groups_data_" + App.readAppID(context);

        if (add_id != null) {
            key += add_id;
        }

        getContent(context, url, map, callback, key);
    }

    public static void getContentPool(Context context, ArrayMap<String, String> options, RequestManager.SimpleCallback<Content> callback) {
        if (context == null) { return; }

        String url = BASE_URL + "/contents/pool?";

        url = addOptions(context, url, options);
        url = addSession(url);

        if (url == null) {
            if (callback != null) {
                callback.onError(new Throwable("Invalid URL"));
            }
            return;
        }

        // One stored pool per sub-app. A failed request falls back to the last pool received for
        // this sub-app, whatever options were used.
        String key = "key_content_pool_data_" + App.readAppID(context);
        getContent(context, url, options, callback, key);
    }

    public static void getBoard(Context context, String id, ArrayMap<String, String> options, RequestManager.SimpleCallback<Board> callback){
        if (context == null) { return; }

        // The board id is placed raw at the head of the query, before the caller's options.
        String url = BASE_URL + "board?id=" + id + "&";

        url = addOptions(context, url, options);
        url = addSession(url);

        // The key does not include the board id, so a failed request for any board falls back to
        // the last board stored for this sub-app.
        String key = "key_board_data_" + App.readAppID(context);

        if (url == null) {
            if (callback != null) {
                callback.onError(new VolleyError("URL invalid"));
            }
            return;
        }
        createGETRequest(context, url, Board.class, callback, key);
    }

    public static void getPost(Context context, ArrayMap<String, String> options, RequestManager.SimpleCallback<Post> callback){
        if (context == null) { return; }

        String url = BASE_URL + "/post?";

        url = addOptions(context, url, options);
        url = addSession(url);

        if (url == null) {
            if (callback != null) {
                callback.onError(new VolleyError("URL invalid"));
            }
            return;
        }
        // A null preferences key is passed, so no cached post is stored under a named key for
        // offline use.
        createGETRequest(context, url, Post.class, callback, null);

    }

    /**
     * Shared GET path for typed results. On success the response is either passed through as text
     * or parsed and then stored under preferencesKey. On error the stored copy is served first,
     * then redirects are followed, then a copy stored under the URL itself is tried, and finally
     * the error is reported.
     */
    private static <T> void createGETRequest(final Context context, String url, final Class<T> typeToken, final RequestManager.SimpleCallback<T> callback, final String preferencesKey){
        final SharedPreferences sharedPref = AppUtils.getDefaultSharedPreferences(context);

        GntLog.d(TAG, url);
        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (callback != null) {
                            try {
                                // This holds only when typeToken is String or one of its
                                // supertypes, such as Object or CharSequence. Such results are
                                // delivered as raw text and are never cached.
                                if (typeToken.isInstance(new String())){
                                    callback.onSuccess(typeToken.cast(response));
                                } else {
                                    // The parser registers WSObjectAdapterFactory, but the copy
                                    // written to and read back from preferences uses a plain Gson.
                                    // Both sides of the cache therefore use the same default
                                    // mapping.
                                    Gson gson = new GsonBuilder().registerTypeAdapterFactory(new WSObjectAdapterFactory()).create();
                                    T object = gson.fromJson(response, typeToken);
                                    callback.onSuccess(object);
                                    // The cache write happens after onSuccess. If the callback
                                    // throws, the catch below reports that exception through
                                    // onError and nothing is stored.
                                    if (sharedPref != null){
                                        sharedPref.edit().putString(preferencesKey, new Gson().toJson(object)).apply();
                                    }
                                }
                            } catch (Exception e) {
                                callback.onError(e);
                            }
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        try {
                            // A stored copy takes priority over everything else on error,
                            // including redirects. When preferencesKey has data, the Location
                            // header is never followed.
                            if (sharedPref != null && sharedPref.contains(preferencesKey)){
                                Gson gson = new Gson();
                                T object = gson.fromJson(sharedPref.getString(preferencesKey, ""), typeToken);
                                if (callback != null) {
                                    callback.onSuccess(object);
                                }
                                return;
                            } 
                            // When the error has no network response, as with a timeout or no
                            // connection, this line throws NullPointerException. The outer catch
                            // then reports the original Volley error to the callback.
                            int statusCode = e.networkResponse.statusCode;
                            if (HttpURLConnection.HTTP_MOVED_PERM == statusCode || HttpURLConnection.HTTP_MOVED_TEMP == statusCode || HttpURLConnection.HTTP_SEE_OTHER == statusCode){
                                String Location =  e.networkResponse.headers.get("Location"); //extract the redirected URL
                                // A 301, 302 or 303 is followed with a fresh GET to the Location
                                // URL, with a null preferences key, so the redirected result is
                                // not cached under the original key.
                                WsApi.createGETRequest(context, Location, typeToken, callback, null);
                            } else {
                                // Second fallback: looks for an entry whose key is the full
                                // request URL. Only a non-null parsed object is delivered from it.
                                if (sharedPref != null && sharedPref.contains(url)) {
                                    try {
                                        Gson gson = new Gson();
                                        String sharedPrefString = sharedPref.getString(url, "");
                                        T object = gson.fromJson(sharedPrefString, typeToken);
                                        if (object != null && callback != null) {
                                            callback.onSuccess(object);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        if (callback != null) {
                                            // If that URL-keyed entry cannot be parsed, the
                                            // original network error is reported, not the parse
                                            // exception.
                                            callback.onError(e);
                                        }
                                    }
                                } else {
                                    try {
                                        if (callback != null) {
                                            callback.onError(e);
                                        }
                                    } catch (NullPointerException ex){
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception ex){
                            if (callback != null) {
                                callback.onError(e);
                            }
                        }
                    }
                });

        RequestManager.getInstance(context).addToRequestQueue(jsObjRequest);
    }

    /*********************** POST **********************************/

    public static void flagMessage(Context context, String objectId, String reason, RequestManager.SimpleCallback<String> callback){
        if (context == null) { return; }

        String url = BASE_URL + "/flag?";
        url = addOptions(context, url, new ArrayMap<String, String>());
        url = addSession(url);

        if (url == null) {
            if (callback != null) {
                callback.onError(new Exception("Invalid URL"));
            }
            return;
        }
        // The object is identified by the current sub-app id, the type "message" and objectId. The
        // query still carries the base options and token.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("app_id", App.readAppID(context));
        params.put("object_type", "message");
        params.put("object_id", objectId);
        params.put("reason", "Test");

        createPOSTRequest(context, url, params, String.class, callback);
    }

    public static void flag(Context context, String postID, RequestManager.SimpleCallback<String> callback) {
        if (context == null) { return; }

        String url = BASE_URL + "/flag?";
        url = addOptions(context, url, new ArrayMap<String, String>());
        url = addSession(url);

        if (url == null) {
            if (callback != null) {
                callback.onError(new Exception("Invalid URL"));
            }
            return;
        }
        // Only the post id goes in the body; the query holds the base options and session token.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("post_id", postID);
        createPOSTRequest(context, url, params, String.class, callback);
    }

    public static void flagImageLoadingError(Context context, String post_id, RequestManager.SimpleCallback<String> callback) {
        if (context == null) { return; }

        // A GET on the pull host with post_id raw in the query and no session token. The raw text
        // result goes to the callback and is not cached.
        String url = BASE_URL_PULL + "flags/index.php?post_id=" + post_id + "&";

        url = addOptions(context, url, new ArrayMap<String, String>());
        createGETRequest(context, url, String.class, callback, null);
    }

    public static void uploadImage(final Context context, final ArrayMap<String, String> options, final RequestManager.ExtendedCallback callback, MultipartRequest.MultipartProgressListener listener){
        if (context == null) { return; }

        // Adds the image size to the caller's own options map, so the caller sees pic_width and
        // pic_height afterwards. A 640×480 file adds pic_width=640 and pic_height=480.
        int width = CameraUtils2.getFileWidth(options.get("ws_file_path")),
                height = CameraUtils2.getFileHeight(options.get("ws_file_path"));
        options.put("pic_width", String.valueOf(width));
        options.put("pic_height", String.valueOf(height));

        String url = BASE_URL + "post?";

        // Every option, including ws_file_path and the new size fields, goes into the query
        // string, and the same map is also given to MultipartRequest.
        url = addOptions(context, url, options);
        url = addSession(url);

        File file = new File(options.get("ws_file_path"));
        ArrayMap<String, File> fileParams = new ArrayMap<String, File>();
        // The image file is sent under the part name "file". The path comes from the ws_file_path
        // option, which must be present.
        fileParams.put("file", file);

        MultipartRequest multiPartRequest = new MultipartRequest(
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null && error != null){
                            // ExtendedCallback receives the same options map back on both paths,
                            // so a caller with several uploads in flight can tell which one
                            // finished.
                            callback.onError(error, options);
                        }
                    }
                }, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (callback != null) callback.onSuccess(response, options);
            }
        }, options, listener, url, fileParams);

        GntLog.d(TAG, multiPartRequest.getUrl());
        RequestManager.getInstance(context).addToRequestQueue(multiPartRequest);
    }

    public static void uploadVideo(final Context context, final ArrayMap<String, String> options, final RequestManager.ExtendedCallback<String> callback, MultipartRequest.MultipartProgressListener listener){
        if (context == null) { return; }

        // The width, height and duration of the original video_path file are read and added to the
        // caller's options map before the URL is built.
        int width = MediaUtils.getVideoWidth(options.get("video_path")),
                height = MediaUtils.getVideoHeight(options.get("video_path")),
                duration = MediaUtils.getDuration(options.get("video_path"));

        options.put("vid_width", String.valueOf(width));
        options.put("vid_height", String.valueOf(height));
        options.put("duration", String.valueOf(duration));

        String url = BASE_URL + "post?";
        url = addOptions(context, url, options);
        url = addSession(url);

        if (url == null) {
            if (callback != null) {
                callback.onError(new VolleyError("Invalid URL"), options);
            }
            return;
        }

        // compressed_video_path must be present in options, because calling isEmpty on a missing
        // value throws. An empty value means the original video_path is uploaded instead.
        String video_path = options.get("compressed_video_path").isEmpty() ? options.get("video_path") : options.get("compressed_video_path");

        File file = new File(video_path);

        // The video travels under "videofile" and the thumbnail under "file"; both parts are sent
        // in one multipart request.
        File thumbnail = MediaUtils.getThumbnail(context, options.get("thumbnail_path"), video_path);

        ArrayMap<String, File> fileParams = new ArrayMap<>();
        fileParams.put("videofile", file);
        fileParams.put("file", thumbnail);

        MultipartRequest multiPartRequest = new MultipartRequest(new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null && error != null){
                    callback.onError(error, options);
                }
            }
        }, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (callback != null) {
                    // The thumbnail file is deleted only after a successful upload with a non-null
                    // callback. After an error it stays on disk.
                    CameraUtils2.deleteFile(thumbnail);
                    callback.onSuccess(response, options);
                }
            }
        }, options, listener, url, fileParams);

        GntLog.d(TAG, multiPartRequest.getUrl());
        RequestManager.getInstance(context).addToRequestQueue(multiPartRequest);
    }

    public static void voteDown(Context context, ArrayMap<String, String> options, String messageID, RequestManager.SimpleCallback<Interaction> callback) {
        if (context == null) { return; }

        String url = BASE_URL+"/message/downvote?";
        url = addOptions(context, url, options);
        url = addSession(url);

        if (url == null) {
            if (callback != null) {
                callback.onError(new Exception("Invalid URL"));
            }
            return;
        }
        // The message id goes in the body while the options go in the query; the JSON reply is
        // parsed into an Interaction. voteUp below does the same against the upvote path.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("id", messageID);
        createPOSTRequest(context, url, params, Interaction.class, callback);
    }

    public static void voteUp(Context context, ArrayMap<String, String> options, String messageID, RequestManager.SimpleCallback<Interaction> callback) {
        if (context == null) { return; }

        String url = BASE_URL+"/message/upvote?";
        url = addOptions(context, url, options);
        url = addSession(url);

        if (url == null) {
            if (callback != null) {
                callback.onError(new Exception("Invalid URL"));
            }
            return;
        }
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("id", messageID);
        createPOSTRequest(context, url, params, Interaction.class, callback);
    }

    public static void getOrderHistory(Context context, ArrayMap<String, String> options, RequestManager.SimpleCallback<ArrayList<Order>> callback) {
        if (context == null) { return; }

        String url = BASE_URL+"/orders?&";
        url = addOptions(context, url, options);
        url = addSession(url);
        GntLog.i(TAG, url);
        if (url == null) {
            if (callback != null) {
                callback.onError(new Exception("Session Error"));
            }
            return;
        }

        // This method uses its own StringRequest instead of createGETRequest because a Class token
        // cannot express ArrayList<Order>. The TypeToken below supplies the generic list type to
        // Gson.
        final SharedPreferences sharedPref = AppUtils.getDefaultSharedPreferences(context);
        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<Order>>() {}.getType();
                // The parse is not inside a try block here. The list is stored only when a
                // callback exists, right after it has been delivered.
                final ArrayList<Order> objects = gson.fromJson(response, listType);
                if (callback != null) {
                    callback.onSuccess(objects);
                    sharedPref.edit().putString("", new Gson().toJson(objects)).apply();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null && error != null){
                    // On error, the stored list is delivered as a success when one exists;
                    // otherwise the Volley error is passed on. Nothing happens when the callback
                    // is null.
                    if (sharedPref.contains("")){
                        Gson gson = new Gson();
                        Type listType = new TypeToken<ArrayList<Order>>() {}.getType();
                        ArrayList<Order> objects = gson.fromJson(sharedPref.getString("", ""), listType);
                        callback.onSuccess(objects);
                    } else {
                        callback.onError(error);
                    }
                }
            }
        });

        RequestManager.getInstance(context).addToRequestQueue(jsObjRequest);
    }

    public static void postText(final Context context, final ArrayMap<String, String> options, final RequestManager.SimpleCallback<String> callback) {
        if (context == null) {
            return;
        }

        String url = BASE_URL + "post?";

        // The same options map fills both the query string and the POST form body, so every value
        // is sent twice.
        url = addOptions(context, url, options);
        url = addSession(url);

        if (url == null) {
            if (callback != null) {
                callback.onError(new VolleyError("Invalid URL"));
            }
            return;
        }

        GntLog.i(TAG, url);
        createPOSTRequest(context, url, options, String.class, callback);
    }

    public static void sendQuestion(final Context context, final String container_id, final String question, final String appID, final RequestManager.SimpleCallback<String> callback) {
        if (context == null) {
            return;
        }

        String url = BASE_URL + "/post?";
        url = addOptions(context, url, new ArrayMap<String, String>());
        url = addSession(url);

        if (url == null) {
            if (callback != null) {
                callback.onError(new Exception("Invalid URL"));
            }
            return;
        }
        // The question text is sent as "description" together with the container and app ids, in
        // the body of a POST to the post endpoint.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("container_id", container_id);
        params.put("description", question);
        params.put("app_id", appID);
        createPOSTRequest(context, url, params, String.class, callback);
    }

    /* FOLLOW */

    public static void follow(Context context, boolean follow, final String id, final RequestManager.SimpleCallback<Interaction> callback){
        if (context == null) { return; }

        // The id is already in the query here. For unfollow, addParamsToUrl appends it again in
        // encoded form, so it appears twice.
        String url = BASE_URL+"/content/follow?id=" + id + "&";
        url = addOptions(context, url, new ArrayMap<String, String>());
        url = addSession(url);

        GntLog.i(TAG, url);

        if (url == null) {
            if (callback != null) {
                callback.onError(new Exception("Invalid URL"));
            }
            return;
        }
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("id", id);
        // Follow is a POST with the id as a form field. Unfollow is a DELETE to the same URL, and
        // the params are folded into the query so the id reaches the server without depending on a
        // DELETE body.
        if (follow){
            createPOSTRequest(context, url, params, Interaction.class, callback);
        } else {
            url = addParamsToUrl(url, params);
            createDELETERequest(context, url, params, Interaction.class, callback);
        }
    }

    /* LIKE */

    public static void like(Context context, boolean like, final String type, final String üid, final RequestManager.SimpleCallback<Interaction> callback){
        if (context == null) { return; }

        // type is inserted into the path unencoded. For example, type "post" with id "5" gives
        // "…/post/like?id=5&". Unlike removes the trailing '&' through addParamsToUrl before
        // sending the DELETE.
        String url = BASE_URL+"/" + type + "/like?id=" + üid + "&";
        url = addOptions(context, url, new ArrayMap<String, String>());
        url = addSession(url);

        if (url == null) {
            if (callback != null) {
                callback.onError(new Exception("Session Error"));
            }
            return;
        }
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("id", üid);
        if (like){
            createPOSTRequest(context, url, params, Interaction.class, callback);
        } else {
            url = addParamsToUrl(url, params);
            createDELETERequest(context, url, params, Interaction.class, callback);
        }
    }

    /*  VOTE */

    public static void vote(Context context, final String üid, final RequestManager.SimpleCallback<Interaction> callback) {
        if (context == null) { return; }

        // Voting only ever POSTs; unlike like and follow, this file has no path that removes a
        // vote.
        String url = BASE_URL+"/contentgroupitem/vote?id=" + üid + "&";
        url = addOptions(context, url, new ArrayMap<String, String>());
        url = addSession(url);

        if (url == null) {
            if (callback != null) {
                callback.onError(new Exception("Invalid URL"));
            }
            return;
        }

        GntLog.d(TAG, url);
        ArrayMap<String, String> parameters = new ArrayMap<>();
        parameters.put("id", üid);
        createPOSTRequest(context, url, parameters, Interaction.class, callback);
    }

    /* PARTICIPATE */

    public static void participate(Context context, boolean participate, final String object_type, final String üid, final RequestManager.SimpleCallback<Interaction> callback){
        if (context == null) { return; }

        // Only the base options are added, with no caller options, and the token comes from the
        // context-based accessor. The DELETE keeps the id in the query from this line and does not
        // pass through addParamsToUrl.
        String url = BASE_URL+"/" + object_type + "/participate?id=" + üid + "&";
        url = addBaseOptions(context, url);
        url = static_addSessionTest(context, url);

        if (url == null) {
            if (callback != null) {
                callback.onError(new Exception("Invalid URL"));
            }
            return;
        }
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("id", üid);
        if (participate){
            createPOSTRequest(context, url, params, Interaction.class, callback);
        } else {
            createDELETERequest(context, url, params, Interaction.class, callback);
        }
    }

    public static void sendRegistrationToServer(Context context, String pushID, ArrayMap<String, String> options, RequestManager.SimpleCallback<String> callback) {
        if (context == null) { return; }

        String url = BASE_URL+"/pushkey?";

        url = addOptions(context, url, options);
        url = addSession(url);

        if (url == null) {
            if (callback != null) {
                callback.onError(new Throwable("Invalid URL"));
            }
            return;
        }
        // Matches updateFCM, except that the body's app_id comes from the app_id string resource
        // instead of a caller argument.
        ArrayMap<String, String> parameters = new ArrayMap<>();
        parameters.put("app_id", context.getString(R.string.app_id));
        parameters.put("push_device", "AND");
        parameters.put("push_key", pushID);
        createPOSTRequest(context, url, parameters, String.class, callback);
    }

    public static void resolveURL(Context context, ArrayMap<String, String> map, RequestManager.SimpleCallback<String> callback) {
        if (context == null) {
            return;
        }
        String url = BASE_URL+"/resolve?";
        url = addOptions(context, url, map);
        url = addSession(url);
        // Returns the raw response text through createGETRequest with no preferences key; the
        // string path never caches anyway.
        createGETRequest(context, url, String.class, callback, null);
    }

    public static void sendOrder(Context context, ArrayMap<String, String> map, Order order, RequestManager.SimpleCallback<String> callback) {
        if (context == null) {
            return;
        }

        String url = BASE_URL+"/order?&";
        url = addOptions(context, url, map);
        url = addSession(url);
        GntLog.i(TAG, url);
        if (url == null) {
            if (callback != null) {
                callback.onError(new Exception("Invalid URL"));
            }
            return;
        }

        ArrayMap<String, String> params = new ArrayMap<>();
        // The whole Order is serialized to JSON and sent as a single form field named "order".
        Gson gson = new Gson();
        String orderString = gson.toJson(order);
        params.put("order", orderString);
        createPOSTRequest(context, url, params, String.class, callback);
    }

    public static void postPremiumContent(Context context, Purchase purchase, ArrayMap<String, String> options, RequestManager.SimpleCallback callback) {
        if (context == null) { return; }

        String url = BASE_URL + "/premium?";
        url = addOptions(context, url, options);
        url = addSession(url);

        if (url == null) {
            if (callback != null) {
                callback.onError(new Exception("Invalid URL"));
            }
            return;
        }

        // purchase must not be null. Each of its fields becomes one form field, and the numeric
        // time and state are sent as decimal strings.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("developer_payload", purchase.getDeveloperPayload());
        params.put("item_type", purchase.getItemType());
        params.put("order_id", purchase.getOrderId());
        params.put("signature", purchase.getSignature());
        params.put("sku", purchase.getSku());
        params.put("token", purchase.getToken());
        params.put("purchase_time", String.valueOf(purchase.getPurchaseTime()));
        params.put("purchase_state", String.valueOf(purchase.getPurchaseState()));
        createPOSTRequest(context, url, params, String.class, callback);
    }

    private static <T> void createPOSTRequest(Context context, String url, final ArrayMap<String, String> params, final Class<T> typeToken, final RequestManager.SimpleCallback<T> callback){
        createGENERICRequest(context, Request.Method.POST, url, params, typeToken, callback);
    }

    private static <T> void createPUTRequest(Context context, String url, final ArrayMap<String, String> params, final Class<T> typeToken, final RequestManager.SimpleCallback<T> callback){
        createGENERICRequest(context, Request.Method.PUT, url, params, typeToken, callback);
    }

    private static <T> void createDELETERequest(Context context, String url, final ArrayMap<String, String> params, final Class<T> typeToken, final RequestManager.SimpleCallback<T> callback){
        createGENERICRequest(context, Request.Method.DELETE, url, params, typeToken, callback);
    }

    /**
     * Shared path for requests with a form body. It does no caching and no redirect handling, and
     * it parses non-string results with a plain Gson that has no adapter factory.
     */
    private static <T> void createGENERICRequest(Context context, int method, String url, final ArrayMap<String, String> params, final Class<T> typeToken, final RequestManager.SimpleCallback<T> callback){
        GntLog.d(TAG, url);
        StringRequest jsObjRequest = new StringRequest(method, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GntLog.d(TAG, response);
                        if (callback != null) {
                            try {
                                // As in createGETRequest, a String target receives the raw body.
                                // Any parse error, or an exception thrown by onSuccess, is routed
                                // to onError.
                                if (typeToken.isInstance(new String())){
                                    callback.onSuccess(typeToken.cast(response));
                                } else {
                                    Gson gson = new Gson();
                                    T object = gson.fromJson(response, typeToken);
                                    callback.onSuccess(object);
                                }
                            } catch (Exception e) {
                                callback.onError(e);
                            }
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every non-null error is reported once, whether or not it carries a
                        // network response. A null error, or a null callback, produces no call.
                        if (callback != null && error != null){
                            callback.onError(error);
                            GntLog.d(TAG, error.toString());
                        } else if (callback != null && error != null && error.networkResponse != null){
                            callback.onError(error);
                        }

                    }
                }){
            @Override
            public Map<String, String> getParams() {
                return params;
            }
        };

        RequestManager.getInstance(context).addToRequestQueue(jsObjRequest);
    }

    public static void getApps(final Context context, ArrayMap<String, String> options, final RequestManager.SimpleCallback<ArrayList<App>> callback){
        if (context == null) { return; }

        String url = BASE_URL+"/apps?";
        url = addOptions(context, url, options);
        url = addSession(url);

        GntLog.d(TAG, url);

        // One stored app list per sub-app id. The error path reads it back and delivers it as a
        // success.
        final String prefKey = "key_app_list__data_" + App.readAppID(context);

        final SharedPreferences sharedPref = AppUtils.getDefaultSharedPreferences(context);

        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        Type listType = new TypeToken<ArrayList<App>>() {}.getType();
                        // The list needs a TypeToken for the same reason as getOrderHistory. A
                        // parse exception here is not caught inside the listener.
                        final ArrayList<App> objects = gson.fromJson(response, listType);
                        if (callback != null) {
                            callback.onSuccess(objects);
                            sharedPref.edit().putString(prefKey, new Gson().toJson(objects)).apply();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null && error != null){
                            if (sharedPref.contains(prefKey)){
                                Gson gson = new Gson();
                                Type listType = new TypeToken<ArrayList<App>>() {}.getType();
                                ArrayList<App> objects = gson.fromJson(sharedPref.getString(prefKey, ""), listType);
                                callback.onSuccess(objects);
                            } else {
                                callback.onError(error);
                            }
                        }
                    }
                });

        RequestManager.getInstance(context).addToRequestQueue(jsObjRequest);

    }

    public static void setProfilePhoto(Context context, File file, ArrayMap<String, String> options, final RequestManager.SimpleCallback<User> callback, final MultipartRequest.MultipartProgressListener listener) {
        if (context == null) { return; }

        String url = BASE_URL+"/me/photo?";
        url = addOptions(context, url, options);
        url = addSession(url);

        ArrayMap<String, File> fileParams = new ArrayMap<>();
        fileParams.put("file", file);

        // The constructor receives fileParams first here, an argument order different from the
        // upload methods. The photo goes under the part name "file".
        MultipartRequest multiPartRequest = new MultipartRequest(
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null && error != null){
                            callback.onError(error);
                        }
                    }
                }, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (callback != null) {
                    Gson gson = new Gson();
                    // The response is parsed as a User without a try block; callers get the
                    // updated profile object on success.
                    User object = gson.fromJson(response, User.class);
                    callback.onSuccess(object);
                }
            }
        }, fileParams, options, listener, url);

        RequestManager.getInstance(context).addToRequestQueue(multiPartRequest);
    }

    /**
     * Builds a link only and sends no request. It carries no base options, only the token when one
     * exists, so the result ends with "?" or with "&" after the token.
     */
    public static String getEditProfileUrl(){
        String url = ACCOUNT_URL + "?";
        url = addSession(url);
        return url;
    }

    /**
     * Appends URL-encoded key=value& pairs and then drops the final character. For example,
     * "a?x=1&" with {id=5} becomes "a?x=1&id=5". With an empty map it still removes the last
     * character of the incoming URL.
     */
    private static String addParamsToUrl(String url, ArrayMap<String, String> map){
        try {
            for (String key : map.keySet()){
                url += URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(map.get(key), "UTF-8") + "&";
            }
            url = url.substring(0, url.length()-1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Two-method callback for Interaction results; errors arrive as a Throwable.
     */
    public interface InteractionCallback {
        void onSuccess(Interaction response);
        void onError(Throwable error);
    }

    public static void getWeather(Context context,final ArrayMap<String, String> options, final RequestManager.SimpleCallback<Weather> callback) {
        if (context == null) { return; }

        String url = BASE_URL_PULL + "/weather/?";

        url = addOptions(context, url, options);
        url = addSession(url);

        if (url == null) {
            if (callback != null) {
                callback.onError(new VolleyError("Invalid URL"));
            }
            return;
        }

        GntLog.i(TAG, url);
        String app_id = App.readAppID(context);
        // Weather is cached per sub-app, so a failed refresh returns the last weather stored for
        // this sub-app, whatever options were used.
        createGETRequest(context, url, Weather.class, callback, "key_weather_data_" + app_id);
    }

    public static void getBoards(final Context context, ArrayMap<String, String> options, final RequestManager.VolleyCallback<BoardsList> callback){
        if (context == null) { return; }

        // The base URL comes from the boards_url_me string resource rather than a host constant.
        // The request is handed to ApiClient's GET helper with the per-sub-app key built below.
        String url = context.getString(R.string.boards_url_me) + "?";
        url = addOptions(context, url, options);
        url = static_addSessionTest(context, url);

        String str = "api_data_boards" + App.readAppID(context);

        if (url == null) {
            if (callback != null) {
                callback.onError(new VolleyError("Invalid URL"));
            }
            return;
        }
        ApiClient.createGETRequest(context, url, BoardsList.class, callback, str);
    }

    /**
     * Reads the token through SessionManager's static context-based accessor, calling it twice. It
     * appends the token only when the accessor returns non-null.
     */
    private static String static_addSessionTest(Context context, String url){
        if (SessionManager.getAccessToken(context) != null) {
            url += "access_token=" + SessionManager.getAccessToken(context) + "&";
        }

        return url;
    }

    public static void pullChannel(Context context, String channel_slug, ArrayMap<String, String> options, final RequestManager.SimpleCallback<Channel> callback, boolean userRelated) {
        if (context == null) { return; }

        String url = BASE_URL_PULL + "channel/" + channel_slug + "?";

        url = addOptions(context, url, options);
        url = addSession(url);

        if (url == null) {
            if (callback != null) {
                callback.onError(new Throwable("URL invalid"));
            }
            return;
        }

        GntLog.d(TAG, url);
        // The key combines the sub-app id and the channel slug, plus "userrelated" when requested.
        // Slug "news" thus gets separate stored copies for the general and the user-specific feed.
        String key = "api_data_channel" + App.readAppID(context) + channel_slug;
        if (userRelated) {
            key += "userrelated";
        }

        createGETRequest(context, url, Channel.class, callback, key);
    }

}
