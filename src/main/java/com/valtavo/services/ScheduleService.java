/*
 * Bound service that turns a tipo and a message into a PendingIntent for BackgroundService, then
 * schedules or cancels it on AlarmManager.
 */
package com.valtavo.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.valtavo.BeALegendFootball.BackgroundService;

import java.util.Calendar;

/**
 * Sets local alarms on AlarmManager. Each tipo has one alarm: a new one replaces it. When it
 * fires, BackgroundService shows its message as a notification.
 */
public class ScheduleService extends Service
{
	public class ServiceBinder extends Binder
	{
		ScheduleService getService()
		{
			return ScheduleService.this;
		}
	}

	private final IBinder mBinder = new ServiceBinder();

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	public void setAlarm(String tipo, Calendar c, String msg)
	{
		// RTC_WAKEUP uses wall-clock time and wakes the device; passing the same PendingIntent
		// again replaces the alarm set before.
		alarmManager().set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), alarmIntent(tipo, msg));
	}

	public void cancelAlarm(String tipo)
	{
		// Extras are ignored when PendingIntents are matched, so a null message still finds the
		// alarm set for this tipo.
		alarmManager().cancel(alarmIntent(tipo, null));
	}

	private AlarmManager alarmManager()
	{
		return (AlarmManager) getSystemService(ALARM_SERVICE);
	}

	// The tipo is the intent's data, so each tipo has its own PendingIntent.
	private PendingIntent alarmIntent(String tipo, String msg)
	{
		Intent intent = new Intent(this, BackgroundService.class)
			.setData(Uri.fromParts("alarm", tipo, null))
			.putExtra(BackgroundService.EXTRA_MESSAGE, msg);
		// FLAG_UPDATE_CURRENT writes the new message into an existing PendingIntent for the same
		// tipo; for example, tipo "daily" gives the data alarm:daily.
		return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
