package com.torvonor.clockwise.SchoolScheduler.SchoolWorks;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.torvonor.clockwise.Database.ClockWiseDBHelper;
import com.torvonor.clockwise.R;

/**
 * Lists the unfinished works of the subject named by the extra "subjName" and lets the user add,
 * complete or delete them; every change re-arms all work alarms through SchWorkManagerHelper.
 */
public class SchoolViewWorks extends AppCompatActivity {

    private ClockWiseDBHelper dbHelper;
    private SchWorkRecAdapter schWorkAdapter;
    String subjName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_view_works);

        subjName = getIntent().getStringExtra("subjName");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(subjName + " Works");

        dbHelper = new ClockWiseDBHelper(this);

        RecyclerView rvSchWorkList = (RecyclerView) findViewById(R.id.schWorkList);
        schWorkAdapter = new SchWorkRecAdapter(this, dbHelper.getSubjSchWorks(subjName));
        rvSchWorkList.setAdapter(schWorkAdapter);
        rvSchWorkList.setLayoutManager(new LinearLayoutManager(this));

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fabSchWork);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id of -1 asks AddSchWork for a new work rather than an edit.
                startaddNewSchoolWorkActivity(-1L);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            refreshSchWorks();
        }
    }

    public void startaddNewSchoolWorkActivity(Long id) {
        Intent intentAddSchWork = new Intent(this, AddSchWork.class);
        intentAddSchWork.putExtra("id", id);
        intentAddSchWork.putExtra("subjectName", subjName);
        startActivityForResult(intentAddSchWork, 0);
    }

    public void setSchWorkComplete(Long id, boolean isChecked) {
        // Alarms are cancelled while the row still holds its old state and set again after the
        // write. The work's notification id is its row id.
        SchWorkManagerHelper.cancelSchWorks(this);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id.intValue());

        SchWorkModel schWorkModel = dbHelper.getSubjSchWork(id);
        schWorkModel.isComplete = isChecked;
        dbHelper.updateSchWork(schWorkModel);

        refreshSchWorks();
        SchWorkManagerHelper.setSchWorks(this);
    }

    public void deleteSchWork(final Long id, int position) {
        new AlertDialog.Builder(this)
                .setMessage("Please Confirm")
                .setTitle("Delete School Work?")
                .setCancelable(true)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelled while the row exists, since cancelSchWorks finds the alarms
                        // through the stored works.
                        SchWorkManagerHelper.cancelSchWorks(SchoolViewWorks.this);
                        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id.intValue());

                        dbHelper.deleteSchWork(id);
                        refreshSchWorks();
                        SchWorkManagerHelper.setSchWorks(SchoolViewWorks.this);
                    }
                }).show();
    }

    private void refreshSchWorks() {
        schWorkAdapter.setmSchWorks(dbHelper.getSubjSchWorks(subjName));
        schWorkAdapter.notifyDataSetChanged();
    }
}
