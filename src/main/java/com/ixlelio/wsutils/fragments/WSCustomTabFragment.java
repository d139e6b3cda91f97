/*
 * Opens a URL in a Chrome Custom Tab and then finishes the host activity, all inside onCreate,
 * without creating any view. onCreate configures the tab's animations, toolbar colour, title, a
 * back-arrow close icon and, when settings exist, a referrer. The icon is decoded synchronously
 * through a small Observable. If Chrome cannot take the intent, launchCustomTab falls back to any
 * activity that handles ACTION_VIEW, and then to LinkUtils.openInBrowser.
 */
package com.ixlelio.wsutils.fragments;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsIntent;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ImageUtils;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.link.LinkUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.BaseFragment;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class WSCustomTabFragment extends BaseFragment {
    private static final String TAG = WSCustomTabFragment.class.getCanonicalName();
    private String mUrl;
    private DefaultSettings mSettings;

    /**
     * Wraps BitmapFactory.decodeResource in a cold Observable, so the decode runs on whichever
     * thread subscribes. A resource that cannot be decoded returns null, and that is emitted as a
     * NullPointerException error.
     */
    private static Observable<Bitmap> decodeBitmap(final Context context, final int resource) {
        return Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public final void subscribe(ObservableEmitter<Bitmap> emitter) {
                Bitmap drawable = BitmapFactory.decodeResource(context.getResources(), resource);
                if (drawable != null) {
                    emitter.onNext(drawable);
                } else {
                    emitter.onError(new NullPointerException());
                }
                emitter.onComplete();
            }
        });
    }

    public static WSCustomTabFragment newInstance(String url) {
        WSCustomTabFragment wsCustomTabFragment = new WSCustomTabFragment();
        wsCustomTabFragment.setUrl(url);
        return wsCustomTabFragment;
    }

    private void launchCustomTab(CustomTabsIntent customTabsIntent) {
        if (getContext() != null) {
            try {
                if (!mUrl.contains("http://") && !mUrl.contains("https://")) {
                    mUrl = "http://" + mUrl;
                }
                customTabsIntent.launchUrl(getContext(), Uri.parse(mUrl));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                resolveURLbyDefaultBrowser();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = DefaultSettings.getInstance();
        // The builder is set up and launched in onCreate, so the tab opens as soon as the fragment
        // is created.
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        if (getContext() != null) {
            builder.setStartAnimations(getContext(), R.anim.fade_in, R.anim.fade_out);
            builder.setExitAnimations(getContext(), R.anim.zoom_in, R.anim.zoom_out);
        }
        // The toolbar takes the app's bar background colour from ThemeUtils.
        int primaryColor = ThemeUtils.getBackgroundColorsBars(getContext());
        builder.setToolbarColor(primaryColor);
        builder.setShowTitle(true);
        Observable<Bitmap> backIcon = decodeBitmap(getContext(), R.drawable.icon_back_png);
        // The close icon is scaled to a 24dp square in pixels.
        int iconSize = AppUtils.convertDpToPixel(24);
        // Waits for the decoded icon; a failed decode is thrown here
        Bitmap bitmap = ImageUtils.resize(backIcon.blockingFirst(), iconSize, iconSize);
        builder.setCloseButtonIcon(bitmap);
        CustomTabsIntent customTabsIntent = builder.build();
        if (mSettings != null) {
            // The referrer is attached only when settings are available.
            customTabsIntent.intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse(mSettings.getSettings().getReferer()));
        }
        // Restricting the intent to the Chrome package is what makes launchUrl throw when Chrome
        // is absent.
        customTabsIntent.intent.setPackage("com.android.chrome");
        launchCustomTab(customTabsIntent);
        // The host activity is finished right after launching, whichever path opened the URL.
        mActivity.finish();
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    private void resolveURLbyDefaultBrowser() {

        if (getContext() != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(mUrl));
            // resolveActivity checks that some activity handles the view intent before
            // startActivity. When none does, LinkUtils.openInBrowser is used instead.
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                startActivity(intent);
            } else {
                LinkUtils.openInBrowser(mActivity, mUrl);
            }
        }
    }
}
