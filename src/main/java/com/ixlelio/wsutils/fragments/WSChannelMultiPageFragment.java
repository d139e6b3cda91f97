/*
 * Shows one channel as a pair of swipeable tab pages, with a chat button, a notification status
 * button and a QR-scanner fallback when access is refused. onCreate fetches the settings and
 * registers the upload receiver and view observer. onCreateView inflates the layout once and calls
 * checkSession, which clears saved child state and calls getChannel. The first successful fetch
 * stores the channel and its type, then createFragments and createViewPager build the pages, and
 * adaptView positions the tabs and pager. Child WSChannelFragments report back through mCallback,
 * and the receiver and observer are released in onDestroy.
 */
package com.ixlelio.wsutils.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.widgets.GNTSlidingTabLayout;
import com.ixlelio.gntutils.widgets.GNTViewPager;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.ApiClient;
import com.ixlelio.wsutils.adapters2.FragmentStateCleaner;
import com.ixlelio.wsutils.adapters2.FragmentTabsAdapter;
import com.ixlelio.wsutils.notification.NotificationStatusDialog;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.fragments.qr.WSInternQRScanner;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Scopes;
import com.ixlelio.wsutils.session.SessionManager;
import com.ixlelio.wsutils.widgets.WSNotificationStatiButton;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * The inflated root is kept in mView across view recreations, so a fragment returning from the
 * back stack reuses its views and pages instead of fetching again.
 */
public class WSChannelMultiPageFragment extends WSSubscriptionFragment {

    private static final String TAG = WSChannelMultiPageFragment.class.getCanonicalName();

    /**
     * Taken from the DefaultSettings singleton in onCreate; the colour, margin and indicator code
     * checks it for null before use.
     */
    private DefaultSettings mSettings;

    private GNTSlidingTabLayout mSlidingTabLayout;
    private GNTViewPager mViewPager;
    private FragmentTabsAdapter mWSFragmentPagerAdapter;

    private View mButtonChat;
    private View mChatLayout;
    private View mView;

    /**
     * Parallel lists: the title at index i labels the page at index i, and both are rebuilt
     * together by createFragments. They stay null until the first page build, which the callbacks
     * check before looping.
     */
    private ArrayList<BaseFragment> mFragments;
    private ArrayList<String> mTitles;
    private Channel mChannel;

    /**
     * Overwritten with the fetched channel's type before the first page build; "R" selects the
     * report pages and any other value selects the two channel lists.
     */
    private String mType = "A";

    /**
     * When set, the tab strip and pager are pushed down by the settings' top margin, and the
     * subscription layout gets the same top padding.
     */
    private boolean mHasTopMargin = false;

    /**
     * Index of the last selected page; createViewPager restores it with setCurrentItem, and
     * scrollToTop uses it to pick the page to scroll.
     */
    private int mActualPosition = 0;

    /**
     * Implemented by mCallback and handed to each WSChannelFragment, which reports empty results,
     * scope changes and subscription refusals back to this fragment.
     */
    public interface ChannelPageCallback {
        void onChange(boolean empty);

        void onScopeChanged(Scopes scopes);

        void onSubscriptionRequired();
    }

