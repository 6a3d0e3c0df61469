/*
 * Binds a list of AssignWorkOrder objects to rows of the view_assign_wo layout. getView inflates a
 * row only when no recycled view is passed in and caches its child views in an AssignWoHolder
 * stored as the row's tag. It then copies four text fields and picks a background colour from the
 * status and its related date field. The list is held by reference, so the caller must call
 * notifyDataSetChanged after changing it.
 */
package com.ralnedor.gpsmessenger.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnedor.gpsmessenger.R;
import com.ralnedor.gpsmessenger.model.AssignWorkOrder;

import java.util.List;

public class AssignWoAdapter2 extends BaseAdapter implements View.OnClickListener {

    private List items;
    /**
     * Static, so each construction of this adapter replaces the inflater used by every instance.
     */
    private static LayoutInflater inflater;
    /**
     * Holds the item bound by the latest getView call and is overwritten on each call.
     */
    AssignWorkOrder currentItem = null;

    /**
     * Only the activity's layout inflater is taken from a, and items is kept as the same list
     * object.
     */
    public AssignWoAdapter2(Activity a, List items, Resources resLocal) {
        this.items = items;
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the list element, and getItemId does the same.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View localView = convertView;
        final AssignWoHolder holder;
        if (localView == null){
            localView = inflater.inflate(R.layout.view_assign_wo, null);
            holder = new AssignWoHolder();
            holder.noRegText = localView.findViewById(R.id.noReg_TextView);
            holder.teamText = localView.findViewById(R.id.team_TextView);
            holder.timeText = localView.findViewById(R.id.time_TextView);
            holder.messageText = localView.findViewById(R.id.message_TextView);
            holder.parentLayout = localView.findViewById(R.id.linear_parent_view_assign_wo);
            localView.setTag(holder);
        } else{
            holder = (AssignWoHolder) localView.getTag();
        }
        // getCount is zero for an empty list, so this blanking branch runs only if the list
        // empties before the adapter is refreshed. The background keeps whatever colour the row
        // had.
        if(items.size() <= 0){
            holder.noRegText.setText("");
            holder.teamText.setText("");
            holder.timeText.setText("");
            holder.messageText.setText("");
        } else{
            currentItem = null;
            currentItem = (AssignWorkOrder) items.get(position);
            holder.noRegText.setText(currentItem.getNoReg());
            holder.teamText.setText(currentItem.getTeam());
            holder.timeText.setText(currentItem.getTime());
            holder.messageText.setText(currentItem.getMessage());
            // The checks run in order and a later match overrides an earlier one. Status 3 with
            // both analysisDate and finishServiceTime set ends blue. A status outside 1 to 5, or a stage value
            // equal to the text "null", leaves the row uncoloured.
            holder.parentLayout.setBackgroundColor(Color.TRANSPARENT);
            if(currentItem.getStatus().equals("1")){
                holder.parentLayout.setBackgroundColor(Color.WHITE);
            }
            // Example: status "2" with approvedTime "null" matches nothing and stays transparent,
            // and any other approvedTime turns it yellow. Stage fields are compared with equals,
            // so they must be non-null strings.
            if(currentItem.getStatus().equals("2") && !currentItem.approvedTime.equals("null")){
                holder.parentLayout.setBackgroundColor(Color.YELLOW);
            }
            if(currentItem.getStatus().equals("3") && !currentItem.analysisDate.equals("null")){
                holder.parentLayout.setBackgroundColor(Color.parseColor("#F5B041"));
            }
            if(currentItem.getStatus().equals("3") && !currentItem.finishServiceTime.equals("null")){
                holder.parentLayout.setBackgroundColor(Color.parseColor("#5499C7"));
            }
            if(currentItem.getStatus().equals("4") && !currentItem.finalDate.equals("null")){
                holder.parentLayout.setBackgroundColor(Color.GREEN);
            }
            // Status 5 is grey whatever its dates, just as status 1 is white.
            if(currentItem.getStatus().equals("5")){
                holder.parentLayout.setBackgroundColor(Color.GRAY);
            }
        }
        return localView;
    }

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups. There is one
     * holder per inflated row, stored as its tag.
     */
    public static class AssignWoHolder {
        public TextView noRegText;
        public TextView teamText;
        public TextView timeText;
        public TextView messageText;
        public LinearLayout parentLayout;
    }

    @Override
    public void onClick(View v) {
        Log.d("InboxCustomAdapter","=====Row button clicked=====");
    }
}
