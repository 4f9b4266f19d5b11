package com.facebook;

/**
 * Stand-in for the Facebook SDK's profile of the signed-in user (a sign-in service, not part of
 * this build).
 */
public class Profile
{
    private static Profile s_current;

    private final String m_id;
    private final String m_name;

    public Profile(String id, String name)
    {
        m_id = id;
        m_name = name;
    }

    public static Profile getCurrentProfile()
    {
        return s_current;
    }

    public static void setCurrentProfile(Profile profile)
    {
        s_current = profile;
    }

    public String getId()
    {
        return m_id;
    }

    public String getName()
    {
        return m_name;
    }
}
