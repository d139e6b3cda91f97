/*
 * Shows a full-screen popup with one entry field and one button, then either hands the entered
 * amount to an AmountCallback or confirms an order and finishes the activity. The factory used
 * picks the mode, and createPopUpWindow must run after it. That call inflates the layout, wires
 * the views through initUI and posts the show to the anchor view. The button's click listener then
 * validates the text and routes it to the callback or to closePopUp.
 */
package com.ixlelio.wsutils.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Order;

/**
 * This popup lets the user enter an order amount.
 */
public final class OrderSizePopup extends BasePopup {

    /**
     * Bound in createPopUpWindow from the inflated layout; the listeners and closePopUp read them,
     * so none may be used before that call.
     */
    private EditText mOrderSize;
    private Button mButtonNext;
    private RelativeLayout mButtonNextLayout;

    /**
     * Optional hint for the entry field; when the button is pressed on an empty field the hint
     * text is copied into the field and becomes the submitted amount.
     */
    private String mHint;
    /**
     * Stored only to be passed unchanged to WSFragmentActivity.confirmOrder.
     */
    private String mOrderDate, mStartTime, mEndTime;

    private WsApi mSDK;

    /**
     * Order mode: no callback is set, so the button later goes through closePopUp and confirms the
     * order.
     */
    public static OrderSizePopup newInstance(WSBaseActivity activity, View anchorView, Content content, String orderDate, String startTime, String endTime) {
        final OrderSizePopup popup = new OrderSizePopup();

        popup.setActivity(activity);
        popup.setAnchorView(anchorView);
        popup.setContent(content);
        popup.setOrderDate(orderDate);
        popup.setStartTime(startTime);
        popup.setEndTime(endTime);

        return popup;
    }

    /**
     * Amount mode: no content or order times are set, and the non-null callback makes the button
     * read save and return the amount instead of confirming an order.
     */
    public static OrderSizePopup newInstance(WSBaseActivity activity, View anchorView, String hint, AmountCallback callback) {
        final OrderSizePopup popup = new OrderSizePopup();

        popup.setActivity(activity);
        popup.setAnchorView(anchorView);
        popup.setCallback(callback);
        popup.setHint(hint);

        return popup;
    }

    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                if (mOrderSize.isEnabled()) {
                    if (mOrderSize.isFocusable()) {
                        // Posting defers the keyboard request to a later pass of the UI thread's
                        // queue, after the focus change itself has been handled.
                        mOrderSize.post(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showSoftKeyboard(mActivity, mOrderSize);
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * Close window popup.
     */
    private void closePopUp() {
        AppUtils.hideSoftKeyboard(mActivity, mOrderSize);

        // Reached only from the button after validation; with the first factory no hint is set, so
        // the field can still be empty here and is filled with the default order amount before it
        // is sent.
        if (mOrderSize.getText().toString().isEmpty()) {
            mOrderSize.setText(mActivity.getResources().getString(R.string.default_order_amount));
        }

        startClosingAnimation();

        // Amount text of exactly 0 finishes the activity without confirming; any other text is
        // passed as the order size along with the stored date and times.
        if (mOrderSize.getText().toString().equals("0")) {
            mActivity.finish();
        } else {
            WSFragmentActivity.confirmOrder(mActivity, mContent, mOrderSize.getText().toString(), mOrderDate, mStartTime, mEndTime);
        }

        // Close the hosting activity
        mActivity.finish();
    }

    /**
     * Create and initialise popup window
     */
    @Override
    public void createPopUpWindow() {
        // Steps run in order (inflate, bind views, build the window, animate, wire listeners, then
        // show) because startOpeningAnimation and initUI both dereference the views bound here.
        LayoutInflater layoutInflater
                = (LayoutInflater) mActivity.getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPopupView = layoutInflater.inflate(R.layout.order_size_popup, null);

        mOrderSize = mPopupView.findViewById(R.id.order_amount);
        mButtonNext = mPopupView.findViewById(R.id.button_next);
        mButtonNextLayout = mPopupView.findViewById(R.id.button_next_layout);

        mPopupWindow = new PopupWindow(
                mPopupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setContentView(mPopupView);
        mPopupWindow.setFocusable(true);
        mPopupWindow.update();
        mPopupWindow.setAnimationStyle(R.style.PopupAnimation);

        startOpeningAnimation();
        initUI();

        // Showing is posted to the anchor view so it runs from the UI thread's queue once the
        // anchor is attached, because showAtLocation needs the anchor's window.
        mView.post(new Runnable() {
            @Override
            public void run() {
                mPopupWindow.showAtLocation(
                        mView, // Location to display popup window
                        Gravity.CENTER, // Exact position of layout to display popup
                        0, // X offset
                        0 // Y offset
                );
            }
        });
    }

    /**
     * To initialise UI elements
     */
    private void initUI() {
        // Any exception during wiring is printed and the rest of the wiring is skipped, while the
        // window is still shown by the post above.
        try {
            mOrderSize.setOnFocusChangeListener(mOnFocusChangeListener);
            mOrderSize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.showSoftKeyboard(mActivity, mOrderSize);
                }
            });

            if (mHint != null) {
                mOrderSize.setHint(mHint);
            }

            Drawable backgroundDrawable = mActivity.getResources().getDrawable(R.drawable.button_background_dark);
            mButtonNextLayout.setBackground(backgroundDrawable);
            mButtonNext.setBackgroundColor(Color.TRANSPARENT);

            if (mCallback != null) {
                mButtonNext.setText(mActivity.getString(R.string.save));
            }

            mButtonNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty text counts as 1 and copies the hint into the field; otherwise the
                    // text is parsed, so 12 gives 12 and abc sets parsed to false. Invalid or
                    // unparsable amounts show a toast and clear the field, leaving the popup open.
                    int orderAmount = 1;
                    boolean parsed = true;
                    if (!mOrderSize.getText().toString().isEmpty()) {
                        try {
                            orderAmount = Integer.parseInt(mOrderSize.getText().toString());
                        } catch (NumberFormatException e) {
                            parsed = false;
                        }
                    } else
                        mOrderSize.setText(mOrderSize.getHint());

                    if (parsed && Order.isInputValid(orderAmount)) {
                        if (mCallback != null) {
                            // The callback receives the field text, not the parsed number.
                            mCallback.getAmount(mOrderSize.getText().toString());
                            mPopupWindow.dismiss();
                        } else {
                            closePopUp();
                        }
                    } else {
                        ToastUtils.showToast(
                                mActivity,
                                AppUtils.getPoliteText(mActivity,
                                        R.string.polite_enter_valid_order_size,
                                        R.string.enter_valid_order_size)
                        );

                        // Clear entered text
                        mOrderSize.setText("");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set hint text for order size editbox
     * @param hint hint value
     */
    public void setHint(String hint) {
        mHint = hint;
    }

    /**
     * Set order date
     * @param date order date
     */
    public void setOrderDate(String date) {
        mOrderDate = date;
    }

    /**
     * Set order start time
     * @param time start time
     */
    public void setStartTime(String time) {
        mStartTime = time;
    }

    /**
     * Set order end time
     * @param time end time
     */
    public void setEndTime(String time) {
        mEndTime = time;
    }
}
