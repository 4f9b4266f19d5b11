package com.google.firebase.firestore;

/**
 * Stand-in for Firestore's exception (a server that can't be had; see FirebaseFirestore).
 */
public class FirebaseFirestoreException extends Exception
{
    /** Firestore's codes, numbered as Firestore numbers them: each one's value is its position. */
    public enum Code
    {
        OK, CANCELLED, UNKNOWN, INVALID_ARGUMENT, DEADLINE_EXCEEDED, NOT_FOUND, ALREADY_EXISTS,
        PERMISSION_DENIED, RESOURCE_EXHAUSTED, FAILED_PRECONDITION, ABORTED, OUT_OF_RANGE,
        UNIMPLEMENTED, INTERNAL, UNAVAILABLE, DATA_LOSS, UNAUTHENTICATED;

        public int value()
        {
            return ordinal();
        }
    }

    private final Code m_code;

    public FirebaseFirestoreException(String detailMessage, Code code)
    {
        super(detailMessage);
        m_code = code;
    }

    public Code getCode()
    {
        return m_code;
    }
}
