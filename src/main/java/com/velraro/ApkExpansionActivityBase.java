/*
 * Makes sure the main expansion file is on the device. startDownloadingIfRequired compares the
 * file at the versioned OBB path with the expected size and opens this screen when the two differ.
 * onCreate builds a licence checker and runs a check at once and again on each refresh tap. An
 * allowed check hands the main file's URL from the policy to a background thread, which streams
 * the file to disk and posts percentages to the status view on the UI thread. The screen finishes
 * only when the written file's length equals the expected size.
 */
package com.velraro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The download screen of the main expansion file: it checks the app's licence with Google Play
 * and, when the licence allows, downloads the file that the licence names, showing its progress.
 * The subclass sets the layout and the two views before calling onCreate.
 */
public abstract class ApkExpansionActivityBase extends Activity
{
    /**
     * Combined with the package name and the device id to make the key that protects the licence
     * data the policy stores on the device.
     */
    private static final byte[] SALT = { 11, -42, 73, 5, -96, 28, 64, -17, 39, 101, -8, -121, 57, 3, -66, 92, -30, 47, 12, -75 };

    protected TextView mStatusTextView;
    protected ImageButton mRefreshButton;
    /**
     * Filled in by the licence check; allow reads the main file's URL from it, so the URL is only
     * known after a check has been allowed.
     */
    private APKExpansionPolicy mPolicy;
    private LicenseChecker mChecker;

    abstract protected String getBase64PublicKey();
    abstract protected long getObbFileSize();
    abstract protected String getTag();

    /**
     * Returns false when the main expansion file is in place at the given size; otherwise starts
     * the download screen and returns true.
     */
    public static boolean startDownloadingIfRequired(Context context, Class<?> activityClass, long obbFileSize, String base64PublicKey)
    {
        File obbFile = getMainObbFile(context);
        // Size alone decides: a missing file, a partial file or a file of any other length opens
        // the download screen.
        if (obbFile.exists() && obbFile.length() == obbFileSize) {
            return false;
        }
        // NEW_TASK lets a non-activity context, such as an Application, start the screen.
        context.startActivity(new Intent(context, activityClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    /**
     * main.VERSIONCODE.PACKAGE.obb in the app's OBB folder.
     */
    private static File getMainObbFile(Context context)
    {
        // If the package lookup fails, versionCode stays 0 and the path becomes
        // main.0.<package>.obb, which will not match a file stored under the real version.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new File(context.getObbDir(), "main." + versionCode + "." + context.getPackageName() + ".obb");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Including the device id ties the policy's stored licence data to this device.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        mPolicy = new APKExpansionPolicy(this, new AESObfuscator(SALT, getPackageName(), deviceId));
        mChecker = new LicenseChecker(this, mPolicy, getBase64PublicKey());
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                checkLicence();
            }
        });
        checkLicence();
    }

    @Override
    protected void onDestroy()
    {
        // Releases the checker before the activity goes, since a check can still be in flight.
        mChecker.onDestroy();
        super.onDestroy();
    }

    private void checkLicence()
    {
        Log.d(getTag(), "Checking the licence");
        // Callbacks are not assumed to be on the UI thread: results reach the view only through
        // showStatus, which posts to it, and the download gets its own thread because network
        // reads must not run on the UI thread.
        mChecker.checkAccess(new LicenseCheckerCallback() {
            @Override public void allow(int reason) {
                final String url = mPolicy.getExpansionURL(APKExpansionPolicy.MAIN_FILE_INDEX);
                new Thread(new Runnable() {
                    @Override public void run() {
                        download(url);
                    }
                }).start();
            }
            @Override public void dontAllow(int reason) {
                showStatus("Licence refused (" + reason + ")");
            }
            @Override public void applicationError(int errorCode) {
                showStatus("Licence check failed (" + errorCode + ")");
            }
        });
    }

    private void showStatus(final String status)
    {
        Log.d(getTag(), "Expansion status: " + status);
        runOnUiThread(new Runnable() {
            @Override public void run() {
                mStatusTextView.setText(status);
            }
        });
    }

    /**
     * Runs on a background thread; closes the screen once the whole file is in place.
     */
    private void download(String url)
    {
        File obbFile = getMainObbFile(this);
        // Creates the OBB folder if it does not exist yet, since FileOutputStream cannot create
        // missing parent folders.
        obbFile.getParentFile().mkdirs();
        long total = getObbFileSize();
        // FileOutputStream truncates any earlier partial file, so each attempt starts from byte 0;
        // try-with-resources closes both streams even when the read fails.
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(obbFile)) {
            byte[] buffer = new byte[64 * 1024];
            long done = 0;
            long shownPercent = -1;
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                // Status is posted only when the whole percentage changes: with total 1,000,000
                // and done 65,536, done*100/total is 6, so "6%" is shown once until done reaches
                // 70,000.
                if (done * 100 / total != shownPercent) {
                    shownPercent = done * 100 / total;
                    showStatus(shownPercent + "%");
                }
            }
        } catch (IOException e) {
            Log.e(getTag(), "Expansion download failed", e);
        }
        // Success is judged by the file's length, not by whether an exception was thrown: a short
        // or failed download leaves the screen open with its refresh button for another try.
        if (obbFile.length() == total) {
            finish();
        } else {
            showStatus("Download failed");
        }
    }
}
