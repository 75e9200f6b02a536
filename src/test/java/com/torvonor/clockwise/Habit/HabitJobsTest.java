/*
 * Walks the wake-up habit through the home screen's habit tab. It covers setup through the
 * first-use dialog, time picker, tone, contact, SMS text, math check and difficulty. It also
 * covers the tracking view, restart, missed-day and completion dialogs. In the ringing flow the
 * habit alarm starts ClockWiseService, which opens HabitAlarmScreen. A later check notification
 * either confirms the user is awake or, left unanswered, leads to a failed alarm that rings again
 * and counts a failed day. Alarms are found by FROM_ACTIVITY and fired by building the service
 * with their saved intent, and started activities are taken from the application's queue.
 */
package com.torvonor.clockwise.Habit;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HabitJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ClockWiseDBHelper db = new ClockWiseDBHelper(app);

    @Before
    public void device() {
        // Registered before each test so the screens that play the default alarm tone can find its
        // media.
        Device.addAlarmTone(app);
    }

    @Test
    public void setUpTheWakeUpHabit() {
        HomeScreen home = openHabit(new Intent(app, HomeScreen.class));
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        // With no habit stored, opening the tab shows the first-use dialog asking for a wake-up
        // time.
        assertTrue(first.isShowing() && shows(first, "Set a wake-up time between 4 and 7 AM"));
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The hour is 4 or 7, whichever is at least an hour away, so the next ring is unambiguous.
        int hour = wakeHour();
        Device.pickTime(home.getSupportFragmentManager(), "HabitPicker", hour, 0);

        home.findViewById(R.id.tvHabitATone).performClick();
        Intent tonePicker = shadowOf(home).getNextStartedActivityForResult().intent;
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // The picked tone needs its own media info, just like the default alarm tone.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(30000, 0));
        shadowOf(home).receiveResult(tonePicker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        home.findViewById(R.id.lnrContact).performClick();
        Intent contactPicker = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(contactPicker, Activity.RESULT_OK,
                new Intent().setData(Device.addContact("Mom", "09171234567")));
        assertEquals("Mom", ((TextView) home.findViewById(R.id.tvHabitContact)).getText().toString());
        ((EditText) home.findViewById(R.id.txtHabitSMS)).setText("Wake me");
        home.findViewById(R.id.cboxHabitMath).performClick();
        home.findViewById(R.id.rvDifficulty).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        home.findViewById(R.id.tvHabitStart).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        HabitModel habit = db.getHabitAlarm(1);
        assertEquals(hour, habit.timeHabitHour);
        assertEquals(0, habit.timeHabitMinute);
        // Start stores currentDay as -1, meaning no day has been completed yet. The ring test
        // shows such a habit as "Day 1 of 60".
        assertEquals(-1, habit.currentDay);
        assertEquals(tone, habit.alarmHabitTone);
        assertEquals("09171234567", habit.smsHabitNum);
        assertEquals("Wake me", habit.smsHabitText);
        assertTrue(habit.enableHabitWakeHelper && habit.isHabitMathequation && !habit.isHabitRandomText);
        assertEquals(2, habit.aHabitDifficulty);
        ShadowAlarmManager.ScheduledAlarm ring = scheduled("HabitManagerHelper");
        // Compared in whole seconds because the app's trigger may carry different milliseconds.
        assertEquals(nextAt(hour, 0) / 1000, ring.triggerAtTime / 1000);
        // Start sets firstHabitUse to 0; the restart test expects it back at 1.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("firstHabitUse", 1));

        Intent tracking = started(HomeScreen.class);
        assertEquals("HabitFragment", tracking.getStringExtra("viewID"));
        // The home screen is rebuilt from the started intent, whose viewID extra is
        // "HabitFragment". This opens the tracking view of a fresh 60-day habit.
        HomeScreen trackingScreen = Robolectric.buildActivity(HomeScreen.class, tracking).setup().get();
        trackingScreen.getSupportFragmentManager().executePendingTransactions();
        assertEquals("60 days left", text(trackingScreen, R.id.tvdays));
        assertNotNull(trackingScreen.findViewById(R.id.btnRestart));
    }

    @Test
    public void followTheHabit() {
        // Day index 4 with one failure, plus a failed-day row for index 2.
        storeHabit(4, 1);
        failedDay(2);
        HabitManagerHelper.setHabitAlarms(app);
        HomeScreen home = openHabit(new Intent(app, HomeScreen.class));
        int[] buttons = {R.id.btnDay1, R.id.btnDay2, R.id.btnDay3, R.id.btnDay4, R.id.btnDay5, R.id.btnDay6};
        int[] images = {R.id.imgBtn1c, R.id.imgBtn2c, R.id.imgBtn3c, R.id.imgBtn4c, R.id.imgBtn5c, R.id.imgBtn6c};
        // The first five day columns (0 to 4) show images, with index 2 showing the failed
        // drawable. The sixth column still shows its button.
        for (int day = 0; day < 6; day++) {
            assertEquals(day < 5 ? View.INVISIBLE : View.VISIBLE, home.findViewById(buttons[day]).getVisibility());
            assertEquals(day < 5 ? View.VISIBLE : View.INVISIBLE, home.findViewById(images[day]).getVisibility());
            ImageButton image = (ImageButton) home.findViewById(images[day]);
            assertEquals(day == 2, shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.failed);
        }
        // The sixth column fits on the 320dp screen.
        View sixth = (View) home.findViewById(R.id.btnDay6).getParent();
        int[] at = new int[2];
        // Layout only settles once the looper is idled, so positions are read afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        sixth.getLocationInWindow(at);
        assertTrue(at[0] + sixth.getWidth() <= home.getWindow().getDecorView().getWidth());
        // Five days have passed (index 0 to 4), and 60 - 5 leaves 55.
        assertEquals("55 days left", text(home, R.id.tvdays));
        assertEquals("8.4%", text(home, R.id.tvProgress));
        ProgressBar bar = (ProgressBar) home.findViewById(R.id.progBarDays);
        // The bar holds 840 of 10050, which is about 8.36%, shown as "8.4%".
        assertEquals(840, bar.getProgress());
        assertEquals(10050, bar.getMax());

        home.findViewById(R.id.btnRestart).performClick();
        AlertDialog restart = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(restart, "Restart the habit?"));
        restart.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Restart removes the habit, its failed days and its alarm, and sets firstHabitUse back to
        // 1 so setup begins again.
        assertNull(db.getHabitAlarms());
        assertNull(db.getFailedProgress());
        assertNull(scheduled("HabitManagerHelper"));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("firstHabitUse", 0));
        assertNotNull(started(HomeScreen.class));

        // Day 10 with 5 failures makes the tab open on the missed-days dialog.
        storeHabit(10, 5);
        openHabit(new Intent(app, HomeScreen.class));
        assertTrue(shows((AlertDialog) ShadowDialog.getLatestDialog(), "You missed 5 days"));
        HabitModel lastDay = db.getHabitAlarm(1);
        // Day index 59 with no failures is the last day, and opening the tab then congratulates
        // and offers a new time.
        lastDay.currentDay = 59;
        lastDay.failedProgress = 0;
        db.updateHabitAlarm(lastDay);
        openHabit(new Intent(app, HomeScreen.class));
        AlertDialog congrats = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(congrats, "Congratulations!"));
        assertEquals("SET NEW TIME", congrats.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void theHabitAlarmRingsAndChecksYouAreAwake() {
        storeHabit(-1, 0);
        HabitManagerHelper.setHabitAlarms(app);
        // Firing the habit alarm starts HabitAlarmScreen, and from currentDay -1 it shows day 1.
        HabitAlarmScreen screen = ring(fire(scheduled("HabitManagerHelper")));
        assertEquals("Day 1 of 60", text(screen, R.id.tvAScrenNote).trim());
        screen.findViewById(R.id.btnAScreenDismiss).performLongClick();
        ShadowAlarmManager.ScheduledAlarm check = scheduled("HabitAlarmScreen");
        long now = System.currentTimeMillis();
        // The long-press dismiss schedules a "HabitAlarmScreen" check more than 4 and at most 15
        // minutes ahead.
        assertTrue(check.triggerAtTime > now + 4 * 60000 && check.triggerAtTime <= now + 15 * 60000);
        // Opening the home screen the dismiss started must leave that check alarm in place.
        Robolectric.buildActivity(HomeScreen.class, started(HomeScreen.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(scheduled("HabitAlarmScreen"));

        fire(scheduled("HabitAlarmScreen"));
        // The fired check posts notification 1 asking whether the user is awake, and sets a failed
        // alarm in case there is no answer.
        Notification awake = shadowOf(notifications).getNotification(1);
        assertEquals("Hello, Are You Really Awake?", awake.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(scheduled("HabitAlarmScreenFailed"));
        // The tap reaches a service created anew since the notification was posted.
        Robolectric.buildService(ClockWiseService.class, shadowOf(awake.actions[0].actionIntent).getSavedIntent()).create().startCommand(0, 2);
        // Answering through the notification action advances currentDay to 0, removes the
        // notification and cancels the failed alarm.
        assertEquals(0, db.getHabitAlarm(1).currentDay);
        assertNull(shadowOf(notifications).getNotification(1));
        assertNull(scheduled("HabitAlarmScreenFailed"));

        HabitAlarmScreen nextDay = ring(fire(scheduled("HabitManagerHelper")));
        assertEquals("Day 2 of 60", text(nextDay, R.id.tvAScrenNote).trim());
        nextDay.findViewById(R.id.btnAScreenDismiss).performLongClick();
        fire(scheduled("HabitAlarmScreen"));
        // This time the check goes unanswered. The failed alarm rings the screen again with
        // habitAlarmAgain 1 and records one failed day.
        HabitAlarmScreen again = ring(fire(scheduled("HabitAlarmScreenFailed")));
        assertEquals(1, again.getIntent().getIntExtra("habitAlarmAgain", 0));
        assertEquals(1, db.getFailedDayCount(1));
        assertEquals(1, db.getHabitAlarm(1).failedProgress);
    }

    private HomeScreen openHabit(Intent intent) {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class, intent).setup().get();
        ((TabLayout) home.findViewById(R.id.tabSections)).getTabAt(3).select();
        home.getSupportFragmentManager().executePendingTransactions();
        return home;
    }

    /** A habit as Start stores it, at the given day and failures, with the tracking screen in use. */
    private void storeHabit(int currentDay, int failedProgress) {
        HabitModel habit = new HabitModel();
        habit.timeHabitHour = wakeHour();
        habit.currentDay = currentDay;
        habit.failedProgress = failedProgress;
        habit.isHabitEnabled = true;
        db.insertHabitAlarm(habit);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("firstHabitUse", 0).apply();
    }

    private void failedDay(int day) {
        HabitModel failed = new HabitModel();
        failed.failedDays = day;
        db.insertHabitFailedProgress(failed);
    }

    private ServiceController<ClockWiseService> fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Robolectric does not fire alarms itself. Building the service with the alarm's saved
        // intent and start id 1 stands in for the system delivering it.
        return Robolectric.buildService(ClockWiseService.class, shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 1);
    }

    private HabitAlarmScreen ring(ServiceController<ClockWiseService> service) {
        // Takes the HabitAlarmScreen intent that the fired service started and builds that screen
        // from it.
        return Robolectric.buildActivity(HabitAlarmScreen.class, started(HabitAlarmScreen.class)).setup().get();
    }

    /**
     * Returns the first alarm aimed at ClockWiseService with the given FROM_ACTIVITY, or null when
     * there is none. The tests use null to prove an alarm was cancelled.
     */
    static ShadowAlarmManager.ScheduledAlarm scheduled(String from) {
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (ClockWiseService.class.getName().equals(intent.getComponent().getClassName())
                    && from.equals(intent.getStringExtra("FROM_ACTIVITY"))) {
                return alarm;
            }
        }
        return null;
    }

    private Intent started(Class<?> screen) {
        Intent intent;
        // The queue is consumed as it is searched, so non-matching intents are dropped and later
        // calls do not see them. The test fails if none match.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        fail(screen.getSimpleName() + " was not started");
        return null;
    }

    private static boolean shows(AlertDialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches the text anywhere in the dialog's view tree, and the dialog must also still be
        // showing.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return dialog.isShowing() && !found.isEmpty();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A wake-up hour in the 4-7 AM window at least an hour away from now. */
    private static int wakeHour() {
        int nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // For example, at 3:xx or 4:xx the answer is 7; at any other hour it is 4, which may fall
        // tomorrow.
        return nowHour == 3 || nowHour == 4 ? 7 : 4;
    }

    static long nextAt(int hour, int minute) {
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        // A time equal to now counts as past and moves to the next day. The result is in
        // milliseconds, unlike BootTest's next().
        if (at.getTimeInMillis() <= System.currentTimeMillis()) {
            at.add(Calendar.DAY_OF_MONTH, 1);
        }
        return at.getTimeInMillis();
    }
}
