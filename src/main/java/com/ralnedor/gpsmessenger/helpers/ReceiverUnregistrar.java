/*
 * Provides one unregister method that takes a BroadcastReceiver; its own comment states how it
 * behaves.
 */
package com.ralnedor.gpsmessenger.helpers;

import android.content.BroadcastReceiver;

public class ReceiverUnregistrar {

    // Always throws a NullPointerException.
    public void unregister(BroadcastReceiver receiver) {
        throw(null);
    }
}
