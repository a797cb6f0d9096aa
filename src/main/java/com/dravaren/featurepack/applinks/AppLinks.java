/*
 * Declares an activity module with only an empty public no-argument constructor.
 */
package com.dravaren.featurepack.applinks;

import com.dravaren.module.ActivityModule;

public class AppLinks extends ActivityModule
{
    // ***********************************************************************************
    // General

    public AppLinks()
    {
    }
}
