/*
 * Checks the Firebase sign-in at start-up and the REST sign-up run by FirebaseRestAuth. The
 * stubbed FirebaseAuth holds a test user id. AuthRestServer serves a local sign-up endpoint, and
 * its URL goes into the static FirebaseRestAuth.s_baseUrl. After each test, signOut clears the
 * user and the cached FirebaseRestAuth instance, so the next test starts like a fresh process.
 */
package com.velraro.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.AuthRestServer;
import com.google.firebase.auth.FirebaseAuth;
import com.velraro.FirebaseRestAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTest
{
    @After
    public void signOut() throws Exception
    {
        FirebaseAuth.getInstance().setTestUser(null);
        forgetRestAuth();
    }

    /** As when the process ends: the next start makes a new FirebaseRestAuth. */
    private static void forgetRestAuth() throws Exception
    {
        // Clears the private static s_instance by reflection, so the next Engine.start builds a
        // new FirebaseRestAuth.
        java.lang.reflect.Field instance = FirebaseRestAuth.class.getDeclaredField("s_instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static String waitForUid(MainActivity activity) throws InterruptedException
    {
        // Polls up to 100 times at 50 ms, about 5 seconds, because the uid appears only after
        // start returns. A uid still empty after that means no user.
        for (int i = 0; i < 100 && activity.obtainValue("firebaseRestAuthUid").isEmpty(); ++i) {
            Thread.sleep(50);
        }
        return activity.obtainValue("firebaseRestAuthUid");
    }

    @Test
    public void withoutUserTheThemedSignInScreenIsAskedFor()
    {
        MainActivity activity = Engine.start();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AuthUI.ACTION_SIGN_IN, signIn.getAction());
        // The intent must carry the app's FirebaseUIAuthTheme; 0 is only the default for an absent
        // extra.
        assertEquals(R.style.FirebaseUIAuthTheme, signIn.getIntExtra(AuthUI.EXTRA_THEME, 0));

        // The user is set before the result is delivered, so handling the result finds uid-7.
        FirebaseAuth.getInstance().setTestUser("uid-7");
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        assertTrue(Engine.logged("Sign-in succeeded: uid-7"));
    }

    @Test
    public void signedInUserIsNotAskedAgain()
    {
        FirebaseAuth.getInstance().setTestUser("uid-7");
        // With a user already present, start must launch no activity for a result.
        assertNull(shadowOf(Engine.start()).getNextStartedActivityForResult());
    }

    @Test
    public void restAuthSignsUpOnceAndKeepsTheUser() throws Exception
    {
        AuthRestServer server = new AuthRestServer();
        FirebaseRestAuth.s_baseUrl = server.getBaseUrl();
        try {
            String uid = waitForUid(Engine.start());
            assertFalse(uid.isEmpty());
            // After the instance is forgotten, the uid is read at once with no waiting. The server
            // then counts a single sign-up across both starts, which shows the uid was kept.
            forgetRestAuth();
            assertEquals(uid, Engine.start().obtainValue("firebaseRestAuthUid"));
            assertEquals(1, server.getSignUpCount());
        } finally {
            server.stop();
        }
    }

    @Test
    public void restAuthWithoutServerHasNoUser() throws Exception
    {
        // Nothing listens on loopback port 1, so the sign-up request fails.
        FirebaseRestAuth.s_baseUrl = "http://127.0.0.1:1/v1/";
        MainActivity activity = Engine.start();
        assertEquals("", waitForUid(activity));
        assertTrue(Engine.logged("Sign-up failed"));
    }
}
