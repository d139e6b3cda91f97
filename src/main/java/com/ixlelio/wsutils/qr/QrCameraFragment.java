/*
 * Base fragment that runs a QR-only camera preview for subclasses, which supply the views and
 * react to detected codes. onCreate either builds the camera source on a background AsyncTask or
 * asks for the camera permission, and onRequestPermissionsResult resumes that path or shows a
 * refusal dialog. When the task ends, it starts the preview, shows the overlay and reveals the
 * preview; onResume restarts, onPause stops and onDestroy releases the preview. Detections reach
 * onDetectedQrCode through the tracker factory and are empty here. mPreview, mQROverlay and
 * mEmptyView are never assigned in this class, so a subclass must set them in its view.
 */
package com.ixlelio.wsutils.qr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.gms.vision.MultiProcessor;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.DialogFactory;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.R;
import com.ixlelio.gntutils.Rotate3dAnimation;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.animation.AnimationUtils2;
import com.ixlelio.gntutils.camera.qrcode.qrcode.barcode.BarcodeTracker;
import com.ixlelio.gntutils.camera.qrcode.qrcode.barcode.BarcodeTrackerFactory;
import com.ixlelio.gntutils.camera.qrcode.qrcode.camera.CameraSource;
import com.ixlelio.gntutils.camera.qrcode.qrcode.camera.GNTCameraSourcePreview;
import com.ixlelio.gntutils.permission.PermissionHelper;
import com.ixlelio.wsutils.base.BaseFragment;

import java.io.IOException;

public class QrCameraFragment extends BaseFragment implements BarcodeTracker.OnQrCodeDetectedListener {
    private static final String TAG = "com.ixlelio.wsutils.g.b";
    /**
     * Request code passed to the Play services error dialog in startCameraSource.
     */
    protected static final int RC_HANDLE_GMS = 9001;
    /**
     * Milliseconds; QrRedeemFragment waits this long before hiding its error layout.
     */
    protected static final long DELAY = 1500L;
    protected GNTCameraSourcePreview mPreview;
    protected RelativeLayout mQROverlay;
    protected TextView mEmptyView;
    protected AppCompatActivity mActivity;

    protected DefaultSettings mSettings;
    protected CameraSource mCameraSource;
    /**
     * Set true in onCreate and by resolveError; subclasses clear it while a scanned code is being
     * processed.
     */
    protected boolean mIsScanning = false;
    protected View mErrorLayout;
    /**
     * Both feed every createCameraSource call and nothing here changes them, so continuous
     * autofocus is on and the torch is off.
     */
    private boolean mAutoFocus = true, mUseFlash = false;
    /**
     * Starts on the back camera and changes only through setFacing.
     */
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;

    private void createCameraInThread() {
        // Builds the camera source off the UI thread; CameraSetupTask.onPostExecute then starts it
        // on the UI thread.
        new CameraSetupTask().execute();
    }

