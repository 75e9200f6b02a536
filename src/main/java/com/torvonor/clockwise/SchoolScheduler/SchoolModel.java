package com.torvonor.clockwise.SchoolScheduler;

/**
 * One subject row or one schedule row; a schedule row has subjStartTime set, and the adapter uses
 * that to tell the two apart.
 */
public class SchoolModel {

    /**
     * -1 means the row has not been saved yet.
     */
    public long id = -1;
    public String subjName; //tblSubject
    public String subjDesc; //tblSubject
    public int timeHourSubjStart;
    public int timeHourSubjEnd;
    public int timeMinuteSubjStart;
    public int timeMinuteSubjEnd;
    public String subjStartTime;
    public String subjEndTime;
    public int subjDayOfMonth = 0;
    public int subjMonth = 0;
    public int subjYear = 0;
    public int dayOfSubj;

    //constants that will be used to determine a day of the subject
    public static final int SUNDAY = 0;
    public static final int MONDAY = 1;
    public static final int TUESDAY = 2;
    public static final int WEDNESDAY = 3;
    public static final int THURSDAY = 4;
    public static final int FRIDAY = 5;
    public static final int SATURDAY = 6;

    /**
     * Indexed by the day constants above, so it runs from SUNDAY (0) to SATURDAY (6).
     */
    public boolean subjectDays[] = new boolean[7];


    public long subjectIDforSched;

    /**
     * dayOfWeek must be 0 to 6 or the array access throws.
     */
    public void setSubjDay (int dayOfWeek, boolean value) { //set the day that the subject occur
        subjectDays[dayOfWeek] = value;
    }

    public boolean getSubjDay (int dayOfWeek) { //get the day that the subject occur
        return subjectDays[dayOfWeek];
    }

}
