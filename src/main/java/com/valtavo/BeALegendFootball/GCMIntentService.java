/*
 * Handles GCM callbacks. A completed registration stores its id in the static regId, which
 * AndroidLibrary reads to report readiness and the token. Each incoming message is relayed with
 * its extras to BackgroundService. Unregistration and errors are only logged.
 */
package com.valtavo.BeALegendFootball;

import android.content.Context;
import android.content.Intent;

import com.valtavo.BeALegendFootball.util.LogTrace;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {
	
	/**
	 * The same value is given to the superclass here and to GCMRegistrar.register in
	 * AndroidLibrary.
	 */
	public static String GCM_SENDERID = "YOUR_GCM_SENDER_ID";
	/**
	 * Static and shared with AndroidLibrary. It stays null until a registration id is stored by
	 * onRegistered or NotificacionesRegister.
	 */
	public static String regId = null;

	public GCMIntentService() {
		super(GCM_SENDERID);
		LogTrace.d( "GCM : Super GCMIntentService llamado" );
	}
	
	@Override
	protected void onRegistered(Context context, String regId) 
	{
		LogTrace.d( "GCM : Dispositivo registrado: " + regId);
		// Overwrites any earlier id, so a re-registration replaces the token returned to Unity.
		GCMIntentService.regId = regId;
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		LogTrace.d( "GCM : Dispositivo des-registrado: " + regId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) 
	{
		LogTrace.d( "GCM : onMessage: " + intent);		
	       
        Intent serviceIntent = new Intent(this, BackgroundService.class);
        // Copies every extra from the message, so BackgroundService receives the same payload
        // keys.
        serviceIntent.putExtras(intent.getExtras());
        startService(serviceIntent);
	}

	@Override
	protected void onError(Context context, String errorId) {
		LogTrace.d( "GCM : Error registrando: " + errorId);
	}
}
