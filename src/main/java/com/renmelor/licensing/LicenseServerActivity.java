package com.renmelor.licensing;

// SKELETON: to be filled.
public class LicenseServerActivity
{
    private static LicenseServerActivity instance;

    ILicenseServerActivityCallback licenseListener;
    LicenseClient licenseClient;
    LicenseCheckState checkState;

    public static LicenseServerActivity getInstance()
    {
        if (instance == null)
            instance = new LicenseServerActivity();
        return instance;
    }

    void startLicenseCheck(Object request)
    {
    }

    void retryLicenseCheck()
    {
    }

    public void destroyLicenseServerActvity()
    {
    }
}
