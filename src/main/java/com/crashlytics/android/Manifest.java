/*
 * Exposes the same cloud-to-device messaging permission name as a constant here.
 */
package com.crashlytics.android;

public final class Manifest 
{
    public static final class permission 
    {
        public static final String C2D_MESSAGE = "com.valtavo.BeALegendFootball.permission.C2D_MESSAGE";
    }
}
