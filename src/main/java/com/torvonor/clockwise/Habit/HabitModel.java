/*
 * Public data holder for one habit alarm, whose fields HabitManagerHelper copies into intent
 * extras: time of day, day counter, failure counts, dismissal options, SMS details and tone.
 */
package com.torvonor.clockwise.Habit;

import android.media.RingtoneManager;
import android.net.Uri;

public class HabitModel  {


     public long id;
     public int timeHabitHour;
     public int timeHabitMinute;
     public boolean enableHabitWakeHelper;
     public int currentDay;
     public int failedDays;
     public int failedProgress;
     public boolean isHabitMathequation;
     public boolean isHabitRandomText;
     public int aHabitDifficulty;
     public  boolean isHabitAlarmTurnOff;
     public  String smsHabitNum;
     public  String smsHabitText;
     public  String smsHabitContactName;
     public Uri alarmHabitTone;

     public  boolean isHabitEnabled;

    /**
     * Defaults give a new habit id 1, currentDay -1 and empty SMS strings instead of null.
     */
    public HabitModel() {
        this.id = 1;
        this.currentDay = -1;
        this.enableHabitWakeHelper = false;
        this.isHabitAlarmTurnOff = false;
        this.smsHabitText = "";
        this.smsHabitNum = "";
        this.smsHabitContactName = "";
        // A new habit starts with the default alarm tone; null stands for Silent.
        alarmHabitTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
    }

}
