/*
 * Checks the expansion download screen under Robolectric. startDownloadingIfRequired returns true
 * and starts ApkExpansionActivity while the OBB file is absent. It returns false, and starts
 * nothing, once a file of OBB_FILE_SIZE bytes is in the app's OBB folder. Opening the screen shows
 * a refused licence, and the refresh button runs the licence check again.
 */
package com.velraro.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class ExpansionTest
{
    @Test
    public void downloadScreenStartsOnlyWithoutTheFile() throws Exception
    {
        // Gives the emulated device an external storage folder before the first check runs.
        ShadowEnvironment.addExternalDir("sdcard");
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(ApkExpansionActivity.startDownloadingIfRequired(app));
        assertEquals(ApkExpansionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The name follows the OBB pattern main.<version>.<package>.obb. setLength gives the file
        // exactly OBB_FILE_SIZE bytes without writing any data.
        try (RandomAccessFile obb = new RandomAccessFile(new File(app.getObbDir(), "main.1.com.velraro.fashion.obb"), "rw")) {
            obb.setLength(ApkExpansionActivity.OBB_FILE_SIZE);
        }
        assertFalse(ApkExpansionActivity.startDownloadingIfRequired(app));
        // The first call already started one activity, so this null shows that the false second
        // call started none.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void screenShowsTheRefusedLicenceAndAsksAgain()
    {
        ApkExpansionActivity activity = Robolectric.buildActivity(ApkExpansionActivity.class).create().get();
        TextView status = activity.findViewById(R.id.expansion_status);
        // Right after create the text is still 0%. The licence answer appears only once the main
        // looper runs its queued work.
        assertEquals("0%", status.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Licence refused (561)", status.getText().toString());

        // Resets the text so that the next assert proves the refresh wrote the answer again.
        status.setText("0%");
        activity.findViewById(R.id.refreshButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Licence refused (561)", status.getText().toString());
        // Exactly two log lines, one from create and one from the click, show that the refresh
        // really ran a second check.
        assertEquals(2, ShadowLog.getLogsForTag("Fashion").stream().filter(item -> item.msg.equals("Checking the licence")).count());
    }
}
