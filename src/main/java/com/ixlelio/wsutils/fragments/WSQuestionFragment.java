/*
 * Clicking send runs sendMessage, which checks the connectivity flag kept by mConnectionReceiver
 * and the composer text, opens a progress dialog, and hands the text to WsApi.sendQuestion with
 * mCallback. The callback closes the dialog, shows a toast and, on success, calls onBackPressed,
 * which finishes the activity. The connectivity receiver is registered in onCreateView and
 * unregistered in onDestroyView, so it lives exactly as long as the view. mContent must be set
 * through newInstance or setContent before a send, or sendMessage fails inside its catch.
 */
package com.ixlelio.wsutils.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.widgets.GNTEditText;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.Content;

/**
 * Sends the composer's text as a question to the destination of mContent, then closes the host
 * activity on success.
 */
public class WSQuestionFragment extends BaseFragment {

    private static final String TAG = WSQuestionFragment.class.getCanonicalName();

    private View mView;

    private GNTEditText mComposer;
    private Button mButtonSend;

    /**
     * Created fresh by each send and closed by whichever of mCallback, or the catch in
     * sendMessage, finishes first.
     */
    private ProgressDialog mProgressDialog;
    private DefaultSettings mSettings;
    /**
     * Read only when sending. If it was never set, getDestination throws after the dialog is
     * shown, and the catch in sendMessage closes the dialog.
     */
    private Content mContent;
    /**
     * Written only by mConnectionReceiver and read only by sendMessage, so its value is the one
     * from the most recent connectivity broadcast.
     */
    private boolean mNoConnectivity;


    /**
     * Guarded with isAdded so a late error does not touch a detached fragment.
     */
    private RequestManager.SimpleCallback mCallback = new RequestManager.SimpleCallback() {
        @Override
        public void onError(Throwable e) {
            // The error path shows no toast. It only closes the dialog and logs the throwable when
            // one is given.
            if (isAdded() && mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            if (e != null) {
                GntLog.error(TAG, e);
            }
        }

        @Override
        public void onSuccess(Object data) {
            // Outside isAdded the response is dropped, so the dialog and toasts are never touched
            // after the fragment has left its activity.
            if (isAdded()) {
                GntLog.debug(data.toString());
                mProgressDialog.dismiss();
                // Any response whose text contains "error" anywhere counts as a failure.
                if (!data.toString().contains("error")) {
                    ToastUtils.showToast(mActivity, R.string.message_send_ok);
                    // This override also finishes the host activity.
                    onBackPressed();
                } else {
                    ToastUtils.showToast(mActivity, R.string.message_send_failure);
                }
            }
        }
    };

    GNTEditText.ImeBackListener mKeyBoardListener = new GNTEditText.ImeBackListener() {
        @Override
        public void onImeBack(GNTEditText editText, String text) {
            // An empty composer returns to a white text colour when the keyboard is closed with
            // back.
            if (text.isEmpty()){
                mComposer.setTextColor(Color.WHITE);
            }

        }
    };

    TextView.OnEditorActionListener mEditorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            if (v.getText ().toString ().isEmpty ()) {
                mComposer.setTextColor(Color.WHITE);
            }

            // Returning false lets the default handling of the editor action run after the colour
            // check.
            return false;
        }
    };


    /**
     * Every touch resets the text colour to white, whether or not the composer is empty.
     */
    View.OnTouchListener mEditTextTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mComposer.setTextColor(Color.WHITE);
            // Returning false leaves the touch unconsumed, so the view still handles focus and
            // cursor placement as usual.
            return false;
        }
    };


    // Returns false (and shows a toast) when the composer is empty
    private boolean isMessageEmpty() {

        // Only an exactly empty string is rejected; whitespace-only text is sent.
        if (mComposer.getText().toString().equals("")) {
            Toast.makeText(mActivity.getBaseContext(), getString(R.string.message_empty), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }


    private void sendMessage() {

        try {

            // Starts false and changes only when a connectivity broadcast reports it, so sending
            // is allowed until a broadcast says otherwise.
            if (mNoConnectivity) {
                Toast.makeText(mActivity, getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
                return;
            }

            // isMessageEmpty returns true when text is present, so this returns only for an empty
            // composer.
            if (!isMessageEmpty()) return;

            // The four-argument show gives an indeterminate dialog that cannot be cancelled, so it
            // stays up until a callback or the catch below dismisses it.
            mProgressDialog = ProgressDialog.show(mActivity, null, mActivity.getString(R.string.message_sending), true);

            String message = mComposer.getText().toString();
            String appId = App.readAppID(getContext());

            // The request is asynchronous, and this method returns before any result arrives
            // through mCallback.
            WsApi.sendQuestion(getContext(), mContent.getDestination(), message, appId, mCallback);
        } catch (Exception e) {
            // Closes a dialog that was opened before a later step threw, so it is not left on
            // screen.
            if (mProgressDialog != null) mProgressDialog.dismiss();
            e.printStackTrace();
        }
    }


    private BroadcastReceiver mConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra reads as false, which marks the network as available
            // again.
            if (intent != null)
                mNoConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        }
    };

    /**
     * The content is kept only in a field and is not written to the fragment's arguments.
     */
    public static WSQuestionFragment newInstance(Content content) {
        WSQuestionFragment fragment = new WSQuestionFragment();
        fragment.setContent(content);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = DefaultSettings.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_question, container, false);
        // CONNECTIVITY_ACTION is a sticky broadcast, so the current state is normally delivered
        // right after registering.
        mActivity.getBaseContext().registerReceiver(mConnectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        try {
            mComposer = (GNTEditText) mView.findViewById(R.id.ask_question);
            mComposer.setHint (AppUtils.getPoliteText(getContext(), R.string.polite_enter_question_hint, R.string.enter_question_hint));
            if (mSettings != null) mComposer.setHintTextColor(mSettings.getSettings().getStyle().getColors().getText_hint_color());
            mButtonSend = (Button) mView.findViewById(R.id.button_send);

            // Focus is requested only on API 28 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                mComposer.requestFocus();
            }

            // The same dark button background is applied whatever the colour scheme.
            Drawable drawable = mActivity.getResources().getDrawable(R.drawable.button_background_dark);
            mButtonSend.setBackground(drawable);

            // Each click checks again from the start, so repeated taps after a failure simply
            // retry.
            mButtonSend.setOnClickListener(v -> sendMessage());

            mComposer.setOnKeyBoardListener(mKeyBoardListener);
            mComposer.setOnTouchListener(mEditTextTouchListener);
            mComposer.setOnEditorActionListener(mEditorListener);

            // Clears any title the host activity had shown while the question screen is visible.
            if (mActivity.getSupportActionBar() != null) {
                mActivity.getSupportActionBar().setTitle("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mView;
    }

    @Override
    public void onDestroyView() {
        // The mActivity check skips unregistering when no activity reference is held.
        if (mActivity != null) {
            mActivity.getBaseContext().unregisterReceiver(mConnectionReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void onBackPressed() {
        // The base handling runs first, then the host activity is finished, so leaving this screen
        // always closes its activity.
        super.onBackPressed();
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    public void setContent(Content mContent) {
        this.mContent = mContent;
    }
}
