/*
 * Stores one alarm, task, class schedule, school work and habit in the app database. It then sends
 * the boot or time-change broadcast and checks, through the shadow AlarmManager, which
 * ClockWiseService alarms were set and when. scheduled() tells reminder types apart only by their
 * FROM_ACTIVITY extra and compares trigger times in whole seconds. The last test checks that a
 * disabled alarm, completed task and work, and a habit with failures leave nothing scheduled.
 */
package com.torvonor.clockwise;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.torvonor.clockwise.Alarm.AlarmModel;
import com.torvonor.clockwise.Database.ClockWiseDBHelper;
import com.torvonor.clockwise.Habit.HabitModel;
import com.torvonor.clockwise.SchoolScheduler.SchoolModel;
import com.torvonor.clockwise.SchoolScheduler.SchoolWorks.SchWorkModel;
import com.torvonor.clockwise.TaskScheduler.TaskModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BootTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric gives each test a fresh application, so the database starts empty. The alarm
     * stored in timeChangeSetsTheAlarmsAgain is then the row getAlarmTimeLeft(1) reads.
     */
    private final ClockWiseDBHelper db = new ClockWiseDBHelper(app);
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /** The scheduled ClockWiseService alarms by their FROM_ACTIVITY, with their trigger times. */
    private Map<String, Long> scheduled() {
        Map<String, Long> byFrom = new HashMap<>();
        // Every alarm must target ClockWiseService. Two alarms with the same FROM_ACTIVITY would
        // share one map key, and the later one would win.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent service = shadowOf(alarm.operation).getSavedIntent();
            assertEquals("com.torvonor.clockwise.AppService.ClockWiseService", service.getComponent().getClassName());
            // Dividing by 1000 drops the milliseconds, for example 65432 ms becomes 65 s. The
            // expected Calendars carry leftover milliseconds that the app's times may not.
            byFrom.put(service.getStringExtra("FROM_ACTIVITY"), alarm.triggerAtTime / 1000);
        }
        return byFrom;
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        // Broadcast receivers run on the main looper, so it is idled until they finish, before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long seconds(Calendar at) {
        return at.getTimeInMillis() / 1000;
    }

    private void storeAlarm(Calendar at, boolean enabled) {
        AlarmModel alarm = new AlarmModel();
        alarm.timeHour = at.get(Calendar.HOUR_OF_DAY);
        alarm.timeMinute = at.get(Calendar.MINUTE);
        alarm.alarmNote = "Gym";
        alarm.isEnabled = enabled;
        db.insertAlarm(alarm);
        // The time-left row is stored along with the alarm, and the time-change test checks it
        // afterwards.
        db.insertAlarmTimeLeft(alarm);
    }

    private void storeTask(Calendar day, boolean complete) {
        TaskModel task = new TaskModel();
        task.taskName = "Report";
        task.dateYear = day.get(Calendar.YEAR);
        task.dateMonth = day.get(Calendar.MONTH);
        task.dateDay = day.get(Calendar.DAY_OF_MONTH);
        task.timeHourStart = 10;
        task.isComplete = complete;
        db.insertTask(task);
    }

    private void storeWork(Calendar day, boolean complete) {
        SchWorkModel work = new SchWorkModel();
        work.schWSubjName = "Math";
        work.schWName = "Essay";
        work.notifyDateYear = day.get(Calendar.YEAR);
        work.notifyDateMonth = day.get(Calendar.MONTH);
        work.notifyDateDay = day.get(Calendar.DAY_OF_MONTH);
        work.isComplete = complete;
        db.insertSchWork(work);
    }

    private void storeHabit(int hour, int minute, int failedProgress) {
        HabitModel habit = new HabitModel();
        habit.timeHabitHour = hour;
        habit.timeHabitMinute = minute;
        habit.currentDay = 3;
        // Zero failures leaves the habit eligible, while the last test stores 5 to see it left
        // unset.
        habit.failedProgress = failedProgress;
        habit.isHabitEnabled = true;
        db.insertHabitAlarm(habit);
    }

    /** The next moment at hour:minute:00 after now, today or tomorrow. */
    private static Calendar next(int hour, int minute) {
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        if (!at.after(Calendar.getInstance())) {
            at.add(Calendar.DATE, 1);
        }
        return at;
    }

    @Test
    public void bootSetsEveryStoredReminderAgain() {
        int nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        Calendar alarmAt = Calendar.getInstance();
        alarmAt.add(Calendar.HOUR_OF_DAY, 2);
        // Seconds are zeroed because only the hour and minute are stored, so the app's trigger
        // falls on a whole minute.
        alarmAt.set(Calendar.SECOND, 0);
        storeAlarm(alarmAt, true);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        storeTask(tomorrow, false);
        SchoolModel subject = new SchoolModel();
        subject.subjName = "Math";
        db.insertSubject(subject);
        SchoolModel sched = new SchoolModel();
        sched.subjName = "Math";
        // A class at 8:00 Monday to Saturday, or at 10:00 when 8:00 is less than an hour away.
        int classHour = nowHour == 7 || nowHour == 8 ? 10 : 8;
        sched.timeHourSubjStart = classHour;
        sched.timeHourSubjEnd = classHour + 1;
        // Links the schedule to the subject inserted just above, the first subject row.
        sched.subjectIDforSched = 1;
        // The class runs Monday through Saturday, so Sunday is the only day it skips.
        for (int day = SchoolModel.MONDAY; day <= SchoolModel.SATURDAY; day++) {
            sched.setSubjDay(day, true);
        }
        db.insertSubjSched(sched);
        storeWork(tomorrow, false);
        // A wake-up habit at 5:00, or at 7:00 when 5:00 is less than an hour away.
        int habitHour = nowHour == 4 || nowHour == 5 ? 7 : 5;
        storeHabit(habitHour, 0, 0);
        // Storing rows alone sets no alarm; only the broadcast does.
        assertTrue(scheduled().isEmpty());

        send(Intent.ACTION_BOOT_COMPLETED);

        Map<String, Long> set = scheduled();
        // One alarm per reminder type, five types in all.
        assertEquals(5, set.size());
        assertEquals(seconds(alarmAt), (long) set.get("AlarmManagerHelper"));
        Calendar taskAt = (Calendar) tomorrow.clone();
        taskAt.set(Calendar.HOUR_OF_DAY, 10);
        taskAt.set(Calendar.MINUTE, 0);
        taskAt.set(Calendar.SECOND, 0);
        assertEquals(seconds(taskAt), (long) set.get("TaskManagerHelper"));
        Calendar classAt = next(classHour, 0);
        // No class is held on Sunday, so when the next 8:00 or 10:00 lands on Sunday the class is
        // expected Monday instead.
        if (classAt.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            classAt.add(Calendar.DATE, 1);
        }
        assertEquals(seconds(classAt), (long) set.get("SchoolSchedManagerHelper"));
        // taskAt is reused on the same tomorrow: the school work reminder is expected at 06:00 on
        // its notify date.
        taskAt.set(Calendar.HOUR_OF_DAY, 6);
        assertEquals(seconds(taskAt), (long) set.get("SchWorkManagerHelper"));
        assertEquals(seconds(next(habitHour, 0)), (long) set.get("HabitManagerHelper"));
    }

    @Test
    public void timeChangeSetsTheAlarmsAgain() {
        Calendar alarmAt = Calendar.getInstance();
        // The alarm time is already past today. For example, from 15:20 it is 13:20, which next()
        // moves to 13:20 tomorrow.
        alarmAt.add(Calendar.HOUR_OF_DAY, -2);
        alarmAt.set(Calendar.SECOND, 0);
        storeAlarm(alarmAt, true);

        send("android.intent.action.TIME_SET");

        Calendar tomorrowAt = next(alarmAt.get(Calendar.HOUR_OF_DAY), alarmAt.get(Calendar.MINUTE));
        assertEquals(seconds(tomorrowAt), (long) scheduled().get("AlarmManagerHelper"));
        // The time-change broadcast also leaves a non-empty time-left text for the alarm.
        assertTrue(db.getAlarmTimeLeft(1).alarmTimeLeft.length() > 0);
    }

    @Test
    public void bootLeavesDisabledFinishedAndFailedItemsUnset() {
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR_OF_DAY, 2);
        storeAlarm(later, false);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        storeTask(tomorrow, true);
        storeWork(tomorrow, true);
        // A habit with 5 failed days should get no alarm, even though it is enabled.
        storeHabit(5, 0, 5);

        send(Intent.ACTION_BOOT_COMPLETED);

        // The map's text is the failure message, so a failing run shows which types were still
        // set.
        assertTrue(scheduled().toString(), scheduled().isEmpty());
    }
}
