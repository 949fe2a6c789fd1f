/*
 * Drives a purchase started by a PURCHASE URL. The WebViewClient starts PurchaseActivity for a
 * result, and buy() builds that activity from the same intent and hands its result code and data
 * back to MainActivity. PurchaseActivity.answerPaid sets a paid or unpaid answer that lasts beyond
 * one test, so unpaidAgain resets it to unpaid after each test.
 */
package com.dorlabex.psychixx.droid.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.vending.billing.PurchaseActivity;
import com.dorlabex.psychixx.droid.MainActivity;
import com.dorlabex.psychixx.droid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** A purchase from the page, through MyWebViewClient and the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	private MainActivity main;
	private WebView web;
	private WebViewClient client;

	@Before
	public void start() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		web = main.getWebView();
		client = shadowOf(web).getWebViewClient();
		// The coin shop page is loaded first, so an unpaid answer can be seen leaving it as the
		// last loaded URL.
		web.loadUrl("https://app.example/r?_r=coin_shop");
	}

	@After
	public void unpaidAgain() {
		PurchaseActivity.answerPaid(false);
	}

	private void buy(String item) {
		assertTrue(client.shouldOverrideUrlLoading(web, "https://app.example/PURCHASE?item=" + item));
		IntentForResult toStore = shadowOf(main).getNextStartedActivityForResult();
		PurchaseActivity store = Robolectric.buildActivity(PurchaseActivity.class, toStore.intent).setup().get();
		// receiveResult delivers the store's result code and data to MainActivity, matched to the
		// request by the intent that was started.
		shadowOf(main).receiveResult(toStore.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
	}

	@Test
	public void theStoresUnpaidAnswerIsToldToTheUser() {
		buy("coin_100");
		assertEquals(main.getString(R.string.billing_unpaid), ShadowToast.getTextOfLatestToast());
		assertEquals("https://app.example/r?_r=coin_shop", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aPaidAnswerIsPassedOnToThePage() {
		PurchaseActivity.answerPaid(true);
		buy("coin_100");
		// A paid answer reaches the page as a javascript: call whose argument is URL-encoded JSON
		// holding the productId. No toast is shown for it.
		assertEquals("javascript:purchaseResult('%7B%22productId%22%3A%22coin_100%22%7D')", shadowOf(web).getLastLoadedUrl());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void otherUrlsGoOnToTheRestOfTheRouting() {
		assertTrue(client.shouldOverrideUrlLoading(web, "https://app.example/GOTOTOP"));
		assertEquals("https://app.example/", shadowOf(web).getLastLoadedUrl());
		// An app page URL that merely has an item parameter is left to the WebView, not treated as
		// a purchase.
		assertFalse(client.shouldOverrideUrlLoading(web, "https://app.example/r?_r=coin_shop&item=coin_100"));
	}
}
