/*
 * Schedules AlarmManager alarms that start ClockWiseService at each task's start time and, for
 * tasks with a time range, again at the end time. setTasks first cancels both alarm kinds for
 * every stored task. It then sets one start alarm, plus one end alarm for ranged tasks, for each
 * unfinished task: on its stored date, or on the next matching weekday for weekly tasks. Each
 * alarm is identified by the PendingIntent built in createPendingIntent or createEndPendingIntent,
 * so cancelling depends on rebuilding the same request code and intent. Any broadcast delivered to
 * onReceive reruns setTasks.
 */
package com.torvonor.clockwise.TaskScheduler;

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

public class TaskManagerHelper extends BroadcastReceiver {
    /**
     * Extra keys under which each task field is copied into the service intent.
     */
    public static final String TASKID = "taskID";

    public static final String TASKNAME = "taskName";
    public static final String TASKNOTE = "taskNote";
    public static final String TASKisSMS = "isSMS";
    public static final String TASKSMS = "taskSMS";
    public static final String TASKSMSNUM = "taskSMSNum";
    public static final String TASKSMSNAME = "taskSMSName";

    public static final String TASKYEAR = "taskYear";
    public static final String TASKMONTH = "taskMonth";
    public static final String TASKDAY = "taskDay";

    public static final String TASKSTARTHOUR = "timeHourStart";
    public static final String TASKSTARTMINUTE = "timeMinuteStart";
    public static final String TASKENDHOUR = "timeHourEnd";
    public static final String TASKENDMINUTE = "timeMinuteEnd";

    public static final String TASKREPEATWEEKLY = "taskRepeatWeekly";

    public static final String TASKTIMERANGE = "taskTimeRange";
    /**
     * Carries "startTask" or "endTask", the only difference in content between the two intents
     * built for one task.
     */
    public static final String TASKSTARTEND = "taskStartEnd";
    /**
     * Used as the log tag, the intent action and the FROM_ACTIVITY extra value.
     */
    public static final String TASK_TAG = TaskManagerHelper.class.getSimpleName();

    /**
     * Shared across all tasks and calls; each scheduled task reassigns them to fresh instances, so
     * after setTasks they hold only the last task's times.
     */
    private static Calendar myTaskCalendar;
    private static Calendar myTaskEndTime;

