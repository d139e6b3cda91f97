package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.network.RequestManager.SimpleCallback;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.session.SessionManager;

/**
 * This fragment provides information about the feedback tool for speakers
 */
public class WSSpeakerFeedback extends BaseFragment {

    //logging
    private static final String TAG = WSSpeakerFeedback.class.getName();

    //arguments
    private static final String ARG_CONTENT_ID = "content_id";
    private static final String ARG_HAS_TOP_MARGIN = "has_top_margin";

    //content
    private boolean mHasTopMargin = false;
    private View mView;
    private Content mContent;
    private String mContentID;
    private DefaultSettings mSettings;

    //UI
    private TextView mText;
    private Button mButtonQuestion;

    /**
     * ASK A QUESTION
     * Checks the session manager whether the session is active. If true it opens the question fragment otherwise the
     * app provides the login.
     */
    private void askQuestion() {
        // getInstance() can return null here. In that case the login screen opens at once, with no
        // session check.
        SessionManager sessionManager = SessionManager.getInstance();
        if (sessionManager != null) {
            // Only isActive opens the question fragment. noConnection does nothing, so a tap while
            // offline has no visible effect.
            sessionManager.isSessionActiveAndTokenRefreshed(new SessionManager.ConnectionListener() {
                @Override
                public void noConnection() {

                }

                @Override
                public void isActive() {
                    // This passes whatever mContent holds at callback time. It is null if the
                    // content has not loaded yet.
                    WSFragmentActivity.launchQuestionFragment(mActivity, mContent);
                }

                @Override
                public void isNotActive() {
                    WSLoginActivity.launch(mActivity, mLoginCallback);
                }
            });
        } else {
            WSLoginActivity.launch(mActivity, mLoginCallback);
        }
    }

    /**
     * This listener is needed to activate the question feature if the user just logged in successfully!
     */
    private WSLoginActivity.LoginStateListener mLoginCallback = new WSLoginActivity.LoginStateListener() {
        @Override
        public void onLoggedIn() {
            // After a successful login the question fragment opens directly, so the user does not
            // need to tap the button again.
            WSFragmentActivity.launchQuestionFragment(mActivity, mContent);
        }

        @Override
        public void onAborted() {
            //do nothing
        }
    };

    /**
     * GET CONTENT
     * Loads the content by its id when no content object was given
     */
    private void getContent() {
        ArrayMap<String, String> parameters = new ArrayMap<>();
        // The id goes under the key "id". The result is delivered to mCallback, which stores the
        // content and fills the UI.
        parameters.put("id", mContentID);
        WsApi.getContentGroups(getContext(), parameters, mCallback, "wsspeakerfeedback");
    }

    /**
     * This listener receives the loaded content
     */
    private SimpleCallback<Content> mCallback = new SimpleCallback<Content>() {
        @Override
        public void onSuccess(Content content) {
            // Once stored, later onResume calls skip the network load and go straight to updateUI.
            mContent = content;
            updateUI();
        }

        @Override
        public void onError(Throwable t) {
            // Load errors are only logged. A null throwable is ignored, and the text and button
            // stay as inflated.
            if (t != null)
                GntLog.e(TAG, t);
        }
    };

    /**
     * NEW INSTANCE WITH CONTENTID
     * Creates a new fragment for the given content id
     */
    public static WSSpeakerFeedback newInstance(String contentID, boolean hasTopMargin) {
        // No content object is set here, so the first onResume loads it by id.
        WSSpeakerFeedback fragment = new WSSpeakerFeedback();
        fragment.setContentID(contentID);
        fragment.setHasTopMargin(hasTopMargin);
        Bundle args = new Bundle();
        args.putString(ARG_CONTENT_ID, contentID);
        args.putBoolean(ARG_HAS_TOP_MARGIN, hasTopMargin);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * NEW INSTANCE WITH CONTENT
     * Creates a new instance just with the given content object
     */
    public static WSSpeakerFeedback newInstance(Content content) {
        // The top margin stays false in this variant.
        WSSpeakerFeedback fragment = new WSSpeakerFeedback();
        fragment.setContent(content);
        return fragment;
    }

    /**
     * SET CONTENT
     */
    public void setContent(Content content) {
        this.mContent = content;
    }

    /**
     * SET CONTENT ID
     */
    public void setContentID(String contentID) {
        this.mContentID = contentID;
    }

    public void setHasTopMargin(boolean mHasTopMargin) {
        this.mHasTopMargin = mHasTopMargin;
    }

    //LIFECYCLE
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && mContentID == null) {
            mContentID = args.getString(ARG_CONTENT_ID);
            mHasTopMargin = args.getBoolean(ARG_HAS_TOP_MARGIN, false);
        }
        // The settings are read in onCreate because onCreateView needs them for the top margin. If
        // they are null, no margin is applied.
        mSettings = DefaultSettings.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate the view only once
        if (mView == null) {
            // A failure here is swallowed. mView may then stay null and be returned as null.
            try {
                mView = inflater.inflate(R.layout.fragment_speaker_feedback, container, false);

                //UI
                mText = (TextView) mView.findViewById(R.id.content);
                mButtonQuestion = (Button) mView.findViewById(R.id.button_question);

                //optional top margin taken from the settings
                if (mHasTopMargin && mSettings != null) {
                    // The cast holds only when the container produced FrameLayout params.
                    // Otherwise the exception is caught and the view keeps its default margins.
                    FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mView.getLayoutParams();
                    param.setMargins(0, mSettings.getTopMargin(mActivity), 0, 0);
                    mView.setLayoutParams(param);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // While mContent is null, every resume starts a new load.
            if (mContent == null) {
                getContent();
            } else {
                updateUI();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //HELPER

    /**
     * UPDATE UI
     * Updates the content of this fragment
     */
    private void updateUI() {
        try {
            // If getContent() or a view is null, the exception is caught. The button listener is
            // set only after content exists, so before that a tap does nothing.
            String text = mContent.getContent();
            mText.setText(Html.fromHtml(text));
            mButtonQuestion.setOnClickListener(v -> askQuestion());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
