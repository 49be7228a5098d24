package com.renmelor.licensing;

// SKELETON: to be filled.
class LicenseCheckState
{
    Object request;
}
