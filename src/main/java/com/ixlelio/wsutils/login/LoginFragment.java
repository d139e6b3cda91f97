/*
 * Email and password login page. The login button checks that both fields are filled, shows an
 * informed-consent dialog, and on confirmation hands the credentials to the shared SessionManager.
 * SessionManager then reports back through mSessionCallback. An active session notifies listeners,
 * follows the root content, broadcasts the login and closes the activity. A session without a
 * token restarts the login screen, and any other session triggers a token refresh. The view is
 * themed from the configured style, and the forgot-password link opens an HTML page.
 */
package com.ixlelio.wsutils.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.widgets.GNTLoginEditText;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.AppSettings;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.WsConstants;
import com.ixlelio.wsutils.adapters2.DialogHelper;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Interaction;
import com.ixlelio.wsutils.session.SessionManager;

public class LoginFragment extends BaseLoginFragment
{

    private static final String TAG = "com.ixlelio.wsutils.login.a";
    /**
     * This field hides the base class mPrefs, so every method here reads the copy assigned in this
     * class's onCreate.
     */
    private SharedPreferences  mPrefs;
    private GNTLoginEditText mUserEmailLogin;
    private GNTLoginEditText mPasswordLogin;
    private DefaultSettings.Style mStyle;
    private View mLoginButton;
    private ScrollView mScrollView;
    private TextView mForgotPasswordLink;
    private SessionManager mSession;
    /**
     * Registered with SessionManager in onCreate and removed in onDestroy, so it only reacts while
     * this fragment exists.
     */
    private SessionManager.SessionCallback mSessionCallback = new SessionManager.SessionCallback()
    {
        @Override
        public void call(SessionManager session)
        {
            if (session != null)
            {
                mSession = session;
                if(mSession.isSessionActive())
                {
                    // LoginCallback is a static hook on WSLoginActivity and may be unset, hence
                    // the null check.
                    if (WSLoginActivity.LoginCallback!= null){
                        WSLoginActivity.LoginCallback.onLoggedIn();
                    }
                    sendFollowRootContent();
                    // The login-required flag is saved only when the settings demand login and the
                    // screen was launched as branded or from the invite app.
                    if(mSettings != null && mSettings.getSettings().getWorldShaking().isLogin_required()
                            && (mIsBranded || mFromInviteApp)){
                        WSLoginActivity.saveLoginRequired(getContext(),true);
                    }

                    if (mBroadcaster != null)
                    {
                        // Other components listening on the local "ws_session_observer" action
                        // learn about the login through this broadcast.
                        Intent i = new Intent("ws_session_observer");
                        i.putExtra("session_action", WsConstants.ACTION_LOGGED_IN);
                        mBroadcaster.sendBroadcast(i);
                    }
                    mActivity.finish();
                }
                else if(mSession.getToken() == null)
                {
                    // No token at all means no refresh is possible, so a fresh login activity is
                    // started with CLEAR_TOP and NEW_TASK, and this one finishes.
                    Intent login = new Intent(getContext(),WSLoginActivity.class);
                    login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(login);
                    mActivity.finish();
                }
                else
                {
                    // A token exists but the session is not active, so the token is refreshed and
                    // the callback fires again with the result.
                    mSession.refreshTokenRequest();
                }
            }
            else
            {
                // A null session falls back to clearing the session held in the field.
                mSession.clearSession();
            }

        }
    };

