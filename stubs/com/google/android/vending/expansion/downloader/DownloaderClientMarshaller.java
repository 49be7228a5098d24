// Replacement of the expansion-file downloader library (not served by any registry here). SKELETON: to be filled.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

public class DownloaderClientMarshaller
{
    public static final int NO_DOWNLOAD_REQUIRED = 0;

    public static IStub CreateStub(IDownloaderClient itf, Class<?> downloaderService)
    {
        return null;
    }

    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass) throws NameNotFoundException
    {
        return NO_DOWNLOAD_REQUIRED;
    }
}
