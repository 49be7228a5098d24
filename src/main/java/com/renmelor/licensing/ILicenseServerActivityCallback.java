/*
 * Two argument-free hooks that mark the start and the end of a licence result.
 */
package com.renmelor.licensing;

public interface ILicenseServerActivityCallback
{
    void onLicenseResultStart();

    void onLicenseResultEnd();
}
