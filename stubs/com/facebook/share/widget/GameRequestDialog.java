package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

/**
 * Stand-in for the Facebook SDK's game request dialog (a sign-in service, not part of this build).
 * While the test account is signed in, showing it sends the request to its recipients at once,
 * under a new request id that GraphRequest can delete; signed out, it fails.
 */
public class GameRequestDialog
{
    private FacebookCallback<Result> m_callback;

    public GameRequestDialog(Activity activity)
    {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback)
    {
        m_callback = callback;
    }

    public void show(GameRequestContent content)
    {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (FacebookSdk.accountFor(token != null ? token.getToken() : null) == null) {
            m_callback.onError(new FacebookException("No user is logged in"));
            return;
        }
        m_callback.onSuccess(new Result(FacebookSdk.addRequest(), content.getRecipients()));
    }

    public static class Result
    {
        private final String m_requestId;
        private final List<String> m_requestRecipients;

        Result(String requestId, List<String> requestRecipients)
        {
            m_requestId = requestId;
            m_requestRecipients = requestRecipients;
        }

        public String getRequestId()
        {
            return m_requestId;
        }

        public List<String> getRequestRecipients()
        {
            return m_requestRecipients;
        }
    }
}
