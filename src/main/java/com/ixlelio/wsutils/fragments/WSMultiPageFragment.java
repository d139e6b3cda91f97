/*
 * Shows one content item as tabbed pages: a ViewPager with a sliding tab strip, normally one list
 * fragment per subcontent entry. The content is either preset through setContent() or fetched by
 * getContent() through WsApi, using the content-group endpoint or the plain one according to
 * mIsContentGroup. A successful load runs createFragments(), which fills mFragments and mTitles,
 * and then createViewPager(), which hands them to the pager. onCreateView() inflates the layout
 * once and keeps it hidden until the pager is wired or an error view is shown. The page change
 * listener keeps mActualPosition current so that scrollToTop() targets the visible tab.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.widgets.GNTSlidingTabLayout;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.adapters2.FragmentTabsAdapter;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.objects.Content;

import java.util.ArrayList;

public class WSMultiPageFragment extends BaseFragment {
    private static final String TAG = "com.ixlelio.wsutils.fragments.WSMultiPageFragment";
    /**
     * Kept across view recreation, so onCreateView() inflates the layout only the first time and
     * later just reattaches an adapter.
     */
    protected View mView;
    protected View mParentView;
    protected Content mContent;
    /**
     * Index of the selected tab: restored with setCurrentItem() in createViewPager() and updated
     * only by mOnPageChangeListener.
     */
    protected int mActualPosition = 0;
    /**
     * Defaults to an empty string so the equals() test in createFragments() works when the
     * three-argument newInstance() never sets a page type.
     */
    protected String mPageType = "";
    protected String mContentID;
    protected ArrayList<BaseFragment> mFragments;
    protected ArrayList<String> mTitles;
    protected ViewPager mViewPager;
    protected FragmentTabsAdapter mWSFragmentPagerAdapter;
    protected GNTSlidingTabLayout mSlidingTabLayout;
    public FragmentActivity mActivity;
    protected DefaultSettings mSettings;
    protected View mEmptyView;
    protected boolean mHasTopMargin = false;
    protected boolean mIsContentGroup = false;

    public WSMultiPageFragment() {
        setHasOptionsMenu(true);
    }

    /**
     * Page type "wsmultitimetable" changes how event lists are built; calling getContent() here
     * starts loading before the fragment is attached.
     */
    public static WSMultiPageFragment newInstance(String id, boolean pHasTopMargin, String pageType, boolean pIsContentGroup) {
        WSMultiPageFragment fragment = new WSMultiPageFragment();
        fragment.setContentID(id);
        fragment.setPageType(pageType);
        fragment.setHasTopMargin(pHasTopMargin);
        fragment.setIsContentGroup(pIsContentGroup);
        fragment.getContent();
        return fragment;
    }

    /**
     * Leaves mPageType empty, so event_list tabs always get the non-timetable value.
     */
    public static WSMultiPageFragment newInstance(String id, boolean pHasTopMargin, boolean pIsContentGroup) {
        WSMultiPageFragment fragment = new WSMultiPageFragment();
        fragment.setContentID(id);
        fragment.setHasTopMargin(pHasTopMargin);
        fragment.setIsContentGroup(pIsContentGroup);
        fragment.getContent();
        return fragment;
    }

    /**
     * Requires mContent to be set with a non-null subcontent list. Both lists are recreated on
     * every call, so calling it again replaces the tabs rather than adding duplicates.
     */
    public void createFragments() {
        mFragments = new ArrayList<>();
        mTitles = new ArrayList<>();

        for (Content content : mContent.getSubcontent()) {
            WSContentListFragment fragment;

            switch (content.getType()) {
                case "locations_list":
                    fragment = WSContentListFragment.newInstance(content, 3, true);
                    break;
                case "persons_list":
                    fragment = WSContentListFragment.newInstance(content, 5, true);
                    break;
                case "songs_list":
                    fragment = WSContentListFragment.newInstance(content, 9, true);
                    break;
                case "links_list":
                    fragment = WSContentListFragment.newInstance(content, 2, true);
                    break;
                case "event_list":
                    // For example, an event_list under page type "wsmultitimetable" gets 26, and
                    // under any other page type gets 22.
                    fragment = WSContentListFragment.newInstance(content, mPageType.equals("wsmultitimetable") ? 26 : 22, true);
                    break;
                default:
                    fragment = WSContentListFragment.newInstance(content, 11, true);
            }

            // Applied to every subcontent tab, and again below to the locations list tab; the map
            // tab does not get it.
            fragment.setPreventScrollListener(true);
            mFragments.add(fragment);
            mTitles.add(content.getTitle());
        }

        WSContentListFragment listFragment = null;
        WSMapFragment mapFragment = null;

        // A top-level locations list is shown as a list tab and a map tab
        switch (mContent.getType()) {
            case "locations_list":
                listFragment = WSContentListFragment.newInstance(mContent, 3, true);
                listFragment.setPreventScrollListener(true);
                mapFragment = WSMapFragment.newInstance(mContent.getSubcontent(), true);
                break;
        }

        // Both are set only for a top-level locations_list, so in that case the subcontent tabs
        // built above are thrown away and the pager shows exactly two pages, titled with the
        // content's title and subtitle. With zero subcontent entries there are still two tabs.
        if (listFragment != null && mapFragment != null) {
            mFragments.clear();
            mTitles.clear();
            mFragments.add(listFragment);
            mFragments.add(mapFragment);
            mTitles.add(mContent.getTitle());
            mTitles.add(mContent.getSubtitle());

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here because onCreateView() uses it for the top padding and the colour-scheme
        // check.
        mSettings = DefaultSettings.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // First creation builds the view. The else branch runs when the view is recreated for the
        // same fragment instance and puts a new adapter over the existing fragments and titles.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_multi_content, container, false);
            mParentView = mView.findViewById(R.id.multipage_parent);
            // Stays gone until createViewPager() or the content-group error handler makes it
            // visible.
            mView.setVisibility(View.GONE);
            mEmptyView = mView.findViewById(R.id.empty_view);
            mViewPager = (ViewPager) mView.findViewById(R.id.pager);
            mSlidingTabLayout = (GNTSlidingTabLayout) mView.findViewById(R.id.sliding_tabs);
            mSlidingTabLayout.setSelectedIndicatorColors(R.color.White);
            mSlidingTabLayout.setBackgroundColor(ThemeUtils.getBackgroundColor(getContext()));

            if (mHasTopMargin) {
                mView.setPadding(0, mSettings.getTopMargin(getContext()), 0, 0);
            }

            mActivity = getActivity();

            // The parent background is recoloured only for the BLACK and WHITE colour schemes.
            if (mSettings != null && (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK) || mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE))) {
                mParentView.setBackgroundColor(ThemeUtils.getBackgroundColor(getContext()));
            }

            try {
                // With no content yet, the request callbacks build the pager. With content but no
                // tabs, for example from setContent(), getContent() builds them. Otherwise the tabs
                // already exist, for example from an early response, and only the view needs wiring.
                if (mContent == null || mFragments == null) {
                    getContent();
                } else {
                    createViewPager();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Any failure while reattaching is caught and logged, and the cached view is still
            // returned.
            try {
                if (mFragments.size() > 0) {
                    mWSFragmentPagerAdapter = new FragmentTabsAdapter(getChildFragmentManager(), mFragments, mTitles);
                    mViewPager.setAdapter(mWSFragmentPagerAdapter);
                }

                mSlidingTabLayout.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return mView;
    }

    /**
     * Does nothing unless the fragment is attached. A response that arrives before attachment
     * leaves the tabs built but unwired, and onCreateView() wires them later. An empty tab list
     * hides the pager and tabs and shows the empty view instead.
     */
    protected void createViewPager() {
        if (isAdded()) {
            try {

                if (mFragments.size() > 0) {
                    mViewPager = (ViewPager) mView.findViewById(R.id.pager);
                    mWSFragmentPagerAdapter = new FragmentTabsAdapter(getChildFragmentManager(), mFragments, mTitles);
                    mViewPager.setAdapter(mWSFragmentPagerAdapter);
                    mViewPager.addOnPageChangeListener(mOnPageChangeListener);
                    mViewPager.setCurrentItem(mActualPosition);
                    // Tab text size is 20 when the smallest width is at least 720, otherwise 16.
                    int size = AppUtils.getSmallestWidth(mActivity) >= 720 ? 20 : 16;
                    mSlidingTabLayout.setViewPager(mViewPager, true, size);
                    mSlidingTabLayout.setCustomTabView(R.layout.customtab, R.id.textView1);
                    // Tabs get no divider colour (0); the indicator uses the accent colour from
                    // settings, or -1 when no settings are loaded.
                    mSlidingTabLayout.setCustomTabColorizer(new GNTSlidingTabLayout.TabColorizer() {
                        @Override
                        public int getDividerColor(int position) {
                            return 0;
                        }

                        @Override
                        public int getIndicatorColor(int position) {
                            if (mSettings != null) {
                                return mSettings.getSettings().getStyle().getColors().getAccent_color();
                            }
                            return -1;
                        }
                    });
                } else {
                    mViewPager.setVisibility(View.GONE);
                    mSlidingTabLayout.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                }

                mView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * With content already present, as after setContent(), the tabs and pager are built at once.
     * Otherwise the item is requested by mContentID, and on success both steps run in the same
     * order from the callback.
     */
    public void getContent() {
        if (mContent == null) {
            androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
            params.put("id", mContentID);

            if (mIsContentGroup) {
                WsApi.getContentGroups(getContext(), params, new RequestManager.SimpleCallback<Content>() {
                    @Override
                    public void onError(Throwable e) {
                        // The empty view is shown only if the fragment is still attached and no
                        // content arrived, so a late error cannot cover tabs that are already
                        // built.
                        if (isAdded()) {
                            if (mContent == null) {
                                mEmptyView.setVisibility(View.VISIBLE);
                                mView.setVisibility(View.VISIBLE);
                            }
                        }

                        if (e != null)
                            e.printStackTrace();
                    }

                    @Override
                    public void onSuccess(Content pContent) {
                        mContent = pContent;
                        createFragments();
                        createViewPager();
                    }
                }, "wsmultipage");
            } else {
                WsApi.getContent(getContext(), params, new RequestManager.SimpleCallback<Content>() {
                    @Override
                    public void onError(Throwable e) {
                        // Unlike the content-group path, this error is only logged and the view
                        // stays hidden.
                        if (e != null)
                            e.printStackTrace();
                    }

                    @Override
                    public void onSuccess(Content pContent) {
                        mContent = pContent;
                        createFragments();
                        createViewPager();
                    }
                });
            }
        } else {
            createFragments();
            createViewPager();
        }
    }

    public void setPageType(String pType) {
        mPageType = pType;
    }

    public void setContentID(String id) {
        mContentID = id;
    }

    /**
     * Setting content before the view is created lets onCreateView() build the tabs through
     * getContent() without a network request.
     */
    public void setContent(Content pContent) {
        mContent = pContent;
    }

    public void setHasTopMargin(boolean pHasTopMargin) {
        mHasTopMargin = pHasTopMargin;
    }

    public void setIsContentGroup(boolean pGroup) {
        mIsContentGroup = pGroup;
    }

    /**
     * Forwards to list tabs only, so the map tab is skipped. Each tab has its own try, so one
     * failing refresh does not stop the rest.
     */
    @Override
    public void refresh() {
        if (mFragments != null && mFragments.size() > 0) {
            for (int i = 0; i < mFragments.size(); i++) {
                try {
                    if (mFragments.get(i) instanceof WSContentListFragment) {
                        mFragments.get(i).refresh();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Acts only on the selected tab and only when it is a list fragment; a missing list or an
     * out-of-range position is caught and logged.
     */
    @Override
    public void scrollToTop() {
        try {
            if (mFragments.get(mActualPosition) instanceof WSContentListFragment) {
                mFragments.get(mActualPosition).scrollToTop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only onPageSelected has a body; it records the position used by scrollToTop() and restored
     * by createViewPager().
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

}
