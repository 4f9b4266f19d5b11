package com.velraro;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * Signs the player in to Firebase through Firebase's sign-in screen.
 */
public class FirebaseAuthHelper
{
    private static final String TAG = "FirebaseAuthHelper";
    private static final int RC_SIGN_IN = 0xFB01;

    /** The sign-in screen's theme; the app sets it before any activity exists. */
    public static int s_themeId;

    /**
     * Opens the sign-in screen for a result when no Firebase user is signed in.
     */
    public static void init(Activity activity)
    {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            Log.d(TAG, "Signed in as " + user.getUid());
            return;
        }
        activity.startActivityForResult(AuthUI.getInstance().createSignInIntentBuilder().setTheme(s_themeId).build(), RC_SIGN_IN);
    }

    /**
     * Takes the sign-in screen's result; results for other request codes are left alone.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        IdpResponse response = IdpResponse.fromResultIntent(data);
        if (resultCode == Activity.RESULT_OK) {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            Log.d(TAG, "Sign-in succeeded: " + (user != null ? user.getUid() : null));
        } else if (response == null) {
            Log.d(TAG, "Sign-in cancelled by the user");
        } else {
            Log.d(TAG, "Sign-in failed: " + response.getError());
        }
    }
}
