/*
 * Keeps a shopping order: a list of items plus a total price string. addNewItem, deleteItem,
 * deleteAllItems, filterForOrderDate, removeItemsByOrderDate and setItemAmount recompute the total
 * from the items after changing the list. One order per app is saved locally as Gson JSON in the
 * app's private SharedPreferences, under "save_order" plus the package name. readOrder, writeOrder
 * and deleteOrder load, replace and remove that single entry. clear drops items with past order
 * dates and saves the result.
 */
package com.ixlelio.wsutils.objects;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ixlelio.gntutils.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class Order {
    private static final String TAG = Order.class.getName();
    /**
     * Key prefix; the package name is appended, so package "com.example.app" gives
     * "save_ordercom.example.app".
     */
    private static final String SAVE_ORDER = "save_order";

    private String id = "";
    private String app_id = "";
    private String user_id = "";
    private String user_name = "";
    private String total_price = "";
    private boolean delivered = false;
    private String deliverydate = "";
    private String created = "";
    private ArrayList<Item> items = new ArrayList<>();

    public Order() {}

    public static void deleteOrder(Context context) {
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .edit()
                .remove(SAVE_ORDER + context.getPackageName())
                .apply();
    }

    /**
     * Turns a decimal comma into a dot so Float.parseFloat accepts it: "3,50" becomes "3.50". A
     * price such as "1,234.50" becomes "1.234.50", which fails to parse.
     */
    private String formatSum(String sum) {
        return sum.replace(",", ".");
    }

    /**
     * Accepts 0 through 9999 inclusive; -1 and 10000 both give false.
     */
    public static boolean isInputValid(int value) {
        if(value < 0 || value > 9999)
            return false;

        return true;
    }

    /**
     * Returns null when no order was ever saved under the key, so callers must check before use.
     */
    public static Order readOrder(Context context) {
        Order order = null;

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(SAVE_ORDER + context.getPackageName(), null);

        if(json != null) {
            Gson g = new Gson();
            order = g.fromJson(json, Order.class);
        }

        return order;
    }

    /**
     * Replaces any stored order. commit writes synchronously and returns whether the write
     * succeeded, unlike deleteOrder, which uses apply and returns nothing.
     */
    public static boolean writeOrder(Context context, Order order) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        Gson g = new Gson();
        String orderString = g.toJson(order, Order.class);

        return prefs.edit()
                .putString(SAVE_ORDER + context.getPackageName(), orderString)
                .commit();
    }

    /**
     * Appends without recomputing total_price, and ignores a null or empty list.
     */
    public void addItems(ArrayList<Item> items) {
        if(items != null && items.size() > 0)
            this.items.addAll(items);
    }

    /**
     * Returns false and changes nothing for a null item.
     */
    public boolean addNewItem(Item item) {
        if(item != null) {
            items.add(item);
            calculateTotalPrice();
            return true;
        }

        return false;
    }

    /**
     * Sums the given list, not this order's, and leaves total_price untouched. Prices "2,50" and
     * "1,25" give 3.75, formatted with two decimals in the default locale. One unparsable price
     * makes the whole result "".
     */
    public String calculateTotalPrice(ArrayList<Item> items) {
        float sum = 0;
        try {
            for (Item i : items)
                sum += Float.parseFloat(formatSum(i.getTotalPrice()));

            return String.format(Locale.getDefault(),"%.2f", sum);

        } catch(NumberFormatException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same sum as the overload, but stored in total_price. An empty list gives 0 formatted as
     * "0.00" in the default locale.
     */
    public void calculateTotalPrice() {
        float sum = 0;
        try {
            for (Item i : getItems())
                sum += Float.parseFloat(formatSum(i.getTotalPrice()));

            total_price = String.format(Locale.getDefault(),"%.2f", sum);

        } catch(NumberFormatException e) {
            e.printStackTrace();
            total_price = "";
        }
    }

    /**
     * Parses each order date as yyyy-MM-dd, which yields midnight of that day, and removes the
     * item if that is before now. An item dated today is therefore removed too, unless the check
     * runs at exactly midnight. Dates that fail to parse are kept. total_price is not recomputed,
     * and the order is saved afterwards.
     */
    public void clear(Activity activity) {
        Date currentDate = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", AppUtils.getCurrentLocale(activity.getResources()));

        // Iterator removal lets items be dropped while the list is being walked.
        for(Iterator<Item> iter = getItems().iterator(); iter.hasNext(); ) {
            Item item = iter.next();

            try {
                Date itemdate = format.parse(item.getOrderDate());

                if(itemdate.before(currentDate))
                    iter.remove();

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        writeOrder(activity.getBaseContext(), this);
    }

    public boolean contains(Item item) {
        return getItems().contains(item);
    }

    public void deleteAllItems() {
        items.clear();
        calculateTotalPrice();
    }

    /**
     * position must be a valid index, or List.remove throws before the total is recomputed.
     */
    public void deleteItem(int position) {
        items.remove(position);
        calculateTotalPrice();
    }

    /**
     * Keeps only items whose order date equals orderdate, in this order itself, and returns the
     * live list, so changes to the result change the order.
     */
    public ArrayList<Item> filterForOrderDate(String orderdate) {
        ArrayList<Item> newItems = new ArrayList<>();

        for(Item item : getItems()) {
            if(item.getOrderDate().equals(orderdate))
                newItems.add(item);
        }

        items.clear();
        items.addAll(newItems);
        calculateTotalPrice();
        return items;
    }

    public String getAppId() {
        return (app_id == null) ? "" : app_id;
    }

    public String getCreated() {
        return (created == null) ? "" : created;
    }

    public String getDeliveryDate() {
        return (deliverydate == null) ? "" : deliverydate;
    }

    public String getId() {
        return (id == null) ? "" : id;
    }

    /**
     * Guards against setItems(null); the fallback list is new on each call, so adding to it does
     * not reach the order.
     */
    public ArrayList<Item> getItems() {
        return (items == null) ? new ArrayList<Item>() : items;
    }

    /**
     * Returns the items with the given date without changing the order; they are the items that
     * removeItemsByOrderDate drops.
     */
    public ArrayList<Item> getRemovedItemsByOrderDate(String date) {
        ArrayList<Item> removedItems = new ArrayList<>();

        for(Item item : getItems()) {
            if(item.getOrderDate().equals(date))
                removedItems.add(item);
        }

        return removedItems;
    }

    public String getTotalPrice() {
        return (total_price == null) ? "" : total_price;
    }

    public String getUserId() {
        return (user_id == null) ? "" : user_id;
    }

    public String getUserName() {
        return (user_name == null) ? "" : user_name;
    }

    public boolean isDelivered() {
        return delivered;
    }

    public boolean isEmpty() {
        return getItems().size() == 0;
    }

    /**
     * Matches on content id, whereas contains uses the list's equality check; item must not be
     * null.
     */
    public boolean isInOrder(Item item) {
        boolean isinorder = false;

        for(Item i : items) {
            if(i.getContentId().equals(item.getContentId()))
                isinorder = true;
        }


        return isinorder;
    }

    /**
     * Rebuilds the list from the items whose date differs from date, then recomputes the total.
     */
    public void removeItemsByOrderDate(String date) {
        ArrayList<Item> removedItems = new ArrayList<>();

        for(Item item : getItems()) {
            if(!item.getOrderDate().equals(date))
                removedItems.add(item);
        }

        items.clear();
        items.addAll(removedItems);
        calculateTotalPrice();
    }

    public void setAppId(String app_id) {
        this.app_id = app_id;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    public void setDeliveryDate(String date) {
        this.deliverydate = date;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Sets the amount on the item at position, then recomputes the total; position must be a valid
     * index.
     */
    public void setItemAmount(int position, int amount) {
        getItems().get(position).setAmount(amount);
        calculateTotalPrice();
    }

    /**
     * Stores the given list itself and does not recompute total_price.
     */
    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public void setTotalPrice(String total_price) {
        this.total_price = total_price;
    }

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    public void setUserName(String user_name) {
        this.user_name = user_name;
    }

    @Override
    public String toString() {
        return "Order {" +
                "id='" + id + '\'' +
                ", app_id='" + app_id + '\'' +
                ", user_id='" + user_id + '\'' +
                ", user_name='" + user_name + '\'' +
                ", deliverydate='" + deliverydate + '\'' +
                ", total_price='" + total_price + '\'' +
                ", delivered='" + delivered + '\'' +
                ", created='" + created + '\'' +
                ", items='" + items + '\'' +
                '}';
    }
}
