/*
 * Binds a list of AlarmModel entries into RecyclerView rows, each showing the alarm time in
 * 12-hour form, its note, weekday markers or a one-time marker, and an enable switch. Row clicks,
 * long clicks and switch taps are passed to the owning fragment after casting it to AlarmFragment,
 * so the adapter must be built with that fragment type. setmAlarms swaps the list without calling
 * any notify method, so the caller has to refresh the view.
 */
package com.torvonor.clockwise.Alarm;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvonor.clockwise.R;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

// Provide the underlying views for an input data set item.
public class AlarmRecAdapter extends RecyclerView.Adapter<AlarmRecAdapter.alarmViewHolder>{
    private Context mContext;
    private Fragment mFragment;
    /**
     * Kept as the same list the caller passed, and row positions index straight into it; it may be
     * null, which getItemCount reports as zero rows.
     */
    private List<AlarmModel> mAlarms;
    /**
     * Created once from the constructor's context and reused for every row inflation.
     */
    private LayoutInflater inflater;

    // Provide a reference to the views for each data item.
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder.
    class alarmViewHolder extends RecyclerView.ViewHolder {
        TextView tvItemNote;
        TextView tvItemTime;
        TextView tvItemMon;
        TextView tvItemTue;
        TextView tvItemWed;
        TextView tvItemThu;
        TextView tvItemFri;
        TextView tvItemSat;
        TextView tvItemSun;
        SwitchCompat tvItemAlarmToggle;
        TextView tvItemOnce;
        LinearLayout lnrItemLayout;


        /**
         * Looks up each child view once per inflated row, so later binds of a recycled holder skip
         * findViewById.
         */
        public alarmViewHolder(View itemView) {
            super(itemView);

            tvItemNote = (TextView) itemView.findViewById(R.id.tvItemNote);
            tvItemTime = (TextView) itemView.findViewById(R.id.tvItemTime);
            tvItemMon = (TextView) itemView.findViewById(R.id.tvItemMon);
            tvItemTue = (TextView) itemView.findViewById(R.id.tvItemTue);
            tvItemWed = (TextView) itemView.findViewById(R.id.tvItemWed);
            tvItemThu = (TextView) itemView.findViewById(R.id.tvItemThu);
            tvItemFri = (TextView) itemView.findViewById(R.id.tvItemFri);
            tvItemSat = (TextView) itemView.findViewById(R.id.tvItemSat);
            tvItemSun = (TextView) itemView.findViewById(R.id.tvItemSun);
            tvItemAlarmToggle = (SwitchCompat) itemView.findViewById(R.id.tvItemAlarmToggle);
            tvItemOnce = (TextView) itemView.findViewById(R.id.tvItemOnce);
            lnrItemLayout = (LinearLayout) itemView.findViewById(R.id.lnrItemLayout);
        }
    }


    public AlarmRecAdapter(Context context, Fragment fragment, List<AlarmModel> alarms) {
        this.mContext = context;
        this.mFragment = fragment;
        this.mAlarms = alarms;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only replaces the reference; rows already on screen stay as they are until the caller
     * notifies the adapter.
     */
    public void setmAlarms(List<AlarmModel> mAlarms) {
        this.mAlarms = mAlarms;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public AlarmRecAdapter.alarmViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = inflater.inflate(R.layout.alarm_row_items, parent, false);
        // The row is inflated with attachToRoot false because RecyclerView attaches the view
        // itself.
        alarmViewHolder vh = new alarmViewHolder(view);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final alarmViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final AlarmModel aModel = mAlarms.get(position);
        // The Calendar starts at the current moment and only hour and minute are replaced, e.g.
        // timeHour 14 and timeMinute 5 format as "02:05 PM" in an English locale.
        Calendar c = Calendar.getInstance();
        int hour = aModel.timeHour;
        int minute = aModel.timeMinute;
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);

        Format formatter = new SimpleDateFormat("hh:mm a");
        final String setTime = formatter.format(c.getTime());

        holder.tvItemTime.setText(setTime);
        holder.tvItemNote.setText(aModel.alarmNote);

        // Day indices: 0 is Sunday, 1..6 are Monday..Saturday
        showDay(holder.tvItemMon, holder.tvItemOnce, aModel.getRepeatingDay(1), aModel.repeatWeekly);
        showDay(holder.tvItemTue, holder.tvItemOnce, aModel.getRepeatingDay(2), aModel.repeatWeekly);
        showDay(holder.tvItemWed, holder.tvItemOnce, aModel.getRepeatingDay(3), aModel.repeatWeekly);
        showDay(holder.tvItemThu, holder.tvItemOnce, aModel.getRepeatingDay(4), aModel.repeatWeekly);
        showDay(holder.tvItemFri, holder.tvItemOnce, aModel.getRepeatingDay(5), aModel.repeatWeekly);
        showDay(holder.tvItemSat, holder.tvItemOnce, aModel.getRepeatingDay(6), aModel.repeatWeekly);
        showDay(holder.tvItemSun, holder.tvItemOnce, aModel.getRepeatingDay(0), aModel.repeatWeekly);


        // The click handlers read the id back from this tag and cast it to Long, so aModel.id must
        // box to Long.
        holder.lnrItemLayout.setTag(aModel.id);
        holder.lnrItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilds the same formatted time as the bind step so the fragment receives both
                // the text and the raw hour and minute.
                Calendar c = Calendar.getInstance();
                int hour = aModel.timeHour;
                int minute = aModel.timeMinute;
                c.set(Calendar.HOUR_OF_DAY, hour);
                c.set(Calendar.MINUTE, minute);

                Format formatter = new SimpleDateFormat("hh:mm a");
                final String setTime = formatter.format(c.getTime());

                Long id = (Long) holder.lnrItemLayout.getTag();
                ((AlarmFragment) mFragment).startCreateAlarmActivity(id, setTime, hour, minute);
            }
        });
        // The position handed to deleteAlarm is the one captured at bind time, and returning true
        // consumes the long press so no ordinary click follows.
        holder.lnrItemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                final Long id = (Long) holder.lnrItemLayout.getTag();
                ((AlarmFragment) mFragment).deleteAlarm(id, position);
                return true;
            }
        });
        holder.tvItemAlarmToggle.setChecked(aModel.isEnabled);
        holder.tvItemAlarmToggle.setTag(aModel.id);
        // The fragment is sent the opposite of aModel.isEnabled as it stood at bind time, e.g. an
        // enabled alarm gets setAlarmEnabled(id, false).
        holder.tvItemAlarmToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Long id = (Long) holder.tvItemAlarmToggle.getTag();
                Log.i("Enabled", id + " " + aModel.isEnabled);
                if (aModel.isEnabled)
                    ((AlarmFragment) mFragment).setAlarmEnabled(id, false);
                else
                    ((AlarmFragment) mFragment).setAlarmEnabled(id, true);
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of a NullPointerException.
        return mAlarms != null ? mAlarms.size() : 0;
    }

    /**
     * For weekly alarms each day view shows only if that day is selected and the once marker is
     * hidden; otherwise the day view is hidden and the once marker shown, with GONE removing the
     * view from the layout.
     */
    private void showDay(TextView view, TextView once, boolean isOn, boolean isRepeatWeekly){
        if (isRepeatWeekly) {
            once.setVisibility(TextView.GONE);
            if (isOn)
                view.setVisibility(TextView.VISIBLE);
            else
                view.setVisibility(TextView.GONE);
        }
        else {
            view.setVisibility(TextView.GONE);
            once.setVisibility(TextView.VISIBLE);
        }
    }
}
