/*
 * Lets the user pick a pick-up time for one order date inside a start-to-end window, then sends
 * the stored order with that time. newInstance stores the window both as display strings and as
 * Dates on today's date. createPopUpWindow inflates the layout, and initUI turns the TimePicker's
 * minute spinner into twelve five-minute steps, sets it to the window start and wires the order
 * button. The button checks the picked time against the window before order() sends the request. A
 * conflict reply moves the start one slot later, and a success prunes the stored order and
 * finishes the activity.
 */
package com.ixlelio.wsutils.popup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.DialogFactory;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.date.DateTimeFormatUtils;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Item;
import com.ixlelio.wsutils.objects.Order;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DeliveryDatePopup extends BasePopup {
    private static final String TAG = "com.ixlelio.wsutils.f.f";
    /**
     * Pads minute labels to two digits, so step 1 shows "05" rather than "5".
     */
    private static final DecimalFormat FORMATTER = new DecimalFormat("00");
    /**
     * Minutes per step of the rebuilt minute spinner; 12 steps of 5 cover 0 to 55, and both the
     * labels and getTimePickerMinutes depend on this value.
     */
    private static final int INTERVAL = 5;
    private String mAmount;
    private Button mOrderButton;
    /**
     * Order date text; it filters the stored order before sending, prefixes the delivery date and
     * selects the items removed after a successful send.
     */
    private String mOrderDate;
    /**
     * Set only when the TimePicker exposes a NumberPicker under the system "minute" id; its value
     * is a step index from 0 to 11, not a minute.
     */
    private NumberPicker mMinutePicker;
    /**
     * Loaded from storage in order() and reloaded in the success callback.
     */
    private Order mOrder;
    /**
     * Amount added to mStartDate each time the user confirms the slot-taken dialog.
     */
    private long mSlot = 300000; // 5 minutes
    /**
     * Window start and end as given, shown in the title and in the out-of-range message;
     * setTimeSlot later replaces mStartTime with an HH:mm rendering of mStartDate.
     */
    private String mStartTime;
    private String mEndTime;
    private TimePicker mTimePicker;
    private TextView mTitle;
    /**
     * Window bounds as Dates on the day the popup was created, with seconds and milliseconds
     * cleared, so isInTimeFence can compare them with the picked time.
     */
    private Date mStartDate;
    private Date mEndDate;

    /**
     * Use this factory method to create a fragment that shows
     * the minute picker for scheduling an order. Note that
     * the interval between valid minutes is specified by
     * {@link DeliveryDatePopup#INTERVAL}.
     *
     * @param activity     Parent activity.
     * @param anchorView   View to be used to anchor the window.
     * @param content      Content to order.
     * @param amount       Amount to be ordered.
     * @param orderDate    Date for ordering.
     * @param pickupStart  Start time for ordering.
     * @param pickupEnd    End time for ordering.
     * @return A new instance of this class.
     */
    public static DeliveryDatePopup newInstance(WSBaseActivity activity,
                                                View anchorView,
                                                Content content,
                                                String amount,
                                                String orderDate,
                                                String pickupStart,
                                                String pickupEnd) {

        DeliveryDatePopup f = new DeliveryDatePopup();
        f.setActivity(activity);
        f.setAnchorView(anchorView);
        f.setContent(content);
        f.setAmount(amount);
        f.setOrderDate(orderDate);
        f.setStartTime(pickupStart);
        f.setEndTime(pickupEnd);
        // These parse the same strings into Dates and read mActivity, so they must follow
        // setActivity; a part that is not a number makes Integer.parseInt throw
        // NumberFormatException out of newInstance.
        f.setStartDate(pickupStart);
        f.setEndDate(pickupEnd);

        return f;
    }

    @Override
    public void createPopUpWindow() {
        LayoutInflater layoutInflater = (LayoutInflater)
                mActivity.getBaseContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPopupView = layoutInflater.inflate(R.layout.delivery_date_popup, null);
        mTimePicker = (TimePicker) mPopupView.findViewById(R.id.edit_delivery_date);
        mTitle = (TextView) mPopupView.findViewById(R.id.title);

        int width = FrameLayout.LayoutParams.MATCH_PARENT;
        int height = FrameLayout.LayoutParams.MATCH_PARENT;
        // The window fills the screen in both directions.
        mPopupWindow = new PopupWindow(mPopupView,
                width,
                height);
        mPopupWindow.setOnDismissListener(mOnDismissListener);
        mPopupWindow.setContentView(mPopupView);
        mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
        startOpeningAnimation();
        // initUI runs before the window is shown, so the picker already holds the start time and
        // the button is wired when the window appears.
        initUI();
        // showAtLocation is posted to mView's message queue, so it runs after this method returns
        // rather than inside it.
        mView.post(new Runnable() {
            @Override
            public void run() {
                mPopupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
            }
        });
    }

    /**
     * Reached from the success dialog's OK: it starts the closing animation, sends ACTION_UPDATE
     * with an empty string to the activity and finishes the activity; the cast holds because
     * newInstance only accepts a WSBaseActivity.
     */
    private void closePopUp() {
        startClosingAnimation();
        ((WSBaseActivity) mActivity).onFragmentActionCallback(WSBaseActivity.ACTION_UPDATE, "", null);
        mActivity.finish();
    }

    /**
     * Fills in a new item given the current order data.
     *
     * @return A new item.
     */
    private Item getNewItem() {
        if (mContent == null) {
            return null;
        }

        int amount;
        try {
            amount = Integer.parseInt(mAmount);
        } catch (Exception e) {
            e.printStackTrace();
            amount = 1;
        }

        Item item = new Item();
        item.setAmount(amount);
        item.setContentId(mContent.getId());
        item.setOrderDate(mOrderDate);

        return item;
    }

    /**
     * Converts the starting {@link Date} to text format.
     *
     * @return Start date in String format.
     */
    private String getStartTime() {
        // Uses the 24-hour pattern HH:mm in the app's current locale, whatever the picker's
        // 12/24-hour mode, giving text such as 12:35; setTimeSlot uses it to rewrite mStartTime.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", AppUtils
                .getCurrentLocale(mActivity.getResources()));
        return sdf.format(mStartDate);
    }

    /**
     * Converts the value that the {@link TimePicker} returns to actual
     * minutes.
     *
     * @return Minutes value at full scale.
     */
    private int getTimePickerMinutes() {
        // The minute spinner holds a step index, so index 7 gives 7 × 5 = 35 minutes; the window
        // check and the delivery date both use this value.
        return mTimePicker.getCurrentMinute() * INTERVAL;
    }

    /**
     * UI settings
     */
    private void initUI() {
        // Any exception in these steps is caught and printed, and the steps after the failing one
        // are skipped, including the button listener if the failure comes before it.
        try {
            mTimePicker.setIs24HourView(DateFormat.is24HourFormat(mActivity));
            // The minute spinner must be rebuilt before setTimePicker, which writes a step index
            // into it.
            setMinutePicker();
            setTimePicker();
            mTitle.setText(
                    mActivity.getResources().getString(
                            R.string.pick_up_time, mStartTime, mEndTime)
            );
            mOrderButton = (Button) mPopupView.findViewById(R.id.button_order);
            Drawable drawable = mActivity.getResources().getDrawable(R.drawable.button_background_dark);
            mOrderButton.setBackground(drawable);
            mOrderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a time inside the window is sent; otherwise an OK dialog repeats the
                    // window, and confirming it resets the picker to the window start.
                    if (isInTimeFence()) {
                        order();
                    } else {
                        DialogFactory.createOKDialog(mActivity,
                                mActivity.getResources().getString(
                                        R.string.order_invalid_time_range,
                                        mStartTime,
                                        mEndTime
                                ),
                                new DialogFactory.DialogClickListener() {
                                    @Override
                                    public void onNegativeClick(AlertDialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onPositiveClick(AlertDialog dialog) {
                                        dialog.dismiss();
                                        setTimePicker();
                                    }
                                }).show();
                    }
                }
            });
            // Runs after the button listener is set, so a failure while recolouring cannot leave
            // the button unwired.
            setTimePickerTextColor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates if a given date is in the time fence.
     *
     * @return True if the order date is specified within the time frame,
     *         false otherwise.
     */
    private boolean isInTimeFence() {
        // Builds today's date with the picked hour and the step-derived minute and zeroes seconds,
        // so it matches how the bounds were built; with a window of 11:00 to 14:00, 14:00 passes
        // and 14:05 fails.
        Date now = new Date();
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(now);
        calendar2.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
        calendar2.set(Calendar.MINUTE, getTimePickerMinutes());
        calendar2.set(Calendar.SECOND, 0);
        calendar2.set(Calendar.MILLISECOND, 0);
        Date selected = calendar2.getTime();

        int firstCheck = selected.compareTo(mStartDate);
        int secondCheck = selected.compareTo(mEndDate);

        // compareTo returns 0 on equality, so both ends of the window are accepted.
        return firstCheck >= 0 && secondCheck <= 0;
    }

    public void setAmount(String amount) {
        mAmount = amount;
    }

    public void setEndTime(String endTime) {
        mEndTime = endTime;
    }

    public void setOrderDate(String orderDate) {
        mOrderDate = orderDate;
    }

    public void setStartTime(String startTime) {
        mStartTime = startTime;
    }

    /**
     * Sends the stored order for the selected order date and pick-up time.
     */
    private void order() {
        // The stored order is reread on every send and cut down to the items of mOrderDate; when
        // nothing is stored, a new empty Order is sent.
        mOrder = Order.readOrder(mActivity.getBaseContext());
        if (mOrder != null) {
            mOrder.filterForOrderDate(mOrderDate);
        } else {
            mOrder = new Order();
        }

        DefaultSettings settings = DefaultSettings.getInstance();
        // Without DefaultSettings the app id is left as the order already holds it.
        if (settings != null) {
            mOrder.setAppId(String.valueOf(settings.getId()));
        }

        // Delivery date is the order date followed by the picked time in UTC.
        mOrder.setDeliveryDate(mOrderDate
                + " "
                + DateTimeFormatUtils.convertTimeToUTC(
                    mActivity,
                    mTimePicker.getCurrentHour(),
                    getTimePickerMinutes())
        );

        GntLog.i(mOrderDate + " " + DateTimeFormatUtils.convertTimeToUTC(
                mActivity,
                mTimePicker.getCurrentHour(),
                getTimePickerMinutes()));

        // Indeterminate progress dialog shown during the request; each callback dismisses it
        // before showing its own dialog.
        final ProgressDialog progressDialog = ProgressDialog.show(
                mActivity,
                null,
                mActivity.getString(R.string.message_sending),
                true);

        WsApi.sendOrder(mActivity, new ArrayMap<>(), mOrder, new RequestManager.SimpleCallback<String>() {
            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                try {
                    // Any exception in this block, including a throwable that is not a
                    // VolleyError, is printed by the catch below.
                    VolleyError error = (VolleyError) throwable;
                    progressDialog.dismiss();
                    // A 409 status leads to the slot-taken dialog; any other status, or an error
                    // with no network response, shows the generic error dialog.
                    if (error.networkResponse != null &&
                            error.networkResponse.statusCode == HttpURLConnection.HTTP_CONFLICT) {
                        showTimeSlotOccupiedDialog();
                    } else {
                        showErrorDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String response) {
                GntLog.i(response);

                // Storage is reread rather than reusing mOrder, which was filtered to one date
                // before sending, so items for other dates are kept.
                mOrder = Order.readOrder(mActivity.getBaseContext());
                // The stored order is deleted and, when one existed, written back without the sent
                // date's items.
                Order.deleteOrder(mActivity);
                if (mOrder != null) {
                    // Drop the items of the order date just sent
                    mOrder.removeItemsByOrderDate(mOrderDate);
                    // Positions are renumbered from 0 so they stay consecutive after the removal;
                    // three remaining items get 0, 1 and 2.
                    int counter = 0;
                    for(Item item : mOrder.getItems()) {
                        item.setPosition(counter);
                        counter++;
                    }
                    Order.writeOrder(mActivity, mOrder);
                }

                progressDialog.dismiss();
                // The popup only closes through the OK of this dialog.
                showSuccessDialog();
            }
        });
    }

    /**
     * Creates a {@link Date} object and stores it internally
     * for further calculations.
     *
     * @param time End date selected.
     */
    private void setEndDate(String time) {
        // For a time whose hour and minute parts are 14 and 30, mEndDate becomes today at
        // 14:30:00.000.
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.set(Calendar.HOUR_OF_DAY, Integer
                .parseInt(DateTimeFormatUtils.getHour(mActivity, time)));
        calendar.set(Calendar.MINUTE, Integer
                .parseInt(DateTimeFormatUtils.getMinute(mActivity, time)));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        mEndDate = calendar.getTime();
    }

    /**
     * Sets up the NumberPicker that will recreate the minutes
     * of the TimePicker according to the specified preferences.
     */
    private void setMinutePicker() {
        // Builds the labels "00", "05", up to "55": step i shows i × 5 through FORMATTER.
        String[] displayedValues = new String[12];
        for (int i = 0; i < 12; i++) {
            displayedValues[i] = FORMATTER.format(i * INTERVAL);
        }

        Resources systemResources = Resources.getSystem();
        // The TimePicker's inner minute spinner is found by the system id "minute"; if it is
        // missing or not a NumberPicker, nothing changes and mMinutePicker stays null.
        int minuteSpinnerId = systemResources.getIdentifier("minute", "id", "android");
        View minuteSpinner = mTimePicker.findViewById(minuteSpinnerId);
        if (minuteSpinner != null && minuteSpinner instanceof NumberPicker) {
            mMinutePicker = (NumberPicker) minuteSpinner;
            // The range 0 to 11 matches the 12 labels; NumberPicker.setDisplayedValues needs at
            // least max − min + 1 entries.
            mMinutePicker.setMinValue(0);
            mMinutePicker.setMaxValue(11);
            mMinutePicker.setDisplayedValues(displayedValues);
        }
    }

    /**
     * Specifies the next valid interval for minutes.
     *
     * @param minute         Minute selected.
     * @param calculateHour  True to allow the operation to go to
     *                       the next hour.
     */
    private void setNumberPickerInterval(int minute, boolean calculateHour) {
        // Rounds the minute up to the next multiple of 5 and stores its step index: 0 gives 0, 1
        // to 5 give 1, 23 gives 5 (25 minutes), 56 to 60 give 12, and values below 0 or above 60
        // give 0.
        int selected;
        if (minute == 0) {
            selected = 0;
        } else if (minute > 0 && minute <= 5) {
            selected = 1;
        } else if (minute > 5 && minute <= 10) {
            selected = 2;
        } else if (minute > 10 && minute <= 15) {
            selected = 3;
        } else if (minute > 15 && minute <= 20) {
            selected = 4;
        } else if (minute > 20 && minute <= 25) {
            selected = 5;
        } else if (minute > 25 && minute <= 30) {
            selected = 6;
        } else if (minute > 30 && minute <= 35) {
            selected = 7;
        } else if (minute > 35 && minute <= 40) {
            selected = 8;
        } else if (minute > 40 && minute <= 45) {
            selected = 9;
        } else if (minute > 45 && minute <= 50) {
            selected = 10;
        } else if (minute > 50 && minute <= 55) {
            selected = 11;
        } else if (minute > 55 && minute <= 60) {
            selected = 12;
        } else {
            selected = 0;
        }

        // Step 12 stands for minute 60, so the hour moves on. With calculateHour, as in
        // setTimeSlot, a result of 0 also moves it on, because the start has just reached a full
        // hour: a picker at 12:55 becomes hour 13 when the start moves to 13:00.
        if (selected == 12 || (calculateHour && selected == 0)) {
            // Increments the picker's current hour, not the hour of mStartDate.
            mTimePicker.setCurrentHour(mTimePicker.getCurrentHour() + 1);
        }

        mMinutePicker.setValue(selected);
    }

    /**
     * Colorizes the text of a picker in the time picker.
     *
     * @param picker Picker in the time picker.
     */
    private void setNumberPickerTextColor(NumberPicker picker) {
        // For each child, reflection reaches the NumberPicker's private mSelectorWheelPaint, which
        // draws the wheel numbers, and sets it to white before setting the child's own text
        // colour. Each child is cast to EditText, and a ClassCastException is not caught here, so
        // it reaches initUI's handler.
        int count = picker.getChildCount();
        final int color = mActivity.getResources().getColor(R.color.White);
        for (int i = 0; i < count; i++) {
            View child = picker.getChildAt(i);
            try {
                Field selectorWheelPaintField = picker.getClass()
                        .getDeclaredField("mSelectorWheelPaint");
                selectorWheelPaintField.setAccessible(true);
                ((Paint) selectorWheelPaintField.get(picker)).setColor(color);
                ((EditText) child).setTextColor(color);
                picker.invalidate();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a {@link Date} object and stores it internally
     * for further calculations.
     *
     * @param time Start date selected.
     */
    private void setStartDate(String time) {
        // Built the same way as mEndDate; setTimeSlot later moves this Date in place.
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.set(Calendar.HOUR_OF_DAY, Integer
                .parseInt(DateTimeFormatUtils.getHour(mActivity, time)));
        calendar.set(Calendar.MINUTE, Integer
                .parseInt(DateTimeFormatUtils.getMinute(mActivity, time)));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        mStartDate = calendar.getTime();
    }

    /**
     * Sets the current hour and minute spinners to the start time.
     */
    private void setTimePicker() {
        // Used at setup and after the out-of-window dialog is confirmed. The hour comes straight
        // from mStartDate and the minute is rounded up to a step without moving the hour, so 10:23
        // shows 10:25.
        mTimePicker.setCurrentHour(mStartDate.getHours());
        setNumberPickerInterval(mStartDate.getMinutes(), false);
    }

    /**
     * Sets the time picker color to white.
     */
    private void setTimePickerTextColor() {
        // Looks up the hour, minute and AM/PM spinners by their system ids and recolours each one.
        Resources system = Resources.getSystem();
        int hourId = system.getIdentifier("hour", "id", "android");
        int minuteId = system.getIdentifier("minute", "id", "android");
        int amPmId = system.getIdentifier("amPm", "id", "android");

        NumberPicker nmHours = (NumberPicker) mTimePicker.findViewById(hourId);
        NumberPicker nmMinutes = (NumberPicker) mTimePicker.findViewById(minuteId);
        NumberPicker nmAmPm = (NumberPicker) mTimePicker.findViewById(amPmId);

        setNumberPickerTextColor(nmHours);
        setNumberPickerTextColor(nmMinutes);
        setNumberPickerTextColor(nmAmPm);
    }

    /**
     * Moves the start time one slot later when the selected
     * time slot is already taken.
     */
    private void setTimeSlot() {
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);

        // Moves mStartDate forward by mSlot in place, so 12:30 becomes 12:35, then rewrites
        // mStartTime and the title from it and rounds the minute spinner with hour roll-over
        // allowed; mEndDate stays, so each conflict narrows the window by one slot.
        mStartDate.setTime(mStartDate.getTime() + mSlot);
        mStartTime = getStartTime();
        mTitle.setText(
                mActivity.getResources().getString(
                        R.string.pick_up_time, mStartTime, mEndTime)
        );
        setNumberPickerInterval(mStartDate.getMinutes(), true);
    }

    private void showErrorDialog() {
        // The message comes from AppUtils.getPoliteText with the polite and the plain error
        // string; both buttons only dismiss, so the popup stays open for another try.
        String message = AppUtils.getPoliteText(
                mActivity,
                R.string.polite_default_error_message,
                R.string.default_error_message
        );
        DialogFactory.createOKDialog(
                mActivity,
                message,
                new DialogFactory.DialogClickListener() {
            @Override
            public void onNegativeClick(AlertDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onPositiveClick(AlertDialog dialog) {
                dialog.dismiss();
            }
        }).show();
    }

    private void showSuccessDialog() {
        String message = AppUtils.getPoliteText(
                mActivity,
                R.string.polite_order_sent,
                R.string.order_sent
        );
        AlertDialog dialog = DialogFactory.createOKDialog(
                mActivity,
                message,
                new DialogFactory.DialogClickListener() {
            @Override
            public void onNegativeClick(AlertDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onPositiveClick(AlertDialog dialog) {
                dialog.dismiss();
                closePopUp();
            }
        });

        // Touching outside cannot cancel this dialog; only its positive button closes the popup
        // and finishes the activity.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showTimeSlotOccupiedDialog() {
        // Confirming moves the start one slot later, while the negative button leaves the window
        // unchanged.
        AlertDialog dialog = DialogFactory.createOKDialog(mActivity,
                mActivity.getResources().getString(R.string.order_conflict_error),
                new DialogFactory.DialogClickListener() {
                    @Override
                    public void onNegativeClick(AlertDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositiveClick(AlertDialog dialog) {
                        dialog.dismiss();
                        setTimeSlot();
                    }
                });
        dialog.show();
    }
}
