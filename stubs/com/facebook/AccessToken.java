package com.facebook;

/**
 * Stand-in for the Facebook SDK's access token (a sign-in service, not part of this build).
 */
public class AccessToken
{
    private static AccessToken s_current;

    private final String m_token;
    private final String m_userId;

    public AccessToken(String token, String userId)
    {
        m_token = token;
        m_userId = userId;
    }

    public static AccessToken getCurrentAccessToken()
    {
        return s_current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken)
    {
        s_current = accessToken;
    }

    public String getToken()
    {
        return m_token;
    }

    public String getUserId()
    {
        return m_userId;
    }
}
