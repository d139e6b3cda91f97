/*
 * Builds the app's custom AlertDialogs by inflating a layout, wrapping it in an
 * AlertDialog.Builder and wiring its rows or buttons to one of three listener interfaces. Each
 * layout-based factory method follows the same order: inflate, create the dialog, look up views,
 * set texts and visibility, attach click handlers, then apply typefaces through ThemeUtils. Each
 * click handler captures the created dialog and passes it back to the listener, so the caller
 * decides what a tap does, including whether to dismiss. Dialogs are returned unshown, and callers
 * call show() themselves. The last method hands Play services error codes to GoogleApiAvailability
 * instead of building a layout.
 */
package com.ixlelio.gntutils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ixlelio.gntutils.messaging.IrtConstants;

public class DialogFactory {

    private static final String TAG = "com.ixlelio.gntutils.e";

    /**
     * Callback pair for the yes/no, delete and OK dialogs, each receiving the dialog that was
     * tapped. The factory never dismisses after calling these, so an implementation that wants the
     * dialog closed must call dismiss() on the argument.
     */
    public interface DialogClickListener{
        public void onNegativeClick(AlertDialog dialog);
        public void onPositiveClick(AlertDialog dialog);
    }

    /**
     * Callbacks for the per-message action dialog, one method per action row; the dialog stays
     * open unless the implementation dismisses it.
     */
    public interface MessageDialogListener{
        public void onDelete(AlertDialog dialog);
        public void onFlag(AlertDialog dialog);
        public void onShare(AlertDialog dialog);
    }
    
    /**
     * Callbacks for the chat settings dialog; each can fire only if createChatSettingsDialog wired
     * its row.
     */
    public interface ChatSettingsListener {
        public void onDelete(AlertDialog dialog);
        public void onInvite(AlertDialog dialog);
        public void onShowHistory(AlertDialog dialog);
    }

