/*
 * Shows either all school subjects or one weekday's classes in a RecyclerView, with a label naming
 * what is shown. The field currentDaySched records the shown day: 1 to 6 select Monday to
 * Saturday, and any other value shows all subjects. It starts at today, changes through the
 * options menu, and every reload after an edit or delete reuses it. The row adapter calls back
 * into startAddSubjActivity, deleteSubj and deleteSched. Each delete first calls the cancel
 * methods of the two scheduling helpers, then removes database rows and reloads the list, and only
 * then calls their set methods again.
 */
package com.torvonor.clockwise.SchoolScheduler;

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
import android.widget.TextView;

import com.torvonor.clockwise.Database.ClockWiseDBHelper;
import com.torvonor.clockwise.R;
import com.torvonor.clockwise.SchoolScheduler.SchoolWorks.SchWorkManagerHelper;

import java.util.Calendar;

public class SchoolFragment extends Fragment {

    private ClockWiseDBHelper dbHelper;

    private RecyclerView rvSubjList;

    private SchoolRecAdapter schooladapter;

    TextView tvClassLabel;
    Calendar calToday = Calendar.getInstance();
    /**
     * Raw Calendar day number, where Sunday is 1 and Saturday is 7; unlike currentDaySched, it is
     * never shifted.
     */
    int nowDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

    /**
     * The day the list shows: 1 to 6 select Monday to Saturday, and any other value shows all
     * subjects.
     */
    int currentDaySched;

    String classLabel = "";

    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        dbHelper = new ClockWiseDBHelper(getActivity());

        view = inflater.inflate(R.layout.fragment_school, container, false);

        rvSubjList = (RecyclerView) view.findViewById(R.id.subjList);

        tvClassLabel = (TextView) view.findViewById(R.id.tvClassLabel);

        //returns the current day or the day of the app:
        currentDaySched = calToday.get(Calendar.DAY_OF_WEEK) - 1;
        //if the day is Sunday:
        if (currentDaySched == 0) {
            // Example: on Wednesday DAY_OF_WEEK is 4, giving 3 and the Wednesday list. On Sunday
            // it is 1, giving 0, which would mean All Subjects, so Monday's classes are shown
            // instead.
            currentDaySched = 1;
        }
        Log.i("Current Day", "" + currentDaySched);

        // Must come after rvSubjList and tvClassLabel are found, because setSchoolAdaper writes to
        // both.
        setSchoolAdaper(currentDaySched);//method that set or change the adapter

