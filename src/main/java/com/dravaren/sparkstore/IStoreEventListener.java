/*
 * Lifecycle hooks that SparkStore forwards to each store backend: destroy, resume, pause and
 * activity results.
 */
package com.dravaren.sparkstore;

import android.content.Intent;

public interface IStoreEventListener
{
	public void destroy();

	public void resume();

	public void pause();

	public void onActivityResult( int requestCode, int resultCode, Intent intent );
}
