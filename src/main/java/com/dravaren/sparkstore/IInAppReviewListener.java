/*
 * Lifecycle hooks for an in-app review component: destroy, resume, pause and forwarded activity
 * results.
 */
package com.dravaren.sparkstore;

import android.content.Intent;

public interface IInAppReviewListener 
{
	public void destroy();

	public void resume();

	public void pause();

	public void onActivityResult(int requestCode, int resultCode, Intent data);
}
