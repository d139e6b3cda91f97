/*
 * Shows one product at a time from a group of contents fetched from WsApi, and lets the user step
 * through them by swiping or tapping arrow images. onCreateView binds the views, attaches swipe
 * listeners and arrow click handlers, and creates the ContentAdapter that holds the fetched list.
 * Each onResume calls getProducts. The callback stores the group and calls createProductList,
 * which fills the adapter, picks the product to show and draws its text and images. Navigation
 * finds the neighbours of mCurrentProduct through the adapter and calls nextImage or
 * previousImage, which redraw the view and move that cursor.
 */
package com.ixlelio.wsutils.fragments;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.widgets.GNTRecyclerView;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.adapters.ContentAdapter;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.objects.Content;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The display type is read only when onCreateView builds the adapter, so setDisplayType must be
 * called before the view is created. The content id is read on every resume, so a later
 * setContentID applies to the next fetch.
 */
public class WSProductSwipeFragment extends BaseFragment {

    /**
     * Passed to WsApi.pullContentGroups as the request tag.
     */
    private final String TAG = WSProductSwipeFragment.class.getCanonicalName();

    private ImageView mImage;
    private ImageView mPreviousImage;
    private ImageView mNextImage;
    private ImageView mBackgroundImage;

    private TextView mTitle;
    private TextView mSubTitle;
    private TextView mDescription;

    private ScrollView mScrollView;
    private LinearLayout mProductLayout;

    private String mContentID;
    private String mContentType;
    private String mParentTitle;
    /**
     * Acts as the navigation cursor. It can be preset by setCurrentContent, is defaulted or kept
     * by createProductList, and is replaced by nextImage and previousImage. Every neighbour lookup
     * starts from mAdapter.indexOf on this object.
     */
    private Content mCurrentProduct;
    /**
     * Set in onSuccess just before createProductList reads its image for the background.
     */
    private Content mParentContent = null;


    private int mDisplayType;

    private float upX;
    private float upY;

    /**
     * Both touch listeners write these same fields, so a gesture's start point is whatever view
     * last received ACTION_DOWN.
     */
    private float downX;
    private float downY;

    private RelativeLayout mProductSubTitleLayout;
    private RelativeLayout mProductDescriptionLayout;

    /**
     * Minimum travel, in the view-relative pixel coordinates of MotionEvent.getX/getY, that a
     * finger must cover between down and up to count as a swipe.
     */
    static final int MIN_DISTANCE = 150;

    /**
     * The recycler view.
     */
    protected GNTRecyclerView mRecyclerView;

    /**
     * The refresh layout.
     */
    protected SwipeRefreshLayout mRefreshLayout;

    /**
     * The empty text view.
     */
    protected TextView mEmptyView;

    /**
     * The progress wheel.
     */
    protected ProgressWheel mLoadingWheel;
    private DefaultSettings mSettings;
    private LinearLayoutManager mLayoutManager;

    /**
     * The Content adapter.
     */
    protected ContentAdapter mAdapter;
    private View mView;
    /**
     * Passed to the ContentAdapter constructor. It stays false unless a subclass sets it before
     * onCreateView runs.
     */
    protected boolean mHasTopMargin = false;

    public WSProductSwipeFragment() {
    }

