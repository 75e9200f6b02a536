/*
 * Lists the schedule rows of a subject in a RecyclerView. Each row shows its start and end time
 * and the day labels whose flags are set, and the other labels are hidden. A long press hands the
 * row's id and subject name to deleteSched on the adapter's context, which must be an addSubject.
 * The list can be replaced through setmSchoolSched, and a null list shows no rows.
 */
package com.torvonor.clockwise.SchoolScheduler;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvonor.clockwise.R;

import java.util.List;

public class SchoolSchedRecAdapter extends RecyclerView.Adapter<SchoolSchedRecAdapter.SchSchedViewHolder> {

    private LayoutInflater inflater;
    private List<SchoolModel> mSchoolSched;
    private Context mContext;
    private Fragment mFragment;


    /**
     * The inflater is built once from the context, and the context is kept for the long-press
     * cast.
     */
    public SchoolSchedRecAdapter(Context context, List<SchoolModel> schoolSched) {
        mContext = context;
        mSchoolSched = schoolSched;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only swaps the reference; rows on screen change once the adapter is told through one of its
     * notify methods.
     */
    public void setmSchoolSched(List<SchoolModel> schoolSched) {
        mSchoolSched = schoolSched;
    }

    @Override
    public SchSchedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.subject_sched_row_items, parent, false);
        SchSchedViewHolder viewHolder = new SchSchedViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final SchSchedViewHolder holder, int position) {
        final SchoolModel schModel = mSchoolSched.get(position);

        //SHOW DAYS WHEN ON
        // Index 0 is Sunday and 1 to 6 are Monday to Saturday, matching the Calendar.DAY_OF_WEEK
        // minus one indexing in SchoolSchedManagerHelper.
        showDay(holder.tvSubjDayMon, schModel.getSubjDay(1));
        showDay(holder.tvSubjDayTue, schModel.getSubjDay(2));
        showDay(holder.tvSubjDayWed, schModel.getSubjDay(3));
        showDay(holder.tvSubjDayThu, schModel.getSubjDay(4));
        showDay(holder.tvSubjDayFri, schModel.getSubjDay(5));
        showDay(holder.tvSubjDaySat, schModel.getSubjDay(6));
        showDay(holder.tvSubjDaySun, schModel.getSubjDay(0));


        // Start and end are joined as stored, with no formatting here.
        holder.tvSubjSchedTime.setText(schModel.subjStartTime + " - " + schModel.subjEndTime);

        //tag the schedule id on the row layout that is being long-clicked
        holder.lnrSubjectSched.setTag(schModel.id);
        holder.lnrSubjectSched.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // The tag is set again on each bind, so a recycled view reports the id of the row
                // it now shows. The id was boxed when stored and is read back as Long.
                Long id = (Long) holder.lnrSubjectSched.getTag();
                // Throws ClassCastException if the context is not an addSubject. Returning true
                // consumes the long press.
                addSubject add = (addSubject) mContext;
                add.deleteSched(id, schModel.subjName);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so nothing is bound from it.
        return (mSchoolSched != null) ? mSchoolSched.size() : 0;
    }

    /**
     * GONE takes the label out of the layout, so the shown day labels close up with no gaps.
     */
    private void showDay(TextView view, boolean boolOfDay){
        if(boolOfDay){
            view.setVisibility(View.VISIBLE);
        }else{
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up each row view once when the row is inflated, so binding reuses them instead of
     * searching again.
     */
    class SchSchedViewHolder extends RecyclerView.ViewHolder {
        TextView tvSubjSchedTime, tvSubjDayMon, tvSubjDayTue, tvSubjDayWed,
        tvSubjDayThu, tvSubjDayFri, tvSubjDaySat, tvSubjDaySun;
        LinearLayout lnrSubjectSched;

        public SchSchedViewHolder(View itemView) {
            super(itemView);

            tvSubjDayMon = (TextView) itemView.findViewById(R.id.tvSubjDayMon);
            tvSubjDayTue = (TextView) itemView.findViewById(R.id.tvSubjDayTue);
            tvSubjDayWed = (TextView) itemView.findViewById(R.id.tvSubjDayWed);
            tvSubjDayThu = (TextView) itemView.findViewById(R.id.tvSubjDayThu);
            tvSubjDayFri = (TextView) itemView.findViewById(R.id.tvSubjDayFri);
            tvSubjDaySat = (TextView) itemView.findViewById(R.id.tvSubjDaySat);
            tvSubjDaySun = (TextView) itemView.findViewById(R.id.tvSubjDaySun);

            tvSubjSchedTime = (TextView) itemView.findViewById(R.id.tvSubjSchedTime);
            lnrSubjectSched = (LinearLayout) itemView.findViewById(R.id.lnrSubjectSched);
        }
    }
}
