/*
 * Lets the user create a school subject or edit a saved one, and attach time slots to it that each
 * fall on a single weekday, all stored through ClockWiseDBHelper. onCreate reads the id extra: -1
 * opens an empty entry form, and any other id loads that subject and its schedules into a summary
 * view with a list. Both radial time pickers report to onTimeSet, which keeps the start 10 minutes
 * before the picked time. addSubjDay runs verifyTime, checks for overlap with schedules on the
 * chosen day, then calls addSched, which inserts the subject if needed and a schedule row linked
 * to the subject id found by name. Done writes back the name and description, moves schedules and
 * works to a new name, and cancels then resets the schedule alarms.
 */
package com.torvonor.clockwise.SchoolScheduler;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.torvonor.clockwise.Database.ClockWiseDBHelper;
import com.torvonor.clockwise.R;
import com.torvonor.clockwise.SchoolScheduler.SchoolWorks.SchWorkManagerHelper;
import com.torvonor.clockwise.SchoolScheduler.SchoolWorks.SchWorkModel;
import com.torvonor.clockwise.SchoolScheduler.SchoolWorks.SchoolViewWorks;
import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Serves as its own OnTimeSetListener, so both the start and the end picker land in onTimeSet,
 * which tells them apart by the fragment tag passed to show.
 */
