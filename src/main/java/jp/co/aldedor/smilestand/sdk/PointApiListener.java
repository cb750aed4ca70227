package jp.co.aldedor.smilestand.sdk;

public interface PointApiListener {
	/**
	 * @param isSuccess true : 成功<br/>
	 * 					false: 失敗
	 * @param totalPoint ユーザの保有ポイント
	 * @param errors 失敗：原因コード一式<br/>
	 * 					成功：空文字
	 */
	void onPointApiFinished(boolean isSuccess, String totalPoint, String errors);
}
