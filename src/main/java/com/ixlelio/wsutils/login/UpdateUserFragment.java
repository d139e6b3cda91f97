/*
 * Edits one profile field of the stored user: the first name, last name or screen name, chosen by
 * a type code. The code is stored as both a field and an argument and is read again in
 * onCreateView. The send button opens a progress dialog and calls send, which rejects empty text
 * and waits for the session check. updateField then submits the text through User.putField.
 * Success saves the returned user, sets RESULT_OK and closes the activity; a failure maps known
 * server messages to toasts. The progress dialog is shared by these steps, and each result
 * callback cancels it.
 */
package com.ixlelio.wsutils.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.widgets.GNTEditText;
import com.ixlelio.gntutils.widgets.GNTToolbar;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.objects.User;
import com.ixlelio.wsutils.session.SessionManager;

import java.io.UnsupportedEncodingException;

public class UpdateUserFragment extends BaseFragment {

    private static final String TAG = "com.ixlelio.wsutils.login.f";
    /**
     * Bundle key under which newInstance stores the type and onCreateView reads it back.
     */
    private static final String ARG_TYPE = "type";

    protected ProgressDialog mProgressDialog;
    protected TextView mButtonSend;
    protected GNTEditText mComposeMessage;
    protected View mView;
    /**
     * Type codes held in mType. The default of 0 means the first name. Any other value matches no
     * hint case and is passed to putField unchanged.
     */
    public static final int TYPE_FIRST_NAME = 0;
    public static final int TYPE_LAST_NAME = 1;
    public static final int TYPE_SCREEN_NAME = 2;
    private int mType = 0;
    private User mMe;
    private GNTToolbar mToolbar;

    public UpdateUserFragment(){
        // Required empty public constructor
    }

