/*
 * Lists sent messages, titling each row with the description of its message type and drawing a
 * round letter avatar from that title. getView looks up the type through MessageTypeDao by the
 * item's type id, then shows the message text and a formatted sent time, and sets text widths by
 * orientation. An empty list is reported as one row, which shows "No Data" and today's date.
 * Selected positions are tracked in a SparseBooleanArray that setSelected, toggleSelection and
 * clearSelections change, each triggering a redraw.
 */
package com.ralnedor.gpsmessenger.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.R;
import com.ralnedor.gpsmessenger.SendItemsFragment;
import com.ralnedor.gpsmessenger.database.AuthDao;
import com.ralnedor.gpsmessenger.database.MessageTypeDao;
import com.ralnedor.gpsmessenger.database.SendItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SendItemsAdapter extends BaseAdapter implements View.OnClickListener {

    private List items;
    private Fragment fragment;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy");
    public Resources resources;
    private static LayoutInflater inflater;
    View currentView;
    SendItem currentItem = null;
    /**
     * Holds true only for selected positions, and deselected ones are removed rather than stored
     * as false.
     */
    private SparseBooleanArray selections;
    List<SendItemsHolder> holders = new ArrayList<>();

    /**
     * Takes the concrete SendItemsFragment but stores it as a plain Fragment. Its activity must be
     * available, because the inflater comes from it.
     */
    public SendItemsAdapter(SendItemsFragment fragment, List items, Resources resLocal) {
        this.fragment = fragment;
        this.items = items;
        resources = resLocal;
        inflater = (LayoutInflater) fragment.getActivity().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selections = new SparseBooleanArray();
    }

    public SparseBooleanArray getSelections() {
        return selections;
    }

    /**
     * Replaces the array, so a reference taken earlier from getSelections keeps its old entries.
     */
    public void clearSelections() {
        selections = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void setSelected(int position, boolean selected) {
        if (selected){
            selections.put(position, selected);
        }
        else{
            selections.delete(position);
        }
        notifyDataSetChanged();
    }

    /**
     * A missing key reads as false, so toggling position 2 twice first stores true for 2 and then
     * deletes key 2.
     */
    public void toggleSelection(int position) {
        setSelected(position, !selections.get(position));
    }

    @Override
    public int getCount() {
        // An empty list still shows one "No Data" row
        if(items.size() <= 0)  {
            return 1;
        } else{
            return items.size();
        }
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
        currentView = convertView;
        final SendItemsHolder holder;
        if (currentView == null){
            currentView = inflater.inflate(R.layout.view_senditems, null);
            holder = new SendItemsHolder();
            holder.titleText = currentView.findViewById(R.id.title_TextView);
            holder.messageText = currentView.findViewById(R.id.message_TextView);
            holder.timeText = currentView.findViewById(R.id.time_TextView);
            holder.image = currentView.findViewById(R.id.image);

            currentView.setTag(holder);
        } else{
            holder = (SendItemsHolder) currentView.getTag();
        }

        if(items.size() <= 0){
            // The placeholder row leaves the avatar image as the recycled row had it.
            holder.titleText.setText("No Data");
            holder.messageText.setText("No Data");
            Date now = new Date();
            holder.timeText.setText(dateFormat.format(now));

        } else{
            holders.add(holder);
            currentItem = (SendItem) items.get(position);
            Log.d("SendItemsCustomAdapter", "tempValues.getSent() = "+currentItem.getSent());

            AuthDao authdao = new AuthDao(parent.getContext());
            authdao.open();
            authdao.getAuth();
            authdao.close();

            MessageTypeDao msgtypedao = new MessageTypeDao(parent.getContext());
            msgtypedao.open();
            // getMessageTypeById must return a type for each item's id. Its description must be
            // non-empty, because its first character becomes the avatar letter.
            String msgTypeName = msgtypedao.getMessageTypeById(currentItem.getMsgTypeId()).getDescription();

            holder.titleText.setText(msgTypeName);
            holder.messageText.setText(currentItem.getMessage());
            // The raw sent value goes through AppController.formatTimeStamp, while the log line
            // above prints it unformatted.
            holder.timeText.setText(AppController
                    .formatTimeStamp(currentItem.getSent()));

            // Widths are set in ems by orientation: 10 and 15 in portrait, 25 and 29 otherwise.
            if(this.resources.getConfiguration().orientation ==
                    Configuration.ORIENTATION_PORTRAIT){
                holder.titleText.setEms(10);
                holder.messageText.setEms(15);
            } else{
                holder.titleText.setEms(25);
                holder.messageText.setEms(29);
            }
            String firstLetter = String.valueOf(msgTypeName.charAt(0));
            // getItem returns the position, so the avatar colour depends on the row position, not
            // on the message type.
            int color = ColorGenerator.MATERIAL.getColor(getItem(position));
            TextDrawable drawable = TextDrawable.builder().buildRound(firstLetter, color);
            holder.image.setImageDrawable(drawable);
        }
        return currentView;
    }

    @Override
    public void onClick(View v) {
        // Only writes a fixed debug line and ignores the clicked view.
        Log.d("SendItemsCustomAdapter","=====Row button clicked=====");
    }

    /**
     * Caches the title, message, time and avatar views of one inflated row.
     */
    public static class SendItemsHolder {
        public TextView titleText;
        public TextView messageText;
        public TextView timeText;
        public ImageView image;
    }
}
