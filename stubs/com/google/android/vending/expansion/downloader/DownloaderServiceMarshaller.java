// Replacement of the expansion-file downloader library (not served by any registry here). SKELETON: to be filled.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public class DownloaderServiceMarshaller
{
    public static IDownloaderService CreateProxy(Messenger msg)
    {
        return null;
    }
}
