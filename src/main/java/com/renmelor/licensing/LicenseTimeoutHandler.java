/*
 * Handler that forwards any message to the activity's license client as a timeout, swallowing
 * exceptions the call throws.
 */
package com.renmelor.licensing;

import android.os.Handler;
import android.os.Message;

class LicenseTimeoutHandler extends Handler {
	
	final LicenseServerActivity activity;
    LicenseTimeoutHandler(LicenseServerActivity context) {
    	activity = context;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        try {
			activity.licenseClient.onTimeout();
		}
		catch (Exception e) {
		}
    }
}
