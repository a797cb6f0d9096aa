/*
 * Shows an Android alert dialog with up to three buttons and reports each button press and the
 * final close to native code through two native methods. show() registers activity lifecycle
 * callbacks and posts the presenter to the UI thread, and the presenter builds and shows the
 * platform dialog. If the platform closes the dialog while the activity is paused, the instance is
 * marked suspended, and the presenter builds the dialog again on resume. show(), dismiss(),
 * resume() and the dismiss listener share state by locking the instance, and all dialog work is
 * posted to the UI thread.
 */
package com.dravaren.spark.kernel;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AlertDialog
{
	/**
	 * Values for the icon argument. Information and question both use the info drawable, and
	 * warning and error both use the alert drawable. None, or any other value, leaves the dialog
	 * without an icon.
	 */
	private static final int ICON_NONE = 0;
	private static final int ICON_INFORMATION = 1;
	private static final int ICON_WARNING = 2;
	private static final int ICON_ERROR = 3;
	private static final int ICON_QUESTION = 4;

	// Slot value for the unused third button when fewer than three buttons are given
	private static final int BUTTON_NONE = -1;

	/**
	 * Set before the probe dialog is built, so the probe runs at most once per loaded class, on
	 * the first presenter run, even if the probe fails.
	 */
	private static boolean isMessageBoxInitialized = false;

	/**
	 * Platform button constants used for the vertical orders. They are -1 until
	 * initializeMessageBox fills them, and it always runs before a presenter reads them. Normally
	 * they are positive, neutral, negative; first and third are swapped when the probe finds the
	 * positive button laid out after the neutral one.
	 */
	private static int firstButtonIndex = -1;
	private static int secondButtonIndex = -1;
	private static int thirdButtonIndex = -1;

	@NonNull
	private final Activity m_Activity;
	@NonNull
	private final Runnable m_Presenter;

	/**
	 * isDismissed is set only by dismiss() and never cleared. m_Suspended marks a dialog the
	 * platform closed while the activity was paused, to be built again on resume.
	 * m_ActivityResumed follows the pause and resume of m_Activity.
	 */
	private boolean isDismissed = false;
	private boolean m_Suspended = false;
	private boolean m_ActivityResumed = true;

	@Nullable
	private android.app.AlertDialog m_Dialog = null;
	@Nullable
	private Application.ActivityLifecycleCallbacks m_LifecycleCallbacks = null;

	public AlertDialog(@NonNull Activity activity,
				@NonNull String title,
				@NonNull String message,
				final int buttonOrder,
				final int icon,
				@Nullable String[] buttons)
	{
		this.m_Activity = activity;

		// Run on the UI thread by show(), dismiss() and resume(). Each run builds a fresh platform
		// dialog, so a suspended dialog comes back with the same title, message, icon and buttons.
		this.m_Presenter = new Runnable()
		{
			@Override
			public void run()
			{
				AlertDialog.this.initializeMessageBox(AlertDialog.this.m_Activity);

				android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(AlertDialog.this.m_Activity).create();

				switch (icon)
				{
					case AlertDialog.ICON_INFORMATION:
						dialog.setIcon(android.R.drawable.ic_dialog_info);
						break;
					case AlertDialog.ICON_ERROR:
					case AlertDialog.ICON_WARNING:
						dialog.setIcon(android.R.drawable.ic_dialog_alert);
						break;
					case AlertDialog.ICON_QUESTION:
						dialog.setIcon(android.R.drawable.ic_dialog_info);
						break;
				}

				if (title != null)
					dialog.setTitle(title);

				if (message != null)
					dialog.setMessage(message);

				if (buttons != null && buttons.length > 0)
				{
					// Default order: three buttons go to positive, neutral and negative; one or
					// two buttons go to positive and negative, and the third slot is never read.
					int buttonIndexes [] =
						new int[] {DialogInterface.BUTTON_POSITIVE,
								   buttons.length > 2 ? DialogInterface.BUTTON_NEUTRAL : DialogInterface.BUTTON_NEGATIVE,
								   buttons.length > 2 ? DialogInterface.BUTTON_NEGATIVE : AlertDialog.BUTTON_NONE};
					int buttonIndexesVerticalBottomToTop [] =
						new int[] {AlertDialog.firstButtonIndex,
								   buttons.length > 2 ? AlertDialog.secondButtonIndex : AlertDialog.thirdButtonIndex,
								   buttons.length > 2 ? AlertDialog.thirdButtonIndex : AlertDialog.BUTTON_NONE};
					int buttonIndexesVerticalTopToBottom [] =
						new int[] {AlertDialog.thirdButtonIndex,
								   buttons.length > 2 ? AlertDialog.secondButtonIndex : AlertDialog.firstButtonIndex,
								   buttons.length > 2 ? AlertDialog.firstButtonIndex : AlertDialog.BUTTON_NONE};

					// Orders 1 and 2 use the probed constants, and any other value keeps the
					// default. Example with two buttons, order 2 and no swap from the probe:
					// buttons[0] goes to the negative slot and buttons[1] to the positive slot.
					if (buttonOrder == 1)
						buttonIndexes = buttonIndexesVerticalBottomToTop;
					else if (buttonOrder == 2)
						buttonIndexes = buttonIndexesVerticalTopToBottom;

					// Each listener carries the index into buttons rather than the platform slot,
					// so native code gets the same index whatever order was chosen.
					if (buttons.length > 0)
						dialog.setButton(buttonIndexes[0], buttons[0], AlertDialog.this.createOnClickListener(0));
					if (buttons.length > 1)
						dialog.setButton(buttonIndexes[1], buttons[1], AlertDialog.this.createOnClickListener(1));
					if (buttons.length > 2)
						dialog.setButton(buttonIndexes[2], buttons[2], AlertDialog.this.createOnClickListener(2));
				}

				dialog.setOnDismissListener(AlertDialog.this.createOnDismissListener());
				dialog.setCanceledOnTouchOutside(false);

				// Checked under the lock because dismiss() may have run between show() and this
				// runnable. A dismissed dialog is never shown, and its close is reported here
				// instead. A suspended one is dropped until resume().
				synchronized (AlertDialog.this)
				{
					if (AlertDialog.this.isDismissed || AlertDialog.this.m_Suspended)
					{
						if (AlertDialog.this.isDismissed)
						{
							AlertDialog.this.notifyDismiss(AlertDialog.this);
						}

						return;
					}

					AlertDialog.this.m_Dialog = dialog;
					AlertDialog.this.m_Dialog.show();
				}
			}
		};
	}

	public void show()
	{
		synchronized (this)
		{
			if (this.isDismissed)
				return;

			this.registerLifecycleCallbacks();
			this.m_Activity.runOnUiThread(this.m_Presenter);
		}
	}

	public void dismiss()
	{
		synchronized (this)
		{
			if (this.isDismissed)
				return;

			// Clearing m_Suspended stops resume() from showing the dialog again. A suspended dialog
			// has no presenter pending, so one is run now; it sees isDismissed and reports the close.
			this.isDismissed = true;
			if (this.m_Suspended)
				this.m_Activity.runOnUiThread(this.m_Presenter);
			this.m_Suspended = false;

			this.unregisterLifecycleCallbacks();

			// If m_Dialog is still null otherwise, the presenter has not run yet. It will see
			// isDismissed and notify native code itself.
			if (this.m_Dialog != null)
			{
				// Dismissing the platform dialog fires the dismiss listener, which sees
				// isDismissed and notifies native code.
				this.m_Activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (AlertDialog.this.m_Dialog != null)
						{
							AlertDialog.this.m_Dialog.dismiss();
							AlertDialog.this.m_Dialog = null;
						}
					}
				});
			}
		}
	}

	/**
	 * Called from onActivityResumed. It clears the suspension under the lock, then posts the
	 * presenter to the main looper outside the lock to build the dialog again.
	 */
	private void resume()
	{
		synchronized (this)
		{
			if (!this.m_Suspended || this.isDismissed)
				return;

			this.m_Suspended = false;
		}

		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(this.m_Presenter);
	}

	private DialogInterface.OnClickListener createOnClickListener(final int index)
	{
		return new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				AlertDialog.this.notifyButtonPressed(AlertDialog.this, index);
			}
		};
	}

	/**
	 * A dismissal that arrives while m_Activity is paused, and that dismiss() did not request, is
	 * treated as a suspension. The dialog reference is dropped and native code is not told, so
	 * resume() can show the dialog again. Every other dismissal is reported.
	 */
	private DialogInterface.OnDismissListener createOnDismissListener()
	{
		return new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				synchronized (AlertDialog.this)
				{
					if (!AlertDialog.this.m_ActivityResumed && !AlertDialog.this.isDismissed)
					{
						AlertDialog.this.m_Suspended = true;
						AlertDialog.this.m_Dialog = null;

						return;
					}
				}

				AlertDialog.this.notifyDismiss(AlertDialog.this);
			}
		};
	}

	/**
	 * Does nothing if the callbacks are already registered. The callbacks react only to m_Activity
	 * and are removed again in dismiss().
	 */
	private void registerLifecycleCallbacks()
	{
		if (this.m_LifecycleCallbacks != null)
			return;

		this.m_LifecycleCallbacks = new Application.ActivityLifecycleCallbacks()
		{
			@Override
			public void onActivityPaused(@NonNull Activity activity)
			{
				if (activity == AlertDialog.this.m_Activity)
					AlertDialog.this.m_ActivityResumed = false;
			}

			@Override
			public void onActivityResumed(@NonNull Activity activity)
			{
				if (activity == AlertDialog.this.m_Activity)
				{
					AlertDialog.this.m_ActivityResumed = true;
					AlertDialog.this.resume();
				}
			}

			@Override public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {}
			@Override public void onActivityStarted(@NonNull Activity activity) {}
			@Override public void onActivityStopped(@NonNull Activity activity) {}
			@Override public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {}
			@Override public void onActivityDestroyed(@NonNull Activity activity) {}
		};

		this.m_Activity.getApplication().registerActivityLifecycleCallbacks(this.m_LifecycleCallbacks);
	}

	private void unregisterLifecycleCallbacks()
	{
		if (this.m_LifecycleCallbacks != null)
		{
			this.m_Activity.getApplication().unregisterActivityLifecycleCallbacks(this.m_LifecycleCallbacks);
			this.m_LifecycleCallbacks = null;
		}
	}

	private native void notifyDismiss(AlertDialog dialog);
	private native void notifyButtonPressed(AlertDialog dialog, int buttonIndex);

	// Shows a probe dialog once to learn whether the platform places the positive button after the neutral one
	private void initializeMessageBox(@NonNull Activity activity)
	{
		if (AlertDialog.isMessageBoxInitialized)
			return;

		AlertDialog.isMessageBoxInitialized = true;

		AlertDialog.firstButtonIndex = DialogInterface.BUTTON_POSITIVE;
		AlertDialog.secondButtonIndex = DialogInterface.BUTTON_NEUTRAL;
		AlertDialog.thirdButtonIndex = DialogInterface.BUTTON_NEGATIVE;

		android.app.AlertDialog messageBox =
			new android.app.AlertDialog.Builder(activity)
				.setTitle("title")
				.setMessage("message")
				.setPositiveButton("positive", null)
				.setNeutralButton("neutral", null)
				.setNegativeButton("negative", null)
				.create();

		messageBox.setCanceledOnTouchOutside(false);
		messageBox.show();

		Button firstButton = messageBox.findViewById(android.R.id.button1);
		Button secondButton = messageBox.findViewById(android.R.id.button2);
		Button thirdButton = messageBox.findViewById(android.R.id.button3);

		// If any of the three views is missing, the default constants stay. In each lookup, a view
		// with neither expected label falls through to thirdButton.
		if (firstButton != null && secondButton != null && thirdButton != null)
		{
			Button positiveButton =
				"positive".contentEquals(firstButton.getText()) ? firstButton : "positive".contentEquals(secondButton.getText()) ? secondButton : thirdButton;
			Button neutralButton =
				"neutral".contentEquals(firstButton.getText()) ? firstButton : "neutral".contentEquals(secondButton.getText()) ? secondButton : thirdButton;

			LinearLayout parentLayout = (LinearLayout)firstButton.getParent();

			// Child order in the shared parent layout stands for on-screen order. For example,
			// positive at child index 2 and neutral at 0 triggers the swap, giving first =
			// negative and third = positive.
			if (parentLayout != null && parentLayout.indexOfChild(positiveButton) > parentLayout.indexOfChild(neutralButton))
			{
				int tempIndex = AlertDialog.firstButtonIndex;

				AlertDialog.firstButtonIndex = AlertDialog.thirdButtonIndex;
				AlertDialog.thirdButtonIndex = tempIndex;
			}
		}

		// The probe has no listeners, so closing it reports nothing to native code.
		messageBox.dismiss();
	}
}
