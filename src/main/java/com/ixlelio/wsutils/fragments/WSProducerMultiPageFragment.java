/*
 * Hosts the post-creation screen, a tabbed pager whose pages are built from a RemoteSettings
 * object: a photo camera (full screen or square), a video recorder and a text composer, or a
 * placeholder page when nothing is configured. A static factory records a channel, a board, a
 * board id or a container id, and onCreateView either builds the pages at once (channel) or first
 * loads the board or container over the network and then builds them. createFragments fills the
 * parallel lists mFragments and mTitles, and createViewPager hands both lists to the adapter.
 * mActualPosition tracks the selected page so that permission and activity results reach that
 * page. A one-time overlay showing the board description stays until the user confirms it, and the
 * confirmation is kept in shared preferences.
 */
package com.ixlelio.wsutils.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ColorUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.animation.AnimationUtils2;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.permission.PermissionHelper;
import com.ixlelio.gntutils.widgets.GNTSlidingTabLayout;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.ApiClient;
import com.ixlelio.wsutils.adapters2.FragmentTabsAdapter;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.fragments.WSBaseCameraFragment.VIEW_MODE;
import com.ixlelio.wsutils.objects.Board;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.objects.Container;
import com.ixlelio.wsutils.objects.RemoteSettings;

import com.theartofdev.edmodo.cropper.CropImage;
import java.util.ArrayList;
import java.util.Random;

/**
 * WSProducerMultiPageFragment that switches between the <code>WSProducerFragment</code>,
 * <code>WSProducerVideoFragment</code> and
 * the <code>WSMessageComposerFragment</code> (text post).
 */
public class WSProducerMultiPageFragment extends BaseFragment implements View.OnSystemUiVisibilityChangeListener {

    /**
     * Used as the log tag for request errors.
     */
    private static final String TAG = WSProducerMultiPageFragment.class.getName();
    /**
     * Prefix of the shared-preference key that records the overlay confirmation; the package name
     * is appended to it.
     */
    private static final String SAVE_PRODUCER_CONFIRM_DIALOG="wsproducer_confirm_dialog";
    /**
     * Set only by the channel factory; when non-null, onCreateView builds pages without any
     * network call, and its colour list drives the post colour.
     */
    private Channel mChannel;
    /**
     * An empty string means no container was given, so onCreateView loads the board instead;
     * createFragments later overwrites it with the id of the board or channel.
     */
    private String mContainerId="";
    private boolean mIsQuickMode =false;
    /**
     * Index of the selected page, kept current by onPageSelected and setFragment; permission and
     * activity results are routed to the fragment at this index.
     */
    private int mActualPosition =0;
    private ViewPager mViewPager;
    /**
     * Pages handed to the adapter, kept parallel to mTitles; both are recreated on each
     * createFragments call.
     */
    private ArrayList<BaseFragment> mFragments;
    private FragmentTabsAdapter mWSFragmentPagerAdapter;
    //correspond to a ws_board|ws_channel
    private String mSupportedType;
    /**
     * Chosen by setCameraMode; null or DEFAULT means handleViewMode leaves the window as it is.
     */
    private VIEW_MODE mViewMode;
    private String mAppBarTitle="";
    private boolean mHasTopMargin= false;
    private View mView;
    private ArrayList<String> mTitles;
    /**
     * Post colour as a "#RRGGBB" string produced by setPostColor and passed to every child page.
     */
    private String mColor;
    private String mMessageKey;
    /**
     * Base colour that setPostColor lightens or darkens when the channel offers fewer than two
     * colours.
     */
    private int mRandomColor;
    private DefaultSettings mSettings;
    private Board mBoard;
    private RemoteSettings mRemoteSettings;
    private String mBoardID;
    /**
     * Sent to the container request as the includeposts parameter.
     */
    private int mFeatured;
    private GNTSlidingTabLayout mSlidingTabLayout;
    private View mInfoOverlay;
    private TextView mInfoText;
    private TextView mConfirmButton;

    public interface Callback {
        void onPermissionGranted(boolean granted);
        void onChange(boolean isSoftKeyBoardShown);
    }

