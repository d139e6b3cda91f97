/*
 * Shares text, links, images and video through Android send intents. Facebook sharing goes through
 * a ShareDialog set up when the object is built. Bitmaps are written to a cache file by
 * CameraUtils2 and exposed through a FileProvider whose authority is the app's package name plus
 * ".provider". The static helpers handle plain intents, choosers and email apps. The instance
 * methods build per-package intents and Facebook content, and rely on the dialog and callback
 * manager stored at construction. Most entry points ignore a null activity, and many catch
 * failures and either print them or show an error toast.
 */
package com.ixlelio.gntutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;

import com.ixlelio.gntutils.camera.CameraUtils2;

import java.io.File;
import java.util.List;

/**
 * Utility class for sharing content such as text, urls, images over different applications.
 * Also include share via Facebook
 */

@SuppressWarnings(value = {"FieldCanBeLocal", "JavaDoc", "WeakerAccess", "unused"})
public class ShareUtils {
    /* Tag */
    private static final String TAG = "com.ixlelio.gntutils." + "k";

    /* Intent Types */
    private static final String INTENT_TYPE_TEXT = "text/plain";
    // Used both for cached bitmaps and for caller-supplied image files.
    private static final String INTENT_TYPE_IMAGE = "image/png";
    // Wildcard video type, so any app that accepts video can resolve the intent.
    private static final String INTENT_TYPE_VIDEO = "video/*";

    /* Package Names */
    public static final String INSTAGRAM_PACKAGE_NAME = "com.instagram.android";
    // Passed to isPackageInstalled and setPackage; only the WhatsApp and Twitter names are matched
    // by the packaged shareText overload.
    public static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
    public static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
    public static final String PINTEREST_PACKAGE_NAME = "com.pinterest";
    public static final String TUMBLR_PACKAGE_NAME = "com.tumblr";
    public static final String LINKEDIN_PACKAGE_NAME = "com.linkedin.android";
    public static final String FLICKR_PACKAGE_NAME = "com.yahoo.mobile.client.android.flickr";
    public static final String SNAPCHAT_PACKAGE_NAME = "com.snapchat.android";
    public static final String YOUTUBE_PACKAGE_NAME = "com.google.android.youtube";
    public static final String WHATSAPP_PACKAGE_NAME = "com.whatsapp";

    public static final String ALL = "all";

    /* Facebook Member Variables */
    private ShareDialog mShareDialog;
    private CallbackManager mFacebookCallbackManager;

    /**
     * Empty Constructor
     */
    protected ShareUtils() {
    }

    /**
     * Constructor
     *
     * @param activity
     * @param shareCallbackListener
     */
    public ShareUtils(Activity activity, FacebookCallback<Sharer.Result> shareCallbackListener) {
        // Must run before any Facebook share, since it fills mShareDialog and
        // mFacebookCallbackManager.
        initializeFaceBookSDK(activity, shareCallbackListener);
    }

    /**
     * @return the call back manager
     */
    public CallbackManager getFaceBookCallbackManager() {
        // Exposed so the host activity can route its results to the callback registered on the
        // dialog; may be null as described on the fields.
        return mFacebookCallbackManager;
    }

    /**
     * @param activity
     * @param image    image to be shared
     * @param imageFileNamePrefix
     * @return
     */
    private static Intent getShareIntent(Activity activity, Bitmap image, String imageFileNamePrefix) {

        // The bitmap is first saved as a cache file, because the intent carries a content URI, not
        // the bitmap itself.
        final File imageFile = CameraUtils2.getFileFromCache(activity, image, imageFileNamePrefix);
        // FileProvider throws IllegalArgumentException if no provider with this authority is
        // declared or the file lies outside its configured paths.
        Uri imageURI = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", imageFile);

        final Intent imageShareIntent = new Intent(android.content.Intent.ACTION_SEND);

        imageShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        imageShareIntent.putExtra(Intent.EXTRA_STREAM, imageURI);
        imageShareIntent.setType(INTENT_TYPE_IMAGE);

        imageShareIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        imageShareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return imageShareIntent;
    }

