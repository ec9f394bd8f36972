// The example host's push registration (the C# app's own subclass is not here): the plug-in's
// registration base with the host's sender id, that of the Firebase app the host set up.
package com.obrito.example;

import com.google.firebase.FirebaseApp;
import com.obrito.plugin.gcm.SypiGcmRegistrationIntentService;

public class ExampleRegistrationService extends SypiGcmRegistrationIntentService {

    @Override
    protected String getSenderId() {
        return FirebaseApp.getInstance().getOptions().getGcmSenderId();
    }
}
