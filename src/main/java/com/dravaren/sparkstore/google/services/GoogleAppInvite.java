/*
 * Sends app invitations and reads incoming ones through Google Play services, relaying results to
 * native code. sendInvite opens the invite screen under request code 2001, and onActivityResult
 * turns that screen's result into a comma-joined ID list. checkInvitation builds and connects a
 * fresh GoogleApiClient, then asks it for a pending invitation. convertInvitation reuses that
 * client, so it only does work while a client from checkInvitation is still held. A connection
 * failure or destroy disconnects and clears the client.
 */
package com.dravaren.sparkstore.google.services;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dravaren.sparkstore.IAppInviteEventListener;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.safedk.android.utils.Logger;

public class GoogleAppInvite implements
GoogleApiClient.OnConnectionFailedListener,
IAppInviteEventListener
{
	private final String TAG = "GoogleAppInvite";
	/**
	 * Tags the invite screen so onActivityResult can tell its result apart from others forwarded
	 * here.
	 */
	private final int REQUEST_INVITE = 2001;
	private final Activity m_Activity;
	private GoogleApiClient m_GoogleApiClient;

	public GoogleAppInvite(Activity activity)
	{
		m_Activity = activity;
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult)
	{
		Log.e(TAG, "GoogleApiClient connection failed: " + connectionResult.getErrorMessage());
		ReleaseGoogleApiClient();
	}

	/**
	 * Unregisters this listener, disconnects and nulls the field; a second call does nothing
	 * because the field is already null.
	 */
	private void ReleaseGoogleApiClient() {
		if (m_GoogleApiClient != null) {
			m_GoogleApiClient.unregisterConnectionFailedListener(this);
			m_GoogleApiClient.disconnect();
			m_GoogleApiClient = null;
		}
	}

	@Override
	public void destroy() {
		ReleaseGoogleApiClient();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results with any other request code are ignored.
		if (requestCode == REQUEST_INVITE)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// Get the invitation IDs of all sent messages
				String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
				// For example, IDs a and b become "a,b".
				String result = TextUtils.join(",", ids);
				Log.d(TAG, "Invitation sent to" + result);
				invitationResult(resultCode, result);
			}
			else
			{
				Log.d(TAG, "Invitation send failed");
				// On cancel or failure, native code gets the non-OK result code and an empty
				// string.
				invitationResult(resultCode, "");
			}
		}
	}

	public void sendInvite(String title, String message, String deepLink, String customImage, String callToAction)
	{
		Intent intent = new AppInviteInvitation.IntentBuilder(title)
				.setMessage(message)
				.setDeepLink(Uri.parse(deepLink))
				.setCustomImage(Uri.parse(customImage))
				.setCallToActionText(callToAction)
				.build();
		// The intent is built even when m_Activity is null; only the launch is skipped.
		if (m_Activity != null)
		{
			Log.d(TAG, "Show App Invite screen.");
			startActivityForResult(m_Activity, intent, REQUEST_INVITE);
		}
	}

	public void checkInvitation()
	{
		try
		{
			// Each call releases the stored client and builds a new one.
			ReleaseGoogleApiClient();
			// If building throws, the field stays null because the release above cleared it, and
			// the lookup below is skipped. If connect throws instead, the client is kept and the
			// lookup still runs.
			m_GoogleApiClient = new GoogleApiClient.Builder(m_Activity).addApi(AppInvite.API)
					.addOnConnectionFailedListener(this)
					.build();
			if (m_GoogleApiClient != null)
			{
				m_GoogleApiClient.connect();
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "Creating of GoogleApiClient failed: " + e.getMessage());
		}

		if (m_GoogleApiClient != null)
		{
			Log.i(TAG, "Checking invitation");

			try
			{
				// Passing false means getInvitation does not launch the deep link itself; the
				// callback hands the referral data to native code instead.
				AppInvite.AppInviteApi.getInvitation(m_GoogleApiClient, m_Activity, false)
						.setResultCallback(new ResultCallback<AppInviteInvitationResult>() {
							@Override
							public void onResult(AppInviteInvitationResult result)
							{
								Log.i(TAG, "getInvitation:onResult:" + result.getStatus());
								Intent invitationIntent = result.getInvitationIntent();
								// Results with no intent or no referral data are dropped, so
								// invitationAccepted fires only when a referral is present.
								if (invitationIntent != null && AppInviteReferral.hasReferral(invitationIntent))
								{
									String deepLink = AppInviteReferral.getDeepLink(invitationIntent);
									String invitationId = AppInviteReferral.getInvitationId(invitationIntent);
									boolean openedFromPlayStore = AppInviteReferral.isOpenedFromPlayStore(invitationIntent);
									invitationAccepted(invitationId, deepLink, openedFromPlayStore);
								}
							}
						});
			}
			catch (Exception e)
			{
				Log.e(TAG, "Checking invitation failed: " + e.getMessage());
			}
		}
		else
		{
			Log.i(TAG, "Checking invitation skipped");
		}

	}

	public void convertInvitation(String invitationId)
	{
		// Depends on the client left by checkInvitation; once destroy or a connection failure
		// clears it, the conversion is only logged.
		if (m_GoogleApiClient != null)
		{
			Log.i(TAG, "Invited user converted. Updating invitation.");

			try
			{
				// The returned pending result is not observed, so only exceptions thrown by this
				// call reach the catch.
				AppInvite.AppInviteApi.convertInvitation(m_GoogleApiClient, invitationId);
			}
			catch (Exception e)
			{
				Log.e(TAG, "Updating invitation failed: " + e.getMessage());
			}
		}
		else
		{
			Log.i(TAG, "Invited user converted, but updating invitation was skipped.");
		}
	}

	// Logs the call and skips the launch when there is no intent
	public static void startActivityForResult(Activity activity, Intent intent, int requestCode)
	{
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
		if (intent == null)
		{
			return;
		}
		activity.startActivityForResult(intent, requestCode);
	}

	// native calls
	public native void invitationResult(int resultCode, String result);
	/**
	 * Implemented natively and called from the getInvitation callback with the referral's ID, its
	 * deep link and the Play Store flag.
	 */
	public native void invitationAccepted(String invitationID, String deepLink, boolean openedFromPlayStore);
}
