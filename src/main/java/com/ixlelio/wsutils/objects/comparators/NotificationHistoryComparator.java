/*
 * Sorts notification history entries by display time, parsed with one fixed pattern in the default
 * time zone.
 */
package com.ixlelio.wsutils.objects.comparators;

import com.ixlelio.gntutils.DefaultSettings;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Comparator for Notification Overview History, newest entries first
 */
public class NotificationHistoryComparator implements Comparator<DefaultSettings.MenuEntry> {

    private static final String TAG = NotificationHistoryComparator.class.getCanonicalName();
    private DateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

    @Override
    public int compare(DefaultSettings.MenuEntry l1, DefaultSettings.MenuEntry l2) {
        try {
            // The second argument is parsed into d1, reversing chronological order: if l1 is
            // later, d1 is earlier, the result is negative and l1 comes first.
            final Date d1 = mDateFormat.parse(l2.getDisplayTime());
            final Date d2 = mDateFormat.parse(l1.getDisplayTime());

            return d1.compareTo(d2);
        } catch (ParseException ex) {
            // An unparseable time aborts the whole sort with an unchecked exception, because
            // compare cannot declare ParseException.
            throw new IllegalArgumentException(ex);
        }
    }

}
