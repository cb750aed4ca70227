/*
 * Receives the redirect that the platform app sends back after authentication. For an ACTION_VIEW
 * intent it checks that the URI's scheme and host equal the manifest REDIRECT_URI, then takes the
 * authorization code from the query. It stores that code in the shared PlatformAuthentication and
 * reports through the listener that authenticationProcess registered. The activity has no UI of
 * its own and finishes itself in onResume.
 */
package jp.co.aldedor.smilestand.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * ダミーActivity<br/>
 * プラットフォームからのコールバック受取専用
 * @see android.app.Activity
 */
public class AuthorizationActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		Debug.d("Java/"+AuthorizationActivity.class.getSimpleName(), "onResume："+ getIntent().getAction());

		super.onResume();
		//------------------
		// 1.Intentの内容確認
		//------------------
		String action = getIntent().getAction();

		//プラットフォームからのIntentの時
		if (Intent.ACTION_VIEW.equals(action)) {

			//返り値が返って来た時
			Uri uri = this.getIntent().getData();
			// Result code 2 means the intent carried no data URI. Below, code 1 means a missing
			// code or a redirect mismatch, and code 0 means success.
			if(uri != null){
				//Platformから帰ってきたURLSchemeをAnalysisする
				analysisUri(uri);
			}
			else{
				//Dataが格納されていない場合
				SmileStand.getInstance().getPlatformAuthentication().getAuthorizationListener()
						.onAuthorizationFinished(false, 2, "null");
			}
		}
		// Intents with any other action get no callback, but the activity still closes.
		finish();
	}

	/**
	 * Uri解析
	 * 認証コード取得
	 * @param uri
	 */
	private void analysisUri(Uri uri){
		// 返されたURISchemeから、authorizationCodeの取得
		if(hasAuthorizationCode(uri)){
			// Every "authorization_code=" substring is removed from the raw query, e.g.
			// "authorization_code=abc123" yields "abc123".
			String authorizationCode = uri.getQuery().replaceAll("authorization_code=", "");
			Debug.d("Java/"+AuthorizationActivity.class.getSimpleName(), "認可コード取得："+authorizationCode);
			//Singletonに受け渡す
			SmileStand.getInstance().getPlatformAuthentication().setAuthenticationCode(authorizationCode);
			//値を受取った告知
			SmileStand.getInstance().getPlatformAuthentication().getAuthorizationListener()
					.onAuthorizationFinished(true, 0, "");
		}
		else {
			//認可コードが存在しなかった場合
			//Listenerを介してデバイス側にエラーと、エラーメッセージを返す
			SmileStand.getInstance().getPlatformAuthentication().getAuthorizationListener()
					.onAuthorizationFinished(false, 1, "Authorization Code is not");
		}
	}

	/**
	 * URLSchemeの解析
	 * @param uri
	 * @return true : 正常<br/>
	 * 		   false: 異常
	 */
	private boolean hasAuthorizationCode(Uri uri) {
		boolean ret = false;

		// format：[scheme]://[host]?[query]
		String scheme = uri.getScheme();
		String host = uri.getHost();
		String query = uri.getQuery();

		// A URI that lacks a scheme, host or query is rejected before any comparison.
		if (scheme != null &&
			host != null &&
			query != null) {

			Debug.d("Java/"+AuthorizationActivity.class.getSimpleName(), "uri.getScheme()："+ scheme);
			Debug.d("Java/"+AuthorizationActivity.class.getSimpleName(), "uri.getHost()："+ host);
			Debug.d("Java/"+AuthorizationActivity.class.getSimpleName(), "uri.getQuery()："+ query);

			//返されたURIのスキームとホストを結合
			String url = scheme + "://" + host;

			if (hasRedirectUri(url)) {
				ret = true;
			} else {
				Debug.e("Java/"+AuthorizationActivity.class.getSimpleName(), "URLスキーム："+ url + " ≠ ");
			}
		}
		return ret;
	}

	/**
	 * RedirectURIの整合性チェック
	 * @param scheme	プラットフォームから帰ってきたRedirectのURLスキーム
	 * @return	true	:Redirect_URIと一致する形式<br/>
	 * 			false	:不一致
	 */
	private boolean hasRedirectUri(String scheme) {
		// The comparison is exact and case-sensitive. A callback with scheme "myapp" and host "cb"
		// matches only a REDIRECT_URI of exactly that scheme, "://" and host, with no path or
		// trailing slash.
		return scheme.equals(Configs.getRedirectUri(this));
	}
}
