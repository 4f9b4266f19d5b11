/*
 * Connects native code to Firestore through static entry points that take a native object pointer,
 * and often a completion-function pointer, start a Firestore operation and report back through the
 * native methods at the bottom of the class. Queries arrive as a JSON array of steps that
 * createQuery folds onto a CollectionReference. Reads and listeners turn snapshots into JSON
 * strings for emitSignal. Writes first pass their JSON through convertJsonStringToMap so increment
 * markers become FieldValue sentinels. One-shot operations emit with isFinal true and then call
 * the completion function with 0 or a Firestore error code, while snapshot listeners emit with
 * isFinal false until their registration is removed.
 */
package com.velraro;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;
import com.google.firebase.firestore.Transaction;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FirestoreBridge {
    final static String TAG = "FirestoreBridge";

    //wait for pending writes
    static void waitForPendingWrites(final long qObjectPtr){
        // The complete listener emits pendingWritesComplete with no payload whether the task
        // succeeded or failed, while the success listener only logs.
        FirebaseFirestore.getInstance().waitForPendingWrites().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                Log.d(TAG, "waitForPendingWrites onComplete");
                emitSignal(qObjectPtr, "pendingWritesComplete", null, true);
            }
        }).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d(TAG, "waitForPendingWrites onSuccess");
            }
        });
    }

    /**
     * Each step is [opOrdinal, arg] or [opOrdinal, fieldPath, value], and the ordinal indexes Ops.
     * For [[7,"status","open"],[2,10]] the result is whereEqualTo("status","open").limit(10). A
     * null collection yields null.
     */
    static Query createQuery(CollectionReference collectionReference, String queriesDescJson)
    {
        if(collectionReference == null) return null;

        Gson gson = new Gson();
        // Gson reads untyped JSON numbers as Double, which is why the op ordinal, the direction
        // flag and the limit are cast to Double below.
        List<List<Object>> funcArray = gson.fromJson(queriesDescJson, List.class);
        // Each step replaces query with a narrower one starting from the collection, so any early
        // return hands back every step applied so far.
        Query query = collectionReference;

        for (List<Object> step: funcArray) {
            //wrong func description, stop parsing
            if(step == null || step.size() < 2) {
                Log.e(TAG, "Could not parse query - wrong func description");
                return query;
            }
            // The ordinal must lie in 0..11, the range of Ops, and JSON producers must use the
            // same order as the enum declaration.
            Ops op = Ops.values()[((Double)step.get(0)).intValue()];
            try{
                // A list argument supplies cursor values, matched in order against the query's
                // orderBy fields, and only the four cursor ops accept it.
                if(step.get(1) instanceof List){
                    List innerList = (List) step.get(1);
                    switch (op){
                        case StartAt: query = query.startAt(innerList.toArray(new Object[innerList.size()])); break;
                        case EndAt: query = query.endAt(innerList.toArray(new Object[innerList.size()])); break;
                        case EndBefore: query = query.endBefore(innerList.toArray(new Object[innerList.size()])); break;
                        case StartAfter: query = query.startAfter(innerList.toArray(new Object[innerList.size()])); break;
                        default: Log.e(TAG, "Query param is a list and does not correspond to the op"); break;
                    }
                } else if (step.get(1) instanceof String){
                    String fieldPath = (String)step.get(1);
                    if (step.size() == 3) {
                        switch (op){
                            // A third element below 1 means ascending and anything else means
                            // descending, so [3,"age",1] orders by age descending and [3,"age",0]
                            // orders it ascending.
                            case OrderBy: query = query.orderBy(fieldPath, ((Double)step.get(2)) < 1 ?
                                    Query.Direction.ASCENDING : Query.Direction.DESCENDING); break;
                            case WhereArrayContains: query = query.whereArrayContains(fieldPath, step.get(2)); break;
                            case WhereEqualTo: query = query.whereEqualTo(fieldPath, step.get(2)); break;
                            case WhereGreaterThan: query = query.whereGreaterThan(fieldPath, step.get(2)); break;
                            case WhereGreaterThanOrEqualTo: query = query.whereGreaterThanOrEqualTo(fieldPath, step.get(2)); break;
                            case WhereLessThan: query = query.whereLessThan(fieldPath, step.get(2)); break;
                            case WhereLessThanOrEqualTo: query = query.whereLessThanOrEqualTo(fieldPath, step.get(2)); break;
                            default: Log.e(TAG, "Query param is a String and does not correspond to the op"); break;
                        }
                    } else {
                        // With only two elements, a string argument is valid only for OrderBy,
                        // which then uses Firestore's default ascending direction.
                        switch (op){
                            case OrderBy: query = query.orderBy(fieldPath); break;
                            default: Log.e(TAG, "Query param is a String and does not correspond to the op"); break;
                        }
                    }
                } else {
                    switch (op){
                        // An argument that is neither a string nor a list is taken as a numeric
                        // limit, so 10.0 from JSON becomes 10.
                        case Limit: query = query.limit(((Double)step.get(1)).longValue()); break;
                        default: Log.e(TAG, "Query param is incorrect"); break;
                    }
                }
            } catch (IllegalArgumentException e){
                // Firestore rejects invalid query combinations with IllegalArgumentException, and
                // parsing then stops with the query built so far.
                Log.e(TAG, "IllegalArgumentException in createQuery:", e);
                return query;
            }
        }

        return query;
    }

    static CollectionReference createCollection(String collectionPath){
        // The path must name a collection, which has an odd number of segments, such as users or
        // users/u1/orders.
        return FirebaseFirestore.getInstance().collection(collectionPath);
    }

    static DocumentReference snapshotDocument(QuerySnapshot querySnapshot, int index){
        // Returns null for a null snapshot or an index outside 0..size-1, and otherwise the
        // reference of the document at that position.
        if(querySnapshot == null || index < 0 ||
                index >= querySnapshot.getDocuments().size()) return null;
        DocumentSnapshot documentSnapshot = querySnapshot.getDocuments().get(index);
        return documentSnapshot.getReference();
    }

    /**
     * Serialises every document of the snapshot into a JSON array of field maps, each carrying its
     * document id under the extra key __id__. A document {name: a} with id d1 becomes {name: a,
     * __id__: d1}.
     */
    private static void sendQuerySnapshotToQObject(final long qObjectPtr,
                                                          QuerySnapshot querySnapshot,
                                                          boolean isFinal){
        List<Map<String, Object>> docs = new ArrayList<>();

        Gson gson = new GsonBuilder().create();

        for (QueryDocumentSnapshot document : querySnapshot) {
            Map<String, Object> docData = document.getData();
            docData.put("__id__", document.getId());
            Log.d(TAG, document.getId() + " => " + docData);
            docs.add(docData);
        }
        String jsonDocs = gson.toJson(docs);
        // The snapshot object itself goes to native code before the signal carries its JSON form.
        setQuerySnapshotForCollection(qObjectPtr, querySnapshot);
        emitSignal(qObjectPtr, "snapshotChangedSlot", jsonDocs, isFinal);
    }

    static void getQuery(final long qObjectPtr, final long jsCompletionFunctionPtr,
                                       Query query, int sourceIndex){
        // sourceIndex is an ordinal of Firestore's Source enum and must be within its range.
        query.get(Source.values()[sourceIndex]).addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    QuerySnapshot querySnapshot = task.getResult();
                    // This is a one-shot read, so the signal is final and the completion function
                    // then receives 0.
                    sendQuerySnapshotToQObject(qObjectPtr, querySnapshot, true);
                    callCompletionFunction(jsCompletionFunctionPtr, 0);
                } else {
                    Log.d(TAG, "Error getting documents: ", task.getException());
                    // A failure sends the same numeric code both as the failureSlot string and to
                    // the completion function.
                    emitSignal(qObjectPtr, "failureSlot", errorCodeToString(task.getException()), true);
                    callCompletionFunction(jsCompletionFunctionPtr, errorCodeToInt(task.getException()));
                }
            }
        });
    }

    /**
     * Each listener event emits a non-final snapshotChangedSlot, and an error emits a non-final
     * failureSlot and skips the snapshot. The caller keeps the returned registration to stop
     * listening, and a null query gives null.
     */
    static ListenerRegistration addQuerySnapshotListener(final long qObjectPtr, Query query){
        if(query == null) return null;
        return query.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot querySnapshot, FirebaseFirestoreException firebaseFirestoreException) {
                if (firebaseFirestoreException != null) {
                    Log.w(TAG, "Listen failed.", firebaseFirestoreException);
                    emitSignal(qObjectPtr, "failureSlot", errorCodeToString(firebaseFirestoreException), false);
                    return;
                }
                sendQuerySnapshotToQObject(qObjectPtr, querySnapshot, false);
            }
        });
    }

    static DocumentReference createDocument(String documentPath){
        try {
            // A document path needs an even number of segments, such as users/u1. Other paths
            // throw IllegalArgumentException, which is logged here and turned into a null return.
            return FirebaseFirestore.getInstance().document(documentPath);
        } catch (IllegalArgumentException e){
            Log.e(TAG, "IllegalArgumentException in createDocument:", e);
        }
        return null;
    }

    static ListenerRegistration addDocumentSnapshotListener(final long qObjectPtr, DocumentReference documentReference){
        if(documentReference == null) return null;
        return documentReference.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(DocumentSnapshot snapshot, FirebaseFirestoreException e) {
                if (e != null) {
                    Log.w(TAG, "Listen failed.", e);
                    emitSignal(qObjectPtr, "failureSlot", errorCodeToString(e), false);
                    return;
                }

                // Unlike getDocument, a missing or deleted document is not an error here, since it
                // emits success with no payload. Document JSON from here has no __id__ key, unlike
                // query results.
                if (snapshot != null && snapshot.exists()) {
                    Log.d(TAG, "Current data: " + snapshot.getData());
                    Gson gson = new GsonBuilder().create();
                    String docAsJson = gson.toJson(snapshot.getData());
                    emitSignal(qObjectPtr, "snapshotChangedSlot", docAsJson, false);
                } else {
                    Log.d(TAG, "Current data: null");
                    emitSignal(qObjectPtr, "success", null, false);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Map convertJsonStringToMap(String jsonStr){
        Gson gson = new Gson();
        Map jsonObj = gson.fromJson(jsonStr, Map.class);

        // iterate over a copy of the keys, the map is modified inside the loop
        for (Object objKey: new ArrayList<Object>(jsonObj.keySet())) {
            String key = (String)objKey;
            // Other $ keys, keys with no colon and unknown prefixes stay in the map unchanged.
            if(key.startsWith("$")){
                String[] split = key.split(":", 2);
                if(split.length == 2){
                    String firestoreKey = split[0];
                    String documentKey = split[1];
                    Object objVal = jsonObj.get(objKey);
                    FieldValue value = null;
                    try{
                        // A non-numeric value fails the Double cast, so the exception is printed
                        // and the original key stays in place.
                        if(firestoreKey.equals("$incrementInteger")) value = FieldValue.increment(((Double)objVal).longValue());
                        if(firestoreKey.equals("$incrementDouble")) value = FieldValue.increment(((Double)objVal).doubleValue());
                        if(value != null){
                            // If the map already holds the plain field, the sentinel overwrites it
                            // before the marker key is removed.
                            jsonObj.put(documentKey, value);
                            jsonObj.remove(objKey);
                        }
                    } catch (ClassCastException e){
                        e.printStackTrace();
                    }
                }
            }
        }

        return jsonObj;
    }

    static void setDocument(final long qObjectPtr, final long jsCompletionFunctionPtr,
                            DocumentReference documentReference, String json){
        Log.d(TAG, "Set document: " + json);
        // set replaces the whole document with the converted map, creating the document if it is
        // absent.
        documentReference.set(convertJsonStringToMap(json))
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TAG, "DocumentSnapshot successfully written!");
                        emitSignal(qObjectPtr, "success", null, true);
                        callCompletionFunction(jsCompletionFunctionPtr, 0);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(TAG, "Error writing document", e);
                        emitSignal(qObjectPtr, "failureSlot", errorCodeToString(e), true);
                        callCompletionFunction(jsCompletionFunctionPtr, errorCodeToInt(e));
                    }
                });
    }

    static void updateDocument(final long qObjectPtr, final long jsCompletionFunctionPtr,
                               DocumentReference documentReference, String json){
        Log.d(TAG, "Update document: " + json);
        // update changes only the listed fields and fails with NOT_FOUND if the document does not
        // exist.
        documentReference.update(convertJsonStringToMap(json))
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TAG, "DocumentSnapshot successfully updated!");
                        emitSignal(qObjectPtr, "success", null, true);
                        callCompletionFunction(jsCompletionFunctionPtr, 0);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(TAG, "Error updating document", e);
                        emitSignal(qObjectPtr, "failureSlot", errorCodeToString(e), true);
                        callCompletionFunction(jsCompletionFunctionPtr, errorCodeToInt(e));
                    }
                });

    }

    static void delDocument(final long qObjectPtr, final long jsCompletionFunctionPtr,
                            DocumentReference documentReference){
        // Deleting a document that does not exist still counts as a success.
        documentReference.delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TAG, "Document successfully deleted!");
                        emitSignal(qObjectPtr, "success", null, true);
                        callCompletionFunction(jsCompletionFunctionPtr, 0);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(TAG, "Error deleting document", e);
                        emitSignal(qObjectPtr, "failureSlot", errorCodeToString(e), true);
                        callCompletionFunction(jsCompletionFunctionPtr, errorCodeToInt(e));
                    }
                });
    }

    static void getDocument(final long qObjectPtr, final long jsCompletionFunctionPtr,
                            DocumentReference documentReference, int sourceIndex){
        // sourceIndex indexes Source.values() here in the same way as in getQuery.
        documentReference.get(Source.values()[sourceIndex])
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document.exists()) {
                                Log.d(TAG, "DocumentSnapshot data: " + document.getData());
                                Gson gson = new GsonBuilder().create();
                                String docAsJson = gson.toJson(document.getData());
                                emitSignal(qObjectPtr, "snapshotChangedSlot", docAsJson, true);
                                callCompletionFunction(jsCompletionFunctionPtr, 0);
                            } else {
                                Log.d(TAG, "No such document");
                                // Reports a missing document as Code.NOT_FOUND, the same as a
                                // Firestore not-found error.
                                emitSignal(qObjectPtr, "failureSlot", Integer.toString(FirebaseFirestoreException.Code.NOT_FOUND.value()), true);
                                callCompletionFunction(jsCompletionFunctionPtr, FirebaseFirestoreException.Code.NOT_FOUND.value());
                            }
                        } else {
                            Log.d(TAG, "get failed with ", task.getException());
                            emitSignal(qObjectPtr, "failureSlot", errorCodeToString(task.getException()), true);
                            callCompletionFunction(jsCompletionFunctionPtr, errorCodeToInt(task.getException()));
                        }
                    }
                });
    }

    static void runTransaction(final long qObjectPtr, final long jsFunctionPtr,
                               final long jsCompletionFunctionPtr){

        // Firestore may run this function more than once when it retries the transaction after a
        // conflict, so applyTransactionFunction can be called several times, each with a fresh
        // Transaction.
        Transaction.Function<Void> jsRunTransactionFunction = new Transaction.Function<Void>() {
            @Override
            public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                applyTransactionFunction(qObjectPtr, jsFunctionPtr, transaction);
                return null;
            }
        };

        FirebaseFirestore.getInstance().runTransaction(jsRunTransactionFunction)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "runTransaction completed");
                            // Both outcomes pass the transaction function pointer along with the
                            // completion pointer, with 0 on success or the Firestore error code on
                            // failure.
                            callTransactionCompletionFunction(qObjectPtr, jsFunctionPtr, jsCompletionFunctionPtr, 0);
                        } else {
                            Log.d(TAG, "runTransaction error: " + task.getException());
                            callTransactionCompletionFunction(qObjectPtr, jsFunctionPtr, jsCompletionFunctionPtr,
                                    errorCodeToInt(task.getException()));
                        }
                    }
                });
    }

    /**
     * Numbers come back as Double and nested objects as maps, with no increment-marker handling.
     */
    static Map<String, Object> jsonToMap(String json){
        Gson gson = new Gson();
        return gson.fromJson(json, Map.class);
    }

    /**
     * A missing document has null data, which Gson writes as the string null.
     */
    static String documentSnapshotToJson(DocumentSnapshot documentSnapshot){
        Gson gson = new GsonBuilder().create();
        return gson.toJson(documentSnapshot.getData());
    }



    /**
     * Ordinals are the op codes in query JSON: EndAt is 0, Limit 2, OrderBy 3, WhereEqualTo 7 and
     * WhereLessThanOrEqualTo 11. Adding or reordering constants changes what existing JSON means.
     */
    enum Ops {
        EndAt,
        EndBefore,
        Limit,
        OrderBy,
        StartAfter,
        StartAt,
        WhereArrayContains,
        WhereEqualTo,
        WhereGreaterThan,
        WhereGreaterThanOrEqualTo,
        WhereLessThan,
        WhereLessThanOrEqualTo
    }


    /**
     * The json argument is a payload string or null, and isFinal is true for one-shot operations
     * and false for listener events.
     */
    native private static void emitSignal(long qObjectPtr, String name, String json, boolean isFinal);
    native private static void setQuerySnapshotForCollection(long qObjectPtr, QuerySnapshot querySnapshot);
    /**
     * Code 0 means success, and any other value is the Firestore error code from errorCodeToInt or
     * NOT_FOUND for a missing document.
     */
    native private static void callCompletionFunction(long jsCompletionFunctionPtr, int code);
    native private static void applyTransactionFunction(long qObjectPtr, long jsFunctionPtr, Transaction transaction);
    native private static void callTransactionCompletionFunction(long qObjectPtr,
                                                                 long jsFunctionPtr,
                                                                 long jsCompletionFunctionPtr,
                                                                 int code);

    private static String errorCodeToString(Exception exception){
        // Formats the numeric code as the failureSlot payload.
        return Integer.toString(errorCodeToInt(exception));
    }

    private static int errorCodeToInt(Exception exception){
        // A null or non-Firestore exception maps to Code.UNKNOWN, while a Firestore exception
        // gives the value of its own code.
        if(exception instanceof FirebaseFirestoreException){
            return ((FirebaseFirestoreException) exception).getCode().value();
        }
        return FirebaseFirestoreException.Code.UNKNOWN.value();
    }
}
