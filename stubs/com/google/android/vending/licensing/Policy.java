package com.google.android.vending.licensing;

/**
 * Stand-in for the Play licensing client's policy (a licence server, not part of this build).
 */
public interface Policy
{
    int LICENSED = 0x0100;
    int NOT_LICENSED = 0x0231;
    int RETRY = 0x0123;
}
