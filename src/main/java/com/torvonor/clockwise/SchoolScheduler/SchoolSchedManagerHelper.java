/*
 * Sets one exact wake-up alarm for each subject schedule row, each alarm starting ClockWiseService
 * with the subject and schedule ids. setSchSched runs on every broadcast this receiver gets. It
 * first clears existing alarms through cancelSchSched, then reads each subject and its schedules
 * from ClockWiseDBHelper and works out the next class start. That date is written back to the
 * schedule row before setSubject hands the time to AlarmManager. Setting and cancelling both
 * rebuild PendingIntents through createPendingIntent, so they only match while it builds the same
 * intent for the same row.
 */
package com.torvonor.clockwise.SchoolScheduler;

import android.annotation.SuppressLint;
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

public class SchoolSchedManagerHelper extends BroadcastReceiver {
    /**
     * Used as the log tag, as the intent action and as the FROM_ACTIVITY extra, so changing it
     * changes which alarms a later cancel can match.
     */
    public static final String SCHOOLSCHED_TAG = SchoolSchedManagerHelper.class.getSimpleName();
    /**
     * Extra keys under which the schedule id, subject id and subject name are put for the started
     * service.
     */
    public static final String SUBJSCHEDID = "subjSchedID";
    public static final String SUBJID = "subjID";
    public static final String SUBJNAME = "subjName";

