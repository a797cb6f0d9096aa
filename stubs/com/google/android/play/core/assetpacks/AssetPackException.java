// Stand-in for Play Asset Delivery's AssetPackException: a failed pack request with its error code.
package com.google.android.play.core.assetpacks;

public class AssetPackException extends Exception
{
    private final int m_ErrorCode;

    AssetPackException(int errorCode, String message)
    {
        super(message);
        m_ErrorCode = errorCode;
    }

    public int getErrorCode()
    {
        return m_ErrorCode;
    }
}
