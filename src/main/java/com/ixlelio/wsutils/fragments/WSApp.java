/*
 * Opens the WSWorldShaking sub-app activity as soon as its view is created, passing the app id and
 * title. The rebrand flag is saved in onCreate and read back in onCreateView. A branded launch
 * also saves the app id for branding, starts a fresh task and passes a fixed colour, while an
 * unbranded one passes the current style as Gson JSON. After the launch the hosting activity is
 * finished, and onStart hides the loading wheel and shows the empty view.
 */
package com.ixlelio.wsutils.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.base.WSWorldShaking;
import com.ixlelio.wsutils.branding.BrandingUtils;
import com.pnikosis.materialishprogress.ProgressWheel;

public class WSApp extends BaseFragment {

    private static final String TAG = WSApp.class.getName();

    private DefaultSettings mSettings;
    private TextView mEmptyView;
    private ProgressWheel mLoadingWheel;

    /**
     * Default to empty strings, so the extras are not null unless a setter is given null.
     */
    private String mAppId = "";
    private String mTitle = "";
    private boolean mRebrand = false;
    private boolean mHasTopMargin = false;

    public WSApp() {
    }

    public static WSApp newInstance(String appId, String title, boolean rebrand, boolean hasTopMargin) {
        WSApp fragment = new WSApp();
        fragment.setAppId(appId);
        fragment.setTitle(title);
        fragment.setReBrand(rebrand);
        fragment.setTopMargin(hasTopMargin);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = DefaultSettings.getInstance();

        // Stored persistently, then read back in onCreateView to pick between the branded and the
        // styled launch.
        BrandingUtils.saveIsBranded(getContext(), mRebrand);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app, container, false);
        try {
            mLoadingWheel = (ProgressWheel) view.findViewById(R.id.loading_wheel);
            mEmptyView = (TextView) view.findViewById(R.id.empty_view);

            Intent worldSahking = new Intent(getContext(), WSWorldShaking.class);
            worldSahking.putExtra("app_id", mAppId);
            worldSahking.putExtra("app_title", mTitle);

            if (BrandingUtils.isBranded(getContext())) {
                BrandingUtils.saveBrandingAppId(getContext(), mAppId);
                // CLEAR_TASK together with NEW_TASK starts the sub-app as the root of a new task
                // and clears the activities already in it.
                worldSahking.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                worldSahking.putExtra("app_color", "-16777216");
            } else {
                worldSahking.putExtra("app_style", new Gson().toJson(mSettings.getSettings().getStyle()));
            }
            // Starts the sub-app with request code RETURN_FROM_SUB_APP, then finishes the hosting
            // activity.
            mActivity.startActivityForResult(worldSahking, WSBaseActivity.RETURN_FROM_SUB_APP);
            mActivity.finish();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // initUI reads views set in onCreateView. If an exception happened there before those
        // views were assigned, they are null here.
        initUI();
    }

    private void initUI() {
        mLoadingWheel.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
    }

    public void setAppId(String id) {
        mAppId = id;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setReBrand(boolean rebrand) {
        mRebrand = rebrand;
    }

    public void setTopMargin(boolean state) {
        mHasTopMargin = state;
    }

}
