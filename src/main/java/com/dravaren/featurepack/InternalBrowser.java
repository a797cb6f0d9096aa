/*
 * An activity module that adds no members; ActivityModule supplies all its behaviour.
 */
package com.dravaren.featurepack;

import com.dravaren.module.ActivityModule;

public class InternalBrowser extends ActivityModule
{
}
