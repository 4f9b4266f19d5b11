package com.google.firebase.firestore;

/**
 * Stand-in for Firestore's collection reference (a server that can't be had; see
 * FirebaseFirestore): the query of all the collection's documents.
 */
public class CollectionReference extends Query
{
    CollectionReference(FirebaseFirestore firestore, String path)
    {
        super(firestore, path);
    }
}
