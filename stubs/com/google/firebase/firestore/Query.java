/*
 * Answers each query from the in-memory store by filtering, sorting, then applying cursors and the
 * limit, where Firestore answers from a server.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firestore's query (a server that can't be had; see FirebaseFirestore). Each call
 * gives a new query. Documents are ordered by the orderBy fields, then by id; a document without
 * an orderBy field, or whose filtered field holds a value of another type, is left out, as in
 * Firestore.
 */
public class Query implements Cloneable, FirebaseFirestore.SnapshotSource<QuerySnapshot>
{
    public enum Direction
    {
        ASCENDING, DESCENDING
    }

    private final FirebaseFirestore m_firestore;
    private final String m_collectionPath;
    /** Each filter: field, operator, value. */
    private List<Object[]> m_filters = new ArrayList<>();
    private List<String> m_orderByFields = new ArrayList<>();
    private List<Direction> m_orderByDirections = new ArrayList<>();
    private long m_limit = Long.MAX_VALUE;
    private Object[] m_start;
    private boolean m_startInclusive;
    private Object[] m_end;
    private boolean m_endInclusive;

    Query(FirebaseFirestore firestore, String collectionPath)
    {
        m_firestore = firestore;
        m_collectionPath = collectionPath;
    }

    private Query copy()
    {
        try {
            Query query = (Query) clone();
            query.m_filters = new ArrayList<>(m_filters);
            query.m_orderByFields = new ArrayList<>(m_orderByFields);
            query.m_orderByDirections = new ArrayList<>(m_orderByDirections);
            return query;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    private Query where(String field, String op, Object value)
    {
        Query query = copy();
        query.m_filters.add(new Object[] {field, op, value});
        return query;
    }

    public Query whereEqualTo(String field, Object value)
    {
        return where(field, "==", value);
    }

    public Query whereLessThan(String field, Object value)
    {
        return where(field, "<", value);
    }

    public Query whereLessThanOrEqualTo(String field, Object value)
    {
        return where(field, "<=", value);
    }

    public Query whereGreaterThan(String field, Object value)
    {
        return where(field, ">", value);
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value)
    {
        return where(field, ">=", value);
    }

    public Query whereArrayContains(String field, Object value)
    {
        return where(field, "array-contains", value);
    }

    public Query orderBy(String field)
    {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction)
    {
        Query query = copy();
        query.m_orderByFields.add(field);
        query.m_orderByDirections.add(direction);
        return query;
    }

    public Query limit(long limit)
    {
        if (limit <= 0) {
            throw new IllegalArgumentException("Invalid Query. Query limit (" + limit + ") is invalid. Limit must be positive.");
        }
        Query query = copy();
        query.m_limit = limit;
        return query;
    }

    private Query cursor(String name, Object[] values, boolean start, boolean inclusive)
    {
        if (values.length > m_orderByFields.size()) {
            throw new IllegalArgumentException("Too many arguments provided to " + name + "(). The number of arguments must be less than or equal to the number of orderBy() clauses.");
        }
        Query query = copy();
        if (start) {
            query.m_start = values;
            query.m_startInclusive = inclusive;
        } else {
            query.m_end = values;
            query.m_endInclusive = inclusive;
        }
        return query;
    }

    public Query startAt(Object... fieldValues)
    {
        return cursor("startAt", fieldValues, true, true);
    }

    public Query startAfter(Object... fieldValues)
    {
        return cursor("startAfter", fieldValues, true, false);
    }

    public Query endAt(Object... fieldValues)
    {
        return cursor("endAt", fieldValues, false, true);
    }

    public Query endBefore(Object... fieldValues)
    {
        return cursor("endBefore", fieldValues, false, false);
    }

    public Task<QuerySnapshot> get(Source source)
    {
        return Tasks.forResult(snapshot());
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener)
    {
        return m_firestore.addSnapshotListener(this, listener);
    }

    @Override
    public QuerySnapshot snapshot()
    {
        List<String> paths = new ArrayList<>();
        for (String path : m_firestore.documentPaths(m_collectionPath)) {
            if (matches(m_firestore.read(path))) {
                paths.add(path);
            }
        }
        // documentPaths gives id order, and the sort is stable, so ties stay in id order.
        Collections.sort(paths, new Comparator<String>() {
            @Override public int compare(String a, String b) {
                // Ties keep ascending id order even when the last orderBy is DESCENDING, unlike
                // Firestore, which breaks ties by id in the last orderBy's direction.
                return compareToCursor(m_firestore.read(a), m_firestore.read(b), m_orderByFields.size());
            }
        });
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (String path : paths) {
            Map<String, Object> data = m_firestore.read(path);
            if (result.size() < m_limit && afterStart(data) && beforeEnd(data)) {
                result.add(new QueryDocumentSnapshot(new DocumentReference(m_firestore, path), data));
            }
        }
        return new QuerySnapshot(result);
    }

    private boolean matches(Map<String, Object> data)
    {
        for (String field : m_orderByFields) {
            if (!data.containsKey(field)) {
                return false;
            }
        }
        for (Object[] filter : m_filters) {
            Object value = data.get((String) filter[0]);
            String op = (String) filter[1];
            if ("array-contains".equals(op)) {
                // List.contains uses equals, so a Long 1 does not match a Double 1.0 here, while
                // Firestore treats equal numbers of either type as equal.
                if (!(value instanceof List) || !((List<?>) value).contains(filter[2])) {
                    return false;
                }
            } else if (!data.containsKey((String) filter[0]) || typeRank(value) != typeRank(filter[2])) {
                return false;
            } else {
                int c = compareValues(value, filter[2]);
                if (!("==".equals(op) ? c == 0 : "<".equals(op) ? c < 0 : "<=".equals(op) ? c <= 0 : ">".equals(op) ? c > 0 : c >= 0)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean afterStart(Map<String, Object> data)
    {
        if (m_start == null) {
            return true;
        }
        int c = compareToCursor(data, cursorData(m_start), m_start.length);
        return c > 0 || (c == 0 && m_startInclusive);
    }

    private boolean beforeEnd(Map<String, Object> data)
    {
        if (m_end == null) {
            return true;
        }
        int c = compareToCursor(data, cursorData(m_end), m_end.length);
        return c < 0 || (c == 0 && m_endInclusive);
    }

    /** The cursor's values under the orderBy fields that they stand for. */
    private Map<String, Object> cursorData(Object[] values)
    {
        Map<String, Object> data = new HashMap<>();
        for (int i = 0; i < values.length; ++i) {
            data.put(m_orderByFields.get(i), values[i]);
        }
        return data;
    }

    /** Compares two documents' first count orderBy fields, each in its direction. */
    private int compareToCursor(Map<String, Object> a, Map<String, Object> b, int count)
    {
        for (int i = 0; i < count; ++i) {
            String field = m_orderByFields.get(i);
            int c = compareValues(a.get(field), b.get(field));
            if (c != 0) {
                return (m_orderByDirections.get(i) == Direction.DESCENDING) ? -c : c;
            }
        }
        return 0;
    }

    /** Firestore's order of types: null, boolean, number, string, then anything else. */
    private static int typeRank(Object value)
    {
        return (value == null) ? 0 : (value instanceof Boolean) ? 1 : (value instanceof Number) ? 2 : (value instanceof String) ? 3 : 4;
    }

    private static int compareValues(Object a, Object b)
    {
        int rank = typeRank(a);
        if (rank != typeRank(b)) {
            return Integer.compare(rank, typeRank(b));
        }
        switch (rank) {
            case 0: return 0;
            case 1: return Boolean.compare((Boolean) a, (Boolean) b);
            // Numbers compare as doubles, so longs above 2^53 can tie and NaN sorts after every
            // number, while Firestore compares exactly and puts NaN before all numbers.
            case 2: return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            // Strings compare here by UTF-16 units and all other types by toString, unlike
            // Firestore, which compares strings by UTF-8 bytes and orders timestamps (before
            // strings), bytes, references, geopoints, arrays and maps each by its own rules.
            default: return a.toString().compareTo(b.toString());
        }
    }
}
