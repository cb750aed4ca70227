/*
 * Parses an access-token API response body into public fields. analysisResult becomes true only
 * when ok and the matching token or errors key were read without a JSONException.
 */
package jp.co.aldedor.smilestand.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenResponseParams {

	public boolean result;		// APIコール結果
	public String token;		// アクセストークン
	public String errors;		// 失敗時:原因コード

	public boolean analysisResult;		// JSONデータの解析結果

	public AccessTokenResponseParams(String res) {

		result = false;
		token = "";
		errors = "";
		analysisResult = false;

		try{
			JSONObject root = new JSONObject(res);
			result = root.getBoolean(Constants.API_PARAM_KEY_OK);
			if(result){
				token = root.getString(Constants.API_PARAM_KEY_ACCESS_TOKEN);
			}
			else{
				// On failure the token stays empty and the errors array is kept as JSON text, e.g.
				// ["E1"].
				errors = root.getJSONArray(Constants.API_PARAM_KEY_ERRORS).toString();
			}
			// JSONデータの解析正常
			analysisResult = true;
		}
		catch (JSONException e) {
			Debug.e("Java/"+AccessTokenApiServices.class.getSimpleName(), e.toString());
		}

	}
}
