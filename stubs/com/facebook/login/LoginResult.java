package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

/**
 * Stand-in for the Facebook SDK's login result (a sign-in service, not part of this build).
 */
public class LoginResult
{
    private final AccessToken m_accessToken;
    private final Set<String> m_grantedPermissions;

    public LoginResult(AccessToken accessToken, Set<String> grantedPermissions)
    {
        m_accessToken = accessToken;
        m_grantedPermissions = grantedPermissions;
    }

    public AccessToken getAccessToken()
    {
        return m_accessToken;
    }

    @Override
    public String toString()
    {
        return "LoginResult{user " + m_accessToken.getUserId() + ", granted " + m_grantedPermissions + "}";
    }
}
