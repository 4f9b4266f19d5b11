package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.HashSet;

/**
 * Stand-in for the Facebook SDK's login (a sign-in service, not part of this build). With no test
 * account (FacebookSdk.setTestAccount) a login is cancelled; with one it signs that account in,
 * granting the permissions asked for. The callback runs before the login call returns.
 */
public class LoginManager
{
    private static final LoginManager s_instance = new LoginManager();

    private FacebookCallback<LoginResult> m_callback;

    public static LoginManager getInstance()
    {
        return s_instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback)
    {
        m_callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
    {
        AccessToken token = FacebookSdk.logInTestAccount();
        if (token == null) {
            m_callback.onCancel();
        } else {
            m_callback.onSuccess(new LoginResult(token, new HashSet<>(permissions)));
        }
    }
}
