/*
 * Hosts either the profile screen or one of three name-edit screens, chosen by the integer "type"
 * extra. Each launch helper uses the same constant as both the type and the request code, and
 * starts the screen for a result with a slide-in animation. In onCreate the action bar is hidden
 * for the edit types, or when the settings hide the navigation bar. The chosen fragment is then
 * placed in profile_frame_layout. An UpdateScheduler starts at creation, restarts on every user
 * interaction and stops on destroy, and its callback closes the activity. Image-crop and edit
 * results are passed on to a ProfileFragment when one is shown.
 */
package com.ixlelio.wsutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.update.UpdateScheduler;
import com.ixlelio.gntutils.widgets.GNTToolbar;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.billing.BillingResult;
import com.ixlelio.wsutils.login.ProfileFragment;
import com.ixlelio.wsutils.login.UpdateUserFragment;
import com.theartofdev.edmodo.cropper.CropImage;

public class WSProfileActivity extends WSBaseActivity {

    /*REQUESTS*/
    public static final int PROFILE = 1;
    /**
     * These values are both the "type" extra and the request code, so edit results arriving in
     * onActivityResult can be matched against them.
     */
    public static final int EDIT_FIRST_NAME = 2;
    public static final int EDIT_LAST_NAME = 3;
    public static final int EDIT_SCREEN_NAME = 4;
    private static final String TAG = WSProfileActivity.class.getName();
    private BaseFragment mFragment;
    private FragmentManager mFragmentManager;
    private int mType;
    private DefaultSettings mSettings;
    private UpdateScheduler mUpdateTask;

