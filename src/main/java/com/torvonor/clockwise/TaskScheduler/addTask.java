/*
 * Creates a new task or edits a stored one, chosen by the "id" extra: -1 starts empty, and any
 * other value loads that TaskModel from ClockWiseDBHelper into the widgets and into the
 * sYear/sHour/sMinute fields. Date and time picker callbacks write those fields and the matching
 * text boxes. The done action runs requiredFields, then updateTaskDetails, then verifyTime, and
 * only then cancels alarms, inserts or updates the row and calls TaskManagerHelper.setTasks.
 * Marking a task complete uses the same order: cancel alarms and notifications, update the row,
 * set tasks again.
 */
package com.torvonor.clockwise.TaskScheduler;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.torvonor.clockwise.Database.ClockWiseDBHelper;
import com.torvonor.clockwise.R;
import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;
import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.joda.time.DateTime;

/**
 * The activity implements both picker listener interfaces, so the dialogs opened by setDate,
 * setStartTime and setEndTime report straight back to onDateSet and onTimeSet.
 */
public class addTask extends AppCompatActivity implements CalendarDatePickerDialog.OnDateSetListener, RadialTimePickerDialog.OnTimeSetListener {

    /**
     * Built during field initialisation with the activity as its context, before onCreate runs;
     * the done action makes its own local helper instead.
     */
    private ClockWiseDBHelper dbHelper = new ClockWiseDBHelper(this);

    /**
     * -1 means a new task. For a saved task this id is also the notification id, and taskID + 1000
     * is a second one: task 7 clears notifications 7 and 1007.
     */
    long taskID;

    EditText txtTaskName, txtTaskNote, txtTaskDate,txtStartTime, txtEndTime, txtTaskSms;
    TextView tvComplete, tvContact, tvTimeText;
    ImageView imgRemoveTime1, imgRemoveTime2, imgRemoveDate, imgContact;
    CheckBox cboxRange, cboxTaskRepeatWeekly;
    LinearLayout lnrEnd, lnrTime, lnrTaskRepeatWeekly, lnrDate;
    ToggleButton tglTaskMon,tglTaskTue,tglTaskWed,tglTaskThu,tglTaskFri,tglTaskSat,tglTaskSun;

    /**
     * taskTimeStart and taskTimeEnd hold the "hh:mm a" text shown to the user, and the
     * sHour/sMinute fields hold the 24-hour picker values; removeTime resets them to null and 0.
     */
    String taskTimeStart;
    int sHourStart;
    int sMinuteStart;
    String taskTimeEnd;
    int sHourEnd;
    int sMinuteEnd;
    /**
     * sMonth is zero-based like Calendar and the date picker. sYear 0 means no date, the same test
     * onCreate applies to dateYear.
     */
    int sYear, sMonth, sDayOfMonth;

