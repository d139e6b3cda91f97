package com.ixlelio.wsutils.fragments;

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

    /**
     * Sets the page type at creation so callers can look it up later.
     */
    public static WSPlaceHolderFragment newInstance(String pageType) {
        WSPlaceHolderFragment fragment = new WSPlaceHolderFragment();
        fragment.setPageType(pageType);
        return fragment;
    }

    /**
     * Returns null if the fragment was created without newInstance or setPageType.
     */
    public String getPageType() {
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
