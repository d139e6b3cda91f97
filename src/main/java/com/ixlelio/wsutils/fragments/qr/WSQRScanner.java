/*
 * Fragment that asks for the camera permission when it is created, if not yet granted, and then
 * inflates a scanner layout. It wires the camera-switch icon and passes the inflated view to a
 * WSInternQRScanner, whose success callback finishes the hosting activity.
 */
package com.ixlelio.wsutils.fragments.qr;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.ixlelio.gntutils.permission.PermissionHelper;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.fragments.WSSubscriptionFragment;

public class WSQRScanner extends WSSubscriptionFragment {
    private static final String TAG = WSInternQRScanner.class.getCanonicalName();

    public static WSQRScanner newInstance() {
        return new WSQRScanner();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request is only started here; onCreate does not wait for the answer, so the view
        // below is built whether or not the permission is granted.
        if (!PermissionHelper.isPermissionGranted(mActivity, PermissionHelper.CAMERA_PERMISSION)) {
            PermissionHelper.requestPermission(mActivity, PermissionHelper.CAMERA_PERMISSION);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_qrscanner_app_list, container, false);
        try {
            ImageView camSwitch = contentView.findViewById(R.id.cam_switch);
            camSwitch.setOnClickListener(mOnCamSwitchClickListener);
            // Passing a null theme loads the drawable without theme attributes applied.
            Drawable switchDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_switch_camera, null);
            camSwitch.setImageDrawable(switchDrawable);
            // The scanner gets the whole content view, so the layout must hold the views it
            // expects; the flag and the empty string are passed as they are.
            mQRScanner = new WSInternQRScanner(getContext(), contentView, false, new WSInternQRScanner.Callback() {
                @Override
                public void onSuccess() {
                    // A null activity check guards the case where the fragment is no longer
                    // attached when the scan succeeds.
                    if (mActivity != null) {
                        mActivity.finish();
                    }
                }

                @Override
                public void onError() {
                }
            }, "");
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while wiring the view makes the fragment return no view at all, so
            // nothing is shown.
            return null;
        }
        return contentView;
    }
}
