/*
 * Holds the cloud-to-device messaging permission string for code in this package.
 */
package com.crashlytics.android.beta;

public final class Manifest 
{
    public static final class permission 
    {
        public static final String C2D_MESSAGE = "com.valtavo.BeALegendFootball.permission.C2D_MESSAGE";
    }
}
