/*
 * Runs one licence check per start. It builds the handlers and the client, reads the app's own
 * package information, arms a timeout and sends the check, and every later step reaches the main
 * thread through the four handlers. All state lives in one process-wide instance, so a new start
 * first tears down whatever the previous one left.
 */
package com.renmelor.licensing;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

/**
 * The licence stage of the game: asks the licence server whether the game may run and tells the
 * listener on the main thread. One instance serves the whole process.
 */
public class LicenseServerActivity
{
	private static final String TAG = "LicenseServerActivity";
	// A check without an answer in this time shows the retry dialog.
	static final long LICENSE_TIMEOUT_MS = 30000;

	/**
	 * Created on the first getInstance call and never replaced, so every caller shares the same
	 * fields.
	 */
	private static LicenseServerActivity instance;

	Activity activity;
	ILicenseServerActivityCallback licenseListener;
	LicenseClient licenseClient;
	LicenseCheckState checkState;

	Handler startHandler;
	Handler endHandler;
	Handler timeoutHandler;
	Handler checkHandler;

	public static LicenseServerActivity getInstance()
	{
		if (instance == null)
			instance = new LicenseServerActivity();
		return instance;
	}

	/**
	 * Starts the licence stage for the activity's package. Called on the main thread, where the
	 * answer is then handled.
	 */
	public void startLicenseServerActivity(Activity activity, ILicenseServerActivityCallback listener)
	{
		// Clearing first means a second start cannot receive answers, timeouts or retries queued
		// for the first one.
		destroyLicenseServerActvity();
		this.activity = activity;
		licenseListener = listener;
		startHandler = new LicenseStartHandler(this);
		endHandler = new LicenseEndHandler(this);
		timeoutHandler = new LicenseTimeoutHandler(this);
		checkHandler = new LicenseCheckHandler(this);
		// The client is built last, after every handler it may post to already exists.
		licenseClient = new LicenseClient(this);
		try
		{
			startLicenseCheck(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0));
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// Without the package's own data there is nothing to check: the stage ends as refused.
			Log.e(TAG, "Cannot read the package information");
			endHandler.sendEmptyMessage(0);
		}
	}

	void startLicenseCheck(PackageInfo request)
	{
		checkState = new LicenseCheckState(request);
		// The timeout is armed before the request leaves, so the answer always finds it to cancel.
		timeoutHandler.removeMessages(0);
		timeoutHandler.sendEmptyMessageDelayed(0, LICENSE_TIMEOUT_MS);
		licenseClient.checkLicense(checkState);
	}

	void retryLicenseCheck()
	{
		// The retry runs later as a message on the check handler, after whatever the main thread
		// is already handling, rather than inside the caller.
		checkHandler.sendEmptyMessage(0);
	}

	/**
	 * Ends the licence stage: pending answers, timeouts and retries are dropped and the retry
	 * dialog closes. Does nothing when no check was started.
	 */
	public void destroyLicenseServerActvity()
	{
		Handler[] handlers = { startHandler, endHandler, timeoutHandler, checkHandler };
		for (Handler h : handlers)
		{
			if (h != null)
				h.removeCallbacksAndMessages(null);
		}
		if (licenseClient != null)
			licenseClient.cancel();
		// Nulling the handlers and client is why a second call skips every step above, which lets
		// start call this unconditionally.
		startHandler = endHandler = timeoutHandler = checkHandler = null;
		licenseClient = null;
		checkState = null;
		licenseListener = null;
		activity = null;
	}
}
