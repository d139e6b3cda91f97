/*
 * Ties a WSInternQRScanner to the fragment lifecycle. The scanner starts on resume, stops on pause
 * and is released on destroy. On start the fragment requests camera or camera-and-storage
 * permission, depending on flags set earlier, and reacts to the result by building the camera or
 * by showing a hint whose taps request permission again. Volley failures reset the loading views
 * and can raise a dialog held in the shared mDialog and guarded by mIsShowing. The titled dialog's
 * positive button stores a per-package flag in SharedPreferences. handleInviteButton sets the
 * invite button's visibility and icon from the settings menus and the adapter contents.
 */
package com.ixlelio.wsutils.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.DialogFactory;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.animation.AnimationUtils2;
import com.ixlelio.gntutils.permission.PermissionHelper;
import com.ixlelio.gntutils.widgets.GNTAddButton;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.BoardsListAdapter;
import com.ixlelio.wsutils.adapters.VoucherAdapter;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.fragments.qr.WSInternQRScanner;
import com.ixlelio.wsutils.session.SessionManager;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class WSSubscriptionFragment extends BaseFragment {

    private static final String TAG = WSSubscriptionFragment.class.getName();

    /**
     * Each showDialog call assigns a freshly built dialog here before it checks mIsShowing.
     */
    protected AlertDialog mDialog;

    protected View mView;
    protected TextView mEmptyView;

    protected ProgressWheel mLoadingWheel;
    protected SwipeRefreshLayout mRefreshLayout;
    protected WSInternQRScanner mQRScanner;

    protected DefaultSettings mSettings;
    protected GNTAddButton mInviteMenuButton;

    protected boolean mShowFullMenu = false;
    protected String mFallback = "wsqrinvite";
    /**
     * Guards the shared mDialog. While true, showDialog builds a new dialog but does not show it.
     * The two dialog buttons or a cancel reset it.
     */
    protected boolean mIsShowing = false;
    /**
     * Written only through setHasTopMargin.
     */
    protected boolean mHasTopMargin = false;

    protected TextView mHintView;
    /**
     * Must stay non-null, because onStart calls isEmpty on it.
     */
    protected String mChannelId = "";

    /**
     * Set through setRequestCameraPermission before onStart runs. If mRequestCamStoragePermission
     * is also true, it takes precedence.
     */
    protected boolean mRequestCameraPermission = false;
    protected boolean mRequestCamStoragePermission = false;

    /**
     * Holds the last clicked flash view, so the flip animation has a target.
     */
    private ImageView mCamFlashSwitcher;
    protected ImageView mCamSwitch;

    protected VoucherAdapter mVoucherAdapter;
    protected BoardsListAdapter mBoardsAdapter;

    /**
     * Switches the camera only when a scanner exists, but the switch icon is flipped either way.
     */
    protected View.OnClickListener mOnCamSwitchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mQRScanner != null) {
                mQRScanner.changeCamera();
            }
            AnimationUtils2.flipAnimation(mCamSwitch, null);
        }
    };

    /**
     * If the clicked view is not an ImageView, the flip runs on whichever view was stored before,
     * which may still be null.
     */
    protected View.OnClickListener mOnCamFlashClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mQRScanner != null) {
                mQRScanner.changeFlashMode();
            }
            if (v instanceof ImageView) {
                mCamFlashSwitcher = (ImageView) v;
            }
            AnimationUtils2.flipAnimation(mCamFlashSwitcher, null);
        }
    };

    /**
     * Writes true to the preferences file named after the package, under the class simple name
     * joined to the package name. For example, package "a.b" gives the key
     * "WSSubscriptionFragmenta.b". A null context writes nothing.
     */
    protected static void confirmDialog(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE);
            prefs.edit().putBoolean(WSSubscriptionFragment.class.getSimpleName() +
                    context.getPackageName(), true).apply();
        }
    }

    /**
     * Reads the key that confirmDialog writes. It returns false for a null context or when nothing
     * has been confirmed yet.
     */
    protected static boolean hasDialogConfirmed(Context context) {
        boolean confirmed = false;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE);
            confirmed = prefs.getBoolean(WSSubscriptionFragment.class.getSimpleName() +
                    context.getPackageName(), false);
        }

        return confirmed;
    }

    /**
     * Returns early only when the manifest declares neither the camera nor the storage-write
     * permission. If either one is declared, the combined request goes out while the pair is not
     * fully granted.
     */
    private void requestCamAndStoragePermission() {
        if (!PermissionHelper.hasManifestPermission(getContext(), PermissionHelper.CAMERA_PERMISSION) &&
                !PermissionHelper.hasManifestPermission(getContext(), PermissionHelper.STORAGE_WRITE_PERMISSION)) {
            return;
        }

        // Request code 5 covers camera and storage together
        if (!PermissionHelper.isPermissionGranted(mActivity, PermissionHelper.CAMERA_AND_STORAGE_WRITE_PERMISSION)) {
            PermissionHelper.requestMultipleCameraPermission(mActivity);
        }
    }

    /**
     * Asks only when the manifest declares the camera permission and it has not been granted yet.
     * Otherwise the method does nothing.
     */
    private void requestCamPermission() {
        // Request code 1 is the camera permission
        if (PermissionHelper.hasManifestPermission(getContext(), PermissionHelper.CAMERA_PERMISSION) &&
                !PermissionHelper.isPermissionGranted(mActivity, PermissionHelper.CAMERA_PERMISSION)) {
            PermissionHelper.requestPermission(mActivity, PermissionHelper.CAMERA_PERMISSION);
        }
    }

    /**
     * A null or empty message does nothing. handleAPIError relies on this when it passes an empty
     * message for an error body it does not recognise.
     */
    private void showDialog(String message) {
        if (message != null && !message.isEmpty()) {
            mDialog = DialogFactory.createOKDialog(getActivity(), message, new DialogFactory.DialogClickListener() {
                @Override
                public void onNegativeClick(AlertDialog dialog) {
                    dialog.dismiss();
                    mIsShowing = false;
                }

                @Override
                public void onPositiveClick(AlertDialog dialog) {
                    dialog.dismiss();
                    mIsShowing = false;
                }
            });
            if (!mIsShowing && mDialog != null) {
                mDialog.show();
                mIsShowing = true;
                // Tapping outside cannot close the dialog, so mIsShowing is reset through the
                // two buttons or a cancel.
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.setOnCancelListener(d -> mIsShowing = false);
            }
        }
    }

    /**
     * The loading wheel, refresh spinner and empty view are reset for every call, even a null
     * error. Only an error carrying a network response goes on to be logged and decoded.
     */
    protected void handleAPIError(VolleyError error) {
        if (mLoadingWheel != null) {
            mLoadingWheel.setVisibility(View.GONE);
        }

        if(mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }

        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.VISIBLE);
        }

        // Errors with no network response, such as timeouts or a missing connection, only reset
        // the views. Nothing is logged for them.
        if (error != null && error.networkResponse != null) {
            GntLog.e(TAG, error);
            try {
                String responseMessage = new String(error.networkResponse.data, "UTF-8");
                GntLog.e(responseMessage);

                // getContext() is null once the fragment is detached, and the string lookup below
                // needs it.
                if (!responseMessage.isEmpty() && getContext() != null) {
                    String message = "";
                    // Only these two server phrases map to a user-facing text. Any other body
                    // leaves the message empty, so showDialog shows nothing.
                    if (responseMessage.contains("Key invalid or allready used.") ||
                            responseMessage.contains("Missing arguments.")) {
                        message = getContext().getString(R.string.invalid_subscription_key);
                    }
                    showDialog(message);
                }
            } catch (UnsupportedEncodingException ignored) {
            }
        }
    }

    /**
     * The button is hidden first and stays hidden when mSettings is null. The later checks can
     * only turn it back on.
     */
    protected void handleInviteButton() {
        mShowFullMenu = false;
        if (mInviteMenuButton != null) {
            mInviteMenuButton.setVisibility(View.GONE);

            if (mSettings != null) {
                ArrayList<DefaultSettings.MenuEntry> menus = mSettings.getSettings().getMenus().getInvite();
                int inviteSize = mSettings.getSettings().getMenus().getInvite().size();

                // A non-empty board list shows the button before the loop, and the board branch
                // below never hides it again.
                if (mBoardsAdapter != null && mBoardsAdapter.getAll().size() > 0) {
                    mInviteMenuButton.setVisibility(View.VISIBLE);
                }

                for (DefaultSettings.MenuEntry menuEntry : menus) {
                    boolean isHelpEntry = false;
                    boolean found = false;
                    if (mBoardsAdapter != null) {
                        // The help entry is marked only when the invite menu holds exactly two
                        // entries. It counts as found when the board list is empty.
                        if (inviteSize == 2) {
                            if (menuEntry.getPagetype().equals("wshtmlhelp")) {
                                isHelpEntry = true;
                                if (mBoardsAdapter != null &&
                                        mBoardsAdapter.getAll().size() == 0) {
                                    found = true;
                                }
                            }
                        }
                    } else if (mVoucherAdapter != null) {
                        // This branch runs only when mBoardsAdapter is null. Every entry
                        // overwrites the visibility, so the last entry decides. For example,
                        // entries [wsqrsubscribe, wshtmlhelp] with no vouchers go GONE and then
                        // VISIBLE, leaving the button visible.
                        if (menuEntry.getPagetype().equals("wsqrsubscribe")) {
                            if (mVoucherAdapter != null && mVoucherAdapter.getAll().size() > 0) {
                                mInviteMenuButton.setVisibility(View.VISIBLE);
                            } else {
                                mInviteMenuButton.setVisibility(View.GONE);
                            }
                        } else {
                            mInviteMenuButton.setVisibility(View.VISIBLE);
                        }

                        if (inviteSize == 2) {
                            if (menuEntry.getPagetype().equals("wshtmlhelp")) {
                                isHelpEntry = true;
                                if (mVoucherAdapter != null && mVoucherAdapter.getAll().size() == 0) {
                                    found = true;
                                }
                            }
                        }
                    }

                    // Only the help entry of a two-entry invite menu changes the button's look
                    if (!found) {
                        if (isHelpEntry) {
                            // A help entry with a non-empty list restores the button's default
                            // background.
                            mInviteMenuButton.setBackground();
                        }
                    } else {
                        // Swaps in the help icon with a pressed state when the list is empty.
                        ThemeUtils.setStateListDrawable(mInviteMenuButton, R.drawable.ic_icon_help,
                                R.drawable.ic_icon_help_pressed);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releasing here pairs with removeQRScanner. Once the scanner is nulled, none of the
        // lifecycle callbacks touch it.
        if (mQRScanner != null) {
            mQRScanner.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with start() in onResume, so the camera runs only while the fragment is resumed.
        if (mQRScanner != null) {
            mQRScanner.stop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera and the combined request codes are handled here, and everything else
        // goes to super. Only grantResults[0] is consulted, so in the combined request the outcome
        // of the second permission is ignored.
        if (requestCode != PermissionHelper.CAMERA_PERMISSION && requestCode != PermissionHelper.CAMERA_AND_STORAGE_WRITE_PERMISSION) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // We have permission to access the camera
                GntLog.d(TAG, "Camera permission granted - initialize the camera source");
                // The empty and hint views are hidden only when a scanner exists to show the
                // preview.
                if (mQRScanner != null) {
                    mQRScanner.createCameraInThread();

                    if (mEmptyView != null) {
                        mEmptyView.setVisibility(View.GONE);
                    }

                    if (mHintView != null) {
                        mHintView.setVisibility(View.GONE);
                    }
                }
                // Returning skips the error log below.
                return;
            } else if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                String text = AppUtils.getPoliteText(getContext(), R.string.polite_no_camera_permission,
                        R.string.no_camera_permission);
                AlertDialog dialog = DialogFactory.createOKDialog(mActivity, text, new DialogFactory.DialogClickListener() {
                    @Override
                    public void onNegativeClick(AlertDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositiveClick(AlertDialog dialog) {
                        dialog.dismiss();
                        showHintText();

                        if (mQRScanner != null) {
                            mQRScanner.hideView();
                        }
                    }
                });
                dialog.show();
            }
            // Reached on a denial or on an empty result array, which Android delivers when a
            // request is interrupted. The empty case logs "(empty)".
            GntLog.e(TAG, "Permission not granted: results len = " + grantResults.length +
                    " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mQRScanner != null) {
            mQRScanner.start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The flags are checked in order: storage-and-camera first, then camera alone. With
        // neither flag set, an empty mChannelId and an active session still trigger the camera
        // request.
        if (mRequestCamStoragePermission) {
            requestCamAndStoragePermission();
        } else if (mRequestCameraPermission) {
            requestCamPermission();
        } else if (mChannelId.isEmpty() && SessionManager.getInstance().isSessionActive()) {
            // No channel given while a session is active
            requestCamPermission();
        }
    }

    /**
     * The scanner is stopped before it is released, then its view is hidden. Nulling it makes
     * onResume, onPause and onDestroy skip it from then on.
     */
    protected void removeQRScanner() {
        if (mQRScanner != null) {

            mQRScanner.stop();
            mQRScanner.release();

            mQRScanner.hideView();
            mQRScanner = null;
        }
    }

    public void setHasTopMargin(boolean hasTopMargin) {
        this.mHasTopMargin = hasTopMargin;
    }

    /**
     * Only takes effect if called before onStart.
     */
    protected void setRequestCamAndStoragePermission(boolean mRequestCamStoragePermission) {
        this.mRequestCamStoragePermission = mRequestCamStoragePermission;
    }

    protected void setRequestCameraPermission(boolean mRequestCameraPermission) {
        this.mRequestCameraPermission = mRequestCameraPermission;
    }

    /**
     * Unlike the single-argument overload, this one needs mActivity. Only the positive button
     * calls confirmDialog, so dismissing or cancelling leaves hasDialogConfirmed false.
     */
    protected void showDialog(String title, final String message) {
        if (message != null && !message.isEmpty()) {
            if (mActivity != null) {
                mDialog = DialogFactory.createOKDialog(mActivity, title, message, new DialogFactory.DialogClickListener() {
                    @Override
                    public void onNegativeClick(AlertDialog dialog) {
                        dialog.dismiss();
                        mIsShowing = false;
                    }

                    @Override
                    public void onPositiveClick(AlertDialog dialog) {
                        dialog.dismiss();
                        mIsShowing = false;

                        confirmDialog(getContext());
                    }
                });
                if (!mIsShowing && mDialog != null) {
                    mDialog.show();
                    mIsShowing = true;
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.setOnCancelListener(d -> mIsShowing = false);
                }
            }
        }
    }

    /**
     * Puts the same polite permission text into both the hint and the empty view. A tap on either
     * requests the camera permission directly, and the answer comes back through
     * onRequestPermissionsResult with the camera request code.
     */
    protected void showHintText() {
        String hint = AppUtils.getPoliteText(getContext(),
                R.string.polite_no_camera_permission, R.string.no_camera_permission);

        if (mHintView != null) {
            mHintView.setText(hint);
            mHintView.setVisibility(View.VISIBLE);
            mHintView.setOnClickListener(view -> {
                if (mActivity != null) {
                    PermissionHelper.requestPermission(mActivity, PermissionHelper.CAMERA_PERMISSION);
                }
            });
        }

        if (mEmptyView != null) {
            mEmptyView.setText(hint);
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.setOnClickListener(view -> {
                if (mActivity != null) {
                    PermissionHelper.requestPermission(mActivity, PermissionHelper.CAMERA_PERMISSION);
                }
            });
        }
    }
}
