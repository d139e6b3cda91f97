/*
 * Placeholder fragment that WSInfoViewFragment swaps into the info_view container after a swipe
 * dismissal, so the slot keeps a fragment but shows nothing of the card.
 */
package com.ixlelio.wsutils.fragments.infoview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlelio.wsutils.base.BaseFragment;

/**
 * Empty fragment that replaces the info view once it has been dismissed
 */
public class WSInfoEmptyFragment extends BaseFragment {

    private static final String TAG = WSInfoEmptyFragment.class.getSimpleName();

    public static WSInfoEmptyFragment newInstance() {
        return new WSInfoEmptyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Adds no layout of its own and returns whatever view the base fragment builds.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
