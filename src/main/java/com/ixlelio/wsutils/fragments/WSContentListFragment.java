/*
 * Shows the child items of one parent Content in a RecyclerView through a ContentAdapter, and
 * routes taps on them to detail screens, audio preview playback, voting and store links.
 * onCreateView builds the views and adapter once and renders any parent cached as Gson JSON in
 * SharedPreferences. onResume then calls getContent only while the adapter is empty. getContent
 * either reuses mParentContent's subcontent or requests it from WsApi into mCallback, which caches
 * the response and passes it through resolveResponse to createList. The display type, top margin
 * and header flags must be set through newInstance or the setters before onCreateView, because the
 * adapter, decorations and side index are configured from them there.
 */
package com.ixlelio.wsutils.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.audio.GNTAudioService;
import com.ixlelio.gntutils.audio.Stream;
import com.ixlelio.gntutils.audio.StreamInfo;
import com.ixlelio.gntutils.audio.StreamPlayer;
import com.ixlelio.gntutils.date.DateTimeFormatUtils;
import com.ixlelio.gntutils.link.LinkUtils;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.recycler.DividerItemDecoration;
import com.ixlelio.gntutils.widgets.GNTRecyclerView;
import com.ixlelio.gntutils.widgets.GradientBackground;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.AppSettings;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WSVideoStreamsActivity;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.WsConstants;
import com.ixlelio.wsutils.adapters.ContentAdapter;
import com.ixlelio.wsutils.viewholders.ContentCardViewHolder2;
import com.ixlelio.wsutils.viewholders.ContentViewHolder;
import com.ixlelio.wsutils.viewholders.EventViewHolder;
import com.ixlelio.wsutils.viewholders.ImageCardViewHolder;
import com.ixlelio.wsutils.viewholders.SongViewHolder;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.billing.BillingHelper;
import com.ixlelio.wsutils.billing.Inventory;
import com.ixlelio.wsutils.billing.SkuDetails;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Interaction;
import com.ixlelio.wsutils.session.SessionManager;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A Content List Fragment
 */
public class WSContentListFragment extends BaseFragment {

    /**
     * Prefix of the SharedPreferences key; the key is this name followed by mContentId, so each
     * content id keeps its own cached JSON entry and renaming the class orphans existing caches.
     */
    private static final String TAG = WSContentListFragment.class.getName();
    /**
     * setSideIndex builds the letter index only when there are more than 20 titles; 21 titles show
     * the index, 20 do not.
     */
    private final int INDEX_LIST_THRESHOLD = 20;
    protected String mContentType;
    /**
     * Chooses the request in getContent: true uses WsApi.getContentPool with a type parameter,
     * false uses pullContentGroups; pullContent does nothing while it is true.
     */
    protected boolean mIsPoolContent;
    public ContentAdapter mAdapter;
    public GridLayoutManager mLayoutManager;
    /**
     * ContentAdapter display constant read in onCreateView (adapter, decorations), setSideIndex,
     * filterCalendarEntries, setBlurredBackground and the parallax scroll listener; changing it
     * after onCreateView does not reach the already built adapter.
     */
    public int mDisplayType;
    /**
     * Span count passed to the GridLayoutManager in onCreateView; the default of 1 gives a
     * single-column list, and subclasses must change it before the view is created.
     */
    protected int mRowItemCount = 1;
    /**
     * When true, the first scroll listener in onCreateView stops forwarding scroll deltas to the
     * activity's action bar show/hide logic.
     */
    public boolean mPreventScrollListener = false;

    /**
     * Parent whose subcontent is listed; replaced by cached content in onCreateView and by every
     * successful response. createList reads its settings, subcontent votes and ordered flag
     * outside any null guard, so it must be set before createList runs.
     */
    public Content mParentContent = null;
    /**
     * Maps an uppercase first letter to the position of the first title starting with it; rebuilt
     * by getIndexList and read by displayIndex and the letter click handler.
     */
    Map<String, Integer> mMapIndex;
    /**
     * onActionClick compares it with == against the clicked item, and onStart looks it up in the
     * adapter to mark the playing row.
     */
    Content mActualContent; //The content which is playing actually
    /**
     * Assigned in onCreate from the DefaultSettings singleton; createList and mPullCallback cast
     * it to AppSettings to read the root content.
     */
    protected DefaultSettings mSettings;
    protected String mContentId;
    /**
     * Inflated only once per fragment instance; onCreateView returns the same hierarchy with its
     * adapter and listeners when called again.
     */
    protected View mView;
    protected ProgressWheel mLoadingWheel;
    protected SwipeRefreshLayout mRefreshLayout;
    protected TextView mEmptyView;
    /**
     * Passed to the adapter, enables action bar hiding on scroll and moves the refresh spinner
     * below the top margin.
     */
    protected boolean mHasTopMargin = false;
    /**
     * When set, the root content from AppSettings is inserted as the first row unless that row is
     * already of type header.
     */
    protected boolean mHasHeader = false;
    /**
     * Rebuilt by fillProductList before each inventory query and read again by
     * handleQueryInventoryResult to match SKUs back to products.
     */
    private ArrayList<String> mProductIDs;
    /**
     * Stays null until musicConnection receives the binder; isPlaying and play tolerate the null,
     * other uses do not check it.
     */
    private GNTAudioService mRadioService;
    /**
     * Titles of the current subcontent, used only to build the side index.
     */
    private ArrayList<String> mTitleList = new ArrayList<>();
    /**
     * Container of the side index letters; looked up only when mSettings is present, so every use
     * checks it for null.
     */
    private View mSideIndex;

    public WSContentListFragment() {
    }

