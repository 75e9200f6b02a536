/*
 * Keeps the app's alarms, habit alarms, tasks, subjects, subject schedules and school works in one
 * SQLite database, and maps each model object to a table row and back. Each of the eight tables
 * has a private pair of mappers: a populate...Content method turns a model into ContentValues for
 * insert and update, and a populate...Columns method reads the current cursor row into a new
 * model. Public methods get a connection from the inherited helper, run one statement and close
 * it. Weekly day flags are packed into comma-separated text, tones into URI text and booleans into
 * 1/0 integers. List queries return null rather than an empty list when nothing matches.
 */
package com.torvonor.clockwise.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.torvonor.clockwise.Alarm.AlarmModel;
import com.torvonor.clockwise.Habit.HabitModel;
import com.torvonor.clockwise.SchoolScheduler.SchoolModel;
import com.torvonor.clockwise.SchoolScheduler.SchoolWorks.SchWorkModel;
import com.torvonor.clockwise.TaskScheduler.TaskModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * <p>
 * Database helper for {@link AlarmModel},{@link HabitModel},{@link TaskModel},{@link SchWorkModel} & {@link SchoolModel}
 */
public class ClockWiseDBHelper extends SQLiteOpenHelper {

    /**
     * Holds one free-text time-left value per row, addressed by _id and read and written through
     * its own mapper pair; nothing in the schema ties it to tblAlarm.
     */
    private static final String SQL_CREATE_ALARMTIMELEFT =
            "CREATE TABLE tblAlarmTimeLeft (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "aTimeLeft TEXT)";


    /**
     * One row per alarm. The BOOLEAN columns get 1 or 0 from ContentValues booleans, alarmDays
     * holds seven comma-separated true/false words, alarmTone holds a URI string or empty text,
     * and aTimeMillis is the key getEnabledAlarms sorts on.
     */
    private static final String SQL_CREATE_ALARM =
            "CREATE TABLE tblAlarm (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "alarmHour INTEGER," +
                    "alarmMinute INTEGER," +
                    "alarmNote TEXT," +
                    "isWeekly BOOLEAN," +
                    "alarmDays TEXT," +
                    "eWUHelper BOOLEAN," +
                    "smsContact TEXT," +
                    "smsName TEXT," +
                    "smsText TEXT," +
                    "alarmTone TEXT," +
                    "isMath BOOLEAN," +
                    "isRandomText BOOLEAN," +
                    "aDifficulty INTEGER," +
                    "isClickedSnooze BOOLEAN," +
                    "isAlarmTurnOff BOOLEAN," +
                    "aTimeMillis INTEGER," +
                    "isEnabled BOOLEAN" +
                    " )";

    /**
     * Subjects by name and description; schedules and school works refer back to a subject through
     * its name text, not through a foreign key.
     */
    private static final String SQL_CREATE_SUBJECTS =
            "CREATE TABLE tblSubjects (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "subjName TEXT," +
                    "subjDesc TEXT" +
                    " )";

    /**
     * One row per scheduled meeting of a subject. Start and end are kept both as hour/minute
     * integers, which the overlap and ordering queries use, and as display text; subjectDays holds
     * seven comma-separated flags in the same format as tblAlarm.alarmDays.
     */
    private static final String SQL_CREATE_SUBJECT_SCHED =
            "CREATE TABLE tblSubjectSched (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "subjName TEXT," +
                    "timeHourSubjStart INTEGER," +
                    "timeMinuteSubjStart INTEGER," +
                    "subjStartTime TEXT," +
                    "timeHourSubjEnd INTEGER," +
                    "timeMinuteSubjEnd INTEGER," +
                    "subjEndTime TEXT," +
                    "dayOfSubj INTEGER," +
                    "subjectIDforSched INTEGER," +
                    "subjMonth INTEGER," +
                    "subjDayOfMonth INTEGER," +
                    "subjYear INTEGER," +
                    "subjectDays TEXT" +
                    " )";

    /**
     * School works belong to a subject through schWorkSubjName, which deleteSubjSchWork and
     * getSubjSchWorks match on; the notify and deadline dates are split into year, month and day
     * integers, stored next to the schWDeadline text.
     */
    private static final String SQL_CREATE_SCHWORKS =
            "CREATE TABLE tblSchWorks (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "schWorkSubjName TEXT," +
                    "schWName TEXT," +
                    "schhWDescription TEXT," +
                    "notifyDateYear INTEGER," +
                    "notifyDateMonth INTEGER," +
                    "notifyDateDay INTEGER," +
                    "deadLYear INTEGER," +
                    "deadLMonth INTEGER," +
                    "deadLDay INTEGER," +
                    "schWDeadline TEXT," +
                    "schWNotify INTEGER," +
                    "isComplete BOOLEAN" +
                    " )";

    /**
     * Tasks store their date as year/month/day integers, which the list queries sort on, plus
     * taskDate text, an optional start/end range, SMS details, seven repeat flags in
     * taskRepeatingDays, and taskIsComplete, which separates getTasks from getCompletedTasks.
     */
    private static final String SQL_CREATE_TASKS =
            "CREATE TABLE tblTasks (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "taskName TEXT," +
                    "taskNote TEXT," +
                    "taskYear INTEGER," +
                    "taskMonth INTEGER," +
                    "taskDay INTEGER," +
                    "taskDate TEXT," +
                    "taskCboxRange BOOLEAN," +
                    "taskStartHour INTEGER," +
                    "taskStartMinute INTEGER," +
                    "taskStartTime TEXT," +
                    "taskEndHour INTEGER," +
                    "taskEndMinute INTEGER," +
                    "taskEndTime TEXT," +
                    "taskRepeatWeekly BOOLEAN," +
                    "taskRepeatingDays TEXT," +
                    "taskSMSNum TEXT," +
                    "taskSMSName TEXT," +
                    "taskSMS TEXT," +
                    "taskIsSMS BOOLEAN," +
                    "taskIsComplete BOOLEAN" +
                    " )";

    /**
     * Habit alarms, with the same wake-helper, difficulty, SMS and tone fields as tblAlarm but no
     * repeat flags; habitHour and habitMinute are what getHabitAlarmForAlarm compares against.
     */
    private static final String SQL_CREATE_HABIT_TRACKING =
            "CREATE TABLE tblHabitTracking (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "habitHour INTEGER," +
                    "habitMinute INTEGER," +
                    "currentDay INTEGER," +
                    "failedProgress INTEGER," +
                    "isHabitEnabled BOOLEAN," +
                    "enableHabitWakeHelper BOOLEAN," +
                    "isHabitMathequation BOOLEAN," +
                    "isHabitRandomText BOOLEAN," +
                    "aHabitDifficulty INTEGER," +
                    "isHabitAlarmTurnOff BOOLEAN," +
                    "smsHabitContactName TEXT," +
                    "smsHabitNum TEXT," +
                    "smsHabitText TEXT," +
                    "alarmHabitTone TEXT " +
                    ")";

    /**
     * Each row records one day number in failedDays; the same number may be inserted more than
     * once, and getFailedDayCount counts those repeats.
     */
    private static final String SQL_CREATE_HABIT_FAILED =
            "CREATE TABLE tblHabitFailedDays (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "failedDays INTEGER " +
                    ")";


    /**
     * IF EXISTS lets these drops run even when a table was never created, so onUpgrade and
     * deleteHabitFailedProgress do not fail on a partial schema.
     */
    private static final String SQL_DELETE_ALARM =
            "DROP TABLE IF EXISTS tblAlarm";

    private static final String SQL_DELETE_ALARMTIMELEFT =
            "DROP TABLE IF EXISTS tblAlarmTimeLeft";

    private static final String SQL_DELETE_SCHWORKS =
            "DROP TABLE IF EXISTS tblSchWorks";

    private static final String SQL_DELETE_SUBJECTS =
            "DROP TABLE IF EXISTS tblSubjects";

    private static final String SQL_DELETE_SUBJECTS_SCHED =
            "DROP TABLE IF EXISTS tblSubjectSched";

    private static final String SQL_DELETE_TASKS =
            "DROP TABLE IF EXISTS tblTasks";

    private static final String SQL_DELETE_HABIT_TRACKING =
            "DROP TABLE IF EXISTS tblHabitTracking";

    private static final String SQL_DELETE_HABIT_FAILED =
            "DROP TABLE IF EXISTS tblHabitFailedDays";

    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;
    /**
     * File name handed to SQLiteOpenHelper; the file lives in the app's private database directory
     * and is created on first open.
     */
    public static final String DATABASE_NAME = "ClockWiseDB.db";


    /**
     * Only records the name and version. SQLiteOpenHelper opens or creates the file on the first
     * getReadableDatabase or getWritableDatabase call, and the null factory selects the default
     * cursor type.
     */
    public ClockWiseDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Called by SQLiteOpenHelper when the database file is first created; it builds all eight
     * tables in one pass, so a fresh install has every table before any insert or query runs.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ALARM);
        db.execSQL(SQL_CREATE_ALARMTIMELEFT);
        db.execSQL(SQL_CREATE_TASKS);
        db.execSQL(SQL_CREATE_SUBJECTS);
        db.execSQL(SQL_CREATE_SUBJECT_SCHED);
        db.execSQL(SQL_CREATE_SCHWORKS);
        db.execSQL(SQL_CREATE_HABIT_TRACKING);
        db.execSQL(SQL_CREATE_HABIT_FAILED);
    }

    /**
     * Runs when the stored version is lower than DATABASE_VERSION. Every table is dropped and
     * rebuilt through onCreate, so an upgrade discards all saved alarms, habits, tasks and school
     * data instead of migrating them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_ALARM);
        db.execSQL(SQL_DELETE_ALARMTIMELEFT);
        db.execSQL(SQL_DELETE_TASKS);
        db.execSQL(SQL_DELETE_SUBJECTS);
        db.execSQL(SQL_DELETE_SUBJECTS_SCHED);
        db.execSQL(SQL_DELETE_SCHWORKS);
        db.execSQL(SQL_DELETE_HABIT_TRACKING);
        db.execSQL(SQL_DELETE_HABIT_FAILED);
        // Must come after all the drops, because the CREATE statements have no IF NOT EXISTS and
        // would fail on a table that still exists.
        onCreate(db);
    }

    /**
     * Reads only _id and aTimeLeft, so the other AlarmModel fields keep whatever the AlarmModel
     * constructor gives them.
     */
    private AlarmModel populateAlarmColumnsTimeLeft(Cursor c) {
        AlarmModel aModel = new AlarmModel();
        // getColumnIndex looks each column up by name, so the mappers do not depend on the column
        // order that SELECT * returns.
        aModel.id = c.getLong(c.getColumnIndex("_id"));
        aModel.alarmTimeLeft = c.getString(c.getColumnIndex("aTimeLeft"));
        return aModel;
    }

    /**
     * Leaves _id out, so insert lets AUTOINCREMENT pick the id and update keeps the row's existing
     * id.
     */
    private ContentValues populateAlarmContentTimeLeft(AlarmModel aModel) {
        ContentValues aValues = new ContentValues();
        aValues.put("aTimeLeft", aModel.alarmTimeLeft);
        return aValues;
    }

    /**
     * Inserts the {@link AlarmModel#alarmTimeLeft} into the database.
     *
     * @param aModel {@link AlarmModel} to be inserted into the database.
     */
    public void insertAlarmTimeLeft(AlarmModel aModel) {

        ContentValues aValues = populateAlarmContentTimeLeft(aModel);

        getWritableDatabase().insert("tblAlarmTimeLeft", null, aValues);
        // getWritableDatabase returns the helper's cached open connection, so this second call
        // yields the same database that insert used, and close() shuts it.
        getWritableDatabase().close();

    }

    /**
     * Gets the {@link AlarmModel#alarmTimeLeft} from the database.
     *
     * @return {@link AlarmModel} from the database, or null if not found.
     */
    public AlarmModel getAlarmTimeLeft(long id) {
        AlarmModel model = null;
        SQLiteDatabase db = this.getReadableDatabase();

        // The long id is appended straight into the SQL; as a number it becomes a plain integer
        // comparison such as _id = 5.
        String selectAlarms = "SELECT * FROM tblAlarmTimeLeft" +
                " WHERE _id = " + id;

        Cursor c = db.rawQuery(selectAlarms, null);
        // moveToNext on a fresh cursor moves to the first row, so at most one row is read, and _id
        // is the primary key anyway.
        if (c.moveToNext()) {
            model = populateAlarmColumnsTimeLeft(c);
        } else {
            db.close();
        }
        c.close();

        return model;

    }

    /**
     * Overwrites aTimeLeft in the row whose _id equals aModel.id; if no row has that id, update
     * changes nothing and adds no row.
     */
    public void updateAlarmTimeLeft(AlarmModel aModel) {
        ContentValues aValues = populateAlarmContentTimeLeft(aModel);

        getWritableDatabase().update(
                "tblAlarmTimeLeft", aValues, "_id = ?",
                new String[]{String.valueOf(aModel.id)}
        );
        getWritableDatabase().close();
    }

    /**
     * Deleting an id that is not present removes nothing and raises no error.
     */
    public void deleteAlarmTimeLeft(long id) {
        getWritableDatabase().delete("tblAlarmTimeLeft", "_id = ?",
                new String[]{String.valueOf(id)});
        getWritableDatabase().close();
    }

    /**
     * Fills only id and failedDays; the other HabitModel fields stay at their defaults.
     */
    private HabitModel populateHabitFailedColumns(Cursor c) {
        HabitModel hModel = new HabitModel();
        hModel.id = c.getLong(c.getColumnIndex("_id"));
        hModel.failedDays = c.getInt(c.getColumnIndex("failedDays"));
        return hModel;
    }

    /**
     * Only failedDays is written, so each insert adds a fresh row even when the same day is
     * already recorded.
     */
    private ContentValues populateHabitFailedContent(HabitModel hModel) {
        ContentValues hValues = new ContentValues();
        hValues.put("failedDays", hModel.failedDays);
        return hValues;
    }

    /**
     * Insert the prefered day(-only) into the failed days table.
     *
     * @param hModel Insert the object into the database.
     */
    public void insertHabitFailedProgress(HabitModel hModel) {
        ContentValues hValues = populateHabitFailedContent(hModel);

        getWritableDatabase().insert("tblHabitFailedDays", null, hValues);
        getWritableDatabase().close();
    }

    /**
     * Clears the habit tracking and failed days tables by recreating them.
     */
    public void deleteHabitFailedProgress() {
        // The drops come before the creates because the CREATE statements have no IF NOT EXISTS.
        // Both tables end up empty, so habit alarms are lost along with the failed days.
        SQLiteDatabase db = getWritableDatabase();

        db.execSQL(SQL_DELETE_HABIT_TRACKING);
        db.execSQL(SQL_DELETE_HABIT_FAILED);

        db.execSQL(SQL_CREATE_HABIT_TRACKING);
        db.execSQL(SQL_CREATE_HABIT_FAILED);
        db.close();
    }

    /**
     * Counts the failed day entries that match the given day.
     *
     * @param currentDay day-only {@link HabitModel}.
     * @return failed day count.
     */
    public int getFailedDayCount(int currentDay) {
        SQLiteDatabase db = this.getReadableDatabase();

        // currentDay is an int concatenated into the SQL, so the filter is a numeric comparison.
        // SELECT * is used only for its row count: stored days 3, 5, 3 with currentDay 3 give 2.
        String selectAlarms = "SELECT * FROM tblHabitFailedDays" +
                " WHERE failedDays = " + currentDay;

        Cursor c = db.rawQuery(selectAlarms, null);
        int count = c.getCount();
        c.close();
        db.close();

        return count;

    }

    /**
     * Get the days that had failed.
     *
     * @return all failed days, or null if there are none.
     */
    public List<HabitModel> getFailedProgress() {

        SQLiteDatabase db = this.getReadableDatabase();

        String selectAlarms = "SELECT * FROM tblHabitFailedDays";

        // There is no ORDER BY, so rows come back in table order, one HabitModel per row with only
        // id and failedDays set.
        Cursor c = db.rawQuery(selectAlarms, null);

        List<HabitModel> alarmList = new ArrayList<HabitModel>();
        while (c.moveToNext()) {
            alarmList.add(populateHabitFailedColumns(c));

        }
        c.close();
        // An empty result becomes null, so callers must test for null rather than for an empty
        // list.
        if (alarmList.isEmpty()) {
            db.close();
            alarmList = null;
        }

        return alarmList;
    }


    /**
     * Maps one tblHabitTracking row. Boolean columns are read as integers and any nonzero value
     * counts as true, which matches the 1/0 that populateHabitContent writes.
     */
    private HabitModel populateHabitColumns(Cursor c) {
        HabitModel hModel = new HabitModel();
        hModel.id = c.getLong(c.getColumnIndex("_id"));
        hModel.timeHabitHour = c.getInt(c.getColumnIndex("habitHour"));
        hModel.timeHabitMinute = c.getInt(c.getColumnIndex("habitMinute"));
        hModel.currentDay = c.getInt(c.getColumnIndex("currentDay"));
        hModel.failedProgress = c.getInt(c.getColumnIndex("failedProgress"));
        hModel.isHabitEnabled = (c.getInt(c.getColumnIndex("isHabitEnabled")) != 0);
        hModel.enableHabitWakeHelper = (c.getInt(c.getColumnIndex("enableHabitWakeHelper")) != 0);
        hModel.isHabitMathequation = (c.getInt(c.getColumnIndex("isHabitMathequation")) != 0);
        hModel.isHabitRandomText = (c.getInt(c.getColumnIndex("isHabitRandomText")) != 0);
        hModel.aHabitDifficulty = c.getInt(c.getColumnIndex("aHabitDifficulty"));
        hModel.isHabitAlarmTurnOff = (c.getInt(c.getColumnIndex("isHabitAlarmTurnOff")) != 0);
        hModel.smsHabitContactName = c.getString(c.getColumnIndex("smsHabitContactName"));
        hModel.smsHabitNum = c.getString(c.getColumnIndex("smsHabitNum"));
        hModel.smsHabitText = c.getString(c.getColumnIndex("smsHabitText"));
        // Empty tone text, which populateHabitContent writes for a null URI, maps back to null;
        // any other text is parsed into a Uri.
        hModel.alarmHabitTone = (!"".equals(c.getString(c.getColumnIndex("alarmHabitTone")))) ? Uri.parse(c.getString(c.getColumnIndex("alarmHabitTone"))) : null;

        return hModel;
    }

    /**
     * Omits _id, so the same values serve insertHabitAlarm, where AUTOINCREMENT assigns the id,
     * and updateHabitAlarm, where the id goes into the WHERE arguments.
     */
    private ContentValues populateHabitContent(HabitModel hModel) {
        ContentValues hValues = new ContentValues();

        hValues.put("habitHour", hModel.timeHabitHour);
        hValues.put("habitMinute", hModel.timeHabitMinute);
        hValues.put("currentDay", hModel.currentDay);
        hValues.put("failedProgress", hModel.failedProgress);
        hValues.put("isHabitEnabled", hModel.isHabitEnabled);
        hValues.put("enableHabitWakeHelper", hModel.enableHabitWakeHelper);
        hValues.put("isHabitMathequation", hModel.isHabitMathequation);
        hValues.put("isHabitRandomText", hModel.isHabitRandomText);
        hValues.put("aHabitDifficulty", hModel.aHabitDifficulty);
        hValues.put("isHabitAlarmTurnOff", hModel.isHabitAlarmTurnOff);
        hValues.put("smsHabitContactName", hModel.smsHabitContactName);
        hValues.put("smsHabitNum", hModel.smsHabitNum);
        hValues.put("smsHabitText", hModel.smsHabitText);
        // A null tone is stored as empty text instead of SQL NULL, and populateHabitColumns turns
        // that case back into null.
        hValues.put("alarmHabitTone", (hModel.alarmHabitTone != null) ? hModel.alarmHabitTone.toString() : "");

        return hValues;
    }

    /**
     * Insert/save the habit {@link HabitModel} to the database.
     *
     * @param hModel insert the object to the database.
     */
    public void insertHabitAlarm(HabitModel hModel) {
        ContentValues hValues = populateHabitContent(hModel);

        // The row id that insert returns is discarded, so hModel.id is not updated with the new
        // id.
        getWritableDatabase().insert("tblHabitTracking", null, hValues);
        getWritableDatabase().close();
    }

    /**
     * Gets the {@link HabitModel} from the database.
     *
     * @param id habit id from the database.
     * @return {@link HabitModel} from the database, or null if not found.
     */
    public HabitModel getHabitAlarm(long id) {
        HabitModel model = null;

        SQLiteDatabase db = this.getReadableDatabase();

        String selectAlarms = "SELECT * FROM tblHabitTracking" +
                " WHERE _id = " + id;

        Cursor c = db.rawQuery(selectAlarms, null);
        if (c.moveToNext()) {
            // populateHabitColumns reads the row the cursor now sits on.
            model = populateHabitColumns(c);
        } else {
            db.close();
        }
        c.close();
        return model;
    }

    /**
     * Counts the habit alarms whose times overlap with the given alarm time
     * (within 30 minutes after it).
     *
     * @param hour   hour-only time.
     * @param minute minute-only time.
     * @return count of matching habit alarms.
     */
    public int getHabitAlarmForAlarm(int hour, int minute) {
        SQLiteDatabase db = this.getReadableDatabase();

        // Only the MINUTE field of this Calendar is read back; its date and hour come from the
        // current time and do not affect the result.
        Calendar cal = Calendar.getInstance();

        // Calendar is lenient by default, so a minute of 60 or more rolls into the next hour and
        // get(MINUTE) returns the remainder: minute 45 sets 75, which reads back as 15.
        cal.set(Calendar.MINUTE, (minute + 30));

        int maxHour = hour;
        // maxMinute works out to (minute + 30) mod 60: minute 10 gives 40, and minute 50 gives 20.
        int maxMinute = cal.get(Calendar.MINUTE);

        // The hour is raised whenever the minute wrapped, which is when maxMinute is below
        // minute: 30 gives 0 and 45 gives 15, both in the next hour.
        if(maxMinute < minute){
            maxHour = maxHour + 1;
            Log.i("Hour: ",maxHour + " " + maxMinute);
        }


        // Debug log of the start minute and the window's end minute.
        Log.i("Minutes: ",minute + " " + maxMinute);

        // Times are compared as minutes of the day, from the given time to maxHour:maxMinute,
        // 30 minutes after it, inclusive. Each matching row adds one to the count.
        String selectAlarms = "SELECT * FROM tblHabitTracking" +
                " WHERE habitHour * 60 + habitMinute BETWEEN CAST(? AS INTEGER) AND CAST(? AS INTEGER)";

        // Both bounds are bound as text and cast back to integers in SQL. For hour 6 and minute 45
        // the range is 405 to 435, so habits at 6:45, 7:00 or 7:15 count and one at 7:16 does not.
        Cursor c = db.rawQuery(selectAlarms, new String[]{String.valueOf(hour * 60 + minute),
                String.valueOf(maxHour * 60 + maxMinute)});
        // Callers get only the number of habit rows in the window, not the rows.
        int count = c.getCount();
        c.close();
        db.close();

        return count;
    }

    /**
     * Update the habit alarm if exist.
     *
     * @param hModel insert the object to the database.
     */
    public void updateHabitAlarm(HabitModel hModel) {
        // Every column is rewritten from hModel, so a model loaded with getHabitAlarm and then
        // edited must still carry all its other fields.
        ContentValues hValues = populateHabitContent(hModel);

        getWritableDatabase().update(
                "tblHabitTracking", hValues, "_id = ?",
                new String[]{String.valueOf(hModel.id)}
        );
        getWritableDatabase().close();
    }

    /**
     * Remove the habit alarm.
     *
     * @param id {@link HabitModel} id.
     */
    public void deleteHabitAlarm(long id) {
        // Removes only the tracking row; entries in tblHabitFailedDays are left as they are.
        getWritableDatabase().delete("tblHabitTracking", "_id = ?",
                new String[]{String.valueOf(id)});
        getWritableDatabase().close();
    }

    /**
     * List of {@link HabitModel}.
     *
     * @return all habit alarms, or null if there are none.
     */
    public List<HabitModel> getHabitAlarms() {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectAlarms = "SELECT * FROM tblHabitTracking";

        // No ORDER BY, so habits come back in table order rather than by time.
        Cursor c = db.rawQuery(selectAlarms, null);

        List<HabitModel> alarmList = new ArrayList<HabitModel>();
        while (c.moveToNext()) {
            alarmList.add(populateHabitColumns(c));
        }
        c.close();
        if (alarmList.isEmpty()) {
            db.close();
            alarmList = null;
        }

        return alarmList;
    }


    /**
     * Reads every tblAlarm column into a new AlarmModel; the BOOLEAN columns hold 1 or 0, so
     * comparing the integer with zero restores each flag.
     */
    private AlarmModel populateAlarmColumns(Cursor c) {
        AlarmModel aModel = new AlarmModel();
        aModel.id = c.getLong(c.getColumnIndex("_id"));
        aModel.alarmNote = c.getString(c.getColumnIndex("alarmNote"));
        aModel.timeHour = c.getInt(c.getColumnIndex("alarmHour"));
        aModel.timeMinute = c.getInt(c.getColumnIndex("alarmMinute"));
        aModel.repeatWeekly = (c.getInt(c.getColumnIndex("isWeekly")) != 0);
        aModel.enableWakeHelper = (c.getInt(c.getColumnIndex("eWUHelper")) != 0);
        aModel.smsNum = c.getString(c.getColumnIndex("smsContact"));
        aModel.smsContactName = c.getString(c.getColumnIndex("smsName"));
        aModel.smsText = c.getString(c.getColumnIndex("smsText"));
        aModel.isClickedSnooze = (c.getInt(c.getColumnIndex("isClickedSnooze")) != 0);
        aModel.isMathequation = (c.getInt(c.getColumnIndex("isMath")) != 0);
        aModel.isRandomText = (c.getInt(c.getColumnIndex("isRandomText")) != 0);
        aModel.aDifficulty = c.getInt(c.getColumnIndex("aDifficulty"));
        aModel.isAlarmTurnOff = (c.getInt(c.getColumnIndex("isAlarmTurnOff")) != 0);
        // Same empty-text-to-null rule for the tone as in populateHabitColumns.
        aModel.alarmTone = (!"".equals(c.getString(c.getColumnIndex("alarmTone")))) ? Uri.parse(c.getString(c.getColumnIndex("alarmTone"))) : null;

        aModel.isEnabled = (c.getInt(c.getColumnIndex("isEnabled")) != 0);
        aModel.aTimeMillis = c.getLong(c.getColumnIndex("aTimeMillis"));

        String repeatingDays = c.getString(c.getColumnIndex("alarmDays"));
        // split drops the trailing empty piece left by the final comma, so the text written by
        // populateAlarmContent yields seven items, one for each day index from 0 to 6.
        String[] repeatingDaysArray = repeatingDays.split(",");

        // Any item other than the exact word false turns its day on:
        // true,false,false,false,false,false,true, sets days 0 and 6 and clears the rest.
        for (int i = 0; i < repeatingDaysArray.length; i++)
            aModel.setRepeatingDay(i, !repeatingDaysArray[i].equals("false"));

        return aModel;
    }

    /**
     * Omits _id, so the same values fit both insertAlarm and updateAlarm.
     */
    private ContentValues populateAlarmContent(AlarmModel aModel) {
        ContentValues aValues = new ContentValues();
        aValues.put("alarmNote", aModel.alarmNote);
        aValues.put("alarmHour", aModel.timeHour);
        aValues.put("alarmMinute", aModel.timeMinute);
        aValues.put("isWeekly", aModel.repeatWeekly);
        aValues.put("eWUHelper", aModel.enableWakeHelper);
        aValues.put("smsContact", aModel.smsNum);
        aValues.put("smsName", aModel.smsContactName);
        aValues.put("smsText", aModel.smsText);
        aValues.put("isClickedSnooze", aModel.isClickedSnooze);
        aValues.put("isMath", aModel.isMathequation);
        aValues.put("isRandomText", aModel.isRandomText);
        aValues.put("aDifficulty", aModel.aDifficulty);
        aValues.put("isAlarmTurnOff", aModel.isAlarmTurnOff);
        aValues.put("alarmTone", (aModel.alarmTone != null) ? aModel.alarmTone.toString() : "");

        aValues.put("isEnabled", aModel.isEnabled);
        aValues.put("aTimeMillis", aModel.aTimeMillis);

        String repeatingDays = "";
        // Appends each of the seven day flags as true or false plus a comma, leaving a trailing
        // comma: with only day 2 set the text is false,false,true,false,false,false,false, which
        // populateAlarmColumns splits back.
        for (int i = 0; i < 7; i++) {
            repeatingDays += aModel.getRepeatingDay(i) + ",";
        }
        aValues.put("alarmDays", repeatingDays);

        return aValues;
    }

    /**
     * Insert/save alarm model to the database.
     *
     * @param aModel insert the object to the database.
     */
    public void insertAlarm(AlarmModel aModel) {
        ContentValues aValues = populateAlarmContent(aModel);

        // As with habits, the id SQLite assigns is not copied back into aModel.
        getWritableDatabase().insert("tblAlarm", null, aValues);
        getWritableDatabase().close();
    }

    /**
     * Gets the {@link AlarmModel} from the database.
     *
     * @param id {@link AlarmModel} id.
     * @return {@link AlarmModel} object, or null if not found.
     */
    public AlarmModel getAlarm(long id) {
        AlarmModel model = null;

        SQLiteDatabase db = this.getReadableDatabase();

        String selectAlarms = "SELECT * FROM tblAlarm" +
                " WHERE _id = " + id;

        Cursor c = db.rawQuery(selectAlarms, null);
        if (c.moveToNext()) {
            model = populateAlarmColumns(c);
        } else {
            db.close();
        }
        c.close();

        return model;
    }

    /**
     * Counts the alarms whose times overlap with the given habit time
     * (within 30 minutes after it).
     *
     * @param hour   hour-only time.
     * @param minute minute-only time.
     * @return count of matching alarms.
     */
    public int getAlarmForHabit(int hour, int minute) {
        // Same window arithmetic as getHabitAlarmForAlarm, except that the rows counted come from
        // tblAlarm.
        SQLiteDatabase db = this.getReadableDatabase();

        Calendar cal = Calendar.getInstance();

        // Minute 40 sets 70, which the lenient Calendar reads back as 10.
        cal.set(Calendar.MINUTE, (minute + 30));

        int maxHour = hour;
        int maxMinute = cal.get(Calendar.MINUTE);

        // The hour is raised whenever the minute wrapped, which is when maxMinute is below
        // minute: 30 gives 0 and 45 gives 15, both in the next hour.
        if(maxMinute < minute){
            maxHour = maxHour + 1;
            Log.i("Hour: ",maxHour + " " + maxMinute);
        }


        Log.i("Minutes: ",minute + " " + maxMinute);

        // Times are compared as minutes of the day, from the given time to maxHour:maxMinute,
        // 30 minutes after it, inclusive. Only habit times from 4 to 7 AM are saved, so the
        // window never needs to cross midnight.
        String selectAlarms = "SELECT * FROM tblAlarm" +
                " WHERE alarmHour * 60 + alarmMinute BETWEEN CAST(? AS INTEGER) AND CAST(? AS INTEGER)";

        // For hour 5 and minute 40 the range is 340 to 370, so alarms from 5:40 through 6:10
        // inclusive are counted.
        Cursor c = db.rawQuery(selectAlarms, new String[]{String.valueOf(hour * 60 + minute),
                String.valueOf(maxHour * 60 + maxMinute)});
        int count = c.getCount();
        c.close();
        db.close();

        return count;
    }

    /**
     * Update alarm.
     *
     * @param aModel {@link AlarmModel} object.
     */
    public void updateAlarm(AlarmModel aModel) {
        // Every column, including alarmDays and aTimeMillis, is rewritten from aModel in the row
        // whose _id is aModel.id.
        ContentValues aValues = populateAlarmContent(aModel);

        getWritableDatabase().update(
                "tblAlarm", aValues, "_id = ?",
                new String[]{String.valueOf(aModel.id)}
        );
        getWritableDatabase().close();
    }

    /**
     * Remove the alarm.
     *
     * @param id {@link AlarmModel} id.
     */
    public void deleteAlarm(long id) {
        // Only tblAlarm is touched; any tblAlarmTimeLeft row with the same id stays.
        getWritableDatabase().delete("tblAlarm", "_id = ?",
                new String[]{String.valueOf(id)});
        getWritableDatabase().close();
    }

    /**
     * Get the enabled alarm with the earliest time.
     *
     * @return {@link AlarmModel} alarm object, or null if none is enabled.
     */
    public AlarmModel getEnabledAlarms() {
        AlarmModel model = null;

        SQLiteDatabase db = this.getReadableDatabase();

        // Enabled alarms hold 1 in isEnabled. Sorting by aTimeMillis and keeping one row picks the
        // enabled alarm with the smallest stored time: of enabled alarms at 2000 and 1000, the
        // 1000 one is returned.
        String selectAlarms = "SELECT * FROM tblAlarm"
                + " WHERE isEnabled = 1"
                + " ORDER BY aTimeMillis ASC LIMIT 1";

        Cursor c = db.rawQuery(selectAlarms, null);
        if (c.moveToNext()) {
            model = populateAlarmColumns(c);
        } else {
            db.close();
        }
        c.close();

        return model;
    }

    /**
     * Returns all alarms sorted by hour, then minute, both ascending, so 6:05 comes before 6:30
     * and both come before 7:00; null when the table is empty.
     */
    public List<AlarmModel> getAlarms() {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectAlarms = "SELECT * FROM tblAlarm"
                + " ORDER BY alarmHour, alarmMinute ASC";

        Cursor c = db.rawQuery(selectAlarms, null);

        List<AlarmModel> alarmList = new ArrayList<AlarmModel>();
        while (c.moveToNext()) {
            alarmList.add(populateAlarmColumns(c));
        }
        c.close();
        if (alarmList.isEmpty()) {
            db.close();
            alarmList = null;
        }

        return alarmList;
    }


    /**
     * Maps one tblTasks row into a TaskModel; each flag column is restored by testing its integer
     * against zero.
     */
    private TaskModel populateTaskColumns(Cursor c) {
        TaskModel tModel = new TaskModel();
        tModel.id = c.getLong(c.getColumnIndex("_id"));
        tModel.taskName = c.getString(c.getColumnIndex("taskName"));
        tModel.taskNote = c.getString(c.getColumnIndex("taskNote"));
        tModel.dateYear = c.getInt(c.getColumnIndex("taskYear"));
        tModel.dateMonth = c.getInt(c.getColumnIndex("taskMonth"));
        tModel.dateDay = c.getInt(c.getColumnIndex("taskDay"));
        tModel.taskDate = c.getString(c.getColumnIndex("taskDate"));
        tModel.timeHourStart = c.getInt(c.getColumnIndex("taskStartHour"));
        tModel.timeMinuteStart = c.getInt(c.getColumnIndex("taskStartMinute"));
        tModel.taskStartTime = c.getString(c.getColumnIndex("taskStartTime"));
        tModel.timeHourEnd = c.getInt(c.getColumnIndex("taskEndHour"));
        tModel.timeMinuteEnd = c.getInt(c.getColumnIndex("taskEndMinute"));
        tModel.taskEndTime = c.getString(c.getColumnIndex("taskEndTime"));
        tModel.taskSMSNum = c.getString(c.getColumnIndex("taskSMSNum"));
        tModel.taskSMSName = c.getString(c.getColumnIndex("taskSMSName"));
        tModel.taskSMS = c.getString(c.getColumnIndex("taskSMS"));
        tModel.isCboxRange = (c.getInt(c.getColumnIndex("taskCboxRange")) != 0);
        tModel.repeatWeekly = (c.getInt(c.getColumnIndex("taskRepeatWeekly")) != 0);
        tModel.isSMS = (c.getInt(c.getColumnIndex("taskIsSMS")) != 0);
        tModel.isComplete = (c.getInt(c.getColumnIndex("taskIsComplete")) != 0);

        // Same packing as alarmDays: split drops the final empty piece, and any item other than
        // false sets that day.
        String repeatingDays = c.getString(c.getColumnIndex("taskRepeatingDays"));
        String[] repeatingDaysArray = repeatingDays.split(",");

        for (int i = 0; i < repeatingDaysArray.length; i++)
            tModel.setRepeatingDay(i, !repeatingDaysArray[i].equals("false"));

        return tModel;
    }

    /**
     * Leaves _id out so the same values serve both insertTask and updateTask.
     */
    private ContentValues populateTaskContent(TaskModel tModel) {
        ContentValues tValues = new ContentValues();
        tValues.put("taskName", tModel.taskName);
        tValues.put("taskNote", tModel.taskNote);
        tValues.put("taskYear", tModel.dateYear);
        tValues.put("taskMonth", tModel.dateMonth);
        tValues.put("taskDay", tModel.dateDay);
        tValues.put("taskDate", tModel.taskDate);
        tValues.put("taskStartHour", tModel.timeHourStart);
        tValues.put("taskStartMinute", tModel.timeMinuteStart);
        tValues.put("taskStartTime", tModel.taskStartTime);
        tValues.put("taskEndHour", tModel.timeHourEnd);
        tValues.put("taskEndMinute", tModel.timeMinuteEnd);
        tValues.put("taskEndTime", tModel.taskEndTime);
        tValues.put("taskSMSNum", tModel.taskSMSNum);
        tValues.put("taskSMSName", tModel.taskSMSName);
        tValues.put("taskSMS", tModel.taskSMS);
        tValues.put("taskCboxRange", tModel.isCboxRange);
        tValues.put("taskRepeatWeekly", tModel.repeatWeekly);
        tValues.put("taskIsSMS", tModel.isSMS);
        tValues.put("taskIsComplete", tModel.isComplete);

        String repeatingDays = "";
        // Builds seven true/false items, each followed by a comma, in the format that
        // populateTaskColumns splits back.
        for (int i = 0; i < 7; i++) {
            repeatingDays += tModel.getRepeatingDay(i) + ",";
        }

        tValues.put("taskRepeatingDays", repeatingDays);

        return tValues;
    }

    /**
     * Insert the task.
     *
     * @param tModel {@link TaskModel}  to be inserted tothe database.
     */
    public void insertTask(TaskModel tModel) {

        ContentValues tValues = populateTaskContent(tModel);

        getWritableDatabase().insert("tblTasks", null, tValues);
        getWritableDatabase().close();

    }

    /**
     * Gets the task from the database.
     *
     * @param id {@link TaskModel#id}
     * @return {@link TaskModel}  with specific field, or null if not found.
     */
    public TaskModel getTask(long id) {
        TaskModel model = null;
        SQLiteDatabase db = this.getReadableDatabase();

        String selectTasks = "SELECT * FROM tblTasks" +
                " WHERE _id = " + id;

        Cursor c = db.rawQuery(selectTasks, null);
        if (c.moveToNext()) {
            model = populateTaskColumns(c);

        } else {
            db.close();
        }
        c.close();

        return model;

    }

    /**
     * Update the task fields of the row with the task's id.
     *
     * @param tModel {@link TaskModel}  should only the object to be updated.
     */
    public void updateTask(TaskModel tModel) {

        ContentValues tValues = populateTaskContent(tModel);

        // Rewrites every task column of the row whose _id is tModel.id; a missing id changes
        // nothing.
        getWritableDatabase().update(
                "tblTasks", tValues, "_id = ?",
                new String[]{String.valueOf(tModel.id)}
        );
        getWritableDatabase().close();
    }

    /**
     * Remove the task from the database.
     *
     * @param id {@link TaskModel}  ID.
     */
    public void deleteTask(long id) {
        // Removing an id that no row has deletes nothing.
        getWritableDatabase().delete(
                "tblTasks", "_id = ?",
                new String[]{String.valueOf(id)}
        );
        getWritableDatabase().close();
    }

    /**
     * Get the uncompleted tasks in order.
     *
     * @return all sql ordered {@link TaskModel}, or null if there are none.
     */
    public List<TaskModel> getTasks() {

        SQLiteDatabase db = this.getReadableDatabase();

        // The BOOLEAN column has numeric affinity in SQLite, so the text '0' compares equal to the
        // stored 0. Rows are ordered by year, then month, then day, then start time.
        String selectTasks = "SELECT * FROM tblTasks WHERE " +
                "taskIsComplete = '0' ORDER BY " +
                "taskYear, taskMonth" +
                ", taskDay, "
                + "taskStartHour, taskStartMinute ASC";

        // Within one year a task in month 3 comes before any in month 4, whatever the days; on the
        // same date, a 9:15 start comes before a 10:00 start.
        Cursor c = db.rawQuery(selectTasks, null);

        List<TaskModel> taskList = new ArrayList<TaskModel>();
        while (c.moveToNext()) {
            taskList.add(populateTaskColumns(c));
        }
        c.close();
        // The connection is closed once every row has been copied into models, so the returned
        // list does not depend on the cursor or the database.
        db.close();
        if (taskList.isEmpty()) {
            taskList = null;
        }


        return taskList;

    }

    /**
     * Gets the completed task.
     *
     * @return all completed task, or null if there are none.
     */
    public List<TaskModel> getCompletedTasks() {

        SQLiteDatabase db = this.getReadableDatabase();

        // The text '1' matches the stored 1 for completed tasks. The ordering is year, month, day,
        // then start time, the same as getTasks.
        String selectTasks = "SELECT * FROM tblTasks WHERE " +
                "taskIsComplete = '1' ORDER BY " +
                "taskYear, taskMonth" +
                ", taskDay, "
                + "taskStartHour, " +
                "taskStartMinute ASC";

        // Uses the same date-then-time ordering as getTasks, but only over rows whose stored flag
        // is 1.
        Cursor c = db.rawQuery(selectTasks, null);

        List<TaskModel> taskList = new ArrayList<TaskModel>();
        while (c.moveToNext()) {
            taskList.add(populateTaskColumns(c));
        }
        c.close();
        db.close();
        if (taskList.isEmpty()) {
            taskList = null;
        }


        return taskList;

    }

    /**
     * Reads only id, name and description; the schedule fields of SchoolModel stay unset, because
     * tblSubjects has no such columns.
     */
    private SchoolModel populateSubjectColumns(Cursor c) {
        SchoolModel schModel = new SchoolModel();
        schModel.id = c.getLong(c.getColumnIndex("_id"));
        schModel.subjName = c.getString(c.getColumnIndex("subjName"));
        schModel.subjDesc = c.getString(c.getColumnIndex("subjDesc"));

        return schModel;
    }

    /**
     * Only name and description are written; the model's schedule fields are handled by
     * populateSubjectSchedContent instead.
     */
    private ContentValues populateSubjectContent(SchoolModel schModel) {
        ContentValues schValues = new ContentValues();
        schValues.put("subjName", schModel.subjName);
        schValues.put("subjDesc", schModel.subjDesc);

        return schValues;
    }

    /**
     * Insert the subject to the database.
     *
     * @param schModel {@link SchoolModel}.
     */
    public void insertSubject(SchoolModel schModel) {

        ContentValues schValues = populateSubjectContent(schModel);

        // Nothing here rejects a duplicate name; verifySubject counts the rows that already use a
        // name.
        getWritableDatabase().insert("tblSubjects", null, schValues);
        getWritableDatabase().close();

    }

    /**
     * Gets the subject from the database.
     *
     * @param id {@link SchoolModel#id}.
     * @return {@link SchoolModel}, or null if not found.
     */
    public SchoolModel getSubject(long id) {
        SchoolModel model = null;
        SQLiteDatabase db = this.getReadableDatabase();

        String selectSubjects = "SELECT * FROM tblSubjects" +
                " WHERE _id = " + id;

        Cursor c = db.rawQuery(selectSubjects, null);
        if (c.moveToNext()) {
            model = populateSubjectColumns(c);
        } else {
            db.close();
        }
        c.close();

        return model;

    }

    /**
     * Verify whether a subject with the given name was inserted.
     *
     * @param subjName {@link SchoolModel#subjName}.
     * @return count of subjects with that name.
     */
    public int verifySubject(String subjName) {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectSubjects = "SELECT * FROM tblSubjects" +
                " WHERE subjName = ?";
        // The name is bound as a parameter, so quotes in it are matched literally, and
        // String.valueOf turns a null name into the text null. A result of 0 means the name is
        // unused, and 2 or more means duplicates already exist.
        Cursor c = db.rawQuery(selectSubjects, new String[]{String.valueOf(subjName)});
        int count = c.getCount();
        c.close();
        db.close();

        return count;

    }

    /**
     * Gets all the subjects.
     *
     * @return all {@link SchoolModel} subjects, or null if there are none.
     */
    public List<SchoolModel> getSubjects() {

        SQLiteDatabase db = this.getReadableDatabase();

        String selectSubjects = "SELECT * FROM tblSubjects";

        Cursor c = db.rawQuery(selectSubjects, null);

        List<SchoolModel> subjectList = new ArrayList<SchoolModel>();
        while (c.moveToNext()) {
            subjectList.add(populateSubjectColumns(c));
        }
        c.close();
        db.close();
        if (subjectList.isEmpty()) {
            subjectList = null;
        }

        return subjectList;

    }

    /**
     * Returns every subject row whose name equals subjName exactly, and so case-sensitively, from
     * which callers can read the id; null when none match.
     */
    public List<SchoolModel> getSubjectForID(String subjName) {

        SQLiteDatabase db = this.getReadableDatabase();

        String selectSubjects = "SELECT * FROM tblSubjects" +
                " WHERE subjName = ?";
        Cursor c = db.rawQuery(selectSubjects, new String[]{String.valueOf(subjName)});

        List<SchoolModel> subjectList = new ArrayList<SchoolModel>();
        while (c.moveToNext()) {
            subjectList.add(populateSubjectColumns(c));
        }
        c.close();
        db.close();
        if (subjectList.isEmpty()) {
            subjectList = null;
        }

        return subjectList;

    }

    /**
     * Updates the subject informations.
     *
     * @param schModel {@link SchoolModel}.
     */
    public void updateSubject(SchoolModel schModel) {

        ContentValues schValues = populateSubjectContent(schModel);

        // Only tblSubjects changes; schedule and work rows that refer to the old name through
        // their own name columns are not renamed by this call.
        getWritableDatabase().update(
                "tblSubjects", schValues, "_id = ?",
                new String[]{String.valueOf(schModel.id)}
        );
        getWritableDatabase().close();
    }

    /**
     * Remove the subject.
     *
     * @param id {@link SchoolModel#id}.
     */
    public void deleteSubject(long id) {

        // Removes the subject row only; deleteSubjSched and deleteSubjSchWork clear the rows tied
        // to it by name.
        getWritableDatabase().delete(
                "tblSubjects", "_id = ?",
                new String[]{String.valueOf(id)}
        );
        getWritableDatabase().close();
    }

    /**
     * The column schWorkSubjName is read into the field schWSubjName; the other columns map to
     * fields of the same name.
     */
    private SchWorkModel populateSchWorkColumns(Cursor c) {
        SchWorkModel schWorkModel = new SchWorkModel();
        schWorkModel.id = c.getLong(c.getColumnIndex("_id"));
        schWorkModel.schWSubjName = c.getString(c.getColumnIndex("schWorkSubjName"));
        schWorkModel.schWName = c.getString(c.getColumnIndex("schWName"));
        schWorkModel.schhWDescription = c.getString(c.getColumnIndex("schhWDescription"));
        schWorkModel.notifyDateYear = c.getInt(c.getColumnIndex("notifyDateYear"));
        schWorkModel.notifyDateMonth = c.getInt(c.getColumnIndex("notifyDateMonth"));
        schWorkModel.notifyDateDay = c.getInt(c.getColumnIndex("notifyDateDay"));
        schWorkModel.deadLYear = c.getInt(c.getColumnIndex("deadLYear"));
        schWorkModel.deadLMonth = c.getInt(c.getColumnIndex("deadLMonth"));
        schWorkModel.deadLDay = c.getInt(c.getColumnIndex("deadLDay"));
        schWorkModel.schWNotify = c.getInt(c.getColumnIndex("schWNotify"));
        schWorkModel.schWDeadline = c.getString(c.getColumnIndex("schWDeadline"));
        schWorkModel.isComplete = (c.getInt(c.getColumnIndex("isComplete")) != 0);

        return schWorkModel;
    }

    private ContentValues populateSchWorkContent(SchWorkModel schWorkModel) {
        ContentValues schWorkValues = new ContentValues();
        schWorkValues.put("schWorkSubjName", schWorkModel.schWSubjName);
        schWorkValues.put("schWName", schWorkModel.schWName);
        schWorkValues.put("schhWDescription", schWorkModel.schhWDescription);
        schWorkValues.put("notifyDateYear", schWorkModel.notifyDateYear);
        schWorkValues.put("notifyDateMonth", schWorkModel.notifyDateMonth);
        schWorkValues.put("notifyDateDay", schWorkModel.notifyDateDay);
        schWorkValues.put("deadLYear", schWorkModel.deadLYear);
        schWorkValues.put("deadLMonth", schWorkModel.deadLMonth);
        schWorkValues.put("deadLDay", schWorkModel.deadLDay);
        schWorkValues.put("schWNotify", schWorkModel.schWNotify);
        schWorkValues.put("schWDeadline", schWorkModel.schWDeadline);
        // isComplete is written as 1 or 0, which getSubjSchWorks compares with '0'.
        schWorkValues.put("isComplete", schWorkModel.isComplete);

        return schWorkValues;
    }

    /**
     * Inserts the {@link SchWorkModel} to the database.
     *
     * @param schWorkModel {@link SchWorkModel} to be inserted.
     */
    public void insertSchWork(SchWorkModel schWorkModel) {
        ContentValues schWorkValues = populateSchWorkContent(schWorkModel);

        getWritableDatabase().insert("tblSchWorks", null, schWorkValues);
        getWritableDatabase().close();
    }

    /**
     * Gets the subject {@link SchWorkModel}.
     *
     * @param id {@link SchWorkModel#id}.
     * @return the school work, or null if not found.
     */
    public SchWorkModel getSubjSchWork(long id) {
        // Looks the work up by its own _id in tblSchWorks, not by subject.
        SchWorkModel model = null;
        SQLiteDatabase db = this.getReadableDatabase();

        String selectSubjects = "SELECT * FROM tblSchWorks" +
                " WHERE _id = " + id;

        Cursor c = db.rawQuery(selectSubjects, null);
        if (c.moveToNext()) {
            model = populateSchWorkColumns(c);
        } else {
            db.close();
        }
        c.close();

        return model;

    }

    /**
     * Rewrites every column of the row whose _id is schWorkModel.id, including the subject name
     * and isComplete.
     */
    public void updateSchWork(SchWorkModel schWorkModel) {
        ContentValues schWorkValues = populateSchWorkContent(schWorkModel);

        getWritableDatabase().update(
                "tblSchWorks", schWorkValues, "_id = ?",
                new String[]{String.valueOf(schWorkModel.id)}
        );
        getWritableDatabase().close();
    }

    /**
     * The boxed id goes through String.valueOf, so a null Long becomes the text null and matches
     * no row.
     */
    public void deleteSchWork(Long id) {
        getWritableDatabase().delete("tblSchWorks", "_id = ?",
                new String[]{String.valueOf(id)}
        );
        getWritableDatabase().close();
    }

    /**
     * Delete all works of the subject.
     *
     * @param subjName {@link SchoolModel#subjName}.
     */
    public void deleteSubjSchWork(String subjName) {
        // Deletes every work whose subject name exactly equals subjName, completed or not.
        getWritableDatabase().delete("tblSchWorks", "schWorkSubjName = ?",
                new String[]{subjName});
        getWritableDatabase().close();
    }

    /**
     * Gets the subject works (uncompleted).
     *
     * @param subjName {@link SchoolModel#subjName}.
     * @return the works, or null if there are none.
     */
    public List<SchWorkModel> getSubjSchWorks(String subjName) {
        SQLiteDatabase db = this.getReadableDatabase();

        // Both conditions must hold: the subject name matches and the stored 0/1 in isComplete
        // equals 0. There is no ORDER BY, so works come back in table order.
        String selectSubjects = "SELECT * FROM tblSchWorks WHERE " +
                "schWorkSubjName = ? AND " +
                "isComplete = '0'";

        Cursor c = db.rawQuery(selectSubjects, new String[]{String.valueOf(subjName)});

        List<SchWorkModel> subjectList = new ArrayList<SchWorkModel>();
        while (c.moveToNext()) {
            subjectList.add(populateSchWorkColumns(c));
        }
        c.close();
        db.close();
        if (subjectList.isEmpty()) {
            subjectList = null;
        }

        return subjectList;

    }

    /**
     * Returns every work of every subject, completed ones included, or null when the table is
     * empty.
     */
    public List<SchWorkModel> getSchWorks() {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectSubjects = "SELECT * FROM tblSchWorks";

        Cursor c = db.rawQuery(selectSubjects, null);

        List<SchWorkModel> subjectList = new ArrayList<SchWorkModel>();
        while (c.moveToNext()) {
            subjectList.add(populateSchWorkColumns(c));
        }
        c.close();
        db.close();
        if (subjectList.isEmpty()) {
            subjectList = null;
        }

        return subjectList;

    }

    /**
     * Fills the schedule side of SchoolModel; subjDesc is not read because tblSubjectSched has no
     * such column.
     */
    private SchoolModel populateSubjectSchedColumns(Cursor c) {
        SchoolModel schModel = new SchoolModel();
        schModel.id = c.getLong(c.getColumnIndex("_id"));
        schModel.subjName = c.getString(c.getColumnIndex("subjName"));
        schModel.timeHourSubjStart = c.getInt(c.getColumnIndex("timeHourSubjStart"));
        schModel.timeMinuteSubjStart = c.getInt(c.getColumnIndex("timeMinuteSubjStart"));
        schModel.subjStartTime = c.getString(c.getColumnIndex("subjStartTime"));
        schModel.timeHourSubjEnd = c.getInt(c.getColumnIndex("timeHourSubjEnd"));
        schModel.timeMinuteSubjEnd = c.getInt(c.getColumnIndex("timeMinuteSubjEnd"));
        schModel.subjEndTime = c.getString(c.getColumnIndex("subjEndTime"));
        schModel.dayOfSubj = c.getInt(c.getColumnIndex("dayOfSubj"));
        schModel.subjectIDforSched = c.getInt(c.getColumnIndex("subjectIDforSched"));
        schModel.subjMonth = c.getInt(c.getColumnIndex("subjMonth"));
        schModel.subjDayOfMonth = c.getInt(c.getColumnIndex("subjDayOfMonth"));
        schModel.subjYear = c.getInt(c.getColumnIndex("subjYear"));

        // Same seven-flag text as alarmDays; each item other than false marks that day through
        // setSubjDay.
        String subjectDays = c.getString(c.getColumnIndex("subjectDays"));
        String[] subjectDaysArray = subjectDays.split(",");

        for (int i = 0; i < subjectDaysArray.length; i++)
            schModel.setSubjDay(i, !subjectDaysArray[i].equals("false"));

        return schModel;
    }

    /**
     * Omits _id and does not write subjDesc, a column that exists only in tblSubjects.
     */
    private ContentValues populateSubjectSchedContent(SchoolModel schModel) {
        ContentValues schValues = new ContentValues();
        schValues.put("subjName", schModel.subjName);
        schValues.put("timeHourSubjStart", schModel.timeHourSubjStart);
        schValues.put("timeMinuteSubjStart", schModel.timeMinuteSubjStart);
        schValues.put("subjStartTime", schModel.subjStartTime);
        schValues.put("timeHourSubjEnd", schModel.timeHourSubjEnd);
        schValues.put("timeMinuteSubjEnd", schModel.timeMinuteSubjEnd);
        schValues.put("subjEndTime", schModel.subjEndTime);
        schValues.put("dayOfSubj", schModel.dayOfSubj);
        schValues.put("subjectIDforSched", schModel.subjectIDforSched);
        schValues.put("subjMonth", schModel.subjMonth);
        schValues.put("subjDayOfMonth", schModel.subjDayOfMonth);
        schValues.put("subjYear", schModel.subjYear);

        String subjectDays = "";
        // With days 1 and 3 set, the text becomes false,true,false,true,false,false,false, with a
        // trailing comma.
        for (int i = 0; i < 7; i++) {
            subjectDays += schModel.getSubjDay(i) + ",";
        }
        schValues.put("subjectDays", subjectDays);

        return schValues;
    }

    /**
     * Insert the subject schedule.
     *
     * @param schModel {@link SchoolModel}.
     */
    public void insertSubjSched(SchoolModel schModel) {
        ContentValues schValues = populateSubjectSchedContent(schModel);

        getWritableDatabase().insert("tblSubjectSched", null, schValues);
        getWritableDatabase().close();
    }

    /**
     * Edit the subject schedule.
     *
     * @param id {@link SchoolModel#id}.
     * @param schModel {@link SchoolModel}.
     */
    public void updateSubjSched(long id, SchoolModel schModel) {
        // The row is chosen by the id argument, not by schModel.id, so a model whose id field is
        // unset can still update a known row.
        ContentValues schValues = populateSubjectSchedContent(schModel);

        getWritableDatabase().update(
                "tblSubjectSched", schValues, "_id = ?",
                new String[]{String.valueOf(id)}
        );
        getWritableDatabase().close();
    }

    /**
     * Removes the subject schedule.
     *
     * @param subjName {@link SchoolModel#subjName}.
     */
    public void deleteSubjSched(String subjName) {
        // Removes every schedule entry for the subject name at once; deleteSched removes a single
        // entry by _id.
        getWritableDatabase().delete("tblSubjectSched", "subjName = ?",
                new String[]{subjName});
        getWritableDatabase().close();
    }

    /**
     * As in deleteSchWork, a null Long becomes the text null and matches no row.
     */
    public void deleteSched(Long id) {
        getWritableDatabase().delete("tblSubjectSched", "_id = ?",
                new String[]{String.valueOf(id)});
        getWritableDatabase().close();
    }

    /**
     * Count if the time schedule is acquired.
     *
     * @param hourStart   specific hour start of the schedule.
     * @param minuteStart specific minute of the schedule.
     * @param hourEnd     hour end of the schedule.
     * @param minuteEnd   minute end of the schedule.
     * @param dayOfSubj   the day of the subject.
     * @return either if there is a schedule overlapping of the count return, or not.
     */
    public int getSubjSchedIfAcquired(int hourStart, int minuteStart, int hourEnd, int minuteEnd, int dayOfSubj) {
        SQLiteDatabase db = this.getReadableDatabase();

        // A row matches when it falls on dayOfSubj and overlaps the given times: it starts before
        // the given end and ends after the given start, compared as minutes of the day with the
        // start as it is stored.
        String selectSubjects = "SELECT * FROM tblSubjectSched" +
                " WHERE timeHourSubjStart * 60 + timeMinuteSubjStart < CAST(? AS INTEGER)" +
                " AND timeHourSubjEnd * 60 + timeMinuteSubjEnd > CAST(? AS INTEGER)" +
                " AND dayOfSubj = ?";

        // Arguments follow the placeholders: the given end first, then the given start, then the
        // day. A stored 8:00-9:00 (480-540) matches a query for 8:30-9:30 (510-570), since 480 <
        // 570 and 540 > 510. A query for 9:00-10:00 does not match, because 540 > 540 is false, so
        // back-to-back slots are not counted.
        Cursor c = db.rawQuery(selectSubjects, new String[]{String.valueOf(hourEnd * 60 + minuteEnd),
                String.valueOf(hourStart * 60 + minuteStart), String.valueOf(dayOfSubj)});
        // Any count above zero means at least one stored slot on that day overlaps the requested
        // times.
        int count = c.getCount();
        c.close();
        db.close();

        return count;
    }

    /**
     * Returns the schedule entries for one day number, earliest start first, with the int
     * concatenated into the SQL as a number; null when that day has none.
     */
    public List<SchoolModel> getSubjsSched(int dayOfSubj) {

        SQLiteDatabase db = this.getReadableDatabase();

        String selectSubjects = "SELECT * FROM tblSubjectSched" +
                " WHERE dayOfSubj = " + dayOfSubj +
                " ORDER BY timeHourSubjStart, " +
                "timeMinuteSubjStart ASC";

        Cursor c = db.rawQuery(selectSubjects, null);

        List<SchoolModel> subjectList = new ArrayList<SchoolModel>();
        while (c.moveToNext()) {
            subjectList.add(populateSubjectSchedColumns(c));
        }
        c.close();
        db.close();
        if (subjectList.isEmpty()) {
            subjectList = null;
        }

        return subjectList;

    }

    /**
     * Returns all schedule entries grouped by day number and, within a day, by start time: day 1
     * at 9:00 comes before day 1 at 13:00, which comes before day 2 at 8:00. Null when the table
     * is empty.
     */
    public List<SchoolModel> getSubjScheds() {

        SQLiteDatabase db = this.getReadableDatabase();

        String selectSubjects = "SELECT * FROM tblSubjectSched" +
                " ORDER BY dayOfSubj, " +
                "timeHourSubjStart, " +
                "timeMinuteSubjStart ASC";

        Cursor c = db.rawQuery(selectSubjects, null);

        List<SchoolModel> subjectList = new ArrayList<SchoolModel>();
        while (c.moveToNext()) {
            subjectList.add(populateSubjectSchedColumns(c));
        }
        c.close();
        db.close();
        if (subjectList.isEmpty()) {
            subjectList = null;
        }

        return subjectList;

    }

    /**
     * Gets the schedules of the subject from the database ordered.
     *
     * @param subjName {@link SchoolModel#subjName}.
     * @return the schedules, or null if there are none.
     */
    public List<SchoolModel> getSubjSched(String subjName) {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectSubjects = "SELECT * FROM tblSubjectSched" +
                " WHERE subjName = ?" +
                " ORDER BY dayOfSubj, " +
                "timeHourSubjStart, " +
                "timeMinuteSubjStart ASC";

        // Same ordering as getSubjScheds, limited to rows whose subjName exactly equals the bound
        // name.
        Cursor c = db.rawQuery(selectSubjects, new String[]{String.valueOf(subjName)});

        List<SchoolModel> subjectList = new ArrayList<SchoolModel>();
        while (c.moveToNext()) {
            subjectList.add(populateSubjectSchedColumns(c));
        }
        c.close();
        db.close();
        if (subjectList.isEmpty()) {
            subjectList = null;
        }

        return subjectList;

    }

}
