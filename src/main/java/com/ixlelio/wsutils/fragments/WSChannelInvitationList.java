/*
 * Shows two channel-invitation lists as swipeable tabs under a sliding tab strip. onCreate reads
 * the top-margin flag from the arguments and gets the shared settings. onCreateView inflates a
 * hidden layout, colours its background from the settings' colour scheme, builds the child
 * fragments and titles, and then builds the pager that uses them. adaptView then waits for the tab
 * strip to be laid out before it moves the pager below it. Login, logout and refresh calls are
 * passed on to the children, and the selected page index is kept for the callback that moves to
 * the next tab.
 */
package com.ixlelio.wsutils.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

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

public class WSChannelInvitationList extends BaseFragment {

    private static final String TAG = WSChannelInvitationList.class.getName();
    /**
     * Argument key used by newInstance to store the top-margin flag and by onCreate to read it
     * back.
     */
    private static final String ARG_HAS_TOP_MARGIN = "has_top_margin";

    private View mView;
    private ViewPager mViewPager;
    private FragmentTabsAdapter mWSFragmentPagerAdapter;
    private GNTSlidingTabLayout mSlidingTabLayout;
    private DefaultSettings mSettings;
    private View mEmptyView;
    private RelativeLayout mParentView;

    /**
     * Parallel lists where title i labels fragment i; both stay null until onCreateView runs with
     * settings present.
     */
    private ArrayList<BaseFragment> mFragments;
    private ArrayList<String> mTitles;
    private boolean mHasTopMargin = false;

    /**
     * Updated by the page listener; used as the starting page when the pager is built and as the
     * base for the tab-advance callback.
     */
    private int mActualPosition = 0;


