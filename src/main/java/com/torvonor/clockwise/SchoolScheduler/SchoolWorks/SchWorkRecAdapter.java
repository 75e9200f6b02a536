/*
 * Shows a list of school works as rows that have a name, a deadline and a completion checkbox. It
 * passes user actions back to the hosting SchoolViewWorks activity. Ticking the box calls
 * setSchWorkComplete, tapping a row calls startaddNewSchoolWorkActivity, and a long press calls
 * deleteSchWork. Each call receives the work id, which is stored as a view tag when the row is
 * bound. The context given to the constructor must be a SchoolViewWorks, because every listener
 * casts it to that class.
 */
package com.torvonor.clockwise.SchoolScheduler.SchoolWorks;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvonor.clockwise.R;

import java.util.List;

public class SchWorkRecAdapter extends RecyclerView.Adapter<SchWorkRecAdapter.schWorkViewHolder> {

    private Context mContext;
    private List<SchWorkModel> mSchWorks;
    private LayoutInflater inflater;

    public SchWorkRecAdapter(Context context, List<SchWorkModel> mSchWorks) {
        mContext = context;
        this.mSchWorks = mSchWorks;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list that later bindings and item counts read from.
     */
    public void setmSchWorks(List<SchWorkModel> mSchWorks) {
        this.mSchWorks = mSchWorks;
    }

    @Override
    public schWorkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.subject_schwork_row_item, parent, false);

        schWorkViewHolder viewHolder = new schWorkViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final schWorkViewHolder holder, final int position) {
        SchWorkModel schWorkModel = mSchWorks.get(position);

        holder.tvSchWorkName.setText(schWorkModel.schWName);
        holder.tvSchWorkDeadline.setText(schWorkModel.schWDeadline);
        // The previous row's listener is removed first, so that setChecked on a recycled view does
        // not toggle the work that row showed before.
        holder.cboxItemSchWorkToggle.setOnCheckedChangeListener(null);
        holder.cboxItemSchWorkToggle.setChecked(schWorkModel.isComplete);
        // The id is stored as a Long tag so that the listener reads the id of the work this view
        // currently shows, even after the view has been recycled.
        holder.cboxItemSchWorkToggle.setTag(schWorkModel.id);

        holder.cboxItemSchWorkToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Long id = (Long) holder.cboxItemSchWorkToggle.getTag();
                ((SchoolViewWorks) mContext).setSchWorkComplete(id, isChecked);
            }
        });

        holder.rlSchWorkLayout.setTag(schWorkModel.id);
        holder.rlSchWorkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long id = (Long) holder.rlSchWorkLayout.getTag();
                ((SchoolViewWorks) mContext).startaddNewSchoolWorkActivity(id);
            }
        });

        holder.rlSchWorkLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The position is the one captured when this row was last bound, and it is passed
                // along with the id to deleteSchWork.
                Long id = (Long) holder.rlSchWorkLayout.getTag();
                ((SchoolViewWorks) mContext).deleteSchWork(id, position);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty list instead of failing.
        return (mSchWorks != null ? mSchWorks.size() : 0);
    }

    class schWorkViewHolder extends RecyclerView.ViewHolder {
        TextView tvSchWorkName, tvSchWorkDeadline;
        CheckBox cboxItemSchWorkToggle;
        RelativeLayout rlSchWorkLayout;

        public schWorkViewHolder(View itemView) {
            super(itemView);

            tvSchWorkName = (TextView) itemView.findViewById(R.id.tvSchWorkName);
            tvSchWorkDeadline = (TextView) itemView.findViewById(R.id.tvSchWorkDeadline);
            cboxItemSchWorkToggle = (CheckBox) itemView.findViewById(R.id.cboxItemSchWorkToggle);
            rlSchWorkLayout = (RelativeLayout) itemView.findViewById(R.id.rlSchWorkLayout);
        }
    }

}
