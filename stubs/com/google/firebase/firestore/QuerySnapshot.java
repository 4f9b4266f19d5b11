package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for Firestore's query snapshot (a server that can't be had; see FirebaseFirestore): the
 * query's documents, in its order.
 */
public class QuerySnapshot implements Iterable<QueryDocumentSnapshot>
{
    private final List<QueryDocumentSnapshot> m_documents;

    QuerySnapshot(List<QueryDocumentSnapshot> documents)
    {
        m_documents = documents;
    }

    public List<DocumentSnapshot> getDocuments()
    {
        return new ArrayList<DocumentSnapshot>(m_documents);
    }

    @Override
    public Iterator<QueryDocumentSnapshot> iterator()
    {
        return m_documents.iterator();
    }

    @Override
    public boolean equals(Object o)
    {
        return (o instanceof QuerySnapshot) && m_documents.equals(((QuerySnapshot) o).m_documents);
    }

    @Override
    public int hashCode()
    {
        return m_documents.hashCode();
    }
}
