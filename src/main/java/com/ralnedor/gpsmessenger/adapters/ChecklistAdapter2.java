/*
 * Binds ChecklistItem objects to rows of the view_checklist_prev layout. Each row shows the item's
 * id, item text and standard, then a status badge whose background and label come from the status
 * code, then a remark. Views are looked up once per inflated row and kept in a ChecklistHolder tag
 * for reuse. The oval drawables are loaded through the application context that AppController
 * supplies when the adapter is built.
 */
package com.ralnedor.gpsmessenger.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.R;
import com.ralnedor.gpsmessenger.model.ChecklistItem;

import java.util.List;

public class ChecklistAdapter2 extends BaseAdapter implements View.OnClickListener {

    private List items;
    /**
     * Static, so each new adapter replaces the inflater that every instance uses.
     */
    private static LayoutInflater inflater;
    ChecklistItem currentItem = null;
    private AppController appController;
    /**
     * Static, so it is set by whichever instance was constructed last and shared by all of them.
     */
    public static Context appContext;

    public ChecklistAdapter2(Activity a, List items, Resources resLocal) {
        this.items = items;
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        appController = AppController.getInstance();
        appContext = appController.getApplicationContext();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View localView = convertView;
        final ChecklistHolder holder;
        if (localView == null){
            localView = inflater.inflate(R.layout.view_checklist_prev, null);
            holder = new ChecklistHolder();
            holder.idText = localView.findViewById(R.id.id_TextView);
            holder.itemPrevText = localView.findViewById(R.id.item_prev_TextView);
            holder.standardText = localView.findViewById(R.id.standard_TextView);
            holder.statusText = localView.findViewById(R.id.status_TextView);
            holder.remarkText = localView.findViewById(R.id.keterangancheck_TextView);
            localView.setTag(holder);
        } else{
            holder = (ChecklistHolder) localView.getTag();
        }

        // Blanks all five fields when the list is empty, while the status badge keeps its previous
        // background.
        if(items.size() <= 0){
            holder.idText.setText("");
            holder.itemPrevText.setText("");
            holder.standardText.setText("");
            holder.statusText.setText("");
            holder.remarkText.setText("");
        } else{
            currentItem = null;
            currentItem = (ChecklistItem) items.get(position);
            holder.idText.setText(currentItem.getId());
            holder.itemPrevText.setText(currentItem.getItemPrev());
            holder.standardText.setText(currentItem.getStandard());
            // Status "1" shows OK on blue and "2" shows NO on green. Anything else, including an
            // empty or unknown code, shows NC on grey, and getStatus must not return null. Each
            // branch sets both background and text, so a recycled badge never mixes states.
            if(currentItem.getStatus().equals("1")){
                holder.statusText.setBackground(ContextCompat.getDrawable(appContext, R.drawable.background_oval_blue));
                holder.statusText.setText("OK");
            } else if(currentItem.getStatus().equals("2")){
                holder.statusText.setBackground(ContextCompat.getDrawable(appContext, R.drawable.background_oval_green));
                holder.statusText.setText("NO");
            } else{
                holder.statusText.setBackground(ContextCompat.getDrawable(appContext, R.drawable.background_oval_grey));
                holder.statusText.setText("NC");
            }

            // A remark stored as the text "null" is shown as empty. For example "null" gives ""
            // and "dusty" is shown as is.
            holder.remarkText.setText(currentItem.getRemark().equals("null") ? "" : currentItem.getRemark());
        }
        return localView;
    }

    /**
     * Caches the five text views of one inflated row, and is attached to it as its tag.
     */
    public static class ChecklistHolder {
        public TextView idText;
        public TextView itemPrevText;
        public TextView standardText;
        public TextView statusText;
        public TextView remarkText;
    }

    @Override
    public void onClick(View v) {
        Log.d("InboxCustomAdapter","=====Row button clicked=====");
    }
}
