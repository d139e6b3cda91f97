/*
 * Shows one order: its delivery state (coloured green-ish or red-ish), number, total with a euro
 * sign, creation day and date, delivery day, date and time, and its items in a list. newInstance
 * stores the order in a field, onCreateView inflates the layout and wires the views and adapter,
 * and onStart calls initUI to fill them. Because initUI runs on every start, it clears the adapter
 * before adding the items again. When no order is set, the list is given the empty view instead,
 * and the loading wheel is hidden either way.
 */
package com.ixlelio.wsutils.fragments.orderfragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.date.DateTimeFormatUtils;
import com.ixlelio.gntutils.recycler.DividerItemDecoration;
import com.ixlelio.gntutils.widgets.GNTRecyclerView;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.OrderListAdapter;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.objects.Order;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

public class WSOrderListEntry extends BaseFragment {

    private static final String TAG = WSOrderListEntry.class.getName();

    private TextView mOrderNumber;
    private TextView mTotalPrice;
    private TextView mOrderDate;
    private TextView mDeliveryDate;
    private TextView mDelivered;
    private TextView mDeliveryTime;

    private GNTRecyclerView mRecyclerView;
    private TextView mEmptyView;
    private ProgressWheel mLoadingWheel;

    private OrderListAdapter mAdapter;

    private DefaultSettings mSettings;
    private Order mOrder;
    /**
     * Needs onCreateView to have run first, because it writes into the views and adapter found
     * there.
     */
    private void initUI() {
        if (mOrder!=null) {
            // The state line is the state label, a space, then the delivered or not-delivered
            // label, and its colour follows the same choice.
            String showText=mActivity.getResources().getString(R.string.state)+ " ";
            if (mOrder.isDelivered()) {
                showText = showText +mActivity.getResources().getString(R.string.delivered);
                mDelivered.setTextColor(mActivity.getResources().getColor(R.color.DarkSeaGreen));
            } else {
                showText = showText +mActivity.getResources().getString(R.string.not_delivered);
                mDelivered.setTextColor(mActivity.getResources().getColor(R.color.GooglePlusRed));
            }
            mDelivered.setText(showText);
            AppUtils.setText(mOrderNumber, mActivity.getString(R.string.order_number_text) + ": " + mOrder.getId());
            AppUtils.setText(mTotalPrice, mActivity.getString(R.string.sum) + " " + mOrder.getTotalPrice() + " " +
                    mActivity.getResources().getString(R.string.euro_sign));

            AppUtils.setText(mOrderDate, DateTimeFormatUtils.getDay(mActivity, mOrder.getCreated()) + ", " +
                    DateTimeFormatUtils.formatDate(mActivity, mOrder.getCreated()));

            AppUtils.setText(mDeliveryDate, DateTimeFormatUtils.getDay(mActivity, mOrder.getDeliveryDate()) + ", " +
                    DateTimeFormatUtils.formatDate(mActivity, mOrder.getDeliveryDate()));

            // Uses the same delivery date value as the date line above, but shows only its time
            // part, followed by the o'clock label.
            AppUtils.setText(mDeliveryTime, DateTimeFormatUtils.getTime(mActivity, mOrder.getDeliveryDate()) + " " +
                            mActivity.getResources().getString(R.string.o_clock));

            // Clearing first matters because onStart can run again, for example when returning to
            // this screen, and addAll would otherwise append the same items a second time.
            mAdapter.clear();
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            // The raw cast needs getItems to return an ArrayList at runtime; any other list type
            // throws ClassCastException here.
            mAdapter.addAll((ArrayList) mOrder.getItems());

        } else {
            // With no order, the list is handed the empty view, whose no-orders text was set in
            // onCreateView.
            mRecyclerView.setEmptyView(mEmptyView);
        }
        mLoadingWheel.setVisibility(View.GONE);

    }

    /**
     * The order is kept in a plain field and read later by initUI when the fragment starts.
     */
    public static WSOrderListEntry newInstance(Order entry) {
        WSOrderListEntry frag = new WSOrderListEntry();
        frag.setOrder(entry);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings=DefaultSettings.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_order_list_entry, container, false);
        // Any exception while finding and wiring views is printed, and the inflated view is still
        // returned.
        try {

            mLoadingWheel = (ProgressWheel) mView.findViewById(R.id.loading_wheel);

            mRecyclerView = (GNTRecyclerView) mView.findViewById(R.id.recycler_view);
            mEmptyView = (TextView) mView.findViewById(R.id.empty_view);
            String emptyViewText = getString(R.string.no_orders);
            mEmptyView.setText(emptyViewText);

            final LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setHasFixedSize(true);

            mRecyclerView.addItemDecoration(new DividerItemDecoration());
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    View view = recyclerView.getChildAt(0);
                }
            });


            mOrderDate=(TextView) mView.findViewById(R.id.order_date);
            mDeliveryDate=(TextView) mView.findViewById(R.id.delivery_date);
            mDeliveryTime=(TextView) mView.findViewById(R.id.delivery_time);
            mDelivered=(TextView) mView.findViewById(R.id.delivered);

            mTotalPrice=(TextView) mView.findViewById(R.id.total_price);
            mOrderNumber=(TextView) mView.findViewById(R.id.order_id);

            mAdapter = new OrderListAdapter(mActivity, OrderListAdapter.ORDER_HISTORY_ITEMS, false);
            mRecyclerView.setAdapter(mAdapter);

            // Hidden at first; initUI decides later whether the items or the empty view are shown.
            mEmptyView.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refilling on every start makes the views show whatever mOrder holds at that moment.
        initUI();
    }

    /**
     * Must be called before onStart for anything to appear; a null order leads to the empty-view
     * branch.
     */
    public void setOrder(Order order) {
        this.mOrder = order;
    }








}
