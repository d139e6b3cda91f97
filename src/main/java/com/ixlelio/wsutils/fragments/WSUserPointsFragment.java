/*
 * Shows the user's locally stored point balance and a slide-up redeem panel holding a QR code. On
 * view creation the stored balance is displayed, and a QR code is generated from a Gson-serialised
 * Transaction of type "delete_points" built from the session access token, the stored virtual user
 * key and the app id; the result arrives through mQRCodeCallback. The refresh button fetches the
 * balance with ApiClient.getPoints, shows it and saves it. Between onStart and onStop a local
 * "ws_firebase_action_redeem" broadcast whose points extra is 0 closes the panel, clears the
 * stored points and shows PointsRedeemedPopup.
 */
package com.ixlelio.wsutils.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ColorUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.DialogFactory;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.animation.AnimationUtils2;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.ApiClient;
import com.ixlelio.wsutils.QrCodeGenerator;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.Points;
import com.ixlelio.wsutils.objects.Transaction;
import com.ixlelio.wsutils.popup.PointsRedeemedPopup;
import com.ixlelio.wsutils.session.SessionManager;

public class WSUserPointsFragment extends BaseFragment {
    private static final String TAG = com.ixlelio.wsutils.fragments.WSUserPointsFragment.class.getName();

    private View mView;
    private ScrollView mScrollView;
    private TextView mTitle;
    private Button mRedeemButton;
    private TextView mPointsView;
    private Button mCloseButton;
    private Button mButtonRefresh;
    private View mQRCodeLayout;
    private ImageView mQRCode;
    private TextView mLoadingMessage;
    private TextView mInfoText;
    /**
     * Set through newInstance or setHasTopMargin and read once in onCreateView to add top padding.
     */
    public boolean mHasTopMargin = false;
    private DefaultSettings mSettings;

    /**
     * Shared request state: getKey fills its target fields, getUserPoints reads them, and it is
     * also the accessor for the locally stored balance.
     */
    private Points mPoints = new Points();

