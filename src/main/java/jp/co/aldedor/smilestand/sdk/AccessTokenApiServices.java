/*
 * Runs the access-token request as a background POST through ApiCommunicationManager. The form
 * fields come from AccessTokenRequestParams and are built once, at construction. When the call
 * ends, the returned body is turned into one listener callback on the UI thread. A null body
 * reports (false, "null", "null"), and unparseable JSON reports (false, "error", "error
 * analysis"). Otherwise AccessTokenResponseParams supplies ok, token and errors.
 */
package jp.co.aldedor.smilestand.sdk;

class AccessTokenApiServices extends ApiCommunicationManager {
	/** APIコール完了通知リスナ */
	AccessTokenApiListener _listener;

	public AccessTokenApiServices(AccessTokenApiListener listener, AccessTokenRequestParams params) {
		super(params.getTokenParams());

		_listener = listener;
	}

	@Override
	protected String doInBackground(String... urls) {
		Debug.d("Java/"+AccessTokenApiServices.class.getSimpleName(), "doInBackground");

		return super.doInBackground(urls);
	}

	@Override
	protected void onPreExecute() {
		Debug.d("Java/"+AccessTokenApiServices.class.getSimpleName(), "onPreExecute");

		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		Debug.d("Java/"+AccessTokenApiServices.class.getSimpleName(), "onProgressUpdate");

		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(String result) {
		Debug.d("Java/"+AccessTokenApiServices.class.getSimpleName(), "onPostExecute：" + result);

		super.onPostExecute(result);

		if(result == null){
			//nullが返って来た場合は異常時と判断とする
			_listener.onTokenApiFinished(false, "null", "null");
		}
		else{
			AccessTokenResponseParams resParams = new AccessTokenResponseParams(result);

			if(resParams.analysisResult){
				// JSONデータ解析結果成功
				// 取得したTokenを保持して返す
				if(resParams.result){
					// The token is stored before the callback, so a listener that reads
					// getAccessToken() already sees the new value.
					SmileStand.getInstance().getPlatformAuthentication().setAccessToken(resParams.token);
				}
				_listener.onTokenApiFinished(resParams.result, resParams.token, resParams.errors);
			}
			else{
				// JSONデータの解析失敗
				_listener.onTokenApiFinished(false, "error", "error analysis");
			}
		}
	}

	@Override
	protected void onCancelled() {
		Debug.d("Java/"+AccessTokenApiServices.class.getSimpleName(), "onCancelled");

		super.onCancelled();
	}

}
