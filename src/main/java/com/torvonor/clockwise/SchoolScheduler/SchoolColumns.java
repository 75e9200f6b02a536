/*
 * Holds the table and column names for the school schedule tables, tblSubjects and
 * tblSubjectSched, as shared constants so queries and code use the same names.
 */
package com.torvonor.clockwise.SchoolScheduler;

import android.provider.BaseColumns;

public final class SchoolColumns {

    /**
     * The class holds only constants and has no instance state.
     */
    public SchoolColumns(){}

    /**
     * Implementing BaseColumns gives School the standard _ID and _COUNT column names alongside the
     * names declared here.
     */
    public static abstract class School implements BaseColumns {

        //tblSubjects
        public static final String tblSubjects = "tblSubjects";
        public static final String subjNameColumn = "subjName";
        public static final String subjDescColumn = "subjDesc";

        //tblSubjectSched
        public static final String tblSubjectSched = "tblSubjectSched";
        public static final String timeHourSubjStartColumn = "timeHourSubjStart";
        public static final String timeHourSubjEndColumn = "timeHourSubjEnd";
        public static final String timeMinuteSubjStartColumn = "timeMinuteSubjStart";
        public static final String timeMinuteSubjEndColumn = "timeMinuteSubjEnd";
        public static final String subjStartTimeColumn = "subjStartTime";
        public static final String subjEndTimeColumn = "subjEndTime";
        public static final String subjYearColumn = "subjYear";
        public static final String subjMonthColumn = "subjMonth";
        public static final String subjDayOfMonthColumn = "subjDayOfMonth";
        public static final String dayOfSubjColumn = "dayOfSubj";

        public static final String subjectDaysColumn = "subjectDays";
        public static final String subjectIDforSchedColumn = "subjectIDforSched"; //foreign key
    }
}