    /**
     * The flag is set on the field and also stored in the arguments, because a recreated fragment
     * gets its arguments back but not its fields.
     */
    public static WSChannelInvitationList newInstance(boolean hasTopMargin) {
        WSChannelInvitationList invitationList = new WSChannelInvitationList();
        invitationList.setHasTopMargin(hasTopMargin);
        Bundle args = new Bundle();
        args.putBoolean(ARG_HAS_TOP_MARGIN, hasTopMargin);
        invitationList.setArguments(args);
        return invitationList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = DefaultSettings.getInstance();
        // Without the key the default of false stays.
        if (getArguments() != null && getArguments().containsKey(ARG_HAS_TOP_MARGIN)) {
            mHasTopMargin = getArguments().getBoolean(ARG_HAS_TOP_MARGIN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_channel_invitation_list, container, false);
        this.mParentView = (RelativeLayout) mView.findViewById(R.id.multipage_parent);
        // Stays hidden until createViewPager makes it visible, so a half-built layout is never
        // shown.
        mView.setVisibility(View.GONE);
        mEmptyView = mView.findViewById(R.id.empty_view);
        mViewPager = (ViewPager) mView.findViewById(R.id.pager);
        mSlidingTabLayout = (GNTSlidingTabLayout) mView.findViewById(R.id.sliding_tabs);

        // When settings are null no fragments or pager are built, the root view stays GONE, and
        // the lists stay null, so the forwarding methods below do nothing.
        if(mSettings != null) {
            // BLACK gives black, DARK or LIGHT gives the settings' dark primary colour, and any
            // other scheme gives white.
            if(mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK)){
                mParentView.setBackgroundColor(Color.BLACK);
            }else {
                if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.DARK)
                        || mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT)) {
                    mParentView.setBackgroundColor(mSettings.getSettings().getStyle().getColors().getDark_primary_color());
                } else {
                    mParentView.setBackgroundColor(Color.WHITE);
                }
            }
                // createFragments has to run first because createViewPager reads mFragments and
                // mTitles.
                try {
                    createFragments();
                    createViewPager();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        return mView;
    }

    private void adaptView() {
        if(mSlidingTabLayout != null){
            // Posting defers the work until the tab strip has been attached and laid out, so its
            // layout params and measured height are available.
            mSlidingTabLayout.post(new Runnable() {
                @Override
                public void run() {
                    if(mHasTopMargin) {
                        try {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSlidingTabLayout.getLayoutParams();
                            // When the flag is set, the tab strip is pushed down by the settings'
                            // top margin.
                            params.setMargins(0, mSettings.getTopMargin(getContext()), 0, 0);
                            mSlidingTabLayout.setLayoutParams(params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Push the pager below the tabs once their height is measured
                    mSlidingTabLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
                            int height = mSlidingTabLayout.getMeasuredHeight();
                            // The pager top is the tab strip's offset plus its height; for
                            // example, a top margin of 24 px and a tab height of 48 px give 72 px,
                            // and 48 px when there is no top margin.
                            params2.setMargins(0, (mHasTopMargin ? mSettings.getTopMargin(getContext()) : 0)+height, 0, 0);
                            mViewPager.setLayoutParams(params2);
                            mViewPager.invalidate();
                        }
                    });
                }
            });
        }
    }

    /**
     * Only the selected index is recorded; scroll callbacks are ignored.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            mActualPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void createViewPager() {
        // Without a host the fragment is not attached and getChildFragmentManager cannot be used,
        // so nothing is built and the view stays hidden.
        if (getHost() != null) {
            try {
                if (mFragments.size() > 0) {
                    mViewPager = (ViewPager) mView.findViewById(R.id.pager);
                    // The adapter gets both lists together, so their orders must match for each
                    // tab to carry the right title.
                    mWSFragmentPagerAdapter = new FragmentTabsAdapter(getChildFragmentManager(), mFragments, mTitles);
                    mViewPager.setAdapter(mWSFragmentPagerAdapter);
                    mViewPager.addOnPageChangeListener(mOnPageChangeListener);
                    // Restores the page last recorded by the listener; 0 on first build.
                    mViewPager.setCurrentItem(mActualPosition);
                    mSlidingTabLayout.setViewPager(mViewPager, true);
                    mSlidingTabLayout.setCustomTabView(R.layout.customtab, R.id.textView1);
                    mSlidingTabLayout.setSelectedIndicatorColors(R.color.White);
                    mSlidingTabLayout.setBackgroundColor(ThemeUtils.getBackgroundColor(getContext()));
                    mSlidingTabLayout.setCustomTabColorizer(new GNTSlidingTabLayout.TabColorizer() {
                        @Override
                        public int getIndicatorColor(int position) {
                            // The indicator uses the settings' accent colour for every tab, or 0
                            // when settings are missing.
                            if (mSettings != null) {
                                return (mSettings.getSettings().getStyle().getColors().getAccent_color());
                            }
                            return 0;
                        }

                        @Override
                        public int getDividerColor(int position) {
                            return 0;
                        }
                    });
                    // Margins are adjusted only when tabs exist; in the empty branch the empty
                    // view is shown instead.
                    adaptView();
                } else {
                    mViewPager.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                }
                // The root view becomes visible in both branches, whether pages or the empty view
                // are shown.
                mView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void createFragments() {
        mFragments = new ArrayList<>();
        mTitles = new ArrayList<>();
        // First tab: the subscription list for channels. Its callback moves the pager one page
        // past the current one, so from page 0 it opens page 1, the full list.
        mFragments.add(WSSubscriptionListFragment.newInstance(true, "none", InvitationAdapter.CHANNEL, new WSAppInvitationList.AppListCallback() {
            @Override
            public void onChangeTab() {
                if(mViewPager!=null){
                    try {
                        mViewPager.setCurrentItem(mActualPosition+1);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }, true));

        // Second tab: the full channel invitation list.
        mFragments.add(WSInvitationList.newInstance(InvitationAdapter.CHANNEL, true));

        // Titles are added in the same order as the fragments above.
        mTitles.add(getString(R.string.channel_invitation_list_title_mine));
        mTitles.add(getString(R.string.channel_invitation_list_title_all));
    }

    @Override
    public void onLoggedIn() {
        // Only children of the two known list types get the call, and each call has its own try
        // block, so a failure in one child does not stop the others.
        if(mFragments != null && mFragments.size()>0){
            for(int i = 0; i< mFragments.size(); i++){
                try {
                    if(mFragments.get(i) instanceof WSInvitationList)
                        mFragments.get(i).onLoggedIn();
                    if(mFragments.get(i) instanceof WSSubscriptionListFragment)
                        mFragments.get(i).onLoggedIn();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onLoggedOut(){
        // Passes logout on to the children in the same way as onLoggedIn, one try block per child.
        if(mFragments != null && mFragments.size()>0){
            for(int i = 0; i< mFragments.size(); i++){
                try {
                    if(mFragments.get(i) instanceof WSInvitationList)
                        mFragments.get(i).onLoggedOut();
                    if(mFragments.get(i) instanceof WSSubscriptionListFragment)
                        mFragments.get(i).onLoggedOut();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void refresh(){
        // Passes the refresh on to each known child list, again with one try block per child.
        if(mFragments != null && mFragments.size()>0){
            for(int i = 0; i< mFragments.size(); i++){
                try {
                    if(mFragments.get(i) instanceof WSInvitationList)
                        mFragments.get(i).refresh();
                    if(mFragments.get(i) instanceof WSSubscriptionListFragment)
                        mFragments.get(i).refresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only the field changes. If this is called before onCreate on an instance made by
     * newInstance, onCreate replaces the value with the one stored in the arguments.
     */
    public void setHasTopMargin(boolean hasTopMargin) {
        mHasTopMargin = hasTopMargin;
    }

}
