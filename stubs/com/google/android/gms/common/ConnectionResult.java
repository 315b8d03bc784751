// Stand-in for Google Play services (games and sign-in), which no registry serves and which is a
// sign-in service: it signs in whenever the Play services package is installed on the device.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
