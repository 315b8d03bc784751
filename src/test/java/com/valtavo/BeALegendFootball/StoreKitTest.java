/*
 * Checks the plug-in's in-app purchase path against PlayStore, bound in the same process. Setup
 * registers the notification object and three product ids, fetches with a fresh RSA public key,
 * and idles the main looper so the fetch completes. Outcomes reach Unity as Store.OnPurchased or
 * Store.OnCanceled, read back from the log. A purchase is paid only when the test grants it, and
 * the plug-in must verify its signature against the fetched key.
 */
package com.valtavo.BeALegendFootball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import com.android.vending.billing.PlayStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

@RunWith(RobolectricTestRunner.class)
public class StoreKitTest
{
	MainActivity activity;
	AndroidLibrary lib = new AndroidLibrary();
	/**
	 * Its public half is given to the plug-in as Base64 text, and its private half signs granted
	 * purchases, so verification passes only for this pair.
	 */
	KeyPair appKey;

	@Before
	public void fetchProducts() throws Exception
	{
		activity = UnityHost.launch().get();
		KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
		rsa.initialize(1024);
		appKey = rsa.generateKeyPair();
		lib.StoreKitSetNotificationObject("Store", "OnPurchased", "OnCanceled");
		lib.StoreKitAddProductId("coins_100");
		lib.StoreKitAddProductId("coins_1000");
		lib.StoreKitAddProductId("stadium");
		lib.StoreKitFetchProducts(Base64.encodeToString(appKey.getPublic().getEncoded(), Base64.NO_WRAP));
		UnityHost.idle();
	}

	@Test
	public void productsComeFromTheStoreAndAPurchaseEndsUnpaid()
	{
		assertEquals(1, lib.StoreKitIsReady());
		assertEquals(2, lib.StoreKitGetProductCount());
		// stadium is asked for, but the store's catalogue has no such product, so only two
		// products are counted and stadium reports as unavailable.
		assertEquals(0, lib.StoreKitGetProductAvailable("stadium"));
		assertEquals(1, lib.StoreKitGetProductAvailable("coins_1000"));
		assertEquals("1000 coins", lib.StoreKitGetProductTitle("coins_1000"));
		assertEquals("A chest of 1000 coins", lib.StoreKitGetProductDescription("coins_1000"));
		assertEquals("7,99 €", lib.StoreKitGetProductPrice("coins_1000"));
		assertEquals(799, lib.StoreKitGetProductCents("coins_1000"));
		assertEquals("EUR", lib.StoreKitGetProductCurrency("coins_1000"));
		lib.StoreKitPurchaseProduct("coins_100");
		UnityHost.finishStoreScreen(activity);
		assertEquals("Store.OnCanceled(coins_100)", UnityHost.lastMessage());
		assertNull(lib.StoreKitGetProductWaitingConsume());
		lib.StoreKitPurchaseProduct("stadium");
		// No store screen is opened for stadium: its cancel message is already the latest without
		// finishStoreScreen.
		assertEquals("Store.OnCanceled(stadium)", UnityHost.lastMessage());
		lib.StoreKitClear();
		assertEquals(0, lib.StoreKitIsReady());
		assertEquals(0, lib.StoreKitGetProductCount());
	}

	@Test
	public void aPurchaseSignedForTheAppKeyWaitsUntilConsumed()
	{
		PlayStore.grantPurchase("coins_100", appKey.getPrivate());
		lib.StoreKitPurchaseProduct("coins_100");
		UnityHost.finishStoreScreen(activity);
		assertEquals("Store.OnPurchased(coins_100)", UnityHost.lastMessage());
		assertEquals("coins_100", lib.StoreKitGetProductWaitingConsume());
		// Clearing rBilling and fetching again acts as a new start, so a purchase still waiting is
		// read back from the store's owned list.
		AndroidLibrary.rBilling = null;
		fetchAgain();
		assertEquals("coins_100", lib.StoreKitGetProductWaitingConsume());
		lib.StoreKitConsumeProduct("coins_100");
		assertNull(lib.StoreKitGetProductWaitingConsume());
		AndroidLibrary.rBilling = null;
		fetchAgain();
		assertNull(lib.StoreKitGetProductWaitingConsume());
	}

	@Test
	public void aPurchaseSignedWithAnotherKeyIsCanceled() throws Exception
	{
		// A key pair the plug-in never saw signs this purchase, so the signature check fails and
		// the purchase ends as canceled.
		PlayStore.grantPurchase("coins_100", KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
		lib.StoreKitPurchaseProduct("coins_100");
		UnityHost.finishStoreScreen(activity);
		assertEquals("Store.OnCanceled(coins_100)", UnityHost.lastMessage());
		assertNull(lib.StoreKitGetProductWaitingConsume());
	}

	/** A new start of the game: billing made again, the store's purchases read again. */
	private void fetchAgain()
	{
		lib.StoreKitSetNotificationObject("Store", "OnPurchased", "OnCanceled");
		lib.StoreKitFetchProducts(Base64.encodeToString(appKey.getPublic().getEncoded(), Base64.NO_WRAP));
		UnityHost.idle();
	}
}
