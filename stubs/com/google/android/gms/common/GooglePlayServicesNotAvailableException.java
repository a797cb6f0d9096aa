// Stand-in for Google Play services' GooglePlayServicesNotAvailableException: a checked exception callers catch.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception
{
}
