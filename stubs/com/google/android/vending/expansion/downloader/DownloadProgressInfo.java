// Replacement of the expansion-file downloader library (not served by any registry here): one progress report of the download.
package com.google.android.vending.expansion.downloader;

/**
 * Lacks the library's mTimeRemaining and mCurrentSpeed fields.
 */
public class DownloadProgressInfo
{
    public long mOverallTotal;
    public long mOverallProgress;

    public DownloadProgressInfo(long overallTotal, long overallProgress)
    {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
    }
}
