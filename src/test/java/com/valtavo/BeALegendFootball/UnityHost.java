/*
 * launch must come first in every test. It clears the plug-in's static fields, makes bindService
 * hand back in-process ScheduleService and PlayStore binders, then starts MainActivity and runs
 * its posted work. The other helpers run services and the store screen by hand, because
 * Robolectric only records started services and activities. They also read back the notifications
 * and the messages logged under the Unity tag.
 */
package com.valtavo.BeALegendFootball;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStore;
import com.valtavo.services.ScheduleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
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
		// scheduleClient is private, hence the reflection. Leaving any of these fields set would
		// let one test see another test's client, billing helper or GCM id.
		ReflectionHelpers.setStaticField(AndroidLibrary.class, "scheduleClient", null);
		AndroidLibrary.rBilling = null;
		AndroidLibrary.mgHelper = null;
		GCMIntentService.regId = null;
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), ScheduleService.class),
				Robolectric.setupService(ScheduleService.class).onBind(null));
		// The PlayStore binder is tied to this bind intent, its action and package together.
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "PlayStore"), Robolectric.setupService(PlayStore.class).onBind(null));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// setup runs create, start and resume, and idling then runs the work those steps posted to
		// the main looper.
		idle();
		return controller;
	}

	/** The next service started for the class, skipping the others (binding also records one). */
	static Intent nextStartedService(Class<?> service)
	{
		Intent intent;
		// Each call pops an intent from the shadow's queue, so skipped intents are lost to later
		// calls; null means no intent for this class was left.
		do
			intent = shadowOf(app()).getNextStartedService();
		while (intent != null && !new ComponentName(app(), service).equals(intent.getComponent()));
		return intent;
	}

	/** The store's purchase screen runs and its result comes back to the start activity. */
	static void finishStoreScreen(MainActivity activity)
	{
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		// The next started activity is the one the purchase PendingIntent launched. create alone
		// runs BuyActivity.onCreate, which sets its result and finishes. That result is then
		// handed back under the request code the activity used.
		Activity store = Robolectric.buildActivity(PlayStore.BuyActivity.class, shadowOf(activity).getNextStartedActivity()).create().get();
		activity.onActivityResult(request.requestCode, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
	}

	/** Runs a GCM intent through the app's GCMIntentService. */
	static void runGcm(Intent intent)
	{
		// onHandleIntent is called directly on this thread, so the intent is fully handled before
		// this returns.
		Robolectric.buildService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
	}

	/** Runs BackgroundService with the intent; returns the text of the newest notification. */
	static String lastNotificationText(Intent intent)
	{
		Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1);
		List<Notification> all = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// This throws if no notification has been posted yet, since the index would be -1.
		return all.get(all.size() - 1).extras.getString(Notification.EXTRA_TEXT);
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
