/*
 * Declares the messaging permission name as one constant for this package.
 */
package com.crashlytics.android.core;

public final class Manifest 
{
    public static final class permission 
    {
        public static final String C2D_MESSAGE = "com.valtavo.BeALegendFootball.permission.C2D_MESSAGE";
    }
}
