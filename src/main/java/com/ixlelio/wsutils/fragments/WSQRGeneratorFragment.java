/*
 * Fetches an invitation key from the server, shows it as a QR code and lets the user share an
 * invitation link built from the same key. onCreateView binds the views and calls getQRCode, which
 * checks the network and calls getKey; a good response wires the invitation button and starts
 * QrCodeGenerator, whose result arrives in mQRCodeCallback, while failed or empty responses go to
 * handleError. The redeem receiver is registered in onStart and removed in onStop, and each
 * broadcast reloads the code. mProgressBar is shown by either share click and hidden again in
 * onResume.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ShareUtils;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.widgets.GNTButton;
import com.ixlelio.gntutils.widgets.GNTProgressBar;
import com.ixlelio.gntutils.widgets.GNTProgressWheel;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.QrCodeGenerator;
import com.ixlelio.wsutils.ApiClient;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.popup.SuccessPopup;
import com.ixlelio.wsutils.objects.App;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a QR code that encodes an invitation key fetched from ApiClient, and a share button
 * that sends an invitation link for the same key. A redeem broadcast received between onStart and
 * onStop triggers a reload.
 */
public class WSQRGeneratorFragment extends BaseFragment {
    /**
     * Used only when logging the server body of a 404 response.
     */
    private static final String TAG = WSQRGeneratorFragment.class.getCanonicalName();

    private View mView;
    /**
     * Set through newInstance before the view exists and read once in onCreateView.
     */
    private boolean mHasTopMargin = false;

    private ImageView mQRCode;
    private View mQRView;
    private View mErrorOverlay;
    private GNTProgressWheel mLoadingWheel;
    private TextView mLoadingMessage;
    private TextView mDescription;
    private TextView mErrorDescription;
    private GNTButton mRefreshButton;
    private GNTButton mShareButton;
    private GNTButton mShareInvitationButton;
    private GNTProgressBar mProgressBar;

    private DefaultSettings mSettings;
    /**
     * Filled from the "linkprefix" field of each key response; if a response has a key but no
     * prefix, the value from the last good response stays.
     */
    private String mLinkPrefix = "";

    /**
     * Receives the rendered bitmap or a failure from QrCodeGenerator; each branch hides the
     * loading views, and any exception from a view that is not bound is caught and printed.
     */
    private QrCodeGenerator.QrCodeCallback mQRCodeCallback = new QrCodeGenerator.QrCodeCallback () {
        @Override
        public void onError (){

            try {
                mLoadingWheel.setVisibility(View.GONE);
                mLoadingMessage.setVisibility(View.GONE);
                mQRCode.setVisibility(View.GONE);
                // A failed render shows the generic error in the normal description, not in the
                // error overlay that handleError uses.
                mDescription.setText (R.string.unknown_error);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onSuccess(Bitmap qrCode) {
            try {
                mLoadingWheel.setVisibility (View.GONE);
                mLoadingMessage.setVisibility(View.GONE);
                mQRCode.setImageBitmap (qrCode);
                mDescription.setText (AppUtils.getPoliteText(getContext(), R.string.polite_qr_generator_description, R.string.qr_generator_description));
                mQRCode.setVisibility (View.VISIBLE);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    };


    /**
     * Shares only the plain download link, with no invitation key, so it still works after
     * handleError has removed the other listeners.
     */
    private View.OnClickListener mOnShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // getQRCode runs in onCreateView before mProgressBar is looked up, so early callbacks
            // can run while this is still null.
            if (mProgressBar != null) {
                // Stays visible while the share sheet is open; onResume hides it again when the
                // user comes back.
                mProgressBar.setVisibility(View.VISIBLE);
            }

            String appLink = "https://apps.vendor.example/app/" + getString(R.string.app_id) + "/download";
            ShareUtils.shareText(mActivity, appLink);
        }
    };


    private View.OnClickListener mOnRefreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Puts the screen back into its loading state before asking for a new key.
            mQRCode.setVisibility(View.GONE);
            mLoadingWheel.setVisibility(View.VISIBLE);
            mLoadingMessage.setVisibility(View.VISIBLE);
            getQRCode ();
        }
    };

