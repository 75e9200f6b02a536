/*
 * Exercises the School section under Robolectric: the per-day class list on HomeScreen, the
 * addSubject editor for subjects and their weekly class times, the SchoolViewWorks list and
 * AddSchWork editor for school works, and the reminders both set. Tests seed rows straight into
 * ClockWiseDBHelper through subject, schedule and work, and open screens the way the app does.
 * They hand activity results back by hand so lists refresh, and read reminders from the shadow
 * AlarmManager, told apart by their FROM_ACTIVITY extra through alarms and reminderOf. Expected
 * trigger times come from next and at in whole seconds. Days are numbered 1 Monday to 6 Saturday,
 * one less than the Calendar constant.
 */
package com.torvonor.clockwise.SchoolScheduler;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torvonor.clockwise.AppService.ClockWiseService;
import com.torvonor.clockwise.Database.ClockWiseDBHelper;
import com.torvonor.clockwise.Device;
import com.torvonor.clockwise.HomeScreen.HomeScreen;
import com.torvonor.clockwise.R;
import com.torvonor.clockwise.SchoolScheduler.SchoolWorks.AddSchWork;
import com.torvonor.clockwise.SchoolScheduler.SchoolWorks.SchWorkManagerHelper;
import com.torvonor.clockwise.SchoolScheduler.SchoolWorks.SchWorkModel;
import com.torvonor.clockwise.SchoolScheduler.SchoolWorks.SchoolViewWorks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SchoolJobsTest {

    /**
     * Indexed by that day number, so TOGGLES[1] is Monday's toggle; slot 0 is a filler, as there
     * is no Sunday toggle.
     */
    static final int[] TOGGLES = {0, R.id.tglSubjMon, R.id.tglSubjTue, R.id.tglSubjWed, R.id.tglSubjThu,
            R.id.tglSubjFri, R.id.tglSubjSat};
    /**
     * FROM_ACTIVITY values that mark class reminders and school-work reminders.
     */
    static final String CLASS = "SchoolSchedManagerHelper";
    static final String WORK = "SchWorkManagerHelper";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric shadows this manager, so notifications the service posts can be read back by id.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ClockWiseDBHelper db = new ClockWiseDBHelper(app);

    @Before
    public void device() {
        Device.addAlarmTone(app);
    }

    @Test
    public void listTodaysClassesAWeekdaysAndAllSubjects() {
        // Math on Monday at 8 and Science on Wednesday at 10, so today's count is 1 only when
        // sectionDay is 1 or 3.
        schedule("Math", subject("Math"), 1, 8);
        schedule("Science", subject("Science"), 3, 10);
        HomeScreen home = school();
        TextView label = (TextView) home.findViewById(R.id.tvClassLabel);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.subjList);
        int today = sectionDay();
        // Indexed by sectionDay, which never returns 0, so the empty slot is unused.
        String[] days = {"", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
        assertEquals(days[today] + " Classes", label.getText().toString());
        assertEquals(today == 1 || today == 3 ? 1 : 0, list.getAdapter().getItemCount());

        // Each day menu item switches the list to that day's classes, and All Subjects lists each
        // subject once.
        shadowOf(home).clickMenuItem(R.id.wed_classes);
        assertEquals("Wednesday Classes", label.getText().toString());
        assertEquals("Science", text(row(list, 0), R.id.tvItemSubjName));
        assertEquals(1, list.getAdapter().getItemCount());
        shadowOf(home).clickMenuItem(R.id.all_subjects);
        assertEquals("All Subjects", label.getText().toString());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Math", text(row(list, 0), R.id.tvItemSubjName));
    }

    @Test
    public void addASubjectWithASchedule() {
        HomeScreen home = school();
        // The button opens addSubject for a result, and the test builds that activity itself from
        // the started intent.
        home.findViewById(R.id.fabSchool).performClick();
        Intent add = shadowOf(home).getNextStartedActivityForResult().intent;
        addSubject screen = Robolectric.buildActivity(addSubject.class, add).setup().get();
        int day = sectionDay();
        int hour = classHour();
        ((EditText) screen.findViewById(R.id.txtSubjName)).setText("Math");
        // Adding with no day toggled is refused.
        screen.findViewById(R.id.tvAddSubjDay).performClick();
        assertEquals("Please Specify Subject Schedule", ShadowToast.getTextOfLatestToast());
        screen.findViewById(TOGGLES[day]).performClick();
        // A 5:30 start is refused as too early, while a start at classHour is accepted.
        pick(screen, R.id.txtSubjStart, "Start_Time", 5, 30);
        pick(screen, R.id.txtSubjEnd, "End_Time", hour + 1, 0);
        screen.findViewById(R.id.tvAddSubjDay).performClick();
        assertEquals("Invalid Time, Too Early For A Class", ShadowToast.getTextOfLatestToast());
        pick(screen, R.id.txtSubjStart, "Start_Time", hour, 0);
        screen.findViewById(R.id.tvAddSubjDay).performClick();
        assertEquals("Schedule Added", ShadowToast.getTextOfLatestToast());
        // A second block, hour:30 to hour + 1:30, overlaps the first on the same day and is
        // refused.
        addSchedule(screen, day, hour, 30, hour + 1, 30);
        assertEquals("Schedule Already Acquired", ShadowToast.getTextOfLatestToast());
        shadowOf(screen).clickMenuItem(R.id.action_done);
        assertTrue(screen.isFinishing());

        assertEquals(1, db.getSubjects().size());
        List<SchoolModel> scheds = db.getSubjSched("Math");
        assertEquals(1, scheds.size());
        assertEquals(db.getSubjects().get(0).id, scheds.get(0).subjectIDforSched);
        assertTrue(scheds.get(0).getSubjDay(day));
        // Exactly one class reminder is set; day + 1 turns the 1..6 day into the Calendar weekday
        // (Monday 1 gives Calendar.MONDAY 2), and hour - 1:50 is hour:00 less ten minutes.
        List<ScheduledAlarm> classes = alarms(CLASS);
        assertEquals(1, classes.size());
        // Its reminder comes 10 minutes before the class.
        assertEquals(next(day + 1, hour - 1, 50), classes.get(0).triggerAtTime / 1000);
        // The editor's result is passed to HomeScreen by hand, which makes its list reload and
        // show Math.
        shadowOf(home).receiveResult(add, shadowOf(screen).getResultCode(), null);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.subjList);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Math", text(row(list, 0), R.id.tvItemSubjName));
    }

    @Test
    public void editAndDeleteSubjectsAndSchedules() {
        // Math gets three Monday classes, at 8, 13 and 15, plus one work; Art has no classes, so
        // it only appears under All Subjects.
        long math = subject("Math");
        schedule("Math", math, 1, 8);
        schedule("Math", math, 1, 13);
        schedule("Math", math, 1, 15);
        work("Math", "Essay");
        subject("Art");
        HomeScreen home = school();
        shadowOf(home).clickMenuItem(R.id.mon_classes);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.subjList);
        TextView label = (TextView) home.findViewById(R.id.tvClassLabel);

        // Tap a class, Edit, rename it and change the description, Done: its classes and works follow.
        row(list, 0).findViewById(R.id.rlSubjLayout).performClick();
        Intent edit = shadowOf(home).getNextStartedActivityForResult().intent;
        addSubject screen = Robolectric.buildActivity(addSubject.class, edit).setup().get();
        assertEquals("Math", ((TextView) screen.findViewById(R.id.tvSubjName)).getText().toString());
        screen.findViewById(R.id.tvSubjEdit).performClick();
        ((EditText) screen.findViewById(R.id.txtSubjName)).setText("Algebra");
        ((EditText) screen.findViewById(R.id.txtSubjDesc)).setText("Equations");
        shadowOf(screen).clickMenuItem(R.id.action_done);
        // Renaming moves the schedules from Math to Algebra, renames the work and resets all three
        // class alarms so their intents carry the new name, while the subject keeps its id.
        assertEquals("Equations", db.getSubject(math).subjDesc);
        assertNull(db.getSubjSched("Math"));
        assertEquals(3, db.getSubjSched("Algebra").size());
        assertEquals("Algebra", db.getSubjSchWork(1).schWSubjName);
        assertEquals(3, alarms(CLASS).size());
        assertEquals("Algebra", shadowOf(alarms(CLASS).get(0).operation).getSavedIntent().getStringExtra("subjName"));
        shadowOf(home).receiveResult(edit, shadowOf(screen).getResultCode(), null);
        assertEquals("Monday Classes", label.getText().toString());
        assertEquals("Algebra", text(row(list, 0), R.id.tvItemSubjName));

        // Long press a schedule in the subject's own list.
        row(list, 0).findViewById(R.id.rlSubjLayout).performClick();
        screen = Robolectric.buildActivity(addSubject.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView times = (RecyclerView) screen.findViewById(R.id.subjTimeList);
        assertEquals(3, times.getAdapter().getItemCount());
        // Long press then the dialog's positive button deletes one class time and its alarm.
        row(times, 0).performLongClick();
        okay();
        assertEquals(2, db.getSubjSched("Algebra").size());
        assertEquals(2, alarms(CLASS).size());

        // Long press a class in the School list, which shows Monday's classes again.
        shadowOf(home).clickMenuItem(R.id.mon_classes);
        // Deleting from the day list removes only that class time; the work and its reminder stay.
        row(list, 0).findViewById(R.id.rlSubjLayout).performLongClick();
        okay();
        assertEquals(1, db.getSubjSched("Algebra").size());
        assertEquals(1, alarms(CLASS).size());
        assertEquals(1, alarms(WORK).size());
        assertEquals("Monday Classes", label.getText().toString());
        assertEquals(1, list.getAdapter().getItemCount());

        // Long press the subject under All Subjects: its classes, works and alarms go too.
        shadowOf(home).clickMenuItem(R.id.all_subjects);
        // Row 0 is Algebra, as Art is what remains once it is gone.
        row(list, 0).findViewById(R.id.rlSubjLayout).performLongClick();
        okay();
        assertEquals(1, db.getSubjects().size());
        assertEquals("All Subjects", label.getText().toString());
        assertEquals("Art", text(row(list, 0), R.id.tvItemSubjName));
        // Null, not empty lists, marks that no rows are left.
        assertNull(db.getSubjSched("Algebra"));
        assertNull(db.getSchWorks());
        assertEquals(0, alarms(CLASS).size());
        assertEquals(0, alarms(WORK).size());
    }

    @Test
    public void aSubjectRenamedThenGivenAClassOpensFromThatClassAndKeepsItsWorks() {
        long math = subject("Math");
        schedule("Math", math, 1, 8);
        work("Math", "Essay");
        // Opened with the subject id directly, as tapping a class does.
        addSubject screen = Robolectric.buildActivity(addSubject.class, new Intent(app, addSubject.class).putExtra("id", math)).setup().get();
        screen.findViewById(R.id.tvSubjEdit).performClick();
        ((EditText) screen.findViewById(R.id.txtSubjName)).setText("Algebra");
        // Adding a Tuesday 9:00 to 10:00 class while renaming replaces the Monday class, as the
        // toast reports.
        addSchedule(screen, 2, 9, 0, 10, 0);
        assertEquals("Previous Schedules Deleted, New Schedule Added", ShadowToast.getTextOfLatestToast());
        shadowOf(screen).clickMenuItem(R.id.action_done);
        assertEquals("Algebra", db.getSubjSchWork(1).schWSubjName);

        HomeScreen home = school();
        shadowOf(home).clickMenuItem(R.id.tue_classes);
        row((RecyclerView) home.findViewById(R.id.subjList), 0).findViewById(R.id.rlSubjLayout).performClick();
        // The Tuesday class must open the editor for the original id, so the renamed subject kept
        // that id and its new class links to it.
        assertEquals(math, shadowOf(home).getNextStartedActivityForResult().intent.getLongExtra("id", 0));
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnItemsFields() {
        // Art has a description and no classes; Literature, made by subject, has an empty
        // description and a Monday 8:00 class.
        SchoolModel art = new SchoolModel();
        art.subjName = "Art";
        art.subjDesc = "Drawing";
        db.insertSubject(art);
        schedule("Literature", subject("Literature"), 1, 8);
        HomeScreen home = school();
        shadowOf(home).clickMenuItem(R.id.all_subjects);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.subjList);
        // A view that showed Art is bound again, as RecyclerView does with a recycled one.
        RecyclerView.ViewHolder recycled = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(recycled, 0);
        list.getAdapter().bindViewHolder(recycled, 1);
        // The description shown for Art must be hidden again for Literature.
        assertEquals(View.GONE, recycled.itemView.findViewById(R.id.tvItemSubjDesc).getVisibility());
        shadowOf(home).clickMenuItem(R.id.mon_classes);
        // On the Monday list the same holder shows a class, whose end time must be visible in a
        // holder last bound as a subject row.
        list.getAdapter().bindViewHolder(recycled, 0);
        assertEquals(View.VISIBLE, recycled.itemView.findViewById(R.id.tvItemSubjEndTime).getVisibility());
    }

    @Test
    public void aClassReminderComesBeforeTheNextClassWhereverTheWeekStartsAndShowsItsNotification() {
        // The device's week starts tomorrow (on a Saturday, today), so that the class's day in
        // the device's week is already past.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Worked case: on a Wednesday, weekday is Saturday and the week starts Thursday; on a
        // Saturday, weekday is Monday and the week starts that Saturday.
        int weekday = today == Calendar.SATURDAY ? Calendar.MONDAY : Calendar.SATURDAY;
        Device.setWeekStart(Math.min(today + 1, Calendar.SATURDAY));
        // weekday - 1 turns the Calendar constant into the 1..6 day, and the 9:00 class is stored
        // from 8:50.
        schedule("Math", subject("Math"), weekday - 1, 9);
        // A boot broadcast makes the helper set the class reminders again from the database.
        new SchoolSchedManagerHelper().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ScheduledAlarm reminder = alarms(CLASS).get(0);
        assertEquals(next(weekday, 8, 50), reminder.triggerAtTime / 1000);

        // Running the alarm's saved intent through ClockWiseService posts notification 1 for the
        // class.
        Robolectric.buildService(ClockWiseService.class, shadowOf(reminder.operation).getSavedIntent()).create().startCommand(0, 1);
        Notification shown = shadowOf(notifications).getNotification(1);
        assertEquals("Class: Math", shown.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void addEditDeleteAndCompleteASubjectsSchoolWorks() {
        // Quiz is work 1, so the essay added below becomes work 2.
        work("Math", "Quiz");
        SchoolViewWorks works = works(subject("Math"));
        RecyclerView list = (RecyclerView) works.findViewById(R.id.schWorkList);
        assertEquals(1, list.getAdapter().getItemCount());

        works.findViewById(R.id.fabSchWork).performClick();
        Intent add = shadowOf(works).getNextStartedActivityForResult().intent;
        // A new work is marked by id -1 and carries the subject's name.
        assertEquals(-1L, add.getLongExtra("id", 0));
        assertEquals("Math", add.getStringExtra("subjectName"));
        AddSchWork screen = Robolectric.buildActivity(AddSchWork.class, add).setup().get();
        Calendar deadline = Calendar.getInstance();
        deadline.add(Calendar.MONTH, 1);
        deadline.set(Calendar.DAY_OF_MONTH, 20);
        ((EditText) screen.findViewById(R.id.txtSchWName)).setText("Essay");
        screen.findViewById(R.id.txtSchWDeadline).performClick();
        Device.pickDate(screen.getSupportFragmentManager(), "SchWork Picker",
                deadline.get(Calendar.YEAR), deadline.get(Calendar.MONTH), 20);
        ((EditText) screen.findViewById(R.id.txtSchWNotify)).setText("3");
        shadowOf(screen).clickMenuItem(R.id.action_done);
        assertTrue(screen.isFinishing());
        SchWorkModel essay = db.getSubjSchWork(2);
        assertEquals("Essay", essay.schWName);
        assertEquals("Math", essay.schWSubjName);
        deadline.set(Calendar.DAY_OF_MONTH, 17);
        assertEquals(at(deadline, 6, 0), reminderOf(2).triggerAtTime / 1000);
        shadowOf(works).receiveResult(add, shadowOf(screen).getResultCode(), null);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Essay", text(row(list, 1), R.id.tvSchWorkName));

        // Tap to edit, and move the deadline.
        row(list, 1).findViewById(R.id.rlSchWorkLayout).performClick();
        Intent edit = shadowOf(works).getNextStartedActivityForResult().intent;
        AddSchWork editor = Robolectric.buildActivity(AddSchWork.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.txtSchWName)).setText("Long Essay");
        // A month later: the reminder follows it.
        deadline.add(Calendar.MONTH, 1);
        // The Calendar still holds day 17 while its month moves on, so the expected reminder stays
        // three days before the new 20th.
        editor.findViewById(R.id.txtSchWDeadline).performClick();
        Device.pickDate(editor.getSupportFragmentManager(), "SchWork Picker", deadline.get(Calendar.YEAR), deadline.get(Calendar.MONTH), 20);
        ((EditText) editor.findViewById(R.id.txtSchWNotify)).setText("3");
        shadowOf(editor).clickMenuItem(R.id.action_done);
        shadowOf(works).receiveResult(edit, shadowOf(editor).getResultCode(), null);
        assertEquals("Long Essay", db.getSubjSchWork(2).schWName);
        assertEquals(at(deadline, 6, 0), reminderOf(2).triggerAtTime / 1000);

        // Long press, Okay: the quiz is gone.
        row(list, 0).findViewById(R.id.rlSchWorkLayout).performLongClick();
        okay();
        assertNull(db.getSubjSchWork(1));
        assertEquals(1, list.getAdapter().getItemCount());

        // Its checkbox completes the essay: off the list, no reminder.
        row(list, 0).findViewById(R.id.cboxItemSchWorkToggle).performClick();
        assertTrue(db.getSubjSchWork(2).isComplete);
        assertEquals(0, list.getAdapter().getItemCount());
        // Completing it also cancels its reminder, leaving no work alarms.
        assertEquals(0, alarms(WORK).size());
    }

    @Test
    public void completingOneOfTwoWorksLeavesTheOtherOpen() {
        work("Math", "Quiz");
        work("Math", "Essay");
        SchoolViewWorks works = works(subject("Math"));
        RecyclerView list = (RecyclerView) works.findViewById(R.id.schWorkList);
        // Row 0 is the quiz, work 1.
        row(list, 0).findViewById(R.id.cboxItemSchWorkToggle).performClick();
        row(list, 0);
        assertTrue(db.getSubjSchWork(1).isComplete);
        assertFalse(db.getSubjSchWork(2).isComplete);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Essay", text(row(list, 0), R.id.tvSchWorkName));
        assertEquals(1, alarms(WORK).size());
        // reminderOf throws when no alarm carries schWorkID 2, so this call checks that the
        // essay's reminder survived.
        reminderOf(2);
    }

    @Test
    public void aSchoolWorkReminderShowsItsNotification() {
        work("Math", "Essay");
        // A boot broadcast to the work helper sets reminders from stored works, and work 1 must
        // get one.
        new SchWorkManagerHelper().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ScheduledAlarm reminder = reminderOf(1);

        Robolectric.buildService(ClockWiseService.class, shadowOf(reminder.operation).getSavedIntent()).create().startCommand(0, 1);
        Notification shown = shadowOf(notifications).getNotification(1);
        assertEquals("Essay Task For Math", shown.extras.getString(Notification.EXTRA_TITLE));
    }

    /**
     * Tab index 2 is the School section; pending fragment transactions run at once so its list and
     * label can be found.
     */
    private static HomeScreen school() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tabSections)).getTabAt(2).select();
        home.getSupportFragmentManager().executePendingTransactions();
        return home;
    }

    /** The day the School section opens on: today, or Monday on a Sunday. */
    static int sectionDay() {
        // DAY_OF_WEEK - 1 maps Monday 2 to Saturday 7 onto 1 to 6, e.g. Thursday 5 gives 4; Sunday
        // gives 0, so 1 is returned instead.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        return day == 0 ? 1 : day;
    }

    /** A class hour whose reminder (10 minutes early) is at least an hour away from now. */
    static int classHour() {
        int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Hours 6 to 8 pick 14, with a 13:50 reminder; any other hour picks 8, with a 7:50
        // reminder, which from 9:00 on is already past today, so next moves it to a later day.
        return now >= 6 && now <= 8 ? 14 : 8;
    }

    /** Lays the list out so that its rows are bound, and gives row i. */
    static View row(RecyclerView list, int i) {
        // An exact 1080 by 1920 pass gives the RecyclerView a size so layout creates and binds its
        // visible holders; a position not laid out has no holder and the call fails with a
        // NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void okay() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pick(addSubject screen, int field, String tag, int hour, int minute) {
        // Clicking the field opens the picker, then Device.pickTime sets it through the fragment
        // found under tag.
        screen.findViewById(field).performClick();
        Device.pickTime(screen.getSupportFragmentManager(), tag, hour, minute);
    }

    static void addSchedule(addSubject screen, int day, int startHour, int startMinute, int endHour, int endMinute) {
        // Toggles the day on, sets start and end, then presses add, so the editor's toast reports
        // the outcome.
        screen.findViewById(TOGGLES[day]).performClick();
        pick(screen, R.id.txtSubjStart, "Start_Time", startHour, startMinute);
        pick(screen, R.id.txtSubjEnd, "End_Time", endHour, endMinute);
        screen.findViewById(R.id.tvAddSubjDay).performClick();
    }

    /** The subject's works screen, opened from its School Works button as the app does. */
    private SchoolViewWorks works(long subjectId) {
        // The first child of the options row is the School Works button, and the started intent
        // must target SchoolViewWorks before it is built.
        Intent open = new Intent(app, addSubject.class).putExtra("id", subjectId);
        addSubject screen = Robolectric.buildActivity(addSubject.class, open).setup().get();
        ((ViewGroup) screen.findViewById(R.id.rlSubjectOptions)).getChildAt(0).performClick();
        Intent works = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SchoolViewWorks.class.getName(), works.getComponent().getClassName());
        return Robolectric.buildActivity(SchoolViewWorks.class, works).setup().get();
    }

    private long subject(String name) {
        SchoolModel subject = new SchoolModel();
        subject.subjName = name;
        subject.subjDesc = "";
        db.insertSubject(subject);
        // The id is read back by name, so with duplicate names the first match is returned.
        return db.getSubjectForID(name).get(0).id;
    }

    /** A class on the day (1 Monday .. 6 Saturday) from hour:00 for an hour; its start is kept 10 minutes early. */
    private void schedule(String name, long subjectId, int day, int hour) {
        SchoolModel sched = new SchoolModel();
        sched.subjName = name;
        sched.subjectIDforSched = subjectId;
        sched.dayOfSubj = day;
        sched.setSubjDay(day, true);
        // Start is stored ten minutes early and the display strings are unpadded: schedule(..., 1,
        // 8) stores Monday 7:50 to 9:00, shown as 8:00 to 9:00.
        sched.timeHourSubjStart = hour - 1;
        sched.timeMinuteSubjStart = 50;
        sched.timeHourSubjEnd = hour + 1;
        sched.timeMinuteSubjEnd = 0;
        sched.subjStartTime = hour + ":00";
        sched.subjEndTime = (hour + 1) + ":00";
        db.insertSubjSched(sched);
    }

    /** An open work whose reminder is 17 days from today. */
    private void work(String subject, String name) {
        // The reminder date is 17 days ahead and no deadline is set; Calendar rolls the month and
        // year as needed.
        Calendar notify = Calendar.getInstance();
        notify.add(Calendar.DAY_OF_MONTH, 17);
        SchWorkModel work = new SchWorkModel();
        work.schWSubjName = subject;
        work.schWName = name;
        work.notifyDateYear = notify.get(Calendar.YEAR);
        work.notifyDateMonth = notify.get(Calendar.MONTH);
        work.notifyDateDay = notify.get(Calendar.DAY_OF_MONTH);
        work.isComplete = false;
        db.insertSchWork(work);
    }

    static List<ScheduledAlarm> alarms(String from) {
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // Calling equals on from tolerates alarms whose intent has no FROM_ACTIVITY extra.
            if (from.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("FROM_ACTIVITY"))) {
                found.add(alarm);
            }
        }
        return found;
    }

    static ScheduledAlarm reminderOf(long workId) {
        for (ScheduledAlarm alarm : alarms(WORK)) {
            // A missing schWorkID reads as 0, which no work id in these tests matches.
            if (shadowOf(alarm.operation).getSavedIntent().getLongExtra("schWorkID", 0) == workId) {
                return alarm;
            }
        }
        // Throwing makes a missing reminder fail the test.
        throw new AssertionError("no reminder for work " + workId);
    }

    /** The next moment after now on the weekday (Calendar.SUNDAY ..) at hour:minute, in seconds. */
    static long next(int weekday, int hour, int minute) {
        Calendar at = Calendar.getInstance();
        // Steps a day at a time from today until the weekday matches and hour:minute is after now,
        // at most seven steps; e.g. on a Monday at 9:00, next(Calendar.MONDAY, 7, 50) passes today
        // and lands a week on.
        while (at.get(Calendar.DAY_OF_WEEK) != weekday || at(at, hour, minute) <= System.currentTimeMillis() / 1000) {
            at.add(Calendar.DAY_OF_MONTH, 1);
        }
        return at(at, hour, minute);
    }

    /** The day at hour:minute, in seconds. */
    static long at(Calendar day, int hour, int minute) {
        // The clone leaves the caller's Calendar, such as next's loop variable, unchanged;
        // milliseconds are not cleared, but dividing by 1000 drops them.
        Calendar at = (Calendar) day.clone();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        return at.getTimeInMillis() / 1000;
    }
}
