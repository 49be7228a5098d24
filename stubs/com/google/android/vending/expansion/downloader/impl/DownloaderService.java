// Replacement of the expansion-file downloader library (not served by any registry here): the downloader service's
// base. Before any download it asks Google Play's licensing server, whose stand-in (LicenseChecker) refuses every
// request, so it reports STATE_FETCHING_URL and then STATE_FAILED_UNLICENSED and never downloads.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * Unlike the library's base, it asks subclasses for no public key, salt or alarm receiver class,
 * and it never sends progress reports.
 */
public abstract class DownloaderService extends Service implements IDownloaderService
{
    private static final String TAG = "DownloaderService";

    // Answers the messages of DownloaderServiceMarshaller's proxy.
    private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case DownloaderServiceMarshaller.MSG_REQUEST_ABORT_DOWNLOAD:
                    requestAbortDownload();
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
                    requestPauseDownload();
                    break;
                case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
                    setDownloadFlags(msg.arg1);
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                    requestContinueDownload();
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                    onClientUpdated(msg.replyTo);
                    break;
            }
        }
    });

    private final LicenseChecker mLicenseChecker = new LicenseChecker();
    private Messenger mClientMessenger;
    private int mState = IDownloaderClient.STATE_IDLE;
    // IDownloaderService.FLAGS_*, e.g. whether the download may use a mobile network
    private int mFlags;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        checkLicense();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return mServiceMessenger.getBinder();
    }

    @Override
    public void requestAbortDownload()
    {
        setState(IDownloaderClient.STATE_FAILED_CANCELED);
        stopSelf();
    }

    @Override
    public void requestPauseDownload()
    {
        setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
    }

    @Override
    public void requestContinueDownload()
    {
        checkLicense();
    }

    @Override
    public void setDownloadFlags(int flags)
    {
        mFlags = flags;
    }

    /**
     * Keeps the client's Messenger and tells it the current state.
     */
    @Override
    public void onClientUpdated(Messenger clientMessenger)
    {
        mClientMessenger = clientMessenger;
        setState(mState);
    }

    // The licence comes first: the download's address is fetched only once it is granted.
    private void checkLicense()
    {
        setState(IDownloaderClient.STATE_FETCHING_URL);
        mLicenseChecker.checkAccess(new LicenseCheckerCallback()
        {
            @Override
            public void dontAllow()
            {
                // An answer that comes after a pause or an abort changes nothing.
                if (mState == IDownloaderClient.STATE_FETCHING_URL)
                    setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
            }
        });
    }

    private void setState(int state)
    {
        mState = state;
        if (mClientMessenger == null)
            return;
        try
        {
            mClientMessenger.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
        }
        catch (RemoteException e)
        {
            Log.e(TAG, "The download client is gone: " + e);
        }
    }
}
