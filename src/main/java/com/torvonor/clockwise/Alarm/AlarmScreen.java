/*
 * Runs the screen shown while an alarm rings. It reads the alarm's settings from the launching
 * intent, shows its note and time, and may require solving a math problem or retyping a random
 * string, possibly several times, before the dismiss button appears. A long press on dismiss
 * closes the screen and reschedules alarms. A long press on snooze schedules the service through
 * AlarmManager, passing one fewer remaining snooze, and then closes. onResume turns the screen on
 * and holds a wake lock. A runnable posted after a timeout chosen in preferences releases the lock
 * and may send an SMS and close the screen. onDestroy stops the tone and releases what is still
 * held.
 */
package com.torvonor.clockwise.Alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v7.app.NotificationCompat;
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

import com.torvonor.clockwise.AppService.ClockWiseService;
import com.torvonor.clockwise.Database.ClockWiseDBHelper;
import com.torvonor.clockwise.HomeScreen.HomeScreen;
import com.torvonor.clockwise.R;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

public class AlarmScreen extends Activity {
    /**
     * Used as the wake lock tag in onResume.
     */
    public final String TAG = getClass().getSimpleName();
    /**
     * Captured when the activity instance is created; setSnooze adds minutes to it, so the snooze
     * time counts from when the screen opened, not from the button press.
     */
    Calendar cal = Calendar.getInstance();

    /**
     * Reads and updates the alarm row when a one-time alarm is closed, and supplies the enabled
     * alarm for the upcoming-alarm notification.
     */
    private ClockWiseDBHelper dbHelper = new ClockWiseDBHelper(this);

    /**
     * Silence-timeout task, built in onCreate, posted on mHandler and removed in
     * closePrevActivity.
     */
    Runnable releaseWakelock;
    Handler mHandler = new Handler();

    /**
     * All of these come from intent extras that default to true when absent; they are copied into
     * the snooze intent so the next ring behaves the same.
     */
    boolean repeatWeekly, enableWakeHelper, isAlarmTurnOff, isClickedSnooze, isMathequation, isRandomText;
    /**
     * snoozeTime is the number of snoozes still allowed; totalCount is how many challenges have
     * already been solved correctly on this screen.
     */
    int aDifficulty, alarmHour, alarmMinute, alarmMode, snoozeTime, snoozeLimitForExtra, totalCount;
    int snoozeLimit;
    String setTime, alarmNote, alarmTone, randTxt, randTxtAns;
    String smsNum, smsText;
    long alarmId;

    TextView aNote, aTime, tvMathProb, tvRandomText;

    EditText txtMathAnswer, txtRandomTextAnswer;
    Button btnDismiss, btnSnooze;
    RelativeLayout rvDismiss, rvMath, rvRandomText;

    /**
     * n1 and n2 are the shown operands and ans the expected result; userAns keeps its previous
     * value when the field is submitted empty.
     */
    int n1, n2, ans, userAns;
    private Context mContext;
    private PowerManager.WakeLock alarmWakeLock;
    SharedPreferences alarmPrefs;

    /**
     * Static but reassigned on every onCreate from the current preference.
     */
    private static long WAKELOCK_TIMEOUT;

    /**
     * repetition is the number of correct answers needed before dismiss appears, derived from
     * aDifficulty by setDifficulty.
     */
    int snoozeLenVal, repetition, waketimeoutprefs;
    long waketimeout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();

        setContentView(R.layout.activity_alarm_screen);

        // For example, a SilenceAlarmPref of "3" gives 15 * 60000 = 900000 ms before the runnable
        // fires.
        waketimeout = setWakeTimeout();
        WAKELOCK_TIMEOUT = waketimeout;

