/*
 * An activity module with an empty body, so it behaves exactly as ActivityModule does.
 */
package com.dravaren.featurepack.firebase;

import com.dravaren.module.ActivityModule;

public class Firebase extends ActivityModule
{
}
