package com.torvonor.clockwise.Alarm;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.torvonor.clockwise.AppService.ClockWiseService;
import com.torvonor.clockwise.Database.ClockWiseDBHelper;
import com.torvonor.clockwise.Device;
import com.torvonor.clockwise.Habit.HabitModel;
import com.torvonor.clockwise.HomeScreen.HomeScreen;
import com.torvonor.clockwise.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final ClockWiseDBHelper db = new ClockWiseDBHelper(app);

    @Before
    public void device() {
        Device.addAlarmTone(app);
    }

    @Test
    public void setAlarmsPicksTheNextDayForOneTimeAndWeeklyAlarms() {
        Calendar now = Calendar.getInstance();
        int later = (now.get(Calendar.HOUR_OF_DAY) + 2) % 24;
        int earlier = (now.get(Calendar.HOUR_OF_DAY) + 22) % 24;
        int minute = now.get(Calendar.MINUTE);
        int today = now.get(Calendar.DAY_OF_WEEK);
        int yesterday = today == Calendar.SUNDAY ? Calendar.SATURDAY : today - 1;
        save(alarm(later, minute));
        save(alarm(earlier, minute));
        save(alarm(later, minute, today));
        save(alarm(earlier, minute, today));
        save(alarm(later, minute, yesterday));
        AlarmManagerHelper.setAlarms(app);

        assertEquals(next(later, minute) / 1000, scheduled(1).triggerAtTime / 1000);
        assertEquals(next(earlier, minute) / 1000, scheduled(2).triggerAtTime / 1000);
        assertEquals(next(later, minute, today) / 1000, scheduled(3).triggerAtTime / 1000);
        assertEquals(next(earlier, minute, today) / 1000, scheduled(4).triggerAtTime / 1000);
        assertEquals(next(later, minute, yesterday) / 1000, scheduled(5).triggerAtTime / 1000);
    }

    @Test
    public void passedAlarmsAndBedtimeGoOffTomorrowWhicheverDayTheLocaleWeekStartsOn() {
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        try {
            // The device's clock reads 22:xx, and its locale's week starts tomorrow (on a Saturday
            // it starts on Monday, as a Sunday start already wraps there).
            int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
            TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+03d:00", (22 - utcHour + 36) % 24 - 12)));
            int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            int tomorrow = today % 7 + 1;
            Device.setWeekStart(today == Calendar.SATURDAY ? Calendar.MONDAY : tomorrow);
            save(alarm(21, 0));
            save(alarm(21, 0, tomorrow));
            AlarmManagerHelper.setAlarms(app);
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("SleepTimePref", "2").commit();
            Robolectric.buildActivity(HomeScreen.class).setup();

            long tomorrowAt21 = next(21, 0) / 1000;
            assertEquals(tomorrowAt21, scheduled(1).triggerAtTime / 1000);
            assertEquals(tomorrowAt21, scheduled(2).triggerAtTime / 1000);
            assertEquals(tomorrowAt21, scheduled(-1).triggerAtTime / 1000);
        } finally {
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
    }

    @Test
    public void dismissEndsToneAndVibrationWhenThePlayerCouldNotPrepareTheTone() {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 2);
        save(alarm(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        AlarmManagerHelper.setAlarms(app);
        AlarmScreen screen = ring(1);
        // The device could not decode the tone: its player stays unprepared and, as a device
        // does, refuses stop() in that state.
        ShadowMediaPlayer player = shadowOf(PlayAlarmTone.mPlayer);
        player.setState(ShadowMediaPlayer.State.INITIALIZED);
        player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());

        screen.findViewById(R.id.btnAScreenDismiss).performLongClick();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertFalse(shadowOf(vibrator).isVibrating());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theTimeLeftTextCountsDaysHoursAndMinutes() {
        assertEquals("This alarm will go off in 2 days 3 hours 5 minutes", timeLeft(2, 3, 5));
        assertEquals("This alarm will go off in 1 day 1 hour 1 minute", timeLeft(1, 1, 1));
        assertEquals("This alarm will go off in 1 Day", timeLeft(1, 0, 0));
        assertEquals("This alarm will go off in less than 1 minute", timeLeft(0, 0, 0));
    }

    @Test
    public void anAlarmWithinHalfAnHourOfTheHabitTimeIsRefusedAndNothingSaved() {
        HabitModel habit = new HabitModel();
        habit.timeHabitHour = 5;
        habit.timeHabitMinute = 0;
        db.insertHabitAlarm(habit);
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        home.findViewById(R.id.fab).performClick();
        Device.pickTime(home.getSupportFragmentManager(), "AlarmPagePicker", 5, 0);
        createAlarm screen = Robolectric.buildActivity(createAlarm.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();

        shadowOf(screen).clickMenuItem(R.id.action_done);
        assertEquals("Can't Set Alarm, Time is already set for Habit Alarm", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertNull(db.getAlarms());
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());

        ShadowToast.reset();
        screen.findViewById(R.id.tvTime).performClick();
        Device.pickTime(screen.getSupportFragmentManager(), "createAlarmPicker", 4, 45);
        shadowOf(screen).clickMenuItem(R.id.action_done);
        assertEquals("Can't Set Alarm, Time is already set for Habit Alarm", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.tvTime).performClick();
        Device.pickTime(screen.getSupportFragmentManager(), "createAlarmPicker", 4, 0);
        shadowOf(screen).clickMenuItem(R.id.action_done);
        assertTrue(screen.isFinishing());
        assertEquals(4, db.getAlarm(1).timeHour);

        home.findViewById(R.id.fab).performClick();
        Device.pickTime(home.getSupportFragmentManager(), "AlarmPagePicker", 6, 0);
        createAlarm later = Robolectric.buildActivity(createAlarm.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(later).clickMenuItem(R.id.action_done);
        assertTrue(later.isFinishing());
        assertEquals(6, db.getAlarm(2).timeHour);
    }

    @Test
    public void dismissShowsAfterOneThreeOrFiveRightAnswersAndAWrongOneDoesNotCount() {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 2);
        for (int difficulty = 0; difficulty <= 2; difficulty++) {
            AlarmModel alarm = alarm(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
            alarm.isMathequation = true;
            alarm.aDifficulty = difficulty;
            save(alarm);
        }
        AlarmManagerHelper.setAlarms(app);

        int[] needed = {1, 3, 5};
        for (int difficulty = 0; difficulty <= 2; difficulty++) {
            AlarmScreen screen = ring(difficulty + 1);
            for (int right = 1; right <= needed[difficulty]; right++) {
                assertEquals(View.GONE, screen.findViewById(R.id.rvDismiss).getVisibility());
                if (difficulty == 1 && right == 2) {
                    answer(screen, problem(screen) + 1);
                    assertEquals("Wrong", ShadowToast.getTextOfLatestToast());
                    assertEquals(View.VISIBLE, screen.findViewById(R.id.rvMath).getVisibility());
                }
                answer(screen, problem(screen));
            }
            assertEquals(View.VISIBLE, screen.findViewById(R.id.rvDismiss).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.rvMath).getVisibility());
        }
    }

    @Test
    public void theRandomTextMustBeTypedExactly() {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 2);
        AlarmModel alarm = alarm(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        alarm.isRandomText = true;
        save(alarm);
        AlarmManagerHelper.setAlarms(app);
        AlarmScreen screen = ring(1);
        TextView shown = (TextView) screen.findViewById(R.id.tvRandomText);
        EditText typed = (EditText) screen.findViewById(R.id.txtRandomTextAnswer);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rvRandomText).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rvMath).getVisibility());

        String first = shown.getText().toString();
        assertEquals(8, first.length());
        typed.setText(first.substring(1));
        typed.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Wrong", ShadowToast.getTextOfLatestToast());
        assertNotEquals(first, shown.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.rvDismiss).getVisibility());

        typed.setText(shown.getText());
        typed.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rvDismiss).getVisibility());
    }

    /** An enabled alarm as createAlarm builds it; days are Calendar.SUNDAY..SATURDAY. */
    private static AlarmModel alarm(int hour, int minute, int... days) {
        AlarmModel alarm = new AlarmModel();
        alarm.timeHour = hour;
        alarm.timeMinute = minute;
        alarm.alarmNote = "";
        alarm.isEnabled = true;
        for (int day : days) {
            alarm.repeatWeekly = true;
            alarm.setRepeatingDay(day - 1, true);
        }
        return alarm;
    }

    private void save(AlarmModel alarm) {
        db.insertAlarm(alarm);
        db.insertAlarmTimeLeft(alarm);
    }

    /** The first hour:minute after now, on one of the days if any are given. */
    private static long next(int hour, int minute, int... days) {
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        while (at.getTimeInMillis() <= System.currentTimeMillis() || !onDay(at.get(Calendar.DAY_OF_WEEK), days)) {
            at.add(Calendar.DAY_OF_YEAR, 1);
        }
        return at.getTimeInMillis();
    }

    private static boolean onDay(int day, int[] days) {
        for (int d : days) {
            if (d == day) return true;
        }
        return days.length == 0;
    }

    /** The text for an alarm that far ahead, 30 seconds added so the count cannot tick over. */
    private static String timeLeft(int days, int hours, int minutes) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(at.getTimeInMillis() + ((days * 24L + hours) * 60 + minutes) * 60000 + 30000);
        return AlarmManagerHelper.sendAlarmTime(at).trim().replaceAll(" +", " ");
    }

    private ShadowAlarmManager.ScheduledAlarm scheduled(long id) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getLongExtra("id", -1) == id) return alarm;
        }
        return null;
    }

    /** The alarm comes due: ClockWiseService gets its intent and opens the alarm screen. */
    private AlarmScreen ring(long id) {
        Intent due = shadowOf(scheduled(id).operation).getSavedIntent();
        Robolectric.buildService(ClockWiseService.class, due).create().startCommand(0, 1);
        return Robolectric.buildActivity(AlarmScreen.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static int problem(AlarmScreen screen) {
        return AlarmJobsTest.solve(((TextView) screen.findViewById(R.id.tvMathProb)).getText().toString());
    }

    private static void answer(AlarmScreen screen, int value) {
        EditText answer = (EditText) screen.findViewById(R.id.txtMathAnswer);
        answer.setText(String.valueOf(value));
        answer.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }
}
