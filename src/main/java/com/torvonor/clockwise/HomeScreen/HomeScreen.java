package com.torvonor.clockwise.HomeScreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.torvonor.clockwise.Alarm.AlarmFragment;
import com.torvonor.clockwise.AlarmHelper.AlarmHelperFragment;
import com.torvonor.clockwise.Habit.HabitFragment;
import com.torvonor.clockwise.R;
import com.torvonor.clockwise.SchoolScheduler.SchoolFragment;
import com.torvonor.clockwise.TaskScheduler.TaskFragment;

import java.util.Arrays;

/**
 * The app's start. It shows one section at a time under a row of tabs; the extra "viewID" names
 * the section to open by its fragment's simple name, and the alarms show without it.
 */
public class HomeScreen extends AppCompatActivity {

    private static final String[] SECTIONS = {AlarmFragment.class.getSimpleName(),
            TaskFragment.class.getSimpleName(), SchoolFragment.class.getSimpleName(),
            HabitFragment.class.getSimpleName(), AlarmHelperFragment.class.getSimpleName()};
    private static final String[] TITLES = {"Alarms", "Tasks", "School", "Habit", "Helper"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);

        TabLayout tabSections = (TabLayout) findViewById(R.id.tabSections);
        for (String title : TITLES) {
            tabSections.addTab(tabSections.newTab().setText(title), false);
        }
        tabSections.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showSection(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // An unknown or missing viewID gives -1, which opens the alarms.
        int section = Arrays.asList(SECTIONS).indexOf(getIntent().getStringExtra("viewID"));
        tabSections.getTabAt(Math.max(section, 0)).select();
    }

    /**
     * Only the chosen section's fragment is created; HabitFragment opens its setup dialog as soon
     * as its view is made.
     */
    private void showSection(int section) {
        Fragment fragment;
        switch (section) {
            case 1:
                fragment = new TaskFragment();
                break;
            case 2:
                fragment = new SchoolFragment();
                break;
            case 3:
                fragment = new HabitFragment();
                break;
            case 4:
                fragment = new AlarmHelperFragment();
                break;
            default:
                fragment = new AlarmFragment();
                break;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.sectionContainer, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.homemenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
