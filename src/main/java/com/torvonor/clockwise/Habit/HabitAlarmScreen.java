/*
 * Runs the full-screen alarm for the 60-day habit. onCreate reads the alarm settings from intent
 * extras and turns the stored day into the shown day. On a not-awake run it also writes a failed
 * day to the database, then shows a dismiss challenge: a math problem, a random eight-character
 * text, a random pick of the two for each round, or none. The dismiss button appears only after as
 * many correct answers as the difficulty sets. onResume wakes the screen, takes a wake lock and
 * ramps the alarm volume, while a delayed runnable releases the lock after the silence timeout,
 * may send the wake-helper SMS and closes the screen if no challenge is showing.
 */
package com.torvonor.clockwise.Habit;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvonor.clockwise.Alarm.PlayAlarmTone;
import com.torvonor.clockwise.AppService.ClockWiseService;
import com.torvonor.clockwise.Database.ClockWiseDBHelper;
import com.torvonor.clockwise.HomeScreen.HomeScreen;
import com.torvonor.clockwise.R;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

public class HabitAlarmScreen extends Activity {

    long waketimeout;
    Runnable releaseWakelock;
    /**
     * Static copy of waketimeout, used as the delay for releaseWakelock; every new instance
     * overwrites it in onCreate.
     */
    private static long WAKELOCK_TIMEOUT;
    private PowerManager.WakeLock alarmWakeLock;
    public final String TAG = this.getClass().getSimpleName();
    private ClockWiseDBHelper dbHelper = new ClockWiseDBHelper(this);
    private Context mContext;
    private MediaPlayer mPlayer;
    private Vibrator vib;
    Handler mHandler = new Handler();
    Button btnSnooze, btnDismiss;
    RelativeLayout rvDismiss, rvMath, rvRandomText;
    TextView aNote, aTime, tvMathProb, tvRandomText;
    SharedPreferences alarmPrefs;
    String alarmTone, setTime, smsText, smsNum, randTxt, randTxtAns;
    long alarmId;
    /**
     * notAwake is the habitAlarmAgain extra; 1 marks a run that is recorded as a failed day and
     * that skips the awake check on close.
     */
    int alarmHour, alarmMinute, aDifficulty, currentDay, failedProgress, waketimeoutprefs, notAwake;
    boolean enableWakeHelper, isAlarmTurnOff, isMathequation, isRandomText;
    EditText txtMathAnswer, txtRandomTextAnswer;
    /**
     * repetition is how many correct answers unlock the dismiss button, totalCount how many rounds
     * have already been passed, and n1, n2 and ans hold the current math problem.
     */
    int repetition, n1, n2, userAns, ans, totalCount;
    private HabitModel habitDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        setContentView(R.layout.activity_alarm_screen);

        waketimeout = setWakeTimeout();

        WAKELOCK_TIMEOUT = waketimeout;
        Log.i("xxxxAlarmScreenxx", WAKELOCK_TIMEOUT + "");

        // Each boolean extra defaults to true when missing, so an intent without them turns on
        // both challenges, the SMS path and the wake helper.
        enableWakeHelper = getIntent().getBooleanExtra("enableHabitWakeHelper", true);
        isAlarmTurnOff = getIntent().getBooleanExtra("isHabitAlarmTurnOff", true);
        isMathequation = getIntent().getBooleanExtra("isHabitMathequation", true);
        isRandomText = getIntent().getBooleanExtra("isHabitRandomText", true);
        aDifficulty = getIntent().getIntExtra("aHabitDifficulty", 0);
        notAwake = getIntent().getIntExtra("habitAlarmAgain", 0);
        alarmId = getIntent().getLongExtra("id", 0);
        alarmHour = getIntent().getIntExtra("timeHabitHour", 0);
        alarmMinute = getIntent().getIntExtra("timeHabitMinute", 0);
        alarmTone = getIntent().getStringExtra("alarmHabitTone");
        currentDay = getIntent().getIntExtra("currentDay", 0);
        failedProgress = getIntent().getIntExtra("failedProgress", 0);

