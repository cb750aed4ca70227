/*
 * Holds the fields of a point-consume request and turns them into five form name-value pairs.
 */
package jp.co.aldedor.smilestand.sdk;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UsePointRequestParams{

	/**
	 * Fields start as empty strings, so an unset field is sent as an empty value rather than null.
	 */
	public String access_token = "";
	public String authorization_code = "";
	public String subtract_point = "";
	public String item_code = "";
	public String comment = "";

	private List<NameValuePair> params = null;

	public void setTokenParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", this.access_token));
		params.add(new BasicNameValuePair("authorization_code", this.authorization_code));
		params.add(new BasicNameValuePair("subtract_point", this.subtract_point));
		params.add(new BasicNameValuePair("item_code", this.item_code));
		params.add(new BasicNameValuePair("comment", this.comment));
		this.params = params;
	}

	/**
	 * Rebuilds the list on every call, so field changes made after an earlier call are still
	 * picked up; the pair order is fixed.
	 */
	public List<NameValuePair> getTokenParams() {
		setTokenParams();
		return this.params;
	}
}
