/*
 * Decodes a share URL once and then extracts its parts in a fixed order: the media type marker,
 * the destination name, and the media URL after the marker. setMediaUrl must run after
 * setMediaType, because it slices the string at the marker. Each getter turns an unset field into
 * "" so callers never see null.
 */
package com.ixlelio.wsutils.sharebase;

import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.link.LinkUtils;

import java.util.ArrayList;
import java.util.Arrays;

class WebShareUrlProcessor {

    private static final String TAG = "com.ixlelio.wsutils.n.a";

    private String mDecodedUrl;
    private String mMediaUrl;
    private String mShareDestination;
    private String mMediaType;

    private ArrayList<String> mSupportedApps = new ArrayList<>(Arrays.asList(
            "FACEBOOK", "INSTAGRAM", "WHATSAPP",
            "SNAPCHAT", "TWITTER", "PINTEREST", "LINKEDIN", "ALL"
    ));

    private ArrayList<String> mSupportedTypes = new ArrayList<>(Arrays.asList(
            "/img/", "/url/", "/vid/"
    ));

    WebShareUrlProcessor(String url) {
        setDecodedUrl(url);
        setMediaTypeAndShareDestination();
        setMediaUrl();
    }

    private void setDecodedUrl(String shareUrl) {
        mDecodedUrl = LinkUtils.decodeUrl(shareUrl);
    }

    /**
     * Every marker that occurs is assigned, so the last match in list order wins: a URL holding
     * both "/img/" and "/vid/" gets "/vid/".
     */
    private void setMediaType() {
        try {
            for (String type : mSupportedTypes) {
                if (mDecodedUrl.contains(type)) {
                    mMediaType = type;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            GntLog.error(TAG, e);
        }
    }

    private void setMediaTypeAndShareDestination() {
        setMediaType();
        setShareDestination();
    }

    // The media URL is everything after the media type marker
    private void setMediaUrl() {
        try {
            // For a decoded URL ending in "/img/pic.jpg", indexOf plus the marker length skips
            // past "/img/" and leaves "pic.jpg". With no marker, mMediaType is null, the exception
            // is logged, and getMediaUrl returns "".
            mMediaUrl = mDecodedUrl.substring(mDecodedUrl.indexOf(mMediaType) + mMediaType.length());
        } catch (Exception e) {
            GntLog.error(TAG, "Error of parsing image url: " + String.valueOf(e));
        }
    }

    private void setShareDestination() {
        try {
            // The test is a case-sensitive substring check, and later names override earlier ones,
            // so a URL containing both "WHATSAPP" and "ALL" resolves to "ALL".
            for (String name : mSupportedApps) {
                if (mDecodedUrl.contains(name)) {
                    mShareDestination = name;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            GntLog.error(TAG, e);
        }
    }

    String getMediaType() {
        return mMediaType != null ? mMediaType : "";
    }

    String getMediaUrl() {
        return mMediaUrl != null ? mMediaUrl : "";
    }

    String getShareDestination() {
        return mShareDestination != null ? mShareDestination : "";
    }


}
