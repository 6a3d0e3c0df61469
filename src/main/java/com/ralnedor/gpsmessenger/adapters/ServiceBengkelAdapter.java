/*
 * Backs a list view of workshop service items. Each row shows the workshop, service type and PIC
 * of a ServiceItem, plus a button whose label depends on the item's status. Pressing the button
 * copies the item's fields into an Intent under the EXTRA_ keys and starts
 * ViewDetailServiceBengkel for a result, using the activity passed to the constructor. Rows are
 * recycled through a ServiceViewHolder stored as the row view's tag.
 */
package com.ralnedor.gpsmessenger.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.R;
import com.ralnedor.gpsmessenger.ViewDetailServiceBengkel;
import com.ralnedor.gpsmessenger.model.ServiceItem;

import java.util.List;

public class ServiceBengkelAdapter extends BaseAdapter implements View.OnClickListener{
    /**
     * Static, so one value is shared by every instance and replaced with the application context
     * on each constructor call; Intents are built from it, while the stored activity starts them.
     */
    public static Context context;
    private final Activity activity;
    /*********** Declare Used Variables ***********/
    private List items;
    /**
     * Static and reassigned by each constructor, so every instance uses the inflater from the most
     * recently passed activity.
     */
    private static LayoutInflater inflater=null;
    /**
     * Holds the item last bound in getView; the click handlers read the list by position instead,
     * so they do not depend on this field.
     */
    ServiceItem selectedItem = null;
    private AppController appController;
    /**
     * Keys under which the button handler stores each item field; the receiving activity must read
     * extras with these same strings.
     */
    public static String EXTRA_ID = "com.ralnedor.servicekenddetail.id";
    public static String EXTRA_BENGKEL = "com.ralnedor.servicekenddetail.bengkel";
    public static String EXTRA_JENIS = "com.ralnedor.servicekenddetail.jenis";
    public static String EXTRA_KETERANGAN = "com.ralnedor.servicekenddetail.keterangan";
    public static String EXTRA_START = "com.ralnedor.servicekenddetail.start";
    public static String EXTRA_FINISH = "com.ralnedor.servicekenddetail.finish";
    public static String EXTRA_STATUS = "com.ralnedor.servicekenddetail.status";

 
       /*************  Constructor *****************/
    public ServiceBengkelAdapter(Activity activity, List data, Resources resLocal) {    
        /********** Take passed values **********/
        this.activity = activity;
        // The list is kept by reference, not copied, so later changes to it show after
        // notifyDataSetChanged; its elements must be ServiceItem because getView casts them.
        items       = data;
 
        /***********  Layout inflator to call external xml layout () **********************/
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);       
        
