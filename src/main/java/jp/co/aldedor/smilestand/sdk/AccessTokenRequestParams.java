/*
 * Holds the four values the access-token API needs and turns them into the POST form fields that
 * AccessTokenApiServices sends.
 */
package jp.co.aldedor.smilestand.sdk;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AccessTokenRequestParams {

	public String authorization_code;	// 認可コード
	public String consumer_key;			// SDKプラットフォームID
	public String consumer_secret;		// SDKプラットフォーム連携認証キー
	public String contents_member_id;	// コンテンツプラットフォームID

	private List<NameValuePair> params; //Httpリクエストフォーマット

	/**
	 * With empty-string defaults, a field the caller never sets is sent as an empty form value.
	 */
	public AccessTokenRequestParams() {

		this.authorization_code = "";
		this.consumer_key = "";
		this.consumer_secret = "";
		this.contents_member_id = "";
	}

	/**
	 * アクセストークン取得APIのリクエストパラメータの設定
	 */
	public void setTokenParams(){
		//リクエストパラメータ設定
		List<NameValuePair> ret = new ArrayList<NameValuePair>();
		ret.add(new BasicNameValuePair(Constants.API_PARAM_KEY_AUTHORIZATION_CODE, authorization_code));
		ret.add(new BasicNameValuePair(Constants.API_PARAM_KEY_CONSUMER_KEY, consumer_key));
		ret.add(new BasicNameValuePair(Constants.API_PARAM_KEY_CONSUMER_SECRET, consumer_secret));
		ret.add(new BasicNameValuePair(Constants.API_PARAM_KEY_CONTENTS_MEMBER_ID, contents_member_id));

		this.params = ret;
	}

	/**
	 * アクセストークン取得APIのリクエストパラメータを返す
	 * @return
	 */
	public List<NameValuePair> getTokenParams(){
		// The list is rebuilt on every call, so it reflects the fields' current values. The pair
		// order is always authorization_code, consumer_key, consumer_secret, contents_member_id.
		setTokenParams();
		return this.params;
	}
}
