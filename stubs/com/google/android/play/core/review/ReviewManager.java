// Stand-in for Play Core's ReviewManager: a review request succeeds (unless a test makes the next
// one fail) and the review flow launched with its ReviewInfo completes.
package com.google.android.play.core.review;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class ReviewManager
{
    private static volatile boolean s_FailNextRequest = false;

    ReviewManager()
    {
    }

    /**
     * Test hook: the next requestReviewFlow (of any manager) fails; later ones succeed again.
     */
    public static void failNextRequest()
    {
        s_FailNextRequest = true;
    }

    public Task<ReviewInfo> requestReviewFlow()
    {
        final TaskCompletionSource<ReviewInfo> source = new TaskCompletionSource<>();
        final boolean fail = s_FailNextRequest;
        s_FailNextRequest = false;
        final ReviewManager issuer = this;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail)
                source.setException(new Exception("The review request failed"));
            else
                source.setResult(new ReviewInfo(issuer));
        });
        return source.getTask();
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo)
    {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity == null || reviewInfo == null)
                source.setException(new IllegalArgumentException("An activity and a ReviewInfo are needed"));
            else if (reviewInfo.issuer() != this)
                source.setException(new IllegalArgumentException("The ReviewInfo comes from another manager"));
            else
                source.setResult(null);
        });
        return source.getTask();
    }
}
