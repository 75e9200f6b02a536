/*
 * Holds one school work row, with a column for each field in SchWorkColumns; months are stored as
 * Calendar.MONTH values, and the id stays -1 until the row is stored.
 */
package com.torvonor.clockwise.SchoolScheduler.SchoolWorks;

public class SchWorkModel {
    public long id;
    public String schWSubjName;
    public String schWName;

    public int notifyDateYear;
    public int notifyDateMonth;
    public int notifyDateDay;
    public int schWNotify;

    public String schWDeadline;
    public int deadLYear;
    public int deadLMonth;
    public int deadLDay;

    public String schhWDescription;

    public Boolean isComplete;

    public SchWorkModel() {
        this.id = -1;
    }
}
