// Replacement for Google's GCM client library, which no registry serves, with the part of the push
// server that answers a registration played here: register() hands the app's GCMIntentService a
// registration carrying a new id, as the server would through the device.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    private GCMRegistrar() {
    }

    /** GCM needs Android 2.2 (API 8) or later. */
    public static void checkDevice(Context context) {
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
        }
    }

    /** The app must declare the signature permission that keeps its messages its own. */
    public static void checkManifest(Context context) {
        // Only the permission is checked here; the GCM library also requires a broadcast receiver
        // that is guarded by the SEND permission.
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            context.getPackageManager().getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
    }

    /** The stored registration id, or "" while the app is not registered. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(EXTRA_REGISTRATION_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        if (senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        // The sender ids are only checked for emptiness; the GCM library sends them to the Google
        // services framework and waits for the server's answer.
        Intent registration = new Intent(ACTION_REGISTRATION)
                .setClassName(context, context.getPackageName() + ".GCMIntentService")
                .putExtra(EXTRA_REGISTRATION_ID, "APA91" + UUID.randomUUID().toString().replace("-", ""));
        context.startService(registration);
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(EXTRA_REGISTRATION_ID, regId).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }
}
