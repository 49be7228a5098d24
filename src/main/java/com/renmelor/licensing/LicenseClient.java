/*
 * Runs each check on a daemon thread and, under the client's lock, settles the race between the
 * server's answer, the timeout and cancel: whichever clears pending first wins and the others do
 * nothing. A granted answer signals startHandler and a refusal signals endHandler, while a timeout
 * shows LicenseRetryDialog instead. The answer removes only messages with what 0 from
 * timeoutHandler.
 */
package com.renmelor.licensing;

import android.os.Handler;
import android.util.Log;

import com.renmelor.licenseserver.LicenseServer;

/**
 * Sends the checks of the licence stage to the licence server, off the main thread, and hands
 * the answer to the owner's handlers.
 */
class LicenseClient
{
	private static final String TAG = "LicenseClient";

	final LicenseServerActivity owner;

	// The check waiting for its answer; null once it is answered, timed out or cancelled.
	private LicenseCheckState pending;
	private LicenseRetryDialog retryDialog;

	LicenseClient(LicenseServerActivity owner)
	{
		this.owner = owner;
	}

	/**
	 * Called on the main thread. A granted answer goes to LicenseStartHandler, a refusal to
	 * LicenseEndHandler, and either one cancels the timeout.
	 */
	void checkLicense(final LicenseCheckState state)
	{
		// The handlers are read once on the main thread and captured, so the worker thread never
		// reads the owner's fields.
		final Handler startHandler = owner.startHandler;
		final Handler endHandler = owner.endHandler;
		final Handler timeoutHandler = owner.timeoutHandler;
		synchronized (this)
		{
			pending = state;
		}
		Thread sender = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// This call blocks, which is why it runs on this thread rather than on the main
				// thread.
				boolean granted = LicenseServer.isLicensed(state.request.packageName, state.request.versionCode);
				Log.i(TAG, "Licence server answered " + (granted ? "granted" : "refused"));
				synchronized (LicenseClient.this)
				{
					// An answer that comes after the timeout or after the stage ended is dropped.
					if (pending != state)
						return;
					pending = null;
				}
				// The answer has won, so any queued timeout message is removed before signalling.
				timeoutHandler.removeMessages(0);
				if (granted)
					startHandler.sendEmptyMessage(0);
				else
					endHandler.sendEmptyMessage(0);
			}
		}, "LicenseCheck");
		// A check still waiting for the server does not keep the process alive.
		sender.setDaemon(true);
		sender.start();
	}

	/**
	 * No answer came in time: the check is given up and the retry dialog shows.
	 */
	void onTimeout()
	{
		synchronized (this)
		{
			// The answer arrived while the timeout was being delivered.
			if (pending == null)
				return;
			pending = null;
		}
		Log.i(TAG, "No answer from the licence server in time");
		// Kept so that cancel can dismiss it.
		retryDialog = new LicenseRetryDialog(owner.activity, owner);
		retryDialog.show();
	}

	/**
	 * Gives up the check under way and closes the retry dialog.
	 */
	void cancel()
	{
		synchronized (this)
		{
			pending = null;
		}
		if (retryDialog != null)
			retryDialog.dismiss();
		retryDialog = null;
	}
}
