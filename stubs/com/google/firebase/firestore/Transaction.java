package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Firestore's transaction (a server that can't be had; see FirebaseFirestore). Reads
 * see the store; writes are kept until the transaction's function returns, then applied in order.
 */
public class Transaction
{
    public interface Function<TResult>
    {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    private final FirebaseFirestore m_firestore;
    /** The new fields of each document written, in the order first written. */
    private final Map<String, Map<String, Object>> m_writes = new LinkedHashMap<>();
    private FirebaseFirestoreException m_failure;

    Transaction(FirebaseFirestore firestore)
    {
        m_firestore = firestore;
    }

    public DocumentSnapshot get(DocumentReference documentRef) throws FirebaseFirestoreException
    {
        return documentRef.snapshot();
    }

    public Transaction set(DocumentReference documentRef, Map<String, Object> data)
    {
        m_writes.put(documentRef.getPath(), FieldValue.apply(new HashMap<String, Object>(), data));
        return this;
    }

    /** Fails the transaction with NOT_FOUND when the document does not exist. */
    public Transaction update(DocumentReference documentRef, Map<String, Object> data)
    {
        String path = documentRef.getPath();
        Map<String, Object> old = m_writes.containsKey(path) ? m_writes.get(path) : m_firestore.read(path);
        if (old == null) {
            m_failure = new FirebaseFirestoreException("No document to update: " + path, FirebaseFirestoreException.Code.NOT_FOUND);
        } else {
            m_writes.put(path, FieldValue.apply(old, data));
        }
        return this;
    }

    void commit() throws FirebaseFirestoreException
    {
        if (m_failure != null) {
            throw m_failure;
        }
        for (Map.Entry<String, Map<String, Object>> write : m_writes.entrySet()) {
            m_firestore.write(write.getKey(), write.getValue());
        }
    }
}
