/*
 * Shows the stored alarms in a list and lets the user add, enable, disable or delete them. A
 * floating button opens a radial time picker, and the chosen time is passed to the createAlarm
 * activity. When that activity returns RESULT_OK, the list is reloaded from ClockWiseDBHelper and
 * the ongoing upcoming-alarm notification is rebuilt. Enabling, disabling and deleting all follow
 * one order: cancel every scheduled alarm through AlarmManagerHelper, change the database, then
 * schedule them all again so the system alarms match the stored rows. The notification uses id 99,
 * the same id AlarmManagerHelper uses, so each side replaces the other's notification.
 */
package com.torvonor.clockwise.Alarm;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.NotificationCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvonor.clockwise.Database.ClockWiseDBHelper;
import com.torvonor.clockwise.HomeScreen.HomeScreen;
import com.torvonor.clockwise.R;
import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.joda.time.DateTime;

public class AlarmFragment extends Fragment implements RadialTimePickerDialog.OnTimeSetListener {

    private RecyclerView rvAlarmList;
    /**
     * Reloaded with dbHelper.getAlarms() after every change, so the rows follow the database.
     */
    public AlarmRecAdapter alarmadapter;
    SleepAlarm sAlarm;
    /**
     * Kept from onCreateView so setAlarmEnabled can anchor its Snackbar to this fragment's layout.
     */
    View view;

    private ClockWiseDBHelper dbHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        dbHelper = new ClockWiseDBHelper(getActivity());
        sAlarm = new SleepAlarm();
        sAlarm.setSleepTime(getActivity());

        view = inflater.inflate(R.layout.fragment_alarm,container,false);
        rvAlarmList = (RecyclerView) view.findViewById(R.id.alarmList);
        // The adapter gets this fragment as well as the rows currently in the database.
        alarmadapter = new AlarmRecAdapter(getActivity(),this ,dbHelper.getAlarms());
        rvAlarmList.setAdapter(alarmadapter);
        rvAlarmList.setLayoutManager(new LinearLayoutManager(getActivity()));

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPicker();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Opens the picker at the current hour and minute, in 24-hour mode only when the device
     * setting asks for it. The result arrives in onTimeSet because this fragment is passed as the
     * listener.
     */
    private void showPicker() {
        FragmentManager fm = getFragmentManager();
        DateTime now = DateTime.now();
        RadialTimePickerDialog.newInstance(this,
                now.getHourOfDay(), now.getMinuteOfHour(),
                DateFormat.is24HourFormat(getActivity())).show(fm, "AlarmPagePicker");
    }

    @Override
    public void onTimeSet(RadialTimePickerDialog dialog, int hourOfDay, int minute) {
        // Only hour and minute are changed on today's Calendar, so the date plays no part. The
        // formatter turns 14:05 into "02:05 PM" (AM/PM text per the default locale). That text and
        // the raw hour and minute go to createAlarm with id -1.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");
        String setTime = formatter.format(c.getTime());
        startCreateAlarmActivity(-1,setTime, hourOfDay, minute);
    }


    /**
     * refreshes the alarm list when the createAlarm activity returns successfully
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == getActivity().RESULT_OK){
                alarmadapter.notifyDataSetChanged();
                alarmadapter.setmAlarms(dbHelper.getAlarms());
            showAlarmNotification();
        }
    }

    /**
     * Request code 0 is never checked in onActivityResult, so any RESULT_OK result refreshes the
     * list and notification.
     */
    public void startCreateAlarmActivity(long id, String userSetTime, int userHour, int userMinute) {
        Intent intentCreateAlarm = new Intent(getActivity(), createAlarm.class);
        intentCreateAlarm.putExtra("id", id);
        intentCreateAlarm.putExtra("userSetTime", userSetTime);
        intentCreateAlarm.putExtra("userSetHour", userHour);
        intentCreateAlarm.putExtra("userSetMinute", userMinute);
        startActivityForResult(intentCreateAlarm, 0);

    }

