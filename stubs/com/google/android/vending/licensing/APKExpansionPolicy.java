package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the Play licensing client's expansion file policy (a licence server, not part of
 * this build). It names the expansion files that an allowing answer lists; the stand-in server
 * never allows, so it names none.
 */
public class APKExpansionPolicy implements Policy
{
    public static final int MAIN_FILE_INDEX = 0;

    public APKExpansionPolicy(Context context, Obfuscator obfuscator)
    {
    }

    public String getExpansionURL(int index)
    {
        return null;
    }
}
