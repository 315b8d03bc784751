/*
 * Turns a message extra into a notification that opens the game when tapped, then stops itself; it
 * binds nothing and keeps no state beyond a notification counter.
 */
package com.valtavo.BeALegendFootball;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valtavo.BeALegendFootball.util.LogTrace;

/**
 * Shows the message of a push, or of a local alarm, as a notification that opens the game.
 */
public class BackgroundService extends Service
{
	public static final String EXTRA_MESSAGE = "message";
	/**
	 * Static counter shared by every start in this process; pre-incrementing gives ids 1, 2, 3, so
	 * each notification gets its own slot instead of replacing the last one.
	 */
	private static int notificationId = 0;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String msg = intent != null ? intent.getStringExtra(EXTRA_MESSAGE) : null;
		if (msg != null)
			showNotification(msg);
		else
			LogTrace.d("BackgroundService: sin mensaje");
		// stopSelf(startId) stops only if no newer start has arrived, and START_NOT_STICKY keeps
		// the system from restarting the service with a null intent.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private void showNotification(String msg)
	{
		PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
		Notification notification = new Notification.Builder(this)
			.setSmallIcon(R.drawable.icon)
			.setContentTitle(getString(R.string.app_name))
			.setContentText(msg)
			.setContentIntent(open)
			.setAutoCancel(true)
			.build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(++notificationId, notification);
	}
}
