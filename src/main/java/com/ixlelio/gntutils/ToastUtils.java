/*
 * Shows toast messages from a string or a string resource. Each call skips a null activity or
 * context and prints any exception instead of throwing. The Activity overloads always use the long
 * duration; the Context overloads take the duration from the caller.
 */
package com.ixlelio.gntutils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * Utility class to show a Toast.
 */

@SuppressWarnings(value = {"JavadocReference", "JavaDoc", "WeakerAccess", "unused"})
public class ToastUtils {
    /* Tag */
    private static final String TAG = "l";

    /**
     * @param activity
     * @param stringId where we don't have a toast duration
     */
    public static void showToast(Activity activity, int stringId) {
        // Resolving the string id inside the try means a bad resource id is printed rather than
        // thrown.
        if (activity != null) {
            try {
                Toast.makeText(activity, activity.getString(stringId), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showToast(Activity activity, String message) {
        if (activity != null) {
            try {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showToast(Context context, int stringId, int duration) {
        if (context != null) {
            try {
                // duration is passed straight to Toast, so callers should give Toast.LENGTH_SHORT
                // or Toast.LENGTH_LONG.
                Toast.makeText(context, context.getString(stringId), duration).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showToast(Context context, String message, int duration) {
        if (context != null) {
            try {
                Toast.makeText(context, message, duration).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
