// Stand-in for Google Play services (games and sign-in), which no registry serves and which is a
// sign-in service: it signs in whenever the Play services package is installed on the device.
// Achievement and score calls are logged under the tag "GamesClient"; a score for an empty
// leaderboard id fails.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.leaderboard.OnScoreSubmittedListener;
import com.google.android.gms.games.leaderboard.SubmitScoreResult;

public class GamesClient {
    public static final int STATUS_OK = 0;
    public static final int STATUS_INTERNAL_ERROR = 1;
    private static final String TAG = "GamesClient";

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private boolean connected;

    public GamesClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        this.context = context;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    public void connect() {
        int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (code != ConnectionResult.SUCCESS) {
            failedListener.onConnectionFailed(new ConnectionResult(code));
            return;
        }
        connected = true;
        // onConnected runs before connect returns; Play services connects asynchronously and calls
        // back later.
        callbacks.onConnected(null);
    }

    public void disconnect() {
        if (connected) {
            connected = false;
            callbacks.onDisconnected();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public Intent getAchievementsIntent() {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }

    public Intent getAllLeaderboardsIntent() {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
    }

    public void incrementAchievement(String id, int numSteps) {
        Log.d(TAG, "incrementAchievement " + id + " " + numSteps);
    }

    public void unlockAchievement(String id) {
        Log.d(TAG, "unlockAchievement " + id);
    }

    public void submitScoreImmediate(OnScoreSubmittedListener listener, String leaderboardId, long score) {
        boolean known = leaderboardId != null && !leaderboardId.isEmpty();
        Log.d(TAG, "submitScoreImmediate " + leaderboardId + " " + score);
        // The listener is called before this method returns, and the score reaches no server.
        listener.onScoreSubmitted(known ? STATUS_OK : STATUS_INTERNAL_ERROR, new SubmitScoreResult());
    }
}
