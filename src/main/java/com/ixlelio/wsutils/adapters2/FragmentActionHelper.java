/*
 * Static helpers that route fragment update and click events to the hosting activity by situation
 * code. They also show a "required follow" dialog, which offers to pick followings when the global
 * settings call for it. Every dialog shown is kept in a shared static list, so answering any one
 * of them dismisses and forgets them all. The login and start variants differ only in the
 * conditions they check before showing the dialog.
 */
package com.ixlelio.wsutils.adapters2;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.DefaultSettings.RequiredFollow;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.session.SessionManager;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WSProfileActivity;
import com.ixlelio.wsutils.WSSelectFollowingActivity;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.fragments.WSAudioPlayerFragment;
import com.ixlelio.wsutils.objects.Content;

import java.util.ArrayList;

public class FragmentActionHelper {

    private static final String TAG = "com.ixlelio.wsutils.d.g";
    /**
     * Shared across all activities: it holds every required-follow dialog shown since the last
     * button press.
     */
    private static ArrayList<AlertDialog> mDialog = new ArrayList<>();

    public static void handleActionUpdate(WSBaseActivity activity, int situation, Object data) {
        switch (situation) {
            //player
            case WSFragmentActivity.PLAYER:
                // Updates only when the fragment in R.id.content is an audio player, and then
                // expects data to be a Content.
                if (activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof WSAudioPlayerFragment) {
                    ((WSAudioPlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content)).updateContent((Content) data);
                }
                break;
            case WSProfileActivity.PROFILE:
                // Profile updates are forwarded to the activity as ACTION_UPDATE with an empty
                // tag.
                activity.onFragmentActionCallback(WSBaseActivity.ACTION_UPDATE, "", data);
                break;
        }
    }

    public static void handleActionClick(WSBaseActivity activity, int situation, Object data) {
        switch (situation) {
            //Player:
            case WSFragmentActivity.PLAYER:
                // Expects the content fragment to be the audio player and data to be a list of its
                // items.
                ArrayList mItemList = (ArrayList) data;
                ((WSAudioPlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content)).updateUI(mItemList);
                break;
        }
    }

    private static void handleRequiredFollowAction(final AppCompatActivity activity, final RequiredFollow requiredFollowObject) {
        SessionManager session = SessionManager.getInstance();
        // The dialog is shown only to users with an active session; otherwise nothing happens.
        if (session != null && session.isSessionActive()) {
            try {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
                mBuilder.setTitle(activity.getString(R.string.personalize));
                mBuilder.setMessage(AppUtils.getPoliteText(activity, R.string.polite_personalize_text, R.string.personalize_text));
                mBuilder.setPositiveButton(activity.getString(R.string.choose), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        try {
                            // A failed launch is only printed, and the dialogs are still dismissed
                            // below.
                            WSSelectFollowingActivity.launch(activity, requiredFollowObject.getID());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        dialog.cancel();
                        // Dismisses every tracked dialog, so prompts stacked by repeated calls
                        // close together, and then empties the list.
                        for (int j = 0; j < mDialog.size(); j++) {
                            mDialog.get(j).dismiss();
                        }
                        mDialog.clear();

                    }
                });
                mBuilder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.cancel();
                        for (int j = 0; j < mDialog.size(); j++) {
                            mDialog.get(j).dismiss();
                        }
                        mDialog.clear();

                    }
                });
                final AlertDialog mDialogObj = mBuilder.create();
                // Registered before it is shown, so either button of any dialog can also close
                // this one.
                mDialog.add(mDialogObj);
                mDialogObj.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static void initRequiredFollowOnLogin(AppCompatActivity activity, String pageType, int entryID, String related_app_id) {
        try {
            DefaultSettings settings = DefaultSettings.getInstance();

            if (settings.getSettings().getWorldShaking().getRequiredFollow() != null) {
                RequiredFollow requiredFollowObject = settings.getSettings().getWorldShaking().getRequiredFollow();

                // All conditions must hold: a top-level app (parent id "0"), the app id equal to
                // related_app_id, not yet following, a matching page type, and an even entryID.
                // For example, entryID 4 shows the dialog and 5 does not. A non-numeric
                // related_app_id throws NumberFormatException, which is caught below.
                if (settings.getParent_app_id().equals("0") && (settings.getId() == Integer.parseInt(related_app_id))
                        && requiredFollowObject.getAlleadyFollowing() == 0 && requiredFollowObject.getType().equals(pageType) && (entryID % 2) == 0) {
                    handleRequiredFollowAction(activity, requiredFollowObject);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initRequiredFollowOnStart(AppCompatActivity activity, String pageType, String related_app_id) {
        try {
            DefaultSettings settings = DefaultSettings.getInstance();

            if (settings.getSettings().getWorldShaking().getRequiredFollow() != null) {
                RequiredFollow requiredFollowObject = settings.getSettings().getWorldShaking().getRequiredFollow();

                // The same app and following checks as the login variant, but without the entryID
                // parity test.
                if (settings.getParent_app_id().equals("0") && (settings.getId() == Integer.parseInt(related_app_id))) {
                    if (pageType.equals(requiredFollowObject.getType()) && requiredFollowObject.getAlleadyFollowing() == 0) {
                        handleRequiredFollowAction(activity, requiredFollowObject);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
