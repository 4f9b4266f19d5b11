package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for Firestore's document snapshot (a server that can't be had; see FirebaseFirestore):
 * the document's fields as they were when it was taken, or none when it did not exist.
 */
public class DocumentSnapshot
{
    private final DocumentReference m_reference;
    private final Map<String, Object> m_data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data)
    {
        m_reference = reference;
        m_data = data;
    }

    public boolean exists()
    {
        return m_data != null;
    }

    /** A copy of the fields, or null when the document does not exist. */
    public Map<String, Object> getData()
    {
        return (m_data != null) ? new HashMap<>(m_data) : null;
    }

    public String getId()
    {
        return m_reference.getId();
    }

    public DocumentReference getReference()
    {
        return m_reference;
    }

    @Override
    public boolean equals(Object o)
    {
        return (o instanceof DocumentSnapshot) && m_reference.getPath().equals(((DocumentSnapshot) o).m_reference.getPath())
                && Objects.equals(m_data, ((DocumentSnapshot) o).m_data);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_reference.getPath(), m_data);
    }
}
