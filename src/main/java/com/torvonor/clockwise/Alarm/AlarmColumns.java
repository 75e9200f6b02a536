/*
 * Table and column name constants for the alarm database, so the database helper and other code
 * share the same strings. The inner Alarm class names two tables: the main alarm table, and a
 * second table for the countdown values. It also inherits the standard _ID and _COUNT names
 * through BaseColumns.
 */
package com.torvonor.clockwise.Alarm;

import android.provider.BaseColumns;

public final class AlarmColumns {

    /**
     * Has only static constants, so it acts as a namespace and is never used for data.
     */
    public static abstract class Alarm implements BaseColumns
    {
        public static final String tblAlarm = "tblAlarm";
        public static final String alarmNoteColumn = "alarmNote";
        public static final String alarmHourColumn = "alarmHour";
        public static final String alarmMinuteColumn = "alarmMinute";
        public static final String alarmEnabledColumn = "isEnabled";
        public static final String alarmIsTurnOffColumn = "isAlarmTurnOff";
        public static final String alarmMathEquationEnabledColumn = "isMath";
        public static final String alarmRandomTextEnabledColumn = "isRandomText";
        public static final String alarmDismissDifficultyColumn = "aDifficulty";
        public static final String alarmClickSnoozeColumn = "isClickedSnooze";
        public static final String alarmRepeatWeeklyColumn = "isWeekly";
        public static final String alarmRepeatDaysColumn = "alarmDays";
        public static final String wakeupHelperColumn = "eWUHelper";
        public static final String smsNumColumn = "smsContact";
        public static final String smsTextColumn = "smsText";
        public static final String alarmToneColumn = "alarmTone";

        //used to compute the time till the alarm goes off
        public static final String tblAlarmTimeLeft = "tblAlarmTimeLeft";
        /**
         * These two names match the AlarmModel fields aTimeMillis and alarmTimeLeft, which
         * AlarmManagerHelper.setAlarms fills with the milliseconds until the alarm and its
         * readable text.
         */
        public static final String aTimeMillisColumn = "aTimeMillis";
        public static final String alarmTimeLeftColumn = "aTimeLeft";

        public static final String smsNameColumn = "smsName";

    }

}
