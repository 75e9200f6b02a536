/*
 * Checks that SnoozeAlarm schedules one exact RTC_WAKEUP alarm whose PendingIntent starts
 * ClockWiseService with the snooze screen's extras. It also checks that cancelSnoozeAlarm removes
 * that alarm, and that a second snooze replaces the first instead of adding another. Robolectric's
 * shadow AlarmManager records every scheduled alarm, and each test reads those records back after
 * calling SnoozeAlarm.
 */
package com.torvonor.clockwise.Alarm;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.torvonor.clockwise.AppService.ClockWiseService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SnoozeAlarmTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow wraps the application's own AlarmManager, and SnoozeAlarm receives that same
     * application. Its recorded alarms are therefore the ones the assertions inspect.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /**
     * Builds the intent the snooze screen hands over. It targets ClockWiseService, is tagged
     * FROM_ACTIVITY "SnoozeAlarmScreen", and carries the note through.
     */
    private static Intent snoozeIntent(String note) {
        return new Intent(RuntimeEnvironment.getApplication(), ClockWiseService.class)
                .putExtra("FROM_ACTIVITY", "SnoozeAlarmScreen").putExtra("alarmNote", note);
    }

    /**
     * The seconds and milliseconds are kept from now. For example, at 09:00:42 a call with 10
     * gives 09:10:42.
     */
    private static Calendar minutesFromNow(int minutes) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutes);
        return at;
    }

    @Test
    public void setsAnExactServiceAlarmAndCancelsIt() {
        SnoozeAlarm snooze = new SnoozeAlarm();
        Calendar at = minutesFromNow(10);
        snooze.setSnoozeAlarm(app, at, snoozeIntent("Gym"));

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(at.getTimeInMillis(), alarm.triggerAtTime);
        // WINDOW_EXACT shows the alarm was set with an exact trigger time, not inside an inexact
        // window.
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        Intent saved = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ClockWiseService.class.getName(), saved.getComponent().getClassName());
        assertEquals("SnoozeAlarmScreen", saved.getStringExtra("FROM_ACTIVITY"));
        assertEquals("Gym", saved.getStringExtra("alarmNote"));
        // The PendingIntent must be a service one, so the alarm starts ClockWiseService directly.
        assertTrue(shadowOf(alarm.operation).isServiceIntent());

        snooze.cancelSnoozeAlarm(app);
        // Cancelling must match the PendingIntent that was set, leaving no alarm behind.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void aSecondSnoozeReplacesTheFirst() {
        SnoozeAlarm snooze = new SnoozeAlarm();
        snooze.setSnoozeAlarm(app, minutesFromNow(5), snoozeIntent("first"));
        Calendar later = minutesFromNow(15);
        snooze.setSnoozeAlarm(app, later, snoozeIntent("second"));

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // A single entry means the second call replaced the first. Its time and note show that the
        // stored PendingIntent now carries the new values.
        assertEquals(1, scheduled.size());
        assertEquals(later.getTimeInMillis(), scheduled.get(0).triggerAtTime);
        assertEquals("second", shadowOf(scheduled.get(0).operation).getSavedIntent().getStringExtra("alarmNote"));
    }
}
