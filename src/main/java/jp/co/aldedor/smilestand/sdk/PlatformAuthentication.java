/*
 * Starts platform authentication and holds its results. authenticationProcess stores the listener,
 * builds a query of URL-encoded consumer_key, scope and redirect_uri, and sends an ACTION_VIEW
 * intent for SMILE_STAND_URL_SCHEME plus that query. The platform app answers through
 * AuthorizationActivity, which stores the authorization code here and calls the same listener.
 * AccessTokenApiServices later stores the access token here after a successful token call. The
 * listener must be registered through authenticationProcess before either callback path runs.
 */
package jp.co.aldedor.smilestand.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PlatformAuthentication {

	private Context _context;
	private String authorization_code;
	private String accessToken;

	private AuthorizationListener _authorizationListener;

	public PlatformAuthentication(Context context) {
		_context = context;
		authorization_code = "";
		accessToken = "";
	}

	/**
	 * プラットフォーム認証開始
	 * @param listener 認証完了通知リスナ
	 */
	public void authenticationProcess(AuthorizationListener listener){
		// The listener is stored first because both the failure path below and
		// AuthorizationActivity read it back through getAuthorizationListener.
		_authorizationListener = listener;
		//プラットフォームURLSchemeのParameterの構築
		String urlScheme = setPlatformURLSchemeParameter(Configs.getConsumerKey(_context), Configs.getScope(_context), Configs.getRedirectUri(_context));
		//プラットフォーム認証
		authenticationStartActivity(Constants.SMILE_STAND_URL_SCHEME+urlScheme);
	}

	/**
	 * プラットフォーム認証開始
	 * @param listener 認証完了通知リスナ
	 * @param consumer_key プラットフォームで発行されたconsumer key
	 * @param scope Scopeに対応した文字列
	 * @param redirect_uri プラットフォームから取得される際の制限URL
	 */
	public void authenticationProcess(AuthorizationListener listener, String consumer_key, String scope, String redirect_uri){
		// Same flow as the other overload, but with caller-supplied values instead of manifest
		// meta-data.
		_authorizationListener = listener;
		//プラットフォームURLSchemeのParameterの構築
		String urlScheme = setPlatformURLSchemeParameter(consumer_key, scope, redirect_uri);
		//プラットフォーム認証
		authenticationStartActivity(Constants.SMILE_STAND_URL_SCHEME+urlScheme);
	}

	/**
	 *  プラットフォームContent認証
	 * @param consumer_key	SDKプラットフォームID
	 * @param scope	認証スコープ情報
	 * @param redirect_uri	リダイレクトURI
	 * @return String 認証IntentURLScheme
	 */
	private String setPlatformURLSchemeParameter(String consumer_key, String scope, String redirect_uri){
		// Builds ?consumer_key=...&scope=...&redirect_uri=... with each value URL-encoded. A scope
		// of "a b" is sent as "a+b". A null value becomes empty, because encodeURL returns "" on
		// failure.
		String urlScheme = "?";	//return値用のurlScheme

		urlScheme += Constants.API_PARAM_KEY_CONSUMER_KEY + "=" + ApiCommunicationManager.encodeURL(consumer_key) + "&";		//SDKプラットフォームID
		urlScheme += Constants.API_PARAM_KEY_SCOPE + "=" + ApiCommunicationManager.encodeURL(scope) + "&";						//スコープ
		urlScheme += Constants.API_PARAM_KEY_REDIRECT_URI + "=" + ApiCommunicationManager.encodeURL(redirect_uri);	//リダイレクトURL

		return urlScheme;
	}

	/**
	 * プラットフォームContent認証
	 * @param authenticationIntentURLScheme 任意のプラットフォーム認証Intent<br/>
	 * プラットフォーム認証時に必要情報を提供
	 */
	private void authenticationStartActivity(String authenticationIntentURLScheme){
		Debug.d("Java/"+PlatformAuthentication.class.getSimpleName(), "Auth URLScheme："+ authenticationIntentURLScheme);

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(authenticationIntentURLScheme));
		try {
			_context.startActivity(intent);
		}
		catch (Exception e) {
			// Code -1 is reported when startActivity throws, e.g. when no installed app handles
			// the URI. A normal return only means the intent was sent.
			_authorizationListener.onAuthorizationFinished(false, -1, "platform is not"); // *プラットフォームアプリが見つからない時の対応コード
		}
	}

	/**
	 * 認証通知リスナ取得
	 * @return
	 */
	public AuthorizationListener getAuthorizationListener() {
		return _authorizationListener;
	}

	/**
	 * ＜使用禁止＞SDK用 認可コード保持
	 * @param authorization_code　認可コード
	 */
	public void setAuthenticationCode(String authorization_code) {
		this.authorization_code = authorization_code;
	}

	/**
	 * 認可コード取得
	 * @return 認可コード
	 */
	public String getAuthenticationCode() {
		return this.authorization_code;
	}

	/**
	 * ＜使用禁止＞SDK用 アクセストークン保持
	 * @param accessToken
	 */
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * アクセストークン取得
	 * @return
	 */
	public String getAccessToken() {
		return this.accessToken;
	}
}
