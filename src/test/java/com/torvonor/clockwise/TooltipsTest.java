/*
 * Opens each editing screen, and the home screen on its habit view, then taps every info icon by
 * its content description. The checks are that exactly one view matches and that tapping it shows
 * a new dialog. Some icons are tapped only after another control is clicked first: tvMore on the
 * alarm screen and the weekly checkbox on the task screen.
 */
package com.torvonor.clockwise;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.torvonor.clockwise.Alarm.createAlarm;
import com.torvonor.clockwise.HomeScreen.HomeScreen;
import com.torvonor.clockwise.SchoolScheduler.SchoolWorks.AddSchWork;
import com.torvonor.clockwise.SchoolScheduler.addSubject;
import com.torvonor.clockwise.TaskScheduler.addTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TooltipsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Taps the info icon described as about and checks that its tooltip dialog shows. */
    private static void opens(Activity screen, String about) {
        ArrayList<View> icons = new ArrayList<>();
        // Android matches the content description case-insensitively as a contained substring, so
        // the size check also catches a second, similarly described view.
        screen.getWindow().getDecorView().findViewsWithText(icons, about, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(about, 1, icons.size());
        // Comparing with the dialog that was latest before the click keeps an older dialog from
        // passing as the tooltip.
        Dialog before = ShadowDialog.getLatestDialog();
        icons.get(0).performClick();
        Dialog tooltip = ShadowDialog.getLatestDialog();
        assertNotSame(about, before, tooltip);
        assertTrue(about, tooltip.isShowing());
        // Dismissing leaves no dialog showing for the next icon on the same screen.
        tooltip.dismiss();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent extras) {
        return Robolectric.buildActivity(screen, extras).setup().get();
    }

    @Test
    public void everyInfoIconOpensItsTooltip() {
        Device.addAlarmTone(app);
        createAlarm alarm = open(createAlarm.class, new Intent().putExtra("id", -1L));
        // Clicking tvMore first makes both alarm info icons findable.
        alarm.findViewById(R.id.tvMore).performClick();
        opens(alarm, "About dismiss modes");
        opens(alarm, "About the wake up helper");

        addTask task = open(addTask.class, new Intent().putExtra("id", -1L));
        opens(task, "About the due date");
        // The notify-time icon is checked only after weekly repeat is turned on.
        task.findViewById(R.id.cboxTaskRepeatWeekly).performClick();
        opens(task, "About the notify time");

        opens(open(addSubject.class, new Intent().putExtra("id", -1L)), "About the class schedule");
        // AddSchWork is also given a subjectName extra besides the id.
        opens(open(AddSchWork.class, new Intent().putExtra("id", -1L).putExtra("subjectName", "Math")), "About the reminder");

        HomeScreen habit = open(HomeScreen.class, new Intent().putExtra("viewID", "HabitFragment"));
        // This screen shows a dialog as soon as it opens, so it is dismissed before any icon is
        // tapped.
        ShadowDialog.getLatestDialog().dismiss();
        opens(habit, "About dismiss modes");
        opens(habit, "About the wake up helper");
    }
}
