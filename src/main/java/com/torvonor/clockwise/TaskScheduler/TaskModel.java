package com.torvonor.clockwise.TaskScheduler;

public class TaskModel {

    /**
     * -1 means the task has not been saved yet; addTask inserts it then.
     */
    public long id = -1;
    public String taskName;
    public String taskNote;
    public String taskDate;
    public String taskStartTime;
    public String taskEndTime;
    public String taskSMSNum;
    public String taskSMSName;
    public String taskSMS;
    public int dateYear;
    public int dateMonth;
    public int dateDay;
    public int timeHourStart;
    public int timeMinuteStart;
    public int timeHourEnd;
    public int timeMinuteEnd;
    public boolean isCboxRange;
    public boolean repeatWeekly;
    public boolean isSMS;
    public boolean isComplete;

    /**
     * Indexed 0 (Sunday) to 6 (Saturday).
     */
    private boolean repeatingDays[] = new boolean[7];

    public void setRepeatingDay(int dayOfWeek, boolean value) {
        repeatingDays[dayOfWeek] = value;
    }

    public boolean getRepeatingDay(int dayOfWeek) {
        return repeatingDays[dayOfWeek];
    }

}
