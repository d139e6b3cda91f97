package com.ixlelio.wsutils.share;

import android.content.Context;
import android.content.Intent;

import com.ixlelio.wsutils.sharebase.WebShareHandler;

/**
 * Shares a URL with the chosen share destination.
 */
public class UrlShare extends WebShareHandler {
    private static final String TAG = "com.ixlelio.wsutils.n.a.b";

    /**
     * Constructor to share the given URL
     */
    public UrlShare(Context context, String url, String destination) {
        setContext(context);
        setUrl(url);
        setShareDestination(destination);
        // Sharing runs from the constructor, so the three setters above must run first.
        shareURL();
    }

    /**
     * Calls the respective share intent for the chosen share destination
     */
    private void shareURL() {
        // Failures, such as no activity handling the intent, are only printed. The constructor
        // never throws from here.
        try {
            String packageName = getShareDestinationName(mShareDestination);
            Intent share = getURLShareIntentForPackage(mContext, mUrl, packageName);
            mContext.startActivity(share);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

}
