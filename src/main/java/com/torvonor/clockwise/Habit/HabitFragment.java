/*
 * Shows the habit wake-up screen in one of two modes, chosen by the shared preference
 * "firstHabitUse". When it is 1 (the default), a setup form collects a wake time, tone, contact,
 * SMS text, dismiss modes and difficulty into one HabitModel; Start saves it, schedules alarms
 * through HabitManagerHelper and sets the flag to 0. Otherwise a 60-day tracker reads habit _id 1
 * from the database and marks each elapsed day as done or failed. Its failed, congratulations and
 * restart dialogs cancel the alarms, clear failed progress and set the flag back to 1, so the next
 * inflate shows the setup form again.
 */
package com.torvonor.clockwise.Habit;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvonor.clockwise.Database.ClockWiseDBHelper;
import com.torvonor.clockwise.HomeScreen.HomeScreen;
import com.torvonor.clockwise.R;
import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.joda.time.DateTime;

/**
 * Also receives the radial picker's chosen time through onTimeSet; the hour and minute fields
 * carry that choice to habitDone.
 */
public class HabitFragment extends Fragment implements RadialTimePickerDialog.OnTimeSetListener {
    private CheckBox cboxHabitMath, cboxHabitRandomText;
    private TextView tvHabitTime, tvHabitATone, tvHabitContact, tvHabitStart, tvHabitDifficulty, tvdays, tvProgress;
    private EditText txtHabitSMS;
    /**
     * hour and minute start at 0 until onTimeSet accepts a time, so a Start without a picked time
     * fails habitDone's hour check; aHabitDifficulty starts at 0, the index of "Easy".
     */
    int firstHabitUse, aHabitDifficulty, hour, minute;
    SharedPreferences habitPrefs;
    private HabitModel habitDetails;
    private LinearLayout lnrContact;
    private RelativeLayout rvDifficulty;
    private ImageView imgHabitContact, imgHabitDismissToolTip, imgHabitWakeUpHelperToolTip;
    private View view;
    /**
     * A row's index in this array is the number stored as the difficulty, so Easy is 0, Medium 1
     * and Hard 2.
     */
    final CharSequence[] diffItems = {"Easy", "Medium", "Hard"};
    private ProgressBar progBarDays;
    private ClockWiseDBHelper dbHelper;
    private Button btnRestart;
    /**
     * Holds 60 ids in day order, so index i is the button for day i + 1; the tracker loop looks up
     * only the entries for days that have passed.
     */
    private static final int[] btnDaysArray = new int[]{R.id.btnDay1, R.id.btnDay2, R.id.btnDay3, R.id.btnDay4, R.id.btnDay5,
            R.id.btnDay6, R.id.btnDay7, R.id.btnDay8, R.id.btnDay9, R.id.btnDay10, R.id.btnDay11, R.id.btnDay12, R.id.btnDay13,
            R.id.btnDay14, R.id.btnDay15, R.id.btnDay16, R.id.btnDay17, R.id.btnDay18, R.id.btnDay19, R.id.btnDay20, R.id.btnDay21, R.id.btnDay22,
            R.id.btnDay23, R.id.btnDay24, R.id.btnDay25, R.id.btnDay26, R.id.btnDay27, R.id.btnDay28, R.id.btnDay29, R.id.btnDay30, R.id.btnDay31,
            R.id.btnDay32, R.id.btnDay33, R.id.btnDay34, R.id.btnDay35, R.id.btnDay36, R.id.btnDay37, R.id.btnDay38, R.id.btnDay39, R.id.btnDay40,
            R.id.btnDay41, R.id.btnDay42, R.id.btnDay43, R.id.btnDay44, R.id.btnDay45, R.id.btnDay46, R.id.btnDay47, R.id.btnDay48, R.id.btnDay49,
            R.id.btnDay50, R.id.btnDay51, R.id.btnDay52, R.id.btnDay53, R.id.btnDay54, R.id.btnDay55, R.id.btnDay56, R.id.btnDay57, R.id.btnDay58, R.id.btnDay59,
            R.id.btnDay60};
    /**
     * Matches btnDaysArray index for index: the check image at index i takes the place of day
     * button i once that day has passed.
     */
    private static final int[] imgBtnCheckArray = new int[]{R.id.imgBtn1c, R.id.imgBtn2c, R.id.imgBtn3c, R.id.imgBtn4c,
            R.id.imgBtn5c, R.id.imgBtn6c, R.id.imgBtn7c, R.id.imgBtn8c, R.id.imgBtn9c, R.id.imgBtn10c, R.id.imgBtn11c,
            R.id.imgBtn12c, R.id.imgBtn13c, R.id.imgBtn14c, R.id.imgBtn15c, R.id.imgBtn16c, R.id.imgBtn17c, R.id.imgBtn18c,
            R.id.imgBtn19c, R.id.imgBtn20c, R.id.imgBtn21c, R.id.imgBtn22c, R.id.imgBtn23c, R.id.imgBtn24c, R.id.imgBtn25c,
            R.id.imgBtn26c, R.id.imgBtn27c, R.id.imgBtn28c, R.id.imgBtn29c, R.id.imgBtn30c, R.id.imgBtn31c, R.id.imgBtn32c,
            R.id.imgBtn33c, R.id.imgBtn34c, R.id.imgBtn35c, R.id.imgBtn36c, R.id.imgBtn37c, R.id.imgBtn38c, R.id.imgBtn39c, R.id.imgBtn40c,
            R.id.imgBtn41c, R.id.imgBtn42c, R.id.imgBtn43c, R.id.imgBtn44c, R.id.imgBtn45c, R.id.imgBtn46c, R.id.imgBtn47c, R.id.imgBtn48c,
            R.id.imgBtn49c, R.id.imgBtn50c, R.id.imgBtn51c, R.id.imgBtn52c, R.id.imgBtn53c, R.id.imgBtn54c, R.id.imgBtn55c, R.id.imgBtn56c,
            R.id.imgBtn57c, R.id.imgBtn58c, R.id.imgBtn59c, R.id.imgBtn60c};
    /**
     * Sized from the id arrays but filled only inside the tracker loop, so entries past the
     * current day stay null.
     */
    private Button[] btnDays = new Button[btnDaysArray.length];
    private ImageButton[] imgBtnCheck = new ImageButton[imgBtnCheckArray.length];