        // Convert the stored day to the displayed day number
        Log.i("Current Day: ", currentDay + "");
        // Examples: stored -1 shows Day 1, stored 59 shows Day 60, stored 3 shows Day 5; the last
        // two branches reread the extra, which here holds the same value as currentDay.
        if (currentDay == -1) {
            currentDay = 1;
        } else if (currentDay == 59) {
            currentDay = getIntent().getIntExtra("currentDay", 0) + 1;
        } else {
            currentDay = getIntent().getIntExtra("currentDay", 0) + 2;
        }


        // A not-awake run is recorded before any view is set up: the notification with the alarm
        // id is cancelled, the habit row with id 1 is updated and a failed-day row is inserted.
        if (notAwake == 1) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel((int) alarmId);

            habitDetails = dbHelper.getHabitAlarm(1L);

            // Store the previous day as the reached day
            Log.i("Current Day: ", currentDay + "");
            // Saves the shown day minus one as the reached day, or 0 on Day 1; stored 3 shows Day
            // 5 and saves 4.
            if (currentDay == 1) {
                habitDetails.currentDay = 0;
            } else {
                habitDetails.currentDay = currentDay - 1;
            }

            // The failure count is incremented from the database row, not from the failedProgress
            // extra read above.
            habitDetails.failedProgress = habitDetails.failedProgress + 1;
            dbHelper.updateHabitAlarm(habitDetails);

            // A fresh model carries only failedDays into the insert, with the same value as the
            // reached day just saved.
            habitDetails = new HabitModel();

