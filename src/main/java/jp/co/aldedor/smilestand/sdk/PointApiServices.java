/*
 * Runs either the point-balance request or the point-consumption request through
 * ApiCommunicationManager and reports the outcome once through PointApiListener. The constructor
 * chosen decides which form fields are posted. The URL passed to execute decides which endpoint is
 * called. Both calls are parsed with PointResponseParams, so a success reports total_point either
 * way.
 */
package jp.co.aldedor.smilestand.sdk;

/**
 * ポイント取得/消費 API通信サービス
 * <p>ポイント取得、および消費リクエストを送出する</p>
 * <p>プラットフォームから正常に結果が返った場合、正しいSuccess値、およびPlatformから受け取ったポイントが返る</p>
 * <p>プラットフォームから正常に結果が返らなかった場合はSuccess値：false、返り値："null"または"error"が返る</p>
 * @see PointRequestParams
 * @see PointResponseParams
 */
class PointApiServices extends ApiCommunicationManager {
	/** APIコール完了通知リスナ */
	PointApiListener _listener;

	public PointApiServices(PointApiListener listener, PointRequestParams reqParams) {
		super(reqParams.getTokenParams());

		_listener = listener;
	}

	public PointApiServices(PointApiListener listener, UsePointRequestParams reqParams) {
		super(reqParams.getTokenParams());

		_listener = listener;
	}

	@Override
	protected String doInBackground(String... urls) {
		Debug.d("Java/"+PointApiServices.class.getSimpleName(), "doInBackground");

		return super.doInBackground(urls);
	}

	@Override
	protected void onPreExecute() {
		Debug.d("Java/"+PointApiServices.class.getSimpleName(), "onPreExecute");

		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		Debug.d("Java/"+PointApiServices.class.getSimpleName(), "onProgressUpdate");

		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(String resultValue) {
		Debug.d("Java/"+PointApiServices.class.getSimpleName(), "onPostExecute");
		super.onPostExecute(resultValue);

		// Null here means the base class hit a transport failure or a non-200 status.
		if(resultValue == null){
			//nullが返って来た場合は異常時と判断とする
			_listener.onPointApiFinished(false, "null", "null");
		}
		else{
			PointResponseParams resParams = new PointResponseParams(resultValue);

			if(resParams.analysisResult){
				// JSONデータの解析正常
				_listener.onPointApiFinished(resParams.result, resParams.total_point, resParams.errors);
			}
			else{
				// JSONデータの解析失敗
				_listener.onPointApiFinished(false, "error", "error analysis");
			}
		}
	}

	@Override
	protected void onCancelled() {
		Debug.d("Java/"+PointApiServices.class.getSimpleName(), "onCancelled");

		super.onCancelled();
	}
}
