/*
 * Schedules and cancels a one-shot snooze wake-up that starts a service through AlarmManager. Both
 * methods wrap the intent kept in a field in a PendingIntent with request code 101, so cancelling
 * relies on setSnoozeAlarm having stored that intent on this instance first.
 */
package com.torvonor.clockwise.Alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

public class SnoozeAlarm extends Activity {

        Intent snoozeIntentForActivity;

        //CREATE SNOOZE
        private PendingIntent createPendingIntentForSnooze(Context c) {
            // FLAG_UPDATE_CURRENT lets a new snooze replace the extras of a pending one with a
            // matching intent and code.
            return PendingIntent.getService(c, 101, snoozeIntentForActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        //SET SNOOZE
        public void setSnoozeAlarm(Context c,Calendar calforsnooze, Intent passedIntentForSnooze) {
            this.snoozeIntentForActivity = passedIntentForSnooze;
            PendingIntent snoozePIntent = createPendingIntentForSnooze(c);
            AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
            // From KitKat on, plain set may be deferred, so setExact keeps the snooze on time.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                am.setExact(AlarmManager.RTC_WAKEUP, calforsnooze.getTimeInMillis(), snoozePIntent);
            else
                am.set(AlarmManager.RTC_WAKEUP, calforsnooze.getTimeInMillis(), snoozePIntent);
        }

        //CANCEL SNOOZE
        public void cancelSnoozeAlarm(Context c) {
            PendingIntent snoozePIntent = createPendingIntentForSnooze(c);
            AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
            am.cancel(snoozePIntent);
        }

    }//END of class SnoozeAlarm
