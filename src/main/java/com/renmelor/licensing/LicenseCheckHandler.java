/*
 * Handler that, for any message, starts a license check with the activity's pending request and
 * silently discards any exception.
 */
package com.renmelor.licensing;

import android.os.Handler;
import android.os.Message;

class LicenseCheckHandler extends Handler {
	
	final LicenseServerActivity activity;
	
    LicenseCheckHandler(LicenseServerActivity context) {
        this.activity = context;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        try {
			activity.startLicenseCheck(activity.checkState.request);
		}
		catch (Exception e) {
		}
    }
}