    /**
     * Builds one of the two layouts each time the view is created; the flag is read fresh here, so
     * after any code sets it, relaunching HomeScreen picks the matching mode.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dbHelper = new ClockWiseDBHelper(getActivity());
        habitDetails = new HabitModel();
        // A missing key reads as 1, so a fresh install opens the setup form.
        firstHabitUse = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("firstHabitUse", 1);
        Log.i("FirstHabit: ", firstHabitUse + "");
        if (firstHabitUse == 1) {
            view = inflater.inflate(R.layout.activity_habit_set_time, container, false);
            tvHabitTime = (TextView) view.findViewById(R.id.tvHabitTime);
            tvHabitATone = (TextView) view.findViewById(R.id.tvHabitATone);
            tvHabitContact = (TextView) view.findViewById(R.id.tvHabitContact);
            tvHabitStart = (TextView) view.findViewById(R.id.tvHabitStart);
            tvHabitDifficulty = (TextView) view.findViewById(R.id.tvHabitDifficulty);
            txtHabitSMS = (EditText) view.findViewById(R.id.txtHabitSMS);
            cboxHabitMath = (CheckBox) view.findViewById(R.id.cboxHabitMath);
            cboxHabitRandomText = (CheckBox) view.findViewById(R.id.cboxHabitRandomText);
            imgHabitContact = (ImageView) view.findViewById(R.id.imgHabitContact);
            imgHabitDismissToolTip = (ImageView) view.findViewById(R.id.imgHabitDismissToolTip);
            imgHabitWakeUpHelperToolTip = (ImageView) view.findViewById(R.id.imgHabitWakeUpHelperToolTip);
            lnrContact = (LinearLayout) view.findViewById(R.id.lnrContact);
            rvDifficulty = (RelativeLayout) view.findViewById(R.id.rvDifficulty);
            // Labels the tone row with the title of the new model's default tone until the
            // ringtone picker returns another.
            tvHabitATone.setText(RingtoneManager.getRingtone(getActivity(), habitDetails.alarmHabitTone).getTitle(getActivity()));

            // Each setup control only opens a picker or dialog; the chosen values are stored in
            // fields or labels and read back together in updateHabitDetails.
            tvHabitTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPicker();
                }
            });
            imgHabitDismissToolTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showHabitDismissToolTip();
                }
            });
            imgHabitWakeUpHelperToolTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showHabitWakeUpHelperToolTip();
                }
            });
            tvHabitATone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 1 is the value onActivityResult matches to store the picked
                    // tone.
                    Intent intentTone = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    intentTone.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
                    startActivityForResult(intentTone, 1);
                }
            });
            lnrContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectContact();
                }
            });
            tvHabitStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    habitDone();
                }
            });
            // The difficulty only applies to a dismiss challenge, so the list opens only when the
            // math or random-text box is ticked.
            rvDifficulty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cboxHabitMath.isChecked() || cboxHabitRandomText.isChecked()) {
                        showHabitDifficulty();
                    } else {
                        Toast.makeText(getActivity(), "Select A Dismiss Mode", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // The setup form is inflated first and the non-cancelable intro dialog is shown over
            // it, so the user must either open the time picker or go back to HomeScreen.
            showFirstDialog();
        } else {
            view = inflater.inflate(R.layout.fragment_habit, container, false);

            int currentProgress;
            int totalFailed;
            // Counts down by one for each elapsed day, done or failed, e.g. currentDay 4 gives
            // five passes and "55 days left".
            int totalDays = 60;
            double temp = 0;
            double totalProgress = 0;
            // The tracker reads the single saved habit with _id 1.
            habitDetails = dbHelper.getHabitAlarm(1L);
            Log.i("HabitDetails ", habitDetails.currentDay + "");
            // currentProgress is how many day slots to mark: a currentDay of 0 gives 1 and 4 gives
            // 5, while the -1 that updateHabitDetails stores gives 0, so the loop marks nothing.
            if (habitDetails.currentDay == 0) {
                currentProgress = 1;
            } else {
                currentProgress = (habitDetails.currentDay + 1);
            }
            totalFailed = habitDetails.failedProgress;
            tvProgress = (TextView) view.findViewById(R.id.tvProgress);
            tvdays = (TextView) view.findViewById(R.id.tvdays);
            progBarDays = (ProgressBar) view.findViewById(R.id.progBarDays);
            btnRestart = (Button) view.findViewById(R.id.btnRestart);
            habitPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            btnRestart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    restartProgress();
                }
            });
            // At 61 or more only a log line runs, and no dialog, mark or progress is shown.
            if (currentProgress < 61) {
                Log.i("Total Failed: ", totalFailed + "");
                // Five or more failed days end the run before any day is drawn, and this check
                // wins even on day 60.
                if (totalFailed >= 5) {
                    showFailedDialog();
                } else if (currentProgress == 60) {
                    showCongratulations();
                } else {
                    // Walks day indexes 0 to currentProgress - 1 and updates the label and
                    // progress bar on each pass, so the last pass leaves the final values on
                    // screen.
                    for (int i = 0; i < currentProgress; i++) {
                        btnDays[i] = (Button) view.findViewById(btnDaysArray[i]);
                        imgBtnCheck[i] = (ImageButton) view.findViewById(imgBtnCheckArray[i]);
                        // A count of 1 for this day index marks it failed; any other count is
                        // drawn as done.
                        int failedDay = dbHelper.getFailedDayCount(i);
                        Log.i("Failed Day Count: ", "Day: " + i + " " + failedDay + "");
                        if (failedDay == 1) {
                            // The day number is hidden and the check image shown in its place,
                            // with the failed drawable swapped in.
                            btnDays[i].setVisibility(View.INVISIBLE);
                            imgBtnCheck[i].setImageResource(R.drawable.failed);
                            imgBtnCheck[i].setVisibility(View.VISIBLE);
                            totalDays--;
                            Log.i("Failed Day Count: ", "Day: " + i + " " + failedDay + "");
                            Log.i("Failed?", "Yes!");
                        } else {
                            // A done day keeps the check button's own image and just makes it
                            // visible.
                            btnDays[i].setVisibility(View.INVISIBLE);
                            imgBtnCheck[i].setVisibility(View.VISIBLE);
                            totalDays--;
                        }
                        tvdays.setText(totalDays + " days left");
                        double progressCalc;
                        // Even indexes add 1.7 and odd ones 1.65, so 60 days sum to 30 × 1.7 + 30
                        // × 1.65 = 100.5, which is why the bar's maximum is 10050.
                        if (i%2 != 0){
                            progressCalc = 1.65;
                        } else {
                            progressCalc = 1.7;
                        }
                        temp += progressCalc;
                        // Rounds the running total to at most two decimals before display, e.g.
                        // 1.7 + 1.65 = 3.35 after two days.
                        double toBeUseForPBar = Double.parseDouble(new DecimalFormat("##.##").format(temp));

                        if (i != 59) { //Give 100.0% saying that the user is done.
                            tvProgress.setText(toBeUseForPBar + "%");
                        } else {
                            tvProgress.setText("100.0%");
                        }
                        Log.i("Total Days: ", totalDays + "");
                        Log.i("Progress", toBeUseForPBar + "");
                        // Scales the percentage by 100 to suit the integer bar, so 3.35 becomes
                        // progress 335 out of 10050.
                        totalProgress = toBeUseForPBar * 100;
                        Log.i("Progress Bar", totalProgress + "");
                        progBarDays.setMax(10050);
                        progBarDays.setProgress((int) totalProgress);
                    }
                }
            } else {
                Log.i("Maderpaker", "Tapos na 60 days");
            }
        }
        return view;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers return another result code and change nothing; the request code tells
        // which picker answered.
        if (resultCode == getActivity().RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The tone URI goes straight into the model that updateHabitDetails later
                    // fills and habitDone saves.
                    habitDetails.alarmHabitTone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    // The picker's Silent entry gives no URI, which has no ringtone to name.
                    tvHabitATone.setText(habitDetails.alarmHabitTone == null ? "Silent" : RingtoneManager.getRingtone(getActivity(), habitDetails.alarmHabitTone).getTitle(getActivity()));
                    break;
                // Request code 2 comes from selectContact; the returned URI is queried for the
                // picked contact row.
                case 2:
                    Uri contactData = data.getData();
                    Cursor c = getActivity().getContentResolver().query(contactData, null, null, null, null);
                    if (c.moveToFirst()) {
                        String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        // get the contact's information
                        String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        // Only contacts flagged as having a phone number are used; for others the
                        // label, number and icon stay unchanged.
                        if (hasPhone.equalsIgnoreCase("1")) {
                            // Looks up the phone rows for this contact id and takes the number
                            // from the first row only.
                            Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                            phones.moveToFirst();
                            String cNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            phones.close();
                            String cName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            tvHabitContact.setText(cName);

                            habitDetails.smsHabitNum = cNumber;
                            habitDetails.smsHabitContactName = cName;
                            tvHabitContact.setText(cName);
                            // Once a contact is set the label no longer reads "Set Contact", so
                            // the next tap on the row goes to selectContact's clearing branch,
                            // which this icon stands for.
                            imgHabitContact.setImageResource(R.drawable.ic_clear_black_18dp);
                        }
                    }
                    c.close();
                    break;
            }
        }
    }

    /**
     * Copies the form into the model first, so both checks and the insert see the latest time and
     * choices.
     */
    private void habitDone() {
        updateHabitDetails();
        // Any existing alarm from this time to 30 minutes after it blocks saving.
        int sameHabitAlarm = dbHelper.getAlarmForHabit(hour, minute);
        if (sameHabitAlarm >= 1) {
            Toast.makeText(getActivity(), "Please delete alarms", Toast.LENGTH_SHORT).show();
        } else if (hour == 0 || hour <= 3 || hour >= 8) {
            Toast.makeText(getActivity(), "This is dedicated for waking up early, the time that you set is too early or late.", Toast.LENGTH_LONG).show();
            showPicker();
        } else {
            // A second Start from this form replaces the first habit, so the one habit stays _id 1,
            // which the tracking and ring screens read.
            dbHelper.deleteHabitFailedProgress();
            // The model is saved before HabitManagerHelper schedules the habit alarms.
            dbHelper.insertHabitAlarm(habitDetails);
            HabitManagerHelper.setHabitAlarms(getActivity());
            habitPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Setting the flag to 0 is what makes the next inflate show the tracker instead of the
            // form.
            habitPrefs.edit().putInt("firstHabitUse", 0).apply();
            // Relaunches HomeScreen with the "HabitFragment" extra so the tracker appears right
            // away.
            refresh();
            Log.i("HabitDone", "Pasok");
        }
    }


