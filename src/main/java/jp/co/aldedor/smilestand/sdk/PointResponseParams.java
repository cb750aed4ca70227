/*
 * Parses a point API response into public fields. analysisResult becomes true only when ok, and
 * then either total_point or the errors array, were read without a JSONException.
 */
package jp.co.aldedor.smilestand.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class PointResponseParams {

	public boolean result;	// APIコール結果
	public String total_point;	// 潤いポイント
	public String errors;		// エラー
	public boolean analysisResult;		// JSONデータの解析結果

	public PointResponseParams(String res) {

		result = false;
		total_point = "";
		errors = "";
		analysisResult = false;

		try{
			JSONObject root = new JSONObject(res);
			result = root.getBoolean(Constants.API_PARAM_KEY_OK);
			if(result){
				// getString also accepts a JSON number and returns its text, e.g. 120 becomes
				// "120".
				total_point = root.getString(Constants.API_PARAM_KEY_TOTAL_POINT);
			}
			else{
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
