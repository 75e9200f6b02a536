/*
 * Robolectric tests of the school scheduler's input rules, driven through the real screens: a
 * subject screen reached from the home screen's third tab, and a work screen reached from a
 * subject's works list. Each test fills fields, presses the screen's add or Done control, then
 * checks the latest toast and what ClockWiseDBHelper returns. Schedules are entered with helpers
 * shared from SchoolJobsTest. The last test also checks when the saved work reminders fire, in a
 * zone west of UTC.
 */
package com.torvonor.clockwise.SchoolScheduler;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.EditText;

import com.torvonor.clockwise.Database.ClockWiseDBHelper;
import com.torvonor.clockwise.Device;
import com.torvonor.clockwise.HomeScreen.HomeScreen;
import com.torvonor.clockwise.R;
import com.torvonor.clockwise.SchoolScheduler.SchoolWorks.AddSchWork;
import com.torvonor.clockwise.SchoolScheduler.SchoolWorks.SchoolViewWorks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

import static com.torvonor.clockwise.SchoolScheduler.SchoolJobsTest.addSchedule;
import static com.torvonor.clockwise.SchoolScheduler.SchoolJobsTest.at;
import static com.torvonor.clockwise.SchoolScheduler.SchoolJobsTest.pick;
import static com.torvonor.clockwise.SchoolScheduler.SchoolJobsTest.reminderOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SchoolRulesTest {

    /**
     * Both fields are built per test instance, and db reads back whatever the screens saved; as
     * the assertions expect, its getters return null rather than an empty list when nothing was
     * saved.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ClockWiseDBHelper db = new ClockWiseDBHelper(app);

    @Before
    public void device() {
        Device.addAlarmTone(app);
    }

    @Test
    public void aScheduleNeedsFortyMinutesInTheHourAnEndAfterTheStartAndADay() {
        addSubject screen = newSubject("Math");
        // 9:30 to 9:50 on day 1 is twenty minutes, short of the forty required.
        addSchedule(screen, 1, 9, 30, 9, 50);
        assertEquals("Please Specify A Valid Subject Schedule", ShadowToast.getTextOfLatestToast());
        // Every refusal here shows the same text, so the toast is cleared before each new attempt;
        // without this, a later assertion could pass on an earlier toast.
        ShadowToast.reset();
        // 10:30 to 9:00 ends before it starts, and the day from the first attempt is still chosen.
        pick(screen, R.id.txtSubjStart, "Start_Time", 10, 30);
        pick(screen, R.id.txtSubjEnd, "End_Time", 9, 0);
        screen.findViewById(R.id.tvAddSubjDay).performClick();
        assertEquals("Please Specify A Valid Subject Schedule", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Clicking Monday again leaves no day chosen.
        screen.findViewById(R.id.tglSubjMon).performClick();
        // A full hour with no day is the last case refused.
        pick(screen, R.id.txtSubjStart, "Start_Time", 9, 0);
        pick(screen, R.id.txtSubjEnd, "End_Time", 10, 0);
        screen.findViewById(R.id.tvAddSubjDay).performClick();
        assertEquals("Please Specify A Valid Subject Schedule", ShadowToast.getTextOfLatestToast());
        // None of the three attempts saved a subject or a schedule.
        assertNull(db.getSubjects());
        assertNull(db.getSubjScheds());
    }

    @Test
    public void aClassOverlapsOnlyOnItsOwnDayAndMayStartAtAnotherOnesEndOrEndAtItsStart() {
        addSubject screen = newSubject("Math");
        addSchedule(screen, 1, 8, 0, 10, 0);
        // Starts exactly at 10:00, when the 8:00 to 10:00 class ends, which does not count as an
        // overlap.
        addSchedule(screen, 1, 10, 0, 11, 0);
        assertEquals("Schedule Added", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Ends exactly at 8:00, when the first class starts, which is also allowed.
        addSchedule(screen, 1, 7, 0, 8, 0);
        assertEquals("Schedule Added", ShadowToast.getTextOfLatestToast());
        // Shares hours with day 1's 8:00 to 10:00 but not its day, so it saves.
        addSchedule(screen, 2, 8, 0, 9, 0);
        assertEquals("Schedule Added", ShadowToast.getTextOfLatestToast());
        // 8:50 to 9:50 runs ten minutes into day 2's 8:00 to 9:00.
        addSchedule(screen, 2, 8, 50, 9, 50);
        assertEquals("Schedule Already Acquired", ShadowToast.getTextOfLatestToast());
        // Four of the five schedules were saved, all under the one subject.
        assertEquals(4, db.getSubjSched("Math").size());
        assertEquals(1, db.getSubjects().size());
    }

    @Test
    public void aNewSubjectMayNotTakeASavedNameInAnyCase() {
        addSchedule(newSubject("Math"), 1, 8, 0, 9, 0);
        // Differs from the saved name only in case.
        addSubject second = newSubject("math");
        addSchedule(second, 3, 8, 0, 9, 0);
        // The clash is reported when the second screen adds its schedule, and it leaves both
        // tables unchanged.
        assertEquals("Subject Is Already Saved. Change Subject Name", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getSubjects().size());
        assertEquals(1, db.getSubjScheds().size());
    }

    @Test
    public void aWorkNeedsItsFieldsAFutureDeadlineAndFewerDaysBeforeThanDaysLeft() {
        AddSchWork screen = newWork();
        // Done is pressed with every field empty.
        shadowOf(screen).clickMenuItem(R.id.action_done);
        assertEquals("Please Fill Up Required Fields", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.txtSchWName)).setText("Essay");
        // A deadline of today is not in the future.
        done(screen, inDays(0), "1");
        assertEquals("Please Specify a Future Date", ShadowToast.getTextOfLatestToast());
        done(screen, inDays(5), "");
        assertEquals("Please Fill Up Required Fields", ShadowToast.getTextOfLatestToast());
        // Five days left with five days before is refused, because the days before must be fewer.
        done(screen, inDays(5), "5");
        assertEquals("Please Specify Correct Deadline and Days Before Notifying", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // A deadline 100 days away with one day before is refused with the same text.
        done(screen, inDays(100), "1");
        assertEquals("Please Specify Correct Deadline and Days Before Notifying", ShadowToast.getTextOfLatestToast());
        assertNull(db.getSchWorks());
        // Five days left with four before passes: the screen finishes and one work is saved.
        done(screen, inDays(5), "4");
        assertTrue(screen.isFinishing());
        assertEquals(1, db.getSchWorks().size());
    }

    @Test
    public void theReminderComesTheGivenDaysBeforeTheDeadlineAtSixWestOfUtcToo() {
        // The default zone is kept so that the finally block can restore it for the tests that
        // follow.
        TimeZone device = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // Deadlines on the 2nd of a later month, so that the reminder falls in an earlier month.
            Calendar soon = secondOf(2);
            Calendar later = secondOf(3);
            AddSchWork essay = newWork();
            ((EditText) essay.findViewById(R.id.txtSchWName)).setText("Essay");
            // Reminded 3 days ahead, so a deadline on the 2nd falls in the previous month: 2 June
            // gives 30 May.
            done(essay, soon, "3");
            AddSchWork project = newWork();
            ((EditText) project.findViewById(R.id.txtSchWName)).setText("Project");
            // Forty days reaches back past a whole month: 2 July gives 23 May.
            done(project, later, "40");

            // Each deadline is moved back by its days before to get the expected reminder day.
            soon.add(Calendar.DAY_OF_MONTH, -3);
            later.add(Calendar.DAY_OF_MONTH, -40);
            // Reminders are expected in the order the works were saved, at 6:00 on that day. Both
            // sides are compared in whole seconds, since triggerAtTime is in milliseconds.
            assertEquals(at(soon, 6, 0), reminderOf(1).triggerAtTime / 1000);
            assertEquals(at(later, 6, 0), reminderOf(2).triggerAtTime / 1000);
        } finally {
            TimeZone.setDefault(device);
        }
    }

    private addSubject newSubject(String name) {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tabSections)).getTabAt(2).select();
        home.getSupportFragmentManager().executePendingTransactions();
        home.findViewById(R.id.fabSchool).performClick();
        // The intent the home screen started for a result is reused, so the subject screen starts
        // with whatever extras the home screen set.
        Intent add = shadowOf(home).getNextStartedActivityForResult().intent;
        addSubject screen = Robolectric.buildActivity(addSubject.class, add).setup().get();
        ((EditText) screen.findViewById(R.id.txtSubjName)).setText(name);
        return screen;
    }

    /** AddSchWork as Math's works screen opens it from its floating button. */
    private AddSchWork newWork() {
        Intent open = new Intent(app, SchoolViewWorks.class).putExtra("subjName", "Math");
        SchoolViewWorks works = Robolectric.buildActivity(SchoolViewWorks.class, open).setup().get();
        works.findViewById(R.id.fabSchWork).performClick();
        // The intent is reused the same way, so AddSchWork gets the works screen's extras.
        Intent add = shadowOf(works).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(AddSchWork.class, add).setup().get();
    }

    /** Picks the deadline, enters the days before, and presses Done. */
    private static void done(AddSchWork screen, Calendar deadline, String daysBefore) {
        // The field is clicked first so that the screen shows its picker under the tag
        // Device.pickDate is given; the month passed is Calendar's zero-based one.
        screen.findViewById(R.id.txtSchWDeadline).performClick();
        Device.pickDate(screen.getSupportFragmentManager(), "SchWork Picker", deadline.get(Calendar.YEAR),
                deadline.get(Calendar.MONTH), deadline.get(Calendar.DAY_OF_MONTH));
        ((EditText) screen.findViewById(R.id.txtSchWNotify)).setText(daysBefore);
        shadowOf(screen).clickMenuItem(R.id.action_done);
    }

    private static Calendar inDays(int days) {
        // Keeps the current time of day; inDays(0) is today, which the work screen refuses as not
        // in the future.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return day;
    }

    private static Calendar secondOf(int monthsAhead) {
        Calendar day = Calendar.getInstance();
        // The result is the 2nd of the month that lies monthsAhead months on, keeping the current
        // time of day.
        day.add(Calendar.MONTH, monthsAhead);
        day.set(Calendar.DAY_OF_MONTH, 2);
        return day;
    }
}