    /**
     * Fills habitDetails from the hour and minute fields, the SMS box, the check boxes and the
     * chosen difficulty; the contact number, name and tone were already written to the model by
     * the pickers.
     */
    private void updateHabitDetails() {
        habitDetails.timeHabitHour = hour;
        habitDetails.timeHabitMinute = minute;
        habitDetails.smsHabitText = txtHabitSMS.getText().toString();
        // Picking a contact turns on the wake helper and the alarm turn-off flag; with no contact
        // those two fields keep the model's own values.
        if (!tvHabitContact.getText().toString().equalsIgnoreCase("Set Contact")) {
            habitDetails.enableHabitWakeHelper = true;
            habitDetails.isHabitAlarmTurnOff = true;
            habitDetails.smsHabitText = txtHabitSMS.getText().toString();
        }
        habitDetails.isHabitMathequation = cboxHabitMath.isChecked();
        habitDetails.isHabitRandomText = cboxHabitRandomText.isChecked();
        habitDetails.aHabitDifficulty = aHabitDifficulty;
        // Every save starts the run at day -1 with no failures, which the tracker turns into zero
        // marked days.
        habitDetails.currentDay = -1;
        habitDetails.failedProgress = 0;
        habitDetails.isHabitEnabled = true;
    }

    /**
     * Non-cancelable, so back or an outside tap cannot dismiss it and leave the form without a
     * time choice.
     */
    private void showFirstDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_habit, null);
        AlertDialog.Builder firstTimeDialogBuilder = new AlertDialog.Builder(getActivity());
        firstTimeDialogBuilder.setView(view);
        firstTimeDialogBuilder
                .setCancelable(false)
                .setPositiveButton("SET TIME FIRST",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                showPicker();

                            }
                        })
                .setNegativeButton("CANCEL",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Leaves the setup by opening HomeScreen without the "viewID"
                                // extra.
                                Intent alarmIntent = new Intent(getActivity(), HomeScreen.class);
                                startActivity(alarmIntent);
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertFisrtTimeDialog = firstTimeDialogBuilder.create();
        alertFisrtTimeDialog.show();
    }

    /**
     * Shown when the saved habit has five or more failed days; reached only from the tracker
     * branch, where habitPrefs has already been set.
     */
    private void showFailedDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_failed, null);
        AlertDialog.Builder firstTimeDialogBuilder = new AlertDialog.Builder(getActivity());
        firstTimeDialogBuilder.setView(view);
        firstTimeDialogBuilder
                .setCancelable(false)
                .setPositiveButton("RESET PROGRESS",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancels all three helper alarms and clears failed progress
                                // before setting the flag back to 1, so no alarm of the ended run
                                // is left behind and the next inflate shows the setup form.
                                HabitManagerHelper.cancelHAlarm(getActivity());
                                HabitManagerHelper.cancelSetCheckIfAwake(getActivity());
                                HabitManagerHelper.cancelAnotherAlarm(getActivity());
                                dbHelper.deleteHabitFailedProgress();
                                habitPrefs.edit().putInt("firstHabitUse", 1).apply();
                                Intent alarmIntent = new Intent(getActivity(), HomeScreen.class);
                                startActivity(alarmIntent);
                            }
                        })
                .setNegativeButton("CANCEL",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent alarmIntent = new Intent(getActivity(), HomeScreen.class);
                                startActivity(alarmIntent);
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertFisrtTimeDialog = firstTimeDialogBuilder.create();
        alertFisrtTimeDialog.show();
    }

    /**
     * Shown on day 60; its positive button ends the run the same way as the failed dialog, so a
     * new time can be set.
     */
    private void showCongratulations() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_habit_congrats, null);
        AlertDialog.Builder congratsDialogBuilder = new AlertDialog.Builder(getActivity());
        congratsDialogBuilder.setView(view);
        congratsDialogBuilder
                .setCancelable(false)
                .setPositiveButton("SET NEW TIME",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                HabitManagerHelper.cancelHAlarm(getActivity());
                                HabitManagerHelper.cancelSetCheckIfAwake(getActivity());
                                HabitManagerHelper.cancelAnotherAlarm(getActivity());
                                dbHelper.deleteHabitFailedProgress();
                                habitPrefs.edit().putInt("firstHabitUse", 1).apply();
                                Intent alarmIntent = new Intent(getActivity(), HomeScreen.class);
                                startActivity(alarmIntent);

                            }
                        })
                .setNegativeButton("THANK YOU!",
                        new DialogInterface.OnClickListener() {
                            // Keeps the current run and only returns to HomeScreen.
                            public void onClick(DialogInterface dialog, int id) {
                                Intent alarmIntent = new Intent(getActivity(), HomeScreen.class);
                                startActivity(alarmIntent);
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertFisrtTimeDialog = congratsDialogBuilder.create();
        alertFisrtTimeDialog.show();
    }

    /**
     * Opened by the tracker's restart button; it confirms before the same reset used by the failed
     * and congratulations dialogs.
     */
    private void restartProgress() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_restart, null);
        AlertDialog.Builder firstTimeDialogBuilder = new AlertDialog.Builder(getActivity());
        firstTimeDialogBuilder.setView(view);
        firstTimeDialogBuilder
                .setCancelable(false)
                .setPositiveButton("RESET PROGRESS",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                HabitManagerHelper.cancelHAlarm(getActivity());
                                HabitManagerHelper.cancelSetCheckIfAwake(getActivity());
                                HabitManagerHelper.cancelAnotherAlarm(getActivity());
                                dbHelper.deleteHabitFailedProgress();
                                habitPrefs.edit().putInt("firstHabitUse", 1).apply();
                                Intent alarmIntent = new Intent(getActivity(), HomeScreen.class);
                                startActivity(alarmIntent);
                            }
                        })
                .setNegativeButton("CANCEL",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancelling reloads the tracker screen through HomeScreen.
                                refresh();
                            }
                        });

        // create alert dialog
        AlertDialog alertFisrtTimeDialog = firstTimeDialogBuilder.create();
        alertFisrtTimeDialog.show();
    }

    /**
     * The tapped row's index is stored as the difficulty and its text shown on the form; Cancel
     * keeps the earlier choice.
     */
    public void showHabitDifficulty() {
        AlertDialog.Builder diffBuilder = new AlertDialog.Builder(getActivity());
        diffBuilder.setTitle("Difficulty");
        diffBuilder.setItems(diffItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                tvHabitDifficulty.setText(diffItems[item]);
                aHabitDifficulty = item;
            }
        });

        diffBuilder.setCancelable(true)
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        diffBuilder.show();
    }

    /**
     * Opens at 6:00, inside the allowed 4-to-7 hour range, in 24-hour mode only when the device
     * uses it; it cannot be cancelled, so it closes only once a time is set.
     */
    private void showPicker() {
        FragmentManager fm = getFragmentManager();
        DateTime now = DateTime.now();
        RadialTimePickerDialog timePickerDialog = RadialTimePickerDialog.newInstance(HabitFragment.this, 6, 0, DateFormat.is24HourFormat(getActivity()));
        timePickerDialog.setCancelable(false);
        timePickerDialog.show(fm, "HabitPicker");
    }

    /**
     * Restarts HomeScreen with viewID "HabitFragment" so the habit screen is shown again and
     * rebuilt from the current flag.
     */
    private void refresh() {
        Intent habitIntent = new Intent(getActivity(), HomeScreen.class);
        habitIntent.putExtra("viewID", "HabitFragment");
        startActivity(habitIntent);
    }

    /**
     * Acts as a toggle: while the label reads "Set Contact" and the icon is tagged "contact1", a
     * tap opens the contact picker; otherwise the tap clears the contact.
     */
    public void selectContact() {
        String imgContactTag = imgHabitContact.getTag().toString();
        // The picker's answer comes back later through onActivityResult with request code 2.
        if (tvHabitContact.getText().toString().equalsIgnoreCase("Set Contact") && imgContactTag.equals("contact1")) {
            Intent intentContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intentContact, 2);
            if (!tvHabitContact.getText().toString().equalsIgnoreCase("Set Contact")) {
                imgHabitContact.setTag("remove");
            }
        } else {
            // Clearing restores the label, icon and tag that send the next tap to the picker.
            tvHabitContact.setText("Set Contact");
            imgHabitContact.setImageResource(R.drawable.ic_account_circle_black_18dp);
            imgHabitContact.setTag("contact1");

            habitDetails.smsHabitContactName = "";
            // Resets the stored name to empty and the number to "0", so a saved habit has no
            // contact number after clearing.
            habitDetails.smsHabitNum = "0";
        }
    }

    /**
     * Called by the radial picker; it applies the same 4-to-7 hour rule as habitDone and reopens
     * the picker on a rejected hour, so the fields only ever hold an allowed time.
     */
    @Override
    public void onTimeSet(RadialTimePickerDialog dialog, int hourOfDay, int min) {
        if (hourOfDay == 0 || hourOfDay <= 3 || hourOfDay >= 8) {
            Toast.makeText(getActivity(), "This is dedicated for waking up early, the time that you set is too early or late.", Toast.LENGTH_LONG).show();
            showPicker();
        } else {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, hourOfDay);
            c.set(Calendar.MINUTE, min);

            // These fields are what updateHabitDetails copies into the model when Start is
            // pressed.
            hour = hourOfDay;
            minute = min;

            // Shows the time in 12-hour form whatever the device setting, e.g. 5:30 shows as
            // "05:30 AM" in an English locale.
            Format formatter = new SimpleDateFormat("hh:mm a");
            String setTime = formatter.format(c.getTime());
            tvHabitTime.setText(setTime);
        }
    }

    /**
     * Shows the dismiss-mode tooltip, which only closes with its Okay button.
     */
    public void showHabitDismissToolTip() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tooltip_dismiss, null);
        AlertDialog.Builder tooltip = new AlertDialog.Builder(getActivity());
        tooltip.setView(view);
        tooltip
                .setCancelable(false)
                .setPositiveButton("Okay",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog tooltipDialog = tooltip.create();
        tooltipDialog.show();
    }

    /**
     * Shows the wake-up-helper tooltip, which only closes with its Okay button.
     */
    public void showHabitWakeUpHelperToolTip() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tooltip_habitwakeuphelper, null);
        AlertDialog.Builder tooltip = new AlertDialog.Builder(getActivity());
        tooltip.setView(view);
        tooltip
                .setCancelable(false)
                .setPositiveButton("Okay",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog tooltipDialog = tooltip.create();
        tooltipDialog.show();
    }
}