        rvSubjList.setLayoutManager(new LinearLayoutManager(getActivity()));

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fabSchool);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passes -1, the value SchoolModel.id holds before a row is assigned, rather than
                // an existing subject's id.
                startAddSubjActivity(-1L);
            }
        });

        // Without this call, the fragment's onCreateOptionsMenu is never called and the day menu
        // does not appear.
        setHasOptionsMenu(true);

        // nowDay still holds the raw DAY_OF_WEEK value.
        if (nowDay == Calendar.SUNDAY) {
            // Runs every time the view is created on a Sunday, not only once per day.
            SchoolSchedManagerHelper.setSchSched(getActivity());
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.schschedmenu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Example: choosing the Wednesday item calls setSchoolAdaper(3). Any item id not listed
        // here falls through to 0 and shows all subjects.
        switch (id) {
            case R.id.mon_classes:
                setSchoolAdaper(1);
                break;
            case R.id.tue_classes:
                setSchoolAdaper(2);
                break;
            case R.id.wed_classes:
                setSchoolAdaper(3);
                break;
            case R.id.thu_classes:
                setSchoolAdaper(4);
                break;
            case R.id.fri_classes:
                setSchoolAdaper(5);
                break;
            case R.id.sat_classes:
                setSchoolAdaper(6);
                break;
            default:
                setSchoolAdaper(0);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A result other than RESULT_OK leaves the current list as it is. requestCode is not
        // checked, so any returning activity with RESULT_OK triggers the reload.
        if (resultCode == Activity.RESULT_OK) {

            // Reloads the day, or All Subjects, that the list shows.
            setSchoolAdaper(currentDaySched);
        }
    }

    /**
     * Keeps the shown day in the field currentDaySched, so the reloads after a change show it again.
     */
    private void setSchoolAdaper (int currentDaySched) { //method that set or change the adapter

        // The parameter shadows the field, so this. is needed to store it.
        this.currentDaySched = currentDaySched;
        // Each case builds a new adapter from a fresh query instead of updating the old one, so
        // the list matches the database at the time of the call.
        switch (currentDaySched) {
            case 1:
                schooladapter = new SchoolRecAdapter(getActivity(), this, dbHelper.getSubjsSched(1));
                classLabel = "Monday Classes";
                break;
            case 2:
                schooladapter = new SchoolRecAdapter(getActivity(), this, dbHelper.getSubjsSched(2));
                classLabel = "Tuesday Classes";
                break;
            case 3:
                schooladapter = new SchoolRecAdapter(getActivity(), this, dbHelper.getSubjsSched(3));
                classLabel = "Wednesday Classes";
                break;
            case 4:
                schooladapter = new SchoolRecAdapter(getActivity(), this, dbHelper.getSubjsSched(4));
                classLabel = "Thursday Classes";
                break;
            case 5:
                schooladapter = new SchoolRecAdapter(getActivity(), this, dbHelper.getSubjsSched(5));
                classLabel = "Friday Classes";
                break;
            case 6:
                schooladapter = new SchoolRecAdapter(getActivity(), this, dbHelper.getSubjsSched(6));
                classLabel = "Saturday Classes";
                break;
            default:
                schooladapter = new SchoolRecAdapter(getActivity(), this, dbHelper.getSubjects());
                schooladapter.setmSubjs(dbHelper.getSubjects());
                classLabel = "All Subjects";
                break;
        }

        // Setting the new adapter redraws the list, and the label is then set to match.
        rvSubjList.setAdapter(schooladapter);

        tvClassLabel.setText(classLabel);
    }

    public void startAddSubjActivity(Long id) {
        // The id goes in as a boxed Long under the key id. Request code 0 is the only one this
        // fragment uses.
        Intent intentAddTask = new Intent(getActivity(), addSubject.class);
        intentAddTask.putExtra("id", id);
        startActivityForResult(intentAddTask, 0);
    }

    /**
     * Asks for confirmation and does nothing if the user cancels. On confirm, schedule rows and
     * school works are deleted by subject name, so every entry sharing that name is removed with
     * the subject.
     */
    public void deleteSubj(final long id, final String subjName) {

        new AlertDialog.Builder(getActivity())
                .setMessage("Please Confirm")
                .setTitle("Delete Subject?")
                .setCancelable(true)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        SchoolSchedManagerHelper.cancelSchSched(getActivity());
                        SchWorkManagerHelper.cancelSchWorks(getActivity());

                        NotificationManager notificationManager = (NotificationManager) getActivity().
                                getSystemService(Context.NOTIFICATION_SERVICE);

                        // The notification id is the subject's row id cast to int.
                        notificationManager.cancel((int) id);
                        dbHelper.deleteSubject(id);
                        dbHelper.deleteSubjSched(subjName);
                        dbHelper.deleteSubjSchWork(subjName);
                        setSchoolAdaper(currentDaySched);

                        SchWorkManagerHelper.setSchWorks(getActivity());
                        SchoolSchedManagerHelper.setSchSched(getActivity());
                    }
                }).show();
    }

    /**
     * After confirmation, removes one schedule row by its id and leaves the subject and its school
     * works in place. The scheduling helpers are cancelled before the delete and set again after
     * it, as in deleteSubj.
     */
    public void deleteSched(final long id) {

        new AlertDialog.Builder(getActivity())
                .setMessage("Please Confirm")
                .setTitle("Delete Subject Schedule?")
                .setCancelable(true)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        SchoolSchedManagerHelper.cancelSchSched(getActivity());
                        SchWorkManagerHelper.cancelSchWorks(getActivity());

                        NotificationManager notificationManager = (NotificationManager) getActivity().
                                getSystemService(Context.NOTIFICATION_SERVICE);

                        notificationManager.cancel((int) id);
                        dbHelper.deleteSched(id);
                        setSchoolAdaper(currentDaySched);

                        SchWorkManagerHelper.setSchWorks(getActivity());
                        SchoolSchedManagerHelper.setSchSched(getActivity());
                    }
                }).show();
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