    /**
     * The group is fetched on every resume and the result lands here. A failed request is printed
     * and hides the loading wheel. The previous product stays, or the empty view shows if none.
     */
    private RequestManager.SimpleCallback mCallback = new RequestManager.SimpleCallback<Content>() {

        @Override
        public void onError(Throwable t) {
            t.printStackTrace();
            // The empty view appears only when there is nothing already loaded. An adapter that
            // still holds items from an earlier fetch keeps showing the current product.
            if (mAdapter == null || mAdapter.getItemCount() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
            }
            mLoadingWheel.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess(Content content) {
            // The group must be stored before createProductList runs, because that method loads
            // the background from mParentContent.
            mParentContent = content;
            createProductList(content.getSubcontent());
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = DefaultSettings.getInstance();

        // Locks the hosting activity to landscape for as long as the fragment is created in it.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(
                R.layout.fragment_product_swipe, container, false);

        // One try wraps all the setup. An exception part way through leaves the later fields null.
        // If it happens before the adapter is created, mAdapter stays null and onResume never
        // fetches.
        try {

            mLoadingWheel = (ProgressWheel) mView.findViewById(R.id.loading_wheel);
            mNextImage = (ImageView) mView.findViewById(R.id.next);
            mPreviousImage = (ImageView) mView.findViewById(R.id.previous);
            mImage = (ImageView) mView.findViewById(R.id.product_image);
            mTitle = (TextView) mView.findViewById(R.id.product_title);
            mTitle.setTypeface(null, Typeface.BOLD);
            mSubTitle = (TextView) mView.findViewById(R.id.product_subtitle);
            mBackgroundImage = (ImageView) mView.findViewById(R.id.background_image);

            mProductSubTitleLayout = (RelativeLayout) mView.findViewById(R.id.product_subtitle_layout);

            mDescription = (TextView) mView.findViewById(R.id.product_description);
            mProductDescriptionLayout = (RelativeLayout) mView.findViewById(R.id.product_description_layout);
            mScrollView = (ScrollView) mView.findViewById(R.id.scroll_view);
            // Turns a down/up pair into a swipe direction. Horizontal travel is checked first, so
            // a diagonal gesture longer than MIN_DISTANCE on both axes counts as horizontal.
            mScrollView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {


                        case MotionEvent.ACTION_DOWN: {
                            downX = event.getX();
                            downY = event.getY();
                            // Consuming ACTION_DOWN keeps the following events coming to this
                            // listener, including the ACTION_UP that decides the swipe.
                            return true;
                        }
                        case MotionEvent.ACTION_UP: {
                            upX = event.getX();
                            upY = event.getY();

                            // Deltas are start minus end. A finger moving from x=400 to x=200
                            // gives deltaX=200, which exceeds 150 and is positive, so it runs
                            // onRightToLeftSwipe and shows the next product.
                            float deltaX = downX - upX;
                            float deltaY = downY - upY;

                            // swipe horizontal?
                            if (Math.abs(deltaX) > MIN_DISTANCE) {
                                // left or right
                                if (deltaX < 0) {
                                    onLeftToRightSwipe();
                                    return true;
                                }
                                if (deltaX > 0) {
                                    onRightToLeftSwipe();
                                    return true;
                                }
                            }

                            // swipe vertical?
                            if (Math.abs(deltaY) > MIN_DISTANCE) {
                                // top or down
                                if (deltaY < 0) {
                                    onTopToBottomSwipe();
                                    return true;
                                }
                                if (deltaY > 0) {
                                    onBottomToTopSwipe();
                                    return true;
                                }
                            }
                            // An up event shorter than MIN_DISTANCE on both axes is still
                            // consumed, with no navigation.
                            return true;
                        }
                    }
                    // Move, cancel and any other actions are left unconsumed.
                    return false;
                }
            });

