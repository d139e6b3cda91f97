package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.widgets.GNTButton;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.AppSettings;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.session.SessionManager;

/**
 * Fragment to show Content generic content and a "Ask a question" button.
 *
 */

public class WSReportFragment extends BaseFragment {

    /**
     * The class comment above covers this fragment. The fields below are set through the setters
     * before the fragment is shown.
     */
    private static final String TAG = WSReportFragment.class.getName();
    private TextView mText;
    private View mView;
    private Content mContent;
    private String mContentID;
    private String mSearchQuery;
    private GNTButton mButtonQuestion;
    private DefaultSettings mSettings;
    private boolean mHasTopMargin = false;

    public WSReportFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this WSReportFragment using the provided parameters.
     *
     * @param contentID the contentID instance
     * @param searchQuery the query used to perform the search or null
     * @return A new instance of fragment WSReportFragment.
     */
    public static WSReportFragment newInstance(String contentID, String searchQuery, boolean has_top_margin) {
        WSReportFragment fragment = new WSReportFragment();
        fragment.setContentID(contentID);
        fragment.setSearchQuery(searchQuery);
        fragment.setHasTopMargin(has_top_margin);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = DefaultSettings.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_report, container, false);
        try{
            //Finds the TextView and the button in the view and sets them in the fields.
            mText            = (TextView)    mView.findViewById(R.id.content);
            mButtonQuestion = (GNTButton)   mView.findViewById(R.id.button_question);

            // The layout params come from the container passed to inflate. A missing or
            // non-FrameLayout parent throws here, and the catch leaves the view without a top
            // margin.
            if(mHasTopMargin && mSettings != null) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mView.getLayoutParams();
                params.setMargins(0, mSettings.getTopMargin(mActivity), 0, 0);
                mView.setLayoutParams(params);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            // Content is fetched only once. Later resumes reuse it and rebind the views, which may
            // have been recreated by onCreateView.
            if(mContent == null){getContent();}
            else {updateUI();}
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /** Calls the API to retrieve data from server; the callback then calls updateUI() to fill UI with data */
    private void getContent(){
        ArrayMap<String,String> map = new ArrayMap<String, String>();

        //Assigns content ID to map
        map.put("id",mContentID);

        WsApi.getContentGroups(getContext(),map, mCallback,"wsreport");
    }

    /** Callback invoked when API responds. Will fill content with response.
     * Also invoke updateUI() method. */
    private RequestManager.SimpleCallback<Content> mCallback = new RequestManager.SimpleCallback<Content>() {
        @Override
        public void onSuccess(Content content) {
            // Stored so the next onResume calls updateUI instead of fetching again.
            mContent=content;
            updateUI();
        }

        @Override
        public void onError(Throwable t) {
        }
    };

    /** Will fit fetched data to UI */
    private void updateUI(){
        try {
            // With no content the text is left as inflated, but the button still gets its
            // listener.
            if (mContent != null) mText.setText(Html.fromHtml(mContent.getContent()));
            mButtonQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    complain();
                }
            });
        }catch (Exception e){e.printStackTrace();}
    }

    private void complain(){
        SessionManager sessionManager = SessionManager.getInstance();
        // Without a SessionManager instance the user goes straight to login.
        if (sessionManager!=null){
            // Active opens the producer screen. Not active goes through login first. With no
            // connection nothing happens.
            sessionManager.isSessionActiveAndTokenRefreshed(new SessionManager.ConnectionListener() {
                @Override
                public void isActive() {
                    openProducer();
                }
            @Override
            public void isNotActive() {
                WSLoginActivity.launch(mActivity, mLoginCallback); // redirect to login screen
            }
            @Override
            public void noConnection() {}
            });
        }else{
            WSLoginActivity.launch(mActivity, mLoginCallback); // redirect to login screen
        }
    }

    /**
     * The producer screen opens only after a successful login. An aborted login does nothing.
     */
    private WSLoginActivity.LoginStateListener mLoginCallback = new WSLoginActivity.LoginStateListener() {
        @Override
        public void onLoggedIn() {
            openProducer();
        }
        @Override
        public void onAborted() {}
    };

    /**
     * The producer entry takes the container that the report content's settings name.
     */
    private void openProducer(){
        // open producer screen
        DefaultSettings settings = new AppSettings();
        DefaultSettings.MenuEntry newEntry = settings.new MenuEntry();
        newEntry.setContainer_id(mContent.getSettings().getContainer());
        newEntry.setPagetype("wssingleproducer");
        WSFragmentActivity.launchFragment(mActivity,newEntry,true);
    }

    public void setContent(Content content){
        mContent=content;
    }
    public void setContentID(String contentID){mContentID=contentID;}
    public void setSearchQuery(String searchQuery){ mSearchQuery =searchQuery;}
    public void setHasTopMargin(boolean has_top_margin){mHasTopMargin=has_top_margin;}
}