    // A redeemed invitation shows a popup and reloads a fresh QR code
    private BroadcastReceiver mFireBaseRedeemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SuccessPopup.newInstance(mActivity, mView).createPopUpWindow();
            mQRCode.setVisibility(View.GONE);
            mLoadingWheel.setVisibility(View.VISIBLE);
            mLoadingMessage.setVisibility(View.VISIBLE);
            getQRCode ();
        }
    };

    /**
     * Without a network the request is never sent and the no-connection text replaces the QR code;
     * otherwise getKey sets the views when the answer arrives.
     */
    private void getQRCode (){
        if (AppUtils.isNetworkAvailable (getContext ())) {
            getKey ();
        } else {
            mLoadingWheel.setVisibility(View.GONE);
            mDescription.setText(R.string.qr_generator_no_network_connection);
            mQRCode.setVisibility (View.GONE);
            mLoadingMessage.setVisibility(View.GONE);
        }
    }

    // Requests an invitation key and renders it as a QR code
    private void getKey (){
        String appId = App.readAppID(getContext());
        ApiClient.getInvitationKey (getContext(), appId,new RequestManager.VolleyCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // A screen left before the answer has no context for the texts below
                if (!isAdded()) return;
                // Stays empty if the body is not JSON or has no "key", which sends the flow to
                // handleError below.
                String invitation_key = "";
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    invitation_key = jsonObject.getString ("key");
                    // Read after the key, so a missing prefix throws only after the key is already
                    // set and the QR code is still built.
                    mLinkPrefix = jsonObject.getString ("linkprefix");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if ( invitation_key.isEmpty()) {
                    String error = getString(R.string.unknown_error);
                    handleError(error);
                } else {

                    setInviteShareButton (invitation_key);
                    // For key "abc" the encoded value is the package name followed by "/wsi/abc".
                    String qrCodeValue = mActivity.getPackageName() + "/wsi/" + invitation_key;
                    new QrCodeGenerator (mActivity, qrCodeValue, mQRCodeCallback);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Set to the generic text first so that any exception before the body is decoded,
                // such as a missing networkResponse, reaches the final handleError with that text.
                String errorMessage = "";
                try {
                    errorMessage = getString(R.string.unknown_error);
                    int responseCode = error.networkResponse.statusCode;
                    errorMessage = new String(error.networkResponse.data, "UTF-8");
                    if (!errorMessage.isEmpty()){
                        // 403 and other codes show the server's "error" field via getError; 404
                        // logs the raw body and shows only the generic text.
                        switch (responseCode) {
                            case HttpURLConnection.HTTP_FORBIDDEN:
                                handleError(getError (errorMessage));
                                break;
                            case HttpURLConnection.HTTP_NOT_FOUND:
                                GntLog.error (TAG,errorMessage);
                                errorMessage = getString(R.string.unknown_error);
                                handleError(errorMessage);
                                break;
                            default:
                                handleError(getError (errorMessage));
                                break;
                        }
                    }
                    // A decoded body returns here, so the handleError call at the end runs only
                    // after an exception.
                    return;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handleError(errorMessage);
            }
        });
    }

    /**
     * Captures this key in a new listener, replacing the one set for the previous key.
     */
    private void setInviteShareButton (final String key){
        mShareInvitationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }

                String appLink = "https://apps.vendor.example/app/" + getString(R.string.app_id) + "/download";
                // With prefix "p/" and key "abc" the shared link is "p/wsi/abc/", placed with the
                // download link into the instruction text.
                String invitationLink = mLinkPrefix + "wsi/" + key + "/";
                String shareMessage = getString (R.string.invitation_link_instruction, appLink, invitationLink);
                ShareUtils.shareText(getActivity(), shareMessage,
                        getString (R.string.instructions_title),
                        getString (R.string.instructions_subject));
                // Requests a new key right after sharing, so the QR code shown and the next share
                // use a fresh key.
                getQRCode ();
            }
        });
    }

    /**
     * Switches to the error state: message in the overlay, a forbidden icon in the QR image, and
     * adjusted layout rules.
     */
    private void handleError(String message) {
        AppUtils.setText (mErrorDescription, message);
        mLoadingWheel.setVisibility(View.GONE);
        mLoadingMessage.setVisibility(View.GONE);
        mErrorOverlay.setVisibility(View.VISIBLE);
        // From here on the invitation and refresh buttons do nothing; only the share button keeps
        // a listener.
        mShareInvitationButton.setOnClickListener(null);
        mRefreshButton.setOnClickListener(null);
        ThemeUtils.setProminentIconColor(getContext(), mQRCode, R.drawable.ic_icon_forbidden);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mShareButton.getLayoutParams();
        // Places the share button below the error text when that text is visible, otherwise
        // centres it.
        layoutParams.addRule(mErrorDescription.getVisibility() == View.VISIBLE ? RelativeLayout.BELOW : RelativeLayout.CENTER_IN_PARENT, R.id.error_description);
        mShareButton.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams qrViewLayoutParams = (RelativeLayout.LayoutParams) mQRView.getLayoutParams();
        qrViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mQRView.setLayoutParams(qrViewLayoutParams);
    }

    /**
     * Returns the "error" string of a JSON body, or an empty string if the body is not JSON or has
     * no such field.
     */
    private String getError (String errorMessage){
        String error = "";

        try {
            JSONObject jsonObject = new JSONObject(errorMessage);
            if (jsonObject.has ("error"))
                error = jsonObject.getString ("error");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return error;
    }

    /**
     * LocalBroadcastManager delivers only broadcasts sent inside this app process; registration
     * fails quietly, leaving only redeem reloads disabled.
     */
    private void registerFireBaseReceiver() {
        final String ACTION_REDEEM = "ws_firebase_action_redeem";
        IntentFilter fbReceiverFilter = new IntentFilter(ACTION_REDEEM);

        try {
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(mFireBaseRedeemReceiver, fbReceiverFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterFireBaseReceiver() {
        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver (mFireBaseRedeemReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is stored on the instance, not in arguments, so it is not restored if the system
     * recreates the fragment.
     */
    public static WSQRGeneratorFragment newInstance(boolean hasTopMargin) {
        WSQRGeneratorFragment fragment = new WSQRGeneratorFragment();
        fragment.setHasTopMargin(hasTopMargin);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = DefaultSettings.getInstance ();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with the container but not attached, so mView gets layout params from the
        // container for the top-margin cast below.
        mView = inflater.inflate(R.layout.fragment_qr_generator, container, false);

        try {
            mQRView = mView.findViewById(R.id.qr_view);
            mQRCode = (ImageView) mView.findViewById(R.id.qr_code);
            mErrorOverlay = mView.findViewById(R.id.error_overlay);
            mLoadingWheel = (GNTProgressWheel) mView.findViewById(R.id.loading_wheel);
            mLoadingMessage = (TextView) mView.findViewById(R.id.loading_message);
            mDescription = (TextView) mView.findViewById(R.id.description);
            mErrorDescription = (TextView) mView.findViewById(R.id.error_description);
            mShareInvitationButton = (GNTButton) mView.findViewById(R.id.share_invitation_button);
            mShareButton = (GNTButton) mView.findViewById(R.id.share_button);
            mRefreshButton = (GNTButton) mView.findViewById(R.id.refresh_button);
            mShareButton.setOnClickListener(mOnShareClickListener);
            mRefreshButton.setOnClickListener(mOnRefreshClickListener);

            mDescription.setText (AppUtils.getPoliteText(getContext(), R.string.polite_qr_generator_description, R.string.qr_generator_description));
            // Starts the first request as soon as the main views are bound; everything below is
            // styling.
            getQRCode ();

            mProgressBar = mView.findViewById(R.id.progress_bar);
            mProgressBar.setIndeterminate(true);

            // DefaultSettings is fetched in onCreate; if it is null, the rounded error background
            // and the top margin are skipped.
            if (mSettings != null) {
                DefaultSettings.ColorScheme scheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
                GradientDrawable roundedBackground = (GradientDrawable) ResourcesCompat.getDrawable(this.getResources(), R.drawable.round_corners, null);

                if (roundedBackground != null) {
                    int textPadding = AppUtils.convertToDPI(getContext(), 10);
                    int strokeWidth = AppUtils.convertToDPI(getContext(), 1);
                    // mutate gives this drawable its own state, so changing its stroke does not
                    // change other users of the same resource.
                    roundedBackground.mutate();
                    // A 1 dp black border on WHITE or LIGHT schemes and a white one on every other
                    // scheme, with 10 dp padding inside.
                    if (scheme.equals (DefaultSettings.ColorScheme.WHITE) || scheme.equals (DefaultSettings.ColorScheme.LIGHT))
                        roundedBackground.setStroke(strokeWidth, Color.BLACK);
                    else
                        roundedBackground.setStroke(strokeWidth, Color.WHITE);

                    mErrorDescription.setBackground(roundedBackground);
                    mErrorDescription.setPadding(textPadding, textPadding, textPadding, textPadding);
                }


                if (mHasTopMargin) {
                    // The cast assumes a FrameLayout container; any failure is caught by the
                    // surrounding catch and the view is returned unchanged.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mView.getLayoutParams();
                    layoutParams.topMargin = mSettings.getTopMargin(getContext());
                    mView.setLayoutParams(layoutParams);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the share sheet resumes the fragment, so the spinner shown by a share
        // click is hidden here.
        if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE) {
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so redeem broadcasts reload the code only while the fragment is
        // started.
        registerFireBaseReceiver ();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterFireBaseReceiver ();
    }


    public void setHasTopMargin(boolean hasTopMargin) {
        mHasTopMargin = hasTopMargin;
    }

}
