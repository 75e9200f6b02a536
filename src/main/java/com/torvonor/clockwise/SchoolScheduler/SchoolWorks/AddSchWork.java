/*
 * A screen for creating or editing one school work: it fills its fields from the database when
 * given an existing id, lets the user pick a deadline and enter a number of days before it for a
 * reminder, and validates both before saving. On save the checks run first (future deadline,
 * required fields, reminder range), and then computeDays derives the reminder date.
 * updateSchWorkDetails then copies the screen's values into the model, which is inserted or
 * updated. All school work alarms are cancelled before the write and set again after it, so the
 * scheduled alarms follow the stored rows.
 */
package com.torvonor.clockwise.SchoolScheduler.SchoolWorks;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.torvonor.clockwise.Database.ClockWiseDBHelper;
import com.torvonor.clockwise.R;
import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.joda.time.DateTime;

public class AddSchWork extends AppCompatActivity implements CalendarDatePickerDialog.OnDateSetListener {

    /**
     * Holds the chosen deadline date; its time of day is whatever it was when the activity was
     * created, and computeDays measures the time left from this calendar.
     */
    Calendar deadlineCal;
    SimpleDateFormat dateFormat;

    private SchWorkModel schWorkModel;
    private ClockWiseDBHelper dbHelper;

    EditText txtSchWName, txtSchWDescription, txtSchWDeadline, txtSchWNotify;
    ImageView imgremoveSchWDate;

