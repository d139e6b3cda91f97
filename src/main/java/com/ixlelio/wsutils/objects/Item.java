/*
 * Represents one order line: a content item, its quantity, unit and total prices as strings, and
 * the order date with start and end times. The full constructor copies fields from a Content,
 * parses the amount and derives the total price and an identifier. It then sets position from the
 * size of the Order stored for the Activity. setAmount recomputes the total and restores the old
 * amount if that fails. Items compare by order date with later dates first.
 */
package com.ixlelio.wsutils.objects;

import android.app.Activity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Item implements Comparable<Item> {

    private static final String TAG = Item.class.getName();
    private String id = "";
    private String order_id = "";
    private String content_id = "";
    private int amount = 0;
    private String title = "";
    private String subtitle = "";
    private String singleprice = "";
    private String totalprice = "";
    private String created = "";
    private String image_url = "";
    private String order_date = "";
    private String start_time = "";
    private String end_time = "";
    private int position = 0;
    /**
     * Built as content id, underscore, order date, so the same content ordered on two dates gets
     * two identifiers.
     */
    private String identifier = "";

    public Item() {
    }

    /**
     * Throws NumberFormatException if amount is not a whole number, and the total price step
     * throws if the content's price does not parse as a decimal number; unlike setAmount, nothing
     * here catches it.
     */
    public Item(final Activity context, final String amount, final Content contentData, final String orderDate, final String startTime, final String endTime) {

        // id and content_id both take the content's id.
        this.id = contentData.getId();
        this.title = contentData.getTitle();
        this.subtitle = contentData.getSubtitle();
        this.image_url = contentData.getImage();
        this.content_id = contentData.getId();
        this.amount = Integer.parseInt(amount);
        this.singleprice = contentData.getPrice();
        // Must come after amount and singleprice are assigned, since calculateTotalPrice reads
        // both.
        this.totalprice = this.calculateTotalPrice();
        this.order_date = orderDate;
        this.start_time = startTime;
        this.end_time = endTime;
        // Runs after content_id and order_date are assigned because the identifier is built from
        // them.
        this.generateIdentifier();

        // Position is the number of items already in the stored order, so a new item takes the
        // next index, for example 3 when three items are stored, and 0 when no order is read.
        final Order order = Order.readOrder(context);
        if (order == null) {
            this.position = 0;
        } else {
            this.position = order.getItems().size();
        }
    }

    /**
     * Multiplies the parsed unit price by amount, formats with two decimals in the default locale,
     * then turns commas into dots. For example, "2.5" times 3 gives "7.50", or "7,50" under a
     * comma-decimal locale, which becomes "7.50".
     */
    private String calculateTotalPrice() {
        String totalSum = "";
        totalSum = String.format(Locale.getDefault(), "%.2f", Float.parseFloat(this.singleprice) * this.amount);
        totalSum = this.formatSum(totalSum);
        return totalSum;
    }

    private String formatSum(String sum) {
        return sum.replace(",", ".");
    }

    private void generateIdentifier() {
        this.setIdentifier(this.content_id + "_" + this.order_date);
    }

    /**
     * Getter for order_id, paired with setOrderId; returns "" when the field is null.
     */
    public String OrderId() {
        if (this.order_id == null) {
            return "";
        }
        return this.order_id;
    }

    /**
     * Parses both order dates as yyyy-MM-dd and compares the other item's date to this one's,
     * reversing natural order so that sorting puts later dates first. If either date fails to
     * parse, an empty one included, the stack trace is printed and the items compare as equal (0).
     */
    @Override
    public int compareTo(Item item) {
        int result = 0;
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            final Date date1 = format.parse(item.getOrderDate());
            final Date date2 = format.parse(this.getOrderDate());
            result = date1.compareTo(date2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    public int getAmount() {
        return this.amount;
    }

    public String getContentId() {
        if (this.content_id == null) {
            return "";
        }
        return this.content_id;
    }

    public String getCreated() {
        if (this.created == null) {
            return "";
        }
        return this.created;
    }

    public String getEndTime() {
        if (this.end_time == null) {
            return "";
        }
        return this.end_time;
    }

    public String getId() {
        if (this.id == null) {
            return "";
        }
        return this.id;
    }

    public String getIdentifier() {
        if (this.identifier == null) {
            return "";
        }
        return this.identifier;
    }

    public String getImageUrl() {
        if (this.image_url == null) {
            return "";
        }
        return this.image_url;
    }

    public String getOrderDate() {
        if (this.order_date == null) {
            return "";
        }
        return this.order_date;
    }

    public int getPosition() {
        return this.position;
    }

    public String getSinglePrice() {
        if (this.singleprice == null) {
            return "";
        }
        return this.singleprice;
    }

    public String getStartTime() {
        if (this.start_time == null) {
            return "";
        }
        return this.start_time;
    }

    public String getSubTitle() {
        if (this.subtitle == null) {
            return "";
        }
        return this.subtitle;
    }

    public String getTitle() {
        if (this.title == null) {
            return "";
        }
        return this.title;
    }

    public String getTotalPrice() {
        if (this.totalprice == null) {
            return "";
        }
        return this.totalprice;
    }

    /**
     * Recomputes totalprice for the new amount; if the unit price cannot be parsed, the old amount
     * is restored and totalprice keeps its previous value.
     */
    public void setAmount(final int amount) {
        final int oldAmount = this.amount;
        this.amount = amount;
        try {
            this.totalprice = this.calculateTotalPrice();
        } catch (Exception e) {
            e.printStackTrace();
            this.amount = oldAmount;
        }
    }

    public void setContentId(final String content_id) {
        this.content_id = content_id;
    }

    public void setCreated(final String created) {
        this.created = created;
    }

    public void setEndTime(final String end_time) {
        this.end_time = end_time;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setIdentifier(final String identifier) {
        this.identifier = identifier;
    }

    public void setImageUrl(final String image_url) {
        this.image_url = image_url;
    }

    /**
     * Does not rebuild identifier, which is derived only in the full constructor.
     */
    public void setOrderDate(final String order_date) {
        this.order_date = order_date;
    }

    public void setOrderId(final String order_id) {
        this.order_id = order_id;
    }

    public void setPosition(final int position) {
        this.position = position;
    }

    /**
     * Does not recompute totalprice, so the stored total reflects the old price until setAmount
     * runs.
     */
    public void setSinglePrice(final String singleprice) {
        this.singleprice = singleprice;
    }

    public void setStartTime(final String start_time) {
        this.start_time = start_time;
    }

    public void setSubTitle(final String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    /**
     * Stores the given string as is, with no check against singleprice times amount.
     */
    public void setTotalPrice(final String totalprice) {
        this.totalprice = totalprice;
    }

    @Override
    public String toString() {
        return "Item {" +
                "id='" + id + '\'' +
                ", order_id='" + order_id + '\'' +
                ", content_id='" + content_id + '\'' +
                ", amount='" + amount + '\'' +
                ", title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", singleprice='" + singleprice + '\'' +
                ", totalprice='" + totalprice + '\'' +
                ", created='" + created + '\'' +
                ", image_url='" + image_url + '\'' +
                ", order_date='" + order_date + '\'' +
                ", start_time='" + start_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", position='" + position + '\'' +
                ", identifier='" + identifier + '\'' +
                '}';
    }
}
