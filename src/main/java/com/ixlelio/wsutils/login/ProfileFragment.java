/*
 * Shows and edits the signed-in user's profile: names, profile image, device and app details, and
 * two switches for push-notification and email status. onCreateView binds the views, restores both
 * switches from SharedPreferences, wires the click handlers and calls setUser, which loads the
 * user asynchronously and can then overwrite both switches with server values through
 * setPushKeyState. Each image, delete or switch action first goes through
 * SessionManager.isSessionActiveAndTokenRefreshed and only does its work when the session is
 * active. Name edits open WSProfileActivity, and their results return through onActivityResult to
 * updateUserNames. The fragment's state lives in mMe, the two switches and the package-scoped
 * preference keys, which the static read and save helpers share.
 */
package com.ixlelio.wsutils.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.core.app.NotificationManagerCompat;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DialogFactory;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.camera.crop.ImageCropper;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSProfileActivity;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.base.WSWorldShaking;
import com.ixlelio.wsutils.objects.User;
import com.ixlelio.wsutils.session.SessionManager;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends BaseFragment {

    private static final String TAG = "com.ixlelio.wsutils.login.d";
    /**
     * Preference key prefixes; the package name is appended to each, so with package "a.b" the
     * notification key is "ws_notification_state_a.b" in the preferences file named "a.b".
     */
    private static final String KEY_STATE_NOTIFICATIONS = "ws_notification_state_";
    private static final String KEY_STATE_EMAIL = "ws_email_state_";
    private ImageView mUserImage;
    private View mView;
    private TextView mScreenName;
    private TextView mFirstName;
    private TextView mLastName;
    private TextView mManufacturer;
    private TextView mModel;
    private TextView mAndroidVersion;
    private TextView mAppVersion;
    private LinearLayout mButtonUserImage;
    private LinearLayout mButtonScreeName;
    private LinearLayout mButtonFirstName;
    private LinearLayout mButtonLastName;
    private LinearLayout mButtonDelete;
    private LinearLayout mButtonUpdate;
    private Switch mNotificationSwitch;
    private Switch mEmailSwitch;
    /**
     * User on display, set by setUser or updateUserNames; it can stay null when both the server
     * and the local lookup give nothing, and then an empty email is sent and looked up.
     */
    private User mMe;
    /**
     * Last results parsed by setPushKeyState; each keeps its previous value when the token or
     * email is empty.
     */
    private boolean isPushKeyEnabled = false;
    private boolean isEmailEnabled = false;

    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so this
     * one must stay.
     */
    public ProfileFragment() {
    }

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    /**
     * Starts the square crop flow only when the session is active and its token refreshed; an
     * inactive session or no connection does nothing.
     */
    private View.OnClickListener mOnClickImageListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SessionManager sessionManager = SessionManager.getInstance();
            if (sessionManager != null) {
                sessionManager.isSessionActiveAndTokenRefreshed(new SessionManager.ConnectionListener() {
                    @Override
                    public void isActive() {
                        ImageCropper.cropSquareImage(mActivity);
                    }

                    @Override
                    public void isNotActive() {

                    }

                    @Override
                    public void noConnection() {

                    }
                });
            }
        }
    };

    /**
     * Shows the delete confirmation only after the session check passes; the other outcomes are
     * ignored.
     */
    private View.OnClickListener mOnClickDeleteListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SessionManager sessionManager = SessionManager.getInstance();
            if (sessionManager != null) {
                sessionManager.isSessionActiveAndTokenRefreshed(new SessionManager.ConnectionListener() {
                    @Override
                    public void isActive() {
                        showDeleteDialog();
                    }

                    @Override
                    public void isNotActive() {

                    }

                    @Override
                    public void noConnection() {

                    }
                });
            }
        }
    };
    /**
     * A Switch toggles itself before its click listener runs, so inside this listener isChecked()
     * already holds the new value the user asked for.
     */
    private View.OnClickListener mOnNotificationClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            final SessionManager sessionManager = SessionManager.getInstance();
            if (sessionManager != null) {
                sessionManager.isSessionActiveAndTokenRefreshed(new SessionManager.ConnectionListener() {
                    @Override
                    public void isActive() {
                        handleNotificationSwitch();
                    }

                    // Flipping the switch here restores the value it had before the tap, because
                    // the request is never sent.
                    @Override
                    public void isNotActive() {
                        // Revert state
                        boolean isChecked = mNotificationSwitch.isChecked();
                        mNotificationSwitch.setChecked(! isChecked);
                    }

                    @Override
                    public void noConnection() {
                        // Revert state
                        boolean isChecked = mNotificationSwitch.isChecked();
                        mNotificationSwitch.setChecked(! isChecked);
                    }
                });
            }


        }
    };
    /**
     * Same flow as the notification switch, except it goes to handleEmailSwitch, which has no
     * system-settings branch.
     */
    private View.OnClickListener mOnEmailClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            final SessionManager sessionManager = SessionManager.getInstance();
            if (sessionManager != null) {
                sessionManager.isSessionActiveAndTokenRefreshed(new SessionManager.ConnectionListener() {
                    @Override
                    public void isActive() {
                        handleEmailSwitch();
                    }

                    @Override
                    public void isNotActive() {
                        // Revert state
                        boolean isChecked = mEmailSwitch.isChecked();
                        mEmailSwitch.setChecked(! isChecked);
                    }

                    @Override
                    public void noConnection() {
                        // Revert state
                        boolean isChecked = mEmailSwitch.isChecked();
                        mEmailSwitch.setChecked(! isChecked);
                    }
                });
            }

        }
    };

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Both name-edit codes fall through to the screen-name case, so all three reload names;
        // resultCode is not checked, so a cancelled edit also reloads them.
        switch (requestCode) {
            case WSProfileActivity.EDIT_FIRST_NAME:
                // No break!
            case WSProfileActivity.EDIT_LAST_NAME:
            case WSProfileActivity.EDIT_SCREEN_NAME:
                updateUserNames();
                break;
            // Crop results come back under the cropper library's own request code.
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                handleCroppedImage(resultCode, data);
                break;
            default:
                // Any other request code goes to BaseFragment.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * On RESULT_OK the cropped file is uploaded through User.setUser with empty params; on
     * CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE the crop error message is toasted. Any other result
     * code, such as a cancel, does nothing.
     */
    protected void handleCroppedImage(final int resultCode, final Intent data) {

        final CropImageView.CropResult result = com.theartofdev.edmodo.cropper.CropImage.getActivityResult(data);
        if (resultCode == Activity.RESULT_OK) {
            // Get selected image res
            final Uri resultUri = result.getUri();

            // Request service and mUserImage
            ArrayMap<String, String> params = new ArrayMap<>();
            // With no Uri or no path, nothing is uploaded and no message is shown.
            if (resultUri != null && resultUri.getPath() != null) {
                File file = new File(resultUri.getPath());
                User.setUser(mActivity, file, params, new RequestManager.SimpleCallback<User>() {
                    @Override
                    public void onError(final Throwable t) {
                        if (mActivity != null) {
                            // On upload failure the image view is reset to the placeholder, so it
                            // does not show the old or cropped picture.
                            Picasso.get().load(R.drawable.user_placeholder_small).into(mUserImage, null);
                            ToastUtils.showToast(mActivity, mActivity.getResources().getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onSuccess(final User user) {

                        // Check result
                        if (mActivity != null) {
                            // A success whose user has a null or empty profile image URL is
                            // handled as an error.
                            if (user.getProfileImage() != null && ! user.getProfileImage().isEmpty()) {
                                // Setup new mUserImage
                                Picasso.get().load(user.getProfileImage()).into(mUserImage, null);
                                // Passes the new user to the activity under ACTION_UPDATE so it
                                // can refresh its own copy.
                                mActivity.onFragmentActionCallback(WSBaseActivity.ACTION_UPDATE, "", user);
                            } else {
                                ToastUtils.showToast(mActivity, mActivity.getResources().getString(R.string.other_error));
                            }
                        }


                    }
                });
            }

        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            // Result error
            final Exception error = result.getError();
            // Callbacks can arrive after the fragment detaches, hence the null check before
            // toasting.
            if (mActivity != null) {
                ToastUtils.showToast(mActivity, error.getMessage());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment container adds the returned view itself.
        mView = inflater.inflate(R.layout.fragment_profile, container, false);
        // Any exception while binding is only printed, and the partly wired view is still
        // returned.
        try {
            mButtonUserImage = (LinearLayout) mView.findViewById(R.id.button_user_image);
            mUserImage = (ImageView) mView.findViewById(R.id.user_image);
            mButtonScreeName = (LinearLayout) mView.findViewById(R.id.button_screen_name);
            mScreenName = (TextView) mView.findViewById(R.id.user_screen_name);
            mButtonFirstName = (LinearLayout) mView.findViewById(R.id.button_first_name);
            mFirstName = (TextView) mView.findViewById(R.id.user_first_name);
            mButtonLastName = (LinearLayout) mView.findViewById(R.id.button_last_name);
            mLastName = (TextView) mView.findViewById(R.id.user_last_name);
            mButtonDelete = (LinearLayout) mView.findViewById(R.id.button_delete);
            mNotificationSwitch = (Switch) mView.findViewById(R.id.switch_notification);
            mNotificationSwitch.setOnClickListener(mOnNotificationClickListener);
            // Until the server answers, the switches show the last locally saved state, false when
            // nothing is saved yet.
            mNotificationSwitch.setChecked(readNotificationState(getContext()));
            mEmailSwitch = (Switch) mView.findViewById(R.id.switch_email);
            mEmailSwitch.setOnClickListener(mOnEmailClickListener);
            mEmailSwitch.setChecked(readEmailState(getContext()));
            // Device details come from android.os.Build and do not depend on the user.
            mManufacturer  = (TextView)  mView.findViewById(R.id.device);
            mManufacturer.setText(Build.MANUFACTURER);
            mModel = (TextView)  mView.findViewById(R.id.model);
            mModel.setText(Build.MODEL);
            mAndroidVersion = (TextView)  mView.findViewById(R.id.android_version);
            mAndroidVersion.setText(Build.VERSION.RELEASE);
            mAppVersion  = (TextView)  mView.findViewById(R.id.app_version);
            mAppVersion.setText(AppUtils.getVersionName(getContext()));
            mButtonUpdate = (LinearLayout) mView.findViewById(R.id.button_update);
            mButtonUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateApp();
                }
            });


            // Each name row opens its edit screen; the result returns under the matching EDIT_*
            // request code.
            mButtonFirstName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WSProfileActivity.launchEditFirstName(mActivity);
                }
            });

            mButtonLastName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WSProfileActivity.launchEditLastName(mActivity);
                }
            });

            mButtonScreeName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WSProfileActivity.launchEditScreenName(mActivity);
                }
            });

            // The delete row is tinted with the error red and the other rows white; pressed and
            // selected states share one drawable for all rows.
            setButtonBackground(mButtonDelete,
                    androidx.core.content.res.ResourcesCompat.getColor(getResources(), R.color.red_error_color, null));
            setButtonBackground(mButtonFirstName, Color.WHITE);
            setButtonBackground(mButtonLastName, Color.WHITE);
            setButtonBackground(mButtonScreeName, Color.WHITE);
            setButtonBackground(mButtonUpdate, Color.WHITE);
            setButtonBackground(mButtonUserImage, Color.WHITE);

            // Set listeners
            mButtonDelete.setOnClickListener(mOnClickDeleteListener);
            mButtonUserImage.setOnClickListener(mOnClickImageListener);

            // Check user
            setUser();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mView;
    }

    /**
     * Reads the system-level notification permission for the app; a missing context or any
     * exception yields false.
     */
    private boolean areNotificationsEnabled(){

        try {
            return getContext() != null && NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Clears the session and restarts at WSWorldShaking with NEW_TASK, CLEAR_TOP and CLEAR_TASK,
     * so back navigation cannot return to this profile. Nothing happens if the session manager or
     * activity is null.
     */
    private void clearUser() {

        SessionManager sessionManager =  SessionManager.getInstance();
        if( sessionManager != null && mActivity != null){
            sessionManager.clearSession();

            Intent intent = new Intent(mActivity, WSWorldShaking.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mActivity.startActivity(intent);
            mActivity.finish();
        }
    }

    /**
     * Sends the delete request with empty params. Success shows a long toast and logs the user out
     * through clearUser; an error is only printed, so the user stays signed in with no message.
     */
    private void deleteUser() {

        if (getContext() != null) {
            ArrayMap<String, String> params = new ArrayMap<>();
            User.deleteUser(getContext(), params, new RequestManager.SimpleCallback<String>() {
                @Override
                public void onSuccess(final String response) {

                    ToastUtils.showToast(getContext(),
                            AppUtils.getPoliteText(getContext(), R.string.polite_account_deleted, R.string.account_deleted),
                            Toast.LENGTH_LONG);
                    clearUser();

                }

                @Override
                public void onError(final Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }

    /**
     * Sends the user's email and the new switch value through User.putPushKeyStatus. On success
     * the "status" field of the JSON reply sets both the switch and the saved email state, so the
     * server has the last word; for example, reply {"status":false} after switching on shows off
     * and saves false. On a network error the switch is flipped back.
     */
    private void handleEmailSwitch() {
        ArrayMap<String, String> params = new ArrayMap<>();

        String email = "";
        if( mMe != null) email = mMe.getEmail();
        // Captured before the request so onError can invert exactly the value that was sent.
        final boolean isSelected = mEmailSwitch.isChecked();
        User.putPushKeyStatus(getContext(), email, isSelected, params, new RequestManager.VolleyCallback<String>() {
            @Override
            public void onError(final VolleyError error) {
                // Revert state
                mEmailSwitch.setChecked(! isSelected);
            }

            @Override
            public void onSuccess(final String response) {

                try {
                    JSONObject statusMappings = new JSONObject(response);
                    // A missing or non-boolean "status" throws JSONException; then the switch
                    // keeps the user's value, nothing is saved, and a toast appears.
                    final boolean isOn = statusMappings.getBoolean("status");
                    mEmailSwitch.setChecked(isOn);
                    saveEmailState(getContext(), isOn);

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (getContext() != null) {
                        ToastUtils.showToast(getContext(), R.string.other_error, Toast.LENGTH_LONG);
                    }
                }
            }
        });
    }

    /**
     * If the system allows notifications, the FCM token stored under "fcm_token" in the default
     * preferences ("" when absent) is sent with the new switch value, and the reply is handled as
     * for email. Otherwise the switch is forced off and the main system settings screen is opened
     * so the user can allow notifications.
     */
    private void handleNotificationSwitch() {

        if (areNotificationsEnabled()) {

            ArrayMap<String, String> params = new ArrayMap<>();

            String token = AppUtils.getDefaultSharedPreferences(getContext()).getString("fcm_token","");
            final boolean isSelected = mNotificationSwitch.isChecked();
            User.putPushKeyStatus(getContext(), token, isSelected, params, new RequestManager.VolleyCallback<String>() {
                @Override
                public void onError(final VolleyError error) {
                    // Revert state
                    mNotificationSwitch.setChecked(! isSelected);
                }

                @Override
                public void onSuccess(final String response) {

                    try {
                        JSONObject statusMappings = new JSONObject(response);
                        final boolean isOn = statusMappings.getBoolean("status");
                        mNotificationSwitch.setChecked(isOn);
                        saveNotificationState(getContext(), isOn);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (getContext() != null) {
                            ToastUtils.showToast(getContext(), R.string.other_error, Toast.LENGTH_LONG);
                        }
                    }
                }
            });

        } else {
            // Disabled status
            // Revert state
            mNotificationSwitch.setChecked(false);
            // Launch settings
            final Intent intent = new Intent(Settings.ACTION_SETTINGS);
            mActivity.startActivity(intent);
        }
    }

    /**
     * Fetches the server statuses for both keys. An error turns both switches off but leaves the
     * saved preferences unchanged; a success goes to setPushKeyState.
     */
    private void isPushKeyEnabled() {
        try {
            User.getPushKeyStatuses(getContext(), new ArrayMap<String, String>(), new RequestManager.VolleyCallback<String>() {
                @Override
                public void onError(final VolleyError error) {
                    mNotificationSwitch.setChecked(false);
                    mEmailSwitch.setChecked(false);

                }

                @Override
                public void onSuccess(final String response) {

                    setPushKeyState(response);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false for a null context or a key that has never been saved.
     */
    public static boolean readNotificationState(final Context context) {

        boolean result = false;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            result = preferences.getBoolean(KEY_STATE_NOTIFICATIONS + context.getPackageName(), false);
        }

        return result;
    }

    public static boolean readEmailState(final Context context) {

        boolean result = false;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            result = preferences.getBoolean(KEY_STATE_EMAIL + context.getPackageName(), false);
        }

        return result;
    }

    /**
     * apply() writes in the background; a null context skips the write silently.
     */
    public static void saveNotificationState(final Context context, final boolean isOnOff) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            // Save preference
            preferences.edit().putBoolean(KEY_STATE_NOTIFICATIONS + context.getPackageName(), isOnOff).apply();
        }
    }

    public static void saveEmailState(final Context context, final boolean isOnOff) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            // Save preference
            preferences.edit().putBoolean(KEY_STATE_EMAIL + context.getPackageName(), isOnOff).apply();
        }
    }

    /**
     * Builds a StateListDrawable in which selected and pressed rows use profile_background_pressed
     * and enabled rows use profile_background tinted with backgroundColor. The first matching
     * state wins, so the pressed and selected entries must come before the enabled one, or a
     * pressed enabled row would keep its normal color.
     */
    private void setButtonBackground(final View button, final int backgroundColor) {

        try {
            // Set background
            GradientDrawable resource =
                    (GradientDrawable) androidx.core.content.res.ResourcesCompat.getDrawable(getResources(),
                            R.drawable.profile_background, null);
            if (resource != null) {
                // mutate() gives this row its own drawable state, so setColor does not tint other
                // rows that load the same resource.
                resource = (GradientDrawable) resource.mutate();
                resource.setColor(backgroundColor);
            }

            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[]{android.R.attr.state_selected},
                    androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.profile_background_pressed, null));
            drawable.addState(new int[]{android.R.attr.state_pressed},
                    androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.profile_background_pressed, null));
            drawable.addState(new int[]{android.R.attr.state_enabled}, resource);
            button.setBackground(drawable);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply is a JSON object whose keys are the FCM token and the email, with boolean values.
     * For example, with token "t1", email "e1" and reply {"t1":true}, notifications become true,
     * while the email lookup throws JSONException and email becomes false. Both results are shown
     * on the switches and saved.
     */
    private void setPushKeyState(String response){

        try {
            // Check notification
            JSONObject statusMappings = new JSONObject(response);
            String token = AppUtils.getDefaultSharedPreferences(getContext()).getString("fcm_token","");

            // The loop body reads the same token key on each pass, so the outcome equals a single
            // getBoolean(token); it runs at least once, even for an empty object.
            for (int i=0; i<= statusMappings.length(); i++){
                    if( !token.isEmpty() ) {
                        isPushKeyEnabled = statusMappings.getBoolean(token);
                    }

            }

        } catch (JSONException e) {
            e.printStackTrace();
            isPushKeyEnabled = false;
        }

        // Each switch shows the status the server reports, and that value is also saved as the
        // local state.
        mNotificationSwitch.setChecked(isPushKeyEnabled);
        saveNotificationState(getContext(), isPushKeyEnabled);

        // Check email
        try {
            JSONObject statusMappings = new JSONObject(response);
            String email = "";
            // An empty email skips the lookup, leaving isEmailEnabled at its previous value, which
            // is false unless an earlier call changed it.
            if( mMe != null ) email = mMe.getEmail();

            for (int i=0; i<= statusMappings.length(); i++){
                if( !email.isEmpty() ) {
                    isEmailEnabled = statusMappings.getBoolean(email);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
            isEmailEnabled = false;
        }

        mEmailSwitch.setChecked(isEmailEnabled);
        saveEmailState(getContext(), isEmailEnabled);

    }

    /**
     * Fills the name fields and image from mMe, then tints the camera and edit icons gray. The
     * icons are tinted even when mMe is null.
     */
    private void setUI() {

        if (mMe != null) {
            mFirstName.setText(mMe.getFirstName());
            mLastName.setText(mMe.getLastName());
            mScreenName.setText(mMe.getScreenname());
            // Get profile mUserImage
            final String imagePath = mMe.getProfileImage() + "?tmp=" + String.valueOf(new Date().getTime());
            // The null and empty checks use the raw URL, so an image path built from a null value
            // is never loaded.
            if (getContext() != null && mMe.getProfileImage() != null && ! mMe.getProfileImage().isEmpty()) {
                Picasso.get().load(imagePath).into(mUserImage, null);
            }
        }

        if (getContext() != null && mView !=null ) {

            ImageView icon = (ImageView) mView.findViewById(R.id.icon_camera);
            AppUtils.loadColorizedImage(getContext(), icon, R.drawable.icon_camera, Color.GRAY);
            icon = (ImageView) mView.findViewById(R.id.icon_edit_2);
            AppUtils.loadColorizedImage(getContext(), icon, R.drawable.ic_icon_edit, Color.GRAY);
            icon = (ImageView) mView.findViewById(R.id.icon_edit_3);
            AppUtils.loadColorizedImage(getContext(), icon, R.drawable.ic_icon_edit, Color.GRAY);
            icon = (ImageView) mView.findViewById(R.id.icon_edit_4);
            AppUtils.loadColorizedImage(getContext(), icon, R.drawable.ic_icon_edit, Color.GRAY);
        }
    }

    /**
     * Requests the user with return_posts=false. A non-null user becomes mMe, fills the UI, and
     * only when system notifications are allowed triggers the status fetch. A null user or an
     * error falls back to the locally stored user, which may itself be null.
     */
    private void setUser() {

        try {
            // Set user
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("return_posts", "false");
            User.getUser(mActivity, params, new RequestManager.SimpleCallback<User>() {
                @Override
                public void onSuccess(final User user) {
                    if (user != null) {
                        mMe = user;
                        setUI();

                        if( areNotificationsEnabled() ){
                            isPushKeyEnabled();
                        }
                    }  else {
                        mMe = User.getUser(getContext());
                        setUI();
                    }
                }

                @Override
                public void onError(final Throwable t) {
                    // Try offline user
                    mMe = User.getUser(getContext());
                    setUI();
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while starting the request land here; request failures arrive
            // in onError.
            e.printStackTrace();
        }
    }

    /**
     * "Yes" dismisses the dialog and then deletes the account; "No" only dismisses it.
     */
    private void showDeleteDialog() {
        if (mActivity != null) {
            DialogFactory.createYesNoDialog(
                    mActivity,
                    mActivity.getString(R.string.yes),
                    mActivity.getString(R.string.no),
                    mActivity.getString(R.string.delete_account_warning_title),
                    AppUtils.getPoliteText(getContext(),R.string.polite_delete_account_warning, R.string.delete_account_warning),
                    new DialogFactory.DialogClickListener() {
                        @Override
                        public void onNegativeClick(final androidx.appcompat.app.AlertDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onPositiveClick(final androidx.appcompat.app.AlertDialog dialog) {
                            dialog.dismiss();
                            deleteUser();
                        }
                    }).show();
        }
    }

    /**
     * Opens this package's store listing through ACTION_VIEW; an exception from startActivity,
     * such as no app to handle the link, is only printed.
     */
    private void updateApp() {

        if (mActivity != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+mActivity.getPackageName()));
                mActivity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Reloads the locally stored user and refreshes only the three name fields, not the image. It
     * then sends ACTION_UPDATE with a null user so the activity refreshes too, even if no context
     * was available.
     */
    private void updateUserNames(){

        // Check user
        if( getContext() != null ) {
            mMe = User.getUser(getContext());

            // Update UI
            if (mMe != null) {
                mFirstName.setText(mMe.getFirstName());
                mLastName.setText(mMe.getLastName());
                mScreenName.setText(mMe.getScreenname());
            }
        }

        if( mActivity != null ){
            mActivity.onFragmentActionCallback(WSBaseActivity.ACTION_UPDATE, "", null);
        }
    }

}
