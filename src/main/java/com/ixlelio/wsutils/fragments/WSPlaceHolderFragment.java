package com.ixlelio.wsutils.fragments;

import android.os.Bundle;

import com.ixlelio.wsutils.base.BaseFragment;

/**
 * WSPlaceHolderFragment is simple blank fragment that is used for tab pagers or
 * fragment that don't need certain values but as simply a reference
 *
 *
 * --------------------------------------------------
 *
 * Use @link(WSPlaceHolderFragment#newInstance(String)) to create an instance.
 * -----------------------------------------------
 *
 * There are no specific functions in this fragment other than the newInstance one.
 *-----------------------------------------------
 */

public class WSPlaceHolderFragment extends BaseFragment {

    /**
     * The page type is the only state this fragment holds.
     */
    private String mPageType;

    private static final String ARG_PAGE_TYPE = "page_type";

    /**
     * Sets the page type at creation so callers can look it up later.
     */
    public static WSPlaceHolderFragment newInstance(String pageType) {
        WSPlaceHolderFragment fragment = new WSPlaceHolderFragment();
        fragment.setPageType(pageType);
        Bundle args = new Bundle();
        args.putString(ARG_PAGE_TYPE, pageType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null if the fragment was created without newInstance or setPageType.
     */
    public String getPageType() {
        if (mPageType == null && getArguments() != null) {
            mPageType = getArguments().getString(ARG_PAGE_TYPE);
        }
        return mPageType;
    }

    /**
     * Please use newInstance method to create fragment instances
     *
     * @param pageToType
     */

    public void setPageType(String pageToType) {
       mPageType = pageToType;
    }

}
