/*
 * Holds one binding to ScheduleService. doBindService starts it once, the connection callback
 * stores the service instance, and the alarm calls forward to it. mBoundService stays null from
 * the bind until onServiceConnected runs, and becomes null again after a disconnect.
 */
package com.valtavo.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.Calendar;

/**
 * Binds ScheduleService and asks it to set or cancel local alarms, keyed by tipo. Alarm calls
 * need the service connected.
 */
public class ScheduleClient
{
	private final Context mContext;
	private ScheduleService mBoundService;
	private boolean mIsBound;

	public ScheduleClient(Context context)
	{
		mContext = context;
	}

	public void doBindService()
	{
		// mIsBound guards both directions, so repeated binds or unbinds make at most one real call
		// each.
		if (mIsBound)
			return;
		mContext.bindService(new Intent(mContext, ScheduleService.class), mConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	private final ServiceConnection mConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// The cast works only for the in-process binder that ScheduleService.onBind returns.
			mBoundService = ((ScheduleService.ServiceBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			mBoundService = null;
		}
	};

	public void setAlarmForNotification(String tipo, Calendar c, String msg)
	{
		mBoundService.setAlarm(tipo, c, msg);
	}

	public void cancelAlarm(String tipo)
	{
		mBoundService.cancelAlarm(tipo);
	}

	public void doUnbindService()
	{
		if (mIsBound)
		{
			mContext.unbindService(mConnection);
			mIsBound = false;
		}
	}
}