            mProductLayout = (LinearLayout) mView.findViewById(R.id.product_layout);
            // Same swipe logic as the scroll view's listener, so gestures on the product area
            // navigate as well.
            mProductLayout.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {


                        case MotionEvent.ACTION_DOWN: {
                            downX = event.getX();
                            downY = event.getY();
                            return true;
                        }
                        case MotionEvent.ACTION_UP: {
                            upX = event.getX();
                            upY = event.getY();

                            float deltaX = downX - upX;
                            float deltaY = downY - upY;

                            // swipe horizontal?
                            if (Math.abs(deltaX) > MIN_DISTANCE) {
                                // left or right
                                if (deltaX < 0) {
                                    onLeftToRightSwipe();
                                    return true;
                                }
                                if (deltaX > 0) {
                                    onRightToLeftSwipe();
                                    return true;
                                }
                            }

                            // swipe vertical?
                            if (Math.abs(deltaY) > MIN_DISTANCE) {
                                // top or down
                                if (deltaY < 0) {
                                    onTopToBottomSwipe();
                                    return true;
                                }
                                if (deltaY > 0) {
                                    onBottomToTopSwipe();
                                    return true;
                                }
                            }
                            return true;
                        }
                    }
                    return false;
                }
            });

            // The forward arrow starts fully bright. The back arrow gets its drawable only once
            // createProductList runs.
            Drawable forward = mActivity.getResources().getDrawable(R.drawable.forward);
            forward.setAlpha(250);
            mNextImage.setBackground(forward);

            mEmptyView = (TextView) mView.findViewById(R.id.empty_view);
            String emptyText = getString(R.string.no_content);
            mEmptyView.setText(emptyText);

            // Settings supply the title colour and the empty view's top margin. Without settings,
            // the layout's own values stay.
            if (mSettings != null) {
                mTitle.setTextColor(mSettings.getSettings().getStyle().getColors().getPrimary_text_color());
                RelativeLayout.LayoutParams marginParams = (RelativeLayout.LayoutParams) mEmptyView.getLayoutParams();
                int topMarginValue = mSettings.getTopMargin(mActivity);
                marginParams.topMargin = topMarginValue;
                mEmptyView.setLayoutParams(marginParams);
            }

            mLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);


            // The adapter serves here as the ordered product list, read through get, indexOf,
            // getAll and getItemCount.
            mAdapter = new ContentAdapter(mActivity, mDisplayType, mHasTopMargin, 1);
            // Hidden until a fetch fails with nothing loaded.
            mEmptyView.setVisibility(View.GONE);
            // Tapping the forward arrow uses the same bounds check as a right-to-left swipe. At
            // the last index, nextIndex equals the size and nothing happens.
            mNextImage.setOnClickListener(view -> {
                int currentIndex = mAdapter.indexOf(mCurrentProduct);
                int nextIndex = currentIndex + 1;
                if (nextIndex < mAdapter.getAll().size()) {
                    nextImage(nextIndex);
                }
            });

            // Tapping the back arrow mirrors onLeftToRightSwipe. On the first product,
            // previousIndex is -1 and the tap is ignored.
            mPreviousImage.setOnClickListener(view -> {
                int currentIndex = mAdapter.indexOf(mCurrentProduct);
                int previousIndex = currentIndex - 1;
                if (previousIndex >= 0) {
                    previousImage(previousIndex);
                }
            });

        } catch (final Exception e) {
            e.printStackTrace();
        }

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // mAdapter is null only if onCreateView failed before creating it. In that case no request
        // is sent, and the callback never touches null views.
        if (mAdapter != null) {
            getProducts();
        }
    }

    /**
     * The finger moving right means going back one product. Nothing happens at index 0.
     */
    private void onLeftToRightSwipe() {

        int currentIndex = mAdapter.indexOf(mCurrentProduct);
        int previousIndex = currentIndex - 1;
        if (previousIndex >= 0) {
            previousImage(previousIndex);
        }

    }

    /**
     * The finger moving left means going forward one product. Nothing happens at the last index.
     */
    private void onRightToLeftSwipe() {

        int currentIndex = mAdapter.indexOf(mCurrentProduct);
        int nextIndex = currentIndex + 1;
        if (nextIndex < mAdapter.getAll().size()) {
            nextImage(nextIndex);
        }

    }

    private void onTopToBottomSwipe() {
    }

    private void onBottomToTopSwipe() {
    }


    /**
     * Resets the description scroll to the top. It dims the back arrow on reaching the first item.
     * It always brightens forward, since stepping back always leaves a later item.
     */
    private void previousImage(int position) {
        try {

            mScrollView.smoothScrollTo(0, 0);

            if (position == 0) {
                Drawable back = mActivity.getResources().getDrawable(R.drawable.back);
                back.setAlpha(50);
                mPreviousImage.setBackgroundDrawable(back);
            }
            Drawable forward = mActivity.getResources().getDrawable(R.drawable.forward);
            forward.setAlpha(250);
            mNextImage.setBackgroundDrawable(forward);

            // Every field is read from mAdapter.get(position), so position must be a valid adapter
            // index. Callers check this before calling.
            mTitle.setText(mAdapter.get(position).getTitle());

            //Set subtitle.
            if (mAdapter.get(position).getSubtitle().equals("")) {
                mSubTitle.setVisibility(View.GONE);
                mProductSubTitleLayout.setVisibility(View.GONE);
            } else {
                mSubTitle.setText(mAdapter.get(position).getSubtitle());
                mSubTitle.setVisibility(View.VISIBLE);
                mProductSubTitleLayout.setVisibility(View.VISIBLE);
            }

            // The cursor moves only after the title and subtitle are set. A NullPointerException
            // there, such as a null subtitle, leaves mCurrentProduct unchanged, so the next
            // navigation starts from the old index.
            mCurrentProduct = mAdapter.get(position);
            setActionBarTitle();

            String content = mAdapter.get(position).getContent();
            // Plain newlines are turned into br tags because Html.fromHtml treats raw newlines as
            // ordinary whitespace.
            String displayContent = content.replace("\n", "<br />");
            mDescription.setText(Html.fromHtml(displayContent));

            // The product image replaces the previous one in the same view, and no callback is
            // passed.
            Picasso.get().load(mAdapter.get(position).getImage()).into(mImage, null);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors previousImage for forward steps. It brightens the back arrow for any position above
     * 0 and dims the forward arrow only on the last item. With 5 items, position 4 equals
     * getItemCount()-1, so forward drops to alpha 50.
     */
    private void nextImage(int position) {
        try {
            try {

                mScrollView.smoothScrollTo(0, 0);

                if (position > 0) {
                    Drawable back = mActivity.getResources().getDrawable(R.drawable.back);
                    back.setAlpha(250);
                    mPreviousImage.setBackgroundDrawable(back);
                }

                if (position == mAdapter.getItemCount() - 1) {
                    Drawable forward = mActivity.getResources().getDrawable(R.drawable.forward);
                    forward.setAlpha(50);
                    mNextImage.setBackgroundDrawable(forward);
                }

                mTitle.setText(mAdapter.get(position).getTitle());
                if (mAdapter.get(position).getSubtitle().equals("")) {
                    mSubTitle.setVisibility(View.GONE);
                    mProductSubTitleLayout.setVisibility(View.GONE);
                } else {
                    mSubTitle.setText(mAdapter.get(position).getSubtitle());
                    mSubTitle.setVisibility(View.VISIBLE);
                    mProductSubTitleLayout.setVisibility(View.VISIBLE);
                }
                mCurrentProduct = mAdapter.get(position);
                setActionBarTitle();

                String content = mAdapter.get(position).getContent();
                String displayContent = content.replace("\n", "<br />");
                mDescription.setText(Html.fromHtml(displayContent));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // the image is loaded even when the text update above failed
            Picasso.get().load(mAdapter.get(position).getImage()).into(mImage, null);
        }
        catch (Exception e){
        }


    }

    /**
     * Builds a fragment that starts on the first product of the fetched group and leaves the
     * action bar title alone.
     */
    public static WSProductSwipeFragment newInstance(String contentID, int displayType){
        WSProductSwipeFragment wsProductSwipeFragment = new WSProductSwipeFragment();
        wsProductSwipeFragment.setContentID(contentID);
        wsProductSwipeFragment.setDisplayType(displayType);
        return wsProductSwipeFragment;
    }

    /**
     * Also presets the product to open on and the title shown in the action bar. createProductList
     * then keeps currentContent instead of defaulting to the first item.
     */
    public static WSProductSwipeFragment newInstance(String contentID, String parentTitle, int displayType, Content currentContent){
        WSProductSwipeFragment wsProductSwipeFragment = new WSProductSwipeFragment();
        wsProductSwipeFragment.setContentID(contentID);
        wsProductSwipeFragment.setDisplayType(displayType);
        wsProductSwipeFragment.setCurrentContent(currentContent);
        wsProductSwipeFragment.setParentTitle(parentTitle);
        return wsProductSwipeFragment;
    }

    public void setContentID(String contentID){
        mContentID = contentID;
    }

    /**
     * This only sets the starting product. A later fetch keeps it if set and then matches it
     * against the first and last items by id.
     */
    public void setCurrentContent(Content currentContent){
        mCurrentProduct = currentContent;
    }

    public void setDisplayType(int displayType){
        mDisplayType = displayType;
    }

    public void setParentTitle(String parentTitle){mParentTitle = parentTitle;}

    /**
     * Requests the group identified by mContentID. The answer arrives asynchronously in mCallback,
     * which either fills the list or shows the empty state.
     */
    private void getProducts(){
        ArrayMap<String, String> mParams = new ArrayMap<>();
        mParams.put("id", mContentID);
        mParams.put("type", mContentType);
        WsApi.pullContentGroups(getContext(), mParams, mCallback, TAG);
    }

    /**
     * Refills the adapter and redraws the current product after each successful fetch.
     */
    private void createProductList(ArrayList<Content> contentList){


        // A null or empty list leaves the adapter and every view as they were. Only the loading
        // wheel is hidden.
        if (contentList != null && contentList.size() > 0){
            try {
                // Clearing first keeps a repeated fetch on resume from appending duplicates.
                mAdapter.clear();

                mAdapter.addAll(contentList);
                mAdapter.notifyDataSetChanged();

                Drawable back = mActivity.getResources().getDrawable(R.drawable.back);
                Drawable forward = mActivity.getResources().getDrawable(R.drawable.forward);

                // Arrow brightness uses alpha 50 for unavailable and 250 for available. With no
                // current product, the first item becomes current and only forward is lit. An id
                // match with the first item dims back, a match with the last dims forward, and
                // anything else lights both.
                if (mCurrentProduct == null){
                    mCurrentProduct = mAdapter.get(0);
                    back.setAlpha(50);
                    forward.setAlpha(250);
                } else if (mCurrentProduct.getId().equals(mAdapter.get(0).getId())){
                    back.setAlpha(50);
                    forward.setAlpha(250);
                } else if (mCurrentProduct.getId().equals(mAdapter.get(mAdapter.getItemCount()-1).getId())){
                    back.setAlpha(250);
                    forward.setAlpha(50);
                } else {
                    back.setAlpha(250);
                    forward.setAlpha(250);
                }

                // Fresh drawables are set on every fetch, replacing whatever alphas nextImage or
                // previousImage left on the arrows.
                mPreviousImage.setBackground(back);
                mNextImage.setBackground(forward);


                // The text update has its own catch, so a missing title, subtitle or content still
                // lets the images below load.
                try {
                    setActionBarTitle();

                    mTitle.setText(mCurrentProduct.getTitle());
                    if (mCurrentProduct.getSubtitle().equals("")) {
                        mSubTitle.setVisibility(View.GONE);
                        mProductSubTitleLayout.setVisibility(View.GONE);
                    } else {
                        mSubTitle.setText(mCurrentProduct.getSubtitle());
                        mSubTitle.setVisibility(View.VISIBLE);
                        mProductSubTitleLayout.setVisibility(View.VISIBLE);
                    }


                    String content = mCurrentProduct.getContent();
                    String displayContent = content.replace("\n", "<br />");
                    mDescription.setText(Html.fromHtml(displayContent));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                // The group's own image fills the background. A null or empty image hides the
                // background view instead.
                if (mParentContent.getImage() != null && !mParentContent.getImage().equals("")){
                    Picasso.get().load(mParentContent.getImage()).into(mBackgroundImage, null);

                } else {
                    mBackgroundImage.setVisibility(View.GONE);
                }


                // The product image loads after the text, even if the text step threw.
                Picasso.get().load(mCurrentProduct.getImage()).into(mImage, null);


                // A successful fetch with items always clears any empty view shown by an earlier
                // failure.
                mEmptyView.setVisibility(View.GONE);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Runs for every successful response, including one with no items.
        mLoadingWheel.setVisibility(View.GONE);

    }

    /**
     * Shows the parent title rather than the product's own title. With no parent title, the action
     * bar text is left unchanged. Errors are printed and ignored.
     */
    private void setActionBarTitle(){
        try {
            if (mParentTitle != null && mActivity != null && mActivity.getSupportActionBar() != null) {
                mActivity.getSupportActionBar().setTitle(mParentTitle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
