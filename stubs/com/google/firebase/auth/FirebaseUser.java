package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's user (a sign-in service, not part of this build).
 */
public class FirebaseUser
{
    private final String m_uid;

    FirebaseUser(String uid)
    {
        m_uid = uid;
    }

    public String getUid()
    {
        return m_uid;
    }
}
