/*
 * Hosts a two-tab pager whose first tab is a WSSubscriptionListFragment and whose second is a
 * WSInvitationList, both built for InvitationAdapter.APP. The view is inflated once and kept in
 * mView, and later onCreateView calls only attach a new FragmentTabsAdapter to the existing pager,
 * using the saved fragment and title lists. createFragments must run before createViewPager, which
 * wires up the adapter, the tab strip and the page listener, and then adaptView moves the pager
 * below the tabs. mActualPosition follows the selected page so that the first tab's callback can
 * move the pager forward, and login, logout and refresh calls are passed on to both child
 * fragments.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.widgets.GNTSlidingTabLayout;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.InvitationAdapter;
import com.ixlelio.wsutils.adapters2.FragmentTabsAdapter;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.fragments.qr.WSSubscriptionListFragment;

import java.util.ArrayList;

public class WSAppInvitationList extends BaseFragment {

    private static final String TAG = WSAppInvitationList.class.getName();

    /**
     * Child fragments and their tab titles are filled in the same order by createFragments, so
     * index i of one list matches index i of the other. Both lists stay null until the first view
     * is built while settings are present.
     */
    private ArrayList<BaseFragment> mFragments;
    private ArrayList<String> mTitles;

    private FragmentTabsAdapter mWSFragmentPagerAdapter;

    private View mView;

    private ViewPager mViewPager;
    private DefaultSettings mSettings;

    /**
     * Set through newInstance before the view exists; adaptView reads it to decide whether the tab
     * strip and the pager are shifted down by the top margin from settings.
     */
    private boolean mHasTopMargin = false;

    /**
     * Shown in place of the pager when there are no fragments to page through.
     */
    private View mEmptyView;

    /**
     * Index of the selected page. The page listener updates it, createViewPager reapplies it, and
     * the first tab's callback uses it to move one page forward.
     */
    private int mActualPosition = 0;

    /**
     * Only page selection is tracked here; the scroll callbacks do nothing.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(final int i) {
            mActualPosition = i;
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };
    private GNTSlidingTabLayout mSlidingTabLayout;

    /**
     * The margin flag is stored before the fragment is attached, so it is already set when
     * onCreateView runs.
     */
    public static WSAppInvitationList newInstance(boolean hasTopMargin) {
        WSAppInvitationList subscriptionListFragment = new WSAppInvitationList();
        subscriptionListFragment.setHasTopMargin(hasTopMargin);

        return subscriptionListFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Settings are read here, before any onCreateView call. If they are null, no fragments or
        // pager are built and the view stays hidden.
        mSettings = DefaultSettings.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates and builds everything. Later calls reuse mView and only rebind
        // the adapter.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_multi_invitation_list, container, false);
            View multiPageParent = mView.findViewById(R.id.multipage_parent);

            // The view stays hidden until createViewPager finishes. If settings are missing or
            // building fails, it remains GONE.
            mView.setVisibility(View.GONE);
            mEmptyView = mView.findViewById(R.id.empty_view);
            mViewPager = (ViewPager) mView.findViewById(R.id.pager);
            mSlidingTabLayout = (GNTSlidingTabLayout) mView.findViewById(R.id.sliding_tabs);

            if (mSettings != null) {
                DefaultSettings.ColorScheme ColorScheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
                DefaultSettings.AppColors appColors = mSettings.getSettings().getStyle().getColors();

                // Only the DARK and LIGHT schemes give the pager parent the dark primary colour;
                // any other scheme keeps the layout's background.
                if (ColorScheme.equals(DefaultSettings.ColorScheme.DARK)
                        || ColorScheme.equals(DefaultSettings.ColorScheme.LIGHT)) {
                    multiPageParent.setBackgroundColor(appColors.getDark_primary_color());
                }

                // Failures while building the tabs are printed and swallowed, so the inflated view
                // is still returned, although it stays hidden.
                try {

                    createFragments();
                    createViewPager();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // On a recreated view, the fragments and pager from the first pass are reused. A fresh
            // adapter is bound with the current child FragmentManager, and the page listener and
            // tab strip are not set up again.
            try {
                if (mFragments.size() > 0) {
                    mWSFragmentPagerAdapter = new FragmentTabsAdapter(getChildFragmentManager(), mFragments, mTitles);
                    mViewPager.setAdapter(mWSFragmentPagerAdapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mView;
    }

    /**
     * Builds both tabs in a fixed order and adds their titles in the same order, so that position
     * 0 is the user's own list and position 1 is the full list.
     */
    private void createFragments() {
        mFragments = new ArrayList<>();
        mTitles = new ArrayList<>();

        // The first tab gets a callback that moves the pager to the page after the current one,
        // for example from 0 to 1.
        mFragments.add(WSSubscriptionListFragment.newInstance(true, "none", InvitationAdapter.APP, new AppListCallback() {
            @Override
            public void onChangeTab() {
                if (mViewPager != null) {
                    try {
                        mViewPager.setCurrentItem(mActualPosition + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, false));
        mFragments.add(WSInvitationList.newInstance(InvitationAdapter.APP, true));

        mTitles.add(getString(R.string.app_invitation_list_title_mine));
        mTitles.add(getString(R.string.app_invitation_list_title_all));
    }

    /**
     * Runs only while the fragment has a host, because the child FragmentManager and the context
     * are needed for the adapter and the tab colours.
     */
    private void createViewPager() {
        if (getHost() != null) {
            try {
                if (mFragments.size() > 0) {
                    mViewPager = (ViewPager) mView.findViewById(R.id.pager);
                    mWSFragmentPagerAdapter = new FragmentTabsAdapter(getChildFragmentManager(), mFragments, mTitles);

                    mViewPager.setAdapter(mWSFragmentPagerAdapter);
                    // The listener is added only here, and createViewPager runs only on the first
                    // inflate, so it is registered once per pager.
                    mViewPager.addOnPageChangeListener(mOnPageChangeListener);
                    // Restores the last selected page, which is 0 the first time the view is
                    // built.
                    mViewPager.setCurrentItem(mActualPosition);

                    mSlidingTabLayout.setViewPager(mViewPager, true);
                    mSlidingTabLayout.setCustomTabView(R.layout.customtab, R.id.textView1);
                    mSlidingTabLayout.setSelectedIndicatorColors(R.color.White);
                    mSlidingTabLayout.setBackgroundColor(ThemeUtils.getBackgroundColor(getContext()));
                    // The indicator uses the accent colour from settings, or 0 when settings are
                    // null. The divider colour is always 0.
                    mSlidingTabLayout.setCustomTabColorizer(new GNTSlidingTabLayout.TabColorizer() {
                        @Override
                        public int getIndicatorColor(int position) {

                            int indicatosColor = 0;

                            if (mSettings != null) {
                                indicatosColor = mSettings.getSettings().getStyle().getColors().getAccent_color();
                            }

                            return indicatosColor;
                        }

                        @Override
                        public int getDividerColor(int position) {
                            return 0;
                        }
                    });

                    // Called after the adapter and tabs are set, so the margin work queued by
                    // adaptView runs once the tab strip has content to measure.
                    adaptView();
                } else {
                    // With an empty fragment list, the pager is hidden and the empty view is shown
                    // instead.
                    mViewPager.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                }

                // Reached in both branches, so the fragment becomes visible whether it shows the
                // pager or the empty view.
                mView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards login to each child that is a WSInvitationList or a WSSubscriptionListFragment.
     * Each child has its own try block, so one failure does not stop the rest.
     */
    @Override
    public void onLoggedIn() {
        if (mFragments != null && mFragments.size() > 0) {
            for (int i = 0; i < mFragments.size(); i++) {
                try {
                    if (mFragments.get(i) instanceof WSInvitationList) {
                        mFragments.get(i).onLoggedIn();
                    }
                    if (mFragments.get(i) instanceof WSSubscriptionListFragment) {
                        mFragments.get(i).onLoggedIn();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards logout to the same two child types in the same way, with each child guarded
     * separately.
     */
    @Override
    public void onLoggedOut() {
        if (mFragments != null && mFragments.size() > 0) {
            for (int i = 0; i < mFragments.size(); i++) {
                try {
                    if (mFragments.get(i) instanceof WSInvitationList) {
                        mFragments.get(i).onLoggedOut();
                    }
                    if (mFragments.get(i) instanceof WSSubscriptionListFragment) {
                        mFragments.get(i).onLoggedOut();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards refresh to both child types, with each child guarded separately.
     */
    @Override
    public void refresh() {
        if (mFragments != null && mFragments.size() > 0) {
            for (int i = 0; i < mFragments.size(); i++) {
                try {
                    if (mFragments.get(i) instanceof WSInvitationList) {
                        mFragments.get(i).refresh();
                    }

                    if (mFragments.get(i) instanceof WSSubscriptionListFragment) {
                        mFragments.get(i).refresh();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setHasTopMargin(boolean hasTopMargin) {
        mHasTopMargin = hasTopMargin;
    }

    /**
     * Posts its work to the tab strip's message queue, so that the layout params and the measured
     * height are read after the strip has been laid out.
     */
    private void adaptView() {
        if (mSlidingTabLayout != null) {
            mSlidingTabLayout.post(() -> {
                if (mHasTopMargin) {
                    try {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSlidingTabLayout.getLayoutParams();
                        // The tab strip is pushed down by the top margin from settings; without
                        // the flag, it keeps the margins from the layout.
                        params.setMargins(0, mSettings.getTopMargin(getContext()), 0, 0);
                        mSlidingTabLayout.setLayoutParams(params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Queued behind the first post. The pager sits below the top margin plus the tab
                // height, e.g. 56 + 48 = 104 px. The top margin is only added when mHasTopMargin is
                // true.
                mSlidingTabLayout.post(() -> {
                    RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
                    int h = mSlidingTabLayout.getMeasuredHeight();

                    params1.setMargins(0, (mHasTopMargin ? mSettings.getTopMargin(getContext()) : 0) + h, 0, 0);
                    mViewPager.setLayoutParams(params1);
                    mViewPager.invalidate();
                });
            });
        }
    }

    /**
     * Lets a child tab ask this container to move its pager forward. The implementation is the
     * anonymous callback passed to the first tab in createFragments.
     */
    public interface AppListCallback {
        void onChangeTab();
    }
}
