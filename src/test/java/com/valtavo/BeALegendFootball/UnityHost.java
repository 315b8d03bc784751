package com.valtavo.BeALegendFootball;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStore;
import com.valtavo.services.ScheduleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the Android host's part for the example and the tests: a new process launching the start
 * activity, services handed to bindService, and the messages that reached Unity.
 */
class UnityHost
{
	static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	/** Launches the start activity in a new process: no plug-in state is left from a run before. */
	static ActivityController<MainActivity> launch()
	{
		ReflectionHelpers.setStaticField(AndroidLibrary.class, "scheduleClient", null);
		AndroidLibrary.rBilling = null;
		AndroidLibrary.mgHelper = null;
		GCMIntentService.regId = null;
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), ScheduleService.class),
				Robolectric.setupService(ScheduleService.class).onBind(null));
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "PlayStore"), Robolectric.setupService(PlayStore.class).onBind(null));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return controller;
	}

	/** The next service started for the class, skipping the others (binding also records one). */
	static Intent nextStartedService(Class<?> service)
	{
		Intent intent;
		do
			intent = shadowOf(app()).getNextStartedService();
		while (intent != null && !new ComponentName(app(), service).equals(intent.getComponent()));
		return intent;
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The messages sent to Unity so far, as object.method(message). */
	static List<String> messages()
	{
		List<String> sent = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			sent.add(item.msg);
		return sent;
	}

	static String lastMessage()
	{
		List<String> sent = messages();
		return sent.isEmpty() ? null : sent.get(sent.size() - 1);
	}
}
