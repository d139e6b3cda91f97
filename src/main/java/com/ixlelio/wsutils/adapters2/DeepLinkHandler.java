/*
 * Turns deep links and pushed menu payloads into navigation by routing a URL or a Gson-parsed
 * MenuEntry to the matching screen, fullscreen activity or abstract app-opening hook. App, post
 * and content URLs with a numeric id of two or more digits open directly, with posts and content
 * fetched through WsApi first. Any other URL goes to WsApi.resolveURL, whose JSON answer carries
 * either MenuEntry settings for openObjectFromJSON or a typed object. openObjectFromJSON starts a
 * background thread that updates notification history, then dispatches on the page type. Every
 * launch and request uses the activity given to the constructor.
 */
package com.ixlelio.wsutils.adapters2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixlelio.gntutils.DefaultSettings.MenuEntry;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WSPostFullscreenActivity;
import com.ixlelio.wsutils.WSYoutubeFullscreenActivity;
import com.ixlelio.wsutils.AppSettings;
import com.ixlelio.wsutils.ApiClient;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.fragments.WSNotificationHistoryFragment;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Post;
import com.ixlelio.wsutils.objects.Voucher;
import com.ixlelio.wsutils.sharebase.WebShareHandler;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DeepLinkHandler {

    private static final String TAG = "com.ixlelio.wsutils.d.d";
    /**
     * Context for every API request and screen launch; it is protected so subclasses can start
     * their own intents from it.
     */
    protected AppCompatActivity mActivity;

    /**
     * Compared with the "type" field of the resolveURL response to pick which object to build.
     */
    private final String OBJECT_TYPE_CONTENT = "content";
    private final String OBJECT_TYPE_POST = "post";
    private final String OBJECT_TYPE_APP = "app";
    private final String OBJECT_TYPE_MAINENTRY = "mainentry";

    public final static String ACTION_OPEN_FROM_JSON = "resolve_from_json";

    /**
     * These markers are matched with contains() on the whole URL, so they can appear anywhere in
     * it. "/openapp/" needs its own check because it does not contain "/app/": the character
     * before "app" is "n", not a slash.
     */
    private final String APP = "/app/";
    private final String OPEN_APP = "/openapp/";
    private final String POST = "/post/";
    private final String CONTENT = "/content/";

    public DeepLinkHandler(AppCompatActivity activity) {
        mActivity = activity;
    }

    /**
     * Reads the "payload" extra of the intent as a {@link MenuEntry} (using gson library) and opens it.
     */
    public void resolveAndOpenObjectFromJSON(Intent intent) {

        try {
            // A missing extra makes Gson return null, which openObjectFromJSON ignores. Any parse
            // or launch exception is only printed, so a malformed payload opens nothing.
            String json = intent.getStringExtra("payload");
            MenuEntry obj = new Gson()
                    .fromJson(json, MenuEntry.class);

            openObjectFromJSON(obj);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tries to open object using URL.
     * App, post and content links with a numeric id are opened directly,
     * all other URLs are resolved with the api.
     *
     * @param objectURLStr object url string to resolve object id from
     */
    public void resolveAndOpenObjectFromURL(String objectURLStr) {
        Uri objectURI = Uri.parse(objectURLStr);
        String objecIdStr = objectURI.getLastPathSegment();

        if (objecIdStr != null) {
            GntLog.d(objecIdStr);
            // app links
            if (objectURLStr.contains(APP)
                    || objectURLStr.contains(OPEN_APP)) {

                // The id must be all digits and at least two characters long. "/app/7" or
                // "/app/abc" fails this test and falls through to the API resolve. The else-if
                // chain means that once a URL matches the app marker, the post and content markers
                // are not tried.
                if (objecIdStr.matches("[0-9]+") && objecIdStr.length() > 1) {
                    createAndOpenApp(objecIdStr);
                    return;
                }
            } else if (objectURLStr.contains(POST)) {
                if (objecIdStr.matches("[0-9]+") && objecIdStr.length() > 1) {
                    getPost(objecIdStr);
                    return;
                }

            } else if (objectURLStr.contains(CONTENT)) {
                if (objecIdStr.matches("[0-9]+") && objecIdStr.length() > 1) {
                    getContent(objecIdStr);
                    return;
                }
            } else if (objectURLStr.contains("/wss/")) {
                // web share links
                new WebShareHandler(mActivity, objectURLStr);
                return;
            }
        }

        // resolve object url with api
        // and open corresponding object
        RequestManager.SimpleCallback<String> callback = new RequestManager.SimpleCallback<String>() {

            @Override
            public void onSuccess(String json) {

                try {
                    JSONObject jsonObj = new JSONObject(json);
                    // handle MenuEntry objects
                    String raw_settings = jsonObj.optString("settings");
                    if (raw_settings != null && !raw_settings.isEmpty()) {
                        MenuEntry obj = new Gson()
                                .fromJson(jsonObj.getString("settings"), MenuEntry.class);
                        openObjectFromJSON(obj);
                    } else {
                        // handle all other link related objects
                        switch (jsonObj.getString("type")) {
                            case OBJECT_TYPE_APP:
                                App app = new Gson()
                                        .fromJson(jsonObj.getString("object"), App.class);
                                createAndOpenApp(app);
                                break;
                            case OBJECT_TYPE_CONTENT:
                                // The content object is passed on as raw JSON because
                                // createAndOpenContent parses it itself.
                                createAndOpenContent(jsonObj.getString("object"));
                                break;
                            case OBJECT_TYPE_POST:
                                Post post = new Gson()
                                        .fromJson(jsonObj.getString("object"), Post.class);
                                createAndOpenPost(post);
                                break;
                            // A main entry is handled exactly like an app.
                            case OBJECT_TYPE_MAINENTRY:
                                App mainApp = new Gson()
                                        .fromJson(jsonObj.getString("object"), App.class);
                                createAndOpenApp(mainApp);
                                break;
                            default:
                                WSFragmentActivity.launchWebView(mActivity, objectURLStr, null, null);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
                // open the url in a webview in case it could not be resolved
                WSFragmentActivity.launchWebView(mActivity, objectURLStr, null, null);
            }

        };

        // The complete original URL, not just the id, is sent for server-side resolution.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("url", objectURLStr);
        WsApi.resolveURL(mActivity, params, callback);
    }

    /**
     * Two hooks: one for an App already resolved by the API, and one for a bare numeric id taken
     * from an app URL.
     */
    protected abstract void createAndOpenApp(App app);

    protected abstract void createAndOpenApp(String appId);

    private void createAndOpenPost(Post post) {

        // VID, PIC, TXT and EVI posts open in the fullscreen post activity. URL posts are wrapped
        // in a Content of type "url". Any other type opens nothing.
        if (post.getType().equals("VID")
                || post.getType().equals("PIC") || post.getType().equals("TXT")
                || post.getType().equals("EVI")) {
            WSPostFullscreenActivity.launch(mActivity, null, post);
        } else if (post.getType().equals("URL")) {
            Content c = new Content();
            c.setType("url");
            c.setContent(post.getContent_url());
            //check if we should open content in google play app or internal webview.
            if (c.getContent().startsWith("market://")) {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse(c.getContent()));
                mActivity.startActivity(marketIntent);
            } else
                WSFragmentActivity.launchHTMLContent(mActivity, c);
        }
    }

    private void getPost(String entry_id) {
        // On success the fetched post goes through the same type dispatch as resolved posts. A
        // failed request opens nothing.
        RequestManager.SimpleCallback<Post> cb = new RequestManager.SimpleCallback<Post>() {

            @Override
            public void onSuccess(Post post) {
                createAndOpenPost(post);
            }

            @Override
            public void onError(Throwable error) {

            }
        };

        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("id", entry_id);

        WsApi.getPost(mActivity, params, cb);
    }

    protected void createAndOpenChat(String channelID) {
        WSFragmentActivity.launchChat(mActivity, channelID, false);
    }

    private void createAndOpenContent(String json) {

        Gson gson = new Gson();
        // The content type selects the screen. Some screens take the whole Content and others only
        // its id. A null content, a null type or an unlisted type opens nothing.
        Content content = gson.fromJson(json, Content.class);
        if (content != null) {
            if (content.getType() != null) {
                switch (content.getType()) {
                    case "audiostreams":
                        WSFragmentActivity.launchPlayer(mActivity, content, null, true);
                        break;
                    case "audiostreams_list":
                        WSFragmentActivity.launchPlayerList(mActivity, content.getId());
                        break;
                    case "htmlpages":
                        WSFragmentActivity.launchHTMLContentFromId(mActivity, content.getId());
                        break;
                    case "event":
                        WSFragmentActivity.launchEventDetail(mActivity, content);
                        break;
                    case "event_list":
                        WSFragmentActivity.launchContentList(mActivity, content);
                        break;
                    case "albums":
                        WSFragmentActivity.launchAlbumDetail(mActivity, content);
                        break;
                    case "persons":
                        WSFragmentActivity.launchPersonDetail(mActivity, content);
                        break;
                    case "game":
                        WSFragmentActivity.launchGameDetail(mActivity, content);
                        break;
                    case "speakerfeedbacks":
                        WSFragmentActivity.launchSpeackerFeedback(mActivity, content);
                        break;
                }
            }

        }
    }

    private void createAndOpenMessage(Channel c, String messageKey) {
        if (c != null) {

            // Every channel type currently reaches launchMessage through the default branch.
            switch (c.getType()) {
                default:
                    WSFragmentActivity.launchMessage(mActivity, c, messageKey);
                    break;
            }

        }
    }

    private void getChannel(final String channelID, final String messageKey, final String termsID, final String type) {

        RequestManager.VolleyCallback<Channel> cb = new RequestManager.VolleyCallback<Channel>() {

            @Override
            public void onSuccess(Channel result) {
                // The type, terms id and message key from the menu entry are copied onto the
                // fetched channel, so the message screen receives them together with it.
                result.setType(type);
                result.setTermsId(termsID);
                result.setCurrentMessageKey(messageKey);
                createAndOpenMessage(result, messageKey);
            }

            @Override
            public void onError(VolleyError error) {
                if (error != null) GntLog.e(TAG, error.toString());
            }
        };

        ArrayMap<String, String> params = new ArrayMap<>();
        // Asks for the channel's messages together with the channel itself.
        params.put("includemessages", "true");
        params.put("colors", "");

        ApiClient.getChannel(mActivity, channelID, params, cb, false);
    }

    /**
     * Precedence is content id if non-empty, otherwise container id, then channel, post and app;
     * an empty string is returned if none is set. For example, content "", container "9" and
     * channel "c" give "9". The content id must not be null when this is called.
     */
    private String getId(MenuEntry settings) {

        String id = (!settings.getContent_id().isEmpty() ? settings.getContent_id() : settings.getContainer_id());

        String channel = (settings.getChannel() != null ? settings.getChannel() : "");

        String app = (settings.getAppId() != null ? settings.getAppId() :  "");

        String post = (settings.getPostId() != null ? settings.getPostId() :  "");

        if (id != null && !id.isEmpty()) {
            return id;
        } else if (!channel.isEmpty()) {
            return channel;
        } else if (!post.isEmpty()) {
            return post;
        } else if (!app.isEmpty()) {
            return app;
        } else {
            return "";
        }
    }

    /**
     * Returns the first non-empty id tagged with its field name, so equal numbers from different
     * fields give different keys. The order is content, container, channel, post, app. For
     * example, content "" and container "12" give "container_id_12", and no ids at all give "".
     */
    private String getIdWithPrefix(MenuEntry settings) {

        String id = (settings.getContent_id() != null ? settings.getContent_id() : "");

        String container_id = (settings.getContainer_id() != null ? settings.getContainer_id() : "");

        String channel = (settings.getChannel() != null ? settings.getChannel() :  "");

        String app_id = (settings.getAppId() != null ? settings.getAppId() :  "");

        String post_id = (settings.getPostId() != null ? settings.getPostId() :  "");

        String id_string = "";

        if (!id.isEmpty()) {
            id_string = "content_id_" + String.valueOf(id);
        } else if (!container_id.isEmpty()) {
            id_string = "container_id_" + String.valueOf(container_id);
        } else if (!channel.isEmpty()) {
            id_string = "channel_id_" + String.valueOf(channel);
        } else if (!post_id.isEmpty()) {
            id_string = "post_id_" + String.valueOf(post_id);
        } else if (!app_id.isEmpty()) {
            id_string = "app_id_" + String.valueOf(app_id);
        }

        return id_string;
    }

    private void getContent(String entry_id) {

        RequestManager.SimpleCallback<Content> cb = new RequestManager.SimpleCallback<Content>() {

            @Override
            public void onSuccess(Content content) {
                // The fetched Content is serialised back to JSON so it can reuse the type dispatch
                // in createAndOpenContent.
                String json = new Gson().toJson(content);
                createAndOpenContent(json);
            }

            @Override
            public void onError(Throwable error) {


            }
        };

        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("id", entry_id);

        WsApi.getContent(mActivity, params, cb);
    }

    private void getVoucher(String key) {
        RequestManager.VolleyCallback<Voucher> cb = new RequestManager.VolleyCallback<Voucher>() {
            @Override
            public void onSuccess(Voucher voucher) {
                // A null voucher opens nothing, and a failed request is ignored.
                if (voucher != null) {
                    WSFragmentActivity.launchVoucherDetail(mActivity, voucher);
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        };

        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("key", key);

        ApiClient.getVoucher(mActivity, params, cb);
    }

    /**
     * Check the type of the {@link MenuEntry} "pagetype" and based on this value initiate handling the content.
     *
     * @param settings {@link MenuEntry} object with settings for all supported content types.
     */
    public void openObjectFromJSON(MenuEntry settings) {

        // A null entry opens nothing and leaves notification history untouched.
        if (settings != null) {
            // without a pagetype the content type of the entry is used instead
            MenuEntry adapterEntry = new AppSettings().new MenuEntry();

            // With no page type, the content type is used instead. It is also written back into
            // settings so that fragments launched with settings see the same page type as this
            // switch.
            if (settings.getPagetype().isEmpty()) {
                adapterEntry.setPagetype(settings.getContentType());
                settings.setPagetype(settings.getContentType());
            } else {
                adapterEntry.setPagetype(settings.getPagetype());
            }
            final String type = settings.getType();
            final String id = getId(settings);
            final String subentrytype = settings.getSubentrytype();
            final String url = settings.getUrl();
            final String title = settings.getTitle();
            final String voucherKey = settings.getKey();

            // Handle notification-history - set badge from notification/deepblinks "new" -> "read
            updateNotificationHistory(getIdWithPrefix(settings));

            try {

                // A null effective page type throws here, inside the try, and is only printed.
                // Unlisted page types do nothing.
                switch (adapterEntry.getPagetype()) {

                    case "wsmultipage":
                        WSFragmentActivity.launchFragment(mActivity, settings);
                        break;

                    case "wshtmlpage":
                        // HTML pages and both audio players are fetched as content, so the
                        // content's own type decides which screen opens.
                        getContent(id);
                        break;
                    case "wspoststripes":
                        WSFragmentActivity.launchPostStripesFromId(mActivity, id, subentrytype);
                        break;
                    case "wsposttimeline":
                        WSFragmentActivity.launchFragment(mActivity, settings);
                        break;
                    case "wsyoutube":
                        WSYoutubeFullscreenActivity.launch(mActivity, id);
                        break;
                    case "wsanongroupchat":
                        WSFragmentActivity.launchChannelFromId(mActivity, id);
                        break;
                    case "wsanongroupchatlist":
                        WSFragmentActivity.launchChannelsFromId(mActivity, id);
                        break;
                    case "wsanongroupchatmessage":
                        // Message links take the channel field of the entry rather than the id
                        // from getId.
                        getChannel(settings.getChannel(), settings.getMessageKey(), settings.getTermsID(), type);
                        break;
                    case "wsgroupchat":
                        WSFragmentActivity.launchGroupChat(mActivity, settings.getChannel(), settings.getTitle());
                        break;
                    case "wssonglist":
                        WSFragmentActivity.launchFragment(mActivity, settings);
                        break;
                    case "wspostdetail":
                        getPost(id);
                        break;
                    case "wstimeline":
                        WSFragmentActivity.launchFragment(mActivity, settings);
                        break;
                    case "wsaudioplayer":
                        getContent(id);
                        break;
                    case "wssingleradioplayer":
                        getContent(id);
                        break;
                    case "wspersonbio":
                        WSFragmentActivity.launchFragment(mActivity, settings);
                        break;
                    case "wslink":
                        WSFragmentActivity.launchHTMLFromUrl(mActivity, url, title);
                        break;
                    case "wsjobslinklist":
                        WSFragmentActivity.launchFragment(mActivity, settings);
                        break;
                    case "wsselfiecam":
                        WSFragmentActivity.launchShareCam(mActivity, id);
                        break;

                    case "wsappvoucherlist":
                        WSFragmentActivity.launchVoucherList(mActivity);
                        break;
                    case "wsvoucherdetail":
                        getVoucher(voucherKey);
                        break;
                    default:
                        break;
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void openLinkInBrowser(String url) {
        try {
            // The URL is appended unencoded to Chrome's navigate scheme. The current activity
            // finishes only after the launch succeeds. If no activity handles the intent, nothing
            // happens and the current screen stays open.
            Uri uri = Uri.parse("googlechrome://navigate?url=" + url);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(i);
            mActivity.finish();
        } catch (ActivityNotFoundException e) {
            // Chrome is probably not installed
        }
    }

    /**
     * Handle notification-history - set badge from notification/deepblinks "new" -> "read
     */
    private void updateNotificationHistory(String id) {
        try {
            if (id != null && !id.isEmpty()) {
                // Only called with a non-empty key, because an empty key would have no matching
                // entry to update.
                MarkNotificationReadTask markNotifTask = new MarkNotificationReadTask(id);
                // The read and save happen on a separate background thread.
                new Thread(markNotifTask).start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Loads the notification history for the current app, clears the "new" badge of every entry
     * whose getId equals mId, and saves the whole list back. It reads mActivity from the enclosing
     * handler.
     */
    final class MarkNotificationReadTask implements Runnable {
        private String mId;

        MarkNotificationReadTask(String id) {
            mId = id;
        }

        @Override
        public void run() {
            // Lowered priority keeps the file read and write from competing with the UI thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            String appId = App.readAppID(mActivity);
            ArrayList<MenuEntry> readNotificationHistory = WSNotificationHistoryFragment.readNotificationHistory(mActivity, appId);

            // When no history can be read, nothing is written back.
            if (readNotificationHistory != null) {
                for (MenuEntry menuentry : readNotificationHistory) {
                    if (getId(menuentry).equals(mId)) {
                        menuentry.setBadgeStateNew(false);
                    }
                }

                WSNotificationHistoryFragment.saveNotificationHistory(mActivity, appId, readNotificationHistory);
            }
        }
    }

}
