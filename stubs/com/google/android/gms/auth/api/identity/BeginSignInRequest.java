// Stand-in for Google Identity's BeginSignInRequest: only held as a type by the caller.
package com.google.android.gms.auth.api.identity;

public class BeginSignInRequest
{
    private BeginSignInRequest()
    {
    }
}
