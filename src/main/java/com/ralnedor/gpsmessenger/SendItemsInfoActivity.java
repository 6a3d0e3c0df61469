/*
 * A swipeable detail view of the current user's sent messages, opened at a position passed in the
 * intent. onCreate stores the user id in the static nip and builds SentItemsPagerAdapter, whose
 * constructor loads that user's items into the static sentItems list. Each page is a
 * SentItemFragment that keeps only its position in its arguments and reads its record from
 * sentItems when its view is created. So nip must be set before the adapter is built, and the list
 * order must stay the same while pages exist, because positions index directly into it. The map
 * button on each page opens the item's coordinates through a geo URI.
 */
package com.ralnedor.gpsmessenger;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.database.AddressBookDao;
import com.ralnedor.gpsmessenger.database.Contact;
import com.ralnedor.gpsmessenger.database.MessageTypeDao;
import com.ralnedor.gpsmessenger.database.Recipient;
import com.ralnedor.gpsmessenger.database.RecipientDao;
import com.ralnedor.gpsmessenger.database.SendItem;
import com.ralnedor.gpsmessenger.database.SendItemDao;

import java.util.List;

public class SendItemsInfoActivity extends AppCompatActivity {
    /**
     * Public and static, set in onCreate to the application context.
     */
    public static Context appContext;
    /**
     * Static so the static adapter can read it; onCreate sets it before the adapter is
     * constructed.
     */
    private static String nip = "";
    private AppController appController;
    private static SendItemDao sentItemsDb;
    /**
     * Shared by the adapter and every fragment; replaced each time an adapter is constructed.
     */
    private static List<SendItem> sentItems;
    SentItemsPagerAdapter pagerAdapter;
    ViewPager viewPager;
    /**
     * Page to open first; 0 when the intent carries no position extra.
     */
    private static int startPosition;
    public static String REVERSED_HEX_DIGITS = "fedcba9876543210";

    @Override
    public void onBackPressed() {
        // Garbage collection is requested and finish is called after the default back handling has
        // run.
        super.onBackPressed();
        System.gc();
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_viewpager);
        appController = AppController.getInstance();
        appContext = appController.getApplicationContext();
        nip = appController.getUserId(appContext);

        // Get the Intent that started this activity and extract the starting position
        Intent intent = getIntent();
        // A missing extra gives 0, the first page.
        startPosition = intent.getIntExtra(SendItemsFragment.positionExtra, 0);
        Log.d("SendItemsInfoActivity", "[SEND_ITEMS_FRAGMENT_EXTRA_POST] mStartingPosition = " + startPosition);