    // If FacebookException is thrown after the callback manager is stored, that manager stays set
    // while mShareDialog may remain null.
    private void initializeFaceBookSDK(Activity activity, FacebookCallback<Sharer.Result> shareCallbackListener) {
        try {
            CallbackManager callbackManager = CallbackManager.Factory.create();
            mFacebookCallbackManager = callbackManager;

            mShareDialog = new ShareDialog(activity);
            mShareDialog.registerCallback(mFacebookCallbackManager, shareCallbackListener);
        } catch (FacebookException exception) {
            exception.printStackTrace();
        }
    }

    // getPackageInfo throws NameNotFoundException for a missing package. That is caught, so the
    // method returns false; it also returns false for a null context.
    public static boolean isPackageInstalled(Context context, String uri) {
        if (context != null) {
            PackageManager pm = context.getPackageManager();

            try {
                pm.getPackageInfo(uri, PackageManager.GET_META_DATA);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * @param activity
     * @param imageBitmap to be shared
     * @param imageFileNamePrefix
     */
    private static void sendEmailUsingSelectedEmailApp(Activity activity, Bitmap imageBitmap, String imageFileNamePrefix, ResolveInfo resolveInfo) {
        // A non-null resolveInfo pins the intent to that exact activity; with null, the user picks
        // from a chooser with an empty title. Any failure, such as the activity not being found,
        // is printed and swallowed.
        try {
            Intent shareIntent = getShareIntent(activity, imageBitmap, imageFileNamePrefix);

            if (resolveInfo != null) {
                shareIntent.setComponent(new ComponentName(
                        resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));

                activity.startActivity(shareIntent);
            } else {
                activity.startActivity(Intent.createChooser(shareIntent, ""));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * @param activity
     * @param imageBitmap to be shared
     * @param imageFileNamePrefix
     */
    public static void shareBitmapOnGmail(Activity activity, final Bitmap imageBitmap, final String imageFileNamePrefix) {
        // Runs on the UI thread because it may build and show an AlertDialog.
        if (activity != null) {
            activity.runOnUiThread(() -> {
                try {
                    final PackageManager packageManager = activity.getPackageManager();

                    // This SENDTO query only finds email apps; the app chosen is then sent the
                    // image intent from getShareIntent, not this intent.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));

                    List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);

                    // As fallback, look for apps that accept message/rfc822
                    if (resolveInfos == null || resolveInfos.size() == 0) {
                        intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        intent.setType("message/rfc822");

                        resolveInfos = packageManager.queryIntentActivities(intent, 0);
                    }

                    ResolveInfo resolveInfo = null;

                    if (resolveInfos != null && !resolveInfos.isEmpty()) {
                        // One match is used directly. With several, the last one marked isDefault
                        // wins. If none is default, a dialog lists every app label, with item
                        // indexes matching resolveInfos. Example: three apps, none default, so the
                        // dialog shows three names, and tapping the second sends to
                        // resolveInfos.get(1).
                        if (resolveInfos.size() == 1) {
                            resolveInfo = resolveInfos.get(0);
                        } else {
                            for (ResolveInfo ri : resolveInfos) {
                                if (ri.isDefault) {
                                    resolveInfo = ri;
                                }
                            }
                        }

                        if (resolveInfo != null) {
                            sendEmailUsingSelectedEmailApp(activity, imageBitmap, imageFileNamePrefix, resolveInfo);
                        } else {
                            String[] appNames = new String[resolveInfos.size()];

                            for (int i = 0; i < resolveInfos.size(); i++) {
                                final String appName = resolveInfos.get(i).activityInfo.applicationInfo.
                                        loadLabel(packageManager).toString();

                                appNames[i] = appName;
                            }

                            // resolveInfos is reassigned above, so the lambda needs this
                            // effectively final copy.
                            final List<ResolveInfo> appResolveInfos = resolveInfos;
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle("");
                            builder.setItems(appNames, (dialog, which) ->
                                    sendEmailUsingSelectedEmailApp(activity, imageBitmap, imageFileNamePrefix, appResolveInfos.get(which)));
                            builder.create().show();
                        }
                    } else {
                        // Reached when the query returned null or an empty list.
                        sendEmailUsingSelectedEmailApp(activity, imageBitmap, imageFileNamePrefix, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * @param activity
     * @param image    to be shared
     * @param imageFileNamePrefix
     */
    public static void shareBitmapOnSystem(Activity activity, final Bitmap image, final String imageFileNamePrefix) {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                // No chooser here; the intent is started directly when some activity resolves it,
                // and a toast shows when none does.
                final Intent imageShareIntent = getShareIntent(activity, image, imageFileNamePrefix);

                if (imageShareIntent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(imageShareIntent);
                } else {
                    ToastUtils.showToast(activity, activity.getString(R.string.default_error_message));
                }
            });
        }
    }

    // Shows a chooser with an empty title. If starting it fails, a polite or plain error text from
    // AppUtils is toasted.
    public static void shareText(Activity activity, String text) {
        if (activity != null) {
            try {
                final Intent textShareIntent = new Intent(android.content.Intent.ACTION_SEND);

                textShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                textShareIntent.putExtra(Intent.EXTRA_TEXT, text);
                textShareIntent.setType(INTENT_TYPE_TEXT);

                activity.startActivity(Intent.createChooser(textShareIntent, ""));
            } catch (Exception e) {
                e.printStackTrace();
                // Inform the user
                ToastUtils.showToast(activity, AppUtils.getPoliteText(activity, R.string.polite_default_error_message, R.string.default_error_message));
            }
        }
    }

    // Only the WhatsApp and Twitter names restrict the target; any other value, ALL included,
    // leaves all text handlers open. A null packageName makes the switch throw
    // NullPointerException, which the catch turns into the error toast.
    public static void shareText(Activity activity, final String text, final String packageName) {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                try {
                    final Intent textShareIntent = new Intent(android.content.Intent.ACTION_SEND);

                    textShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    textShareIntent.putExtra(Intent.EXTRA_TEXT, text);
                    textShareIntent.setType(INTENT_TYPE_TEXT);

                    switch (packageName) {
                        case WHATSAPP_PACKAGE_NAME:
                            textShareIntent.setPackage(WHATSAPP_PACKAGE_NAME);
                            break;
                        case TWITTER_PACKAGE_NAME:
                            textShareIntent.setPackage(TWITTER_PACKAGE_NAME);
                            break;
                    }

                    activity.startActivity(Intent.createChooser(textShareIntent, ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Inform the user
                    ToastUtils.showToast(activity, AppUtils.getPoliteText(activity, R.string.polite_default_error_message, R.string.default_error_message));
                }
            });
        }
    }

    // Adds a subject for apps such as email clients and uses the caller's chooser title.
    public static void shareText(Activity activity, String text, String chooserTitle, String emailSubject) {
        if (activity != null) {
            try {
                final Intent textShareIntent = new Intent(android.content.Intent.ACTION_SEND);

                textShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                textShareIntent.putExtra(Intent.EXTRA_TEXT, text);
                textShareIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                textShareIntent.setType(INTENT_TYPE_TEXT);

                activity.startActivity(Intent.createChooser(textShareIntent, chooserTitle));
            } catch (Exception e) {
                e.printStackTrace();
                // Inform the user
                ToastUtils.showToast(activity, AppUtils.getPoliteText(activity, R.string.polite_default_error_message, R.string.default_error_message));
            }
        }
    }

    // Activity must not be null. A match is an app whose package ends in ".gm" or whose activity
    // name contains "gmail", and the last match in query order wins. With no match, the fallback
    // is the plain text chooser, which carries neither the recipient nor the subject.
    public static void shareTextOnGMail(Activity activity, String text, String to, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.setType(INTENT_TYPE_TEXT);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);

        ResolveInfo best = null;
        for (ResolveInfo info : matches) {
            if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
                best = info;
            }
        }

        if (best != null) {
            intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
            activity.startActivity(intent);
        } else {
            shareText(activity, text);
        }
    }

    /**
     * Gets the normal share intent for package which we want to share our image App
     *
     * @param context
     * @param imageFile   - the image that we want to share
     * @param packageName - the package name to which we want to send.
     *                    Exp: Instagram, Snapchat
     * @return - the share intent which we'll send to the respective package
     */
    protected Intent getShareIntentForPackage(Context context, File imageFile, String packageName) {
        // setPackage is applied only when the target is installed; otherwise the intent stays open
        // to any app that takes PNG images.
        final Intent imageShareIntent = new Intent(android.content.Intent.ACTION_SEND);

        imageShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        final Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", imageFile);
        imageShareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

        imageShareIntent.setType(INTENT_TYPE_IMAGE);
        imageShareIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

        if (isPackageInstalled(context, packageName)) {
            imageShareIntent.setPackage(packageName);
        }
        imageShareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return imageShareIntent;
    }

    /**
     * Get URL share intent
     *
     * @param context
     * @param urlString
     * @param packageName
     * @return
     */
    protected Intent getURLShareIntentForPackage(Context context, String urlString, String packageName) {
        // Carries the URL as plain text; targets the package only if it is installed.
        final Intent urlShareIntent = new Intent(android.content.Intent.ACTION_SEND);

        urlShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        urlShareIntent.setType(INTENT_TYPE_TEXT);
        urlShareIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

        urlShareIntent.putExtra(Intent.EXTRA_TEXT, urlString);

        if (isPackageInstalled(context, packageName)) {
            urlShareIntent.setPackage(packageName);
        }

        return urlShareIntent;
    }

    /**
     * Gets the normal share intent for package which we want to share our video App
     *
     * @param context
     * @param videoFile   - the video that we want to share
     * @param packageName - the package name to which we want to send.
     *                    Exp: Instagram, Snapchat
     * @return - the share intent which we'll send to the respective package
     */
    protected Intent getVideoShareIntentForPackage(Context context, File videoFile, String packageName) {
        // Same package rule as the image intent, but with the video wildcard type.
        final Intent videoShareIntent = new Intent(android.content.Intent.ACTION_SEND);
        videoShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        videoShareIntent.setType(INTENT_TYPE_VIDEO);

        final Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", videoFile);
        videoShareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        if (isPackageInstalled(context, packageName)) {
            videoShareIntent.setPackage(packageName);
        }

        videoShareIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        videoShareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return videoShareIntent;
    }

    // Checks that the Facebook app is installed before building photo content; otherwise shows a
    // toast asking about it.
    public void shareFacebookImage(final AppCompatActivity activity, final Bitmap sharedImage) {
        if (activity != null) {
            if (isPackageInstalled(activity.getApplicationContext(), ShareUtils.FACEBOOK_PACKAGE_NAME)) {
                activity.runOnUiThread(() -> {
                    SharePhoto photo = new SharePhoto.Builder()
                            .setBitmap(sharedImage)
                            .build();

                    SharePhotoContent content = new SharePhotoContent.Builder()
                            .addPhoto(photo)
                            .build();
                    if (mShareDialog != null) {
                        mShareDialog.show(content);
                    } else {
                        ToastUtils.showToast(activity, AppUtils.getPoliteText(activity, R.string.polite_default_error_message, R.string.default_error_message));
                    }
                });
            } else {
                Toast.makeText(activity.getApplicationContext(), AppUtils.getPoliteText(activity, R.string.polite_is_facebook_installed, R.string.is_facebook_installed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Unlike the image share, there is no installed-app check; the activity is used only for the
    // error toast.
    public void shareFacebookLink(Activity activity, String sharedUrl) {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(sharedUrl))
                .build();
        if (mShareDialog != null) {
            mShareDialog.show(content);
        } else if (activity != null){
            // Inform the user
            ToastUtils.showToast(activity, AppUtils.getPoliteText(activity, R.string.polite_default_error_message, R.string.default_error_message));
        }
    }

    // Does nothing if mShareDialog is null, without telling the user.
    public void shareFacebookVideo(Uri videoUri) {
        ShareVideo shareVideo = new ShareVideo.Builder()
                .setLocalUrl(videoUri)
                .build();

        ShareVideoContent content = new ShareVideoContent.Builder()
                .setVideo(shareVideo)
                .build();

        if (mShareDialog != null) {
            mShareDialog.show(content);
        }
    }
}
