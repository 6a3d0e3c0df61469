/*
 * Lists Employee entries as "name - id", each with a check box that mirrors and edits that
 * employee's active flag. Tapping the name toggles the box. The box's change listener then writes
 * the new state back to the Employee at the position stored in its tag, so the selection lives in
 * the list itself.
 */
package com.ralnedor.gpsmessenger.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralnedor.gpsmessenger.R;
import com.ralnedor.gpsmessenger.model.Employee;

import java.util.ArrayList;

public class EmployeeAdapter extends BaseAdapter implements View.OnClickListener {

	private ArrayList<Employee> items;
	private static LayoutInflater inflater;
	Employee current = null;

	public EmployeeAdapter(Activity employeesActivity, ArrayList items, Resources resLocal) {
		this.items = items;
		inflater = (LayoutInflater)employeesActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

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
		final EmployeeHolder holder;
		if(convertView == null)
		{
			vi = inflater.inflate(R.layout.employee_row, null);
			holder = new EmployeeHolder();

			holder.nameView = vi.findViewById(R.id.employee_row_name_TextView);
			holder.checkBox = vi.findViewById(R.id.employee_row_CheckBox);

			// The toggle goes through the box, so its change listener does the write and name taps
			// update the item exactly as box taps do.
			holder.nameView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					holder.checkBox.setChecked(!holder.checkBox.isChecked());
				}
			});

			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Reads the position stored by the most recent bind of this row.
					int rowPosition = (Integer) buttonView.getTag();
					items.get(rowPosition).setActive(buttonView.isChecked() ? true : false);
				}
			});

			vi.setTag(holder);
			// Also stores the name view and the box under their view ids, next to the holder.
			vi.setTag(R.id.employee_row_name_TextView, holder.nameView);
			vi.setTag(R.id.employee_row_CheckBox, holder.checkBox);

		}
		else
			holder=(EmployeeHolder)vi.getTag();

		// With no items, only the name text is cleared.
		if(items.size()<=0)
		{
			holder.nameView.setText("");

		}
		else
		{
			current = null;
			current = items.get( position );


			// Must come before setChecked, which fires the change listener when a recycled box
			// flips. With the new tag in place, the listener writes the employee's own isActive
			// back to that same employee, rather than onto the row's previous employee.
			holder.checkBox.setTag(position);

			holder.nameView.setText( current.getName() + " - " +  current.getEmployeeId());
			holder.checkBox.setChecked(current.isActive());

		}
		return vi;
	}

	public static class EmployeeHolder
	{
		public TextView nameView;
		protected CheckBox checkBox;
	}

	/**
	 * Does nothing.
	 */
	@Override
	public void onClick(View arg0) {
	}

}