    public static void launchProfile(AppCompatActivity context) {
        Intent intent = new Intent(context, WSProfileActivity.class);
        intent.putExtra("type", PROFILE);
        context.startActivityForResult(intent, PROFILE);
        context.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchEditFirstName(AppCompatActivity context) {
        Intent intent = new Intent(context, WSProfileActivity.class);
        intent.putExtra("type", EDIT_FIRST_NAME);
        context.startActivityForResult(intent, EDIT_FIRST_NAME);
        context.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchEditLastName(AppCompatActivity context) {
        Intent intent = new Intent(context, WSProfileActivity.class);
        intent.putExtra("type", EDIT_LAST_NAME);
        context.startActivityForResult(intent, EDIT_LAST_NAME);
        context.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchEditScreenName(AppCompatActivity context) {
        Intent intent = new Intent(context, WSProfileActivity.class);
        intent.putExtra("type", EDIT_SCREEN_NAME);
        context.startActivityForResult(intent, EDIT_SCREEN_NAME);
        context.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * Stops the scheduler and then finishes the activity, whatever the value of isRestarting.
     */
    private UpdateScheduler.UpdateCallback mUpdateCallback = new UpdateScheduler.UpdateCallback() {
        @Override
        public void onUpdate(boolean isRestarting) {
            if (mUpdateTask != null) {
                mUpdateTask.stopUpdateTask();
            }
            WSProfileActivity.this.finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In kiosk mode the window keeps the screen on and dismisses the keyguard.
        if (getResources().getBoolean(R.bool.kiosk_mode)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        this.mActivity = this;
        setContentView(R.layout.profile_activity);

        /* Get Stored Data */
        this.mSettings = DefaultSettings.getInstance();

        /* Setup Toolbar */
        GNTToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.mAppBarLayout = findViewById(R.id.app_bar_layout);
        this.mAppBarTitle = findViewById(R.id.title);
        this.mAppBarTitle.setText("");
        ThemeUtils.setAppBarTitleColor(mAppBarTitle);
        toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_back, null));
        ThemeUtils.setAppBarIconColor(toolbar);
        toolbar.setNavigationOnClickListener(NavigationOnClickListener -> {
            onBackPressed();
        });

        View frameLayout = findViewById(R.id.profile_frame_layout);
        /* Set margin */
        ThemeUtils.isStatusBarHidden(this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
        try {
            // Reading the nested settings can throw. The exception is caught, and the frame then
            // keeps its original top margin and the app bar keeps its default colour.
            if (this.mSettings.getSettings().getStyle().getAppearance().isNavigation_bar_hidden()) {
                toolbar.setVisibility(View.GONE); // Hide toolbar
                mAppBarLayout.setVisibility(View.GONE);
                params.topMargin = 0; // Set user profile in a the top
                frameLayout.setLayoutParams(params);
            } else {
                mAppBarLayout.setBackgroundColor(ThemeUtils.getAppBarBackgroundColors());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.Black));
        }

        /* Get Intent Data */
        if (getIntent() != null) {
            // A missing or unknown type leaves mFragment null. No fragment is then added and the
            // frame stays empty.
            this.mType = getIntent().getIntExtra("type", -1);
            switch (this.mType) {
                case PROFILE:
                    this.mAppBarTitle.setText(getResources().getString(R.string.profile_settings));
                    this.mFragment = ProfileFragment.newInstance();
                    break;
                case EDIT_FIRST_NAME:
                    hideActionbar(frameLayout, toolbar, params);
                    this.mFragment = UpdateUserFragment.newInstance(UpdateUserFragment.TYPE_FIRST_NAME);
                    break;
                case EDIT_LAST_NAME:
                    hideActionbar(frameLayout, toolbar, params);
                    this.mFragment = UpdateUserFragment.newInstance(UpdateUserFragment.TYPE_LAST_NAME);
                    break;
                case EDIT_SCREEN_NAME:
                    hideActionbar(frameLayout, toolbar, params);
                    this.mFragment = UpdateUserFragment.newInstance(UpdateUserFragment.TYPE_SCREEN_NAME);
                    break;
            }
        }

        if (this.mFragment != null) {
            this.mFragmentManager = getSupportFragmentManager();
            this.mFragmentManager.beginTransaction().replace(R.id.profile_frame_layout, this.mFragment).commit();
        }
        
        // Started after the fragment transaction. onUserInteraction replaces this scheduler each
        // time the user touches the screen.
        mUpdateTask = new UpdateScheduler(mActivity, mUpdateCallback);
        mUpdateTask.startUpdateTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mUpdateTask != null) {
            mUpdateTask.stopUpdateTask();
        }
    }

    /**
     * Collapses the toolbar and app bar and moves the fragment to the top, the same as the
     * hidden-navigation branch in onCreate.
     */
    private void hideActionbar(View frameLayout, Toolbar toolbar, RelativeLayout.LayoutParams params) {
        try {
            toolbar.setVisibility(View.GONE); // Hide toolbar
            mAppBarLayout.setVisibility(View.GONE);
            params.topMargin = 0; // Set user profile in a the top
            frameLayout.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {

    }

    @Override
    public void onFragmentActionCallback(int action, String tag, Object object) {
        Intent intent = new Intent();
        // Only ACTION_UPDATE sets a result, using that action as the result code with an empty
        // intent. The activity does not close here.
        switch (action) {
            case WSBaseActivity.ACTION_UPDATE:
                setResult(WSBaseActivity.ACTION_UPDATE, intent);
                break;
        }
    }

    /**
     * Successful results for request 203 or an edit request, and the cropper's error result (204), are
     * passed on only when a ProfileFragment is the fragment currently shown. Other such results are
     * dropped, and unsuccessful ones go to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK || resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE || requestCode == EDIT_FIRST_NAME || requestCode == EDIT_LAST_NAME || requestCode == EDIT_SCREEN_NAME) {
                // instanceof is false for a null lookup, so a result that arrives while no
                // ProfileFragment is shown is also dropped.
                if (getSupportFragmentManager().findFragmentById(R.id.profile_frame_layout) instanceof ProfileFragment) {
                    ProfileFragment fragment = (ProfileFragment) getSupportFragmentManager().findFragmentById(R.id.profile_frame_layout);
                    if (fragment != null) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        try {
            // Replaces the running scheduler with a fresh one. If mUpdateTask is null, the
            // NullPointerException is caught before a new scheduler is created, and none is
            // started.
            mUpdateTask.stopUpdateTask();
            mUpdateTask = null;
            mUpdateTask = new UpdateScheduler(mActivity, mUpdateCallback);
            mUpdateTask.startUpdateTask();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