    /**
     * On success the QR bitmap is shown and the loading message hidden. On failure the QR code is
     * hidden and an unknown-error message is shown instead. Exceptions in either handler are
     * swallowed.
     */
    private QrCodeGenerator.QrCodeCallback mQRCodeCallback = new QrCodeGenerator.QrCodeCallback() {
        @Override
        public void onSuccess(Bitmap bitmap) {
            try {
                mLoadingMessage.setVisibility(View.GONE);
                mQRCode.setImageBitmap(bitmap);
                mLoadingMessage.setText(AppUtils.getPoliteText(getContext(), R.string.polite_qr_generator_description, R.string.qr_generator_description));
                mQRCode.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onError() {
            try {
                mQRCode.setVisibility(View.GONE);
                mLoadingMessage.setText(R.string.unknown_error);
                mLoadingMessage.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    private BroadcastReceiver mFireBaseRedeemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A missing extra defaults to 0 and is therefore treated as a completed
                // redemption. Any non-zero value is ignored.
                int points = intent.getIntExtra("points", 0);

                if (points == 0) {
                    hideQRCodeLayout();
                    // Clears storage through a fresh Points instance. The no-argument setPoints
                    // then re-reads storage so the view and button alpha follow.
                    new Points().deletePoints(getContext());
                    setPoints();

                    PointsRedeemedPopup.newInstance(mActivity, mView).createPopUpWindow();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Sends the virtual user key and sub-app id that getKey stored on mPoints. Before getKey has
     * run, these are whatever a new Points holds.
     */
    private void getUserPoints() {
        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
        params.put("target_virtual_user_key", mPoints.getTarget_virtual_user_key());
        params.put("target_subapp_id", mPoints.getTarget_subapp_id());

        ApiClient.getPoints(getContext(), params, new RequestManager.VolleyCallback<Points>() {
            @Override
            public void onSuccess(final Points response) {
                // Shows the returned app balance and saves it locally, unless the fragment is no
                // longer added.
                setPoints(response);
            }

            @Override
            public void onError(VolleyError e) {
                if (e != null)
                    GntLog.e(TAG, e);
            }
        });
    }

    /**
     * With no network, a toast is shown and both the QR code and the loading message are hidden,
     * although the message text is updated.
     */
    private void getQRCode() {
        if (AppUtils.isNetworkAvailable(getContext())) {
            getKey();
        } else {
            ToastUtils.showToast(mActivity, R.string.qr_generator_no_network_connection);
            mLoadingMessage.setText(R.string.qr_generator_no_network_connection);
            mQRCode.setVisibility(View.GONE);
            mLoadingMessage.setVisibility(View.GONE);
        }
    }

    private void getKey() {
        mPoints.setTarget_access_token(SessionManager.getInstance().getAccessToken());
        // The user key falls back to an empty string when nothing is stored under
        // "virtual_user_key".
        String userKey = mActivity.getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE).getString("virtual_user_key", "");
        mPoints.setTarget_virtual_user_key(userKey);
        mPoints.setTarget_subapp_id(App.readAppID(getContext()));
        mPoints.setType("delete_points");

        // All target fields must be set on mPoints before serialising, because the whole
        // Transaction JSON becomes the QR payload.
        Transaction transaction = new Transaction();
        transaction.setPoints(mPoints);

        Gson gson = new Gson();
        String key = gson.toJson(transaction);

        // The generator reports only through mQRCodeCallback, and the instance itself is not kept.
        new QrCodeGenerator(mActivity, key, mQRCodeCallback);
    }

    /**
     * Without settings, returns a black-to-transparent fade from bottom to top. With settings, the
     * colour is the theme background, overridden to the dark primary colour for DARK or the
     * text/icons colour for LIGHT. The four stops sit at 0, 1/3, 2/3 and 1 of the height: the
     * bottom third is solid, the middle third eases to 0.9 alpha, and the top third fades to
     * transparent.
     */
    private GradientDrawable getGradient() {
        GradientDrawable mGD = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Color.BLACK, Color.TRANSPARENT});

        if (mSettings != null) {
            DefaultSettings.ColorScheme colorScheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
            DefaultSettings.AppColors appColors = mSettings.getSettings().getStyle().getColors();
            int color = ThemeUtils.getBackgroundColor(getContext());

            if (colorScheme.equals(DefaultSettings.ColorScheme.DARK))
                color = appColors.getDark_primary_color();
            else if (colorScheme.equals(DefaultSettings.ColorScheme.LIGHT))
                color = appColors.getText_icons_color();

            mGD = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{color, color, ColorUtils.adjustAlpha(color, 0.9f), Color.TRANSPARENT});
        }

        return mGD;
    }

    private void showQRCodeLayout() {
        // With a zero stored balance only a dialog is shown, and the panel stays hidden.
        if (mPoints.getPoints(getContext()) == 0) {
            showNoPointsDialog();
            return;
        }

        // Stays disabled until hideQRCodeLayout re-enables it, so the panel cannot be opened
        // twice.
        mRedeemButton.setEnabled(false);

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    // The panel becomes visible only once the slide-up ends, so it is not shown in
                    // its final spot during the slide.
                    mQRCodeLayout.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Dims the content behind the panel to 0.1 alpha over the same duration as the slide.
        // fillAfter keeps it dim after the animation ends.
        AlphaAnimation alpha = new AlphaAnimation(1f, 0.1f);
        alpha.setFillAfter(true);
        alpha.setDuration(animation.getDuration());

        mScrollView.startAnimation(alpha);
        mView.findViewById(R.id.bottom_layout).startAnimation(alpha);
        mQRCodeLayout.startAnimation(animation);
    }

    private void hideQRCodeLayout() {
        mRedeemButton.setEnabled(true);

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Disabled while sliding down so the close action cannot restart the animation
                // mid-way.
                if (mCloseButton != null)
                    mCloseButton.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    // INVISIBLE rather than GONE keeps the panel's space in the layout.
                    mQRCodeLayout.setVisibility(View.INVISIBLE);
                    mCloseButton.setEnabled(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Reverses the dimming, returning the background content from 0.1 to full alpha alongside
        // the slide-down.
        AlphaAnimation alpha = new AlphaAnimation(0.1f, 1f);
        alpha.setDuration(animation.getDuration());
        alpha.setFillAfter(true);

        mScrollView.startAnimation(alpha);
        mView.findViewById(R.id.bottom_layout).startAnimation(alpha);
        mQRCodeLayout.startAnimation(animation);
    }

    private void showNoPointsDialog() {
        String description = AppUtils.getPoliteText(getContext(), R.string.polite_no_points_dialog, R.string.no_points_dialog);
        DialogFactory.createOKDialog(mActivity, description, new DialogFactory.DialogClickListener() {
            @Override
            public void onPositiveClick(androidx.appcompat.app.AlertDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick(androidx.appcompat.app.AlertDialog dialog) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Displays and persists the server's app balance. It does not touch the redeem button's alpha.
     */
    private void setPoints(final Points points) {
        if (!isAdded())
            return;

        mPointsView.setText(String.valueOf(points.getApp()));
        mPoints.savePoints(getContext(), points.getApp());
    }

    /**
     * Reads the stored balance for display. At zero the redeem button is faded to 0.7 alpha but
     * stays clickable, because showQRCodeLayout answers a zero balance with a dialog.
     */
    private void setPoints() {
        try {
            mPointsView.setText(String.valueOf(mPoints.getPoints(getContext())));

            if (mPoints.getPoints(getContext()) == 0)
                mRedeemButton.setAlpha(0.7f);
            else
                mRedeemButton.setAlpha(1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public WSUserPointsFragment() {
    }

    /**
     * The flag is stored on the instance field, not in fragment arguments.
     */
    public static WSUserPointsFragment newInstance(boolean hasTopMargin) {
        WSUserPointsFragment fragment = new WSUserPointsFragment();
        fragment.setHasTopMargin(hasTopMargin);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSettings = DefaultSettings.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_user_points, container, false);

        try {
            String title;

            mScrollView = mView.findViewById(R.id.scroll_view);

            mRedeemButton = mView.findViewById(R.id.redeem_button);
            mRedeemButton.setOnClickListener(v -> showQRCodeLayout());

            mTitle = mView.findViewById(R.id.title);
            title = AppUtils.getPoliteText(getContext(), R.string.polite_user_points_title, R.string.user_points_title);
            mTitle.setText(title);

            mPointsView = mView.findViewById(R.id.points);
            setPoints();

            mCloseButton = mView.findViewById(R.id.close_button);
            mCloseButton.setOnClickListener(v -> hideQRCodeLayout());

            mButtonRefresh = mView.findViewById(R.id.button_refresh);
            mButtonRefresh.setOnClickListener(v -> {
                AnimationUtils2.rotateAnimation(mButtonRefresh, 180, () -> {
                    if (v != null)
                        v.setRotation(0);

                    getUserPoints();
                });
            });

            mQRCodeLayout = mView.findViewById(R.id.qr_code_layout);
            mQRCode = mView.findViewById(R.id.qr_code);
            mLoadingMessage = mView.findViewById(R.id.loading_message);
            mInfoText = mView.findViewById(R.id.info_text);

            // mSettings is dereferenced here without the null check used further down.
            if (mHasTopMargin)
                mView.setPadding(0, mSettings.getTopMargin(getContext()), 0, 0);

            // Runs on each view creation, so every new view produces a fresh QR code.
            getQRCode();

            if (mSettings != null) {
                DefaultSettings.ColorScheme colorScheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
                DefaultSettings.AppColors appColors = mSettings.getSettings().getStyle().getColors();

                if (colorScheme.equals(DefaultSettings.ColorScheme.WHITE) || colorScheme.equals(DefaultSettings.ColorScheme.LIGHT)) {
                    // mutate() gives this view its own copy, so changing the stroke does not alter
                    // other users of button_background.
                    GradientDrawable mGD = (GradientDrawable) androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.button_background, null);

                    if (mGD != null) {
                        mGD = (GradientDrawable) mGD.mutate();
                        // Screen density times 1.0 is a 1dp stroke in pixels; at density 3 that is
                        // a 3px outline in the primary colour.
                        mGD.setStroke((int) (AppUtils.getScreenDensity(getResources()) * 1.0f), appColors.getPrimary_color());
                        View layout = mView.findViewById(R.id.points_layout);
                        layout.setBackground(mGD);

                        // 20dp vertical and 40dp horizontal padding inside the outlined points
                        // box, converted to pixels.
                        int vertical = AppUtils.convertDpToPixel(20);
                        int horizontal = AppUtils.convertDpToPixel(40);

                        layout.setPadding(horizontal, vertical, horizontal, vertical);
                    }

                }
            }

            mView.findViewById(R.id.bottom_layout).setBackground(getGradient());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered only while started, so redeem broadcasts sent while the fragment is stopped
        // are not received.
        registerFireBaseReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();

        unregisterFireBaseReceiver();
    }

    /**
     * Listens only on the local broadcast bus, for the "ws_firebase_action_redeem" action.
     */
    private void registerFireBaseReceiver() {
        IntentFilter intentFilter = new IntentFilter("ws_firebase_action_redeem");

        try {
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(mFireBaseRedeemReceiver, intentFilter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void unregisterFireBaseReceiver() {
        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mFireBaseRedeemReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Must be called before onCreateView to take effect, because the padding is applied only
     * there.
     */
    public void setHasTopMargin(boolean hasTopMargin) {
        this.mHasTopMargin = hasTopMargin;
    }
}
