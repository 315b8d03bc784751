/*
 * Robolectric tests that drive the ad bridges inside a launched MainActivity and read results from
 * the Unity messages UnityHost records, in the form Object.Method(argument). The banner and
 * interstitial tests check placement, load, click, show and dismiss messages. The TelroTec tests
 * check the overlay's request URL, how it closes and how its web view routes links.
 */
package com.valtavo.BeALegendFootball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tappx.unity.bannerTappx;
import com.tappx.unity.interstitialTappx;
import com.telrotec.MVP.TelroTec;
import com.telrotec.MVP.TelroTecDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Tappx banner and interstitial bridges, and the TelroTec overlay. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
	@Test
	public void bannerLoadsAtTheBottomCentreAndHides()
	{
		MainActivity activity = UnityHost.launch().get();
		bannerTappx banner = new bannerTappx("pub-1234", false, false, true, "Banner", "");
		// Checks are made only after UnityHost.idle() has run the pending main-thread work.
		UnityHost.idle();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The banner is the first child of the content frame, placed at the bottom and centred
		// horizontally.
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) content.getChildAt(0).getLayoutParams()).gravity);
		assertEquals("Banner.OnAdLoaded()", UnityHost.lastMessage());
		assertTrue(banner.isBannerVisible());
		content.getChildAt(0).performClick();
		assertEquals("Banner.OnAdLeftApplication()", UnityHost.lastMessage());
		banner.hideBannerGONE();
		assertFalse(banner.isBannerVisible());
		// hideBannerGONE both hides the banner and removes it from the content frame.
		assertEquals(0, content.getChildCount());
	}

	@Test
	public void bannerWithoutAdUnitFailsToLoad()
	{
		UnityHost.launch();
		bannerTappx banner = new bannerTappx("", true, true, false, "Banner", null);
		UnityHost.idle();
		// An empty ad unit is expected to fail with DEVELOPER_ERROR and leave the banner hidden.
		assertEquals("Banner.OnAdFailedToLoad(DEVELOPER_ERROR)", UnityHost.lastMessage());
		assertFalse(banner.isBannerVisible());
	}

	@Test
	public void interstitialLoadsShowsAndIsDismissed()
	{
		UnityHost.launch();
		interstitialTappx interstitial = new interstitialTappx("pub-1234", false, true, "Inter", "");
		UnityHost.idle();
		assertEquals("Inter.InterstitialLoaded()", UnityHost.lastMessage());
		assertTrue(interstitial.isReady());
		interstitial.show();
		UnityHost.idle();
		assertEquals("Inter.onInterstitialShown()", UnityHost.lastMessage());
		// Dismissing the newest dialog acts as the user closing the interstitial.
		ShadowDialog.getLatestDialog().dismiss();
		UnityHost.idle();
		assertEquals("Inter.onInterstitialDismissed()", UnityHost.lastMessage());
		// With these arguments, a second interstitial under object Auto is expected to show by
		// itself once loaded, with no show() call.
		new interstitialTappx("pub-1234", true, false, "Auto", null);
		UnityHost.idle();
		assertEquals("Auto.onInterstitialShown()", UnityHost.lastMessage());
	}

	@Test
	public void interstitialIsNotReadyBeforeItsUiTaskRuns() throws Exception
	{
		UnityHost.launch();
		// A one-element array lets the thread hand back its value; null would mean the thread
		// never got that far, so asserting Boolean.FALSE checks both.
		final Boolean[] ready = new Boolean[1];
		Thread unity = new Thread() {
			public void run() {
				ready[0] = new interstitialTappx("pub-1234", false, false, "Inter", "").isReady();
			}
		};
		unity.start();
		// join makes the thread's write visible here and ensures the check runs before the main
		// looper is idled.
		unity.join();
		assertEquals(Boolean.FALSE, ready[0]);
	}

	@Test
	public void telrotecOverlayLoadsTheAdAndCloses()
	{
		MainActivity activity = UnityHost.launch().get();
		final RelativeLayout[] handed = new RelativeLayout[1];
		TelroTec telrotec = new TelroTec(activity, "42");
		telrotec.delegate = new TelroTecDelegate() {
			public void fanXPIsReady(RelativeLayout fanxpView) {
				handed[0] = fanxpView;
			}
		};
		telrotec.request();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals(content, handed[0].getParent());
		WebView web = (WebView) handed[0].getChildAt(0);
		String url = shadowOf(web).getLastLoadedUrl();
		// The request URL carries an empty imei when no device id is set, a rnd value made of 0-9
		// and a-v, and the publisher passed to the constructor.
		assertTrue(url, url.matches(".*\\?so=android&imei=&androidid=.*&rnd=[0-9a-v]+&mac=.*&publisher=42"));
		handed[0].findViewById(6000).performClick();
		// Closing is expected after a delay, so the clock moves on one second before the overlay
		// is checked as detached.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(handed[0].getParent());
	}

	@Test
	public void telrotecSendsStoreLinksOutAndLoadsOthers()
	{
		MainActivity activity = UnityHost.launch().get();
		TelroTec telrotec = new TelroTec(activity, "42");
		telrotec.delegate = new TelroTecDelegate() {
			public void fanXPIsReady(RelativeLayout fanxpView) {
			}
		};
		telrotec.request();
		ViewGroup content = activity.findViewById(android.R.id.content);
		WebView web = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		// A market: link is overridden and handed to a VIEW intent, while an https link stays in
		// the web view and starts no activity.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=x"));
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=x", store.getDataString());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://adserver.example/next");
		assertEquals("https://adserver.example/next", shadowOf(web).getLastLoadedUrl());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// TelroTec also runs as an activity of its own, and its options panel is expected to be
		// created.
		TelroTec screen = Robolectric.buildActivity(TelroTec.class).setup().get();
		assertTrue(screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(screen)));
	}
}