    public interface OnCameraIconClickListener {
        void onClick();
    }
    /**
     * Given to the camera and video pages; a denied permission sends the pager back to the photo
     * page, and the keyboard flag hides or shows the tab strip (true hides it).
     */
    private Callback mCallback=new Callback() {
        @Override
        public void onPermissionGranted(boolean granted) {
            if(!granted)setFragment();
        }

        @Override
        public void onChange(boolean hide) {
            if(mSlidingTabLayout!=null) {
                if (hide) {
                    mSlidingTabLayout.setVisibility(View.GONE);
                } else {
                    mSlidingTabLayout.setVisibility(View.VISIBLE);

                }
            }

        }
    };
    /**
     * Given to text composer pages; the camera icon switches to the photo page only when the PIC
     * remote option is enabled.
     */
    private OnCameraIconClickListener mOnCameraClickListener=new OnCameraIconClickListener() {
        @Override
        public void onClick() {
            if(mRemoteSettings!=null){
                if(mRemoteSettings.getRemote().getPIC().isEnabled())setFragment();
            }
        }
    };
    /**
     * Reacts to page changes: records the new index, reapplies the window mode, hides the soft
     * keyboard, and prepares the newly shown page according to its type.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener =new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int position) {
            mActualPosition =position;
            handleViewMode();
            try {
                //hide kb if it's shown
                if(mActivity!=null) {
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(imm!=null)imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
                }
                try {
                    // getFragment returns null for a page the adapter has not created yet; no
                    // branch matches then and nothing is prepared.
                    if (getFragment(mActualPosition) instanceof WSProducerFragment) {
                        WSProducerFragment wsProducerFragment = (WSProducerFragment) getFragment(mActualPosition);
                        wsProducerFragment.setToolBar();
                        wsProducerFragment.checkPermissions();

                    } else if (getFragment(mActualPosition) instanceof WSProducerVideoFragment) {
                        WSProducerVideoFragment wsProducerVideoFragment = (WSProducerVideoFragment) getFragment(mActualPosition);
                        wsProducerVideoFragment.setToolBar();
                    } else if (getFragment(mActualPosition) instanceof WSMessageComposerFragment) {
                        //Message fragment
                        ((WSMessageComposerFragment) getFragment(mActualPosition)).updateViewOnPageSelected();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }catch (Exception e){
                e.printStackTrace();
            }


        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };
    /**
     * mActivity may still be null here, in which case handleViewMode does nothing and the mode is
     * applied later on page change or system UI change.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = DefaultSettings.getInstance();
        handleViewMode();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout
        mView = inflater.inflate(R.layout.fragment_producer_multipage, container, false);
        // Every failure during setup is caught and printed, and the inflated view is returned in
        // any case.
        try {
            mViewPager = (ViewPager) mView.findViewById(R.id.pager);
            mSlidingTabLayout =  (GNTSlidingTabLayout) mView.findViewById(R.id.sliding_tabs);
            mInfoOverlay = mView.findViewById(R.id.info_overlay);
            mInfoText = (TextView) mView.findViewById(R.id.info_text);
            mConfirmButton = (TextView) mView.findViewById(R.id.confirm_button);
            mConfirmButton.setOnClickListener(mOnConfirmClickListener);
            mView.setOnSystemUiVisibilityChangeListener(this);
            // The theme background is the default; a channel with two or more colours replaces it
            // with one of them picked at random.
            mRandomColor = ThemeUtils.getBackgroundColor(getContext());
            if(mChannel!=null&&mChannel.getColors().size()>1){
                mRandomColor=Color.parseColor(mChannel.getColors().get(new Random().nextInt(mChannel.getColors().size())));
            }
            // Must run after mRandomColor is set, since the derived post colour starts from it.
            setPostColor();
            // A channel has its settings from the factory and builds at once; otherwise the board
            // is fetched by id, or the container when a container id was given, and the pages are
            // built in the request callback.
            if(mChannel==null){

                if(mContainerId.isEmpty()){
                    getBoard();
                }else{
                    getContainer(mContainerId,mFeatured);
                }
            }else{

                createFragments();
                createViewPager();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return mView;

    }

    /**
     * Forwards camera, storage and video permission results to the selected page; a photo page
     * receives the full result, while a text page only reopens the soft keyboard.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PermissionHelper.CAMERA_AND_STORAGE_WRITE_PERMISSION:
            case PermissionHelper.STORAGE_WRITE_PERMISSION:
            case PermissionHelper.VIDEO_PERMISSIONS:
                try{
                    if( getFragment(mActualPosition) instanceof WSProducerFragment){
                        ((WSProducerFragment) getFragment(mActualPosition)).onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }else if(getFragment(mActualPosition) instanceof WSMessageComposerFragment){
                        ((WSMessageComposerFragment) getFragment(mActualPosition)).showSoftKeyBoard();

                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Dispatches on the result code first: a cancelled result is forwarded only for
     * MESSAGE_COMPOSER, a successful one goes to the photo or video page by request code, and
     * other result codes go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_CANCELED:
                switch (requestCode){
                    case WSFragmentActivity.MESSAGE_COMPOSER:
                        // The cast fails if the selected page is not a WSProducerFragment; the
                        // exception is caught and printed, so the result is dropped.
                        try {
                            ((WSProducerFragment) getFragment(mActualPosition)).onActivityResult(requestCode, resultCode, data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
                break;
            case Activity.RESULT_OK:
                try{
                switch (requestCode){
                    case WSFragmentActivity.MESSAGE_COMPOSER:
                        ((WSProducerFragment) getFragment(mActualPosition)).onActivityResult(requestCode, resultCode, data);

                        break;
                    // Request codes 0, 3 and the crop code are sent to the photo page and 2 to the
                    // video page; each cast assumes that page is selected, and a mismatch is
                    // caught below.
                    case 0:
                    case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                    case 3:
                        ((WSProducerFragment) getFragment(mActualPosition)).onActivityResult(requestCode, resultCode, data);

                        break;
                    case 2:
                        ((WSProducerVideoFragment) getFragment(mActualPosition)).onActivityResult(requestCode, resultCode, data);

                        break;

                }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    /**
     * Finds a page by the "android:switcher:<pager id>:<position>" tag that FragmentPagerAdapter
     * gives its pages, so this works only while the pager id is R.id.pager.
     * Returns null for a page not yet created, and the instanceof checks of callers then fall
     * through.
     */
    private Fragment getFragment(int position) {
        return getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);

    }

    /**
     * PIC takes precedence over SPIC. getRemoteSum turns PIC off when SPIC is on, so the factories
     * call this before any pages are built. With both options on, this call chooses HIDE_STATUS.
     * Only mViewMode is set; the window changes when handleViewMode next runs.
     */
    public void setCameraMode(){
        if(mRemoteSettings!=null) {
            if (mRemoteSettings.getRemote().getPIC().isEnabled()) {
                setViewMode(VIEW_MODE.HIDE_STATUS);
            } else if (mRemoteSettings.getRemote().getSPIC().isEnabled()) {
                setViewMode(VIEW_MODE.HIDE_STATUS_AND_NAV);
            }
        }
    }
    /**
     * Adds FLAG_LAYOUT_NO_LIMITS and hides the status bar, or both bars, according to mViewMode;
     * it never clears the flag, so leaving a hidden mode requires clearing it elsewhere.
     */
    private void handleViewMode(){
        if (mActivity != null&&mViewMode!=null) {
            switch (mViewMode) {

                case HIDE_STATUS:
                    mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    ThemeUtils.hideStatusBar(mActivity);
                    break;
                case HIDE_STATUS_AND_NAV:
                    mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    ThemeUtils.hideStatusBarAndNavBar(mActivity);
                    break;
                default:
                    break;

            }

        }
    }

    /**
     * Moves to the index of the last WSProducerFragment in the page list; with no such page,
     * mActualPosition keeps its value and the pager is set to the current page again.
     */
    private void setFragment(){
        if (mFragments != null && mFragments.size() > 0) {
            for (Fragment fragment : mFragments) {
                if (fragment instanceof WSProducerFragment) {
                    mActualPosition = mFragments.indexOf(fragment);
                }
            }
        }
        if(mViewPager!=null){
            mViewPager.setCurrentItem(mActualPosition, true);
        }
    }
    /**
     * Passed to WSProducerFragment to choose full-screen (PIC) or square (SPIC) capture.
     */
    public enum CAMERA_MODE{
        FULL_SCREEN,SQUARE;

    }
    /**
     * Builds the pages from mRemoteSettings, and returns early when the fragment is detached.
     * Board mode first fills one placeholder for each enabled option. It then puts each option's
     * page at the slot that matches its configured position. If any placeholder is left, it falls
     * back to setupDefaultConfig. Example: PIC at position 0 and TXT at position 1 give [photo,
     * text] with titles [photo, "Text"].
     */
    private void createFragments(){
        if(getHost()==null)return;
        mFragments = new ArrayList<BaseFragment>();
        mTitles=new ArrayList<>();
        // Copies the container id and app bar title into mRemoteSettings below, so the child pages
        // receive them through that object.
        switch (mSupportedType){
            case "ws_board":
                mContainerId=mBoard!=null?mBoard.getContainerId():"";
                mAppBarTitle=mBoard!=null?mBoard.getDisplayName():"";
                break;
            case "ws_channel":
                mContainerId=mChannel!=null?mChannel.getChannel():"";
                break;
            default:
                break;
        }
        // Without remote settings a single placeholder page is shown, and no confirmation overlay
        // appears.
        if(mRemoteSettings!=null) {
            boolean autoFeature= mBoard != null&&mBoard.getScopes().isAutoFeature();
            mIsQuickMode = mBoard != null&&mBoard.getScopes().isQuickMode();
            mRemoteSettings.setTitle(mAppBarTitle);
            mRemoteSettings.setContainer(mContainerId);
            mRemoteSettings.setAutoFeature(autoFeature);
            RemoteSettings.Remote remote = mRemoteSettings.getRemote();
            // A channel always has a single slot at index 0, whatever the option count; boards get
            // one slot for each option counted by getRemoteSum.
            if(mSupportedType.equals("ws_channel")){
                mFragments.add(0,WSEmptyFragment.newInstance());
            }else {
                for (int i = 0; i < getRemoteSum(); i++) mFragments.add(i, WSEmptyFragment.newInstance());
            }
            // With a channel that enables no options, a default-mode composer is appended after
            // the slot, and the no-limits flag is cleared so the window lays out normally.
            if (mSupportedType.equals("ws_channel")&&getRemoteSum()==0){
                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                mFragments.add(WSMessageComposerFragment.newInstance(mRemoteSettings, VIEW_MODE.DEFAULT, mColor, mSupportedType, mMessageKey,mOnCameraClickListener));

            }

            // For a channel, slot 0 always becomes a text composer in HIDE_STATUS_AND_NAV mode.
            if (mSupportedType.equals("ws_channel")) {
                mFragments.set(0, WSMessageComposerFragment.newInstance(mRemoteSettings, VIEW_MODE.HIDE_STATUS_AND_NAV, mColor, mSupportedType, mMessageKey,mOnCameraClickListener));
                mTitles.add("Text");

            } else {
                // Square capture always uses "all"; a PIC page takes the orientation from its own
                // settings.
                String orientation = "all";
                // getRemoteSum is evaluated again on each pass; its side effect on PIC and VID has
                // already taken effect after the first call, so the count stays stable.
                for (int i = 0; i < getRemoteSum(); i++) {
                    mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    // SPIC excludes PIC and video, and video applies only when PIC is off, which
                    // matches how getRemoteSum counts them.
                    if (remote.getSPIC().isEnabled()) {

                        if (remote.getSPIC().getPosition() == i) {
                            int size = remote.getSPIC().getSize();
                            mFragments.set(i, WSProducerFragment.newInstance(mRemoteSettings, mCallback, CAMERA_MODE.SQUARE, mIsQuickMode, orientation, size, mColor, mMessageKey, mSupportedType,mHasTopMargin));
                            mTitles.add(getString(R.string.square));

                        }
                    } else if (!remote.getPIC().isEnabled()) {
                        if (remote.getVID().isEnabled()) {
                            if (remote.getVID().getPosition() == i) {
                                mFragments.set(i, WSProducerVideoFragment.newInstance(mRemoteSettings, mHasTopMargin, mCallback));
                                mTitles.add("Video");

                            }
                        }
                    } else {
                        if (remote.getPIC().getPosition() == i) {
                            orientation = remote.getPIC().getOrientation();
                            int size = remote.getPIC().getSize();
                            mFragments.set(i, WSProducerFragment.newInstance(mRemoteSettings, mCallback, CAMERA_MODE.FULL_SCREEN, mIsQuickMode, orientation, size, mColor, mMessageKey, mSupportedType,mHasTopMargin));
                            mTitles.add(getString(R.string.photo));

                        }
                    }
                    // The text page is checked independently of the camera branch, so a text page
                    // and a camera page at the same position would share one slot.
                    if (remote.getTXT().isEnabled()) {
                        if (remote.getTXT().getPosition() == i) {
                            mFragments.set(i, WSMessageComposerFragment.newInstance(mRemoteSettings, VIEW_MODE.HIDE_STATUS_AND_NAV, mColor, mSupportedType, mMessageKey,mOnCameraClickListener));
                            mTitles.add("Text");

                        }
                    }
                }
            }
            // A placeholder left over means some option's position did not match any slot index,
            // for example PIC at position 3 with only two slots.
            for(Fragment fragment: mFragments){
                if(fragment instanceof WSEmptyFragment){
                    setupDefaultConfig();
                    // the list was rebuilt, stop iterating over it
                    break;
                }
            }
            // A board with no enabled options gets an empty list and receives one placeholder
            // here; a single page keeps no titles, so no tab labels are passed.
            if(mFragments.size()==0){
                mFragments.add(WSEmptyFragment.newInstance());
            }else if(mFragments.size()==1){
                mTitles.clear();
            }
            // Runs only once pages exist, so the board description overlay comes after the pages
            // are set up.
            checkConfirmation();

        } else {
            mFragments.add(WSEmptyFragment.newInstance());
        }
    }
    /**
     * Counts the enabled options: TXT, SPIC, PIC, and VID only while PIC is off. Enabling SPIC
     * also turns PIC and VID off in the shared settings. Example: TXT plus SPIC gives 2 and leaves
     * only the square and text pages possible. TXT plus PIC plus VID also gives 2, because VID is
     * not counted while PIC is on.
     */
    private int getRemoteSum(){
        int i=0;
        if(mRemoteSettings!=null) {
            RemoteSettings.Remote remote = mRemoteSettings.getRemote();
            if (remote.getTXT().isEnabled()) {
                i++;
            }
            if (remote.getSPIC().isEnabled()) {
                i++;
                remote.getPIC().setEnabled(false);
                remote.getVID().setEnabled(false);
            }
            if (remote.getPIC().isEnabled()) {
                i++;
            }
            if (!remote.getPIC().isEnabled() && remote.getVID().isEnabled()) {
                i++;
            }
        }
        return i;

    }
    public void setHasTopMargin(boolean hasTopMargin){
        mHasTopMargin=hasTopMargin;
    }
    public void setBoard(Board board){
        mBoard=board;
    }
    public void setBoardId(String boardId){
        mBoardID=boardId;
    }
    public void setFeatured(int featured){
        mFeatured=featured;
    }
    public void setViewMode(VIEW_MODE viewMode){
        mViewMode=viewMode;
    }
    /**
     * Chooses the post colour. It takes a random channel colour when there are at least two.
     * Otherwise it shifts mRandomColor by a random step: lighter for dark or black schemes, darker
     * for others. Example: lighten step 1.5 becomes 0.15 for ColorUtils.lighter. The mask then
     * removes alpha, so 0xFF336699 formats as "#336699".
     */
    private void setPostColor() {

        try {
            if(mChannel!=null&&mChannel.getColors()!=null&&mChannel.getColors().size()>1){
                mColor = mChannel.getColors().get(new Random().nextInt(mChannel.getColors().size()));
            }else {
                double[] darkenSteps = {8.5, 9, 9.5, 10};
                double[] lightenSteps ={0, .5, 1, 1.5, 2, 2.5, 3};
                if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.DARK) || mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK)) {
                    float lighten = (float) lightenSteps[new Random().nextInt(7)];
                    mColor = String.format("#%06X", 0xFFFFFF & ColorUtils.lighter(mRandomColor, lighten / 10));
                } else {
                    float darken = (float) darkenSteps[new Random().nextInt(4)];
                    mColor = String.format("#%06X", 0xFFFFFF & ColorUtils.darker(mRandomColor, darken / 10));
                }
            }
        }catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }catch (IllegalArgumentException e){
            e.printStackTrace();

        }

    }
    public void setMessageKey(String messageKey){
        mMessageKey=messageKey;
    }
    /**
     * Fallback page layout that ignores the configured positions: the camera page (square, or full
     * screen, or video when PIC is off) comes first, then text. Both lists are cleared first,
     * which is why the caller stops iterating after calling it.
     */
    private void setupDefaultConfig(){
        mFragments.clear();
        mTitles.clear();
        RemoteSettings.Remote remote = mRemoteSettings.getRemote();
        if (remote.getSPIC().isEnabled()) {
            String orientation = "all";
            int size = remote.getSPIC().getSize();
            mFragments.add(WSProducerFragment.newInstance(mRemoteSettings, mCallback, CAMERA_MODE.SQUARE, mIsQuickMode, orientation, size, mColor, mMessageKey, mSupportedType,mHasTopMargin));
            mTitles.add(getString(R.string.square));


        } else if (!remote.getPIC().isEnabled()) {
            if (remote.getVID().isEnabled()) {

                mFragments.add(WSProducerVideoFragment.newInstance(mRemoteSettings, mHasTopMargin, mCallback));
                mTitles.add("Video");


            }
        } else {
            String orientation = remote.getPIC().getOrientation();
            int size = remote.getPIC().getSize();
            mFragments.add(WSProducerFragment.newInstance(mRemoteSettings, mCallback, CAMERA_MODE.FULL_SCREEN, mIsQuickMode, orientation, size, mColor, mMessageKey, mSupportedType,mHasTopMargin));
            mTitles.add(getString(R.string.photo));


        }
        // The text page's stored position is set to 1 in the shared settings to match its place
        // after the camera page; with no camera page it actually sits at index 0.
        if (remote.getTXT().isEnabled()) {
            mRemoteSettings.getRemote().getTXT().setPosition(1);
            mFragments.add(WSMessageComposerFragment.newInstance(mRemoteSettings, VIEW_MODE.HIDE_STATUS_AND_NAV, mColor, mSupportedType, mMessageKey,mOnCameraClickListener));
            mTitles.add("Text");


        }
    }

    /**
     * Creates a new adapter over the current page lists on each call and connects the tab strip to
     * the pager. Using the child fragment manager keeps page tags in the form that getFragment
     * looks up. With no pages the pager is hidden. The root view is made visible in both cases.
     */
    private void createViewPager(){
        if(getHost()!=null) {
            try {
                if (mFragments.size()>0) {
                    mViewPager = (ViewPager) mView.findViewById(R.id.pager);
                    mWSFragmentPagerAdapter = new FragmentTabsAdapter(getChildFragmentManager(), mFragments, mTitles);
                    mViewPager.setAdapter(mWSFragmentPagerAdapter);
                    mViewPager.addOnPageChangeListener(mOnPageChangeListener);
                    mViewPager.setCurrentItem(mActualPosition);
                    mSlidingTabLayout.setViewPager(mViewPager);
                    mSlidingTabLayout.setCustomTabView(R.layout.customtab, R.id.textView1);
                    mSlidingTabLayout.setSelectedIndicatorColors(R.color.White);
                    // The indicator uses the configured divider colour when settings exist, or
                    // white otherwise; a divider colour of 0 draws no visible divider.
                    mSlidingTabLayout.setCustomTabColorizer(new GNTSlidingTabLayout.TabColorizer() {

                        @Override
                        public int getIndicatorColor(int position) {
                            if(mSettings!=null)
                            return mSettings.getSettings().getStyle().getColors().getDivider_color();
                            else  return getResources().getColor(R.color.White);
                        }

                        @Override
                        public int getDividerColor(int position) {
                            return 0;
                        }

                    });
                }else{
                    mViewPager.setVisibility(View.GONE);

                }
                mView.setVisibility(View.VISIBLE);

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void setRemoteSettings(RemoteSettings remoteSettings){
        mRemoteSettings =remoteSettings;
    }
    /**
     * Fetches the board only when neither a board object nor a missing id prevents it. On error
     * the pages are still built with whatever settings exist, which is a single placeholder if
     * none were set. On success, the board's settings and camera mode are applied before building.
     */
    private void getBoard(){
        if(mBoard==null&&mBoardID!=null) {
            androidx.collection.ArrayMap<String, String> params=new androidx.collection.ArrayMap<>();
            WsApi.getBoard(getContext(), mBoardID, params, new RequestManager.SimpleCallback<Board>(){
                @Override
                public void onError(Throwable error) {
                    if (error != null) {
                        GntLog.e(TAG,error);
                    }
                    createFragments();
                    createViewPager();
                }

                @Override
                public void onSuccess(Board result) {
                    if (result != null) {
                        mBoard =result;
                        setRemoteSettings(mBoard.getSettings());
                    }
                    setCameraMode();
                    createFragments();
                    createViewPager();
                }
            });
        }else {
            createFragments();
            createViewPager();
        }
    }
    /**
     * Loads a container and wraps it in a new Board that carries its board id, container id and
     * remote settings, then builds the pages. On error only a log line is written and no pages are
     * built.
     */
    private void getContainer(String containerId, int includePosts) {
        androidx.collection.ArrayMap<String, String> params=new androidx.collection.ArrayMap<>();
        params.put("includeposts", Integer.toString(includePosts));
        ApiClient.getContainer(getContext(), containerId, params, new RequestManager.VolleyCallback<Container>() {
            @Override
            public void onError(VolleyError error) {
                if (error != null) {
                    GntLog.e(TAG,error);
                }
            }

            @Override
            public void onSuccess(Container result) {
                if (result != null) {
                    mBoard =new Board();
                    mBoard.setId(String.valueOf(result.getBoardId()));
                    mBoard.setContainerId(result.getId());
                    mBoard.setSettings(result.getRemoteSettings());
                    setRemoteSettings(mBoard.getSettings());
                    setCameraMode();
                    createFragments();
                    createViewPager();
                }
            }
        });
    }
    /**
     * Returns false for any argument, null included.
     */
    protected boolean isAutoFeature(Container container) {
        if (container != null) {
            container.getScopes().getUserlevel();
        }
        return false;
    }
    /**
     * Reads the confirmation flag from the preference file named after the package; a null context
     * counts as not confirmed.
     */
    private static boolean hasConfirmed(Context context) {
        if(context!=null)
            return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean(SAVE_PRODUCER_CONFIRM_DIALOG + context.getPackageName(), false);
        else return  false;
    }

    /**
     * apply() writes the flag asynchronously; hasConfirmed reads it from the same file and key.
     */
    private static void saveConfirm(Context context) {
        if(context!=null) {

            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(SAVE_PRODUCER_CONFIRM_DIALOG + context.getPackageName(), true).apply();
        }
    }
    /**
     * Shows the overlay only for a board with a non-empty description, and only until the user has
     * confirmed once.
     */
    private void checkConfirmation(){
        if(mBoard!=null&&!mBoard.getDescription().isEmpty()) {
            if (!hasConfirmed(getContext())) {
                mInfoText.setText(AppUtils.getFromHtml(mBoard.getDescription()));
                mInfoOverlay.setVisibility(View.VISIBLE);
                // The content animates in after a 500 ms delay.
                new Handler().postDelayed(() -> AnimationUtils2.scaleFadeInAnimation((ViewGroup) mView.findViewById(R.id.info_content_layout), mInfoText, .7f, null), 500);
            }
        }

    }
    public void setContainer(String containerId){
        mContainerId=containerId;

    }
    public void setSupportedType(String supportedType){
        mSupportedType= supportedType;
    }
    public void setChannel(Channel channel){
        mChannel=channel;
    }
    /**
     * Channel entry point: settings and camera mode come from the channel, so onCreateView can
     * build pages at once without a request.
     */
    public static WSProducerMultiPageFragment newInstance(Channel channel, String messageKey, boolean hasTopMargin) {
        WSProducerMultiPageFragment wsProducerMultipageFragment = new WSProducerMultiPageFragment();
        wsProducerMultipageFragment.setChannel(channel);
        wsProducerMultipageFragment.setRemoteSettings(channel.getSettings());
        wsProducerMultipageFragment.setCameraMode();
        wsProducerMultipageFragment.setHasTopMargin(hasTopMargin);
        wsProducerMultipageFragment.setSupportedType("ws_channel");
        wsProducerMultipageFragment.setMessageKey(messageKey);
        return wsProducerMultipageFragment;
    }
    /**
     * Board-id entry point: no settings yet; onCreateView fetches the board and builds pages when
     * the response arrives.
     */
    public static WSProducerMultiPageFragment newInstance(String boardId, boolean hasTopMargin){
        WSProducerMultiPageFragment wsProducerMultipageFragment=new WSProducerMultiPageFragment();
        wsProducerMultipageFragment.setBoardId(boardId);
        wsProducerMultipageFragment.setHasTopMargin(hasTopMargin);
        wsProducerMultipageFragment.setSupportedType("ws_board");
        return wsProducerMultipageFragment;
    }
    /**
     * Board entry point: settings come from the board, and getBoard skips the request because a
     * board is already set.
     */
    public static WSProducerMultiPageFragment newInstance(Board board, boolean hasTopMargin) {
        WSProducerMultiPageFragment wsProducerMultipageFragment = new WSProducerMultiPageFragment();
        wsProducerMultipageFragment.setBoard(board);
        wsProducerMultipageFragment.setRemoteSettings(board.getSettings());
        wsProducerMultipageFragment.setCameraMode();
        wsProducerMultipageFragment.setHasTopMargin(hasTopMargin);
        wsProducerMultipageFragment.setSupportedType("ws_board");
        return wsProducerMultipageFragment;
    }
    /**
     * Container entry point: onCreateView loads the container, and featured is sent as
     * includeposts.
     */
    public static WSProducerMultiPageFragment newInstance(String containerId,int featured, boolean hasTopMargin) {
        WSProducerMultiPageFragment wsProducerMultipageFragment = new WSProducerMultiPageFragment();
        wsProducerMultipageFragment.setContainer(containerId);
        wsProducerMultipageFragment.setFeatured(featured);
        wsProducerMultipageFragment.setSupportedType("ws_board");
        wsProducerMultipageFragment.setHasTopMargin(hasTopMargin);
        return wsProducerMultipageFragment;
    }

    /**
     * Saves the confirmation, hides the button, replaces the description with a welcome text that
     * includes the display name, and closes the overlay 1.5 s after that animation ends.
     */
    private View.OnClickListener mOnConfirmClickListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mInfoOverlay!=null) {
                saveConfirm(getContext());

                if(mConfirmButton!=null)mConfirmButton.setVisibility(View.GONE);
                if(mInfoText!=null)mInfoText.setTextSize(22);
                AnimationUtils2.changeTextAnimation((ViewGroup)mView.findViewById(R.id.info_content_layout),mInfoText,getString(R.string.welcome_board_text,mSettings.getDisplay_name()),new AnimationUtils2.AnimationCallback() {
                    @Override
                    public void onFinish() {
                        new Handler().postDelayed(() -> AnimationUtils2.exitReveal(mInfoOverlay),1500);
                    }
                });
            }

        }
    };
    /**
     * Runs handleViewMode again whenever the system reports a visibility change, so bars that
     * reappear are hidden again according to mViewMode.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if(mActivity!=null) {
            handleViewMode();
        }

    }
}
