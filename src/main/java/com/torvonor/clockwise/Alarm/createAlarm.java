/*
 * Edits one alarm, new or stored, and saves it. onCreate reads the id, time label, hour and minute
 * from the launching intent, binds the views, and fills them either with defaults from a fresh
 * AlarmModel or with the record from ClockWiseDBHelper.getAlarm. The time dialog, the ringtone
 * picker (request 1) and the contact picker (request 2) write back into the shared hour, minute,
 * aDifficulty and alarmDetails fields. The done action first copies the screen into alarmDetails
 * and refuses a time already held by a habit alarm. Otherwise it inserts or updates the row,
 * reschedules through AlarmManagerHelper.setAlarms, toasts the time remaining and finishes with
 * RESULT_OK.
 */
package com.torvonor.clockwise.Alarm;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.torvonor.clockwise.Database.ClockWiseDBHelper;
import com.torvonor.clockwise.R;
import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class createAlarm extends AppCompatActivity implements RadialTimePickerDialog.OnTimeSetListener {

    /**
     * Only read in onCreate to choose between defaults and the stored record; when saving, insert
     * or update is decided from alarmDetails.id instead.
     */
    long alarmId;
    LinearLayout lnrDismiss, lnrWakeUp;
    /**
     * Chosen time in 24-hour form, shared by onTimeSet, setTime, the habit-alarm check,
     * updateAlarmDetails and alarmTimeLeft; both values fall back to 1 when the intent carries
     * none.
     */
    int hour, minute;
    ToggleButton tglMon, tglTue, tglWed, tglThu, tglFri, tglSat, tglSun;
    TextView tvTime, tvATone, tvMore, tvContact, tvDifficulty;
    EditText txtAlNote, txtSMS;
    /**
     * Index into diffItems, picked in showDifficulty or loaded from the record, and copied to the
     * model only on save.
     */
    int aDifficulty;
    CheckBox cboxMath, cboxRandomText, cboxSMSSnooze, cboxAlarmTurnOff;
    ImageView imgContact,imgDismissToolTip, imgWakeUpHelperToolTip;
    /**
     * Model the screen edits; onCreate replaces it with the stored record for an existing alarm,
     * onActivityResult and selectContact write into it directly, and everything else reaches it
     * through updateAlarmDetails.
     */
    private AlarmModel alarmDetails;
    private ClockWiseDBHelper dbHelper = new ClockWiseDBHelper(this);
    /**
     * Position matters: 0, 1 and 2 are the stored difficulty values, so a stored value outside 0
     * to 2 makes onCreate throw when it indexes this array.
     */
    final CharSequence[] diffItems = new CharSequence[] {"Easy", "Medium", "Hard"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_alarm);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Create Alarm");
        alarmDetails = new AlarmModel();

        // alarm id passed in, -1 for a new alarm
        alarmId = this.getIntent().getExtras().getLong("id");

        //capture passed in values
        String user_SetTime = getIntent().getStringExtra("userSetTime");
        hour = getIntent().getIntExtra("userSetHour", 1);
        minute = getIntent().getIntExtra("userSetMinute", 1);

        //set references
        tvTime = ((TextView) findViewById(R.id.tvTime));
        tvATone = ((TextView) findViewById(R.id.tvATone));
        tvMore = ((TextView) findViewById(R.id.tvMore));
        tvContact = ((TextView) findViewById(R.id.tvContact));
        tvDifficulty = ((TextView) findViewById(R.id.tvDifficulty));

        tglMon = ((ToggleButton) findViewById(R.id.tglMon));
        tglTue = ((ToggleButton) findViewById(R.id.tglTue));
        tglWed = ((ToggleButton) findViewById(R.id.tglWed));
        tglThu = ((ToggleButton) findViewById(R.id.tglThu));
        tglFri = ((ToggleButton) findViewById(R.id.tglFri));
        tglSat = ((ToggleButton) findViewById(R.id.tglSat));
        tglSun = ((ToggleButton) findViewById(R.id.tglSun));

        txtAlNote = ((EditText) findViewById(R.id.txtAlNote));
        txtSMS = ((EditText) findViewById(R.id.txtSMS));

        cboxMath = ((CheckBox) findViewById(R.id.cboxMath));
        cboxRandomText = ((CheckBox) findViewById(R.id.cboxRandomText));
        cboxSMSSnooze = ((CheckBox) findViewById(R.id.cboxSMSSnooze));
        cboxAlarmTurnOff = ((CheckBox) findViewById(R.id.cboxAlarmTurnOff));

        imgContact = ((ImageView) findViewById(R.id.imgContact));
        imgDismissToolTip = ((ImageView) findViewById(R.id.imgDismissToolTip));
        imgWakeUpHelperToolTip = ((ImageView) findViewById(R.id.imgWakeUpHelperToolTip));

        lnrDismiss = ((LinearLayout) findViewById(R.id.lnrDismiss));
        lnrWakeUp = ((LinearLayout) findViewById(R.id.lnrWakeUp));

        //set alarm time
        tvTime.setText(user_SetTime);

        //if this is a new alarm, get default values
        if(alarmId == -1){
            alarmDetails = new AlarmModel();
            // Names the default tone a fresh AlarmModel carries; the SMS options stay disabled
            // until a contact is picked.
            tvATone.setText(RingtoneManager.getRingtone(this, alarmDetails.alarmTone).getTitle(this));
            cboxSMSSnooze.setEnabled(false);
            cboxAlarmTurnOff.setEnabled(false);
        }

        //existing alarm
        else{
            //retrieve alarm details based on alarm id
            alarmDetails = dbHelper.getAlarm(alarmId);

            txtAlNote.setText(alarmDetails.alarmNote);

            // Model days run from 0 for Sunday to 6 for Saturday, one below Calendar.DAY_OF_WEEK,
            // which is why Sunday reads index 0 here and alarmTimeLeft calls getRepeatingDay(i -
            // 1).
            tglMon.setChecked(alarmDetails.getRepeatingDay(1));
            tglTue.setChecked(alarmDetails.getRepeatingDay(2));
            tglWed.setChecked(alarmDetails.getRepeatingDay(3));
            tglThu.setChecked(alarmDetails.getRepeatingDay(4));
            tglFri.setChecked(alarmDetails.getRepeatingDay(5));
            tglSat.setChecked(alarmDetails.getRepeatingDay(6));
            tglSun.setChecked(alarmDetails.getRepeatingDay(0));
            // A null tone is the silent choice and is shown as Silent instead of being looked up.
            tvATone.setText(alarmDetails.alarmTone == null ? "Silent" : RingtoneManager.getRingtone(this, alarmDetails.alarmTone).getTitle(this));
            cboxMath.setChecked(alarmDetails.isMathequation);
            cboxRandomText.setChecked(alarmDetails.isRandomText);
            tvDifficulty.setText(diffItems[alarmDetails.aDifficulty]);
            aDifficulty=alarmDetails.aDifficulty;

            // An empty contact name means no wake-up contact, so both SMS boxes are cleared and
            // disabled; otherwise the name replaces the label, the clear icon shows and both boxes
            // restore their saved states.
            if(!alarmDetails.smsContactName.equals("")){
                imgContact.setImageResource(R.drawable.ic_clear_black_18dp);
                tvContact.setText(alarmDetails.smsContactName);
                cboxSMSSnooze.setEnabled(true);
                cboxAlarmTurnOff.setEnabled(false);
                cboxSMSSnooze.setChecked(alarmDetails.isClickedSnooze);
                cboxAlarmTurnOff.setChecked(alarmDetails.isAlarmTurnOff);
            }
            else{
                cboxSMSSnooze.setEnabled(false);
                cboxAlarmTurnOff.setEnabled(false);
                cboxSMSSnooze.setChecked(false);
                cboxAlarmTurnOff.setChecked(false);
            }

            txtSMS.setText(alarmDetails.smsText);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.alarmmenu, menu);
        // Returning true makes the menu holding the done action show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The home arrow leaves without saving; nothing from the screen is written.
                finish();
                break;

            case R.id.action_done:
                //update alarm details
                updateAlarmDetails();

                //checks if the time is already set for a habit alarm
                if (dbHelper.getHabitAlarmForAlarm(hour, minute) >= 1) {
                    // A count of one or more from getHabitAlarmForAlarm blocks the save; the
                    // screen stays open so another time can be chosen, though alarmDetails already
                    // holds the edited values.
                    Toast.makeText(this, "Can't Set Alarm, Time is already set for Habit Alarm", Toast.LENGTH_SHORT).show();

                } else {
                    ClockWiseDBHelper dbHelper = new ClockWiseDBHelper(this);

                    // An id below zero means no stored row yet, so the alarm is inserted along
                    // with its time-left record; a stored alarm is only updated.
                    if (alarmDetails.id < 0) {
                        dbHelper.insertAlarm(alarmDetails);
                        dbHelper.insertAlarmTimeLeft(alarmDetails);           //inserts alarm & time difference to DB
                    } else {
                        dbHelper.updateAlarm(alarmDetails);                   //updates alarm details
                    }

                    // Rescheduling follows the database write; alarmTimeLeft then reads hour,
                    // minute and the repeat days already copied into alarmDetails.
                    AlarmManagerHelper.setAlarms(this);
                    alarmTimeLeft();                                          //shows how much time is left for an alarm
                    // RESULT_OK tells the launching screen that a save happened.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker changes nothing. Request code 1 comes from selectTone and 2 from
        // selectContact.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case (1):
                    alarmDetails.alarmTone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    // The picker's Silent entry gives no URI, which has no ringtone to name.
                    tvATone.setText(alarmDetails.alarmTone == null ? "Silent" : RingtoneManager.getRingtone(this, alarmDetails.alarmTone).getTitle(this));
                    break;

                case (2):
                    Uri contactData = data.getData();
                    // An empty cursor goes straight to close, and a contact whose HAS_PHONE_NUMBER
                    // is not "1" leaves the label and model unchanged.
                    Cursor c = getContentResolver().query(contactData, null, null, null, null);

                    if (c.moveToFirst()) {
                        String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                        if (hasPhone.equalsIgnoreCase("1")) {
                            // Phone rows are matched on the contact's _ID.
                            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] {id}, null);
                            phones.moveToFirst();
                            // The first number found for the contact is used.
                            String cNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            phones.close();
                            String cName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                            tvContact.setText(cName);
                            alarmDetails.smsNum = cNumber;
                            alarmDetails.smsContactName = cName;
                            tvContact.setText(cName);
                            // Picking a contact enables the snooze box and ticks the turn-off box;
                            // selectContact's clearing branch undoes both.
                            cboxSMSSnooze.setEnabled(true);
                            cboxAlarmTurnOff.setChecked(true);
                            imgContact.setImageResource(R.drawable.ic_clear_black_18dp);
                        }
                    }
                    c.close();
                    break;
            }
        }
    }

    @Override
    public void onTimeSet(RadialTimePickerDialog dialog, int hourOfDay, int min) {
        // The Calendar only serves to format the time; its date is today and is ignored.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, min);

        hour = hourOfDay;
        minute = min;

        //formats time (hh:mm a)
        Format formatter = new SimpleDateFormat("hh:mm a");
        // "hh:mm a" gives 12-hour text whatever mode the picker used, e.g. 19 and 5 give 07:05 PM
        // in an English locale, while hour and minute keep the 24-hour values.
        String setTime = formatter.format(c.getTime());
        tvTime.setText(setTime);
    }

    /**
     * Changes to gui that has been made by user are updated and saved.
     */
    private void updateAlarmDetails() {
        // Runs first on the done action, so every later step of the save sees these values.
        alarmDetails.timeHour = hour;
        alarmDetails.timeMinute = minute;
        if (txtAlNote.getText().toString() == "") {
            alarmDetails.alarmNote = "";
        } else {
            alarmDetails.alarmNote = txtAlNote.getText().toString();
        }

        // Any checked toggle makes the alarm weekly, keeping exactly the checked days; with none
        // checked it becomes one-time and every day is cleared so no stale day survives.
        if (tglMon.isChecked() || tglTue.isChecked() || tglWed.isChecked() || tglThu.isChecked() || tglFri.isChecked() || tglSat.isChecked() || tglSun.isChecked()) {
            alarmDetails.repeatWeekly = true;
            alarmDetails.setRepeatingDay(1, tglMon.isChecked());
            alarmDetails.setRepeatingDay(2, tglTue.isChecked());
            alarmDetails.setRepeatingDay(3, tglWed.isChecked());
            alarmDetails.setRepeatingDay(4, tglThu.isChecked());
            alarmDetails.setRepeatingDay(5, tglFri.isChecked());
            alarmDetails.setRepeatingDay(6, tglSat.isChecked());
            alarmDetails.setRepeatingDay(0, tglSun.isChecked());
        } else {
            alarmDetails.repeatWeekly = false;
            alarmDetails.setRepeatingDay(1, false);
            alarmDetails.setRepeatingDay(2, false);
            alarmDetails.setRepeatingDay(3, false);
            alarmDetails.setRepeatingDay(4, false);
            alarmDetails.setRepeatingDay(5, false);
            alarmDetails.setRepeatingDay(6, false);
            alarmDetails.setRepeatingDay(0, false);
        }
        // smsText is taken from the box whether or not a contact is set.
        alarmDetails.smsText = txtSMS.getText().toString();

        // The label reads Set Contact only while no contact is chosen, so the wake helper is on
        // exactly when that label has been replaced; this must match the text selectContact
        // writes.
        if (!tvContact.getText().toString().equalsIgnoreCase("Set Contact")) {
            alarmDetails.enableWakeHelper=true;
            alarmDetails.smsText = txtSMS.getText().toString();
        } else {
            alarmDetails.enableWakeHelper=false;
        }

        alarmDetails.isMathequation = cboxMath.isChecked();
        alarmDetails.isRandomText = cboxRandomText.isChecked();
        alarmDetails.aDifficulty = aDifficulty;
        alarmDetails.isAlarmTurnOff = cboxAlarmTurnOff.isChecked();
        alarmDetails.isClickedSnooze = cboxSMSSnooze.isChecked();
        // Saving always re-enables the alarm.
        alarmDetails.isEnabled = true;
    }

    /**
     * Works out the next ring time from hour, minute and the saved repeat days and hands it to
     * displaytimeleft; it only informs the user and schedules nothing.
     */
    private void alarmTimeLeft() {
        //set alarm date/time
        Calendar calendar = Calendar.getInstance();
        // With Sunday as first day, setting DAY_OF_WEEK below moves within the Sunday-to-Saturday
        // week that holds today.
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);

        //current date/time
        int nowDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        int nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int nowMinute = Calendar.getInstance().get(Calendar.MINUTE);

        boolean alarmSet = false;

        //if one time alarm
        if (alarmDetails.repeatWeekly == false) {
            //If an alarm is set for a time later in the day (for today)
            for (int i = 1; i <= 7; i++) {
                // Only today can match: the alarm is still ahead when its hour is later, or the
                // hour is the same and the minute later. Example: at 14:30 an alarm for 14:45
                // rings today, while one for 14:30 or 14:10 does not.
                if (i == nowDay && hour >= nowHour && !(hour == nowHour && minute <= nowMinute)) {
                    calendar.set(Calendar.DAY_OF_WEEK, i);
                    displaytimeleft(calendar);
                    alarmSet = true;
                    break;
                }
            }
            //If an alarm is set for today's time of the day or has already passed for today(sets alarm for tomorrow or following week)
            if (alarmSet == false) {
                for (int i = 1; i <= 7; i++) {
                    if (i == nowDay) {
                        // Saturday is day 7, and day 8 does not exist. Tomorrow is therefore
                        // Sunday, and because DAY_OF_WEEK stays within the current Sunday-first
                        // week, one week must be added.
                        if (i == Calendar.SATURDAY) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                            calendar.add(Calendar.WEEK_OF_YEAR, 1);
                        } else {
                            // Any other day moves one day forward within the week, e.g. Tuesday
                            // (3) becomes Wednesday (4).
                            calendar.set(Calendar.DAY_OF_WEEK, (i + 1));
                        }
                        displaytimeleft(calendar);
                        break;
                    }
                }
            }
        }
        //if repeating alarm
        else {
            //If an alarm is set for a time later in the day (for today)
            for (int i = 1; i <= 7; i++) {
                // Picks the first checked day from today to Saturday whose time is still ahead.
                // Example: on Wednesday (4) at 09:00 with Monday and Friday checked and a 07:00
                // alarm, Monday fails i >= nowDay, today is unchecked, and Friday (6) is chosen.
                if (alarmDetails.getRepeatingDay(i - 1) && i >= nowDay && !(i == nowDay && hour < nowHour) && !(i == nowDay && hour == nowHour && minute <= nowMinute)) {
                    calendar.set(Calendar.DAY_OF_WEEK, i);
                    displaytimeleft(calendar);
                    alarmSet = true;
                    break;
                }
            }
            //If an alarm is set for today's time of the day or has already passed for today(sets alarm next week)
            if (alarmSet == false) {
                for (int i = 1; i <= 7; i++) {
                    // Reached only when no checked day lies ahead this week, so the earliest
                    // checked day up to today is taken and pushed one week on. Example: on Friday
                    // evening with only Monday checked, Monday (2) of next week is used.
                    if (alarmDetails.getRepeatingDay(i - 1) && i <= nowDay && alarmDetails.repeatWeekly) {
                        calendar.set(Calendar.DAY_OF_WEEK, i);
                        calendar.add(Calendar.WEEK_OF_YEAR, 1);
                        displaytimeleft(calendar);
                        break;
                    }
                }
            }
        }
    }

    //Displays time left for an alarm
    private void displaytimeleft(Calendar c) {
        // Unit sizes in milliseconds; DAY is 86,400,000, which still fits an int.
        int SECOND = 1000;
        int MINUTE = 60 * SECOND;
        int HOUR = 60 * MINUTE;
        int DAY = 24 * HOUR;
        long currTime = Calendar.getInstance().getTimeInMillis();

        // Positive when c lies ahead; seconds are never printed on their own.
        long remainingTime = c.getTimeInMillis() - currTime;

        StringBuilder alarmOff = new StringBuilder("This alarm will go off in ");
        //Checks which time left to print out
        if (remainingTime>=DAY) {
            if (remainingTime / DAY > 1) {
                alarmOff.append(remainingTime / DAY).append(" days ");
                remainingTime %= DAY;
            } else {
                alarmOff.append(remainingTime / DAY).append(" day ");
                remainingTime %= DAY;
                // With exactly one whole day and under a minute left over, the remainder is
                // zeroed, so the minute step is skipped and the final branch builds the text.
                if(remainingTime<MINUTE){
                    remainingTime=0;
                }
            }
        }
        if (remainingTime>=HOUR) {
            if (remainingTime / HOUR > 1) {
                alarmOff.append(remainingTime / HOUR).append(" hours ");
                remainingTime %= HOUR;
            } else {
                alarmOff.append(remainingTime / HOUR).append(" hour ");
                remainingTime %= HOUR;
            }
        }
        if (remainingTime>=MINUTE) {
            if (remainingTime / MINUTE > 1) {
                alarmOff.append(remainingTime / MINUTE).append(" minutes ");
                remainingTime %= MINUTE;
            } else {
                alarmOff.append(remainingTime / MINUTE).append(" minute ");
                remainingTime %= MINUTE;
            }
        }
        else if(remainingTime<MINUTE && remainingTime!=0){
            // Seconds left after whole days or hours are dropped, as they are after minutes.
            if (c.getTimeInMillis() - currTime < MINUTE) {
                // Printed only when the whole wait is under one minute, e.g. 40 seconds; two hours
                // and 30 seconds prints just "2 hours ".
                alarmOff.append(" less than 1 minute ");
            }
        }
        else {
            long testing = remainingTime + 86340000;
            if (remainingTime <= HOUR) {
                alarmOff.append(testing / HOUR).append(" hours ");
                testing %= HOUR;
            }
            if (remainingTime <= MINUTE) {
                if (remainingTime / MINUTE > 1) {
                    alarmOff.append(testing / MINUTE).append(" minutes ");
                } else {
                    alarmOff = new StringBuilder("This alarm will go off in 1 Day");
                }
            }
        }
        // The toast goes through the application context and stays up after finish() closes the
        // screen.
        Toast.makeText(getApplicationContext(), alarmOff, Toast.LENGTH_SHORT).show();

    }

    /**
     * Time picker fragment
     */
    public void setTime(View v) {
        // Opens the radial picker at the current hour and minute, in 24-hour mode when the device
        // uses it; the chosen time comes back through onTimeSet because this activity is the
        // listener.
        FragmentManager fm = getSupportFragmentManager();
        RadialTimePickerDialog timePickerDialog = RadialTimePickerDialog.newInstance(this, hour, minute, DateFormat.is24HourFormat(this));
        timePickerDialog.show(fm, "createAlarmPicker");
    }

    /**
     * Alarm tone picker
     */
    public void selectTone(View v) {
        Intent intentTone = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intentTone.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
        // Only alarm tones are offered, and request code 1 routes the result to the tone branch of
        // onActivityResult.
        startActivityForResult(intentTone, 1);
    }

    /**
     * Opens the contact picker, or clears the selected contact
     */
    public void selectContact(View v) {
        String imgContactTag=imgContact.getTag().toString();
        // The label and the tag together mark the state: Set Contact with the tag "contact1" opens
        // the picker, and any other combination clears the chosen contact.
        if (tvContact.getText().toString().equalsIgnoreCase("Set Contact")&& imgContactTag.equals("contact1")) {
            Intent intentContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intentContact, 2);
            if(!tvContact.getText().toString().equalsIgnoreCase("Set Contact")) {
                imgContact.setTag("remove");
            }
        } else {
            // Clearing restores the label and tag the first branch checks, and resets the model's
            // name to "", which onCreate reads as no contact, and its number to "0".
            tvContact.setText("Set Contact");
            cboxAlarmTurnOff.setChecked(false);
            cboxSMSSnooze.setChecked(false);
            cboxAlarmTurnOff.setEnabled(false);
            cboxSMSSnooze.setEnabled(false);
            imgContact.setImageResource(R.drawable.ic_account_circle_black_18dp);
            imgContact.setTag("contact1");
            alarmDetails.smsContactName = "";
            alarmDetails.smsNum = "0";
        }
    }

    //Ability to view the options of dismissing an alarm or adding a contact
    public void showMore(View v) {
        // Hides the More link and reveals the dismiss and wake-up sections; nothing in this screen
        // hides them again.
        tvMore.setVisibility(View.GONE);
        lnrDismiss.setVisibility(View.VISIBLE);
        lnrWakeUp.setVisibility(View.VISIBLE);
    }

    //Option to select difficulty of an alarm in order to dismiss it
    public void showDifficulty(View v) {
        // Difficulty only matters for math or random-text dismissal, so the chooser opens only
        // when one of them is ticked.
        if (cboxMath.isChecked()||cboxRandomText.isChecked()) {
            AlertDialog.Builder diffBuilder = new AlertDialog.Builder(this);
            diffBuilder.setTitle("Difficulty");

            diffBuilder.setItems(diffItems, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // which is the item's position, 0 to 2, so it is also the stored difficulty
                    // value.
                    tvDifficulty.setText(diffItems[which]);
                    aDifficulty=which;
                }
            });

            diffBuilder.setCancelable(true).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            diffBuilder.show();
        }
        else {
            Toast.makeText(this, "Select A Dismiss Mode", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tool tip for the dismiss option
     */
    public void showDismissToolTip(View v) {
        View view = LayoutInflater.from(this).inflate(R.layout.tooltip_dismiss, null);
        AlertDialog.Builder alertadd = new AlertDialog.Builder(this);
        alertadd.setView(view);

        // Not cancellable, so only the Okay button closes the tip.
        alertadd.setCancelable(false).setPositiveButton("Okay", new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int which) {
               dialog.cancel();
           }
        });

        AlertDialog tooltipDialog = alertadd.create();
        tooltipDialog.show();
    }
    /* Tool tip for Wake Up Helper */
    public void showWakeUpHelperToolTip(View v) {
        View view = LayoutInflater.from(this).inflate(R.layout.tooltip_wakeuphelper, null);
        AlertDialog.Builder alertadd = new AlertDialog.Builder(this);
        alertadd.setView(view);

        // As with the dismiss tip, only Okay closes this dialog.
        alertadd.setCancelable(false).setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog tooltipDialog = alertadd.create();
        tooltipDialog.show();
    }
}
