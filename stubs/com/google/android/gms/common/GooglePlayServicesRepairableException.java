// Stand-in for Google Play services' GooglePlayServicesRepairableException: a checked exception callers catch.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception
{
}
