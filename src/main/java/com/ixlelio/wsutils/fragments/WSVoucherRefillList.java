/*
 * Shows a horizontally scrolling, zooming list of vouchers together with a QR code, a refresh
 * button and a share button. onCreate fetches the DefaultSettings singleton. onCreateView binds
 * the views and listeners, fills the adapter with five locally built vouchers, applies an optional
 * top margin, and then starts QRSetupTask. The task builds a QR code off the main thread from the
 * package name, "/wsi/" and its argument, and posts the bitmap to the activity's qr_code view.
 * Refresh hides the image and reruns the task after a spin animation. Share shows the progress
 * bar, spins, and then shares a download URL, and onResume hides that progress bar again.
 */
package com.ixlelio.wsutils.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ShareUtils;
import com.ixlelio.gntutils.animation.AnimationUtils2;
import com.ixlelio.gntutils.layoutmanager.GNTScrollZoomLayoutManager;
import com.ixlelio.gntutils.layoutmanager.ScrollZoomListener;
import com.ixlelio.gntutils.widgets.GNTProgressBar;
import com.ixlelio.gntutils.widgets.GNTProgressWheel;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.VoucherAdapter;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Voucher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WSVoucherRefillList extends BaseFragment {

    /**
     * Set only through newInstance before the view exists. It decides whether onCreateView pushes
     * the root view down by the settings' top margin.
     */
    private boolean mHasTopMargin = false;

    private VoucherAdapter mAdapter;
    private ImageView mQRCode;
    private GNTProgressWheel mLoadingWheel;
    private TextView mLoadingMessage;
    private Button mShareButton, mRefreshButton;
    private RecyclerView mRecyclerView;
    private View mView, mQRView;
    private DefaultSettings mSettings;
    private GNTProgressBar mProgressBar;

    /**
     * Requested width and height in pixels, so each QR bitmap is at least 200 by 200, which is
     * 40,000 pixels written one by one.
     */
    private static final int QR_CODE_SIZE = 200;

    public static WSVoucherRefillList newInstance(boolean mHasTopMargin) {
        WSVoucherRefillList mInstance = new WSVoucherRefillList();
        mInstance.setHasTopMargin(mHasTopMargin);
        return mInstance;
    }

    private OnClickListener mOnRefreshClickListener = new OnClickListener() {
        @Override
        public void onClick(final View view) {
            // The task is started in the animation's finish callback, so a new code is built only
            // after the full 360 degree spin has played.
            AnimationUtils2.rotateAnimation(mRefreshButton, 360, new com.ixlelio.gntutils.animation.AnimationUtils2.AnimationCallback() {
                @Override public void onFinish() {
                    try {
                        // The image stays hidden until the task's onPostExecute makes it visible
                        // again.
                        mQRCode.setVisibility(View.GONE);
                        // Resets the rotation left by the animation so that the next spin starts
                        // from zero.
                        view.setRotation(0);
                        QRSetupTask mTask = new QRSetupTask(mActivity);
                        mTask.execute("test");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    private OnClickListener mOnShareClickListener = new OnClickListener() {
        @Override
        public void onClick(final View view) {
            // The bar is shown before the animation starts and is hidden in onResume, which runs
            // again when the fragment comes back to the foreground after sharing.
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            AnimationUtils2.rotateAnimation(mShareButton, 360, new AnimationUtils2.AnimationCallback() {
                @Override
                public void onFinish() {
                    try {
                        view.setRotation(0);

                        // The link is built from the app_id string resource, so each app using
                        // this fragment shares its own download page.
                        String mUrl = "https://apps.sharehost.example/app/" + getString(R.string.app_id) + "/download";

                        ShareUtils.shareText(mActivity, mUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    private static void setupQRCodeWriter(final Context mContext, String msg) {
        // With a null context nothing is drawn, yet the calling task still reports success.
        if (mContext != null) {
            try {
                com.google.zxing.qrcode.QRCodeWriter writer = new com.google.zxing.qrcode.QRCodeWriter();
                // The encoded text is the package name, then "/wsi/", then msg, so the task's
                // "test" argument yields the package name followed by "/wsi/test".
                com.google.zxing.common.BitMatrix qrResult = writer.encode(mContext.getPackageName() + "/wsi/" + msg, com.google.zxing.BarcodeFormat.QR_CODE, QR_CODE_SIZE, QR_CODE_SIZE);

                final int mW = qrResult.getWidth();
                final int mH = qrResult.getHeight();

                final Bitmap bmp = Bitmap.createBitmap(mW, mH, Bitmap.Config.RGB_565);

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
        mView = inflater.inflate(R.layout.fragment_voucher_refill_list, container, false);

        try {
            mRecyclerView = mView.findViewById(R.id.recycler_view);
            mQRView = mView.findViewById(R.id.qr_view);
            mQRCode = mView.findViewById(R.id.qr_code);
            mRefreshButton = mView.findViewById(R.id.refresh_button);
            mShareButton = mView.findViewById(R.id.share_button);

            mShareButton.setOnClickListener(mOnShareClickListener);

            mRefreshButton.setOnClickListener(mOnRefreshClickListener);

            mProgressBar = mView.findViewById(R.id.progress_bar);
            mProgressBar.setIndeterminate(true);

            // Uses the scroll-zoom item layout, paired with the zooming layout manager and scroll
            // listener below.
            mAdapter = new VoucherAdapter(mActivity, VoucherAdapter.SCROLL_ZOOM_ITEM, true);

            GNTScrollZoomLayoutManager mLayoutManager = new GNTScrollZoomLayoutManager(getContext(), AppUtils.convertDpToPixel(10));
            mRecyclerView.addOnScrollListener(new ScrollZoomListener());

            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setAdapter(mAdapter);

            ArrayList<Object> mVouchers = new ArrayList<>();

            // Sample vouchers
            for (int i = 0; i < 5; i++) {
                Voucher mV = new Voucher();
                mV.setTitle("Voucher Titel");
                mV.setCreated("2018-05-17T10:57:14+00:00");
                mV.setShortDescription("This is a short description of a voucher");
                mV.setPreviewImage("https://static.example/voucher/preview.jpg");

                mVouchers.add(mV);
            }

            // Clearing before adding keeps the list at exactly the five vouchers, even if this
            // view is created again.
            mAdapter.clear();
            mAdapter.addAll(mVouchers);
            mAdapter.notifyDataSetChanged();

            if (mSettings != null && mHasTopMargin) {
                // The cast only works when the container passed to inflate is a FrameLayout. A
                // null container or another layout type throws into the catch, and then the QR
                // task below is never started.
                FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) mView.getLayoutParams();
                mLayoutParams.topMargin = mSettings.getTopMargin(getContext());
                mView.setLayoutParams(mLayoutParams);
            }

            // Because this runs last inside the try, the initial QR code only appears when all the
            // setup above succeeded.
            QRSetupTask mTask = new QRSetupTask(mActivity);
            mTask.execute("test");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mView;
    }

    @Override public void onResume() {
        super.onResume();

        if (mProgressBar != null) {
            // The check lets this undo only the visible state set by the share click. It switches
            // to INVISIBLE, which keeps the bar's layout space.
            if (mProgressBar.getVisibility() == View.VISIBLE) {
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Runs setupQRCodeWriter off the main thread and then shows or hides the activity's qr_code
     * view depending on the Boolean result.
     */
    static class QRSetupTask extends AsyncTask<String, Void, Boolean> {

        /**
         * A weak reference, so a pending task does not keep a finished activity alive. If the
         * activity has been collected, its later calls throw into their catch blocks.
         */
        private WeakReference<WSBaseActivity> mActivity;

        QRSetupTask(WSBaseActivity mActivity) {
            this.mActivity = new WeakReference<>(mActivity);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String mUrl;

            try {
                mUrl = params[0];

                setupQRCodeWriter(mActivity.get(), mUrl);

                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached only when setupQRCodeWriter itself throws or params is empty, because
            // setupQRCodeWriter catches its own encoding errors.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // If either loading view is missing from the activity's layout, the exception
                // skips the qr_code visibility change below.
                mActivity.get().findViewById(R.id.loading_wheel).setVisibility(View.GONE);
                mActivity.get().findViewById(R.id.loading_message).setVisibility(View.GONE);

                if (result) {
                    mActivity.get().findViewById(R.id.qr_code).setVisibility(View.VISIBLE);
                } else {
                    mActivity.get().findViewById(R.id.qr_code).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

    public void setHasTopMargin(boolean mHasTopMargin) {
        this.mHasTopMargin = mHasTopMargin;
    }
}
