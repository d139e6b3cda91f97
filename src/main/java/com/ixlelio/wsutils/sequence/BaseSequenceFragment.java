/*
 * Base for the sequence-screen fragments: it holds the shared broadcast and action names and keeps
 * the host activity in mActivity for subclasses.
 */
package com.ixlelio.wsutils.sequence;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ixlelio.wsutils.base.WSCentralControlActivity;

/**
 * The base sequence fragment
 */

public class BaseSequenceFragment extends Fragment {
    public static final String SEQUENCE_OBSERVER = "ws_sequence_observer";
    public static final String ACTION_COMPOSER = "composer";
    public static final String ACTION_CAMERA = "camera";
    private static final String TAG = "com.ixlelio.wsutils.i.b";
    protected AppCompatActivity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast fails unless the host is a WSCentralControlActivity.
        mActivity = (WSCentralControlActivity) getActivity();
    }
}
