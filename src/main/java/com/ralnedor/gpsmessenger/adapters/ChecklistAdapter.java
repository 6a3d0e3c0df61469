/*
 * Shows a list of CheckItem rows, each with a name and three check boxes for ok, not ok and not
 * checked. A tap on a box calls the matching method on the hosting CheckListActivity2, passing the
 * row position stored in the box's tag. The adapter itself never changes an item. When a non-empty
 * list is bound, exactly one box is checked, chosen from the item's status text.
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
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.R;
import com.ralnedor.gpsmessenger.location.CheckListActivity2;
import com.ralnedor.gpsmessenger.model.CheckItem;

import java.util.List;

public class ChecklistAdapter extends BaseAdapter implements View.OnClickListener {

    private AppController app;
    private List items;
    /**
     * Must be a CheckListActivity2, because the box listeners cast it to that type when a box is
     * tapped.
     */
    private final Activity activity;
    /**
     * Static and shared across instances; each new adapter overwrites it.
     */
    private static LayoutInflater inflater;
    CheckItem current = null;

    public ChecklistAdapter(final Activity activity, List items, Resources resLocal) {
        this.activity = activity;
        this.items = items;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        app = AppController.getInstance();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the position, not the CheckItem.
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
        final ChecklistHolder holder;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.view_checklist2_prev, null);
            holder = new ChecklistHolder();

            holder.itemView = vi.findViewById(R.id.txtitem_Prev);
            holder.okBox = vi.findViewById(R.id.Statusok_Prev);
            holder.nookBox = vi.findViewById(R.id.Statusnook_Prev);
            holder.nochkBox = vi.findViewById(R.id.Statusnochk_Prev);

            // The row position is read from the tag, since recycled rows keep these listeners
            holder.okBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((CheckListActivity2) activity).setStatusOk((Integer) v.getTag());
                }
            });

            // Reports a not-ok tap through setStatusNook, using the Integer that getView last
            // placed on this box.
            holder.nookBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((CheckListActivity2) activity).setStatusNook((Integer) v.getTag());
                }
            });

            // Reports a not-checked tap through setStatusNock, in the same way.
            holder.nochkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((CheckListActivity2) activity).setStatusNock((Integer) v.getTag());
                }
            });

            vi.setTag(holder);

        } else
            holder = (ChecklistHolder) vi.getTag();

        // With no items, the name is cleared and all three boxes are unchecked.
        if (items.size() <= 0) {
            holder.itemView.setText("");
            holder.okBox.setChecked(false);
            holder.nookBox.setChecked(false);
            holder.nochkBox.setChecked(false);

        } else {
            current = null;
            current = (CheckItem) items.get(position);

            // The tags are rewritten on every bind, so a recycled row reports its current
            // position. For example, a row first shown at position 2 and later reused for position
            // 9 passes 9.
            holder.okBox.setTag(position);
            holder.nookBox.setTag(position);
            holder.nochkBox.setTag(position);

            holder.itemView.setText(current.getItemName());

            // Status "1" checks the ok box, "2" the not-ok box, and any other text, for example
            // "3", the not-checked box. setChecked does not fire click listeners, so binding never
            // calls back into the activity.
            if (current.getStatus().equals("1")) {
                holder.okBox.setChecked(true);
                holder.nookBox.setChecked(false);
                holder.nochkBox.setChecked(false);
            } else if (current.getStatus().equals("2")) {
                holder.okBox.setChecked(false);
                holder.nookBox.setChecked(true);
                holder.nochkBox.setChecked(false);
            } else {
                holder.okBox.setChecked(false);
                holder.nookBox.setChecked(false);
                holder.nochkBox.setChecked(true);
            }

        }

        return vi;
    }

    /**
     * Keeps one row's label and its three boxes.
     */
    public static class ChecklistHolder {
        public TextView itemView;
        public CheckBox okBox;
        public CheckBox nookBox;
        public CheckBox nochkBox;
    }

    /**
     * Only logs; the three boxes use their own listeners.
     */
    @Override
    public void onClick(View v) {
        Log.d("CheckList2CustomAdapter", "=====Row button clicked=====");
    }
}