    /**
     * Votes only when the session is active and its token refreshed; an inactive session, or no
     * SessionManager instance, opens the login screen, whose success callback reloads content
     * through pullContent rather than retrying the vote.
     */
    private void checkSession(final int position) {
        try {
            final SessionManager sessionManager = SessionManager.getInstance();
            if (sessionManager != null) {
                sessionManager.isSessionActiveAndTokenRefreshed(new SessionManager.ConnectionListener() {

                    @Override
                    public void isActive() {
                        vote(position);
                    }

                    @Override
                    public void isNotActive() {
                        WSLoginActivity.launch(mActivity, mLoginCallback);
                    }

                    @Override
                    public void noConnection() {

                    }
                });
            } else {
                WSLoginActivity.launch(mActivity, mLoginCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * show the index based on found entries
     */
    private void displayIndex() {

        // Needs mMapIndex filled by getIndexList first; the existing letter views are removed so
        // repeated calls do not stack duplicate letters.
        if (mView != null) {
            LinearLayout indexLayout = (LinearLayout)mView.findViewById(R.id.side_index);
            indexLayout.removeAllViews();
            TextView textView;

            List<String> indexList = new ArrayList<String>(mMapIndex.keySet());

            // Sorts the letters case-insensitively, so keys M, A, Z are shown as A, M, Z whatever
            // order the titles arrived in.
            Collections.sort(indexList, (first, second) -> first.compareToIgnoreCase(second));
            for (String index : indexList) {
                // Each letter is a separate TextView inflated from its own layout without a parent
                // and then appended to the index column.
                textView = (TextView)getLayoutInflater().inflate(R.layout.side_index_item, null);
                textView.setText(index);
                textView.setOnClickListener(
                        v -> {
                            TextView selectedIndex = (TextView)v;
                            if (mRecyclerView != null) {
                                // The tapped letter's text is the key; its stored position is the
                                // first matching title, and the list scrolls smoothly to it.
                                int pos = mMapIndex.get(selectedIndex.getText());
                                mRecyclerView.smoothScrollToPosition(pos);
                            }
                        });
                indexLayout.addView(textView);
            }

        }

    }

    /**
     * Collects product ids in adapter order; handleIaB must call it before querying because the
     * same list is both sent to the query and read in the result handler.
     */
    private void fillProductList() {

        mProductIDs = new ArrayList<>();

        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            Content content = mAdapter.get(i);
            if (content != null) {
                try {
                    // Items with an empty id are skipped; a null id throws here, the exception is
                    // caught and that item is skipped too.
                    if (!content.getGoogle_product_id().equals("")) {
                        mProductIDs.add(content.getGoogle_product_id());
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Removes outdated calendar entries
     *
     * @param content List wih calendar entries
     * @return cleared list with only up2date events
     */
    private ArrayList<Content> filterCalendarEntries(ArrayList<Content> content) {

        // Only SIMPLE_CALENDAR_ENTRY lists are filtered, other types return the input unchanged.
        // The loop iterates the original list while each pass copies the current result and
        // removes c from the copy, so the list being iterated is never modified and no
        // ConcurrentModificationException occurs. Example: three entries whose end dates are past,
        // future, past come back as a new list holding only the middle one.
        if (content != null) {
            if (content.size() > 0) {

                for (Content c : content) {

                    if (mDisplayType == ContentAdapter.SIMPLE_CALENDAR_ENTRY) {

                        ArrayList<Content> contentClear = new ArrayList<>();
                        contentClear.addAll(content);

                        if (DateTimeFormatUtils.isOlderThan(getContext(), c.getEnddate())) {
                            contentClear.remove(c);
                        }
                        content = contentClear;
                    }
                }
            }
        }
        return content;
    }

    /**
     * Maps each title's first character, uppercased and with any of - + . ^ : , removed, to the
     * index of the first title that has it. Example: apple, Avocado, banana, .net gives A to 0, B
     * to 2 and N to 3. A title made only of those characters leaves an empty string, so substring
     * throws; setSideIndex catches that and hides the index.
     */
    private void getIndexList(String[] list) {

        mMapIndex = new LinkedHashMap<>();

        for (int i = 0; i < list.length; i++) {

            String wordStart = list[i].toUpperCase();

            if (!wordStart.isEmpty()) {
                // get the first letter of the entry
                String index = wordStart.replaceAll("[-+.^:,]", "").substring(0, 1);

                // add the index to list if not exists
                if (mMapIndex.get(index) == null) {
                    // Only the first title per letter is stored; later titles with the same letter
                    // never overwrite its position.
                    mMapIndex.put(index, i);
                }
            }
        }

    }

    /**
     * Handle InAppBilling calls
     */
    private void handleIaB() {

        // The activity may have no billing helper, in which case no query is made; fillProductList
        // still runs first so mProductIDs always reflects the current adapter.
        final BillingHelper helper = mActivity.getBillingHelper();

        fillProductList();//call before helper

        if (helper != null) {
            try {
                // The callback ignores the result status and hands only the inventory to
                // handleQueryInventoryResult.
                helper.queryInventoryAsync(true, mProductIDs,
                        (result, inv) -> handleQueryInventoryResult(inv));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Walks the SKU map and compares each key with mProductIDs from the last id backwards; each
     * match appends its price and moves to the previous id. Example: ids a, b, c with map order c,
     * b, a give prices pc, pb, pa, which the reverse turns into pa, pb, pc. Prices are then
     * assigned by adapter position; an IndexOutOfBoundsException ends the assignment, and a null
     * inventory or map is caught as a NullPointerException.
     */
    private void handleQueryInventoryResult(Inventory inv) {

        try {
            ArrayList<String> prices = new ArrayList<>();
            prices.clear();
            String id;

            Map<String, SkuDetails> hash = inv.getSkuMap();

            int index = mProductIDs.size() - 1;

            for (Map.Entry<String, SkuDetails> entry : hash.entrySet()) {
                id = entry.getKey();

                try {
                    if (index >= 0) {
                        if (id.equals(mProductIDs.get(index))) {
                            prices.add(entry.getValue().getPrice());
                            index--;
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }

            Collections.reverse(prices);

            try {
                if (prices.size() != 0) {
                    for (int j = 0; j < mAdapter.getItemCount(); j++) {
                        mAdapter.get(j).setPrice(prices.get(j));
                        mAdapter.notifyDataSetChanged();
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies id, type and the parent itself, so getContent(false) can render the parent's
     * subcontent without a request; a parent without dataorigin is treated as pool content.
     */
    public static WSContentListFragment newInstance(Content parent, int displayType, boolean hasTopMargin) {
        WSContentListFragment fragment = new WSContentListFragment();
        fragment.setContentId(parent.getId());
        fragment.setParentContent(parent);
        fragment.setContentType(parent.getType());
        fragment.setDisplayType(displayType);
        fragment.setHasTopMargin(hasTopMargin);
        fragment.setPoolContent(parent.getDataorigin() != null ? parent.getDataorigin().equals("contentpool") : true); //to prevend errors with contents which havent dataorigin

        return fragment;
    }

    /**
     * Same as the overload above plus the header flag; the header flag defaults to false in the
     * other parent-based overloads.
     */
    public static WSContentListFragment newInstance(Content parent, int displayType, boolean hasTopMargin, boolean hasHeader) {
        WSContentListFragment fragment = new WSContentListFragment();
        fragment.setContentId(parent.getId());
        fragment.setParentContent(parent);
        fragment.setContentType(parent.getType());
        fragment.setHasTopMargin(hasTopMargin);
        fragment.setHasHeader(hasHeader);
        fragment.setPoolContent(parent.getDataorigin() != null ? parent.getDataorigin().equals("contentpool") : true); //to prevend errors with contents which havent dataorigin
        fragment.setDisplayType(displayType);

        return fragment;
    }

    /**
     * Uses STRIPE_ENTRY as the display type.
     */
    public static WSContentListFragment newInstance(Content parent, boolean hasTopMargin, boolean hasHeader) {
        WSContentListFragment fragment = new WSContentListFragment();
        fragment.setContentId(parent.getId());
        fragment.setParentContent(parent);
        fragment.setContentType(parent.getType());
        fragment.setHasTopMargin(hasTopMargin);
        fragment.setHasHeader(hasHeader);
        fragment.setPoolContent(parent.getDataorigin() != null ? parent.getDataorigin().equals("contentpool") : true); //to prevend errors with contents which havent dataorigin
        fragment.setDisplayType(ContentAdapter.STRIPE_ENTRY);

        return fragment;
    }

    /**
     * Sets no parent, so getContent always issues a request; mCallback assigns mParentContent
     * before createList dereferences it.
     */
    public static WSContentListFragment newInstance(String id, String type, int displayType, boolean isPoolContent, boolean hasTopMargin, boolean hasHeader) {
        WSContentListFragment fragment = new WSContentListFragment();
        fragment.setContentId(id);
        fragment.setPoolContent(isPoolContent);
        fragment.setContentType(type);
        fragment.setHasTopMargin(hasTopMargin);
        fragment.setDisplayType(displayType);
        fragment.setHasHeader(hasHeader);
        return fragment;
    }

    /**
     * Leaves top margin and header off.
     */
    public static WSContentListFragment newInstance(Content parent, int displayType) {
        WSContentListFragment fragment = new WSContentListFragment();
        fragment.setContentId(parent.getId());
        fragment.setParentContent(parent);
        fragment.setContentType(parent.getType());
        fragment.setDisplayType(displayType);
        fragment.setPoolContent(parent.getDataorigin() != null ? parent.getDataorigin().equals("contentpool") : true); //to prevend errors with contents which havent dataorigin
        return fragment;
    }

    /**
     * Reloads non-pool content into mPullCallback, which renders without writing the cache; pool
     * content is not reloaded here, so refresh and a completed login do nothing for it.
     */
    private void pullContent() {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("id", mContentId);
        if (!isPoolContent()) {
            WsApi.pullContentGroups(getContext(), params, mPullCallback, mContentType);
        }
    }

    /**
     * Returns the parent last saved for mContentId from the preferences file named after the
     * package, or null when there is no context or no entry.
     */
    private Content readContent(Context context) {

        if (context != null) {

            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

            if (sharedPreferences.getString(TAG + mContentId, null) != null) {
                Content content;
                Gson gson = new Gson();
                content = gson.fromJson(sharedPreferences.getString(TAG + mContentId, ""), Content.class);

                return content;
            }
        }
        return null;
    }

    /**
     * Rebuilds mTitleList from the subcontent before any header is inserted, so header rows never
     * reach the side index. For type excercises_list a synthetic header holding the parent's title
     * and subtitle is put at position 0 of the subcontent list itself; createList then sees it as
     * the first row and does not add the root content above it. A null content or empty subcontent
     * shows the empty layout instead.
     */
    private void resolveResponse(Content content) {

        if (content != null && content.getSubcontent().size() > 0) {

            // Get the Title Names from ArrayList
            mTitleList = new ArrayList<>();

            for (Content c : content.getSubcontent()) {
                String name = c.getTitle();

                mTitleList.add(name);
            }

            if (content.getType().equals("excercises_list")) {
                Content headContent = new Content();
                headContent.setType("header");
                headContent.setTitle(content.getTitle());
                headContent.setSubtitle(content.getSubtitle());
                content.getSubcontent().add(0, headContent);
            }

            createList(content.getSubcontent());

        } else {
            setEmptyListLayout();
        }
    }

    /**
     * Stores the content as Gson JSON under TAG plus id; apply writes asynchronously. A null
     * content is written as the JSON text null, which readContent parses back to null.
     */
    private void saveContent(Context context, Content content) {

        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            Gson gson = new Gson();

            sharedPreferences.edit().putString(TAG + mContentId, gson.toJson(content)).apply();
        }
    }

    /**
     * Add blur effect to background image
     */
    private void setBlurredBackground() {

        // Only JOBS_LIST_ENTRY lists get the blurred background: the image and overlay are shown
        // and the refresh layout made transparent so they show through. The configured app image
        // is loaded when set, otherwise the bundled background drawable, both blurred with radius
        // 20 and sampling 10. It must run after mRefreshLayout and mView are assigned in
        // onCreateView.
        try {
            if (mDisplayType == ContentAdapter.JOBS_LIST_ENTRY && getContext() != null) {
                final ImageView imageview = (ImageView)mView.findViewById(R.id.background_image);
                imageview.setVisibility(View.VISIBLE);
                mView.findViewById(R.id.background_overlay).setVisibility(View.VISIBLE);

                String imageUrl = mSettings.getAppImage();
                BlurTransformation transformation = new BlurTransformation(getContext(), 20, 10);

                mRefreshLayout.setBackgroundColor(Color.TRANSPARENT);

                if (imageUrl.isEmpty()) {

                    Picasso.get().load(R.drawable.background_image)
                            .transform(transformation)
                            .into(imageview, null);

                } else {
                    Picasso.get().load(imageUrl)
                            .transform(transformation)
                            .into(imageview, null);

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides the wheel, lets the GNTRecyclerView show the empty view and stops the refresh spinner;
     * if called before the views exist, the resulting exception is caught.
     */
    private void setEmptyListLayout() {
        try {
            mLoadingWheel.setVisibility(View.GONE);
            mRecyclerView.setEmptyView(mEmptyView);
            mRefreshLayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Display or hide index items
     *
     * @param arrayList : titles of the content items
     */
    private void setSideIndex(ArrayList<String> arrayList) {

        // The index is offered only for link, location, person and topic lists with more than 20
        // titles. Example: 25 link titles build the index, place it 200dp below the top margin
        // and, with mHeight 1800, make it 1200 pixels tall, two thirds of mHeight; with 20 titles
        // or another display type it is hidden.
        try {
            if (mDisplayType == ContentAdapter.LINK_ENTRY
                    || mDisplayType == ContentAdapter.LOCATION_ENTRY
                    || mDisplayType == ContentAdapter.PERSON_ENTRY
                    || mDisplayType == ContentAdapter.TOPIC_ENTRY) {

                String[] items = new String[arrayList.size()];
                //If items are more than 20 add side index
                if (mTitleList.size() > INDEX_LIST_THRESHOLD) {

                    for (int i = 0; i < arrayList.size(); i++) {
                        items[i] = mTitleList.get(i);
                    }

                    if (items.length > 0) {
                        getIndexList(items);
                        displayIndex();
                    }

                    if (mSideIndex != null) {

                        if (items.length > INDEX_LIST_THRESHOLD) {

                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mSideIndex.getLayoutParams();
                            params.topMargin = mSettings.getTopMargin(mActivity) + AppUtils.convertDpToPixel(200);
                            // mHeight / 3f is truncated to int before doubling, so an mHeight of
                            // 1000 gives 333 * 2 = 666.
                            params.height = (int)(mHeight / 3f) * 2;
                            mSideIndex.setLayoutParams(params);

                        }
                        mSideIndex.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (mSideIndex != null) {
                        mSideIndex.setVisibility(View.GONE);
                    }
                }
            } else {
                if (mSideIndex != null) {
                    mSideIndex.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // Any failure while building, such as a title that makes getIndexList throw, hides the
            // index instead of leaving a partial one.
            e.printStackTrace();
            if (mSideIndex != null) {
                mSideIndex.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Runs only while the fragment is attached. On success the clicked row gets the returned count
     * and a voted flag and only that row is redrawn; then the cached parent is reloaded, each
     * subcontent's voting is set from the response, and it is saved back so the cache read in
     * onCreateView shows the vote.
     */
    private void vote(final int position) {

        if (isAdded()) {

            Content clickedContent = mAdapter.get(position);
            clickedContent.getVoting().vote(getContext(), new WsApi.InteractionCallback() {
                @Override
                public void onError(Throwable t) {
                    // Failed votes are only logged; the row keeps its previous state.
                    if (t != null) {
                        t.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(Interaction response) {

                    mAdapter.get(position).getVoting().setCount(response.getCount());
                    mAdapter.get(position).getVoting().setVoted(1);

                    mAdapter.notifyItemChanged(position);

                    Content contentToSave = readContent(getContext());

                    if (contentToSave != null && contentToSave.getSubcontent() != null && contentToSave.getSubcontent().size() > 0) {
                        for (Content subContent : contentToSave.getSubcontent()) {
                            subContent.getVoting().setCount(response.getCount());
                            subContent.getVoting().setVoted(1);
                        }
                    }

                    saveContent(getContext(), contentToSave);

                }
            });

        }
    }

    /**
     * Fills the adapter from c. Voteability, total votes and ordering come from mParentContent,
     * not from c, so the parent must already be assigned. The adapter is cleared first so a
     * refresh replaces rows instead of appending. handleIaB follows addAll because fillProductList
     * reads the adapter's items. Both branches end by hiding the wheel and stopping the refresh
     * spinner.
     */
    protected void createList(ArrayList<Content> c) {

        if (c != null && c.size() > 0) {

            try {
                //Get an Array from titleList
                setSideIndex(mTitleList);

                if (mParentContent.getSettings() != null) {
                    mAdapter.setVoteable(mParentContent.getSettings().getVoting() == 1);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Sums every subcontent's vote count, e.g. 3, 5 and 2 give 10 for the adapter's total.
            int allVotesCount = 0;
            for (Content cVotes : mParentContent.getSubcontent()) {
                allVotesCount += cVotes.getVoting().getCount();
            }

            mAdapter.setTotalVotes(allVotesCount);
            mAdapter.setOrdered(mParentContent.isorderedlist() == 1);

            // Calendar lists lose past entries here, before they reach the adapter.
            c = filterCalendarEntries(c);

            mAdapter.clear();
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);

            mAdapter.addAll(c);
            mAdapter.notifyDataSetChanged();
            handleIaB();

            //add root Content as first item
            if (mHasHeader && mSettings != null) {

                // The root content is inserted only when the first row is not already a header,
                // e.g. the synthetic one resolveResponse adds for excercises_list.
                Content firstItem = mAdapter.get(0);
                try {
                    if (((AppSettings)mSettings).getRootcontent() != null && !firstItem.getType().equals("header")) {
                        mAdapter.add(0, ((AppSettings)mSettings).getRootcontent());
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } else {

            mRecyclerView.setEmptyView(mEmptyView);
            if (mSideIndex != null) {
                mSideIndex.setVisibility(View.GONE);
            }
        }
        mLoadingWheel.setVisibility(View.GONE);
        mRefreshLayout.setRefreshing(false);

    }

    /**
     * Without forceRefresh an existing parent is rendered directly. Otherwise it requests the id
     * with subcontent=true, adding the type for pool content, and mCallback caches and renders the
     * reply. Pull-to-refresh passes true so it always reaches the network.
     */
    protected void getContent(boolean forceRefresh) {

        if (mParentContent != null && !forceRefresh) {
            ArrayList<Content> contentList = mParentContent.getSubcontent();
            createList(contentList);
        } else {
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("id", mContentId);
            params.put("subcontent", "true");

            if (isPoolContent()) {
                params.put("type", mContentType);

                WsApi.getContentPool(getContext(), params, mCallback);
            } else {
                WsApi.pullContentGroups(getContext(), params, mCallback, mContentType);
            }
        }

    }

    public boolean hasTopMargin() {
        return mHasTopMargin;
    }

    /**
     * Reports false when the service is not bound, since the null dereference is caught.
     */
    protected boolean isPlaying() {
        try {
            return  mRadioService.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isPoolContent() {
        return mIsPoolContent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = DefaultSettings.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is built only on the first call; later calls return the same hierarchy without
        // re-registering listeners.
        if (mView == null) {
            try {
                mView = inflater.inflate(R.layout.fragment_contents, container, false);
                mLoadingWheel = (ProgressWheel)mView.findViewById(R.id.loading_wheel);
                mRecyclerView = (GNTRecyclerView)mView.findViewById(R.id.recycler_view);
                mEmptyView = (TextView)mView.findViewById(R.id.empty_view);

                String noContentMessage = getString(R.string.no_content);
                mEmptyView.setText(noContentMessage);

                mRefreshLayout = (SwipeRefreshLayout)mView.findViewById(R.id.swipeRefreshLayout);

                mRefreshLayout.setOnRefreshListener(() -> getContent(true));

                // Grid with mRowItemCount columns; it must exist before the scroll listeners,
                // which read positions from it.
                mLayoutManager = new GridLayoutManager(mActivity, mRowItemCount);
                mRecyclerView.setLayoutManager(mLayoutManager);

                mRecyclerView.setHasFixedSize(true);

                // Forwards the scroll delta and the first child's top to the activity for action
                // bar hiding, only for fragments with a top margin and while not suppressed;
                // parallax is handled by the second listener added below.
                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrolled(RecyclerView rv, int dx, int dy) {
                        if (!mPreventScrollListener) {
                            View topView = rv.getChildAt(0);
                            if (topView != null && mHasTopMargin) {
                                mActivity.showHideActionBar(dy, topView.getTop());
                            }
                        }

                    }

                });

                // Keeps up to 20 off-screen item views cached before they are recycled.
                mRecyclerView.setItemViewCacheSize(20);
                mRecyclerView.setDrawingCacheEnabled(true);
                mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

                // The adapter is fixed here to the current display type and top margin flag, so
                // those setters must be called before the view is created.
                mAdapter = new ContentAdapter(mActivity, mDisplayType, mHasTopMargin, 1);
                mAdapter.setOnItemClickListener(mOnItemClickListener);

                mRecyclerView.setAdapter(mAdapter);
                mRecyclerView.addOnScrollListener(mOnScrollListener);
                mEmptyView.setVisibility(View.GONE);

                if (mSettings != null) {

                    // The side index is looked up only inside this block, so mSideIndex stays null
                    // when there are no settings.
                    mSideIndex = mView.findViewById(R.id.side_index_layout);

                    DefaultSettings.ColorScheme colorScheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
                    int drawableId = R.drawable.login_button_background_normal;

                    // White and light color schemes give the side index the dark background; every
                    // other scheme keeps the normal one.
                    if (colorScheme.equals(DefaultSettings.ColorScheme.WHITE) || colorScheme.equals(DefaultSettings.ColorScheme.LIGHT)) {
                        drawableId = R.drawable.login_button_background_dark;
                    }

                    Drawable background = ResourcesCompat.getDrawable(getResources(), drawableId, null);

                    if (mSideIndex != null) {
                        mSideIndex.setBackground(background);
                        int paddingInPixels = AppUtils.convertDpToPixel(10);
                        mSideIndex.setPadding(0, paddingInPixels, 0, paddingInPixels);
                    }

                    // Seven list types get a radial gradient behind the list (when that background
                    // mode is configured) plus the large item decoration; topic, jobs and exercise
                    // lists get none; every other type gets a divider.
                    switch (mDisplayType) {
                        case ContentAdapter.SIMPLE_CALENDAR_ENTRY:
                        case ContentAdapter.LINK_ENTRY:
                        case ContentAdapter.PERSON_ENTRY:
                        case ContentAdapter.CONTACT_LIST_ENTRY:
                        case ContentAdapter.LOCATION_ENTRY:
                        case ContentAdapter.EVENT_ENTRY:
                        case ContentAdapter.SCHEDULE_ENTRY: {

                            if (mSettings.getSettings().getStyle().getAppearance().getBackgroundMode().equals(DefaultSettings.BackgroundMode.RADIALGRADIENT)) {
                                GradientBackground gradientBackground = new GradientBackground(mActivity);
                                mRefreshLayout.setBackground(gradientBackground);
                            }

                            mRecyclerView.addDefaultLargeItemDecoration();
                        } break;

                        // these display types get no item decoration
                        case ContentAdapter.TOPIC_ENTRY:
                        case ContentAdapter.JOBS_LIST_ENTRY:
                        case ContentAdapter.EXERCISE_ENTRY:
                            break;

                        default: {
                            mRecyclerView.addItemDecoration(new DividerItemDecoration());
                        } break;
                    }

                    // Moves the empty message below the configured top margin so it is not covered
                    // by the action bar.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mEmptyView.getLayoutParams();
                    params.topMargin = mSettings.getTopMargin(mActivity);
                    mEmptyView.setLayoutParams(params);

                    if (mHasTopMargin) {
                        // Spinner end offset is the top margin plus the status bar height, so the
                        // refresh spinner appears below the bar.
                        int swipeRefreshOffset = mSettings.getTopMargin(getContext()) + AppUtils.getStatusBarHeight(getContext());

                        mRefreshLayout.setProgressViewOffset(false, 0, swipeRefreshOffset);
                    }

                }

                setBlurredBackground();
                // Cached content is shown at once and becomes mParentContent; because onResume
                // requests data only for an empty adapter, a cache hit is not refreshed from the
                // network until the user pulls to refresh.
                Content cachedContent = readContent(getContext());

                if (cachedContent != null) {
                    mParentContent = cachedContent;
                    resolveResponse(cachedContent);
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return mView;
    }

    /**
     * Loads content only while the adapter is empty, then binds and starts the audio service on
     * every resume; starting it as well as binding keeps the service alive beyond this binding.
     * Failures in either step are ignored.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            if (mAdapter != null) {
                if (mAdapter.getItemCount() <= 0) {
                    getContent(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Intent playIntent = new Intent(mActivity, GNTAudioService.class);

            mActivity.bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
            mActivity.startService(playIntent);
        } catch (Exception e) {
            //Nothing to do
        }

    }

    /**
     * Marks the row as loading, then plays the first URL of type audio_preview with the item's
     * title and image. mActualContent is set even when the service is not bound, so onStart can
     * later mark this row as playing.
     */
    protected void play(int position, Content contentItem) {

        mAdapter.get(position).setLoading(true);
        mAdapter.notifyDataSetChanged();

        String assetUrl = "";

        for (Content.URL url : contentItem.getUrls()) {
            if (url.getType().equals("audio_preview")) {
                assetUrl = url.getLink();
                break;
            }
        }

        Stream item = new Stream();
        item.setName(contentItem.getTitle());
        item.setImage(contentItem.getImage());
        item.setUrl(assetUrl);

        if (mRadioService != null) {
            mRadioService.play(item);
        }
        mActualContent = contentItem;

    }

    @Override
    public void refresh() {
        pullContent();
    }

    public void setContentId(String id) {
        this.mContentId = id;
    }

    public void setContentType(String type) {
        this.mContentType = type;
    }

    public void setDisplayType(int type) {
        this.mDisplayType = type;
    }

    public void setHasHeader(boolean hasHeader) {
        mHasHeader = hasHeader;
    }

    public void setHasTopMargin(boolean hasMargin) {
        this.mHasTopMargin = hasMargin;
    }

    public void setParentContent(Content content) {
        this.mParentContent = content;
    }

    public void setPoolContent(boolean poolContent) {
        this.mIsPoolContent = poolContent;
    }

    public void setPreventScrollListener(boolean preventScrollListener) {
        this.mPreventScrollListener = preventScrollListener;
    }

    /**
     * Needs mRefreshLayout, which exists only after onCreateView.
     */
    public void setPullToRefreshEnabled(boolean enabled) {
        mRefreshLayout.setEnabled(enabled);
    }

    /**
     * Calls the media listener's onPause directly so rows are reset at once instead of waiting for
     * the service callback.
     */
    protected void stop() {
        mRadioService.stop();
        mOnMediaChangeListener.onPause();
    }

    /**
     * Handles pullContent responses: like createList it sets voting, totals, ordering, calendar
     * filtering, prices and the root header, but it never writes the cache and skips the
     * excercises_list header. Errors are only logged.
     */
    private RequestManager.SimpleCallback mPullCallback = new RequestManager.SimpleCallback<Content>() {
        @Override
        public void onError(Throwable t) {
            t.printStackTrace();
        }

        @Override
        public void onSuccess(Content response) {

            // Responses arriving after the fragment is detached are dropped.
            if (isAdded()) {

                mParentContent = response;

                if (response.getSubcontent() != null && response.getSubcontent().size() > 0) {

                    // Get the Title Names from ArrayList
                    for (Content c : response.getSubcontent()) {
                        String name = c.getTitle();
                        mTitleList.add(name);
                    }

                    //Get an Array from titleList
                    setSideIndex(mTitleList);

                    if (mAdapter != null) {

                        try {
                            if (mParentContent.getSettings() != null) {
                                mAdapter.setVoteable(mParentContent.getSettings().getVoting() == 1);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        int allVotesCount = 0;

                        for (Content c : mParentContent.getSubcontent()) {
                            allVotesCount += c.getVoting().getCount();
                        }

                        mAdapter.setTotalVotes(allVotesCount);
                        mAdapter.setOrdered(mParentContent.isorderedlist() == 1);

                        // Filters before the adapter is filled and stores the filtered list back
                        // on the response, which is mParentContent.
                        response.setSubcontent(filterCalendarEntries(response.getSubcontent()));

                        mAdapter.clear();

                        mAdapter.addAll(response.getSubcontent());
                        mAdapter.notifyDataSetChanged();
                        handleIaB();

                        //add root Content as first item
                        if (mHasHeader && mSettings != null) {
                            Content firstItem = mAdapter.get(0);
                            try {
                                if (((AppSettings)mSettings).getRootcontent() != null && !firstItem.getType().equals("header")) {
                                    mAdapter.add(0, ((AppSettings)mSettings).getRootcontent());
                                    mAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } else {
                    mRecyclerView.setEmptyView(mEmptyView);
                    if (mSideIndex != null) {
                        mSideIndex.setVisibility(View.GONE);
                    }
                }

                if (mLoadingWheel != null) {
                    mLoadingWheel.setVisibility(View.GONE);
                }
                if (mRefreshLayout != null) {
                    mRefreshLayout.setRefreshing(false);
                }

            }
        }
    };
    /**
     * Handles getContent requests. mParentContent is assigned first because createList reads it,
     * and the response is saved before resolveResponse so the synthetic exercises header it may
     * insert is not in the cache.
     */
    protected RequestManager.SimpleCallback mCallback = new RequestManager.SimpleCallback<Content>() {
        @Override
        public void onError(Throwable t) {
            t.printStackTrace();
        }

        @Override
        public void onSuccess(Content response) {

            if (isAdded()) {
                mParentContent = response;
                saveContent(getContext(), response);
                resolveResponse(response);
            }
        }
    };

    /**
     * Applies a parallax offset to the images of visible rows. The first variable holds the first
     * visible position and the second the last; the loop runs from the first up to, but not
     * including, the last, e.g. positions 3 to 7 visit 3, 4, 5 and 6. For each row the view holder
     * stored as the item view's tag is matched to the display type, and its image is shifted by
     * dy, only on Lollipop and later.
     */
    protected RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = mLayoutManager.findFirstVisibleItemPosition();
            int totalItemCount = mLayoutManager.findLastVisibleItemPosition();

            int itemCount = Math.abs(visibleItemCount - totalItemCount);

            for (int i = visibleItemCount; i < visibleItemCount + itemCount; i++) {

                ImageView image = null;

                switch (mDisplayType) {

                    case ContentAdapter.CHART_ENTRY: {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (recyclerView.getLayoutManager().findViewByPosition(i).getTag() instanceof SongViewHolder) {
                                SongViewHolder songViewHolder = (SongViewHolder)recyclerView.getLayoutManager().findViewByPosition(i).getTag();
                                image = songViewHolder.mBackgroundImage;
                            }
                        }
                    } break;

                    case ContentAdapter.STRIPE_ENTRY: {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (recyclerView.getLayoutManager().findViewByPosition(i).getTag() instanceof ContentViewHolder) {
                                ContentViewHolder contentViewHolder = (ContentViewHolder)recyclerView.getLayoutManager().findViewByPosition(i).getTag();
                                image = contentViewHolder.mImage;
                            }
                        }
                    } break;

                    case ContentAdapter.EVENT_STRIPE_ENTRY: {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (recyclerView.getLayoutManager().findViewByPosition(i).getTag() instanceof EventViewHolder) {
                                EventViewHolder eventViewHolder = (EventViewHolder)recyclerView.getLayoutManager().findViewByPosition(i).getTag();
                                image = eventViewHolder.mImage;
                            }
                        }
                    } break;

                    case ContentAdapter.GAME_ENTRY: {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (recyclerView.getLayoutManager().findViewByPosition(i).getTag() instanceof ImageCardViewHolder) {
                                ImageCardViewHolder imageViewHolder = (ImageCardViewHolder)recyclerView.getLayoutManager().findViewByPosition(i).getTag();
                                image = imageViewHolder.mImage;
                            }
                        }
                    } break;
                    case ContentAdapter.TOPIC_ENTRY: {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && recyclerView.getLayoutManager().findViewByPosition(i).getTag() instanceof ContentCardViewHolder2) {
                            ContentCardViewHolder2 cardViewHolder = (ContentCardViewHolder2)recyclerView.getLayoutManager().findViewByPosition(i).getTag();
                            image = cardViewHolder.mImage;
                        }
                    } break;

                    // Other display types have no parallax image.
                    default: {

                    } break;

                }

                if (image != null) {
                    ThemeUtils.setParallaxEffect(image, dy);
                }

            }

        }

    };
    protected ContentAdapter.ItemClickListener mOnItemClickListener = new ContentAdapter.ItemClickListener() {

        @Override
        public void onActionClick(View view, int action, int position) {

            Content contentClick = mAdapter.get(position);

            switch (action) {

                case ContentAdapter.ACTION_PLAY: {
                    // Tapping play on the row that is currently playing stops it; any other row
                    // starts playing, replacing the current stream.
                    if (isPlaying() && mActualContent == contentClick) {
                        stop();
                    } else {
                        play(position, contentClick);
                    }
                }
                break;

                case ContentAdapter.ACTION_VOTE: {
                    // Votes only after checkSession confirms a session, otherwise the login screen
                    // opens.
                    checkSession(position);
                }
                break;

                case ContentAdapter.ACTION_ITUNES: {
                    // The returned string is used as the URL of the itunes_buy link and opened
                    // with an ACTION_VIEW intent.
                    String url = contentClick.containsURL("itunes_buy");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
                break;

                case ContentAdapter.ACTION_AMAZON: {
                    String url = contentClick.containsURL("amazon_buy");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
                break;
            }

        }

        @Override
        public void onItemClick(View view, int position) {

            // Routes by content type; types not listed are ignored.
            Content content = mAdapter.get(position);
            ImageView image = null;

            // Copies the row image's bitmap into the static WsConstants.bitmap for the next
            // screen; rows without that image view or with a non-bitmap drawable are skipped
            // silently.
            try {
                image = (ImageView)view.findViewById(R.id.image);

                WsConstants.bitmap = ((BitmapDrawable)image.getDrawable()).getBitmap();
            } catch (Exception e) {
                //Should be not found, thats ok ;)
            }

            switch (content.getType()) {

                case "songs": {
                    // Stores the row position on the content before opening the song detail.
                    content.setPOS(position);
                    WSFragmentActivity.launchSongDetail(mActivity, image, content);
                }
                break;

                case "topics": {
                    WSFragmentActivity.launchTopicContent(mActivity, content);
                }
                break;

                case "html":
                case "lyrics":
                case "url":

                {
                    WSFragmentActivity.launchHTMLContent(mActivity, content);

                }
                break;

                case "boards_list": {
                    WSFragmentActivity.launchBoardsList(mActivity, content);
                }
                break;

                case "persons": {
                    WSFragmentActivity.launchPersonDetail(mActivity, content);
                }
                break;

                case "links": {
                    try {
                        String url = content.getContent();
                        WSFragmentActivity.launchLink(mActivity, url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

                case "albums": {
                    WSFragmentActivity.launchAlbumDetail(mActivity, content);
                }
                break;

                case "videostreams_list": {
                    WSFragmentActivity.launchVideoStreamsList(mActivity, content);
                }
                break;

                case "event_list": {
                    WSFragmentActivity.launchEventList(mActivity, content);
                }
                break;

                case "locations": {
                    WSFragmentActivity.launchSponsorContent(mActivity, content);
                }
                break;

                case "event": {
                    WSFragmentActivity.launchEventDetail(mActivity, content);
                }
                break;

                case "videostreams":
                    WSVideoStreamsActivity.launch(mActivity, content.getId());
                    break;

                case "jobs": {

                    // Launches every URL of type website; the loop does not stop at the first
                    // match.
                    Iterator<Content.URL> i = content.getUrls().iterator();
                    while (i.hasNext()) {
                        Content.URL url = i.next();
                        if (url.getType().equals("website")) {
                            String link = url.getLink();
                            WSFragmentActivity.launchLink(mActivity, link);
                        }
                    }

                }
                break;

                case "game": {
                    WSFragmentActivity.launchGameDetail(mActivity, content, image);
                }
                break;

                case "apps": {

                    // Opens each googleplay_install URL in the browser; several matching URLs open
                    // several times.
                    Iterator<Content.URL> i = content.getUrls().iterator();
                    while (i.hasNext()) {
                        Content.URL url = i.next();
                        if (url.getType().equals("googleplay_install")) {
                            String link = url.getLink();
                            LinkUtils.openInBrowser(mActivity, link);
                        }
                    }

                }
                break;

                case "excercises": {
                    WSFragmentActivity.launchExercise(mActivity, content);
                }
                break;

                case "contentmap_list":
                    WSFragmentActivity.launchContentMap(mActivity, content);
                    break;

                default:
                    break;
            }

        }
    };
    /**
     * After a login triggered by voting, the list is reloaded through pullContent; the vote itself
     * is not repeated.
     */
    private WSLoginActivity.LoginStateListener mLoginCallback = new WSLoginActivity.LoginStateListener() {
        @Override
        public void onAborted() {

        }

        @Override
        public void onLoggedIn() {
            pullContent();
        }
    };
    /**
     * Casts the binder to the service's LocalBinder and registers the media listener so row states
     * follow the player; a failed connection leaves mRadioService null. On disconnect the listener
     * is removed, but the reference is kept.
     */
    private ServiceConnection musicConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                //Get a reference to the service called "service" by casting the IBinder object.
                GNTAudioService.LocalBinder binder = (GNTAudioService.LocalBinder)service;
                mRadioService = binder.getService();
                //send local media change listener
                mRadioService.addMediaChangeListener(mOnMediaChangeListener);

            } catch (Exception e) {
                //Should be fine :)
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (mRadioService != null) {
                mRadioService.removeMediaChangeListener(mOnMediaChangeListener);
            }
        }
    };
    /**
     * Mirrors player state into the rows' playing and loading flags. onError redraws through
     * runOnUiThread; the other callbacks touch the adapter on whichever thread calls them.
     */
    private StreamPlayer.PlayerListener mOnMediaChangeListener = new StreamPlayer.PlayerListener() {
        @Override
        public void onError(int arg1, int arg2) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < mAdapter.getItemCount(); i++) {
                        mAdapter.get(i).setPlaying(false);
                        mAdapter.get(i).setLoading(false);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onGotStreamInfo(StreamInfo arg0) {
        }

        @Override
        public void onInfo(int arg0, int arg1) {

        }

        @Override
        public void onPause() {
            try {
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    mAdapter.get(i).setPlaying(false);
                    mAdapter.get(i).setLoading(false);
                }

                mAdapter.notifyDataSetChanged();

            } catch (Exception e) {
                //Should be fine
            }
        }

        // Clears all flags, then marks the row holding mActualContent as playing; if that content
        // is no longer in the adapter, indexOf returns a negative value and no row is marked.
        @Override
        public void onStart() {

            try {
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    mAdapter.get(i).setPlaying(false);
                    mAdapter.get(i).setLoading(false);
                }

                mAdapter.notifyDataSetChanged();
                int currentPO = mAdapter.indexOf(mActualContent);

                if (currentPO >= 0) {
                    mAdapter.get(currentPO).setPlaying(true);
                    mAdapter.get(currentPO).setLoading(false);
                    mAdapter.notifyDataSetChanged();
                }


            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        @Override
        public void onStop() {
            // Stopping resets every row, so no play indicator remains.
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                mAdapter.get(i).setPlaying(false);
                mAdapter.get(i).setLoading(false);
            }

            mAdapter.notifyDataSetChanged();
        }
    };


}
