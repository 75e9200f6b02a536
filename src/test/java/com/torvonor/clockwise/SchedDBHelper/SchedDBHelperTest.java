/*
 * Checks SchedDBHelper's task store under Robolectric: insert, read back by id, update, delete,
 * and the list of unfinished tasks. The task factory fills every field the store keeps, with a
 * fixed year of 2030, so each can be compared after a round trip. getTasks holds only tasks not
 * marked complete, ordered by date then start time, and gives null rather than an empty list when
 * none remain, while getTask still finds completed tasks by id.
 */
package com.torvonor.clockwise.SchedDBHelper;

import android.app.Application;

import com.torvonor.clockwise.TaskScheduler.TaskModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SchedDBHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SchedDBHelper store = new SchedDBHelper(app);

    /**
     * Month is zero-based as in Calendar while taskDate is written one-based, so month 5, day 10
     * gives 6/10/2030; each task starts at hour:30 and ends at hour + 1 with the range box on, and
     * carries an SMS.
     */
    private static TaskModel task(String name, int month, int day, int hour, boolean complete) {
        TaskModel task = new TaskModel();
        task.taskName = name;
        task.taskNote = "note";
        task.dateYear = 2030;
        task.dateMonth = month;
        task.dateDay = day;
        task.taskDate = (month + 1) + "/" + day + "/2030";
        task.timeHourStart = hour;
        task.timeMinuteStart = 30;
        task.isCboxRange = true;
        task.timeHourEnd = hour + 1;
        task.isSMS = true;
        task.taskSMSNum = "+639171234567";
        task.taskSMS = "Starting";
        task.isComplete = complete;
        return task;
    }

    @Test
    public void storesGetsUpdatesListsAndDeletesTasks() {
        store.insertTask(task("Report", 5, 10, 9, false));
        store.insertTask(task("Done already", 5, 11, 9, true));
        // The first insert creates the database file named by DATABASE_NAME in the app's database
        // directory.
        assertTrue(app.getDatabasePath(SchedDBHelper.DATABASE_NAME).exists());

        // The completed task is left out, so the one row is Report, whose id is then used for
        // getTask.
        List<TaskModel> unfinished = store.getTasks();
        assertEquals(1, unfinished.size());
        TaskModel report = store.getTask(unfinished.get(0).id);
        assertEquals("Report", report.taskName);
        assertEquals("6/10/2030", report.taskDate);
        assertEquals(9, report.timeHourStart);
        assertEquals(30, report.timeMinuteStart);
        assertEquals(10, report.timeHourEnd);
        assertTrue(report.isCboxRange);
        assertTrue(report.isSMS);
        assertEquals("+639171234567", report.taskSMSNum);
        assertFalse(report.isComplete);

        report.taskName = "Final report";
        store.updateTask(report);
        assertEquals("Final report", store.getTask(report.id).taskName);
        report.isComplete = true;
        store.updateTask(report);
        // With its only unfinished task completed, getTasks returns null, not an empty list.
        assertNull(store.getTasks());
        assertTrue(store.getTask(report.id).isComplete);

        store.deleteTask(report.id);
        assertNull(store.getTask(report.id));
    }

    @Test
    public void listsUnfinishedTasksByDateThenStartTime() {
        // Inserted out of order: the two May 20 tasks, at 15:30 and 7:30, must sort by start hour,
        // and both before June 2.
        store.insertTask(task("June", 5, 2, 8, false));
        store.insertTask(task("May late", 4, 20, 15, false));
        store.insertTask(task("May early", 4, 20, 7, false));

        List<TaskModel> tasks = store.getTasks();
        assertEquals(3, tasks.size());
        assertEquals("May early", tasks.get(0).taskName);
        assertEquals("May late", tasks.get(1).taskName);
        assertEquals("June", tasks.get(2).taskName);
    }
}
