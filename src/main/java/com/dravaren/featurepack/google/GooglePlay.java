/*
 * An activity module declaring nothing of its own; every behaviour comes from ActivityModule.
 */
package com.dravaren.featurepack.google;

import com.dravaren.module.ActivityModule;

public class GooglePlay extends ActivityModule
{
}
