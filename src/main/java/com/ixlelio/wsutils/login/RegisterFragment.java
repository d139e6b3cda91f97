/*
 * Runs the sign-up form, where the user enters a screen name, an email and a password and
 * registers through the shared SessionManager. A button click checks that all three fields are
 * filled and shows an informed-consent dialog. Only accepting the dialog starts registration,
 * under a progress dialog. The result comes back through mSessionCallback, which onCreate
 * registers and onDestroy removes. When the session is active, that callback finishes the login
 * flow and closes the activity; otherwise it refreshes the token or restarts WSLoginActivity. The
 * style is read in onCreate and applied to the views in onCreateView.
 */
package com.ixlelio.wsutils.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.widgets.GNTLoginEditText;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.WsConstants;
import com.ixlelio.wsutils.adapters2.DialogHelper;
import com.ixlelio.wsutils.objects.Interaction;
import com.ixlelio.wsutils.session.SessionManager;

/**
 * {@code Fragment} for letting the user register.
 */

public class RegisterFragment extends BaseLoginFragment {

    private static final String TAG = "com.ixlelio.wsutils.login.e";
    private GNTLoginEditText mPasswordRegister;
    private GNTLoginEditText mScreenNameRegister;
    private GNTLoginEditText mUserEmailRegister;
    private View mRegisterButton;
    private ProgressDialog mProgressDialog;
    private ScrollView mScrollView;
    private SessionManager mSession;
    private DefaultSettings.Style mStyle;

    public RegisterFragment() {
    }

    /**
     * Tints the register button with the accent color for WHITE or the primary color for LIGHT.
     * For BLACK it gives the scroll view a translucent background instead. It needs
     * mRegisterButton and mScrollView to be bound already. With a null style nothing is changed,
     * and any exception along the getter chain is caught, leaving the default look.
     */
    private void applyColorScheme(){
        try{
            if(mStyle != null) {
                if (mStyle.getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE)) {
                    setButtonBackground(mStyle.getColors().getAccent_color());
                } else if (mStyle.getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK)) {
                    mScrollView.setBackgroundColor(androidx.core.content.res.ResourcesCompat.getColor(getResources(), R.color.WhiteTransparent22, null));
                }

                if(mStyle.getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT)){
                    setButtonBackground(mStyle.getColors().getPrimary_color());
                }

