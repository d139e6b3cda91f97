/*
 * An AppCompatEditText with a clear icon in the right compound-drawable slot, themed text and hint
 * colours, and a toast when the text reaches a length limit. updateUI runs in each constructor
 * outside the layout editor and installs the icon hidden at alpha 0. As a TextWatcher,
 * beforeTextChanged shows or hides the icon and raises the toast. As a touch listener, onTouch
 * clears the text when a touch is released over the icon. Both callbacks act only once the
 * instance is registered for them.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;

import com.ixlelio.gntutils.R;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.ToastUtils;

public class GNTLoginEditText extends AppCompatEditText implements TextWatcher, View.OnTouchListener {

    private static final String TAG = GNTLoginEditText.class.getCanonicalName();

    /**
     * The length at which beforeTextChanged shows the maximum-characters toast. The value only
     * drives the toast, and no input filter is set from it here.
     */
    private int mMaxLength = 1000;

    public GNTLoginEditText(Context context) {
        super(context);

        if (!isInEditMode()) {
            updateUI();
        }
    }

    public GNTLoginEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            updateUI();
        }
    }

    public GNTLoginEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            updateUI();
        }
    }

    /**
     * setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws nothing without bounds,
     * so the bounds are set to the intrinsic size. The MULTIPLY filter tints the icon with the
     * theme's text/icon colour. If theming fails, the error is printed and the icon is still
     * installed untinted.
     */
    private void setClearIcon() {
        Drawable clearIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_icon_clear, null);
        try {
            DefaultSettings defaultSettings = DefaultSettings.getInstance();
            if (defaultSettings != null) {
                DefaultSettings.Style style = defaultSettings.getSettings().getStyle();
                if (style != null && clearIcon != null) {
                    clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
                    clearIcon.setColorFilter(style.getColors().getText_icons_color(), PorterDuff.Mode.MULTIPLY);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Index 2 of getCompoundDrawables is the right slot, in the order left, top, right,
        // bottom. The icon starts fully transparent but still takes up its width. If the icon
        // resource is null, the slot is null and the resulting exception is printed.
        setCompoundDrawables(null, null, clearIcon, null);
        try {
            getCompoundDrawables()[2].setAlpha(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

        // The fourth parameter is the length of the text about to be inserted. With the default of
        // 1000, the toast appears when the text already holds exactly 1000 characters and the edit
        // would insert at least one more.
        if (String.valueOf(charSequence).length() == mMaxLength && count != 0) {
            ToastUtils.showToast(getContext(), this.getResources().getString(R.string.max_number_of_characters), Toast.LENGTH_SHORT);
        }
        // The icon becomes visible on any edit that inserts characters. It is hidden on an edit
        // that inserts none, such as a deletion, even if text remains.
        if (count > 0) {
            try {
                getCompoundDrawables()[2].setAlpha(255);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                getCompoundDrawables()[2].setAlpha(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Down and move events return false and go on to the EditText's own handling. Only the
        // release is checked.
        if (event.getAction() == MotionEvent.ACTION_UP) {

            if (getCompoundDrawables()[2] != null) {

                // The touch x, relative to this view, is compared with the icon's width measured
                // from the right edge. With a width of 600 and a 48-pixel icon, a release at x ≥
                // 552 clears the field. The test uses the icon bounds, so it applies whether the
                // icon is visible or not.
                if (event.getX() >= (getWidth() - getCompoundDrawables()[2].getBounds().width())) {

                    setText("");

                    try {
                        getCompoundDrawables()[2].setAlpha(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // performClick reports the consumed touch as a click for accessibility.
                    // Returning true stops the EditText from also handling the release.
                    v.performClick();
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Because the method is public, it can be called again to re-apply the icon and then the text
     * and hint colours from the current settings.
     */
    public void updateUI() {
        setClearIcon();
        ThemeUtils.setEditTextColor(this);
        ThemeUtils.setTextHintColor(getContext(), this);
    }

    /**
     * Only the toast threshold changes. A value the text never reaches means the toast never
     * shows.
     */
    public void setMaxLength(int maxLength) {
        mMaxLength = maxLength;
    }
}
