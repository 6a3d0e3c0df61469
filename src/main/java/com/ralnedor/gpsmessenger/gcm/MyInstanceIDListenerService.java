package com.ralnedor.gpsmessenger.gcm;

import com.google.firebase.iid.r;

/**
 * Adds no members; it only uses the inherited behaviour.
 */
public class MyInstanceIDListenerService extends r {
}
