/*
 * Hosts the login and register pages in a ViewPager under a sliding tab strip. onCreateView looks
 * up both views and then calls createFragments. That method builds the two pages with their
 * titles, wires the adapter and tab layout, and calls adaptView. adaptView waits until the tab
 * strip has been laid out, then pushes the pager below it and makes both visible.
 */
package com.ixlelio.wsutils.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.widgets.GNTSlidingTabLayout;
import com.ixlelio.wsutils.R;

import java.util.ArrayList;

public class WSLoginMultiPageFragment extends BaseLoginFragment
{
    private static final String TAG = WSLoginMultiPageFragment.class.getSimpleName();
    private ArrayList<BaseLoginFragment> mFragments;
    protected LoginPagerAdapter mWSFragmentPagerAdapter;
    private ArrayList<String> mTitles;
    private ViewPager mViewPager;
    private GNTSlidingTabLayout mSlidingTabLayout;

    /**
     * Runs two nested posts on the tab strip and checks isAdded each time, logging an error if the
     * fragment was detached meanwhile. For example, a tab strip measuring 120 px gives the pager a
     * top margin of 120 px, so the pages start right under the tabs.
     */
    private void adaptView()
    {
        if (mSlidingTabLayout != null)
        {
            mSlidingTabLayout.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (WSLoginMultiPageFragment.this.isAdded())
                    {
                        // Post again so the tab layout has its measured height

                        mSlidingTabLayout.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (WSLoginMultiPageFragment.this.isAdded())
                                {
                                    // The pager's parent must be a RelativeLayout, or this cast
                                    // throws.
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
                                    int height = mSlidingTabLayout.getMeasuredHeight();
                                    params.setMargins(0, height, 0, 0);
                                    mViewPager.setLayoutParams(params);
                                    mViewPager.invalidate();
                                    if (mViewPager != null)
                                    {
                                        mViewPager.setVisibility(View.VISIBLE);
                                    }
                                    if (mSlidingTabLayout != null)
                                    {
                                        mSlidingTabLayout.setVisibility(View.VISIBLE);
                                        // Restores the tab view layout id once the strip is shown.
                                        mSlidingTabLayout.resetTabViewLayoutId();
                                    }
                                }
                                else
                                {
                                    GntLog.error(TAG, "Fragment not attached");
                                }
                            }
                        });
                    }
                    else
                    {
                        GntLog.error(TAG, "Fragment not attached");
                    }
                }
            });
        }
    }

    /**
     * Requires mViewPager and mSlidingTabLayout to be set, so it must run after the view lookups
     * in onCreateView. The fragment list and title list are filled in the same order: login at
     * index 0, register at index 1.
     */
    public void createFragments()
    {

        mFragments = new ArrayList<BaseLoginFragment>();
        mTitles = new ArrayList<String>();
        mFragments.add(LoginFragment.newInstance());
        mFragments.add(RegisterFragment.newInstance());

        mTitles.add(getString(R.string.title_login));
        mTitles.add(getString(R.string.title_register));

        if (mFragments.size() > 0)
        {
            // The child fragment manager scopes the page fragments to this fragment, not to the
            // activity.
            mWSFragmentPagerAdapter = new LoginPagerAdapter(getChildFragmentManager(), mFragments, mTitles);
            mViewPager.setAdapter(mWSFragmentPagerAdapter);
            mViewPager.setCurrentItem(0);
            // Wider tab padding on large screens
            int padding = 12;
            // For example, a device with a smallest width of 800 gets 20 padding, while one with
            // 600 keeps 12.
            if(AppUtils.getSmallestWidth(mActivity) >= 720.0F){
                padding = 20;
            }
            mSlidingTabLayout.setViewPager(mViewPager,true,padding);
            mSlidingTabLayout.setCustomTabView(R.layout.customtab, R.id.textView1);
            mSlidingTabLayout.setSelectedIndicatorColors(R.color.White);
            mSlidingTabLayout.setCustomTabColorizer(new GNTSlidingTabLayout.TabColorizer()
            {
                @Override
                public int getDividerColor(int position)
                {
                    // Returning 0 gives the dividers a fully transparent colour.
                    return 0;
                }

                @Override
                public int getIndicatorColor(int position)
                {
                    // The indicator uses the accent colour from the style settings, or 0
                    // (transparent) when no settings are loaded.
                    if (mSettings != null)
                    {
                         return mSettings.getSettings().getStyle().getColors()
                            .getAccent_color();
                    }
                    return 0;
                }
            });

            adaptView();

        }
    }

    public static WSLoginMultiPageFragment newInstance()
    {
        return new WSLoginMultiPageFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_login_multipage, container, false);
        try
        {
            mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
            mSlidingTabLayout = (GNTSlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);
            // Errors while wiring the pager are printed, and the inflated view is returned anyway.
            createFragments();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return rootView;
    }
}
