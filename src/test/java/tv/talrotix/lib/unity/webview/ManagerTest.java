/*
 * Tests the web view plug-in. init lays a hidden WebView, with a ProgressBar beside it in one
 * container, over the game's content view. The tests find that WebView through UnityHost and call
 * its WebViewClient and WebChromeClient by hand, because Robolectric loads no pages. Load headers
 * come from the app's preferences and version name, and sizes scale from the game size passed to
 * init to the screen width. Links inside the page start activities, or are sent to Unity when they
 * use the custom scheme.
 */
package tv.talrotix.lib.unity.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.talrotix.example.UnityHost;

@RunWith(RobolectricTestRunner.class)
public class ManagerTest {
	private Activity game;
	private Manager manager;

	@Before
	public void startGame() {
		game = UnityHost.startGame(null);
		manager = new Manager();
	}

	private WebView init() {
		manager.init(1280, 720);
		return UnityHost.webView();
	}

	private ProgressBar progressBar(WebView webView) {
		// The ProgressBar is the second child of the container that holds the WebView.
		return (ProgressBar) ((ViewGroup) webView.getParent()).getChildAt(1);
	}

	@Test
	public void initLaysAHiddenWebViewAndProgressBarOverTheGame() {
		WebView webView = init();

		assertEquals(View.GONE, webView.getVisibility());
		assertEquals(View.GONE, progressBar(webView).getVisibility());
		// The WebView sits in a container, and that container is a child of the content view.
		assertEquals(game.findViewById(android.R.id.content), webView.getParent().getParent());
	}

	@Test
	public void loadSendsTheHeadersAndThePageEndReachesUnity() throws Exception {
		// The application-context preferences named after the package supply applicationId and
		// userHash; the version name "1.0.0" becomes the build revision header.
		game.getApplicationContext().getSharedPreferences(game.getPackageName(), Activity.MODE_PRIVATE)
				.edit().putInt("applicationId", 7).putString("userHash", "h").commit();
		WebView webView = init();

		manager.load("https://pretendland.example.com/event", true);

		assertEquals("https://pretendland.example.com/event", shadowOf(webView).getLastLoadedUrl());
		assertEquals("7", shadowOf(webView).getLastAdditionalHttpHeaders().get("X-APPLICATION-ID"));
		assertEquals("h", shadowOf(webView).getLastAdditionalHttpHeaders().get("X-USER-HASH"));
		assertEquals("1.0.0", shadowOf(webView).getLastAdditionalHttpHeaders().get("X-APP-BUILD-REVISION"));
		// Passing true to load is what sets LOAD_NO_CACHE.
		assertEquals(WebSettings.LOAD_NO_CACHE, webView.getSettings().getCacheMode());

		shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://pretendland.example.com/event");
		// OnLoadComplete carries an empty message text.
		assertEquals("", UnityHost.await("WebView/OnLoadComplete"));
	}

	@Test
	public void initAndLoadInOneFrameOfUnitysThreadLoadThePage() throws Exception {
		// All three calls come from a thread that is not the main one; once the thread is joined,
		// idle runs the queued work, so the page loads and shows as though the calls had been made
		// directly.
		Thread unity = new Thread(() -> {
			manager.init(1280, 720);
			manager.load("https://pretendland.example.com/event", false);
			manager.setVisibility(true);
		});
		unity.start();
		unity.join();
		UnityHost.idle();

		assertEquals("https://pretendland.example.com/event", shadowOf(UnityHost.webView()).getLastLoadedUrl());
		assertEquals(View.VISIBLE, UnityHost.webView().getVisibility());
	}

	@Test
	public void progressBarShowsProgressBelow100() {
		WebView webView = init();

		// Progress below 100 shows the bar with that value, so 40 shows 40; at 100 the bar is
		// hidden.
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
		assertEquals(View.VISIBLE, progressBar(webView).getVisibility());
		assertEquals(40, progressBar(webView).getProgress());

		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
		assertEquals(View.GONE, progressBar(webView).getVisibility());
	}

