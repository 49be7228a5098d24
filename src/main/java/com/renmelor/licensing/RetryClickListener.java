/*
 * Dialog click listener that, for any button pressed, asks the LicenseServerActivity singleton to
 * retry the check, swallowing every Throwable.
 */
package com.renmelor.licensing;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener
{
	final LicenseRetryDialog retryDialog;

	RetryClickListener(LicenseRetryDialog retryDialog)
	{
		this.retryDialog = retryDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		try 
		{
			LicenseServerActivity.getInstance().retryLicenseCheck();
		} 
		catch (Throwable ex) 
		{
		}
	}
}
