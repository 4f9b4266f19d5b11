package com.google.firebase.auth;

/**
 * Plain stand-in for Firebase Auth (a sign-in service, not part of this build): no one is signed
 * in unless a test's own call signs a user in with setTestUser.
 */
public class FirebaseAuth
{
    private static final FirebaseAuth s_instance = new FirebaseAuth();

    private FirebaseUser m_currentUser;

    public static FirebaseAuth getInstance()
    {
        return s_instance;
    }

    public FirebaseUser getCurrentUser()
    {
        return m_currentUser;
    }

    /** For tests only: signs the user with this uid in, or signs out when uid is null. */
    public void setTestUser(String uid)
    {
        m_currentUser = (uid != null) ? new FirebaseUser(uid) : null;
    }
}
