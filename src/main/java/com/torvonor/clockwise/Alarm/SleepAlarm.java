package com.torvonor.clockwise.Alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torvonor.clockwise.AppService.ClockWiseService;

import java.util.Calendar;

public class SleepAlarm extends Activity{

    public static final String  SLEEPALARM_TAG = SleepAlarm.class.getSimpleName();

    SharedPreferences alarmPrefs;
    /**
     * These are captured once when the object is built, so a long-lived instance compares against
     * a stale day and time.
     */
    final int nowDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    final int nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    final int nowMinute = Calendar.getInstance().get(Calendar.MINUTE);
    Calendar cal = Calendar.getInstance();

    public void setSleepTime(final Context c) {
        //cancel already set alarm
        cancelSAlarm(c);
        //global access to shared preferences with times
        alarmPrefs = PreferenceManager.getDefaultSharedPreferences(c);
        //get the integer from preferences for switch logic
        int sleep_time = Integer.parseInt(alarmPrefs.getString("SleepTimePref", "6"));

        //each option sets the sleep alarm to a fixed hour
        switch (sleep_time) {
            case 1:
                cal.set(Calendar.HOUR_OF_DAY,20);
                cal.set(Calendar.MINUTE,0);
                cal.set(Calendar.SECOND,0);
                checkDay(c,20,0);
                alarmPrefs.edit().putInt("SleepAlarmSet", 1).apply();
                break;
            case 2:
                cal.set(Calendar.HOUR_OF_DAY,21);
                cal.set(Calendar.MINUTE,0);
                cal.set(Calendar.SECOND,0);
                checkDay(c,21,0);
                alarmPrefs.edit().putInt("SleepAlarmSet",1).apply();
                break;
            case 3:
                cal.set(Calendar.HOUR_OF_DAY,22);
                cal.set(Calendar.MINUTE,0);
                cal.set(Calendar.SECOND,0);
                checkDay(c,22,0);
                alarmPrefs.edit().putInt("SleepAlarmSet",1).apply();
                break;
            case 4:
                cal.set(Calendar.HOUR_OF_DAY,23);
                cal.set(Calendar.MINUTE,0);
                cal.set(Calendar.SECOND,0);
                checkDay(c,23,0);
                alarmPrefs.edit().putInt("SleepAlarmSet",1).apply();
                break;
            case 5:
                // HOUR_OF_DAY 24 is accepted by a lenient Calendar and rolls over to 00:00 of the
                // following day.
                cal.set(Calendar.HOUR_OF_DAY,24);
                cal.set(Calendar.MINUTE,0);
                cal.set(Calendar.SECOND,0);
                checkDay(c,24,0);
                alarmPrefs.edit().putInt("SleepAlarmSet",1).apply();
                break;

            //any other value turns the sleep alarm off
            default:
                // Already cancelled at the top of the method; this also records 0 so other code
                // can tell no sleep alarm is active.
                cancelSAlarm(c);
                alarmPrefs.edit().putInt("SleepAlarmSet",0).apply();
                break;
        }

    }
    private void checkDay(Context c, int timesleep, int timesleepmin) {
            // The days below run 1 (Sunday) to 7 (Saturday), so the week must start on Sunday.
            cal.setFirstDayOfWeek(Calendar.SUNDAY);
            // Only the iteration where day equals nowDay can match, so the loop acts once at most
            // and the other days are skipped.
            for (int day = 1; day <= 7; day++) {
                // With a sleep hour of 22 and a current time of 21:30, the hour is still ahead, so
                // the alarm is set for today.
                if (day == nowDay && day > nowDay || day == nowDay && timesleep > nowHour || day == nowDay && timesleep == nowHour && timesleepmin > nowMinute) {
                    /*
                * today, and the sleep time is still ahead: schedule the alarm for today
                * */
                    cal.set(Calendar.DAY_OF_WEEK, day);
                    Log.i("SET ALARM", "forward");
                    setSAlarm(c, cal);
                    break;
                }
                // An exact match of hour and minute counts as passed, so the alarm moves to the
                // next day.
                if (day == nowDay && timesleep < nowHour || day == nowDay && timesleep == nowHour && timesleepmin <= nowMinute) {
                    /*
                * today, but the sleep time has already passed: schedule for the next day of the week
                * */

                    int nextDay = day == Calendar.SATURDAY ? Calendar.SUNDAY : day+1;
                    Log.i("SET ALARM", "BACK");
                    cal.set(Calendar.DAY_OF_WEEK, nextDay);
                    // Setting DAY_OF_WEEK stays within the current Sunday-first week, so
                    // Saturday's next day, Sunday, needs one more week.
                    if (day == Calendar.SATURDAY) cal.add(Calendar.WEEK_OF_YEAR, 1);
                    setSAlarm(c, cal);
                    break;
                }
            }
        }

    //PRIVATE FUNCTIONS
    private PendingIntent createPendingIntent(Context c) {
        Intent SLEEPALARMINT = new Intent(c, ClockWiseService.class);
        // The action keeps this PendingIntent apart from the alarms and the habit check, which also
        // use request code 1 for the same service.
        SLEEPALARMINT.setAction(SLEEPALARM_TAG);
        SLEEPALARMINT.putExtra("FROM_ACTIVITY", SLEEPALARM_TAG);
        // Request code 1 plus the same intent lets cancelSAlarm find and cancel this same pending
        // intent.
        return PendingIntent.getService(c, 1, SLEEPALARMINT, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void setSAlarm(Context c, Calendar cal) {
        PendingIntent pSAlarmIntent = createPendingIntent(c);
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        // From KitKat on, set() may be batched and delayed, so setExact keeps the wake-up on time.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            am.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pSAlarmIntent);
        else
            am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pSAlarmIntent);
    }

    public void cancelSAlarm(Context c) {
        PendingIntent pSAlarmIntent = createPendingIntent(c);
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pSAlarmIntent);
    }

}//END of class SleepAlarm
