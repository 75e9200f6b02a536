/*
 * Dispatches every start of this service on the "FROM_ACTIVITY" extra, a string naming the sender,
 * to one branch of onStartCommand. The alarm and habit-alarm branches open a full-screen activity,
 * start the tone and keep the service in the foreground under notification id 100, and the
 * STOP_FOREGROUND branches remove that notice and stop the service. The task, class, school-work
 * and sleep branches post ordinary notifications whose tap opens the matching screen for the
 * record id carried in the intent. Fields keep the extras of the latest start of each kind, and
 * sendSMS reads the task fields the task branch has just filled.
 */
package com.torvonor.clockwise.AppService;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v7.app.NotificationCompat;
import android.telephony.SmsManager;
import android.util.Log;

import com.torvonor.clockwise.Alarm.AlarmManagerHelper;
import com.torvonor.clockwise.Alarm.AlarmScreen;
import com.torvonor.clockwise.Alarm.PlayAlarmTone;
import com.torvonor.clockwise.Database.ClockWiseDBHelper;
import com.torvonor.clockwise.Habit.HabitAlarmScreen;
import com.torvonor.clockwise.Habit.HabitManagerHelper;
import com.torvonor.clockwise.Habit.HabitModel;
import com.torvonor.clockwise.HomeScreen.HomeScreen;
import com.torvonor.clockwise.R;
import com.torvonor.clockwise.SchoolScheduler.SchoolSchedManagerHelper;
import com.torvonor.clockwise.SchoolScheduler.SchoolWorks.AddSchWork;
import com.torvonor.clockwise.SchoolScheduler.addSubject;
import com.torvonor.clockwise.TaskScheduler.TaskManagerHelper;
import com.torvonor.clockwise.TaskScheduler.addTask;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Binding is refused, so all work arrives as started intents, handled one at a time on the main
 * thread; each start of a kind overwrites that kind's fields below.
 */
public class ClockWiseService extends Service {
    /**
     * Tag for the log line written after a task SMS is sent.
     */
    public static String TAG = ClockWiseService.class.getSimpleName();

    /**
     * Task fields, filled only in the TaskManagerHelper branch; sendSMS depends on taskSMSNum and
     * taskSMS having been set there first.
     */
    long taskID;
    String taskName, taskNote, taskSMSNum, taskSMSName, taskSMS;
    /**
     * taskNotiID is the raw NotiID for a start notice; for an end notice it is raised by 999
     * before posting.
     */
    int taskNotiID, taskDay, taskMonth, taskYear, timeHourStart, timeMinuteStart, timeHourEnd, timeMinuteEnd;
    Boolean isSMS;
    /**
     * One PendingIntent field reused by every branch, so it only ever holds the one built most
     * recently.
     */
    private PendingIntent pIntent;
    private NotificationManager taskNotiManager;

    /**
     * Class-schedule fields, filled in the SchoolSchedManagerHelper branch.
     */
    long subjID, subjSchedID;
    int subjNotiId;
    String subjName;

    /**
     * Loaded from the default shared preferences in the SleepAlarm branch.
     */
    SharedPreferences alarmPrefs;
    /**
     * The system creates services through a public no-argument constructor, so this must stay.
     */
    public ClockWiseService() {
    }

    /**
     * School-work fields, filled in the SchWorkManagerHelper branch.
     */
    long schWorkID;
    int schWorkNotiID;
    String schWorkSubj, schWorkName;