    /**
     * The incoming intent's action and extras are not read; any broadcast delivered here rebuilds
     * the whole set of alarms.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        //Set all existing subject scheds and ensure that everything reappears!
        setSchSched(context);
    }

    /**
     * Cancelling first clears the alarm of every schedule row now in the database before new times
     * are set. A null subject or schedule list is skipped and sets no alarm.
     */
    public static void setSchSched(Context context){
        cancelSchSched(context);
        ClockWiseDBHelper clockWiseDBHelper = new ClockWiseDBHelper(context);
        List<SchoolModel> subjProf = clockWiseDBHelper.getSubjects();
        if(subjProf != null) {
            for (SchoolModel schModel : subjProf) {

                //Retrieve all SUBJECT SCHEDULES under a single SUBJECT
                List<SchoolModel> subjSched = clockWiseDBHelper.getSubjSched(schModel.subjName);
                if(subjSched != null) {
                    for (SchoolModel schSchedModel : subjSched) {
                        //Create a pending intent
                        PendingIntent pendingIntent = createPendingIntent(context, schSchedModel, schModel);

                        //Start time of the subject on the current day
                        Calendar calendar = Calendar.getInstance();
                        // Weeks run from Sunday, as the days 1..7 below assume, in any locale.
                        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
                        // calendar keeps today's date with the class start time; later steps
                        // change only its day and week, so the alarm fires at this time of day.
                        calendar.set(Calendar.HOUR_OF_DAY, schSchedModel.timeHourSubjStart);
                        calendar.set(Calendar.MINUTE, schSchedModel.timeMinuteSubjStart);
                        calendar.set(Calendar.SECOND, 0);

                        // weekNow is read after the first day is set to Sunday, so it counts
                        // Sunday-start weeks. DAY_OF_WEEK runs from 1 for Sunday to 7 for
                        // Saturday.
                        int weekNow = calendar.get(Calendar.WEEK_OF_YEAR);
                        int dayNow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                        int hourNow = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                        int minuteNow = Calendar.getInstance().get(Calendar.MINUTE);


                        Calendar classDate = Calendar.getInstance();
                        classDate.setFirstDayOfWeek(Calendar.SUNDAY);
                        // Stays false when no day this week qualifies, and only then does the
                        // next-week pass run.
                        boolean setSched = false;
                        //First try a day later this week (or later today)
                        for (int dayInWeek = 1;dayInWeek <= 7;dayInWeek++) {
                            if(schSchedModel.getSubjDay(dayInWeek - 1) && dayInWeek >= dayNow){
                                // A class today counts only if it starts strictly after the
                                // current minute, so a start equal to the current hour and minute
                                // is treated as past. Example: at 10:00 on Wednesday (dayNow 4),
                                // with classes Monday and Wednesday at 09:00, Monday fails 2 >= 4,
                                // Wednesday is skipped here, and setSched stays false.
                                if(dayInWeek == dayNow && (schSchedModel.timeHourSubjStart < hourNow || schSchedModel.timeHourSubjStart == hourNow && schSchedModel.timeMinuteSubjStart <= minuteNow)){
                                    continue;
                                }

                                // Both branches store the date of the class in the current week,
                                // the one the alarm is built in from calendar below.
                                if(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                                    classDate.set(Calendar.WEEK_OF_YEAR, weekNow);
                                    classDate.set(Calendar.DAY_OF_WEEK, dayInWeek);
                                    // Calendar.MONTH is zero-based, so subjMonth holds 0 for
                                    // January, while the day of month and year are stored as they
                                    // read.
                                    int month = classDate.get(Calendar.MONTH);
                                    int date = classDate.get(Calendar.DAY_OF_MONTH);
                                    int year = classDate.get(Calendar.YEAR);


                                    schSchedModel.subjMonth = month;
                                    schSchedModel.subjDayOfMonth = date;
                                    schSchedModel.subjYear = year;


                                    // The date is saved to the schedule row before the alarm is
                                    // set, so the stored date and the alarm name the same day.
                                    clockWiseDBHelper.updateSubjSched(schSchedModel.id, schSchedModel);
                                    Log.i("WeekView1", month+" "+date+" "+year);
                                }else{
                                    classDate.set(Calendar.WEEK_OF_YEAR, weekNow);
                                    classDate.set(Calendar.DAY_OF_WEEK, dayInWeek);
                                    int month = classDate.get(Calendar.MONTH);
                                    int date = classDate.get(Calendar.DAY_OF_MONTH);
                                    int year = classDate.get(Calendar.YEAR);


                                    schSchedModel.subjMonth = month;
                                    schSchedModel.subjDayOfMonth = date;
                                    schSchedModel.subjYear = year;


                                    clockWiseDBHelper.updateSubjSched(schSchedModel.id, schSchedModel);
                                    Log.i("WeekViewXXX1", month+" "+date+" "+year);
                                }

                                // Changing only the day of week keeps the start time set above.
                                // The break after the alarm stops at the first qualifying day, so
                                // each schedule gets at most one alarm.
                                calendar.set(Calendar.DAY_OF_WEEK, dayInWeek);
                                setSubject(context, calendar, pendingIntent);
                                setSched = true;

                                Log.i("Hello1", calendar.get(Calendar.DAY_OF_MONTH)+" "+calendar.get(Calendar.MONTH)+" "+calendar.get(Calendar.YEAR));
                                Log.i("LATER", "GUMANA!");
                                break;
                            }
                        }


                        //Otherwise schedule the earliest day in the next week
                        if(!setSched) {


                            // Days after today were tried above, so this pass looks only at days
                            // up to and including today and takes the smallest flagged one, one
                            // week ahead. In the example, Monday (2 <= 4) is picked and the alarm
                            // goes to next Monday at 09:00. A schedule with no day flags set gets
                            // no alarm and no stored date.
                            for (int dayInWeek = 1;dayInWeek <= 7;dayInWeek++) {
                                if (schSchedModel.getSubjDay(dayInWeek - 1) && dayInWeek <= dayNow) {
                                    Log.i("adasdas", "" + Calendar.getInstance().get(Calendar.DAY_OF_WEEK));

                                    if(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                                        // The stored date is the same weekday one week after the
                                        // current one.
                                        classDate.set(Calendar.WEEK_OF_YEAR, weekNow + 1);
                                        classDate.set(Calendar.DAY_OF_WEEK, dayInWeek);
                                        int month = classDate.get(Calendar.MONTH);
                                        int date = classDate.get(Calendar.DAY_OF_MONTH);
                                        int year = classDate.get(Calendar.YEAR);


                                        schSchedModel.subjMonth = month;
                                        schSchedModel.subjDayOfMonth = date;
                                        schSchedModel.subjYear = year;


                                        clockWiseDBHelper.updateSubjSched(schSchedModel.id, schSchedModel);
                                        Log.i("WeekView2", month + " " + date + " " + year);
                                    }else{
                                        classDate.set(Calendar.WEEK_OF_YEAR, weekNow + 1);
                                        classDate.set(Calendar.DAY_OF_WEEK, dayInWeek);
                                        int month = classDate.get(Calendar.MONTH);
                                        int date = classDate.get(Calendar.DAY_OF_MONTH);
                                        int year = classDate.get(Calendar.YEAR);


                                        schSchedModel.subjMonth = month;
                                        schSchedModel.subjDayOfMonth = date;
                                        schSchedModel.subjYear = year;


                                        clockWiseDBHelper.updateSubjSched(schSchedModel.id, schSchedModel);
                                        Log.i("WeekViewXXX2", month+" "+date+" "+year);
                                    }
                                    calendar.set(Calendar.DAY_OF_WEEK, dayInWeek);
                                    // Adding one week moves the alarm seven days ahead, and
                                    // Calendar carries the month and year over as needed.
                                    calendar.add(Calendar.WEEK_OF_YEAR, 1);
                                    Log.i("Hello2", calendar.get(Calendar.DAY_OF_MONTH)+" "+calendar.get(Calendar.MONTH)+" "+calendar.get(Calendar.YEAR));
                                    setSubject(context, calendar, pendingIntent);

                                    Log.i("EARLIER", "GUMANA!");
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
     * RTC_WAKEUP takes wall-clock milliseconds and wakes the device. setExact is used from KitKat
     * on because plain set may be delayed there. Setting the same PendingIntent again replaces the
     * alarm already held for it.
     */
    @SuppressLint("NewApi")
    private static void setSubject(Context context, Calendar calendar, PendingIntent pendingIntent){
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }


    /**
     * AlarmManager.cancel matches an alarm by an equal PendingIntent, so each one is rebuilt here
     * the same way it was built when set. Only alarms of schedule rows still in the database are
     * reached.
     */
    public static void cancelSchSched(Context context){
        ClockWiseDBHelper clockWiseDBHelper = new ClockWiseDBHelper(context);
        List<SchoolModel> subjProf =  clockWiseDBHelper.getSubjects();
        if(subjProf != null) {
            for (SchoolModel schModel : subjProf) {

                //Retrieve all SUBJECT SCHEDULES under a single SUBJECT
                List<SchoolModel> subjSched = clockWiseDBHelper.getSubjSched(schModel.subjName);
                if(subjSched != null) {
                    for (SchoolModel schSchedModel : subjSched) {
                        //Create a pending intent
                        PendingIntent pendingIntent = createPendingIntent(context, schSchedModel, schModel);

                        //CANCEL ALL SUBJ ALARMS
                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        alarmManager.cancel(pendingIntent);
                    }
                }
            }
        }
    }


    /**
     * The request code is the schedule id narrowed to int, which gives each schedule row its own
     * PendingIntent. Extras take no part in PendingIntent matching, so the target service, action
     * and request code decide which alarm is replaced or cancelled. FLAG_UPDATE_CURRENT puts the
     * new extras into an existing match.
     */
    private static PendingIntent createPendingIntent(Context context, SchoolModel schSched, SchoolModel schModel){
        Intent intentSubjService = new Intent(context, ClockWiseService.class);
        intentSubjService.setAction(SCHOOLSCHED_TAG);
        intentSubjService.putExtra("FROM_ACTIVITY", SCHOOLSCHED_TAG);
        intentSubjService.putExtra(SUBJID, schModel.id);
        intentSubjService.putExtra(SUBJSCHEDID, schSched.id);
        // The same narrowed schedule id is passed as an int under NotiID.
        intentSubjService.putExtra("NotiID", (int) schSched.id);
        // The name comes from the schedule row, while SUBJID comes from the subject row passed in.
        intentSubjService.putExtra(SUBJNAME, schSched.subjName);
        Log.i(SCHOOLSCHED_TAG, "" + schModel.id);

        return PendingIntent.getService(context, (int) schSched.id, intentSubjService, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
