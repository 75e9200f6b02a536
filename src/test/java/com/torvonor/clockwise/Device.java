package com.torvonor.clockwise;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;
import com.doomonafireball.betterpickers.radialtimepicker.RadialPickerLayout;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part of a run under Robolectric: the alarm tone's media, one phone contact, the
 * locale's first day of the week, and a user's hand on the library pickers.
 */
public final class Device {

    /**
     * Only static helpers, so no instances.
     */
    private Device() {
    }

    /** Robolectric's device has no alarm tone until its media is known. */
    public static void addAlarmTone(Context context) {
        // The tone gets a 60000 ms (60 s) duration and no preparation delay, so alarm screens can
        // play the default alarm tone.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Gives the device a locale whose week starts on the day (Calendar.SUNDAY .. SATURDAY). */
    public static void setWeekStart(int dayOfWeek) {
        // The "fw" Unicode extension sets the first day of the week. Calendar.SUNDAY (1) maps to
        // "sun" and SATURDAY (7) to "sat". Other values throw ArrayIndexOutOfBoundsException. This
        // changes the JVM default locale until something sets it again.
        Locale.setDefault(Locale.forLanguageTag("en-US-u-fw-"
                + new String[]{"sun", "mon", "tue", "wed", "thu", "fri", "sat"}[dayOfWeek - 1]));
    }

    /** Adds one contact with a phone number; returns the Uri the contact picker hands back. */
    public static Uri addContact(String name, String number) {
        // These statics are read by the provider instance Robolectric creates, so they must be set
        // before it is set up. A second call replaces the one contact.
        Contacts.name = name;
        Contacts.number = number;
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The id "1" matches the rows the provider returns.
        return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1");
    }

    /** Turns the dial of the time picker shown under the tag and presses its done button. */
    public static void pickTime(FragmentManager fm, String tag, int hour, int minute) {
        // Pending transactions run first, so the dialog fragment can be found by its tag.
        fm.executePendingTransactions();
        View picker = ((DialogFragment) fm.findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
        ((RadialPickerLayout) picker.findViewById(com.doomonafireball.betterpickers.R.id.time_picker)).setTime(hour, minute);
        picker.findViewById(com.doomonafireball.betterpickers.R.id.done_button).performClick();
        // Idling runs the callbacks the done button posts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Picks a day in the calendar shown under the tag (month from 0) and presses done. */
    public static void pickDate(FragmentManager fm, String tag, int year, int month, int day) {
        fm.executePendingTransactions();
        CalendarDatePickerDialog dialog = (CalendarDatePickerDialog) fm.findFragmentByTag(tag);
        // The day is chosen through the dialog's own callback, standing in for a tap on the
        // calendar grid.
        dialog.onDayOfMonthSelected(year, month, day);
        dialog.getDialog().getWindow().getDecorView()
                .findViewById(com.doomonafireball.betterpickers.R.id.done).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The phone's contacts: one person with one number. */
    public static class Contacts extends ContentProvider {
        static String name;
        static String number;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Phone lookups get the number row; any other query gets the contact row. Projection,
            // selection and sort order are ignored. "data1" is the column name behind
            // ContactsContract's phone NUMBER.
            if (uri.getPath().startsWith("/data/phones")) {
                MatrixCursor phones = new MatrixCursor(new String[]{"contact_id", "data1"});
                phones.addRow(new Object[]{"1", number});
                return phones;
            }
            MatrixCursor contacts = new MatrixCursor(new String[]{"_id", "display_name", "has_phone_number"});
            contacts.addRow(new Object[]{"1", name, "1"});
            return contacts;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
