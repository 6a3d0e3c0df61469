/*
 * Shows two buttons that each open PreventiveMainActivity with a different maintenance-type code.
 * PreventiveMainActivity reads that code as its jenis and sends it as the "kategori" request
 * parameter.
 */
package com.ralnedor.gpsmessenger.location;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.R;

public class PreventiveActivity extends AppCompatActivity{
	LinearLayout parentLayout;

	private Context context;
	private AppController appController;

	private Button teknisiButton;
	private Button obButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The locale is set before setContentView, so the layout inflates with Indonesian
		// resources.
		AppController.setIndonesianLocale(this);

		setContentView(R.layout.activity_preventive);
		setTitle("List Preventive");

		teknisiButton = findViewById(R.id.btn_preventive_teknisi);
		obButton = findViewById(R.id.btn_preventive_ob);
		parentLayout = findViewById(R.id.linear_parent_preventive);

        appController = AppController.getInstance();
        context = appController.getApplicationContext();

		teknisiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The extra key must match the one PreventiveMainActivity.onCreate reads. If it
				// does not, jenis arrives as null there.
				Intent intent = new Intent(AppController.appContext,PreventiveMainActivity.class);
				intent.putExtra("com.ralnedor.generalaffairfragment.jenisMaintenance", "10");
				startActivity(intent);
			}
		});

		obButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This is the same route as the teknisi button, differing only in the code "8".
				Intent intent = new Intent(AppController.appContext,PreventiveMainActivity.class);
				intent.putExtra("com.ralnedor.generalaffairfragment.jenisMaintenance", "8");
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume(){
		super.onResume();
	}
}
