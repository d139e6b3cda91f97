/*
 * Hosts a sequence screen: it decodes a Sequence from a JSON intent extra and shows a fragment
 * chosen by the sequence type inside frame_layout. The toolbar is made transparent and disabled,
 * and the status bar is hidden. addSequence pushes further sequences on top with a back stack
 * entry, so back returns to the previous one. Fragments are held in a two-slot array: slot 0 for
 * the first one, slot 1 for the most recent pushed one.
 */
package com.ixlelio.wsutils;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.widgets.GNTAppBarLayout;
import com.ixlelio.gntutils.widgets.GNTToolbar;
import com.ixlelio.gntutils.widgets.LayerDrawableHelper;
import com.ixlelio.wsutils.base.WSCentralControlActivity;
import com.ixlelio.wsutils.objects.Sequence;
import com.ixlelio.wsutils.sequence.BaseSequenceFragment;
import com.ixlelio.wsutils.sequence.SequenceScreenNameFragment;
import com.ixlelio.wsutils.sequence.SequenceTagFragment;

public class WSSequenceActivity extends WSCentralControlActivity {

    /**
     * Also used as the index of the first fragment in mFragments.
     */
    public static final int RC_MEDIA_PLAYER = 0;
    public static final int TYPE_SCRENNNAME = 0;
    public static final int TYPE_TAG = 1;
    private static final String TAG = WSSequenceActivity.class.getCanonicalName();
    private FragmentManager mFragmentManager;
    private Sequence mSequence;
    private BaseSequenceFragment[] mFragments;
    private View mFrameView;
    protected GNTToolbar mToolBar;

    /**
     * The Sequence travels as Gson JSON under "sequence", which onCreate reads back. This overload
     * starts for a result with request code 0 and sets no action, so the fragment gets a null
     * action.
     */
    public static void initSequence(AppCompatActivity activity, Sequence sequence) {
        Intent intent = new Intent(activity, WSSequenceActivity.class);
        Gson gson = new Gson();
        intent.putExtra("sequence", gson.toJson(sequence));
        activity.startActivityForResult(intent, 0);

    }

    /**
     * Same JSON extra plus an action string, started without waiting for a result.
     */
    public static void initSequence(AppCompatActivity activity, Sequence sequence, String action) {
        Intent intent = new Intent(activity, WSSequenceActivity.class);
        Gson gson = new Gson();
        intent.putExtra("sequence", gson.toJson(sequence));
        intent.putExtra("action", action);
        activity.startActivity(intent);

    }

    private BaseSequenceFragment getSequenceFragment(String action) {

        BaseSequenceFragment fragment;
        // Type 0 gets the screen name fragment and type 1 the tag fragment; any other type gets a
        // bare BaseSequenceFragment that is given neither the sequence nor the action.
        switch (mSequence.getType()) {
            case TYPE_SCRENNNAME:
                fragment = SequenceScreenNameFragment.newInstance(mSequence, action);
                break;
            case TYPE_TAG:
                fragment = SequenceTagFragment.newInstance(mSequence, action);
                break;
            default:
                fragment = new BaseSequenceFragment();
                break;

        }
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sequence_activity);

        mToolBar = (GNTToolbar) findViewById(R.id.toolbar);
        setToolBar(mToolBar);
        mToolBar.setNavigationIcon(new LayerDrawableHelper(getBaseContext()).getLayerDrawable(R.drawable.icon_back));
        mAppBarLayout = (GNTAppBarLayout) findViewById(R.id.app_bar_layout);
        mFrameView = findViewById(R.id.frame_layout);
        // Needs mAppBarLayout, mToolBar and mFrameView, which are assigned above.
        hideActionBar();
        ThemeUtils.hideStatusBar(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        ThemeUtils.colorizeStatusBar(this);
        Intent intent = getIntent();
        String action = intent.getStringExtra("action");
        String json = intent.getStringExtra("sequence");
        Gson gson = new Gson();
        mSequence = gson.fromJson(json, Sequence.class);
        mFragments = new BaseSequenceFragment[2];
        mFragments[RC_MEDIA_PLAYER] = getSequenceFragment(action);
        mFragmentManager = getSupportFragmentManager();
        // On recreation the FragmentManager restores the earlier fragment by itself, and adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            mFragmentManager.beginTransaction().add(R.id.frame_layout, mFragments[RC_MEDIA_PLAYER]).commit();
        }

    }

    private void removeFrameLayoutMargin() {

        // The cast requires a RelativeLayout parent; if it fails, the exception lands in
        // hideActionBar's catch. A zero top margin lets the content start at the top, under the
        // transparent bar.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mFrameView.getLayoutParams();
        layoutParams.topMargin = 0;
        mFrameView.setLayoutParams(layoutParams);

    }

    private void hideActionBar() {

        try {
            mAppBarLayout.setBackgroundColor(Color.TRANSPARENT);
            mAppBarLayout.setClickable(false);
            mToolBar.setEnabled(false);
            removeFrameLayoutMargin();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the status bar again each time the screen comes back to the foreground, since
        // onCreate runs only once.
        ThemeUtils.hideStatusBar(this);
    }

    /**
     * Each call replaces mSequence and slot 1, so only the latest pushed fragment is referenced
     * here, while earlier ones stay in the FragmentManager back stack. Failures such as committing
     * after the state was saved are printed and the push is dropped.
     */
    public void addSequence(Sequence sequence, String action) {

        try {
            mSequence = sequence;
            mFragments[1] = getSequenceFragment(action);
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.add(R.id.frame_layout, mFragments[1]);
            transaction.addToBackStack(TAG);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