    /**
     * Creates the per-message action sheet with flag, delete, share and close rows. Share and
     * close are always wired; delete is wired when deleteEnabled is true and flag when isFlagged
     * is false, otherwise each is hidden. The listener must be non-null, because the
     * always-present share row calls it directly.
     */
    public static AlertDialog createMessageDialog(Activity activity, boolean isFlagged, boolean deleteEnabled , final MessageDialogListener listener) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflating with a null parent means the root's layout params are not applied; the
        // AlertDialog supplies the container through setView.
        View layout = inflater.inflate(R.layout.message_dialog,
                null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(layout);
        // The dialog is created before the handlers so each anonymous listener can capture it and
        // pass it back.
        final AlertDialog dialog = builder.create();
    
        RelativeLayout button_flag = (RelativeLayout) layout
                .findViewById(R.id.button_flag_layout);
    
        RelativeLayout button_delete = (RelativeLayout) layout
                .findViewById(R.id.button_delete_layout);
        RelativeLayout button_share = (RelativeLayout) layout
                .findViewById(R.id.button_share_layout);
        RelativeLayout button_close = (RelativeLayout) layout
                .findViewById(R.id.button_close_layout);

        // A disabled delete row is removed with GONE rather than left unwired, so no tap can reach
        // onDelete.
        if (deleteEnabled) {
            ThemeUtils.setIconColor(
                    (ImageView) layout.findViewById(R.id.icon_delete),
                    R.drawable.icon_delete,
                    activity.getResources().getColor(R.color.LightBlack));
            button_delete.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    listener.onDelete(dialog);
                }
            });
        } else {
            button_delete.setVisibility(View.GONE);
        }
        
        // Flagging is offered only for messages not yet flagged; an already flagged message loses
        // the row, so onFlag cannot fire for it from this dialog.
        if (!isFlagged) {
            ThemeUtils.setIconColor(activity, (ImageView) layout
                            .findViewById(R.id.icon_flag),
                    R.drawable.ic_icon_notification_flag,
                    activity.getResources().getColor(R.color.LightBlack));

            button_flag.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onFlag(dialog);
                }
            });
        } else {
            button_flag.setVisibility(View.GONE);
        }
        
        
        // Share is unconditional: its icon is tinted and its row wired whatever the two flags are.
        ThemeUtils.setIconColor((ImageView) layout
                .findViewById(R.id.icon_share),
                R.drawable.icon_share,
                activity.getResources().getColor(R.color.LightBlack));

        button_share.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onShare(dialog);
            }
        });
        
        // Close dismisses directly and never reaches the listener.
        button_close.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Creates the chat settings sheet with history, invite, delete and close rows, each shown or
     * hidden from the boolean flags. pageId is used only to read the unread badge count for the
     * history row. Example: isGroup false, isHistoryEnabled true and both delete flags false
     * leaves history and close wired, with invite and delete hidden.
     */
    public static AlertDialog createChatSettingsDialog(Activity activity,
                                                       boolean deleteEnabled,
                                                       boolean canDeleteAsAdmin,
                                                       boolean isGroup,
                                                       boolean isHistoryEnabled,
                                                       String pageId,
                                                       final ChatSettingsListener listener) {

        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.chat_settings_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(layout);

        final AlertDialog dialog = builder.create();

        RelativeLayout button_history = (RelativeLayout) layout.findViewById(R.id.button_history_layout);
        RelativeLayout badge_container = (RelativeLayout) layout.findViewById(R.id.badge_container);
        // The badge text is looked up inside the badge layout nested in the history row, so these
        // ids must sit under button_history_layout in chat_settings_dialog.
        TextView badge_txt = (TextView) ((RelativeLayout) button_history.findViewById(R.id.badge_layout)).findViewById(R.id.badge_notification);

        if (badge_txt != null) {
            // A count of 0 hides the whole badge container; any other value, say 3, shows it with
            // the text "3".
            int badge_counter = IrtConstants.readBadgeCounter(activity, pageId);
            if(badge_counter == 0){
                badge_container.setVisibility(View.GONE);
            }else{
                badge_container.setVisibility(View.VISIBLE);
                badge_txt.setText(String.valueOf(badge_counter));
            }
        }

        RelativeLayout button_invite = (RelativeLayout) layout.findViewById(R.id.button_invite_layout);
        RelativeLayout button_delete = (RelativeLayout) layout.findViewById(R.id.button_delete_layout);
        RelativeLayout button_close = (RelativeLayout) layout.findViewById(R.id.button_close_layout);

        // The history row is set VISIBLE explicitly as well as wired, so its shown state does not
        // rest on the layout default.
        if (isHistoryEnabled) {
            button_history.setOnClickListener(v -> listener.onShowHistory(dialog));
            button_history.setVisibility(View.VISIBLE);
        } else {
            button_history.setVisibility(View.GONE);
        }

        // Inviting applies to group chats only; other chats lose the row.
        if (isGroup) {
            button_invite.setOnClickListener(v -> listener.onInvite(dialog));
            button_invite.setVisibility(View.VISIBLE);
        } else {
            button_invite.setVisibility(View.GONE);
        }

        // Either permission is enough to wire delete; canDeleteAsAdmin true with deleteEnabled
        // false still reaches onDelete. Only when both are false is the row removed.
        if (canDeleteAsAdmin || deleteEnabled) {
            button_delete.setOnClickListener(v -> listener.onDelete(dialog));
        } else {
            button_delete.setVisibility(View.GONE);
        }

        button_close.setOnClickListener(v -> dialog.dismiss());

        return dialog;
    }

    /**
     * Creates a two-button confirmation with caller-supplied labels and message and no title
     * handling: the title view keeps whatever the yes_no_dialog layout gives it. Tapping either
     * button row calls the matching listener method with the dialog.
     */
    public static AlertDialog createYesNoDialog(Activity activity, String strYes , String strNo ,String strMessage,DialogClickListener listener) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.yes_no_dialog,
                null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(layout);
        AlertDialog dialog = builder.create();

        RelativeLayout button_yes = (RelativeLayout) layout
                .findViewById(R.id.button_yes_layout);
        RelativeLayout button_no = (RelativeLayout) layout
                .findViewById(R.id.button_no_layout);
        
        // Labels go on the text views inside the rows, while taps are caught by the enclosing
        // RelativeLayouts, so the whole row is the touch target.
        TextView txt_yes = (TextView) layout.findViewById(R.id.button_yes);
        TextView txt_no = (TextView) layout.findViewById(R.id.button_no);
        txt_yes.setText(strYes);
        txt_no.setText(strNo);
        
        button_yes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onPositiveClick(dialog);
            }
        });
        
        button_no.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onNegativeClick(dialog);
            }
        });
        
        TextView dialogText = (TextView) layout.findViewById(R.id.dialog_text);
        dialogText.setText(strMessage);
        
        // Message and both labels get the sans-serif system face through ThemeUtils.
        Typeface font2 = Typeface.SANS_SERIF;
    
        ThemeUtils.setTextViewSystemFont(
                (TextView) layout.findViewById(
                        R.id.dialog_text), font2);
    
        ThemeUtils.setTextViewSystemFont(
                (TextView) layout.findViewById(
                        R.id.button_no), font2);
    
        ThemeUtils.setTextViewSystemFont(
                (TextView) layout.findViewById(
                        R.id.button_yes),
                font2);

        return dialog;
    }

    /**
     * Same as the message-only overload but with a title. strTitle and strMessage must be non-null
     * because isEmpty() is called on both; an empty string is how a caller leaves either out.
     */
    public static AlertDialog createYesNoDialog(Activity activity, String strYes , String strNo ,String strTitle,String strMessage,DialogClickListener listener) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.yes_no_dialog,
                null);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        
        RelativeLayout button_yes = (RelativeLayout) layout
                .findViewById(R.id.button_yes_layout);
        RelativeLayout button_no = (RelativeLayout) layout
                .findViewById(R.id.button_no_layout);
        
        TextView txt_yes = (TextView) layout
                .findViewById(R.id.button_yes);
        TextView txt_no = (TextView) layout
                .findViewById(R.id.button_no);
        txt_yes.setText(strYes);
        txt_no.setText(strNo);

        // An empty title skips both the text and the VISIBLE call, leaving the title at its layout
        // default; only a non-empty title is forced visible.
        if(!strTitle.isEmpty()){
            ((TextView) layout.findViewById(R.id.dialog_title)).setText(strTitle);
            layout.findViewById(R.id.dialog_title).setVisibility(View.VISIBLE);
        }
        // Non-empty text is forced visible, while empty text is hidden with GONE so no blank gap
        // is left under the title.
        if(!strMessage.isEmpty()){
            ((TextView) layout.findViewById(R.id.dialog_text)).setText(strMessage);
            layout.findViewById(R.id.dialog_text).setVisibility(View.VISIBLE);
        }else{
            layout.findViewById(R.id.dialog_text).setVisibility(View.GONE);
        }
        
        button_yes.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                listener.onPositiveClick(dialog);
            }
        });
        
        button_no.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                listener.onNegativeClick(dialog);
            }
        });

        // The title uses the bold default face, while the body and button labels use the
        // sans-serif face.
        Typeface font1 = Typeface.DEFAULT_BOLD;
        Typeface font2 = Typeface.SANS_SERIF;

        ThemeUtils.setTextViewSystemFont(
                (TextView) layout.findViewById(
                        R.id.dialog_title), font1);

        ThemeUtils.setTextViewSystemFont(
                (TextView) layout.findViewById(
                        R.id.dialog_text), font2);
        ThemeUtils.setTextViewSystemFont(txt_no,
                font2);
        ThemeUtils.setTextViewSystemFont(txt_yes,
                font2);
        
        return dialog;
    }

    /**
     * Uses the same yes_no_dialog layout and wiring as createYesNoDialog; the message is set
     * unconditionally and its visibility is never changed, unlike the titled createYesNoDialog.
     */
    public static AlertDialog createYesNoDialogWithInput(Activity activity, String strYes , String strNo ,String strMessage,DialogClickListener listener) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.yes_no_dialog,
                null);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        
        RelativeLayout button_yes = (RelativeLayout) layout
                .findViewById(R.id.button_yes_layout);
        RelativeLayout button_no = (RelativeLayout) layout
                .findViewById(R.id.button_no_layout);
        
        TextView txt_yes = (TextView) layout
                .findViewById(R.id.button_yes);
        TextView txt_no = (TextView) layout
                .findViewById(R.id.button_no);
        txt_yes.setText(strYes);
        txt_no.setText(strNo);
        
        button_yes.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                listener.onPositiveClick(dialog);
            }
        });
        
        button_no.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                listener.onNegativeClick(dialog);
            }
        });
        ((TextView) layout.findViewById(R.id.dialog_text)).setText(strMessage);
    
        Typeface font2 = Typeface.SANS_SERIF;
    
        ThemeUtils.setTextViewSystemFont(
                (TextView) layout.findViewById(
                        R.id.dialog_text), font2);
    
    
        ThemeUtils.setTextViewSystemFont(txt_yes,
                font2);
        ThemeUtils.setTextViewSystemFont(txt_no,
                font2);
    
        return dialog;
    }

    /**
     * Titled variant: a non-empty title is shown, an empty one leaves the title at its layout
     * default, and strTitle must be non-null. The message is set unconditionally with no
     * visibility change.
     */
    public static AlertDialog createYesNoDialogWithInput(Activity activity, String strYes , String strNo ,String strTitle,String strMessage,DialogClickListener listener) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.yes_no_dialog,
                null);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        
        RelativeLayout button_yes = (RelativeLayout) layout
                .findViewById(R.id.button_yes_layout);
        RelativeLayout button_no = (RelativeLayout) layout
                .findViewById(R.id.button_no_layout);
        
        TextView txt_yes = (TextView) layout
                .findViewById(R.id.button_yes);
        TextView txt_no = (TextView) layout
                .findViewById(R.id.button_no);
        txt_yes.setText(strYes);
        txt_no.setText(strNo);
        if(!strTitle.isEmpty()){
            ((TextView) layout.findViewById(R.id.dialog_title)).setText(strTitle);
            layout.findViewById(R.id.dialog_title).setVisibility(View.VISIBLE);
        }
        
        button_yes.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                listener.onPositiveClick(dialog);
            }
        });
        
        button_no.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                listener.onNegativeClick(dialog);
            }
        });
        ((TextView) layout.findViewById(R.id.dialog_text)).setText(strMessage);
    
        Typeface font1 = Typeface.DEFAULT_BOLD;
        Typeface font2 = Typeface.SANS_SERIF;

        ThemeUtils.setTextViewSystemFont(
                (TextView) layout.findViewById(
                        R.id.dialog_title), font1);
    
        ThemeUtils.setTextViewSystemFont(
                (TextView) layout.findViewById(
                        R.id.dialog_text), font2);
    
        ThemeUtils.setTextViewSystemFont(txt_yes,
                font2);
        ThemeUtils.setTextViewSystemFont(txt_no,
                font2);
    
        return dialog;
    }

    /**
     * Confirmation for deletions: same yes_no_dialog layout and listener wiring as the titled
     * yes/no dialog, but the positive label is coloured with the red_error_color resource.
     * strTitle must be non-null; the message is set with no empty check.
     */
    public static AlertDialog createDeleteDialog(Activity activity, String strYes , String strNo ,String strTitle,String strMessage,DialogClickListener listener) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.yes_no_dialog,
                null);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        
        RelativeLayout button_yes = (RelativeLayout) layout
                .findViewById(R.id.button_yes_layout);
        RelativeLayout button_no = (RelativeLayout) layout
                .findViewById(R.id.button_no_layout);
        
        TextView txt_yes = (TextView) layout
                .findViewById(R.id.button_yes);

        // ResourcesCompat gives one call across API levels; the null argument means no theme is
        // applied when resolving the colour.
        int mainColor = androidx.core.content.res.ResourcesCompat.getColor(activity.getResources(), R.color.red_error_color, null);
        txt_yes.setTextColor(mainColor);
        TextView txt_no = (TextView) layout
                .findViewById(R.id.button_no);
        if(!strTitle.isEmpty()){
            ((TextView) layout.findViewById(R.id.dialog_title)).setText(strTitle);
            layout.findViewById(R.id.dialog_title).setVisibility(View.VISIBLE);
        }
        txt_yes.setText(strYes);
        txt_no.setText(strNo);
        
        button_yes.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                listener.onPositiveClick(dialog);
            }
        });
        
        button_no.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                listener.onNegativeClick(dialog);
            }
        });
        ((TextView) layout.findViewById(R.id.dialog_text)).setText(strMessage);
        
        Typeface font1 = Typeface.DEFAULT_BOLD;
        Typeface font2 = Typeface.SANS_SERIF;
        
        ThemeUtils.setTextViewSystemFont(
                (TextView) layout.findViewById(
                        R.id.dialog_title), font1);
    
        ThemeUtils.setTextViewSystemFont(
                (TextView) layout.findViewById(
                        R.id.dialog_text), font2);
        ThemeUtils.setTextViewSystemFont(
                (TextView) layout.findViewById(
                        R.id.button_no), font2);
        ThemeUtils.setTextViewSystemFont(
                (TextView) layout.findViewById(
                        R.id.button_yes),
                font2);
        
        return dialog;
    }

    /**
     * Creates a single-button message dialog whose button label always comes from the R.string.ok
     * resource. Returns null when the activity is null or already finishing, so no dialog is built
     * for an activity that is going away; callers must null-check before show().
     */
    public static AlertDialog createOKDialog(Activity activity, String strMessage, DialogClickListener listener) {
        if(activity!=null && !activity.isFinishing()) {
            LayoutInflater inflater = activity.getLayoutInflater();
            View layout = inflater.inflate(R.layout.ok_dialog,
                    null);
            RelativeLayout button_ok = (RelativeLayout) layout
                    .findViewById(R.id.button_ok_layout);
    
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(layout);
            AlertDialog dialog = builder.create();
    
            TextView txt_ok = (TextView) layout.findViewById(R.id.button_ok);
            ((TextView) layout.findViewById(R.id.dialog_text)).setText(strMessage);
            txt_ok.setText(activity.getString(R.string.ok));
    
            // The tap target is the button row, and onPositiveClick is the only callback this
            // dialog fires.
            button_ok.setOnClickListener(new OnClickListener() {
    
                @Override
                public void onClick(View v) {
                    listener.onPositiveClick(dialog);
                }
            });
    
            Typeface font2 = Typeface.SANS_SERIF;
    
    
            ThemeUtils.setTextViewSystemFont(
                    (TextView) layout.findViewById(
                            R.id.dialog_text), font2);
            ThemeUtils.setTextViewSystemFont(
                    (TextView) layout.findViewById(
                            R.id.button_ok), font2);
    
            return dialog;
        }else{
            return null;
        }
    }

    /**
     * Titled OK dialog. Unlike the shorter overload it has no activity guard, so activity must be
     * non-null; strTitle must be non-null too, while strMessage may be null.
     */
    public static AlertDialog createOKDialog(Activity activity, String strTitle , String strMessage, DialogClickListener listener) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.ok_dialog,
                null);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        
        TextView txt_ok = (TextView) layout
                .findViewById(R.id.button_ok);
        if(!strTitle.isEmpty()){
            ((TextView) layout.findViewById(R.id.dialog_title)).setText(strTitle);
            layout.findViewById(R.id.dialog_title).setVisibility(View.VISIBLE);
        }
        // The message is parsed as HTML, so markup such as <b> renders styled and literal angle
        // brackets or ampersands must be escaped; a null or empty message leaves dialog_text at
        // its layout default.
        if(strMessage!=null && !strMessage.isEmpty()){
            ((TextView) layout.findViewById(R.id.dialog_text)).setText(Html.fromHtml(strMessage));
        }
        
        txt_ok.setText(activity.getString(R.string.ok));
        // Here the handler sits on the OK text view itself rather than an enclosing row, so only
        // the label's bounds react to taps.
        txt_ok.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                listener.onPositiveClick(dialog);
            }
        });
        
        Typeface font1 = Typeface.DEFAULT_BOLD;
        Typeface font2 = Typeface.SANS_SERIF;
    
        ThemeUtils.setTextViewSystemFont(
                (TextView) layout.findViewById(
                        R.id.dialog_title), font1);
    
        ThemeUtils.setTextViewSystemFont(
                (TextView) layout.findViewById(
                        R.id.dialog_text), font2);
    
        ThemeUtils.setTextViewSystemFont(
                (TextView) layout.findViewById(
                        R.id.button_ok), font2);
        
        return dialog;
    }

    /**
     * Delegates to Google Play services to build its standard dialog for a services error code;
     * 1001 is passed as the request code, so a resolution started from the dialog reports back to
     * the activity's onActivityResult under that code. Callers should handle a null result for
     * codes the library cannot resolve.
     */
    public static Dialog createErrorDialog(final Activity activity, int errorCode){
        return GoogleApiAvailability.getInstance().getErrorDialog(activity, errorCode, 1001);
    }
}
