/*
 * Connects the Facebook Android SDK to native code: an activity module that logs users in, shares
 * links through a share dialog and runs Graph API requests, reporting the results through native
 * notify methods. initSDK must run before login or post, since it creates the callback manager,
 * the trackers, the login callback and the share dialog they depend on. Login and post each allow
 * one request in flight, held as an opaque token in m_LoginRequestToken or m_PendingContent. The
 * SDK callbacks clear that field and hand the same object to native code so the caller can match
 * the result. Dialog results reach those callbacks through onActivityResult, which forwards them
 * to the callback manager.
 */
package com.dravaren.featurepack.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dravaren.module.ActivityModule;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class Facebook extends ActivityModule
{
	// Facebook
	private String m_ApplicationId;
	/**
	 * Created in initSDK and shared by the login and share callbacks; it stays null until then,
	 * which onActivityResult checks before forwarding.
	 */
	private CallbackManager m_CallbackManager;
	
	/**
	 * Set in onCreate; the login calls and the share dialog are built on this activity.
	 */
	private Activity m_Activity = null;
	
	//user data
	private AccessToken m_AccessToken = null;
	/**
	 * Kept so onDestroy can stop it; its callback keeps m_AccessToken current and forwards each
	 * change to native code.
	 */
	private AccessTokenTracker m_AccessTokenTracker = null;
	private Profile m_Profile = null;
	private ProfileTracker m_ProfileTracker = null;
	
	// Share dialog
	private ShareDialog m_ShareDialog = null;
	
	//Login
	private Object m_LoginRequestToken = null;
	
	//Post
	private ShareContent<?, ?> m_PendingContent = null;
		
	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState)
	{
		super.onCreate(activity, savedInstanceState);
		m_Activity = activity;
	}
	
    @Override
    public void onDestroy()
    {
		super.onDestroy();
		
		// The dialog was built on the activity being destroyed, so its reference is dropped along
		// with it.
		m_ShareDialog = null;
		
		// The trackers exist only after initSDK, so they may still be null here.
		if (m_ProfileTracker != null) 
		{
            m_ProfileTracker.stopTracking();
        }
		if (m_AccessTokenTracker != null) 
		{
            m_AccessTokenTracker.stopTracking();
        }
    }
	
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Before initSDK there is no callback manager, so results go only to the base module.
		if (m_CallbackManager != null)
		{
			// Login and share dialog results arrive here, and forwarding them fires the callbacks
			// registered in initSDK.
			m_CallbackManager.onActivityResult(requestCode, resultCode, data);
		}
		return super.onActivityResult(requestCode, resultCode, data);
	}
	
	// ---------- LOGIN ----------
	
	public synchronized Object login(final Activity activity)
	{
		// Only one login at a time: while a token is outstanding, another call returns null
		// without starting a second flow.
		if (m_LoginRequestToken != null)
			return null;
		// A fresh Object is used only for its identity; native code compares it with the token
		// later passed to the notify methods.
		m_LoginRequestToken = new Object();
		try 
		{
			// Asks only for the public_profile read permission.
			LoginManager.getInstance().logInWithReadPermissions(
	   	        m_Activity, 
	   	        Arrays.asList("public_profile")
	   	    );
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// If the SDK throws before the flow starts, the token is cleared so a later login is
			// not blocked.
			m_LoginRequestToken = null;
			return null;
		}
		
		return m_LoginRequestToken;
	}
	
	/**
	 * Uses the same one-at-a-time token scheme as login, but with read permissions chosen by the
	 * caller, e.g. {"email"}.
	 */
	public synchronized Object logInWithReadPermissions(final Activity activity, String[] permissions)
	{
		if (m_LoginRequestToken != null)
			return null;
		m_LoginRequestToken = new Object();
  	    
		try 
		{
  	    	LoginManager.getInstance().logInWithReadPermissions(m_Activity, Arrays.asList(permissions));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			m_LoginRequestToken = null;
			return null;
		}
		
		return m_LoginRequestToken;
	}
	/**
	 * Publish-permission variant of the same scheme; on an exception the token is cleared and null
	 * is returned.
	 */
	public synchronized Object logInWithPublishPermissions(final Activity activity, String[] permissions)
	{
		if (m_LoginRequestToken != null)
			return null;
		m_LoginRequestToken = new Object();
  	    
		try 
		{
  	    	LoginManager.getInstance().logInWithPublishPermissions(m_Activity, Arrays.asList(permissions));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			m_LoginRequestToken = null;
			return null;
		}
		
		return m_LoginRequestToken;
	}
	
	/**
	 * Results whose token is not the outstanding one are ignored; otherwise the token is cleared
	 * first, so a new login can start.
	 */
	private void onLoginComplete(Object token, final LoginResult result)
	{
		if (token != m_LoginRequestToken)
			return;
		m_LoginRequestToken = null;

		// Profile and token are read from the SDK's current values, which the finished login has
		// just updated.
		m_Profile = Profile.getCurrentProfile();
		m_AccessToken = AccessToken.getCurrentAccessToken();
		
		invokeLoginComplete(token, result.getRecentlyGrantedPermissions(), result.getRecentlyDeniedPermissions());
	}
	
	private void onLoginError(Object token, final FacebookException e)
	{
		if (token != m_LoginRequestToken)
			return;
		m_LoginRequestToken = null;
		// The exception reaches native code only as its toString text.
		invokeLoginError(token, e.toString());
	}
	
	private void onLoginCancel(Object token)
	{
		if (token != m_LoginRequestToken)
			return;
		m_LoginRequestToken = null;
		invokeLoginCancel(token);
	}
	
	public void initSDK(String applicationId, boolean logAppEvents, boolean automaticIdCollection)
	{
		m_ApplicationId = applicationId;
		// Automatic start-up is turned off so the two collection settings are applied before the
		// SDK is initialized explicitly.
		FacebookSdk.setAutoInitEnabled(false);
		FacebookSdk.setAutoLogAppEventsEnabled(logAppEvents);
		FacebookSdk.setAdvertiserIDCollectionEnabled(automaticIdCollection);
		FacebookSdk.fullyInitialize();
		m_CallbackManager = CallbackManager.Factory.create();
		
		// Catch access token changes
		m_AccessTokenTracker = new AccessTokenTracker() 
    	{
    	    @Override
    	    protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) 
    	    {
    	    	m_AccessToken = currentAccessToken;
    	    	notifyAccessTokenChanged(m_AccessToken);
    	    }
    	};
    	// The cached token is seeded here because the tracker reports only later changes.
    	m_AccessToken = AccessToken.getCurrentAccessToken();
		
    	// Catch profile changes
    	m_ProfileTracker = new ProfileTracker() 
    	{
    	    @Override
    	    protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) 
    	    {
    	    	m_Profile = currentProfile;
    	    	notifyProfileChanged(m_Profile);
    	    }
    	};
    	m_Profile = Profile.getCurrentProfile();
    	
    	// Register login callback
    	LoginManager.getInstance().registerCallback(m_CallbackManager,
    	    new FacebookCallback<LoginResult>() 
    	    {
    	        @Override
    	        public void onSuccess(LoginResult loginResult) 
    	        {
    	        	onLoginComplete(m_LoginRequestToken, loginResult);
    	        }

    	        @Override
    	        public void onCancel() {
    	        	onLoginCancel(m_LoginRequestToken);
    	        }

    	        @Override
    	        public void onError(FacebookException exception) 
    	        {
    	        	onLoginError(m_LoginRequestToken, exception);
    	        }
    	    });
        
    	// Register share dialog callback
    	m_ShareDialog = new ShareDialog(m_Activity);
    	// The dialog shares the login's callback manager, so its results also arrive through
    	// onActivityResult.
    	m_ShareDialog.registerCallback(m_CallbackManager, new FacebookCallback<Sharer.Result>() 
    	{
    	    @Override
    	    public void onSuccess(Sharer.Result result) 
    	    {
    	    	// The pending content is the post token that post returned to the caller.
    	    	onShareComplete(m_PendingContent, result);
    	    }

    	    @Override
    	    public void onCancel() 
    	    {
    	    	onShareCancel(m_PendingContent);
    	    }

    	    @Override
    	    public void onError(FacebookException error) 
    	    {
    	    	onShareError(m_PendingContent, error);
    	    }
    	});
    	
        // With a token left from an earlier session, the SDK refreshes it in the background, and
        // the tracker then stores the new value.
        if (m_AccessToken != null) 
        {
           AccessToken.refreshCurrentAccessTokenAsync();
        }
	}
	
	public synchronized void logout()
	{
		LoginManager.getInstance().logOut();
		
		// Clearing the caches makes isLoggedIn false at once, without waiting for the tracker.
		m_AccessToken = null;
		m_Profile = null;
	}

	public boolean isLoggedIn() 
	{
		// Based on the cached token, which is null until initSDK finds one or a login sets it.
		return m_AccessToken != null;
	}
	
	private boolean hasPublishPermission() 
	{
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null && accessToken.getPermissions().contains("publish_actions");
	}
	
	// ---------- POST ----------
	
	public synchronized Object post(Bundle params)
	{
		// Only one share at a time; a second call returns null while one is pending.
		if (m_PendingContent != null)
			return null;
		
		// Check if dialog can be shown
		if (!ShareDialog.canShow(ShareLinkContent.class))
			return null;
		
		try
		{
			String name = params.getString("name");
			String picture = params.getString("picture");
			String caption = params.getString("caption");
			String description = params.getString("description");
			String link = params.getString("link");
			
			// The link value becomes the content URL and the name value becomes the quote.
			ShareContent<?, ?> content = new ShareLinkContent.Builder()
	           		.setContentUrl(Uri.parse(link))
	                .setQuote(name)
	                .build();

			// Stored before show so the dialog callbacks can compare against it; the content
			// object itself is the token returned to the caller.
			m_PendingContent = content;
			
			m_ShareDialog.show(content);
	            
			return m_PendingContent;
		} 
		catch (Exception e)
		{
			// A share that could not be shown is no longer pending.
			m_PendingContent = null;
			return null;
		}
	}
	
	private void onShareComplete(Object token, Sharer.Result result)
	{
		// Stale or unknown tokens are ignored, as in the login handlers.
		if (token != m_PendingContent)
			return;
		m_PendingContent = null;
		
		// The post id from the share result is passed to native code with the token.
		invokePostComplete(token, result.getPostId());
	}
	
	private void onShareError(Object token, FacebookException error)
	{
		if (token != m_PendingContent)
			return;
		m_PendingContent = null;
		
		notifyPostError(token, error.toString());
	}
	
	private void onShareCancel(Object token)
	{
		if (token != m_PendingContent)
			return;
		m_PendingContent = null;
		
		invokePostCancel(token);
	}
	
	// ---------- GRAPH REQUEST ----------
	
	synchronized Object graphRequest(final int method, String graphPath, String jsonParams)
	{
		GraphRequest request;
		
		// method picks the verb: 0 is GET, 1 is POST with jsonParams as the JSON body, 2 is
		// DELETE; any other value returns null without sending anything.
		switch(method)
		{
			case 0:
			{
				// GET
				request = GraphRequest.newGraphPathRequest(m_AccessToken, graphPath, null);
				break;
			}
			case 1:
			{
				// POST
				try
				{
					// Invalid JSON in jsonParams returns null before any request is sent.
					request = GraphRequest.newPostRequest(m_AccessToken, graphPath, new JSONObject(jsonParams), null);
				}
				catch (JSONException e) 
				{
					return null;
				}
				break;
			}
			case 2:
			{
				// DELETE
				request = GraphRequest.newDeleteObjectRequest(m_AccessToken, graphPath, null);
				break;
			}
			default:
			{
				return null;
			}
		}
		
		// The request object itself serves as the token, both returned here and passed to native
		// code on completion, so the caller can match responses.
		final GraphRequest finalRequest = request;
		request.setCallback(new GraphRequest.Callback() 
		{
		    @Override
		    public void onCompleted(GraphResponse response) 
		    {
		    	onGraphRequestCompleted(finalRequest, response);
		    }
		});
		
		// Without an async task the call returns null; otherwise the response arrives later
		// through the callback.
		GraphRequestAsyncTask task = request.executeAsync();
		if (task == null)
		{
			return null;
		}
		
		return finalRequest;
	}
	
	private void onGraphRequestCompleted(GraphRequest request, final GraphResponse result)
	{
		// The whole response, including any error it carries, is handed to native code.
		notifyRequestCompleted(request, result);
	}
	
	// ---------- USER DATA ----------
	
	public Profile getProfile()
	{
		return m_Profile;
	}
	
	public AccessToken getAccessToken()
	{
		return m_AccessToken;
	}
	
	public String getUserId()
	{
		// Null until a profile is known, e.g. before initSDK or after logout.
		if (m_Profile != null)
		{
			return m_Profile.getId();
		}
		return null;
	}
	
	public String getUserName()
	{
		if (m_Profile != null)
		{
			return m_Profile.getName();
		}
		return null;
	}
	
	// ---------- EVENTS ----------
	
	private synchronized void invokeLoginComplete(Object token, Set<String> recentlyGranted, Set<String> recentlyDenied)
	{
		// Relays the permission sets from the login result to native code unchanged.
		notifyLoginComplete(token, recentlyGranted, recentlyDenied);
	}
	
	private void invokeLoginCancel(Object token)
	{
		notifyLoginCancel(token);
	}
	
	private void invokeLoginError(Object token, String error)
	{
		notifyLoginError(token, error);
	}
	
	private void invokePostComplete(Object token, String postId)
	{
		notifyPostComplete(token, postId);
	}
	
	private void invokePostCancel(Object token)
	{
		notifyPostCancel(token);
	}
	
	private void invokePostError(Object token, String error)
	{
		notifyPostError(token, error);
	}
	
	// ---------- NATIVE ----------
	
    native void notifyLoginComplete(Object token, Set<String> recentlyGranted, Set<String> recentlyDenied);
    /**
     * Implemented in native code; the token arguments are the objects returned by login, post or
     * graphRequest.
     */
    native void notifyLoginError(Object token, String error);
    native void notifyLoginCancel(Object token);
	native void notifyPostComplete(Object token, String postId);
	native void notifyPostError(Object token, String error);
	native void notifyPostCancel(Object token);
	/**
	 * Called from the trackers created in initSDK with the new value, which may be null.
	 */
	native void notifyProfileChanged(Profile profile);
	native void notifyAccessTokenChanged(AccessToken accessToken);
	native void notifyRequestCompleted(Object token, GraphResponse response);
	

}
