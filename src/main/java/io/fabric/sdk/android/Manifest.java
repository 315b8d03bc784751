/*
 * Exposes the app's C2D_MESSAGE permission name as one string constant.
 */
package io.fabric.sdk.android;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.valtavo.BeALegendFootball.permission.C2D_MESSAGE";
	}
}
