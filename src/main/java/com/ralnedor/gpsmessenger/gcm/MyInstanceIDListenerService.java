/*
 * Declares a Firebase instance-id listener service with no overrides, so only its inherited
 * behaviour applies.
 */
package com.ralnedor.gpsmessenger.gcm;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {
}