    /**
     * Needs mToolbar set first. The back arrow simply finishes the host activity, so no result is
     * set and the stored user is unchanged.
     */
    private void handleBackNavigation(){
        try{
            Drawable icon_back =  androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.icon_back, null);
            mToolbar.setNavigationIcon(icon_back);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mActivity.finish();//close this activity and return to the previous one
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * The type goes into both the field and the arguments bundle. The field serves this instance
     * right away, and the bundle survives the fragment being recreated through the empty
     * constructor.
     */
    public static UpdateUserFragment newInstance(int type) {
        UpdateUserFragment fragment = new UpdateUserFragment();
        fragment.setType(type);
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns true when there is text to send. For empty text it dismisses the progress dialog,
     * shows message_empty and returns false, so mProgressDialog must already be shown, as the send
     * button does before calling send.
     */
    protected boolean isMessageIsEmpty() {
        if (mComposeMessage.getText().toString().equals("")) {
            mProgressDialog.dismiss();
            Toast.makeText(getContext(), getString(R.string.message_empty), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * The text is read only after the empty check, and a null text falls back to "". The update is
     * sent only once the session is active and its token refreshed. When the session is inactive
     * or there is no connection, the progress dialog is cancelled without a message.
     */
    private void send() {
        try {
            if (!isMessageIsEmpty()) {
                return;
            }
            final String field = mComposeMessage.getText() != null ? mComposeMessage.getText().toString() : "";
            SessionManager session = SessionManager.getInstance();
            if (session != null) {
                session.isSessionActiveAndTokenRefreshed(new SessionManager.ConnectionListener() {
                    @Override
                    public void isActive() {
                        updateField(field);
                    }

                    @Override
                    public void isNotActive() {
                        if (mProgressDialog != null)
                            mProgressDialog.cancel();
                    }

                    @Override
                    public void noConnection() {
                        if (mProgressDialog != null)
                            mProgressDialog.cancel();
                    }
                });
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Hands the text, mType and an empty form map to User.putField. Both callbacks check
     * getContext first, because the fragment may be detached by the time the response arrives.
     */
    private void updateField(String field){
        try{
            androidx.collection.ArrayMap<String, String> formData;

            formData = new androidx.collection.ArrayMap<>();
            User.putField(getContext(), field, mType, formData, new RequestManager.VolleyCallback<User>() {
                @Override
                public void onError(VolleyError error)
                {
                    if(getContext() != null) {
                        if(error !=  null) {
                            // The error body is decoded as UTF-8 and matched by substring, with
                            // "username missing" checked first. For example, a body containing
                            // "Invalid username" shows invalid_username, and a body with no known
                            // phrase shows other_error. The early return stops the generic toast
                            // below from also showing.
                            if (error.networkResponse != null) {
                                try {
                                    String responseBody = new String(error.networkResponse.data, "UTF-8");
                                    String message = getString(R.string.other_error);
                                    if (responseBody.contains("username missing")) {
                                        message = AppUtils.getPoliteText(getContext(), R.string.polite_username_missing,  R.string.username_missing);
                                    } else {
                                        if (responseBody.contains("Invalid username")) {
                                            message = getString(R.string.invalid_username);
                                        }else if (responseBody.contains("Username allready exists")) {
                                            message = AppUtils.getPoliteText(getContext(), R.string.polite_username_already_exists, R.string.username_already_exists);
                                        }
                                    }
                                    ToastUtils.showToast(getContext(), message, Toast.LENGTH_LONG);
                                    if (mProgressDialog != null) {
                                        mProgressDialog.cancel();
                                    }
                                    return;
                                }catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Reached when there is no network response or decoding failed, so the
                        // user still sees a generic error.
                        ToastUtils.showToast(getContext(), R.string.other_error, Toast.LENGTH_LONG);
                    }

                    if (mProgressDialog != null) {
                        mProgressDialog.cancel();
                    }

                }

                @Override
                public void onSuccess(User object)
                {
                    if(getContext() != null) {
                        if(object !=  null) {
                            // The user is saved before the activity finishes, so whoever handles
                            // RESULT_OK can read the new value from storage. A null body shows an
                            // error and leaves the screen open for another try.
                            mMe = object;
                            User.saveUser(getContext(), mMe);
                            if (mActivity != null) {
                                mActivity.setResult(Activity.RESULT_OK);
                                mActivity.finish();
                            }
                        }else{
                            ToastUtils.showToast(getContext(), R.string.other_error, Toast.LENGTH_LONG);

                        }
                    }

                    if (mProgressDialog != null) {
                        mProgressDialog.cancel();
                    }

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_update_user, container, false);
        if (getArguments() != null) {
            // The type stored in the arguments bundle is read back, so it survives recreation. The
            // current mType is the default when the key is absent.
            mType = getArguments().getInt(ARG_TYPE, mType);
        }
        try {
            final DefaultSettings settings = DefaultSettings.getInstance();

            // Initialize Compose Message
            this.mComposeMessage = (GNTEditText) mView.findViewById(R.id.write_message);
            // Keeps the input single-purpose text with sentence capitalization while allowing it
            // to wrap across lines.
            mComposeMessage.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            if (settings != null) {
                mComposeMessage.setHintTextColor(settings.getSettings().getStyle().getColors().getText_hint_color());
            }

            mMe = User.getUser(getContext());
            if(mMe !=null){
                // The hint shows the field's current value, or a prompt to enter it when the value
                // is empty.
                switch (mType){
                    case   TYPE_FIRST_NAME:
                        mComposeMessage.setHint(!mMe.getFirstName().isEmpty() ? mMe.getFirstName() : AppUtils.getPoliteText(getContext(), R.string.polite_enter_first_name, R.string.enter_first_name));
                        break;
                    case TYPE_LAST_NAME:
                        mComposeMessage.setHint(!mMe.getLastName().isEmpty() ? mMe.getLastName() : AppUtils.getPoliteText(getContext(), R.string.polite_enter_last_name, R.string.enter_last_name));
                        break;
                    case TYPE_SCREEN_NAME:
                        mComposeMessage.setHint(!mMe.getScreenname().isEmpty() ? mMe.getScreenname() : AppUtils.getPoliteText(getContext(), R.string.polite_enter_username, R.string.enter_username));
                        break;
                }
            }


            mToolbar = mView.findViewById(R.id.toolbar);
            // The toolbar is installed as the action bar before handleBackNavigation sets its
            // navigation icon.
            mActivity.setSupportActionBar(mToolbar);
            handleBackNavigation();
            mButtonSend = (TextView) mView.findViewById(R.id.button_send);

            mButtonSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is shown before send runs because send and isMessageIsEmpty
                    // dismiss or cancel it on their exit paths.
                    mProgressDialog = ProgressDialog.show(mActivity,
                            null,
                            mActivity.getString(R.string.message_sending),
                            true);
                    send();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mView;
    }

    public void setType(int type){
        mType = type;
    }
}
