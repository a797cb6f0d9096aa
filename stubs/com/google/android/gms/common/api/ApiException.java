// Stand-in for Google Play services' ApiException: a failed Play services call, with its message.
package com.google.android.gms.common.api;

public class ApiException extends Exception
{
    public ApiException(String message)
    {
        super(message);
    }
}
