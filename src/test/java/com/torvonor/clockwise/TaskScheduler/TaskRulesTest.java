/*
 * Drives the add-task screen through Robolectric to check which toast each missing or invalid
 * field produces, in what order, and which alarms a saved task schedules. Each test opens the
 * screen from the home screen's tasks tab, prepared in the @Before method. Helpers fill fields by
 * clicking a field and then completing the matching picker through Device, and press Done while
 * returning the latest toast. A failed save is shown by the screen staying open and the database
 * returning no tasks. A successful save is shown by the screen finishing and by the start alarm's
 * trigger time, compared to the second.
 */
package com.torvonor.clockwise.TaskScheduler;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.EditText;

import com.torvonor.clockwise.AppService.ClockWiseService;
import com.torvonor.clockwise.Database.ClockWiseDBHelper;
import com.torvonor.clockwise.Device;
import com.torvonor.clockwise.HomeScreen.HomeScreen;
import com.torvonor.clockwise.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskRulesTest {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0 and Saturday (7) to
     * index 6; the order must stay Sunday-first.
     */
    private static final int[] DAY_TOGGLES = {R.id.tglTaskSun, R.id.tglTaskMon, R.id.tglTaskTue,
            R.id.tglTaskWed, R.id.tglTaskThu, R.id.tglTaskFri, R.id.tglTaskSat};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric shadows this service, so tests can read scheduled alarms and fire them by hand.
     */
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final ClockWiseDBHelper db = new ClockWiseDBHelper(app);
    private HomeScreen home;

    @Before
    public void tasksSection() {
        Device.addAlarmTone(app);
        // setup() takes the activity through create, start and resume, so its views and fragments
        // exist before the tab is selected.
        home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tabSections)).getTabAt(1).select();
        // Attaches the tasks fragment immediately, so newTask can find and click its fabTask
        // button.
        home.getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void addTaskAsksForTheFirstMissingField() {
        // An empty name is checked before anything else, even with no date or time set.
        addTask screen = newTask("");
        assertEquals("Enter Task Name", done(screen));
        name(screen, "Report");
        pickDate(screen, day(1));
        // Once a date is set, the start time becomes the next required field.
        assertEquals("Select When To Notify", done(screen));
        pickTime(screen, R.id.txtStartTime, "Start_Time", 10, 0);
        screen.findViewById(R.id.cboxRange).performClick();
        // Checking the range box makes the end time required.
        assertEquals("Specify Time Range", done(screen));
        pickTime(screen, R.id.txtEndTime, "End_Time", 11, 0);
        screen.findViewById(R.id.imgContact).performClick();
        // Answers the contact picker the screen started for a result with a contact Device adds,
        // which makes an SMS message required.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Device.addContact("Ana", "09171234567")));
        assertEquals("Enter SMS Message", done(screen));
        assertFalse(screen.isFinishing());
        assertNull(db.getTasks());
    }

    @Test
    public void aDatedTaskNeedsAFutureDateAndAnOrderedRangeAndGetsOnlyAStartAlarmWithoutARange() {
        addTask screen = newTask("Pay bills");
        // Yesterday at 10:00 is in the past, so the date check fails.
        pickDate(screen, day(-1));
        pickTime(screen, R.id.txtStartTime, "Start_Time", 10, 0);
        assertEquals("Please Specify Correct Date and Time", done(screen));
        Calendar nextYear = day(0);
        nextYear.add(Calendar.YEAR, 1);
        pickDate(screen, nextYear);
        screen.findViewById(R.id.cboxRange).performClick();
        // The end time of 09:00 is before the 10:00 start, so the range check fails even on a
        // valid future date.
        pickTime(screen, R.id.txtEndTime, "End_Time", 9, 0);
        assertEquals("Please Specify Correct Time Range", done(screen));
        assertNull(db.getTasks());

        // Two hours ahead with seconds zeroed, because the pickers set only hour and minute; date
        // and time both come from this Calendar, so crossing midnight still matches.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 2);
        at.set(Calendar.SECOND, 0);
        // A second click turns the range off, so only a startTask alarm should exist.
        screen.findViewById(R.id.cboxRange).performClick();
        pickDate(screen, at);
        pickTime(screen, R.id.txtStartTime, "Start_Time", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        done(screen);
        assertTrue(screen.isFinishing());
        // Dividing by 1000 drops the milliseconds that Calendar.getInstance() keeps but the
        // pickers cannot set.
        assertEquals(at.getTimeInMillis() / 1000, TaskJobsTest.taskAlarm(1, "startTask").triggerAtTime / 1000);
        assertNull(TaskJobsTest.taskAlarm(1, "endTask"));
    }

    @Test
    public void aWeeklyTaskNeedsADayATimeAndAnOrderedRange() {
        addTask screen = newTask("Swim");
        pickDate(screen, day(1));
        pickTime(screen, R.id.txtStartTime, "Start_Time", 10, 0);
        // Removing the date also clears the start time, which the next line checks.
        screen.findViewById(R.id.imgremoveDate).performClick();
        assertEquals("", ((EditText) screen.findViewById(R.id.txtStartTime)).getText().toString());
        screen.findViewById(R.id.cboxTaskRepeatWeekly).performClick();
        assertEquals("Please Specify A Day", done(screen));
        screen.findViewById(DAY_TOGGLES[day(1).get(Calendar.DAY_OF_WEEK) - 1]).performClick();
        assertEquals("Please Specify Time", done(screen));
        pickTime(screen, R.id.txtStartTime, "Start_Time", 12, 0);
        screen.findViewById(R.id.cboxRange).performClick();
        // An 11:00 end before a 12:00 start is rejected for weekly tasks too.
        pickTime(screen, R.id.txtEndTime, "End_Time", 11, 0);
        assertEquals("Please Specify Correct Time Range", done(screen));
        assertFalse(screen.isFinishing());
        assertNull(db.getTasks());
    }

    @Test
    public void aWeeklyTaskIsSetForItsNextChosenDayAndSetAgainWhenItFires() {
        // Swim is set on yesterday's and tomorrow's weekdays, Choir only on yesterday's; both are
        // set at noon by saveWeekly.
        saveWeekly("Swim", day(-1), day(1));
        saveWeekly("Choir", day(-1));
        Calendar tomorrowNoon = noon(day(1));
        // Choir's only day is yesterday's weekday, so its next date is -1 + 7 = 6 days ahead.
        Calendar inSixDays = noon(day(6));
        ScheduledAlarm swim = TaskJobsTest.taskAlarm(1, "startTask");
        assertEquals(tomorrowNoon.getTimeInMillis() / 1000, swim.triggerAtTime / 1000);
        assertEquals(inSixDays.getTimeInMillis() / 1000, TaskJobsTest.taskAlarm(2, "startTask").triggerAtTime / 1000);

        // Firing removes the alarm from the shadow, which the next line confirms.
        shadowOf(alarmManager).fireAlarm(swim);
        assertNull(TaskJobsTest.taskAlarm(1, "startTask"));
        // Passes the fired alarm's saved intent to the service, which sets the alarm again; the
        // clock has not moved, so tomorrow noon is still the next matching day.
        Robolectric.buildService(ClockWiseService.class, shadowOf(swim.operation).getSavedIntent()).create().startCommand(0, 1);
        assertEquals(tomorrowNoon.getTimeInMillis() / 1000, TaskJobsTest.taskAlarm(1, "startTask").triggerAtTime / 1000);
    }

    @Test
    public void aWeeklyTaskKeepsItsNextDayWhenTheLocalesWeekStartsOnAnotherDay() {
        // The device's week starts tomorrow, or on Saturday when today is Saturday; either way a
        // weekday set within the locale's week lands a week away from the Sunday-first one.
        int today = day(0).get(Calendar.DAY_OF_WEEK);
        // For example, Tuesday (3) gives a week start of Wednesday (4), and Saturday (7) gives
        // min(8, 7) = 7.
        Device.setWeekStart(Math.min(today + 1, Calendar.SATURDAY));
        saveWeekly("Swim", day(-1), day(1));
        assertEquals(noon(day(1)).getTimeInMillis() / 1000, TaskJobsTest.taskAlarm(1, "startTask").triggerAtTime / 1000);
    }

    /**
     * Toggles each given day's weekday, sets the time to 12:00 to match noon(), and requires the
     * save to succeed.
     */
    private void saveWeekly(String name, Calendar... days) {
        addTask screen = newTask(name);
        screen.findViewById(R.id.cboxTaskRepeatWeekly).performClick();
        for (Calendar day : days) {
            screen.findViewById(DAY_TOGGLES[day.get(Calendar.DAY_OF_WEEK) - 1]).performClick();
        }
        pickTime(screen, R.id.txtStartTime, "Start_Time", 12, 0);
        done(screen);
        assertTrue(screen.isFinishing());
    }

    private addTask newTask(String name) {
        home.findViewById(R.id.fabTask).performClick();
        // Uses the intent the home screen started for a result, so the add screen gets whatever
        // extras the home screen put in it.
        Intent add = shadowOf(home).getNextStartedActivityForResult().intent;
        addTask screen = Robolectric.buildActivity(addTask.class, add).setup().get();
        name(screen, name);
        return screen;
    }

    private static void name(addTask screen, String name) {
        ((EditText) screen.findViewById(R.id.txtTaskName)).setText(name);
    }

    /** Presses Done and returns the toast it showed, or null. */
    private static String done(addTask screen) {
        // Clearing first means a Done press that shows no toast returns null instead of an earlier
        // toast.
        ShadowToast.reset();
        shadowOf(screen).clickMenuItem(R.id.action_done);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void pickDate(addTask screen, Calendar day) {
        // The click opens the date picker, and Device.pickDate then completes the dialog tagged
        // "Task Picker"; Calendar.MONTH is zero-based and is passed unchanged.
        screen.findViewById(R.id.txtTaskDate).performClick();
        Device.pickDate(screen.getSupportFragmentManager(), "Task Picker",
                day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    private static void pickTime(addTask screen, int field, String tag, int hour, int minute) {
        // The tag must match the picker dialog that this field opens, such as "Start_Time" or
        // "End_Time".
        screen.findViewById(field).performClick();
        Device.pickTime(screen.getSupportFragmentManager(), tag, hour, minute);
    }

    /** Today plus the given days. */
    private static Calendar day(int days) {
        // Keeps the current time of day, so callers that need a fixed time pass the result to
        // noon().
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        return day;
    }

    private static Calendar noon(Calendar day) {
        // Changes and returns the same Calendar; its milliseconds are left as they are, which is
        // why comparisons divide by 1000.
        day.set(Calendar.HOUR_OF_DAY, 12);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        return day;
    }

    /** The task's alarm (startTask or endTask) set for ClockWiseService, or null. */
}
