/*
 * Shows stored tasks in a RecyclerView and switches between unfinished and completed tasks through
 * the options menu. It adds and edits tasks through the addTask screen, marks tasks complete and
 * deletes them. Each change is written through ClockWiseDBHelper, and then the current adapter is
 * given a freshly queried list. After a change, TaskManagerHelper rebuilds every alarm from the
 * database, so any scheduling always follows the stored rows. TaskRecAdapter is handed this
 * fragment along with its list, and the public methods take a task id.
 */
package com.torvonor.clockwise.TaskScheduler;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.torvonor.clockwise.Database.ClockWiseDBHelper;
import com.torvonor.clockwise.R;

public class TaskFragment extends Fragment {
    View view;
    /**
     * Replaced on each list switch; onActivityResult, setTaskComplete and deleteTask refill
     * whichever adapter is attached at that moment.
     */
    private TaskRecAdapter taskadapter;
    private ClockWiseDBHelper dbHelper;
    private RecyclerView rvTaskList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created once per view and kept for all later queries and updates in this fragment.
        dbHelper = new ClockWiseDBHelper(getActivity());

        view = inflater.inflate(R.layout.fragment_task, container, false);
        rvTaskList = (RecyclerView) view.findViewById(R.id.taskList);
        taskadapter = new TaskRecAdapter(getActivity(), this, dbHelper.getTasks());

        // whatTask 1 selects unfinished tasks (getTasks) and 2 completed ones (getCompletedTasks);
        // the unfinished list is the default view.
        setTaskAdapter(1);
        rvTaskList.setLayoutManager(new LinearLayoutManager(getActivity()));

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fabTask);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1L is the id passed when adding a new task, as opposed to editing a stored row.
                startAddTaskActivity(-1L);
            }
        });

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment, and the list switch is unreachable.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.taskschedmenu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.task_unfinished: setTaskAdapter(1); break;
            case R.id.task_completed: setTaskAdapter(2); break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reloads, so backing out of addTask leaves the list untouched; the reload
        // always uses getTasks, the unfinished list.
        if(getActivity().RESULT_OK == resultCode) {
            taskadapter.setmTasks(dbHelper.getTasks());
            taskadapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a new adapter instead of refilling the old one, then attaches it; a whatTask other
     * than 1 or 2 keeps the current adapter and reattaches it.
     */
    private void setTaskAdapter(int whatTask) {
        switch (whatTask) {
            case 1:
                taskadapter = new TaskRecAdapter(getActivity(), this, dbHelper.getTasks());
                break;
            case 2:
                taskadapter = new TaskRecAdapter(getActivity(), this, dbHelper.getCompletedTasks());
                taskadapter.setmTasks(dbHelper.getCompletedTasks());
                break;
        }
        rvTaskList.setAdapter(taskadapter);
    }

    /**
     * Request code 0 routes the addTask result back to onActivityResult above; the id travels in
     * the "id" extra.
     */
    public void startAddTaskActivity(Long id) {
        Intent intentAddTask = new Intent(getActivity(), addTask.class);
        intentAddTask.putExtra("id", id);
        startActivityForResult(intentAddTask, 0);
    }

    public void setTaskComplete(long id, boolean isCompleted) {
        Log.i("From Task Fragment", "ID: " + id + "Completed: " + isCompleted);
        // Start and end alarms are cancelled before the row changes, because cancelTasks and
        // cancelEndTasks find alarms by the tasks stored right now.
        TaskManagerHelper.cancelTasks(getActivity());
        TaskManagerHelper.cancelEndTasks(getActivity());

        // Removes both notifications the task may be showing: id for its start and id + 1000 for
        // its end.
        NotificationManager m = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        m.cancel((int)id);
        m.cancel((int)id + 1000);

        // The row is loaded whole, only isComplete is changed, and updateTask writes the whole
        // model back.
        TaskModel taskModel = dbHelper.getTask(id);
        taskModel.isComplete = isCompleted;
        dbHelper.updateTask(taskModel);

        // The task sat in the list opposite its new state, so that list is reloaded. Completing a
        // task refreshes the unfinished list it just left, and un-completing one refreshes the
        // completed list.
        if(isCompleted) {
            taskadapter.setmTasks(dbHelper.getTasks());
        } else {
            taskadapter.setmTasks(dbHelper.getCompletedTasks());
        }
        taskadapter.notifyDataSetChanged();
        // Reschedules from the updated rows; setTasks skips completed tasks, so a task just marked
        // complete gets no new alarm.
        TaskManagerHelper.setTasks(getActivity());
    }

    /**
     * Deletes only after the user confirms; "Cancel" has no listener and just closes the dialog.
     * isComplete tells which list the task was shown in, so that list is the one reloaded.
     */
    public void deleteTask(final long id, final boolean isComplete) {
        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        dialogBuilder
                .setMessage("Please Confirm")
                .setTitle("Delete Task?")
                .setCancelable(true)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Alarms are cancelled while the row still exists; once deleteTask runs,
                        // the cancel loops no longer see this task and its pending alarms would
                        // stay set.
                        TaskManagerHelper.cancelTasks(getActivity());
                        TaskManagerHelper.cancelEndTasks(getActivity());

                        NotificationManager m = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                        m.cancel((int) id);
                        m.cancel((int) id + 1000);

                        dbHelper.deleteTask(id);

                        Log.i("Complete", "" + isComplete);

                        if (!isComplete) {
                            taskadapter.setmTasks(dbHelper.getTasks());
                        } else {
                            taskadapter.setmTasks(dbHelper.getCompletedTasks());
                        }
                        taskadapter.notifyDataSetChanged();

                        // Rebuilds alarms for the tasks that remain.
                        TaskManagerHelper.setTasks(getActivity());
                    }
                })
                .show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
