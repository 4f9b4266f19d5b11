package com.firebase.ui.auth;

import android.content.Intent;

/**
 * Plain stand-in for the Firebase sign-in UI's result (a sign-in service, not part of this build).
 * A result intent without data means the user cancelled; one whose EXTRA_ERROR is set failed.
 */
public class IdpResponse
{
    public static final String EXTRA_ERROR = "error";

    private final String m_error;

    private IdpResponse(String error)
    {
        m_error = error;
    }

    public static IdpResponse fromResultIntent(Intent resultIntent)
    {
        return (resultIntent != null) ? new IdpResponse(resultIntent.getStringExtra(EXTRA_ERROR)) : null;
    }

    public Exception getError()
    {
        return (m_error != null) ? new Exception(m_error) : null;
    }
}