            if (currentDay == 1) {
                habitDetails.failedDays = 0;
            } else {
                habitDetails.failedDays = currentDay - 1;
            }
            Log.i("Failed Day: ", habitDetails.failedDays + "");
            dbHelper.insertHabitFailedProgress(habitDetails);
            Log.i("Not Awake", "Yes");
        }

        aNote = (TextView) findViewById(R.id.tvAScrenNote);
        aTime = (TextView) findViewById(R.id.tvAScreenTime);

        tvMathProb = (TextView) findViewById(R.id.tvMathProb);
        tvRandomText = (TextView) findViewById(R.id.tvRandomText);

        txtMathAnswer = (EditText) findViewById(R.id.txtMathAnswer);
        txtRandomTextAnswer = (EditText) findViewById(R.id.txtRandomTextAnswer);

        btnDismiss = (Button) findViewById(R.id.btnAScreenDismiss);
        btnSnooze = (Button) findViewById(R.id.btnAScreenSnooze);

        rvDismiss = (RelativeLayout) findViewById(R.id.rvDismiss);
        rvMath = (RelativeLayout) findViewById(R.id.rvMath);
        rvRandomText = (RelativeLayout) findViewById(R.id.rvRandomText);

        //Hide Snooze button
        btnSnooze.setVisibility(View.INVISIBLE);

        //Set Difficulty
        setDifficulty();

        // With stored day 3 this reads "Day 5 of 60 ".
        aNote.setText("Day " + currentDay + " of 60 ");

        // Only hour and minute are set on today's calendar, so with hh:mm a an alarm at 7 and 5
        // shows as 07:05 AM.
        Calendar c = Calendar.getInstance();

        //Set Time
        c.set(Calendar.HOUR_OF_DAY, alarmHour);
        c.set(Calendar.MINUTE, alarmMinute);

        java.text.Format formatter = new SimpleDateFormat("hh:mm a");
        setTime = formatter.format(c.getTime());

        aTime.setText(setTime);


        // Picks the first challenge: with none the dismiss panel shows at once, with both
        // randomDismiss picks one per round, and a single flag shows its own panel.
        if (isMathequation == false && isRandomText == false) {
            rvDismiss.setVisibility(View.VISIBLE);
            rvMath.setVisibility(View.GONE);
        } else if (isMathequation == true && isRandomText == true) {
            randomDismiss();
        } else if (isMathequation == true) {
            rvMath.setVisibility(View.VISIBLE);
            generateMath();
            Log.i("MATH", "On");

        } else if (isRandomText == true) {
            rvRandomText.setVisibility(View.VISIBLE);
            generateText();
            Log.i("Random Text", "ON");
        }

        // Dismissing needs a long press; a plain tap does nothing.
        btnDismiss.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                closeAlarmScreen();
                return true;
            }
        });

        txtMathAnswer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's Done action checks the answer; returning true consumes every
                // editor action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    if (txtMathAnswer.getText() != null && !(txtMathAnswer.getText().toString().equals("")))
                        try {
                            userAns = Integer.parseInt(txtMathAnswer.getText().toString());
                        } catch (NumberFormatException e) {
                            // Too many digits or a lone sign: -1 is wrong, as no answer is negative.
                            userAns = -1;
                        }

                    Log.i("Repetition", repetition + "");

                    // Trace with repetition 3: correct answers at totalCount 0 and 1 pass the test
                    // and draw new rounds, and the third at totalCount 2 fails 2 <= 1 and shows
                    // the dismiss panel, so three correct answers in all; with repetition 1 the
                    // first correct answer unlocks it.
                    if (userAns == ans) {
                        if (repetition > 1 && totalCount <= repetition - 2) {
                            // With both challenges on, each passed round is re-picked, so the next
                            // one may be math or text.
                            if (isMathequation == true && isRandomText == true) {
                                totalCount = totalCount + 1;
                                Log.i("Count", totalCount + "");
                                randomDismiss();
                                txtMathAnswer.setText("");
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(txtMathAnswer.getWindowToken(), 0);
                            } else {
                                totalCount = totalCount + 1;
                                Log.i("Count", totalCount + "");
                                generateMath();
                                txtMathAnswer.setText("");
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(txtMathAnswer.getWindowToken(), 0);
                            }
                        } else {
                            rvMath.setVisibility(View.GONE);
                            rvDismiss.setVisibility(View.VISIBLE);
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(txtMathAnswer.getWindowToken(), 0);
                        }
                    } else {
                        // A wrong answer draws a new problem of the same kind without resetting
                        // totalCount, so rounds already passed still count.
                        generateMath();
                        Toast.makeText(HabitAlarmScreen.this, "Wrong", Toast.LENGTH_SHORT).show();
                        txtMathAnswer.setText("");
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(txtMathAnswer.getWindowToken(), 0);
                    }
                }
                return true;
            }
        });

        txtRandomTextAnswer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    if (txtRandomTextAnswer.getText() != null && !(txtRandomTextAnswer.getText().toString().equals("")))
                        randTxtAns = txtRandomTextAnswer.getText().toString();

                    Log.i("Repetition", repetition + " Random Ans: " + randTxtAns + " " + randTxt);

                    // The match is exact and case-sensitive against the string last drawn by
                    // generateText.
                    if (randTxtAns != null && randTxtAns.equals(randTxt)) {
                        if (repetition > 1 && totalCount <= repetition - 2) {
                            if (isMathequation == true && isRandomText == true) {
                                totalCount = totalCount + 1;
                                Log.i("Count", totalCount + "");
                                randomDismiss();
                                txtRandomTextAnswer.setText("");
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(txtMathAnswer.getWindowToken(), 0);
                            } else {
                                totalCount = totalCount + 1;
                                Log.i("Count", totalCount + "");
                                generateText();
                                txtRandomTextAnswer.setText("");
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(txtMathAnswer.getWindowToken(), 0);
                            }
                        } else {
                            rvRandomText.setVisibility(View.GONE);
                            rvDismiss.setVisibility(View.VISIBLE);
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(txtMathAnswer.getWindowToken(), 0);
                        }
                    } else {
                        // A wrong text draws a fresh string and keeps the text panel, even when
                        // both challenges are on.
                        generateText();
                        Toast.makeText(HabitAlarmScreen.this, "Wrong", Toast.LENGTH_SHORT).show();
                        txtRandomTextAnswer.setText("");
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(txtMathAnswer.getWindowToken(), 0);
                    }
                }
                return true;
            }

        });

        // WakeLock
        releaseWakelock = new Runnable() {
            @Override
            public void run() {

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

                if (alarmWakeLock != null && alarmWakeLock.isHeld()) {
                    alarmWakeLock.release();
                    // The SMS goes out only when isAlarmTurnOff and, inside sendSMS,
                    // enableWakeHelper are both true.
                    if (isAlarmTurnOff) {
                        sendSMS(enableWakeHelper);
                    }
                    // While a challenge panel is visible the screen stays open after the timeout;
                    // it closes itself only when the dismiss panel is the one showing.
                    if (rvMath.getVisibility() == View.VISIBLE || rvRandomText.getVisibility() == View.VISIBLE) {

                    } else {
                        closeAlarmScreen();
                    }
                }
            }
        };
        // With the default preference value 1 this fires after 300000 ms, five minutes.
        mHandler.postDelayed(releaseWakelock, WAKELOCK_TIMEOUT);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // These flags let the alarm show over the lock screen and switch the display on; they are
        // added on every resume and cleared only by releaseWakelock.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // The lock is created once per instance and acquired with no timeout; releaseWakelock or
        // closePrevActivity release it.
        if (alarmWakeLock == null)
            alarmWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);

        if (!alarmWakeLock.isHeld()) {
            alarmWakeLock.acquire();
            Log.i(TAG, "Wakelock Acquired");

        }
        // Each resume posts its own volume ramp.
        increaseVolume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tone, foreground service, pending timeout and wake lock are all stopped here, whichever
        // path ends the activity.
        closePrevActivity();
    }

    /**
     * Audio and the foreground service stop first; HomeScreen then starts with
     * FLAG_ACTIVITY_CLEAR_TOP before this activity finishes and its task moves to the back.
     */
    private void closeAlarmScreen() {
        PlayAlarmTone.stopAudio();

        stopForeground();

        Intent i = new Intent(this, HomeScreen.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        HabitAlarmScreen.this.finish();
        moveTaskToBack(true);

        // A normal run calls setCheckIfAwake while a not-awake run skips it; both then call
        // setHabitAlarms.
        if (notAwake != 1) {
            HabitManagerHelper.setCheckIfAwake(HabitAlarmScreen.this);
        }
        HabitManagerHelper.setHabitAlarms(HabitAlarmScreen.this);
    }

    private void closePrevActivity() {
        PlayAlarmTone.stopAudio();

        stopForeground();

        // Removing the callback keeps releaseWakelock from running after the activity is
        // destroyed.
        mHandler.removeCallbacks(releaseWakelock);

        if (alarmWakeLock != null && alarmWakeLock.isHeld()) {
            alarmWakeLock.release();
        }
    }

    private void stopForeground() {
        // The service gets a start intent with FROM_ACTIVITY set to STOP_FOREGROUND rather than a
        // stop call.
        Intent serviceIntent = new Intent(this, ClockWiseService.class);
        serviceIntent.putExtra("FROM_ACTIVITY", "STOP_FOREGROUND");
        startService(serviceIntent);
    }

    private void sendSMS(boolean enableWakeHelper) {

        if (enableWakeHelper) {

            // Number and text come from the launching intent and are read only when the SMS is
            // sent.
            smsNum = getIntent().getStringExtra("smsHabitNum");
            smsText = getIntent().getStringExtra("smsHabitText");

            SmsManager.getDefault().sendTextMessage(smsNum, null, smsText, null, null);
            Toast.makeText(getApplicationContext(), "SMS Sent", Toast.LENGTH_LONG).show();
            Log.i("EMERGENCYSMS", "SENT");
        }
    }

    private void increaseVolume() {
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // A new Handler on the calling thread drives HabitIncreaseRingVolume, which reposts itself
        // until the alarm stream reaches its maximum.
        Handler mHandler = new Handler();
        mHandler.post(new HabitIncreaseRingVolume(mAudioManager, mHandler));
    }

    private void setDifficulty() {
        // Maps difficulty 0, 1 and 2 to 1, 3 and 5 required correct answers; any other value
        // leaves repetition at 0, which the answer checks treat like 1.
        switch (aDifficulty) {
            case 0: {
                repetition = 1;
                break;
            }
            case 1: {
                repetition = 3;
                break;
            }
            case 2: {
                repetition = 5;
                break;
            }
        }
    }

    private void randomDismiss() {
        Random r = new Random();
        int minRandomNum = 0;
        int maxRandomNum = 2;
        // nextInt(2) gives 0 or 1 with equal odds; the chosen panel is shown and the other hidden.
        int randomMathText = r.nextInt((maxRandomNum - minRandomNum)) + minRandomNum;
        Log.i("Random Num: ", randomMathText + "");
        switch (randomMathText) {
            case 0: {
                generateMath();
                rvMath.setVisibility(View.VISIBLE);
                rvRandomText.setVisibility(View.GONE);
                Log.i("Random", "Math");
                break;
            }
            case 1: {
                generateText();
                rvRandomText.setVisibility(View.VISIBLE);
                rvMath.setVisibility(View.GONE);
                Log.i("Random", "Text");
                break;
            }
        }
    }

    private void generateText() {
        // Eight independent draws from these 62 letters and digits, so characters may repeat.
        char[] chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < 8; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }
        randTxt = sb.toString();
        tvRandomText.setText(randTxt);
        Log.i("Random", randTxt + "");
    }

    private void generateMath() {

        char[] ope = {'+', '-', '*'};
        int minRandomOpe = 0;
        int maxRandomOpe = 3;
        int randomNum;
        int minRandInt;
        int maxRandInt;


        // Picks one of the three operators with equal odds.
        randomNum = new Random().nextInt((maxRandomOpe - minRandomOpe)) + minRandomOpe;
        switch (ope[randomNum]) {
            case '+': {
                // nextInt(401) gives 0 to 400, so both operands run from 500 to 900 and the sum
                // from 1000 to 1800.
                minRandInt = 500;
                maxRandInt = 901;
                n1 = new Random().nextInt(maxRandInt - minRandInt) + minRandInt;
                n2 = new Random().nextInt(maxRandInt - minRandInt) + minRandInt;
                ans = n1 + n2;
                tvMathProb.setText(n1 + " + " + n2 + " =  ? ");
                Log.i("Random", "1 " + ope[randomNum]);
                break;
            }

            case '-': {
                minRandInt = 500;
                maxRandInt = 901;
                // Redraw until the result is not negative
                do {
                    n1 = new Random().nextInt(maxRandInt - minRandInt) + minRandInt;
                    n2 = new Random().nextInt(maxRandInt - minRandInt) + minRandInt;
                    if (n1 >= n2) break;
                } while (n1 < n2);
                ans = n1 - n2;
                tvMathProb.setText(n1 + " - " + n2 + " =  ? ");
                Log.i("Random", "2 " + ope[randomNum]);
                break;
            }

            case '*': {
                // n1 runs from 100 to 600 and n2 from 40 to 99 via nextInt(60); the largest
                // product, 600 * 99 = 59400, fits easily in an int.
                minRandInt = 100;
                maxRandInt = 601;
                n1 = new Random().nextInt(maxRandInt - minRandInt) + minRandInt;
                minRandInt = 40;
                maxRandInt = 100;
                n2 = new Random().nextInt(maxRandInt - minRandInt) + minRandInt;
                ans = n1 * n2;
                tvMathProb.setText(n1 + " * " + n2 + " =  ? ");
                Log.i("Random", "3 " + ope[randomNum]);
                break;
            }
        }
    }

    /**
     * Reads SilenceAlarmPref as a string and parses it to an int, also filling alarmPrefs and
     * waketimeoutprefs; 1 to 6 give 5 to 30 minutes in five-minute steps, e.g. 3 gives 900000 ms,
     * and any other number keeps 3000 ms.
     */
    private long setWakeTimeout() {

        long waketime = 3000L;
        alarmPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        waketimeoutprefs = Integer.parseInt(alarmPrefs.getString("SilenceAlarmPref", "1"));

        switch (waketimeoutprefs) {
            case 1: {
                waketime = 300000;
                break;
            }
            case 2: {
                waketime = 600000;
                break;
            }
            case 3: {
                waketime = 900000;
                break;
            }
            case 4: {
                waketime = 1200000;
                break;
            }
            case 5: {
                waketime = 1500000;
                break;
            }
            case 6: {
                waketime = 1800000;
                break;
            }
        }
        return waketime;
    }
}
