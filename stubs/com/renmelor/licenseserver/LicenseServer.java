// Stand-in for the remote licence server that LicenseClient asks whether the game may run (the
// server itself is not here). It refuses every request: no package, version, key, setting or date
// is ever granted.
package com.renmelor.licenseserver;

public final class LicenseServer
{
	private LicenseServer()
	{
	}

	/**
	 * Asks the server whether the given package at the given version may run; the answer is always
	 * no.
	 */
	public static boolean isLicensed(String packageName, int versionCode)
	{
		return false;
	}
}