        // ViewPager and its adapter use support library
        // fragments, so use getSupportFragmentManager.
        pagerAdapter = new SentItemsPagerAdapter(getSupportFragmentManager(), getApplicationContext());
        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        // Passing true animates the scroll to the start page rather than jumping to it.
        viewPager.setCurrentItem(startPosition, true);

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if(item.getItemId() == android.R.id.home ) {
            System.gc();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * The constructor loads the list once. getCount is its size, getItem makes a fresh fragment
     * that holds only the position, and getPageTitle is the item's sent text.
     */
    public static class SentItemsPagerAdapter extends FragmentPagerAdapter {

        public SentItemsPagerAdapter(FragmentManager fm, Context context) {
            super(fm);

            sentItemsDb = new SendItemDao(context);
            sentItemsDb.open();
            // Reads the static nip, so onCreate must assign it before this constructor runs. The
            // DAO is opened, queried and closed in that order.
            sentItems = sentItemsDb.getByRecipient(nip);
            sentItemsDb.close();

            Log.d("SendItemsInfoActivity", "CollectionPagerAdapter(.. being called");
        }

        @Override
        public Fragment getItem(int position) {
            // The fragment receives only the index; its content is looked up in sentItems when its
            // view is created.
            Fragment fragment = new SentItemFragment();
            Bundle args = new Bundle();
            args.putInt("SelectedItemPosition", position);
            fragment.setArguments(args);
            Log.d("SendItemsInfoActivity", "getItem("+position+") fired.");
            return fragment;
        }

        @Override
        public int getCount() {
            return sentItems.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return sentItems.get(position).getSent();
        }
    }

    public static class SentItemFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(
                    R.layout.activity_senditems_detail_info, container, false);
            Bundle args = getArguments();
            TextView sentTextView = rootView.findViewById(R.id.sent_TextView);
            TextView typeTextView = rootView.findViewById(R.id.msg_type_TextView);
            TextView recipientsTextView = rootView.findViewById(R.id.recipients_TextView);
            TextView addressTextView = rootView.findViewById(R.id.address_TextView);
            TextView messageTextView = rootView.findViewById(R.id.message_TextView);
            TextView daysTextView1 = rootView.findViewById(R.id.days_TextView1);
            TextView daysTextView2 = rootView.findViewById(R.id.days_TextView2);
            ImageButton mapButton = rootView.findViewById(R.id.theMap_ImageButton);

            Drawable icon = getActivity().getApplicationInfo().loadIcon(getActivity().getPackageManager());
            mapButton.setImageDrawable(icon);

            // The stored position indexes straight into sentItems, so it is valid only while that
            // list is unchanged.
            long msgTypeId = sentItems.get(args.getInt("SelectedItemPosition")).getMsgTypeId();
            long mId = sentItems.get(args.getInt("SelectedItemPosition")).getId();
            String recipients = "";
            String days = "0";

            // Type 0 lists each recipient by name from the local address book. Types 2 and 4 show
            // the day-off count and the fixed HR recipient, and every other type shows only the HR
            // recipient.
            if(msgTypeId == 0L)
            {
                /* Get recipient details from database for TEAM ALERT message type */
                int i = 0;
                AddressBookDao contactsDb = new AddressBookDao(getActivity().getApplicationContext());
                contactsDb.open();
                RecipientDao recipientsDb = new RecipientDao(getActivity().getApplicationContext());
                recipientsDb.open();
                for(Recipient recipient : recipientsDb.getRecipients(mId))
                {
                    Contact c;
                    // The first name gets no prefix and later ones start on a new line; for
                    // example, two recipients A and B give " - A\n - B".
                    String separator = (i == 0) ? "" : "\n";
                    // This label, which contains the recipient's nip, is kept when no local
                    // contact matches that nip.
                    String label = "<This is a bug! " + recipient.getNip() + " Not found in local address book.>";
                    c = contactsDb.getContact(recipient.getNip());
                    if(c != null) label = AppController.capitalizeWords(c.getName());
                    recipients += separator + " - " + label;
                    i++;
                }
            }
            else if(msgTypeId == 2L || msgTypeId == 4L)
            {
                daysTextView1.setVisibility(View.VISIBLE);
                daysTextView2.setVisibility(View.VISIBLE);
                // For other types, days stays "0" and the day views keep their layout visibility.
                days = Long.toString(sentItems.get(args.getInt("SelectedItemPosition")).getNumberOfDayOff());
                recipients += "- HR Department";
            }
            else
            {
                recipients += "- HR Department";
            }

            MessageTypeDao messageTypeDb = new MessageTypeDao(getActivity().getApplicationContext());
            messageTypeDb.open();

            // The type's display name is looked up in MessageTypeDao by the item's type id.
            typeTextView.setText(messageTypeDb.getMessageTypeById(sentItems.get(args.getInt("SelectedItemPosition")).getMsgTypeId()).getDescription());
            sentTextView.setText(sentItems.get(args.getInt("SelectedItemPosition")).getSent());
            recipientsTextView.setText(recipients);
            // Format is address followed by the coordinates in parentheses, e.g. "Depot (1.5,
            // 2.25)".
            addressTextView.setText(sentItems.get(args.getInt("SelectedItemPosition")).getAddress() + " (" + sentItems.get(args.getInt("SelectedItemPosition")).getLatitude() + ", " + sentItems.get(args.getInt("SelectedItemPosition")).getLongitude() + ")");
            messageTextView.setText(sentItems.get(args.getInt("SelectedItemPosition")).getMessage());
            daysTextView2.setText(days);

            // The listener captures this page's position, so each button opens its own item.
            mapButton.setOnClickListener(new MapClickListener(args.getInt("SelectedItemPosition")));

            return rootView;
        }

        /**
         * Opens the item at the captured position in a map app, with a labelled marker.
         */
        private class MapClickListener implements View.OnClickListener{
            int position;
            public MapClickListener(int position){
                this.position = position;
            }
            @Override
            public void onClick(View view) {
                double latitude = sentItems.get(position).getLatitude();
                double longitude = sentItems.get(position).getLongitude();
                String address = sentItems.get(position).getAddress();
                String markerAddress = latitude+","+longitude;
                String locationString = "geo:" + markerAddress;

                // For latitude 1.5, longitude 2.25 and address Depot, this gives
                // geo:1.5,2.25?q=1.5%2C2.25(Depot)&z=16: the q value marks the point with the
                // address as its label, and z sets the zoom level.
                Uri geoLocation = Uri.parse(locationString + "?q=" + Uri.encode(markerAddress+"("+address+")") + "&z=16");

                Intent intent = new Intent(Intent.ACTION_VIEW, geoLocation);
                startActivity(intent);
            }
        }
    }
}
