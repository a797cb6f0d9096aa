/*
 * Holds the store backends for one Activity and passes lifecycle events on to them. The
 * constructor loads each backend by class name through reflection. A backend whose class is absent
 * or fails to construct stays null, and every forwarding method checks for null before calling it.
 * The newest instance is published through a static field until destroy clears it.
 */
package com.dravaren.sparkstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.lang.reflect.Constructor;

public class SparkStore
{
	/**
	 * Each constructor call overwrites this, so with several instances it holds the last one
	 * built.
	 */
	private static SparkStore m_Instance;

	private final Activity m_Activity;
	private IStoreEventListener m_GooglePlayStore;
	private IInAppReviewListener m_GoogleInAppReview;
	private IStoreEventListener m_AmazonStore;

	public SparkStore(Activity activity, Bundle bundle)
	{
		m_Instance = this;
		m_GooglePlayStore = null;
		m_GoogleInAppReview = null;
		m_AmazonStore = null;

		m_Activity = activity;

		// A slot stays null when its class cannot be loaded, has no public (Activity) constructor,
		// throws while constructing, or does not implement the expected interface.
		m_GooglePlayStore = trySpawnStore(activity, "com.dravaren.sparkstore.google.store.GooglePlayStore");
		m_GoogleInAppReview = trySpawnInAppReview(activity, "com.dravaren.sparkstore.google.inappreview.GoogleInAppReview");
		m_AmazonStore = trySpawnStore(activity, "com.dravaren.sparkstore.amazon.AmazonStore");
	}

	/**
	 * Loads className with this class's loader and calls its public single-Activity constructor.
	 * The instance is returned only if it implements IStoreEventListener. A wrong type returns
	 * null, and so does any exception, after its stack trace is printed.
	 */
	private IStoreEventListener trySpawnStore(Activity activity, String className)
	{
		try
		{
			Class<?> clazz = getClass().getClassLoader().loadClass(className);
			Constructor<?> constructor = clazz.getConstructor(Activity.class);
			Object instance = constructor.newInstance(activity);
			if (instance instanceof IStoreEventListener)
			{
				return (IStoreEventListener)instance;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Same reflective spawn as trySpawnStore for app-invite listeners, except that exceptions are
	 * swallowed without printing.
	 */
	private IAppInviteEventListener trySpawnAppInvite(Activity activity, String className)
	{
		try
		{
			Class<?> clazz = getClass().getClassLoader().loadClass(className);
			Constructor<?> constructor = clazz.getConstructor(Activity.class);
			Object instance = constructor.newInstance(activity);
			if (instance instanceof IAppInviteEventListener)
			{
				return (IAppInviteEventListener)instance;
			}
		}
		catch (Exception e)
		{
		}

		return null;
	}

	/**
	 * Same pattern for the in-app review component; exceptions are discarded silently.
	 */
	private IInAppReviewListener trySpawnInAppReview(Activity activity, String className)
	{
		try
		{
			Class<?> clazz = getClass().getClassLoader().loadClass(className);
			Constructor<?> constructor = clazz.getConstructor(Activity.class);
			Object instance = constructor.newInstance(activity);
			if (instance instanceof IInAppReviewListener)
			{
				return (IInAppReviewListener)instance;
			}
		}
		catch (Exception e)
		{
		}

		return null;
	}

	/**
	 * Tears down both store backends, drops them and clears the static instance, so getInstance
	 * returns null afterwards.
	 */
	public void destroy()
	{
		if (m_GooglePlayStore != null)
		{
			m_GooglePlayStore.destroy();
		}

		if (m_AmazonStore != null)
		{
			m_AmazonStore.destroy();
		}

		m_GooglePlayStore = null;
		m_AmazonStore = null;

		m_Instance = null;
	}

    public static SparkStore getInstance()
	{
        return m_Instance;
    }

	/**
	 * Passes results through without filtering by request code, so each present store also
	 * receives codes meant for the other.
	 */
	public void onActivityResult( int requestCode, int resultCode, Intent intent )
	{
		if( m_GooglePlayStore != null )
		{
			m_GooglePlayStore.onActivityResult(requestCode, resultCode, intent);
		}

		if (m_AmazonStore != null)
		{
			m_AmazonStore.onActivityResult(requestCode, resultCode, intent);
		}
	}

	public void pause()
	{
		if( m_GooglePlayStore != null )
		{
			m_GooglePlayStore.pause();
		}
	}

	public void resume()
	{
		if( m_GooglePlayStore != null )
		{
			m_GooglePlayStore.resume();
		}

		if (m_AmazonStore != null)
		{
			m_AmazonStore.resume();
		}
	}

	public Activity getActivity()
	{
		return m_Activity;
	}

	public IStoreEventListener getGooglePlayStore()
	{
		return m_GooglePlayStore;
	}

	public IInAppReviewListener getGoogleInAppReview()
	{
		return m_GoogleInAppReview;
	}

	public IStoreEventListener getAmazonStore()
	{
		return m_AmazonStore;
	}
}
