/*
 * Handler that, for any message, signals the activity's license listener that result handling
 * ended, discarding any exception.
 */
package com.renmelor.licensing;

import android.os.Handler;
import android.os.Message;

class LicenseEndHandler extends Handler {
	
	final LicenseServerActivity activity;
    LicenseEndHandler(LicenseServerActivity context) {
    	activity = context;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        try {
			activity.licenseListener.onLicenseResultEnd();
		}
		catch (Exception e) {
		}
    }
}
