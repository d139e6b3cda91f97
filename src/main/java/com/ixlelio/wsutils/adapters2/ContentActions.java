/*
 * Static helpers for content lists and menus. They copy menu entries with one new page entry added
 * at the end, filter menus to known widget page types, tint drawables from the global style, and
 * cache page JSON in SharedPreferences. They also send like and follow toggles through Content and
 * WsApi. Each toggle picks like or dislike, follow or unfollow, from the item's current state. On
 * success it writes the new flag and the server count back into the adapter item at the given
 * position, which is either a Content or a TimelineObject that wraps Content JSON, and then
 * refreshes that row. Settings are read from the DefaultSettings singleton on each call rather
 * than kept here.
 */
package com.ixlelio.wsutils.adapters2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.DialogFactory;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.AppSettings;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Interaction;
import com.ixlelio.wsutils.objects.TimelineObject;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentActions {
    private static final String TAG = "com.ixlelio.wsutils.d.l";

    /**
     * Returns a new list holding every entry of array in order, plus one PageEntry at the end with
     * position 0; the input list is left unchanged. For an input of two entries the result has
     * three, and the last one has the given icon, title and pagetype. Anything thrown while
     * copying an element is logged and that element is skipped.
     */
    public static ArrayList<DefaultSettings.MenuEntry> addEntry(ArrayList<DefaultSettings.MenuEntry> array, String icon, String title, String pagetype) {
        ArrayList<DefaultSettings.MenuEntry> newArray = new ArrayList<>();
        // PageEntry is an inner class of AppSettings, so a throwaway AppSettings instance is
        // created only to construct it.
        DefaultSettings.MenuEntry entry = ((new AppSettings()).new PageEntry());

        for (int i = 0; i < array.size(); i++) {
            try {
                newArray.add(array.get(i));
            } catch (Exception e) {
                GntLog.e("Type not supported");
            }
        }
        entry.setIcon(icon);
        entry.setTitle(title);
        entry.setPagetype(pagetype);
        entry.setPosition(0);
        newArray.add(entry);

        return newArray;
    }

    /**
     * Same as the four-argument list form, except that the appended entry also carries content_id
     * and the rebrand flag.
     */
    public static ArrayList<DefaultSettings.MenuEntry> addEntry(ArrayList<DefaultSettings.MenuEntry> array, String icon, String title, String pagetype, String content_id, boolean isRebrand) {
        ArrayList<DefaultSettings.MenuEntry> newArray = new ArrayList<>();
        DefaultSettings.MenuEntry entry = new AppSettings().new PageEntry();

        for (int i = 0; i < array.size(); i++) {
            try {
                newArray.add(array.get(i));
            } catch (Exception e) {
                GntLog.e("Type not supported");
            }
        }
        entry.setIcon(icon);
        entry.setTitle(title);
        entry.setPagetype(pagetype);
        entry.setContent_id(content_id);
        entry.setIsRebrand(isRebrand);
        entry.setPosition(0);
        newArray.add(entry);

        return newArray;
    }


    /**
     * Array form: copies array into a list, appends a PageEntry and returns a new array one longer
     * than the input. Unlike the list forms it never calls setPosition, so the new entry keeps
     * whatever position a fresh PageEntry starts with.
     */
    public static DefaultSettings.MenuEntry[] addEntry(DefaultSettings.MenuEntry[] array, String icon, String title, String pagetype) {
        ArrayList<DefaultSettings.MenuEntry> newArray = new ArrayList<>();
        DefaultSettings.MenuEntry entry = ((new AppSettings()).new PageEntry());

        for (int i = 0; i < array.length; i++) {
            try {
                newArray.add(array[i]);
            } catch (Exception e) {
                GntLog.e("Type not supported");
            }
        }
        entry.setIcon(icon);
        entry.setTitle(title);
        entry.setPagetype(pagetype);
        newArray.add(entry);

        // toArray fills the presized array it is given and returns it.
        return newArray.toArray(new DefaultSettings.MenuEntry[newArray.size()]);
    }


    /**
     * Array form with content_id and the rebrand flag; as in the other array form, the position is
     * left unset.
     */
    public static DefaultSettings.MenuEntry[] addEntry(DefaultSettings.MenuEntry[] array, String icon, String title, String pagetype, String content_id, boolean isRebrand) {
        ArrayList<DefaultSettings.MenuEntry> newArray = new ArrayList<>();
        DefaultSettings.MenuEntry entry = (new AppSettings()).new PageEntry();

        for (int i = 0; i < array.length; i++) {
            try {
                newArray.add(array[i]);
            } catch (Exception e) {
                GntLog.e("Type not supported");
            }
        }
        entry.setIcon(icon);
        entry.setTitle(title);
        entry.setPagetype(pagetype);
        entry.setContent_id(content_id);
        entry.setIsRebrand(isRebrand);

        newArray.add(entry);

        return newArray.toArray(new DefaultSettings.MenuEntry[newArray.size()]);
    }

    /**
     * Starts a Firebase user action for the content when Android app indexing is enabled in
     * settings and the deeplink path is not empty. Every Throwable is swallowed, so a null
     * deeplink path, a null settings branch or a Firebase failure just leaves the content
     * unindexed.
     */
    public static void addToAppIndex(Content content) {

        try {
            DefaultSettings settings = DefaultSettings.getInstance();
            if (settings.getAppstores().getAndroid().isEnable_google_app_indexing() && !content.getDeeplink_path().equals("")) {
                com.google.firebase.appindexing.FirebaseUserActions.getInstance().start(Content.getAction(settings, content));
            }

        } catch (Throwable t) {

        }

    }

    /**
     * True only when both fine and coarse location permissions are granted; if either is missing
     * the result is false.
     */
    public static boolean checkPermission(Context context) {

        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Sends the opposite of the content's current follow state, so a followed item gets
     * unfollowed. The content object is not changed here; the callback receives the Interaction,
     * and callback may be null.
     */
    public static void followContent(Context context, Content content, WsApi.InteractionCallback callback) {

        WsApi.follow(context, !content.isFollowing(), content.getId(), new RequestManager.SimpleCallback<Interaction>() {

            @Override
            public void onError(Throwable cause) {

                // The request's cause is not passed on; the callback gets a new empty Throwable.
                if (callback != null) {
                    callback.onError(new Throwable());
                }
            }

            @Override
            public void onSuccess(Interaction response) {
                // A null response ends quietly, without calling the callback.
                if (response != null) {
                    GntLog.i(response.toString());
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                }
            }
        });
    }

    /**
     * Toggles follow through Content.follow or unFollow. On success it writes the new state and
     * count into the adapter item at position. The item is looked up again by position when the
     * response arrives, so position must still point at the same row then. Errors are only logged
     * and the row stays as it was.
     */
    public static void followContent(final WSBaseActivity activity, final Content content, final BaseListAdapter adapter, final int position) {

        if (!content.isFollowing()) {

            content.follow(activity, new WsApi.InteractionCallback() {
                @Override
                public void onSuccess(Interaction response) {
                    // A plain Content item is updated in place.
                    if (adapter.get(position) instanceof Content) {
                        ((Content) adapter.get(position)).setFollowing(true);
                        ((Content) adapter.get(position)).setNum_follows(response.getCount());
                    } else if (adapter.get(position) instanceof TimelineObject) {
                        // A timeline item keeps its content as JSON. The JSON is parsed into a
                        // Content copy, changed, and serialized back over the old object, because
                        // changing the parsed copy alone would not reach the adapter.
                        TimelineObject obj = (TimelineObject) adapter.get(position);
                        Content timelinecontent = new Gson().fromJson(obj.getObject(), Content.class);
                        timelinecontent.setFollowing(true);
                        timelinecontent.setNum_follows(response.getCount());
                        ((TimelineObject) adapter.get(position)).setObject(new Gson().toJsonTree(timelinecontent).getAsJsonObject());
                    }
                    // This runs for any item type, so a row that is neither Content nor
                    // TimelineObject is refreshed with no change.
                    adapter.notifyItemChanged(position);

                }

                @Override
                public void onError(Throwable cause) {
                    GntLog.e(cause.toString());

                }
            });
        } else {

            content.unFollow(activity, new WsApi.InteractionCallback() {
                @Override
                public void onSuccess(Interaction response) {

                    if (adapter.get(position) instanceof Content) {
                        ((Content) adapter.get(position)).setFollowing(false);
                        ((Content) adapter.get(position)).setNum_follows(response.getCount());
                    } else if (adapter.get(position) instanceof TimelineObject) {
                        TimelineObject obj = (TimelineObject) adapter.get(position);
                        Content timelinecontent = new Gson().fromJson(obj.getObject(), Content.class);
                        timelinecontent.setFollowing(false);
                        timelinecontent.setNum_follows(response.getCount());
                        ((TimelineObject) adapter.get(position)).setObject(new Gson().toJsonTree(timelinecontent).getAsJsonObject());
                    }
                    adapter.notifyItemChanged(position);

                }

                @Override
                public void onError(Throwable cause) {
                    GntLog.e(cause.toString());

                }
            });
        }
    }

    /**
     * Returns an array of the entries whose pagetype is a known widget type, in list order; an
     * entry that throws while being read is logged and skipped. For pagetypes A, X, B, where only
     * A and B are known, the result holds A then B.
     */
    public static DefaultSettings.MenuEntry[] getCleanedMenu(ArrayList<DefaultSettings.MenuEntry> list) {
        ArrayList<DefaultSettings.MenuEntry> filteredList = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            try {
                DefaultSettings.MenuEntry entry = list.get(i);
                if (isValidContentPageType(entry.getPagetype())) {
                    filteredList.add(entry);
                }
            } catch (Exception e) {
                GntLog.e("Type not supported");
            }
        }

        return filteredList.toArray(new DefaultSettings.MenuEntry[filteredList.size()]);
    }


    /**
     * Multiplies the drawable's colours by the style's text and icon colour unless the colour
     * scheme is BLACK. In BLACK mode, or when context is null, the drawable comes back untouched.
     * The filter is set on the drawable that was passed in, and that same drawable is returned.
     */
    public static Drawable getLightPrimaryColoredDrawableIfBlackMode(Context context, Drawable drawable) {
        if (context != null) {
            DefaultSettings.Style style = DefaultSettings.getInstance().getSettings().getStyle();
            if (!style.getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK))
                drawable.setColorFilter(style.getColors().getText_icons_color(), PorterDuff.Mode.MULTIPLY);
        }
        return drawable;
    }

    /**
     * Same rule as the light variant, but tints with the primary colour.
     */
    public static Drawable getPrimaryColoredDrawableIfBlackMode(Context context, Drawable drawable) {
        if (context != null) {
            DefaultSettings.Style style = DefaultSettings.getInstance().getSettings().getStyle();
            if (!style.getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK))
                drawable.setColorFilter(style.getColors().getPrimary_color(), PorterDuff.Mode.MULTIPLY);
        }
        return drawable;
    }

    /**
     * A pagetype is valid only if the widget type list contains it as an exact match.
     */
    public static boolean isValidContentPageType(String pagetype) {
        return AppSettings.WidgetTypes.getTypes().contains(pagetype);
    }

    /**
     * isLiked is an int: 0 sends a like, and any other value sends a dislike. On success the
     * adapter item at position gets the new flag and the server count, the row is refreshed, and
     * callback.onSuccess receives the content argument as it was passed in. Errors are logged and
     * reported through callback.onError. callback is used without a null check, so one must be
     * supplied.
     */
    public static void likeContent(Context context, Content content, BaseListAdapter adapter, int position, ContentCallback callback) {

        if (content.isLiked() == 0) {
            content.like(context, new WsApi.InteractionCallback() {
                @Override
                public void onSuccess(Interaction response) {

                    if (adapter.get(position) instanceof Content) {
                        ((Content) adapter.get(position)).setLiked(1);
                        ((Content) adapter.get(position)).setNum_likes(response.getCount());
                    } else if (adapter.get(position) instanceof TimelineObject) {
                        TimelineObject obj = (TimelineObject) adapter.get(position);
                        Content timelinecontent = new Gson().fromJson(obj.getObject(), Content.class);
                        timelinecontent.setLiked(1);
                        timelinecontent.setNum_likes(response.getCount());
                        ((TimelineObject) adapter.get(position)).setObject(new Gson().toJsonTree(timelinecontent).getAsJsonObject());
                    }
                    adapter.notifyItemChanged(position);
                    callback.onSuccess(content);
                }

                @Override
                public void onError(Throwable cause) {

                    GntLog.e(cause.toString());
                    callback.onError();

                }
            });
        } else {

            content.dislike(context, new WsApi.InteractionCallback() {

                @Override
                public void onSuccess(Interaction response) {

                    if (adapter.get(position) instanceof Content) {
                        ((Content) adapter.get(position)).setLiked(0);
                        ((Content) adapter.get(position)).setNum_likes(response.getCount());
                    } else if (adapter.get(position) instanceof TimelineObject) {
                        TimelineObject obj = (TimelineObject) adapter.get(position);
                        Content timelinecontent = new Gson().fromJson(obj.getObject(), Content.class);
                        timelinecontent.setLiked(0);
                        timelinecontent.setNum_likes(response.getCount());
                        ((TimelineObject) adapter.get(position)).setObject(new Gson().toJsonTree(timelinecontent).getAsJsonObject());
                    }
                    adapter.notifyItemChanged(position);
                    callback.onSuccess(content);

                }

                @Override
                public void onError(Throwable cause) {

                    GntLog.e(cause.toString());
                    callback.onError();

                }
            });
        }
    }

    /**
     * Checks connectivity first: with no network it shows a short toast and returns without
     * calling callback. Otherwise it likes or dislikes by the same isLiked rule. When the response
     * has no error, it sets only the local liked flag, not the like count, before calling
     * onSuccess.
     */
    public static void likeContent(Context context, final Content content, ContentCallback callback) {

        if (!AppUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, context.getString(R.string.no_connection), Toast.LENGTH_SHORT);
            return;
        }

        if (content.isLiked() == 0) {
            content.like(context, new WsApi.InteractionCallback() {
                @Override
                public void onSuccess(Interaction response) {

                    // A request that succeeds can still carry an error in its body. That case is
                    // treated as a failure, and the liked flag stays unchanged.
                    if (response.getError() == null) {
                        content.setLiked(1);
                        callback.onSuccess(content);
                    } else {
                        callback.onError();
                    }
                }

                @Override
                public void onError(Throwable cause) {

                    callback.onError();
                }
            });
        } else {

            content.dislike(context, new WsApi.InteractionCallback() {

                @Override
                public void onSuccess(Interaction response) {

                    if (response.getError() == null) {
                        content.setLiked(0);
                        callback.onSuccess(content);
                    } else {
                        callback.onError();
                    }
                }

                @Override
                public void onError(Throwable cause) {
                    callback.onError();
                }
            });
        }
    }

    /**
     * Activity variant with no callback: the adapter is updated as in the other adapter form, and
     * errors are only logged.
     */
    public static void likeContent(final WSBaseActivity activity, final Content content, final BaseListAdapter adapter, final int position) {

        if (content.isLiked() == 0) {
            content.like(activity, new WsApi.InteractionCallback() {
                @Override
                public void onSuccess(Interaction response) {

                    if (adapter.get(position) instanceof Content) {
                        ((Content) adapter.get(position)).setLiked(1);
                        ((Content) adapter.get(position)).setNum_likes(response.getCount());
                    } else if (adapter.get(position) instanceof TimelineObject) {
                        TimelineObject obj = (TimelineObject) adapter.get(position);
                        Content timelinecontent = new Gson().fromJson(obj.getObject(), Content.class);
                        timelinecontent.setLiked(1);
                        timelinecontent.setNum_likes(response.getCount());
                        ((TimelineObject) adapter.get(position)).setObject(new Gson().toJsonTree(timelinecontent).getAsJsonObject());
                    }
                    adapter.notifyItemChanged(position);

                }

                @Override
                public void onError(Throwable cause) {
                    GntLog.e(cause.toString());

                }
            });
        } else {

            content.dislike(activity, new WsApi.InteractionCallback() {

                @Override
                public void onSuccess(Interaction response) {

                    if (adapter.get(position) instanceof Content) {
                        ((Content) adapter.get(position)).setLiked(0);
                        ((Content) adapter.get(position)).setNum_likes(response.getCount());
                    } else if (adapter.get(position) instanceof TimelineObject) {
                        TimelineObject obj = (TimelineObject) adapter.get(position);
                        Content timelinecontent = new Gson().fromJson(obj.getObject(), Content.class);
                        timelinecontent.setLiked(0);
                        timelinecontent.setNum_likes(response.getCount());
                        ((TimelineObject) adapter.get(position)).setObject(new Gson().toJsonTree(timelinecontent).getAsJsonObject());
                    }
                    adapter.notifyItemChanged(position);

                }

                @Override
                public void onError(Throwable cause) {

                    GntLog.e(cause.toString());

                }
            });
        }
    }

    /**
     * Ends the Firebase user action that addToAppIndex started, under the same settings and
     * deeplink conditions; every Throwable is swallowed.
     */
    public static void removeFromAppIndex(Content content) {

        try {
            DefaultSettings settings = DefaultSettings.getInstance();
            if (settings.getAppstores().getAndroid().isEnable_google_app_indexing() && !content.getDeeplink_path().equals("")) {

                com.google.firebase.appindexing.FirebaseUserActions.getInstance().end(Content.getAction(settings, content));
            }
        } catch (Throwable t) {

        }

    }

    /**
     * Replaces the cached pages: every data_content_<id> listed under saved_content is removed,
     * then each object in the JSON array code is stored as data_content_<id> and its id is
     * recorded, so saved_content then lists only the new ids. For saved_content ["1","2"] and code
     * [{"id":"3"}], data_content_1 and data_content_2 are removed and data_content_3 is written.
     */
    public static boolean saveAppPages(String code, SharedPreferences prefs) {

        try {

            Type listOfMyClassObject = new TypeToken<ArrayList<String>>() {
            }.getType();
            // saved_content holds a JSON array of id strings, parsed back into a list with the
            // TypeToken type above.
            ArrayList<String> entries = new Gson().fromJson(prefs.getString("saved_content", ""), listOfMyClassObject);

            // Drop the previously cached pages before storing the new set
            if (entries != null) {
                for (String id : entries) {
                    // Each removal goes through its own editor. If the new data later fails to
                    // parse, the removals stay done, false is returned, and saved_content still
                    // lists the old ids.
                    prefs.edit().remove("data_content_" + id).apply();
                }
                entries.clear();
            } else {
                entries = new ArrayList<>();
            }

            JSONArray data = new JSONArray(code);
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.getJSONObject(i);
                // getString throws when an object has no id. That ends the loop and returns false,
                // with only the earlier objects stored.
                String id = obj.getString("id");
                prefs.edit().putString("data_content_" + id, obj.toString()).apply();
                entries.add(id);
            }
            // Written last, after every page, so the id list is replaced only once all objects
            // have been stored.
            prefs.edit().putString("saved_content", new Gson().toJson(entries, listOfMyClassObject)).apply();
        } catch (Exception ignored) {
            return false;
        }
        return true;
    }

    /**
     * Shows an OK dialog with the no-connection text; both buttons just cancel it.
     */
    public static void showNoConnectionDialog(Activity activity) {

        DialogFactory.createOKDialog(activity, activity.getString(R.string.no_connection), new DialogFactory.DialogClickListener() {
            @Override
            public void onPositiveClick(AlertDialog dialog) {
                dialog.cancel();
            }

            @Override
            public void onNegativeClick(AlertDialog dialog) {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * Result for likeContent. onError carries no cause, so a failed request and an error inside
     * the response reach the caller the same way.
     */
    public interface ContentCallback {
        void onSuccess(Content content);

        void onError();
    }
}
