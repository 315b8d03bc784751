// Stand-in for Amazon Device Messaging's client, which no registry serves and whose service can't
// be had here: startRegister() completes on the main thread after it returns, with a new id that
// is kept, so a later ADM instance sees it too.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class ADM {
    private final SharedPreferences prefs;

    public ADM(Context context) {
        prefs = context.getSharedPreferences("com.amazon.device.messaging", Context.MODE_PRIVATE);
    }

    /** null until registration completes. */
    public String getRegistrationId() {
        return prefs.getString("registrationId", null);
    }

    public void startRegister() {
        // Amazon's client registers through its service and tells the app's message handler; here,
        // with neither, a random id is stored on the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                prefs.edit().putString("registrationId", "amzn1.adm-registration." + UUID.randomUUID()).commit();
            }
        });
    }
}
