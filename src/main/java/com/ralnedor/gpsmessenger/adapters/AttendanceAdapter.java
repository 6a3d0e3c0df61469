/*
 * Shows each MessageType's description on an attendance_cardview card in a RecyclerView and passes
 * card taps to a single listener. The listener is kept in a static field, so whichever adapter set
 * it last receives the taps from every AttendanceAdapter's cards. Items are read by position from
 * the list held by reference.
 */
package com.ralnedor.gpsmessenger.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnedor.gpsmessenger.R;
import com.ralnedor.gpsmessenger.database.MessageType;

import java.util.List;

public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.AttendanceHolder> {

    private List<MessageType> items;
    /**
     * Static so the static holder class can reach it; it must be set before the first tap, because
     * the holder calls it without a check.
     */
    private static OnItemClickListener clickListener;

    public AttendanceAdapter(List<MessageType> items ) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(AttendanceHolder holder, int position) {

        MessageType messageType = items.get(position);

        holder.nameView.setText(messageType.getDescription());


    }

    @Override
    public AttendanceHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.attendance_cardview, parent, false);

        return new AttendanceHolder(v);
    }

    /**
     * Replaces the listener for every instance, not just this one.
     */
    public void setOnItemClickListener(OnItemClickListener clickListener) {
        AttendanceAdapter.clickListener = clickListener;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class AttendanceHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameView;

        public AttendanceHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.textView);

            itemView.setOnClickListener(this);
        }

        /**
         * getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the card is no longer
         * bound to an item, and that value is passed on unchanged.
         */
        @Override
        public void onClick(View v) {
            clickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);

    }

}
