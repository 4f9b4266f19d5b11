package com.google.firebase.firestore;

import java.util.Map;

/**
 * Stand-in for Firestore's snapshot of a document in a query's answer, which always exists (a
 * server that can't be had; see FirebaseFirestore).
 */
public class QueryDocumentSnapshot extends DocumentSnapshot
{
    QueryDocumentSnapshot(DocumentReference reference, Map<String, Object> data)
    {
        super(reference, data);
    }
}
