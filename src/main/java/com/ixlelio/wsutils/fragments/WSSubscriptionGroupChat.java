/*
 * Shows either a group chat for one channel or a QR scanner for joining one. The joined channel ID
 * is stored in SharedPreferences under the package name plus TAG plus the app ID, and onCreateView
 * reads it back. If an ID is stored, onCreateView builds two WSChannelFragment tabs in a view
 * pager and fetches the channel details; otherwise it opens the scanner. A local broadcast on
 * CHANNEL_SUBSCRIPTION_OBSERVER carries a scanned channel ID, which is checked with the server and
 * adopted once the success popup is closed. Leaving the chat removes the server subscription and
 * the stored ID, then returns to the scanner.
 */
package com.ixlelio.wsutils.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.DialogFactory;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ImageUtils;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.messaging.BaseMessagingService;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.permission.PermissionHelper;
import com.ixlelio.gntutils.widgets.GNTSlidingTabLayout;
import com.ixlelio.gntutils.widgets.GNTViewPager;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.ApiClient;
import com.ixlelio.wsutils.adapters2.DialogHelper;
import com.ixlelio.wsutils.adapters2.FragmentStateCleaner;
import com.ixlelio.wsutils.adapters2.FragmentTabsAdapter;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.fragments.qr.WSInternQRScanner;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.objects.Scopes;
import com.ixlelio.wsutils.popup.ErrorPopup;
import com.ixlelio.wsutils.popup.SuccessPopup;
import com.ixlelio.wsutils.session.SessionManager;
import com.ixlelio.wsutils.widgets.WSNotificationStatiButton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class WSSubscriptionGroupChat extends WSSubscriptionFragment {

    /**
     * TAG is also part of the preference key for the stored channel ID (package name + TAG + app
     * ID), so changing it makes saved channels unreadable.
     */
    private static final String TAG = "com.ixlelio.wsutils.fragments.WSSubscriptionGroupChat";

    /**
     * The action resolves to the canonical class name followed by "_channel". The receiver below
     * listens on it and reads the channel ID from the "channel" extra.
     */
    @SuppressWarnings("WeakerAccess")
    public static final String CHANNEL_SUBSCRIPTION_OBSERVER = WSSubscriptionGroupChat.class.getCanonicalName() +
            "_channel";
    /**
     * Read by the switch in createFragments, which has only a default branch, so every value
     * currently yields the same two tabs.
     */
    private String mType = "A";
    private LocalBroadcastManager mBroadCaster;
    private Channel mChannel;
    /**
     * A null or empty value means no channel is joined. It decides whether the menu is built,
     * whether onResume opens the scanner, and whether onPrepareOptionsMenu shows the badge.
     */
    private String mChannelID;
    private View mChatLayout;
    /**
     * The fragment's Views
     */
    private View mView;
    private RelativeLayout mParentView;
    private DefaultSettings mSettings;
    private View mEmptyView;
    private boolean mHasTopMargin = false;
    private GNTSlidingTabLayout mSlidingTabLayout;
    private GNTViewPager mViewPager;
    /**
     * Index of the selected tab, kept up to date by mOnPageChangeListener. saveState, scrollToTop
     * and deleteRestoredState use it, and createViewPager restores it as the current item.
     */
    private int mActualPosition = 0;
    private MenuItem mSettingsIcon;
    private Button mSettingsButton;
    private TextView mNotificationCounter;
    private RelativeLayout mNotificationCounterLayout;

    /**
     * The fragments for each tabs
     */
    private ArrayList<BaseFragment> mFragments;

    /**
     * The Titles
     */
    private ArrayList<String> mTitles;

    /**
     * Handles the TabSwipe Behaviour and the content
     */
    private FragmentTabsAdapter mWSFragmentPagerAdapter;
    /**
     * Listens for channel subscriptions made elsewhere in the app and for badge counter updates
     */
    private BroadcastReceiver mChannelIDSubscriptionObserver = new BroadcastReceiver() {
        // A subscription broadcast passes its non-empty channel ID to checkChannelRestriction,
        // which verifies it with the server. A badge-counter broadcast only refreshes the counter
        // on the settings action view.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals(CHANNEL_SUBSCRIPTION_OBSERVER)) {
                    final String channel = intent.getStringExtra("channel");
                    if (!channel.isEmpty()) {
                        checkChannelRestriction(channel);
                    }
                } else if (intent.getAction().equals("ws_firebase_action_badge_counter")) {
                    updateSettingsView();
                }
            }
        }
    };
    private View mButtonChat;
    /**
     * Result handler for getChannel, used when a stored channel is restored. An error hides the
     * chat layout. On success the channel is kept for post() and the status button, and the layout
     * is shown.
     */
    private RequestManager.VolleyCallback<Channel> mChannelCallBack = new RequestManager
            .VolleyCallback<Channel>() {
        @Override
        public void onError(VolleyError pError) {
            if (!isAdded() || mChatLayout == null) {
                return;
            }
            mChatLayout.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess(Channel pChannel) {
            if (!isAdded())
                return;
            mChannel = pChannel;
            if (mButtonChat != null && mChatLayout != null) {
                mChatLayout.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the button's space in the layout when the
                // channel's scopes do not allow writing.
                mButtonChat.setVisibility(mChannel.getScopes().canWrite() ? View.VISIBLE : View.INVISIBLE);
            }
            setNotificationStatiButton();
        }
    };
    /**
     * Tracks the selected tab. Once a page is selected, that tab re-checks its adapter size.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (!isAdded()) {
                return;
            }
            mActualPosition = position;
            // The cast holds because createFragments only ever adds WSChannelFragment instances.
            if (mFragments != null && mFragments.size() > 0) {
                ((WSChannelFragment) mFragments.get(mActualPosition)).checkAdapterSize();
            }
        }
    };
    /**
     * Passed to every WSChannelFragment through newInstance. It lets a child page lock paging,
     * report changed scopes, or ask this fragment to leave the channel.
     */
    private WSChannelMultiPageFragment.ChannelPageCallback mCallback = new WSChannelMultiPageFragment
            .ChannelPageCallback() {
        @Override
        public void onChange(boolean pLocked) {
            if (!isAdded())
                return;
            // While locked, swiping and the tab strip are both disabled and the tabs are hidden,
            // so the user stays on the current page. Unlocking restores both.
            if (pLocked) {
                if (mViewPager != null) {
                    mViewPager.setEnabled(false);
                    mViewPager.setPagingEnabled(false);
                }
                if (mSlidingTabLayout != null) {
                    mSlidingTabLayout.setVisibility(View.GONE);
                    mSlidingTabLayout.setEnabled(false);
                }
            } else {
                if (mViewPager != null) {
                    mViewPager.setEnabled(true);
                    mViewPager.setPagingEnabled(true);
                }
                if (mSlidingTabLayout != null) {
                    mSlidingTabLayout.setVisibility(View.VISIBLE);
                    mSlidingTabLayout.setEnabled(true);
                }
            }
        }

        @Override
        public void onScopeChanged(Scopes pScopes) {
            if (!isAdded() || pScopes == null)
                return;
            // Losing read access clears the messages in every tab. The write scope separately
            // decides whether the post button is shown.
            if (!pScopes.canRead() && mFragments != null) {
                for (BaseFragment fragment : mFragments) {
                    if (fragment instanceof WSChannelFragment)
                        ((WSChannelFragment) fragment).clearAdapter();
                }
            }
            if (mButtonChat != null)
                mButtonChat.setVisibility(pScopes.canWrite() ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void onSubscriptionRequired() {
            if (mFragments != null) {
                for (BaseFragment fragment : mFragments) {
                    if (fragment instanceof WSChannelFragment)
                        ((WSChannelFragment) fragment).clearAdapter();
                }
            }
            leaveChat();
        }
    };

    /**
     * The flag is read later by onCreateView, to pad the subscription layout, and by adaptView, to
     * offset the tabs and the pager.
     */
    public static WSSubscriptionGroupChat newInstance(boolean hasTopMargin) {
        WSSubscriptionGroupChat fragment = new WSSubscriptionGroupChat();
        fragment.setHasTopMargin(hasTopMargin);
        return fragment;
    }

    /**
     * Constructor
     */
    public WSSubscriptionGroupChat() {
        // set true, to handle menuitem click events
        setHasOptionsMenu(true);
    }

    /**
     * Verifies a scanned channel ID with the server before adopting it. On error the chat layout
     * is hidden, and a "Not found" response body triggers an error popup whose close restarts
     * scanning. On success nothing changes until the success popup is closed.
     */
    private void checkChannelRestriction(final String pChannel) {
        ArrayMap<String, String> tmpPayload = new ArrayMap<>();
        ApiClient.getChannel(getContext(), pChannel, tmpPayload, new RequestManager.VolleyCallback<Channel>() {
            @Override
            public void onError(VolleyError pError) {
                if (pError != null)
                    GntLog.error(TAG, pError);
                if (mChatLayout != null)
                    mChatLayout.setVisibility(View.GONE);
                // Without a network response, for example on a timeout, there is no body to
                // inspect, so only the hidden layout and the log entry remain.
                if (pError == null || pError.networkResponse == null) {
                    return;
                }
                try {
                    // The raw response bytes are decoded as UTF-8 so the body can be searched for
                    // the "Not found" marker.
                    String res = new String(pError.networkResponse.data, "UTF-8");
                    GntLog.error(res);
                    if (!res.isEmpty()) {
                        if (res.contains("Not found")) {
                            ErrorPopup errorPopup = ErrorPopup.newInstance(mActivity, mView, new ErrorPopup
                                    .OnClosedListener() {
                                @Override
                                public void onClosed() {
                                    // The current scanner is removed before openQRReader, which
                                    // creates a scanner only while mQRScanner is null. The
                                    // subscription layout is shown again so the user can scan once
                                    // more.
                                    removeQRScanner();
                                    openQRReader();
                                    mView.findViewById(R.id.subscription_layout).setVisibility(View.VISIBLE);
                                }
                            });
                            if (errorPopup != null && !errorPopup.isDialogShowing()) {
                                errorPopup.createPopUpWindow();
                            }
                        }
                    }
                } catch (UnsupportedEncodingException pE) {
                    // do nothing
                } catch (Exception pE) {
                    pE.printStackTrace();
                }
            }

            @Override
            public void onSuccess(final Channel channel) {
                SuccessPopup errorPopup = SuccessPopup.newInstance(mActivity, mView, new SuccessPopup
                        .SuccessCloseListener() {
                    @Override
                    public void onClosed() {
                        // Adoption order: set the new ID and channel, remove the old stored key,
                        // drop the saved WSChannelFragment state so old scroll data is not
                        // restored, then store the new ID under the same key.
                        mChannelID = pChannel;
                        mChannel = channel;
                        deleteChannel();
                        // drop the stored channel fragment state and save the new channel
                        FragmentStateCleaner.delete(getContext(), WSChannelFragment.class.getCanonicalName());
                        saveChannel(mChannelID);
                        if (mButtonChat != null && mChatLayout != null) {
                            mChatLayout.setVisibility(View.VISIBLE);
                            mButtonChat.setVisibility(mChannel.getScopes().canWrite() ? View.VISIBLE : View
                                    .INVISIBLE);
                        }
                        setNotificationStatiButton();
                        if (mBroadCaster != null) {
                            // The action is the simple class name, so other local listeners can
                            // react to a newly joined channel. No extras are attached.
                            Intent i = new Intent(WSSubscriptionGroupChat.class.getSimpleName());
                            mBroadCaster.sendBroadcast(i);
                        }
                    }
                });
                if (errorPopup != null)
                    errorPopup.createPopUpWindow();
            }
        }, false);
    }

    /**
     * Removes the stored channel ID. It uses the same package-named preferences file and key as
     * readChannel and saveChannel.
     */
    private void deleteChannel() {
        if (mActivity == null)
            return;
        SharedPreferences sharedPref = mActivity.getSharedPreferences(mActivity.getPackageName(), Context
                .MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(mActivity.getPackageName() + TAG + App.readAppID(getContext())).apply();
    }

    @Override
    public void deleteRestoredState() {
        try {
            mFragments.get(mActualPosition).deleteRestoredState();
        } catch (Exception pE) {
            pE.printStackTrace();
        }
    }

    /**
     * Asks the server to remove the subscription for object "channel" with mChannelID. The payload
     * is built at call time, so leaveChat must call this before clearing mChannelID. The result is
     * only logged.
     */
    private void deleteSubscription() {
        if (!isAdded())
            return;
        ArrayMap<String, String> tmpPayload = new ArrayMap<>();
        tmpPayload.put("object", "channel");
        tmpPayload.put("object_id", mChannelID);
        ApiClient.deleteSubscription(getContext(), "", tmpPayload, new RequestManager
                .VolleyCallback<String>() {
            @Override
            public void onError(VolleyError pError) {
                if (pError != null) {
                    GntLog.error(TAG, pError.toString());
                }
            }

            @Override
            public void onSuccess(String pResponse) {
                if (pResponse != null) {
                    GntLog.info(TAG, pResponse);
                }
            }
        });
    }

    /**
     * Fetches the stored channel with its messages included and "userrelated" set to "0". The
     * outcome goes to mChannelCallBack.
     */
    private void getChannel() {
        ArrayMap<String, String> tmpPayload = new ArrayMap<>();
        tmpPayload.put("includemessages", "true");
        tmpPayload.put("userrelated", "0");
        ApiClient.getChannel(getContext(), mChannelID, tmpPayload, mChannelCallBack, false);
    }

    /**
     * Hides the pager and tabs, rebuilds the menu, and removes the subscription on the server and
     * locally. It then hides the chat layout and reopens the scanner. Any exception stops the
     * remaining steps and is printed.
     */
    private void leaveChat() {
        if (!isAdded())
            return;
        try {
            if (mViewPager != null) {
                mViewPager.setVisibility(View.INVISIBLE);
            }

            if (mSlidingTabLayout != null) {
                mSlidingTabLayout.setVisibility(View.INVISIBLE);
            }

            if (mActivity != null) {
                // The menu is rebuilt after this method returns. By then mChannelID is null, so
                // onPrepareOptionsMenu hides the badge layout.
                mActivity.invalidateOptionsMenu();
            }
            deleteSubscription();
            mChannelID = null;
            deleteChannel();
            mChatLayout.setVisibility(View.GONE);
            openQRReader();
        } catch (Exception pE) {
            pE.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The receivers are registered here rather than in onCreateView so they live for the whole
        // fragment lifetime. onDestroy unregisters each one in turn.
        super.onCreate(savedInstanceState);
        mSettings = DefaultSettings.getInstance();
        registerUploadFinishedReceiver();
        registerViewObserver();
        registerChannelSubscriptionObserver();
        // checkChannelRestriction only sends its follow-up broadcast when this broadcaster exists.
        if (this.getContext() != null)
            mBroadCaster = LocalBroadcastManager.getInstance(this.getContext());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The chat menu exists only while a channel is joined. menu.clear() drops any items added
        // earlier before the subscription menu is inflated.
        if (mChannelID != null && !mChannelID.isEmpty()) {
            menu.clear();
            inflater.inflate(R.menu.subscription_chat_menu, menu);
            mSettingsIcon = menu.findItem(R.id.action_settings);
            try {
                // A custom action view replaces the plain icon so the badge counter can overlay
                // the settings button. If any step throws, the rest of the setup is skipped and
                // the error is printed.
                mSettingsIcon.setActionView(R.layout.wsnotification_badge_layout);
                mNotificationCounterLayout = (RelativeLayout) mSettingsIcon.getActionView();
                mNotificationCounter = mNotificationCounterLayout.findViewById(R.id.badge_notification);
                mSettingsButton = mNotificationCounterLayout.findViewById(R.id.badge_notification_button);
                updateSettingsView();
                // The settings icon is scaled to 24 by 24 before it becomes the button background,
                // and then tinted to the app bar color.
                Drawable settingsIcon = ImageUtils.resize(mActivity,
                        R.drawable.ic_icon_settings_2, 24, 24);
                mSettingsButton.setBackground(settingsIcon);
                ThemeUtils.setAppBarIconColor(mSettingsButton);
                mSettingsButton.setOnClickListener(currView -> showSettingsDialog());
            } catch (Exception pE) {
                pE.printStackTrace();
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view stays GONE until createViewPager or openQRReader makes it visible.
        mView = inflater.inflate(R.layout.fragment_subscription_group_chat, container, false);
        mParentView = mView.findViewById(R.id.multipage_parent);
        /*
     * Set initial visibility to GONE to prevent overlapping views
     */
        mView.setVisibility(View.GONE);
        mEmptyView = mView.findViewById(R.id.empty_view);
        mSlidingTabLayout = mView.findViewById(R.id.sliding_tabs);
        mHintView = mView.findViewById(R.id.hint_view);
        mLoadingWheel = mView.findViewById(R.id.loading_wheel);
        mCamSwitch = mView.findViewById(R.id.cam_switch);
        mCamSwitch.setOnClickListener(mOnCamSwitchClickListener);
        Drawable switchDrawable = ResourcesCompat.getDrawable(getResources(),
                R.drawable.icon_switch_camera, null);
        mCamSwitch.setImageDrawable(switchDrawable);
        mView.findViewById(R.id.footer_text).setSelected(true);
        mChatLayout = mView.findViewById(R.id.chat_layout);
        mButtonChat = mView.findViewById(R.id.button_chat);
        mButtonChat.setOnClickListener(currView -> post());
        if (mSettings != null) {
            DefaultSettings.ColorScheme type =
                    mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
            DefaultSettings.AppColors appColors =
                    mSettings.getSettings().getStyle().getColors();
            // Both the DARK and LIGHT schemes give the parent the dark primary color. Any other
            // scheme leaves the layout's own background.
            if (type.equals(DefaultSettings.ColorScheme.DARK) || type.equals(DefaultSettings.ColorScheme.LIGHT)) {
                mParentView.setBackgroundColor(appColors.getDark_primary_color());
            }
            // Top padding pushes the subscription layout below the app bar when the fragment was
            // created with a top margin.
            if (mHasTopMargin) {
                mView.findViewById(R.id.subscription_layout)
                        .setPadding(0, mSettings.getTopMargin(mActivity), 0, 0);
            }
            // Everything after this runs only when settings exist. With a stored ID, the tabs are
            // built, the scanner is dropped and the channel details are loaded; otherwise the
            // scanner opens.
            mChannelID = readChannel();
            if (mChannelID != null && !mChannelID.isEmpty()) {
                try {
                    createFragments();
                    createViewPager();
                    removeQRScanner();
                } catch (Exception pE) {
                    pE.printStackTrace();
                }
                getChannel();
            } else {
                openQRReader();
            }
        }
        return mView;
    }

    @Override
    public void onDestroy() {
        // Each unregister pairs with a register call made in onCreate.
        super.onDestroy();
        unregisterUploadFinishedReceiver();
        unregisterViewObserver();
        unregisterChannelSubscriptionObserver();
    }

    @Override
    public void onLoggedIn() {
        // Login and logout are forwarded to every channel tab. Nothing happens before the tabs
        // have been created.
        if(mFragments != null && mFragments.size() > 0)
            for (Fragment fragment : mFragments) {
                if (fragment instanceof WSChannelFragment)
                    ((WSChannelFragment) fragment).onLoggedIn();
            }
    }

    @Override
    public void onLoggedOut() {
        if(mFragments != null && mFragments.size() > 0)
            for (Fragment fragment : mFragments) {
                if (fragment instanceof WSChannelFragment)
                    ((WSChannelFragment) fragment).onLoggedOut();
            }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scanner is released when the fragment leaves the foreground; onResume reopens it if
        // no channel is set.
        removeQRScanner();
        // Stores the scroll position of the first tab for the current channel.
        saveState();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // mNotificationCounterLayout is null until onCreateOptionsMenu has built the badge view.
        // The resulting exception is caught, and the menu stays as it is.
        try {
            // hide the settings icon if no channel is defined
            if (mChannelID == null || mChannelID.isEmpty())
                mNotificationCounterLayout.setVisibility(View.GONE);
            else
                mNotificationCounterLayout.setVisibility(View.VISIBLE);
        } catch (Exception pE) {
            pE.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Other request codes go straight to the superclass. For the camera, a grant opens the
        // scanner and a denial goes to the superclass. An empty result, as when the request is
        // cancelled, does nothing.
        if (requestCode != PermissionHelper.CAMERA_PERMISSION) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            GntLog.debug(TAG, "Camera permission granted - initialize the camera source");
            openQRReader();
            return;
        }
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with removeQRScanner in onPause, so the scanner is only active while the fragment
        // is in the foreground and no channel is joined.
        if (mChannelID == null || mChannelID.isEmpty())
            openQRReader();
    }

    @Override
    public void onViewChanged() {
        // Asks every channel tab to reload its messages with getMessages(false). Calls that arrive
        // while the fragment is detached are ignored.
        if (!isAdded())
            return;
        if (mFragments != null) {
            for (BaseFragment fragment : mFragments) {
                if (fragment instanceof WSChannelFragment)
                    ((WSChannelFragment) fragment).getMessages(false);
            }
        }
    }

    @Override
    public void onViewChanged(int pFromSize, int pToSize) {
        // Forwards the old and new sizes to every channel tab's updateAdapter.
        if (!isAdded())
            return;
        if (mFragments != null) {
            for (BaseFragment fragment : mFragments) {
                if (fragment instanceof WSChannelFragment)
                    ((WSChannelFragment) fragment).updateAdapter(pFromSize, pToSize);
            }
        }

    }

    @Override
    public void saveState() {
        // The key is the WSChannelFragment simple name, the channel ID and "pos". For channel
        // "abc" it is "WSChannelFragmentabcpos". Only tab 0 reports a real position; on any other
        // tab 0 is stored.
        int currentUserPosition;
        try {
            // A finishing activity or a missing context skips the write. A null mFragments throws,
            // and the exception is caught.
            if (mActivity == null || mActivity.isFinishing()) {
                return;
            }
            if (getContext() == null) {
                return;
            }
            SharedPreferences sharedPref = AppUtils.getDefaultSharedPreferences(getContext());

            if (mActualPosition == 0) {
                currentUserPosition = ((WSChannelFragment) mFragments.get(mActualPosition)).getCurrentUserPosition();
            } else {
                currentUserPosition = 0;
            }
            sharedPref.edit().putInt(WSChannelFragment.class.getSimpleName() + mChannelID + "pos",
                    currentUserPosition).apply();
        } catch (Exception pE) {
            pE.printStackTrace();
        }
    }

    @Override
    public void scrollToTop() {
        try {
            // Scrolls only the selected tab. Failures such as missing tabs are caught and printed.
            mFragments.get(mActualPosition).scrollToTop();
        } catch (Exception pE) {
            pE.printStackTrace();
        }
    }

    @Override
    public void setHasTopMargin(boolean pValue) {
        mHasTopMargin = pValue;
    }

    /**
     * Takes effect only if called before createFragments runs, which happens in onCreateView or
     * openQRReader.
     */
    public void setType(String pType) {
        mType = pType;
    }

    /**
     * Lays out the tabs and pager once the tab strip can be measured. The first post applies the
     * top margin to the tabs. The second one sets the pager's top margin from the measured tab
     * height. For example, a height of 120 px plus a top margin of 200 gives 320.
     */
    private void adaptView() {
        if (mSlidingTabLayout != null) {
            mSlidingTabLayout.post(() -> {
                if (!isAdded()) {
                    GntLog.error(TAG, "Fragment not attached");
                    return;
                }
                if (mHasTopMargin) {
                    try {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSlidingTabLayout
                                .getLayoutParams();
                        params.setMargins(0, mSettings.getTopMargin(getContext()), 0, 0);
                        mSlidingTabLayout.setLayoutParams(params);
                    } catch (Exception pE) {
                        pE.printStackTrace();
                    }
                }
                // Queued behind the first post so the tab height is read after the margin change
                // has been requested. The pager and tabs are made visible even when the fragment
                // is detached.
                mSlidingTabLayout.post(() -> {
                    if (!isAdded()) {
                        GntLog.error(TAG, "Fragment not attached");
                    } else {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewPager
                                .getLayoutParams();
                        int height = mSlidingTabLayout.getMeasuredHeight();
                        params.setMargins(0, mHasTopMargin ? height + mSettings.getTopMargin(getContext()) :
                                height, 0, 0);
                        mViewPager.setLayoutParams(params);
                        mViewPager.invalidate();
                    }
                    if (mViewPager != null) {
                        mViewPager.setVisibility(View.VISIBLE);
                    }
                    if (mSlidingTabLayout != null) {
                        mSlidingTabLayout.setVisibility(View.VISIBLE);
                        // The tab views are rebuilt so the custom tab layout is applied after the
                        // strip becomes visible.
                        mSlidingTabLayout.resetTabViewLayoutId();
                    }
                });
            });
        }
    }

    /**
     * Builds two WSChannelFragment tabs for mChannelID that share mCallback; the second is created
     * with an extra true flag. mTitles matches mFragments by index, and FragmentTabsAdapter
     * receives both lists.
     */
    private void createFragments() {
        if (!isAdded()) {
            GntLog.error(TAG, "Fragment not attached");
            return;
        }
        mFragments = new ArrayList<>();
        mTitles = new ArrayList<>();
        switch (mType) {
            default:
                mFragments.add(WSChannelFragment.newInstance(mChannelID, false, mCallback));
                mFragments.add(WSChannelFragment.newInstance(mChannelID, false, true, mCallback));
                mTitles.add(getString(R.string.channel_all_title));
                mTitles.add(getString(R.string.channel_my_title));
                break;
        }
    }

    /**
     * getHost() is null when the fragment is not hosted, so nothing is built. Otherwise the pager
     * uses the child fragment manager, returns to mActualPosition and is linked to the tab strip.
     * The root view is then shown and the loading wheel hidden.
     */
    private void createViewPager() {
        if (getHost() == null)
            return;
        if (!isAdded()) {
            GntLog.error(TAG, "Fragment not attached");
            return;
        }
        try {
            if (mFragments.size() > 0) {
                mViewPager = mView.findViewById(R.id.pager);
                mWSFragmentPagerAdapter = new FragmentTabsAdapter(getChildFragmentManager(), mFragments,
                        mTitles);
                mViewPager.setAdapter(mWSFragmentPagerAdapter);
                mViewPager.addOnPageChangeListener(mOnPageChangeListener);
                mViewPager.setCurrentItem(mActualPosition);
                mSlidingTabLayout.setViewPager(mViewPager, true);
                mSlidingTabLayout.setCustomTabView(R.layout.customtab, R.id.textView1);
                mSlidingTabLayout.setSelectedIndicatorColors(R.color.White);
                mSlidingTabLayout.setBackgroundColor(ThemeUtils.getBackgroundColor(getContext()));
                mSlidingTabLayout.setCustomTabColorizer(new GNTSlidingTabLayout.TabColorizer() {

                    @Override
                    public int getIndicatorColor(int position) {
                        // The indicator takes the accent color from the settings, or 0 when no
                        // settings exist. Dividers always get 0.
                        return mSettings != null
                                ? mSettings.getSettings().getStyle().getColors().getAccent_color()
                                : 0;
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
            mLoadingWheel.setVisibility(View.GONE);
        } catch (Exception pE) {
            pE.printStackTrace();
        }
    }

    /**
     * With the "wsqrinvite" fallback, a scanner is created once for channel scanning and reused
     * while it exists. With any other fallback, the scanner is removed and the tabs are built
     * directly for the current mChannelID.
     */
    private void openQRReader() {
        if (mActivity == null || mView == null) {
            return;
        }
        if (mFallback.equals("wsqrinvite")) {
            if (mQRScanner == null) {
                mQRScanner = new WSInternQRScanner(mActivity, mView, false,
                        new WSInternQRScanner.Callback() {
                            @Override
                            public void onError() { }

                            @Override
                            public void onSuccess() { }
                        }, "channel");
            }

            // The root view starts GONE in onCreateView, so it has to be shown for the scanner to
            // appear.
            mView.setVisibility(View.VISIBLE);
        } else {
            removeQRScanner();
            createFragments();
            createViewPager();
        }
    }

    private void post() {
        // Posting needs a loaded channel. With an active session the producer opens at once;
        // otherwise it opens after a successful login, and an aborted login does nothing.
        if (mChannel == null)
            return;
        if (SessionManager.getInstance().isSessionActive()) {
            WSFragmentActivity.launchProducer(mActivity, mChannel, "");
        } else {
            WSLoginActivity.launch(mActivity, new WSLoginActivity.LoginStateListener() {
                @Override
                public void onAborted() {
                }

                @Override
                public void onLoggedIn() {
                    WSFragmentActivity.launchProducer(mActivity, mChannel, "");
                }

            });
        }
    }

    /**
     * Returns "" when there is no activity or no stored value. Callers treat an empty string the
     * same as no channel.
     */
    private String readChannel() {
        if (mActivity == null) {
            return "";
        }
        SharedPreferences sharedPref = mActivity.getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE);
        return sharedPref.getString(mActivity.getPackageName() + TAG + App.readAppID(getContext()), "");
    }

    /**
     * Registers the subscribing observer
     */
    private void registerChannelSubscriptionObserver() {
        // One receiver handles both the subscription action and the badge-counter action, telling
        // them apart by the intent action.
        IntentFilter intentFilter = new IntentFilter(CHANNEL_SUBSCRIPTION_OBSERVER);
        intentFilter.addAction("ws_firebase_action_badge_counter");
        try {
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(mChannelIDSubscriptionObserver,
                    intentFilter);
        } catch (Exception pE) {
            pE.printStackTrace();
        }
    }

    private void registerUploadFinishedReceiver() {
        IntentFilter intentFilter = new IntentFilter("ws_upload_observer");
        try {
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(mUploadFinishedReceiver,
                    intentFilter);
        } catch (Exception pE) {
            pE.printStackTrace();
        }
    }

    /**
     * Uses the same preferences file and key as readChannel and deleteChannel, so a later
     * onCreateView restores this channel.
     */
    private void saveChannel(String pSubscriptionId) {
        if (mActivity == null)
            return;
        SharedPreferences sharedPref = mActivity.getSharedPreferences(mActivity.getPackageName(), Context
                .MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(mActivity.getPackageName() + TAG + App.readAppID(getContext()), pSubscriptionId)
                .apply();
    }

    private void setNotificationStatiButton() {
        try {
            // pass the current channel to the notification status button
            WSNotificationStatiButton statiButton = mView.findViewById(R.id.status_button);
            statiButton.setChannel(mChannel);
        } catch (Exception pE) {
            pE.printStackTrace();
        }
    }

    private void showDeleteDialog() {
        // Needs a joined channel. Confirming the dialog runs leaveChat, and declining only
        // dismisses it.
        if (!isAdded() || mChannelID == null || mChannelID.isEmpty()) {
            return;
        }
        DialogFactory.createDeleteDialog(mActivity, getString(R.string.yes), getString(R.string
                .no), getString(R.string.delete_channel_title), getString(R.string.delete_channel_text), new
                DialogFactory.DialogClickListener() {
                    @Override
                    public void onNegativeClick(AlertDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositiveClick(AlertDialog dialog) {
                        dialog.dismiss();
                        leaveChat();
                    }
                }).show();
    }

    private void showSettingsDialog() {
        // Delete opens a confirmation dialog first, and invite only dismisses. Show history opens
        // the notification dialog for this app ID and then refreshes the badge, since viewing
        // history may change the stored counter.
        DialogFactory.createChatSettingsDialog(mActivity, true, true,
                false, true, App.readAppID(getContext()), new DialogFactory.ChatSettingsListener() {
            @Override
            public void onDelete(AlertDialog dialog) {
                dialog.dismiss();
                showDeleteDialog();
            }

            @Override
            public void onInvite(AlertDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onShowHistory(AlertDialog dialog) {
                dialog.dismiss();
                DialogHelper.showNotificationDialog(mActivity, App.readAppID(getContext()), null);
                updateSettingsView();
            }
        }).show();
    }

    /**
     * Unregisters the subscribing observer
     */
    private void unregisterChannelSubscriptionObserver() {
        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mChannelIDSubscriptionObserver);
        } catch (Exception pE) {
            pE.printStackTrace();
        }
    }

    private void unregisterUploadFinishedReceiver() {
        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mUploadFinishedReceiver);
        } catch (Exception pE) {
            pE.printStackTrace();
        }
    }

    private void updateSettingsView() {
        try {
            // Skipped until the menu has been built and while the settings item is hidden.
            if (mSettingsIcon == null || !mSettingsIcon.isVisible() || mNotificationCounter == null) {
                return;
            }
            // The counter is read per app ID. A count of 0 hides the badge; any other value is
            // shown as text, so 3 shows "3".
            int counter = BaseMessagingService.readBadgeCounter(mActivity, App.readAppID(getContext()));
            if (counter == 0) {
                mNotificationCounter.setVisibility(View.GONE);
            } else {
                mNotificationCounter.setVisibility(View.VISIBLE);
                mNotificationCounter.setText(String.valueOf(counter));
            }
        } catch (Exception pE) {
            pE.printStackTrace();
        }
    }

    /* Observes the upload of a producer and reloads the messages of the channel fragments. */
    private BroadcastReceiver mUploadFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context pContext, Intent pIntent) {
            // Detached fragments ignore the broadcast. The "upload_text" extra defaults to false
            // when the intent is null or the extra is missing.
            if (!isAdded()) {
                return;
            }
            boolean hasText = false;
            if (pIntent != null)
                hasText = pIntent.getBooleanExtra("upload_text", false);
            // Every channel tab reloads with getMessages(true) after an upload.
            if (mFragments != null) {
                for (BaseFragment fragment : mFragments) {
                    if (fragment instanceof WSChannelFragment) {
                        ((WSChannelFragment) fragment).getMessages(true);
                    }
                }
            }
            // The upload layout is hidden unless the intent reported a text upload.
            if (!hasText && mActivity != null)
                mActivity.hideNotificationUploadLayout();
        }
    };
}