        // The context used to build Intents comes from the AppController singleton, not from the
        // passed activity.
        appController = AppController.getInstance();
        context = appController.getApplicationContext();
  
    }
 
    /******** Size of the passed list ************/
    @Override
    public int getCount() {
        // Row count is the list size; an empty list gives zero rows.
        return items.size();
    }
 
    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the ServiceItem, so a caller that wants the item must
        // index the list.
        return position;
    }
 
    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id refers to whatever item sits at that index after the list
        // changes.
        return position;
    }
 
    /********* Create a holder Class to contain inflater xml components *********/
    public static class ServiceViewHolder {
       public TextView workshopView; // bengkel
       public TextView typeView; // jenis
       public TextView picView; // pic
       public TextView detailView; // detail
       public Button actionButton;
    }
 
    /******** Depends upon data size called for each row , Create each ListView row *********/
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row that ListView offers; a new row is inflated only when
        // convertView is null.
        View vi = convertView;
        
        ServiceViewHolder holder;
         
        // On first use of a row, the child views are looked up once and cached in a holder, so
        // later binds skip findViewById.
        if(convertView==null){
            /****** Inflate the row layout for each row *******/
            vi = inflater.inflate(R.layout.view_list_bengkel, null);
             
            /****** View Holder Object to contain the row layout elements ******/
 
            holder = new ServiceViewHolder();
            holder.workshopView = vi.findViewById(R.id.bengkel_textView);
            holder.typeView = vi.findViewById(R.id.jenis_textView);
            holder.picView = vi.findViewById(R.id.pic_textView);
            holder.actionButton = vi.findViewById(R.id.action_Button);

  
            /************  Store the holder in the row view ************/
            vi.setTag( holder );
        }
        else 
            holder=(ServiceViewHolder)vi.getTag();

        if(items.size()<=0) {
            holder.workshopView.setText("");
            holder.typeView.setText("");
            holder.picView.setText("");
            holder.detailView.setText("");

        } else {
            /***** Get each Model object from Arraylist ********/
            selectedItem = null;
            // A list element of any other type throws ClassCastException here.
            selectedItem = (ServiceItem) items.get( position );  
  
            /************  Set Model values in Holder elements ***********/
            
 
            holder.workshopView.setText( selectedItem.getWorkshop() );
            holder.typeView.setText( selectedItem.getServiceType() );
            holder.picView.setText( selectedItem.getPic() );
            // Status "1" labels the button View and any other status labels it Finish, so status
            // "0" gives Finish; a null status throws NullPointerException here.
            if(selectedItem.getStatus().equals("1")) {
                holder.actionButton.setText("View");
            } else {
                holder.actionButton.setText("Finish");
            }

            // The label is captured at bind time and each bind sets a fresh listener, so a
            // recycled row's button always acts on its current label and position.
            final String actionText = holder.actionButton.getText().toString();
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(actionText.equals("Finish")) {
                // The item is re-read at click time from the captured position, so if the list
                // changed since binding, the Intent carries whatever now sits at that index.
                ServiceItem clickedServiceItem = (ServiceItem) items.get( position ); 


                Intent intent = new Intent(context, ViewDetailServiceBengkel.class);
                intent.putExtra(EXTRA_ID, clickedServiceItem.getId());
                intent.putExtra(EXTRA_BENGKEL, clickedServiceItem.getWorkshop());
                intent.putExtra(EXTRA_JENIS, clickedServiceItem.getServiceType());
                intent.putExtra(EXTRA_KETERANGAN, clickedServiceItem.getDescription());
                intent.putExtra(EXTRA_START, clickedServiceItem.getStartTime());
                intent.putExtra(EXTRA_FINISH, clickedServiceItem.getFinishTime());
                intent.putExtra(EXTRA_STATUS, clickedServiceItem.getStatus());
                
  
                // Request code 10 lets the starting activity recognise this result in
                // onActivityResult.
                activity.startActivityForResult(intent, 10);
            } else {
                // This branch fills the same extras and uses the same request code, so here the
                // two labels differ only in their text.
                ServiceItem clickedServiceItem = (ServiceItem) items.get( position ); 


                Intent intent = new Intent(context, ViewDetailServiceBengkel.class);
                intent.putExtra(EXTRA_ID, clickedServiceItem.getId());
                intent.putExtra(EXTRA_BENGKEL, clickedServiceItem.getWorkshop());
                intent.putExtra(EXTRA_JENIS, clickedServiceItem.getServiceType());
                intent.putExtra(EXTRA_KETERANGAN, clickedServiceItem.getDescription());
                intent.putExtra(EXTRA_START, clickedServiceItem.getStartTime());
                intent.putExtra(EXTRA_FINISH, clickedServiceItem.getFinishTime());
                intent.putExtra(EXTRA_STATUS, clickedServiceItem.getStatus());
        
                activity.startActivityForResult(intent, 10);
            }
  
            }
        });

                       
        }
        return vi;
    }
       
     
    @Override
    public void onClick(View v) {
        // Only logs; the row buttons get their own listeners in getView and do not call this
        // method.
        Log.d("CheckList2CustomAdapter", "=====Row button clicked=====");


    }
  
  
}
