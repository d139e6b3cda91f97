/*
 * Shows a voucher's code as a scannable barcode. newInstance stores the voucher, and onCreateView
 * binds the views and calls getQRCode, which starts QRSetupTask only when a network is available
 * and otherwise shows a no-network message. The task encodes the code off the main thread, posts
 * the bitmap to the qr_code view through runOnUiThread, and in onPostExecute hides the loading
 * views and shows either the image with a description or an error text. Both the task and
 * setupBarcode find views by id on the activity, not on this fragment's view, so the fragment's
 * layout must already be attached to that activity.
 */
package com.ixlelio.wsutils.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.zxing.MultiFormatWriter;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Voucher;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.lang.ref.WeakReference;

public class WSVoucherRedeemFragment extends BaseFragment {

    private static final String TAG = "WSVoucherRedeemFragment";

    private ImageView mQRCode;
    private View mQRCodeLayout;
    /**
     * Must be set through newInstance or setVoucher before onCreateView, because getQRCode reads
     * it without a null check in the network branch.
     */
    private Voucher mVoucher;
    private ProgressWheel mLoadingWheel;
    private TextView mLoadingMessage;

    private void getQRCode() {
        // The container is shown before the network check, so the offline message in the else
        // branch appears inside it.
        mQRCodeLayout.setVisibility(View.VISIBLE);

        setBarcodeSize();

        if (AppUtils.isNetworkAvailable(getContext())) {
            // The task holds only a weak reference to the activity, so it does not keep the
            // activity alive while encoding runs.
            QRSetupTask mTask = new QRSetupTask(this.mActivity, mVoucher.getRedeemType(), mWidth, mHeight);
            mTask.execute(mVoucher.getCode());
        } else {
            mLoadingWheel.setVisibility(View.GONE);
            mLoadingMessage.setText(R.string.qr_generator_no_network_connection);
            mQRCode.setVisibility(View.GONE);
        }
    }

    public static WSVoucherRedeemFragment newInstance(Voucher mVoucher) {
        WSVoucherRedeemFragment mInstance = new WSVoucherRedeemFragment();
        mInstance.setVoucher(mVoucher);
        return mInstance;
    }

    /**
     * Meant to adjust the barcode size to the voucher's redeem type; no redeem type is handled yet.
     */
    private void setBarcodeSize() {
        if (mVoucher != null) {
            switch (mVoucher.getRedeemType()) {

            }
        }
    }

    /**
     * Runs setupBarcode on a background thread and then updates the loading, description and image
     * views on the main thread, using the Boolean result to choose between them.
     */
    static class QRSetupTask extends AsyncTask<String, Void, Boolean> {

        private WeakReference<WSBaseActivity> mActivity;

        private int mWidth = 0, mHeight = 0;
        private String mType = "";

        QRSetupTask(WSBaseActivity mActivity, String mType, int mWidth, int mHeight) {
            this.mActivity = new WeakReference<>(mActivity);
            this.mWidth = mWidth;
            this.mHeight = mHeight;
            this.mType = mType;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String mUrl;

            try {
                mUrl = params[0];

                // setupBarcode rethrows its encoding failures, so false comes from those and from
                // failures outside it, such as an empty params array.
                setupBarcode(mActivity.get(), mUrl, mType, mWidth, mHeight);

                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // If the activity has been collected or a view id is missing from its layout, the
            // exception lands in the catch, and the remaining view updates are skipped.
            try {
                mActivity.get().findViewById(R.id.loading_wheel).setVisibility(View.GONE);
                mActivity.get().findViewById(R.id.loading_message).setVisibility(View.GONE);

                if (result) {
                    ((TextView) mActivity.get().findViewById(R.id.description))
                            .setText(AppUtils.getPoliteText(mActivity.get(), R.string.polite_qr_generator_description, R.string.qr_generator_description));

                    mActivity.get().findViewById(R.id.qr_code).setVisibility(View.VISIBLE);
                } else {
                    mActivity.get().findViewById(R.id.qr_code).setVisibility(View.GONE);

                    ((TextView) mActivity.get().findViewById(R.id.description)).setText(R.string.unknown_error);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Generates the bar code and sets it on the image view on the UI thread
     *
     * @param mContext the activity whose image view shows the barcode
     * @param msg      the data that will be put inside the barcode
     * @param mType    the type of the barcode
     * @param mWidth   the width of the barcode
     * @param mHeight  the height of the barcode
     */
    private static void setupBarcode(Context mContext, String msg, String mType, int mWidth, int mHeight) {
        // Any failure, whether in encoding, bitmap creation or posting to the UI thread, is
        // rethrown as a RuntimeException so that QRSetupTask returns false.
        try {
            MultiFormatWriter writer = new MultiFormatWriter();

            // TODO: type
            com.google.zxing.common.BitMatrix qrResult = writer.encode(msg, com.google.zxing.BarcodeFormat.EAN_13, mWidth, mHeight);

            final int mW = qrResult.getWidth();
            final int mH = qrResult.getHeight();

            final Bitmap bmp = Bitmap.createBitmap(mW, mH, Bitmap.Config.RGB_565);

            // Copies the matrix cell by cell, with set bits becoming opaque black and clear bits
            // opaque white. A 200 by 100 matrix means 20,000 setPixel calls on the background
            // thread.
            for (int x = 0; x < mW; x++) {
                for (int y = 0; y < mH; y++) {
                    bmp.setPixel(x, y, qrResult.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                }
            }

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ImageView mCode = ((Activity) mContext).findViewById(R.id.qr_code);
                        mCode.setImageBitmap(bmp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_voucher_redeem, container, false);

        try {
            mQRCodeLayout = mView.findViewById(R.id.qr_code_layout);
            mQRCode = mView.findViewById(R.id.qr_code);
            mLoadingWheel = mView.findViewById(R.id.loading_wheel);
            mLoadingMessage = mView.findViewById(R.id.loading_message);
            // Errors in binding or starting the task are only printed, and the inflated view is
            // still returned.
            getQRCode();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mView;
    }

    public void setVoucher(Voucher mVoucher) {
        this.mVoucher = mVoucher;
    }
}
