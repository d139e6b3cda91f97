package com.ixlelio.gntutils.video;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The video id in each URL form the callers pass: YouTube pages the in-app web page opens
 * (WSWebFragment) and post videos (WSYoutubeFullscreenActivity); Facebook video links of link posts
 * and web pages (WSEmbeddedVideoActivity, WSPostFullscreenActivity).
 */
public class VideoUtilsTest {

    @Test
    public void youtubeIdFromEachLinkForm() {
        String id = "dQw4w9WgXcQ";
        for (String url : new String[]{
                "https://www.youtube.com/watch?v=" + id,
                "https://www.youtube.com/watch?feature=share&v=" + id + "&t=10",
                "https://youtu.be/" + id,
                "https://www.youtube.com/embed/" + id + "?autoplay=1",
                "https://www.youtube.com/shorts/" + id,
                "https://m.youtube.com/v/" + id}) {
            assertEquals(url, id, VideoUtils.getYoutubeId(url));
        }
    }

    @Test
    public void facebookIdFromEachLinkForm() {
        String id = "10153231379946729";
        for (String url : new String[]{
                "https://www.facebook.com/fantv/videos/" + id + "/",
                "https://www.facebook.com/fantv/videos/vb.123/" + id + "/?type=2",
                "https://www.facebook.com/video.php?v=" + id,
                "https://www.facebook.com/watch/?v=" + id,
                "https://www.facebook.com/video/embed?video_id=" + id}) {
            assertEquals(url, id, VideoUtils.getFacebookVideoId(url));
        }
    }

    @Test
    public void aLinkWithoutAVideoGivesNoId() {
        // WSWebFragment loads the page itself when no id is found.
        assertEquals("", VideoUtils.getYoutubeId("https://www.youtube.com/channel/UC123"));
        assertEquals("", VideoUtils.getYoutubeId("https://www.youtube.com/watch?v=short"));
        assertEquals("", VideoUtils.getFacebookVideoId("https://www.facebook.com/fantv/"));
        assertEquals("", VideoUtils.getYoutubeId(null));
    }
}
