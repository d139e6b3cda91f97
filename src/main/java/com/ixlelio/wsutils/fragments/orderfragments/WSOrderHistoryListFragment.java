/*
 * Shows a list of the user's past orders, fetched through WsApi.getOrderHistory and cached in
 * mHistory so a later onCreateView call on the same instance reuses it without a request.
 * Pull-to-refresh forces a new request. Both the success and error callbacks end in
 * createOrderHistory, which fills the adapter or shows the empty view and stops the loading wheel
 * and refresh spinner. Tapping a row opens that order through
 * WSFragmentActivity.launchOrderListEntry.
 */
package com.ixlelio.wsutils.fragments.orderfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.recycler.DividerItemDecoration;
import com.ixlelio.gntutils.widgets.GNTRecyclerView;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.adapters.OrderListAdapter;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.objects.Order;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

public class WSOrderHistoryListFragment extends BaseFragment
{
    private static final String TAG = WSOrderHistoryListFragment.class.getName();
    private ProgressWheel mLoadingWheel;
    private GNTRecyclerView mRecyclerView;
    private TextView mEmptyView;
    private SwipeRefreshLayout mRefreshLayout;
    private OrderListAdapter mAdapter;
    private View mView;
    private DefaultSettings mSettings;
    /**
     * Null until the first successful response; an empty list still counts as loaded and is not
     * requested again without a refresh.
     */
    private ArrayList<Order> mHistory;
    private boolean mHasTopMargin = false;
    /**
     * Tapping a row opens that order; the action callback does nothing here.
     */
    private OrderListAdapter.ItemClickListener mOnItemClickListener = new OrderListAdapter.ItemClickListener()
    {
        @Override
        public void onItemClick(View view, final int position)
        {
            final Order order = (Order) mAdapter.get(position);
            WSFragmentActivity.launchOrderListEntry(mActivity, order);
        }

        @Override
        public void onActionClick(View view, final int position, int resource)
        {
        }
    };

    public static WSOrderHistoryListFragment newInstance()
    {
        return new WSOrderHistoryListFragment();
    }

    /**
     * A non-empty history replaces the rows and shows the list; a null or empty one clears the
     * rows and shows the empty view. Either way loading indicators are stopped.
     */
    private void createOrderHistory()
    {
        if (mHistory != null && mHistory.size() > 0)
        {
            mAdapter.clear();
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mAdapter.addAll((ArrayList) mHistory);
        }
        else
            {
            mAdapter.clear();
            mRecyclerView.setEmptyView(mEmptyView);
        }
        mLoadingWheel.setVisibility(View.GONE);
        mRefreshLayout.setRefreshing(false);
    }

    private void getOrderHistory(boolean forceRefresh)
    {
        // if the history already exists and refresh is not forced, use the existing data
        if (mHistory != null && !forceRefresh)
        {
            createOrderHistory();
        }
        else
        {
            // otherwise request the order history
            try
            {
                // The history request is sent with an empty parameter map.
                androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
                WsApi.getOrderHistory(getContext(), params, new RequestManager.SimpleCallback<ArrayList<Order>>()
                {
                    @Override
                    public void onError(Throwable t)
                    {
                        t.printStackTrace();
                        // On error the list is redrawn from whatever mHistory already holds, so
                        // earlier results stay visible after a failed refresh and a first failure
                        // shows the empty view.
                        createOrderHistory();
                    }

                    @Override
                    public void onSuccess(ArrayList<Order> response)
                    {
                        mHistory = response;
                        createOrderHistory();
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            mView = inflater.inflate(R.layout.fragment_order_history, container, false);

            mLoadingWheel = mView.findViewById(R.id.loading_wheel);
            mRecyclerView = mView.findViewById(R.id.recycler_view);
            mEmptyView = mView.findViewById(R.id.empty_view);
            String emptyText = getString(R.string.no_orders);
            mEmptyView.setText(emptyText);

            mRefreshLayout = mView.findViewById(R.id.swipeRefreshLayout);
            // A swipe always forces a new request, bypassing the cached history.
            mRefreshLayout.setOnRefreshListener(() -> getOrderHistory(true));

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            mRecyclerView.setHasFixedSize(true);
            // divider decoration
            mRecyclerView.addItemDecoration(new DividerItemDecoration());
            // scroll listener
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                {
                    recyclerView.getChildAt(0);
                }
            });

            mAdapter = new OrderListAdapter(mActivity, OrderListAdapter.ORDER_HISTORY, mHasTopMargin);
            mAdapter.setOnItemClickListener(mOnItemClickListener);
            // The listener is attached before the adapter is set on the list.
            mRecyclerView.setAdapter(mAdapter);

            mEmptyView.setVisibility(View.GONE);

            // A null history means no successful load yet, so a request is made; otherwise the
            // cached list is shown at once.
            if (mHistory == null)
            {
                getOrderHistory(false);
            }
            else
            {
                createOrderHistory();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return mView;
    }
}
