/*
 * Gathers the SDK's fixed strings: the custom URI that starts platform authentication, the three
 * API endpoints, and the key names used as JSON fields in responses and as form field names in
 * requests.
 */
package jp.co.aldedor.smilestand.sdk;

/**
 * PlatformAuthentication appends a "?" query directly to SMILE_STAND_URL_SCHEME, so that constant
 * must carry no query of its own. The response parsers read ok, errors, access_token and
 * total_point. The request builders send consumer_key, consumer_secret, authorization_code,
 * contents_member_id and access_token. scope and redirect_uri make up the authentication query.
 */
public class Constants {
	/*-------------------
     Constants
     --------------------*/
	/** プラットフォーム認証URL */
    public final static String SMILE_STAND_URL_SCHEME = "smilestand://auth";
    /** アクセストークンAPI URL */
	public final static String URL_ACCESS_TOKEN_API = "https://api.vendor.example/1.0/user/accessToken";
    /** ポイント取得API URL */
    public final static String URL_GET_POINT_API = "https://api.vendor.example/1.0/point/point";
    /** ポイント消費API URL */
    public final static String URL_USE_POINT_API = "https://api.vendor.example/1.0/point/consume";


    //Json参照キー
    /** 共通:ok */
    public static final String API_PARAM_KEY_OK = "ok";
    /** 共通:errors */
    public static final String API_PARAM_KEY_ERRORS = "errors";
    /** 共通:access_token */
    public static final String API_PARAM_KEY_ACCESS_TOKEN = "access_token";
    /** 共通:total_point */
    public static final String API_PARAM_KEY_TOTAL_POINT = "total_point";
    /** 共通:subtract_point */
    public static final String API_PARAM_KEY_SUBTRACT_POINT = "subtract_point";
    /** 共通:comment */
    public static final String API_PARAM_KEY_COMMENT = "comment";

    //API引数
    /** 共通:consumer_key */
    public static final String API_PARAM_KEY_CONSUMER_KEY = "consumer_key";
    /** 共通:consumer_secret */
    public static final String API_PARAM_KEY_CONSUMER_SECRET = "consumer_secret";
    /** 共通:redirect_uri */
    public static final String API_PARAM_KEY_REDIRECT_URI = "redirect_uri";
    /** 共通:scope */
    public static final String API_PARAM_KEY_SCOPE = "scope";
    /** アクセストークンAPI:authorization_code */
    public static final String API_PARAM_KEY_AUTHORIZATION_CODE = "authorization_code";
    /** アクセストークンAPI:contents_member_id */
    public static final String API_PARAM_KEY_CONTENTS_MEMBER_ID = "contents_member_id";
    /** ポイント消費API:item_code */
    public static final String API_PARAM_KEY_ITEM_CODE = "item_code";

}
