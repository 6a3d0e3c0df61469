/*
 * Lists Employee entries with a name, an employee id and a radio button showing the active flag.
 * Tapping a row's image copies the name and id shown in that row into static setters on
 * ResetCounter, then opens the ResetCounter activity from the stored context. The values therefore
 * travel through static state on ResetCounter rather than through the intent.
 */
package com.ralnedor.gpsmessenger.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralnedor.gpsmessenger.R;
import com.ralnedor.gpsmessenger.ResetCounter;
import com.ralnedor.gpsmessenger.model.Employee;

import java.util.ArrayList;

public class EmployeeDetailAdapter extends BaseAdapter {

		/**
		 * The context passed in as fragmentContext; it is used only to start ResetCounter.
		 */
		private Context context;
		private ArrayList<Employee> items;
		/**
		 * Shared by all instances, and created from employeesActivity rather than from the stored
		 * context.
		 */
		private static LayoutInflater inflater;
		Employee current = null;

		public EmployeeDetailAdapter(Context fragmentContext, Activity employeesActivity, ArrayList items, Resources resLocal) {
			this.context = fragmentContext;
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
			final EmployeeDetailHolder holder;
			if(convertView == null)
			{
				vi = inflater.inflate(R.layout.employee_row_2, null);
				holder = new EmployeeDetailHolder();

				holder.nameView = vi.findViewById(R.id.employee_row_name_TextView);
				holder.nipView = vi.findViewById(R.id.employee_row_nip_TextView);
				holder.radioButton = vi.findViewById(R.id.employee_row_RadioButton);
				holder.imageView = vi.findViewById(R.id.click_to_select_employee);

				// The values are read from the text views at tap time, so a recycled row passes
				// the employee it currently shows, not the one it was first inflated for.
				holder.imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Both setters run before startActivity, so both values are set before the
						// activity is requested.
						ResetCounter.setEmployeeName(holder.nameView.getText().toString());
						ResetCounter.setNip(holder.nipView.getText().toString());
						Intent intent = new Intent(context, ResetCounter.class);
						context.startActivity(intent);
					}
				});

				vi.setTag(holder);
				vi.setTag(R.id.employee_row_name_TextView, holder.nameView);
				vi.setTag(R.id.employee_row_nip_TextView, holder.nipView);
				vi.setTag(R.id.employee_row_RadioButton, holder.radioButton);

			}
			else
				holder=(EmployeeDetailHolder)vi.getTag();

			// With no items, only the name text is cleared.
			if(items.size()<=0)
			{
				holder.nameView.setText("");

			}
			else
			{
				current = null;
				current = items.get( position );


				// The tag holds the row position; no listener is set on the radio button here, so
				// tapping it does not change the Employee.
				holder.radioButton.setTag(position);

				holder.nameView.setText(current.getName());
				holder.nipView.setText(current.getEmployeeId());

				holder.radioButton.setChecked(current.isActive());

			}
			return vi;
		}

		public static class EmployeeDetailHolder
		{
			public TextView nameView;
			public TextView nipView;
			protected RadioButton radioButton;
			public ImageView imageView;
		}

	
}
