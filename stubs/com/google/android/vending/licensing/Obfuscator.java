package com.google.android.vending.licensing;

/**
 * Stand-in for the Play licensing client's obfuscator of stored answers (a licence server, not
 * part of this build).
 */
public interface Obfuscator
{
}