                // Default button padding
                int padding = (int)getResources().getDimension(R.dimen.default_button_horizontal_padding);
                // Padding is set after the background because replacing a background drawable can
                // reset a view's padding.
                mRegisterButton.setPadding(padding, padding, padding, padding);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Check if input is given for all fields.
     *
     * @return whether every field is filled.
     */
    private boolean isInputGiven() {
        String screenname ="";
        if(mScreenNameRegister != null){
            screenname = mScreenNameRegister.getText().toString();
        }

        String password = "";
        if(mPasswordRegister != null){
            password = mPasswordRegister.getText().toString();
        }

        String userEmail = "";

        if(mUserEmailRegister != null){
            userEmail = mUserEmailRegister.getText().toString();
        }

        if (screenname.isEmpty() || password.isEmpty() || userEmail.isEmpty()) {
            if(mActivity !=  null){
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getContext(), getString(R.string.fields_empty), Toast.LENGTH_SHORT);
                    }
                });
            }
            return false;
        }
        return true;
    }


    /**
     * Instantiate and return a new Fragment for the Register.
     *
     */
    public static RegisterFragment newInstance() {
        RegisterFragment fragment = new RegisterFragment();
        return fragment;
    }



    /**
     * Registers the user using the SessionManager.
     */

    private void register() {
        mProgressDialog = ProgressDialog.show(mActivity, null, mActivity.getString(R.string.register_user), true);
        final androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
        params.put("screenname", mScreenNameRegister.getText().toString());
        params.put("password", mPasswordRegister.getText().toString());
        params.put("username", mUserEmailRegister.getText().toString());

        mSession.registerUser(mProgressDialog, params);
    }

    /**
     * Send follow interaction after successful login
     */

    private void sendFollowRootContent(){
        try{
            if(mSettings == null) return;

            if(mSettings.getRootcontent_id() != 0){

                WsApi.follow(getContext(), true, String.valueOf(mSettings.getRootcontent_id()), new RequestManager.SimpleCallback<Interaction>() {
                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                    }

                    @Override
                    public void onSuccess(Interaction object) {
                        GntLog.info(object.getAction());
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Builds a state list whose normal state is the login background recolored to the given color
     * int. Selected and pressed are added before enabled because a StateListDrawable uses the
     * first matching entry, so a pressed, enabled button shows the pressed drawable. If the
     * resource is not a GradientDrawable, the cast fails inside the try and the button keeps its
     * old background.
     */
    private void setButtonBackground(int accent_color) {
        try {
            GradientDrawable background = (GradientDrawable) androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.login_button_background_normal, null);

            if (background != null) {
                background.setColor(accent_color);
            }

            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.login_button_background_pressed, null));

            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.login_button_background_pressed, null));

            stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, background);

            mRegisterButton.setBackground(stateListDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Callbacks are cleared before this fragment's callback is added. mStyle is read here so
        // that applyColorScheme, which runs later in onCreateView, can use it. With no settings,
        // mStyle stays null and no scheme is applied.
        mSession = SessionManager.getInstance();
        mSession.clearCallback();
        mSession.addCallback(mSessionCallback);

        if(mSettings != null)
            mStyle = mSettings.getSettings().getStyle();
    }

    @Override
    public void onDestroy() {
        // Removing the callback keeps the singleton SessionManager from calling into a destroyed
        // fragment.
        if (mSession != null)
            mSession.removeCallback(mSessionCallback);
        super.onDestroy();
    }



    /**
     * A null session clears the stored session. An active session runs the logged-in steps in
     * order: it drops the saved fcm_token and username prefs, notifies the login callback, follows
     * root content, saves the login-required flag only for branded or invite flows, broadcasts
     * ACTION_LOGGED_IN on "ws_session_observer", and closes the activity. An inactive session with
     * a token asks for a refresh. Without a token, the login screen is restarted.
     */
    private SessionManager.SessionCallback mSessionCallback = new SessionManager.SessionCallback() {
        @Override
        public void call(final SessionManager session) {

            if (session != null) {
                mSession = session;
                if (mSession.isSessionActive()) {

                    if(mPrefs!=null){
                        mPrefs.edit().remove("fcm_token").apply();
                        mPrefs.edit().remove("username").apply();
                    }
                    if (WSLoginActivity.LoginCallback != null) {
                        WSLoginActivity.LoginCallback.onLoggedIn();
                    }
                    sendFollowRootContent();
                    if (mSettings != null && mSettings.getSettings().getWorldShaking().isLogin_required()){
                        if (mIsBranded || mFromInviteApp){
                            WSLoginActivity.saveLoginRequired(getContext(), true);
                        }
                    }
                    if (mBroadcaster != null) {
                        Intent intent = new Intent("ws_session_observer");
                        intent.putExtra("session_action", WsConstants.ACTION_LOGGED_IN);
                        mBroadcaster.sendBroadcast(intent);
                    }
                    mActivity.finish();
                } else {
                    if (mSession.getToken() != null) {
                        mSession.refreshTokenRequest();

                    } else {
                        final Intent intent = new Intent(mActivity, WSLoginActivity.class);
                        // CLEAR_TOP together with NEW_TASK brings up a fresh WSLoginActivity above
                        // any copy already in the back stack.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        mActivity.finish();
                    }
                }
            } else {
                mSession.clearSession();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are bound before applyColorScheme because it writes to them. A failure while
        // binding is caught, so the inflated layout is still returned.
        final View view = inflater.inflate(R.layout.fragment_register, container, false);

        try{
            mScreenNameRegister = (GNTLoginEditText) view.findViewById(R.id.register_screenname);
            mUserEmailRegister = (GNTLoginEditText) view.findViewById(R.id.register_email) ;
            mPasswordRegister = (GNTLoginEditText) view.findViewById(R.id.register_password);
            mRegisterButton = view.findViewById(R.id.register_button);
            mRegisterButton.setOnClickListener(mRegisterClickListener);
            mScrollView = (ScrollView) view.findViewById(R.id.scroll_view);


            applyColorScheme();
        }catch (Exception e){
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Nothing is sent unless every field is filled. Refusing consent only closes the dialog and
     * keeps the typed values. Accepting it closes the dialog first, so that only the progress
     * dialog from register stays on screen.
     */
    private View.OnClickListener mRegisterClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try{
                if (isInputGiven()) {

                    DialogHelper.showInformedConsentDialog(mActivity, new DialogHelper.ConfirmationCallback() {
                        @Override
                        public void onNegativeClick(androidx.appcompat.app.AlertDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onPositiveClick(androidx.appcompat.app.AlertDialog dialog) {
                            dialog.dismiss();
                            register();
                        }
                    });
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    };

}