    //method to change enabled boolean to true/false
    public void setAlarmEnabled(long id, boolean isEnabled) {
        // Every scheduled alarm is cancelled before the row changes and rescheduled after it, so
        // the system alarms follow the stored enabled flags.
        AlarmManagerHelper.cancelAlarms(getActivity());
        AlarmModel aModel = dbHelper.getAlarm(id);
        aModel.isEnabled = isEnabled;
        dbHelper.updateAlarm(aModel);
        AlarmManagerHelper.setAlarms(getActivity());
        if(aModel.isEnabled){
            // setAlarms has just rewritten this alarm's time-left row, so the text read here is
            // current. Reading it before setAlarms would show the previous countdown.
            aModel = dbHelper.getAlarmTimeLeft(id);
                Snackbar.make(view, aModel.alarmTimeLeft, Snackbar.LENGTH_SHORT).show();
        }
        showAlarmNotification();
        alarmadapter.notifyDataSetChanged();
        alarmadapter.setmAlarms(dbHelper.getAlarms());
    }

    /**
     * method to display the notification for the time of the upcoming alarm
     */
    private void showAlarmNotification() {
        // Id 99 is cancelled first and posted again only when getEnabledAlarms returns a model, so
        // with no result the notification stays removed.
        NotificationManager alarmSetNotiManager = (NotificationManager) getActivity().getSystemService(getActivity().getApplicationContext().NOTIFICATION_SERVICE);
        alarmSetNotiManager.cancel(99);
        AlarmModel aModel = dbHelper.getEnabledAlarms();
        if(aModel != null){
            // Only hour and minute are set on today's date, so the text shows a clock time such as
            // "07:30 AM" and no day.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, aModel.timeHour);
            c.set(Calendar.MINUTE, aModel.timeMinute);
            SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");
            String setTime = formatter.format(c.getTime());

                NotificationCompat.Builder alarmSetNotiBuilder = new NotificationCompat.Builder(getActivity());
                // Ongoing and not auto-cancelled, so the notification stays until code cancels id
                // 99.
                alarmSetNotiBuilder.setAutoCancel(false);
                alarmSetNotiBuilder.setOngoing(true);
                alarmSetNotiBuilder.setSmallIcon(R.drawable.ic_alarm_white_48dp);
                alarmSetNotiBuilder.setTicker("Upcoming Alarm: " + setTime);
                alarmSetNotiBuilder.setContentTitle("Upcoming Alarm");
                alarmSetNotiBuilder.setShowWhen(true);
                alarmSetNotiBuilder.setContentText(setTime);

            // Tapping the notification body opens HomeScreen.
            Intent alarmSetIntent = new Intent(getActivity(),HomeScreen.class);

            PendingIntent pIntent = PendingIntent.getActivity(getActivity(),0,alarmSetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmSetNotiBuilder.setContentIntent(pIntent);

            // The Dismiss action broadcasts to AlarmManagerHelper with dismissAlarmID, and its
            // onReceive then disables this alarm. Request code 0 with FLAG_UPDATE_CURRENT keeps
            // one shared PendingIntent whose id extra is replaced on each call.
            Intent dismissAlarm = new Intent(getActivity(), AlarmManagerHelper.class);
            dismissAlarm.putExtra("dismissAlarm", "dismissAlarm");
            dismissAlarm.putExtra("dismissAlarmID",aModel.id);
            PendingIntent pendingIntentDismiss = PendingIntent.getBroadcast(getActivity(), 0, dismissAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmSetNotiBuilder.addAction(R.drawable.ic_clear_white_24dp, "Dismiss Now!", pendingIntentDismiss);

            alarmSetNotiManager.notify(99,alarmSetNotiBuilder.build());
        }
    }

    /**
     * delete the alarm from db and cancel alarmtimer
     * @param id
     */
    public void deleteAlarm(final long id, final int position) {
        // Nothing changes until the user taps Okay; Cancel or back only closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setMessage("Please Confirm")
                .setTitle("Delete Alarm?")
                .setCancelable(true)
                .setNegativeButton("Cancel",null)
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling runs before the delete because cancelAlarms rebuilds each
                        // PendingIntent from the stored rows. Once the row is gone, its scheduled
                        // intent could not be rebuilt and cancelled. The time-left row is removed
                        // too, and the remaining alarms are rescheduled last.
                        AlarmManagerHelper.cancelAlarms(getActivity());
                        dbHelper.deleteAlarm(id);
                        dbHelper.deleteAlarmTimeLeft(id);
                        alarmadapter.setmAlarms(dbHelper.getAlarms());
                        alarmadapter.notifyDataSetChanged();
                        showAlarmNotification();
                        AlarmManagerHelper.setAlarms(getActivity());
                    }
                }).show();
    }


}
