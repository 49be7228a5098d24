/*
 * Holds only the PackageInfo whose name and version are checked. LicenseClient compares states by
 * identity, so the new state a retry creates makes an older answer stale.
 */
package com.renmelor.licensing;

import android.content.pm.PackageInfo;

/**
 * One check sent to the licence server. A retry sends a new state with the same request.
 */
class LicenseCheckState
{
	// The package and version the check is about.
	final PackageInfo request;

	LicenseCheckState(PackageInfo request)
	{
		this.request = request;
	}
}
