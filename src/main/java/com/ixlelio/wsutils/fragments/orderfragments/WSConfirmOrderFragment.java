/*
 * Shows a shopping cart screen built from the order stored through Order.readOrder/writeOrder,
 * optionally adding one new content item handed in at creation, and lets the user change amounts,
 * delete rows, clear the cart or open a delivery date popup to place the order. onCreateView
 * builds the adapter, then fillAdapter loads the stored items plus the new item, then initUI
 * merges or appends the new item into the stored order, writes it back and shows the total, the
 * order date and a blurred background image. Row edits change the adapter and the stored Order at
 * the same index, so both lists must stay in the same order. A non-null mContent marks the "item
 * just added" case: emptying the list then finishes the activity, the trash icon stays hidden and
 * the order-more button stays visible.
 */
package com.ixlelio.wsutils.fragments.orderfragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.DialogFactory;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.date.DateTimeFormatUtils;
import com.ixlelio.gntutils.recycler.DividerItemDecoration;
import com.ixlelio.gntutils.widgets.GNTDividerLayout;
import com.ixlelio.gntutils.widgets.GNTRecyclerView;
import com.ixlelio.gntutils.widgets.GNTScrollView;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.OrderListAdapter;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.popup.BasePopup;
import com.ixlelio.wsutils.popup.DeliveryDatePopup;
import com.ixlelio.wsutils.popup.OrderSizePopup;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Item;
import com.ixlelio.wsutils.objects.Order;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class WSConfirmOrderFragment extends BaseFragment
{
    private static final String TAG = WSConfirmOrderFragment.class.getName();
    protected TextView mEmptyView;
    protected ProgressWheel mLoadingWheel;
    protected GNTRecyclerView mRecyclerView;
    /**
     * Created by the order button; while it is non-null, onBackPressed and closeDialog dismiss it
     * instead of leaving the screen.
     */
    public DeliveryDatePopup mPopup;
    private Button mButtonOrder;
    private Button mButtonShop;
    private Content mContent;
    private DefaultSettings mSettings;
    private GNTDividerLayout mDividerLayout;
    private GNTScrollView mScrollView;
    private LinearLayout mOrderButtonLayout;
    private LinearLayout mPriceLayout;
    private OrderListAdapter mAdapter;
    private RelativeLayout mOverlay;
    private TextView mOrderDateTextView;
    private TextView mPrice;
    private ImageView mBackgroundImage;
    private MenuItem mTrashIcon;
    /**
     * Amount of the new content as text; setAmount turns null into "", and mergeItems and
     * getItemTotalPrice parse it as a number.
     */
    private String mAmount;
    /**
     * These three are first set by newInstance, but addOrdersFromShoppingCart overwrites them with
     * the values of the last stored item, so with a non-empty cart the stored date wins.
     */
    private String mOrderDate;
    private String mStartTime;
    private String mEndTime;
    /**
     * Set to true by mergeItems when the stored cart already holds an item with the same content
     * id as mContent; no shown code sets it back to false.
     */
    private boolean mMergeItem = false;
    private View mView;
    /**
     * Receives row taps and row action buttons from OrderListAdapter; plain taps are ignored.
     */
    OrderListAdapter.ItemClickListener mOnItemClickListener = new OrderListAdapter.ItemClickListener()
    {
        @Override
        public void onItemClick(View view, final int position)
        {
            return;
        }

        @Override
        public void onActionClick(View view, final int position, int resource)
        {
            // The item is read before the switch so the amount popup can open with the row's
            // current amount.
            final Item item = (Item) mAdapter.get(position);
            switch (resource)
            {
                // delete button
                case OrderListAdapter.ACTION_DELETE:
                    deleteItem(position);
                    break;
                // change amount button
                case OrderListAdapter.ACTION_ORDER_SIZE:
                    String amount = String.valueOf(item.getAmount());
                    OrderSizePopup.newInstance(mActivity, mView, amount, new BasePopup.AmountCallback()
                    {
                        @Override
                        public void getAmount(String amount)
                        {
                            // A null or empty answer only shows an error toast, and only while the
                            // fragment still has a context.
                            if (amount == null || amount.isEmpty())
                            {
                                if (getContext() != null)
                                {
                                    ToastUtils.showToast(getContext(), com.ixlelio.gntutils.AppUtils.getPoliteText(getContext(), R.string.polite_default_error_message, R.string.default_error_message), Toast.LENGTH_LONG);
                                }
                            }
                            else
                                {
                                // Entering exactly "0" removes the row instead of storing a zero
                                // amount.
                                if (amount.equals("0"))
                                {
                                    deleteItem(position);
                                }
                                else
                                    {
                                    setNewAmount(position, amount);
                                }
                            }
                        }
                    }).createPopUpWindow();
                    break;
            }
        }
    };

    /**
     * With no content the screen only shows the stored cart, and initUI hides the order-more
     * button.
     */
    public static WSConfirmOrderFragment newInstance()
    {
        return new WSConfirmOrderFragment();
    }

    /**
     * Values are kept in fields through setters and only read later, when onCreateView runs.
     */
    public static WSConfirmOrderFragment newInstance(final Content content, String amount, String orderDate, String startTime, String endTime)
    {
        WSConfirmOrderFragment fragment = new WSConfirmOrderFragment();
        fragment.setContent(content);
        fragment.setAmount(amount);
        fragment.setOrderDate(orderDate);
        fragment.setStartTime(startTime);
        fragment.setEndTime(endTime);
        return fragment;
    }

    public void closeDialog()
    {
        if (mPopup != null)
        {
            mPopup.dismissDialog();
        }
    }

    /**
     * Copies every stored item into the adapter in stored order; with no stored order nothing is
     * added and the date and time fields keep their values.
     */
    private void addOrdersFromShoppingCart()
    {
        Order fromPreferences = Order.readOrder(mActivity.getBaseContext());
        if (fromPreferences == null)
        {
            return;
        }
        for (Item item : fromPreferences.getItems())
        {
            mOrderDate = item.getOrderDate();
            mStartTime = item.getStartTime();
            mEndTime = item.getEndTime();
            mAdapter.add(item);
        }
    }

    /**
     * Rebuilds the stored item list with one new Item from the current fields appended,
     * recalculates the total and writes the order back; an empty Order is created when none is
     * stored yet.
     */
    private void addToShoppingCart()
    {
        ArrayList items = new ArrayList();
        Order fromPreferences = Order.readOrder(mActivity.getBaseContext());
        if (fromPreferences == null)
        {
            fromPreferences = new Order();
        }
        Iterator iterator = fromPreferences.getItems().iterator();
        while (iterator.hasNext())
        {
            Item item = (Item) iterator.next();
            items.add(item);
        }
        items.add(new Item(mActivity, mAmount, mContent, mOrderDate, mStartTime, mEndTime));
        fromPreferences.setItems(items);
        fromPreferences.calculateTotalPrice();
        Order.writeOrder(mActivity.getBaseContext(), fromPreferences);
    }

    /**
     * Clears the stored order and the adapter, hides every cart view and the trash icon, and tells
     * the activity to update, the same empty state deleteItem uses.
     */
    private void deleteAll()
    {
        Order.deleteOrder(mActivity.getBaseContext());
        // mTrashIcon is set in onCreateOptionsMenu, so this relies on the menu having been
        // created.
        mRecyclerView.setEmptyView(mEmptyView);
        mPriceLayout.setVisibility(View.GONE);
        mDividerLayout.setVisibility(View.GONE);
        mOrderButtonLayout.setVisibility(View.GONE);
        mBackgroundImage.setVisibility(View.GONE);
        mOrderDateTextView.setVisibility(View.GONE);
        mTrashIcon.setVisible(false);
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
        mActivity.onFragmentActionCallback(WSBaseActivity.ACTION_UPDATE, "", null);
    }

    /**
     * Removes one row from both the adapter and the stored order by the same index, so both lists
     * must be in the same order.
     */
    private void deleteItem(int position)
    {
        mAdapter.remove(position);
        mAdapter.notifyDataSetChanged();
        Order orders = Order.readOrder(mActivity);
        orders.deleteItem(position);
        // Stored positions are renumbered from 0 because setItemAmount looks items up by position;
        // removing index 1 of three items leaves positions 0 and 1.
        int i = 0;
        Iterator iterator = orders.getItems().iterator();
        while (iterator.hasNext())
        {
            Item item = (Item) iterator.next();
            item.setPosition(i++);
        }
        Order.writeOrder(mActivity, orders);
        // When the last row is gone the screen either closes (an item was just added) or switches
        // to the empty state; otherwise only the price is refreshed.
        if (mAdapter.getAll().size() == 0)
        {
            if (mContent != null)
            {
                mActivity.finish();
            }
            else
                {
                mRecyclerView.setEmptyView(mEmptyView);
                mPriceLayout.setVisibility(View.GONE);
                mDividerLayout.setVisibility(View.GONE);
                mOrderButtonLayout.setVisibility(View.GONE);
                mBackgroundImage.setVisibility(View.GONE);
                mOrderDateTextView.setVisibility(View.GONE);
                mTrashIcon.setVisible(false);
            }
            mActivity.onFragmentActionCallback(WSBaseActivity.ACTION_UPDATE, "", null);
        }
        else
            {
            setTotalPrice(orders);
        }
    }

    /**
     * Fills the adapter from scratch; the new item is shown only when both content and amount are
     * set, though it is written to storage later, in mergeItems. On an exception the loading wheel
     * stays visible.
     */
    private void fillAdapter()
    {
        try
        {
            mAdapter.clear();
            mRecyclerView.setVisibility(View.VISIBLE);
            addOrdersFromShoppingCart();

            if (mContent != null && mAmount != null)
            {
                Item item = getCurrentItem();
                mAdapter.add(item);
            }
            mAdapter.notifyDataSetChanged();
            mLoadingWheel.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Turns a comma decimal into a dot, so "12,50" from a comma locale becomes "12.50".
     */
    private String formatSum(String temp)
    {
        return temp.replace(",", ".");
    }

    private Item getCurrentItem()
    {
        return new Item(mActivity, mAmount, mContent, mOrderDate, mStartTime, mEndTime);
    }

    /**
     * Amount times the content's price, rounded to two decimals; for amount "3" and price "2.5"
     * this gives 7.5, formatted "7.50" or "7,50" and returned as "7.50". An empty or non-numeric
     * amount throws NumberFormatException.
     */
    private String getItemTotalPrice()
    {
        float mAmnt = Float.parseFloat(mAmount);
        float mPrice = Float.parseFloat(mContent.getPrice());
        float mTotalPrice = mAmnt * mPrice;
        return formatSum(String.format(Locale.getDefault(), "%.2f", mTotalPrice));
    }

    /**
     * Same rounding as above, but with a new amount and the item's own single price, used when a
     * row's amount is edited.
     */
    private String getItemTotalPrice(String newAmount, Item item)
    {
        float mAmnt = Float.parseFloat(newAmount);
        float mPrice = Float.parseFloat(item.getSinglePrice());
        float mTotalPrice = mAmnt * mPrice;
        return formatSum(String.format(Locale.getDefault(), "%.2f", mTotalPrice));
    }

    /**
     * Totals only the stored items whose order date equals mOrderDate; the filtered list and total
     * go into the loaded copy and are not written back.
     */
    private String getTotalPrice()
    {
        ArrayList<Item> items = new ArrayList<>();

        Order order = Order.readOrder(mActivity.getBaseContext());

        // With no stored order the total is just the new item's own price.
        if (order == null)
        {
            return getItemTotalPrice();
        }

        for (Item item : order.getItems())
        {
            if (item.getOrderDate().equals(mOrderDate))
            {
                items.add(item);
            }
        }

        order.setItems(items);
        order.calculateTotalPrice();

        return order.getTotalPrice();
    }

    private void initUI()
    {
        try
        {
            // The empty state is used only when nothing was added and the adapter has no rows; the
            // null check covers a failed adapter setup.
            if (mContent == null && (mAdapter == null || mAdapter.getAll().size() <= 0))
            {
                mRecyclerView.setEmptyView(mEmptyView);
                mPriceLayout.setVisibility(View.GONE);
                mDividerLayout.setVisibility(View.GONE);
                mOrderButtonLayout.setVisibility(View.GONE);
            }
            else
                {
                // Merging runs first so the stored order already contains the new item when
                // getTotalPrice reads it.
                mergeItems();

                String price = formatSum(getTotalPrice()) + " " + mActivity.getResources().getString(R.string.euro_sign);
                mPrice.setText(price);

                String orderDateTxt = mActivity.getResources().getString(R.string.order_date_for) + " " + DateTimeFormatUtils.getDay(mActivity, mOrderDate) + ", " + DateTimeFormatUtils.formatDate(mActivity, mOrderDate);
                AppUtils.setText(mOrderDateTextView, orderDateTxt);

                // One Drawable instance with a multiply colour filter is set on both buttons.
                Drawable background = mActivity.getResources().getDrawable(R.drawable.button_background_dark);
                background.setColorFilter(mActivity.getResources().getColor(R.color.BlackTransparent), PorterDuff.Mode.MULTIPLY);
                mButtonOrder.setBackground(background);
                mButtonShop.setBackground(background);

                String imageUrl;
                // The background image comes from the new content, else from the first row;
                // reaching the else branch means mContent is null and the adapter has rows, so
                // get(0) has an item.
                if (mContent != null)
                {
                    imageUrl = mContent.getImage();
                }
                else
                    {
                    Item oneItem = (Item) mAdapter.get(0);
                    imageUrl = oneItem.getImageUrl();
                    mButtonShop.setVisibility(View.GONE);
                }
                // The image is loaded blurred into the background, and the root view is made
                // visible only on this path.
                if (!imageUrl.isEmpty() && getContext() != null)
                {
                    Picasso.get()
                            .load(imageUrl)
                            .transform(new jp.wasabeef.picasso.transformations.BlurTransformation(getContext(), 5, 5))
                            .into(mBackgroundImage, null);

                    if (mView != null)
                    {
                        mView.setVisibility(View.VISIBLE);
                    }
                }
                // Scrolls down so the price and order buttons at the bottom are in view.
                scrollToEnd();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * If the stored cart already has this content, its stored amount is raised by the new amount
     * (stored 2 plus new 3 gives 5) and the adapter is reloaded from storage, which drops the
     * extra row fillAdapter added; otherwise the new item is appended to storage.
     */
    private void mergeItems()
    {
        Order fromPreferences = Order.readOrder(mActivity);
        if (mContent != null && fromPreferences != null && fromPreferences.getItems().size() > 0)
        {
            for (Item item : fromPreferences.getItems())
            {
                if (item.getContentId().equals(mContent.getId()))
                {
                    mMergeItem = true;
                }
            }

            if (mMergeItem)
            {
                for (Item item : fromPreferences.getItems())
                {
                    if (item.getContentId().equals(mContent.getId()))
                    {
                        int oldAmount = item.getAmount();
                        int newAmount = Integer.parseInt(mAmount);
                        // The item is addressed by its stored position, which deleteItem keeps
                        // numbered from 0.
                        fromPreferences.setItemAmount(item.getPosition(), oldAmount + newAmount);
                    }
                }
                mAdapter.clear();
                mAdapter.addAll((ArrayList) fromPreferences.getItems());
                mAdapter.notifyDataSetChanged();
                Order.writeOrder(mActivity.getBaseContext(), fromPreferences);
            }
            else
                {
                addToShoppingCart();
            }
        }
        else if (this.mContent != null)
        {
            // With no stored items yet the new item simply becomes the first stored item.
            addToShoppingCart();
        }
    }

    private void scrollToEnd()
    {
        // Posted so the scroll runs after the pending layout pass, when the full content height is
        // known.
        mScrollView.post(new Runnable()
        {
            @Override
            public void run()
            {
                mScrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * Updates the row's amount and, when it has a single price, its total, then sets the same
     * amount on every stored item with that content id.
     */
    private void setNewAmount(int position, String amount)
    {
        ((Item) mAdapter.get(position)).setAmount(Integer.parseInt(amount));
        if (!((Item) mAdapter.get(position)).getSinglePrice().isEmpty())
        {
            ((Item) mAdapter.get(position)).setTotalPrice(getItemTotalPrice(amount, (Item) mAdapter.get(position)));
        }

        mAdapter.notifyDataSetChanged();

        Order fromPreferences = Order.readOrder(mActivity);
        if (fromPreferences != null)
        {
            for (Item item : fromPreferences.getItems())
            {
                if (item.getContentId().equals(((Item) mAdapter.get(position)).getContentId()))
                {
                    fromPreferences.setItemAmount(item.getPosition(), Integer.parseInt(amount));
                }
            }

            // The shown price is the stored order's total over all its items, not filtered by
            // order date as in getTotalPrice.
            String price = formatSum(fromPreferences.getTotalPrice()) + " " + mActivity.getResources().getString(R.string.euro_sign);
            mPrice.setText(price);
            Order.writeOrder(mActivity, fromPreferences);
        }
        else
            {
            // Without a stored order the price shown is just this row's total.
            String price = ((Item) mAdapter.get(position)).getTotalPrice() + " " + mActivity.getResources().getString(R.string.euro_sign);
            mPrice.setText(price);
        }
    }

    private void setTotalPrice(Order fromPreferences)
    {
        String price = fromPreferences.getTotalPrice() + " " + mActivity.getResources().getString(R.string.euro_sign);
        mPrice.setText(price);
    }

    /**
     * Yes clears the whole cart through deleteAll; No only closes the dialog.
     */
    private void showDeleteAllDialog()
    {
        String positive = mActivity.getResources().getString(R.string.yes);
        String negative = mActivity.getResources().getString(R.string.no);
        String text = AppUtils.getPoliteText(getContext(), R.string.polite_delete_shopping_cart, R.string.delete_shopping_cart);
        DialogFactory.createYesNoDialog(mActivity, positive, negative, text, new DialogFactory.DialogClickListener()
        {
            @Override
            public void onPositiveClick(androidx.appcompat.app.AlertDialog positiveDialog)
            {
                positiveDialog.dismiss();
                deleteAll();
            }

            @Override
            public void onNegativeClick(androidx.appcompat.app.AlertDialog negativeDialog)
            {
                negativeDialog.dismiss();
            }
        }).show();
    }

    public DeliveryDatePopup getPopup()
    {
        return mPopup;
    }

    @Override
    public void onBackPressed()
    {
        if (mPopup != null)
        {
            mPopup.dismissDialog();
        }
        else
            {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mSettings = DefaultSettings.getInstance();
    }

    /**
     * Inflates the cart menu and tints its delete icon; icon setup errors are only printed.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.shopping_cart_menu, menu);
        try
        {
            mTrashIcon = ThemeUtils.adaptSupportActionBarIcon(menu, getContext(), R.id.delete_shopping_cart, R.drawable.icon_delete);
            if (mTrashIcon != null)
            {
                ThemeUtils.setDrawableColor(getContext(), mTrashIcon.getIcon());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        Order fromPreferences = Order.readOrder(mActivity.getBaseContext());
        // The trash icon is hidden when an item was just added, when no order is stored, or when
        // the stored order has no items.
        if (mContent != null || fromPreferences == null)
        {
            mTrashIcon.setVisible(false);
        }
        else if (fromPreferences != null && fromPreferences.getItems().size() == 0)
        {
            mTrashIcon.setVisible(false);
        }
    }

    /**
     * Builds the screen; mActivity is assigned before the adapter and button listeners use it, and
     * fillAdapter must run before initUI, which checks the adapter's size and reads its first row.
     * Any exception is printed and the partly built view is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            mView = inflater.inflate(R.layout.fragment_confirm_order, container, false);

            mOverlay = mView.findViewById(R.id.overlay);
            // The overlay is filled with a translucent black over the background image.
            mOverlay.setBackgroundColor(androidx.core.content.res.ResourcesCompat.getColor(getResources(), R.color.BlackTransparent99, null));

            mScrollView = mView.findViewById(R.id.scrollview);
            mScrollView.setBackgroundColor(Color.TRANSPARENT);
            mOrderButtonLayout = mView.findViewById(R.id.order_button_layout);
            mLoadingWheel = mView.findViewById(R.id.loading_wheel);
            mRecyclerView = mView.findViewById(R.id.recycler_view);
            mOrderDateTextView = mView.findViewById(R.id.order_date);
            mDividerLayout = mView.findViewById(R.id.divider_layout);
            mPriceLayout = mView.findViewById(R.id.price_layout);

            mEmptyView = mView.findViewById(R.id.empty_view);
            String emptyText = getString(R.string.shopping_cart_empty);
            mEmptyView.setText(emptyText);

            mPrice = mView.findViewById(R.id.price);

            mActivity = (WSBaseActivity) getActivity();

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            // divider decoration
            mRecyclerView.addItemDecoration(new DividerItemDecoration());

            // The adapter is built in ORDERED mode and also gets the new amount.
            mAdapter = new OrderListAdapter(mActivity, OrderListAdapter.ORDERED, true, mAmount);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(mOnItemClickListener);

            mBackgroundImage = mView.findViewById(R.id.background_image);

            mButtonShop = mView.findViewById(R.id.button_order_more);
            mButtonOrder = mView.findViewById(R.id.button_order);

            // Order-more tells the activity to update and closes this screen, returning to
            // shopping.
            mButtonShop.setOnClickListener(view -> {
                        mActivity.onFragmentActionCallback(WSBaseActivity.ACTION_UPDATE, "", null);
                        mActivity.finish();
                    }
            );

            // Each press creates a new delivery date popup from the current fields and keeps it in
            // mPopup for back handling.
            mButtonOrder.setOnClickListener(view -> {
                        mPopup = DeliveryDatePopup.newInstance(mActivity, mView, mContent, mAmount, mOrderDate, mStartTime, mEndTime);
                        mPopup.createPopUpWindow();
                    }
            );

            fillAdapter();


            if (mActivity != null && mActivity.getSupportActionBar() != null)
            {
                mActivity.getSupportActionBar().setTitle("");
            }

            // The empty view starts hidden; initUI sets it as the list's empty view only when the
            // cart is empty.
            mEmptyView.setVisibility(View.GONE);

            initUI();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return mView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        int menuItemId = menuItem.getItemId();
        if (menuItemId == R.id.delete_shopping_cart)
        {
            showDeleteAllDialog();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    public void setAmount(final String amount)
    {
        if (amount == null)
        {
            mAmount = "";
        }
        else
            {
            mAmount = amount;
        }
    }

    public void setContent(final Content content)
    {
        mContent = content;
    }

    public void setEndTime(String endTime)
    {
        this.mEndTime = endTime;
    }

    public void setOrderDate(String orderDate)
    {
        this.mOrderDate = orderDate;
    }

    public void setStartTime(String startTime)
    {
        this.mStartTime = startTime;
    }
}
