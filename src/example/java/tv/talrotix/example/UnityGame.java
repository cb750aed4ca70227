/*
 * Runs a scripted series of plug-in calls, the part a Unity game script would play, inside one
 * JUnit test so that RobolectricTestRunner can host Android. main checks for six arguments, hands
 * them to the nested test, prints each failure's trace and exits with 0 on success or 1 on any
 * failure. The test starts the game activity, then drives the device utilities, the web view, push
 * registration and messages, and point sign-in and use in that order. It prints each return value
 * and blocks on UnityHost.await until each message Unity is meant to receive arrives. ApiServer
 * runs only around the point calls.
 */
package tv.talrotix.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import jp.co.talrotix.lib.unilinks.InstallReferrer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.smilestand.ApiServer;
import tv.talrotix.lib.unity.deviceutil.Manager;

/**
 * The start: does a Unity game script's part, under Robolectric as the Android host, and prints each
 * plug-in call's return value and each message Unity receives.
 *
 * Arguments: url senderId pushTitle pushText member points
 */
public class UnityGame {
	public static void main(String[] args) throws Exception {
		// Exit status 2 marks a wrong argument count, so it stays distinct from 1, which means the
		// run itself failed.
		if (args.length != 6) {
			System.err.println("usage: UnityGame url senderId pushTitle pushText member points");
			System.exit(2);
		}
		// JUnitCore constructs Play itself and passes it nothing, so the arguments travel as one
		// newline-joined system property that play splits again.
		System.setProperty("unitygame.args", String.join("\n", args));
		Result result = new JUnitCore().run(Play.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * Prints "call -> value"; string concatenation turns a null value into "null" rather than
	 * throwing.
	 */
	private static void print(String call, Object value) {
		System.out.println(call + " -> " + value);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Play {
		@Test
		public void play() throws Exception {
			// The indexes follow the usage line: 0 url, 1 senderId, 2 pushTitle, 3 pushText, 4
			// member, 5 points.
			String[] args = System.getProperty("unitygame.args").split("\n");
			UnityHost.startGame(new Intent().putExtra("from", "example"));
			// Set after startGame, so Android log output from the plug-in calls below reaches
			// stdout alongside the printed results.
			ShadowLog.stream = System.out;

			print("deviceutil.getUniqueInstallationIdentifier", Manager.getUniqueInstallationIdentifier());
			print("deviceutil.getDeviceName", Manager.getDeviceName());
			print("deviceutil.getAvailableStorageSize", Manager.getAvailableStorageSize());
			print("deviceutil.getApplicationIdentifier", Manager.getApplicationIdentifier());
			print("deviceutil.getApplicationVersionLogical", Manager.getApplicationVersionLogical());
			print("deviceutil.getApplicationVersionPhysical", Manager.getApplicationVersionPhysical());
			// The removing read comes first, so the plain read after it finds the extra gone; with
			// the launch extra "example" this prints "example" and then null.
			print("deviceutil.getIntentExtraString(from, true)", Manager.getIntentExtraString("from", true));
			print("deviceutil.getIntentExtraString(from)", Manager.getIntentExtraString("from"));
			// No activity handles either URI, so openURL has no fallback to use and returns false.
			print("deviceutil.openURL", Manager.openURL("nothandled://x", "nothandled://y"));
			new InstallReferrer().initialize();

			tv.talrotix.lib.unity.webview.Manager webView = new tv.talrotix.lib.unity.webview.Manager();
			// init has to come before load and setVisibility, because calls made before init do
			// nothing.
			webView.init(1280, 720);
			webView.load(args[0], false);
			webView.setVisibility(true);
			WebView page = UnityHost.webView();
			print("WebView loads", shadowOf(page).getLastLoadedUrl() + " with " + shadowOf(page).getLastAdditionalHttpHeaders());
			// Robolectric loads no page, so calling onPageFinished by hand stands in for the page
			// ending, and that makes the plug-in send OnLoadComplete.
			shadowOf(page).getWebViewClient().onPageFinished(page, args[0]);
			UnityHost.await("WebView/OnLoadComplete");

			// register sends nothing unless this package is installed.
			UnityHost.installPackage("com.google.android.gms");
			tv.talrotix.lib.unity.gcm.Manager.register(args[1]);
			UnityHost.await("GCM/OnRegistered");
			print("gcm.isRegistered", tv.talrotix.lib.unity.gcm.Manager.isRegistered());
			print("gcm.getRegistrationId", tv.talrotix.lib.unity.gcm.Manager.getRegistrationId());
			// The title and text extras are what make the service post a notification and forward
			// the message to Unity; without a title, a push is only logged.
			UnityHost.deliverPush(new Intent().putExtra("content_title", args[2]).putExtra("content_text", args[3]));
			UnityHost.await("GCM/OnMessage");
			tv.talrotix.lib.unity.gcm.Manager.unregister();
			UnityHost.await("GCM/OnUnregistered");

			ApiServer api = ApiServer.start();
			tv.talrotix.lib.smilestand.Manager.initialize();
			tv.talrotix.lib.smilestand.Manager points = new tv.talrotix.lib.smilestand.Manager();
			UnityHost.installSmileStandApp();
			// The SmileStand app has to be installed before authentication so that the sign-in
			// intent resolves; signInOnSmileStandApp then takes the activity started here.
			points.authentication();
			UnityHost.signInOnSmileStandApp(args[4]);
			UnityHost.await("DydoPointManager/OnCompleteAuthorization");
			points.getCurrentPoint();
			UnityHost.await("DydoPointManager/OnCompleteGetCurrentPoint");
			// Integer.parseInt throws NumberFormatException when the points argument is not a
			// decimal integer.
			points.usePoint(Integer.parseInt(args[5]));
			UnityHost.await("DydoPointManager/OnCompleteUsePoint");
			// This second read shows the balance after usePoint has taken the points.
			points.getCurrentPoint();
			UnityHost.await("DydoPointManager/OnCompleteGetCurrentPoint");
			api.stop();
		}
	}
}
