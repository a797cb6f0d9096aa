/*
 * Empty final class in the AdMob module package; it declares no members.
 */
package com.dravaren.featurepack.admob.admobmodule;

public final class AdMobModule$$ExternalSyntheticBackport0
{

}
