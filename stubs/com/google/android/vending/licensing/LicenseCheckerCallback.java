package com.google.android.vending.licensing;

/**
 * Stand-in for the Play licensing client's callback (a licence server, not part of this build).
 */
public interface LicenseCheckerCallback
{
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
