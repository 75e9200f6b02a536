/*
 * Defines the database table name and column names for stored tasks as string constants, grouped
 * into task text, SMS details, date, start and end time, and repeat and completion state. The
 * nested Tasks class holds them; because it implements BaseColumns, it also inherits the standard
 * _ID and _COUNT column names.
 */
package com.torvonor.clockwise.TaskScheduler;

import android.provider.BaseColumns;

public final class TaskColumns {
    public TaskColumns() {

    }
    /**
     * Abstract and made only of static constants, so it is never instantiated; callers reach the
     * names as TaskColumns.Tasks.taskNameColumn and so on.
     */
    public static abstract class Tasks implements BaseColumns {
        public static final String tblTasks = "tblTasks";
        public static final String taskNameColumn = "taskName";
        public static final String taskNoteColumn = "taskNote";
        public static final String taskIsSMSColumn = "taskIsSMS";

        public static final String taskSMSNameColumn = "taskSMSName";
        public static final String taskSMSNumColumn = "taskSMSNum";
        public static final String taskSMSColumn = "taskSMS";

        /**
         * taskDate is a separate column from the year, month and day columns, so the date can be
         * stored both whole and as parts.
         */
        public static final String taskDateColumn = "taskDate";
        public static final String taskYearColumn = "taskYear";
        public static final String taskMonthColumn = "taskMonth";
        public static final String taskDayColumn = "taskDay";

        public static final String taskStartHourColumn = "taskStartHour";
        public static final String taskStartMinuteColumn = "taskStartMinute";
        public static final String taskEndHourColumn = "taskEndHour";
        public static final String taskEndMinuteColumn = "taskEndMinute";
        public static final String taskCboxRangeColumn = "taskCboxRange";

        public static final String taskStartTimeColumn = "taskStartTime";
        public static final String taskEndTimeColumn = "taskEndTime";

        public static final String taskRepeatWeeklyColumn = "taskRepeatWeekly";
        public static final String taskRepeatingDaysColumn = "taskRepeatingDays";
        public static final String taskIsCompleteColumn = "taskIsComplete";
    }
}
