// Replacement of the expansion-file downloader library (not served by any registry here): the client's proxy of the
// downloader service, which sends each request to the service's Messenger as a message.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Builds an IDownloaderService proxy from the service's Messenger. Each request becomes a Message
 * with one of the fixed codes, with the flags in arg1 and the client Messenger in replyTo, and a
 * RemoteException is only logged.
 */
public class DownloaderServiceMarshaller
{
    public static final int MSG_REQUEST_ABORT_DOWNLOAD = 1;
    public static final int MSG_REQUEST_PAUSE_DOWNLOAD = 2;
    // The flags travel in arg1.
    public static final int MSG_SET_DOWNLOAD_FLAGS = 3;
    public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 4;
    // The client's Messenger travels in replyTo.
    public static final int MSG_REQUEST_CLIENT_UPDATE = 6;

    private static final String TAG = "DownloaderServiceMarshaller";

    private static class Proxy implements IDownloaderService
    {
        private final Messenger mMsg;

        Proxy(Messenger msg)
        {
            mMsg = msg;
        }

        private void send(Message m)
        {
            try
            {
                mMsg.send(m);
            }
            catch (RemoteException e)
            {
                Log.e(TAG, "The downloader service is gone: " + e);
            }
        }

        @Override
        public void requestAbortDownload()
        {
            send(Message.obtain(null, MSG_REQUEST_ABORT_DOWNLOAD));
        }

        @Override
        public void requestPauseDownload()
        {
            send(Message.obtain(null, MSG_REQUEST_PAUSE_DOWNLOAD));
        }

        @Override
        public void requestContinueDownload()
        {
            send(Message.obtain(null, MSG_REQUEST_CONTINUE_DOWNLOAD));
        }

        @Override
        public void setDownloadFlags(int flags)
        {
            send(Message.obtain(null, MSG_SET_DOWNLOAD_FLAGS, flags, 0));
        }

        @Override
        public void onClientUpdated(Messenger clientMessenger)
        {
            Message m = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
            m.replyTo = clientMessenger;
            send(m);
        }
    }

    public static IDownloaderService CreateProxy(Messenger msg)
    {
        return new Proxy(msg);
    }
}
