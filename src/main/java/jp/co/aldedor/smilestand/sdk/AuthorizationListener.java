package jp.co.aldedor.smilestand.sdk;

public interface AuthorizationListener {
	/**
	 * @param isSuccess	true : 成功<br/>
	 * 					false: 失敗
	 * @param resultCode 結果コード
	 * @param message 詳細メッセージ
	 */
	void onAuthorizationFinished(boolean isSuccess, int resultCode, String message);
}
