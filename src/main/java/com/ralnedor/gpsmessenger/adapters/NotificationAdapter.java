/*
 * Lists ERP notifications, and each row shows the sender name with its nip, the subject, the
 * creation date and the module, styled by read state. Views are inflated once per row and cached
 * in a NotificationHolder tag. getCount is the plain list size, so an empty list shows no rows.
 * Selection changes go through setSelected, toggleSelection and clearSelections, each followed by
 * notifyDataSetChanged.
 */
package com.ralnedor.gpsmessenger.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.R;
import com.ralnedor.gpsmessenger.database.ErpNotification;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotificationAdapter extends BaseAdapter {

    private List<ErpNotification> items;
    private static LayoutInflater inflater;
    /**
     * Holds true only for selected positions, because deselection deletes the key.
     */
    private SparseBooleanArray selections;
    ErpNotification currentItem = null;

    /**
     * resLocal is not kept. The fragment must be attached to an activity here, since the inflater
     * comes from it.
     */
    public NotificationAdapter(Fragment fragment, List<ErpNotification> items, Resources resLocal) {
        this.items = items;

        inflater = (LayoutInflater) fragment.getActivity().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selections = new SparseBooleanArray();
    }

    public SparseBooleanArray getSelections() {
        return selections;
    }

    /**
     * A new array replaces the old one, so earlier references from getSelections are not cleared.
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
     * A missing key reads as false, so the first toggle selects a position and the second removes
     * its key.
     */
    public void toggleSelection(int position) {
        setSelected(position, !selections.get(position));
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
        final NotificationHolder holder;
        if (localView == null){
            localView = inflater.inflate(R.layout.item_erp_notification, null);
            holder = new NotificationHolder();
            holder.subjectText = localView.findViewById(R.id.txt_notif_subject);
            holder.dateText = localView.findViewById(R.id.txt_notif_date);
            holder.senderText = localView.findViewById(R.id.txt_notif_sender);
            holder.moduleText = localView.findViewById(R.id.txt_notif_module);
            localView.setTag(holder);
        } else{
            holder = (NotificationHolder) localView.getTag();
        }

        // Only reachable if the list emptied without a refresh. It fills sender, subject and date
        // with placeholder text and today's date. The module keeps whatever the recycled row held.
        if(items.size() <= 0){
            SimpleDateFormat sdfDate = new SimpleDateFormat("EEE, dd MMM yyyy");
            holder.senderText.setText("No Data");
            holder.subjectText.setText("No Data");
            Date now = new Date();

            holder.dateText.setText(sdfDate.format(now));
        } else{
            currentItem = null;
            currentItem = items.get(position);
            // The sender shows as the name passed through capitalizeWords followed by the
            // upper-cased nip in parentheses; nip "ab12" becomes " (AB12)". getSenderNip must not
            // be null.
            String senderName = AppController.capitalizeWords(currentItem.getSenderName());
            String senderNip = currentItem.getSenderNip().toUpperCase();
            holder.senderText.setText(senderName + " ("+senderNip+")");
            holder.subjectText.setText(AppController.capitalizeWords(currentItem.getSubject()));
            holder.dateText.setText(currentItem.getCreatedDate());
            // The module is upper-cased before capitalizeWords is applied to it.
            holder.moduleText.setText(AppController.capitalizeWords(currentItem.getModule().toUpperCase()));
            // Read is an int flag, and only 0 counts as unread: date and subject take the unread
            // style in bold and the sender turns italic. The read branch resets both styles and
            // all three typefaces because rows are recycled, and the module text is never styled.
            if(currentItem.getRead()==0){
                holder.dateText.setTextAppearance(localView.getContext(), R.style.unreadTimeTextViewColor);
                holder.subjectText.setTextAppearance(localView.getContext(), R.style.unreadTimeTextViewColor);
                holder.dateText.setTypeface(null, Typeface.BOLD);
                holder.subjectText.setTypeface(null, Typeface.BOLD);
                holder.senderText.setTypeface(null, Typeface.ITALIC);
            } else{
                holder.dateText.setTextAppearance(localView.getContext(), R.style.readTextViewColor);
                holder.subjectText.setTextAppearance(localView.getContext(), R.style.readTextViewColor);
                holder.dateText.setTypeface(null, Typeface.NORMAL);
                holder.senderText.setTypeface(null, Typeface.NORMAL);
                holder.subjectText.setTypeface(null, Typeface.NORMAL);
            }
        }
        return localView;
    }

    public static class NotificationHolder {
        public TextView senderText;
        public TextView dateText;
        public TextView subjectText;
        public TextView moduleText;
    }
}
