/*
 * Callbacks for an app-invite component: teardown and forwarded activity results.
 */
package com.dravaren.sparkstore;

import android.content.Intent;

public interface IAppInviteEventListener
{
	public void destroy();

	public void onActivityResult( int requestCode, int resultCode, Intent data );
}
