/*
 * Adds an event to the device calendar through the calendar app's insert screen, optionally after
 * checking whether an event with the same title already falls in the requested time range.
 * handleCalendarEntry is the only public entry point. It decides whether to run that check, then
 * shows either a conflict notice or a confirmation dialog whose positive button launches the
 * insert intent. Start and end are strings in the pattern yyyy-MM-dd HH:mm:ss. The context must be
 * an Activity, because the dialogs and the permission request cast it to one.
 */
package com.ixlelio.gntutils.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ixlelio.gntutils.R;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DialogFactory;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.date.DateTimeFormatUtils;
import com.ixlelio.gntutils.permission.PermissionHelper;

public class CalendarUtils {
    private static final String TAG = "com.ixlelio.gntutils.c.a";

    /**
     * Returns true when any calendar instance overlapping the range from start to end has a title
     * exactly equal to the given one. The match is case-sensitive, and a null title never matches.
     * Any exception, such as an unparsable date or a missing permission, is printed and yields
     * false, so callers go on to offer adding the event.
     */
    private static boolean doesEventExist(Context context, String title, String start, String end) {
        boolean check = false;
        if (context != null) {
            try {
                long startMillis = DateTimeFormatUtils.getTimeInMillis(start, "yyyy-MM-dd HH:mm:ss");
                long endMillis = DateTimeFormatUtils.getTimeInMillis(end, "yyyy-MM-dd HH:mm:ss");

                String[] projection = new String[]{
                        CalendarContract.Instances._ID,
                        CalendarContract.Instances.BEGIN,
                        CalendarContract.Instances.END,
                        CalendarContract.Instances.TITLE
                };

                // Instances holds the expanded occurrences of recurring events, so a repeating
                // event with the same title inside this window also counts as existing.
                Cursor cur = CalendarContract.Instances.query(context.getContentResolver(), projection, startMillis, endMillis);
                try {
                if (cur.getCount() > 0) {
                    while (cur.moveToNext()) {
                        // Index 3 is TITLE, by its position in the projection above.
                        String t = cur.getString(3);
                        if (title != null && title.equals(t)) {
                            check = true;
                        }
                    }
                }
                } finally {
                    // Closing in finally releases the cursor even when reading a row throws.
                    if (cur != null) {
                        cur.close();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return check;
    }

    /**
     * With checkExisting false, or when READ_CALENDAR is not declared in the manifest, the
     * duplicate check is skipped and the add dialog is shown straight away.
     */
    public static void handleCalendarEntry(final Context context, final String title, final String location, final String start, final String end, boolean checkExisting) {
        if (context != null) {
            if (checkExisting && PermissionHelper.hasManifestPermission(context, PermissionHelper.READ_CALENDAR_PERMISSION)) {
                // Without granted permission a request is shown and nothing is added yet
                if (hasCalendarPermission(context)) {
                    if (doesEventExist(context, title, start, end)) {
                        showEntryConflictDialog(context);
                    } else {
                        showAddEntryDialog(context, title, location, start, end);
                    }
                }
            } else {
                showAddEntryDialog(context, title, location, start, end);
            }
        }
    }

    /**
     * Returns true only when READ_CALENDAR is already granted. Otherwise it requests the
     * permission and returns false, so the caller does nothing now and the entry has to be
     * triggered again after granting.
     */
    private static boolean hasCalendarPermission(Context context) {
        if (context != null) {
            Activity activity = (Activity) context;
            if (!PermissionHelper.isPermissionGranted(activity, PermissionHelper.READ_CALENDAR_PERMISSION)) {
                PermissionHelper.requestPermission(activity, PermissionHelper.READ_CALENDAR_PERMISSION);
            } else {
                return true;
            }
        }
        return false;
    }

    private static void setCalendarEntry(Context context, String title, String location, String start, String end) {
        if (context != null) {
            try {
                long beginTime = DateTimeFormatUtils.getTimeInMillis(start, "yyyy-MM-dd HH:mm:ss");
                long endTime = DateTimeFormatUtils.getTimeInMillis(end, "yyyy-MM-dd HH:mm:ss");
                // ACTION_INSERT on Events.CONTENT_URI opens the calendar app's editor prefilled
                // with these extras. The user saves the event there, so nothing is written from
                // this code.
                Intent intent = new Intent(Intent.ACTION_INSERT)
                        .setData(CalendarContract.Events.CONTENT_URI)
                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime)
                        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime)
                        .putExtra(CalendarContract.Events.TITLE, title)
                        .putExtra(CalendarContract.Events.EVENT_LOCATION, location)
                        .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                // A parse failure, or no app able to handle the intent, ends here with a generic
                // error toast.
                ToastUtils.showToast(context, AppUtils.getPoliteText(context, R.string.polite_default_error_message, R.string.default_error_message), Toast.LENGTH_LONG);
            }
        }
    }

    private static void showAddEntryDialog(final Context context, final String title, final String location, final String start, final String end) {
        if (context != null) {
            // Only the positive button leads to setCalendarEntry, and both buttons dismiss the
            // dialog first.
            final AlertDialog dialog = DialogFactory.createYesNoDialogWithInput((Activity) context, context.getString(R.string.ok), context.getString(R.string.cancel),
                    context.getString(R.string.add_event_title), AppUtils.getPoliteText(context, R.string.polite_add_event_text, R.string.add_event_text), new DialogFactory.DialogClickListener() {
                        @Override
                        public void onPositiveClick(AlertDialog dialog) {
                            dialog.dismiss();
                            setCalendarEntry(context, title, location, start, end);
                        }

                        @Override
                        public void onNegativeClick(AlertDialog dialog) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }
    }

    /**
     * Only informs the user; neither button adds the event.
     */
    private static void showEntryConflictDialog(Context context) {
        final AlertDialog dialog = DialogFactory.createOKDialog((Activity) context, context.getString(R.string.calendar_conflict_title), context.getString(R.string.calendar_conflict_text),
                new DialogFactory.DialogClickListener() {
                    @Override
                    public void onPositiveClick(AlertDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick(AlertDialog dialog) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }
}
