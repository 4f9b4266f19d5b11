/*
 * Each write is done before the call returns and its task is already complete, whereas Firestore
 * completes these tasks later, asynchronously.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firestore's document reference (a server that can't be had; see FirebaseFirestore).
 */
public class DocumentReference implements FirebaseFirestore.SnapshotSource<DocumentSnapshot>
{
    private final FirebaseFirestore m_firestore;
    private final String m_path;

    DocumentReference(FirebaseFirestore firestore, String path)
    {
        m_firestore = firestore;
        m_path = path;
    }

    public String getId()
    {
        return m_path.substring(m_path.lastIndexOf('/') + 1);
    }

    public String getPath()
    {
        return m_path;
    }

    /** Replaces the whole document. */
    public Task<Void> set(Map<String, Object> data)
    {
        m_firestore.write(m_path, FieldValue.apply(new HashMap<String, Object>(), data));
        return Tasks.forResult(null);
    }

    /** Changes the given fields of a document that exists; fails with NOT_FOUND otherwise. */
    public Task<Void> update(Map<String, Object> data)
    {
        Map<String, Object> old = m_firestore.read(m_path);
        if (old == null) {
            return Tasks.forException(new FirebaseFirestoreException("No document to update: " + m_path, FirebaseFirestoreException.Code.NOT_FOUND));
        }
        m_firestore.write(m_path, FieldValue.apply(old, data));
        return Tasks.forResult(null);
    }

    public Task<Void> delete()
    {
        m_firestore.write(m_path, null);
        return Tasks.forResult(null);
    }

    /**
     * The source argument is ignored, so this always reads the in-memory store, unlike Firestore,
     * which honours Source.CACHE and Source.SERVER.
     */
    public Task<DocumentSnapshot> get(Source source)
    {
        return Tasks.forResult(snapshot());
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener)
    {
        return m_firestore.addSnapshotListener(this, listener);
    }

    @Override
    public DocumentSnapshot snapshot()
    {
        return new DocumentSnapshot(this, m_firestore.read(m_path));
    }
}
