/*
 * Shows inbox messages in a list with a letter avatar on each row, and tracks which positions are
 * selected. getView reloads each message from InboxDao by the list element's id. It then fills
 * sender, text and sent time, sets text widths by screen orientation, and styles the row as unread
 * when the delivered time is the zero timestamp. Selection state is a SparseBooleanArray keyed by
 * position, changed through setSelected, toggleSelection and clearSelections, each of which asks
 * the list to redraw.
 */
package com.ralnedor.gpsmessenger.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.R;
import com.ralnedor.gpsmessenger.database.InboxDao;
import com.ralnedor.gpsmessenger.database.InboxMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Inbox list adapter with multi-select support. Each row is re-read from the local database by
 * its id before display.
 */
public class InboxAdapter extends BaseAdapter implements View.OnClickListener {

    private List items;
    private Fragment fragment;
    /**
     * Used only to print the current date on the placeholder row, as weekday, day, month name and
     * year.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy");
    public Resources resources;
    private static LayoutInflater inflater;
    View currentView;
    InboxMessage currentMessage = null;
    /**
     * Holds true only for selected positions, because deselection removes the key instead of
     * storing false.
     */
    private SparseBooleanArray selections;
    List<InboxHolder> holders = new ArrayList<>();
    private AppController controller;
    public static Context appContext;

    public InboxAdapter(Fragment fragment, List items, Resources resLocal) {
        this.fragment = fragment;
        this.items = items;
        resources = resLocal;
        // The fragment must be attached to an activity when the adapter is built, since the
        // inflater is taken from it.
        inflater = (LayoutInflater) fragment.getActivity().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        controller = AppController.getInstance();
        appContext = controller.getApplicationContext();
        controller.getUserId(appContext);
        selections = new SparseBooleanArray();
    }

    public SparseBooleanArray getSelections() {
        return selections;
    }

    /**
     * Replaces the array, so a reference obtained earlier from getSelections keeps the old
     * entries.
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
     * Missing keys read as false, so toggling position 3 twice first stores true for 3 and then
     * deletes key 3.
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
        // Kept in a field as well as returned, and it refers to the row built by the latest call.
        currentView = convertView;
        final InboxHolder holder;
        if (currentView == null){
            currentView = inflater.inflate(R.layout.view_inbox, null);
            holder = new InboxHolder();
            holder.senderText = currentView.findViewById(R.id.sender_TextView);
            holder.messageText = currentView.findViewById(R.id.inbox_message_TextView);
            holder.timeText = currentView.findViewById(R.id.time_TextView);
            holder.avatar = currentView.findViewById(R.id.image_view);
            holder.parentLayout = currentView.findViewById(R.id.linear_parent_view_inbox);
            currentView.setTag(holder);
        } else{
            holder = (InboxHolder) currentView.getTag();
        }

        // The placeholder row is made non-clickable, and its avatar and text styles keep whatever
        // the recycled row held.
        if(items.size() <= 0){
            holder.senderText.setText("No Data");
            holder.messageText.setText("No Data");
            Date now = new Date();
            holder.timeText.setText(dateFormat.format(now));
            holder.parentLayout.setClickable(false);

        } else{
            holders.add(holder);
            currentMessage = (InboxMessage) items.get(position);
            InboxDao inboxDao = new InboxDao(parent.getContext());
            inboxDao.open();
            // The displayed message is the database copy found by its id, not the list element.
            // getInboxById must find a row, or the calls below fail.
            currentMessage = inboxDao.getInboxById(currentMessage.getId());
            Log.d("InboxCustomAdapter", "tempValues.getDelivered() = "+currentMessage.getRead());
            // The sender must be non-empty, since its first character becomes the avatar letter
            // below.
            String sender = currentMessage.getSenderName();
            holder.senderText.setText(sender);
            holder.messageText.setText(currentMessage.getMessage());

            if(currentMessage.getRead().equals("0000-00-00 00:00:00")) {
                AppController.getCurrentTimestamp();
            }
            holder.timeText.setText(currentMessage.getSent());
            // Widths are set in ems by orientation: 10 and 15 in portrait, 25 and 29 otherwise.
            if(this.resources.getConfiguration().orientation ==
                    Configuration.ORIENTATION_PORTRAIT){
                holder.senderText.setEms(10);
                holder.messageText.setEms(15);
            } else{
                holder.senderText.setEms(25);
                holder.messageText.setEms(29);
            }

            // An unread message, marked by the zero read time, gets the unread time style
            // plus a bold sender. Both branches reset the same properties because rows are
            // recycled.
            if(currentMessage.getDelivered().equals("0000-00-00 00:00:00")) {
                holder.timeText.setTextAppearance(currentView.getContext(), R.style.unreadTimeTextViewColor);
                holder.senderText.setTypeface(null, Typeface.BOLD);
                holder.timeText.setTypeface(null, Typeface.ITALIC);
            } else{
                holder.timeText.setTextAppearance(currentView.getContext(), R.style.readTextViewColor);
                holder.senderText.setTypeface(null, Typeface.NORMAL);
                holder.timeText.setTypeface(null, Typeface.NORMAL);
            }
            String firstLetter = String.valueOf(sender.charAt(0));
            // getItem returns the position, so the avatar colour follows the row position rather
            // than the sender, and the same position gets the same colour on every redraw.
            int color = ColorGenerator.MATERIAL.getColor(getItem(position));
            TextDrawable drawable = TextDrawable.builder().buildRound(firstLetter, color);
            holder.avatar.setImageDrawable(drawable);
        }
        return currentView;
    }

    @Override
    public void onClick(View v) {
        Log.d("InboxCustomAdapter","=====Row button clicked=====");
    }

    /**
     * Caches the sender, message, time, avatar and container views of one inflated row.
     */
    public static class InboxHolder {
        public TextView senderText;
        public TextView messageText;
        public TextView timeText;
        public ImageView avatar;
        public LinearLayout parentLayout;
    }

    public void onItemRemoved(int position) {
    }
}
