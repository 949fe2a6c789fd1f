/*
 * Exercises push handling: a GCMIntentService is built before each test and fed intents through
 * deliver(), which also drains the main looper so toasts and notifications posted there become
 * visible. Requests sent to the game's server are counted from GameServer.received() by URI
 * substring. GCMRegistrar's stored registration id and registered-on-server flag are checked
 * between steps. Registration is triggered by a MainActivity launch or by GCMManager.registGCM,
 * and each service case (registration, unregistration, message, error, deleted messages) is judged
 * by its toast, its server request or its notification.
 */
package com.dorlabex.psychixx.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.GameServer;

/** Push notifications: registration at the game's server, messages, unregistration and errors. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private Application app;
	private GCMIntentService service;

	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		service = Robolectric.setupService(GCMIntentService.class);
	}

	/** What the push service hands the app's GCMIntentService. */
	private void deliver(Intent intent) {
		// onHandleIntent runs directly on the test's thread, so anything it posts to the main
		// handler runs only when the looper is idled on the next line.
		service.onHandleIntent(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Counting, rather than a yes/no check, lets a test show that a request went out exactly once
	 * or not at all.
	 */
	private long serverGot(String what) {
		return GameServer.received().stream().filter(r -> r.uri.contains(what)).count();
	}

	@Test
	public void theFirstStartRegistersAtTheServerAndALaterOneDoesNot() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// The first launch starts a service whose intent carries the registration id, and
		// GCMRegistrar already holds that same id before the service handles it.
		Intent registered = shadowOf(app).getNextStartedService();
		String regId = registered.getStringExtra("registration_id");
		assertEquals(regId, GCMRegistrar.getRegistrationId(app));
		// Handling the intent sends gcm_register with MainActivity.id() as uuid plus the regId,
		// and sets the registered-on-server flag.
		deliver(registered);
		assertEquals(app.getString(R.string.gcm_registered), ShadowToast.getTextOfLatestToast());
		assertEquals(1, serverGot("_r=gcm_register&uuid=" + MainActivity.id() + "&regId=" + regId));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));

		// The second launch happens with the id stored and the flag set. It starts no service, and
		// the count of requests carrying the id stays at one.
		Robolectric.buildActivity(MainActivity.class).setup().destroy();
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(1, serverGot("regId=" + regId));
	}

	@Test
	public void aRegistrationTheServerRefusesIsUndone() throws Exception {
		// register stores an id. Clearing the started services drops that registration intent, so
		// the only service start seen later is the unregistration.
		GCMRegistrar.register(app, "sender");
		shadowOf(app).clearStartedServices();
		// no MainActivity has run: the registration carries no uuid, and the server refuses it
		new GCMManager().registGCM(Robolectric.buildActivity(Activity.class).setup().get());
		// The refusal is not complete when registGCM returns, so Wait.until polls for the cleared
		// id while running the main looper.
		Wait.until(() -> GCMRegistrar.getRegistrationId(app).isEmpty());
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
		assertTrue(shadowOf(app).getNextStartedService().hasExtra("unregistered"));
	}

	@Test
	public void aMessageNotifiesAsSetAndItsTapOpensTheUrl() {
		// The message carries its text and url as extras. The ringtone and vibration settings
		// written next shape the notification it produces.
		Intent message = new Intent(GCMRegistrar.ACTION_RECEIVE).putExtra("text", "新しいお知らせ")
				.putExtra("url", "https://app.example/r?_r=info");
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getString(R.string.pref_notification_ringtone_key), "content://media/internal/audio/media/7")
				.putBoolean(app.getString(R.string.pref_notification_vibrate_key), false).commit();
		deliver(message);
		assertEquals(app.getString(R.string.gcm_message), ShadowToast.getTextOfLatestToast());
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted with id 0. Its ticker is the message text, its sound is the
		// stored ringtone, and its defaults lack DEFAULT_VIBRATE because vibration was set off.
		Notification notification = shadowOf(manager).getNotification(0);
		assertEquals("新しいお知らせ", notification.tickerText);
		assertEquals("content://media/internal/audio/media/7", notification.sound.toString());
		assertEquals(0, notification.defaults & Notification.DEFAULT_VIBRATE);

		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		// The notification's content intent, used to start a new MainActivity, loads the message's
		// url instead of the top page.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
		assertEquals("https://app.example/r?_r=info", shadowOf(main.getWebView()).getLastLoadedUrl());

		// cancelAll empties the manager so that size() counts only new posts. With notifications
		// switched off, the same message posts nothing.
		manager.cancelAll();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.pref_notification_key), false).commit();
		deliver(message);
		assertEquals(0, shadowOf(manager).size());
	}

	@Test
	public void aTappedNotificationLoadsItsUrlInTheRunningMainActivity() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.newIntent(new Intent().putExtra("url", "https://app.example/r?_r=present"));
		assertEquals("https://app.example/r?_r=present", shadowOf(controller.get().getWebView()).getLastLoadedUrl());
		// another site's url, from any app, is not loaded under the app's bridges
		controller.newIntent(new Intent().putExtra("url", "https://example.org/"));
		assertEquals("https://app.example/r?_r=present", shadowOf(controller.get().getWebView()).getLastLoadedUrl());
		// A fresh start given a foreign url loads the top page, the same page a start with no url
		// loads.
		MainActivity started = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("url", "https://example.org/")).setup().get();
		assertEquals("https://app.example/", shadowOf(started.getWebView()).getLastLoadedUrl());
	}

	@Test
	public void unregistrationReachesTheServerOnlyWhenItHadTheId() {
		// With the flag off, an unregistration only shows its toast and sends nothing. With the
		// flag on, the server gets gcm_unregister with the id and the flag is cleared.
		GCMRegistrar.setRegisteredOnServer(app, false);
		deliver(new Intent(GCMRegistrar.ACTION_REGISTRATION).putExtra("unregistered", "gcm-never-sent"));
		assertEquals(0, serverGot("regId=gcm-never-sent"));
		assertEquals(app.getString(R.string.gcm_unregistered), ShadowToast.getTextOfLatestToast());

		GCMRegistrar.setRegisteredOnServer(app, true);
		deliver(new Intent(GCMRegistrar.ACTION_REGISTRATION).putExtra("unregistered", "gcm-sent"));
		assertEquals(1, serverGot("_r=gcm_unregister&regId=gcm-sent"));
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void errorsAndDeletedMessagesAreShown() {
		// The error code picks the text: ACCOUNT_MISSING uses the plain error string and
		// SERVICE_NOT_AVAILABLE the recoverable one, each formatted with the code. A
		// deleted_messages message formats its total_deleted count of 3.
		deliver(new Intent(GCMRegistrar.ACTION_REGISTRATION).putExtra("error", "ACCOUNT_MISSING"));
		assertEquals(app.getString(R.string.gcm_error, "ACCOUNT_MISSING"), ShadowToast.getTextOfLatestToast());
		deliver(new Intent(GCMRegistrar.ACTION_REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		assertEquals(app.getString(R.string.gcm_recoverable_error, "SERVICE_NOT_AVAILABLE"), ShadowToast.getTextOfLatestToast());
		deliver(new Intent(GCMRegistrar.ACTION_RECEIVE).putExtra("message_type", "deleted_messages").putExtra("total_deleted", 3));
		assertEquals(app.getString(R.string.gcm_deleted, 3), ShadowToast.getTextOfLatestToast());
	}
}
