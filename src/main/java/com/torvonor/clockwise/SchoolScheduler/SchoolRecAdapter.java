/*
 * Binds a list of SchoolModel items into subject rows and routes taps to the fragment that created
 * it, which must be a SchoolFragment because the click handlers cast to it. A row whose
 * subjStartTime is set is treated as a schedule entry: it shows its times, a tap opens the editor
 * with subjectIDforSched, and a long press deletes that schedule by its id. Any other row is
 * treated as a subject: it shows its name and a non-empty description, a tap opens the editor with
 * its id, and a long press deletes the subject.
 */
package com.torvonor.clockwise.SchoolScheduler;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvonor.clockwise.R;

import java.util.List;

public class SchoolRecAdapter extends RecyclerView.Adapter<SchoolRecAdapter.subjViewHolder> {

    /**
     * Looks up each row's views once, when the row is created, so binding only sets text and
     * visibility.
     */
    class subjViewHolder extends RecyclerView.ViewHolder {

        TextView tvItemSubjName;
        TextView tvItemSubjDesc;
        TextView tvItemSubjStartTime;
        TextView tvItemSubjDash;
        TextView tvItemSubjEndTime;
        RelativeLayout rlSubjLayout;

        public subjViewHolder (View itemView) {
            super(itemView);

            tvItemSubjName = (TextView) itemView.findViewById(R.id.tvItemSubjName);
            tvItemSubjDesc = (TextView) itemView.findViewById(R.id.tvItemSubjDesc);
            tvItemSubjStartTime = (TextView) itemView.findViewById(R.id.tvItemSubjStartTime);
            tvItemSubjDash = (TextView) itemView.findViewById(R.id.tvItemSubjDash);
            tvItemSubjEndTime = (TextView) itemView.findViewById(R.id.tvItemSubjEndTime);
            rlSubjLayout = (RelativeLayout) itemView.findViewById(R.id.rlSubjLayout);
        }
    }

    private Context mContext;
    private Fragment mFragment;
    /**
     * May be null, in which case the list has no rows.
     */
    private List<SchoolModel> mSubjs;
    private LayoutInflater inflater;

    public SchoolRecAdapter (Context context, Fragment fragment, List<SchoolModel> subjects) {

        mContext = context;
        mFragment = fragment;
        mSubjs = subjects;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list without notifying the RecyclerView. SchoolFragment sets the adapter
     * afterwards, which draws the new data.
     */
    public void setmSubjs (List<SchoolModel> subjects) {

        mSubjs = subjects;
    }

    @Override
    public subjViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View view = inflater.inflate(R.layout.subject_row_items, parent, false);
        final subjViewHolder viewHolder = new subjViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final subjViewHolder holder, int position) {

        final SchoolModel schModel = mSubjs.get(position);

        // A recycled view may show another row's fields, so each bind starts from the layout's.
        holder.tvItemSubjDesc.setVisibility(View.GONE);
        holder.tvItemSubjStartTime.setVisibility(View.VISIBLE);
        holder.tvItemSubjDash.setVisibility(View.VISIBLE);
        holder.tvItemSubjEndTime.setVisibility(View.VISIBLE);

        //if the item has an entry in tblSubjectSched:
        if (schModel.subjStartTime != null) {
            holder.tvItemSubjName.setText(schModel.subjName);
            holder.tvItemSubjStartTime.setText(schModel.subjStartTime);
            holder.tvItemSubjEndTime.setText(schModel.subjEndTime);
            //tvItemSubjDesc gets hidden in subject_row_item layout if there is no description

            holder.rlSubjLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The tag is set at click time because a long press on this row may already
                    // have stored the schedule id there. A tap always sends the subject's id from
                    // subjectIDforSched.
                    holder.rlSubjLayout.setTag(schModel.subjectIDforSched);
                    Long id = (Long) holder.rlSubjLayout.getTag();
                    ((SchoolFragment) mFragment).startAddSubjActivity(id);

                }
            });

            holder.rlSubjLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    // A long press sends the schedule row's own id, so deleteSched removes only
                    // this one entry.
                    holder.rlSubjLayout.setTag(schModel.id);
                    Long id = (Long) holder.rlSubjLayout.getTag();
                    ((SchoolFragment) mFragment).deleteSched(id);

                    return true;
                }
            });

        } else {
            holder.tvItemSubjName.setText(schModel.subjName);

            //sets tvItemSubjDesc Visibility to Visible
            if (!schModel.subjDesc.equals("")) {
                holder.tvItemSubjDesc.setVisibility(View.VISIBLE);
                holder.tvItemSubjDesc.setText(schModel.subjDesc);
            }

            // Subject rows have no times, so the time views and the dash are hidden.
            holder.tvItemSubjStartTime.setVisibility(View.GONE);
            holder.tvItemSubjDash.setVisibility(View.GONE);
            holder.tvItemSubjEndTime.setVisibility(View.GONE);

            // Set at bind time because both listeners of a subject row read the same id.
            holder.rlSubjLayout.setTag(schModel.id);

            holder.rlSubjLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Long id = (Long) holder.rlSubjLayout.getTag();
                    ((SchoolFragment) mFragment).startAddSubjActivity(id);
                }
            });

            holder.rlSubjLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    Long id = (Long) holder.rlSubjLayout.getTag();
                    ((SchoolFragment) mFragment).deleteSubj(id, schModel.subjName);

                    return true;
                }
            });

        }
    }

    @Override
    public int getItemCount() {

        // A null list counts as zero rows.
        return mSubjs != null ? mSubjs.size() : 0;
    }
}
