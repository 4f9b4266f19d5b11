package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Cloud Firestore (a server that can't be had here): a small in-memory database that
 * does the work of the members the app calls. Documents live under slash-separated paths; every
 * write is applied at once, and snapshot listeners hear of each write that changes what they see.
 */
public class FirebaseFirestore
{
    private static FirebaseFirestore s_instance;

    private final TreeMap<String, Map<String, Object>> m_documents = new TreeMap<>();
    private final List<Runnable> m_listeners = new ArrayList<>();

    public static synchronized FirebaseFirestore getInstance()
    {
        if (s_instance == null) {
            s_instance = new FirebaseFirestore();
        }
        return s_instance;
    }

    public CollectionReference collection(String collectionPath)
    {
        if (segmentCount(collectionPath) % 2 != 1) {
            throw new IllegalArgumentException("Invalid collection reference. Collection references must have an odd number of segments, but " + collectionPath + " has " + segmentCount(collectionPath));
        }
        return new CollectionReference(this, collectionPath);
    }

    public DocumentReference document(String documentPath)
    {
        if (segmentCount(documentPath) % 2 != 0) {
            throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but " + documentPath + " has " + segmentCount(documentPath));
        }
        return new DocumentReference(this, documentPath);
    }

    /** Every write is applied at once, so none is ever pending. */
    public Task<Void> waitForPendingWrites()
    {
        return Tasks.forResult(null);
    }

    /** Runs the function once; its writes are applied when it returns, and none when it throws. */
    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> updateFunction)
    {
        Transaction transaction = new Transaction(this);
        try {
            TResult result = updateFunction.apply(transaction);
            transaction.commit();
            return Tasks.forResult(result);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** The number of segments, or 0 for an empty path or one with an empty segment. */
    private static int segmentCount(String path)
    {
        String[] segments = path.split("/", -1);
        for (String segment : segments) {
            if (segment.isEmpty()) {
                return 0;
            }
        }
        return segments.length;
    }

    Map<String, Object> read(String documentPath)
    {
        return m_documents.get(documentPath);
    }

    /** Stores the document's fields, or deletes it when data is null, and tells the listeners. */
    void write(String documentPath, Map<String, Object> data)
    {
        if (data != null) {
            m_documents.put(documentPath, data);
        } else {
            m_documents.remove(documentPath);
        }
        for (Runnable listener : new ArrayList<>(m_listeners)) {
            listener.run();
        }
    }

    /** The paths of the documents directly in the collection, in path order. */
    List<String> documentPaths(String collectionPath)
    {
        List<String> paths = new ArrayList<>();
        String prefix = collectionPath + "/";
        for (String path : m_documents.tailMap(prefix).keySet()) {
            if (!path.startsWith(prefix)) {
                break;
            }
            if (path.indexOf('/', prefix.length()) < 0) {
                paths.add(path);
            }
        }
        return paths;
    }

    /** What a snapshot listener watches: a document or a query. */
    interface SnapshotSource<T>
    {
        T snapshot();
    }

    /** Hands the source's snapshot to the listener now and after each write that changes it. */
    <T> ListenerRegistration addSnapshotListener(final SnapshotSource<T> source, final EventListener<T> listener)
    {
        final Runnable check = new Runnable() {
            private T m_last;

            @Override public void run() {
                T snapshot = source.snapshot();
                if (!snapshot.equals(m_last)) {
                    m_last = snapshot;
                    listener.onEvent(snapshot, null);
                }
            }
        };
        m_listeners.add(check);
        check.run();
        return new ListenerRegistration() {
            @Override public void remove() {
                m_listeners.remove(check);
            }
        };
    }
}
