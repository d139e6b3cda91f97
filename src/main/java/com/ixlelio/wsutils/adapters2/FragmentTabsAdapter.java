/*
 * Pager adapter that serves a fixed list of BaseFragment tabs and their titles by position. It
 * keeps the lists the caller passes, so both lists must stay in step and have the same length.
 */
package com.ixlelio.wsutils.adapters2;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentPagerAdapter;

import com.ixlelio.wsutils.base.BaseFragment;

import java.util.ArrayList;

public class FragmentTabsAdapter extends FragmentPagerAdapter {
	private static final String TAG = "i";
	/**
	 * Replaced by the constructor with the caller's lists, not copies, so changes made to them
	 * later are seen by the adapter.
	 */
	ArrayList<BaseFragment> mFragments = new ArrayList<>();
	ArrayList<String> mTitles = new ArrayList<>();

	public FragmentTabsAdapter(final androidx.fragment.app.FragmentManager manager, final ArrayList<BaseFragment> fragments, final ArrayList<String> titles) {
		super(manager);
		mFragments = fragments;
		mTitles = titles;
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		// A NullPointerException from the base finishUpdate is caught and only printed to standard
		// output, so the pager keeps working.
		try {
			super.finishUpdate(container);
		} catch (NullPointerException nullPointerException) {
			System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
		}
	}

	@Override
	public int getCount() {
		// The tab count comes only from the fragment list; if the titles list is shorter,
		// getPageTitle throws IndexOutOfBoundsException for the extra positions.
		return mFragments.size();
	}

	@Override
	public androidx.fragment.app.Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles.get(position);
	}

	/**
	 * Delegates unchanged; the pager re-reads getCount and the titles from the shared lists.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
