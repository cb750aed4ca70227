package tv.talrotix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerProxyActivity;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubs.smilestand.SmileStandApp;

/**
 * Plays the parts of Unity and Android that Robolectric leaves to its caller: it starts the game's
 * activity, records what the plug-ins send to Unity, waits on the main looper for it, and starts the
 * activities and services that Android would start.
 */
public class UnityHost {
	private static final String SENT = "UnitySendMessage ";
	private static final List<String> messages = new ArrayList<String>();
	private static final Set<Integer> awaited = new HashSet<Integer>();

	static {
		System.setOut(new PrintStream(System.out, true) {
			@Override
			public void println(String line) {
				super.println(line);
				if (line != null && line.startsWith(SENT)) {
					synchronized (messages) {
						messages.add(line.substring(SENT.length()));
					}
				}
			}
		});
	}

	/** Creates the game's activity, launched with the given intent, and forgets earlier messages. */
	public static Activity startGame(Intent launch) {
		synchronized (messages) {
			messages.clear();
			awaited.clear();
		}
		Robolectric.buildActivity(UnityPlayerProxyActivity.class, launch).setup();
		shadowOf(app()).checkActivities(true);
		File files = UnityPlayer.currentActivity.getFilesDir();
		int blocks = (int) (files.getTotalSpace() / ShadowStatFs.BLOCK_SIZE);
		int available = (int) (files.getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
		ShadowStatFs.registerStats(files, blocks, available, available);
		return UnityPlayer.currentActivity;
	}

	/** Each message sent so far, as "gameObject/method message". */
	public static List<String> messages() {
		idle();
		synchronized (messages) {
			return new ArrayList<String>(messages);
		}
	}

	/** Waits up to ten seconds for a message to gameObject/method that no earlier call gave, and gives its text. */
	public static String await(String target) throws InterruptedException {
		String[] text = new String[1];
		if (!waitUntil(() -> (text[0] = take(target)) != null)) {
			throw new AssertionError("Unity received no " + target + " in time: " + messages());
		}
		return text[0];
	}

	private static String take(String target) {
		synchronized (messages) {
			for (int m = 0; m < messages.size(); m++) {
				if (messages.get(m).startsWith(target + " ") && awaited.add(m)) {
					return messages.get(m).substring(target.length() + 1);
				}
			}
		}
		return null;
	}

	/** Runs the main looper until the condition holds, for up to ten seconds; tells whether it held. */
	public static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Installs a package on the device, such as Google Play Services. */
	public static void installPackage(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	/** Installs the SmileStand app, which handles smilestand://auth. */
	public static void installSmileStandApp() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme("smilestand");
		filter.addDataAuthority("auth", null);
		install(new ComponentName(SmileStandApp.PACKAGE, SmileStandApp.class.getName()), filter);
	}

	/** Installs an app whose activity handles the action on URIs of the scheme, such as a browser or a mail app. */
	public static void installHandler(String scheme, String action) {
		IntentFilter filter = new IntentFilter(action);
		filter.addDataScheme(scheme);
		install(new ComponentName("com.example." + scheme, "Handler"), filter);
	}

	private static void install(ComponentName activity, IntentFilter filter) {
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(activity);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(activity, filter);
	}

	/** The SmileStand app signs the member in and answers the game, as the device would route it. */
	public static void signInOnSmileStandApp(String member) throws Exception {
		Intent auth = shadowOf(app()).getNextStartedActivity();
		launch(SmileStandApp.signIn(auth, member));
	}

	/** Starts the activity of this app that the intent resolves to. */
	public static void launch(Intent intent) throws ClassNotFoundException {
		ResolveInfo resolved = app().getPackageManager().resolveActivity(intent, 0);
		if (resolved == null) {
			throw new AssertionError("no activity handles " + intent);
		}
		Class<? extends Activity> activity = Class.forName(resolved.activityInfo.name).asSubclass(Activity.class);
		Robolectric.buildActivity(activity, intent).setup();
	}

	/** Delivers a push message as the GCM service does: a broadcast to the app's receiver, then the service it starts. */
	public static void deliverPush(Intent message) throws ClassNotFoundException {
		app().sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName()));
		idle();
		runStartedService();
	}

	/** Runs the IntentService that the app started last, as Android runs a started service. */
	public static void runStartedService() throws ClassNotFoundException {
		Intent intent = shadowOf(app()).getNextStartedService();
		Class<? extends android.app.IntentService> service =
				Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.IntentService.class);
		Robolectric.buildIntentService(service, intent).create().startCommand(0, 1);
	}

	/** The WebView that a plug-in laid over the game's content. */
	public static WebView webView() {
		return find(UnityPlayer.currentActivity.getWindow().getDecorView());
	}

	private static WebView find(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
