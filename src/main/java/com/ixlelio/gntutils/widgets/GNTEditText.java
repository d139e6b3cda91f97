/*
 * Extends AppCompatEditText with themed font, text colour, hint colour and a background chosen by
 * colour scheme, all applied in updateUI by every constructor outside the layout editor. It
 * registers itself as its own TextWatcher to show a toast when typing at the length limit. It also
 * reports back-key releases to an optional ImeBackListener. As an OnTouchListener, it clears the
 * text when the right compound drawable is tapped, but it does not register itself for touches, so
 * a caller must pass it to setOnTouchListener.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;

import com.ixlelio.gntutils.R;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.ToastUtils;

public class GNTEditText extends AppCompatEditText implements TextWatcher,
        View.OnTouchListener {

    private static final String TAG = GNTEditText.class.getName();

    public static final int TYPE_PRIMARY_TEXT = 0;
    public static final int TYPE_SECONDARY_TEXT = 1;
    public static final int TYPE_TEXT_AND_ICON = 2;
    public static final int TYPE_PRIMARY_COLOR = 3;
    public static final int TYPE_PRIMARY_LIGHT_COLOR = 4;
    public static final int TYPE_PRIMARY_DARK_COLOR = 5;
    public static final int TYPE_WHITE = 6;
    public static final int TYPE_BLACK = 7;
    public static final int TYPE_AD_PRIMARY_TEXT_COLOR = 8;
    public static final int TYPE_AD_SECONDARY_TEXT_COLOR = 9;
    public static final int TYPE_DEFAULT = -1;

    /**
     * Only read by beforeTextChanged to decide when to show the limit toast. setMaxLength changes
     * it but adds no input filter, so text can still grow past it.
     */
    private int mMaxLength = 1000;

    private ImeBackListener mKeyboardListener;

    public GNTEditText(Context context) {
        super(context);
        if (!isInEditMode()) {
            updateUI(0, null);
        }
    }

    public GNTEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            updateUI(0, attrs);
        }
    }

    public GNTEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            updateUI(defStyleAttr, attrs);
        }
    }

    /**
     * Set the background of the edittext
     */
    private void setBackground() {
        try {
            final DefaultSettings defaultSettings = DefaultSettings.getInstance();

            // If settings or style are missing, the platform default background stays in place.
            if (defaultSettings == null)
                return;

            final DefaultSettings.Style style = defaultSettings.getSettings().getStyle();

            if (style == null)
                return;

            // WHITE and LIGHT share the light-mode drawable; DARK and any other scheme get the
            // default one.
            if (style.getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE) || style.getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT)) {
                setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.edittext_background_whitemode, null));
            } else {
                setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.edittext_background, null));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateUI(int defStyleAttr, AttributeSet attrs) {

        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs,
                R.styleable.GNTEditText, 0, 0);

        // Falls back to the regular font type when the XML sets no textFontTypes.
        ThemeUtils.setFontType(this, a.getInt(R.styleable.GNTEditText_textFontTypes, GNTTextView.FONT_TYPE_REGULAR), attrs);
        a.recycle();

        ThemeUtils.setTitleTextColor(this);

        ThemeUtils.setTextHintColor(getContext(), this);

        setBackground();

        addTextChangedListener(this);
    }

    public void setOnKeyBoardListener(ImeBackListener listener) {
        this.mKeyboardListener = listener;
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int count) {
        // The fourth parameter is the number of characters about to be inserted. With the limit at
        // 1000 and the text exactly 1000 long, typing one character gives count 1 and shows the
        // toast, while a backspace gives count 0 and does not.
        if (String.valueOf(arg0).length() == mMaxLength && count != 0) {
            ToastUtils.showToast(getContext(), getResources().getString(R.string.max_number_of_characters), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Checking ACTION_UP makes one back press notify the listener once, not on both down and
        // up.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            if (mKeyboardListener != null) {
                mKeyboardListener.onImeBack(this, this.getText().toString());
            }
        }
        // The superclass call still runs, so the usual back handling, such as hiding the keyboard,
        // is not blocked.
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Index 2 of the compound drawables is the right-hand one. A release whose view-relative X
        // lies within the drawable's width of the view's right edge counts as a tap on it.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            if (event.getX() >= (getWidth() - getCompoundDrawables()[2].getBounds().width())) {
                // Clearing the text runs the TextWatcher callbacks, just as typing would.
                setText("");

                try {
                    // This hides the clear icon by making it fully transparent; nothing here sets
                    // the alpha back.
                    getCompoundDrawables()[2].setAlpha(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Calling performClick keeps accessibility click handling working, and returning
                // true consumes the release.
                v.performClick();
                return true;
            }
        }
        return false;
    }

    public void setMaxLength(int maxLength) {
        mMaxLength = maxLength;
    }

    /**
     * Callback fired on a back-key release while the keyboard has focus, with the field and its
     * current text.
     */
    public interface ImeBackListener {
        void onImeBack(GNTEditText ctrl, String text);
    }

}
