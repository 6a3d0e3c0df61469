/*
 * Binds a list of ApproveWO orders to view_assign_wo rows showing registration number, team, time
 * and message, with a background colour picked from the order's status and date fields. Row views
 * are cached in a WorkOrderHolder kept as the tag, so recycled rows only have their texts and
 * colour rewritten. Items are read by position from the list held by reference.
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
import com.ralnedor.gpsmessenger.model.ApproveWO;

import java.util.List;

public class WorkOrderAdapter extends BaseAdapter implements View.OnClickListener {

	private List items;
	/**
	 * Static, so all instances share it and each new adapter replaces it.
	 */
	private static LayoutInflater inflater;
	ApproveWO current = null;

	public WorkOrderAdapter(Activity activity, List items, Resources resLocal) {
		this.items = items;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Returns the position as an Integer instead of the ApproveWO.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;  
		final WorkOrderHolder holder;
		if(convertView == null)
		{
			vi = inflater.inflate(R.layout.view_assign_wo, null);
			holder = new WorkOrderHolder();

			holder.noRegView = vi.findViewById(R.id.noReg_TextView);
			holder.teamView = vi.findViewById(R.id.team_TextView);
			holder.timeView = vi.findViewById(R.id.time_TextView);
			holder.messageView = vi.findViewById(R.id.message_TextView);
			holder.rowLayout = vi.findViewById(R.id.linear_parent_view_assign_wo);

			vi.setTag(holder);

		}
		else
			holder=(WorkOrderHolder)vi.getTag();

		// For an empty list the four texts are blanked and the background is not touched.
		if(items.size()<=0)
		{
			holder.noRegView.setText("");
			holder.teamView.setText("");
			holder.timeView.setText("");
			holder.messageView.setText("");

		}
		else
		{
			current = null;
			current = (ApproveWO) items.get( position );

			holder.noRegView.setText(current.getNoReg());
			holder.teamView.setText(current.getTeam());
			holder.timeView.setText(current.getTime());
			holder.messageView.setText(current.getMessage());
			
			// Cleared first, so a recycled row does not keep another order's colour when no
			// status below matches.
			holder.rowLayout.setBackgroundColor(Color.TRANSPARENT);
			// Status "1" gives white without looking at any date. Statuses outside "1" to "5", for
			// example "7", match nothing and keep the transparent reset. equals is called on
			// getStatus() and the date fields, so they must be non-null.
			if (current.getStatus().equals("1")){
				holder.rowLayout.setBackgroundColor(Color.WHITE);
			}
			
			// A status "2" order turns yellow only when approvedTime differs from the literal text
			// "null".
			if (current.getStatus().equals("2") && !current.approvedTime.equals("null")){
				holder.rowLayout.setBackgroundColor(Color.YELLOW);
			}
			
			if (current.getStatus().equals("3") && !current.analysisDate.equals("null")){
				holder.rowLayout.setBackgroundColor(Color.parseColor("#F5B041"));
			}

			// Because this runs after the orange check, an order with both analysisDate and
			// finishServiceTime filled shows blue.
			if (current.getStatus().equals("3") && !current.finishServiceTime.equals("null")){
				holder.rowLayout.setBackgroundColor(Color.parseColor("#5499C7"));
			}
			
			if (current.getStatus().equals("4") && !current.finalDate.equals("null")){
				holder.rowLayout.setBackgroundColor(Color.GREEN);
			}
			
			// Status "5" is grey regardless of any date field.
			if (current.getStatus().equals("5") ){
				holder.rowLayout.setBackgroundColor(Color.GRAY);
			}
				

		}
		return vi;
	}

	/**
	 * Holds one row's views, including the layout whose background shows the status.
	 */
	public static class WorkOrderHolder
	{
		public TextView noRegView;
		public TextView teamView;
		public TextView timeView;
		public TextView messageView;
		public LinearLayout rowLayout;
		
	}

	/**
	 * Logs a debug line and does nothing else.
	 */
	@Override
	public void onClick(View v) {
		Log.d("InboxCustomAdapter", "=====Row button clicked=====");
	}
}
