// Replacement of the expansion-file downloader library (not served by any registry here). SKELETON: to be filled.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class DownloaderService extends Service
{
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
