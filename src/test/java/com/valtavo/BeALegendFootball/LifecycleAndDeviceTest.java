/*
 * Robolectric tests of MainActivity's lifecycle binding and of AndroidLibrary's device, email and
 * review-dialog calls. Device values are injected through shadows and expected back as SHA-1 hex
 * from the sha1 helper; the email and review tests follow the started intents and the Unity
 * messages.
 */
package com.valtavo.BeALegendFootball;

import static com.valtavo.BeALegendFootball.UnityHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigInteger;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class LifecycleAndDeviceTest
{
	static String sha1(String value) throws Exception
	{
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(value.getBytes());
		// BigInteger with sign 1 reads the digest as unsigned, and %040x pads leading zeros, so
		// the text has the same 40 lowercase digits as Functions.toSHA1.
		return String.format("%040x", new BigInteger(1, digest));
	}

	@Test
	public void launchBindsTheScheduleClientStopUnbindsItAndRestartBindsAgain()
	{
		ActivityController<MainActivity> controller = UnityHost.launch();
		// Launch binds exactly one service connection; stop unbinds it and restart binds it again.
		assertEquals(1, shadowOf(app()).getBoundServiceConnections().size());
		controller.stop();
		assertEquals(1, shadowOf(app()).getUnboundServiceConnections().size());
		assertEquals(0, shadowOf(app()).getBoundServiceConnections().size());
		controller.restart();
		assertEquals(1, shadowOf(app()).getBoundServiceConnections().size());
	}

	@Test
	public void identityHashesAreSha1OfTheDeviceValues() throws Exception
	{
		UnityHost.launch();
		TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("356938035643809");
		shadowOf(tm).setSubscriberId("214070123456789");
		shadowOf(((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()).setMacAddress("00:11:22:33:44:55");
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		AndroidLibrary lib = new AndroidLibrary();
		assertEquals(sha1("356938035643809"), lib.GetIMEISHA1());
		assertEquals(sha1("214070123456789"), lib.GetIMSISHA1());
		assertEquals(sha1("00:11:22:33:44:55"), lib.GetMacSHA1());
		assertEquals("9774d56d682e549c", lib.getDeviceAndroID());
		// Two calls must return the same id, since it is stored on first use.
		assertEquals(lib.GetLlaveroUID(), lib.GetLlaveroUID());
		assertEquals(0, lib.IsTablet());
		// Switching the qualifiers to xlarge moves the screen to the extra-large size, which
		// counts as a tablet.
		RuntimeEnvironment.setQualifiers("xlarge");
		assertEquals(1, lib.IsTablet());
	}

	@Test
	public void missingOrForbiddenValuesHashAsEmpty() throws Exception
	{
		UnityHost.launch();
		TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("356938035643809");
		// With the phone-state permission withdrawn, both the IMEI that was set and the IMSI that
		// was not are expected to hash as the empty string.
		shadowOf(tm).setReadPhoneStatePermission(false);
		AndroidLibrary lib = new AndroidLibrary();
		assertEquals(sha1(""), lib.GetIMEISHA1());
		assertEquals(sha1(""), lib.GetIMSISHA1());
	}

	@Test
	public void emailCarriesSubjectAndStyledBody() throws Exception
	{
		MainActivity activity = UnityHost.launch().get();
		// With activity checking on, an intent that nothing resolves is refused, so the first
		// email, sent with no mail app present, is expected to start nothing.
		shadowOf(app()).checkActivities(true);
		new AndroidLibrary().EnviarEmail("Sin correo", "Nada");
		assertNull(shadowOf(activity).getNextStartedActivity());
		ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(mail);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/html");
		// Registering an activity that accepts ACTION_SEND with text/html lets the next email
		// resolve.
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(mail, filter);
		new AndroidLibrary().EnviarEmail("<b>Hola</b> entrenador", "Mi equipo");
		Intent email = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("Mi equipo", email.getStringExtra(Intent.EXTRA_SUBJECT));
		Spanned body = (Spanned) email.getCharSequenceExtra(Intent.EXTRA_TEXT);
		// The body is HTML rendered to a Spanned: the tags are gone from the text, and one style
		// span covers the word Hola.
		assertEquals("Hola entrenador", body.toString());
		assertEquals(1, body.getSpans(0, 4, StyleSpan.class).length);
	}

	@Test
	public void reviewButtonsSendTheirMessages()
	{
		UnityHost.launch();
		AndroidLibrary lib = new AndroidLibrary();
		lib.ShowReviewMessage("Valoranos", "Te gusta?", "Si", "No", "Review");
		// Once the main looper has run, each button is expected to send its own message to the
		// object named in the last argument.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		UnityHost.idle();
		assertEquals("Review.DialogOK()", UnityHost.lastMessage());
		lib.ShowReviewMessage("Valoranos", "Te gusta?", "Si", "No", "Review");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		UnityHost.idle();
		assertEquals("Review.DialogCancel()", UnityHost.lastMessage());
	}
}
