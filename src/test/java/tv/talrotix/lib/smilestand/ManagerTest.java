/*
 * Tests the points plug-in against ApiServer. Before each test, the server starts, the game starts
 * and the plug-in is initialised. UnityHost installs the SmileStand app, routes the app's sign-in
 * back to the game, and waits for the codes the plug-in sends to Unity. The codes seen are "0" for
 * success, "1" when no app handles the sign-in, and "2" for a bad redirect or a refused point use.
 * The last two tests call the SDK directly, covering the token request and response parsing.
 */
package tv.talrotix.lib.smilestand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import jp.co.aldedor.smilestand.sdk.AccessTokenRequestParams;
import jp.co.aldedor.smilestand.sdk.AccessTokenResponseParams;
import jp.co.aldedor.smilestand.sdk.AuthorizationActivity;
import jp.co.aldedor.smilestand.sdk.PointResponseParams;
import jp.co.aldedor.smilestand.sdk.SmileStand;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.smilestand.ApiServer;
import tv.talrotix.example.UnityHost;

@RunWith(RobolectricTestRunner.class)
public class ManagerTest {
	private static final String AUTHORIZATION = "DydoPointManager/OnCompleteAuthorization";

	private ApiServer api;
	private Activity game;
	private Manager manager;

	@Before
	public void startGame() throws Exception {
		// A new server starts for each test and is stopped in @After, so balances changed in one
		// test do not carry over.
		api = ApiServer.start();
		game = UnityHost.startGame(null);
		Manager.initialize();
		manager = new Manager();
	}

	@After
	public void stopServer() {
		api.stop();
	}

	/**
	 * The order matters: the app must be installed before authentication starts its activity, and
	 * signInOnSmileStandApp takes that started intent, so it must come after authentication.
	 */
	private void signIn(String member) throws Exception {
		UnityHost.installSmileStandApp();
		manager.authentication();
		UnityHost.signInOnSmileStandApp(member);
		assertEquals("0", UnityHost.await(AUTHORIZATION));
	}

	@Test
	public void authenticationSignsInOnTheSmileStandAppAndGetsAToken() throws Exception {
		UnityHost.installSmileStandApp();
		manager.authentication();

		// peekNextStartedActivity leaves the intent queued, so signInOnSmileStandApp can still
		// take it.
		Uri auth = shadowOf(game).peekNextStartedActivity().getData();
		assertEquals("pretendland-consumer-key", auth.getQueryParameter("consumer_key"));
		assertEquals("point", auth.getQueryParameter("scope"));
		assertEquals("pretendland://smilestand", auth.getQueryParameter("redirect_uri"));
		UnityHost.signInOnSmileStandApp("alice");
		assertEquals("0", UnityHost.await(AUTHORIZATION));
		assertFalse(SmileStand.getInstance().getPlatformAuthentication().getAccessToken().isEmpty());
	}

	@Test
	public void pointsAreReadAndUsed() throws Exception {
		signIn("alice");

		manager.getCurrentPoint();
		// This member starts at 1200; using 150 answers "0", and the next read gives 1200 − 150 =
		// 1050.
		assertEquals("1200", UnityHost.await("DydoPointManager/OnCompleteGetCurrentPoint"));
		manager.usePoint(150);
		assertEquals("0", UnityHost.await("DydoPointManager/OnCompleteUsePoint"));
		manager.getCurrentPoint();
		assertEquals("1050", UnityHost.await("DydoPointManager/OnCompleteGetCurrentPoint"));
	}

	@Test
	public void usingMorePointsThanTheMemberHasFailsAndLeavesThem() throws Exception {
		signIn("bob");

		// 31 is one more than this member's 30 points, so the use answers "2" and the balance
		// stays at 30.
		manager.usePoint(31);
		assertEquals("2", UnityHost.await("DydoPointManager/OnCompleteUsePoint"));
		manager.getCurrentPoint();
		assertEquals("30", UnityHost.await("DydoPointManager/OnCompleteGetCurrentPoint"));
	}

	@Test
	public void withoutTheSmileStandAppAuthenticationAnswers1() throws Exception {
		// The SmileStand app is not installed here, so nothing resolves the sign-in and the answer
		// is "1".
		manager.authentication();

		assertEquals("1", UnityHost.await(AUTHORIZATION));
	}

	@Test
	public void aStoredTokenSkipsTheSignIn() throws Exception {
		// With a token already stored, authentication answers "0" at once and starts no activity.
		SmileStand.getInstance().getPlatformAuthentication().setAccessToken("stored");

		manager.authentication();

		assertEquals("0", UnityHost.await(AUTHORIZATION));
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void anUnknownCodeOrABadRedirectAnswers2() throws Exception {
		UnityHost.installSmileStandApp();
		List<Intent> redirects = new ArrayList<Intent>();
		// The four redirects are an unknown code, another scheme, no code at all, and no data;
		// each is delivered straight to AuthorizationActivity after a new authentication.
		redirects.add(new Intent(Intent.ACTION_VIEW, Uri.parse("pretendland://smilestand?authorization_code=unknown")));
		redirects.add(new Intent(Intent.ACTION_VIEW, Uri.parse("other://smilestand?authorization_code=ac-alice-7f3e")));
		redirects.add(new Intent(Intent.ACTION_VIEW, Uri.parse("pretendland://smilestand")));
		redirects.add(new Intent(Intent.ACTION_VIEW));

		for (Intent redirect : redirects) {
			manager.authentication();
			Robolectric.buildActivity(AuthorizationActivity.class, redirect).setup();
			assertEquals(redirect.toString(), "2", UnityHost.await(AUTHORIZATION));
		}
		// None of the failed redirects left a token behind.
		assertEquals("", SmileStand.getInstance().getPlatformAuthentication().getAccessToken());
	}

	@Test
	public void aWrongSecretGetsNoToken() throws Exception {
		final List<String> answers = new ArrayList<String>();
		AccessTokenRequestParams params = new AccessTokenRequestParams();
		params.authorization_code = "ac-alice-7f3e";
		params.consumer_key = "pretendland-consumer-key";
		params.consumer_secret = "wrong";

		// The callback arrives through the main looper, so waitUntil idles it until an answer is
		// recorded; a timeout leaves the list empty, and the assertion after it fails.
		SmileStand.getInstance().accessTokenAPIRequest(
				(isSuccess, token, errors) -> answers.add(isSuccess + " " + errors), params);

		UnityHost.waitUntil(() -> !answers.isEmpty());
		assertEquals("[false [\"invalid_consumer\"]]", answers.toString());
	}

	@Test
	public void responsesThatFailOrAreNotTheExpectedJson() {
		// analysisResult says the body parsed into the expected shape, result carries "ok", and
		// errors holds the raw JSON array text; a body that is not JSON, or that lacks the point
		// data, fails the analysis.
		AccessTokenResponseParams token = new AccessTokenResponseParams("{\"ok\":false,\"errors\":[\"e1\"]}");
		assertTrue(token.analysisResult);
		assertFalse(token.result);
		assertEquals("[\"e1\"]", token.errors);
		assertFalse(new AccessTokenResponseParams("<html>").analysisResult);

		PointResponseParams point = new PointResponseParams("{\"ok\":false,\"errors\":[\"e2\"]}");
		assertTrue(point.analysisResult);
		assertFalse(point.result);
		assertEquals("[\"e2\"]", point.errors);
		assertFalse(new PointResponseParams("{\"ok\":true}").analysisResult);
	}
}
