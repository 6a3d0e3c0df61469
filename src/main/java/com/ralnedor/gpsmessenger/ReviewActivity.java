/*
 * Shows a read-only review screen of vaccination data that the app has already stored locally: one
 * employee's header and profile, at most one spouse, and any number of children. When the activity
 * is created, onCreate binds the fixed views from the layout, gets the user id from the
 * AppController singleton, and then calls populateReview. populateReview opens the four stores,
 * reads each one as a flat list of values by position, fills the fixed views with the employee's
 * values, and adds rows to the spouse and children tables at run time. Both the back button and
 * the action-bar home button end the activity.
 */
package com.ralnedor.gpsmessenger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.database.SpouseDao;
import com.ralnedor.gpsmessenger.database.VaksinChildrenDao;
import com.ralnedor.gpsmessenger.database.VaksinEmployeeDao;
import com.ralnedor.gpsmessenger.database.VaksinHeaderDao;

import java.util.ArrayList;

/**
 * Every field is set in onCreate before populateReview runs. The view fields must be bound first
 * because populateReview writes to them directly; running it earlier would throw
 * NullPointerException on the first setText.
 */
public class ReviewActivity extends AppCompatActivity {
	/**
	 * These text views come from activity_review and hold the employee's values. populateReview
	 * sets each one only once, by reading a fixed position in the header or profile list.
	 */
	TextView nipText,namaText,nikText,birthdayText,hpText,emailText,alamatText,nearbyOfficeText,keteranganVaksinText,alasanText,alasanLainText;
	TextView divisiText,areaText,statusText;
	/**
	 * These two layout rows hold the employee's alasan fields. populateReview sets them to GONE
	 * when the employee's flag is "1". In every other case it leaves them as the layout declares
	 * them and fills in their text.
	 */
	TableRow alasanRow,alasanLainRow;
	/**
	 * Both tables start with the content declared in the layout. populateReview only appends to
	 * them and never clears them, so a second call would add a second copy of every generated row.
	 */
	TableLayout childrenTable,spouseTable;
	/**
	 * The four store fields are replaced by new instances on every populateReview call. They are
	 * opened together and closed together, near the end of that method.
	 */
	private VaksinHeaderDao headerStore;
	private VaksinEmployeeDao profileStore;
	private SpouseDao spouseStore;
	private VaksinChildrenDao childStore;
	private AppController appController;
	/**
	 * This is the application context taken from AppController, not the activity itself. It is
	 * passed only to the store constructors; the views and toasts built here use the activity.
	 */
	private Context context;
	/**
	 * The empty default is overwritten in onCreate before populateReview runs. Its only use is as
	 * the key passed to countByNip, which decides how many child blocks are drawn.
	 */
	private String userNip = "";

	/**
	 * Builds the whole review in one pass. It opens the stores, loads every list, and returns
	 * early with a toast if the header list is empty. Otherwise it fills the employee views,
	 * builds the spouse table from the first spouse list only if that list has values, builds one
	 * block of rows per child, and then closes the stores. Every value is read by a fixed list
	 * index and turned into text with toString(), so each position read must exist and hold a
	 * non-null value, or get or toString throws.
	 */
	private void populateReview() {
		headerStore = new VaksinHeaderDao(context);
		profileStore = new VaksinEmployeeDao(context);
		spouseStore = new SpouseDao(context);
		childStore = new VaksinChildrenDao(context);
		// The stores must be opened before any getAll call below. All four are opened whether or
		// not their data is used later.
		headerStore.open();profileStore.open();spouseStore.open();childStore.open();
		
		// All four lists are raw ArrayLists read by position, not lists of records. Below, the
		// header list gives index 0, the profile list gives indexes 0 to 11 and 13, the spouse
		// list gives 0 to 9 and 11, and the children list gives blocks of 13 values.
		ArrayList currentHeader = headerStore.getAllHeaders();
		ArrayList currentProfile = profileStore.getAllEmployees();
		ArrayList currentSpouse = spouseStore.getAllSpouses();
		ArrayList currentChildren = childStore.getAllChildren();
		// Only the header list is checked for emptiness. If the header has values but the profile
		// list is shorter than 14 entries, the get calls below throw IndexOutOfBoundsException.
		if (currentHeader.size()==0) {
			Toast notif =Toast.makeText(this, getResources().getString(R.string.notifreviewkosong), Toast.LENGTH_LONG);
			notif.show();
			// nothing to review: leave without closing the stores
			return;
		}else {
			// Only index 0 of the header list is used. It fills the nip field, and any further
			// header values are not read.
			nipText.setText(currentHeader.get(0).toString());
			// Profile indexes 0 to 8 go, in order, to nama, nik, divisi, area, birthday, hp,
			// email, alamat and nearby office. Note that divisi and area come before birthday in
			// the list, even though the fields are declared in a different order.
			namaText.setText(currentProfile.get(0).toString());
			nikText.setText(currentProfile.get(1).toString());
			divisiText.setText(currentProfile.get(2).toString());
			areaText.setText(currentProfile.get(3).toString());
			birthdayText.setText(currentProfile.get(4).toString());
			hpText.setText(currentProfile.get(5).toString());
			emailText.setText(currentProfile.get(6).toString());
			alamatText.setText(currentProfile.get(7).toString());
			nearbyOfficeText.setText(currentProfile.get(8).toString());
			String vaksinText = "";
			// Profile index 9 is compared as a string with "1". For example, "1" hides both alasan
			// rows and shows BERSEDIA. Any other value, including "0", an empty string or "true",
			// takes the else branch.
			if(currentProfile.get(9).toString().equals("1")) {
				alasanRow.setVisibility(View.GONE);
				alasanLainRow.setVisibility(View.GONE);
				vaksinText = "BERSEDIA";
			}else{
				// In this branch the alasan text comes from profile indexes 10 and 11. The rows
				// themselves are not made visible here, so they show only if the layout does not
				// hide them.
				alasanText.setText(currentProfile.get(10).toString());
				alasanLainText.setText(currentProfile.get(11).toString());
				vaksinText = "TIDAK BERSEDIA";
			}
			// vaksinText always gets one of the two literals before this line, because both
			// branches assign it. The empty initial value is therefore never shown.
			keteranganVaksinText.setText(vaksinText);
			// Status is read from profile index 13, and index 12 is skipped. This read is why the
			// profile list needs at least 14 entries.
			statusText.setText(currentProfile.get(13).toString());
			// The spouse section is drawn only when the list has at least one value. It then reads
			// positions 0 to 9 and 11 of that one list, so at most one spouse is shown, and the
			// list needs at least 12 entries.
			if(currentSpouse.size()>0) {
				// The title is added straight to the TableLayout, not inside a TableRow, so it
				// sits above the data rows as its own line. It is appended first, so it is the
				// first child of spouseTable.
				TextView spouseTitle = new TextView(this);
				TableRow.LayoutParams trParam = new TableRow.LayoutParams(
						TableRow.LayoutParams.MATCH_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT);
				spouseTitle.setText("Data Pasangan");
				spouseTitle.setTextColor(Color.BLUE);
				spouseTitle.setTypeface(Typeface.DEFAULT_BOLD);
				spouseTitle.setLayoutParams(trParam);
				spouseTable.addView(spouseTitle);
				
				// Each spouse field row follows the same pattern: a bordered TableRow with three
				// TextViews, holding a label, a bold " : " separator and the bold value. Each row
				// has its own layout param objects, so changing one row's layout does not affect
				// the others.
				TableRow spouseRow = new TableRow(this);
				TableRow.LayoutParams rowParam = new TableRow.LayoutParams(
						TableRow.LayoutParams.MATCH_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT);
				// The border drawable is set on the row, not on the cells, so each label/value
				// pair gets a single border.
				spouseRow.setBackground(getResources().getDrawable(R.drawable.border_content_table));
				spouseRow.setLayoutParams(rowParam);
				TextView firstTextSpouseRow = new TextView(this);
				TextView secondTextSpouseRow = new TextView(this);
				TextView lastTextSpouseRow = new TextView(this);
				// The single-argument TableRow.LayoutParams constructor is used for the label and
				// separator cells, so they get no weight. Their width comes from their text.
				TableRow.LayoutParams firstForSpouseRow = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT);
				firstTextSpouseRow.setText("Nama Pasangan");
				firstTextSpouseRow.setTextColor(Color.BLACK);
				// setTextSize with a plain number uses scaled pixels (sp). setPadding uses raw
				// pixels, so the 3-pixel padding does not scale with the device's density.
				firstTextSpouseRow.setTextSize(12);
				firstTextSpouseRow.setPadding(3, 3, 3, 3);
				firstTextSpouseRow.setLayoutParams(firstForSpouseRow);
				TableRow.LayoutParams secondForSpouseRow = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT);
				secondTextSpouseRow.setText(" : ");
				secondTextSpouseRow.setTypeface(Typeface.DEFAULT_BOLD);
				secondTextSpouseRow.setTextColor(Color.BLACK);
				secondTextSpouseRow.setTextSize(12);
				secondTextSpouseRow.setPadding(3, 3, 3, 3);
				secondTextSpouseRow.setLayoutParams(secondForSpouseRow);
				// A weight of 1 on the value cell lets it take the row width that the label and
				// separator leave over. This applies to the name, NIK, birth date, HP, alasan and
				// alasan lain rows. The email, alamat, office, vaksin and status value cells use
				// the single-argument constructor instead and get no weight.
				TableRow.LayoutParams lastForSpouseRow = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT,
						TableRow.LayoutParams.WRAP_CONTENT,
						1);
				// Spouse index 0 is the name value. Indexes 1 to 6 follow, in order, in the NIK,
				// birth date, HP, email, alamat and office rows.
				lastTextSpouseRow.setText(currentSpouse.get(0).toString());
				lastTextSpouseRow.setTypeface(Typeface.DEFAULT_BOLD);
				lastTextSpouseRow.setTextColor(Color.BLACK);
				lastTextSpouseRow.setTextSize(12);
				lastTextSpouseRow.setPadding(3, 3, 3, 3);
				lastTextSpouseRow.setLayoutParams(lastForSpouseRow);
				spouseRow.addView(firstTextSpouseRow);
				spouseRow.addView(secondTextSpouseRow);
				spouseRow.addView(lastTextSpouseRow);
				
