/*
 * An activity module that adds no members; everything it does comes from ActivityModule.
 */
package com.dravaren.featurepack.google.account;

import com.dravaren.module.ActivityModule;

public class GoogleAccount extends ActivityModule
{
}
