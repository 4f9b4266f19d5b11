package com.firebase.ui.auth;

import android.content.Intent;

/**
 * Plain stand-in for the Firebase sign-in UI (a sign-in service, not part of this build): it only
 * builds the intent that asks for the sign-in screen, with its theme.
 */
public class AuthUI
{
    public static final String ACTION_SIGN_IN = "com.firebase.ui.auth.SIGN_IN";
    public static final String EXTRA_THEME = "theme";

    private static final AuthUI s_instance = new AuthUI();

    public static AuthUI getInstance()
    {
        return s_instance;
    }

    public SignInIntentBuilder createSignInIntentBuilder()
    {
        return new SignInIntentBuilder();
    }

    public static class SignInIntentBuilder
    {
        private int m_theme;

        public SignInIntentBuilder setTheme(int theme)
        {
            m_theme = theme;
            return this;
        }

        public Intent build()
        {
            return new Intent(ACTION_SIGN_IN).putExtra(EXTRA_THEME, m_theme);
        }
    }
}
