package com.torvonor.clockwise.Alarm;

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
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ClockWiseDBHelper db = new ClockWiseDBHelper(app);

    @Before
    public void device() {
        Device.addAlarmTone(app);
        PlayAlarmTone.stopAudio(); // a tone an earlier test left ringing
    }

    @Test
    public void createAnAlarmFromTheAlarmSection() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        home.findViewById(R.id.fab).performClick();
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 2);
        Device.pickTime(home.getSupportFragmentManager(), "AlarmPagePicker", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));

        Intent create = shadowOf(home).getNextStartedActivityForResult().intent;
        createAlarm screen = Robolectric.buildActivity(createAlarm.class, create).setup().get();
        ((EditText) screen.findViewById(R.id.txtAlNote)).setText("Gym");
        shadowOf(screen).clickMenuItem(R.id.action_done);
        assertTrue(screen.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("This alarm will go off in 1 hour "));
        shadowOf(home).receiveResult(create, shadowOf(screen).getResultCode(), null);

        assertEquals("Gym", db.getAlarm(1).alarmNote);
        assertNotNull(db.getAlarmTimeLeft(1).alarmTimeLeft);
        ShadowAlarmManager.ScheduledAlarm ring = shadowOf(alarmManager).peekNextScheduledAlarm();
        Intent service = shadowOf(ring.operation).getSavedIntent();
        assertEquals("AlarmManagerHelper", service.getStringExtra("FROM_ACTIVITY"));
        at.set(Calendar.SECOND, 0);
        assertEquals(at.getTimeInMillis() / 1000, ring.triggerAtTime / 1000);
        Notification upcoming = shadowOf(notifications).getNotification(99);
        assertEquals("Upcoming Alarm", upcoming.extras.getString(Notification.EXTRA_TITLE));
        RecyclerView list = (RecyclerView) home.findViewById(R.id.alarmList);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void editAnAlarmFromItsRow() {
        storeAlarm(inTwoHours(), "Gym", false);
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        row(home).findViewById(R.id.lnrItemLayout).performClick();

        Intent edit = shadowOf(home).getNextStartedActivityForResult().intent;
        createAlarm screen = Robolectric.buildActivity(createAlarm.class, edit).setup().get();
        EditText note = (EditText) screen.findViewById(R.id.txtAlNote);
        assertEquals("Gym", note.getText().toString());
        note.setText("Run");
        screen.findViewById(R.id.tglMon).performClick();
        screen.findViewById(R.id.tglFri).performClick();
        screen.findViewById(R.id.tvATone).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, (Uri) null));
        assertEquals("Silent", ((TextView) screen.findViewById(R.id.tvATone)).getText().toString());
        shadowOf(screen).clickMenuItem(R.id.action_done);
        shadowOf(home).receiveResult(edit, shadowOf(screen).getResultCode(), null);

        assertEquals(1, db.getAlarms().size());
        AlarmModel saved = db.getAlarm(1);
        assertEquals("Run", saved.alarmNote);
        assertTrue(saved.repeatWeekly && saved.getRepeatingDay(1) && saved.getRepeatingDay(5) && !saved.getRepeatingDay(2));
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(scheduled("AlarmManagerHelper", 1).triggerAtTime);
        int day = next.get(Calendar.DAY_OF_WEEK);
        assertTrue(day == Calendar.MONDAY || day == Calendar.FRIDAY);
        assertNull(saved.alarmTone);
        assertEquals("", shadowOf(scheduled("AlarmManagerHelper", 1).operation).getSavedIntent().getStringExtra("alarmTone"));

        View shown = row(home);
        assertEquals("Run", ((TextView) shown.findViewById(R.id.tvItemNote)).getText().toString());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.tvItemMon).getVisibility());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.tvItemFri).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.tvItemTue).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.tvItemOnce).getVisibility());
    }

    @Test
    public void theRowSwitchTurnsAnAlarmOffAndOn() {
        storeAlarm(inTwoHours(), "Gym", false);
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();

        row(home).findViewById(R.id.tvItemAlarmToggle).performClick();
        assertFalse(db.getAlarm(1).isEnabled);
        assertNull(scheduled("AlarmManagerHelper", 1));

        row(home).findViewById(R.id.tvItemAlarmToggle).performClick();
        assertTrue(db.getAlarm(1).isEnabled);
        assertNotNull(scheduled("AlarmManagerHelper", 1));
        shadowOf(Looper.getMainLooper()).idle();
        TextView snackbar = (TextView) home.findViewById(android.support.design.R.id.snackbar_text);
        String timeLeft = db.getAlarmTimeLeft(1).alarmTimeLeft;
        assertTrue(timeLeft, timeLeft.startsWith("This alarm will go off in 1 hour "));
        assertEquals(timeLeft, snackbar.getText().toString());
    }

    @Test
    public void deleteAnAlarmWithALongPress() {
        storeAlarm(inTwoHours(), "Gym", false);
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        row(home).findViewById(R.id.lnrItemLayout).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(db.getAlarm(1));
        assertNull(db.getAlarmTimeLeft(1));
        assertNull(scheduled("AlarmManagerHelper", 1));
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.alarmList)).getAdapter().getItemCount());
    }

    @Test
    public void dismissTheUpcomingAlarmFromItsNotification() throws Exception {
        storeAlarm(inTwoHours(), "Gym", false);
        Notification.Action dismiss = shadowOf(notifications).getNotification(99).actions[0];
        assertEquals("Dismiss Now!", dismiss.title.toString());
        dismiss.actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(db.getAlarm(1).isEnabled);
        assertNull(scheduled("AlarmManagerHelper", 1));
        assertNull(shadowOf(notifications).getNotification(99));
    }

    @Test
    public void anAlarmRingsAndStaysScheduledWhenTheAppOpens() {
        Calendar at = inTwoHours();
        storeAlarm(at, "Gym", false);
        ServiceController<ClockWiseService> service = fire(scheduled("AlarmManagerHelper", 1));
        ActivityController<AlarmScreen> ringing = Robolectric.buildActivity(AlarmScreen.class,
                shadowOf(app).getNextStartedActivity()).setup();
        AlarmScreen screen = ringing.get();
        // Turning the phone keeps the same screen ringing.
        RuntimeEnvironment.setQualifiers("+land");
        ringing.configurationChange();
        assertSame(screen, ringing.get());

        assertEquals("Gym", ((TextView) screen.findViewById(R.id.tvAScrenNote)).getText().toString());
        assertEquals(new SimpleDateFormat("hh:mm a").format(at.getTime()),
                ((TextView) screen.findViewById(R.id.tvAScreenTime)).getText().toString());
        assertTrue(PlayAlarmTone.mPlayer.isPlaying());
        assertEquals(100, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals("Gym", shadowOf(service.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));

        Robolectric.buildActivity(HomeScreen.class).setup();
        at.set(Calendar.SECOND, 0);
        assertEquals(at.getTimeInMillis() / 1000, scheduled("AlarmManagerHelper", 1).triggerAtTime / 1000);
    }

    @Test
    public void solveTheMathThenDismissTheRingingAlarm() {
        storeAlarm(inTwoHours(), "Gym", true);
        ServiceController<ClockWiseService> service = fire(scheduled("AlarmManagerHelper", 1));
        AlarmScreen screen = ringingScreen();
        View dismiss = screen.findViewById(R.id.btnAScreenDismiss);
        assertEquals(View.GONE, screen.findViewById(R.id.rvDismiss).getVisibility());

        EditText answer = (EditText) screen.findViewById(R.id.txtMathAnswer);
        answer.setText(String.valueOf(solve(((TextView) screen.findViewById(R.id.tvMathProb)).getText().toString())));
        answer.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rvDismiss).getVisibility());
        dismiss.performLongClick();

        assertFalse(db.getAlarm(1).isEnabled);
        assertNull(scheduled("AlarmManagerHelper", 1));
        assertFalse(PlayAlarmTone.isplayingAudio);
        assertEquals(HomeScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("STOP_FOREGROUND", stop.getStringExtra("FROM_ACTIVITY"));
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void snoozeUpToTheLimitTextingTheWakeHelper() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("SnoozeLimit", "2").commit();
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        home.findViewById(R.id.fab).performClick();
        Calendar at = inTwoHours();
        Device.pickTime(home.getSupportFragmentManager(), "AlarmPagePicker", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        createAlarm screen = Robolectric.buildActivity(createAlarm.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        screen.findViewById(R.id.tvMore).performClick();
        screen.findViewById(R.id.imgContact).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Device.addContact("Mom", "09171234567")));
        CheckBox smsOnSnooze = (CheckBox) screen.findViewById(R.id.cboxSMSSnooze);
        assertTrue(smsOnSnooze.isEnabled());
        smsOnSnooze.performClick();
        ((EditText) screen.findViewById(R.id.txtSMS)).setText("Wake me up");
        shadowOf(screen).clickMenuItem(R.id.action_done);

        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        ShadowAlarmManager.ScheduledAlarm ring = scheduled("AlarmManagerHelper", 1);
        for (int left = 1; left >= 0; left--) {
            fire(ring);
            long before = System.currentTimeMillis();
            ringingScreen().findViewById(R.id.btnAScreenSnooze).performLongClick();
            long after = System.currentTimeMillis();

            ring = scheduled("SnoozeAlarmScreen", 1);
            assertEquals(left, shadowOf(ring.operation).getSavedIntent().getIntExtra("currentSnoozeTime", -1));
            assertTrue(ring.triggerAtTime >= before + 5 * 60000 && ring.triggerAtTime <= after + 5 * 60000);
            assertEquals("09171234567", sms.getLastSentTextMessageParams().getDestinationAddress());
            assertEquals("Wake me up", sms.getLastSentTextMessageParams().getText());
            sms.clearLastSentTextMessageParams();
        }
        fire(ring);
        ringingScreen().findViewById(R.id.btnAScreenSnooze).performLongClick();
        assertEquals("You Can Only Snooze For 2 Times. Get Up!", ShadowToast.getTextOfLatestToast());
        assertNull(sms.getLastSentTextMessageParams());
    }

    @Test
    public void theBedtimeReminderIsSetAndSaysGoodnight() {
        int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int hour = now == 20 || now == 21 ? 23 : 21; // an hour or more from now
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("SleepTimePref", hour == 21 ? "2" : "4").commit();
        Robolectric.buildActivity(HomeScreen.class).setup();

        ShadowAlarmManager.ScheduledAlarm bedtime = scheduled("SleepAlarm", -1);
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        if (at.getTimeInMillis() < System.currentTimeMillis()) {
            at.add(Calendar.DAY_OF_YEAR, 1); // tonight's bedtime has passed: tomorrow's
        }
        assertEquals(at.getTimeInMillis() / 1000, bedtime.triggerAtTime / 1000);
        fire(bedtime);
        Notification goodnight = shadowOf(notifications).getNotification(1);
        assertEquals("Goodnight, It's Time For Bed.", goodnight.extras.getString(Notification.EXTRA_TITLE));
    }

    private static Calendar inTwoHours() {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 2);
        return at;
    }

    /** An alarm saved as createAlarm saves it, then scheduled as the app does after a save. */
    private void storeAlarm(Calendar at, String note, boolean math) {
        AlarmModel alarm = new AlarmModel();
        alarm.timeHour = at.get(Calendar.HOUR_OF_DAY);
        alarm.timeMinute = at.get(Calendar.MINUTE);
        alarm.alarmNote = note;
        alarm.isMathequation = math;
        alarm.isEnabled = true;
        db.insertAlarm(alarm);
        db.insertAlarmTimeLeft(alarm);
        AlarmManagerHelper.setAlarms(app);
    }

    private ShadowAlarmManager.ScheduledAlarm scheduled(String from, long id) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (from.equals(intent.getStringExtra("FROM_ACTIVITY")) && intent.getLongExtra("id", -1) == id) {
                return alarm;
            }
        }
        return null;
    }

    /** What AlarmManager does when the alarm is due: starts ClockWiseService with its intent. */
    private static ServiceController<ClockWiseService> fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        return Robolectric.buildService(ClockWiseService.class, shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 1);
    }

    private AlarmScreen ringingScreen() {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmScreen.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(AlarmScreen.class, started).setup().get();
    }

    private static View row(HomeScreen home) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.alarmList);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getLayoutManager().findViewByPosition(0);
    }

    /** Works out a problem shown as "n1 op n2 =  ? ". */
    static int solve(String problem) {
        String[] part = problem.trim().split(" ");
        int a = Integer.parseInt(part[0]);
        int b = Integer.parseInt(part[2]);
        return part[1].equals("+") ? a + b : part[1].equals("-") ? a - b : a * b;
    }
}