    /**
     * One calendar is shared by onDateSet and onTimeSet. Setting a time changes only its hour and
     * minute, so the picked date stays in place for updateTaskDetails.
     */
    Calendar myCalendar;
    SimpleDateFormat dateFormat;
    SimpleDateFormat timeFormat;
    /**
     * The model being edited. updateTaskDetails overwrites it from the widgets, onActivityResult
     * and selectContact change its contact fields directly, and its id decides insert or update.
     */
    private TaskModel taskDetails;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_task);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Add Task");
        // This placeholder is replaced below in both the new-task and the edit branch.
        taskDetails = new TaskModel();

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // The value read here picks the branch below: -1 builds a blank form, and anything else is
        // loaded from the database.
        taskID = extras.getLong("id");
        txtTaskName = (EditText) findViewById(R.id.txtTaskName);
        txtTaskNote = (EditText) findViewById(R.id.txtTaskNote);
        txtTaskDate = (EditText) findViewById(R.id.txtTaskDate);
        txtStartTime = (EditText) findViewById(R.id.txtStartTime);
        txtEndTime = (EditText) findViewById(R.id.txtEndTime);
        txtTaskSms = (EditText) findViewById(R.id.txtTaskSms);
        tvComplete = (TextView) findViewById(R.id.tvComplete);
        tvContact = (TextView) findViewById(R.id.tvContact);
        tvTimeText = (TextView) findViewById(R.id.tvTimeText);
        cboxRange = (CheckBox) findViewById(R.id.cboxRange);
        cboxTaskRepeatWeekly = (CheckBox) findViewById(R.id.cboxTaskRepeatWeekly);
        imgRemoveTime1 = (ImageView) findViewById(R.id.imgRemoveTime1);
        imgRemoveTime2 = (ImageView) findViewById(R.id.imgRemoveTime2);
        imgRemoveDate = (ImageView) findViewById(R.id.imgremoveDate);
        imgContact = (ImageView) findViewById(R.id.imgContact);
        lnrEnd = (LinearLayout) findViewById(R.id.lnrEnd);
        lnrTime = (LinearLayout) findViewById(R.id.lnrTime);
        lnrTaskRepeatWeekly = (LinearLayout) findViewById(R.id.lnrTaskRepeatWeekly);
        lnrDate = (LinearLayout) findViewById(R.id.lnrDate);
        tglTaskMon = (ToggleButton) findViewById(R.id.tglTaskMon);
        tglTaskTue = (ToggleButton) findViewById(R.id.tglTaskTue);
        tglTaskWed = (ToggleButton) findViewById(R.id.tglTaskWed);
        tglTaskThu = (ToggleButton) findViewById(R.id.tglTaskThu);
        tglTaskFri = (ToggleButton) findViewById(R.id.tglTaskFri);
        tglTaskSat = (ToggleButton) findViewById(R.id.tglTaskSat);
        tglTaskSun = (ToggleButton) findViewById(R.id.tglTaskSun);



        // Each remove icon sets its own tag just before reading it back, so clearValues always
        // receives one of the three strings its switch handles.
        imgRemoveTime1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgRemoveTime1.setTag("imgRemoveTime1");

                String imgTag = imgRemoveTime1.getTag().toString();
                clearValues(imgTag);
            }
        });

        imgRemoveTime2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgRemoveTime2.setTag("imgRemoveTime2");

                String imgTag = imgRemoveTime2.getTag().toString();
                clearValues(imgTag);
            }
        });
        imgRemoveDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgRemoveDate.setTag("imgRemoveDate");

                String imgTag = imgRemoveDate.getTag().toString();
                clearValues(imgTag);
            }
        });

        // The range box only shows or hides the end-time row and renames the start hint;
        // verifyTime and requiredFields read isChecked() to decide whether an end time matters.
        cboxRange.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    lnrEnd.setVisibility(View.VISIBLE);
                    txtStartTime.setHint("Start Time");
                } else {
                    lnrEnd.setVisibility(View.GONE);
                    txtStartTime.setHint("Set Time");
                }
            }
        });

        // Weekly repeat and a one-off date are alternatives. Checking shows the day toggles and
        // time row and hides the date row. Unchecking hides them again and clears the time text,
        // the range box and all seven toggles.
        cboxTaskRepeatWeekly.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    lnrTaskRepeatWeekly.setVisibility(View.VISIBLE);
                    lnrDate.setVisibility(View.GONE);
                    cboxRange.setVisibility(View.VISIBLE);
                    lnrTime.setVisibility(View.VISIBLE);
                } else {
                    lnrTaskRepeatWeekly.setVisibility(View.GONE);
                    lnrDate.setVisibility(View.VISIBLE);
                    cboxRange.setVisibility(View.GONE);
                    lnrTime.setVisibility(View.GONE);
                    txtStartTime.setText("");
                    txtEndTime.setText("");
                    cboxRange.setChecked(false);
                    tglTaskMon.setChecked(false);
                    tglTaskTue.setChecked(false);
                    tglTaskWed.setChecked(false);
                    tglTaskThu.setChecked(false);
                    tglTaskFri.setChecked(false);
                    tglTaskSat.setChecked(false);
                    tglTaskSun.setChecked(false);
                }
            }
        });

        // Weekday, then two-digit month/day/year. The same pattern formats the date in onDateSet
        // and again in updateTaskDetails.
        dateFormat = new SimpleDateFormat("EEE, MM/dd/yy");
        // 12-hour clock with AM/PM: hour 14, minute 5 formats as "02:05 PM".
        timeFormat = new SimpleDateFormat("hh:mm a");

        myCalendar = Calendar.getInstance();


        // A new task has nothing to complete, so the complete control stays hidden.
        if (taskID == -1) {

            taskDetails = new TaskModel();
            tvComplete.setVisibility(View.GONE);


        } else {
            // Edit mode: every widget and picker field is filled from the stored row, so saving
            // unchanged values writes the same data back.
            taskDetails = dbHelper.getTask(taskID);

            txtTaskName.setText(taskDetails.taskName);
            txtTaskNote.setText(taskDetails.taskNote);
            // dateYear 0 means no date was stored. The time row and range box appear only when a
            // date exists or the task repeats weekly.
            if(taskDetails.dateYear != 0) {
                txtTaskDate.setText(taskDetails.taskDate);
                sYear = taskDetails.dateYear;
                sMonth = taskDetails.dateMonth;
                sDayOfMonth = taskDetails.dateDay;
                // Restoring the stored date into myCalendar lets updateTaskDetails re-format it
                // when the user does not pick a new date.
                myCalendar.set(sYear, sMonth, sDayOfMonth);
                tvTimeText.setVisibility(View.VISIBLE);
                cboxRange.setVisibility(View.VISIBLE);
                lnrTime.setVisibility(View.VISIBLE);
                // An empty stored start time means no time was chosen, and the end time is only
                // restored when both a start time and the range flag are present.
                if (!taskDetails.taskStartTime.equals("")) {
                    txtStartTime.setText(taskDetails.taskStartTime);
                    sHourStart = taskDetails.timeHourStart;
                    sMinuteStart = taskDetails.timeMinuteStart;
                    taskTimeStart = taskDetails.taskStartTime;
                    if (taskDetails.isCboxRange) {

                        cboxRange.setChecked(true);
                        lnrEnd.setVisibility(View.VISIBLE);
                        txtEndTime.setText(taskDetails.taskEndTime);
                        sHourEnd = taskDetails.timeHourEnd;
                        sMinuteEnd = taskDetails.timeMinuteEnd;
                        taskTimeEnd = taskDetails.taskEndTime;

                    }
                }
            } else {
                txtTaskDate.setText(taskDetails.taskDate);
            }


                // Day indexes follow updateTaskDetails: 0 is Sunday and 1 to 6 are Monday to
                // Saturday. The time restore repeats here because a weekly task has no date and
                // skips the branch above.
                if (taskDetails.repeatWeekly) {
                    cboxTaskRepeatWeekly.setChecked(true);
                    lnrTaskRepeatWeekly.setVisibility(View.VISIBLE);
                    lnrDate.setVisibility(View.GONE);
                    cboxRange.setVisibility(View.VISIBLE);
                    lnrTime.setVisibility(View.VISIBLE);

                    tglTaskMon.setChecked(taskDetails.getRepeatingDay(1));
                    tglTaskTue.setChecked(taskDetails.getRepeatingDay(2));
                    tglTaskWed.setChecked(taskDetails.getRepeatingDay(3));
                    tglTaskThu.setChecked(taskDetails.getRepeatingDay(4));
                    tglTaskFri.setChecked(taskDetails.getRepeatingDay(5));
                    tglTaskSat.setChecked(taskDetails.getRepeatingDay(6));
                    tglTaskSun.setChecked(taskDetails.getRepeatingDay(0));

                    if(!taskDetails.taskStartTime.equals("")) {

                        txtStartTime.setText(taskDetails.taskStartTime);
                        sHourStart = taskDetails.timeHourStart;
                        sMinuteStart = taskDetails.timeMinuteStart;
                        taskTimeStart = taskDetails.taskStartTime;
                        if (taskDetails.isCboxRange) {
                            cboxRange.setChecked(true);
                            lnrEnd.setVisibility(View.VISIBLE);
                            txtEndTime.setText(taskDetails.taskEndTime);
                            sHourEnd = taskDetails.timeHourEnd;
                            sMinuteEnd = taskDetails.timeMinuteEnd;
                            taskTimeEnd = taskDetails.taskEndTime;
                        }
                    }
                }

            // A null contact name skips both branches, so the contact row keeps its layout
            // defaults.
            if (taskDetails.taskSMSName != null) {
                if (!taskDetails.taskSMSName.equalsIgnoreCase("")) {
                    tvContact.setText(taskDetails.taskSMSName);
                    imgContact.setImageResource(R.drawable.ic_clear_black_18dp);
                    txtTaskSms.setVisibility(View.VISIBLE);
                    txtTaskSms.setText(taskDetails.taskSMS);
                } else {
                    tvContact.setText("Set Contact");
                    txtTaskSms.setVisibility(View.GONE);

                }
            }
            tvComplete.setVisibility(View.VISIBLE);

            // Completion re-reads the row from the database rather than using taskDetails, so
            // unsaved edits on screen are not written. Alarms are cancelled before the update and
            // set again after it. An already completed task only shows a toast and closes, still
            // returning RESULT_OK.
            tvComplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(!taskDetails.isComplete){
                        TaskManagerHelper.cancelTasks(getApplicationContext());
                        TaskManagerHelper.cancelEndTasks(getApplicationContext());
                        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotifyMgr.cancel((int) taskID);
                        mNotifyMgr.cancel((int) taskID + 1000);
                        TaskModel myTask = dbHelper.getTask(taskID);
                        myTask.isComplete = true;
                        dbHelper.updateTask(myTask);
                        TaskManagerHelper.setTasks(getApplicationContext());

                        setResult(RESULT_OK);
                        finish();
                    }else
                    {
                        Toast.makeText(getApplicationContext(), "Task Already Completed", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    }


                }
            });


        }


    }

    /**
     * The inflated menu supplies the action_done item handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.alarmmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            // Both checks return true on failure, having already shown a toast. updateTaskDetails
            // runs before verifyTime, so taskDetails is changed even when verification fails and
            // the activity stays open.
            case R.id.action_done:
                //if required fields have values
                if (!requiredFields()) {
                    //update object taskDetails
                    updateTaskDetails();
                    //verifytime
                    if (!verifyTime()) {

                       // Start and end alarms are cancelled before the row is written and set
                       // again afterwards with setTasks.
                       TaskManagerHelper.cancelTasks(this);
                        TaskManagerHelper.cancelEndTasks(this);
                        // This local helper shadows the dbHelper field for the rest of this case.
                        ClockWiseDBHelper dbHelper = new ClockWiseDBHelper(this);
                        // A model with a negative id is inserted as a new row, and any other id
                        // updates the existing row.
                        if (taskDetails.id < 0) {
                            dbHelper.insertTask(taskDetails);

                        } else {
                            dbHelper.updateTask(taskDetails);

                        }

                        TaskManagerHelper.setTasks(this);

                        setResult(RESULT_OK);
                        finish();
                    }
                }
                break;

            // Up navigation closes the screen without setting a result or saving.
            case android.R.id.home:
                finish();
           }
           // Both cases fall through to the superclass call after the switch, including after
           // finish().
           return super.onOptionsItemSelected(item);

    }

    /**
     * Copies every widget and picker field into taskDetails. The contact number and name are not
     * copied here; onActivityResult and selectContact set them directly.
     */
    private void updateTaskDetails() {

        taskDetails.taskName = txtTaskName.getText().toString();
        taskDetails.taskNote = txtTaskNote.getText().toString();
        taskDetails.dateYear = sYear;
        taskDetails.dateMonth = sMonth;
        taskDetails.dateDay = sDayOfMonth;
        if (!txtTaskDate.getText().toString().equalsIgnoreCase("")) {
            // The date text is rebuilt from myCalendar rather than copied from the field; when
            // editing, myCalendar starts on the stored date.
            taskDetails.taskDate = dateFormat.format(myCalendar.getTime());
        } else {
            taskDetails.taskDate = "";
        }

        // The seven day flags are copied even when weekly repeat is off. Unchecking repeat clears
        // the toggles, so they are all false in that case.
        taskDetails.repeatWeekly=cboxTaskRepeatWeekly.isChecked();
        taskDetails.setRepeatingDay(1,tglTaskMon.isChecked());
        taskDetails.setRepeatingDay(2,tglTaskTue.isChecked());
        taskDetails.setRepeatingDay(3,tglTaskWed.isChecked());
        taskDetails.setRepeatingDay(4,tglTaskThu.isChecked());
        taskDetails.setRepeatingDay(5,tglTaskFri.isChecked());
        taskDetails.setRepeatingDay(6,tglTaskSat.isChecked());
        taskDetails.setRepeatingDay(0,tglTaskSun.isChecked());

        taskDetails.timeHourStart = sHourStart;
        taskDetails.timeMinuteStart = sMinuteStart;
        taskDetails.timeHourEnd = sHourEnd;
        taskDetails.timeMinuteEnd = sMinuteEnd;
        // These can be null rather than "" after a remove icon cleared them through removeTime.
        taskDetails.taskStartTime = taskTimeStart;
        taskDetails.taskEndTime = taskTimeEnd;
        taskDetails.isCboxRange = cboxRange.isChecked();

        // SMS is on only with a chosen contact, a date, a start time and a message. A weekly task
        // has no date, so it never gets isSMS even with a contact and text. When off, taskSMS
        // keeps whatever it held before.
        if (tvContact.getText().toString().equalsIgnoreCase("Set Contact") || txtTaskDate.getText().toString().equalsIgnoreCase("") || txtStartTime.getText().toString().equalsIgnoreCase("") || txtTaskSms.getText().toString().equalsIgnoreCase("")) {
            taskDetails.isSMS = false;
        } else {
            taskDetails.isSMS = true;
            taskDetails.taskSMS = txtTaskSms.getText().toString();

        }


        // Saving always marks the task as not complete again.
        taskDetails.isComplete = false;
    }

    /**
     * Returns true when something required is missing, after showing a toast for the first problem
     * found; it returns false when the form may be saved.
     */
    private boolean requiredFields() {
        boolean requiredEmpty = true;

        String taskName = txtTaskName.getText().toString();
        String taskStartTime = txtStartTime.getText().toString();
        String taskEndTime = txtEndTime.getText().toString();
        String taskSMS = txtTaskSms.getText().toString();

        // The detailed checks run only if one of the four texts is empty. End time and SMS are
        // usually empty, so this gate is nearly always passed.
        if (taskName.equalsIgnoreCase("") || taskStartTime.equalsIgnoreCase("") || taskEndTime.equalsIgnoreCase("") || taskSMS.equalsIgnoreCase("")) {

            if (taskName.equalsIgnoreCase("")) {
                Toast.makeText(this, "Enter Task Name", Toast.LENGTH_SHORT).show();
                return requiredEmpty;
            } else if (!txtTaskDate.getText().toString().equalsIgnoreCase("") && taskStartTime.equalsIgnoreCase("")) {
                Toast.makeText(this, "Select When To Notify", Toast.LENGTH_SHORT).show();
                return requiredEmpty;
            } else if (cboxRange.isChecked() && (taskStartTime.equalsIgnoreCase("") || taskEndTime.equalsIgnoreCase(""))) {
                Toast.makeText(this, "Specify Time Range", Toast.LENGTH_SHORT).show();
                return requiredEmpty;
            } else if (taskSMS.equalsIgnoreCase("") && !tvContact.getText().toString().equalsIgnoreCase("Set Contact")) {

                Toast.makeText(this, "Enter SMS Message", Toast.LENGTH_SHORT).show();
                return requiredEmpty;
            }
        }
        // Reaching here means no inner check matched: for example, a name with no date, no range
        // and no contact passes.
        requiredEmpty = false;
        return requiredEmpty;
    }

    /**
     * Returns true when the schedule is rejected and false when it is acceptable. With neither a
     * date nor weekly repeat, no branch runs and true is returned without a toast.
     */
    private boolean verifyTime() {
        boolean timeInvalid = true;


        Calendar myCal = Calendar.getInstance();
        int currentYear = myCal.get(Calendar.YEAR);
        int currentMonth = myCal.get(Calendar.MONTH);
        int currentDay = myCal.get(Calendar.DAY_OF_MONTH);
        int currentHour = myCal.get(Calendar.HOUR_OF_DAY);
        int currentMinute = myCal.get(Calendar.MINUTE);
        if(!txtTaskDate.getText().toString().equalsIgnoreCase(""))
        {
            //if the task is due this year, today or later
            if (sYear==currentYear && (sMonth>currentMonth || sMonth==currentMonth && sDayOfMonth>=currentDay)) {
                //if the task has a time range
                if (cboxRange.isChecked()) {
                    // Both branches below apply the same rule: the start must be strictly before
                    // the end. 09:30–09:15 and 09:30–09:30 are rejected, and 09:30–10:00 passes. A
                    // range on today is not compared with the current time.
                    if(sDayOfMonth==currentDay) {
                        //if the hour start is less than hour end
                        if (sHourStart < sHourEnd) {
                            //do nothing
                            timeInvalid = false;
                        } else if (sHourStart == sHourEnd) {
                            if (sMinuteStart < sMinuteEnd) {
                                //do nothing;
                                timeInvalid = false;
                            } else {
                                Toast.makeText(getApplicationContext(), "Please Specify Correct Time Range", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(getApplicationContext(), "Please Specify Correct Time Range", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else{
                        //if the hour start is less than hour end
                        if (sHourStart < sHourEnd) {
                            //do nothing
                            timeInvalid = false;
                        } else if (sHourStart == sHourEnd) {
                            if (sMinuteStart < sMinuteEnd) {
                                //do nothing;
                                timeInvalid = false;
                            } else {
                                Toast.makeText(getApplicationContext(), "Please Specify Correct Time Range", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(getApplicationContext(), "Please Specify Correct Time Range", Toast.LENGTH_SHORT).show();
                        }

                    }
                } else {
                    // With no range and a date of today, the start must be later than now. At
                    // 14:20, 14:25 and 15:00 pass, while 14:20 and 13:59 are rejected. Any later
                    // day this year passes without a time check.
                    if(sMonth==currentMonth && sDayOfMonth==currentDay) {
                        //if hour start is equal to current hour but more than current minute
                        if (sHourStart == currentHour && sMinuteStart > currentMinute) {
                            //do nothing
                            timeInvalid = false;
                        } else if (sHourStart > currentHour) {
                            if (sMinuteStart <= currentMinute || sMinuteStart >= currentMinute) {
                                //do nothing
                                timeInvalid = false;
                            } else {
                                Toast.makeText(getApplicationContext(), "Please Specify Correct Date and Time", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Please Specify Correct Date and Time", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else{
                        timeInvalid = false;
                    }
                }
            } else if (sYear>currentYear) {
                if ((sMonth <= currentMonth || sMonth >= currentMonth) && (sDayOfMonth <= currentDay || sDayOfMonth >= currentDay)) {
                    if (cboxRange.isChecked()) {
                        //if the hour start is less than hour end
                        if (sHourStart < sHourEnd) {
                            //do nothing
                            timeInvalid = false;
                        } else if (sHourStart == sHourEnd) {
                            if (sMinuteStart < sMinuteEnd) {
                                //do nothing;
                                timeInvalid = false;
                            } else {
                                Toast.makeText(getApplicationContext(), "Please Specify Correct Time Range", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(getApplicationContext(), "Please Specify Correct Time Range", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        timeInvalid = false;
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Please Specify Correct Date and Time", Toast.LENGTH_SHORT).show();
                }
            } else{
                // An earlier year, or an earlier month or day this year, is rejected here.
                Toast.makeText(getApplicationContext(), "Please Specify Correct Date and Time", Toast.LENGTH_SHORT).show();
            }
        }else if(cboxTaskRepeatWeekly.isChecked()){
            if(!tglTaskMon.isChecked() && !tglTaskTue.isChecked()
                    && !tglTaskWed.isChecked()&& !tglTaskThu.isChecked()
                    && !tglTaskFri.isChecked()&& !tglTaskSat.isChecked()
                    && !tglTaskSun.isChecked()){
                Toast.makeText(this,"Please Specify A Day",Toast.LENGTH_SHORT).show();
            } else if(cboxRange.isChecked()){
                // && binds tighter than ||, so this reads as an earlier hour, or the same hour
                // with an earlier minute. 10:45–11:00 passes and 11:00–11:00 fails, as do two
                // cleared times, which both read 0:00.
                if(sHourStart < sHourEnd || sHourStart == sHourEnd && sMinuteStart < sMinuteEnd){

                    timeInvalid = false;

                }else
                    Toast.makeText(getApplicationContext(), "Please Specify Correct Time Range", Toast.LENGTH_SHORT).show();

            } else if(txtStartTime.getText().toString().equals("")){
                Toast.makeText(this,"Please Specify Time",Toast.LENGTH_SHORT).show();
            }else{
                timeInvalid = false;
            }

        }

        return timeInvalid;
    }

    /**
     * Handles the contact picker launched by selectContact with request code 1. It reads the
     * contact's id and phone flag, queries the phone table by that id for the first number, and
     * stores the number and display name.
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (reqCode) {
                case 1:
                    Uri contactData = data.getData();
                    Cursor c = getContentResolver().query(contactData, null, null, null, null);
                    // An empty result skips everything, and the cursor is still closed below.
                    if (c.moveToFirst()) {

                        String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                        String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                        // A contact without a phone number leaves the form unchanged, still
                        // showing "Set Contact".
                        if (hasPhone.equalsIgnoreCase("1")) {
                            Cursor phones = getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                            phones.moveToFirst();
                            String cNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            phones.close();
                            String cName = c.getString(c.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));


                            tvContact.setText(cName);

                            // Written straight into the model because updateTaskDetails never
                            // copies contact number or name, so these survive the later save.
                            taskDetails.taskSMSNum = cNumber;
                            taskDetails.taskSMSName = cName;
                            tvContact.setText(cName);
                            imgContact.setImageResource(R.drawable.ic_clear_black_18dp);
                            txtTaskSms.setVisibility(View.VISIBLE);


                        }
                    }
                    c.close();
                    break;
            }
        }
    }


    /**
     * Clearing the date also clears both times, hides the time controls and shows the weekly
     * checkbox again, which onDateSet had hidden.
     */
    private void clearValues(String imgTag) {
        switch (imgTag) {
            case "imgRemoveTime1":
                txtStartTime.setText("");
                removeTime(imgTag);
                break;
            case "imgRemoveTime2":
                txtEndTime.setText("");
                removeTime(imgTag);
                break;
            case "imgRemoveDate":
                txtTaskDate.setText("");
                txtStartTime.setText("");
                txtEndTime.setText("");
                tvTimeText.setVisibility(View.GONE);
                cboxRange.setVisibility(View.GONE);
                lnrTime.setVisibility(View.GONE);
                cboxTaskRepeatWeekly.setVisibility(View.VISIBLE);
                removeTime(imgTag);
        }
    }

    /**
     * Resets the picker state to match the cleared text. Removing the start also drops the end,
     * while removing only the end keeps the start.
     */
    private void removeTime(String imgTag) {
        switch (imgTag) {
            case "imgRemoveTime1":
                sHourStart = 0;
                sHourEnd = 0;
                sMinuteStart = 0;
                sMinuteEnd = 0;
                taskTimeStart = null;
                taskTimeEnd = null;
                break;
            case "imgRemoveTime2":
                sHourEnd = 0;
                sMinuteEnd = 0;
                taskTimeEnd = null;
                break;
            case "imgRemoveDate":
                sYear = 0;
                sMonth = 0;
                sDayOfMonth = 0;
                // The model's date text is cleared at once, and updateTaskDetails also writes ""
                // while the date box is empty.
                taskDetails.taskDate="";
                sHourStart = 0;
                sHourEnd = 0;
                sMinuteStart = 0;
                sMinuteEnd = 0;
                taskTimeStart = null;
                taskTimeEnd = null;
        }
    }
    /**
     * Opens the picker only while the label reads "Set Contact" and the icon tag is "contact1". In
     * any other state, a tap removes the contact and resets the SMS fields in taskDetails.
     */
    public void selectContact(View view)
    {
        String imgContactTag = imgContact.getTag().toString();
        if (tvContact.getText().toString().equalsIgnoreCase("Set Contact") && imgContactTag.equals("contact1")) {

            Intent intentContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intentContact, 1);
            if(!tvContact.getText().toString().equalsIgnoreCase("Set Contact"))
            {
                imgContact.setTag("remove");
            }

        } else{
            // After a contact is picked the label shows its name, so the next tap lands here and
            // removes it, restoring the tag that reopens the picker.
            tvContact.setText("Set Contact");
            imgContact.setImageResource(R.drawable.ic_account_circle_black_18dp);
            txtTaskSms.setVisibility(View.GONE);
            imgContact.setTag("contact1");
            taskDetails.taskSMSName = "";
            taskDetails.taskSMSNum = "0";
            taskDetails.taskSMS = "";
            taskDetails.isSMS = false;


        }
    }

    /**
     * Opens on today when no date is chosen, otherwise on the picked date. Joda months run from 1
     * and the picker's from 0, hence the -1: Joda month 3 opens picker month 2.
     */
    public void setDate(View view){

        FragmentManager fm = getSupportFragmentManager();
        DateTime now = DateTime.now();
        CalendarDatePickerDialog datePickerDialog;
        if (txtTaskDate.getText().toString().equals("")) {
           datePickerDialog = CalendarDatePickerDialog.newInstance(this, now.getYear(), now.getMonthOfYear()-1, now.getDayOfMonth());
        }else{
            datePickerDialog = CalendarDatePickerDialog.newInstance(this, sYear , sMonth, sDayOfMonth);
        }
        datePickerDialog.show(fm, "Task Picker");

    }
    /**
     * The "Start_Time" tag is what onTimeSet uses to send the result into the start fields. The
     * clock follows the device's 24-hour setting.
     */
    public void setStartTime(View view)
    {
        FragmentManager fm = getSupportFragmentManager();
        DateTime now = DateTime.now();
        RadialTimePickerDialog timePickerDialog;
        if (txtStartTime.getText().toString().equals("")) {
            timePickerDialog = RadialTimePickerDialog.newInstance(this, now.getHourOfDay(), now.getMinuteOfHour(), DateFormat.is24HourFormat(this));
        }else{
            timePickerDialog = RadialTimePickerDialog.newInstance(this, sHourStart , sMinuteStart, DateFormat.is24HourFormat(this));
        }
        timePickerDialog.show(fm, "Start_Time");
    }
    /**
     * Opens on the current time if no end time is set, otherwise on the stored end values; its tag
     * routes the result to the end branch of onTimeSet.
     */
    public void setEndTime(View view)
    {
        FragmentManager fm = getSupportFragmentManager();
        DateTime now = DateTime.now();
        RadialTimePickerDialog timePickerDialog;
        if (txtEndTime.getText().toString().equals("")) {
            timePickerDialog = RadialTimePickerDialog.newInstance(this, now.getHourOfDay(), now.getMinuteOfHour(), DateFormat.is24HourFormat(this));
        }else{
            timePickerDialog = RadialTimePickerDialog.newInstance(this, sHourEnd , sMinuteEnd, DateFormat.is24HourFormat(this));
        }
        timePickerDialog.show(fm, "End_Time");
    }
    /**
     * Same sequence as the tvComplete handler but without its already-complete check, so it always
     * rewrites the row and returns RESULT_OK.
     */
    public void markComplete(View view)
    {


        // Like the tvComplete handler, start and end alarms are cancelled.
        TaskManagerHelper.cancelTasks(this);
        TaskManagerHelper.cancelEndTasks(this);
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.cancel((int) taskID);
        mNotifyMgr.cancel((int) taskID+1000);
        TaskModel myTask = dbHelper.getTask(taskID);
        myTask.isComplete = true;
        dbHelper.updateTask(myTask);
        TaskManagerHelper.setTasks(this);

        setResult(RESULT_OK);
        finish();
    }

    /**
     * Stores the zero-based month as given, formats the text through myCalendar, shows the time
     * controls and hides the weekly checkbox, so a date and weekly repeat cannot both be chosen
     * here.
     */
    @Override
    public void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        sYear = year;
        sMonth = monthOfYear;
        sDayOfMonth = dayOfMonth;
        myCalendar.set(Calendar.YEAR,year);
         myCalendar.set(Calendar.MONTH, monthOfYear);
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        txtTaskDate.setText(dateFormat.format(myCalendar.getTime()));
        tvTimeText.setVisibility(View.VISIBLE);
        cboxRange.setVisibility(View.VISIBLE);
        lnrTime.setVisibility(View.VISIBLE);
        cboxTaskRepeatWeekly.setVisibility(View.GONE);
    }

    @Override
    public void onTimeSet(RadialTimePickerDialog dialog, int hourOfDay, int minute) {
        // Dialogs tagged "Start_Time" fill the start fields, and every other tag fills the end
        // fields.
        if(dialog.getTag() == "Start_Time") {
            sHourStart = hourOfDay;
            sMinuteStart = minute;
            // Hour and minute go into myCalendar only so timeFormat can render them; the stored
            // date fields of the calendar are left as they are.
            myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            myCalendar.set(Calendar.MINUTE, minute);
            taskTimeStart = timeFormat.format(myCalendar.getTime());
            txtStartTime.setText(taskTimeStart);
        }else{
            sHourEnd = hourOfDay;
            sMinuteEnd = minute;
            myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            myCalendar.set(Calendar.MINUTE, minute);
            taskTimeEnd = timeFormat.format(myCalendar.getTime());
            txtEndTime.setText(taskTimeEnd);
        }
    }
    /**
     * Both tooltip dialogs cannot be cancelled by back or outside taps and close only through
     * their "Okay" button.
     */
    public void showDueDateToolTip(View v)
    {
        View view = LayoutInflater.from(this).inflate(R.layout.tooltip_duedatetask,null);
        AlertDialog.Builder tooltip = new AlertDialog.Builder(this);
        tooltip.setView(view);
        tooltip.setCancelable(false).setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog tooltipDialog = tooltip.create();;
        tooltipDialog.show();
    }
    public void showNotifyToolTip(View v)
    {
        View view = LayoutInflater.from(this).inflate(R.layout.tooltip_notifytask,null);
        AlertDialog.Builder tooltip = new AlertDialog.Builder(this);
        tooltip.setView(view);
        tooltip.setCancelable(false).setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog tooltipDialog = tooltip.create();;
        tooltipDialog.show();
    }
}
