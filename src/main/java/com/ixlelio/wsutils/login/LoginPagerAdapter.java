/*
 * Pager adapter that serves a prebuilt list of login page fragments and a parallel list of tab
 * titles, where index i in both lists describes the same page.
 */
package com.ixlelio.wsutils.login;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public final class LoginPagerAdapter extends FragmentPagerAdapter
{
    /**
     * These initial lists are replaced by the constructor arguments, which are kept by reference.
     */
    ArrayList<BaseLoginFragment> mFragments = new ArrayList<BaseLoginFragment>();
    ArrayList<String> mTitles = new ArrayList<String>();

    public LoginPagerAdapter(FragmentManager fm, ArrayList<BaseLoginFragment> fragments, ArrayList<String> titles)
    {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public final void finishUpdate(ViewGroup container)
    {
        try {
            // A NullPointerException thrown by the base finishUpdate is caught and printed instead
            // of crashing the pager.
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
            System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }
    @Override
    public int getCount()
    {
        return mFragments.size();
    }

    @Override
    public Fragment getItem(int i)
    {
        return mFragments.get(i);
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // The titles list needs at least as many entries as the fragments list, or this throws
        // IndexOutOfBoundsException.
        return mTitles.get(position);
    }
}
