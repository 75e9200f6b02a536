/*
 * Drives the Habit section of HomeScreen, the ringing HabitAlarmScreen and HabitManagerHelper
 * under Robolectric, and checks the rules they apply. These cover the accepted wake-up window, a
 * silent tone, a too-large math answer, refusal near an existing alarm, day counting on failure,
 * the progress text, and when the next habit alarm is set. Each test works on the shared
 * ClockWiseDBHelper and reads results back from it, from toasts, from view text and from the
 * alarms HabitJobsTest.scheduled finds. Form tests go through setUpForm, which answers the
 * first-use dialog. Tests needing an existing habit call storeHabit, then rewrite its row through
 * getHabitAlarm and updateHabitAlarm before each step.
 */
package com.torvonor.clockwise.Habit;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.torvonor.clockwise.Alarm.AlarmModel;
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HabitRulesTest {

    /**
     * Toast text both for a pick outside the window and for Start pressed with no time chosen.
     */
    private static final String TOO_EARLY_OR_LATE = "This is dedicated for waking up early, the time that you set is too early or late.";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests read their single habit back by id 1.
     */
    private final ClockWiseDBHelper db = new ClockWiseDBHelper(app);

    @Before
    public void device() {
        Device.addAlarmTone(app);
    }

    @Test
    public void onlyAWakeUpTimeFromFourToSevenAmIsAccepted() {
        HomeScreen home = setUpForm();
        // 3:00 and 8:00 lie just outside the 4:00 to 7:59 window; each must toast and leave the
        // label at its Set Time placeholder, and the toast is reset per pick so an earlier one
        // cannot satisfy the check.
        for (int refused : new int[]{3, 8}) {
            ShadowToast.reset();
            Device.pickTime(home.getSupportFragmentManager(), "HabitPicker", refused, 0);
            assertEquals(TOO_EARLY_OR_LATE, ShadowToast.getTextOfLatestToast());
            assertEquals("Set Time", HabitJobsTest.text(home, R.id.tvHabitTime));
        }
        // Picked without clicking the label, as the refused picks were; after this accepted pick
        // the label is clicked to reopen the picker.
        Device.pickTime(home.getSupportFragmentManager(), "HabitPicker", 4, 0);
        assertEquals("04:00 AM", HabitJobsTest.text(home, R.id.tvHabitTime));

        ShadowToast.reset();
        home.findViewById(R.id.tvHabitTime).performClick();
        // A refused pick after an accepted one keeps the earlier time, 04:00 AM, rather than
        // clearing it.
        Device.pickTime(home.getSupportFragmentManager(), "HabitPicker", 8, 0);
        assertEquals(TOO_EARLY_OR_LATE, ShadowToast.getTextOfLatestToast());
        assertEquals("04:00 AM", HabitJobsTest.text(home, R.id.tvHabitTime));
        // 7:59 is the last minute tried and is accepted, and Start saves it as hour 7, minute 59.
        Device.pickTime(home.getSupportFragmentManager(), "HabitPicker", 7, 59);
        assertEquals("07:59 AM", HabitJobsTest.text(home, R.id.tvHabitTime));
        home.findViewById(R.id.tvHabitStart).performClick();
        HabitModel habit = db.getHabitAlarm(1);
        assertEquals(7, habit.timeHabitHour);
        assertEquals(59, habit.timeHabitMinute);
        // Start again on the same form (back from the tracking screen) keeps one habit.
        home.findViewById(R.id.tvHabitStart).performClick();
        assertEquals(1, db.getHabitAlarms().size());
    }

    @Test
    public void aSilentToneIsSavedAndRingsWithoutSound() {
        HomeScreen home = setUpForm();
        Device.pickTime(home.getSupportFragmentManager(), "HabitPicker", 4, 0);
        home.findViewById(R.id.tvHabitATone).performClick();
        Intent tonePicker = shadowOf(home).getNextStartedActivityForResult().intent;
        // The picker reports Silent by returning RESULT_OK with a null picked URI.
        shadowOf(home).receiveResult(tonePicker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, (Uri) null));
        assertEquals("Silent", HabitJobsTest.text(home, R.id.tvHabitATone));
        home.findViewById(R.id.tvHabitStart).performClick();
        // Silence is null in the habit row but an empty string extra in the intent the scheduled
        // habit alarm will deliver.
        assertNull(db.getHabitAlarm(1).alarmHabitTone);
        assertEquals("", shadowOf(HabitJobsTest.scheduled("HabitManagerHelper").operation).getSavedIntent().getStringExtra("alarmHabitTone"));
    }

    @Test
    public void aMathAnswerTooLongForANumberIsWrong() {
        // Opened straight with the math challenge on and the random-text challenge off.
        HabitAlarmScreen screen = Robolectric.buildActivity(HabitAlarmScreen.class, new Intent(app, HabitAlarmScreen.class)
                .putExtra("isHabitMathequation", true).putExtra("isHabitRandomText", false)).setup().get();
        EditText answer = (EditText) screen.findViewById(R.id.txtMathAnswer);
        // Eleven digits exceed Integer.MAX_VALUE (2147483647), so the answer cannot be read as an
        // int; the screen must still answer Wrong and keep the math panel shown.
        answer.setText("99999999999");
        answer.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Wrong", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rvMath).getVisibility());
    }

    @Test
    public void startRefusesAMissingTimeAndATimeWithinHalfAnHourOfAnAlarm() {
        HomeScreen home = setUpForm();
        // Start with no time picked gives the same toast as an out-of-window time, and
        // getHabitAlarms then returns null rather than an empty list.
        home.findViewById(R.id.tvHabitStart).performClick();
        assertEquals(TOO_EARLY_OR_LATE, ShadowToast.getTextOfLatestToast());
        assertNull(db.getHabitAlarms());

        AlarmModel alarm = new AlarmModel();
        alarm.timeHour = 6;
        alarm.timeMinute = 0;
        alarm.alarmNote = "";
        alarm.isEnabled = true;
        // An enabled alarm at 6:00 makes nearby habit times refused: 6:00 itself and 5:45, while
        // 7:00, an hour later, is accepted.
        db.insertAlarm(alarm);
        Device.pickTime(home.getSupportFragmentManager(), "HabitPicker", 6, 0);
        home.findViewById(R.id.tvHabitStart).performClick();
        assertEquals("Please delete alarms", ShadowToast.getTextOfLatestToast());
        assertNull(db.getHabitAlarms());
        // scheduled returns null when no alarm from HabitManagerHelper is set, and the first-use
        // flag must still be unset or 1 after the refusal.
        assertNull(HabitJobsTest.scheduled("HabitManagerHelper"));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("firstHabitUse", 1));

        ShadowToast.reset();
        home.findViewById(R.id.tvHabitTime).performClick();
        Device.pickTime(home.getSupportFragmentManager(), "HabitPicker", 5, 45);
        home.findViewById(R.id.tvHabitStart).performClick();
        assertEquals("Please delete alarms", ShadowToast.getTextOfLatestToast());
        assertNull(db.getHabitAlarms());
        home.findViewById(R.id.tvHabitTime).performClick();
        Device.pickTime(home.getSupportFragmentManager(), "HabitPicker", 7, 0);
        home.findViewById(R.id.tvHabitStart).performClick();
        assertEquals(7, db.getHabitAlarm(1).timeHabitHour);
    }

    @Test
    public void theRingingScreenShowsAndFailsTheDayAfterTheStoredOne() {
        // One habit at 5:00 with currentDay -1 and no failures; each pass below overwrites only
        // currentDay.
        storeHabit(-1, 0);
        // Each triple is stored day, day shown, day stored after the failure: the failure moves
        // currentDay to stored + 1 but no higher than 59, and the screen shows that value plus
        // one, so -1 gives 0 and Day 1, 0 gives 1 and Day 2, and 59 stays 59 with Day 60.
        int[][] storedShownFailed = {{-1, 1, 0}, {0, 2, 1}, {59, 60, 59}};
        for (int[] day : storedShownFailed) {
            HabitModel habit = db.getHabitAlarm(1);
            habit.currentDay = day[0];
            db.updateHabitAlarm(habit);
            // Sets the follow-up alarm tagged HabitAlarmScreenFailed; its saved intent is run
            // through ClockWiseService, and the activity that service starts is built as the
            // ringing screen.
            HabitManagerHelper.setAnotherAlarm(app);
            Intent followUp = shadowOf(HabitJobsTest.scheduled("HabitAlarmScreenFailed").operation).getSavedIntent();
            Robolectric.buildService(ClockWiseService.class, followUp).create().startCommand(0, 1);
            HabitAlarmScreen screen = Robolectric.buildActivity(HabitAlarmScreen.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            assertEquals("Day " + day[1] + " of 60", HabitJobsTest.text(screen, R.id.tvAScrenNote).trim());
            assertEquals(day[2], db.getHabitAlarm(1).currentDay);
            // Exactly one failed day is recorded for the day now stored.
            assertEquals(1, db.getFailedDayCount(day[2]));
        }
        // Three passes, three failures, so failedProgress climbs from 0 to 3.
        assertEquals(3, db.getHabitAlarm(1).failedProgress);
    }

    @Test
    public void theProgressShowsTheStoredDays() {
        // Days left is 59 minus the stored day (-1 gives 60, 58 gives 1), and the bar's progress
        // is the shown percent times 100 (1.7% gives 170, 98.85% gives 9885).
        int[] stored = {-1, 0, 2, 58};
        String[] percent = {"0%", "1.7%", "5.05%", "98.85%"};
        String[] left = {"60 days left", "59 days left", "57 days left", "1 days left"};
        int[] bar = {0, 170, 505, 9885};
        storeHabit(-1, 0);
        for (int i = 0; i < stored.length; i++) {
            HabitModel habit = db.getHabitAlarm(1);
            habit.currentDay = stored[i];
            db.updateHabitAlarm(habit);
            // A new HomeScreen each pass so the section reads the updated row when it opens; no
            // dialog is answered here, as storeHabit already wrote firstHabitUse.
            HomeScreen home = openHabit();
            assertEquals(percent[i], HabitJobsTest.text(home, R.id.tvProgress));
            assertEquals(left[i], HabitJobsTest.text(home, R.id.tvdays));
            assertEquals(bar[i], ((ProgressBar) home.findViewById(R.id.progBarDays)).getProgress());
        }
    }

    @Test
    public void theHabitAlarmIsSetForTheNextOccurrenceUntilDay59OrFiveFailures() {
        Calendar now = Calendar.getInstance();
        // One time two hours after the current hour and one two hours before it, at the current
        // minute; % 24 wraps them, so at 23:xx they are 1 and 21.
        int[] hours = {(now.get(Calendar.HOUR_OF_DAY) + 2) % 24, (now.get(Calendar.HOUR_OF_DAY) + 22) % 24};
        // Day 58 and four failures are each one short of the end values tried below.
        storeHabit(58, 4);
        for (int hour : hours) {
            HabitModel habit = db.getHabitAlarm(1);
            habit.timeHabitHour = hour;
            habit.timeHabitMinute = now.get(Calendar.MINUTE);
            db.updateHabitAlarm(habit);
            HabitManagerHelper.setHabitAlarms(app);
            // Both sides are cut to whole seconds before comparing.
            assertEquals(HabitJobsTest.nextAt(hour, now.get(Calendar.MINUTE)) / 1000, HabitJobsTest.scheduled("HabitManagerHelper").triggerAtTime / 1000);
        }

        int[][] dayAndFailures = {{59, 4}, {58, 5}};
        // Reaching day 59, or a fifth failure, must leave no habit alarm; putting 58 and 4 back
        // must set one again, so each end case starts from a working state.
        for (int[] ended : dayAndFailures) {
            HabitModel habit = db.getHabitAlarm(1);
            habit.currentDay = ended[0];
            habit.failedProgress = ended[1];
            db.updateHabitAlarm(habit);
            HabitManagerHelper.setHabitAlarms(app);
            assertNull(HabitJobsTest.scheduled("HabitManagerHelper"));
            habit.currentDay = 58;
            habit.failedProgress = 4;
            db.updateHabitAlarm(habit);
            HabitManagerHelper.setHabitAlarms(app);
            assertNotNull(HabitJobsTest.scheduled("HabitManagerHelper"));
        }

        // A week starting tomorrow (from Saturday, on Monday) must not move the next day's alarm.
        int today = now.get(Calendar.DAY_OF_WEEK);
        Device.setWeekStart(today == Calendar.SATURDAY ? Calendar.MONDAY : today + 1);
        HabitModel dueNow = db.getHabitAlarm(1);
        Calendar at = Calendar.getInstance();
        dueNow.timeHabitHour = at.get(Calendar.HOUR_OF_DAY);
        dueNow.timeHabitMinute = at.get(Calendar.MINUTE);
        db.updateHabitAlarm(dueNow);
        HabitManagerHelper.setHabitAlarms(app);
        ShadowAlarmManager.ScheduledAlarm tomorrow = HabitJobsTest.scheduled("HabitManagerHelper");
        assertNotNull("a habit due this minute is set for the next day", tomorrow);
        assertEquals(HabitJobsTest.nextAt(dueNow.timeHabitHour, dueNow.timeHabitMinute) / 1000, tomorrow.triggerAtTime / 1000);
    }

    /** The Habit section on first use, its dialog answered: the form with the time picker open. */
    private HomeScreen setUpForm() {
        HomeScreen home = openHabit();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so whatever the positive button posts runs before the form is
        // used.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private HomeScreen openHabit() {
        // Tab index 3 selects the Habit section; executePendingTransactions commits its fragment
        // at once so its views can be found.
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tabSections)).getTabAt(3).select();
        home.getSupportFragmentManager().executePendingTransactions();
        return home;
    }

    private void storeHabit(int currentDay, int failedProgress) {
        HabitModel habit = new HabitModel();
        habit.timeHabitHour = 5;
        habit.currentDay = currentDay;
        habit.failedProgress = failedProgress;
        habit.isHabitEnabled = true;
        db.insertHabitAlarm(habit);
        // Writes 0 under the key the refused-start test expects to stay 1, so opening the section
        // afterwards needs no dialog answered.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("firstHabitUse", 0).apply();
    }
}
