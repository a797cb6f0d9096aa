/*
 * Extends GameActivity so that back navigation and the delete key reach the native game through
 * its key handlers. On Android 13 and later, a back-invoked callback sends a synthetic back key
 * down/up pair to native code, while hardware back key events pass through dispatchKeyEvent. Both
 * paths share a 250 ms window, so a press seen by both is handled only once. The custom surface
 * view reads the native handle by reflection and sends delete keys straight to native code while
 * text input is inactive.
 */
package com.dravaren.spark.kernel;

import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.google.androidgamesdk.GameActivity;

import java.lang.reflect.Field;

public class SparkGameActivity extends GameActivity
{
	private static final String TAG = "SparkGameActivity";
	private static final long BACK_DEDUPLICATION_WINDOW_MS = 250;

	private boolean m_SwallowBackKey;
	/**
	 * Starts one window in the past so the first claim succeeds even at uptime 0: 0 - (-250) =
	 * 250, which is not below the window.
	 */
	private long m_LastBackHandledTime = -BACK_DEDUPLICATION_WINDOW_MS;
	private Object m_BackInvokedCallback;
	private SparkInputEnabledSurfaceView m_SurfaceView;

	/**
	 * Reads GameActivity's private nativeHandle field. It returns 0 if the field cannot be made
	 * accessible and wraps any reflection failure in a RuntimeException.
	 */
	private long fetchNativeHandleUsingReflection()
	{
		try
		{
			Field nativeHandleField = GameActivity.class.getDeclaredField("nativeHandle");
			nativeHandleField.setAccessible(true);

			if (nativeHandleField.isAccessible())
				return nativeHandleField.getLong(this);

			return 0;
		}
		catch (Exception e)
		{
			throw new RuntimeException("Failed to fetch nativeHandle via reflection", e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			this.registerBackInvokedCallback();
	}

	@Override
	protected void onDestroy()
	{
		// Unregisters before super.onDestroy(), and only if registration happened.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			if (this.m_BackInvokedCallback != null)
				this.unregisterBackInvokedCallback();
		}

		super.onDestroy();
	}

	@RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
	private void registerBackInvokedCallback()
	{
		OnBackInvokedCallback callback = this::onBackInvoked;
		this.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
		this.m_BackInvokedCallback = callback;
	}

	@RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
	private void unregisterBackInvokedCallback()
	{
		this.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback((OnBackInvokedCallback)this.m_BackInvokedCallback);
		this.m_BackInvokedCallback = null;
	}

	/**
	 * Empty, replacing the inherited back handling; onBackInvoked still calls it before forwarding
	 * the key to native code.
	 */
	@Override
	public void onBackPressed() {}

	@RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
	private void onBackInvoked()
	{
		if (!this.claimBackPress())
			return;

		this.onBackPressed();
		this.dispatchBackKeyToNative();
	}

	@Override
	public boolean dispatchKeyEvent(@NonNull KeyEvent event)
	{
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			// Only the first down of a press decides. It is swallowed when another back was
			// handled within the window, for example a callback at 1000 ms and this down at 1100
			// ms (100 < 250). Repeats and the up keep that decision, and the up clears it.
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
				this.m_SwallowBackKey = !this.claimBackPress();

			if (this.m_SwallowBackKey)
			{
				if (event.getAction() == KeyEvent.ACTION_UP)
					this.m_SwallowBackKey = false;

				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	private boolean claimBackPress()
	{
		long now = SystemClock.uptimeMillis();

		if (now - this.m_LastBackHandledTime < BACK_DEDUPLICATION_WINDOW_MS)
			return false;

		this.m_LastBackHandledTime = now;
		return true;
	}

	/**
	 * Does nothing until createSurfaceView has run. Both synthetic events use the same down and
	 * event time with repeat count 0, and failures are only logged.
	 */
	private void dispatchBackKeyToNative()
	{
		if (this.m_SurfaceView == null)
			return;

		long now = SystemClock.uptimeMillis();

		try
		{
			this.m_SurfaceView.dispatchKeyEventToNative(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
			this.m_SurfaceView.dispatchKeyEventToNative(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
		}
		catch (Exception e)
		{
			Log.e(TAG, "Failed to dispatch back key to native", e);
		}
	}

	@Override
	protected InputEnabledSurfaceView createSurfaceView()
	{
		// Kept so that dispatchBackKeyToNative can reach the native key handlers.
		this.m_SurfaceView = new SparkInputEnabledSurfaceView(this);

		return this.m_SurfaceView;
	}

	protected class SparkInputEnabledSurfaceView extends InputEnabledSurfaceView
	{
		private boolean m_IsTextInputActive = false;

		public SparkInputEnabledSurfaceView(GameActivity activity)
		{
			super(activity);
		}

		@Override
		public boolean dispatchKeyEventPreIme(KeyEvent event)
		{
			// While no text input is active, delete bypasses the IME and goes to the native
			// handlers, and their result is returned. With a zero handle or any other action, the
			// event falls through to the default handling.
			if (!this.m_IsTextInputActive && event.getKeyCode() == KeyEvent.KEYCODE_DEL)
			{
				long nativeHandle = SparkGameActivity.this.fetchNativeHandleUsingReflection();

				if (nativeHandle != 0)
				{
					if (event.getAction() == KeyEvent.ACTION_DOWN)
						return SparkGameActivity.this.onKeyDownNative(nativeHandle, event);
					else if (event.getAction() == KeyEvent.ACTION_UP)
						return SparkGameActivity.this.onKeyUpNative(nativeHandle, event);
				}
			}

			return super.dispatchKeyEventPreIme(event);
		}

		/**
		 * The native handlers' results are ignored, and events are dropped when the handle is 0.
		 */
		public void dispatchKeyEventToNative(KeyEvent event)
		{
			long nativeHandle = SparkGameActivity.this.fetchNativeHandleUsingReflection();

			if (nativeHandle != 0)
			{
				if (event.getAction() == KeyEvent.ACTION_DOWN)
					SparkGameActivity.this.onKeyDownNative(nativeHandle, event);
				else if (event.getAction() == KeyEvent.ACTION_UP)
					SparkGameActivity.this.onKeyUpNative(nativeHandle, event);
			}
		}

		public void setTextInputActive(boolean active)
		{
			this.m_IsTextInputActive = active;
		}
	}
}
