/*
 * Shares the image at a URL with a chosen share destination. The constructor stores the context,
 * URL and destination, then starts a Picasso load into mTarget. When Picasso calls onPrepareLoad,
 * a second path downloads the same URL on a background thread. Whichever path first gets a
 * non-null bitmap claims the share through markImageLoaded, so each instance shares at most once.
 * shareBitmap writes the bitmap to a cache file and starts the share intent for the destination's
 * package.
 */
package com.ixlelio.wsutils.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.camera.CameraUtils2;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.sharebase.WebShareHandler;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class ImageShare extends WebShareHandler {

    private static final String TAG = "com.ixlelio.wsutils.n.a.a";

    /**
     * Set by whichever load path shares first. Once it is true, the other path no longer starts
     * its own share.
     */
    private volatile boolean mImageLoaded = false;
    private final Target mTarget = new Target() {
        @Override
        public final void onBitmapFailed(Exception e, Drawable errorDrawable) {
            // Only a toast is shown; mImageLoaded stays false, so the fallback download can still
            // share.
            ToastUtils.showToast(mContext, R.string.invalid_media_url, Toast.LENGTH_SHORT);
        }

        @Override
        public final void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            // The null check runs first, so a null bitmap never claims the flag.
            if (bitmap != null && markImageLoaded()) {
                shareBitmap(bitmap);
            }
        }

        @Override
        public final void onPrepareLoad(final Drawable placeHolderDrawable) {
            // This starts the direct download alongside Picasso's load; markImageLoaded decides
            // which result is shared.
            loadImageFallback();
        }
    };

    public ImageShare(Context context, String url, String destination) {
        setContext(context);
        setUrl(url);
        setShareDestination(destination);
        // Loading starts here, so the three setters must run first: loadImage reads mUrl, and the
        // target reads mContext and mShareDestination.
        loadImage();
    }

    private void loadImage() {
        try {
            Picasso.get().load(mUrl).into(mTarget);
        } catch (Exception e) {
            ToastUtils.showToast(mContext, R.string.invalid_media_url, Toast.LENGTH_SHORT);
            // An unusable URL that makes Picasso throw ends here with the same toast as a failed
            // load.
            GntLog.e(TAG, "Image url is invalid " + e);
        }
    }

    /**
     * Downloads the image directly on a background thread and shares it
     */
    private void loadImageFallback() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(mUrl);
                    URLConnection connection = url.openConnection();
                    try (InputStream inputStream = connection.getInputStream()) {
                        Bitmap bmp = BitmapFactory.decodeStream(inputStream);
                        // decodeStream returns null for data it cannot decode; then nothing is
                        // shared and no toast appears.
                        if (bmp != null && markImageLoaded()) {
                            shareBitmap(bmp);
                        }
                    } finally {
                        // Runs even when decoding throws, so the HTTP connection is always
                        // released.
                        if (connection instanceof HttpURLConnection) {
                            ((HttpURLConnection) connection).disconnect();
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Being synchronized makes the check and the set one step; if both paths arrive, the first
     * gets true and the second gets false.
     */
    private synchronized boolean markImageLoaded() {
        if (mImageLoaded) {
            return false;
        }
        mImageLoaded = true;
        return true;
    }

    /**
     * Calls the respective share intent for the chosen share destination
     *
     * @param bitmap Bitmap as a resource for the image
     */
    private void shareBitmap(Bitmap bitmap) {
        // This may run on the download thread rather than the main thread.
        File root = CameraUtils2.getFileFromCache(mContext, bitmap);
        String packageName = getShareDestinationName(mShareDestination);
        Intent shareIntent = getShareIntentForPackage(mContext, root, packageName);
        mContext.startActivity(shareIntent);
    }

}
