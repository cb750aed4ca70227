/*
 * Builds the single access_token form field that PointApiServices posts.
 */
package jp.co.aldedor.smilestand.sdk;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PointRequestParams {

	public String access_token;	// アクセストークン

	private List<NameValuePair> params; //Httpリクエストフォーマット

	public PointRequestParams() {
		this.access_token = "";
	}

	public void setTokenParams(){
		//リクエスト先パラメータ設定
		List<NameValuePair> ret = new ArrayList<NameValuePair>();
		ret.add(new BasicNameValuePair(Constants.API_PARAM_KEY_ACCESS_TOKEN, access_token));

		this.params = ret;
	}

	/**
	 * ポイントAPIのリクエストパラメータを返す
	 * @return
	 */
	public List<NameValuePair> getTokenParams(){
		// The list is rebuilt on each call, so it picks up the current access_token. The field
		// defaults to an empty string.
		setTokenParams();
		return this.params;
	}
}