        repeatWeekly = getIntent().getBooleanExtra("repeatWeekly", true);
        enableWakeHelper = getIntent().getBooleanExtra("enableWakeHelper", true);
        isAlarmTurnOff = getIntent().getBooleanExtra("isAlarmTurnOff", true);
        isClickedSnooze = getIntent().getBooleanExtra("isClickedSnooze", true);
        isMathequation = getIntent().getBooleanExtra("isMathequation", true);
        isRandomText = getIntent().getBooleanExtra("isRandomText", true);
        aDifficulty = getIntent().getIntExtra("aDifficulty", 0);

        // A missing id gives 0, which is then used for the database lookup and passed on to a
        // snooze.
        alarmId = getIntent().getLongExtra("id", 0);
        alarmNote = getIntent().getStringExtra("alarmNote");
        alarmHour = getIntent().getIntExtra("timeHour", 0);
        alarmMinute = getIntent().getIntExtra("timeMinute", 0);
        alarmTone = getIntent().getStringExtra("alarmTone");
        // Read here so that a snooze hands the SMS contact and text on to the next ring.
        smsNum = getIntent().getStringExtra("smsNum");
        smsText = getIntent().getStringExtra("smsText");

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

        alarmPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference is stored as a string and parsed; "1" allows one snooze on a fresh ring.
        snoozeLimit = Integer.parseInt(alarmPrefs.getString("SnoozeLimit", "1"));

        // A ring started by a snooze carries the remaining count, while a first ring starts at the
        // full limit. With a limit of 3 the count goes 3, 2, 1, 0, and at 0 the snooze button only
        // shows a toast.
        if (getIntent().hasExtra("currentSnoozeTime")) {
            snoozeTime = getIntent().getIntExtra("currentSnoozeTime", 1);
        } else {
            snoozeTime = snoozeLimit;
        }
        // Must run after aDifficulty is read, since repetition depends on it.
        setDifficulty();

        // An empty note is shown as "Alarm".
        if (alarmNote.equalsIgnoreCase("")) {
            alarmNote = "Alarm";
        }
        aNote.setText(alarmNote);