public class addSubject extends AppCompatActivity implements RadialTimePickerDialog.OnTimeSetListener{
    Calendar myCalendar;
    SimpleDateFormat timeFormat;
    /**
     * Picked start and end times as shown in the text fields, formatted by timeFormat. They are
     * saved with the schedule and set to null when the matching time is removed.
     */
    String subjTimeStart, subjTimeEnd;
    EditText txtSubjStart, txtSubjEnd, txtSubjName, txtSubjDesc;
    ToggleButton tglSubjMon, tglSubjTue, tglSubjWed, tglSubjThu, tglSubjFri, tglSubjSat;
    TextView tvSubjName, tvSubjDesc, tvSubjEdit, tvSubjSchedText, tvAddSubjDay;
    ImageView imgSubjRemoveTime1, imgSubjRemoveTime2;
    RelativeLayout rlSubjectOptions;
    private SchoolSchedRecAdapter schoolschedadapter;
    KeyListener keyListener;
    /**
     * The start hour and minute hold the picked start minus 10 minutes, so 8:00 is stored as 7 and
     * 50; the end values hold the picked end unchanged. dayOfSubj is 1 to 6 for Monday to
     * Saturday, -1 after a day is unchecked, and 0 before any day is picked.
     */
    int sHourStart, sHourEnd, sMinuteStart, sMinuteEnd, dayOfSubj;
    /**
     * One model serves as both the subject row and each schedule row: addSched fills its time and
     * day fields before insertSubjSched, and updateSubject is given the same object.
     */
    private SchoolModel subjDetails;
    /**
     * Id of the subject row last found by name in addSched; it keeps its earlier value when the
     * lookup returns nothing.
     */
    long subjectIDforSched;
    private ClockWiseDBHelper dbHelper;
    /**
     * Result of the latest verifyTime call, which sets it on every path; addSubjDay reads it right
     * after.
     */
    Boolean timeVerified;
    /**
     * Id from the launching intent; -1 marks a new subject, and Done writes back only when it is
     * above 0.
     */
    long subjID;
    CardView cardEnterSubj, cardEnterTime, cardShowSubj;
    RelativeLayout subjTimeListLayout;
    RecyclerView rvSubjTimeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_subject);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Add Subject");

        dbHelper = new ClockWiseDBHelper(this);
        subjDetails = new SchoolModel();
        // The launching intent needs an extras bundle, since getExtras() is dereferenced directly;
        // its "id" long picks the mode chosen below.
        subjID = getIntent().getExtras().getLong("id");
        // Times are always shown in 12-hour form with AM or PM, even when the pickers follow a
        // 24-hour device setting.
        timeFormat = new SimpleDateFormat("hh:mm a");
        myCalendar = Calendar.getInstance();

        txtSubjName = (EditText) findViewById(R.id.txtSubjName);
        txtSubjDesc = (EditText) findViewById(R.id.txtSubjDesc);
        txtSubjStart = (EditText) findViewById(R.id.txtSubjStart);
        txtSubjEnd = (EditText) findViewById(R.id.txtSubjEnd);
        // Keeps the name field's original key listener. addSubjDay sets the listener to null,
        // which stops typing in the name once a slot is being added for it.
        keyListener = txtSubjName.getKeyListener();
        tvSubjName = (TextView) findViewById(R.id.tvSubjName);
        tvSubjDesc = (TextView) findViewById(R.id.tvSubjDesc);
        tvAddSubjDay = (TextView) findViewById(R.id.tvAddSubjDay);
        tvSubjEdit = (TextView) findViewById(R.id.tvSubjEdit);
        tvSubjSchedText = (TextView) findViewById(R.id.tvSubjSchedText);
        tglSubjMon = (ToggleButton) findViewById(R.id.tglSubjMon);
        tglSubjTue = (ToggleButton) findViewById(R.id.tglSubjTue);
        tglSubjWed = (ToggleButton) findViewById(R.id.tglSubjWed);
        tglSubjThu = (ToggleButton) findViewById(R.id.tglSubjThu);
        tglSubjFri = (ToggleButton) findViewById(R.id.tglSubjFri);
        tglSubjSat = (ToggleButton) findViewById(R.id.tglSubjSat);
        imgSubjRemoveTime1 = (ImageView) findViewById(R.id.imgSubjRemoveTime1);
        imgSubjRemoveTime2 = (ImageView) findViewById(R.id.imgSubjRemoveTime2);
        cardEnterSubj = (CardView) findViewById(R.id.cardEnterSubj);
        cardEnterTime = (CardView) findViewById(R.id.cardEnterTime);
        cardShowSubj = (CardView) findViewById(R.id.cardShowSubj);
        subjTimeListLayout = (RelativeLayout) findViewById(R.id.subjTimeListLayout);
        rlSubjectOptions = (RelativeLayout) findViewById(R.id.rlSubjectOptions);

        imgSubjRemoveTime1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set just before it is read, so clearValues always gets the start case
                // here; the second listener does the same for the end field.
                imgSubjRemoveTime1.setTag("imgSubjRemoveTime1");
                String imgTag = (String) imgSubjRemoveTime1.getTag();
                clearValues(imgTag);
            }
        });

        imgSubjRemoveTime2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgSubjRemoveTime2.setTag("imgSubjRemoveTime2");
                String imgTag = (String) imgSubjRemoveTime2.getTag();
                clearValues(imgTag);
            }
        });

        if (subjID == -1) {
            subjDetails = new SchoolModel();
        } else {
            // subjDetails becomes the stored subject, so addSched's name comparison and later
            // write-backs work against the saved name.
            subjDetails = dbHelper.getSubject(subjID);

            rvSubjTimeList = (RecyclerView) findViewById(R.id.subjTimeList);
            // Schedules are fetched by subject name, not id, so the list shows every schedule row
            // that carries this name.
            schoolschedadapter = new SchoolSchedRecAdapter(this, dbHelper.getSubjSched(subjDetails.subjName));
            schoolschedadapter.setmSchoolSched(dbHelper.getSubjSched(subjDetails.subjName));
            rvSubjTimeList.setAdapter(schoolschedadapter);
            rvSubjTimeList.setLayoutManager(new LinearLayoutManager(this));

            // Edit mode opens in summary form; the entry cards stay hidden until showEditSubj
            // swaps them back.
            cardEnterSubj.setVisibility(View.GONE);
            cardEnterTime.setVisibility(View.GONE);
            cardShowSubj.setVisibility(View.VISIBLE);
            tvSubjEdit.setVisibility(View.VISIBLE);
            subjTimeListLayout.setVisibility(View.VISIBLE);
            rlSubjectOptions.setVisibility(View.VISIBLE);

            tvSubjEdit.setVisibility(View.VISIBLE);
            txtSubjName.setText(subjDetails.subjName);
            tvSubjName.setText(subjDetails.subjName);
            txtSubjDesc.setText(subjDetails.subjDesc);
            // The description label is made visible only for a non-empty description; otherwise it
            // keeps the visibility set in the layout.
            if (!subjDetails.subjDesc.equalsIgnoreCase("")) {
                tvSubjDesc.setText(subjDetails.subjDesc);
                tvSubjDesc.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.alarmmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Up just finishes. It skips the write-back and alarm rebuild below and leaves the
            // result at the default RESULT_CANCELED, while slots already added through addSched
            // stay stored.
            case android.R.id.home:
                finish();
                break;
            case R.id.action_done:
                // Only a saved subject (id above 0) has its name and description written back on
                // Done, and its schedules and works follow a new name. Alarms are rebuilt in either
                // case.
                if (subjID > 0) {
                    // The summary keeps the name the subject was opened with, which an added
                    // schedule may already have replaced in subjDetails.
                    String oldName = tvSubjName.getText().toString();
                    updateSubjDetails();
                    dbHelper.updateSubject(subjDetails);
                    // Schedules and works are linked by name, so they take the new name too.
                    List<SchoolModel> scheds = dbHelper.getSubjSched(oldName);
                    if (scheds != null) {
                        for (SchoolModel sched : scheds) {
                            sched.subjName = subjDetails.subjName;
                            dbHelper.updateSubjSched(sched.id, sched);
                        }
                    }
                    List<SchWorkModel> works = dbHelper.getSchWorks();
                    if (works != null) {
                        for (SchWorkModel work : works) {
                            if (oldName.equals(work.schWSubjName)) {
                                work.schWSubjName = subjDetails.subjName;
                                dbHelper.updateSchWork(work);
                            }
                        }
                    }
                }
                // All schedule alarms are cancelled and then set again after the edits above; the
                // same cancel-then-set pair follows adding or deleting a schedule.
                SchoolSchedManagerHelper.cancelSchSched(this);
                SchoolSchedManagerHelper.setSchSched(this);
                setResult(RESULT_OK);
                finish();
                Log.i("Add Subject", "Pasok sa Done");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies only the name and description from the fields; the times and days on subjDetails are
     * left as they are.
     */
    private void updateSubjDetails() {
        subjDetails.subjName = txtSubjName.getText().toString();
        subjDetails.subjDesc = txtSubjDesc.getText().toString();
    }


    /**
     * Handler for adding one time slot. It goes on only if verifyTime passes and the name is
     * non-empty, then refuses the slot with a toast when it overlaps a schedule on the same day,
     * and otherwise calls addSched.
     */
    public void addSubjDay(View view) {
        String subjName = txtSubjName.getText().toString();

        verifyTime();
        Log.i("Time Verified", "" + timeVerified);
        //KUNG NATAPOS MAG CHECK IF AVAILABLE
        if (timeVerified) {
            if (!subjName.equals(""))
            {

                // With the key listener removed, the name field takes no more typing, so slots
                // keep being added under the same name.
                txtSubjName.setKeyListener(null);
                // Only schedules on the one chosen day are checked, so the same time on another
                // weekday never conflicts. A null list means that day has no schedules, and the
                // slot is added directly.
                List<SchoolModel> schoolsubjsched = dbHelper.getSubjsSched(dayOfSubj);
                dbHelper.getSubjects();
                int schedAcquired = 0;

                // Adds back the 10 minutes taken off in onTimeSet to recover the picked start: a
                // stored 7:50 becomes 8:00, and a stored 9:15 becomes 9:25.
                int hourStart = sHourStart;
                int minuteStart;
                if (sMinuteStart == 50) {
                    hourStart = hourStart + 1;
                    minuteStart = 0;
                } else {
                    minuteStart = sMinuteStart + 10;
                }
                Log.i("hour Start", hourStart + " minute start " + minuteStart);
                if (schoolsubjsched != null) {
                    for (SchoolModel subjsched : schoolsubjsched) {
                        Log.i("May nakita", "Yehey! "+subjsched);
                        // Counts as a conflict when the picked start is before an existing
                        // schedule's end and the end is after its start (stored 10 minutes early)
                        // on that day. With an existing 9:00-10:00, a 9:30 start conflicts, while
                        // a class from 10:00 or one ending by 9:00 does not. The loop stops at the
                        // first conflict.
                        if (hourStart <= subjsched.timeHourSubjEnd
                                && (hourStart != subjsched.timeHourSubjEnd || minuteStart < subjsched.timeMinuteSubjEnd)
                                && sHourEnd * 60 + sMinuteEnd > subjsched.timeHourSubjStart * 60 + subjsched.timeMinuteSubjStart + 10)
                        {
                            Log.i("May nakita", subjsched.timeHourSubjEnd +" " + subjsched.timeMinuteSubjEnd);
                            schedAcquired = schedAcquired + 1;
                            break;
                        }
                        else
                        {
                            schedAcquired = 0;
                        }
                    }
                    Log.i("Sched", "" + schedAcquired);
                    // A single conflict is enough to refuse the slot; nothing is written in that
                    // case.
                    if (schedAcquired >= 1)
                        Toast.makeText(this, "Schedule Already Acquired", Toast.LENGTH_SHORT).show();
                    else
                        addSched();
                }
                else
                {
                    Log.i("Wala nakita", "Yehey!");
                    addSched();
                }
            }
            else
            {
                Toast.makeText(this, "Please Enter Subject Name", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Writes the current name, times and day toggles over subjDetails and updates the schedule row
     * with the given id. It then empties both time fields and unchecks every day toggle, leaving
     * their enabled state unchanged. Unlike addSched, it does not copy dayOfSubj.
     */
    private void updateSched(long id) {
        subjDetails.subjName = txtSubjName.getText().toString();
        subjDetails.timeHourSubjStart = sHourStart;
        subjDetails.timeMinuteSubjStart = sMinuteStart;
        subjDetails.timeHourSubjEnd = sHourEnd;
        subjDetails.timeMinuteSubjEnd = sMinuteEnd;
        subjDetails.subjStartTime = subjTimeStart;
        subjDetails.subjEndTime = subjTimeEnd;
        subjDetails.setSubjDay(1, tglSubjMon.isChecked());
        subjDetails.setSubjDay(2, tglSubjTue.isChecked());
        subjDetails.setSubjDay(3, tglSubjWed.isChecked());
        subjDetails.setSubjDay(4, tglSubjThu.isChecked());
        subjDetails.setSubjDay(5, tglSubjFri.isChecked());
        subjDetails.setSubjDay(6, tglSubjSat.isChecked());

        Log.i("UPDATE SCHED", "ID: " + id);

        dbHelper.updateSubjSched(id, subjDetails);

        txtSubjStart.setText("");
        txtSubjEnd.setText("");
        tglSubjMon.setChecked(false);
        tglSubjTue.setChecked(false);
        tglSubjWed.setChecked(false);
        tglSubjThu.setChecked(false);
        tglSubjFri.setChecked(false);
        tglSubjSat.setChecked(false);
        Toast.makeText(this, "Schedule Updated", Toast.LENGTH_SHORT).show();
    }

    /**
     * For a new subject (subjID -1), the subject row is inserted only if no schedule exists yet
     * under that name. The schedule row is then linked to the id found by name. For an existing
     * subject, a changed name first deletes every schedule under the old name, and the subject row
     * takes the name before it is looked up.
     */
    private void addSched() {
        String subjName = txtSubjName.getText().toString();
        if (subjID == -1) {
            List<SchoolModel> schoolsubjsched = dbHelper.getSubjSched(subjName);

            // A null list means no schedule carries this name yet, so the subject row is inserted
            // first. Otherwise the existing subject is reused and only a new schedule row is
            // added.
            if (schoolsubjsched == null) {
                // requiredFields returns true to stop here: the name is empty, or it belongs to
                // another saved subject. Each case shows its own toast.
                if (requiredFields()) {
                    return;
                }
                updateSubjDetails();
                dbHelper.insertSubject(subjDetails);
            }


            /** Get last inserted Subject ID from schedule to pass on sched */

            subjDetails.subjName = txtSubjName.getText().toString();
            subjDetails.timeHourSubjStart = sHourStart;
            subjDetails.timeMinuteSubjStart = sMinuteStart;
            subjDetails.timeHourSubjEnd = sHourEnd;
            subjDetails.timeMinuteSubjEnd = sMinuteEnd;
            subjDetails.subjStartTime = subjTimeStart;
            subjDetails.subjEndTime = subjTimeEnd;
            subjDetails.dayOfSubj = dayOfSubj;
            // The subject is looked up by name. When several rows match, the last one in the list
            // supplies the id.
            schoolsubjsched = dbHelper.getSubjectForID(subjName);
            if (schoolsubjsched != null) {
                for (SchoolModel subjs : schoolsubjsched) {
                    subjectIDforSched = subjs.id;
                }
            }
            subjDetails.subjectIDforSched = subjectIDforSched;
            Log.i("SubjectID", subjectIDforSched + "");
            subjDetails.setSubjDay(1, tglSubjMon.isChecked());
            subjDetails.setSubjDay(2, tglSubjTue.isChecked());
            subjDetails.setSubjDay(3, tglSubjWed.isChecked());
            subjDetails.setSubjDay(4, tglSubjThu.isChecked());
            subjDetails.setSubjDay(5, tglSubjFri.isChecked());
            subjDetails.setSubjDay(6, tglSubjSat.isChecked());
            dbHelper.insertSubjSched(subjDetails);
            txtSubjStart.setText("");
            txtSubjEnd.setText("");
            // Re-enables and unchecks all six day toggles, so the next slot needs a fresh day
            // choice.
            enableToggles("enableAll");
            Toast.makeText(this, "Schedule Added", Toast.LENGTH_SHORT).show();

            SchoolSchedManagerHelper.cancelSchSched(this);
            SchoolSchedManagerHelper.setSchSched(this);
        } else {
            // The comparison ignores case, so a change of capitals alone takes the else branch:
            // the subject row gets the new spelling and its earlier schedules stay.
            if (!subjDetails.subjName.equalsIgnoreCase(txtSubjName.getText().toString())) {
                // Every schedule stored under the old name is deleted before the new name is
                // checked.
                dbHelper.deleteSubjSched(subjDetails.subjName);
                List<SchoolModel> schoolsubjsched = dbHelper.getSubjSched(subjName);

                // If schedules already exist under the new name, nothing more happens: the subject
                // is not renamed, no slot is added and no toast appears.
                if (schoolsubjsched == null) {
                    subjDetails.subjName = txtSubjName.getText().toString();
                    dbHelper.updateSubject(subjDetails);
                    subjDetails.timeHourSubjStart = sHourStart;
                    subjDetails.timeMinuteSubjStart = sMinuteStart;
                    subjDetails.timeHourSubjEnd = sHourEnd;
                    subjDetails.timeMinuteSubjEnd = sMinuteEnd;
                    subjDetails.subjStartTime = subjTimeStart;
                    subjDetails.subjEndTime = subjTimeEnd;
                    subjDetails.dayOfSubj = dayOfSubj;

                    List<SchoolModel> schoolSubj = dbHelper.getSubjectForID(subjName);
                    if (schoolSubj != null) {
                        for (SchoolModel subjs : schoolSubj) {
                            subjectIDforSched = subjs.id;
                        }
                    }

                    subjDetails.subjectIDforSched = subjectIDforSched;

                    Log.i("SubjectID", subjectIDforSched + "");
                    subjDetails.setSubjDay(1, tglSubjMon.isChecked());
                    subjDetails.setSubjDay(2, tglSubjTue.isChecked());
                    subjDetails.setSubjDay(3, tglSubjWed.isChecked());
                    subjDetails.setSubjDay(4, tglSubjThu.isChecked());
                    subjDetails.setSubjDay(5, tglSubjFri.isChecked());
                    subjDetails.setSubjDay(6, tglSubjSat.isChecked());
                    dbHelper.insertSubjSched(subjDetails);

                    txtSubjStart.setText("");
                    txtSubjEnd.setText("");
                    tglSubjMon.setChecked(false);
                    tglSubjTue.setChecked(false);
                    tglSubjWed.setChecked(false);
                    tglSubjThu.setChecked(false);
                    tglSubjFri.setChecked(false);
                    tglSubjSat.setChecked(false);
                    Toast.makeText(this, "Previous Schedules Deleted, New Schedule Added", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                subjDetails.subjName = txtSubjName.getText().toString();
                dbHelper.updateSubject(subjDetails);
                subjDetails.timeHourSubjStart = sHourStart;
                subjDetails.timeMinuteSubjStart = sMinuteStart;
                subjDetails.timeHourSubjEnd = sHourEnd;
                subjDetails.timeMinuteSubjEnd = sMinuteEnd;
                subjDetails.subjStartTime = subjTimeStart;
                subjDetails.subjEndTime = subjTimeEnd;
                subjDetails.dayOfSubj = dayOfSubj;
                List<SchoolModel> schoolSubj = dbHelper.getSubjectForID(subjName);
                if (schoolSubj != null) {
                    for (SchoolModel subjs : schoolSubj) {
                        subjectIDforSched = subjs.id;
                    }
                }
                subjDetails.subjectIDforSched = subjectIDforSched;
                Log.i("SubjectID", subjectIDforSched + "");
                subjDetails.setSubjDay(1, tglSubjMon.isChecked());
                subjDetails.setSubjDay(2, tglSubjTue.isChecked());
                subjDetails.setSubjDay(3, tglSubjWed.isChecked());
                subjDetails.setSubjDay(4, tglSubjThu.isChecked());
                subjDetails.setSubjDay(5, tglSubjFri.isChecked());
                subjDetails.setSubjDay(6, tglSubjSat.isChecked());
                dbHelper.insertSubjSched(subjDetails);
                txtSubjStart.setText("");
                txtSubjEnd.setText("");
                tglSubjMon.setChecked(false);
                tglSubjTue.setChecked(false);
                tglSubjWed.setChecked(false);
                tglSubjThu.setChecked(false);
                tglSubjFri.setChecked(false);
                tglSubjSat.setChecked(false);
                Toast.makeText(this, "Schedule Added", Toast.LENGTH_SHORT).show();

                SchoolSchedManagerHelper.cancelSchSched(this);
                SchoolSchedManagerHelper.setSchSched(this);
            }
        }
    }

    /**
     * Returns true when the caller must stop: the name is empty, or a saved subject with a
     * different id has the same name, ignoring case. Returns false only for a non-empty name that
     * no other subject uses.
     */
    private boolean requiredFields() {
        boolean flag = true;
        String subjName = txtSubjName.getText().toString();
        if (!subjName.equalsIgnoreCase("")) {
            ClockWiseDBHelper dbHelper = new ClockWiseDBHelper(this);
            List<SchoolModel> schoolSubj = dbHelper.getSubjects();

            if (schoolSubj != null) {
                for (SchoolModel subjs : schoolSubj) {
                    if (subjs.subjName.equalsIgnoreCase(subjName) && subjs.id != subjID) {
                        Toast.makeText(this, "Subject Is Already Saved. Change Subject Name", Toast.LENGTH_SHORT).show();
                        return flag;
                    }
                }
            }
            flag = false;
        } else {
            Toast.makeText(this, "Enter Subject Name", Toast.LENGTH_SHORT).show();
        }
        return flag;
    }


    /**
     * Sets timeVerified by checking, in order, that both time fields are filled, the span is long
     * enough, at least one day toggle is checked, and the start hour is outside -1 to 5. The first
     * check that fails shows its toast. Both calendars are today with only the hour and minute
     * replaced, so minLength is the gap in milliseconds from the stored start to the end.
     */
    private void verifyTime() {
        Calendar startminLengthCal = Calendar.getInstance();
        Calendar endminLengthCal = Calendar.getInstance();
        startminLengthCal.set(Calendar.HOUR_OF_DAY, sHourStart);
        startminLengthCal.set(Calendar.MINUTE, sMinuteStart);
        endminLengthCal.set(Calendar.HOUR_OF_DAY, sHourEnd);
        endminLengthCal.set(Calendar.MINUTE, sMinuteEnd);
        long minLength = endminLengthCal.getTimeInMillis() - startminLengthCal.getTimeInMillis();
        // 40 minutes in milliseconds: 40 × 60 × 1000.
        long fortyMinMilis = 2400000;

        Log.i("Hour Start", sHourEnd + "");
        Log.i("Min Length", minLength + "");
        if (!txtSubjStart.getText().toString().equals("") && !txtSubjEnd.getText().toString().equals("")) {
            // Within one hour, the span must reach 40 minutes from the stored start; a later end
            // hour passes at any length. Picking 9:20 (stored 9:10) to 9:50 gives 40 minutes and
            // passes, while an end of 9:45 gives 35 minutes and fails.
            if ((sHourStart == sHourEnd && minLength >= fortyMinMilis) || sHourStart < sHourEnd) {
                if (tglSubjMon.isChecked() || tglSubjTue.isChecked() || tglSubjWed.isChecked() || tglSubjThu.isChecked() || tglSubjFri.isChecked() || tglSubjSat.isChecked()) {
                    // Refuses stored start hours -1 to 5. A picked 0:00 becomes hour -1 and a
                    // picked 6:00 becomes 5:50, so both are refused, while a picked 6:10 (stored
                    // 6:00) passes.
                    if (sHourStart >= -1 && sHourStart <= 5) {
                        Toast.makeText(this, "Invalid Time, Too Early For A Class", Toast.LENGTH_SHORT).show();
                        timeVerified = false;
                    } else {
                        timeVerified = true;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Specify A Valid Subject Schedule", Toast.LENGTH_SHORT).show();
                    timeVerified = false;
                }
            } else {
                Toast.makeText(getApplicationContext(), "Please Specify A Valid Subject Schedule", Toast.LENGTH_SHORT).show();
                timeVerified = false;
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please Specify Subject Schedule", Toast.LENGTH_SHORT).show();
            timeVerified = false;
        }
    }

    /**
     * Handler shared by the six day toggles, told apart by their view tags. Checking a day sets
     * dayOfSubj to 1 (Monday) through 6 (Saturday) and disables the other toggles, so one slot
     * covers one day. Unchecking sets -1 and frees all toggles. A tag not listed leaves dayOfSubj
     * as it was.
     */
    public void selectToggleDay(View view) {
        String tglTag = (String) view.getTag();
        switch (tglTag) {
            case "tglMon":
                if (tglSubjMon.isChecked()) {
                    dayOfSubj = 1;
                    enableToggles(tglTag);
                } else {
                    dayOfSubj = -1;
                    enableToggles("enableAll");
                }
                break;
            case "tglTue":
                if (tglSubjTue.isChecked()) {
                    dayOfSubj = 2;
                    enableToggles(tglTag);
                } else {
                    dayOfSubj = -1;
                    enableToggles("enableAll");
                }
                break;
            case "tglWed":
                if (tglSubjWed.isChecked()) {
                    dayOfSubj = 3;
                    enableToggles(tglTag);
                } else {
                    dayOfSubj = -1;
                    enableToggles("enableAll");
                }
                break;
            case "tglThu":
                if (tglSubjThu.isChecked()) {
                    dayOfSubj = 4;
                    enableToggles(tglTag);
                } else {
                    dayOfSubj = -1;
                    enableToggles("enableAll");
                }
                break;
            case "tglFri":

                if (tglSubjFri.isChecked()) {
                    dayOfSubj = 5;
                    enableToggles(tglTag);
                } else {
                    dayOfSubj = -1;
                    enableToggles("enableAll");
                }
                break;
            case "tglSat":
                if (tglSubjSat.isChecked()) {
                    dayOfSubj = 6;
                    enableToggles(tglTag);
                } else {
                    dayOfSubj = -1;
                    enableToggles("enableAll");
                }
                break;
        }

        Log.i("Day Of Subj", dayOfSubj + "");
    }


    /**
     * A day tag enables that toggle alone and disables the rest, without changing which are
     * checked. Any other string, such as "enableAll", enables all six and unchecks them.
     */
    private void enableToggles(String tglTag) {
        Log.i("tag", tglTag);

        switch (tglTag) {
            case "tglMon":
                tglSubjMon.setEnabled(true);
                tglSubjTue.setEnabled(false);
                tglSubjWed.setEnabled(false);
                tglSubjThu.setEnabled(false);
                tglSubjFri.setEnabled(false);
                tglSubjSat.setEnabled(false);
                break;
            case "tglTue":
                tglSubjMon.setEnabled(false);
                tglSubjTue.setEnabled(true);
                tglSubjWed.setEnabled(false);
                tglSubjThu.setEnabled(false);
                tglSubjFri.setEnabled(false);
                tglSubjSat.setEnabled(false);
                break;
            case "tglWed":
                tglSubjMon.setEnabled(false);
                tglSubjTue.setEnabled(false);
                tglSubjWed.setEnabled(true);
                tglSubjThu.setEnabled(false);
                tglSubjFri.setEnabled(false);
                tglSubjSat.setEnabled(false);
                break;
            case "tglThu":
                tglSubjMon.setEnabled(false);
                tglSubjTue.setEnabled(false);
                tglSubjWed.setEnabled(false);
                tglSubjThu.setEnabled(true);
                tglSubjFri.setEnabled(false);
                tglSubjSat.setEnabled(false);
                break;
            case "tglFri":
                tglSubjMon.setEnabled(false);
                tglSubjTue.setEnabled(false);
                tglSubjWed.setEnabled(false);
                tglSubjThu.setEnabled(false);
                tglSubjFri.setEnabled(true);
                tglSubjSat.setEnabled(false);
                break;
            case "tglSat":
                tglSubjMon.setEnabled(false);
                tglSubjTue.setEnabled(false);
                tglSubjWed.setEnabled(false);
                tglSubjThu.setEnabled(false);
                tglSubjFri.setEnabled(false);
                tglSubjSat.setEnabled(true);
                break;
            default:
                tglSubjMon.setEnabled(true);
                tglSubjTue.setEnabled(true);
                tglSubjWed.setEnabled(true);
                tglSubjThu.setEnabled(true);
                tglSubjFri.setEnabled(true);
                tglSubjSat.setEnabled(true);
                tglSubjMon.setChecked(false);
                tglSubjTue.setChecked(false);
                tglSubjWed.setChecked(false);
                tglSubjThu.setChecked(false);
                tglSubjFri.setChecked(false);
                tglSubjSat.setChecked(false);
                break;
        }
    }

    /**
     * Opens the start picker at 7:00 when the start field is empty. Otherwise it opens at the
     * picked start rebuilt from the stored one: a stored 7:50 opens at 8:00, and a stored 9:15
     * opens at 9:25. The "Start_Time" tag routes the result in onTimeSet.
     */
    public void setStartTime(View view) {
        FragmentManager fm = getSupportFragmentManager();
        RadialTimePickerDialog timePickerDialog;

        if (txtSubjStart.getText().toString().equals("")) {
            timePickerDialog = RadialTimePickerDialog.newInstance(this, 7, 0, DateFormat.is24HourFormat(this));
        } else {
            int hourForpicker, minuteForPicker;
            if (sMinuteStart == 50) {
                hourForpicker = sHourStart + 1;
                minuteForPicker = 0;
            } else {
                hourForpicker = sHourStart;
                minuteForPicker = sMinuteStart + 10;
            }

            timePickerDialog = RadialTimePickerDialog.newInstance(this, hourForpicker, minuteForPicker, DateFormat.is24HourFormat(this));
        }

        timePickerDialog.show(fm, "Start_Time");
    }

    /**
     * Opens the end picker at 8:00 when the end field is empty, or else at the stored end, which
     * is the picked end unchanged. Its tag is "End_Time", though onTimeSet treats any tag other
     * than "Start_Time" as the end.
     */
    public void setEndTime(View view) {

        FragmentManager fm = getSupportFragmentManager();
        RadialTimePickerDialog timePickerDialog;
        if (txtSubjEnd.getText().toString().equals("")) {
            timePickerDialog = RadialTimePickerDialog.newInstance(this, 8, 0, DateFormat.is24HourFormat(this));
        } else {
            timePickerDialog = RadialTimePickerDialog.newInstance(this, sHourEnd, sMinuteEnd, DateFormat.is24HourFormat(this));
        }
        timePickerDialog.show(fm, "End_Time");
    }

    /**
     * For the start, stores the hour and minute 10 minutes before the pick while the field shows
     * the picked time. For the end, stores and shows the pick as it is. Both paths share
     * myCalendar and set only its hour and minute.
     */
    @Override
    public void onTimeSet(RadialTimePickerDialog dialog, int hourOfDay, int minute) {
        if ("Start_Time".equals(dialog.getTag())) {
            // The stored start time is kept 10 minutes before the picked time
            if (minute == 0) {
                // A pick on the hour borrows from the hour: 8:00 becomes hour 7 with minute 60,
                // which stores 7:50, while the calendar still shows 8:00. A pick of 0:00 stores
                // hour -1, which verifyTime refuses.
                hourOfDay--;
                myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay + 1);
                myCalendar.set(Calendar.MINUTE, 0);
                minute = 60;
            } else {
                myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                myCalendar.set(Calendar.MINUTE, minute);
            }

            sHourStart = hourOfDay;
            // Picks at minutes 1 to 9 give a negative stored minute, so 8:05 stores 8 and -5.
            // Adding 10 back in addSubjDay and setStartTime returns 8:05.
            sMinuteStart = (minute - 10);

            subjTimeStart = timeFormat.format(myCalendar.getTime());
            txtSubjStart.setText(subjTimeStart);
        } else {
            sHourEnd = hourOfDay;
            sMinuteEnd = minute;

            myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            myCalendar.set(Calendar.MINUTE, minute);
            subjTimeEnd = timeFormat.format(myCalendar.getTime());
            txtSubjEnd.setText(subjTimeEnd);
        }
    }

    /**
     * Empties the text field for the tapped remove icon, then resets the matching stored values
     * through removeTime; unknown tags do nothing.
     */
    private void clearValues(String imgTag) {
        switch (imgTag) {
            case "imgSubjRemoveTime1":
                txtSubjStart.setText("");
                removeTime(imgTag);
                break;
            case "imgSubjRemoveTime2":
                txtSubjEnd.setText("");
                removeTime(imgTag);
                break;
            default:
                break;
        }
    }

    /**
     * Removing the start resets the stored start and end hours, minutes and texts; removing the
     * end resets only the end values. clearValues empties only the tapped field's text.
     */
    private void removeTime(String imgTag) {
        switch (imgTag) {
            case "imgSubjRemoveTime1":
                sHourStart = 0;
                sHourEnd = 0;
                sMinuteStart = 0;
                sMinuteEnd = 0;
                subjTimeStart = null;
                subjTimeEnd = null;
                break;
            case "imgSubjRemoveTime2":
                sHourEnd = 0;
                sMinuteEnd = 0;
                subjTimeEnd = null;
                break;
            default:
                break;
        }
    }

    /**
     * Switches from the summary to the entry form: it shows the name and time cards and hides the
     * summary card, the edit link and the schedule list.
     */
    public void showEditSubj(View view)
    {
        cardEnterSubj.setVisibility(View.VISIBLE);
        cardEnterTime.setVisibility(View.VISIBLE);
        cardShowSubj.setVisibility(View.GONE);
        tvSubjEdit.setVisibility(View.GONE);
        subjTimeListLayout.setVisibility(View.GONE);
        tvSubjEdit.setVisibility(View.GONE);
    }
    /**
     * Opens the works screen for the name in the summary label. That label holds the name the
     * subject was opened with, not any unsaved edit in the name field.
     */
    public void showSchoolW(View view) {
        String subjName = tvSubjName.getText().toString();
        Log.i("Subject Name: ", subjName);
        Intent intentSchoolW = new Intent(this, SchoolViewWorks.class);
        intentSchoolW.putExtra("subjName", subjName);
        startActivityForResult(intentSchoolW, 0);
    }

    /**
     * Shows the time hint layout in a dialog that cannot be dismissed with back or an outside tap;
     * only Okay closes it.
     */
    public void showSubjTimeToolTip(View view)
    {
        View tooltipView = LayoutInflater.from(this).inflate(R.layout.tooltip_subjtime, null);

        AlertDialog.Builder tooltip = new AlertDialog.Builder(this);
        tooltip.setView(tooltipView);

        tooltip.setCancelable(false)
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                });
        AlertDialog tooltipDialog = tooltip.create();
        tooltipDialog.show();
    }

    /**
     * Asks for confirmation before removing one schedule row; Cancel only closes the dialog. On
     * Okay, schedule and work alarms are cancelled, the notification whose id is the schedule id
     * cast to int is cleared, and the row is deleted. Both alarm sets are then set again.
     */
    public void deleteSched(final long id, final String subjName) {
        // The action bar's themed context gives the dialog the bar's theme.
        new AlertDialog.Builder(getSupportActionBar().getThemedContext())
                .setMessage("Please Confirm")
                .setTitle("Delete Subject Schedule?")
                .setCancelable(true)
                .setNegativeButton(
                        "Cancel",
                        null
                )
                .setPositiveButton(
                        "Okay",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                SchoolSchedManagerHelper.cancelSchSched(getApplicationContext());
                                SchWorkManagerHelper.cancelSchWorks(getApplicationContext());

                                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(
                                        Context.NOTIFICATION_SERVICE);
                                notificationManager.cancel((int) id);

                                dbHelper.deleteSched(id);
                                // The list is reloaded by subject name so it shows the rows left
                                // after the delete. The adapter exists only for a subject opened
                                // with an id other than -1.
                                schoolschedadapter.setmSchoolSched(dbHelper.getSubjSched(subjName));
                                schoolschedadapter.notifyDataSetChanged();

                                SchWorkManagerHelper.setSchWorks(getApplicationContext());
                                SchoolSchedManagerHelper.setSchSched(getApplicationContext());
                            }
                        }).show();
    }
}
