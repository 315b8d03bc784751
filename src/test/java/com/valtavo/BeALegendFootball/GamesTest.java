/*
 * Robolectric tests for AndroidLibrary's Play games calls. With the services package installed,
 * sign-in succeeds and each call is checked through the started intents, the GamesClient log tag
 * and the Unity messages; without it, login reports failure. The last test checks that the
 * activity's stop signs out and its start signs back in.
 */
package com.valtavo.BeALegendFootball;

import static com.valtavo.BeALegendFootball.UnityHost.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamesTest
{
	AndroidLibrary lib = new AndroidLibrary();

	MainActivity launchWithPlayServices()
	{
		MainActivity activity = UnityHost.launch().get();
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		// Installing a package with this name is what makes the services count as present here.
		shadowOf(app().getPackageManager()).installPackage(gms);
		lib.GPServicesCallbackSetup("Games", "OnLogin", "OnLoginFailed");
		return activity;
	}

	@Test
	public void signedInPlayerOpensScreensAndReportsProgress()
	{
		MainActivity activity = launchWithPlayServices();
		assertEquals(1, lib.GPServices_IsReady());
		lib.GPServicesLogin();
		assertEquals("Games.OnLogin()", UnityHost.lastMessage());
		lib.GPServicesShowAchievements();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		lib.GPServicesShowScores();
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		lib.GPServicesReportProgress("goals", 3);
		lib.GPServicesReportUnlock("first_win");
		lib.GPServicesReportScore(1500, "points", "Ranking", "OnScoreOK", "OnScoreFailed");
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GamesClient"))
			calls.add(item.msg);
		// The GamesClient calls are read back from the log in the order they were made.
		assertEquals("[incrementAchievement goals 3, unlockAchievement first_win, submitScoreImmediate points 1500]", calls.toString());
		assertEquals("Ranking.OnScoreOK()", UnityHost.lastMessage());
		// An empty leaderboard id is expected to take the failure callback.
		lib.GPServicesReportScore(10, "", "Ranking", "OnScoreOK", "OnScoreFailed");
		assertEquals("Ranking.OnScoreFailed()", UnityHost.lastMessage());
	}

	@Test
	public void withoutPlayServicesLoginFails()
	{
		UnityHost.launch();
		lib.GPServicesCallbackSetup("Games", "OnLogin", "OnLoginFailed");
		// Without that package, the ready check reports 0 and login goes straight to the failure
		// callback.
		assertEquals(0, lib.GPServices_IsReady());
		lib.GPServicesLogin();
		assertEquals("Games.OnLoginFailed()", UnityHost.lastMessage());
	}

	@Test
	public void stopSignsOutAndStartSignsBackIn()
	{
		launchWithPlayServices();
		lib.GPServicesLogin();
		AndroidLibrary.onStop();
		// mgHelper is static, so the helper used by the stop and start hooks is the one that
		// logged in.
		assertEquals(false, AndroidLibrary.mgHelper.isSignedIn());
		AndroidLibrary.onStart();
		assertEquals(true, AndroidLibrary.mgHelper.isSignedIn());
	}
}
