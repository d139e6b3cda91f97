/*
 * Base fragment for QR screens that turns a failed subscription request into an error dialog and
 * keeps the dialog and scanning state in protected fields for subclasses.
 */
package com.ixlelio.wsutils.fragments.qr;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.DialogFactory;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.BaseFragment;

import java.io.UnsupportedEncodingException;

public class WSQR extends BaseFragment {
    private static final String TAG = WSQR.class.getSimpleName();
    protected static final int RC_HANDLE_GMS = 9001;
    protected AlertDialog mDialog;
    /**
     * Set when handleError shows mDialog and cleared by either dialog button, so a second error
     * does not show another dialog while one is open.
     */
    protected boolean mIsShowing = false;
    /**
     * Set back to true by handleError whenever the error carries a network response.
     */
    protected boolean mIsScanning = false;

    /**
     * Only errors with a network response are handled; any non-empty body gets a dialog, with the
     * subscription-key title and text for the two known messages and empty strings for any other
     * body.
     */
    protected void handleError(VolleyError error) {
        try {
            if (error != null && error.networkResponse != null) {
                int statusCode = error.networkResponse.statusCode;
                String statusCodeStr = String.valueOf(statusCode);
                try {
                    String responseBody = new String(error.networkResponse.data, "UTF-8");
                    GntLog.e(TAG, responseBody);
                    if (!responseBody.isEmpty()) {
                        String title = "";
                        String message = "";
                        if (responseBody.contains("Key invalid or allready used.")
                                || responseBody.contains("Missing arguments.")) {
                            title = getContext().getString(R.string.invalid_qr_subscription_key_title);
                            message = getContext().getString(R.string.invalid_qr_subscription_key);
                        }
                        // A new dialog replaces mDialog on each call, even while the earlier one
                        // is showing; mIsShowing only decides whether the new one is shown.
                        mDialog = DialogFactory.createOKDialog((Activity) getContext(), title, message,
                                new DialogFactory.DialogClickListener() {
                                    @Override
                                    public void onPositiveClick(AlertDialog dialog) {
                                        dialog.dismiss();
                                        mIsShowing = false;
                                    }

                                    @Override
                                    public void onNegativeClick(AlertDialog dialog) {
                                        dialog.dismiss();
                                        mIsShowing = false;
                                    }
                                });
                        if (!mIsShowing) {
                            mDialog.show();
                            mIsShowing = true;
                            mDialog.setCanceledOnTouchOutside(false);
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                }
                mIsScanning = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
