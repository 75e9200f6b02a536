/*
 * Names the two habit tables and their columns: tblHabitTracking holds the alarm time, tone,
 * challenge switches, difficulty, SMS helper fields and day progress, and tblHabitFailedDays holds
 * the failed-day columns. Several of these strings, such as aHabitDifficulty, alarmHabitTone,
 * currentDay and failedProgress, are the same as the intent extra keys HabitAlarmScreen reads.
 */
package com.torvonor.clockwise.Habit;

import android.provider.BaseColumns;

public class HabitColumns {
    /**
     * Implementing BaseColumns adds the standard _ID and _COUNT names to these constants.
     */
    public static abstract class HabitTracking implements BaseColumns {
        public static final String tblHabitTracking = "tblHabitTracking";
        public static final String smsHabitNumColumn = "smsHabitNum";
        public static final String smsHabitContactNameColumn = "smsHabitContactName";
        public static final String smsHabitTextColumn = "smsHabitText";
        public static final String enableHabitWakeHelperColumn = "enableHabitWakeHelper";
        public static final String isHabitAlarmTurnOffColumn = "isHabitAlarmTurnOff";
        public static final String isHabitMathequationColumn = "isHabitMathequation";
        public static final String isHabitRandomTextColumn = "isHabitRandomText";
        public static final String aHabitDifficultyColumn = "aHabitDifficulty";
        public static final String alarmHabitToneColumn = "alarmHabitTone";
        public static final String habitHourColumn = "habitHour";
        public static final String habitMinuteColumn = "habitMinute";
        public static final String isHabitEnabledColumn = "isHabitEnabled";
        public static final String currentDayColumn = "currentDay";
        public static final String failedProgressColumn = "failedProgress";
        public static final String failedDaysColumns = "failedDays";
        public static final String failedDaysCount = "failedDaysCount";
        public static final String tblHabitFailedDays = "tblHabitFailedDays";
    }
}
