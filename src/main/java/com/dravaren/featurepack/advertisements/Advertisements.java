/*
 * Declares an activity module type with no members of its own.
 */
package com.dravaren.featurepack.advertisements;

import com.dravaren.module.ActivityModule;

public class Advertisements extends ActivityModule
{
}
