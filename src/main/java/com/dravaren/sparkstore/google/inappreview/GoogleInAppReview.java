/*
 * Wraps the Play in-app review API and reports the outcome to native code through two native
 * callbacks. showRateApp first requests review info, then launches the review flow with it. The
 * lifecycle hooks are empty.
 */
package com.dravaren.sparkstore.google.inappreview;

import android.app.Activity;
import android.content.Intent;

import com.dravaren.sparkstore.IInAppReviewListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class GoogleInAppReview implements IInAppReviewListener
{
	private final String TAG = "GoogleInAppReview";
	private final Activity m_Activity;

	private ReviewManager m_ReviewManager;

	public GoogleInAppReview(Activity activity)
	{
		m_Activity = activity;
		m_ReviewManager = ReviewManagerFactory.create(m_Activity);
	}

	public void showRateApp()
	{
		Task<ReviewInfo> request = m_ReviewManager.requestReviewFlow();

		request.addOnCompleteListener(task -> {

			if (task.isSuccessful())
			{
				ReviewInfo reviewInfo = task.getResult();

				Task<Void> flow = m_ReviewManager.launchReviewFlow(m_Activity, reviewInfo);

				// Success is reported once the launch task completes, whatever its outcome, since
				// launchTask is never inspected.
				flow.addOnCompleteListener(launchTask -> notifyRateSuceeded());
			}
			else
			{
				// Only a failed review-info request reaches this callback.
				notifyRateFailed();
			}

		});
	}

	@Override
	public void resume()
	{

	}

	@Override
	public void pause()
	{

	}

	@Override
	public void destroy()
	{

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

	}

	// native calls
	native void notifyRateSuceeded();
	native void notifyRateFailed();
}
