/*
 * Fills a list with ServiceMenuItem rows from the item_apps layout, each showing a name, a
 * description and an icon, and offers a static helper that builds a URL string.
 */
package com.ralnedor.gpsmessenger.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnedor.gpsmessenger.AdminMenu;
import com.ralnedor.gpsmessenger.R;
import com.ralnedor.gpsmessenger.helpers.MiscellaneousInfoActivity;
import com.ralnedor.gpsmessenger.model.ServiceMenuItem;

import java.util.ArrayList;

public class AppsAdapter extends ArrayAdapter<ServiceMenuItem> {

	private static String scheme = "https://";
    private static String urlSeed = "159792c0ae10ac5bc3119122276c1fdd";
	
	private Context context;
	private TextView nameView, packageView;
	private ImageView iconView;

	public AppsAdapter(Context context, ArrayList<ServiceMenuItem> values) {
		super(context, 0, values);
		
		this.context = context;
	}
		
	/**
	 * Joins two parts: the output of AdminMenu.decrypt on the stored seed and scheme, followed by
	 * MiscellaneousInfoActivity.buildKey applied to the given code.
	 */
	public static String buildUrl(String kode)
	{
		StringBuilder url = new StringBuilder();
		
		url.append(AdminMenu.decrypt(urlSeed, scheme)).append(MiscellaneousInfoActivity.buildKey(kode));
		return url.toString();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A row is inflated only when no recycled view is offered; a reused view has all three of
		// its views rewritten below.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_apps, null);
		}

		ServiceMenuItem item = getItem(position);

		// The views are looked up again on every call, so these shared fields hold the views of
		// whichever row was bound last.
		nameView = convertView.findViewById(R.id.apps_txt_name);
		packageView = convertView.findViewById(R.id.apps_txt_package);
		iconView = convertView.findViewById(R.id.apps_img_icon);

		nameView.setText(item.getName());
		packageView.setText(item.getDescription());
		iconView.setImageDrawable(item.getIcon());

		return convertView;
	}
	
}
