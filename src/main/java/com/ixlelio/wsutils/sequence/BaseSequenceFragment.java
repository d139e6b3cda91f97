package com.ixlelio.wsutils.sequence;

import android.os.Bundle;

import androidx.appcompat.app.e_2;
import androidx.g.a.d_2;

import com.ixlelio.wsutils.base.WSCentralControlActivity;

/**
 * The base sequence fragment
 */

public class BaseSequenceFragment extends d_2 {
    public static final String SEQUENCE_OBSERVER = "ws_sequence_observer";
    public static final String ACTION_COMPOSER = "composer";
    public static final String ACTION_CAMERA = "camera";
    private static final String TAG = "com.ixlelio.wsutils.i.b";
    protected e_2 mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a WSCentralControlActivity or this cast throws. mActivity stays null
        // until onCreate.
        mActivity = (WSCentralControlActivity) getActivity();
    }
}
