package com.google.firebase.firestore;

/**
 * Stand-in for Firestore's listener registration (a server that can't be had; see FirebaseFirestore).
 */
public interface ListenerRegistration
{
    void remove();
}
