/*
 * Runs a capture loop: as soon as the fragment is created it launches GNTBarcodeCaptureActivity
 * through its activity, and when onActivityResult receives request code 43 with success and data
 * it launches the capture again.
 */
package com.ixlelio.wsutils.fragments.qr;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.FacebookSdk;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.camera.qrcode.qrcode.barcode.GNTBarcodeCaptureActivity;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.BaseFragment;

public class WSQRCodeFragment extends BaseFragment {
    private static final String TAG = WSQRCodeFragment.class.getSimpleName();

    /**
     * Takes no arguments; the fragment needs no bundle.
     */
    public static WSQRCodeFragment newInstance() {
        WSQRCodeFragment fragment = new WSQRCodeFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated layout is returned as is; none of its views are wired here.
        View view = inflater.inflate(R.layout.fragment_qr_code, container,
                false);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent is built with the SDK's application context and started through mActivity
        // under request code 43.
        Intent intent = new Intent(FacebookSdk.getApplicationContext(), GNTBarcodeCaptureActivity.class);
        mActivity.startActivityForResult(intent, 43);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 43, the code used for every launch here, is handled; any other code
        // goes to the superclass.
        if (requestCode == 43) {
            // A non-success result logs its status string and ends the loop without relaunching.
            if (resultCode != CommonStatusCodes.SUCCESS) {
                Log.e(TAG, String.format(getString(R.string.barcode_error_format),
                        CommonStatusCodes.getStatusCodeString(resultCode)));
                return;
            }

            // Null data also ends the loop, because no relaunch happens.
            if (data != null) {
                com.google.android.gms.vision.barcode.Barcode barcode = (com.google.android.gms.vision.barcode.Barcode)
                        data.getParcelableExtra("Barcode");
                // When url is set, the code's displayValue is shown as a toast; both branches relaunch
                // the capture activity.
                if (barcode != null && barcode.url != null) {
                    ToastUtils.showToast(mActivity, barcode.displayValue);
                    Intent intent = new Intent(FacebookSdk.getApplicationContext(), GNTBarcodeCaptureActivity.class);
                    mActivity.startActivityForResult(intent, 43);
                } else {
                    Intent intent = new Intent(FacebookSdk.getApplicationContext(), GNTBarcodeCaptureActivity.class);
                    mActivity.startActivityForResult(intent, 43);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
