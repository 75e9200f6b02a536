/*
 * Robolectric tests of the task section: listing unfinished and completed tasks, adding a task
 * with a time range and an SMS through addTask, editing, completing, reopening and deleting tasks,
 * and the reminders ClockWiseService posts. Tasks are either inserted straight into
 * ClockWiseDBHelper on a fixed future date or entered through the screens.
 * TaskManagerHelper.setTasks then schedules their alarms, which taskAlarm finds by the extras on
 * each alarm's intent. Service starts are driven by replaying those intents, and list rows are
 * read only after the RecyclerView has been laid out. taskAlarm and intentOf are package-visible
 * static helpers.
 */
package com.torvonor.clockwise.TaskScheduler;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Used to check, by id, which reminder notifications are posted or cancelled.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ClockWiseDBHelper db = new ClockWiseDBHelper(app);
    /**
     * Test tasks fall in the next calendar year, so they are in the future whatever day the tests
     * run.
     */
    private final int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;

    @Before
    public void device() {
        Device.addAlarmTone(app);
    }

    @Test
    public void theTasksSectionListsUnfinishedAndCompletedTasks() {
        // Both tasks fall on 2 June next year, and Read is marked complete before it is stored.
        db.insertTask(task("Gym", 9, 0, false));
        TaskModel done = task("Read", 15, 0, false);
        done.isComplete = true;
        db.insertTask(done);

        HomeScreen home = tasksSection();
        // The list opens on unfinished tasks, so only Gym appears.
        assertEquals(1, list(home).getAdapter().getItemCount());
        assertEquals("Gym", rowText(home, 0, R.id.tvTaskName));
        // The row shows the date as abbreviated month, day and year, not the weekday string stored
        // in taskDate.
        assertEquals("Jun-02-" + nextYear, rowText(home, 0, R.id.tvTaskDate));
        // The menu items switch the list between completed and unfinished tasks.
        shadowOf(home).clickMenuItem(R.id.task_completed);
        assertEquals(1, list(home).getAdapter().getItemCount());
        assertEquals("Read", rowText(home, 0, R.id.tvTaskName));
        shadowOf(home).clickMenuItem(R.id.task_unfinished);
        assertEquals("Gym", rowText(home, 0, R.id.tvTaskName));
    }

    @Test
    public void addATaskWithATimeRangeAndAnSms() {
        HomeScreen home = tasksSection();
        home.findViewById(R.id.fabTask).performClick();
        Intent add = shadowOf(home).getNextStartedActivityForResult().intent;
        addTask screen = Robolectric.buildActivity(addTask.class, add).setup().get();
        // Done with no name is refused: the screen stays open and nothing is saved.
        shadowOf(screen).clickMenuItem(R.id.action_done);
        assertEquals("Enter Task Name", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertNull(db.getTasks());

        ((EditText) screen.findViewById(R.id.txtTaskName)).setText("Report");
        ((EditText) screen.findViewById(R.id.txtTaskNote)).setText("Q3");
        Calendar day = Calendar.getInstance();
        // Tomorrow, so that both times lie ahead of now.
        day.add(Calendar.DATE, 1);
        screen.findViewById(R.id.txtTaskDate).performClick();
        Device.pickDate(screen.getSupportFragmentManager(), "Task Picker",
                day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        screen.findViewById(R.id.txtStartTime).performClick();
        Device.pickTime(screen.getSupportFragmentManager(), "Start_Time", 10, 0);
        screen.findViewById(R.id.cboxRange).performClick();
        screen.findViewById(R.id.txtEndTime).performClick();
        Device.pickTime(screen.getSupportFragmentManager(), "End_Time", 11, 30);
        screen.findViewById(R.id.imgContact).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The contact picker's result is answered with the URI that Device.addContact returns, and
        // the number stored later comes from that contact.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Device.addContact("Ana", "09171234567")));
        ((EditText) screen.findViewById(R.id.txtTaskSms)).setText("Starting the report");
        shadowOf(screen).clickMenuItem(R.id.action_done);
        assertTrue(screen.isFinishing());
        // The home screen gets addTask's result code, so the list count checked last includes the
        // new task.
        shadowOf(home).receiveResult(add, shadowOf(screen).getResultCode(), null);

        // The first task stored gets id 1.
        TaskModel saved = db.getTask(1);
        assertEquals("Report", saved.taskName);
        // dateMonth holds Calendar's zero-based month unchanged.
        assertEquals(day.get(Calendar.MONTH), saved.dateMonth);
        assertTrue(saved.isCboxRange && saved.isSMS);
        assertEquals("09171234567", saved.taskSMSNum);
        day.set(Calendar.HOUR_OF_DAY, 10);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        // The start alarm is expected at 10:00:00 tomorrow; comparing whole seconds drops any
        // milliseconds on either side.
        assertEquals(day.getTimeInMillis() / 1000, taskAlarm(1, "startTask").triggerAtTime / 1000);
        day.set(Calendar.HOUR_OF_DAY, 11);
        day.set(Calendar.MINUTE, 30);
        // The end alarm is expected at 11:30 the same day, with seconds still zero.
        assertEquals(day.getTimeInMillis() / 1000, taskAlarm(1, "endTask").triggerAtTime / 1000);
        assertEquals(1, list(home).getAdapter().getItemCount());
    }

    @Test
    public void editCompleteAndDeleteTasks() {
        // Task 1 is Gym, 9:00 to 10:00; task 2 is Read at 15:00 with no end.
        db.insertTask(task("Gym", 9, 0, true));
        db.insertTask(task("Read", 15, 0, false));
        TaskManagerHelper.setTasks(app);
        // Replaying task 1's start alarm posts its notification under id 1, so the completion
        // below can be seen to cancel it.
        Robolectric.buildService(ClockWiseService.class, intentOf(taskAlarm(1, "startTask"))).create().startCommand(0, 1);
        assertNotNull(shadowOf(notifications).getNotification(1));
        HomeScreen home = tasksSection();

        row(home, 0).performClick();
        Intent edit = shadowOf(home).getNextStartedActivityForResult().intent;
        // Row 0 is Gym, and the click started addTask for a result with this intent.
        addTask screen = Robolectric.buildActivity(addTask.class, edit).setup().get();
        EditText name = (EditText) screen.findViewById(R.id.txtTaskName);
        assertEquals("Gym", name.getText().toString());
        name.setText("Gym day");
        shadowOf(screen).clickMenuItem(R.id.action_done);
        // The result is handed back before the checks that the edit kept the date and renamed both
        // the task and its end alarm.
        shadowOf(home).receiveResult(edit, shadowOf(screen).getResultCode(), null);
        assertEquals("Gym day", db.getTask(1).taskName);
        assertEquals(task("Gym", 9, 0, true).taskDate, db.getTask(1).taskDate);
        assertEquals("Gym day", intentOf(taskAlarm(1, "endTask")).getStringExtra("taskName"));

        // Ticking Gym's row box completes it, removes both of its alarms and cancels its start
        // notification.
        row(home, 0).findViewById(R.id.cboxItemTaskToggle).performClick();
        assertTrue(db.getTask(1).isComplete);
        assertNull(taskAlarm(1, "startTask"));
        assertNull(taskAlarm(1, "endTask"));
        assertNull(shadowOf(notifications).getNotification(1));

        // Read is now the only unfinished task, so it sits at row 0.
        row(home, 0).performClick();
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        screen = Robolectric.buildActivity(addTask.class, open).setup().get();
        // The opened task shows a Complete control, and clicking it completes Read and drops its
        // start alarm.
        TextView complete = (TextView) screen.findViewById(R.id.tvComplete);
        assertEquals(View.VISIBLE, complete.getVisibility());
        complete.performClick();
        shadowOf(home).receiveResult(open, shadowOf(screen).getResultCode(), null);
        assertTrue(db.getTask(2).isComplete);
        assertNull(taskAlarm(2, "startTask"));
        assertEquals(0, list(home).getAdapter().getItemCount());

        // In the completed list, Gym is row 0 and Read is row 1.
        shadowOf(home).clickMenuItem(R.id.task_completed);
        assertEquals(2, list(home).getAdapter().getItemCount());
        // Unticking Read makes it unfinished again and sets its start alarm anew.
        row(home, 1).findViewById(R.id.cboxItemTaskToggle).performClick();
        assertFalse(db.getTask(2).isComplete);
        assertNotNull(taskAlarm(2, "startTask"));
        // A long-press opens a confirmation dialog whose positive button deletes Gym; the looper
        // is then run so the deletion and list refresh finish before the checks.
        row(home, 0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(db.getTask(1));
        assertEquals(0, list(home).getAdapter().getItemCount());
    }

    @Test
    public void afterARefreshEachRowShowsOnlyItsOwnTasksFields() {
        db.insertTask(task("Gym", 9, 0, true));
        TaskModel plants = task("Water plants", 10, 0, false);
        plants.taskNote = "Balcony";
        db.insertTask(plants);
        HomeScreen home = tasksSection();
        // Completing Gym refreshes the list, so row 0 now shows Water plants.
        row(home, 0).findViewById(R.id.cboxItemTaskToggle).performClick();
        View left = row(home, 0);
        assertEquals("Water plants", rowText(home, 0, R.id.tvTaskName));
        // The row must show Water plants' note and hide the end time, since it has no range,
        // whatever the same position showed for Gym before.
        assertEquals(View.VISIBLE, left.findViewById(R.id.tvTaskNote).getVisibility());
        assertEquals(View.GONE, left.findViewById(R.id.tvItemEndTime).getVisibility());
    }

    @Test
    public void aTaskReminderNotifiesAtStartAndEndAndTextsAtStart() {
        TaskModel gym = task("Gym", 9, 0, true);
        // Gym has a range and an SMS, so it gets both a start alarm and an end alarm.
        gym.isSMS = true;
        gym.taskSMSNum = "09171234567";
        gym.taskSMS = "Off to the gym";
        db.insertTask(gym);
        TaskManagerHelper.setTasks(app);

        ServiceController<ClockWiseService> service = Robolectric.buildService(ClockWiseService.class,
                intentOf(taskAlarm(1, "startTask"))).create().startCommand(0, 1);
        Notification start = shadowOf(notifications).getNotification(1);
        assertEquals("Start Task: Gym", start.extras.getString(Notification.EXTRA_TITLE));
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("09171234567", sms.getDestinationAddress());
        assertEquals("Off to the gym", sms.getText());

        // Cleared so that the check after the end alarm can show that no second SMS was sent.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        // The same service handles the end alarm: notification 1 is cancelled and the end one is
        // posted under id 1001, with no SMS.
        service.withIntent(intentOf(taskAlarm(1, "endTask"))).startCommand(0, 2);
        assertNull(shadowOf(notifications).getNotification(1));
        Notification end = shadowOf(notifications).getNotification(1001);
        assertEquals("End Task: Gym", end.extras.getString(Notification.EXTRA_TITLE));
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

        // A later task's reminder leaves the earlier notification opening its own task.
        db.insertTask(task("Swim", 10, 0, false));
        TaskManagerHelper.setTasks(app);
        service.withIntent(intentOf(taskAlarm(2, "startTask"))).startCommand(0, 3);
        // The id extra on the end notification's pending intent must still be 1; a value of 0
        // would mean the extra is gone.
        assertEquals(1, shadowOf(end.contentIntent).getSavedIntent().getLongExtra("id", 0));
    }

    /** A task due on 2 June next year at the given start time, optionally with an end an hour later. */
    private TaskModel task(String name, int hour, int minute, boolean range) {
        TaskModel t = new TaskModel();
        t.taskName = name;
        t.taskNote = "";
        t.dateYear = nextYear;
        t.dateMonth = Calendar.JUNE;
        t.dateDay = 2;
        // getInstance keeps today's time of day, and only the date reaches the formatted string.
        Calendar date = Calendar.getInstance();
        date.set(nextYear, Calendar.JUNE, 2);
        // The format gives the weekday, then MM/dd/yy, and the default locale sets the weekday's
        // spelling.
        t.taskDate = new SimpleDateFormat("EEE, MM/dd/yy").format(date.getTime());
        t.timeHourStart = hour;
        t.timeMinuteStart = minute;
        t.taskStartTime = String.format("%02d:%02d", hour, minute);
        t.isCboxRange = range;
        if (range) {
            // The end is one hour after the start at the same minute, so 9:00 gives 10:00; without
            // a range, the end fields are left as TaskModel has them.
            t.timeHourEnd = hour + 1;
            t.timeMinuteEnd = minute;
            t.taskEndTime = String.format("%02d:%02d", hour + 1, minute);
        }
        return t;
    }

    private HomeScreen tasksSection() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tabSections)).getTabAt(1).select();
        home.getSupportFragmentManager().executePendingTransactions();
        return home;
    }

    private static RecyclerView list(HomeScreen home) {
        return (RecyclerView) home.findViewById(R.id.taskList);
    }

    /** The row's clickable layout at the position, once the list is laid out. */
    private static View row(HomeScreen home, int position) {
        // Running posted work first lets pending list updates reach the adapter.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = list(home);
        // A fixed 480 by 800 measure and layout makes the list bind view holders. A position the
        // list has not bound gives a null holder and a NullPointerException on itemView.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.lnrTaskItemLayout);
    }

    private static String rowText(HomeScreen home, int position, int id) {
        return ((TextView) row(home, position).findViewById(id)).getText().toString();
    }

    /** The task's alarm (startTask or endTask) set for ClockWiseService, or null. */
    static ScheduledAlarm taskAlarm(long id, String startEnd) {
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Returns the first scheduled alarm whose intent came from TaskManagerHelper with this
        // task id and the start or end tag. A missing taskID extra reads as -1, which matches no
        // test task.
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = intentOf(alarm);
            if ("TaskManagerHelper".equals(intent.getStringExtra("FROM_ACTIVITY"))
                    && intent.getLongExtra("taskID", -1) == id && startEnd.equals(intent.getStringExtra("taskStartEnd"))) {
                return alarm;
            }
        }
        // Null means no such alarm is pending, as after a task is completed.
        return null;
    }

    static Intent intentOf(ScheduledAlarm alarm) {
        // The pending intent's saved intent is what the alarm would deliver, so tests pass it
        // straight to ClockWiseService.
        return shadowOf(alarm.operation).getSavedIntent();
    }
}
