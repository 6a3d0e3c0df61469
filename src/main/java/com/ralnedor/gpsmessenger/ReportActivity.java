/*
 * Lets the user search and page through a report of inbox messages and open the details of each
 * one. onCreate fills three picker lists: message types from a MessageTypeDao, and areas and
 * employees from AppState. It then opens the search dialog, which checks the input and passes the
 * filter to loadReport. loadReport sends it through apiClient, then either rebuilds reportTable or
 * appends rows to it. The filter (employeeNip, startDate, endDate, messageTypeId) and pageNumber
 * are stored on the activity, so the load-more button can ask for the next page. Tapping a row
 * opens a detail dialog that lists the message's receivers and has a map button.
 */
package com.ralnedor.gpsmessenger;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.App.AppState;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;
import com.ralnedor.gpsmessenger.database.KeyValuePair;
import com.ralnedor.gpsmessenger.database.MessageType;
import com.ralnedor.gpsmessenger.database.MessageTypeDao;
import com.ralnedor.gpsmessenger.database.UpperEmployee;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends AppCompatActivity { 

	private Context activityContext, appContext;
	private ApiRequester apiClient;
	private ErrorHandler dialogHelper;
	private AppController appController; 
	private LinearLayout parentLayout;
	private TextView firstReportText;
	private ScrollView reportScroll;
	private TableLayout reportTable;
	private Button loadMoreButton;
	private RelativeLayout loadingLayout;
	/**
	 * Both are read from AppController in onCreate and joined as "name - nip". That entry is
	 * always put at index 0 of employeeNames, so it is the default employee in the search dialog.
	 */
	String currentUserNip, currentUserName;
	private Dialog reportDialog;
	/**
	 * These are set only when a search passes validation, and the load-more button reuses them.
	 * The dates are stored as plain yyyy-MM-dd text; loadReport adds the time of day.
	 */
	private String startDate, endDate, messageTypeId;

	/**
	 * In msgTypeNames and areaNames, position 0 is an "all" header. For areas, spinner position p
	 * matches areas.get(p - 1). Message type names are mapped back to ids by their description,
	 * not by their position.
	 */
	ArrayList<String> msgTypeNames = new ArrayList<String>();
	ArrayList<String> employeeNames = new ArrayList<String>();
	ArrayList<String> areaNames = new ArrayList<String>();
 
	/**
	 * These are captured once, when the activity is constructed, so both date pickers always open
	 * on that day rather than on a date picked earlier.
	 */
	private Calendar calendar = Calendar.getInstance();
	private int year = calendar.get(Calendar.YEAR);
	private int month = calendar.get(Calendar.MONTH);
	private int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

	private List<MessageType> messageTypes = new ArrayList<MessageType>();
	private List<UpperEmployee> employees = new ArrayList<UpperEmployee>();
	/**
	 * This is replaced by AppState.upperAreaList in onCreate, and its order must stay the same as
	 * the order of areaNames after the header.
	 */
	private List<KeyValuePair> areas = new ArrayList(); 
	/**
	 * The start and end pickers share this field; it only carries the formatted text into the
	 * input that was clicked.
	 */
	private String selectedDate; 

	/**
	 * pageNumber starts at 1 and goes back to 1 on each new search. It goes up by one only after a
	 * page that returns pageSize rows. pageSize is sent to the server as "sum".
	 */
	private int pageNumber = 1;
	private int pageSize = 30;
	
	/**
	 * The NIP taken from the chosen "name - nip" entry when a search passes validation.
	 */
	private String employeeNip;   
	
	/**
	 * Appends one row to the end of reportTable, so the same code serves both a full rebuild and
	 * load-more. The message column has weight 1 and takes the remaining width. If a key is
	 * missing, getString throws before the row is added, so no partial row appears in the table.
	 */
	private void addReportRow(final JSONObject object) throws JSONException{ 
		final LayoutParams miniRowParam = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		final LayoutParams innerTableRowParam = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
		final LayoutParams iconParam = new TableRow.LayoutParams(100, 100);
		
		TableRow row = new TableRow(this);
		row.setPadding(10, 10, 10, 10);
		row.setGravity(Gravity.CENTER);
		row.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_isi_table));
		
		@SuppressWarnings("unused")
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");	   
		@SuppressWarnings("unused")
		DateFormat formatter= new SimpleDateFormat("EEE, dd MMMM yyyy hh:mm:ss a");   
		
		final ImageView iconImg = new ImageView(this);
		iconImg.setPadding(20, 10, 20, 10);
		iconImg.setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
		iconImg.setLayoutParams(iconParam);
		row.addView(iconImg); 
		
		TextView tTime = new TextView(this);
		// Swapping the space for a newline stacks a "yyyy-MM-dd hh:mm:ss" timestamp into two
		// lines: the date above the time.
		tTime.setText(object.getString("tReceived").replace(" ", "\n"));
		tTime.setTextColor(Color.DKGRAY);
		tTime.setGravity(Gravity.CENTER_HORIZONTAL);
		tTime.setLayoutParams(miniRowParam);
		tTime.setPadding(20, 10, 20, 10);
		row.addView(tTime);
		
		TextView vTypeKey = new TextView(this);
		vTypeKey.setText(object.getString("vTypeKey"));    
		vTypeKey.setTextColor(Color.DKGRAY);
		vTypeKey.setGravity(Gravity.CENTER_HORIZONTAL);
		vTypeKey.setLayoutParams(miniRowParam);
		vTypeKey.setPadding(20, 10, 20, 10); 
		row.addView(vTypeKey);  
		
		TextView vMessage = new TextView(this);
		vMessage.setText(object.getString("vMessage"));
		vMessage.setTextColor(Color.DKGRAY);
		vMessage.setGravity(Gravity.CENTER_HORIZONTAL);
		vMessage.setLayoutParams(innerTableRowParam);
		vMessage.setPadding(20, 10, 20, 10);  
		row.addView(vMessage);   
 
		// The listener keeps the row's own JSONObject. A JSONException from the detail dialog is
		// only printed, and the dialog may already be on screen by then.
		row.setOnClickListener(new OnClickListener() {
		     
			@Override
			public void onClick(View v) {
				try {
					showDetailDialog(object);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		//add row
		reportTable.addView(row); 
	}

	/**
	 * This is a case-insensitive linear scan of employeeNames. That list holds only the names
	 * shown for the area currently selected, so a name from another area fails. An empty list
	 * returns false.
	 */
	private boolean containsEmployee(String employeeName) {
		boolean isExist = false;
		for(int i = 0; i < employeeNames.size(); i++){
			String name = employeeNames.get(i);
			if(name.equalsIgnoreCase(employeeName)){ 
				isExist = true;
				break;
			}
		} 
		return isExist;
	}

	@SuppressWarnings("deprecation")
	private void showReportTable(JSONArray data){
		reportTable.removeAllViews();
		final LayoutParams miniRowParam = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		final LayoutParams innerTableRowParam = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
		
		TableRow row0 = new TableRow(this);
		row0.setPadding(5, 5, 5, 5);
		row0.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_head_table));
		
		TextView iconText = new TextView(this);
		iconText.setText("");
		iconText.setTextColor(Color.WHITE);
		iconText.setTextSize(17); 
		iconText.setTypeface(Typeface.DEFAULT_BOLD);
		iconText.setGravity(Gravity.CENTER_HORIZONTAL);
		iconText.setLayoutParams(miniRowParam);
		row0.addView(iconText);

		TextView dateText = new TextView(this);
		dateText.setText(getResources().getString(R.string.labelHeaderAbsenDate));
		dateText.setTextColor(Color.WHITE);
		dateText.setTextSize(17);
		dateText.setTypeface(Typeface.DEFAULT_BOLD);
		dateText.setGravity(Gravity.CENTER_HORIZONTAL);
		dateText.setLayoutParams(miniRowParam);
		row0.addView(dateText);

		TextView keyText = new TextView(this);
		keyText.setText("Key");
		keyText.setTextColor(Color.WHITE);
		keyText.setTextSize(17);
		keyText.setTypeface(Typeface.DEFAULT_BOLD); 
		keyText.setGravity(Gravity.CENTER_HORIZONTAL);
		keyText.setLayoutParams(miniRowParam);
		row0.addView(keyText); 

		TextView messageText = new TextView(this);
		messageText.setText("Message");
		messageText.setTextColor(Color.WHITE);
		messageText.setTextSize(17);
		messageText.setTypeface(Typeface.DEFAULT_BOLD);
		messageText.setGravity(Gravity.CENTER_HORIZONTAL);
		messageText.setLayoutParams(innerTableRowParam);   
		row0.addView(messageText);
		  
		reportTable.addView(row0);
		for(int i=0; i<data.length(); i++){
			try {
				addReportRow(data.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null when the text does not parse, and the search button treats null as invalid. The
	 * format is lenient by default, so an out-of-range month such as 13 rolls into the next year
	 * instead of failing.
	 */
	private Date parseDate (String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date parsed = null;
		try {
			parsed = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return parsed;
	} 

	/**
	 * Matches descriptions without regard to case. There is no break, so the last match wins when
	 * descriptions repeat. If nothing matches, it returns 0. The search button calls it only when
	 * the spinner is not on the "all" header.
	 */
	private long getMessageTypeId(String msgType) {
		long msgCode = 0; 
		for(int i = 0; i < messageTypes.size(); i++){
			String msgDesc = messageTypes.get(i).getDescription();
			long id = messageTypes.get(i).getId();
			if(msgDesc.equalsIgnoreCase(msgType)){
				msgCode = id;
			} 
		} 
		return msgCode;
	}

	/**
	 * Writes the picked date into the given input as yyyy-MM-dd. The positive button is relabelled
	 * "OK", and the dialog itself is passed as its click handler, so pressing it still delivers
	 * the date to onDateSet.
	 */
	private void showDatePicker(final EditText input) { 
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener(){

			@Override
			public void onDateSet(DatePicker view, int selectedYear,
								  int selectedMonth, int selectedDay) {

				// The picker's month is 0-based, hence the +1. For example, year Y, month 2, day 7
				// gives "Y-03-07", with month and day padded to two digits.
				selectedDate = String.valueOf(selectedYear)+"-"+(String.format("%02d", selectedMonth + 1))+"-"+String.format("%02d", selectedDay);
				input.setText(selectedDate);
			}

		}, year, month, dayOfMonth);
		datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", datePickerDialog);
		// Caps the picker at the current moment, so a future day cannot be chosen.
		datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
		datePickerDialog.show();    
	}
	 				
	/**
	 * Builds a new Dialog on each call and keeps it in reportDialog, so loadReport can close it
	 * once the first page arrives. The call to employeeNames.get(0) relies on onCreate having
	 * already put the current user at index 0.
	 */
	private void showSearchDialog(){
		Rect rectangle= new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date()); 
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View searchDialog = inflater.inflate(R.layout.form_report, null);
		// The form is at least 90% of the visible frame. For example, a frame 1080 pixels wide
		// gives a minimum width of 972.
		searchDialog.setMinimumWidth((int)(rectangle.width() * 0.9f)); 
		   
		reportDialog = new Dialog(this); 
		reportDialog.setContentView(searchDialog);   
		reportDialog.setTitle("Inbox Report");
		reportDialog.show();     
		 
		final Spinner msgTypeSpinner = reportDialog.findViewById(R.id.report_spin_msgType);    
		final Spinner areaSpinner = reportDialog.findViewById(R.id.report_spin_areas); 
		final AutoCompleteTextView employeeInput = reportDialog.findViewById(R.id.report_auto_employee);
		// Defaults to the current user's entry, which is first in the list.
		employeeInput.setText(employeeNames.get(0));
		final EditText startDateInput = reportDialog.findViewById(R.id.report_edit_sDate);
		// Both dates default to today, so a search with no changes covers only the current day.
		startDateInput.setText(today);
		final EditText endDateInput = reportDialog.findViewById(R.id.report_edit_eDate); 
		endDateInput.setText(today);
		 
		ImageButton imgSDate = reportDialog.findViewById(R.id.report_img_btn_sDate);
		imgSDate.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				showDatePicker(startDateInput);
			}});
		ImageButton imgEDate = reportDialog.findViewById(R.id.report_img_btn_eDate);
		imgEDate.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				showDatePicker(endDateInput);
			}});

		ImageButton clearInputButton = reportDialog.findViewById(R.id.report_clear_input);
		clearInputButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				employeeInput.setText(null);
			}});
		
		Button btnCancel = reportDialog.findViewById(R.id.report_btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				reportDialog.dismiss();
			}});
		
		Button btnSearch = reportDialog.findViewById(R.id.report_btn_search);
		btnSearch.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				String msgType = msgTypeSpinner.getSelectedItem().toString();
				// Spinner position 0 is the "all message types" header and is sent as "ALL". Any
				// other position is sent as the numeric id found from its description.
				String selectedMsg = (msgTypeSpinner.getSelectedItemPosition() == 0) ? "ALL" : String.valueOf(getMessageTypeId(msgType));   
				String employee = employeeInput.getText().toString(); 
				String startDate = startDateInput.getText().toString();
				String endDate = endDateInput.getText().toString();  
				// The checks run in order: employee empty, employee not in the current list, a
				// date empty, a date that does not parse or a start after the end. The first
				// failure shows its message and stops. Equal start and end dates pass.
				if(employee.isEmpty()){ 
					employeeInput.setError("Employee field is require");
					Toast.makeText(getApplicationContext(), "Employee field is require", Toast.LENGTH_LONG).show();
				} else if(!containsEmployee(employee)){ 
					employeeInput.setError("Selected employee not available");
					Toast.makeText(getApplicationContext(), "Selected employee not available", Toast.LENGTH_LONG).show();
				} else if(startDate.isEmpty() || endDate.isEmpty()){
					Toast.makeText(getApplicationContext(), "Start date / end date still empty", Toast.LENGTH_LONG).show();
				} else if(parseDate(startDate) == null || parseDate(endDate) == null || parseDate(startDate).after(parseDate(endDate))){
					Toast.makeText(getApplicationContext(), "Start Date and End Date not valid", Toast.LENGTH_LONG).show();
				} else {
					// A new search always starts again from the first page.
					pageNumber = 1;
					// entries look like "name - nip"; the NIP follows the last '-'
					int cutFormat = employee.lastIndexOf("-");
					// Spaces are stripped, so "Some Name - 123" gives "123". With no '-',
					// lastIndexOf returns -1, and the whole entry without spaces is used as the
					// NIP.
					String nip = employee.substring(cutFormat+1, employee.length()).replaceAll(" ", "");
					employeeNip = nip;
					// The raw date texts are copied into fields so that load-more sends the same
					// range.
					ReportActivity.this.startDate = startDateInput.getText().toString(); 
					ReportActivity.this.endDate = endDateInput.getText().toString();
					messageTypeId = selectedMsg;
					loadReport(employeeNip, ReportActivity.this.startDate, ReportActivity.this.endDate, messageTypeId, pageNumber, true);
				}
			}});
		// Both spinners use the same dropdown layout for the closed view and for the open list.
		ArrayAdapter<String> msgTypeListAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner_dropdown,msgTypeNames);
		msgTypeListAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown);
		msgTypeSpinner.setAdapter(msgTypeListAdapter); 
		
		ArrayAdapter<String> areaListAdapter = new ArrayAdapter<String>(this,R.layout.custom_spinner_dropdown,areaNames);
		areaListAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown);
		areaSpinner.setAdapter(areaListAdapter);
		areaSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> spin, View view, int pos, long id) {
				// The employee list is rebuilt each time the area changes. Position 0 is the
				// all-areas header, so area index pos - 1 in the areas list matches spinner
				// position pos. As in onCreate, the list is sorted first and the current user is
				// then inserted at index 0, so the current user stays first.
				employeeNames.clear();
				if(pos > 0){ 
					employees = AppState.upperEmployeeList;
					for (UpperEmployee employee : employees){
						String fullName = employee.getName();
						String nip = employee.getNip();
						if(fullName != "" && fullName != null && nip != "" && nip != null){
							int code = employee.getCode();
							// Keeps only employees whose code equals the key of the selected area.
							if(code == areas.get(pos -1).getKey()) {
								employeeNames.add(fullName + " - " + nip);
							}
						}
					} 
				} else { 
					employees = AppState.upperEmployeeList;
					for (UpperEmployee employee : employees){
						String fullName = employee.getName();
						String nip = employee.getNip();
						if(fullName != "" && fullName != null && nip != "" && nip != null){
							employeeNames.add(fullName + " - " + nip);
						}
					} 
				}
				Collections.sort(employeeNames); 
				employeeNames.add(0, currentUserName+ " - " +currentUserNip);
				for (String name: employeeNames){
					// Logs the rebuilt list under a tag made from the area name, with spaces
					// turned into underscores, or "ALL" for position 0.
					Log.d("SELECTED_EMPLOYEE_"+(pos == 0 ? "ALL" : areas.get(pos-1).getValue().replaceAll(" ", "_")), name);
				}
				// A new adapter over the rebuilt list replaces the old one, so the autocomplete
				// suggests only the names for the chosen area.
				ArrayAdapter<String> employeeListAdapter = new ArrayAdapter<String>(ReportActivity.this,R.layout.custom_spinner_dropdown,employeeNames);
				employeeListAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown);
				employeeInput.setAdapter(employeeListAdapter);  
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) { 
				
			}
		});
	}
	
	/**
	 * The dialog is shown before its fields are looked up, because its findViewById only finds
	 * views once the AlertDialog has created its content.
	 */
	private void showDetailDialog(final JSONObject object) throws JSONException {
		// The width is sized the same way as the search dialog: at least 90% of the visible frame.
		Rect rectangle= new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.view_detail_report, null);
		v.setMinimumWidth((int)(rectangle.width() * 0.9f)); 
		
		// A custom title view supplies the heading and a close button, and the listener is
		// attached to that button once the dialog exists.
		View title = getLayoutInflater().inflate(R.layout.custom_title, null);
		TextView titleText = title.findViewById(R.id.header_title_text);
		titleText.setText("Detail Inbox");
		ImageButton closeBtn = title.findViewById(R.id.header_title_btn_close); 
		
		final AlertDialog detailDialog = new AlertDialog.Builder(this) 
			.setView(v) 
			.setCustomTitle(title)
			.setIcon(R.drawable.map_icon_prod)
			.create();
		detailDialog.show();
		
		closeBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				detailDialog.dismiss();
			}});
		((TextView) detailDialog.findViewById(R.id.txt_view_detail_nip)). setText(object.getString("SenderID") +" | "+object.getString("SenderName"));
		((TextView) detailDialog.findViewById(R.id.txt_view_detail_tanggal)). setText(object.getString("tReceived"));
		((TextView) detailDialog.findViewById(R.id.txt_view_detail_pesan)). setText(object.getString("vMessage"));
		((TextView) detailDialog.findViewById(R.id.txt_view_detail_tipe_pesan)). setText(object.getString("vTypeKey") +" | "+object.getString("vDesc"));
		((TextView) detailDialog.findViewById(R.id.txt_view_detail_alamat)). setText(object.getString("vAddress")); 
		// The map button shows the app's own icon.
		ImageButton btnMap = detailDialog.findViewById(R.id.btn_view_detail_maps);  
		btnMap.setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
		btnMap.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				try {
					double latitude = object.getDouble("fLatitude");
					double longitude = object.getDouble("fLongitude");
					String sName = object.getString("SenderName");
					// For latitude 1.5, longitude 2.5 and sender N, the Uri is
					// "geo:1.5,2.5?q=1.5%2C2.5(N)&z=16". Uri.encode turns the comma into %2C and
					// spaces in the name into %20. z=16 is the zoom level passed to the map app.
					String vGeoLocation = "geo:"+latitude+","+longitude;
					String vQueryString = latitude+","+longitude+"("+sName+")";
					Uri uriGeoLocation = Uri.parse(vGeoLocation+"?q="+Uri.encode(vQueryString)+"&z="+16);
					Intent mapIntent = new Intent(Intent.ACTION_VIEW, uriGeoLocation); 
					startActivity(mapIntent); 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}}); 
		
		LinearLayout linearLayout = detailDialog.findViewById(R.id.linear_view_detail);
		// getJSONArray throws if "receiver" is missing. The method then ends with the header
		// fields filled but no receiver cards.
		JSONArray array = object.getJSONArray("receiver");
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
		);
		frameLayoutParams.setMargins(10, 10, 10, 10);
		final LayoutParams innerTableRowParam = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
		
		// Each receiver gets its own CardView holding a four-row table: id and name, received
		// time, read time and create time. Each row has a label, a " : " separator and a bold
		// value.
		for(int i=0;i<array.length();i++){
			JSONObject model = array.getJSONObject(i);
			
			FrameLayout card = new CardView (this);
			card.setLayoutParams(frameLayoutParams);
			linearLayout.addView(card);
			
			TableLayout tableContent1 = new TableLayout(this);
			tableContent1.setPadding(10, 10, 10, 10);
			card.addView(tableContent1);
			
			TableRow recv = new TableRow(this);
			tableContent1.addView(recv);
			
			TextView label = new TextView(this); 
			label.setText(getResources().getString(R.string.lbl_id_name));
			label.setTextSize(12);
			recv.addView(label);
			
			TextView sep = new TextView(this); 
			sep.setText(" : ");
			sep.setTextSize(12);
			sep.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			sep.setTextColor(getResources().getColor(R.color.black));
			recv.addView(sep);
			
			TextView tvName = new TextView(this); 
			tvName.setText(model.getString("vNIP")+" | "+model.getString("vName"));
			tvName.setTextSize(12);
			tvName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			tvName.setTextColor(getResources().getColor(R.color.black));
			tvName.setLayoutParams(innerTableRowParam);
			recv.addView(tvName);
			
			TableRow delivered = new TableRow(this);
			tableContent1.addView(delivered);
			
			TextView lblRcv = new TextView(this);
			lblRcv.setText("Received");
			lblRcv.setTextSize(12);
			delivered.addView(lblRcv);
			
			TextView sep1 = new TextView(this); 
			sep1.setText(" : ");
			sep1.setTextSize(12);
			sep1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			sep1.setTextColor(getResources().getColor(R.color.black));
			delivered.addView(sep1);
			
			TextView tvDelivered = new TextView(this); 
			// nullToEmpty turns a JSON null timestamp into a blank value instead of the word
			// "null".
			tvDelivered.setText(nullToEmpty(model.getString("tDelivered")));
			tvDelivered.setTextSize(12);
			tvDelivered.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			tvDelivered.setTextColor(getResources().getColor(R.color.black));
			tvDelivered.setLayoutParams(innerTableRowParam);
			delivered.addView(tvDelivered);
			
			TableRow read = new TableRow(this);
			tableContent1.addView(read);
			
			TextView lblRead = new TextView(this);
			lblRead.setText("Read");
			lblRead.setTextSize(12);
			read.addView(lblRead);
			
			TextView sep2 = new TextView(this); 
			sep2.setText(" : ");
			sep2.setTextSize(12);
			sep2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			sep2.setTextColor(getResources().getColor(R.color.black));
			read.addView(sep2);
			
			TextView tvReaded = new TextView(this); 
			tvReaded.setText(nullToEmpty(model.getString("tRead")));
			tvReaded.setTextSize(12);
			tvReaded.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			tvReaded.setTextColor(getResources().getColor(R.color.black));
			tvReaded.setLayoutParams(innerTableRowParam);
			read.addView(tvReaded);
			
			TableRow create = new TableRow(this);
			tableContent1.addView(create);
			
			TextView lblCreate = new TextView(this);
			lblCreate.setText("Create");
			lblCreate.setTextSize(12);
			create.addView(lblCreate);
			
			TextView sep3 = new TextView(this); 
			sep3.setText(" : ");
			sep3.setTextSize(12);
			sep3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			sep3.setTextColor(getResources().getColor(R.color.black));
			create.addView(sep3);
			
			TextView tvCreated = new TextView(this); 
			tvCreated.setText(nullToEmpty(model.getString("tCreated")));
			tvCreated.setTextSize(12);
			tvCreated.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			tvCreated.setTextColor(getResources().getColor(R.color.black));
			tvCreated.setLayoutParams(innerTableRowParam);
			create.addView(tvCreated); 
		}
	}
	
	/**
	 * showDialog selects the mode. When true (a new search), a progress dialog is shown and the
	 * table is rebuilt. When false (load-more), the inline loading layout is shown and rows are
	 * appended. The pageNumber argument is only sent to the server; the field is advanced in the
	 * callback.
	 */
	private void loadReport(String employeeId, String startDate, String endDate, String msgTypeId, int pageNumber, final boolean showDialog) {
		// The added times make the range cover whole days, from the start of the first day to the
		// last second of the final day.
		startDate = startDate +" 00:00:00"; 
		endDate = endDate +" 23:59:59"; 
	   	HashMap<String, String> params = new HashMap<String, String>();
	   	params.put("msg_type", msgTypeId);
	   	params.put("nip", employeeId);
	   	params.put("start_date", startDate);
	   	params.put("end_date", endDate);
	   	params.put("page", Integer.toString(pageNumber));
	   	params.put("sum", Integer.toString(pageSize));

	   	// A progress dialog is created on every call, even when it is not shown, so the callback
	   	// can dismiss it the same way in both modes.
	   	final ProgressDialog progressDialog = dialogHelper.createProgressDialog("GET_REPORT_INBOX");

		if (showDialog) progressDialog.show();
		else loadingLayout.setVisibility(View.VISIBLE);
		
	   	apiClient.request(true, "gpsmsg-msg-report", params, new ApiRequester.ResponseCallback(){
			@Override
			public void onResult(String response) { 
				progressDialog.dismiss();
				try {
					JSONObject object = new JSONObject(response);

					int code = object.getInt("code"); 
					// A non-zero code hides the table and shows an error text along with the
					// server's message, in both modes. After a load-more, this hides the rows
					// already loaded.
					if(code != 0) {  
						firstReportText.setText("Something Error, Please try again!");
						firstReportText.setVisibility(View.VISIBLE);
						reportScroll.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(), object.getString("message"), Toast.LENGTH_LONG)
						.show();
					} else {   
						JSONArray data = object.getJSONArray("data");
						
						if(data.length() > 0) {
							if (!showDialog) {
								loadingLayout.setVisibility(View.GONE);

								Log.d("Data Load More", data.toString());

								for (int i = 0; i < data.length(); i++){
									try {
										JSONObject model = data.getJSONObject(i);
										addReportRow(model);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							} else if (showDialog) {
								// The search dialog is closed only here, after a first page that
								// is not empty. A failed or empty search leaves it open so the
								// user can change the filter.
								showReportTable(data);
								reportDialog.dismiss();
								progressDialog.dismiss();
								firstReportText.setVisibility(View.GONE);
								reportScroll.setVisibility(View.VISIBLE);
							}

							// A full page suggests that more rows may exist. For example, 30 rows
							// shows the button and moves pageNumber from 1 to 2, while 12 rows
							// hides it. If the total is a multiple of 30, the next request comes
							// back empty and takes the else branch.
							if(data.length() >= pageSize) {
								loadMoreButton.setVisibility(View.VISIBLE);
								ReportActivity.this.pageNumber ++;
							} else loadMoreButton.setVisibility(View.GONE);
						} else {
							// An empty further page keeps the rows already shown.
							if (showDialog) {
								firstReportText.setText("No result for this search");
								firstReportText.setVisibility(View.VISIBLE);
								reportScroll.setVisibility(View.GONE);
							}

							progressDialog.dismiss();
							loadingLayout.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					// Malformed JSON, or a missing "code", "message" or "data", is passed to
					// apiClient's error handler.
					apiClient.handleJsonError(e);
				}
			}});
	} 
	
	@Override
	public void onBackPressed() {
		System.gc();
		this.finish();
	} 
	
	// JSON nulls arrive as the text "null"
	private String nullToEmpty(String nullableString) {
		return (nullableString==null || "null".equals(nullableString))?"":nullableString;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report); 
		setTitle(getResources().getString(R.string.labelInboxReport));
		
		parentLayout = findViewById(R.id.linear_parent_report);
		firstReportText = findViewById(R.id.first_report);
		// This placeholder stays visible until a search returns rows; loadReport swaps it for the
		// scroll view.
		firstReportText.setText("You have not looked for inbox.\nPlease click search icon on top right corner.");
		reportTable = findViewById(R.id.report_table);
		reportScroll = findViewById(R.id.report_data);
		loadMoreButton = findViewById(R.id.report_btn_loadMore);
		loadingLayout = findViewById(R.id.report_loading);
		
		loadMoreButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				// Hiding the button until the response arrives stops a second tap from asking for
				// the same page twice. The saved filter and pageNumber are reused.
				loadMoreButton.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
				loadReport(employeeNip, startDate, endDate, messageTypeId, pageNumber, false);
			}});

		activityContext = ReportActivity.this;
		dialogHelper = new ErrorHandler(activityContext);
		apiClient = new ApiRequester(activityContext, ReportActivity.this, parentLayout);
		
		appController = AppController.getInstance();
		appContext = appController.getApplicationContext();
		currentUserNip = appController.getUserId(appContext);
		appController.getIdDivision(appContext);
		currentUserName = appController.getUserName(appContext);
		new MessageTypeDao(appContext); 
		
		// The DAO is opened, read in full and closed again; getAll runs between open and close.
		MessageTypeDao msgTypeDao = new MessageTypeDao(this);
		msgTypeDao.open();
		messageTypes = msgTypeDao.getAll();
		msgTypeDao.close();
		// The header at position 0 is sent as "ALL" by the search button.
		msgTypeNames.add("-- "+getResources().getString(R.string.allMsgType)+" --");
		for (int i = 0; i < messageTypes.size(); i++){   
			String msgDesc = messageTypes.get(i).getDescription();
			msgTypeNames.add(msgDesc);
		}
		
		areaNames.add("-- "+getResources().getString(R.string.allArea)+" --");
		// areaNames is built in this list's order, after a header, so the area at index i sits at
		// spinner position i + 1.
		areas = AppState.upperAreaList;
		for(KeyValuePair area : areas) {
			String value = area.getValue();
			areaNames.add(value);
		}
		
		employees = AppState.upperEmployeeList;
		for(int i = 0; i < employees.size(); i++){  
			String fullName = employees.get(i).getName();
			String nip = employees.get(i).getNip();
			// Only entries with both a name and a NIP are listed, in the "name - nip" form that
			// the search button splits on its last '-'.
			if(fullName != "" && fullName != null && nip != "" && nip != null){
				employeeNames.add(fullName + " - " + nip);
			}
		}  
		Collections.sort(employeeNames); 
		// The list is sorted first and the current user is then inserted at index 0. The user
		// stays first, and appears a second time if AppState also contains them.
		employeeNames.add(0, currentUserName+ " - " +currentUserNip);  
		
        showSearchDialog();
	}
 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		getMenuInflater().inflate(R.menu.menu_report, menu);
		return true;
	}
 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		switch (item.getItemId()){
			case R.id.action_search:
				showSearchDialog();
				break;
			case android.R.id.home:
				System.gc();
				this.finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
