// Stand-in for Google Play's licensing library: what the licence check's answer is given to. The stand-in server
// only ever refuses.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback
{
    /**
     * Takes no reason code here, unlike the library's dontAllow(int).
     */
    void dontAllow();
}
