/*
 * Connects Unity scripts to Android services: hashed device identifiers, dialogs and email, in-app
 * billing, GCM and Amazon push registration, local alarms, and Google Play Games sign-in,
 * achievements and leaderboards. Answers reach Unity in two ways: as return values (1/0 flags,
 * strings, or null or 0 when a service object is missing), or later through UnitySendMessage to
 * object and method names the caller supplied. Billing, the schedule client and the game helper
 * are static, so every instance and the static lifecycle methods share them. Call order matters:
 * StoreKitSetNotificationObject before other StoreKit calls, onCreate before alarms,
 * GPServicesCallbackSetup before login, and GPServices_IsReady or GPServicesLogin before any other
 * GPServices call.
 */
package com.valtavo.BeALegendFootball;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;

import com.amazon.device.messaging.ADM;
import com.valtavo.BeALegendFootball.util.Functions;
import com.valtavo.BeALegendFootball.util.LogTrace;
import com.valtavo.services.ScheduleClient;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementUpdatedListener;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;
import com.google.android.gms.games.leaderboard.OnScoreSubmittedListener;
import com.google.android.gms.games.leaderboard.SubmitScoreResult;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class AndroidLibrary implements GameHelper.GameHelperListener 
{
	final String TAG = "FTBAndroidLib";	
	
	/**
	 * Stays null until AmazonNotificacionesRegister creates it, so until then the Amazon ready
	 * check returns 0 and the token getter returns an empty string.
	 */
	ADM adm = null;
	/**
	 * Shared by all instances and by the static onActivityResult. Only
	 * StoreKitSetNotificationObject creates it, so until then every other StoreKit call does
	 * nothing or returns 0 or null.
	 */
	static InAppBilling rBilling = null;
	/**
	 * Created in onCreate with the activity current at that moment. MandarAlarmaLocal and
	 * CancelarAlarmaLocal use it without a null check, so onCreate must have run first.
	 */
	private static ScheduleClient scheduleClient;
	/**
	 * Created lazily by GPServicesInit, which only GPServices_IsReady and GPServicesLogin call.
	 * The show and report methods use it without a null check.
	 */
	protected static GameHelper mgHelper;
	/**
	 * Passed unchanged to GameHelper.setup together with mAdditionalScopes, which nothing here
	 * assigns, so the scopes argument is null.
	 */
	protected int mRequestedClients = 1;
	private String[] mAdditionalScopes;
	final int RC_RESOLVE = 5000;
	/**
	 * Request code used when opening the achievements and leaderboards screens. onActivityResult
	 * passes every result to billing whatever its code.
	 */
	final int RC_UNUSED = 5001;
	
	/**
	 * Sign-in callback target and method names, filled by GPServicesCallbackSetup and read by
	 * onSignInSucceeded and onSignInFailed.
	 */
	String sGameHelperObject;
	String sGameHelperCallbackLoginSuccess;
	String sGameHelperCallbackLoginFailed;
	
	/**
	 * Logs the result, then passes it to billing if billing has been created. No other handler
	 * sees activity results here.
	 */
	public static void onActivityResult( int requestCode, int resultCode, Intent data ) 
	{
		LogTrace.d( "onActivityResult("+requestCode+","+resultCode+","+data );
		
		if(rBilling != null)
			rBilling.handleActivityResult(requestCode,resultCode,data);
	}
  
	public static void onCreate(Bundle savedInstanceState)
	{
		// The client is created once and reused. Binding runs on every onCreate and onStart, and
		// onStop undoes it.
		if (scheduleClient == null) 
		{
            scheduleClient = new ScheduleClient(UnityPlayer.currentActivity);
        }
		scheduleClient.doBindService();
	}
	
	/**
	 * Rebinds the schedule service only if onCreate already made the client, and passes the
	 * current activity to the game helper once it exists.
	 */
	public static void onStart()
	{
		if (scheduleClient != null)
			scheduleClient.doBindService();

		if (mgHelper != null)
		{
			mgHelper.onStart(UnityPlayer.currentActivity);
		}
	}
	
	/**
	 * Mirrors onStart: it unbinds the service and stops the helper, and it skips whichever of the
	 * two is still null.
	 */
	public static void onStop()
	{
		if(scheduleClient != null)
        	scheduleClient.doUnbindService();
        
        if (mgHelper != null)
		{
			mgHelper.onStop();
		}
	}

	//COMANDOS PARA EL SISTEMA
	public String GetIMEISHA1()
	{
		// Hashes the IMEI bytes, taken in the platform default charset, with SHA-1, so Unity
		// receives only the digest. A null IMEI would make getBytes throw.
		String imei = Functions.getDeviceIMEI(UnityPlayer.currentActivity);
		return Functions.toSHA1(imei.getBytes());
	}
	
	/**
	 * Uses the same SHA-1 hashing as GetIMEISHA1, applied to the subscriber identity.
	 */
	public String GetIMSISHA1()
	{
		String imsi = Functions.getUserIMSI(UnityPlayer.currentActivity);
		return Functions.toSHA1(imsi.getBytes());
	}
	
	public String GetMacSHA1()
	{
		String mac = Functions.getDeviceMac(UnityPlayer.currentActivity);
		return Functions.toSHA1(mac.getBytes());
	}
	
	/**
	 * Unlike the other identifiers this one is returned unhashed. The string concatenation turns a
	 * null ANDROID_ID into the text "null" instead of returning null.
	 */
	public String getDeviceAndroID() {
		String deviceID = Settings.Secure.getString(UnityPlayer.currentActivity
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		return "" + deviceID;
	}
	
	public String GetLlaveroUID()
	{
		String uniqueUserID = Functions.getUniqueUserID(UnityPlayer.currentActivity);
		return Functions.toSHA1(uniqueUserID.getBytes());
	}
	
	/**
	 * Converts the boolean to 1 or 0, the same integer flag form the ready checks in this class
	 * return.
	 */
	public int IsTablet()
	{
		return Functions.isTabletDevice(UnityPlayer.currentActivity)?1:0;
	}
	
	/**
	 * One listener serves both buttons. The positive button sends DialogOK; any other button sends
	 * DialogCancel. Both messages carry an empty argument.
	 */
	public class RespuestaDialogo implements DialogInterface.OnClickListener
	{
		String gameobjectName;
		
		public RespuestaDialogo(String GameobjectName)
		{
			gameobjectName = GameobjectName;
		}
		
		@Override
		public void onClick(DialogInterface dialog,int which)
		{
			UnityPlayer.UnitySendMessage(gameobjectName, (which == DialogInterface.BUTTON_POSITIVE) ? "DialogOK" : "DialogCancel", "");
		}
	};
	
	public void EnviarEmail(final String cuerpo, final String asunto)
	{
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		// The body is parsed as HTML, so its tags become styled text in EXTRA_TEXT. The subject is
		// passed as plain text.
		Spanned cuerpoProcesado = Html.fromHtml( cuerpo );
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, asunto);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, cuerpoProcesado);
		
		// No chooser is used. When no app handles ACTION_SEND for this type, nothing is sent.
		try {
			UnityPlayer.currentActivity.startActivity(emailIntent);
		} catch (ActivityNotFoundException e) {
			LogTrace.e("EnviarEmail: " + e);
		}
	}
	
	/**
	 * Dialogs must be built on the UI thread, so the work is posted there and this method returns
	 * at once. The user's choice reaches the named game object later through RespuestaDialogo.
	 */
	public void ShowReviewMessage(final String titulo,final String cuerpo,final String textoOK,final String textoCancel, final String GameobjectName)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				RespuestaDialogo repuestas = new RespuestaDialogo(GameobjectName);

				AlertDialog LDialog = new AlertDialog.Builder(UnityPlayer.currentActivity).setTitle(titulo).setMessage(cuerpo).setPositiveButton(textoOK, repuestas).setNegativeButton(
						textoCancel, repuestas).create();
				LDialog.show();
			}
		});
	}

	/**
	 * Like the other StoreKit queries, it answers 0 for numbers and null for strings when billing
	 * was never created.
	 */
	public int StoreKitIsReady()
	{
        return rBilling != null ? rBilling.IsReady() : 0;

	}
	
	public int StoreKitGetProductCount()
	{
		return rBilling != null ? rBilling.GetProductCount() : 0;
	}
	
	public int StoreKitGetProductAvailable(String product_id)
	{
		return rBilling != null ? rBilling.GetProductAvailable(product_id) : 0;
	}
	
	public String StoreKitGetProductTitle(String product_id)
	{
		return rBilling != null ? rBilling.GetProductTitle(product_id) : null;
	}
	
	public String StoreKitGetProductDescription(String product_id)
	{
		return rBilling != null ? rBilling.GetProductDescription(product_id) : null;
	}
	
	public String StoreKitGetProductPrice(String product_id)
	{
		return rBilling != null ? rBilling.GetProductPrice(product_id) : null;
	}
	
	public int StoreKitGetProductCents(String product_id)
	{
		return rBilling != null ? rBilling.GetProductCents(product_id) : 0;
	}
	
	public String StoreKitGetProductCurrency(String product_id)
	{
		return rBilling != null ? rBilling.GetProductCurrency(product_id) : null;
	}
	
	/**
	 * Purchase and consume calls pass the current activity to billing, and do nothing when billing
	 * is missing.
	 */
	public void StoreKitPurchaseProduct(String product_id)
	{
		if(rBilling != null)
			rBilling.PurchaseProduct(UnityPlayer.currentActivity, product_id);
	}
	
	public String StoreKitGetProductWaitingConsume()
	{
		return rBilling != null ? rBilling.IsProductWaitingConsume() : null;
	}
	
	public void StoreKitConsumeProduct(String product)
	{
		if(rBilling != null)
			rBilling.ConsumeProduct(UnityPlayer.currentActivity, product);
	}
	
	public void StoreKitAddProductId(String product_id)
    {
		if(rBilling != null)
			rBilling.AddProductId(product_id);
    }
	
	public void StoreKitFetchProducts(String apppublickey)
	{
		if(rBilling != null)
			rBilling.FetchProducts(UnityPlayer.currentActivity, apppublickey);
	}

	/**
	 * This is the only place billing is created, so it must be the first StoreKit call. Later
	 * calls keep the same object and only replace its callback names.
	 */
	public void StoreKitSetNotificationObject(String GameObjectName, String callback_purchased_ok, String callback_purchased_canceled)
	{
		if(rBilling == null)
			rBilling = new InAppBilling();
		rBilling.SetNotificationObject(GameObjectName,callback_purchased_ok,callback_purchased_canceled);	
	}
	
	/**
	 * Clears billing through its own method but keeps the object, so rBilling stays non-null
	 * afterwards.
	 */
	public void StoreKitClear()
	{
		if(rBilling != null)
			rBilling.Clear();
	}
	
	//GOOGLE SERVICES
	
	public int NotificacionesIsReady()
	{
		// Ready means a non-empty registration id is held. That id is stored either by
		// NotificacionesRegister or by GCMIntentService.onRegistered once registration completes.
		return (GCMIntentService.regId != null && !GCMIntentService.regId.isEmpty()) ? 1 : 0;
	}
	
	public void NotificacionesRegister()
	{
		// Make sure the device has the proper dependencies
		GCMRegistrar.checkDevice(UnityPlayer.currentActivity);
		// Make sure the app has the proper permissions
		GCMRegistrar.checkManifest(UnityPlayer.currentActivity);

		// An id the GCM library already holds is reused without registering again. Otherwise
		// register only starts the request, and regId stays unset until onRegistered fills it.
		final String regId = GCMRegistrar.getRegistrationId(UnityPlayer.currentActivity);
		if (regId != null && !regId.equals("")) 
			GCMIntentService.regId = regId;
		else
			// Not registered yet: request a registration id
			GCMRegistrar.register(UnityPlayer.currentActivity, GCMIntentService.GCM_SENDERID);
	}
	
	public String NotificacionesGetToken()
	{
		// Returns null until an id has been stored by one of the two paths described for
		// NotificacionesIsReady.
		return GCMIntentService.regId;
	}
	
	//Integracion notificaciones para AMAZON
	public int AmazonNotificacionesIsReady()
	{
		// Returns 0 before AmazonNotificacionesRegister has created adm, and also while adm has no
		// registration id.
		return (adm != null && adm.getRegistrationId() != null) ? 1 : 0;
	}
	
	public void AmazonNotificacionesRegister()
	{
		// Each call creates a new ADM object that replaces the previous one. startRegister runs
		// only when no registration id exists yet.
		adm = new ADM(UnityPlayer.currentActivity);
		if (adm.getRegistrationId() == null)
			adm.startRegister();
		
		LogTrace.d("AmazonNotificacionesRegister");
	}
	
	public String AmazonNotificacionesGetToken()
	{
		String token;
		
		// Starts as an empty string, so callers get "" when adm was never created. Once adm
		// exists, its own result is returned even if that is null.
		token = "";
		if (adm != null)
			token = adm.getRegistrationId();
		
		LogTrace.d("AmazonNotificacionesGetToken -> Token = " + token);
		
		return token;
	}
	 
    public void MandarAlarmaLocal(String tipo,String msg,int segundosRestantes)
    {
    	LogTrace.d("Preparamos una alarma ("+tipo+") para dentro de "+segundosRestantes+"s");
    	
    	// The fire time is now plus the given seconds. For example, 3600 at 10:00 gives 11:00; a
    	// negative count gives a time in the past.
    	final Calendar c = Calendar.getInstance();
        c.add(Calendar.SECOND, segundosRestantes);
       // The same tipo string is what CancelarAlarmaLocal later passes to cancelAlarm.
       scheduleClient.setAlarmForNotification(tipo, c, msg);
    }
    
    public void CancelarAlarmaLocal(String tipo)
    {
    	LogTrace.d("Cancelamos una alarma ("+tipo+")");
    	scheduleClient.cancelAlarm(tipo);
    }
    
    //GOOGLE SERVICES
    public int GPServices_IsReady()
    {
    	// Besides checking availability, this lazily creates the game helper, so calling it early
    	// readies mgHelper for the other GPServices methods.
    	if(mgHelper == null)
    		GPServicesInit();
    	
        int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(UnityPlayer.currentActivity);
        
        // Any code other than SUCCESS returns 0, and the library's error text for that code is
        // logged.
        if(code != ConnectionResult.SUCCESS)
        {
            LogTrace.d("Google play services indispuesto: " + GooglePlayServicesUtil.getErrorString(code));
            return 0;
        } else {
        	LogTrace.d("Google play services disponible");
        	return 1;
        }
    }
    
    /**
     * Call this before GPServicesLogin. Otherwise the sign-in callbacks send to null object and
     * method names.
     */
    public void GPServicesCallbackSetup(String callbackObject,String callbackSuccess,String callbackFail)
    {
    	sGameHelperObject = callbackObject;
    	sGameHelperCallbackLoginSuccess = callbackSuccess;
    	sGameHelperCallbackLoginFailed = callbackFail;
    }
    
    public void GPServicesLogin()
    {	
    	if(mgHelper == null)
    		GPServicesInit();
    	
    	// When already signed in, the success callback fires directly from here instead of through
    	// GameHelper.
    	if (!mgHelper.isSignedIn())
		{
			mgHelper.beginUserInitiatedSignIn();  
		} else { //Caso en que ya estemos logados
			onSignInSucceeded();
		}
    }
    
    /**
     * Does nothing unless the user is signed in. The helper must already exist, since mgHelper is
     * not checked for null.
     */
    public void GPServicesShowAchievements()
    {
    	  if (mgHelper.isSignedIn())
    	  {
    		  Intent achIntent = mgHelper.getGamesClient().getAchievementsIntent();
    		 
    		  UnityPlayer.currentActivity.startActivityForResult(achIntent, RC_UNUSED);
    	  }
    }
    
    public void GPServicesShowScores()
    {
    	  if (mgHelper.isSignedIn())
    	  {
    		Intent allScoresIntent = mgHelper.getGamesClient().getAllLeaderboardsIntent();
    		
    		UnityPlayer.currentActivity.startActivityForResult(allScoresIntent, RC_UNUSED);
    	  }
    }
    
    /**
     * The value is an increment added to the achievement's current steps, not a total.
     */
    public void GPServicesReportProgress(String logroid,int progress)
    {
    	if(mgHelper.isSignedIn())
    	{
    		LogTrace.d("GameHelper: Publicando progreso de " + progress + " en el logro id= "+logroid);
    		mgHelper.getGamesClient().incrementAchievement(logroid , progress);
    	}
    }
    
    public void GPServicesReportUnlock(String logroid)
    {
    	if(mgHelper.isSignedIn())
    	{
    		LogTrace.d("GameHelper: Desbloqueando logro id= "+logroid);
    		mgHelper.getGamesClient().unlockAchievement(logroid);
    	}
    }
    
    public void GPServicesSetProgress(String logroid,int value)
    {
    	if(mgHelper.isSignedIn())
    	{
    		LogTrace.d("GameHelper: Asignando progreso de " + value + " en el logro id= "+logroid);
    		mgHelper.getGamesClient().unlockAchievement(logroid);
    	}
    }
    
    /**
     * Only this call reports its outcome. A GPSListener holds the caller's names and sends success
     * or failure when the submission finishes. If the user is not signed in, neither callback is
     * sent.
     */
    public void GPServicesReportScore(int puntuacion,String idrank,String callbackObject,String callbackSuccess,String callbackFail)
    {
    	if(mgHelper.isSignedIn())
    	{
    		LogTrace.d("GameHelper: Publicando puntuacion "+puntuacion+" en el ranking id= "+idrank);
    		mgHelper.getGamesClient().submitScoreImmediate(new GPSListener(callbackObject,callbackSuccess,callbackFail), idrank, puntuacion);
    	}
    }
    
    /**
     * Builds the helper on the current activity with debug logging on and this object as listener,
     * so sign-in results arrive in onSignInSucceeded and onSignInFailed.
     */
    private void GPServicesInit()
    {
    	mgHelper = new GameHelper(UnityPlayer.currentActivity);
    	mgHelper.enableDebugLog(true, "UnityAndroidPlugin");
    	mgHelper.setup(this, mRequestedClients,mAdditionalScopes);
    }
    
    /**
     * Sends an empty argument to the failure method chosen in GPServicesCallbackSetup.
     */
    @Override
	public void onSignInFailed() 
    {
		LogTrace.d("GameHelper: Login fracaso: callback ->->"+sGameHelperObject+"::"+sGameHelperCallbackLoginFailed);
    	UnityPlayer.UnitySendMessage(sGameHelperObject, sGameHelperCallbackLoginFailed, "");
	}

    @Override
	public void onSignInSucceeded() 
	{
		LogTrace.d("GameHelper: Login de puta madre callback ->->"+sGameHelperObject+"::"+sGameHelperCallbackLoginSuccess);
    	UnityPlayer.UnitySendMessage(sGameHelperObject, sGameHelperCallbackLoginSuccess, "");
	}
    
    /**
     * Each listener keeps its own callback names, so every submission reports to the object that
     * made it, independent of the sign-in callback fields.
     */
    private class GPSListener implements OnScoreSubmittedListener,OnAchievementUpdatedListener,OnAchievementsLoadedListener
    {
    	String sGameHelperObject;
    	String sGameHelperCallbackSuccess;
    	String sGameHelperCallbackFailed;
    	
    	public GPSListener(String callbackObject,String callbackSuccess,String callbackFail)
    	{
    		sGameHelperObject = callbackObject;
    		sGameHelperCallbackSuccess = callbackSuccess;
    		sGameHelperCallbackFailed = callbackFail;
    	}

		// Status codes 0 and 5 are both treated as success
		@Override
		public void onScoreSubmitted(int statusCode, SubmitScoreResult result) 
		{
			if (statusCode != 0 && statusCode != 5) 
			{
				LogTrace.e("Fallo en la publicacion al ranking con codigo " + statusCode);
				UnityPlayer.UnitySendMessage(sGameHelperObject, sGameHelperCallbackFailed, "");
			} 
			else 
			{
				LogTrace.d( "Publicado en el ranking con exito" );
				UnityPlayer.UnitySendMessage(sGameHelperObject, sGameHelperCallbackSuccess, "");
			}	
		}

		@Override
		public void onAchievementsLoaded(int statusCode, AchievementBuffer buffer) 
		{
			// Uses the same success rule as scores. On success only an empty argument is sent; the
			// buffer contents are not forwarded.
			if (statusCode != 0 && statusCode != 5) 
			{
				LogTrace.e("Fallo en el reporte de progreso con codigo " + statusCode);
				UnityPlayer.UnitySendMessage(sGameHelperObject, sGameHelperCallbackFailed, "");
			} 
			else 
			{
				LogTrace.d( "Logros cargados con exito" );
				UnityPlayer.UnitySendMessage(sGameHelperObject, sGameHelperCallbackSuccess, "");
			}
		}

		@Override
		public void onAchievementUpdated(int statusCode, String achievementId) 
		{
			// On success the achievement id is sent as the message argument. The other two
			// callbacks send an empty string.
			if (statusCode != 0 && statusCode != 5) 
			{
				LogTrace.e("Fallo en el reporte de progreso con codigo " + statusCode);
				UnityPlayer.UnitySendMessage(sGameHelperObject, sGameHelperCallbackFailed, "");
			} 
			else 
			{
				LogTrace.d( "Reportado progreso con exito" );
				UnityPlayer.UnitySendMessage(sGameHelperObject, sGameHelperCallbackSuccess, achievementId);
			}
		}
    }
}
