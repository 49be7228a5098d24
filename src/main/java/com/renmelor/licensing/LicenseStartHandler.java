/*
 * Handler that, for any message, signals the activity's license listener that result handling
 * started, ignoring any thrown exception.
 */
package com.renmelor.licensing;

import android.os.Handler;
import android.os.Message;

class LicenseStartHandler extends Handler {
	
	final LicenseServerActivity activity;
    LicenseStartHandler(LicenseServerActivity context) {
    	activity = context;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        try {
			activity.licenseListener.onLicenseResultStart();
		}
		catch (Exception e) {
		}
    }
}
