// Replacement of the expansion-file downloader library (not served by any registry here): the client's end of the
// connection to the downloader service. Its Messenger receives what the service reports and calls the client; connect
// binds the service and hands the client the service's Messenger.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

public class DownloaderClientMarshaller
{
    // The new state travels in arg1.
    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    // The DownloadProgressInfo travels in obj.
    public static final int MSG_ONDOWNLOADPROGRESS = 11;

    public static final int NO_DOWNLOAD_REQUIRED = 0;
    // The service checks the licence before it downloads anything.
    private static final int LVL_CHECK_REQUIRED = 1;

    private static final String TAG = "DownloaderClientMarshaller";

    private static class Stub implements IStub
    {
        private final IDownloaderClient mItf;
        private final Class<?> mDownloaderServiceClass;
        private boolean mBound;

        private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case MSG_ONDOWNLOADSTATE_CHANGED:
                        mItf.onDownloadStateChanged(msg.arg1);
                        break;
                    case MSG_ONDOWNLOADPROGRESS:
                        // The library sends progress as a Parcelable in the message's Bundle,
                        // while here it travels as the message's obj.
                        mItf.onDownloadProgress((DownloadProgressInfo) msg.obj);
                        break;
                }
            }
        });

        private final ServiceConnection mConnection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service)
            {
                // Android always hands a binder here; a host with no service behind the binding hands none,
                // and the client stays unconnected until the service is there.
                if (service != null)
                    mItf.onServiceConnected(new Messenger(service));
            }

            @Override
            public void onServiceDisconnected(ComponentName className)
            {
                // The binding stays: Android connects again when the service is back.
                Log.i(TAG, "Downloader service disconnected");
            }
        };

        Stub(IDownloaderClient itf, Class<?> downloaderService)
        {
            mItf = itf;
            mDownloaderServiceClass = downloaderService;
        }

        @Override
        public Messenger getMessenger()
        {
            return mMessenger;
        }

        @Override
        public void connect(Context c)
        {
            // The service was started by startDownloadServiceIfRequired; binding does not create it.
            if (!mBound)
                mBound = c.bindService(new Intent(c, mDownloaderServiceClass), mConnection, 0);
            if (!mBound)
                Log.e(TAG, "Cannot bind the downloader service");
        }

        @Override
        public void disconnect(Context c)
        {
            if (mBound)
            {
                c.unbindService(mConnection);
                mBound = false;
            }
        }
    }

    public static IStub CreateStub(IDownloaderClient itf, Class<?> downloaderService)
    {
        return new Stub(itf, downloaderService);
    }

    /**
     * Starts the service, which checks the licence and then downloads. The caller has found the expansion file
     * missing, so a download is always required. This replacement shows no download notification, so
     * notificationClient is not used.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass) throws NameNotFoundException
    {
        // The library first reads its saved download record and can return NO_DOWNLOAD_REQUIRED
        // without starting anything, while this always starts the service.
        context.startService(new Intent(context, serviceClass));
        return LVL_CHECK_REQUIRED;
    }
}
