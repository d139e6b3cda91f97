package com.ixlelio.gntutils.files;

import android.content.Context;

/**
 * The HTML pages the web views load from the app itself.
 */
public class HtmlFiles {

    /**
     * Page of the embedded video player: the player of "{video_url}" fills the whole web view
     * on black. Callers replace the placeholder with the embed URL of the video.
     */
    private static final String VIDEO_PLAYER_HTML = "<!DOCTYPE html>"
            + "<html><head>"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
            + "<style>html,body{margin:0;padding:0;height:100%;background:#000;overflow:hidden}"
            + "iframe{position:absolute;top:0;left:0;width:100%;height:100%;border:0}</style>"
            + "</head><body>"
            + "<iframe src=\"{video_url}\" scrolling=\"no\" allow=\"autoplay; encrypted-media; picture-in-picture\" allowfullscreen=\"true\"></iframe>"
            + "</body></html>";

    private HtmlFiles() {
        // No instance.
    }

    /**
     * The video player page, with its "{video_url}" placeholder.
     */
    public static String getHTMLFromFile(Context context) {
        return VIDEO_PLAYER_HTML;
    }
}
