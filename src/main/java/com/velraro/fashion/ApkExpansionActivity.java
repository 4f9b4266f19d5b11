/*
 * Configures the shared expansion-file activity with this app's public key, expected OBB byte size
 * and tag, and binds its own layout views before the base setup runs.
 */
package com.velraro.fashion;

import android.content.Context;
import android.os.Bundle;

import com.velraro.ApkExpansionActivityBase;

public class ApkExpansionActivity extends ApkExpansionActivityBase
{
    @Override
    protected String getBase64PublicKey()
    {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    protected long getObbFileSize()
    {
        return OBB_FILE_SIZE;
    }

    @Override
    protected String getTag()
    {
        return "Fashion";
    }

    /**
     * Static entry point so callers need no instance; it passes this class plus the same two
     * constants the instance getters return.
     */
    public static boolean startDownloadingIfRequired(Context context)
    {
        return ApkExpansionActivityBase.startDownloadingIfRequired(context, ApkExpansionActivity.class, OBB_FILE_SIZE, BASE64_PUBLIC_KEY);
    }

    public static final String BASE64_PUBLIC_KEY="YOUR_BASE64_PUBLIC_KEY";
    public static long OBB_FILE_SIZE=35477977;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout is inflated first because findViewById needs it, and both views are assigned
        // before super.onCreate runs.
        setContentView(R.layout.activity_expansion);

        mStatusTextView = findViewById(R.id.expansion_status);
        mStatusTextView.setText("0%");

        mRefreshButton = findViewById(R.id.refreshButton);

        super.onCreate(savedInstanceState);
    }
}
