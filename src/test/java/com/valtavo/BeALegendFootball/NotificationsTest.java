/*
 * Exercises the plug-in's notification paths through Robolectric shadows. Local alarms are
 * scheduled with the AlarmManager, and a fired alarm starts BackgroundService, whose newest
 * notification text is read back. GCM pushes reach BackgroundService the same way. Amazon
 * registration is read only through the plug-in's token getters. Each test calls UnityHost.launch
 * first, and later asserts rely on what earlier calls in the same test scheduled, stored or
 * started.
 */
package com.valtavo.BeALegendFootball;

import static com.valtavo.BeALegendFootball.UnityHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;


/** Local alarms, GCM and Amazon push. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest
{
	@Test
	public void alarmsAreScheduledCancelledAndShownByTipo()
	{
		UnityHost.launch();
		AndroidLibrary lib = new AndroidLibrary();
		long now = System.currentTimeMillis();
		lib.MandarAlarmaLocal("a", "Hello", 3600);
		lib.MandarAlarmaLocal("b", "Bye", 60);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		assertEquals(2, alarms.getScheduledAlarms().size());
		// The delay is in seconds and becomes milliseconds, so 60 gives now + 60000. The test
		// expects the shadow to list alarms by trigger time, so the 60 s alarm comes first though
		// it was set second. The 2000 ms of slack covers the time between taking now and the call.
		assertEquals(now + 60000, alarms.getScheduledAlarms().get(0).triggerAtTime, 2000);
		assertEquals(now + 3600000, alarms.getScheduledAlarms().get(1).triggerAtTime, 2000);
		// Setting b again with 120 s replaces its alarm rather than adding one, so after
		// cancelling a only one alarm is left, at now + 120000.
		lib.MandarAlarmaLocal("b", "Bye again", 120);
		lib.CancelarAlarmaLocal("a");
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(now + 120000, alarms.getScheduledAlarms().get(0).triggerAtTime, 2000);
		alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
		assertEquals("Bye again", UnityHost.lastNotificationText(UnityHost.nextStartedService(BackgroundService.class)));
	}

	@Test
	public void gcmRegistersOnceAndShowsPushes()
	{
		UnityHost.launch();
		AndroidLibrary lib = new AndroidLibrary();
		lib.NotificacionesRegister();
		assertEquals(0, lib.NotificacionesIsReady());
		UnityHost.runGcm(UnityHost.nextStartedService(GCMIntentService.class));
		assertEquals(1, lib.NotificacionesIsReady());
		String token = lib.NotificacionesGetToken();
		assertTrue(token.length() > 0);

		// Clearing the static id and registering again still gives the same token and starts no
		// GCMIntentService, so the id must also be kept outside that field.
		GCMIntentService.regId = null;
		lib.NotificacionesRegister();
		assertEquals(token, lib.NotificacionesGetToken());
		assertNull(UnityHost.nextStartedService(GCMIntentService.class));

		UnityHost.runGcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Tu partido empieza"));
		assertEquals("Tu partido empieza", UnityHost.lastNotificationText(UnityHost.nextStartedService(BackgroundService.class)));
	}

	@Test
	public void gcmRefusesAManifestWithoutC2dmPermission() throws Exception
	{
		UnityHost.launch();
		PackageManager pm = app().getPackageManager();
		PackageInfo info = pm.getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS);
		// With the package's declared permissions removed, NotificacionesRegister is expected to
		// throw IllegalStateException.
		info.permissions = null;
		shadowOf(pm).installPackage(info);
		try {
			new AndroidLibrary().NotificacionesRegister();
			fail("checkManifest passed");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void amazonTokenIsEmptyThenNullThenRegistered()
	{
		UnityHost.launch();
		AndroidLibrary lib = new AndroidLibrary();
		// The getter gives an empty string before any registration and null right after it,
		// because the ADM id is stored only once the main looper runs the posted registration.
		assertEquals("", lib.AmazonNotificacionesGetToken());
		lib.AmazonNotificacionesRegister();
		assertNull(lib.AmazonNotificacionesGetToken());
		assertEquals(0, lib.AmazonNotificacionesIsReady());
		UnityHost.idle();
		String token = lib.AmazonNotificacionesGetToken();
		assertEquals(1, lib.AmazonNotificacionesIsReady());
		// Each ADM registration stores a new random id, so an equal token shows that registering
		// again does not replace an id already held.
		lib.AmazonNotificacionesRegister();
		UnityHost.idle();
		assertEquals(token, lib.AmazonNotificacionesGetToken());
	}
}
