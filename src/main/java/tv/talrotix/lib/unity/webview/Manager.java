package tv.talrotix.lib.unity.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.SynchronousQueue;

/**
 * The native android side of the Unity plug-in, the TalroTix WebView.
 *
 * This places a WebView with a progress bar over the Unity view, loads web contents
 * with predefined HTTP headers and forwards load completion and custom scheme links to Unity.
 */
public class Manager {

	private static final String TAG = Manager.class.getSimpleName();

	private WebView webView;
	private ProgressBar progressBar;
	
	private String customScheme;

	private int canvasWidth;
	private int canvasHeight;
	
	private float canvasScaleRatio;

	private boolean hasInitialized;
	

	/*********************** Public Interfaces ***********************/

	/**
	 * Initializes and makes the view ready for loads.
	 *
	 * @param	paramCanvasWidth		the canvas width of the target UI
	 * @param	paramCanvasHeight		the canvas height of the target UI
	 */
	public void init(final int paramCanvasWidth, final int paramCanvasHeight) {

		int screenwidth;

		if(Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) {
			Point screensize = new Point();
			UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getSize(screensize);
			screenwidth = screensize.x;
		}
		else {
			screenwidth = UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getWidth();
		}

		canvasWidth = paramCanvasWidth;
		canvasHeight = paramCanvasHeight;
		
		canvasScaleRatio = (float)screenwidth / paramCanvasWidth;
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				webView = new WebView(UnityPlayer.currentActivity);

				WebSettings settings = webView.getSettings();

				settings.setBuiltInZoomControls(true);
				settings.setLoadWithOverviewMode(true);
				settings.setUseWideViewPort(true);
				settings.setSupportZoom(true);

				settings.setJavaScriptEnabled(true);

				webView.setInitialScale(1);
				
				webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // overlays scrollbars on the content
				
				// creates new layout and attaches it over Unity view
				final FrameLayout webViewContainerLayout  = new FrameLayout(UnityPlayer.currentActivity);
								
				UnityPlayer.currentActivity.addContentView(webViewContainerLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
								
				webViewContainerLayout.addView(webView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
				
				webView.setWebViewClient(new WebViewClient()
				{
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						final Uri uri = Uri.parse(url);

						if("talrotix".equalsIgnoreCase(uri.getScheme())) {		// Manager handles this
						    String path = uri.getPath();
							
							if ((path != null) && path.toLowerCase().startsWith("/browser")) {
								if(uri.getQueryParameter("url") != null) {
									final Uri destinationUri = Uri.parse(uri.getQueryParameter("url"));
									final Intent intent = new Intent(Intent.ACTION_VIEW, destinationUri);
									try {
										UnityPlayer.currentActivity.startActivity(intent);
									} catch (android.content.ActivityNotFoundException exception) {
										Log.w(TAG, "No app opens " + destinationUri);
									}
								}
							} else if ((path != null) && path.toLowerCase().startsWith("/app")) {
								if(uri.getQueryParameter("url") != null) {
									final Uri destinationUri = Uri.parse(uri.getQueryParameter("url"));
									final Intent intent = new Intent(Intent.ACTION_VIEW, destinationUri);
									
									PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
									
									List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
									
									if(activities != null && activities.size() > 0) {
										UnityPlayer.currentActivity.startActivity(intent);
									}
									else if(uri.getQueryParameter("ps_package_name") != null) {
										try {
											UnityPlayer.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+uri.getQueryParameter("ps_package_name"))));
										} catch (android.content.ActivityNotFoundException exception) {
											Log.w(TAG, "No store app opens " + uri.getQueryParameter("ps_package_name"));
										}
									}
								}
							}
							
							return true;
						} else if(customScheme != null && customScheme.equalsIgnoreCase(uri.getScheme())) {
							UnityPlayer.UnitySendMessage("WebView", "ReceiveCustomScheme", url);
							return true;
						} else if("mailto".equalsIgnoreCase(uri.getScheme())) { // mailto link
							final Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
							try {
								UnityPlayer.currentActivity.startActivity(intent);
							} catch (android.content.ActivityNotFoundException exception) {
								Log.w(TAG, "No mail app opens " + url);
							}
							return true;
						}
						
						return super.shouldOverrideUrlLoading(view, url);
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						
						UnityPlayer.UnitySendMessage("WebView", "OnLoadComplete", "");
					}
				});
				
				progressBar = new ProgressBar(UnityPlayer.currentActivity, null, android.R.attr.progressBarStyleHorizontal);
				webViewContainerLayout.addView(progressBar, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 5));
				progressBar.setMax(100);
			     
				progressBar.setVisibility(View.GONE);
				webView.setWebChromeClient(new WebChromeClient() {
					
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						if(newProgress<100) {
							progressBar.setVisibility(View.VISIBLE);
							progressBar.setProgress(newProgress);
						} else {
							progressBar.setVisibility(View.GONE);
						}
				   }
				});
				
				webView.setVisibility(View.GONE); // hides view by default
				
				hasInitialized = true;
			}
		});
	}

	/**
	 * Loads web contents of this View from the URL stored in the resource named after the key
	 *
	 * @param	key						the key of the resource "ks_webview_url_[key]" holding the URL
	 * @param	cacheClear				whether if the cache should be bypassed for loading or not
	 */
	public void loadByKey(String key, boolean cacheClear) {
		final Resources resources = UnityPlayer.currentActivity.getResources();
		
		int id = resources.getIdentifier("ks_webview_url_"+key.toLowerCase(), "id", UnityPlayer.currentActivity.getPackageName());
		
		if(id == 0x0) {
			return;
		}
		
		final String url = resources.getString(id);
		
		if("".equals(url)) {
			return;
		}
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (webView == null || !hasInitialized) {
					return;
				}
				if(cacheClear) {
					webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				}

				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				webView.setBackgroundColor(Color.TRANSPARENT);
				webView.loadUrl(url, createHTTPHeader(UnityPlayer.currentActivity));

				webView.setBackgroundColor(Color.TRANSPARENT);
			}
		});
	}

	/**
	 * Loads web contents of this View
	 *
	 * @param	url						the URL for the web contents to be loaded
	 * @param	cacheClear				whether if the cache should be bypassed for loading or not
	 */
	public void load(String url, boolean cacheClear) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (webView == null || !hasInitialized) {
					return;
				}
				if(cacheClear) {
					webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				}

				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				webView.setBackgroundColor(Color.TRANSPARENT);
				webView.loadUrl(url, createHTTPHeader(UnityPlayer.currentActivity));

				webView.setBackgroundColor(Color.TRANSPARENT);
			}
		});
	}

	/**
	 * Sets visibility of the Browser
	 * This does not free up any resource for content browsing.
	 *
	 * @param	visibility			whether if this Browser should be visible (true) or invisible (false)
	 */
	public void setVisibility(boolean visibility) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (webView == null || !hasInitialized) {
					return;
				}
				if(visibility) {
					webView.setVisibility(View.VISIBLE);
					webView.requestFocus();
				}
				else {
					webView.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Sets dimensions and origins of the Browser
	 *
	 * @param	dimensionWidth			the designed width of browser
	 * @param	dimensionHeight			the designed height of browser
	 * @param	offsetX					the specified offset of horizontal direction
	 * @param	offsetY					the specified offset of vertical direction
	 */
	public void setDimension(int dimensionWidth, int dimensionHeight, int offsetX, int offsetY) {
		final int right = (int)(canvasScaleRatio * (((float)canvasWidth - dimensionWidth) / 2.f - offsetX));
		final int left = (int)(canvasScaleRatio * (((float)canvasWidth - dimensionWidth) / 2.f + offsetX));
		final int top = (int)(canvasScaleRatio * (((float)canvasHeight - dimensionHeight) / 2.f - offsetY));
		final int bottom = (int)(canvasScaleRatio * (((float)canvasHeight - dimensionHeight) / 2.f + offsetY));
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (webView == null || !hasInitialized) {
					return;
				}
				FrameLayout.LayoutParams contentsLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
				contentsLayoutParams.setMargins(left, top, right, bottom);
				
				webView.setLayoutParams(contentsLayoutParams);
			}
		});
	}
	
	/**
	 * Sets custom scheme of the app
	 *
	 * @param	value				custom scheme url to handle in unity (you can put empty String "" without custom scheme)
	 */
	public void setCustomScheme(String value) {
		customScheme = value;
	}
	
	/**
	 * Creates HTTP Header Data with predefined fields and values
	 *
	 * @return	HashMap instance of string:string, which can be directly attached to HTTP Header
	 */
    public static Map<String, String> createHTTPHeader(Activity activity) {
        SharedPreferences preferences = activity.getApplicationContext().getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);

    	Map<String, String> httpHeader = new HashMap<String, String>();
		
		httpHeader.put("X-APPLICATION-ID",		String.valueOf(preferences.getInt("applicationId", -1)));
		httpHeader.put("X-APPLICATION-HASH",	String.valueOf(preferences.getString("applicationHash", "")));
		
		try
		{
			httpHeader.put("X-APP-BUILD-REVISION", activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES).versionName);
		}
		catch(PackageManager.NameNotFoundException e)
		{
			httpHeader.put("X-APP-BUILD-REVISION", "-1");
		}
		
		httpHeader.put("X-DEVICE-NAME",			Build.DEVICE);
		httpHeader.put("X-DEVICE-TYPE", "1");
		
		//width height
		int width = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		int height = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();

		httpHeader.put("X-DEVICE-WIDTH",		String.valueOf(width > height ? width : height));
		httpHeader.put("X-DEVICE-HEIGHT",		String.valueOf(width < height ? width : height));
		
		//density
		httpHeader.put("X-DEVICE-DENSITY",		String.valueOf(activity.getResources().getDisplayMetrics().density));

		//os info
		httpHeader.put("X-OS-TYPE", "1");
		httpHeader.put("X-OS-VERSION",			Build.VERSION.RELEASE);

		//platform type
		httpHeader.put("X-PLATFORM-TYPE", "1");

		//market type
		httpHeader.put("X-MARKET-TYPE", "1");

		//time zone
		httpHeader.put("X-TIMEZONE", TimeZone.getDefault().getID());
		httpHeader.put("X-TIME-DIFFERENCE", String.valueOf( Calendar.getInstance(TimeZone.getDefault()).get(Calendar.ZONE_OFFSET) / 1000 ));
		 
		//user info
		httpHeader.put("X-USER-ID",				String.valueOf(preferences.getInt("userId", -1)));
		httpHeader.put("X-USER-HASH",			preferences.getString("userHash", ""));
		httpHeader.put("X-USER-DEVICE-ID",		String.valueOf(preferences.getInt("userDeviceId", -1)));
		httpHeader.put("X-USER-DEVICE-HASH",	preferences.getString("userDeviceHash", ""));

		//check unity
		httpHeader.put("X-IS-UNITY", "1");
		
		return httpHeader;
	}
	
	private class JSInterface {
		public SynchronousQueue<String> mMessageQueue = new SynchronousQueue<String>();
		
		JSInterface() {
		}
		public void pushMessage(String json)  {
			Log.d("WebView", json);
			try {
				mMessageQueue.put(json);
			} catch (InterruptedException e) {
				Log.d("WebView", "Queueing error - "+e.getMessage());
			}
		}
	}
}
