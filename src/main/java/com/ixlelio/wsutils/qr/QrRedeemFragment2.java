/*
 * Scans QR codes and redeems those whose decoded text looks like a voucher link. onDetectedQrCode
 * is called by the barcode tracker and checks the text. For a voucher it pauses scanning and calls
 * getVoucher; for anything else it briefly shows an error banner. getVoucher sends a key taken
 * from the code to the API and, on success, opens the voucher redemption detail screen and resumes
 * scanning. The preview, overlay, empty and error views and the mIsScanning flag are fields
 * inherited from QrCameraFragment, and both the detection callback and the request callbacks read
 * or set that flag.
 */
package com.ixlelio.wsutils.qr;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.animation.AnimationUtils2;
import com.ixlelio.gntutils.camera.qrcode.qrcode.barcode.BarcodeTracker;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.ApiClient;
import com.ixlelio.wsutils.branding.BrandingUtils;
import com.ixlelio.wsutils.objects.Voucher;
import com.squareup.picasso.Picasso;

/**
 * QR Redeem Fragment: Fragment for QR Code Scanner
 * mHasTopMargin: To leave top margin
 */

public class QrRedeemFragment2 extends QrCameraFragment implements BarcodeTracker.QrCodeDetectionListener {
    private static final String TAG = "com.ixlelio.wsutils.g.c";
    /**
     * When true, onCreateView pads the root view at the top by the margin from settings, so it
     * must be set through newInstance before the view is created.
     */
    private boolean mHasTopMargin = false;

    /**
     * Does nothing for a null barcode. BrandingUtils reduces the scanned text to a key, which is
     * sent as the only parameter of the voucher request.
     */
    private void getVoucher(com.google.android.gms.vision.barcode.Barcode barcode) {
        if (barcode != null) {
            androidx.collection.ArrayMap<String, String> stringMap = new androidx.collection.ArrayMap<>();
            stringMap.put("key", BrandingUtils.getKey(barcode.displayValue));
            ApiClient.getVoucher(getContext(), stringMap, new RequestManager.VolleyCallback<Voucher>() {
                @Override
                public void onSuccess(Voucher response) {
                    if (response != null)
                        WSFragmentActivity.launchVoucherHandlerRedeemDetail(mActivity, response);
                    // Scanning resumes after any successful reply, including a null voucher, which
                    // then opens nothing.
                    mIsScanning = true;
                }

                @Override
                public void onError(VolleyError error) {
                    // mIsScanning is not set here, so scanning stays paused unless resolveError
                    // changes it.
                    resolveError(error);
                }
            });
        }
    }

    public static QrRedeemFragment2 newInstance(boolean withMargin) {
        QrRedeemFragment2 qr = new QrRedeemFragment2();
        qr.setHasTopMargin(withMargin);
        return qr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_qr_redeem, container, false);
        try {
            mQROverlay = v.findViewById(R.id.qr_overlay);
            ImageView icon = v.findViewById(R.id.qr_icon);
            mEmptyView = v.findViewById(R.id.empty_view);
            mErrorLayout = v.findViewById(R.id.error_layout);
            ImageView errorIcon = v.findViewById(R.id.response_icon_error);
            Picasso.get().load(R.drawable.ic_icon_error).into(errorIcon, null);
            if (mHasTopMargin)
                v.setPadding(0, mSettings.getTopMargin(getContext()), 0, 0);
            try {
                mPreview = v.findViewById(R.id.preview);
                // Above KitKat the overlay and preview start hidden. On KitKat and older they are
                // shown at once.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    mQROverlay.setVisibility(View.INVISIBLE);
                    mPreview.setVisibility(View.INVISIBLE);
                } else {
                    mQROverlay.setVisibility(View.VISIBLE);
                    mPreview.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This sits outside the inner try, so the icon is still set if the preview setup
            // threw.
            icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_qr, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    @Override
    public void onDetectedQrCode(com.google.android.gms.vision.barcode.Barcode barcode) {
        if (barcode != null) {
            // Scanning is flagged off before the request, so the error branch stays silent for
            // other codes while the voucher lookup is pending.
            if (barcode.displayValue.contains("/wsv/")) {
                mIsScanning = false;
                getVoucher(barcode);
            } else {
                if (mIsScanning) {
                    if (mActivity != null) {
                        // The banner change is posted to the UI thread. The Handler built there
                        // uses the main looper and hides the banner with a reveal animation 1500
                        // ms later, unless the view has since been cleared.
                        mActivity.runOnUiThread(() -> {
                            mErrorLayout.setVisibility(View.VISIBLE);
                            Handler handler = new Handler();
                            handler.postDelayed(() -> {
                                if (mErrorLayout != null) {
                                    AnimationUtils2.exitReveal(mErrorLayout);
                                }
                            }, 1500);
                        });
                    }
                    mIsScanning = true;
                }
            }
        }
    }

    public void setHasTopMargin(boolean mHasTopMargin) {
        this.mHasTopMargin = mHasTopMargin;
    }
}
