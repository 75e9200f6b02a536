package com.torvonor.clockwise;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.torvonor.clockwise.Alarm.AlarmFragment;
import com.torvonor.clockwise.AlarmHelper.AlarmHelperFragment;
import com.torvonor.clockwise.Habit.HabitFragment;
import com.torvonor.clockwise.HomeScreen.HomeScreen;
import com.torvonor.clockwise.HomeScreen.SettingsActivity;
import com.torvonor.clockwise.SchoolScheduler.SchoolFragment;
import com.torvonor.clockwise.TaskScheduler.TaskFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        Device.addAlarmTone(app);
    }

    private static Fragment shown(HomeScreen home) {
        // Applies the commit made by the tab selection before the lookup. Without it, the previous
        // section would still be found.
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.sectionContainer);
    }

    @Test
    public void opensOnTheAlarmsAndEachTabOpensItsSection() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        assertTrue(shown(home) instanceof AlarmFragment);
        assertNotNull(home.findViewById(R.id.alarmList));

        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabSections);
        Class<?>[] sections = {TaskFragment.class, SchoolFragment.class, HabitFragment.class,
                AlarmHelperFragment.class, AlarmFragment.class};
        // The order ends back on tab 0 to check that returning to the alarms also works.
        int[] tab = {1, 2, 3, 4, 0};
        for (int i = 0; i < tab.length; i++) {
            tabs.getTabAt(tab[i]).select();
            assertEquals(sections[i], shown(home).getClass());
        }
        // The support fragment manager can keep null slots for removed fragments. Once those are
        // discounted, exactly one section remains, so sections replace each other instead of
        // stacking.
        assertEquals(1, home.getSupportFragmentManager().getFragments().size() - countNull(home));
    }

    private static int countNull(HomeScreen home) {
        int n = 0;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f == null) n++;
        }
        return n;
    }

    @Test
    public void viewIdOpensTheHabitSectionWithItsFirstUseDialog() {
        // The "viewID" extra picks the opening section by its fragment class name.
        Intent intent = new Intent(app, HomeScreen.class).putExtra("viewID", "HabitFragment");
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class, intent).setup().get();
        assertTrue(shown(home) instanceof HabitFragment);
        // On a fresh install firstHabitUse is unset, so the first-use dialog appears.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theMenuOpensSettingsWhoseBedtimeTheAlarmSectionThenSets() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_settings);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        PreferenceFragment screen = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        // This is the preference's default value before any edit.
        assertEquals("+63", ((EditTextPreference) screen.findPreference("aHelperNumber")).getText());
        ((ListPreference) screen.findPreference("SleepTimePref")).setValue("3");

        // The bedtime alarm is set when the home screen starts. Idling the main looper runs any
        // work posted during that start.
        Robolectric.buildActivity(HomeScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm bedtime = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(bedtime);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(bedtime.triggerAtTime);
        assertEquals(22, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        // FROM_ACTIVITY marks the scheduled broadcast as the bedtime alarm.
        assertEquals("SleepAlarm", shadowOf(bedtime.operation).getSavedIntent().getStringExtra("FROM_ACTIVITY"));
    }
}
