package com.renmelor.licensing;

// SKELETON: to be filled.
class LicenseClient
{
    void onTimeout()
    {
    }
}
