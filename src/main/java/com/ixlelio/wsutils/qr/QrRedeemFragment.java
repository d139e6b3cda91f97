/*
 * Subclass of QrCameraFragment that supplies the scanner layout, wires the camera switch and
 * decides what each scanned code does. With an active session, a code whose text contains "points"
 * is parsed as a Transaction, sent to the points endpoint and opened in a detail screen; any other
 * code briefly shows an error layout while scanning is enabled. Without a session, the code text
 * is checked by UrlPatternChecker and, when accepted, used as a subscription key. mIsScanning is
 * cleared during a points request and set again by the callbacks, while checkSession swaps the
 * footer and login button on login and logout.
 */
package com.ixlelio.wsutils.qr;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.VolleyError;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.gson.Gson;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.animation.AnimationUtils2;
import com.ixlelio.gntutils.camera.qrcode.qrcode.barcode.BarcodeTracker;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.ApiClient;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.branding.BrandingUtils;
import com.ixlelio.wsutils.consent.DeepLinkHandler;
import com.ixlelio.wsutils.consent.UrlPatternChecker;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.Points;
import com.ixlelio.wsutils.objects.Transaction;
import com.ixlelio.wsutils.session.SessionManager;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;

public class QrRedeemFragment extends QrCameraFragment implements BarcodeTracker.OnQrCodeDetectedListener {
	private static final String TAG = "com.ixlelio.wsutils.g.a";
	private View mLoginLayout, mLoginButton;
	protected boolean mHasTopMargin = false;
	private View mView;
	protected ImageView mCamSwitch;
	/**
	 * A tap rebuilds the camera with the opposite facing, plays the preview flip and flips the
	 * icon.
	 */
	protected View.OnClickListener mOnCamSwitchClickListener = v -> {
		changeCamera();
		AnimationUtils2.flipAnimation(mCamSwitch, null);
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_qr_redeem, container, false);
		try {
			// Sets the base-class views, such as the overlay, empty view and preview, that the
			// camera task and the permission handling rely on.
			mQROverlay = mView.findViewById(R.id.qr_overlay);
			mEmptyView = mView.findViewById(R.id.empty_view);
			mLoginButton = mView.findViewById(R.id.login_button);
			mLoginButton.setOnClickListener(v -> WSLoginActivity.launch(mActivity));
			mLoginLayout = mView.findViewById(R.id.login_button_layout);
			mErrorLayout = mView.findViewById(R.id.error_layout);
			ImageView errorIcon = mView.findViewById(R.id.response_icon_error);
			Picasso.get().load(R.drawable.ic_icon_error).into(errorIcon, null);
			mCamSwitch = mView.findViewById(R.id.cam_switch);
            mCamSwitch.setOnClickListener(mOnCamSwitchClickListener);
            Drawable switchDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_switch_camera, null);
            mCamSwitch.setImageDrawable(switchDrawable);
			if (mHasTopMargin) {
				// Top padding from the settings is applied only when newInstance asked for it.
				mView.setPadding(0, mSettings.getTopMargin(getContext()), 0, 0);
			}
			try {
				mPreview = mView.findViewById(R.id.preview);
				// Above KitKat the overlay and preview start invisible and are shown by the camera
				// task's reveal; on older versions they are visible at once.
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
			// Sets the footer and login button for the session state at inflation time.
			checkSession();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mView;
	}

	@Override
	public void onDetectedQrCode(Barcode barcode) {
		if (barcode != null) {
			if (SessionManager.getInstance().isSessionActive()) {
				// A plain substring test; a points code is handled whatever the value of
				// mIsScanning, and it disables scanning until the request ends.
				if (barcode.displayValue.contains("points")) {
					mIsScanning = false;
					getPoints(barcode);
				} else {
					if (mIsScanning) {
						if (mActivity != null) {
							// The UI changes are posted with runOnUiThread; the error layout is
							// shown and then hidden by an exit reveal after DELAY, 1500 ms.
							mActivity.runOnUiThread(() -> {
                                mErrorLayout.setVisibility(View.VISIBLE);
                                new Handler().postDelayed(() -> {
                                    if (mErrorLayout != null) {
                                        AnimationUtils2.exitReveal(mErrorLayout);
                                    }
                                }, QrCameraFragment.DELAY);
                            });
						}
						mIsScanning = true;
					}
				}
			} else {
				// Without a session, the text is checked first; only on success is it used to
				// subscribe, and a cancel does nothing.
				new UrlPatternChecker(mActivity, barcode.displayValue, new UrlPatternChecker.ResultCallback() {
					@Override
					public void onSuccess() {
						subscribe(barcode);
					}

					@Override
					public void onCancel() {
					}
				});
			}
		}
	}

