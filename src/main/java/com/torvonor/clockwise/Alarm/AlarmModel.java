package com.torvonor.clockwise.Alarm;

import android.media.RingtoneManager;
import android.net.Uri;

public class AlarmModel {

    public long id;
    public int timeHour;
    public int timeMinute;
    public String alarmNote;
    public boolean repeatWeekly;
    public boolean enableWakeHelper;
    public String smsNum;
    public String smsText;
    public String smsContactName;
    public boolean isClickedSnooze;
    public boolean isMathequation;
    public boolean isRandomText;
    public int aDifficulty;
    public boolean isAlarmTurnOff;
    public Uri alarmTone;
    public boolean isEnabled;
    public long aTimeMillis;
    public String alarmTimeLeft;

    /**
     * Indexed 0 (Sunday) to 6 (Saturday).
     */
    private boolean repeatingDays[] = new boolean[7];

    public AlarmModel() {
        // -1 marks an alarm that has not been saved yet; createAlarm inserts it then.
        this.id = -1;
        this.smsText = "";
        this.smsNum = "";
        this.smsContactName = "";
        // A new alarm starts with the default alarm tone; null stands for Silent.
        alarmTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
    }

    public void setRepeatingDay(int dayOfWeek, boolean value) {
        repeatingDays[dayOfWeek] = value;
    }

    public boolean getRepeatingDay(int dayOfWeek) {
        return repeatingDays[dayOfWeek];
    }

}
