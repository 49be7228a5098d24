// Replacement of the expansion-file downloader library (not served by any registry here). SKELETON: to be filled.
package com.google.android.vending.expansion.downloader;

import android.content.Context;

public class Helpers
{
    public static String getDownloadProgressPercent(long overallProgress, long overallTotal)
    {
        return "0%";
    }

    public static int getDownloaderStringResourceIDFromState(int state)
    {
        return 0;
    }

    public static String getExpansionAPKFileName(Context c, boolean mainFile, String versionCode)
    {
        return "";
    }

    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch)
    {
        return false;
    }
}
