/*
 * Names the school works table and its columns, with the _ID column inherited from BaseColumns.
 * Each name matches a field of SchWorkModel, and the deadline and notify dates are kept as
 * separate year, month and day columns.
 */
package com.torvonor.clockwise.SchoolScheduler.SchoolWorks;

import android.provider.BaseColumns;

public class SchWorkColumns {
    public static abstract class SchWorks implements BaseColumns {
        public static final String tblSchWorks = "tblSchWorks";

        public static final String schWorkSubjName = "schWorkSubjName";

        public static final String isCompleteColumn = "isComplete";
        public static final String schWorkNameColumn = "schWName";

        public static final String schWDeadlineColumn = "schWDeadline";
        public static final String deadLYearColumn = "deadLYear";
        public static final String deadLMonthColumn = "deadLMonth";
        public static final String deadLDayColumn = "deadLDay";

        public static final String schWDescriptionColumn = "schhWDescription";
        public static final String schWNotifyColumn = "schWNotify";

        public static final String notifyDateYearColumn = "notifyDateYear";
        public static final String notifyDateMonthColumn = "notifyDateMonth";
        public static final String notifyDateDayColumn = "notifyDateDay";

    }
}
