/*
 * Takes a share URL and splits it through WebShareUrlProcessor into a media type, a destination
 * name and a media URL. It then checks on the UI thread whether the destination app is installed.
 * When the destination is ALL or the app is present, it starts ImageShare, UrlShare or VideoShare
 * according to the media type. Otherwise a yes/no dialog offers the Play Store, and answering no
 * still goes ahead with the share. The context has to be an Activity, because the constructor and
 * the dialog cast it.
 */
package com.ixlelio.wsutils.sharebase;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ixlelio.gntutils.DialogFactory;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ShareUtils;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.store.PlayStoreUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.share.ImageShare;
import com.ixlelio.wsutils.share.UrlShare;
import com.ixlelio.wsutils.share.VideoShare;

public class WebShareHandler extends ShareUtils {
    private static final String TAG = "com.ixlelio.wsutils.n.b";

    /**
     * These must equal the markers that WebShareUrlProcessor returns, because handleMediaType
     * switches on the exact string.
     */
    static final String TYPE_IMG = "/img/";
    static final String TYPE_URL = "/url/";
    static final String TYPE_VID = "/vid/";

    private String mMediaType;
    protected String mShareDestination;
    public String mUrl;
    public Context mContext;

    protected WebShareHandler() {}

    public WebShareHandler(Context context, String shareURL) {
        this.mContext = context;
        // Parsing runs at once. The destination check goes through runOnUiThread, which runs
        // immediately when already on the UI thread and queues the check otherwise, because the
        // check may show a dialog.
        setupParametersByWebShareUrlProcessor(shareURL);
        ((Activity) this.mContext).runOnUiThread(() -> checkForDestination());
    }

    private void checkForDestination() {
        // A destination that is unrecognized or empty maps to "", which is not "all", so it still
        // goes through the isPackageInstalled check.
        String packageName = getShareDestinationName(this.mShareDestination);
        if(!packageName.equals("all")) {
            if (!isPackageInstalled(this.mContext, packageName)) {
                createAppDownloadDialog(packageName);
            } else {
                handleMediaType();
            }
        } else {
            handleMediaType();
        }
    }

    private void createAppDownloadDialog(String packageName) {
        // The destination name fills the install prompt, for example "WHATSAPP" becomes
        // "Whatsapp".
        String mNeedToInstallString = this.mContext.getString(R.string.install_app, getFormattedTitle(this.mShareDestination));
        AlertDialog dialog = DialogFactory.createYesNoDialog((Activity) this.mContext, this.mContext.getString(R.string.yes),
                this.mContext.getString(R.string.no),
                mNeedToInstallString,
                this.mContext.getString(R.string.install_app_text),
                new DialogFactory.DialogClickListener() {
            @Override
            public void onNegativeClick(AlertDialog dialog) {
                handleMediaType();
                dialog.dismiss();
            }

            @Override
            public void onPositiveClick(AlertDialog dialog) {
                PlayStoreUtils.openPlayStore(mContext, packageName);
                dialog.dismiss();
            }
        });
        // Taps outside the dialog do not dismiss it, so those taps cannot skip the yes/no choice.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Lowercases the title and then uppercases its first character: "LINKEDIN" gives "linkedin",
     * then "Linkedin". An empty title makes charAt(0) throw, and the original title is returned.
     */
    private String getFormattedTitle(String title) {
        String lowerTitle = title.toLowerCase();
        try {
            char first = lowerTitle.charAt(0);
            char upperFirst = Character.toUpperCase(first);
            return lowerTitle.replaceFirst(String.valueOf(first), String.valueOf(upperFirst));
        } catch (Exception e) {
            e.printStackTrace();
            return title;
        }
    }

    private void handleMediaType() {

        // mMediaType comes from getMediaType, which gives "" instead of null, so a URL without a
        // marker lands in default and shows the unsupported toast.
        switch (mMediaType) {
            case TYPE_IMG:
                new ImageShare(this.mContext, this.mUrl, this.mShareDestination);
                break;
            case TYPE_URL:
                new UrlShare(this.mContext, this.mUrl, this.mShareDestination);
                break;
            case TYPE_VID:
                new VideoShare(this.mContext, this.mUrl, this.mShareDestination);
                break;
            default:
                GntLog.info(TAG, "No media type set");
                ToastUtils.showToast(this.mContext, R.string.unsupported_media_type, Toast.LENGTH_LONG);
                break;
        }
    }

    private void setupParametersByWebShareUrlProcessor(String shareUrl) {
        WebShareUrlProcessor webShareUrlProcessor = new WebShareUrlProcessor(shareUrl);
        this.mMediaType = webShareUrlProcessor.getMediaType();
        this.mShareDestination = webShareUrlProcessor.getShareDestination();
        this.mUrl = webShareUrlProcessor.getMediaUrl();
    }

    /**
     * Maps a destination name to an Android package name. "ALL" returns the sentinel "all", which
     * checkForDestination uses to skip the install check. Any other input, including "", returns
     * "".
     */
    protected String getShareDestinationName(String topic) {
        switch (topic) {
            case "FACEBOOK":
                return "com.facebook.katana";
            case "INSTAGRAM":
                return "com.instagram.android";
            case "WHATSAPP":
                return "com.whatsapp";
            case "SNAPCHAT":
                return "com.snapchat.android";
            case "TWITTER":
                return "com.twitter.android";
            case "PINTEREST":
                return "com.pinterest";
            case "LINKEDIN":
                return "com.linkedin.android";
            case "ALL":
                return "all";
            default:
                return "";
        }
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    protected void setShareDestination(String destination) {
        mShareDestination = destination;
    }

    protected void setUrl(String url) {
        mUrl = url;
    }
}