	@Test
	public void loadByKeyLoadsTheURLOfTheKeysResourceAndNothingForAnUnknownKey() {
		WebView webView = init();

		// An unknown key loads nothing, while "Notice" loads the URL held in that key's resource.
		manager.loadByKey("nothing_here", false);
		assertNull(shadowOf(webView).getLastLoadedUrl());

		manager.loadByKey("Notice", false);
		assertEquals("https://pretendland.example.com/notice", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void callsBeforeInitDoNothing() {
		manager.load("https://pretendland.example.com/event", false);
		manager.loadByKey("notice", false);
		manager.setVisibility(true);
		manager.setDimension(640, 360, 0, 0);

		// Calls made before init create no WebView.
		assertNull(UnityHost.webView());
	}

	@Test
	public void setVisibilityAndSetDimensionPlaceTheWebView() {
		WebView webView = init();
		Point screen = new Point();
		game.getWindowManager().getDefaultDisplay().getSize(screen);
		// The ratio maps game units to screen pixels, based on the 1280 width given to init.
		float ratio = screen.x / 1280f;

		manager.setVisibility(true);
		assertEquals(View.VISIBLE, webView.getVisibility());
		manager.setVisibility(false);
		assertEquals(View.GONE, webView.getVisibility());

		// For a 640×360 view in the 1280×720 game: left = (1280−640)/2 + 100 = 420 and right =
		// 1280−640−420 = 220; the y offset is subtracted, so top = (720−360)/2 − 50 = 130 and
		// bottom = 230. Each margin is multiplied by the ratio and truncated.
		manager.setDimension(640, 360, 100, 50);
		FrameLayout.LayoutParams margins = (FrameLayout.LayoutParams) webView.getLayoutParams();
		assertEquals((int) (ratio * 420), margins.leftMargin);
		assertEquals((int) (ratio * 220), margins.rightMargin);
		assertEquals((int) (ratio * 130), margins.topMargin);
		assertEquals((int) (ratio * 230), margins.bottomMargin);
	}

	/**
	 * Asserts that the client consumed the link, then gives the data of the activity it started.
	 */
	private String linkOpens(WebView webView, String link) {
		WebViewClient client = shadowOf(webView).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(webView, link));
		return shadowOf(game).getNextStartedActivity().getDataString();
	}

	@Test
	public void linksInThePageOpenTheBrowserTheAppOrItsStorePageUnityOrMail() throws Exception {
		WebView webView = init();
		UnityHost.installHandler("https", Intent.ACTION_VIEW);
		UnityHost.installHandler("market", Intent.ACTION_VIEW);
		UnityHost.installHandler("mailto", Intent.ACTION_SENDTO);
		manager.setCustomScheme("pretendland");

		assertEquals("https://a.example.com/x", linkOpens(webView, "talrotix://page/browser?url=https://a.example.com/x"));
		// When nothing handles the app URL, the package's store page opens; once a handler for
		// that URL is installed, the URL itself opens.
		assertEquals("market://details?id=com.example.other",
				linkOpens(webView, "talrotix://page/app?url=other://open&ps_package_name=com.example.other"));
		UnityHost.installHandler("other", Intent.ACTION_VIEW);
		assertEquals("other://open",
				linkOpens(webView, "talrotix://page/app?url=other://open&ps_package_name=com.example.other"));

		// A link in the scheme set by setCustomScheme is sent whole to Unity.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "pretendland://reward?id=3"));
		assertEquals("pretendland://reward?id=3", UnityHost.await("WebView/ReceiveCustomScheme"));

		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:help@example.com"));
		// A mailto link opens with ACTION_SENDTO rather than ACTION_VIEW.
		Intent mail = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:help@example.com", mail.getDataString());
	}

	@Test
	public void linksThatNoAppOpensOpenNothing() {
		WebView webView = init();

		// With no handlers installed, each link is still consumed, but no activity starts.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "talrotix://page/browser?url=other://open"));
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
				"talrotix://page/app?url=other://open&ps_package_name=com.example.other"));
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:help@example.com"));
		assertNull(shadowOf(game).getNextStartedActivity());
	}
}
