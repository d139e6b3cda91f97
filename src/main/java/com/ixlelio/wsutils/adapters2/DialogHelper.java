/*
 * Static helpers that show the app's confirmation and information dialogs and then carry out the
 * choice made in them. Most build a two-button dialog through DialogFactory from string resources,
 * using AppUtils.getPoliteText to pick between a polite and a plain message resource. Most of them
 * return without showing anything when the activity is finishing. A choice either goes back to a
 * caller-supplied callback (auto-feature, informed consent, logout) or is acted on here:
 * restarting WSWorldShaking with "exit" or "reload" extras, opening the login screen, or opening
 * the store listing. The notification helper first clears the stored badge counter and then picks
 * between the history screen and a short notice.
 */
package com.ixlelio.wsutils.adapters2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DialogFactory;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.audio.GNTAudioService;
import com.ixlelio.gntutils.messaging.BaseMessagingService;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.base.WSWorldShaking;
import com.ixlelio.wsutils.branding.BrandingUtils;
import com.ixlelio.wsutils.connection.PlayerPopUpController;
import com.ixlelio.wsutils.fragments.WSNotificationHistoryFragment;
import com.ixlelio.wsutils.login.WSLoginActivity;

import java.util.ArrayList;

/**
 * Stateless holder of static methods, so every dialog takes the activity it is shown on as a
 * parameter.
 */
public class DialogHelper {
    private static final String TAG = "com.ixlelio.wsutils.d.h";

    /**
     * Both methods receive the dialog itself, so the receiver can close it or read from it; in
     * showInformedConsentDialog the dialog is not closed before the callback runs.
     */
    public interface ConfirmationCallback {
        void onPositiveClick(AlertDialog dialog);

        void onNegativeClick(AlertDialog dialog);
    }

    /**
     * Null-safe reset of the badge view, so callers without a notification button can pass null;
     * the text is set to "0" before hiding so a later reveal does not show a stale count.
     */
    private static void resetNotificationCounter(TextView button){
        if (button != null){
            button.setText("0");
            button.setVisibility(View.GONE);
        }
    }

    /**
     * The callback and onDismissListener may both be null. cancel() also dismisses the dialog, so
     * a supplied dismiss listener fires for either button as well as for the callback.
     */
    public static void showAutoFeatureDialog(AppCompatActivity activity, DialogInterface.OnDismissListener onDismissListener,
                                             final ConfirmationCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = DialogFactory.createYesNoDialog(activity, activity.getResources().getString(R.string.yes),
                activity.getResources().getString(R.string.no),
                activity.getResources().getString(R.string.is_autofeature_dialog_title),
                AppUtils.getPoliteText(activity, R.string.polite_is_autofeature_dialog_text, R.string.is_autofeature_dialog_text),
                new DialogFactory.DialogClickListener() {
                    @Override
                    public void onPositiveClick(AlertDialog dialog) {
                        // The dialog is cancelled before the callback runs, so the callback gets
                        // an already-closed dialog and does not need to close it.
                        dialog.cancel();
                        if (callback != null) {
                            callback.onPositiveClick(dialog);
                        }
                    }

                    @Override
                    public void onNegativeClick(AlertDialog dialog) {
                        dialog.cancel();
                        if (callback != null) {
                            callback.onNegativeClick(dialog);
                        }
                    }
                });
        dialog.show();
        // Turned off after show(), so a tap outside the dialog does not close it; only the two
        // buttons, or whatever else DialogFactory allows, end it.
        dialog.setCanceledOnTouchOutside(false);
        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
    }

