/*
 * Builds the retry alert: Retry goes to RetryClickListener, Quit cancels the dialog, and the
 * cancel listener sends an empty message to the owner's endHandler.
 */
package com.renmelor.licensing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.renmelor.monopoly_row_wf.R;

/**
 * Shown when the licence server gave no answer in time. Retry checks again with the same
 * request; leaving the dialog (Quit or Back) ends the licence stage as a refusal does.
 */
class LicenseRetryDialog extends AlertDialog
{
	LicenseRetryDialog(Context context, final LicenseServerActivity owner)
	{
		super(context);
		setMessage(context.getString(R.string.license_failed));
		setButton(BUTTON_POSITIVE, context.getString(R.string.downloader_Retry), new RetryClickListener(this));
		setButton(BUTTON_NEGATIVE, context.getString(R.string.downloader_Quit), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		// Touches outside are kept from cancelling, so a stray tap cannot end the stage.
		setCanceledOnTouchOutside(false);
		setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				owner.endHandler.sendEmptyMessage(0);
			}
		});
	}
}
