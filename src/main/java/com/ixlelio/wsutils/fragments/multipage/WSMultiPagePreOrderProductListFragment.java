/*
 * Shows a pager of pre-order product lists with one tab per upcoming opening slot, and manages the
 * shopping-cart action in the toolbar. The slots come from the root content's opening times:
 * createFragments copies them onto mContent and builds a list fragment and a "day, date" title for
 * each slot. onCreateView inflates the view once and reuses it afterwards. The basket icon is set
 * in onCreateOptionsMenu and refreshed on resume. On resume the stored order is cleared first,
 * then the icon is updated. Tapping the basket checks the session and then opens either the basket
 * or the login screen.
 */
package com.ixlelio.wsutils.fragments.multipage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.date.DateTimeFormatUtils;
import com.ixlelio.gntutils.widgets.GNTSlidingTabLayout;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.AppSettings;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.adapters.ContentAdapter;
import com.ixlelio.wsutils.adapters2.FragmentTabsAdapter;
import com.ixlelio.wsutils.fragments.WSMultiPageFragment;
import com.ixlelio.wsutils.fragments.contentlists.WSContentPreOrderProductList;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Next;
import com.ixlelio.wsutils.objects.Order;
import com.ixlelio.wsutils.session.SessionManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class WSMultiPagePreOrderProductListFragment extends WSMultiPageFragment {

    private static final String TAG = WSMultiPagePreOrderProductListFragment.class.getName();

    private DefaultSettings mSettings;
    private MenuItem mShoppingCartIcon;
    private Content mRootContent;

    /**
     * Shifts a date earlier by the content's pre-order range, read as a whole number of hours. For
     * example, 10:00 with a range of "2" becomes 08:00. If there are no settings or the range is
     * empty, the date is returned unchanged. A range that is not an integer makes Integer.parseInt
     * throw NumberFormatException.
     */
    private Date getPreOrderTimeRange(Date date) {

        Calendar tempcal = Calendar.getInstance();
        tempcal.setTime(date);
        //If a pre-order time range is set, move the date back by that many hours
        if (mContent.getSettings() != null && !mContent.getSettings().getPreOrderTimeRange().isEmpty()) {

            tempcal.add(Calendar.HOUR_OF_DAY, -1 * Integer.parseInt(mContent.getSettings().getPreOrderTimeRange()));
        }
        return tempcal.getTime();
    }

    /**
     * Returns true only when the current clock time lies strictly between the shifted start and
     * the stop. Both ends are exclusive, so a time exactly at either end gives false. An empty
     * bound or an unparseable time also gives false.
     */
    private boolean isInTimeFence(String starttime, String stoptime) {
        if (starttime.isEmpty() || stoptime.isEmpty()) {
            return false;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", AppUtils.getCurrentLocale(getResources()));

        // The current time is formatted to "HH:mm" and parsed again so that it lands on the same
        // epoch day as the parsed start and stop. Only the time of day is compared.
        Date dateCompareOne = Calendar.getInstance().getTime();
        SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm", AppUtils.getCurrentLocale(getResources()));
        timeformat.setTimeZone(Calendar.getInstance().getTimeZone());
        String currenttime = timeformat.format(dateCompareOne);
        Date currtimeDate = null;
        Date starttimeDate = null;
        Date stoptimeDate = null;
        boolean result = false;

        try {
            currtimeDate = simpleDateFormat.parse(currenttime);
            starttimeDate = simpleDateFormat.parse(starttime);
            //The start of the fence is moved back by the pre-order time range.
            starttimeDate = getPreOrderTimeRange(starttimeDate);
            stoptimeDate = simpleDateFormat.parse(stoptime);
            boolean isgreater = currtimeDate.after(starttimeDate);
            boolean islessthan = currtimeDate.before(stoptimeDate);
            result = isgreater && islessthan;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Configures the new fragment through setters rather than an arguments bundle.
     */
    public static WSMultiPagePreOrderProductListFragment newInstance(String content_id, boolean hasTopMargin, boolean isContentGroup) {
        WSMultiPagePreOrderProductListFragment Fragment = new WSMultiPagePreOrderProductListFragment();
        Fragment.setContentID(content_id);
        Fragment.setHasTopMargin(hasTopMargin);
        Fragment.setIsContentGroup(isContentGroup);
        return Fragment;
    }

    /**
     * Needed for the framework to call onCreateOptionsMenu and onOptionsItemSelected on this
     * fragment.
     */
    public WSMultiPagePreOrderProductListFragment() {
        setHasOptionsMenu(true);
    }

    /**
     * Reads the stored order and clears it when one exists. Without a context it does nothing.
     */
    private void refreshShoppingCart() {
        if (getContext() != null) {
            Order order = Order.readOrder(getContext());
            if (order != null) {
                order.clear(getActivity());
            }
        }
    }

    @Override
    public void createFragments() {
        // Titles and fragments are rebuilt from scratch. When mRootContent is null the loop never
        // runs and no tabs are created.
        mTitles = new ArrayList<>();
        mFragments = new ArrayList<>();
        ArrayList<String> endTimes = new ArrayList<>();
        ArrayList<String> startTimes = new ArrayList<>();
        ArrayList<String> timeslots = new ArrayList<>();
        ArrayList<Next> disctinctNext = new ArrayList<>();

        if (mRootContent != null) {
            disctinctNext.addAll(mRootContent.getOpeningTimes().getNext());
            // mContent takes the root's opening times before the tab fragments are created,
            // because each of them receives mContent.
            mContent.setOpeningTimes(mRootContent.getOpeningTimes());
        }

        // The three lists stay index-aligned. Each is grown in the same iteration, so get(i)
        // returns the values just added for slot i.
        for (int i = 0; i < disctinctNext.size(); i++) {
            startTimes.add(disctinctNext.get(i).getStartTime());
            endTimes.add(disctinctNext.get(i).getEndTime());
            timeslots.add(disctinctNext.get(i).getDate());
            WSContentPreOrderProductList wsContentPreOrderProductList = WSContentPreOrderProductList.newInstance(mContent, ContentAdapter.PRODUCT_LIST_ENTRY, false, false, timeslots.get(i), startTimes.get(i), endTimes.get(i));
            wsContentPreOrderProductList.setPreventScrollListener(true);
            mFragments.add(wsContentPreOrderProductList);
            // Each tab title is the day name, a comma and the formatted date of the slot.
            mTitles.add(DateTimeFormatUtils.getDay(getActivity(), timeslots.get(i)) + ", " + DateTimeFormatUtils.formatDate(getActivity(), timeslots.get(i)));
        }
    }

    /**
     * Does nothing until onCreateOptionsMenu has assigned mShoppingCartIcon, and does nothing
     * while there is no SessionManager. The loaded icon appears only with an active session and a
     * non-empty order.
     */
    public void handleShoppingCartIcon() {

        if (mShoppingCartIcon != null && getContext() != null) {

            Order order = Order.readOrder(getContext());
            SessionManager sessionManager = SessionManager.getInstance();
            if (sessionManager != null) {
                // No active session or no items in the order
                if (!sessionManager.isSessionActive() || order == null || order.isEmpty()) {
                    mShoppingCartIcon.setIcon(R.drawable.ic_icon_shop);
                } else {
                    mShoppingCartIcon.setIcon(R.drawable.ic_icon_shopping_loaded);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView depends on this singleton being set here.
        mSettings = DefaultSettings.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in mView. When the fragment's view is recreated, the else
        // branch only reattaches a new adapter to the existing pager.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_multi_content, container, false);
            mParentView = mView.findViewById(R.id.multipage_parent);
            // Starts hidden; nothing in this class makes it visible again.
            mView.setVisibility(View.GONE);
            mEmptyView = mView.findViewById(R.id.empty_view);
            mViewPager = (ViewPager) mView.findViewById(R.id.pager);
            mSlidingTabLayout = (GNTSlidingTabLayout) mView.findViewById(R.id.sliding_tabs);

            try {
                if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK) || mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE)) {
                    mParentView.setBackgroundColor(ThemeUtils.getBackgroundColor(getContext()));
                } else {
                    mSettings.getSettings().getStyle().getColors().getDark_primary_color();
                }
                if (mHasTopMargin) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
                    params.setMargins(0, mSettings.getTopMargin(getContext()) - 10, 0, 0);
                    mViewPager.setLayoutParams(params);
                }
                // The cast fails if the settings singleton is not an AppSettings. The catch below
                // absorbs that failure, and mRootContent then stays null.
                mRootContent = ((AppSettings) mSettings).getRootcontent();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // When the content or the fragments are not ready yet, the content is requested.
                // Only when both exist is the pager built straight away.
                if (mContent == null || mFragments == null) {
                    getContent();
                } else {
                    createViewPager();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // The old adapter is replaced with one built from the retained fragment and title
                // lists, using the child fragment manager. With no fragments, the pager is left
                // without a new adapter.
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

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu before inflating, so the basket item is not added
        // twice.
        menu.clear();
        inflater.inflate(R.menu.orderapps_menu, menu);
        try {
            mShoppingCartIcon = ThemeUtils.adaptSupportActionBarIcon(menu, getContext(), R.id.shopping_basket, R.drawable.ic_icon_shop);
            ThemeUtils.setDrawableColor(getContext(), mShoppingCartIcon.getIcon());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the icon is assigned so the loaded or empty state shows as soon as the menu
        // appears.
        handleShoppingCartIcon();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.shopping_basket) {
            SessionManager sessionManager = SessionManager.getInstance();
            if (sessionManager != null) {
                // The session is checked together with a token refresh before the basket opens.
                // Without a connection the tap has no visible effect.
                sessionManager.isSessionActiveAndTokenRefreshed(new SessionManager.ConnectionListener() {

                    @Override
                    public void isActive() {
                        WSFragmentActivity.launchShoppingBasket(getActivity());
                    }

                    @Override
                    public void isNotActive() {
                        WSLoginActivity.launch(mActivity);
                    }

                    @Override
                    public void noConnection() {
                    }
                });
            } else {
                WSLoginActivity.launch(mActivity);
            }
            // The basket tap is always reported as handled, whichever branch ran.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cart is cleared before the icon is updated, so the icon reflects the order state
        // after clearing.
        refreshShoppingCart();
        handleShoppingCartIcon();
    }
}
