package jp.co.aldedor.smilestand.sdk;

public interface AccessTokenApiListener {
	/**
	 * @param isSuccess true : API正常終了<br/>
	 * 					false: 失敗
	 * @param access_token アクセストークン
	 * @param errors 失敗：原因コード一式<br/>
	 * 					成功：空文字
	 */
	void onTokenApiFinished(boolean isSuccess, String access_token, String errors);
}