    /**
     * Colours the forgot link and login button per colour scheme. WHITE uses the primary text
     * colour and an accent button. BLACK uses a white link over a translucent scroll background.
     * Any other scheme uses the text/icons colour, and LIGHT then overrides it with a
     * primary-colour button and primary text link.
     */
    private void applyColorScheme()
    {
        try {
            if (mStyle != null) {
                if (mStyle.getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE)) {
                    mForgotPasswordLink.setTextColor(mStyle.getColors().getPrimary_text_color());
                    setButtonBackground(mStyle.getColors().getAccent_color());
                } else if (mStyle.getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK)) {
                    mForgotPasswordLink.setTextColor(Color.WHITE);
                    mScrollView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.WhiteTransparent22, null));
                } else {
                    mForgotPasswordLink.setTextColor(mStyle.getColors().getText_icons_color());
                }

                if (mStyle.getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT)) {
                    setButtonBackground(mStyle.getColors().getPrimary_color());
                    mForgotPasswordLink.setTextColor(mStyle.getColors().getPrimary_text_color());
                }
                // Padding is applied for every scheme as long as a style exists; errors are only
                // printed.
                int padding = (int) getResources().getDimension(R.dimen.default_button_horizontal_padding);
                mLoginButton.setPadding(padding, padding, padding, padding);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Missing field views count as empty. When either value is empty, a long toast is posted on
     * the UI thread and false is returned.
     */
    private boolean isInputGiven()
    {
        String user_email = "";
        String user_password = "";
        if (mUserEmailLogin != null)
        {
            user_email = mUserEmailLogin.getText().toString();
        }
        if (mPasswordLogin != null)
        {
            user_password = mPasswordLogin.getText().toString();
        }
        if (!user_email.isEmpty() && !user_password.isEmpty())
        {
            return true;
        }
        if(mActivity != null) {
            mActivity.runOnUiThread(() -> ToastUtils.showToast(mActivity, R.string.fields_empty,Toast.LENGTH_LONG));
        }
        return false;
    }

    private ProgressDialog mProgressDialog;

    private void loginByEmail()
    {
        // The progress dialog is indeterminate and cannot be cancelled, and it is passed into
        // loginUser together with the typed credentials.
        mProgressDialog = ProgressDialog
                .show(getContext(), null, getString(R.string.login_user), true);
        if (mPrefs != null)
        {
            // The stored push token and username are removed before each login attempt, so
            // onCreateView's username prefill only applies if something writes it again.
            mPrefs.edit().remove("fcm_token").apply();
            mPrefs.edit().remove("username").apply();
        }
        mSession.loginUser(mProgressDialog, mUserEmailLogin.getText().toString(), mPasswordLogin
                .getText().toString());

    }

    private View.OnClickListener mLoginClickListener = view -> {
        try{
            if (isInputGiven()){
                // Login starts only from the positive button of the consent dialog; the negative
                // button just dismisses it.
                DialogHelper.showInformedConsentDialog(mActivity, new DialogHelper.ConfirmationCallback(){

                    @Override
                    public void onNegativeClick(AlertDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositiveClick(AlertDialog dialog) {
                        dialog.dismiss();
                        loginByEmail();
                    } });
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    };

    private View.OnClickListener mForgotClickListener = view ->
    {
        Content content = new Content();
        if(mSettings != null)
        {
            // Assumes mSettings is an AppSettings instance; the cast throws otherwise. Without
            // settings the content is left without a link.
            content.setContent(((AppSettings) mSettings).getForgot_link());
        }
        content.setType("htmlpages");
        WSFragmentActivity.launchHTMLContent( (AppCompatActivity) getContext(), content);
    };

    public static LoginFragment newInstance()
    {
        return new LoginFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // super.onCreate must run first because it sets mSettings, which the style lookup below
        // reads.
        super.onCreate(savedInstanceState);
        mPrefs = AppUtils.getDefaultSharedPreferences(getContext());
        mSession = SessionManager.getInstance();
        // Existing callbacks are cleared before this fragment's callback is added.
        mSession.clearCallback();
        mSession.addCallback(mSessionCallback);
        if(mSettings != null) {
            mStyle = mSettings.getSettings().getStyle();
        }
    }

    @Override
    public void onDestroy()
    {
        if (mSession != null)
        {
            mSession.removeCallback(mSessionCallback);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        try
        {
            mUserEmailLogin = (GNTLoginEditText) rootView.findViewById(R.id.login_email);
            mPasswordLogin = (GNTLoginEditText) rootView.findViewById(R.id.login_password);
            mLoginButton = rootView.findViewById(R.id.login_button);
            mLoginButton.setOnClickListener(mLoginClickListener);

            // A saved username is prefilled and focus moves to the password field, so the user
            // only types the password.
            if (mPrefs.contains("username"))
            {
                mUserEmailLogin.setText(mPrefs.getString("username", ""));
                mPasswordLogin.requestFocus();
            }

            mForgotPasswordLink = (TextView) rootView.findViewById(R.id.forgot_password_link);
            mForgotPasswordLink.setOnClickListener(mForgotClickListener);
            mScrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
            applyColorScheme();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return rootView;
    }

    private void sendFollowRootContent()
    {
        try{
            if (mSettings == null)
            {
                return;
            }
            // A root content id of 0 means none is configured, so no follow request is sent.
            if (mSettings.getRootcontent_id() != 0)
            {
                // Follows (true) the root content by its id as a string. Errors are printed and a
                // success only logs the returned action.
                WsApi.follow(getContext(), true, String.valueOf(mSettings
                        .getRootcontent_id()), new RequestManager.SimpleCallback<Interaction>()
                {
                    @Override
                    public void onError(Throwable error)
                    {
                        error.printStackTrace();
                    }

                    @Override
                    public void onSuccess(Interaction body)
                    {
                        GntLog.info(body.getAction());
                    }
                });
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Builds a state list for the login button. StateListDrawable uses the first matching state,
     * so selected and pressed come before enabled and show the pressed drawable. Every other
     * enabled state shows the normal drawable tinted with the given colour.
     */
    private void setButtonBackground(int color) {
        try {
            GradientDrawable normal = (GradientDrawable)
                    ResourcesCompat.getDrawable(getResources(), R.drawable.login_button_background_normal, null);
            if (normal != null)
            {
                normal.setColor(color);
            }

            StateListDrawable bg = new StateListDrawable();
            bg.addState(new int[]{android.R.attr.state_selected},
                    ResourcesCompat.getDrawable(getResources(), R.drawable.login_button_background_pressed, null));
            bg.addState(new int[]{android.R.attr.state_pressed},
                    ResourcesCompat.getDrawable(getResources(), R.drawable.login_button_background_pressed, null));
            bg.addState(new int[]{android.R.attr.state_enabled}, normal);

            mLoginButton.setBackground(bg);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
