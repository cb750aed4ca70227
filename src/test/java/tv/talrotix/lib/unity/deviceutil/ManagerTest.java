/*
 * Tests the device-utility plug-in's static getters and openURL against values set through
 * Robolectric: build fields, file-system block counts, manifest values, launch-intent extras and
 * installed URI handlers. It also checks the log line that the install-referrer plug-in writes.
 */
package tv.talrotix.lib.unity.deviceutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import jp.co.talrotix.lib.unilinks.InstallReferrer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import tv.talrotix.example.UnityHost;

@RunWith(RobolectricTestRunner.class)
public class ManagerTest {

	@Test
	public void deviceFacts() {
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "SERIAL-1");
		ShadowBuild.setModel("Pixel Test");
		Activity game = UnityHost.startGame(null);
		// This replaces the stats startGame registered; with 10 available blocks, the available
		// size is 10 × BLOCK_SIZE.
		ShadowStatFs.registerStats(game.getFilesDir(), 100, 20, 10);

		assertEquals("SERIAL-1", Manager.getUniqueInstallationIdentifier());
		assertEquals("Pixel Test", Manager.getDeviceName());
		assertEquals(10L * ShadowStatFs.BLOCK_SIZE, Manager.getAvailableStorageSize());
	}

	@Test
	public void appFactsComeFromTheManifest() {
		UnityHost.startGame(null);

		assertEquals("tv.talrotix.app.PretendLand", Manager.getApplicationIdentifier());
		assertEquals("1.0.0", Manager.getApplicationVersionLogical());
		assertEquals("1", Manager.getApplicationVersionPhysical());
	}

	@Test
	public void launchIntentExtrasAreReadAndRemovedWhenAsked() {
		UnityHost.startGame(new Intent().putExtra("s", "v").putExtra("b", true).putExtra("i", 7));

		// A read with true removes the extra; after that, the string read gives null, the boolean
		// read false and the integer read −1.
		assertEquals("v", Manager.getIntentExtraString("s"));
		assertEquals("v", Manager.getIntentExtraString("s", true));
		assertNull(Manager.getIntentExtraString("s"));
		assertTrue(Manager.getIntentExtraBoolean("b", true));
		assertFalse(Manager.getIntentExtraBoolean("b"));
		assertEquals(7, Manager.getIntentExtraInteger("i"));
		assertEquals(7, Manager.getIntentExtraInteger("i", true));
		assertEquals(-1, Manager.getIntentExtraInteger("i"));
	}

	@Test
	public void openURLFallsBackWhereNothingHandlesTheURL() {
		Activity game = UnityHost.startGame(null);
		UnityHost.installHandler("https", Intent.ACTION_VIEW);

		// The first URL is used when an activity handles it; the second is used only when the
		// first has no handler; with neither handled, openURL returns false.
		assertTrue(Manager.openURL("https://example.com/a", "https://example.com/b"));
		assertEquals(Uri.parse("https://example.com/a"), shadowOf(game).getNextStartedActivity().getData());

		assertTrue(Manager.openURL("nothandled://x", "https://example.com/b"));
		assertEquals(Uri.parse("https://example.com/b"), shadowOf(game).getNextStartedActivity().getData());

		assertFalse(Manager.openURL("nothandled://x", "nothandled://y"));
	}

	@Test
	public void installReferrerWritesItsLogLine() {
		new InstallReferrer().initialize();

		// get(0) takes the first entry logged under the "InstallReferrer" tag.
		assertEquals("Plugin Initialized", ShadowLog.getLogsForTag("InstallReferrer").get(0).msg);
	}
}