    public static void setTasks(Context context) {
        // Cancelling first matters for tasks that now get no alarm, such as newly completed ones
        // or weekly tasks with no day selected; setting an alarm again with an equal PendingIntent
        // only replaces it.
        cancelTasks(context);
        cancelEndTasks(context);
        ClockWiseDBHelper dbHelper = new ClockWiseDBHelper(context);
        List<TaskModel> taskModel = dbHelper.getTasks();

        // A null list from getTasks schedules nothing, after the cancels above found nothing to
        // cancel.
        if(taskModel != null) {
            for (TaskModel taskSet : taskModel) {
                // A nonzero year marks a dated task, which is scheduled on that date even if
                // repeatWeekly is set. The weekly branch below runs only for tasks whose year is
                // 0.
                if (!taskSet.isComplete && taskSet.dateYear != 0) {
                    PendingIntent pIntent = createPendingIntent(context, taskSet);
                    PendingIntent pIntent2 = createEndPendingIntent(context, taskSet);

                    // Starting from the current time means fields not set below keep their present
                    // values; MILLISECOND is one of them, so the alarm fires within the stated
                    // minute at today's millisecond.
                    myTaskCalendar = Calendar.getInstance();
                    myTaskEndTime = Calendar.getInstance();

                    if (!taskSet.isCboxRange) {
                        myTaskCalendar.set(Calendar.YEAR, taskSet.dateYear);
                        // Passed straight into Calendar.MONTH, which counts January as 0, so the
                        // stored month must be 0-based to land on the intended month.
                        myTaskCalendar.set(Calendar.MONTH, taskSet.dateMonth);
                        myTaskCalendar.set(Calendar.DATE, taskSet.dateDay);

                        myTaskCalendar.set(Calendar.HOUR_OF_DAY, taskSet.timeHourStart);
                        myTaskCalendar.set(Calendar.MINUTE, taskSet.timeMinuteStart);
                        myTaskCalendar.set(Calendar.SECOND, 0);

                        setTask(context, myTaskCalendar, pIntent);
                    } else {

                        myTaskCalendar.set(Calendar.YEAR, taskSet.dateYear);
                        myTaskCalendar.set(Calendar.MONTH, taskSet.dateMonth);
                        myTaskCalendar.set(Calendar.DATE, taskSet.dateDay);

                        myTaskCalendar.set(Calendar.HOUR_OF_DAY, taskSet.timeHourStart);
                        myTaskCalendar.set(Calendar.MINUTE, taskSet.timeMinuteStart);
                        myTaskCalendar.set(Calendar.SECOND, 0);

                        setTask(context, myTaskCalendar, pIntent);

                        // The end alarm uses the same date as the start, with only the hour and
                        // minute swapped for the end values.
                        myTaskEndTime.set(Calendar.YEAR, taskSet.dateYear);
                        myTaskEndTime.set(Calendar.MONTH, taskSet.dateMonth);
                        myTaskEndTime.set(Calendar.DATE, taskSet.dateDay);

                        myTaskEndTime.set(Calendar.HOUR_OF_DAY, taskSet.timeHourEnd);
                        myTaskEndTime.set(Calendar.MINUTE, taskSet.timeMinuteEnd);
                        myTaskEndTime.set(Calendar.SECOND, 0);

                        setEndTask(context, myTaskEndTime, pIntent2);
                    }
                    Log.i("schedmanagerhelper" , "naset");
                } else if (!taskSet.isComplete && taskSet.repeatWeekly) {
                    PendingIntent pIntent = createPendingIntent(context, taskSet);
                    PendingIntent pIntent2 = createEndPendingIntent(context, taskSet);

                    myTaskCalendar = Calendar.getInstance();
                    myTaskCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
                    myTaskEndTime = Calendar.getInstance();
                    myTaskEndTime.setFirstDayOfWeek(Calendar.SUNDAY);
                    boolean isSet = false;
                    // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); repeating-day index i-1
                    // maps 0 to Sunday. Both calendars' weeks start on Sunday in every locale.
                    int currentDayWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                    int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);

                    // The first pass picks the earliest selected day later this week, or today if
                    // the start time is still ahead. For example, it is Wednesday (4) at 10:00 and
                    // the task repeats Monday (2) and Friday (6) at 09:00. Monday is skipped as
                    // earlier, and Friday at 09:00 of this week is set.
                    for(int i = 1 ; i <= 7 ; i++) {
                        if(taskSet.getRepeatingDay(i-1)) {
                            if(i < currentDayWeek) {
                                continue;
                            } else if (i == currentDayWeek && taskSet.timeHourStart < currentHour) {
                                continue;
                            } else if (i == currentDayWeek && taskSet.timeHourStart == currentHour && taskSet.timeMinuteStart <= currentMinute) {
                                continue;
                            }
                            if(!taskSet.isCboxRange) {
                                // Setting DAY_OF_WEEK moves the calendar within its current
                                // Sunday-start week, so it can only reach a later day here, given
                                // the skips above.
                                myTaskCalendar.set(Calendar.DAY_OF_WEEK, i);
                                myTaskCalendar.set(Calendar.HOUR_OF_DAY, taskSet.timeHourStart);
                                myTaskCalendar.set(Calendar.MINUTE, taskSet.timeMinuteStart);
                                myTaskCalendar.set(Calendar.SECOND, 0);
                                setTask(context, myTaskCalendar, pIntent);
                            } else {
                                myTaskCalendar.set(Calendar.DAY_OF_WEEK, i);
                                myTaskCalendar.set(Calendar.HOUR_OF_DAY, taskSet.timeHourStart);
                                myTaskCalendar.set(Calendar.MINUTE, taskSet.timeMinuteStart);
                                myTaskCalendar.set(Calendar.SECOND, 0);
                                setTask(context, myTaskCalendar, pIntent);

                                myTaskEndTime.set(Calendar.DAY_OF_WEEK, i);
                                myTaskEndTime.set(Calendar.HOUR_OF_DAY, taskSet.timeHourEnd);
                                myTaskEndTime.set(Calendar.MINUTE, taskSet.timeMinuteEnd);
                                myTaskEndTime.set(Calendar.SECOND, 0);
                                setEndTask(context, myTaskEndTime, pIntent2);
                            }
                            isSet = true;
                            Log.i("LATER" , "GUMANA!");
                            break;
                        }
                    }
                    // Reached when every selected day is already past this week, or when no day is
                    // selected at all, in which case nothing is scheduled.
                    if(!isSet) {
                        for(int i = 1 ; i <= 7 ; i++) {
                            if(taskSet.getRepeatingDay(i-1)) {
                                // Every selected day that reaches this point is earlier than
                                // today, or is today with its start time passed, so this test
                                // holds for the first one. The earliest selected day of the week
                                // is then used.
                                if(i <= currentDayWeek) {
                                    if(!taskSet.isCboxRange) {
                                        myTaskCalendar.set(Calendar.DAY_OF_WEEK, i);
                                        // The day is set first and then shifted one week. For
                                        // example, it is Friday (6) at 10:00 and the task repeats
                                        // only on Monday: the calendar goes back to this week's
                                        // Monday, and adding a week makes it the Monday three days
                                        // ahead.
                                        myTaskCalendar.add(Calendar.WEEK_OF_YEAR, 1);
                                        myTaskCalendar.set(Calendar.HOUR_OF_DAY, taskSet.timeHourStart);
                                        myTaskCalendar.set(Calendar.MINUTE, taskSet.timeMinuteStart);
                                        myTaskCalendar.set(Calendar.SECOND, 0);
                                        setTask(context, myTaskCalendar, pIntent);
                                    } else {
                                        myTaskCalendar.set(Calendar.DAY_OF_WEEK, i);
                                        myTaskCalendar.add(Calendar.WEEK_OF_YEAR, 1);
                                        myTaskCalendar.set(Calendar.HOUR_OF_DAY, taskSet.timeHourStart);
                                        myTaskCalendar.set(Calendar.MINUTE, taskSet.timeMinuteStart);
                                        myTaskCalendar.set(Calendar.SECOND, 0);

                                        setTask(context, myTaskCalendar, pIntent);

                                        myTaskEndTime.set(Calendar.DAY_OF_WEEK, i);
                                        myTaskEndTime.add(Calendar.WEEK_OF_YEAR, 1);
                                        myTaskEndTime.set(Calendar.HOUR_OF_DAY, taskSet.timeHourEnd);
                                        myTaskEndTime.set(Calendar.MINUTE, taskSet.timeMinuteEnd);
                                        myTaskEndTime.set(Calendar.SECOND, 0);

                                        setEndTask(context, myTaskEndTime, pIntent2);
                                    }
                                    Log.i("EARLIER", "GUMANA!");
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // Completed tasks, and unfinished tasks with year 0 that do not repeat weekly,
                    // get no alarm.
                    Log.i("schedmanagerhelper", "di naset");
                }
            }
        }
    }

    @SuppressLint("NewApi")
    private static void setTask(Context context, Calendar calendar, PendingIntent pIntent) {
        AlarmManager sTaskManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            sTaskManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
        } else {
            sTaskManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
        }
    }

    @SuppressLint("NewApi")
    private static void setEndTask(Context context, Calendar calEnd, PendingIntent pIntent2) {
        AlarmManager sTaskManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            sTaskManager.setExact(AlarmManager.RTC_WAKEUP, calEnd.getTimeInMillis(), pIntent2);
            Log.i(TASK_TAG, "PASOK SA RANGE");
        } else {
            sTaskManager.set(AlarmManager.RTC_WAKEUP, calEnd.getTimeInMillis(), pIntent2);
            Log.i(TASK_TAG, "PASOK SA RANGE");
        }
    }

    /**
     * Cancels the start alarm of every stored task, complete or not. AlarmManager matches
     * PendingIntents by request code and intent action and component, ignoring extras, so an
     * intent rebuilt from the current row matches the one set earlier even if the task's fields
     * have changed.
     */
    public static void cancelTasks(Context context) {
        ClockWiseDBHelper sDBHelper = new ClockWiseDBHelper(context);
        List<TaskModel> taskModel = sDBHelper.getTasks();

        if(taskModel != null) {
            for (TaskModel sTask : taskModel) {
                if (sTask.isComplete) {
                    PendingIntent pIntent = createPendingIntent(context, sTask);
                    AlarmManager sTaskManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    sTaskManager.cancel(pIntent);
                } else {
                    PendingIntent pIntent = createPendingIntent(context, sTask);
                    AlarmManager sTaskManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    sTaskManager.cancel(pIntent);
                }
            }
        }
    }

    /**
     * Same as cancelTasks, but for the end alarms built by createEndPendingIntent.
     */
    public static void cancelEndTasks(Context context) {
        ClockWiseDBHelper sDBHelper = new ClockWiseDBHelper(context);
        List<TaskModel> taskModel = sDBHelper.getTasks();

        if(taskModel != null) {
            for (TaskModel sTask : taskModel) {
                if (sTask.isComplete) {
                    PendingIntent pIntent = createEndPendingIntent(context, sTask);
                    AlarmManager sTaskManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    sTaskManager.cancel(pIntent);
                } else {
                    PendingIntent pIntent = createEndPendingIntent(context, sTask);
                    AlarmManager sTaskManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    sTaskManager.cancel(pIntent);
                }
            }
        }
    }

    /**
     * Builds the start alarm's intent with request code (int) id; for id 5 that is code 5 and
     * NotiID 5. FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so
     * the service receives the row's current fields.
     */
    private static PendingIntent createPendingIntent(Context context, TaskModel sTaskSet) {
        Intent taskSeviceIntent = new Intent(context, ClockWiseService.class);
        taskSeviceIntent.setAction(TASK_TAG);
        taskSeviceIntent.putExtra("FROM_ACTIVITY", TASK_TAG);
        taskSeviceIntent.putExtra(TASKID, sTaskSet.id);
        taskSeviceIntent.putExtra("NotiID", (int) sTaskSet.id);
        taskSeviceIntent.putExtra(TASKNAME, sTaskSet.taskName);
        taskSeviceIntent.putExtra(TASKNOTE, sTaskSet.taskNote);
        taskSeviceIntent.putExtra(TASKisSMS, sTaskSet.isSMS);
        taskSeviceIntent.putExtra(TASKSMSNUM, sTaskSet.taskSMSNum);
        taskSeviceIntent.putExtra(TASKSMSNAME, sTaskSet.taskSMSName);
        taskSeviceIntent.putExtra(TASKSMS, sTaskSet.taskSMS);
        taskSeviceIntent.putExtra(TASKYEAR, sTaskSet.dateYear);
        taskSeviceIntent.putExtra(TASKMONTH, sTaskSet.dateMonth);
        taskSeviceIntent.putExtra(TASKDAY, sTaskSet.dateDay);
        taskSeviceIntent.putExtra(TASKSTARTHOUR, sTaskSet.timeHourStart);
        taskSeviceIntent.putExtra(TASKSTARTMINUTE, sTaskSet.timeMinuteStart);
        taskSeviceIntent.putExtra(TASKENDHOUR, sTaskSet.timeHourEnd);
        taskSeviceIntent.putExtra(TASKENDMINUTE, sTaskSet.timeMinuteEnd);
        taskSeviceIntent.putExtra(TASKREPEATWEEKLY, sTaskSet.repeatWeekly);
        taskSeviceIntent.putExtra(TASKTIMERANGE, sTaskSet.isCboxRange);
        taskSeviceIntent.putExtra(TASKSTARTEND, "startTask");

        PendingIntent pIntent = PendingIntent.getService(context, (int) sTaskSet.id, taskSeviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Log.i("Task ID: ", "" + sTaskSet.id);
        return pIntent;
    }

    /**
     * Mirrors createPendingIntent with a different request code and NotiID; for id 5, the request
     * code is 1005, NotiID is 6 and TASKSTARTEND is "endTask".
     */
    private static PendingIntent createEndPendingIntent(Context context, TaskModel sTaskSet) {
        Intent taskSeviceIntent = new Intent(context, ClockWiseService.class);
        taskSeviceIntent.setAction(TASK_TAG);
        taskSeviceIntent.putExtra("FROM_ACTIVITY", TASK_TAG);
        taskSeviceIntent.putExtra(TASKID, sTaskSet.id);
        // ClockWiseService removes the start notification at NotiID - 1 and posts the end one at
        // NotiID + 999, which is id+1000, as TaskFragment cancels it.
        taskSeviceIntent.putExtra("NotiID", (int) sTaskSet.id + 1);
        taskSeviceIntent.putExtra(TASKNAME, sTaskSet.taskName);
        taskSeviceIntent.putExtra(TASKNOTE, sTaskSet.taskNote);
        taskSeviceIntent.putExtra(TASKisSMS, sTaskSet.isSMS);
        taskSeviceIntent.putExtra(TASKSMSNUM, sTaskSet.taskSMSNum);
        taskSeviceIntent.putExtra(TASKSMSNAME, sTaskSet.taskSMSName);
        taskSeviceIntent.putExtra(TASKSMS, sTaskSet.taskSMS);
        taskSeviceIntent.putExtra(TASKYEAR, sTaskSet.dateYear);
        taskSeviceIntent.putExtra(TASKMONTH, sTaskSet.dateMonth);
        taskSeviceIntent.putExtra(TASKDAY, sTaskSet.dateDay);
        taskSeviceIntent.putExtra(TASKSTARTHOUR, sTaskSet.timeHourStart);
        taskSeviceIntent.putExtra(TASKSTARTMINUTE, sTaskSet.timeMinuteStart);
        taskSeviceIntent.putExtra(TASKENDHOUR, sTaskSet.timeHourEnd);
        taskSeviceIntent.putExtra(TASKENDMINUTE, sTaskSet.timeMinuteEnd);
        taskSeviceIntent.putExtra(TASKREPEATWEEKLY, sTaskSet.repeatWeekly);
        taskSeviceIntent.putExtra(TASKTIMERANGE, sTaskSet.isCboxRange);
        taskSeviceIntent.putExtra(TASKSTARTEND, "endTask");

        // offset keeps the end alarm's request code apart from other tasks' start alarms
        PendingIntent pIntent2 = PendingIntent.getService(context, (int) sTaskSet.id + 1000, taskSeviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Log.i("Task ID: ", "" + (sTaskSet.id + 1000));
        return pIntent2;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        setTasks(context);
    }
}
