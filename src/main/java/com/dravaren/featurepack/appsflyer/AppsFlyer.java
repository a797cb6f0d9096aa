/*
 * Connects native code to the AppsFlyer SDK. initialize builds a conversion listener, passes it to
 * init and sets the TCF and debug-log options; start then begins tracking, and the report methods
 * log events against the activity stored in onCreate. On a first launch the listener pulls
 * campaign, ad group and media source from the conversion data and hands them to native code,
 * together with the AppsFlyer ID, through notifyOnAttributionChanged. The sandbox flag chosen in
 * initialize gates most of the logging, and getAppsFlyerUID returns "uninitialized" until
 * initialize has finished.
 */
package com.dravaren.featurepack.appsflyer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.dravaren.module.ActivityModule;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AppsFlyer extends ActivityModule
{
	//call for attribution data
	native void notifyOnAttributionChanged(String afuid, String campaignName, String adGroup, String mediaSource);

	private Activity m_Activity;
	private String TAG = "AppsFlyer";
	/**
	 * Set only as the last step of initialize; getAppsFlyerUID checks it before querying the SDK.
	 */
	private boolean m_Initialized = false;
	/**
	 * Copied from initialize; it turns on the SDK debug log and this class's own info logs.
	 */
	private boolean m_IsSandbox = false;

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState)
	{
		super.onCreate(activity, savedInstanceState);

		m_Activity = activity;
	}

	@Override
	public void onResume()
	{

	}

	@Override
	public void onPause()
	{

	}

	@Override
	public void onDestroy()
	{

	}

	@Override
	public synchronized boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onSaveInstanceState(Bundle bundle)
	{

	}

	public void initialize(final String  appKey, final boolean isSandbox, final boolean tcfDataCollection)
	{
		m_IsSandbox = isSandbox;

		if(m_IsSandbox == true)
		{
			Log.i(TAG, "initialize " + appKey);
		}

		// The listener reads m_IsSandbox when each callback fires, so it sees the value from the
		// latest initialize call.
		AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
			// Runs for every conversion payload, but attribution goes to native code only when
			// is_first_launch is present and true; other payloads are at most logged in sandbox
			// mode.
			@Override
			public void onConversionDataSuccess(Map<String, Object> conversionData) {
				if(m_IsSandbox == true)
				{
					Log.i(TAG, "Notify on attribution changed");
					for (String attrName : conversionData.keySet()) {
						Log.d(TAG, "Conversion attribute: " + attrName + " = " + conversionData.get(attrName));
					}
				}

				//check if this is the first launch
				if (conversionData.containsKey("is_first_launch") && (Boolean) conversionData.get("is_first_launch"))
				{
					// A missing key becomes "empty", so for a payload without an adgroup the
					// native side receives "empty" as the ad group.
					String cmp = getConversionData("campaign", conversionData);
					String ag = getConversionData("adgroup", conversionData);
					String ms = getConversionData("media_source", conversionData);

					//send the attribution data to native code
					notifyOnAttributionChanged(getAppsFlyerUID(), cmp, ag, ms);
				}
			}

			@Override
			public void onConversionDataFail(String errorMessage) {
				// Failures are logged whatever the sandbox setting and are not passed to native
				// code.
				Log.d(TAG, "error getting conversion data: " + errorMessage);
			}

			@Override
			public void onAppOpenAttribution(Map<String, String> attributionData) {
			}

			@Override
			public void onAttributionFailure(String errorMessage) {
				Log.d(TAG, "error onAttributionFailure : " + errorMessage);
			}
		};

		//initialize the AppsFlyer SDK with the conversion listener
		AppsFlyerLib.getInstance().init(appKey, conversionListener, m_Activity);

		AppsFlyerLib.getInstance().enableTCFDataCollection(tcfDataCollection);

		AppsFlyerLib.getInstance().setDebugLog(isSandbox);

		// Set last, so getAppsFlyerUID keeps answering "uninitialized" until init and both
		// settings calls have run.
		m_Initialized = true;
	}

	public void start()
	{
		if(m_IsSandbox == true)
		{
			Log.i(TAG, "Start");
		}

		// Uses the activity captured in onCreate and the configuration left by initialize.
		AppsFlyerLib.getInstance().start(m_Activity);
	}

	/**
	 * Returns the value cast to String, or "empty" when the key is absent; a key that is present
	 * with a null value yields null, and a non-String value makes the cast throw
	 * ClassCastException.
	 */
	private static String getConversionData(String key, Map<String, Object> conversionData) {
		if (conversionData.containsKey(key)) {
			return (String) conversionData.get(key);
		} else {
			return "empty";
		}
	}

	public void setUserId(String userId)
	{
		if(m_IsSandbox == true)
		{
			Log.i(TAG, "GDPR User: " + userId);
		}

		// The SDK keeps this as its customer user ID.
		AppsFlyerLib.getInstance().setCustomerUserId(userId);
	}

	public String getAppsFlyerUID()
	{
		//if we are not initialized return
		if(m_Initialized == false)
		{
			return "uninitialized";
		}

		if(m_IsSandbox == true)
		{
			Log.i(TAG, "appsFlyerUID: " + AppsFlyerLib.getInstance().getAppsFlyerUID(m_Activity));
		}

		// The SDK is queried again here rather than reusing the value logged above.
		return AppsFlyerLib.getInstance().getAppsFlyerUID(m_Activity);
	}

	//GDPR related functions
	public void revokeGDPRConsent()
	{
	}

	//send event
	public  void reportEvent(String name)
	{
		// Logs a named event with no parameter map.
		AppsFlyerLib.getInstance().logEvent(m_Activity, name, null);
	}

	//send event with params
	public  void reportEvent(String name, HashMap<String, String> params)
	{
		// The caller's HashMap is wrapped read-only, so the SDK cannot change it through this
		// reference.
		AppsFlyerLib.getInstance().logEvent(m_Activity, name, Collections.unmodifiableMap(params));
	}

	/**
	 * The product name is sent as the content ID and the float revenue with its currency; for
	 * example ("gems_100", 0.99f, "USD", ...) logs a purchase with those three parameters.
	 */
	public void reportPurchaseEvent(String name, float revenue, String currency, String json)
	{
		if(m_IsSandbox == true)
		{
			Log.d(TAG, "reportPurchaseEvent name: " + name + ", price: " + revenue + " " + currency);
		}

		// Creating and Event with Revenue and Content ID parameters and Event Name af_purchase
		Map<String, Object> param = new HashMap<>();
		param.put(AFInAppEventParameterName.CONTENT_ID, name);
		param.put(AFInAppEventParameterName.CURRENCY, currency);
		param.put(AFInAppEventParameterName.REVENUE, revenue);

		AppsFlyerLib.getInstance().logEvent(m_Activity, AFInAppEventType.PURCHASE, param);
	}
}
