/*
 * Walks one game session through the plug-in in the order a game would, printing what each call
 * returns and, through unity(), the messages that reached Unity. UnityHost handles the launch,
 * services and store screen. Robolectric shadows set the device identity, fire alarms, click
 * dialogs, add a Play services package record and drive web views. The activity, the plug-in's
 * static fields and the printed-message count carry over from section to section, so the sections
 * must run in this order. Nothing is asserted; only the output matters.
 */
package com.valtavo.BeALegendFootball;

import static com.valtavo.BeALegendFootball.UnityHost.app;
import static com.valtavo.BeALegendFootball.UnityHost.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.telrotec.MVP.TelroTec;
import com.telrotec.MVP.TelroTecDelegate;
import com.tappx.unity.bannerTappx;
import com.tappx.unity.interstitialTappx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.List;

/**
 * The example: plays the game's C# scripts against the plug-in, as Unity would, and prints the
 * messages that come back. Run it with `mvn -q test -Dtest=UnityHostExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	/**
	 * Holds the count of messages already printed; unity prints only those past it, so each
	 * section shows just its own messages.
	 */
	private int shown = 0;

	/** Prints the Unity messages sent since the last call. */
	private void unity()
	{
		// Idling first lets posted callbacks send their messages before the log is read.
		idle();
		List<String> sent = UnityHost.messages();
		for (; shown < sent.size(); shown++)
			System.out.println("    Unity <- " + sent.get(shown));
	}

	private static void say(String line)
	{
		System.out.println(line);
	}

	@Test
	public void play() throws Exception
	{
		say("== start: launch MainActivity");
		ActivityController<MainActivity> controller = UnityHost.launch();
		MainActivity activity = controller.get();
		say("  schedule client bound: " + !shadowOf(app()).getBoundServiceConnections().isEmpty());
		AndroidLibrary lib = new AndroidLibrary();

		say("== device identity");
		TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		// Fixed device ids make the hashes printed below the same on every run.
		shadowOf(tm).setDeviceId("356938035643809");
		shadowOf(((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()).setMacAddress("00:11:22:33:44:55");
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		say("  GetIMEISHA1  = " + lib.GetIMEISHA1() + "  (IMEI 356938035643809)");
		say("  GetIMSISHA1  = " + lib.GetIMSISHA1() + "  (no IMSI: SHA-1 of \"\")");
		say("  GetMacSHA1   = " + lib.GetMacSHA1());
		say("  getDeviceAndroID = " + lib.getDeviceAndroID());
		// Called twice to show whether the id stays the same between calls.
		say("  GetLlaveroUID = " + lib.GetLlaveroUID() + ", again " + lib.GetLlaveroUID());
		say("  IsTablet = " + lib.IsTablet());

		say("== email");
		lib.EnviarEmail("<b>Hola</b> entrenador", "Mi equipo");
		Intent email = shadowOf(activity).getNextStartedActivity();
		// The body's class name is printed to show what type the HTML body was sent as.
		say("  " + email.getAction() + " subject=" + email.getStringExtra(Intent.EXTRA_SUBJECT)
				+ " body=" + email.getCharSequenceExtra(Intent.EXTRA_TEXT) + " (" + email.getCharSequenceExtra(Intent.EXTRA_TEXT).getClass().getSimpleName() + ")");

		say("== review dialog: OK, then Cancel");
		lib.ShowReviewMessage("Valoranos", "Te gusta el juego?", "Si", "No", "Review");
		// The positive and then the negative button are clicked on two dialogs in turn, and unity
		// prints whatever messages both sent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		lib.ShowReviewMessage("Valoranos", "Te gusta el juego?", "Si", "No", "Review");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		unity();

		say("== in-app purchases");
		lib.StoreKitSetNotificationObject("Store", "OnPurchased", "OnCanceled");
		lib.StoreKitAddProductId("coins_100");
		lib.StoreKitAddProductId("coins_1000");
		lib.StoreKitAddProductId("stadium");
		KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
		rsa.initialize(1024);
		// A fresh key is used and no purchase is granted, so PlayStore ends the purchase below as
		// canceled and nothing waits to be consumed.
		lib.StoreKitFetchProducts(Base64.encodeToString(rsa.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP));
		idle();
		say("  ready=" + lib.StoreKitIsReady() + " count=" + lib.StoreKitGetProductCount() + " stadium available=" + lib.StoreKitGetProductAvailable("stadium"));
		for (String id : new String[] { "coins_100", "coins_1000" })
			say("  " + id + ": " + lib.StoreKitGetProductTitle(id) + " / " + lib.StoreKitGetProductDescription(id) + " / "
					+ lib.StoreKitGetProductPrice(id) + " = " + lib.StoreKitGetProductCents(id) + " cents " + lib.StoreKitGetProductCurrency(id));
		lib.StoreKitPurchaseProduct("coins_100");
		UnityHost.finishStoreScreen(activity);
		say("  waiting consume: " + lib.StoreKitGetProductWaitingConsume());
		unity();

		say("== GCM push");
		// Nothing is registered until the started GCMIntentService intent is run by hand, so this
		// IsReady value is taken before that.
		lib.NotificacionesRegister();
		say("  IsReady right after register: " + lib.NotificacionesIsReady());
		UnityHost.runGcm(UnityHost.nextStartedService(GCMIntentService.class));
		say("  IsReady=" + lib.NotificacionesIsReady() + " token=" + lib.NotificacionesGetToken());
		// With the static id cleared, a second register shows whether the id is found elsewhere
		// and whether a new registration service is started.
		GCMIntentService.regId = null;
		lib.NotificacionesRegister();
		say("  registering again finds the stored id: " + lib.NotificacionesGetToken() + ", registration sent: " + (UnityHost.nextStartedService(GCMIntentService.class) != null));
		UnityHost.runGcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Tu partido empieza ya"));
		say("  notification: " + UnityHost.lastNotificationText(UnityHost.nextStartedService(BackgroundService.class)));

		say("== Amazon push");
		say("  token before register: \"" + lib.AmazonNotificacionesGetToken() + "\"");
		// ADM completes registration only when the main looper idles, so the token read right
		// after register differs from the one read after idle.
		lib.AmazonNotificacionesRegister();
		say("  right after: ready=" + lib.AmazonNotificacionesIsReady() + " token=" + lib.AmazonNotificacionesGetToken());
		idle();
		say("  registered: ready=" + lib.AmazonNotificacionesIsReady() + " token=" + lib.AmazonNotificacionesGetToken());

		say("== local alarms");
		// Alarms are set for a in 3600 s and b in 60 s. The printout rounds the time left, so
		// 3599998 ms prints as 3600 s.
		lib.MandarAlarmaLocal("a", "Hello", 3600);
		lib.MandarAlarmaLocal("b", "Bye", 60);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			say("  alarm in " + Math.round((alarm.triggerAtTime - System.currentTimeMillis()) / 1000.0) + " s");
		lib.CancelarAlarmaLocal("a");
		say("  after cancelling a: " + alarms.getScheduledAlarms().size() + " alarm left; firing it");
		// Firing the only alarm left, b's, starts BackgroundService, whose newest notification
		// text is then printed.
		alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
		say("  notification: " + UnityHost.lastNotificationText(UnityHost.nextStartedService(BackgroundService.class)));

		say("== Play games, without Play services");
		lib.GPServicesCallbackSetup("Games", "OnLogin", "OnLoginFailed");
		say("  GPServices_IsReady = " + lib.GPServices_IsReady());
		lib.GPServicesLogin();
		unity();
		say("== Play games, with Play services");
		// A bare package record named com.google.android.gms is installed so the package manager
		// lists it.
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(app().getPackageManager()).installPackage(gms);
		say("  GPServices_IsReady = " + lib.GPServices_IsReady());
		lib.GPServicesLogin();
		lib.GPServicesShowAchievements();
		lib.GPServicesShowScores();
		say("  screens opened (latest first): " + shadowOf(activity).getNextStartedActivityForResult().intent.getAction() + ", "
				+ shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		lib.GPServicesReportProgress("achievement_goals", 3);
		lib.GPServicesReportUnlock("achievement_first_win");
		lib.GPServicesSetProgress("achievement_league", 10);
		lib.GPServicesReportScore(1500, "leaderboard_points", "Ranking", "OnScoreOK", "OnScoreFailed");
		// Progress, unlocks and scores are shown through the entries logged under the GamesClient
		// tag.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GamesClient"))
			say("  games client: " + item.msg);
		unity();

		say("== Tappx banner (bottom, smart size)");
		bannerTappx banner = new bannerTappx("pub-1234-android-5678", false, false, true, "Banner", "");
		idle();
		// The banner is taken to be the first child of the content view, and its layout gravity is
		// printed as a raw int.
		View bannerView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		say("  in content view, gravity " + ((android.widget.FrameLayout.LayoutParams) bannerView.getLayoutParams()).gravity + ", visible=" + banner.isBannerVisible());
		bannerView.performClick();
		banner.hideBannerGONE();
		say("  after hideBannerGONE visible=" + banner.isBannerVisible());
		// A second banner with an empty id and a null last argument, to show the messages that
		// case sends.
		new bannerTappx("", true, true, false, "BannerNoId", null);
		idle();
		unity();

		say("== Tappx interstitial");
		interstitialTappx interstitial = new interstitialTappx("pub-1234-android-5678", false, true, "Inter", "");
		idle();
		say("  isReady=" + interstitial.isReady());
		interstitial.show();
		idle();
		// The shown interstitial is the latest dialog; dismissing it and idling lets its close be
		// reported.
		ShadowDialog.getLatestDialog().dismiss();
		// This one is built with the flags swapped and is expected to open a dialog by itself,
		// which is dismissed the same way.
		new interstitialTappx("pub-1234-android-5678", true, false, "InterAuto", null);
		idle();
		ShadowDialog.getLatestDialog().dismiss();
		idle();
		unity();

		say("== TelroTec overlay");
		TelroTec telrotec = new TelroTec(activity, "42");
		telrotec.delegate = new TelroTecDelegate() {
			public void fanXPIsReady(RelativeLayout fanxpView) {
				say("  delegate has the overlay: " + fanxpView.getChildCount() + " child view(s)");
			}
		};
		telrotec.request();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The overlay is taken as the last child added to the content view, and its web view as
		// the overlay's first child.
		RelativeLayout overlay = (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
		WebView web = (WebView) overlay.getChildAt(0);
		say("  ad URL: " + shadowOf(web).getLastLoadedUrl());
		// Two links test the web view client: a store link is checked against the next started
		// activity, and another link against the last loaded URL.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://play.google.com/store/apps/details?id=x");
		say("  store link -> " + shadowOf(activity).getNextStartedActivity());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://adserver.example/next");
		say("  other link loads in the view: " + shadowOf(web).getLastLoadedUrl());
		// Clicking the view with id 6000 starts the close; idling the main looper for a second
		// then runs the delayed work that can detach the overlay.
		overlay.findViewById(6000).performClick();
		say("  on close, while it slides out, overlay attached: " + (overlay.getParent() != null));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		say("  a second later, overlay attached: " + (overlay.getParent() != null));
		// The class is also started as an activity of its own, to print whether its window creates
		// the options panel menu.
		TelroTec screen = Robolectric.buildActivity(TelroTec.class).setup().get();
		say("  as an activity, its window asks for the options menu: "
				+ screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(screen)));

		say("== stop");
		// stop unbinds the connections bound at start, and restart binds them again, as the counts
		// show.
		controller.stop();
		say("  connections unbound: " + shadowOf(app()).getUnboundServiceConnections().size()
				+ ", still bound: " + shadowOf(app()).getBoundServiceConnections().size());
		say("== back to the game");
		controller.restart();
		say("  bound again, schedule client among them: " + shadowOf(app()).getBoundServiceConnections().size());
	}
}
