/*
 * Stores scheduled tasks in one SQLite table, tblTasks, and converts each task between table rows
 * and TaskModel objects. populateContent turns a model into column values for insert and update.
 * populateColumns turns the cursor's current row back into a model for the two queries. Every
 * public method gets the database through the helper and closes it before returning, so no
 * connection is held between calls. getTasks returns only tasks not marked complete, in date and
 * start-time order, and returns null rather than an empty list when none match.
 */
package com.torvonor.clockwise.SchedDBHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torvonor.clockwise.TaskScheduler.TaskModel;

import java.util.ArrayList;
import java.util.List;

public class SchedDBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "schedDB.db";
    public static final int DATABASE_VERSION = 1;

    /**
     * SQLite assigns _id on insert. The columns declared BOOLEAN hold integers, which
     * populateColumns reads back as true for any value other than zero.
     */
    private static final String SQL_CREATE_TASKS =
            "CREATE TABLE tblTasks (" +
                    "_id INTEGER PRIMARY KEY" + " AUTOINCREMENT," +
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
                    "taskSMSNum TEXT," +
                    "taskSMSName TEXT," +
                    "taskSMS TEXT," +
                    "taskIsSMS BOOLEAN," +
                    "taskIsComplete BOOLEAN " + ")";

    private static final String SQL_DELETE_TASKS =
            "DROP TABLE IF EXISTS tblTasks";

    public SchedDBHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TASKS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the table and recreates it empty, so raising DATABASE_VERSION discards
        // every stored task.
        db.execSQL(SQL_DELETE_TASKS);
        onCreate(db);
    }

    /**
     * Reads the row the cursor currently points at, so the caller must position the cursor first.
     * Each column is looked up by name, so the column order in the table does not matter.
     */
    private TaskModel populateColumns (Cursor c) {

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
        // Example: a stored 1 gives true and a stored 0 gives false.
        tModel.isCboxRange = c.getInt(c.getColumnIndex("taskCboxRange")) != 0;
        tModel.isSMS = c.getInt(c.getColumnIndex("taskIsSMS")) != 0;
        tModel.isComplete = c.getInt(c.getColumnIndex("taskIsComplete")) != 0;

        return tModel;
    }
    
    /**
     * Leaves out _id, so an insert lets SQLite pick a new key and an update keeps the row's
     * existing key. The boolean fields are stored as 1 or 0.
     */
    private ContentValues populateContent (TaskModel tModel) {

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
        tValues.put("taskIsSMS", tModel.isSMS);
        tValues.put("taskIsComplete", tModel.isComplete);

        return tValues;
    }

    public void insertTask (TaskModel tModel) {

        ContentValues tValues = populateContent(tModel);

        getWritableDatabase().insert("tblTasks", null, tValues);

        getWritableDatabase().close();
    }

    /**
     * Returns null when no row has this id.
     */
    public TaskModel getTask (long id) {

        SQLiteDatabase db = getReadableDatabase();
        TaskModel model = null;

        String selectTasks = "SELECT * FROM tblTasks WHERE " +
            "_id = " + id;

        Cursor c = db.rawQuery(selectTasks, null);

        // At most one row can match, because _id is the primary key.
        if (c.moveToNext()) {
            model = populateColumns(c);
        }
        c.close();
        db.close();

        return model;
    }

    public void updateTask (TaskModel tModel) {

        ContentValues tValues = populateContent(tModel);

        // The model's id selects the row to change; if no row has that id, nothing changes.
        getWritableDatabase().update("tblTasks", tValues, "_id = ?",
                new String[] { String.valueOf(tModel.id) });

        getWritableDatabase().close();
    }

    public void deleteTask (long id) {
        getWritableDatabase().delete("tblTasks", "_id = ?",
                new String[] { String.valueOf(id) });

        getWritableDatabase().close();

    }

    public List<TaskModel> getTasks () {

        SQLiteDatabase db = getReadableDatabase();

        // Sorting is year, month, then day, so tasks come out in date order across years.
        String selectTasks = "SELECT * FROM tblTasks" +
                " WHERE taskIsComplete = '0'" +
                " ORDER BY taskYear, " +
                "taskMonth, " +
                "taskDay, " +
                "taskStartHour, " +
                "taskStartMinute ASC";

        // The query keeps only rows whose taskIsComplete equals zero, so completed tasks never
        // appear. Tasks on the same day are ordered by start hour, then start minute.
        Cursor c = db.rawQuery(selectTasks, null);

        List<TaskModel> taskList = new ArrayList<TaskModel>();

        while (c.moveToNext()) {
            taskList.add(populateColumns(c));
        }
        c.close();
        db.close();

        // Callers get null, not an empty list, when no incomplete task exists, and must check for
        // it.
        if (taskList.isEmpty()) {
            taskList = null;
        }

        return taskList;
    }

}