    /**
     * Shows the close confirmation; on confirm it stops the audio service if one is given and
     * restarts WSWorldShaking with the "exit" extra. activity must not be null.
     */
    public static void showCloseDialog(final Activity activity, final GNTAudioService service) {
        if (!activity.isFinishing()) {
            DialogFactory.createYesNoDialog(activity, activity.getString(R.string.yes),
                    activity.getString(R.string.cancel),
                    activity.getString(R.string.close_message_title),
                    AppUtils.getPoliteText(activity, R.string.polite_close_message_text, R.string.close_message_text),
                    new DialogFactory.DialogClickListener() {
                        @Override
                        public void onPositiveClick(final AlertDialog dialog) {
                            dialog.cancel();
                            final Intent intent = new Intent(activity, WSWorldShaking.class);
                            // NEW_TASK together with CLEAR_TASK removes the existing task before
                            // WSWorldShaking starts, so it becomes the only screen and can react
                            // to the "exit" extra.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("exit", true);

                            // The service is stopped before the restart so playback does not go on
                            // in the background while the task is replaced.
                            if (service != null) {
                                service.stop();
                            }
                            activity.startActivity(intent);
                            // finish() is also called explicitly so this activity ends even if
                            // clearing the task has not yet reached it.
                            activity.finish();
                        }

                        @Override
                        public void onNegativeClick(final AlertDialog dialog) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Same exit flow as showCloseDialog, but it uses the error message, stops no audio service,
     * and passes no separate title to DialogFactory.
     */
    public static void showErrorDialog(final Activity activity) {
        if (!activity.isFinishing()) {
            DialogFactory.createYesNoDialog(activity, activity.getString(R.string.yes),
                    activity.getString(R.string.cancel),
                    AppUtils.getPoliteText(activity, R.string.polite_close_message_error, R.string.close_message_error),
                    new DialogFactory.DialogClickListener() {
                        @Override
                        public void onPositiveClick(final AlertDialog dialog) {
                            dialog.cancel();
                            final Intent intent = new Intent(activity, WSWorldShaking.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("exit", true);
                            activity.startActivity(intent);
                            activity.finish();
                        }

                        @Override
                        public void onNegativeClick(final AlertDialog dialog) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Builds the consent dialog by hand from the informed_consent_dialog layout instead of through
     * DialogFactory, because it needs extra links for privacy and terms.
     */
    public static void showInformedConsentDialog(Activity activity, ConfirmationCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final View view = activity.getLayoutInflater().inflate(R.layout.informed_consent_dialog, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        final RelativeLayout yes = view.findViewById(R.id.button_yes_layout);
        final RelativeLayout no = view.findViewById(R.id.button_no_layout);
        final RelativeLayout dataPrivacy = view.findViewById(R.id.button_data_privacy_layout);
        final RelativeLayout termsOfUse = view.findViewById(R.id.button_terms_of_use_layout);
        final TextView yesBtn = view.findViewById(R.id.button_yes);
        final TextView noBtn = view.findViewById(R.id.button_no);

        String title = AppUtils.getPoliteText(activity, R.string.polite_legal_button_title, R.string.legal_button_title);

        // The title view is only made visible when the chosen text is non-empty. With an empty
        // string it keeps the visibility the layout gives it.
        if (!title.isEmpty()) {
            ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
            view.findViewById(R.id.dialog_title).setVisibility(View.VISIBLE);
        }

        // Yes and no forward to the callback without closing the dialog, so the callback decides
        // when it goes away; callback is used here without a null check.
        yes.setOnClickListener((v) -> callback.onPositiveClick(dialog));
        no.setOnClickListener((v) -> callback.onNegativeClick(dialog));
        // The content ids are read from DefaultSettings at click time, not when the dialog is
        // built, so they reflect the settings loaded at the moment of the tap.
        dataPrivacy.setOnClickListener(
                v -> WSFragmentActivity.launchHTMLContentFromId(activity, DefaultSettings.getInstance().getSettings().getLegal().getPrivacy().getContent_id())
        );
        termsOfUse.setOnClickListener(
                v -> WSFragmentActivity.launchHTMLContentFromId(activity, DefaultSettings.getInstance().getSettings().getLegal().getTerms().getContent_id())
        );

        // Both faces are system fonts: bold for the title and the two answer buttons, plain
        // sans-serif for the two legal links.
        final Typeface boldFont = Typeface.DEFAULT_BOLD;
        final Typeface font = Typeface.SANS_SERIF;
        ThemeUtils.setTextViewSystemFont(((TextView) view.findViewById(R.id.dialog_title)),
                boldFont);
        ThemeUtils.setTextViewSystemFont(((TextView) view.findViewById(R.id.button_data_privacy)),
                font);
        ThemeUtils.setTextViewSystemFont(((TextView) view.findViewById(R.id.button_terms_of_use)),
                font);
        ThemeUtils.setTextViewSystemFont(noBtn, boldFont);
        ThemeUtils.setTextViewSystemFont(yesBtn, boldFont);
        dialog.show();
    }

    /**
     * On confirm, the dialog closes and WSLoginActivity is launched from this activity; "cancel"
     * only dismisses. Like the error dialog, it has no separate title.
     */
    public static void showLoginDialog(final Activity activity) {
        if (!activity.isFinishing()) {
            DialogFactory.createYesNoDialog(activity, activity.getString(R.string.login),
                    activity.getString(R.string.cancel),
                    AppUtils.getPoliteText(activity, R.string.polite_login_text, R.string.login_text),
                    new DialogFactory.DialogClickListener() {
                        @Override
                        public void onPositiveClick(final AlertDialog dialog) {
                            dialog.cancel();
                            WSLoginActivity.launch(activity);
                        }

                        @Override
                        public void onNegativeClick(final AlertDialog dialog) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Both buttons go straight to the caller's listener, and neither closes the dialog here, so
     * the listener must dismiss it and perform the logout itself.
     */
    public static void showLogoutDialog(final Activity activity, final DialogFactory.DialogClickListener callback) {
        if (!activity.isFinishing()) {
            DialogFactory.createYesNoDialog(activity, activity.getString(R.string.yes),
                    activity.getString(R.string.cancel),
                    activity.getString(R.string.logout_message_title),
                    AppUtils.getPoliteText(activity, R.string.polite_logout_message_text, R.string.logout_message_text),
                    new DialogFactory.DialogClickListener() {
                        @Override
                        public void onPositiveClick(final AlertDialog dialog) {
                            callback.onPositiveClick(dialog);
                        }

                        @Override
                        public void onNegativeClick(final AlertDialog dialog) {
                            callback.onNegativeClick(dialog);
                        }
                    }).show();
        }
    }

    /**
     * Opening notifications counts as reading them, so the stored badge counter is cleared before
     * either the history screen or the notice is shown.
     */
    public static void showNotificationDialog(final AppCompatActivity activity,
                                              final String appTag, final android.widget.TextView button) {
        final int badgeCounter = BaseMessagingService.readBadgeCounter(activity, appTag);

        // Only writes when there is something to clear, which avoids a needless save when the
        // counter is already zero or below.
        if (badgeCounter > 0) {
            BaseMessagingService.saveBadgeCounter(activity, appTag, 0);
            resetNotificationCounter(button);
        }

        ArrayList<DefaultSettings.MenuEntry> notifications = WSNotificationHistoryFragment.readNotificationHistory(
                activity, appTag);

        // A null or empty history leads to the OK dialog; one or more stored entries open the
        // history screen instead.
        if (notifications != null && notifications.size() > 0) {
            WSFragmentActivity.launchNotificationHistory(activity);
        } else {
            // Both branches of the listener only dismiss, because this notice offers no action.
            DialogFactory.createOKDialog(activity,
                    activity.getString(R.string.open_notification_history_message_title),
                    activity.getString(R.string.open_notification_history_message_text),
                    new DialogFactory.DialogClickListener() {

                        @Override
                        public void onPositiveClick(AlertDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegativeClick(AlertDialog dialog) {
                            dialog.dismiss();
                        }
                    }).show();
        }

    }

    /**
     * Reloads the app under its default app id, dropping the current branding. Without a network
     * connection it only shows a long "no connection" toast and no dialog.
     */
    public static void showReBrandingDialog(final Activity activity, final PlayerPopUpController connection) {
        if (!activity.isFinishing()) {
            if (AppUtils.isNetworkAvailable(activity)) {
                DialogFactory.createYesNoDialog(activity, activity.getString(R.string.yes),
                        activity.getString(R.string.cancel),
                        activity.getString(R.string.rebranding_message_title),
                        AppUtils.getPoliteText(activity, R.string.polite_rebranding_message_text, R.string.rebranding_message_text),
                        new DialogFactory.DialogClickListener() {
                            @Override
                            public void onPositiveClick(final AlertDialog dialog) {
                                dialog.cancel();
                                final Intent intent = new Intent(activity, WSWorldShaking.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                // The player service is reached through the controller; both the
                                // controller and its service may be null, in which case nothing is
                                // stopped.
                                if (connection != null && connection.getService() != null) {
                                    connection.getService().stop();
                                }

                                // Deleting the stored branding id and clearing the login-required
                                // flag before the restart means WSWorldShaking starts from the
                                // built-in R.string.app_id, with "reload" telling it to load that
                                // app anew.
                                BrandingUtils.deleteBrandingAppId(activity);
                                WSLoginActivity.saveLoginRequired(activity, false);
                                intent.putExtra("app_id", activity.getString(R.string.app_id));
                                intent.putExtra("reload", true);
                                // Unlike the exit flows, this does not call finish(); ending the
                                // current screen relies on CLEAR_TASK.
                                activity.startActivity(intent);
                            }

                            @Override
                            public void onNegativeClick(final AlertDialog dialog) {
                                dialog.dismiss();
                            }
                        }).show();
            } else {
                ToastUtils.showToast(activity, activity.getString(R.string.no_connection), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Shows the update prompt; "update now" opens the store details page for this app's package
     * name, and "later" only cancels.
     */
    public static void showUpdateDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = DialogFactory.createYesNoDialogWithInput(activity,
                activity.getString(R.string.app_update_dialog_update_now),
                activity.getString(R.string.app_update_dialog_later),
                activity.getString(R.string.app_update_dialog_title),
                AppUtils.getPoliteText(activity, R.string.polite_app_update_dialog_text, R.string.app_update_dialog_text),
                new DialogFactory.DialogClickListener() {
                    @Override
                    public void onPositiveClick(final AlertDialog dialog) {
                        dialog.cancel();
                        // Any failure to start the view intent, such as no app being able to
                        // handle it, is printed and swallowed, so the prompt simply closes.
                        try {
                            final Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" +
                                    activity.getPackageName()));
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNegativeClick(final AlertDialog dialog) {
                        dialog.cancel();
                    }
                });
        dialog.show();
        // As in showAutoFeatureDialog, outside taps are disabled after show(), so the user must
        // pick one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);
    }
}
