package com.torvonor.clockwise.Alarm;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void device() {
        Device.addAlarmTone(app);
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
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("This alarm will go off in 1 hour 59 minutes"));
        shadowOf(home).receiveResult(create, shadowOf(screen).getResultCode(), null);

        ClockWiseDBHelper db = new ClockWiseDBHelper(app);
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
}
