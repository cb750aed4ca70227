/*
 * Tests GCM registration, unregistration and push handling through the plug-in's static Manager.
 * Each test starts the game, and UnityHost delivers the broadcasts and runs the started service. A
 * stored ID counts only when the versionCode saved with it matches the app's own, which is 1 in
 * this manifest. Registration needs the Play Services package installed.
 */
package tv.talrotix.lib.unity.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayerProxyActivity;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import tv.talrotix.example.UnityHost;
import tv.talrotix.lib.unity.gcm.dao.pref.GCMToken;

@RunWith(RobolectricTestRunner.class)
public class ManagerTest {
	private Activity game;

	@Before
	public void startGame() {
		game = UnityHost.startGame(null);
	}

	/**
	 * The two GCMToken instances share the same preferences file, so both values land together.
	 */
	private void store(String registrationId, int versionCode) {
		new GCMToken(game).putRegistrationId(registrationId);
		new GCMToken(game).putAppVersionCode(versionCode);
	}

	@Test
	public void registerStoresTheIdWithTheVersionCodeOnce() throws Exception {
		UnityHost.installPackage("com.google.android.gms");

		Manager.register("1234");
		String id = UnityHost.await("GCM/OnRegistered");

		// The ID comes back prefixed with the sender ID and a colon, and is stored with
		// versionCode 1.
		assertTrue(id.startsWith("1234:"));
		assertEquals(1, new GCMToken(game).getAppVersionCode());
		assertEquals(id, Manager.getRegistrationId());
		assertTrue(Manager.isRegistered());

		// With an ID already stored for this version, a second register sends no new message, so
		// the count stays at 1.
		Manager.register("1234");
		assertEquals(1, UnityHost.messages().size());
	}

	@Test
	public void registerSendsNothingWithoutPlayServicesAndEmptyWhenRefused() throws Exception {
		// Without Play Services, register sends nothing; once it is installed, an empty sender ID
		// gives an empty OnRegistered text and stores no ID.
		Manager.register("1234");
		assertEquals(Collections.emptyList(), UnityHost.messages());

		UnityHost.installPackage("com.google.android.gms");
		Manager.register("");
		assertEquals("", UnityHost.await("GCM/OnRegistered"));
		assertEquals("", new GCMToken(game).getRegistrationId());
	}

	@Test
	public void anIdStoredWithAnotherVersionCodeCountsAsAbsent() {
		store("old-id", 1);
		assertEquals("old-id", Manager.getRegistrationId());
		assertTrue(Manager.isRegistered());

		// Version 0 does not match the app's 1, so the stored ID reads as "" and isRegistered is
		// false.
		store("old-id", 0);
		assertEquals("", Manager.getRegistrationId());
		assertFalse(Manager.isRegistered());
	}

	@Test
	public void unregisterSendsTheStoredIdAndARegisterAfterItGetsANewOne() throws Exception {
		UnityHost.installPackage("com.google.android.gms");
		store("old-id", 1);

		Manager.unregister();

		// unregister sends the ID it had stored and then counts as unregistered, so a later
		// register gets a new ID.
		assertEquals("old-id", UnityHost.await("GCM/OnUnregistered"));
		assertFalse(Manager.isRegistered());
		Manager.register("1234");
		assertTrue(UnityHost.await("GCM/OnRegistered").startsWith("1234:"));
	}

	/**
	 * The receiver takes a wake lock through startWakefulService, and that lock is released once
	 * the service completes the intent; only the latest lock is checked, so this has to run after
	 * each push.
	 */
	private static void awaitServiceDone() throws InterruptedException {
		assertTrue("the wakeful intent is completed",
				UnityHost.waitUntil(() -> !ShadowPowerManager.getLatestWakeLock().isHeld()));
	}

	@Test
	public void aPushMessagePostsANotificationOpeningTheGameAndReachesUnity() throws Exception {
		UnityHost.deliverPush(new Intent().putExtra("content_title", "Hi").putExtra("content_text", "Come back")
				.putExtra("ticker", "News"));

		// Unity receives every extra as a JSON object, with the keys in the order they were put.
		assertEquals("{\"content_title\":\"Hi\",\"content_text\":\"Come back\",\"ticker\":\"News\"}",
				UnityHost.await("GCM/OnMessage"));
		awaitServiceDone();
		Notification notification = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("Hi", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("News", notification.tickerText);
		assertEquals(game.getResources().getIdentifier("app_icon", "drawable", game.getPackageName()),
				notification.getSmallIcon().getResId());
		assertEquals(UnityPlayerProxyActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/**
	 * A push without a title, a deleted_messages push and a send_error push each write one
	 * IntentService log line, giving 3, and send and post nothing.
	 */
	@Test
	public void pushesWithoutATitleOrOfOtherTypesAreOnlyLogged() throws Exception {
		UnityHost.deliverPush(new Intent().putExtra("content_text", "no title"));
		awaitServiceDone();
		UnityHost.deliverPush(new Intent().putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
		awaitServiceDone();
		UnityHost.deliverPush(new Intent().putExtra("message_type", "send_error").putExtra("error", "x"));
		awaitServiceDone();

		assertEquals(Collections.emptyList(), UnityHost.messages());
		assertEquals(0, shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE))
				.size());
		assertEquals(3, ShadowLog.getLogsForTag("IntentService").size());
	}
}
