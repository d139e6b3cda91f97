/*
 * Shows the sub-items of one content id in a three-column grid. It fetches them again through
 * WsApi on every resume and opens a product swipe list when an item is tapped. The id travels both
 * as a field and as a fragment argument, and onCreate falls back to the argument. A successful
 * response is kept in mContent, and its title and id are passed along with the tapped item. Errors
 * and empty responses show the empty message instead of a list.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.widgets.GNTRecyclerView;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.adapters.OrderListAdapter;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.objects.Content;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

public class WSProductGridFragment extends BaseFragment {

    private final String TAG = WSProductGridFragment.class.getCanonicalName();
    private ProgressWheel mLoadingWheel;
    private TextView mEmptyView;
    private GNTRecyclerView mRecyclerView;
    private String mContentID;
    private View mView;
    private Content mContent;
    private OrderListAdapter mAdapter;
    private DefaultSettings mSettings;

    public WSProductGridFragment() {

    }

    /**
     * The id is stored in the field for immediate use and in the "content_id" argument, so an
     * instance created through the empty constructor can restore it in onCreate.
     */
    public static WSProductGridFragment newInstance(String contentID) {
        WSProductGridFragment fragment = new WSProductGridFragment();
        fragment.setContentID(contentID);
        Bundle args = new Bundle();
        args.putString("content_id", contentID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = DefaultSettings.getInstance();
        // The argument is read only when the field has not been set.
        if (mContentID == null && getArguments() != null) {
            mContentID = getArguments().getString("content_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and returned again on later calls. If inflation fails, mView
        // stays null and the next call tries again.
        if (mView == null) {
            try {
                mView = inflater.inflate(R.layout.fragment_product_grid, container, false);
                mLoadingWheel = mView.findViewById(R.id.loading_wheel);
                mRecyclerView = mView.findViewById(R.id.recycler_view);
                mEmptyView = mView.findViewById(R.id.empty_view);
                String emptyMessage = getString(R.string.no_content);
                mEmptyView.setText(emptyMessage);
                if (mSettings != null) {
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) mEmptyView.getLayoutParams();
                    // Requires RelativeLayout params. It moves the empty message down by the
                    // settings' top margin.
                    layoutParams.topMargin = mSettings.getTopMargin(mActivity);
                    mEmptyView.setLayoutParams(layoutParams);
                }

                // The same column count, 3, is also passed to the adapter.
                GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 3);
                mRecyclerView.setLayoutManager(layoutManager);
                mEmptyView.setVisibility(View.GONE);
                mAdapter = new OrderListAdapter(mActivity,
                        OrderListAdapter.GRID_VIEW,
                        true,
                        3);
                mAdapter.setOnItemClickListener(mOnItemClickListener);
                mRecyclerView.setAdapter(mAdapter);
                mActivity.setAppBarTransparent();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mAdapter exists only after the view was built, so no request is made before that. Every
        // resume fetches again and replaces the list on success.
        if (mAdapter != null) {
            getProducts();
        }
    }

    private RequestManager.SimpleCallback mCallback = new RequestManager.SimpleCallback<Content>() {
        @Override
        public void onError(Throwable throwable) {
            // Logs, hides the loading wheel and shows the empty view if nothing is loaded yet.
            throwable.printStackTrace();
            if (mLoadingWheel != null) {
                mLoadingWheel.setVisibility(View.GONE);
                // On error, items that are already shown are kept, and the empty view appears only
                // when the adapter is empty.
                if (mAdapter.getItemCount() == 0) {
                    mRecyclerView.setEmptyView(mEmptyView);
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onSuccess(Content content) {
            // The response is stored before the list is built. Item clicks read its title and id.
            mContent = content;
            createProductList(content.getSubcontent());
        }
    };

    private void createProductList(ArrayList<Content> products) {
        // A null or empty list shows the empty view but does not clear the items already in the
        // adapter.
        if (products != null && products.size() > 0) {
            try {
                mAdapter.clear();
                mAdapter.addAll(products);
                mAdapter.notifyDataSetChanged();
                mEmptyView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mRecyclerView.setEmptyView(mEmptyView);
            mEmptyView.setVisibility(View.VISIBLE);
        }
        // The wheel is hidden after both success branches.
        mLoadingWheel.setVisibility(View.GONE);
    }

    private void getProducts() {
        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
        // The only request parameter is "id", holding the content id, which may be null.
        params.put("id", mContentID);
        WsApi.pullContentGroups(getContext(), params, mCallback, TAG);
    }

    private OrderListAdapter.ItemClickListener mOnItemClickListener
            = new OrderListAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Taps that arrive after the fragment is detached are ignored.
            if (isAdded()) {
                Content content = (Content) mAdapter.get(position);
                WSFragmentActivity.launchProductSwipeList(mActivity,
                        mContent.getTitle(),
                        mContent.getId(),
                        content);
            }
        }

        // Action clicks are ignored.
        @Override
        public void onActionClick(View view, int position, int actionId) {

        }
    };

    public void setContentID(String contentID) {
        mContentID = contentID;
    }
}
