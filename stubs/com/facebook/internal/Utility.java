package com.facebook.internal;

import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's "me" request (a sign-in service, not part of this build): it
 * answers the fields of the test account whose token it is given, at once.
 */
public class Utility
{
    public interface GraphMeRequestWithCacheCallback
    {
        void onSuccess(JSONObject userInfo);

        void onFailure(FacebookException error);
    }

    public static void getGraphMeRequestWithCacheAsync(String accessToken, GraphMeRequestWithCacheCallback callback)
    {
        JSONObject account = FacebookSdk.accountFor(accessToken);
        if (account != null) {
            callback.onSuccess(account);
        } else {
            callback.onFailure(new FacebookException("No user for this access token"));
        }
    }
}