	private void subscribe(Barcode barcode) {
		ArrayMap<String, String> params = new ArrayMap<>();
		// The app ID and a key taken from the code text are sent with an empty parameter map.
		String appID = App.readAppID(getContext());
		String key = BrandingUtils.getKey(barcode.displayValue);
		ApiClient.subscribe(getContext(), appID, key, params, new RequestManager.VolleyCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					// Failures while handling the deep link are caught, so scanning is always
					// enabled again.
					new DeepLinkHandler(mActivity, result, mView);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mIsScanning = true;
			}

			@Override
			public void onError(VolleyError error) {
				GntLog.error(TAG, error);
				// mIsScanning is set again only when the error carries a network response.
				if (error != null && error.networkResponse != null) {
					try {
						String errorData = new String(error.networkResponse.data, "UTF-8");
						GntLog.error(errorData);
						if (!errorData.isEmpty()) {
							String errorMessage = "";
							// Only these two server messages produce a toast; any other error body
							// stays silent.
							if (errorData.contains("Key invalid or allready used.") ||
								errorData.contains("Missing arguments.")) {
								errorMessage = getString(R.string.invalid_qr_subscription_key);
							}
							if (!errorMessage.isEmpty()) {
								ToastUtils.showToast(mActivity, errorMessage);
							}
						}
					} catch (UnsupportedEncodingException e) {
					}
					mIsScanning = true;
				}
			}
		});
	}

	@Override
	public void onLoggedIn() {
		checkSession();
	}

	@Override
	public void onLoggedOut() {
		checkSession();
	}

	private void checkSession() {
		// An active session shows the scanning hint at 16sp and hides the login button; otherwise,
		// if the login layout exists, the login prompt is shown at 22sp. mView must already be
		// inflated when this runs.
		if (SessionManager.getInstance().isSessionActive()) {
			((TextView) mView.findViewById(R.id.footer_text)).setText(R.string.qr_code_info);
			((TextView) mView.findViewById(R.id.footer_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			if (mLoginLayout != null) {
				mLoginLayout.setVisibility(View.GONE);
			}
		} else {
			if (mLoginLayout != null) {
				((TextView) mView.findViewById(R.id.footer_text)).setText(R.string.login_qr);
				((TextView) mView.findViewById(R.id.footer_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

				mLoginLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	private void getPoints(Barcode barcode) {
		Transaction transaction = null;
		if (barcode != null) {
			try {
				Gson gson = new Gson();
				// Bad JSON leaves the transaction null, and an empty Points object is used in its
				// place.
				transaction = gson.fromJson(barcode.displayValue, Transaction.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Points points = transaction == null ? new Points() : transaction.getPoints();
			GntLog.info(TAG, "Current points data: " + points);
			ArrayMap<String, String> params = new ArrayMap<>();
			// The target user key and sub-app ID from the parsed code are the only request
			// parameters.
			params.put("target_virtual_user_key", points.getTarget_virtual_user_key());
			params.put("target_subapp_id", points.getTarget_subapp_id());
			ApiClient.getPoints(getContext(), params, new RequestManager.VolleyCallback<Points>() {
				@Override
				public void onSuccess(Points newPoints) {
					if (newPoints != null) {
						GntLog.info(TAG, newPoints.toString());
						// A delete_points code takes the app from the response, a post_points code
						// takes the interaction, and any other type is passed on unchanged.
						if (points.getType().equals("delete_points")) {
							points.setApp(newPoints.getApp());
						} else if (points.getType().equals("post_points")) {
							points.setInteraction(newPoints.getInteraction());
						}
						WSFragmentActivity.launchPointsHandlerRedeemDetail(mActivity, points);
						// A null response leaves mIsScanning false, so later points codes still go
						// through but the error layout stays off.
						mIsScanning = true;
					}
				}

				@Override
				public void onError(VolleyError error) {
					// resolveError logs the body and enables scanning again.
					resolveError(error);
				}
			});
		}
	}

	public void setHasTopMargin(boolean hasTopMargin) {
		mHasTopMargin = hasTopMargin;
	}

	/**
	 * The margin flag is stored now and applied as padding in onCreateView.
	 */
	public static QrRedeemFragment newInstance(boolean marginTop) {
		QrRedeemFragment fragment = new QrRedeemFragment();
		fragment.setHasTopMargin(marginTop);
		return fragment;
	}
}
