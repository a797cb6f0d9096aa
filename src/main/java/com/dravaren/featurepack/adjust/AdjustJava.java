/*
 * Connects the Adjust attribution SDK to the activity lifecycle and to native code. initialize
 * reads the activity that onCreate stored, starts the SDK in offline mode and marks the module
 * initialized. setAnonymousUserId then attaches the id to sessions and lets the SDK go online.
 * Resume and pause are forwarded only after initialize, while onDestroy and onCreate turn tracking
 * off and back on. Attribution changes go to the native notifyOnAttributionChanged.
 */
package com.dravaren.featurepack.adjust;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.dravaren.module.ActivityModule;

import java.util.HashMap;
import java.util.Map;

public class AdjustJava extends ActivityModule {

	private String TAG = "AdjustJava";
	private Activity m_Activity;
	/**
	 * Set only at the end of initialize and never cleared; it gates lifecycle forwarding, getAdid
	 * and the enable toggles.
	 */
	private boolean m_Initialized = false;
	/**
	 * Enables extra logging in callbacks that run after initialize returns.
	 */
	private boolean m_IsSandbox = false;


	@Override
	public synchronized boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
		return super.onActivityResult(requestCode, resultCode, intent);
	}

	public void initialize(String appToken, boolean sandbox) {
		// Stay offline until an anonymous user id is set in setAnonymousUserId
		Adjust.setOfflineMode(true);

		m_IsSandbox = sandbox;

		// For example, sandbox true selects "sandbox", verbose SDK logging and a log line with the
		// app token.
		String environment = sandbox ? "sandbox" : "production";
		AdjustConfig config = new AdjustConfig(m_Activity, appToken, environment);

		if (sandbox) {
			config.setLogLevel(LogLevel.VERBOSE);
			Log.i(TAG, "initialize " + appToken + ", " + environment);
		}

		config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
			@Override
			public void onAttributionChanged(AdjustAttribution attribution) {
				// Read when the listener fires, not when it is registered.
				if (m_IsSandbox) {
					Log.i(TAG, "Notify on attribution changed");
				}

				// Each attribution field is passed to native code as it stands.
				notifyOnAttributionChanged(attribution.adid, attribution.trackerName, attribution.network,
				attribution.campaign, attribution.adgroup, attribution.creative);
			}
		});

		Adjust.onCreate(config);
		// onDestroy disables tracking, and the SDK keeps that; each start enables it again.
		Adjust.setEnabled(true);
		// A session is started here because this module's onResume skips the SDK until
		// m_Initialized is set just below.
		Adjust.onResume();

		m_Initialized = true;
	}

	public void setAnonymousUserId(String anonymousUserId)
	{
		Log.i(TAG, "GDPR User: " + anonymousUserId);
		Adjust.addSessionCallbackParameter("anonymous_id", anonymousUserId);
		Adjust.setOfflineMode(false);
	}

	public void revokeGDPRConsent() {
		Log.i(TAG, "revokeGDPRConsent");
		Adjust.gdprForgetMe(m_Activity);
	}

	public String getAdid() {
		// Before initialize, the string "uninitialized" is returned instead of asking the SDK.
		if (m_Initialized) {
			if (m_IsSandbox) {
				Log.i(TAG, "adid: " + Adjust.getAdid());
			}

			return Adjust.getAdid();
		}

		return "uninitialized";
	}

	public void reportEvent(String eventToken) {
		Adjust.trackEvent(new AdjustEvent(eventToken));
	}

	public void reportEvent(String eventToken, HashMap<String, String> parameters) {
		AdjustEvent adjustEvent = new AdjustEvent(eventToken);

		// Each map entry becomes one callback parameter, and an empty map tracks a bare event; a
		// null map throws NullPointerException here.
		for (Map.Entry<String, String> parameter : parameters.entrySet()) {
			adjustEvent.addCallbackParameter(parameter.getKey(), parameter.getValue());
		}

		Adjust.trackEvent(adjustEvent);
	}

	public void reportPurchaseEvent(String eventToken, String orderId, float revenue, String coinCode, HashMap<String, String> parameters) {
		if (m_IsSandbox) {
			// The "sku" value only names the product in the sandbox log, with "product" as the
			// fallback.
			String name = parameters.containsKey("sku") ? parameters.get("sku") : "product";
			Log.d(TAG, "reportPurchaseEvent name: " + name + ", price: " + revenue + " " + coinCode);
		}

		AdjustEvent adjustEvent = new AdjustEvent(eventToken);
		adjustEvent.setRevenue(revenue, coinCode);
		adjustEvent.setOrderId(orderId);

		// Parameters are added after revenue and order id but go into the same event.
		for (Map.Entry<String, String> parameter : parameters.entrySet()) {
			adjustEvent.addCallbackParameter(parameter.getKey(), parameter.getValue());
		}

		Adjust.trackEvent(adjustEvent);
	}

	@Override
	public void onResume() {
		Log.i(TAG, "resume");

		if (m_Initialized) {
			Adjust.onResume();
		}
	}

	@Override
	public void onPause() {
		Log.i(TAG, "pause");

		if (m_Initialized) {
			Adjust.onPause();
		}
	}

	@Override
	public void onDestroy() {
		// A module that was never initialized leaves the SDK state untouched.
		if (m_Initialized) {
			// Tracking stays disabled until onCreate or initialize enables it again.
			Adjust.setEnabled(false);
		}
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);
		m_Activity = activity;
		// An activity created again after a destroy tracks again.
		if (m_Initialized) {
			Adjust.setEnabled(true);
		}
	}

	@Override
	public void onStart() {}

	@Override
	public void onStop() {}

	@Override
	public void onSaveInstanceState(Bundle outState) {}

    /**
     * Implemented in native code and called only from the attribution listener set in initialize.
     */
    native void notifyOnAttributionChanged(String adid, String trackerName, String network, String campaign, String adgroup, String creative);
}
