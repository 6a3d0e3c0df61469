/*
 * Lists the message types stored for the current locale and opens LocationActivity for the one the
 * user taps. onCreateView reads the types through MessageTypeDao and hands that list to an
 * AttendanceAdapter. When the table is empty, it starts a TableSyncTask whose requester refills
 * the same list after the sync reply. onResume attaches the click listener, which reads the table
 * again and passes the chosen row's id, model and description as intent extras.
 */
package com.ralnedor.gpsmessenger.location;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.R;
import com.ralnedor.gpsmessenger.TableSyncTask;
import com.ralnedor.gpsmessenger.adapters.AttendanceAdapter;
import com.ralnedor.gpsmessenger.database.MessageType;
import com.ralnedor.gpsmessenger.database.MessageTypeDao;

import java.util.List;
import java.util.Map;

public class AttendanceFragment extends Fragment {

    /**
     * Builds a fragment with no arguments; nothing is read from a bundle, so all data comes from
     * the table in onCreateView.
     */
    public static Fragment newInstance() {
        return new AttendanceFragment();
    }

    /**
     * Kept as a field because the sync callback and the click listener in onResume both reach it
     * after onCreateView returns.
     */
    private RecyclerView.Adapter adapter;
    private LinearLayout parentLayout;
    private AppController appController;
    private Context context;
    private ApiRequester requestHelper;
    public static String sessionKey = "YOUR_SESSION_KEY";
    public static String buildFlavor = "dev2";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_attendance, container, false);
        parentLayout = v.findViewById(R.id.linear_parent_attendance);
        appController = AppController.getInstance();
        context = appController.getApplicationContext();

        requestHelper = new ApiRequester(context, this.getActivity(), parentLayout);
        MessageTypeDao dao = new MessageTypeDao(this.getActivity().getApplicationContext());
        dao.open();
        // This list object is the one the adapter holds, so the sync callback can refill it in
        // place instead of building a new adapter.
        final List<MessageType> messageType = dao.getAllForLocale();
        dao.close();

        if (messageType.size() == 0) {
            // An empty table starts a sync; once its reply is stored, the list shown here is read
            // again from the table.
            TableSyncTask tableSyncTask = new TableSyncTask(appController.getUserId(context), "GET", new ApiRequester(context, this.getActivity(), parentLayout) {
                @Override
                public void request(boolean retryOnAlternate, String endpoint, Map<String, String> params, final ResponseCallback callback) {
                    super.request(retryOnAlternate, endpoint, params, response -> {
                        callback.onResult(response);
                        MessageTypeDao syncedDao = new MessageTypeDao(context);
                        messageType.clear();
                        messageType.addAll(syncedDao.getAllForLocale());
                        syncedDao.close();
                        adapter.notifyDataSetChanged();
                    });
                }
            });
        }

        RecyclerView recyclerView = v.findViewById(R.id.my_recycler_view);
        adapter = new AttendanceAdapter(messageType);
        RecyclerView.LayoutManager recylerViewLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(recylerViewLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        return v;
    }

    /**
     * Public no-argument constructor, which the Fragment framework needs to recreate the fragment;
     * newInstance calls it too.
     */
    public AttendanceFragment(){
    }

    @Override
    public void onResume() {
        super.onResume();

        ((AttendanceAdapter) adapter).setOnItemClickListener(new AttendanceAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position, View v) {
                MessageTypeDao dao = new MessageTypeDao(AttendanceFragment.this.getActivity().getApplicationContext());
                dao.open();
                // The list is read fresh instead of taken from the adapter, so position picks the
                // right row only while the table keeps the same order and count as when the rows
                // were drawn.
                List<MessageType> messageType = dao.getAllForLocale();
                dao.close();

                Intent intent = new Intent(AttendanceFragment.this.getActivity(), LocationActivity.class);

                long targetMsgType = messageType.get(position).getId();
                int actionType = messageType.get(position).getModel();
                String title = messageType.get(position).getDescription();

                // The model value goes under the main-activity key as the action type; the id and
                // description go under the two fragment keys.
                intent.putExtra("com.ralnedor.mainactivity", actionType);
                intent.putExtra("com.ralnedor.attendancefragment.msgType", targetMsgType);
                intent.putExtra("com.ralnedor.attendancefragment.attCrcDesc", title);
                AttendanceFragment.this.startActivity(intent);
            }
        });
    }
}