    @SuppressLint("InlinedApi")
    private void createCameraSource(boolean autoFocus, boolean useFlash) {
        Context context = getContext();

        // A barcode detector is created; its detection results are reported back to this fragment.
        BarcodeDetector detector = new BarcodeDetector.Builder(context).setBarcodeFormats(com.google.android.gms.vision.barcode.Barcode.QR_CODE).build();
        // The MultiProcessor makes one tracker per detected barcode through the factory, which is
        // given this fragment as its OnQrCodeDetectedListener.
        detector.setProcessor(new MultiProcessor.Builder<>(new BarcodeTrackerFactory(getContext(), this)).build());

        // A detector that is not operational only causes a warning and a possible toast; the
        // camera source is still built below.
        if (!detector.isOperational()) {
            GntLog.warning(TAG, "Detector dependencies are not yet available.");

            // Check for low storage.
            IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Registering a null receiver returns the current sticky storage-low broadcast, so a
            // non-null result means storage is low now.
            boolean hasLowStorage = getContext().registerReceiver(null, lowStorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(getContext(), R.string.low_storage_error, Toast.LENGTH_LONG).show();
                GntLog.warning(TAG, getString(R.string.low_storage_error));
            }
        }

        // Creates the camera with the screen size as requested preview size.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mCameraSource = new CameraSource.Builder(getContext(), detector)
				.setFacing(mFacing)
				.setRequestedPreviewSize(metrics.widthPixels, metrics.heightPixels)
				.setRequestedFps(24.0f)
				.setFocusMode(autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null)
				.setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null)
				.build();
    }

	private int getFacing() {
		return mFacing;
	}

	/**
	 * Picking the current facing returns early so the camera is not restarted for nothing.
	 */
	private void setFacing(int facing) {
		if (mFacing == facing) {
			return;
		}
		mFacing = facing;
		stop();
		// Unlike onCreate, the source is rebuilt here on the calling thread, between a stop and a
		// start of the preview.
		createCameraSource(mAutoFocus, mUseFlash);
		start();
	}

	protected void changeCamera() {
		// Toggles the facing: back becomes front and front becomes back; the camera restarts
		// before the flip animation begins.
		setFacing(getFacing() == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
		switchLayouts();
	}

	/**
	 * Does nothing while detached. Missing Play services only shows a dialog, if the user can resolve
	 * the error, and a start is still attempted. After an IOException the source is released and
	 * nulled, so later starts skip until it is rebuilt.
	 */
	private void startCameraSource() {
        // Does nothing while detached, since the Play services check and the preview both need a
        // live context.
        if (!isAdded() || getContext() == null) {
            return;
        }
        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(getContext());
        // The dialog does not block; the start below is still attempted when Play services are
        // missing.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance()
                            .getErrorDialog((Activity) getContext(), code, RC_HANDLE_GMS);
            if (dlg != null) dlg.show();
        }

        if (mCameraSource != null) {
            try {
                mPreview.start(mCameraSource);
                // The tap listener is set again on every start; a tap cancels the current
                // autofocus.
                mPreview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCameraSource != null) {
                            mCameraSource.cancelAutoFocus();
                        }
                    }
                });
            } catch (IOException e) {
                GntLog.error(TAG, "Unable to start camera source.", e);
                mCameraSource.release();
                mCameraSource = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be an AppCompatActivity, or this cast throws.
		mActivity = ((AppCompatActivity) getActivity());
		mIsScanning = true;
		mSettings = DefaultSettings.getInstance();
		// Check for the camera permission before accessing the camera.  If the
		// permission is not granted yet, request permission.
		if (PermissionHelper.isPermissionGranted(mActivity, PermissionHelper.CAMERA_PERMISSION)) {
			// onResume may run before the task ends and find mCameraSource still null; in that
			// case onPostExecute performs the start.
			createCameraInThread();
		} else {
			PermissionHelper.requestPermission(mActivity, PermissionHelper.CAMERA_PERMISSION);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts the preview on every resume, after the stop done in onPause.
		startCameraSource();
	}

	/**
	 * Stops the camera.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mPreview != null) {
			// Only stops the preview; the source is kept so onResume can start it again.
			mPreview.stop();
		}
	}

	/**
	 * Releases the camera preview.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mPreview != null) {
			mPreview.release();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       @NonNull String[] permissions,
	                                       @NonNull int[] grantResults) {
		// Results for other request codes go to the default handling.
		if (requestCode != PermissionHelper.CAMERA_PERMISSION) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		// An empty result array, as when the request is interrupted, counts as a denial.
		if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			GntLog.debug(TAG, "Camera permission granted - initialize the camera source");
			// we have permission, so create the camerasource
			createCameraInThread();
			// mEmptyView is used without a null check, so the subclass must have set it by the
			// time the answer arrives.
			mEmptyView.setVisibility(View.GONE);
			if (mQROverlay != null) {
				if (mQROverlay.getVisibility() == View.GONE) {
					mQROverlay.setVisibility(View.VISIBLE);
				}
			}
			return;
		}

		GntLog.error(TAG, "Permission not granted: results len = " + grantResults.length +
		                  " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));
		// Confirming the dialog turns the empty view into an underlined prompt that asks for the
		// permission again when tapped; cancelling only closes the dialog.
		DialogFactory.createOKDialog(mActivity, AppUtils.getPoliteText(getContext(), R.string.polite_no_camera_permission, R.string.no_camera_permission), new DialogFactory.DialogClickListener() {
			@Override
			public void onPositiveClick(AlertDialog dialog) {
				dialog.dismiss();
				mEmptyView.setText(AppUtils.getPoliteText(getContext(), R.string.polite_no_camera_permission, R.string.no_camera_permission));
				mEmptyView.setPaintFlags(mEmptyView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				mEmptyView.setVisibility(View.VISIBLE);
				mEmptyView.setOnClickListener(v -> PermissionHelper.requestPermission(mActivity, PermissionHelper.CAMERA_PERMISSION));
				try {
					// Guarded because the overlay or the preview may not have been set by the
					// subclass.
					mQROverlay.setVisibility(View.GONE);
					mPreview.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNegativeClick(AlertDialog dialog) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Logs the server body as UTF-8; a missing network response throws inside the try and is
	 * caught, and scanning is enabled again in either case.
	 */
	protected void resolveError(VolleyError error) {
		try {
			String errorData = new String(error.networkResponse.data, "UTF-8");
			GntLog.error(TAG, errorData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mIsScanning = true;
	}

	@Override
	public void onDetectedQrCode(Barcode barcode) {
	}

	/**
	 * stop and start are the public hooks that setFacing uses to restart the preview.
	 */
	public void stop() {
		if (mPreview != null) {
			mPreview.stop();
		}
	}

    public void start() {
        startCameraSource();
    }

    /**
     * The result is true when createCameraSource completed without throwing, false otherwise.
     */
    final class CameraSetupTask extends AsyncTask<Void, Boolean, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                createCameraSource(mAutoFocus, mUseFlash);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                startCameraSource();
				// The overlay is set visible without a null check, so it must be set by the time
				// the task ends.
				mQROverlay.setVisibility(View.VISIBLE);
				AnimationUtils2.enterReveal(mPreview, AnimationUtils2.ANIM_DEFAULT);
            } else {
                // The error toast is skipped when the fragment has lost its context.
                if (getContext() != null) {
                    ToastUtils.showToast(getContext(), AppUtils.getPoliteText(getContext(),
                            R.string.polite_default_error_message,
                            R.string.default_error_message), Toast.LENGTH_LONG);
                }
            }
        }
    }

	/**
	 * First half of a card-style flip: the preview is hidden and turned from 0 to 90 degrees over
	 * 250 ms about its center at depth 310, for example about 540,960 for a 1080 by 1920 preview.
	 */
	private void switchLayouts() {
		if (mPreview != null) {
			mPreview.setVisibility(View.INVISIBLE);
			// Find the center of the container
			final float centerX = mPreview.getWidth() / 2.0f;
			final float centerY = mPreview.getHeight() / 2.0f;

			// Create a new 3D rotation with the supplied parameter
			// The animation listener is used to trigger the next animation
			final Rotate3dAnimation rotation = new Rotate3dAnimation(0, 90, centerX, centerY, 310.0f, true);
			rotation.setDuration(250);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new AccelerateInterpolator());
			rotation.setAnimationListener(new PreviewRevealListener());

			mPreview.startAnimation(rotation);
		}
	}

	/**
	 * Runs the second half of the flip when the first rotation ends.
	 */
	final class PreviewRevealListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation pAnimation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (mPreview != null) {
				// Posting queues the work to run after the current end callback returns; the
				// preview is shown again and turned from 270 to 360 degrees over 300 ms, which
				// completes the flip.
				mPreview.post(() -> {
					mPreview.setVisibility(View.VISIBLE);
					// Post the next animation to the container
					final float centerX = mPreview.getWidth() / 2.0f;
					final float centerY = mPreview.getHeight() / 2.0f;
					final Rotate3dAnimation rotation = new Rotate3dAnimation(270, 360, centerX, centerY, 310.0f, false);
					rotation.setDuration(300);
					rotation.setFillAfter(true);
					rotation.setInterpolator(new DecelerateInterpolator());
					mPreview.startAnimation(rotation);
				});
			}
		}

		@Override
		public void onAnimationRepeat(Animation pAnimation) {
		}
	}
}
