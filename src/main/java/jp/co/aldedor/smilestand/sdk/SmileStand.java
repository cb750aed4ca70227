/*
 * Keeps one eagerly created instance that wraps a PlatformAuthentication and issues the point
 * service's HTTP requests. initialize must run first, because it stores the Activity in a static
 * field and creates the PlatformAuthentication. The request methods without a params argument read
 * that PlatformAuthentication, so calling them earlier dereferences a null field. Each request
 * method builds a params object, gives it to a new service object with the listener, and executes
 * that object against a fixed endpoint. The overloads that take params send them unchanged and
 * fill nothing from stored state.
 */
package jp.co.aldedor.smilestand.sdk;

import android.app.Activity;

public class SmileStand {

	/**
	 * Static so getActivity can serve callers that hold no instance; accessTokenAPIRequest reads
	 * it to look up the consumer key and secret.
	 */
	private static Activity _activity;

	private PlatformAuthentication _platformAuthentication;
	
	private static SmileStand _smileStand = new SmileStand();

	private SmileStand() {};

	/**
	 * Calling this again replaces both the stored Activity and the PlatformAuthentication, so
	 * whatever the old object held is no longer reachable from here.
	 */
	public void initialize(Activity activity) {
		_activity = activity;
		_platformAuthentication = new PlatformAuthentication(activity);

		// Only ever turns debug mode on; a later call with debug off leaves it on.
		if(Configs.getIsDebugMode(activity)) {
			Debug.debugMode(true);
		}
	}

	public static SmileStand getInstance() {
		return _smileStand;
	}

	public static Activity getActivity() {
		return _activity;
	}

	public PlatformAuthentication getPlatformAuthentication() {
		return _platformAuthentication;
	}


	public void platformAuthentication(AuthorizationListener callback) {
		_platformAuthentication.authenticationProcess(callback);
	}

	public void platformAuthentication(AuthorizationListener callback ,String consumer_key, String scope, String redirect_uri) {
		_platformAuthentication.authenticationProcess(callback, consumer_key, scope, redirect_uri);
	}

	/**
	 * The authorization code comes from the earlier platformAuthentication flow, so this follows a
	 * successful authentication; a null member id is sent as an empty string.
	 */
	public void accessTokenAPIRequest(AccessTokenApiListener callback, String contents_member_id) {
		AccessTokenRequestParams params = new AccessTokenRequestParams();
		params.authorization_code = _platformAuthentication.getAuthenticationCode();
		params.consumer_key = Configs.getConsumerKey(SmileStand.getActivity());
		params.consumer_secret = Configs.getConsumerSecret(SmileStand.getActivity());
		params.contents_member_id = (contents_member_id == null) ? "" : contents_member_id  ;
		AccessTokenApiServices accessTokenApiTask = new AccessTokenApiServices(callback,params);
		accessTokenApiTask.execute("https://api.dydo-smilestand.jp/1.0/user/accessToken");
	}

	public void accessTokenAPIRequest(AccessTokenApiListener callback,AccessTokenRequestParams params) {
		AccessTokenApiServices accessTokenApiTask = new AccessTokenApiServices(callback,params);
		accessTokenApiTask.execute("https://api.dydo-smilestand.jp/1.0/user/accessToken");	
	}

	public void pointAPIRequest(PointApiListener callback) {
		PointRequestParams params = new PointRequestParams();
		params.access_token = _platformAuthentication.getAccessToken();
		PointApiServices pointApiTask = new PointApiServices(callback, params);
		pointApiTask.execute("https://api.dydo-smilestand.jp/1.0/point/point");
	}

	public void pointAPIRequest(PointApiListener callback, PointRequestParams params) {
		PointApiServices pointApiTask = new PointApiServices(callback, params);
		pointApiTask.execute("https://api.dydo-smilestand.jp/1.0/point/point");
	}

	/**
	 * The point amount travels as a string, so the caller formats it, e.g. 150 as "150"; item_code
	 * and comment go as given.
	 */
	public void usePointApiRequest(PointApiListener callback, String point, String item_code, String comment) {
		UsePointRequestParams params = new UsePointRequestParams();
		params.access_token = _platformAuthentication.getAccessToken();
		params.subtract_point = point;
		params.item_code = item_code;
		params.comment = comment;
		PointApiServices pointApiTask = new PointApiServices(callback, params);
		pointApiTask.execute("https://api.dydo-smilestand.jp/1.0/point/consume");
	}

	public void usePointApiRequest(PointApiListener callback, UsePointRequestParams params) {
		PointApiServices pointApiTask = new PointApiServices(callback, params);
		pointApiTask.execute("https://api.dydo-smilestand.jp/1.0/point/consume");	
	}

}