				TableRow nikSpouseRow = new TableRow(this);
				TableRow.LayoutParams rowNIKParam = new TableRow.LayoutParams(
						TableRow.LayoutParams.MATCH_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT);
				nikSpouseRow.setBackground(getResources().getDrawable(R.drawable.border_content_table));
				nikSpouseRow.setLayoutParams(rowNIKParam);
				TextView firstTextNIKSpouseRow = new TextView(this);
				TextView secondTextNIKSpouseRow = new TextView(this);
				TextView lastTextNIKSpouseRow = new TextView(this);
				TableRow.LayoutParams firstForNIKSpouseRow = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT);
				firstTextNIKSpouseRow.setText("NIK");
				firstTextNIKSpouseRow.setTextColor(Color.BLACK);
				firstTextNIKSpouseRow.setTextSize(12);
				firstTextNIKSpouseRow.setPadding(3, 3, 3, 3);
				firstTextNIKSpouseRow.setLayoutParams(firstForNIKSpouseRow);
				TableRow.LayoutParams secondForNIKSpouseRow = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT);
				secondTextNIKSpouseRow.setText(" : ");
				secondTextNIKSpouseRow.setTypeface(Typeface.DEFAULT_BOLD);
				secondTextNIKSpouseRow.setTextColor(Color.BLACK);
				secondTextNIKSpouseRow.setTextSize(12);
				secondTextNIKSpouseRow.setPadding(3, 3, 3, 3);
				secondTextNIKSpouseRow.setLayoutParams(secondForNIKSpouseRow);
				TableRow.LayoutParams lastForNIKSpouseRow = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT,
						TableRow.LayoutParams.WRAP_CONTENT,
						1);
				// Spouse index 1 is the NIK value.
				lastTextNIKSpouseRow.setText(currentSpouse.get(1).toString());
				lastTextNIKSpouseRow.setTypeface(Typeface.DEFAULT_BOLD);
				lastTextNIKSpouseRow.setTextColor(Color.BLACK);
				lastTextNIKSpouseRow.setTextSize(12);
				lastTextNIKSpouseRow.setPadding(3, 3, 3, 3);
				lastTextNIKSpouseRow.setLayoutParams(lastForNIKSpouseRow);
				nikSpouseRow.addView(firstTextNIKSpouseRow);
				nikSpouseRow.addView(secondTextNIKSpouseRow);
				nikSpouseRow.addView(lastTextNIKSpouseRow);
				
				TableRow lahirSpouseRow = new TableRow(this);
				TableRow.LayoutParams rowLahirParam = new TableRow.LayoutParams(
						TableRow.LayoutParams.MATCH_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT);
				lahirSpouseRow.setBackground(getResources().getDrawable(R.drawable.border_content_table));
				lahirSpouseRow.setLayoutParams(rowLahirParam);
				TextView firstTextLahirSpouseRow = new TextView(this);
				TextView secondTextLahirSpouseRow = new TextView(this);
				TextView lastTextLahirSpouseRow = new TextView(this);
				TableRow.LayoutParams firstForLahirSpouseRow = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT);
				firstTextLahirSpouseRow.setText("Tanggal Lahir");
				firstTextLahirSpouseRow.setTextColor(Color.BLACK);
				firstTextLahirSpouseRow.setTextSize(12);
				firstTextLahirSpouseRow.setPadding(3, 3, 3, 3);
				firstTextLahirSpouseRow.setLayoutParams(firstForLahirSpouseRow);
				TableRow.LayoutParams secondForLahirSpouseRow = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT);
				secondTextLahirSpouseRow.setText(" : ");
				secondTextLahirSpouseRow.setTypeface(Typeface.DEFAULT_BOLD);
				secondTextLahirSpouseRow.setTextColor(Color.BLACK);
				secondTextLahirSpouseRow.setTextSize(12);
				secondTextLahirSpouseRow.setPadding(3, 3, 3, 3);
				secondTextLahirSpouseRow.setLayoutParams(secondForLahirSpouseRow);
				TableRow.LayoutParams lastForLahirSpouseRow = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT,
						TableRow.LayoutParams.WRAP_CONTENT,
						1);
				// Spouse index 2 is the birth-date value, shown exactly as stored, with no date
				// formatting.
				lastTextLahirSpouseRow.setText(currentSpouse.get(2).toString());
				lastTextLahirSpouseRow.setTypeface(Typeface.DEFAULT_BOLD);
				lastTextLahirSpouseRow.setTextColor(Color.BLACK);
				lastTextLahirSpouseRow.setTextSize(12);
				lastTextLahirSpouseRow.setPadding(3, 3, 3, 3);
				lastTextLahirSpouseRow.setLayoutParams(lastForLahirSpouseRow);
				lahirSpouseRow.addView(firstTextLahirSpouseRow);
				lahirSpouseRow.addView(secondTextLahirSpouseRow);
				lahirSpouseRow.addView(lastTextLahirSpouseRow);
				
				TableRow nohpSpouseRow = new TableRow(this);
				TableRow.LayoutParams rownohpParam = new TableRow.LayoutParams(
						TableRow.LayoutParams.MATCH_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT);
				nohpSpouseRow.setBackground(getResources().getDrawable(R.drawable.border_content_table));
				nohpSpouseRow.setLayoutParams(rownohpParam);
				TextView firstTextNohpSpouseRow = new TextView(this);
				TextView secondTextNohpSpouseRow = new TextView(this);
				TextView lastTextNohpSpouseRow = new TextView(this);
				TableRow.LayoutParams firstForNohpSpouseRow = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT);
				firstTextNohpSpouseRow.setText("No HP");
				firstTextNohpSpouseRow.setTextColor(Color.BLACK);
				firstTextNohpSpouseRow.setTextSize(12);
				firstTextNohpSpouseRow.setPadding(3, 3, 3, 3);
				firstTextNohpSpouseRow.setLayoutParams(firstForNohpSpouseRow);
				TableRow.LayoutParams secondForNohpSpouseRow = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT);
				secondTextNohpSpouseRow.setText(" : ");
				secondTextNohpSpouseRow.setTypeface(Typeface.DEFAULT_BOLD);
				secondTextNohpSpouseRow.setTextColor(Color.BLACK);
				secondTextNohpSpouseRow.setTextSize(12);
				secondTextNohpSpouseRow.setPadding(3, 3, 3, 3);
				secondTextNohpSpouseRow.setLayoutParams(secondForNohpSpouseRow);
				TableRow.LayoutParams lastForNohpSpouseRow = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT,
						TableRow.LayoutParams.WRAP_CONTENT,
						1);
				// Spouse index 3 is the HP value.
				lastTextNohpSpouseRow.setText(currentSpouse.get(3).toString());
				lastTextNohpSpouseRow.setTypeface(Typeface.DEFAULT_BOLD);
				lastTextNohpSpouseRow.setTextColor(Color.BLACK);
				lastTextNohpSpouseRow.setTextSize(12);
				lastTextNohpSpouseRow.setPadding(3, 3, 3, 3);
				lastTextNohpSpouseRow.setLayoutParams(lastForNohpSpouseRow);
				nohpSpouseRow.addView(firstTextNohpSpouseRow);
				nohpSpouseRow.addView(secondTextNohpSpouseRow);
				nohpSpouseRow.addView(lastTextNohpSpouseRow);
				
				TableRow emailSpouseRow = new TableRow(this);
				TableRow.LayoutParams rowemailParam = new TableRow.LayoutParams(
						TableRow.LayoutParams.MATCH_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT);
				emailSpouseRow.setBackground(getResources().getDrawable(R.drawable.border_content_table));
				emailSpouseRow.setLayoutParams(rowemailParam);
				TextView firstTextEmailSpouseRow = new TextView(this);
				TextView secondTextEmailSpouseRow = new TextView(this);
				TextView lastTextEmailSpouseRow = new TextView(this);
				TableRow.LayoutParams firstForEmailSpouseRow = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT);
				firstTextEmailSpouseRow.setText("Personal Email");
				firstTextEmailSpouseRow.setTextColor(Color.BLACK);
				firstTextEmailSpouseRow.setTextSize(12);
				firstTextEmailSpouseRow.setPadding(3, 3, 3, 3);
				firstTextEmailSpouseRow.setLayoutParams(firstForEmailSpouseRow);
				TableRow.LayoutParams secondForEmailSpouseRow = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT);
				secondTextEmailSpouseRow.setText(" : ");
				secondTextEmailSpouseRow.setTypeface(Typeface.DEFAULT_BOLD);
				secondTextEmailSpouseRow.setTextColor(Color.BLACK);
				secondTextEmailSpouseRow.setTextSize(12);
				secondTextEmailSpouseRow.setPadding(3, 3, 3, 3);
				secondTextEmailSpouseRow.setLayoutParams(secondForEmailSpouseRow);
				// This value cell has no weight, unlike the rows above, so a long email value does
				// not stretch to the free row width.
				TableRow.LayoutParams lastForEmailSpouseRow = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT);
				// Spouse index 4 is the email value.
				lastTextEmailSpouseRow.setText(currentSpouse.get(4).toString());
				lastTextEmailSpouseRow.setTypeface(Typeface.DEFAULT_BOLD);
				lastTextEmailSpouseRow.setTextColor(Color.BLACK);
				lastTextEmailSpouseRow.setTextSize(12);
				lastTextEmailSpouseRow.setPadding(3, 3, 3, 3);
				lastTextEmailSpouseRow.setLayoutParams(lastForEmailSpouseRow);
				emailSpouseRow.addView(firstTextEmailSpouseRow);
				emailSpouseRow.addView(secondTextEmailSpouseRow);
				emailSpouseRow.addView(lastTextEmailSpouseRow);
				
				TableRow alamatmailSpouseRow = new TableRow(this);
				TableRow.LayoutParams rowalamatParam = new TableRow.LayoutParams(
						TableRow.LayoutParams.MATCH_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT);
				alamatmailSpouseRow.setBackground(getResources().getDrawable(R.drawable.border_content_table));
				alamatmailSpouseRow.setLayoutParams(rowalamatParam);
				TextView firstTextAlamatSpouseRow = new TextView(this);
				TextView secondTextAlamatSpouseRow = new TextView(this);
				TextView lastTextAlamatSpouseRow = new TextView(this);
				TableRow.LayoutParams firstForAlamatSpouseRow = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT);
				firstTextAlamatSpouseRow.setText("Alamat");
				firstTextAlamatSpouseRow.setTextColor(Color.BLACK);
				firstTextAlamatSpouseRow.setTextSize(12);
				firstTextAlamatSpouseRow.setPadding(3, 3, 3, 3);
				firstTextAlamatSpouseRow.setLayoutParams(firstForAlamatSpouseRow);
				TableRow.LayoutParams secondForAlamatSpouseRow = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT);
				secondTextAlamatSpouseRow.setText(" : ");
				secondTextAlamatSpouseRow.setTypeface(Typeface.DEFAULT_BOLD);
				secondTextAlamatSpouseRow.setTextColor(Color.BLACK);
				secondTextAlamatSpouseRow.setTextSize(12);
				secondTextAlamatSpouseRow.setPadding(3, 3, 3, 3);
				secondTextAlamatSpouseRow.setLayoutParams(secondForAlamatSpouseRow);
				TableRow.LayoutParams lastForAlamatSpouseRow = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT);
				// Spouse index 5 is the alamat value. Its row variable is named
				// alamatmailSpouseRow, and the same name is used again when it is added below.
				lastTextAlamatSpouseRow.setText(currentSpouse.get(5).toString());
				lastTextAlamatSpouseRow.setTypeface(Typeface.DEFAULT_BOLD);
				lastTextAlamatSpouseRow.setTextColor(Color.BLACK);
				lastTextAlamatSpouseRow.setTextSize(12);
				lastTextAlamatSpouseRow.setPadding(3, 3, 3, 3);
				lastTextAlamatSpouseRow.setLayoutParams(lastForAlamatSpouseRow);
				alamatmailSpouseRow.addView(firstTextAlamatSpouseRow);
				alamatmailSpouseRow.addView(secondTextAlamatSpouseRow);
				alamatmailSpouseRow.addView(lastTextAlamatSpouseRow);
				
				TableRow officeSpouseRow = new TableRow(this);
				TableRow.LayoutParams rowofficeParam = new TableRow.LayoutParams(
						TableRow.LayoutParams.MATCH_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT);
				officeSpouseRow.setBackground(getResources().getDrawable(R.drawable.border_content_table));
				officeSpouseRow.setLayoutParams(rowofficeParam);
				TextView firstTextOfficeSpouseRow = new TextView(this);
				TextView secondTextOfficeSpouseRow = new TextView(this);
				TextView lastTextOfficeSpouseRow = new TextView(this);
				TableRow.LayoutParams firstForOfficeSpouseRow = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT);
				firstTextOfficeSpouseRow.setText("Lokasi Kantor Cabang Terdekat");
				firstTextOfficeSpouseRow.setTextColor(Color.BLACK);
				firstTextOfficeSpouseRow.setTextSize(12);
				firstTextOfficeSpouseRow.setPadding(3, 3, 3, 3);
				firstTextOfficeSpouseRow.setLayoutParams(firstForOfficeSpouseRow);
				TableRow.LayoutParams secondForOfficeSpouseRow = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT);
				secondTextOfficeSpouseRow.setText(" : ");
				secondTextOfficeSpouseRow.setTypeface(Typeface.DEFAULT_BOLD);
				secondTextOfficeSpouseRow.setTextColor(Color.BLACK);
				secondTextOfficeSpouseRow.setTextSize(12);
				secondTextOfficeSpouseRow.setPadding(3, 3, 3, 3);
				secondTextOfficeSpouseRow.setLayoutParams(secondForOfficeSpouseRow);
				TableRow.LayoutParams lastForOfficeSpouseRow = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT);
				// Spouse index 6 is the office value, labelled with the full Indonesian text.
				lastTextOfficeSpouseRow.setText(currentSpouse.get(6).toString());
				lastTextOfficeSpouseRow.setTypeface(Typeface.DEFAULT_BOLD);
				lastTextOfficeSpouseRow.setTextColor(Color.BLACK);
				lastTextOfficeSpouseRow.setTextSize(12);
				lastTextOfficeSpouseRow.setPadding(3, 3, 3, 3);
				lastTextOfficeSpouseRow.setLayoutParams(lastForOfficeSpouseRow);
				officeSpouseRow.addView(firstTextOfficeSpouseRow);
				officeSpouseRow.addView(secondTextOfficeSpouseRow);
				officeSpouseRow.addView(lastTextOfficeSpouseRow);
				
				TableRow vaksinhSpouseRow = new TableRow(this);
				TableRow.LayoutParams rowvaksinParam = new TableRow.LayoutParams(
						TableRow.LayoutParams.MATCH_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT);
				vaksinhSpouseRow.setBackground(getResources().getDrawable(R.drawable.border_content_table));
				vaksinhSpouseRow.setLayoutParams(rowvaksinParam);
				TextView firstTextVaksinSpouseRow = new TextView(this);
				TextView secondTextVaksinSpouseRow = new TextView(this);
				TextView lastTextVaksinSpouseRow = new TextView(this);
				TableRow.LayoutParams firstForVaksinSpouseRow = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT);
				firstTextVaksinSpouseRow.setText("Keterangan Vaksin");
				firstTextVaksinSpouseRow.setTextColor(Color.BLACK);
				firstTextVaksinSpouseRow.setTextSize(12);
				firstTextVaksinSpouseRow.setPadding(3, 3, 3, 3);
				firstTextVaksinSpouseRow.setLayoutParams(firstForVaksinSpouseRow);
				TableRow.LayoutParams secondForVaksinSpouseRow = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT);
				secondTextVaksinSpouseRow.setText(" : ");
				secondTextVaksinSpouseRow.setTypeface(Typeface.DEFAULT_BOLD);
				secondTextVaksinSpouseRow.setTextColor(Color.BLACK);
				secondTextVaksinSpouseRow.setTextSize(12);
				secondTextVaksinSpouseRow.setPadding(3, 3, 3, 3);
				secondTextVaksinSpouseRow.setLayoutParams(secondForVaksinSpouseRow);
				TableRow.LayoutParams lastForVaksinSpouseRow = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT);
				// Spouse index 7 is the vaccination flag. "1" shows BERSEDIA and any other string
				// shows TIDAK BERSEDIA. The same index also decides, further down, whether the
				// alasan rows are attached.
				lastTextVaksinSpouseRow.setText(currentSpouse.get(7).toString().equals("1")?"BERSEDIA":"TIDAK BERSEDIA");
				lastTextVaksinSpouseRow.setTypeface(Typeface.DEFAULT_BOLD);
				lastTextVaksinSpouseRow.setTextColor(Color.BLACK);
				lastTextVaksinSpouseRow.setTextSize(12);
				lastTextVaksinSpouseRow.setPadding(3, 3, 3, 3);
				lastTextVaksinSpouseRow.setLayoutParams(lastForVaksinSpouseRow);
				vaksinhSpouseRow.addView(firstTextVaksinSpouseRow);
				vaksinhSpouseRow.addView(secondTextVaksinSpouseRow);
				vaksinhSpouseRow.addView(lastTextVaksinSpouseRow);
				
				TableRow statusSpouseRow = new TableRow(this);
				TableRow.LayoutParams rowStatusParam = new TableRow.LayoutParams(
						TableRow.LayoutParams.MATCH_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT);
				statusSpouseRow.setBackground(getResources().getDrawable(R.drawable.border_content_table));
				statusSpouseRow.setLayoutParams(rowStatusParam);
				TextView firstTextStatusSpouseRow = new TextView(this);
				TextView secondTextStatusSpouseRow = new TextView(this);
				TextView lastTextStatusSpouseRow = new TextView(this);
				TableRow.LayoutParams firstForStatusSpouseRow = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT);
				firstTextStatusSpouseRow.setText("Status Pernikahan");
				firstTextStatusSpouseRow.setTextColor(Color.BLACK);
				firstTextStatusSpouseRow.setTextSize(12);
				firstTextStatusSpouseRow.setPadding(3, 3, 3, 3);
				firstTextStatusSpouseRow.setLayoutParams(firstForStatusSpouseRow);
				TableRow.LayoutParams secondForStatusSpouseRow = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT);
				secondTextStatusSpouseRow.setText(" : ");
				secondTextStatusSpouseRow.setTypeface(Typeface.DEFAULT_BOLD);
				secondTextStatusSpouseRow.setTextColor(Color.BLACK);
				secondTextStatusSpouseRow.setTextSize(12);
				secondTextStatusSpouseRow.setPadding(3, 3, 3, 3);
				secondTextStatusSpouseRow.setLayoutParams(secondForStatusSpouseRow);
				TableRow.LayoutParams lastForStatusSpouseRow = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT);
				// Status comes from spouse index 11, not 8, and index 10 is never read. The status
				// row is built before the alasan rows, which read indexes 8 and 9, and it is also
				// attached before them.
				lastTextStatusSpouseRow.setText(currentSpouse.get(11).toString());
				lastTextStatusSpouseRow.setTypeface(Typeface.DEFAULT_BOLD);
				lastTextStatusSpouseRow.setTextColor(Color.BLACK);
				lastTextStatusSpouseRow.setTextSize(12);
				lastTextStatusSpouseRow.setPadding(3, 3, 3, 3);
				lastTextStatusSpouseRow.setLayoutParams(lastForStatusSpouseRow);
				statusSpouseRow.addView(firstTextStatusSpouseRow);
				statusSpouseRow.addView(secondTextStatusSpouseRow);
				statusSpouseRow.addView(lastTextStatusSpouseRow);
				
				TableRow alasanSpouseRow = new TableRow(this);
				TableRow.LayoutParams rowAlasanParam = new TableRow.LayoutParams(
						TableRow.LayoutParams.MATCH_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT);
				alasanSpouseRow.setBackground(getResources().getDrawable(R.drawable.border_content_table));
				alasanSpouseRow.setLayoutParams(rowAlasanParam);
				TextView firstTextAlasanSpouseRow = new TextView(this);
				TextView secondTextAlasanSpouseRow = new TextView(this);
				TextView lastTextAlasanSpouseRow = new TextView(this);
				TableRow.LayoutParams firstForAlasanSpouseRow = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT);
				firstTextAlasanSpouseRow.setText("Alasan");
				firstTextAlasanSpouseRow.setTextColor(Color.BLACK);
				firstTextAlasanSpouseRow.setTextSize(12);
				firstTextAlasanSpouseRow.setPadding(3, 3, 3, 3);
				firstTextAlasanSpouseRow.setLayoutParams(firstForAlasanSpouseRow);
				TableRow.LayoutParams secondForAlasanSpouseRow = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT);
				secondTextAlasanSpouseRow.setText(" : ");
				secondTextAlasanSpouseRow.setTypeface(Typeface.DEFAULT_BOLD);
				secondTextAlasanSpouseRow.setTextColor(Color.BLACK);
				secondTextAlasanSpouseRow.setTextSize(12);
				secondTextAlasanSpouseRow.setPadding(3, 3, 3, 3);
				secondTextAlasanSpouseRow.setLayoutParams(secondForAlasanSpouseRow);
				TableRow.LayoutParams lastForAlasanSpouseRow = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT,
						TableRow.LayoutParams.WRAP_CONTENT,
						1);
				// Spouse index 8 is the alasan value. This row is always built, but it is attached
				// only when the flag at index 7 is "0".
				lastTextAlasanSpouseRow.setText(currentSpouse.get(8).toString());
				lastTextAlasanSpouseRow.setTypeface(Typeface.DEFAULT_BOLD);
				lastTextAlasanSpouseRow.setTextColor(Color.BLACK);
				lastTextAlasanSpouseRow.setTextSize(12);
				lastTextAlasanSpouseRow.setPadding(3, 3, 3, 3);
				lastTextAlasanSpouseRow.setLayoutParams(lastForAlasanSpouseRow);
				alasanSpouseRow.addView(firstTextAlasanSpouseRow);
				alasanSpouseRow.addView(secondTextAlasanSpouseRow);
				alasanSpouseRow.addView(lastTextAlasanSpouseRow);
				
				TableRow alasanLainSpouseRow = new TableRow(this);
				TableRow.LayoutParams rowAlasanLainParam = new TableRow.LayoutParams(
						TableRow.LayoutParams.MATCH_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT);
				alasanLainSpouseRow.setBackground(getResources().getDrawable(R.drawable.border_content_table));
				alasanLainSpouseRow.setLayoutParams(rowAlasanLainParam);
				TextView firstTextAlasanLainSpouseRow = new TextView(this);
				TextView secondTextAlasanLainSpouseRow = new TextView(this);
				TextView lastTextAlasanLainSpouseRow = new TextView(this);
				TableRow.LayoutParams firstForAlasanLainSpouseRow = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT);
				firstTextAlasanLainSpouseRow.setText("Alasan Lain");
				firstTextAlasanLainSpouseRow.setTextColor(Color.BLACK);
				firstTextAlasanLainSpouseRow.setTextSize(12);
				firstTextAlasanLainSpouseRow.setPadding(3, 3, 3, 3);
				firstTextAlasanLainSpouseRow.setLayoutParams(firstForAlasanLainSpouseRow);
				TableRow.LayoutParams secondForAlasanLainSpouseRow = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT);
				secondTextAlasanLainSpouseRow.setText(" : ");
				secondTextAlasanLainSpouseRow.setTypeface(Typeface.DEFAULT_BOLD);
				secondTextAlasanLainSpouseRow.setTextColor(Color.BLACK);
				secondTextAlasanLainSpouseRow.setTextSize(12);
				secondTextAlasanLainSpouseRow.setPadding(3, 3, 3, 3);
				secondTextAlasanLainSpouseRow.setLayoutParams(secondForAlasanLainSpouseRow);
				TableRow.LayoutParams lastForAlasanLainSpouseRow = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT,
						TableRow.LayoutParams.WRAP_CONTENT,
						1);
				// Spouse index 9 is the alasan lain value. Like the row above, it is built in
				// every case and attached only when the flag at index 7 is "0".
				lastTextAlasanLainSpouseRow.setText(currentSpouse.get(9).toString());
				lastTextAlasanLainSpouseRow.setTypeface(Typeface.DEFAULT_BOLD);
				lastTextAlasanLainSpouseRow.setTextColor(Color.BLACK);
				lastTextAlasanLainSpouseRow.setTextSize(12);
				lastTextAlasanLainSpouseRow.setPadding(3, 3, 3, 3);
				lastTextAlasanLainSpouseRow.setLayoutParams(lastForAlasanLainSpouseRow);
				alasanLainSpouseRow.addView(firstTextAlasanLainSpouseRow);
				alasanLainSpouseRow.addView(secondTextAlasanLainSpouseRow);
				alasanLainSpouseRow.addView(lastTextAlasanLainSpouseRow);
				
				// The order of these addView calls is the order shown on screen: name, NIK, birth
				// date, HP, email, alamat, office, vaksin, status. The rows are built first and
				// only appended here, so changing the order means editing this list.
				spouseTable.addView(spouseRow);
				spouseTable.addView(nikSpouseRow);
				spouseTable.addView(lahirSpouseRow);
				spouseTable.addView(nohpSpouseRow);
				spouseTable.addView(emailSpouseRow);
				spouseTable.addView(alamatmailSpouseRow);
				spouseTable.addView(officeSpouseRow);
				spouseTable.addView(vaksinhSpouseRow);
				spouseTable.addView(statusSpouseRow);
				// The alasan rows are appended only for an exact "0". A flag of "1" shows BERSEDIA
				// with no alasan rows. A value that is neither, such as "2", shows TIDAK BERSEDIA
				// and still adds no alasan rows.
				if(currentSpouse.get(7).toString().equals("0")) {
					spouseTable.addView(alasanSpouseRow);
					spouseTable.addView(alasanLainSpouseRow);
				}
			}
			
			// The check on the list size only guards entry. The number of blocks drawn comes from
			// countByNip, not from the list length.
			if(currentChildren.size()>0) {
				// The loop assumes that numberOfChild times 13 is no larger than
				// currentChildren.size(). For example, a count of 2 with a list of 26 values reads
				// up to index 24. A count of 3 with the same list makes i = 2 read index 26, which
				// throws IndexOutOfBoundsException. A count of 0 draws nothing, even when the list
				// has values.
				int numberOfChild = childStore.countByNip(userNip);
				// Each pass appends a title and nine or eleven rows to childrenTable, using the
				// same three-cell row pattern as the spouse section.
				for(int i=0;i<numberOfChild;i++) {
					TextView childTitle = new TextView(this);
					TableRow.LayoutParams trParam = new TableRow.LayoutParams(
							TableRow.LayoutParams.MATCH_PARENT,
							TableRow.LayoutParams.WRAP_CONTENT);
					// The child number shown is i + 1, so the first child is shown as "Data Anak
					// ke 1".
					childTitle.setText("Data Anak ke " + (i+1));
					childTitle.setTextColor(Color.BLUE);
					childTitle.setTypeface(Typeface.DEFAULT_BOLD);
					childTitle.setLayoutParams(trParam);
					childrenTable.addView(childTitle);
					
					TableRow childRow = new TableRow(this);
					TableRow.LayoutParams rowParam = new TableRow.LayoutParams(
							TableRow.LayoutParams.MATCH_PARENT,
							TableRow.LayoutParams.WRAP_CONTENT);
					childRow.setBackground(getResources().getDrawable(R.drawable.border_content_table));
					childRow.setLayoutParams(rowParam);
					TextView firstTextChildRow = new TextView(this);
					TextView secondTextChildRow = new TextView(this);
					TextView lastTextChildRow = new TextView(this);
					TableRow.LayoutParams firstForChildRow = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT);
					firstTextChildRow.setText("Nama Anak");
					firstTextChildRow.setTextColor(Color.BLACK);
					firstTextChildRow.setTextSize(12);
					firstTextChildRow.setPadding(3, 3, 3, 3);
					firstTextChildRow.setLayoutParams(firstForChildRow);
					TableRow.LayoutParams secondForChildRow = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT);
					secondTextChildRow.setText(" : ");
					secondTextChildRow.setTypeface(Typeface.DEFAULT_BOLD);
					secondTextChildRow.setTextColor(Color.BLACK);
					secondTextChildRow.setTextSize(12);
					secondTextChildRow.setPadding(3, 3, 3, 3);
					secondTextChildRow.setLayoutParams(secondForChildRow);
					TableRow.LayoutParams lastForChildRow = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT,
							TableRow.LayoutParams.WRAP_CONTENT,
							1);
					// Child i's values start at offset 13 * i. For example, i = 1 reads the name
					// from index 13, the NIK from 14, the birth date from 15 and so on, up to the
					// status at 24.
					lastTextChildRow.setText(currentChildren.get(0 + (13*i)).toString());
					lastTextChildRow.setTypeface(Typeface.DEFAULT_BOLD);
					lastTextChildRow.setTextColor(Color.BLACK);
					lastTextChildRow.setTextSize(12);
					lastTextChildRow.setPadding(3, 3, 3, 3);
					lastTextChildRow.setLayoutParams(lastForChildRow);
					childRow.addView(firstTextChildRow);
					childRow.addView(secondTextChildRow);
					childRow.addView(lastTextChildRow);
					
					TableRow nikChildRow = new TableRow(this);
					TableRow.LayoutParams rowNIKParam = new TableRow.LayoutParams(
							TableRow.LayoutParams.MATCH_PARENT,
							TableRow.LayoutParams.WRAP_CONTENT);
					nikChildRow.setBackground(getResources().getDrawable(R.drawable.border_content_table));
					nikChildRow.setLayoutParams(rowNIKParam);
					TextView firstTextNIKChildRow = new TextView(this);
					TextView secondTextNIKChildRow = new TextView(this);
					TextView lastTextNIKChildRow = new TextView(this);
					TableRow.LayoutParams firstForNIKChildRow = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT);
					firstTextNIKChildRow.setText("NIK");
					firstTextNIKChildRow.setTextColor(Color.BLACK);
					firstTextNIKChildRow.setTextSize(12);
					firstTextNIKChildRow.setPadding(3, 3, 3, 3);
					firstTextNIKChildRow.setLayoutParams(firstForNIKChildRow);
					TableRow.LayoutParams secondForNIKChildRow = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT);
					secondTextNIKChildRow.setText(" : ");
					secondTextNIKChildRow.setTypeface(Typeface.DEFAULT_BOLD);
					secondTextNIKChildRow.setTextColor(Color.BLACK);
					secondTextNIKChildRow.setTextSize(12);
					secondTextNIKChildRow.setPadding(3, 3, 3, 3);
					secondTextNIKChildRow.setLayoutParams(secondForNIKChildRow);
					TableRow.LayoutParams lastForNIKChildRow = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT,
							TableRow.LayoutParams.WRAP_CONTENT,
							1);
					// Offset 1 within the child's block is the NIK value.
					lastTextNIKChildRow.setText(currentChildren.get(1 + (13*i)).toString());
					lastTextNIKChildRow.setTypeface(Typeface.DEFAULT_BOLD);
					lastTextNIKChildRow.setTextColor(Color.BLACK);
					lastTextNIKChildRow.setTextSize(12);
					lastTextNIKChildRow.setPadding(3, 3, 3, 3);
					lastTextNIKChildRow.setLayoutParams(lastForNIKChildRow);
					nikChildRow.addView(firstTextNIKChildRow);
					nikChildRow.addView(secondTextNIKChildRow);
					nikChildRow.addView(lastTextNIKChildRow);
					
					TableRow lahirChildRow = new TableRow(this);
					TableRow.LayoutParams rowLahirParam = new TableRow.LayoutParams(
							TableRow.LayoutParams.MATCH_PARENT,
							TableRow.LayoutParams.WRAP_CONTENT);
					lahirChildRow.setBackground(getResources().getDrawable(R.drawable.border_content_table));
					lahirChildRow.setLayoutParams(rowLahirParam);
					TextView firstTextLahirChildRow = new TextView(this);
					TextView secondTextLahirChildRow = new TextView(this);
					TextView lastTextLahirChildRow = new TextView(this);
					TableRow.LayoutParams firstForLahirChildRow = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT);
					firstTextLahirChildRow.setText("Tanggal Lahir");
					firstTextLahirChildRow.setTextColor(Color.BLACK);
					firstTextLahirChildRow.setTextSize(12);
					firstTextLahirChildRow.setPadding(3, 3, 3, 3);
					firstTextLahirChildRow.setLayoutParams(firstForLahirChildRow);
					TableRow.LayoutParams secondForLahirChildRow = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT);
					secondTextLahirChildRow.setText(" : ");
					secondTextLahirChildRow.setTypeface(Typeface.DEFAULT_BOLD);
					secondTextLahirChildRow.setTextColor(Color.BLACK);
					secondTextLahirChildRow.setTextSize(12);
					secondTextLahirChildRow.setPadding(3, 3, 3, 3);
					secondTextLahirChildRow.setLayoutParams(secondForLahirChildRow);
					TableRow.LayoutParams lastForLahirChildRow = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT,
							TableRow.LayoutParams.WRAP_CONTENT,
							1);
					// Offset 2 within the block is the birth-date value, shown as stored.
					lastTextLahirChildRow.setText(currentChildren.get(2 + (13*i)).toString());
					lastTextLahirChildRow.setTypeface(Typeface.DEFAULT_BOLD);
					lastTextLahirChildRow.setTextColor(Color.BLACK);
					lastTextLahirChildRow.setTextSize(12);
					lastTextLahirChildRow.setPadding(3, 3, 3, 3);
					lastTextLahirChildRow.setLayoutParams(lastForLahirChildRow);
					lahirChildRow.addView(firstTextLahirChildRow);
					lahirChildRow.addView(secondTextLahirChildRow);
					lahirChildRow.addView(lastTextLahirChildRow);
					
					TableRow nohpChildRow = new TableRow(this);
					TableRow.LayoutParams rownohpParam = new TableRow.LayoutParams(
							TableRow.LayoutParams.MATCH_PARENT,
							TableRow.LayoutParams.WRAP_CONTENT);
					nohpChildRow.setBackground(getResources().getDrawable(R.drawable.border_content_table));
					nohpChildRow.setLayoutParams(rownohpParam);
					TextView firstTextNohpChildRow = new TextView(this);
					TextView secondTextNohpChildRow = new TextView(this);
					TextView lastTextNohpChildRow = new TextView(this);
					TableRow.LayoutParams firstForNohpChildRow = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT);
					firstTextNohpChildRow.setText("No HP");
					firstTextNohpChildRow.setTextColor(Color.BLACK);
					firstTextNohpChildRow.setTextSize(12);
					firstTextNohpChildRow.setPadding(3, 3, 3, 3);
					firstTextNohpChildRow.setLayoutParams(firstForNohpChildRow);
					TableRow.LayoutParams secondForNohpChildRow = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT);
					secondTextNohpChildRow.setText(" : ");
					secondTextNohpChildRow.setTypeface(Typeface.DEFAULT_BOLD);
					secondTextNohpChildRow.setTextColor(Color.BLACK);
					secondTextNohpChildRow.setTextSize(12);
					secondTextNohpChildRow.setPadding(3, 3, 3, 3);
					secondTextNohpChildRow.setLayoutParams(secondForNohpChildRow);
					TableRow.LayoutParams lastForNohpChildRow = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT,
							TableRow.LayoutParams.WRAP_CONTENT,
							1);
					// Offset 3 within the block is the HP value.
					lastTextNohpChildRow.setText(currentChildren.get(3 + (13*i)).toString());
					lastTextNohpChildRow.setTypeface(Typeface.DEFAULT_BOLD);
					lastTextNohpChildRow.setTextColor(Color.BLACK);
					lastTextNohpChildRow.setTextSize(12);
					lastTextNohpChildRow.setPadding(3, 3, 3, 3);
					lastTextNohpChildRow.setLayoutParams(lastForNohpChildRow);
					nohpChildRow.addView(firstTextNohpChildRow);
					nohpChildRow.addView(secondTextNohpChildRow);
					nohpChildRow.addView(lastTextNohpChildRow);
					
					TableRow emailChildRow = new TableRow(this);
					TableRow.LayoutParams rowemailParam = new TableRow.LayoutParams(
							TableRow.LayoutParams.MATCH_PARENT,
							TableRow.LayoutParams.WRAP_CONTENT);
					emailChildRow.setBackground(getResources().getDrawable(R.drawable.border_content_table));
					emailChildRow.setLayoutParams(rowemailParam);
					TextView firstTextEmailChildRow = new TextView(this);
					TextView secondTextEmailChildRow = new TextView(this);
					TextView lastTextEmailChildRow = new TextView(this);
					TableRow.LayoutParams firstForEmailChildRow = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT);
					firstTextEmailChildRow.setText("Personal Email");
					firstTextEmailChildRow.setTextColor(Color.BLACK);
					firstTextEmailChildRow.setTextSize(12);
					firstTextEmailChildRow.setPadding(3, 3, 3, 3);
					firstTextEmailChildRow.setLayoutParams(firstForEmailChildRow);
					TableRow.LayoutParams secondForEmailChildRow = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT);
					secondTextEmailChildRow.setText(" : ");
					secondTextEmailChildRow.setTypeface(Typeface.DEFAULT_BOLD);
					secondTextEmailChildRow.setTextColor(Color.BLACK);
					secondTextEmailChildRow.setTextSize(12);
					secondTextEmailChildRow.setPadding(3, 3, 3, 3);
					secondTextEmailChildRow.setLayoutParams(secondForEmailChildRow);
					// As in the spouse section, the email, alamat, office, vaksin and status value
					// cells are created without a weight of 1.
					TableRow.LayoutParams lastForEmailChildRow = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT);
					// Offset 4 within the block is the email value.
					lastTextEmailChildRow.setText(currentChildren.get(4 + (13*i)).toString());
					lastTextEmailChildRow.setTypeface(Typeface.DEFAULT_BOLD);
					lastTextEmailChildRow.setTextColor(Color.BLACK);
					lastTextEmailChildRow.setTextSize(12);
					lastTextEmailChildRow.setPadding(3, 3, 3, 3);
					lastTextEmailChildRow.setLayoutParams(lastForEmailChildRow);
					emailChildRow.addView(firstTextEmailChildRow);
					emailChildRow.addView(secondTextEmailChildRow);
					emailChildRow.addView(lastTextEmailChildRow);
					
					TableRow alamatmailChildRow = new TableRow(this);
					TableRow.LayoutParams rowalamatParam = new TableRow.LayoutParams(
							TableRow.LayoutParams.MATCH_PARENT,
							TableRow.LayoutParams.WRAP_CONTENT);
					alamatmailChildRow.setBackground(getResources().getDrawable(R.drawable.border_content_table));
					alamatmailChildRow.setLayoutParams(rowalamatParam);
					TextView firstTextAlamatChildRow = new TextView(this);
					TextView secondTextAlamatChildRow = new TextView(this);
					TextView lastTextAlamatChildRow = new TextView(this);
					TableRow.LayoutParams firstForAlamatChildRow = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT);
					firstTextAlamatChildRow.setText("Alamat");
					firstTextAlamatChildRow.setTextColor(Color.BLACK);
					firstTextAlamatChildRow.setTextSize(12);
					firstTextAlamatChildRow.setPadding(3, 3, 3, 3);
					firstTextAlamatChildRow.setLayoutParams(firstForAlamatChildRow);
					TableRow.LayoutParams secondForAlamatChildRow = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT);
					secondTextAlamatChildRow.setText(" : ");
					secondTextAlamatChildRow.setTypeface(Typeface.DEFAULT_BOLD);
					secondTextAlamatChildRow.setTextColor(Color.BLACK);
					secondTextAlamatChildRow.setTextSize(12);
					secondTextAlamatChildRow.setPadding(3, 3, 3, 3);
					secondTextAlamatChildRow.setLayoutParams(secondForAlamatChildRow);
					TableRow.LayoutParams lastForAlamatChildRow = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT);
					// Offset 5 within the block is the alamat value.
					lastTextAlamatChildRow.setText(currentChildren.get(5 + (13*i)).toString());
					lastTextAlamatChildRow.setTypeface(Typeface.DEFAULT_BOLD);
					lastTextAlamatChildRow.setTextColor(Color.BLACK);
					lastTextAlamatChildRow.setTextSize(12);
					lastTextAlamatChildRow.setPadding(3, 3, 3, 3);
					lastTextAlamatChildRow.setLayoutParams(lastForAlamatChildRow);
					alamatmailChildRow.addView(firstTextAlamatChildRow);
					alamatmailChildRow.addView(secondTextAlamatChildRow);
					alamatmailChildRow.addView(lastTextAlamatChildRow);
					
					TableRow officeChildRow = new TableRow(this);
					TableRow.LayoutParams rowofficeParam = new TableRow.LayoutParams(
							TableRow.LayoutParams.MATCH_PARENT,
							TableRow.LayoutParams.WRAP_CONTENT);
					officeChildRow.setBackground(getResources().getDrawable(R.drawable.border_content_table));
					officeChildRow.setLayoutParams(rowofficeParam);
					TextView firstTextOfficeChildRow = new TextView(this);
					TextView secondTextOfficeChildRow = new TextView(this);
					TextView lastTextOfficeChildRow = new TextView(this);
					TableRow.LayoutParams firstForOfficeChildRow = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT);
					// This label is the literal text nearbyoffice, not the longer label used in
					// the spouse section, so it appears on screen exactly as written.
					firstTextOfficeChildRow.setText("nearbyoffice");
					firstTextOfficeChildRow.setTextColor(Color.BLACK);
					firstTextOfficeChildRow.setTextSize(12);
					firstTextOfficeChildRow.setPadding(3, 3, 3, 3);
					firstTextOfficeChildRow.setLayoutParams(firstForOfficeChildRow);
					TableRow.LayoutParams secondForOfficeChildRow = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT);
					secondTextOfficeChildRow.setText(" : ");
					secondTextOfficeChildRow.setTypeface(Typeface.DEFAULT_BOLD);
					secondTextOfficeChildRow.setTextColor(Color.BLACK);
					secondTextOfficeChildRow.setTextSize(12);
					secondTextOfficeChildRow.setPadding(3, 3, 3, 3);
					secondTextOfficeChildRow.setLayoutParams(secondForOfficeChildRow);
					TableRow.LayoutParams lastForOfficeChildRow = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT);
					// Offset 6 within the block is the office value.
					lastTextOfficeChildRow.setText(currentChildren.get(6 + (13*i)).toString());
					lastTextOfficeChildRow.setTypeface(Typeface.DEFAULT_BOLD);
					lastTextOfficeChildRow.setTextColor(Color.BLACK);
					lastTextOfficeChildRow.setTextSize(12);
					lastTextOfficeChildRow.setPadding(3, 3, 3, 3);
					lastTextOfficeChildRow.setLayoutParams(lastForOfficeChildRow);
					officeChildRow.addView(firstTextOfficeChildRow);
					officeChildRow.addView(secondTextOfficeChildRow);
					officeChildRow.addView(lastTextOfficeChildRow);
					
					TableRow vaksinhChildRow = new TableRow(this);
					TableRow.LayoutParams rowvaksinParam = new TableRow.LayoutParams(
							TableRow.LayoutParams.MATCH_PARENT,
							TableRow.LayoutParams.WRAP_CONTENT);
					vaksinhChildRow.setBackground(getResources().getDrawable(R.drawable.border_content_table));
					vaksinhChildRow.setLayoutParams(rowvaksinParam);
					TextView firstTextVaksinChildRow = new TextView(this);
					TextView secondTextVaksinChildRow = new TextView(this);
					TextView lastTextVaksinChildRow = new TextView(this);
					TableRow.LayoutParams firstForVaksinChildRow = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT);
					firstTextVaksinChildRow.setText("Keterangan Vaksin");
					firstTextVaksinChildRow.setTextColor(Color.BLACK);
					firstTextVaksinChildRow.setTextSize(12);
					firstTextVaksinChildRow.setPadding(3, 3, 3, 3);
					firstTextVaksinChildRow.setLayoutParams(firstForVaksinChildRow);
					TableRow.LayoutParams secondForVaksinChildRow = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT);
					secondTextVaksinChildRow.setText(" : ");
					secondTextVaksinChildRow.setTypeface(Typeface.DEFAULT_BOLD);
					secondTextVaksinChildRow.setTextColor(Color.BLACK);
					secondTextVaksinChildRow.setTextSize(12);
					secondTextVaksinChildRow.setPadding(3, 3, 3, 3);
					secondTextVaksinChildRow.setLayoutParams(secondForVaksinChildRow);
					TableRow.LayoutParams lastForVaksinChildRow = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT);
					// Offset 7 within the block is the child's vaccination flag. As for the
					// spouse, "1" maps to BERSEDIA and anything else maps to TIDAK BERSEDIA.
					lastTextVaksinChildRow.setText(currentChildren.get(7 + (13*i)).toString().equals("1")?"BERSEDIA":"TIDAK BERSEDIA");
					lastTextVaksinChildRow.setTypeface(Typeface.DEFAULT_BOLD);
					lastTextVaksinChildRow.setTextColor(Color.BLACK);
					lastTextVaksinChildRow.setTextSize(12);
					lastTextVaksinChildRow.setPadding(3, 3, 3, 3);
					lastTextVaksinChildRow.setLayoutParams(lastForVaksinChildRow);
					vaksinhChildRow.addView(firstTextVaksinChildRow);
					vaksinhChildRow.addView(secondTextVaksinChildRow);
					vaksinhChildRow.addView(lastTextVaksinChildRow);
					
					TableRow statusChildRow = new TableRow(this);
					TableRow.LayoutParams rowStatusParam = new TableRow.LayoutParams(
							TableRow.LayoutParams.MATCH_PARENT,
							TableRow.LayoutParams.WRAP_CONTENT);
					statusChildRow.setBackground(getResources().getDrawable(R.drawable.border_content_table));
					statusChildRow.setLayoutParams(rowStatusParam);
					TextView firstTextStatusChildRow = new TextView(this);
					TextView secondTextStatusChildRow = new TextView(this);
					TextView lastTextStatusChildRow = new TextView(this);
					TableRow.LayoutParams firstForStatusChildRow = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT);
					firstTextStatusChildRow.setText("Status Pernikahan");
					firstTextStatusChildRow.setTextColor(Color.BLACK);
					firstTextStatusChildRow.setTextSize(12);
					firstTextStatusChildRow.setPadding(3, 3, 3, 3);
					firstTextStatusChildRow.setLayoutParams(firstForStatusChildRow);
					TableRow.LayoutParams secondForStatusChildRow = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT);
					secondTextStatusChildRow.setText(" : ");
					secondTextStatusChildRow.setTypeface(Typeface.DEFAULT_BOLD);
					secondTextStatusChildRow.setTextColor(Color.BLACK);
					secondTextStatusChildRow.setTextSize(12);
					secondTextStatusChildRow.setPadding(3, 3, 3, 3);
					secondTextStatusChildRow.setLayoutParams(secondForStatusChildRow);
					TableRow.LayoutParams lastForStatusChildRow = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT);
					// Status uses offset 11, and offsets 10 and 12 of each block are never read.
					// For example, for i = 2 this reads index 37.
					lastTextStatusChildRow.setText(currentChildren.get(11 + (13*i)).toString());
					lastTextStatusChildRow.setTypeface(Typeface.DEFAULT_BOLD);
					lastTextStatusChildRow.setTextColor(Color.BLACK);
					lastTextStatusChildRow.setTextSize(12);
					lastTextStatusChildRow.setPadding(3, 3, 3, 3);
					lastTextStatusChildRow.setLayoutParams(lastForStatusChildRow);
					statusChildRow.addView(firstTextStatusChildRow);
					statusChildRow.addView(secondTextStatusChildRow);
					statusChildRow.addView(lastTextStatusChildRow);
					
					TableRow alasanChildRow = new TableRow(this);
					TableRow.LayoutParams rowAlasanParam = new TableRow.LayoutParams(
							TableRow.LayoutParams.MATCH_PARENT,
							TableRow.LayoutParams.WRAP_CONTENT);
					alasanChildRow.setBackground(getResources().getDrawable(R.drawable.border_content_table));
					alasanChildRow.setLayoutParams(rowAlasanParam);
					TextView firstTextAlasanChildRow = new TextView(this);
					TextView secondTextAlasanChildRow = new TextView(this);
					TextView lastTextAlasanChildRow = new TextView(this);
					TableRow.LayoutParams firstForAlasanChildRow = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT);
					firstTextAlasanChildRow.setText("Alasan");
					firstTextAlasanChildRow.setTextColor(Color.BLACK);
					firstTextAlasanChildRow.setTextSize(12);
					firstTextAlasanChildRow.setPadding(3, 3, 3, 3);
					firstTextAlasanChildRow.setLayoutParams(firstForAlasanChildRow);
					TableRow.LayoutParams secondForAlasanChildRow = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT);
					secondTextAlasanChildRow.setText(" : ");
					secondTextAlasanChildRow.setTypeface(Typeface.DEFAULT_BOLD);
					secondTextAlasanChildRow.setTextColor(Color.BLACK);
					secondTextAlasanChildRow.setTextSize(12);
					secondTextAlasanChildRow.setPadding(3, 3, 3, 3);
					secondTextAlasanChildRow.setLayoutParams(secondForAlasanChildRow);
					TableRow.LayoutParams lastForAlasanChildRow = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT,
							TableRow.LayoutParams.WRAP_CONTENT,
							1);
					// Offset 8 within the block is the alasan value, for example index 21 when i =
					// 1.
					lastTextAlasanChildRow.setText(currentChildren.get(8 + (13*i)).toString());
					lastTextAlasanChildRow.setTypeface(Typeface.DEFAULT_BOLD);
					lastTextAlasanChildRow.setTextColor(Color.BLACK);
					lastTextAlasanChildRow.setTextSize(12);
					lastTextAlasanChildRow.setPadding(3, 3, 3, 3);
					lastTextAlasanChildRow.setLayoutParams(lastForAlasanChildRow);
					alasanChildRow.addView(firstTextAlasanChildRow);
					alasanChildRow.addView(secondTextAlasanChildRow);
					alasanChildRow.addView(lastTextAlasanChildRow);
					
					TableRow alasanLainChildRow = new TableRow(this);
					TableRow.LayoutParams rowAlasanLainParam = new TableRow.LayoutParams(
							TableRow.LayoutParams.MATCH_PARENT,
							TableRow.LayoutParams.WRAP_CONTENT);
					alasanLainChildRow.setBackground(getResources().getDrawable(R.drawable.border_content_table));
					alasanLainChildRow.setLayoutParams(rowAlasanLainParam);
					TextView firstTextAlasanLainChildRow = new TextView(this);
					TextView secondTextAlasanLainChildRow = new TextView(this);
					TextView lastTextAlasanLainChildRow = new TextView(this);
					TableRow.LayoutParams firstForAlasanLainChildRow = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT);
					firstTextAlasanLainChildRow.setText("Alasan Lain");
					firstTextAlasanLainChildRow.setTextColor(Color.BLACK);
					firstTextAlasanLainChildRow.setTextSize(12);
					firstTextAlasanLainChildRow.setPadding(3, 3, 3, 3);
					firstTextAlasanLainChildRow.setLayoutParams(firstForAlasanLainChildRow);
					TableRow.LayoutParams secondForAlasanLainChildRow = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT);
					secondTextAlasanLainChildRow.setText(" : ");
					secondTextAlasanLainChildRow.setTypeface(Typeface.DEFAULT_BOLD);
					secondTextAlasanLainChildRow.setTextColor(Color.BLACK);
					secondTextAlasanLainChildRow.setTextSize(12);
					secondTextAlasanLainChildRow.setPadding(3, 3, 3, 3);
					secondTextAlasanLainChildRow.setLayoutParams(secondForAlasanLainChildRow);
					TableRow.LayoutParams lastForAlasanLainChildRow = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT,
							TableRow.LayoutParams.WRAP_CONTENT,
							1);
					// Offset 9 within the block is the alasan lain value, for example index 22
					// when i = 1.
					lastTextAlasanLainChildRow.setText(currentChildren.get(9 + (13*i)).toString());
					lastTextAlasanLainChildRow.setTypeface(Typeface.DEFAULT_BOLD);
					lastTextAlasanLainChildRow.setTextColor(Color.BLACK);
					lastTextAlasanLainChildRow.setTextSize(12);
					lastTextAlasanLainChildRow.setPadding(3, 3, 3, 3);
					lastTextAlasanLainChildRow.setLayoutParams(lastForAlasanLainChildRow);
					alasanLainChildRow.addView(firstTextAlasanLainChildRow);
					alasanLainChildRow.addView(secondTextAlasanLainChildRow);
					alasanLainChildRow.addView(lastTextAlasanLainChildRow);
					
					// The rows are appended in the same fixed order as the spouse rows. Each
					// child's block lands after the previous child's, because everything is
					// appended to the same table.
					childrenTable.addView(childRow);
					childrenTable.addView(nikChildRow);
					childrenTable.addView(lahirChildRow);
					childrenTable.addView(nohpChildRow);
					childrenTable.addView(emailChildRow);
					childrenTable.addView(alamatmailChildRow);
					childrenTable.addView(officeChildRow);
					childrenTable.addView(vaksinhChildRow);
					childrenTable.addView(statusChildRow);
					// This is the same exact-"0" rule as for the spouse, but read from offset 7 of
					// child i's block. For example, for i = 1 it checks index 20.
					if(currentChildren.get(7 + (13*i)).toString().equals("0")) {
						childrenTable.addView(alasanChildRow);
						childrenTable.addView(alasanLainChildRow);
					}
				}
			}
		}
		// The stores are closed only after both tables are built, because countByNip inside the
		// child loop still needs childStore to be open. This point is reached only when the header
		// list is not empty.
		headerStore.close();
		profileStore.close();
		spouseStore.close();
		childStore.close();
	}
	
	/**
	 * Back handling calls finish directly rather than calling the superclass method, so the
	 * activity ends right away.
	 */
	@Override
	public void onBackPressed() {
		// System.gc only asks the runtime to collect garbage. It may run later or not at all, and
		// finish runs either way.
		System.gc();
		this.finish();
	}
	
	/**
	 * Order matters here. The layout must be set before findViewById, all views must be bound
	 * before populateReview writes to them, and context and userNip must be set before
	 * populateReview uses them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review);
		// A hard-coded title replaces whatever label the manifest gives this activity.
		setTitle("Review Vaksin");
		// Each findViewById looks up an id in activity_review. If an id is missing from the
		// layout, the field stays null, and populateReview throws when it writes to it.
		nipText = findViewById(R.id.nip);
		namaText = findViewById(R.id.nama);
		divisiText = findViewById(R.id.divisi);
		areaText = findViewById(R.id.area);
		nikText = findViewById(R.id.nik);
		birthdayText = findViewById(R.id.birthday);
		hpText = findViewById(R.id.hp);
		emailText = findViewById(R.id.email);
		alamatText = findViewById(R.id.alamat);
		nearbyOfficeText = findViewById(R.id.nearbyoffice);
		keteranganVaksinText = findViewById(R.id.keteranganvaksin);
		alasanText = findViewById(R.id.alasan);
		alasanLainText = findViewById(R.id.alasanlain);
		statusText = findViewById(R.id.status);
		alasanRow = findViewById(R.id.tralasan);
		alasanLainRow = findViewById(R.id.tralasanlain);
		childrenTable = findViewById(R.id.tlchildren);
		spouseTable = findViewById(R.id.tlspouse);
		// AppController is reached as a singleton rather than through the activity's own
		// application object. Its application context is stored for the stores to use.
		appController = AppController.getInstance();
		context = appController.getApplicationContext();
		// The user id is read once, here. It is not refreshed if it changes while this screen is
		// open.
		userNip = appController.getUserId(this);
		// The review is built once, during creation. Because populateReview only appends rows, a
		// recreated activity starts from fresh layout tables rather than adding to old ones.
		populateReview();
	}
	
	/**
	 * Handles the action-bar home item the same way as the back button. Any other item goes to the
	 * default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// android.R.id.home is the platform id of the action-bar home (up) button, not an id from
		// this app's resources.
		if (id == android.R.id.home) {
			System.gc();
			this.finish();
			// Returning true marks the home press as handled, so the superclass does not process
			// it a second time.
			return true;
		}
		// Items other than home are passed to AppCompatActivity, which returns false if nothing
		// handles them.
		return super.onOptionsItemSelected(item);
	}
}
