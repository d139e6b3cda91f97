/*
 * Collects a tag and ends the sequence flow. The app-bar button calls sendData, which writes the
 * typed tag onto the Sequence and sends it as JSON in a local broadcast. It then returns the same
 * intent as the activity result and closes the activity. The sequence and action come from
 * newInstance through setters. View setup, colour theming and toolbar handling follow the same
 * pattern as the screen-name step.
 */
package com.ixlelio.wsutils.sequence;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.gson.Gson;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.widgets.GNTToolbar;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Sequence;

public class SequenceTagFragment extends BaseSequenceFragment {
    private static final String TAG = "com.ixlelio.wsutils.i.c";

    private Sequence mSequence;
    private String mAction;
    private View mView;
    private DefaultSettings mSettings;
    private GNTToolbar mToolbar;
    /**
     * Read by sendData and assigned in onCreateView, so sendData relies on the view having been
     * created.
     */
    private EditText mTag;

    public SequenceTagFragment() {
    }

    public static SequenceTagFragment newInstance(Sequence sequence, String action) {
        SequenceTagFragment fragment = new SequenceTagFragment();
        fragment.setSequence(sequence);
        fragment.setAction(action);
        return fragment;
    }

    private void sendData() {
        // Without a context nothing is sent and the activity stays open.
        if (getContext() != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext());

            Intent intent = new Intent(SEQUENCE_OBSERVER);
            // The tag is written before serialising, so the JSON under "sequence" includes it; an
            // empty field gives an empty tag.
            mSequence.setTag(mTag.getText().toString());
            // Replaces the SEQUENCE_OBSERVER action given to the constructor, so the broadcast and
            // the result intent both carry mAction.
            intent.setAction(mAction);
            intent.putExtra("sequence", new Gson().toJson(mSequence));

            // The broadcast goes out even when mActivity is null. Only the result and finish
            // depend on it.
            broadcastManager.sendBroadcast(intent);
            if (mActivity != null) {
                // The same intent, JSON extra included, becomes the OK result for whoever started
                // the activity.
                mActivity.setResult(Activity.RESULT_OK, intent);
                mActivity.finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = DefaultSettings.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.sequence_tagging, container, false);
        try {
            View rootLayout = mView.findViewById(R.id.root_layout);
            View childLayout = mView.findViewById(R.id.child_layout);
            mTag = mView.findViewById(R.id.tag);
            mTag.requestFocus();

            TextView buttonNext = mView.findViewById(R.id.button_app_bar);
            buttonNext.setOnClickListener(view -> sendData());

            if (mSettings != null) {
                DefaultSettings.ColorScheme colorScheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
                DefaultSettings.AppColors colors = mSettings.getSettings().getStyle().getColors();
                // The hint colour applies to every scheme. LIGHT fills the field and layouts with
                // the primary colour and uses the icon text colour, WHITE only recolours text, and
                // any other scheme fills backgrounds but keeps the text colour.
                mTag.setHintTextColor(colors.getText_hint_color());
                if (colorScheme.equals(DefaultSettings.ColorScheme.LIGHT)) {
                    mTag.setBackgroundColor(colors.getPrimary_color());
                    rootLayout.setBackground(new ColorDrawable(colors.getPrimary_color()));
                    childLayout.setBackground(new ColorDrawable(colors.getPrimary_color()));
                    mTag.setTextColor(colors.getText_icons_color());
                } else if (colorScheme.equals(DefaultSettings.ColorScheme.WHITE)) {
                    mTag.setTextColor(colors.getPrimary_text_color());
                    mTag.setHintTextColor(colors.getText_hint_color());
                } else {
                    mTag.setBackgroundColor(colors.getPrimary_color());
                    rootLayout.setBackground(new ColorDrawable(colors.getPrimary_color()));
                    childLayout.setBackground(new ColorDrawable(colors.getPrimary_color()));
                }
            }
            // Skipped if theming throws. Any exception is printed and the view is returned as far
            // as it got.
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
        // Does nothing unless attached. The layout's toolbar becomes the action bar with its title
        // hidden, its elevation is set to zero on Lollipop and later, and it is drawn above its
        // siblings.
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
            mToolbar.bringToFront();
        }
    }
}
