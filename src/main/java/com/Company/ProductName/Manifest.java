/*
 * Holds the cloud-to-device messaging permission name as a single string constant.
 */
package com.Company.ProductName;

public final class Manifest 
{
    public static final class permission 
    {
        public static final String C2D_MESSAGE = "com.valtavo.BeALegendFootball.permission.C2D_MESSAGE";
    }
}
