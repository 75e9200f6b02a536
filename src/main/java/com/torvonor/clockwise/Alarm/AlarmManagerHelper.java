/*
 * Schedules the stored alarms with the system AlarmManager and keeps the ongoing upcoming-alarm
 * notification current. setAlarms cancels everything and rebuilds the notification. Then, for each
 * enabled alarm, it picks the next firing time, schedules a PendingIntent for ClockWiseService
 * carrying the alarm's settings, and writes the time left (milliseconds and readable text) back
 * through ClockWiseDBHelper. As a BroadcastReceiver, it dismisses one alarm when the
 * notification's Dismiss action sends dismissAlarmID, and reschedules everything for any other
 * broadcast. PendingIntents are keyed by alarm id and the ALARM_TAG action, so cancelAlarms can
 * rebuild and cancel exactly those that setAlarms created.
 */
package com.torvonor.clockwise.Alarm;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.torvonor.clockwise.AppService.ClockWiseService;
import com.torvonor.clockwise.Database.ClockWiseDBHelper;
import com.torvonor.clockwise.HomeScreen.HomeScreen;
import com.torvonor.clockwise.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class AlarmManagerHelper extends BroadcastReceiver {

    /**
     * Keys for the extras that createPendingIntent puts on the service intent; the receiving code
     * must read them with the same strings.
     */
    public static final String SMS_NUM = "smsNum";
    public static final String SMS_TEXT = "smsText";
    public static final String ALARM_ID = "id";
    public static final String ALARM_NOTE = "alarmNote";
    public static final String ALARM_HOUR = "timeHour";
    public static final String ALARM_MINUTE = "timeMinute";
    public static final String ENABLE_ISNOOZE = "isClickedSnooze";
    public static final String ENABLE_ALARMTURNOFF = "isAlarmTurnOff";
    public static final String ENABLE_MATH = "isMathequation";
    public static final String ENABLE_RANDOMTEXT = "isRandomText";
    public static final String DISMISS_DIFFICULTY = "aDifficulty";
    public static final String REPEAT_WEEKLY = "repeatWeekly";
    public static final String ENABLE_WUHELPER = "enableWakeHelper";
    public static final String ALARM_TONE = "alarmTone";
    /**
     * Used both as the intent action and as the FROM_ACTIVITY extra value.
     */
    public static final String ALARM_TAG = AlarmManagerHelper.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any intent without dismissAlarmID, whatever its action, falls through to a full
        // reschedule.
        if(intent.hasExtra("dismissAlarmID")) {
            long alarmID = intent.getLongExtra("dismissAlarmID", 0);
            dismissAlarm(context, alarmID);
        }else{
            setAlarms(context);
        }
    }


    /**
     * dismiss alarm using the notification
     * @param context
     */
    private void dismissAlarm(Context context, long alarmID) {
        // Removes notification 99, clears the alarm's enabled flag and reschedules. setAlarms
        // already rebuilds the notification from the updated rows, and the call after it builds it
        // once more.
        NotificationManager alarmSetNotiManager = (NotificationManager) context.getSystemService(context.getApplicationContext().NOTIFICATION_SERVICE);
        alarmSetNotiManager.cancel(99);
        ClockWiseDBHelper dbHelper = new ClockWiseDBHelper(context);
        AlarmModel aModel = dbHelper.getAlarm(alarmID);
        aModel.isEnabled = false;
        dbHelper.updateAlarm(aModel);
        this.setAlarms(context);
        Log.i("Alarm","Dismissed Alarm " + alarmID);
        showAlarmNotification(context);
    }


    /**
     * compute the alarm intervals and notify the alarm time left to user
     * @param context
     */
    public static void setAlarms(Context context) {
        // Cancelling first removes the old schedule of alarms that were disabled or changed; every
        // enabled alarm is then scheduled again below.
        cancelAlarms(context);
        showAlarmNotification(context);
        ClockWiseDBHelper dbHelper = new ClockWiseDBHelper(context);
        List<AlarmModel> alarms = dbHelper.getAlarms();
        if(alarms != null) {
            for (AlarmModel aModel : alarms) {
                if(aModel.isEnabled) {
                    PendingIntent pIntent = createPendingIntent(context, aModel);
                    // The Calendar starts at the current date with seconds zeroed; MILLISECOND
                    // keeps its current value.
                    Calendar calendar = Calendar.getInstance();
                    // With a Sunday-first week, setting DAY_OF_WEEK picks a day between this
                    // week's Sunday and Saturday, matching the day numbers 1 to 7 used below.
                    calendar.setFirstDayOfWeek(Calendar.SUNDAY);
                    calendar.set(Calendar.HOUR_OF_DAY, aModel.timeHour);
                    calendar.set(Calendar.MINUTE, aModel.timeMinute);
                    calendar.set(Calendar.SECOND, 0);
                    // Today's day (1 = Sunday through 7 = Saturday), hour and minute, compared
                    // with the alarm's hour and minute to decide whether today's time is still
                    // ahead.
                    int nowDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                    int nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    int nowMinute = Calendar.getInstance().get(Calendar.MINUTE);
                    boolean alarmSet = false;

                    // For a one-time alarm, the loop acts only on today. It schedules today when
                    // the alarm hour is later than now, or the same hour with a later minute.
                    // Example at 09:40: an alarm at 09:45 takes the first branch, 10:00 the
                    // second, and 09:40 or 08:00 neither.
                    if (!aModel.repeatWeekly) {
                        for (int day = 1; day <= 7; day++) {
                            if (day == nowDay && (aModel.timeHour >= nowHour)) {
                                if ((aModel.timeHour == nowHour) && (aModel.timeMinute > nowMinute)) {
                                    calendar.set(Calendar.DAY_OF_WEEK, day);
                                    setAlarm(context, calendar, pIntent);
                                    // Both aTimeMillis and the text from sendAlarmTime are
                                    // measured from a fresh current time. The text is what
                                    // AlarmFragment reads back for its Snackbar.
                                    aModel.aTimeMillis = calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
                                    dbHelper.updateAlarm(aModel);
                                    aModel.alarmTimeLeft = sendAlarmTime(calendar);
                                    dbHelper.updateAlarmTimeLeft(aModel);
                                    Log.i("ALARM COUNT", "NOW");
                                    alarmSet = true;
                                    break;
                                } else if (aModel.timeHour > nowHour) {
                                    calendar.set(Calendar.DAY_OF_WEEK, day);
                                    setAlarm(context, calendar, pIntent);
                                    aModel.aTimeMillis = calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
                                    dbHelper.updateAlarm(aModel);
                                    aModel.alarmTimeLeft = sendAlarmTime(calendar);
                                    dbHelper.updateAlarmTimeLeft(aModel);
                                    Log.i("ALARM COUNT", "NOW");
                                    alarmSet = true;
                                    break;
                                }
                            }
                        }
                        //set the alarm for the next day if today's time has passed already
                        if (!alarmSet) {
                            // An alarm minute equal to the current minute counts as passed.
                            // Example: Tuesday (3) at 22:00 with an alarm at 07:00 sets
                            // DAY_OF_WEEK 4, which is Wednesday at 07:00.
                            for (int day = 1; day <= 7; day++) {
                                if (day == nowDay) {
                                    // Saturday (7) wraps to Sunday (1), and a week is added
                                    // because setting DAY_OF_WEEK stays within the current
                                    // Sunday-first week.
                                    if (day == Calendar.SATURDAY) {
                                        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                                        calendar.add(Calendar.WEEK_OF_YEAR, 1);
                                    } else {
                                        calendar.set(Calendar.DAY_OF_WEEK, day + 1);
                                    }
                                    setAlarm(context, calendar, pIntent);
                                    aModel.aTimeMillis = calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
                                    dbHelper.updateAlarm(aModel);
                                    aModel.alarmTimeLeft = sendAlarmTime(calendar);
                                    dbHelper.updateAlarmTimeLeft(aModel);
                                    Log.i("ALARM NOW", "TUMAMA!");
                                    break;
                                }
                            }
                        }
                    } else {
                        //for Weekly Repeating Alarms
                        for(int day = 1; day <= 7; day++){
                            // Walks Sunday to Saturday and takes the first repeat day from today
                            // onward whose time is still ahead. getRepeatingDay is indexed from 0,
                            // so day 1 (Sunday) reads index 0. A later day qualifies at any hour:
                            // the first inner test fails unless the hours match, and the else-if
                            // accepts it because day > nowDay. Today qualifies only with a later
                            // hour, or the same hour and a later minute.
                            if (aModel.getRepeatingDay(day - 1) && (day >= nowDay)) {
                                if ((day > nowDay) || (aModel.timeHour >= nowHour)) {
                                    if ((aModel.timeHour == nowHour) && (aModel.timeMinute > nowMinute)) {
                                        calendar.set(Calendar.DAY_OF_WEEK, day);
                                        setAlarm(context, calendar, pIntent);
                                        aModel.aTimeMillis = calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
                                        dbHelper.updateAlarm(aModel);
                                        aModel.alarmTimeLeft = sendAlarmTime(calendar);
                                        dbHelper.updateAlarmTimeLeft(aModel);
                                        Log.i("LATER", "GUMANA!");
                                        alarmSet =true;
                                        break;
                                    } else if ((day > nowDay) || (aModel.timeHour > nowHour)) {
                                        calendar.set(Calendar.DAY_OF_WEEK, day);
                                        setAlarm(context, calendar, pIntent);
                                        aModel.aTimeMillis = calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
                                        dbHelper.updateAlarm(aModel);
                                        aModel.alarmTimeLeft = sendAlarmTime(calendar);
                                        dbHelper.updateAlarmTimeLeft(aModel);
                                        Log.i("LATER", "GUMANA!");
                                        alarmSet =true;
                                        break;
                                    }
                                }
                            }
                        }

                        //Set alarm after the repeating days are finished
                        if(!alarmSet){
                            // When no repeat day remains this week, the first repeat day up to and
                            // including today is moved into the following week. Example: repeats
                            // on Monday (2) and Wednesday (4), today Thursday (5). The first loop
                            // finds nothing, so this sets this week's Monday and adds a week. With
                            // no repeat days selected, nothing is scheduled.
                            for (int day = 1; day <= 7; day++) {
                                //check for a repeating day and set alarm for it next week
                                if (aModel.getRepeatingDay(day - 1) && (day <= nowDay) && (aModel.repeatWeekly)) {
                                    calendar.set(Calendar.DAY_OF_WEEK, day);
                                    calendar.add(Calendar.WEEK_OF_YEAR, 1);
                                    setAlarm(context, calendar, pIntent);
                                    aModel.aTimeMillis = calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
                                    dbHelper.updateAlarm(aModel);
                                    aModel.alarmTimeLeft = sendAlarmTime(calendar);
                                    dbHelper.updateAlarmTimeLeft(aModel);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * schedule the pending intent at the calendar's time, exact where supported
     * @param context
     * @param calendar
     * @param pIntent
     */
    @SuppressLint("NewApi")
    private static void setAlarm(Context context, Calendar calendar, PendingIntent pIntent) {
        // RTC_WAKEUP uses wall-clock time and wakes the device. From KitKat on, set() may be
        // delayed and batched by the system, so setExact is used there to fire on time.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
        }
    }

    /**
     * cancel the scheduled pending intents of all stored alarms
     * @param context
     */
    public static void cancelAlarms(Context context) {
        // Both branches cancel, so every stored alarm's intent is cancelled whether it is enabled
        // or not. Cancelling matches on component, action and request code but not extras, so the
        // rebuilt intent matches the scheduled one even after the alarm's settings change.
        ClockWiseDBHelper dbHelper = new ClockWiseDBHelper(context);
        List<AlarmModel> alarms = dbHelper.getAlarms();

        if(alarms != null) {
            for (AlarmModel aModel : alarms) {
                if(aModel.isEnabled) {
                    PendingIntent pIntent = createPendingIntent(context, aModel);
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    alarmManager.cancel(pIntent);
                }else{
                    PendingIntent pIntent = createPendingIntent(context, aModel);
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    alarmManager.cancel(pIntent);
                }
            }
        }
    }

    //method to save alarm data to intent and create a pendingIntent
    private static PendingIntent createPendingIntent(Context context, AlarmModel alarmModel) {
        // The request code is the alarm id cast to int, giving each alarm its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one with the current settings. A
        // null tone is sent as an empty string extra.
        Intent intent = new Intent(context, ClockWiseService.class);
        // Tasks, classes and works key their PendingIntents by their own ids too; the action keeps
        // alarm 1 apart from task 1.
        intent.setAction(ALARM_TAG);
        intent.putExtra("FROM_ACTIVITY", ALARM_TAG);
        intent.putExtra(ALARM_ID, alarmModel.id);
        intent.putExtra(ALARM_NOTE, alarmModel.alarmNote);
        intent.putExtra(ALARM_HOUR, alarmModel.timeHour);
        intent.putExtra(ALARM_MINUTE, alarmModel.timeMinute);
        intent.putExtra(ENABLE_ISNOOZE, alarmModel.isClickedSnooze);
        intent.putExtra(ENABLE_ALARMTURNOFF, alarmModel.isAlarmTurnOff);
        intent.putExtra(ENABLE_MATH, alarmModel.isMathequation);
        intent.putExtra(ENABLE_RANDOMTEXT, alarmModel.isRandomText);
        intent.putExtra(DISMISS_DIFFICULTY, alarmModel.aDifficulty);
        intent.putExtra(REPEAT_WEEKLY, alarmModel.repeatWeekly);
        intent.putExtra(ENABLE_WUHELPER, alarmModel.enableWakeHelper);
        intent.putExtra(SMS_NUM, alarmModel.smsNum);
        intent.putExtra(SMS_TEXT, alarmModel.smsText);
        intent.putExtra(ALARM_TONE, (alarmModel.alarmTone != null) ? alarmModel.alarmTone.toString() : "");
        return PendingIntent.getService(context, (int)alarmModel.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * display an ongoing notification to manage alarms
     * @param context
     */
    private static void showAlarmNotification(Context context) {
        // Builds the same notification as AlarmFragment.showAlarmNotification, but from a Context,
        // so the receiver can use it without a fragment. Id 99 and request code 0 make the two
        // versions replace each other.
        NotificationManager alarmSetNotiManager = (NotificationManager) context.getSystemService(context.getApplicationContext().NOTIFICATION_SERVICE);
        alarmSetNotiManager.cancel(99);
        ClockWiseDBHelper dbHelper = new ClockWiseDBHelper(context);
        AlarmModel aModel = dbHelper.getEnabledAlarms();
        if(aModel != null){
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, aModel.timeHour);
            c.set(Calendar.MINUTE, aModel.timeMinute);
            SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");
            String setTime = formatter.format(c.getTime());

            NotificationCompat.Builder alarmSetNotiBuilder = new NotificationCompat.Builder(context);
            alarmSetNotiBuilder.setAutoCancel(false);
            alarmSetNotiBuilder.setOngoing(true);
            alarmSetNotiBuilder.setSmallIcon(R.drawable.ic_alarm_white_48dp);
            alarmSetNotiBuilder.setTicker("Upcoming Alarm: "+ setTime);
            alarmSetNotiBuilder.setContentTitle("Upcoming Alarm");
            alarmSetNotiBuilder.setShowWhen(true);
            alarmSetNotiBuilder.setContentText(setTime);

            Intent alarmSetIntent = new Intent(context,HomeScreen.class);

            PendingIntent pIntent = PendingIntent.getActivity(context,0,alarmSetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmSetNotiBuilder.setContentIntent(pIntent);

            Intent dismissAlarm = new Intent(context, AlarmManagerHelper.class);
            dismissAlarm.putExtra("dismissAlarm", "dismissAlarm");
            dismissAlarm.putExtra("dismissAlarmID",aModel.id);
            PendingIntent pendingIntentDismiss = PendingIntent.getBroadcast(context, 0, dismissAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmSetNotiBuilder.addAction(R.drawable.ic_clear_white_24dp, "Dismiss Now!", pendingIntentDismiss);

            alarmSetNotiManager.notify(99,alarmSetNotiBuilder.build());
        }
    }


    /**
     * method to calculate the time left based on current and setting the alarm
     * @param calendar
     * @return
     */
    public static String sendAlarmTime(Calendar calendar) {
        // Builds the countdown by taking off whole days, hours and minutes from the gap between
        // now and the calendar, with singular words for a count of 1. Example: 26 h 30 min 15 s
        // gives "This alarm will go off in 1 day 2 hours 30 minutes ", and the 15 s are dropped.
        long currTime = Calendar.getInstance().getTimeInMillis();
        long remainingTime = calendar.getTimeInMillis() - currTime;

        // Units are in milliseconds; DAY is 86,400,000, which fits in an int.
        int SECOND = 1000;
        int MINUTE = SECOND * 60;
        int HOUR = MINUTE * 60;
        int DAY = HOUR * 24;


        StringBuilder alarmOff = new StringBuilder("This alarm will go off in ");
        if (remainingTime >= DAY) {
            if (remainingTime/DAY > 1) {
                alarmOff.append(remainingTime / DAY).append(" days ");
                remainingTime %= DAY;
            }else{
                alarmOff.append(remainingTime / DAY).append(" day ");
                remainingTime %= DAY;
                // With one day and less than a minute beyond it, the remainder is set to 0, which
                // sends control to the final else branch below.
                if(remainingTime < MINUTE){
                    remainingTime = 0;
                }
            }
        }
        if (remainingTime >= HOUR) {
            if (remainingTime/HOUR > 1) {
                alarmOff.append(remainingTime / HOUR).append(" hours ");
                remainingTime %= HOUR;
            }else{
                alarmOff.append(remainingTime / HOUR).append(" hour ");
                remainingTime %= HOUR;
            }
        }
        if (remainingTime >= MINUTE) {
            if (remainingTime/MINUTE > 1) {
                alarmOff.append(remainingTime / MINUTE).append(" minutes ");
                remainingTime %= MINUTE;
            }else{
                alarmOff.append(remainingTime / MINUTE).append(" minute ");
                remainingTime %= MINUTE;
            }
        } else if (remainingTime < MINUTE && remainingTime != 0) {
            // Seconds left after whole days or hours are dropped, as they are after minutes.
            if (calendar.getTimeInMillis() - currTime < MINUTE) {
                // The whole gap decides here, not the remainder: only a total under one minute,
                // including a negative one for a time already past, adds this phrase.
                alarmOff.append(" less than 1 minute ");
            }
        }else{
            // Reached only when the remainder is exactly 0, for example after the one-day case
            // zeroes it. Both tests below then hold and remainingTime/MINUTE is 0, so the builder
            // is replaced and the result is always "This alarm will go off in 1 Day"; the hours
            // appended just before are discarded.
            long testing = remainingTime + 86340000;
            if(remainingTime <= HOUR){
                alarmOff.append(testing / HOUR).append(" hours ");
                testing %= HOUR;
            }
            if(remainingTime <= MINUTE){
                if(remainingTime/MINUTE > 1) {
                    alarmOff.append(testing / MINUTE).append(" minutes ");
                }else{
                    alarmOff = new StringBuilder("This alarm will go off in 1 Day");
                }
            }

        }
        return alarmOff.toString();
    }
}
