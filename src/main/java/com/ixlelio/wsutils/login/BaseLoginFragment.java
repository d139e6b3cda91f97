/*
 * Base class for the login pages: onCreate caches the host WSLoginActivity, its default shared
 * preferences, the DefaultSettings singleton and a LocalBroadcastManager, and reads two boolean
 * launch extras. Subclasses may use these protected fields only after calling super.onCreate.
 */
package com.ixlelio.wsutils.login;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;

public class BaseLoginFragment extends Fragment
{
    private static final String TAG = "com.ixlelio.wsutils.login.b";
    protected SharedPreferences mPrefs;
    WSLoginActivity mActivity;
    protected DefaultSettings mSettings;
    protected LocalBroadcastManager mBroadcaster;
    protected boolean mIsBranded = false;
    protected boolean mFromInviteApp = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // WSLoginActivity.
        mActivity = (WSLoginActivity) getActivity();
        mPrefs = AppUtils.getDefaultSharedPreferences(mActivity);
        mSettings = DefaultSettings.getInstance();
        mBroadcaster = LocalBroadcastManager.getInstance(mActivity);
        // Both extras default to false when the launching intent does not carry them.
        mIsBranded = mActivity.getIntent().getBooleanExtra("is_branded",false);
        mFromInviteApp = mActivity.getIntent().getBooleanExtra("from_invite_app",false);
    }
}
