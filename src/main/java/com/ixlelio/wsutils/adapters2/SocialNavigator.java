/*
 * Opens social media profiles and sets origin icons from an origin string such as FACEBOOK or
 * INSTAGRAM. resolveSocialMediaUserProfile routes each origin to one private opener. Each opener
 * sends an ACTION_VIEW intent when that network's app package is installed. It falls back to
 * LinkUtils.openInBrowser when no activity resolves the intent, and otherwise loads the URL in the
 * app's own HTML screen through WSFragmentActivity. resolveOriginIcon maps the same origin names
 * to drawables, and origin matching is exact and case sensitive.
 */
package com.ixlelio.wsutils.adapters2;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlelio.gntutils.ShareUtils;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.link.LinkUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;

public class SocialNavigator {
    private static final String TAG = "com.ixlelio.wsutils.d.k";


    /**
     * Facebook opener; a null activity does nothing. Even with the app installed, the intent is
     * checked with resolveActivity first, because startActivity throws ActivityNotFoundException
     * when no handler exists.
     */
    private static void openFacebookProfile(AppCompatActivity activity, String url) {
        if (activity != null) {
            if (ShareUtils.isPackageInstalled(activity, "com.facebook.katana")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                } else {
                    LinkUtils.openInBrowser(activity, url);

                }
            } else {
                WSFragmentActivity.launchHTMLFromUrl(activity, url);
            }
        }
    }

    /**
     * Flickr opener, with the same three-way choice keyed on the Flickr app package.
     */
    private static void openFlickR(AppCompatActivity activity, String url) {
        if (activity != null) {
            if (ShareUtils.isPackageInstalled(activity, "com.yahoo.mobile.client.android.flickr")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                } else {
                    LinkUtils.openInBrowser(activity, url);
                }
            } else {
                WSFragmentActivity.launchHTMLFromUrl(activity, url);
            }
        }
    }

    /**
     * Unlike the other openers, this one takes a handle rather than a URL, and the handle is
     * appended unchanged with no encoding.
     */
    private static void openInstagramProfile(AppCompatActivity activity, String handle) {
        if (activity != null) {
            // The profile URL is built from the handle
            String url = "https://www.instagram.com/" + handle;


            if (ShareUtils.isPackageInstalled(activity, "com.instagram.android")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                } else {
                    LinkUtils.openInBrowser(activity, url);

                }
            } else {
                WSFragmentActivity.launchHTMLFromUrl(activity, url);
            }
        }
    }

    /**
     * Tumblr opener, with the same three-way choice keyed on the Tumblr app package.
     */
    private static void openTumblRProfile(AppCompatActivity activity, String url) {
        if (activity != null) {
            if (ShareUtils.isPackageInstalled(activity, "com.tumblr")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                } else {
                    LinkUtils.openInBrowser(activity, url);

                }
            } else {
                WSFragmentActivity.launchHTMLFromUrl(activity, url);
            }
        }
    }

    /**
     * Twitter opener; the url is passed through as given.
     */
    private static void openTwitterProfile(AppCompatActivity activity, String url) {
        if (activity != null) {
            if (ShareUtils.isPackageInstalled(activity, "com.twitter.android")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                } else {

                    LinkUtils.openInBrowser(activity, url);
                }
            } else {
                WSFragmentActivity.launchHTMLFromUrl(activity, url);
            }
        }
    }

    /**
     * YouTube opener, with the same three-way choice keyed on the YouTube app package.
     */
    private static void openYoutubeProfile(AppCompatActivity activity, String url) {
        if (activity != null) {
            if (ShareUtils.isPackageInstalled(activity, "com.google.android.youtube")) {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                } else {
                    LinkUtils.openInBrowser(activity, url);

                }
            } else {
                WSFragmentActivity.launchHTMLFromUrl(activity, url);
            }
        }
    }


    /**
     * Sets imageView to the icon for origin, tinted through ThemeUtils.setIconColor. A view that
     * is GONE is left alone and a null origin sets nothing. Any unlisted origin, including a
     * lowercase form such as facebook, gets the domain icon.
     */
    public static void resolveOriginIcon(String origin, ImageView imageView) {

        if (imageView != null && imageView.getVisibility() == View.GONE) {
            return;
        }

        if (origin != null) {
            switch (origin) {
                case "FACEBOOK":
                    ThemeUtils.setIconColor(imageView, R.drawable.icon_facebook);
                    break;
                case "INSTAGRAM":
                    ThemeUtils.setIconColor(imageView, R.drawable.icon_instagram);
                    break;
                case "TWITTER":
                    ThemeUtils.setIconColor(imageView, R.drawable.icon_twitter);
                    break;
                case "YOUTUBE":
                    ThemeUtils.setIconColor(imageView, R.drawable.icon_youtube);
                    break;
                case "FLICKR":
                    ThemeUtils.setIconColor(imageView, R.drawable.icon_flickr);
                    break;
                case "TUMBLR":
                    ThemeUtils.setIconColor(imageView, R.drawable.icon_tumblr);
                    break;
                case "INTERNAL":
                    ThemeUtils.setIconColor(imageView, R.drawable.icon_user);
                    break;
                default:
                    ThemeUtils.setIconColor(imageView, R.drawable.icon_domain);
                    break;
            }
        }


    }

    /**
     * Opens the profile for origin. Instagram uses insta_id as a handle, while the other networks
     * use page as a full URL. INTERNAL, an unknown origin, and a null origin or activity do
     * nothing.
     */
    public static void resolveSocialMediaUserProfile(AppCompatActivity activity, String origin, String page, String insta_id) {

        if (origin != null && activity != null) {
            switch (origin) {
                case "FACEBOOK":
                    SocialNavigator.openFacebookProfile(activity, page);
                    break;
                case "INSTAGRAM":
                    SocialNavigator.openInstagramProfile(activity, insta_id);
                    break;
                case "TWITTER":
                    SocialNavigator.openTwitterProfile(activity, page);
                    break;
                case "YOUTUBE":
                    SocialNavigator.openYoutubeProfile(activity, page);
                    break;
                case "FLICKR":
                    SocialNavigator.openFlickR(activity, page);
                    break;
                case "TUMBLR":
                    SocialNavigator.openTumblRProfile(activity, page);
                    break;
                case "INTERNAL":
                    // Nothing to open for internal origins
                    break;
                default:
                    break;
            }
        }
    }
}
