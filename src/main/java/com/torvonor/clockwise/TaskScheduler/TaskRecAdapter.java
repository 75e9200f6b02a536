/*
 * Shows a list of tasks in a RecyclerView, one row per TaskModel. onCreateViewHolder inflates the
 * row layout, and taskViewHolder looks up its views once. onBindViewHolder formats the task's date
 * and times, then chooses which fields to show from isCboxRange, whether a year is set, and
 * repeatWeekly. Clicks, long presses and checkbox taps read the task id back from a view tag and
 * pass it to TaskFragment, so mFragment must be a TaskFragment or the cast throws
 * ClassCastException.
 */
package com.torvonor.clockwise.TaskScheduler;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvonor.clockwise.R;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class TaskRecAdapter extends RecyclerView.Adapter<TaskRecAdapter.taskViewHolder> {

    private Context mContext;
    /**
     * Cast to TaskFragment inside every row listener.
     */
    private Fragment mFragment;
    /**
     * May be null, in which case getItemCount reports zero rows and no bind happens.
     */
    private List<TaskModel> mTasks;
    private LayoutInflater inflater;

    public TaskRecAdapter(Context context, Fragment fragment, List<TaskModel> Tasks) {
        mContext = context;
        mFragment = fragment;
        mTasks = Tasks;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only replaces the list reference, so the caller must also call one of RecyclerView's notify
     * methods before the rows show the new data.
     */
    public void setmTasks (List<TaskModel> Tasks){
        mTasks = Tasks;
    }

    @Override
    public taskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.task_row_items,parent, false);
        taskViewHolder viewHolder = new taskViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final taskViewHolder holder, int position) {
        // position comes from RecyclerView and is always below getItemCount, so it indexes mTasks
        // directly.
        final TaskModel tModel = mTasks.get(position);

        // Each Calendar starts at the current moment. date keeps the current time of day and c1
        // and c2 keep today's date, but only the fields each one is formatted with matter.
        Calendar date = Calendar.getInstance();
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();

        int year = tModel.dateYear;
        int month = tModel.dateMonth;
        int day = tModel.dateDay;

        int starthour = tModel.timeHourStart;
        int startminute = tModel.timeMinuteStart;
        int endhour = tModel.timeHourEnd;
        int endminute = tModel.timeMinuteEnd;

        date.set(Calendar.YEAR, year);
        // Calendar.MONTH counts from zero, so a stored dateMonth of 0 prints as "Jan".
        date.set(Calendar.MONTH, month);
        date.set(Calendar.DAY_OF_MONTH, day);

        c1.set(Calendar.HOUR_OF_DAY,starthour);
        c1.set(Calendar.MINUTE, startminute);
        c2.set(Calendar.HOUR_OF_DAY, endhour);
        c2.set(Calendar.MINUTE, endminute);

        Format dateFormat = new SimpleDateFormat("MMM-dd-yyyy");
        String taskDate = dateFormat.format(date.getTime());
        // For example, hour 14 and minute 5 format as "02:05 PM" in an English locale.
        Format timeFormat = new SimpleDateFormat("hh:mm a");
        String startSetTime = timeFormat.format(c1.getTime());
        String endSetTime = timeFormat.format(c2.getTime());

        // A recycled view may show another task's fields, so each bind starts from the layout's.
        for (TextView field : new TextView[]{holder.tvItemTaskNote, holder.tvItemTaskDate, holder.tvSlash,
                holder.tvItemStartTime, holder.tvDash, holder.tvItemEndTime})
            field.setVisibility(View.VISIBLE);
        // All day labels start hidden, so showDay only has to reveal the days that are on.
        for (TextView dayLabel : new TextView[]{holder.tvItemTaskMon, holder.tvItemTaskTue, holder.tvItemTaskWed,
                holder.tvItemTaskThu, holder.tvItemTaskFri, holder.tvItemTaskSat, holder.tvItemTaskSun})
            dayLabel.setVisibility(View.GONE);

        holder.tvItemTaskName.setText(tModel.taskName);
        // taskNote must be non-null, since calling equalsIgnoreCase on it would throw. An empty
        // note hides its view rather than leaving a blank line.
        if(!tModel.taskNote.equalsIgnoreCase(""))
        {
            holder.tvItemTaskNote.setText(tModel.taskNote);
        } else {
            holder.tvItemTaskNote.setVisibility(View.GONE);
        }

        //Hide or show textviews based on cboxRange
        if(tModel.isCboxRange){
            // A year of 0 means no calendar date was chosen, so the task is treated as repeating.
            if(year!= 0){ //Calendar Date Set
                holder. tvItemTaskDate.setText(taskDate);
                holder.tvItemStartTime.setText(startSetTime);
                holder.tvDash.setVisibility(View.VISIBLE);
                holder.tvItemEndTime.setText(endSetTime);

            } else { //Repeating Date Set, cboxRange True
                // getRepeatingDay takes 0 for Sunday and 1 to 6 for Monday to Saturday. If
                // repeatWeekly is false, showDay changes nothing, and every day label stays hidden
                // from the reset above.
                showDay(holder.tvItemTaskMon, tModel.getRepeatingDay(1), tModel.repeatWeekly);
                showDay(holder.tvItemTaskTue, tModel.getRepeatingDay(2), tModel.repeatWeekly);
                showDay(holder.tvItemTaskWed, tModel.getRepeatingDay(3), tModel.repeatWeekly);
                showDay(holder.tvItemTaskThu, tModel.getRepeatingDay(4), tModel.repeatWeekly);
                showDay(holder.tvItemTaskFri, tModel.getRepeatingDay(5), tModel.repeatWeekly);
                showDay(holder.tvItemTaskSat, tModel.getRepeatingDay(6), tModel.repeatWeekly);
                showDay(holder.tvItemTaskSun, tModel.getRepeatingDay(0), tModel.repeatWeekly);
                holder.tvItemStartTime.setText(startSetTime);
                holder.tvItemEndTime.setText(endSetTime);
                holder.tvDash.setVisibility(View.VISIBLE);
                holder.tvItemTaskDate.setVisibility(View.GONE);
                holder.tvSlash.setVisibility(View.GONE);
            }
        } else { //cboxRange is false
            // Without a range only the start time is shown, so the dash and end time are hidden.
            if(year != 0){ //Calendar Date Set
                holder.tvItemTaskDate.setText(taskDate);
                holder.tvItemStartTime.setText(startSetTime);
                holder.tvDash.setVisibility(View.GONE);
                holder.tvItemEndTime.setVisibility(View.GONE);
            } else { //Repeating Date Set


                // When the task is weekly, the selected days and a single start time are shown.
                if(tModel.repeatWeekly)
                {
                    holder.tvItemStartTime.setText(startSetTime);
                    showDay(holder.tvItemTaskMon, tModel.getRepeatingDay(1), tModel.repeatWeekly);
                    showDay(holder.tvItemTaskTue, tModel.getRepeatingDay(2), tModel.repeatWeekly);
                    showDay(holder.tvItemTaskWed, tModel.getRepeatingDay(3), tModel.repeatWeekly);
                    showDay(holder.tvItemTaskThu, tModel.getRepeatingDay(4), tModel.repeatWeekly);
                    showDay(holder.tvItemTaskFri, tModel.getRepeatingDay(5), tModel.repeatWeekly);
                    showDay(holder.tvItemTaskSat, tModel.getRepeatingDay(6), tModel.repeatWeekly);
                    showDay(holder.tvItemTaskSun, tModel.getRepeatingDay(0), tModel.repeatWeekly);

                    holder.tvItemTaskDate.setVisibility(View.GONE);
                    holder.tvItemEndTime.setVisibility(View.GONE);
                    holder.tvSlash.setVisibility(View.GONE);
                    holder.tvDash.setVisibility(View.GONE);
                } else {
                    // With no date and no weekly repeat, the row shows only the name and the note.
                    holder.tvItemTaskDate.setVisibility(View.GONE);
                    holder.tvItemStartTime.setVisibility(View.GONE);
                    holder.tvSlash.setVisibility(View.GONE);
                    holder.tvDash.setVisibility(View.GONE);
                    holder.tvItemEndTime.setVisibility(View.GONE);
                }

            }

        }


        // The listeners read the id from this tag when they fire, so they act on the task that is
        // currently bound to this recycled row. The cast to Long means tModel.id must box to a
        // Long.
        holder.lnrTaskItemLayout.setTag(tModel.id); //Used for startAddTaskActivity and deleteTask
        holder.lnrTaskItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long id = (Long) holder.lnrTaskItemLayout.getTag();
                ((TaskFragment)mFragment).startAddTaskActivity(id);
            }
        });

        // Returning true consumes the long press, so the plain click listener does not also start
        // the edit screen.
        holder.lnrTaskItemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Long id = (Long) holder.lnrTaskItemLayout.getTag();
                ((TaskFragment)mFragment).deleteTask(id,tModel.isComplete);

                return true;
            }
        });

        // The checked state is set with an OnClickListener rather than a checked-change listener,
        // so this setChecked call does not report a change back to the fragment.
        holder.cboxItemTaskToggle.setChecked(tModel.isComplete);
        holder.cboxItemTaskToggle.setTag(tModel.id);
        holder.cboxItemTaskToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long id = (Long) holder.cboxItemTaskToggle.getTag();
                // The new state is the opposite of the model's isComplete from bind time, not the
                // checkbox's own checked state. For example, a task bound as incomplete is sent
                // true.
                if(tModel.isComplete){
                    ((TaskFragment) mFragment).setTaskComplete(id, false);
                } else {
                    ((TaskFragment) mFragment).setTaskComplete(id, true);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return (mTasks != null) ? mTasks.size() : 0;
    }

    /**
     * Holds the row's views so that findViewById runs once per inflated row, not on every bind.
     */
    class taskViewHolder extends RecyclerView.ViewHolder{

        TextView tvItemTaskName;
        TextView tvItemTaskNote;
        TextView tvItemTaskDate;
        TextView tvItemStartTime;
        TextView tvItemEndTime;
        TextView tvItemTaskMon;
        TextView tvItemTaskTue;
        TextView tvItemTaskWed;
        TextView tvItemTaskThu;
        TextView tvItemTaskFri;
        TextView tvItemTaskSat;
        TextView tvItemTaskSun;
        /**
         * Separates the start and end times, and is shown only when a time range applies.
         */
        TextView tvDash;
        /**
         * Separates the date from the time, and is hidden whenever no calendar date is shown.
         */
        TextView tvSlash;
        CheckBox cboxItemTaskToggle;
        LinearLayout lnrTaskItemLayout;

        public taskViewHolder(View itemView) {
            super(itemView);
            tvItemTaskName = (TextView) itemView.findViewById(R.id.tvTaskName);
            tvItemTaskNote = (TextView) itemView.findViewById(R.id.tvTaskNote);
            tvItemTaskDate = (TextView) itemView.findViewById(R.id.tvTaskDate);
            tvItemStartTime = (TextView) itemView.findViewById(R.id.tvItemStartTime);
            tvItemEndTime = (TextView) itemView.findViewById(R.id.tvItemEndTime);
            tvItemTaskMon = (TextView) itemView.findViewById(R.id.tvItemTaskMon);
            tvItemTaskTue = (TextView) itemView.findViewById(R.id.tvItemTaskTue);
            tvItemTaskWed = (TextView) itemView.findViewById(R.id.tvItemTaskWed);
            tvItemTaskThu = (TextView) itemView.findViewById(R.id.tvItemTaskThu);
            tvItemTaskFri = (TextView) itemView.findViewById(R.id.tvItemTaskFri);
            tvItemTaskSat = (TextView) itemView.findViewById(R.id.tvItemTaskSat);
            tvItemTaskSun = (TextView) itemView.findViewById(R.id.tvItemTaskSun);
            tvDash = (TextView) itemView.findViewById(R.id.tvDash);
            tvSlash = (TextView) itemView.findViewById(R.id.tvSlash);
            cboxItemTaskToggle = (CheckBox) itemView.findViewById(R.id.cboxItemTaskToggle);
            lnrTaskItemLayout = (LinearLayout) itemView.findViewById(R.id.lnrTaskItemLayout);

        }
    }

    /**
     * Shows or hides a day label only for weekly tasks. For other tasks the label keeps its
     * current visibility, which after the reset in onBindViewHolder is GONE.
     */
    private void showDay (TextView view, boolean isOn, boolean isRepeatWeekly)
    {
        if(isRepeatWeekly)
        {
            if (isOn)
                view.setVisibility(View.VISIBLE);
            else
                view.setVisibility(View.GONE);
        }

    }


}