    /**
     * Habit fields; the HabitAlarmScreen branch fills them all, and USER_AWAKE refills only
     * habitAlarmID and habitCurrentDay from its own intent.
     */
    long habitAlarmID;
    int habitAlarmHour, habitAlarmMinute, habitFailedProgress, habitCurrentDay, habitNotiID;
    Boolean habitEnableWUHelper, habitEnableMath, habitAlarmTurnOff;
    String habitAlarmTone, habitSMSNum, habitSMSText;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; callers must use startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With the default start mode the system may restart the service after killing it and pass
        // a null intent; in that case nothing is dispatched and only a log line is written.
        if(intent != null) {
            String FROM_ACTIVITY = intent.getStringExtra("FROM_ACTIVITY");
            Log.i("From Activity: ", FROM_ACTIVITY);

            // A string switch compares with equals, so the value must match a case label exactly,
            // including case; anything else reaches the default branch.
            switch (FROM_ACTIVITY) {
                // Order here: open AlarmScreen, call AlarmManagerHelper.setAlarms, then go
                // foreground with the tone via showAlarmScreenNotification with 0.
                case "AlarmManagerHelper":
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service
                    // context; CLEAR_TOP reuses a running AlarmScreen instead of stacking another.
                    Intent alarmIntent = new Intent (getBaseContext(), AlarmScreen.class);
                    alarmIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    alarmIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    // All extras are copied so AlarmScreen sees the same keys the alarm was fired
                    // with.
                    alarmIntent.putExtras(intent);

                    Log.i("FROM ALARMSERVICE", "NULL EXTRAS");
                    Log.i("FROM_ACTIVITY", FROM_ACTIVITY);

                    getApplication().startActivity(alarmIntent);
                    AlarmManagerHelper.setAlarms(ClockWiseService.this);
                    showAlarmScreenNotification(intent, 0);
                    break;
                // Same steps as the alarm branch, for an alarm fired again after snoozing.
                case "SnoozeAlarmScreen":
                    Intent snoozeIntent = new Intent (getBaseContext(), AlarmScreen.class);
                    snoozeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    snoozeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    snoozeIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    snoozeIntent.putExtras(intent);

                    getApplication().startActivity(snoozeIntent);
                    AlarmManagerHelper.setAlarms(ClockWiseService.this);
                    showAlarmScreenNotification(intent, 0);
                    break;
                // Passing 1 makes showAlarmScreenNotification skip the notice and instead leave
                // the foreground and stop the service; no extras are read.
                case "STOP_FOREGROUND":
                    Log.i("Pumasok ba?", "Pumasok!");
                    showAlarmScreenNotification(intent, 1);
                    break;
                // Habit counterpart of STOP_FOREGROUND; the stop path of both methods is
                // identical.
                case "STOP_FOREGROUNDHABIT":
                    Log.i("Pumasok ba?", "Pumasok Habit!");
                    showHabitAlarmScreenNotification(intent, 1);
                    break;
                // Each missing numeric extra defaults to 0 and each missing boolean to false.
                case "TaskManagerHelper":
                    taskID = intent.getLongExtra("taskID", 0);
                    taskNotiID = intent.getIntExtra("NotiID", 0);

                    isSMS = intent.getBooleanExtra("isSMS", false);
                    taskSMSNum = intent.getStringExtra("taskSMSNum");
                    taskSMSName = intent.getStringExtra("taskSMSName");
                    taskSMS = intent.getStringExtra("taskSMS");
                    taskName = intent.getStringExtra("taskName");
                    taskNote = intent.getStringExtra("taskNote");
                    taskYear = intent.getIntExtra("taskYear", 0);
                    taskMonth = intent.getIntExtra("taskMonth", 0);
                    taskDay = intent.getIntExtra("taskDay", 0);
                    timeHourStart = intent.getIntExtra("timeHourStart", 0);
                    timeMinuteStart = intent.getIntExtra("timeMinuteStart", 0);
                    timeHourEnd = intent.getIntExtra("timeHourEnd", 0);
                    timeMinuteEnd = intent.getIntExtra("timeMinuteEnd", 0);
                    boolean repeatWeekly = intent.getBooleanExtra("taskRepeatWeekly", false);
                    boolean isCboxRange = intent.getBooleanExtra("taskTimeRange", false);
                    // "startTask" selects the start notice; any other value is handled as the end
                    // of the task.
                    String taskStartEnd = intent.getStringExtra("taskStartEnd");

                    NotificationCompat.Builder taskNotiBuilder = new NotificationCompat.Builder(ClockWiseService.this);

                    // Not auto-cancelled and not ongoing: a tap leaves the notice in place but the
                    // user can swipe it away.
                    taskNotiBuilder.setAutoCancel(false);
                    taskNotiBuilder.setSmallIcon(R.drawable.ic_event_white_48dp);
                    taskNotiBuilder.setTicker(taskName);
                    taskNotiBuilder.setShowWhen(true);
                    // Sharing one group key lets the system bundle several task notices together.
                    taskNotiBuilder.setGroup("GROUP_KEY_TASKS");
                    taskNotiBuilder.setDefaults(Notification.DEFAULT_ALL);
                    taskNotiBuilder.setOngoing(false);
                    // An empty note is replaced by a fixed prompt so the notice never shows blank
                    // text.
                    if(taskNote.equals("")){
                        taskNotiBuilder.setContentText("Do it now!");
                    }
                    else{
                        taskNotiBuilder.setContentText(taskNote);

                    }

                    // The tap opens addTask with the task's record id under the key "id".
                    Intent taskIntent = new Intent(ClockWiseService.this, addTask.class);
                    taskIntent.putExtra("id", taskID);
                    // The record's id is the request code, so each record's notification keeps its
                    // own PendingIntent; FLAG_UPDATE_CURRENT would otherwise give an earlier
                    // notification the extras of a later one.
                    pIntent = PendingIntent.getActivity(ClockWiseService.this, (int) taskID, taskIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    taskNotiBuilder.setContentIntent(pIntent);
                    // Only the start notice is posted under the raw NotiID, and only it can
                    // trigger the SMS.
                    if(taskStartEnd.equals("startTask")) {
                        taskNotiBuilder.setContentTitle("Start Task: " + taskName);

                        taskNotiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        taskNotiManager.notify(taskNotiID, taskNotiBuilder.build());
                        Log.i("Noti ID1: ", "" + taskNotiID);

                        // The SMS goes out once per start firing, after the notification is
                        // posted.
                        if (isSMS) {
                            sendSMS();
                            Log.i(TAG, "NagSend SMS");
                        }
                    }
                    else{
                        taskNotiBuilder.setContentTitle("End Task: " + taskName);

                        taskNotiManager = (NotificationManager)  getSystemService(Context.NOTIFICATION_SERVICE);
                        // For an end intent with NotiID 8 this cancels notice 7 and the next steps
                        // post the end notice as 1007.
                        taskNotiManager.cancel(taskNotiID - 1);

                        // The 999 offset keeps the end notice from replacing a notice posted under
                        // the unshifted NotiID.
                        taskNotiID = taskNotiID + 999;
                        taskNotiManager.notify(taskNotiID, taskNotiBuilder.build());
                        Log.i("Noti ID2: ", "" + taskNotiID);
                    }

                    if(repeatWeekly) {
                        // Current hour and minute are compared with the task's end time; e.g. an
                        // end time of 14:30 reschedules only on a firing at 14:30, not on the
                        // 13:00 start firing.
                        int nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                        int nowMinute = Calendar.getInstance().get(Calendar.MINUTE);

                        // Ranged tasks are rescheduled only once their end time is reached
                        if (isCboxRange) {
                            if (timeHourEnd == nowHour && timeMinuteEnd == nowMinute) {
                                TaskManagerHelper.setTasks(ClockWiseService.this);
                            }
                        }
                        else {
                            // A repeating task without a time range reschedules on every firing,
                            // start or end.
                            TaskManagerHelper.setTasks(ClockWiseService.this);
                        }
                    }
                    break;
                // The long ids are narrowed to int for the request code below, so only their low
                // 32 bits tell records apart.
                case "SchoolSchedManagerHelper":
                    subjID = intent.getLongExtra("subjID", 0);
                    subjSchedID = intent.getLongExtra("subjSchedID", 0);
                    subjNotiId = intent.getIntExtra("NotiID", 0);
                    subjName = intent.getStringExtra("subjName");

                    NotificationCompat.Builder subjNotiBulder = new NotificationCompat.Builder(ClockWiseService.this);
                    subjNotiBulder.setAutoCancel(false);
                    subjNotiBulder.setSmallIcon(R.drawable.ic_class_white_48dp);
                    subjNotiBulder.setTicker("Class: " + subjName);
                    subjNotiBulder.setContentTitle("Class: " + subjName);
                    subjNotiBulder.setShowWhen(true);
                    subjNotiBulder.setDefaults(Notification.DEFAULT_ALL);
                    subjNotiBulder.setContentText("It's Time For Your Class");

                    Log.i("SERVICE", subjID + "");
                    Intent subjIntent = new Intent(ClockWiseService.this, addSubject.class);
                    subjIntent.putExtra("id", subjID);
                    // A per-subject request code keeps each class notice's tap tied to its own
                    // subject id.
                    pIntent = PendingIntent.getActivity(ClockWiseService.this, (int) subjID, subjIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    subjNotiBulder.setContentIntent(pIntent);

                    NotificationManager subjNotiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    subjNotiManager.notify(subjNotiId, subjNotiBulder.build());
                    // Unlike tasks, the class schedule is set again after every class notice, with
                    // no repeat check.
                    SchoolSchedManagerHelper.setSchSched(ClockWiseService.this);
                    break;
                // Bedtime reminder; its fixed id 1 means a new reminder replaces an earlier one
                // still showing.
                case "SleepAlarm":
                    Log.i("Service", "Sleep");

                    alarmPrefs = PreferenceManager.getDefaultSharedPreferences(ClockWiseService.this);
                    alarmPrefs.getBoolean("swEnAlarmHelper", false);

                    NotificationCompat.Builder sleepNotiBuilder = new NotificationCompat.Builder(ClockWiseService.this);
                    sleepNotiBuilder.setAutoCancel(false);
                    sleepNotiBuilder.setSmallIcon(R.drawable.ic_bed);
                    sleepNotiBuilder.setTicker("Goodnight, It's Time For Bed.");
                    sleepNotiBuilder.setContentTitle("Goodnight, It's Time For Bed.");
                    sleepNotiBuilder.setContentText("Go To Sleep Now");
                    sleepNotiBuilder.setShowWhen(true);
                    sleepNotiBuilder.setDefaults(Notification.DEFAULT_ALL);

                    Intent sleepIntent = new Intent(ClockWiseService.this, HomeScreen.class);
                    // Request code 0 with no extras; the same PendingIntent serves both the tap
                    // and the "Set Alarms" action, so both open HomeScreen.
                    pIntent = PendingIntent.getActivity(ClockWiseService.this, 0, sleepIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    sleepNotiBuilder.setContentIntent(pIntent);
                    sleepNotiBuilder.addAction(R.drawable.ic_alarm_white_24dp, "Set Alarms", pIntent);

                    NotificationManager sleepNotiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    sleepNotiManager.notify(1, sleepNotiBuilder.build());
                    break;
                // Braces give the locals of this case their own scope.
                case "SchWorkManagerHelper": {
                    schWorkID = intent.getLongExtra("schWorkID", 0);
                    schWorkNotiID = intent.getIntExtra("NotiID", 0);
                    schWorkSubj = intent.getStringExtra("schWSubjName");
                    schWorkName = intent.getStringExtra("schWName");

                    NotificationCompat.Builder schWorkNotiBuilder = new NotificationCompat.Builder(ClockWiseService.this);
                    schWorkNotiBuilder.setAutoCancel(false);
                    schWorkNotiBuilder.setSmallIcon(R.drawable.ic_assignment_white_24dp);
                    schWorkNotiBuilder.setTicker(schWorkName + " Task For " + schWorkSubj);
                    schWorkNotiBuilder.setContentTitle(schWorkName + " Task For " + schWorkSubj);
                    schWorkNotiBuilder.setContentText("Finish It Now!");
                    schWorkNotiBuilder.setShowWhen(true);
                    schWorkNotiBuilder.setDefaults(Notification.DEFAULT_ALL);

                    Intent schWorkIntent = new Intent(ClockWiseService.this, AddSchWork.class);
                    // AddSchWork gets both the work id and the subject name.
                    schWorkIntent.putExtra("id", schWorkID);
                    schWorkIntent.putExtra("subjectName", schWorkSubj);
                    pIntent = PendingIntent.getActivity(ClockWiseService.this, (int) schWorkID, schWorkIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    schWorkNotiBuilder.setContentIntent(pIntent);

                    NotificationManager schWorkNotiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // No rescheduling call follows here, unlike the class branch.
                    schWorkNotiManager.notify(schWorkNotiID, schWorkNotiBuilder.build());

                    break;
                }
                // Habit version of the alarm branch: opens HabitAlarmScreen, calls setHabitAlarms,
                // then goes foreground with the habit tone.
                case "HabitManagerHelper":
                    Intent habitAlarmIntent = new Intent (getBaseContext(), HabitAlarmScreen.class);
                    habitAlarmIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    habitAlarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    habitAlarmIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    habitAlarmIntent.putExtras(intent);

                    getApplication().startActivity(habitAlarmIntent);

                    HabitManagerHelper.setHabitAlarms(ClockWiseService.this);
                    showHabitAlarmScreenNotification(intent, 0);
                    break;
                // Posts the "are you awake" check after a habit alarm and arms a follow-up alarm
                // through setAnotherAlarm; answering the check runs USER_AWAKE, which cancels that
                // follow-up.
                case "HabitAlarmScreen":

                    habitAlarmID = intent.getLongExtra("id", 0);
                    habitNotiID = intent.getIntExtra("NotiID", 0);
                    habitAlarmHour =intent.getIntExtra("timeHabitHour", 0);
                    habitAlarmMinute = intent.getIntExtra("timeHabitMinute", 0);
                    habitCurrentDay = intent.getIntExtra("currentDay", 0);
                    habitFailedProgress = intent.getIntExtra("failedProgress", 0);
                    habitAlarmTone = intent.getStringExtra("alarmHabitTone");
                    habitEnableWUHelper = intent.getBooleanExtra("enableHabitWakeHelper", false);
                    habitEnableMath = intent.getBooleanExtra("isHabitMathequation", false);
                    habitAlarmTurnOff = intent.getBooleanExtra("isHabitAlarmTurnOff", false);
                    habitSMSNum = intent.getStringExtra("smsHabitNum");
                    habitSMSText = intent.getStringExtra("smsHabitText");

                    NotificationCompat.Builder habitAlarmNotiBuilder = new NotificationCompat.Builder(ClockWiseService.this);
                    habitAlarmNotiBuilder.setAutoCancel(false);
                    habitAlarmNotiBuilder.setSmallIcon(R.drawable.ic_bed);
                    habitAlarmNotiBuilder.setTicker("Hello, Are You Really Awake?");
                    habitAlarmNotiBuilder.setContentTitle("Hello, Are You Really Awake?");
                    habitAlarmNotiBuilder.setContentText("If you do not respond to this notification the alarm will go off again.");
                    habitAlarmNotiBuilder.setShowWhen(true);
                    habitAlarmNotiBuilder.setDefaults(Notification.DEFAULT_ALL);

                    // The action targets this service itself, so answering arrives back in
                    // onStartCommand.
                    Intent habitAlarmIntentCancel = new Intent(ClockWiseService.this, ClockWiseService.class);
                    habitAlarmIntentCancel.putExtra("id", habitAlarmID);
                    habitAlarmIntentCancel.putExtra("currentDay", habitCurrentDay);
                    habitAlarmIntentCancel.putExtra("FROM_ACTIVITY", "USER_AWAKE");

                    // The action restarts this service with FROM_ACTIVITY set to "USER_AWAKE",
                    // which the switch handles to record the habit progress from the id and
                    // currentDay carried here.
                    pIntent = PendingIntent.getService(ClockWiseService.this, 0, habitAlarmIntentCancel, PendingIntent.FLAG_UPDATE_CURRENT);

                    habitAlarmNotiBuilder.addAction(R.drawable.ic_remove_red_eye_white_24dp, "Yes! I'm already awake.", pIntent);

                    NotificationManager habitNotiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Posted under the sender's NotiID, not under the habit id.
                    habitNotiManager.notify(habitNotiID, habitAlarmNotiBuilder.build());
                    HabitManagerHelper.setAnotherAlarm(ClockWiseService.this);
                    break;
                // Reopens the habit alarm screen and foreground notice without calling
                // setHabitAlarms again.
                case "HabitAlarmScreenFailed":
                    Intent habitAlarmIntentHelp = new Intent (getBaseContext(), HabitAlarmScreen.class);
                    habitAlarmIntentHelp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    habitAlarmIntentHelp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    habitAlarmIntentHelp.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    habitAlarmIntentHelp.putExtras(intent);

                    getApplication().startActivity(habitAlarmIntentHelp);
                    showHabitAlarmScreenNotification(intent, 0);
                    break;
                case "USER_AWAKE":
                    Log.i("USER_AWAKE", "yoyoyo");
                    habitAlarmID = intent.getLongExtra("id", 0);
                    habitCurrentDay = intent.getIntExtra("currentDay", 0);

                    NotificationManager notificationManager = (NotificationManager)  getSystemService(Context.NOTIFICATION_SERVICE);
                    // Cancels by the habit id cast to int, which removes the awake-check notice
                    // only when the sender used that id as its NotiID.
                    notificationManager.cancel((int) habitAlarmID);

                    ClockWiseDBHelper dbHelper = new ClockWiseDBHelper(ClockWiseService.this);
                    // The id and currentDay come from this intent, so the action works after the
                    // service was stopped or recreated since the notification was posted.
                    HabitModel habitDetails = dbHelper.getHabitAlarm(habitAlarmID);

                    Log.i("Current Day: ", habitCurrentDay+ "");

                    // A currentDay of -1 resets the streak to 0, any other value advances it by one
                    // day.
                    if (habitCurrentDay == -1){
                        habitDetails.currentDay = 0;
                    }
                    else{
                        // The increment applies to the count read from the database, not to the
                        // intent's value; a stored 4 becomes 5 whatever value other than -1 the
                        // intent carried.
                        habitDetails.currentDay++;
                    }

                    // The progress is saved first, then the follow-up alarm is cancelled and the
                    // regular habit alarms are set again.
                    dbHelper.updateHabitAlarm(habitDetails);
                    HabitManagerHelper.cancelAnotherAlarm(ClockWiseService.this);
                    HabitManagerHelper.setHabitAlarms(ClockWiseService.this);
                    break;
                default:
                    Log.i("FROM ALARMSERVICE", "NULL EXTRASXXXX");
                    break;
            }
        } else {
            Log.i("FROM ALARMSERVICE", "ELSE AKO");
        }

        // The base implementation returns the default start mode, which is what lets the system
        // restart the service with the null intent handled above.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * A foreGround of 0 shows the ongoing alarm notice and plays the tone; any other value leaves
     * the foreground and stops the service.
     */
    public void showAlarmScreenNotification(Intent intent, int foreGround){
        if(foreGround==0) {
            int alarmHour = intent.getIntExtra("timeHour", 0);
            int alarmMinute = intent.getIntExtra("timeMinute", 0);

            String alarmNote = intent.getStringExtra("alarmNote");
            String alarmTone = intent.getStringExtra("alarmTone");

            // Today's date with the alarm's hour and minute, used only to format the time; e.g.
            // hour 7, minute 5 gives "07:05 AM".
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, alarmHour);
            c.set(Calendar.MINUTE, alarmMinute);

            // 12-hour clock with an AM/PM marker, in the device's default locale.
            Format formatter = new SimpleDateFormat("hh:mm a");
            String setTime = formatter.format(c.getTime());
            Log.i("Service", setTime);

            NotificationManager alarmSScreenNotiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Any notice still under 99 or 100 is removed before a new foreground notice is posted
            // under 100.
            alarmSScreenNotiManager.cancel(99);
            alarmSScreenNotiManager.cancel(100);

            NotificationCompat.Builder alarmSScreenNotiBuilder = new NotificationCompat.Builder(ClockWiseService.this);
            alarmSScreenNotiBuilder.setAutoCancel(false);
            // Ongoing, so the user cannot swipe it away while the alarm rings.
            alarmSScreenNotiBuilder.setOngoing(true);
            alarmSScreenNotiBuilder.setSmallIcon(R.drawable.ic_alarm_white_48dp);
            alarmSScreenNotiBuilder.setTicker("Alarm " + setTime);

            // An empty note gives the fixed title "Alarm".
            if (alarmNote.equalsIgnoreCase("")) {
                alarmNote = "Alarm";
            }

            alarmSScreenNotiBuilder.setContentTitle(alarmNote);
            alarmSScreenNotiBuilder.setShowWhen(true);
            alarmSScreenNotiBuilder.setContentText(setTime);

            // The tone starts before the notice is posted, using the tone extra from the starting
            // intent.
            PlayAlarmTone.playAudio(ClockWiseService.this, alarmTone);

            Intent alarmSScreenIntent = new Intent(ClockWiseService.this, AlarmScreen.class);
            alarmSScreenIntent.putExtras(intent);
            PendingIntent pIntent = PendingIntent.getActivity(ClockWiseService.this, 0, alarmSScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmSScreenNotiBuilder.setContentIntent(pIntent);

            Intent dismissAlarm = new Intent(ClockWiseService.this, AlarmScreen.class);
            dismissAlarm.putExtras(intent);
            // Same target, request code 0 and the same extras as the tap intent, so the Dismiss
            // action and the tap open AlarmScreen in the same way; FLAG_UPDATE_CURRENT puts the
            // latest extras into any earlier matching PendingIntent.
            PendingIntent pendingIntentDismiss = PendingIntent.getActivity(ClockWiseService.this, 0, dismissAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmSScreenNotiBuilder.addAction(R.drawable.ic_clear_white_24dp, "Dismiss Alarm", pendingIntentDismiss);

            Notification alarmScreenNoti = alarmSScreenNotiBuilder.build();
            // Id 100 is shared with the habit alarm, so whichever alarm fired last owns the
            // foreground notice.
            startForeground(100, alarmScreenNoti);
        } else {
            // Passing true also removes notice 100; stopSelf then ends the service.
            stopForeground(true);
            stopSelf();
        }
    }

    /**
     * Habit version of showAlarmScreenNotification: reads the habit hour, minute and tone keys,
     * uses the fixed title "Alarm" and opens HabitAlarmScreen.
     */
    public void showHabitAlarmScreenNotification(Intent intent, int foreGround){
        if(foreGround==0) {
            int alarmHour = intent.getIntExtra("timeHabitHour", 0);
            int alarmMinute = intent.getIntExtra("timeHabitMinute", 0);

            String alarmNote = "Alarm";
            String alarmTone = intent.getStringExtra("alarmHabitTone");

            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, alarmHour);
            c.set(Calendar.MINUTE, alarmMinute);

            Format formatter = new SimpleDateFormat("hh:mm a");
            String setTime = formatter.format(c.getTime());
            Log.i("Service", setTime);

            NotificationManager alarmSScreenNotiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            alarmSScreenNotiManager.cancel(99);
            alarmSScreenNotiManager.cancel(100);

            NotificationCompat.Builder alarmSScreenNotiBuilder = new NotificationCompat.Builder(ClockWiseService.this);
            alarmSScreenNotiBuilder.setAutoCancel(false);
            alarmSScreenNotiBuilder.setOngoing(true);
            alarmSScreenNotiBuilder.setSmallIcon(R.drawable.ic_alarm_white_48dp);
            alarmSScreenNotiBuilder.setTicker("Alarm " + setTime);

            alarmSScreenNotiBuilder.setContentTitle(alarmNote);
            alarmSScreenNotiBuilder.setShowWhen(true);
            alarmSScreenNotiBuilder.setContentText(setTime);

            PlayAlarmTone.playAudio(ClockWiseService.this, alarmTone);
            Intent alarmSScreenIntent = new Intent(ClockWiseService.this, HabitAlarmScreen.class);
            alarmSScreenIntent.putExtras(intent);
            PendingIntent pIntent = PendingIntent.getActivity(ClockWiseService.this, 0, alarmSScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmSScreenNotiBuilder.setContentIntent(pIntent);

            Intent dismissAlarm = new Intent(ClockWiseService.this, HabitAlarmScreen.class);
            dismissAlarm.putExtras(intent);
            // Like the tap intent, request code 0 with HabitAlarmScreen and the same extras, so
            // both open the habit screen in the same way.
            PendingIntent pendingIntentDismiss = PendingIntent.getActivity(ClockWiseService.this, 0, dismissAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmSScreenNotiBuilder.addAction(R.drawable.ic_clear_white_24dp, "Dismiss Alarm", pendingIntentDismiss);

            Notification alarmScreenNoti = alarmSScreenNotiBuilder.build();
            // Replaces any regular alarm's foreground notice, since both use id 100.
            startForeground(100, alarmScreenNoti);
        } else {
            stopForeground(true);
            stopSelf();
        }
    }

    /**
     * Sends taskSMS to taskSMSNum as a single message with no sent or delivery callbacks, so the
     * result is not reported back; SmsManager throws IllegalArgumentException when the number or
     * text is empty.
     */
    private void sendSMS() {
        SmsManager.getDefault().sendTextMessage(taskSMSNum, null, taskSMS, null, null);
    }
}
