/*
 * Collects a screen name as one step of a sequence flow. The user types into a themed field, and
 * the app-bar button stores the text on the Sequence, sets its type to the tag step and passes it
 * with the stored action to the host WSSequenceActivity. newInstance sets the sequence and action
 * through setters, so both must be in place before the button is pressed. onCreateView inflates
 * the layout, wires the watcher and button, applies the DefaultSettings colour scheme and installs
 * the layout's toolbar as the action bar.
 */
package com.ixlelio.wsutils.sequence;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.widgets.GNTToolbar;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSSequenceActivity;
import com.ixlelio.wsutils.objects.Sequence;

public class SequenceScreenNameFragment extends BaseSequenceFragment {
    private static final String TAG = "com.ixlelio.wsutils.i.a";

    /**
     * Handed on to addSequence. Its screen name and type are overwritten on each button press.
     */
    private Sequence mSequence;
    /**
     * Passed unchanged to addSequence with the sequence.
     */
    private String mAction;
    private View mView;
    private DefaultSettings mSettings;
    private GNTToolbar mToolbar;
    private TextView mButtonNext;

    public SequenceScreenNameFragment() {
    }

    public static SequenceScreenNameFragment newInstance(Sequence sequence, String action) {
        SequenceScreenNameFragment fragment = new SequenceScreenNameFragment();
        fragment.setSequence(sequence);
        fragment.setAction(action);
        return fragment;
    }

    /**
     * Attached to the name field in onCreateView.
     */
    private TextWatcher mScreeNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Do nothing here
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The toast shows when the text length reaches 30 or more characters.
            int result = s.length();
            // Fires on every change at or above the limit, so typing a 31st character or deleting
            // from 31 down to 30 each shows the toast again.
            if (result >= 30) {
                ToastUtils.showToast(mActivity, getString(R.string.max_length));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Do nothing here
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched here so onCreateView can theme the views. A null instance skips theming.
        mSettings = DefaultSettings.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.sequence_screenname, container, false);
        try {
            View rootLayout = mView.findViewById(R.id.root_layout);
            View childLayout = mView.findViewById(R.id.child_layout);
            final EditText screenName = mView.findViewById(R.id.screen_name);
            screenName.setHint(AppUtils.getPoliteText(getContext(), R.string.polite_enter_title_hint
                    , R.string.enter_title_hint));
            screenName.addTextChangedListener(mScreeNameWatcher);
            // Focus goes to the field so typing can start without a tap.
            screenName.requestFocus();

            mButtonNext = mView.findViewById(R.id.button_app_bar);
            mButtonNext.setOnClickListener(view -> {
                // Both branches give the field's current text, so an empty field stores "".
                String screenNameText = (screenName.getText().toString().isEmpty()) ? "" : screenName.getText().toString();
                mSequence.setScreenName(screenNameText);
                // The type is set to the tag step before the hand-off. The cast below needs the
                // host to be a WSSequenceActivity as well as the WSCentralControlActivity the base
                // class requires.
                mSequence.setType(WSSequenceActivity.TYPE_TAG);
                ((WSSequenceActivity) mActivity).addSequence(mSequence, mAction);
            });

            if (mSettings != null) {
                DefaultSettings.ColorScheme colorScheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
                DefaultSettings.AppColors colors = mSettings.getSettings().getStyle().getColors();
                // The hint colour is set for every scheme, and the branches below then choose the
                // background and text colour.
                screenName.setHintTextColor(colors.getText_hint_color());
                // LIGHT fills the field and both layouts with the primary colour and uses the icon
                // text colour. WHITE keeps the layout backgrounds and uses the primary text
                // colour. Any other scheme fills the backgrounds but keeps the text colour from
                // the layout.
                if (colorScheme.equals(DefaultSettings.ColorScheme.LIGHT)) {
                    screenName.setBackgroundColor(colors.getPrimary_color());
                    rootLayout.setBackground(new ColorDrawable(colors.getPrimary_color()));
                    childLayout.setBackground(new ColorDrawable(colors.getPrimary_color()));
                    screenName.setTextColor(colors.getText_icons_color());
                } else if (colorScheme.equals(DefaultSettings.ColorScheme.WHITE)) {
                    screenName.setTextColor(colors.getPrimary_text_color());
                    screenName.setHintTextColor(colors.getText_hint_color());
                } else {
                    screenName.setBackgroundColor(colors.getPrimary_color());
                    rootLayout.setBackground(new ColorDrawable(colors.getPrimary_color()));
                    childLayout.setBackground(new ColorDrawable(colors.getPrimary_color()));
                }
            }
            // Runs last, so it is skipped too if theming throws. Any exception is printed and the
            // partly set-up view is still returned.
            setToolBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mView;
    }

    public void setAction(String mAction) {
        this.mAction = mAction;
    }

    public void setSequence(Sequence mSequence) {
        this.mSequence = mSequence;
    }

    protected void setToolBar() {
        // Does nothing unless attached. The layout's toolbar replaces the activity's action bar,
        // its title is cleared and hidden, and on Lollipop and later its elevation is set to zero.
        if (isAdded()) {
            mToolbar = mView.findViewById(R.id.toolbar);
            mActivity.setSupportActionBar(mToolbar);
            ActionBar actionBar = mActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle("");
                actionBar.setDisplayShowTitleEnabled(false);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mToolbar.setElevation(0.f);
            }
            // Brought to the front so it draws above its siblings in the same parent.
            mToolbar.bringToFront();
        }
    }
}