        // Today's date with the alarm's hour and minute, used only to format the time; 7:05
        // becomes "07:05 AM".
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, alarmHour);
        c.set(Calendar.MINUTE, alarmMinute);
        Format formatter = new SimpleDateFormat("hh:mm a");
        setTime = formatter.format(c.getTime());
        aTime.setText(setTime);

        // Neither challenge shows the dismiss button at once; both lets randomDismiss pick one per
        // round; otherwise only the chosen challenge is shown.
        if (!isMathequation && !isRandomText) {
            rvDismiss.setVisibility(View.VISIBLE);
            rvMath.setVisibility(View.GONE);
        } else if (isMathequation && isRandomText) {
            randomDismiss();
        } else if (isMathequation) {
            rvMath.setVisibility(View.VISIBLE);
            generateMath();
            Log.i("MATH", "On");
        } else if (isRandomText) {
            rvRandomText.setVisibility(View.VISIBLE);
            generateText();
            Log.i("Random Text", "ON");
        }

        /**
         * Dismiss Alarm
         **/
        btnDismiss.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                closeAlarmScreen();
                return true;
            }
        });

        /**
         * Snooze Alarm
         **/
        btnSnooze.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // snoozeAlarm schedules the next ring and closes the screen before the SMS step
                // runs; the SMS goes out only if enableWakeHelper is also true.
                if (snoozeTime != 0) {
                    snoozeAlarm();
                    if (isClickedSnooze) {
                        sendSMS(enableWakeHelper);
                    }
                } else {
                    Toast.makeText(AlarmScreen.this, "You Can Only Snooze For " + snoozeLimit + " Times. Get Up!", Toast.LENGTH_SHORT).show();
                }

                return true;
            }
        });

        // Acts only on the keyboard Done action; other editor actions are consumed without effect.
        txtMathAnswer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // An empty field leaves userAns unchanged, so it is compared with its last
                    // value (initially 0).
                    if (txtMathAnswer.getText() != null && !txtMathAnswer.getText().toString().equals("")) {
                        userAns = Integer.parseInt(txtMathAnswer.getText().toString());
                    }
                    Log.i("Repetition", "" + repetition);
                    if (userAns == ans) {
                        // More challenges remain while totalCount <= repetition - 2. With
                        // repetition 3: the first correct answer (count 0) and the second (count
                        // 1) each generate a new problem and raise the count, and the third (count
                        // 2) reveals dismiss, so three correct answers are needed.
                        if (repetition > 1 && totalCount <= repetition - 2) {
                            // When both challenge types are on, the next round's type is drawn
                            // again at random instead of staying on math.
                            if (isMathequation && isRandomText) {
                                totalCount++;
                                Log.i("Count", "" + totalCount);
                                randomDismiss();
                                txtMathAnswer.setText("");
                                InputMethodManager inputManager =
                                        (InputMethodManager) getSystemService(
                                                Context.INPUT_METHOD_SERVICE);

                                // Hides the soft keyboard so the next problem and the buttons are
                                // visible.
                                inputManager.hideSoftInputFromWindow(
                                        txtMathAnswer.getWindowToken(), 0);
                            } else {
                                totalCount++;
                                Log.i("Count", "" + totalCount);
                                generateMath();
                                txtMathAnswer.setText("");
                                InputMethodManager inputManager =
                                        (InputMethodManager) getSystemService(
                                                Context.INPUT_METHOD_SERVICE);

                                inputManager.hideSoftInputFromWindow(
                                        txtMathAnswer.getWindowToken(), 0);
                            }

                        } else {
                            // Last required answer: the challenge is hidden and the dismiss button
                            // appears.
                            rvMath.setVisibility(View.GONE);
                            rvDismiss.setVisibility(View.VISIBLE);
                            InputMethodManager inputManager =
                                    (InputMethodManager) getSystemService(
                                            Context.INPUT_METHOD_SERVICE);

                            inputManager.hideSoftInputFromWindow(
                                    txtMathAnswer.getWindowToken(), 0);
                        }
                    } else {
                        // A wrong answer replaces the problem but keeps totalCount, so earlier
                        // correct answers still count.
                        generateMath();
                        Toast.makeText(AlarmScreen.this, "Wrong", Toast.LENGTH_SHORT).show();
                        txtMathAnswer.setText("");
                        InputMethodManager inputManager =
                                (InputMethodManager) getSystemService(
                                        Context.INPUT_METHOD_SERVICE);

                        inputManager.hideSoftInputFromWindow(
                                txtMathAnswer.getWindowToken(), 0);
                    }
                }
                return true;
            }
        });

        // Same counting rules as the math listener, applied to the random string.
        txtRandomTextAnswer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // randTxtAns keeps its previous entry when the field is empty.
                    if (txtRandomTextAnswer.getText() != null && !txtRandomTextAnswer.getText().toString().equals("")) {
                        randTxtAns = txtRandomTextAnswer.getText().toString();
                    }
                    Log.i("Repetition", repetition + " Random Ans: " + randTxtAns + " " + randTxt);
                    // The comparison is exact and case-sensitive, matching the mixed-case string
                    // that generateText produces.
                    if (randTxt != null && randTxt.equals(randTxtAns)) {
                        if (repetition > 1 && totalCount <= repetition - 2) {
                            if (isMathequation && isRandomText) {
                                totalCount++;
                                Log.i("Count", "" + totalCount);
                                randomDismiss();
                                txtRandomTextAnswer.setText("");
                                InputMethodManager inputManager =
                                        (InputMethodManager) getSystemService(
                                                Context.INPUT_METHOD_SERVICE);

                                // Both fields are in this activity's window, so the math field's
                                // token serves to hide the keyboard.
                                inputManager.hideSoftInputFromWindow(
                                        txtMathAnswer.getWindowToken(), 0);
                            } else {
                                totalCount++;
                                Log.i("Count", "" + totalCount);
                                generateText();
                                txtRandomTextAnswer.setText("");
                                InputMethodManager inputManager =
                                        (InputMethodManager) getSystemService(
                                                Context.INPUT_METHOD_SERVICE);

                                inputManager.hideSoftInputFromWindow(
                                        txtMathAnswer.getWindowToken(), 0);
                            }

                        } else {
                            rvRandomText.setVisibility(View.GONE);
                            rvDismiss.setVisibility(View.VISIBLE);
                            InputMethodManager inputManager =
                                    (InputMethodManager) getSystemService(
                                            Context.INPUT_METHOD_SERVICE);

                            inputManager.hideSoftInputFromWindow(
                                    txtMathAnswer.getWindowToken(), 0);
                        }
                    } else {
                        generateText();
                        Toast.makeText(AlarmScreen.this, "Wrong", Toast.LENGTH_SHORT).show();
                        txtRandomTextAnswer.setText("");
                        InputMethodManager inputManager =
                                (InputMethodManager) getSystemService(
                                        Context.INPUT_METHOD_SERVICE);

                        inputManager.hideSoftInputFromWindow(
                                txtMathAnswer.getWindowToken(), 0);
                    }
                }
                return true;
            }
        });

        // Fires once after WAKELOCK_TIMEOUT unless closePrevActivity removes it first.
        releaseWakelock = new Runnable() {
            @Override
            public void run() {
                // Clearing these flags lets the screen turn off and the keyguard return.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // Does nothing at all if the lock is no longer held, so no SMS or close happens in
                // that case.
                if (alarmWakeLock != null && alarmWakeLock.isHeld()) {
                    alarmWakeLock.release();

                    // The SMS step still depends on enableWakeHelper inside sendSMS.
                    if (isAlarmTurnOff) {
                        sendSMS(enableWakeHelper);
                    }
                    // Only close automatically when no dismiss challenge is still showing
                    if (rvMath.getVisibility() != View.VISIBLE && rvRandomText.getVisibility() != View.VISIBLE) {
                        closeAlarmScreen();
                        Log.i("ALARMMODE", "" + alarmMode);
                    }
                }
            }
        };

        // Starts the silence countdown from screen creation, not from onResume.
        mHandler.postDelayed(releaseWakelock, WAKELOCK_TIMEOUT);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Flags are added on every resume so the screen turns on and shows over the lock screen
        // each time the activity returns.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        /** Enable wakelock **/
        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // Created once per instance and reused. It is acquired without a timeout, so it stays held
        // until the runnable or closePrevActivity releases it.
        if (alarmWakeLock == null) {
            alarmWakeLock = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), TAG);
        }
        if (!alarmWakeLock.isHeld()) {
            alarmWakeLock.acquire();
        }

        // Starts the volume ramp on each resume.
        increaseVolume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also runs after finish() from closeAlarmScreen, so the stop and reschedule steps happen
        // a second time there.
        closePrevActivity();
    }

    /**
     * A fresh Handler is made here and passed to IncreaseRingVolume along with the audio manager;
     * the runnable is posted at once on that same handler.
     */
    private void increaseVolume() {
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        Handler mHandler = new Handler();
        mHandler.post(new IncreaseRingVolume(mAudioManager, mHandler));
    }

    /**
     * Difficulty 0, 1, 2 maps to 1, 3, 5 correct answers. Any other value leaves repetition at 0,
     * and then the first correct answer reveals dismiss.
     */
    private void setDifficulty() {
        switch (aDifficulty) {
            case 0:
                repetition = 1;
                break;
            case 1:
                repetition = 3;
                break;
            case 2:
                repetition = 5;
                break;
        }
    }

    /**
     * Order: stop the tone, tell the service to leave the foreground, open HomeScreen, finish,
     * then update the schedule.
     */
    private void closeAlarmScreen() {
        PlayAlarmTone.stopAudio();
        stopForeground();

        //Navigate to home screen
        Intent i = new Intent(AlarmScreen.this, HomeScreen.class);
        startActivity(i);
        finish();
        moveTaskToBack(true);

        // A one-time alarm is disabled in the database before cancelAlarms and setAlarms run, so
        // rescheduling comes after the change.
        if (!repeatWeekly) {
            //Disable if one time alarm
            AlarmModel aModel = dbHelper.getAlarm(alarmId);
            if (aModel != null) {
                aModel.isEnabled = false;
                dbHelper.updateAlarm(aModel);
            }
            AlarmManagerHelper.cancelAlarms(mContext);
            AlarmManagerHelper.setAlarms(mContext);
            // Refreshes the upcoming-alarm notification only in the one-time case.
            showAlarmNotification();
        } else {
            // A weekly alarm stays enabled; setAlarms is called again for the next occurrence.
            AlarmManagerHelper.setAlarms(mContext);
        }
    }

    private void showAlarmNotification() {
        NotificationManager alarmSetNotiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling id 99 first means no notification remains when getEnabledAlarms returns null.
        alarmSetNotiManager.cancel(99);
        AlarmModel aModel = dbHelper.getEnabledAlarms();
        if (aModel != null) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, aModel.timeHour);
            c.set(Calendar.MINUTE, aModel.timeMinute);
            Format formatter = new SimpleDateFormat("hh:mm a");
            String setTime = formatter.format(c.getTime());

            NotificationCompat.Builder alarmSetNotiBuilder = new NotificationCompat.Builder(this);
            // Ongoing and not auto-cancelled, so it stays until replaced or cancelled by id 99.
            alarmSetNotiBuilder.setAutoCancel(false);
            alarmSetNotiBuilder.setOngoing(true);
            alarmSetNotiBuilder.setSmallIcon(R.drawable.ic_alarm_white_48dp);
            alarmSetNotiBuilder.setTicker("Upcoming Alarm: " + setTime);
            alarmSetNotiBuilder.setContentTitle("Upcoming Alarm");
            alarmSetNotiBuilder.setShowWhen(true);
            alarmSetNotiBuilder.setContentText(setTime);

            //Notification onClick
            Intent alarmSetIntent = new Intent(this, HomeScreen.class);
            // Tapping the notification opens HomeScreen.
            PendingIntent pIntent = PendingIntent.getActivity(this, 0, alarmSetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmSetNotiBuilder.setContentIntent(pIntent);

            // The action broadcasts to AlarmManagerHelper with the marker extra and the id of the
            // alarm being shown.
            Intent dismissAlarm = new Intent(this, AlarmManagerHelper.class);
            dismissAlarm.putExtra("dismissAlarm", "dismissAlarm");
            dismissAlarm.putExtra("dismissAlarmID", aModel.id);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
            // extras with the current alarm id.
            PendingIntent pendingIntentDismiss = PendingIntent.getBroadcast(this, 0, dismissAlarm,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            alarmSetNotiBuilder.addAction(R.drawable.ic_clear_white_24dp, "Dismiss Now!", pendingIntentDismiss);

            alarmSetNotiManager.notify(99, alarmSetNotiBuilder.build());
        }
    }

    /**
     * Called from onDestroy; repeats the stop and reschedule steps of closeAlarmScreen without
     * navigating or posting a notification.
     */
    private void closePrevActivity() {
        PlayAlarmTone.stopAudio();
        stopForeground();

        if (!repeatWeekly) {
            //Disable if one time alarm
            AlarmModel aModel = dbHelper.getAlarm(alarmId);
            if (aModel != null) {
                aModel.isEnabled = false;
                dbHelper.updateAlarm(aModel);
            }
            AlarmManagerHelper.cancelAlarms(mContext);
            AlarmManagerHelper.setAlarms(mContext);
        } else {
            AlarmManagerHelper.setAlarms(mContext);
        }

        // Removing the callback stops the silence task from running against a destroyed activity.
        mHandler.removeCallbacks(releaseWakelock);

        // Releases the lock only if it is still held, since the runnable may have released it
        // already.
        if (alarmWakeLock != null && alarmWakeLock.isHeld()) {
            alarmWakeLock.release();
        }
    }

    private void stopForeground() {
        // The service receives the STOP_FOREGROUND marker through startService rather than a
        // direct call.
        Intent serviceIntent = new Intent(AlarmScreen.this, ClockWiseService.class);
        serviceIntent.putExtra("FROM_ACTIVITY", "STOP_FOREGROUND");
        startService(serviceIntent);
        Log.i("Wake Time", waketimeout + " " + waketimeoutprefs);
    }

    private void snoozeAlarm() {
        setSnooze(mContext);
    }

    /**
     * Re-reads the number and text from the launching intent. Nothing is sent when the flag is
     * false, and the message goes out with no sent or delivery callbacks.
     */
    private void sendSMS(boolean enableWakeHelper) {
        if (enableWakeHelper) {
            smsNum = getIntent().getStringExtra("smsNum");
            smsText = getIntent().getStringExtra("smsText");
            SmsManager.getDefault().sendTextMessage(smsNum, null, smsText, null, null);
            Toast.makeText(getApplicationContext(), "SMS Sent", Toast.LENGTH_LONG).show();
            Log.i("EMERGENCYSMS", "SENT");
        }
    }

    private void randomDismiss() {
        //Math & Rand
        int min = 0;
        int max = 1;
        Random rand = new Random();

        // nextInt(2) yields 0 or 1 with equal chance: 0 shows math, 1 shows text, and the other
        // panel is hidden.
        int choice = rand.nextInt((max - min) + 1) + min;
        Log.i("Random Num: ", choice + "");
        switch (choice) {
            case 0:
                generateMath();
                rvMath.setVisibility(View.VISIBLE);
                rvRandomText.setVisibility(View.GONE);
                Log.i("Random", "Math");
                break;

            case 1:
                generateText();
                rvRandomText.setVisibility(View.VISIBLE);
                rvMath.setVisibility(View.GONE);
                Log.i("Random", "Text");
                break;
        }
    }

    /*
     * Used to generate new text
     */
    private void generateText() {
        // Eight characters drawn uniformly from 62 letters and digits, so the answer must match
        // case exactly.
        char[] chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < 8; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }
        randTxt = sb.toString();

        tvRandomText.setText(randTxt);
        Log.i("Random", "" + randTxt);
    }

    /*
     * Used to generate new math equations using + - *
     */
    private void generateMath() {
        char[] ope = {'+', '-', '*'};

        //Random operator index from 0 - 2
        int min = 0;
        int max = 2;
        Random rand = new Random();
        // nextInt(3) picks an index from 0 to 2, selecting +, - or * with equal chance.
        int num = rand.nextInt((max - min) + 1) + min;

        switch (ope[num]) {
            case '+':
                //Add
                min = 500;
                max = 900;
                n1 = new Random().nextInt((max - min) + 1) + min;
                n2 = new Random().nextInt((max - min) + 1) + min;
                ans = n1 + n2;

                tvMathProb.setText(n1 + " + " + n2 + " =  ? ");
                Log.i("Random", "1 " + ope[num]);
                break;

            case '-':
                //Subtract
                min = 500;
                max = 900;
                // Redraws both operands until n1 >= n2, so the answer is between 0 and 400 and
                // never negative.
                do {
                    n1 = new Random().nextInt((max - min) + 1) + min;
                    n2 = new Random().nextInt((max - min) + 1) + min;
                } while (n1 < n2);

                ans = n1 - n2;

                tvMathProb.setText(n1 + " - " + n2 + " =  ? ");
                Log.i("Random", "2 " + ope[num]);
                break;

            case '*':
                //Multiply
                min = 100;
                max = 600;
                n1 = new Random().nextInt((max - min) + 1) + min;
                min = 40;
                max = 99;
                n2 = new Random().nextInt((max - min) + 1) + min;
                ans = n1 * n2;

                tvMathProb.setText(n1 + " * " + n2 + " =  ? ");
                Log.i("Random", "3 " + ope[num]);
                break;
        }
    }

    /**
     * Preference values "1" to "6" map to 5 to 30 minutes in 5-minute steps, so "2" gives 600000
     * ms. Any other number leaves the 3000 ms default. It also stores the parsed value for the log
     * line in stopForeground.
     */
    private long setWakeTimeout() {
        long waketime = 3000;
        alarmPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        waketimeoutprefs = Integer.parseInt(alarmPrefs.getString("SilenceAlarmPref", "1"));
        switch (waketimeoutprefs) {
            case 1:
                waketime = 5 * (60 * 1000);                //Minutes
                break;
            case 2:
                waketime = 10 * (60 * 1000);
                break;
            case 3:
                waketime = 15 * (60 * 1000);
                break;
            case 4:
                waketime = 20 * (60 * 1000);
                break;
            case 5:
                waketime = 25 * (60 * 1000);
                break;
            case 6:
                waketime = 30 * (60 * 1000);
                break;
        }
        return waketime;
    }

    /**
     * Snooze alarm
     **/

    private void setSnooze(Context context) {
        // Adds 5 to 30 minutes to cal according to the SleepEnSnooze value "1" to "6". Any other
        // value adds nothing, so the ring is scheduled at the time the screen opened.
        alarmPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        snoozeLenVal = Integer.parseInt(alarmPrefs.getString("SleepEnSnooze", "1"));
        switch (snoozeLenVal) {
            case 1:
                cal.add(Calendar.MINUTE, 5);
                break;

            case 2:
                cal.add(Calendar.MINUTE, 10);
                break;

            case 3:
                cal.add(Calendar.MINUTE, 15);
                break;

            case 4:
                cal.add(Calendar.MINUTE, 20);
                break;

            case 5:
                cal.add(Calendar.MINUTE, 25);
                break;

            case 6:
                cal.add(Calendar.MINUTE, 30);
                break;
        }
        // Carries every setting so the next ring rebuilds this screen with the same options, and
        // passes one fewer remaining snooze.
        Intent intent = new Intent(context, ClockWiseService.class);
        intent.putExtra("FROM_ACTIVITY", "SnoozeAlarmScreen");
        intent.putExtra("id", alarmId);
        intent.putExtra("alarmNote", alarmNote);
        intent.putExtra("timeHour", alarmHour);
        intent.putExtra("timeMinute", alarmMinute);
        intent.putExtra("isClickedSnooze", isClickedSnooze);
        intent.putExtra("isAlarmTurnOff", isAlarmTurnOff);
        intent.putExtra("isMathequation", isMathequation);
        intent.putExtra("isRandomText", isRandomText);
        intent.putExtra("aDifficulty", aDifficulty);
        intent.putExtra("repeatWeekly", repeatWeekly);
        intent.putExtra("enableWakeHelper", enableWakeHelper);
        intent.putExtra("smsNum", smsNum);
        intent.putExtra("smsText", smsText);
        intent.putExtra("alarmTone", alarmTone.toString());
        intent.putExtra("currentSnoozeTime", snoozeTime - 1);
        // Fixed request code 101 with FLAG_UPDATE_CURRENT makes every snooze reuse one pending
        // intent. Scheduling it again replaces the earlier snooze alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getService(context, 101, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From KitKat on, set() may be delivered late, so setExact is used there to ring at the
        // computed minute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
        }
        // Closing after scheduling also runs the dismiss-path rescheduling, which for a one-time
        // alarm disables its row even though the snooze ring is still pending.
        closeAlarmScreen();
    }


}
