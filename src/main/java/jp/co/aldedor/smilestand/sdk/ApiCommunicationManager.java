/*
 * Base AsyncTask for the SDK's API calls. It POSTs a fixed list of form fields to the first URL
 * given to execute and returns the response body as a String, or null. doInBackground runs off the
 * main thread. The String it returns is what subclasses receive in onPostExecute, where they parse
 * it and notify their own listener. A non-200 status and any exception during sending or reading
 * both yield the same null. The static encodeURL and decodeURL helpers apply UTF-8 URL encoding
 * and return an empty string on failure.
 */
package jp.co.aldedor.smilestand.sdk;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * API通信クラス
 * @extends AsyncTask
 * @see android.os.AsyncTask
 */
class ApiCommunicationManager extends AsyncTask<String, Integer, String> {

	/** 文字エンコード形式 */
	private static final String CODER_UTF8 = "UTF-8";

	/** パラメータ */
	private List<NameValuePair> _params = null;

	/**
	 * params must not be null, because it is dereferenced at once for logging. The list is then
	 * posted unchanged by doInBackground.
	 */
	protected ApiCommunicationManager(List<NameValuePair> params) {
		Debug.d("Java/"+ApiCommunicationManager.class.getSimpleName(), "Constructor："+params.toString());
		_params = params;
	}

	/**
	 * Only urls[0] is used. The request object is built before the try block, so an empty array,
	 * or a URL that HttpPost rejects, throws instead of returning null.
	 */
	@Override
	protected String doInBackground(String... urls) {
		Debug.d("Java/"+ApiCommunicationManager.class.getSimpleName(), "doInBackground");
		for(String u: urls){
			Debug.d("Java/"+ApiCommunicationManager.class.getSimpleName(), "doInBackground/url："+u);
		}

		// 実行結果
		String returnValue = null;

		// 通信センター
		DefaultHttpClient httpClient =  new DefaultHttpClient();
		// 倉庫
		HttpPost httpRequest =  new HttpPost(urls[0]);
		 // 通信から帰ってきたデータ
		HttpResponse httpResponse = null;

		try {
			Debug.i("Java/"+ApiCommunicationManager.class.getSimpleName(), "doInBackground/try："+_params.toString());
			// 荷物をHttpパケットに入れ
			httpRequest.setEntity(new UrlEncodedFormEntity(_params));
			// 転送手続きを生成
			httpRequest.setParams(httpClient.getParams());
			// 転送開始
			httpResponse = httpClient.execute(httpRequest);

			// Only HTTP 200 counts as success. For any other status the body is read solely for
			// the warning log, and returnValue stays null.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				Debug.i("Java/"+ApiCommunicationManager.class.getSimpleName(), "doInBackground/正常："+httpResponse.getStatusLine());
				Debug.i("Java/"+ApiCommunicationManager.class.getSimpleName(), "doInBackground/正常："+httpResponse.getEntity());
				returnValue = getStringReader(httpResponse);
				Debug.i("Java/"+ApiCommunicationManager.class.getSimpleName(), "doInBackground/正常："+returnValue);
			}
			else {
				Debug.w("Java/"+ApiCommunicationManager.class.getSimpleName(), "doInBackground/異常："+httpResponse.getStatusLine());
				Debug.w("Java/"+ApiCommunicationManager.class.getSimpleName(), "doInBackground/異常："+httpResponse.getEntity());
				Debug.w("Java/"+ApiCommunicationManager.class.getSimpleName(), "doInBackground/異常："+getStringReader(httpResponse));
			}
		}
		catch (Exception e) {
			// Network, encoding and read failures all end here and also leave the result null.
			Debug.e("Java/"+ApiCommunicationManager.class.getSimpleName(), "doInBackground/例外："+e.toString());
		}

		return returnValue;
	}

	@Override
	protected void onPreExecute() {
		Debug.d("Java/"+ApiCommunicationManager.class.getSimpleName(), "onPreExecute");

		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		Debug.d("Java/"+ApiCommunicationManager.class.getSimpleName(), "onProgressUpdate");

		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(String result) {
		Debug.d("Java/"+ApiCommunicationManager.class.getSimpleName(), "onPostExecute");

		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		Debug.d("Java/"+ApiCommunicationManager.class.getSimpleName(), "onCancelled");

		super.onCancelled();
	}


	/**
	 * レスポンスされたJsonを取得
	 * @param res
	 * @return
	 * @throws IOException
	 */
    protected String getStringReader(HttpResponse res) throws IOException {
        // readLine drops line terminators, so a multi-line body comes back joined with no
        // separators. Bytes are decoded with the platform default charset, since none is given.
        InputStream objStream = res.getEntity().getContent();
        InputStreamReader objReader = new InputStreamReader(objStream);
        BufferedReader objBuf = new  BufferedReader(objReader);
        StringBuilder objJson = new StringBuilder();
        String sLine;

        while((sLine = objBuf.readLine()) != null) {
            objJson.append(sLine);
        }

        String sReturn = objJson.toString();

        objStream.close() ;
        return sReturn;
    }

    /**
     * デコード
     * @param url
     * @return
     */
   	public static String decodeURL(String url) {

   		// On any exception, such as a malformed percent sequence, the empty-string default is
   		// returned.
   		String deco = "";

   		try {
   			deco = URLDecoder.decode(url, CODER_UTF8);
   			Debug.i("Java/"+ApiCommunicationManager.class.getSimpleName(), "Decoder："+deco);//debug
   		}
   		catch (Exception e) {
   			Debug.e("Java/"+ApiCommunicationManager.class.getSimpleName(), e.toString());
   		}

   		return deco;
   	}

   	/**
   	 * エンコード
   	 * @param url
   	 * @return
   	 */
   	public static String encodeURL(String url) {
   		// A null input makes URLEncoder throw, and the exception is caught, so the result is an
   		// empty string. Spaces become '+', e.g. "a b" gives "a+b".
   		String enco = "";

   		try {
   			enco = URLEncoder.encode(url, CODER_UTF8);
   			Debug.i("Java/"+ApiCommunicationManager.class.getSimpleName(), "Encoder："+enco);//debug
   		}
   		catch (Exception e) {
   			Debug.e("Java/"+ApiCommunicationManager.class.getSimpleName(), e.toString());
   		}

   		return enco;
   	}
}
