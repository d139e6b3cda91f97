package com.ixlelio.gntutils.files;

import android.content.Context;

/**
 * File helpers of the web views.
 */
public class FileUtils {

    private FileUtils() {
        // No instance.
    }

    /**
     * The video player page of HtmlFiles, with its "{video_url}" placeholder.
     */
    public static String getHTMLFromFile(Context context) {
        return HtmlFiles.getHTMLFromFile(context);
    }
}
