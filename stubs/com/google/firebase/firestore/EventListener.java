package com.google.firebase.firestore;

/**
 * Stand-in for Firestore's snapshot listener (a server that can't be had; see FirebaseFirestore).
 */
public interface EventListener<T>
{
    void onEvent(T value, FirebaseFirestoreException error);
}