    /**
     * Only page selection is handled; scroll events are ignored.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            if(isAdded()) {
                // Kept even when the list is empty so a later rebuild reopens the same page.
                mActualPosition = position;
                if (mFragments != null && mFragments.size() > 0) {
                    // Only channel pages are asked to re-check their adapter size; the content
                    // page on a report channel is skipped.
                    if (mFragments.get(mActualPosition) instanceof WSChannelFragment) {
                        ((WSChannelFragment) mFragments.get(mActualPosition)).checkAdapterSize();
                    }
                }
            }
        }
    };

    /**
     * Every callback first checks isAdded, because child pages can report after this fragment has
     * been detached.
     */
    private ChannelPageCallback mCallback = new ChannelPageCallback() {

        @Override
        public void onChange(boolean empty) {
            if(isAdded()) {
                // With an empty channel, swiping and the tab strip are both disabled and the strip
                // is removed from layout, so the user stays on the current page; a non-empty
                // report restores both.
                if (empty) {
                    if(mViewPager != null) {
                        mViewPager.setEnabled(false);
                        mViewPager.setPagingEnabled(false);
                    }
                    if(mSlidingTabLayout != null) {
                        mSlidingTabLayout.setVisibility(View.GONE);
                        mSlidingTabLayout.setEnabled(false);
                    }
                } else {
                    if(mViewPager != null) {
                        mViewPager.setEnabled(true);
                        mViewPager.setPagingEnabled(true);
                    }
                    if(mSlidingTabLayout != null) {
                        mSlidingTabLayout.setVisibility(View.VISIBLE);
                        mSlidingTabLayout.setEnabled(true);
                    }
                }
            }
        }

        @Override
        public void onScopeChanged(Scopes scopes) {
            if(isAdded() && scopes != null) {
                // When read scope is lost, the messages already loaded in each channel page are
                // cleared.
                if (!scopes.canRead() && mFragments != null) {
                    for (BaseFragment fragment : mFragments) {
                        if (fragment instanceof WSChannelFragment) {
                            WSChannelFragment channelFragment = (WSChannelFragment) fragment;
                            channelFragment.clearAdapter();
                        }
                    }
                }
                if (mButtonChat != null) {
                    // The chat button follows the stored channel's write scope, not the scopes
                    // passed in; INVISIBLE keeps its space in the layout.
                    mButtonChat.setVisibility(mChannel.getScopes().canWrite() ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }

        @Override
        public void onSubscriptionRequired() {
            if(isAdded()) {
                setSubscriptionDenied();
            }
        }
    };

    /**
     * Hides the tabs and pager, then in a posted step applies the top margin to the tab strip. A
     * second post, queued after that layout change, reads the strip's measured height and sets it
     * as the pager's top margin. Example: a tab height of 120 with a top margin of 80 gives the
     * pager a 200 margin, or 120 without the top margin. Both views are shown again only at the
     * end, so the pager never appears under the strip.
     */
    private void adaptView() {
        if (mSlidingTabLayout != null) {
            mSlidingTabLayout.setVisibility(View.INVISIBLE);
            mViewPager.setVisibility(View.INVISIBLE);

            // Posting defers the work until the strip has been attached and laid out, so its
            // layout params and measured height are valid.
            mSlidingTabLayout.post(() -> {
                if (isAdded()) {
                    if (mHasTopMargin) {
                        try {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSlidingTabLayout.getLayoutParams();
                            params.setMargins(0, mSettings.getTopMargin(getContext()), 0, 0);
                            mSlidingTabLayout.setLayoutParams(params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // This second post runs after the margin set above has gone through layout, so
                    // getMeasuredHeight reflects the final strip.
                    mSlidingTabLayout.post(() -> {
                        if (isAdded()) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
                            int margin = mSlidingTabLayout.getMeasuredHeight();
                            params.setMargins(0, mHasTopMargin ? margin + mSettings.getTopMargin(getContext()) : margin, 0, 0);
                            mViewPager.setLayoutParams(params);
                            mViewPager.invalidate();
                            if (mViewPager != null) {
                                mViewPager.setVisibility(View.VISIBLE);
                            }
                            if (mSlidingTabLayout != null) {
                                mSlidingTabLayout.setVisibility(View.VISIBLE);
                                mSlidingTabLayout.resetTabViewLayoutId();
                            }
                        } else {
                            GntLog.error(TAG, "Fragment not attached");
                        }
                    });
                } else {
                    GntLog.error(TAG, "Fragment not attached");
                }
            });
        }
    }

    /**
     * Always produces exactly two pages with two titles, in matching order; calling it again
     * discards the previous lists.
     */
    private void createFragments() {
        if (isAdded()) {
            mFragments = new ArrayList<>();
            mTitles = new ArrayList<>();

            if (mType.equals("R")) {
                // A report channel pairs the message list with a content page built from the
                // channel description.
                mFragments.add(WSChannelFragment.newInstance(mChannel, false, mCallback));
                Content content = new Content();
                content.setContent(mChannel.getDescription());
                mFragments.add(WSContentFragment.newInstance(content, false));

                mTitles.add(getString(R.string.channel_report));
                mTitles.add(getString(R.string.channel_report_help));
            } else {
                mFragments.add(WSChannelFragment.newInstance(mChannel, false, mCallback));
                // The second list page is built from the channel id rather than the Channel
                // object, with an extra true flag, and is titled as the user's own page.
                mFragments.add(WSChannelFragment.newInstance(mChannelId, false, true, mCallback));

                mTitles.add(getString(R.string.channel_all_title));
                mTitles.add(getString(R.string.channel_my_title));
            }
        } else {
            GntLog.error(TAG, "Fragment not attached");
        }
    }

    /**
     * Needs mView inflated and mFragments built first. It attaches the adapter, listener and saved
     * page, then wires the tab strip to the pager before adaptView measures it. An empty list
     * shows the empty view instead, and mView, created GONE, is made visible in both branches.
     */
    private void createViewPager() {
        if(isAdded()) {
            try {
                if (mFragments.size() > 0) {
                    mViewPager = mView.findViewById(R.id.pager);

                    setViewAdapter();
                    mViewPager.addOnPageChangeListener(mOnPageChangeListener);
                    mViewPager.setCurrentItem(mActualPosition);

                    // The strip must be bound to the pager before the custom tab view and colours
                    // are applied, and before adaptView measures it.
                    mSlidingTabLayout.setViewPager(mViewPager, true);
                    mSlidingTabLayout.setCustomTabView(R.layout.customtab, R.id.textView1);
                    mSlidingTabLayout.setSelectedIndicatorColors(R.color.White);
                    mSlidingTabLayout.setBackgroundColor(ThemeUtils.getBackgroundColor(getContext()));
                    mSlidingTabLayout.setCustomTabColorizer(new GNTSlidingTabLayout.TabColorizer() {

                        @Override
                        public int getIndicatorColor(int position) {
                            // The indicator uses the settings' accent colour, falling back to 0
                            // when there are no settings; the divider is always 0.
                            if (mSettings != null) {
                                return mSettings.getSettings().getStyle().getColors().getAccent_color();
                            }
                            return 0;
                        }

                        @Override
                        public int getDividerColor(int position) {
                            return 0;
                        }
                    });

                    adaptView();
                } else {
                    mViewPager.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                }
                mView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            GntLog.error(TAG, "Fragment not attached");
        }
    }

    private void getChannel() {

        // The request asks for the channel together with its messages.
        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
        params.put("includemessages", "true");
        params.put("colors", "");
        params.put("userrelated", "0");

        ApiClient.getChannel(getContext(), mChannelId, params, new RequestManager.VolleyCallback<Channel>() {

            @Override
            public void onError(VolleyError error) {
                // Hides the chat controls on any failure, before the status is examined.
                if(error != null) {
                    GntLog.error(TAG, error);
                }
                if(mButtonChat != null) {
                    mChatLayout.setVisibility(View.GONE);
                    mButtonChat.setVisibility(View.INVISIBLE);
                }
                if(isAdded() && error != null && error.networkResponse != null) {
                    try {
                        int status = error.networkResponse.statusCode;
                        // The response body is decoded as UTF-8 and searched for marker text to
                        // pick the message.
                        String errorMessage = new String(error.networkResponse.data, "UTF-8");
                        GntLog.error(errorMessage);
                        String message = "";
                        switch (status) {
                            case HttpURLConnection.HTTP_FORBIDDEN:
                                // When both markers appear, the invalid-user text wins because it
                                // is checked last. Every 403 opens the QR reader, whatever the
                                // body says.
                                if (errorMessage.contains("SUBSCRIPTION REQUIRED")) {
                                    message = getString(R.string.subscription_required);
                                }
                                if (errorMessage.contains("INVALID USER")) {
                                    message = getString(R.string.invalid_user);
                                }
                                openQRReader();
                                break;
                            // A 401 and any other status leave the message empty, so the empty
                            // view text is cleared.
                            case HttpURLConnection.HTTP_UNAUTHORIZED:
                                GntLog.error(TAG, "Not authorized");
                                message = "";
                                break;
                        }

                        if(mEmptyView != null) {
                            mEmptyView.setText(message);
                        }
                    } catch (UnsupportedEncodingException ignore) {
                    }
                }
            }

            @Override
            public void onSuccess(Channel response) {
                // The result is ignored once the fragment is detached, so no views are touched
                // after it leaves its activity.
                if (isAdded() && response != null) {
                    mChannel = response;

                    if(mButtonChat != null && mChatLayout != null) {
                        mChatLayout.setVisibility(View.VISIBLE);
                        mButtonChat.setVisibility(!mChannel.getScopes().canWrite() ? View.INVISIBLE : View.VISIBLE);
                    }

                    setNotificationStatiButton();

                    // Type must be read before createFragments, which chooses the pages from it.
                    mType = mChannel.getType();

                    try {
                        // Only the first success builds pages; later fetches, such as after login,
                        // reattach the existing pages with a new adapter, so a type change does
                        // not change the page set.
                        if (mFragments == null || mFragments.size() == 0) {
                            createFragments();
                            createViewPager();
                        } else {
                            setViewAdapter();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }, false);
    }

    private Fragment getFragment(int position) {
        // Looks up a child by a tag of the form "android:switcher:<pager id>:<position>".
        return getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /**
     * Stores the channel id and margin flag and asks for camera permission, which the QR scanner
     * fallback uses.
     */
    public static WSChannelMultiPageFragment newInstance(String channelId, boolean hasTopMargin) {
        WSChannelMultiPageFragment fragment = new WSChannelMultiPageFragment();
        fragment.setChannelId(channelId);
        fragment.setHasTopMargin(hasTopMargin);
        fragment.setRequestCameraPermission(true);
        return fragment;
    }

    /**
     * Runs only while the fragment is added, the activity is set and the view exists. With the
     * "wsqrinvite" fallback, the scanner is created once and started from its own success
     * callback, and the subscription layout is shown. Any other fallback drops the scanner and
     * builds the normal pages.
     */
    private void openQRReader() {
        if(isAdded() && mActivity != null && mView != null) {
            if (mFallback.equals("wsqrinvite")) {
                if (mQRScanner == null) {
                    mQRScanner = new WSInternQRScanner(mActivity, mView, false, new WSInternQRScanner.Callback() {

                        @Override
                        public void onError() {
                        }

                        @Override
                        public void onSuccess() {
                            mQRScanner.start();
                        }
                    }, "channel");
                }
                mView.setVisibility(View.VISIBLE);
                mView.findViewById(R.id.subscription_layout).setVisibility(View.VISIBLE);
            } else {
                removeQRScanner();
                createFragments();
                createViewPager();
            }
        }
    }

    /**
     * An active session opens the producer for this channel at once; otherwise login comes first,
     * and an aborted login does nothing.
     */
    private void post() {
        if(SessionManager.getInstance().isSessionActive()) {
            WSFragmentActivity.launchProducer(mActivity, mChannel, "");
        } else {
            WSLoginActivity.launch(mActivity, new WSLoginActivity.LoginStateListener() {

                @Override
                public void onLoggedIn() {
                    WSFragmentActivity.launchProducer(mActivity, mChannel, "");
                }

                @Override
                public void onAborted() {
                }
            });
        }
    }

    /**
     * Listens for the "ws_upload_observer" local broadcast from onCreate until onDestroy, so it
     * outlives individual views; failures are only printed.
     */
    private void registerUploadFinishedReceiver() {
        IntentFilter intentFilter = new IntentFilter("ws_upload_observer");
        try {
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(mUploadFinishedReceiver, intentFilter);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the dialog reports success, every channel page reloads its messages through
     * onViewChanged.
     */
    private void setNotificationDialog() {
        new NotificationStatusDialog(mActivity, mChannel, new NotificationStatusDialog.StatusCallback() {

            @Override
            public void onError() {
            }

            @Override
            public void onSuccess() {
                onViewChanged();
            }
        });
    }

    /**
     * Binds the status button to the current channel; a missing view only prints the exception.
     */
    private void setNotificationStatiButton() {
        try {
            WSNotificationStatiButton statusButton = mView.findViewById(R.id.status_button);
            statusButton.setChannel(mChannel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the pages and chat, then hands off to the QR reader flow; the hiding can fail before
     * the first page build, which is why it is caught.
     */
    private void setSubscriptionDenied() {
        try {
            mViewPager.setVisibility(View.INVISIBLE);
            mSlidingTabLayout.setVisibility(View.INVISIBLE);
            mChatLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        openQRReader();
    }

    /**
     * Creates a new adapter over the child fragment manager on each call, so the pager rebinds the
     * current lists; an empty list leaves the adapter unchanged, and a null list is caught.
     */
    private void setViewAdapter() {
        try {
            if (mFragments.size() > 0) {
                mWSFragmentPagerAdapter = new FragmentTabsAdapter(getChildFragmentManager(), mFragments, mTitles);
                mViewPager.setAdapter(mWSFragmentPagerAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterUploadFinishedReceiver() {
        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mUploadFinishedReceiver);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saved WSChannelFragment state is deleted before each fetch so child pages start fresh. For a
     * logged-in user the token check runs first, and each of its three outcomes still fetches the
     * channel. Nothing happens when no SessionManager instance is returned.
     */
    public void checkSession() {
        if(isAdded()) {
            SessionManager sessionManager = SessionManager.getInstance();
            FragmentStateCleaner.delete(getContext(), WSChannelFragment.class.getCanonicalName());
            if (sessionManager != null) {
                if (sessionManager.isLoggedIn()) {
                    sessionManager.isSessionActiveAndTokenRefreshed(new SessionManager.ConnectionListener() {
                        @Override
                        public void isActive() {
                            getChannel();
                        }

                        @Override
                        public void isNotActive() {
                            getChannel();
                        }

                        @Override
                        public void noConnection() {
                            getChannel();
                        }
                    });
                } else {
                    getChannel();
                }
            }
        }
    }

    /**
     * After an upload, each channel page force-reloads its messages. The activity's upload
     * notification is hidden unless the intent marks a text upload, and the notification status
     * dialog is then opened.
     */
    private BroadcastReceiver mUploadFinishedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(isAdded()) {
                boolean uploadText = false;
                if (intent != null) {
                    uploadText = intent.getBooleanExtra("upload_text", false);
                }
                if (mFragments != null) {
                    for (BaseFragment fragment : mFragments) {
                        if (fragment instanceof WSChannelFragment) {
                            WSChannelFragment channelFragment = (WSChannelFragment) fragment;
                            channelFragment.getMessages(true);
                        }
                    }
                }
                if (mActivity != null && !uploadText) {
                    mActivity.hideNotificationUploadLayout();
                }
                setNotificationDialog();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings must be loaded before onCreateView, which reads colours and margins from them
        // and starts the fetch only when they exist.
        mSettings = DefaultSettings.getInstance();
        registerUploadFinishedReceiver();
        registerViewObserver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only once; on later calls the cached view just gets a fresh
        // adapter, and no fetch is made.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_multi_channel, container, false);
            View parentView = mView.findViewById(R.id.multipage_parent);
            // Stays hidden until createViewPager or the QR reader flow makes it visible, which
            // avoids showing an empty pager while loading.
            mView.setVisibility(View.GONE);
            mEmptyView = mView.findViewById(R.id.empty_view);
            mViewPager = mView.findViewById(R.id.pager);
            mSlidingTabLayout = mView.findViewById(R.id.sliding_tabs);
            mCamSwitch = mView.findViewById(R.id.cam_switch);
            mCamSwitch.setOnClickListener(mOnCamSwitchClickListener);
            Drawable drawableCameraSwitch = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_switch_camera, null);
            mCamSwitch.setImageDrawable(drawableCameraSwitch);
            mChatLayout = mView.findViewById(R.id.chat_layout);
            mButtonChat = mView.findViewById(R.id.button_chat);
            mButtonChat.setOnClickListener(v -> post());
            mView.findViewById(R.id.footer_text).setSelected(true);

            if (mSettings != null) {
                DefaultSettings.ColorScheme colorScheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
                DefaultSettings.AppColors colors = mSettings.getSettings().getStyle().getColors();
                // Only the DARK and LIGHT schemes set the parent background to the dark primary
                // colour.
                if(colorScheme.equals(DefaultSettings.ColorScheme.DARK) || colorScheme.equals(DefaultSettings.ColorScheme.LIGHT)) {
                    parentView.setBackgroundColor(colors.getDark_primary_color());
                }
                if (mHasTopMargin) {
                    mView.findViewById(R.id.subscription_layout).setPadding(0, mSettings.getTopMargin(mActivity), 0, 0);
                }
                // The fetch starts only when settings are present.
                checkSession();
            }
        } else {
            setViewAdapter();
        }
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterUploadFinishedReceiver();
        unregisterViewObserver();
    }

    @Override
    public void onLoggedIn() {
        // A login state change refetches the channel and re-runs the layout pass for the tab strip
        // and pager.
        checkSession();
        adaptView();
    }

    @Override
    public void onLoggedOut() {
        checkSession();
        adaptView();
    }

    @Override
    public void onViewChanged() {
        // Asks each channel page for messages without the forced reload the upload receiver uses.
        if(isAdded() && mFragments != null) {
            for (BaseFragment fragment : mFragments) {
                if (fragment instanceof WSChannelFragment) {
                    WSChannelFragment channelFragment = (WSChannelFragment) fragment;
                    channelFragment.getMessages(false);
                }
            }
        }
    }

    @Override
    public void onViewChanged(int itemCount, int newItemsCount) {
        if(isAdded() && mFragments != null) {
            for (BaseFragment fragment : mFragments) {
                if (fragment instanceof WSChannelFragment) {
                    WSChannelFragment channelFragment = (WSChannelFragment) fragment;
                    // Forwards the item counts to each channel page's adapter.
                    channelFragment.updateAdapter(itemCount, newItemsCount);
                }
            }
        }
    }

    @Override
    public void scrollToTop() {
        try {
            // Scrolls the currently selected page; a null list or out-of-range index is caught and
            // printed.
            mFragments.get(mActualPosition).scrollToTop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the id in the field that getChannel and the second list page read.
     */
    public void setChannelId(String channelId) { this.mChannelId = channelId; }

    @Override
    public void setHasTopMargin(boolean hasTopMargin) {
        this.mHasTopMargin = hasTopMargin;
    }

    public void setType(String type) {
        // Has effect only before the first successful fetch, which replaces the value with the
        // channel's own type.
        this.mType = type;
    }
}
