/*
 * Schedules one wake-up alarm per incomplete school work, at 06:00 on its notify date, each firing
 * a PendingIntent that starts ClockWiseService with the work's id, subject, name and notify date
 * as extras. setSchWorks always calls cancelSchWorks first. Both methods read every work from the
 * database and build each PendingIntent through createPendingIntent, so a cancel matches the alarm
 * set for the same id. As a BroadcastReceiver, it reschedules everything whenever it receives a
 * broadcast.
 */
package com.torvonor.clockwise.SchoolScheduler.SchoolWorks;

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

public class SchWorkManagerHelper extends BroadcastReceiver {

    /**
     * A single static calendar that is replaced for each work in turn in setSchWorks; it holds
     * only the last work's alarm time afterwards.
     */
    private static Calendar mySchWorkCal;

    public static final String SCHWORK_TAG = SchWorkManagerHelper.class.getSimpleName();

    public static final String SCHWORKID = "schWorkID";
    public static final String SCHWORKNAME = "schWName";
    public static final String SCHWORKSUBJ = "schWSubjName";

    public static final String NOTIFYYEAR = "notifyDateYear";
    public static final String NOTIFYMONTH = "notifyDateMonth";
    public static final String NOTIFYDAY = "notifyDateDay";

    /**
     * Whatever broadcast arrives, all alarms are rebuilt from the database rather than just one
     * being adjusted.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        //Reschedule the school work alarms
        setSchWorks(context);
    }



    /**
     * Cancelling first removes alarms for works that are now complete or whose dates changed, and
     * the loop then sets alarms only for incomplete works.
     */
    public static void setSchWorks(Context context) {


        //We will first cancel all the school work alarms that were already set
        cancelSchWorks(context);

        //Get all school works from the database and then generate
        //an alarm for each uncompleted one
        ClockWiseDBHelper dbHelper = new ClockWiseDBHelper(context);
        List<SchWorkModel> schWorks = dbHelper.getSchWorks();

        if (schWorks != null) {
            for (SchWorkModel sch : schWorks) {
                if (!sch.isComplete) {
                    PendingIntent pIntent = createPendingIntent(context, sch);

                    // A fresh calendar starts from the current time, and its year, month, day,
                    // hour, minute and second are then overwritten; for example, notify date 2026,
                    // month 0, day 15 gives an alarm at 06:00:00 on that date.
                    mySchWorkCal = Calendar.getInstance();

                    mySchWorkCal.set(Calendar.YEAR, sch.notifyDateYear);
                    mySchWorkCal.set(Calendar.MONTH, sch.notifyDateMonth);
                    mySchWorkCal.set(Calendar.DAY_OF_MONTH, sch.notifyDateDay);
                    mySchWorkCal.set(Calendar.HOUR_OF_DAY, 6);
                    mySchWorkCal.set(Calendar.MINUTE, 0);
                    mySchWorkCal.set(Calendar.SECOND, 0);

                    setSchWork(context, mySchWorkCal, pIntent);
                    Log.i(SCHWORK_TAG, "naset");
                } else Log.i(SCHWORK_TAG, "di naset");
            }
        }
    }

    @SuppressLint("NewApi")
    private static void setSchWork(Context context, Calendar schWorkCalendar, PendingIntent pIntent) {
        AlarmManager schWorkManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // From KitKat on, set() may be delayed by the system, so setExact is used there to fire at
        // the requested time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            schWorkManager.setExact(AlarmManager.RTC_WAKEUP, schWorkCalendar.getTimeInMillis(), pIntent);
        } else {
            schWorkManager.set(AlarmManager.RTC_WAKEUP, schWorkCalendar.getTimeInMillis(), pIntent);
        }
    }

    /**
     * Every work in the database has its alarm cancelled, whatever its state.
     */
    public static void cancelSchWorks(Context context) {
        //Get all school works from the database and then cancel
        //their pending intents

        ClockWiseDBHelper dbHelper = new ClockWiseDBHelper(context);
        List<SchWorkModel> schWorks = dbHelper.getSchWorks();

        if (schWorks != null) {
            for (SchWorkModel schWorkModel : schWorks) {
                // Complete and incomplete works are cancelled alike, so an alarm set while a work
                // was still open is removed after it has been marked complete.
                if (schWorkModel.isComplete) {
                    PendingIntent pIntent = createPendingIntent(context, schWorkModel);

                    AlarmManager schWorkManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    schWorkManager.cancel(pIntent);
                } else {
                    PendingIntent pIntent = createPendingIntent(context, schWorkModel);

                    AlarmManager schWorkManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    schWorkManager.cancel(pIntent);

                }
            }
        }
    }




    /**
     * The action and target service are the same for every work and the request code is the work
     * id, so cancel() finds the alarm for the same id; extras take no part in that match.
     */
    private static PendingIntent createPendingIntent(Context context, SchWorkModel schWorkModel) {
        Intent schWorkServiceIntent = new Intent(context, ClockWiseService.class);
        schWorkServiceIntent.setAction(SCHWORK_TAG);
        schWorkServiceIntent.putExtra("FROM_ACTIVITY", SCHWORK_TAG);

        schWorkServiceIntent.putExtra(SCHWORKID, schWorkModel.id);
        schWorkServiceIntent.putExtra("NotiID", (int) schWorkModel.id);
        schWorkServiceIntent.putExtra(SCHWORKSUBJ, schWorkModel.schWSubjName);
        schWorkServiceIntent.putExtra(SCHWORKNAME, schWorkModel.schWName);

        schWorkServiceIntent.putExtra(NOTIFYYEAR, schWorkModel.notifyDateYear);
        schWorkServiceIntent.putExtra(NOTIFYMONTH, schWorkModel.notifyDateMonth);
        schWorkServiceIntent.putExtra(NOTIFYDAY, schWorkModel.notifyDateDay);

        // The long id is cast to int for the request code; FLAG_UPDATE_CURRENT replaces the extras
        // of an existing intent with the same code, so rescheduling brings in the work's current
        // name and dates.
        PendingIntent pIntent = PendingIntent.getService(context, (int) schWorkModel.id, schWorkServiceIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Log.i("SchWork ID: ", schWorkModel.id+"");

        return pIntent;

    }
}
