package com.google.android.vending.licensing;

/**
 * Stand-in for the Play licensing client's AES obfuscator (a licence server, not part of this
 * build). The stand-in server never answers yes, so there is nothing to store.
 */
public class AESObfuscator implements Obfuscator
{
    public AESObfuscator(byte[] salt, String applicationId, String deviceId)
    {
    }
}