    /**
     * -1 means a new work is being added; any other value is the row id of the work loaded for
     * editing.
     */
    long schWorkID;
    String schWSubjName;
    /**
     * These stay 0 until computeDays sets them on a successful save; updateSchWorkDetails tests
     * the year and month for 0.
     */
    int notifyYear, notifyMonth, notifyDayOfMonth;
    int deadLYear, deadLMonth, deadLDayOfMonth;
    String schWorkDeadline;
    /**
     * Filled only by computeDays from the reminder text field, and not when loading an existing
     * work.
     */
    int schWorkNotify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_schoolworks);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Add New School Work");

        schWorkModel = new SchWorkModel();
        // The caller passes the id and subject name as extras; for an existing work the subject
        // name is replaced below by the stored one.
        schWorkID = getIntent().getExtras().getLong("id");
        schWSubjName = getIntent().getExtras().getString("subjectName");

        dbHelper = new ClockWiseDBHelper(this);

        txtSchWName = (EditText) findViewById(R.id.txtSchWName);
        txtSchWDescription = (EditText) findViewById(R.id.txtSchWDescription);
        txtSchWDeadline = (EditText) findViewById(R.id.txtSchWDeadline);
        txtSchWNotify = (EditText) findViewById(R.id.txtSchWNotify);
        imgremoveSchWDate = (ImageView) findViewById(R.id.imgremoveSchWDate);

        dateFormat = new SimpleDateFormat("EEE, MM/dd/yy");
        deadlineCal = Calendar.getInstance();

        imgremoveSchWDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearValues();
            }
        });

        if (schWorkID == -1) {
            schWorkModel = new SchWorkModel();
        } else {
            schWorkModel = dbHelper.getSubjSchWork(schWorkID);

            schWSubjName = schWorkModel.schWSubjName;
            notifyYear = schWorkModel.notifyDateYear;
            notifyMonth = schWorkModel.notifyDateMonth;
            notifyDayOfMonth = schWorkModel.notifyDateDay;
            deadLYear = schWorkModel.deadLYear;
            deadLMonth = schWorkModel.deadLMonth;
            deadLDayOfMonth = schWorkModel.deadLDay;
            schWorkDeadline = schWorkModel.schWDeadline;

            // The stored deadline is put back into deadlineCal so that computeDays measures from
            // it even if the user saves without picking a new date.
            deadlineCal.set(Calendar.YEAR, deadLYear);
            deadlineCal.set(Calendar.MONTH, deadLMonth);
            deadlineCal.set(Calendar.DAY_OF_MONTH, deadLDayOfMonth);

            txtSchWName.setText(schWorkModel.schWName);
            txtSchWDescription.setText(schWorkModel.schhWDescription);
            txtSchWDeadline.setText(schWorkModel.schWDeadline);
            // Only the text is filled here; schWorkNotify is read from this field again when the
            // user saves.
            txtSchWNotify.setText(schWorkModel.schWNotify + "");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.alarmmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_done:
                // The checks short-circuit in this order, so only the first failing check shows
                // its toast, and computeDays, which sets the reminder date, runs only when the
                // deadline is in the future and all required fields are filled.
                if (verifyTime() || requiredFields() || computeDays()) {
                    break;
                }

                // This must come after computeDays, because it copies the notify date that
                // computeDays has just worked out.
                updateSchWorkDetails();

                // This will cancel the alarms from Alarm Manager
                Log.i("Wow", "Pasok");
                SchWorkManagerHelper.cancelSchWorks(this);
                ClockWiseDBHelper dbHelper = new ClockWiseDBHelper(this);

                // A model made with the no-argument constructor has id -1, so new works are
                // inserted and loaded ones are updated.
                if (schWorkModel.id < 0) {
                    dbHelper.insertSchWork(schWorkModel);
                } else {
                    dbHelper.updateSchWork(schWorkModel);
                }
                // This will set the alarms again
                SchWorkManagerHelper.setSchWorks(this);
                setResult(RESULT_OK);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateSchWorkDetails() {
        schWorkModel.schWSubjName = schWSubjName;
        schWorkModel.schWName = txtSchWName.getText().toString();
        schWorkModel.schhWDescription = txtSchWDescription.getText().toString();
        schWorkModel.schWDeadline = schWorkDeadline;

        // A year and month of 0 here means computeDays never set a notify date, so the deadline's
        // year and month are used instead.
        if (notifyYear == 0 && notifyMonth == 0){
            schWorkModel.notifyDateYear = deadLYear;
            schWorkModel.notifyDateMonth = deadLMonth;
        } else {
            schWorkModel.notifyDateYear = notifyYear;
            schWorkModel.notifyDateMonth = notifyMonth;
        }

        schWorkModel.notifyDateDay = notifyDayOfMonth;
        schWorkModel.schWNotify = schWorkNotify;

        schWorkModel.deadLYear = deadLYear;
        schWorkModel.deadLMonth = deadLMonth;
        schWorkModel.deadLDay = deadLDayOfMonth;

        // Every save marks the work incomplete, including the edit of a work that had been
        // completed.
        schWorkModel.isComplete = false;

        Log.i("Deadline: ", schWorkDeadline);
    }

    public void setDate(View v) {
        final FragmentManager fm = getSupportFragmentManager();

        // Initial Date is Todays Date
        DateTime today = DateTime.now();
        // Joda's month runs from 1 to 12, so one is subtracted to give the 0-based month that is
        // also stored in Calendar.MONTH in onDateSet.
        CalendarDatePickerDialog dtpSchWDatePicker = CalendarDatePickerDialog.newInstance(
                this,
                today.getYear(),
                today.getMonthOfYear() - 1,
                today.getDayOfMonth());
        dtpSchWDatePicker.show(fm, "SchWork Picker");

    }

    @Override
    public void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {

        deadLYear = year;
        deadLMonth = monthOfYear;
        deadLDayOfMonth = dayOfMonth;

        deadlineCal.set(Calendar.YEAR, year);
        deadlineCal.set(Calendar.MONTH, monthOfYear);
        deadlineCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        txtSchWDeadline.setText(dateFormat.format(deadlineCal.getTime()));
        schWorkDeadline = txtSchWDeadline.getText().toString();
        // A new deadline clears the reminder days, so requiredFields blocks saving until the user
        // enters them again for this date.
        txtSchWNotify.setText("");
    }

    private boolean verifyTime() {
        boolean invalidDate = false;
        final Calendar c = Calendar.getInstance();
        int nowYear = c.get(Calendar.YEAR);
        int nowMonth = c.get(Calendar.MONTH);
        int nowDay = c.get(Calendar.DAY_OF_MONTH);

        // An empty deadline passes this check; requiredFields reports it afterwards.
        if (!txtSchWDeadline.getText().toString().equalsIgnoreCase("")) {
            if (deadLYear == nowYear) {
                // Only a date after today passes: with today as month 4 day 10 of this year, month
                // 4 day 10 and month 3 day 20 are both rejected, while month 4 day 11 is accepted.
                if ((deadLMonth == nowMonth && deadLDayOfMonth <= nowDay) || deadLMonth < nowMonth) {
                    Toast.makeText(this, "Please Specify a Future Date", Toast.LENGTH_SHORT).show();
                    invalidDate = true;
                }
            } else if (deadLYear < nowYear) {
                Toast.makeText(this, "Please Specify a Future Date", Toast.LENGTH_SHORT).show();
                invalidDate = true;
            }
        }

        return invalidDate;
    }

    private boolean computeDays() {
        boolean errorDate = false;
        int enteredDay = 0;

        // In the save path requiredFields has already rejected an empty field, so the reminder
        // days are parsed here.
        if (!txtSchWNotify.getText().toString().equalsIgnoreCase("")) {
            enteredDay = Integer.parseInt(txtSchWNotify.getText().toString());
            schWorkNotify = enteredDay;
            Log.i("Entered Day: ", enteredDay + " " + schWorkNotify);
        }

        long day = 24L * 60 * 60 * 1000;

        // The count is rounded down and one is added, so a deadline 4 days and 2 hours away gives
        // 4 + 1 = 5.
        long millisToDeadline = this.deadlineCal.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
        long daysBeforeDeadline = millisToDeadline / day + 1;
        Log.i("Day Before Deadline", daysBeforeDeadline + "");

        // The reminder must come before the computed day count and that count must be at most 99:
        // with 5 days left, an entry of 3 passes, while 5 or 6 fails; a deadline 120 days away
        // always fails.
        if (daysBeforeDeadline > enteredDay && daysBeforeDeadline <= 99) {
            // The reminder date is the deadline moved back by the entered number of days, across
            // month and year ends.
            Calendar notifyCal = (Calendar) deadlineCal.clone();
            notifyCal.add(Calendar.DAY_OF_MONTH, -enteredDay);
            notifyYear = notifyCal.get(Calendar.YEAR);
            notifyMonth = notifyCal.get(Calendar.MONTH);
            notifyDayOfMonth = notifyCal.get(Calendar.DAY_OF_MONTH);

        } else {
            Toast.makeText(this, "Please Specify Correct Deadline and Days Before Notifying", Toast.LENGTH_SHORT).show();
            errorDate = true;
        }
        return errorDate;
    }

    private boolean requiredFields() {
        boolean required = false;
        String SchWName = txtSchWName.getText().toString();
        String SchWDeadline = txtSchWDeadline.getText().toString();
        String SchWNotify = txtSchWNotify.getText().toString();

        // The name, deadline and reminder days are all required; the description may be left
        // empty.
        if (SchWName.equalsIgnoreCase("") || SchWDeadline.equalsIgnoreCase("") || SchWNotify.equalsIgnoreCase("")) {
            Toast.makeText(this, "Please Fill Up Required Fields", Toast.LENGTH_SHORT).show();
            required = true;
        }
        return required;
    }

    /**
     * Only the two text fields are cleared; the stored deadline numbers stay as they are, but
     * saving stops at requiredFields until a date is picked again.
     */
    private void clearValues() {
        txtSchWDeadline.setText("");
        txtSchWNotify.setText("");
    }

    public void showSchWorksDueTooltip(View v) {

        View view = LayoutInflater.from(this).inflate(R.layout.tooltip_addschwork, null);
        AlertDialog.Builder tooltip;

        tooltip = new AlertDialog.Builder(this);
        tooltip.setView(view);
        // The dialog cannot be dismissed with the back button or by tapping outside, so the Okay
        // button is the only way to close it.
        tooltip
                .setCancelable(false)
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog;
        alertDialog = tooltip.create();
        alertDialog.show();
    }
}
