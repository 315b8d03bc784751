/*
 * Wraps one GamesClient. setup creates the client when CLIENT_GAMES is in the bit mask,
 * beginUserInitiatedSignIn records the request and connects, and the client's callbacks report
 * success or failure to the listener. The mSignInRequested flag ties the calls together: onStart
 * reconnects only while it is set, and a failed connection clears it so later starts stop
 * retrying. setup must run before any sign-in call, since mGamesClient stays null until then.
 */
package com.valtavo.BeALegendFootball;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.GamesClient;

/**
 * Signs the player in to Google Play games through the games client and tells its listener the
 * outcome. Once the player has asked to sign in, onStart signs in again and onStop signs out.
 */
public class GameHelper implements GamesClient.ConnectionCallbacks, GamesClient.OnConnectionFailedListener
{
	/**
	 * Bit flag tested with & against clientsToUse; for example, a mask of 0x01 creates the client
	 * and 0x00 leaves it null.
	 */
	public static final int CLIENT_GAMES = 0x01;

	public interface GameHelperListener
	{
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private Activity mActivity;
	private GameHelperListener mListener;
	private GamesClient mGamesClient;
	private boolean mSignInRequested = false;
	private boolean mDebugLog = false;
	private String mDebugTag = "GameHelper";

	public GameHelper(Activity activity)
	{
		mActivity = activity;
	}

	public void enableDebugLog(boolean enabled, String tag)
	{
		mDebugLog = enabled;
		mDebugTag = tag;
	}

	public void setup(GameHelperListener listener, int clientsToUse, String... additionalScopes)
	{
		mListener = listener;
		if ((clientsToUse & CLIENT_GAMES) != 0)
			mGamesClient = new GamesClient(mActivity, this, this);
	}

	public GamesClient getGamesClient()
	{
		return mGamesClient;
	}

	public boolean isSignedIn()
	{
		return mGamesClient != null && mGamesClient.isConnected();
	}

	public void beginUserInitiatedSignIn()
	{
		debugLog("beginUserInitiatedSignIn");
		mSignInRequested = true;
		mGamesClient.connect();
	}

	public void onStart(Activity activity)
	{
		// The activity is replaced on every start, so a recreated activity is the one used from
		// here on.
		mActivity = activity;
		if (mSignInRequested && !isSignedIn())
			mGamesClient.connect();
	}

	public void onStop()
	{
		if (isSignedIn())
			mGamesClient.disconnect();
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		debugLog("onConnected");
		mListener.onSignInSucceeded();
	}

	@Override
	public void onDisconnected()
	{
		debugLog("onDisconnected");
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		debugLog("onConnectionFailed: " + result.getErrorCode());
		mSignInRequested = false;
		mListener.onSignInFailed();
	}

	private void debugLog(String message)
	{
		if (mDebugLog)
			Log.d(mDebugTag, "GameHelper: " + message);
	}
}
