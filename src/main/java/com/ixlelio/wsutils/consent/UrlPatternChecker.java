/*
 * Decides, from substrings of a URL, whether an action may go ahead, and reports the outcome
 * through ResultCallback. The decision runs as soon as the object is constructed. One pattern
 * first asks the user for informed consent in a dialog on the UI thread. Two patterns succeed at
 * once, and any other URL is cancelled.
 */
package com.ixlelio.wsutils.consent;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.ixlelio.wsutils.adapters2.DialogHelper;

public class UrlPatternChecker {

    private static final String TAG = UrlPatternChecker.class.getName();
    private Activity mActivity;
    private String mUrl;
    private ResultCallback mCallback;

    public UrlPatternChecker(Activity activity, String url, ResultCallback callback) {
        mActivity = activity;
        mUrl = url;
        mCallback = callback;
        checkPattern();
    }

    private void checkPattern() {
        // Patterns are tested in order, so a URL holding both "/wsl/" and "/wsi/" gets the dialog.
        // mUrl must be non-null, and the direct branches call mCallback synchronously on the
        // constructing thread.
        if(mUrl.contains("/wsl/")) {
            try {
                mActivity.runOnUiThread(()-> showPrivacyDialog());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if(mUrl.contains("/wsi/")) {
            mCallback.onSuccess();
        }
        else if(mUrl.contains("/wsv/")) {
            mCallback.onSuccess();
        }
        else {
            mCallback.onCancel();
        }
    }

    private void showPrivacyDialog() {
        DialogHelper.showInformedConsentDialog(mActivity, new DialogHelper.ConfirmationCallback() {
            @Override
            public void onPositiveClick(AlertDialog dialog) {
                dialog.dismiss();
                if(mCallback != null) mCallback.onSuccess();
            }

            @Override
            public void onNegativeClick(AlertDialog dialog) {
                dialog.dismiss();
                if(mCallback != null) mCallback.onCancel();
            }
        });
    }

    public interface ResultCallback {
        void onSuccess();
        void onCancel();
    }
}
