package com.facebook;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Plain stand-in for the Facebook SDK (a sign-in service, not part of this build). There is no
 * account to sign in to unless a test's own call sets one with setTestAccount; the other stand-in
 * classes of this package answer from that account.
 */
public class FacebookSdk
{
    private static boolean s_initialized;

    private static String s_accountToken;
    /** The user's fields (id, name, gender, email) and "friends", an array of the friends' fields. */
    private static JSONObject s_account;
    /** Ids of the game requests sent and not yet deleted. */
    static final Set<String> s_requests = new HashSet<>();
    private static long s_nextRequestId = 1000;

    public static boolean isInitialized()
    {
        return s_initialized;
    }

    public static void sdkInitialize(Context context)
    {
        s_initialized = true;
    }

    /** For tests only: the account that the next login signs in to, or none when account is null. */
    public static void setTestAccount(String token, JSONObject account)
    {
        s_accountToken = token;
        s_account = account;
        s_requests.clear();
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    /** Signs the test account in and gives its access token, or null when there is none. */
    public static AccessToken logInTestAccount()
    {
        if (s_account == null) {
            return null;
        }
        AccessToken token = new AccessToken(s_accountToken, s_account.optString("id"));
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(s_account.optString("id"), s_account.optString("name")));
        return token;
    }

    /** Records a new game request and gives its id. */
    public static String addRequest()
    {
        String requestId = Long.toString(s_nextRequestId++);
        s_requests.add(requestId);
        return requestId;
    }

    /** The test account whose access token this is, else null. */
    public static JSONObject accountFor(String token)
    {
        return (s_account != null && token != null && token.equals(s_accountToken)) ? s_account : null;
    }
}
