/*
 * Schedules habit alarms through AlarmManager: it reads every habit from the database, skips
 * habits that are past day 58 or have 5 or more failures, and sets an exact wake-up alarm aimed at
 * ClockWiseService for each remaining habit's next time of day. Each PendingIntent carries the
 * habit's settings as extras under the key constants declared here. Cancelling works by rebuilding
 * an equal PendingIntent, and setHabitAlarms always cancels before it reschedules. Two follow-up
 * alarms share one request code and carry the extras of the last habit in the list: a
 * check-if-awake alarm 5, 10 or 15 minutes out and a retry alarm 5 minutes out.
 */
package com.torvonor.clockwise.Habit;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.torvonor.clockwise.AppService.ClockWiseService;
import com.torvonor.clockwise.Database.ClockWiseDBHelper;

import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class HabitManagerHelper extends BroadcastReceiver {


    /**
     * Keys for the extras written into the intents sent to ClockWiseService; the tag doubles as
     * the log tag and as the FROM_ACTIVITY value of the main habit alarm.
     */
    public static final String HABITALARM_TAG = HabitManagerHelper.class.getSimpleName();
    public static final String HABITALARM_ID = "id";
    public static final String HABITALARM_HOUR = "timeHabitHour";
    public static final String HABITALARM_MINUTE = "timeHabitMinute";
    public static final String HABITALARM_CURRENTDAY  = "currentDay";
    public static final String HABITALARM_AGAIN  = "habitAlarmAgain";
    public static final String HABITALARM_FAILEDPROGRESS = "failedProgress";
    public static final String HABITALARM_TONE = "alarmHabitTone";



    /**
     * Keys for the dismissal options and SMS details copied from HabitModel.
     */
    public static final String HABITENABLE_WUHELPER = "enableHabitWakeHelper";
    public static final String HABITENABLE_MATH = "isHabitMathequation";
    public static final String HABITENABLE_RANDOMTEXT = "isHabitRandomText";
    public static final String HABITDISMISSDIFFICULTY = "aHabitDifficulty";
    public static final String HABITENABLE_ALARMTURNOFF = "isHabitAlarmTurnOff";
    public static final String HABITSMS_TEXT = "smsHabitText";
    public static final String HABITSMS_NUM = "smsHabitNum";


    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast delivered here rebuilds the whole schedule from the database.
        setHabitAlarms(context);
    }


    public static void setHabitAlarms(Context context) {
        // Clears the existing alarm first so a deleted or finished habit is not left scheduled.
        cancelHAlarm(context);

        ClockWiseDBHelper dbHelper = new ClockWiseDBHelper(context);
        List<HabitModel> hModellist = dbHelper.getHabitAlarms();

        // A null list means nothing is scheduled; the cancel above has already run.
        if (hModellist == null) return;


        for (HabitModel hModel : hModellist) {

            Log.i(HABITALARM_TAG, "Current Day: " + hModel.currentDay);
            // A habit is finished at currentDay 59 or later, and given up on after 5 failed
            // attempts, so it gets no alarm; a new habit starts at -1 and is scheduled.
            if(hModel.currentDay >= 59 || hModel.failedProgress >= 5) {
                continue;
            }

            Calendar calendar = Calendar.getInstance();
            // Fixes the week as Sunday to Saturday, which the DAY_OF_WEEK sets below rely on.
            calendar.setFirstDayOfWeek(Calendar.SUNDAY);

            // Every habit gets the same PendingIntent, because the request code and target are
            // identical and extras are not compared, so each later setHAlarm replaces the earlier
            // alarm and only the last scheduled habit stays set.
            PendingIntent intent = createPIntentForFirst(context, hModel);


            calendar.set(Calendar.HOUR_OF_DAY, hModel.timeHabitHour);
            calendar.set(Calendar.MINUTE, hModel.timeHabitMinute);
            calendar.set(Calendar.SECOND, 0);

            int nowDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            int nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            int nowMinute = Calendar.getInstance().get(Calendar.MINUTE);


            // Today if the habit time is still ahead, otherwise the following day
            for(int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
                // Only the pass where i equals today acts; the first test reduces to habit time
                // strictly after now, the else-if to habit time at or before now. Example: it is
                // Tuesday 08:30, and a habit at 08:30 fails the first test because the minutes are
                // equal, so it is set for Wednesday 08:30.
                if(i == nowDay && (i != nowDay || hModel.timeHabitHour >= nowHour) && (i != nowDay || hModel.timeHabitHour != nowHour || hModel.timeHabitMinute > nowMinute)){
                    calendar.set( Calendar.DAY_OF_WEEK, i);
                    Log.i(HABITALARM_TAG,"forward");
                    setHAlarm(context, calendar, intent);
                    break;
                }else if(i == nowDay && (i != nowDay || hModel.timeHabitHour <= nowHour) && (i != nowDay || hModel.timeHabitHour < nowHour || hModel.timeHabitMinute <= nowMinute)){
                    // Setting DAY_OF_WEEK stays within the current Sunday-first week. From Saturday,
                    // the week is advanced by one so Sunday lands after today, not six days back.
                    if(i == Calendar.SATURDAY) {
                        calendar.set( Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                        calendar.add(Calendar.WEEK_OF_YEAR, 1);
                    }else {
                        calendar.set( Calendar.DAY_OF_WEEK, i + 1);
                    }

                    Log.i(HABITALARM_TAG,"BACK");

                    setHAlarm(context, calendar, intent);
                    break;
                }
            }
        }


    }


    /**
     * Builds the main habit alarm's intent from one habit, with FROM_ACTIVITY set to this class's
     * simple name and HABITALARM_AGAIN set to 0, which tells it apart from the retry alarm's 1.
     */
    private static PendingIntent createPIntentForFirst(Context context, HabitModel hModel) {


        Intent intent1 = new Intent(context, ClockWiseService.class);


        intent1.putExtra("FROM_ACTIVITY", HABITALARM_TAG);


        intent1.putExtra(HABITALARM_ID, hModel.id);
        intent1.putExtra(HABITALARM_AGAIN, 0);
        intent1.putExtra(HABITALARM_HOUR, hModel.timeHabitHour);
        intent1.putExtra(HABITALARM_MINUTE, hModel.timeHabitMinute);
        intent1.putExtra(HABITALARM_CURRENTDAY, hModel.currentDay);
        intent1.putExtra(HABITALARM_FAILEDPROGRESS, hModel.failedProgress);
        // A habit without a tone (Silent) passes "", which rings without sound.
        intent1.putExtra(HABITALARM_TONE, (hModel.alarmHabitTone != null) ? hModel.alarmHabitTone.toString() : "");




        intent1.putExtra(HABITENABLE_WUHELPER, hModel.enableHabitWakeHelper);


        intent1.putExtra(HABITENABLE_MATH, hModel.isHabitMathequation);

        intent1.putExtra(HABITENABLE_RANDOMTEXT, hModel.isHabitRandomText);

        intent1.putExtra(HABITDISMISSDIFFICULTY, hModel.aHabitDifficulty);


        intent1.putExtra(HABITENABLE_MATH, hModel.isHabitMathequation);

        intent1.putExtra(HABITENABLE_ALARMTURNOFF, hModel.isHabitAlarmTurnOff);

        intent1.putExtra(HABITSMS_NUM, hModel.smsHabitNum);
        intent1.putExtra(HABITSMS_TEXT, hModel.smsHabitText);


        // Request code 9 with FLAG_UPDATE_CURRENT means an existing matching PendingIntent keeps
        // its identity but takes these extras.
        return PendingIntent.getService(context, 9, intent1, PendingIntent.FLAG_UPDATE_CURRENT);



    }


    /**
     * Puts the PendingIntent on the real-time clock with RTC_WAKEUP, which wakes the device when
     * the alarm is due.
     */
    private static void setHAlarm(Context context, Calendar calendar, PendingIntent intent) {
        AlarmManager mgr = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );


        // From KitKat, set() may be deferred and batched by the system, so setExact is used to
        // fire at the given minute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mgr.setExact( AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), intent );
        } else {
            mgr.set( AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), intent );
        }
    }



    /**
     * Cancel matches on target and request code, not extras, so the rebuilt intent finds the
     * stored alarm even if the habit's settings changed.
     */
    public static void cancelHAlarm(Context context)  {

        ClockWiseDBHelper dbHelper = new ClockWiseDBHelper( context );
        List<HabitModel> hModellist = dbHelper.getHabitAlarms();



        if (hModellist == null) return;
        for (HabitModel habitModel : hModellist) {

            PendingIntent intent = createPIntentForFirst(context, habitModel);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            alarmManager.cancel( intent );

        }
    }

    /**
     * Schedules a follow-up alarm at a random 5, 10 or 15 minutes from now, with seconds zeroed.
     */
    public static void setCheckIfAwake(Context context) {



        Log.i("Pumasok ba?", "Pumasok");

        int[] trys = new int[] {5,10,15};
        int startPos = 0;
        int endPos = 3;
        // nextInt(3) plus 0 yields an index from 0 to 2 into trys.
        int random = new Random().nextInt(endPos - startPos) + startPos;

        Calendar aCalendar = Calendar.getInstance();
        PendingIntent aintent = createPIntentService(context);

        // Example: index 1 picks 10, so at 07:42:30 the alarm is set for 07:52:00.
        switch (trys[random]) {


            case 5:
                aCalendar.add( Calendar.MINUTE, 5 );
                aCalendar.set( Calendar.SECOND, 0 );
                Log.i("Pumasok ba?", "5");
                break;
            case 10:
                aCalendar.add( Calendar.MINUTE, 10);
                aCalendar.set( Calendar.SECOND, 0 );
                Log.i("Pumasok ba?", "10");
                break;
            case 15:
                aCalendar.add( Calendar.MINUTE, 15);
                aCalendar.set( Calendar.SECOND, 0 );
                Log.i("Pumasok ba?", "15");
                break;
        }



        AlarmManager aalarmMgr = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            aalarmMgr.setExact( AlarmManager.RTC_WAKEUP, aCalendar.getTimeInMillis(), aintent );

        } else {
            aalarmMgr.set( AlarmManager.RTC_WAKEUP, aCalendar.getTimeInMillis(), aintent );
        }

    }

    public static void cancelSetCheckIfAwake(Context context) {

        Log.i(HABITALARM_TAG, "Set Check If Awake Cancelled");

        // Rebuilding the same request code and target is enough to match the scheduled
        // PendingIntent.
        PendingIntent aintent = createPIntentService(context);
        AlarmManager aalarmMgr = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
        aalarmMgr.cancel(aintent);
    }


    /**
     * Each pass writes the same keys, so the intent ends up carrying the extras of the last habit
     * in the list; with a null list the intent has no extras.
     */
    private static PendingIntent createPIntentService(Context context) {
        ClockWiseDBHelper dbHelper = new ClockWiseDBHelper(context);
        List<HabitModel> hModellist = dbHelper.getHabitAlarms();

        Intent aintent = new Intent(context, ClockWiseService.class);



        if (hModellist != null) {
            for (HabitModel habitModel : hModellist) {

                aintent.putExtra("FROM_ACTIVITY", "HabitAlarmScreen");


                aintent.putExtra(HABITALARM_ID, habitModel.id);
                // The habit id is narrowed from long to int for NotiID.
                aintent.putExtra("NotiID", (int) habitModel.id);
                aintent.putExtra(HABITALARM_HOUR, habitModel.timeHabitHour);
                aintent.putExtra(HABITALARM_MINUTE, habitModel.timeHabitMinute);
                aintent.putExtra(HABITALARM_CURRENTDAY, habitModel.currentDay);
                aintent.putExtra(HABITALARM_FAILEDPROGRESS, habitModel.failedProgress);
                aintent.putExtra(HABITALARM_TONE, (habitModel.alarmHabitTone != null) ? habitModel.alarmHabitTone.toString() : "");

                aintent.putExtra(HABITENABLE_WUHELPER, habitModel.enableHabitWakeHelper);

                aintent.putExtra(HABITENABLE_MATH, habitModel.isHabitMathequation);
                aintent.putExtra(HABITENABLE_RANDOMTEXT, habitModel.isHabitRandomText);
                aintent.putExtra(HABITDISMISSDIFFICULTY, habitModel.aHabitDifficulty);
                aintent.putExtra(HABITENABLE_ALARMTURNOFF, habitModel.isHabitAlarmTurnOff);

                aintent.putExtra(HABITSMS_NUM, habitModel.smsHabitNum);
                aintent.putExtra(HABITSMS_TEXT, habitModel.smsHabitText);

            }

            // Request code 1 and the same target are shared with createPIntentForAnother, so
            // Android treats both as one PendingIntent: building either replaces the other's
            // extras, and cancelling either removes both alarms.
            return PendingIntent.getService(context, 1, aintent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return PendingIntent.getService(context, 1, aintent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Retry alarm exactly 5 minutes from now, with seconds kept: 07:42:30 becomes 07:47:30.
     */
    public static void setAnotherAlarm(Context context) {

        Log.i("Set Another Alarm", "Yes");

        Calendar aCalendar = Calendar.getInstance();

        aCalendar.add( Calendar.MINUTE, 5 );
        PendingIntent aintent = createPIntentForAnother(context);


        AlarmManager aalarmMgr = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            aalarmMgr.setExact( AlarmManager.RTC_WAKEUP, aCalendar.getTimeInMillis(), aintent );

        } else {
            aalarmMgr.set( AlarmManager.RTC_WAKEUP, aCalendar.getTimeInMillis(), aintent );
        }

    }

    public static void cancelAnotherAlarm(Context context) {

        Log.i(HABITALARM_TAG, "Cancel Another Alarm");

        PendingIntent aintent = createPIntentForAnother(context);
        AlarmManager aalarmMgr = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
        aalarmMgr.cancel(aintent);
    }




    /**
     * Same last-habit-wins loop as createPIntentService, but tagged "HabitAlarmScreenFailed" and
     * with HABITALARM_AGAIN set to 1.
     */
    private static PendingIntent createPIntentForAnother(Context context) {

        ClockWiseDBHelper dbHelper = new ClockWiseDBHelper(context);

        List<HabitModel> hModellist = dbHelper.getHabitAlarms();

        Intent aintent = new Intent(context, ClockWiseService.class);


        if (hModellist != null) {
            for (HabitModel habitModel : hModellist) {

                aintent.putExtra("FROM_ACTIVITY", "HabitAlarmScreenFailed");


                aintent.putExtra(HABITALARM_ID, habitModel.id);
                aintent.putExtra(HABITALARM_AGAIN, 1);
                aintent.putExtra(HABITALARM_HOUR, habitModel.timeHabitHour);
                aintent.putExtra(HABITALARM_MINUTE, habitModel.timeHabitMinute);
                aintent.putExtra(HABITALARM_CURRENTDAY, habitModel.currentDay);
                aintent.putExtra(HABITALARM_FAILEDPROGRESS, habitModel.failedProgress);
                aintent.putExtra(HABITALARM_TONE, (habitModel.alarmHabitTone != null) ? habitModel.alarmHabitTone.toString() : "");

                aintent.putExtra(HABITENABLE_WUHELPER, habitModel.enableHabitWakeHelper);

                aintent.putExtra(HABITENABLE_MATH, habitModel.isHabitMathequation);
                aintent.putExtra(HABITENABLE_RANDOMTEXT, habitModel.isHabitRandomText);
                aintent.putExtra(HABITDISMISSDIFFICULTY, habitModel.aHabitDifficulty);
                aintent.putExtra(HABITENABLE_ALARMTURNOFF, habitModel.isHabitAlarmTurnOff);

                aintent.putExtra(HABITSMS_NUM, habitModel.smsHabitNum);
                aintent.putExtra(HABITSMS_TEXT, habitModel.smsHabitText);
            }

            return PendingIntent.getService(context, 1, aintent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return PendingIntent.getService(context, 1, aintent, PendingIntent.FLAG_UPDATE_CURRENT);
    }





}
