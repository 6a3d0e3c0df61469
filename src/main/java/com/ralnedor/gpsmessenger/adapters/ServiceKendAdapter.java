package com.ralnedor.gpsmessenger.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnedor.gpsmessenger.R;

import java.util.List;

/**
 * Binds a list of ServiceKendItem rows to a ListView; each row shows registration number, time,
 * police number, team and message.
 */
public class ServiceKendAdapter extends BaseAdapter implements View.OnClickListener{ 
    /*********** Declare Used Variables ***********/
    private List items;
    /**
     * Static, so every instance shares the inflater last set by a constructor.
     */
    private static LayoutInflater inflater=null;
    /**
     * Reused by each getView call and holds the item of the row bound most recently.
     */
    com.ralnedor.gpsmessenger.model.ServiceKendItem selectedItem = null;
 
       /*************  Constructor *****************/
    public ServiceKendAdapter(Activity activity, List data, Resources resLocal) {    
        /********** Take passed values **********/
        items       = data;
 
        /***********  Layout inflator to call external xml layout () **********************/
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);       
     
    }
 
    /******** Size of the passed list ************/
    @Override
    public int getCount() {
        // The list passed to the constructor is kept as is, so later changes to it show here once
        // the view is refreshed.
        return items.size();
    }
 
    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the list element, so callers must read items by index.
        return position;
    }
 
    @Override
    public long getItemId(int position) {
        return position;
    }
 
    /********* Create a holder Class to contain inflater xml components *********/
    public static class ServiceKendHolder {
       public TextView regNumberView; // noreg
       public TextView timeView; // time
       public TextView policeNumberView; // nopolis
       public TextView teamView; // team
       public TextView messageView; // message 
    }
 
    /******** Depends upon data size called for each row , Create each ListView row *********/
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ServiceKendHolder holder;
         
        // Inflate and look up the child views only for a new row; recycled rows reuse the holder
        // stored in their tag.
        if(convertView==null){
            /****** Inflate the row layout for each row *******/
            vi = inflater.inflate(R.layout.view_service_kendaraan, null);
             
            /****** View Holder Object to contain the row layout elements ******/
 
            holder = new ServiceKendHolder();
            holder.regNumberView = vi.findViewById(R.id.noReg_TextView);
            holder.timeView = vi.findViewById(R.id.time_TextView);
            holder.policeNumberView = vi.findViewById(R.id.noPolisi_TextView); // nopolis
            holder.teamView = vi.findViewById(R.id.team_TextView); // team
            holder.messageView = vi.findViewById(R.id.message_TextView); // message
            LinearLayout row = vi.findViewById(R.id.linear_parent_view_service_kendaraan);
  
            /************  Store the holder in the row view ************/
            vi.setTag( holder );
        }
        else 
            holder=(ServiceKendHolder)vi.getTag();

        // When the list is empty, every field is set to an empty string so a recycled row keeps no
        // stale text.
        if(items.size()<=0) {
            holder.regNumberView.setText("");
            holder.timeView.setText("");
            holder.policeNumberView.setText("");
            holder.teamView.setText("");
            holder.messageView.setText("");

        } else {
            /***** Get each Model object from Arraylist ********/
            // Every element is cast to ServiceKendItem; an element of another type throws
            // ClassCastException here.
            selectedItem = (com.ralnedor.gpsmessenger.model.ServiceKendItem) items.get( position );  
  
            /************  Set Model values in Holder elements ***********/
            
 
            holder.regNumberView.setText( selectedItem.getRegNumber() );
            holder.timeView.setText( selectedItem.getTime() );
            holder.policeNumberView.setText( selectedItem.getPoliceNumber() );
            holder.teamView.setText( selectedItem.getLocation() );
            holder.messageView.setText( selectedItem.getMessage() );          
        }
        // The returned row may be the recycled convertView with its contents rebound.
        return vi;
    }
       
     
    @Override
    public void onClick(View v) {
        Log.d("InboxCustomAdapter", "=====Row button clicked=====");


    }
  
  
}
