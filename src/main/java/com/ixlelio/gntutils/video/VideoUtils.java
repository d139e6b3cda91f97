package com.ixlelio.gntutils.video;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the video id in the links of the video sites. Each method gives "" when the link holds
 * no id, never null.
 */
public class VideoUtils {

    /**
     * YouTube ids are 11 characters of letters, digits, '-' and '_'. They stand after "v=" in a
     * watch link, or after the path part of a short link (youtu.be/ID), an embed, a shorts, a live
     * or an old /v/ link.
     */
    private static final Pattern YOUTUBE_ID = Pattern.compile(
            "(?:youtu\\.be/|youtube(?:-nocookie)?\\.com/(?:(?:embed|shorts|live|v)/|(?:watch|attribution_link)?\\S*?[?&]v=))([\\w-]{11})(?![\\w-])");

    /**
     * Facebook video ids are numbers: after "/videos/" (also "/videos/vb.PAGE/ID"), after "v=" or
     * "video_id=" (video.php, watch and embed links), or after "/reel/".
     */
    private static final Pattern FACEBOOK_ID = Pattern.compile(
            "(?:/videos/(?:[^/?#]+/)?|[?&](?:v|video_id)=|/reel/)(\\d+)");

    private VideoUtils() {
        // No instance.
    }

    /**
     * For example, "https://www.youtube.com/watch?v=dQw4w9WgXcQ&t=10" and
     * "https://youtu.be/dQw4w9WgXcQ" both give "dQw4w9WgXcQ". A null link gives "".
     */
    public static String getYoutubeId(String url) {
        return find(YOUTUBE_ID, url);
    }

    /**
     * For example, "https://www.facebook.com/page/videos/10153231379946729/" and
     * "https://www.facebook.com/watch/?v=10153231379946729" both give "10153231379946729". A null
     * link gives "".
     */
    public static String getFacebookVideoId(String url) {
        return find(FACEBOOK_ID, url);
    }

    private static String find(Pattern pattern, String url) {
        if (url != null) {
            Matcher matcher = pattern.matcher(url);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return "";
    }
}
