package com.google.firebase.firestore;

/**
 * Stand-in for Firestore's read sources, in Firestore's order (a server that can't be had; see
 * FirebaseFirestore). The in-memory store is server and cache at once, so all three read the same.
 */
public enum Source
{
    DEFAULT, SERVER, CACHE
}
