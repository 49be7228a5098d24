// Stand-in for Google Play's licensing server, which the downloader service asks before any download. That server is
// not rebuilt here: this stand-in refuses every request. It answers later, on the main thread, as a server's answer
// comes back after the request has gone.
package com.google.android.vending.licensing;

import android.os.Handler;
import android.os.Looper;

/**
 * Needs none of the library's Context, Policy or key arguments.
 */
public class LicenseChecker
{
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void checkAccess(final LicenseCheckerCallback callback)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                callback.dontAllow();
            }
        });
    }
}
