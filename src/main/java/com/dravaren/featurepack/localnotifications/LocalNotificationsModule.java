/*
 * An activity module with no fields or methods, relying entirely on ActivityModule.
 */
package com.dravaren.featurepack.localnotifications;

import com.dravaren.module.ActivityModule;

public class LocalNotificationsModule extends ActivityModule
{
}
