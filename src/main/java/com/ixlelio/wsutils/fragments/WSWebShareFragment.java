/*
 * Hosts an in-app QR code scanner on top of the subscription fragment it extends, which owns
 * mView, mFallback, mQRScanner and the other view fields used here. newInstance records the
 * top-margin flag and asks for camera and storage permissions. onCreateView inflates and binds the
 * layout only once, reusing the cached view afterwards, and both it and onResume call
 * openQRReader. openQRReader keeps a single scanner while mFallback equals "wsqrinvite" and
 * removes it otherwise, so a change of mFallback takes effect on the next resume.
 */
package com.ixlelio.wsutils.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.fragments.qr.WSInternQRScanner;
import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * Fragment that can open a QR code scanner.
 */
public class WSWebShareFragment extends WSSubscriptionFragment {

    private static final String TAG = WSWebShareFragment.class.getName();

    private DefaultSettings mSettings;

    public static WSWebShareFragment newInstance(boolean hasTopMargin) {
        WSWebShareFragment mInstance = new WSWebShareFragment();
        mInstance.setHasTopMargin(hasTopMargin);
        mInstance.setRequestCamAndStoragePermission(true);
        return mInstance;
    }

    private void openQRReader() {
        // Needs both a context and an existing view, because the scanner is built on the
        // fragment's view.
        if (getContext() != null) {
            if (mView != null) {
                // mFallback is dereferenced directly, so it must be non-null whenever this runs.
                if (mFallback.equals("wsqrinvite")) {
                    // The null check keeps repeated resumes from creating a second scanner on the
                    // same view.
                    if (mQRScanner == null) {
                        mQRScanner = new WSInternQRScanner(getContext(), mView, "web_share");
                    }
                } else {
                    removeQRScanner();
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSettings = DefaultSettings.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates only the first time. Later calls return the cached view without binding the
        // views again or reapplying the margin.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_webshare, container, false);

            try {
                mHintView = mView.findViewById(R.id.hint_view);
                mLoadingWheel = mView.findViewById(R.id.loading_wheel);
                mRefreshLayout = mView.findViewById(R.id.swipeRefreshLayout);
                mView.findViewById(R.id.footer_text).setSelected(true);
                mCamSwitch = mView.findViewById(R.id.cam_switch);
                mCamSwitch.setOnClickListener(mOnCamSwitchClickListener);

                Drawable mDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_switch_camera, null);

                mCamSwitch.setImageDrawable(mDrawable);

                if (mHasTopMargin && getContext() != null) {
                    // The layout params are read from qr_overlay, given the top margin, and the
                    // same params object is then set on qr_view.
                    RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) mView.findViewById(R.id.qr_overlay).getLayoutParams();
                    mLayoutParams.setMargins(0, mSettings.getTopMargin(getContext()), 0, 0);
                    mView.findViewById(R.id.qr_view).setLayoutParams(mLayoutParams);
                }

                openQRReader();
            } catch (Exception e) {
                e.printStackTrace();
                // mView is already assigned at this point, so a later onCreateView returns it
                // without repeating this setup.
                return null;
            }
        }

        return mView;
    }

    @Override public void onResume() {
        super.onResume();

        // Runs on every resume so that the scanner is created or removed according to the current
        // value of mFallback.
        openQRReader();
    }
}
