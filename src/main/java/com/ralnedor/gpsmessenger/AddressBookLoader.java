/*
 * Fetches the address book from the "gpsmsg-address-book" endpoint through the given ApiRequester
 * and mirrors it into the local contact store through AddressBookDao. The constructor issues the
 * request, so creating an instance starts the load, and run() issues it again. The response
 * arrives in an asynchronous callback that parses the JSON and collects entries into the shared
 * contacts list. It then inserts each contact, or renames one already stored, keyed by its nip,
 * and also writes the current user's own id and name into the same store.
 */
package com.ralnedor.gpsmessenger;

import android.content.Context;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.ApiRequester.ResponseCallback;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.database.AddressBookDao;
import com.ralnedor.gpsmessenger.database.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Contact, so the nip assigned in the constructor is the inherited field; implementing
 * Runnable lets an instance be handed to a thread or executor.
 */
public class AddressBookLoader extends Contact implements Runnable  {

    /**
     * Filled by every response and not cleared between loads, so entries from an earlier response
     * stay in the list and are written again on the next load.
     */
    private List<Contact>  contacts    = new ArrayList<Contact>();
    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

    private AppController controller;
    private Context context;
    private ApiRequester api;

    public AddressBookLoader(String nip, ApiRequester requester)
    {
        this.nip = nip;
        // Reads the static application context, which AppController must already have set; the
        // callback later passes it to AddressBookDao.
        this.context = AppController.appContext;
        this.controller = AppController.getInstance();
        this.api = requester;
        loadContacts(requester,nip);
    }

    private void loadContacts(final ApiRequester api, String nip)
    {
        Map<String, String> params = new HashMap<>();

        // The params map is passed empty, and onResult runs later, after the constructor has
        // returned.
        api.request(true, "gpsmsg-address-book", params, new ResponseCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObj = new JSONObject(result);

                    int code = jsonObj.getInt("code");
                    // Only a code of 0 is treated as success; any other code leaves the local
                    // store untouched.
                    if ( code == 0 )
                    {
                        JSONArray data = jsonObj.getJSONArray("data");
                        JSONObject c = new JSONObject();
                        // An empty data array skips both the contact sync and the current-user
                        // entry below.
                        if ( data.length() > 0 )
                        {
                            for (int i = 0; i < data.length(); i++) {
                                c = data.getJSONObject(i);

                                contacts.add(new Contact(c.getString("nip"), c.getString("name")));
                            }

                            AddressBookDao contactDao = new AddressBookDao(context);
                            if ( contacts.size() > 0 )
                            {
                                // Opened only when there is something to write, and closed after
                                // the loop.
                                contactDao.open();

                                for ( Contact contact : contacts )
                                {
                                    // Keyed by nip: a new nip is inserted, while a known one only
                                    // has its name overwritten, and contacts missing from the
                                    // response are not removed. For example, a response with A and
                                    // B, where only A is stored, renames A and inserts B.
                                    if (contactDao.getContact(contact.getNip()) == null) {
                                        contactDao.insertContact(contact.getNip(), contact.getName());
                                    }else{
                                        contactDao.updateName(contact.getNip(), contact.getName());
                                    }
                                }

                                contactDao.close();
                            }

                            //IMPORTANT: Include the current user in the address book
                            if (contactDao.getContact(controller.getUserId(context)) == null) {
                                contactDao.insertContact(controller.getUserId(context), controller.getUserName(context));
                            }else{
                                contactDao.updateName(controller.getUserId(context), controller.getUserName(context));
                            }
                        }
                    }
                }catch (JSONException e)
                {
                    // A missing "code", "data", "nip" or "name" key ends the callback here; rows
                    // parsed before the failure stay in the contacts list, but nothing from that
                    // response is written to the store.
                    api.handleJsonError(e);
                }
            }
        });
    }

    @Override
    public void run() {
        controller = AppController.getInstance();

        // Adds the nip to params, which loadContacts does not read; the load that follows uses the
        // requester captured by the constructor.
        params.add(new BasicNameValuePair("vNIP", nip));

        loadContacts(this.api, nip);

    }
}
