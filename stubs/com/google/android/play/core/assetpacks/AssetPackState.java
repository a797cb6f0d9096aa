// Stand-in for Play Asset Delivery's AssetPackState: one pack's status, error code and byte counts.
package com.google.android.play.core.assetpacks;

/**
 * Unlike the Play library's class, this stub has no transferProgressPercentage accessor; it holds
 * only these five values.
 */
public class AssetPackState
{
    private final String m_Name;
    private final int m_Status;
    private final int m_ErrorCode;
    private final long m_BytesDownloaded;
    private final long m_TotalBytesToDownload;

    AssetPackState(String name, int status, int errorCode, long bytesDownloaded, long totalBytesToDownload)
    {
        m_Name = name;
        m_Status = status;
        m_ErrorCode = errorCode;
        m_BytesDownloaded = bytesDownloaded;
        m_TotalBytesToDownload = totalBytesToDownload;
    }

    public String name()
    {
        return m_Name;
    }

    public int status()
    {
        return m_Status;
    }

    public int errorCode()
    {
        return m_ErrorCode;
    }

    public long bytesDownloaded()
    {
        return m_BytesDownloaded;
    }

    public long totalBytesToDownload()
    {
        return m_TotalBytesToDownload;
    }
}
