/*
 * Gives this package its own copy of the messaging permission name as a constant.
 */
package com.crashlytics.android.answers;

public final class Manifest 
{
    public static final class permission 
    {
        public static final String C2D_MESSAGE = "com.valtavo.BeALegendFootball.permission.C2D_MESSAGE";
    }
}
