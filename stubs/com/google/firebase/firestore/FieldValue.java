package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firestore's field transforms (a server that can't be had; see FirebaseFirestore):
 * the numeric increment.
 */
public class FieldValue
{
    private final Number m_operand;

    private FieldValue(Number operand)
    {
        m_operand = operand;
    }

    public static FieldValue increment(long l)
    {
        return new FieldValue(l);
    }

    public static FieldValue increment(double l)
    {
        return new FieldValue(l);
    }

    /**
     * A field that holds no number becomes the operand; two integers add up to an integer, any
     * other pair to a double.
     */
    private Object applyTo(Object old)
    {
        if (!(old instanceof Number)) {
            return m_operand;
        }
        Number base = (Number) old;
        if (isInteger(base) && isInteger(m_operand)) {
            return base.longValue() + m_operand.longValue();
        }
        return base.doubleValue() + m_operand.doubleValue();
    }

    private static boolean isInteger(Number number)
    {
        return number instanceof Long || number instanceof Integer;
    }

    /** The fields of base with changes written over them, transforms applied to base's values. */
    static Map<String, Object> apply(Map<String, Object> base, Map<String, Object> changes)
    {
        Map<String, Object> result = new HashMap<>(base);
        for (Map.Entry<String, Object> change : changes.entrySet()) {
            Object value = change.getValue();
            result.put(change.getKey(), (value instanceof FieldValue) ? ((FieldValue) value).applyTo(base.get(change.getKey())) : value);
        }
        return result;
    }
}
