/*
 * Runs FirestoreBridge under Robolectric with its native callbacks replaced by the Engine shadow.
 * The shadow records emitted signals as "name json" strings, completion codes in call order and
 * the last query snapshot, and it runs whatever transaction body the test sets. Each test drives
 * the bridge's static entry points with fixed pointer values such as 1 and 2, which the shadow
 * ignores, and then asserts on those records. Before each test, clear empties the two lists; the
 * snapshot and the transaction body stay until they are overwritten.
 */
package com.velraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Transaction;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FirestoreBridgeTest.Engine.class)
public class FirestoreBridgeTest
{
    /** The engine's half of the bridge: records what the app sends it. */
    @Implements(FirestoreBridge.class)
    public static class Engine
    {
        static final List<String> signals = new ArrayList<>();
        static final List<Integer> codes = new ArrayList<>();
        /**
         * Set only through setQuerySnapshotForCollection; snapshotDocumentFollowsTheSnapshotOrder
         * reads it after a query run by ids.
         */
        static QuerySnapshot querySnapshot;
        static TransactionBody transactionBody;

        /**
         * Lets a test lambda throw FirebaseFirestoreException, as Firestore's own transaction
         * functions do.
         */
        interface TransactionBody
        {
            void apply(Transaction transaction) throws FirebaseFirestoreException;
        }

        @Implementation
        protected static void emitSignal(long qObjectPtr, String name, String json, boolean isFinal)
        {
            // isFinal is ignored; a null json shows up as the text "null", which is why successes
            // read "success null".
            signals.add(name + " " + json);
        }

        @Implementation
        protected static void setQuerySnapshotForCollection(long qObjectPtr, QuerySnapshot snapshot)
        {
            querySnapshot = snapshot;
        }

        @Implementation
        protected static void callCompletionFunction(long jsCompletionFunctionPtr, int code)
        {
            codes.add(code);
        }

        @Implementation
        protected static void applyTransactionFunction(long qObjectPtr, long jsFunctionPtr, Transaction transaction) throws FirebaseFirestoreException
        {
            // Runs inside Firestore's transaction, so an exception from the body fails the whole
            // transaction and reaches the bridge's completion code.
            transactionBody.apply(transaction);
        }

        @Implementation
        protected static void callTransactionCompletionFunction(long qObjectPtr, long jsFunctionPtr, long jsCompletionFunctionPtr, int code)
        {
            codes.add(code);
        }
    }

    @Before
    public void clear()
    {
        // The lists are static and outlive each test, so clearing them keeps every test's signal
        // indexes and code lists starting from zero.
        Engine.signals.clear();
        Engine.codes.clear();
    }

    private static String lastSignal()
    {
        return Engine.signals.get(Engine.signals.size() - 1);
    }

    private static void set(String path, String json)
    {
        FirestoreBridge.setDocument(1, 2, FirestoreBridge.createDocument(path), json);
    }

    /** The ids of the documents that the described query on the collection gets, in order. */
    private static List<String> ids(String collection, String queriesDescJson)
    {
        // getQuery reports through a "snapshotChangedSlot" signal whose JSON is a list of document
        // maps; each map carries the document id under "__id__".
        FirestoreBridge.getQuery(1, 2, FirestoreBridge.createQuery(FirestoreBridge.createCollection(collection), queriesDescJson), 0);
        String json = lastSignal().substring("snapshotChangedSlot ".length());
        List<String> ids = new ArrayList<>();
        for (Object doc : new Gson().fromJson(json, List.class)) {
            ids.add((String) ((Map<?, ?>) doc).get("__id__"));
        }
        return ids;
    }

    @Test
    public void setThenGetGivesTheDocumentAndMissingOnesFail()
    {
        set("shops/a", "{\"name\":\"A\",\"score\":3}");
        // A successful set emits "success" with no payload and adds code 0.
        assertEquals("success null", lastSignal());
        // Each of the three source values is expected to return the same stored document.
        for (int source = 0; source < 3; ++source) {
            FirestoreBridge.getDocument(1, 2, FirestoreBridge.createDocument("shops/a"), source);
            assertEquals("A", FirestoreBridge.jsonToMap(lastSignal().substring("snapshotChangedSlot ".length())).get("name"));
        }
        FirestoreBridge.getDocument(1, 2, FirestoreBridge.createDocument("shops/none"), 0);
        // A missing document fails with 5, Firestore's NOT_FOUND code, both as a failureSlot
        // signal and as a completion code; the codes are one set, three gets and this failed get.
        assertEquals("failureSlot 5", lastSignal());
        assertEquals(Arrays.asList(0, 0, 0, 0, 5), Engine.codes);
        // "shops" has a single segment, which makes it a collection path, so createDocument gives
        // null.
        assertNull(FirestoreBridge.createDocument("shops"));
    }

    @Test
    public void updateIncrementsAndDeleteRemoves()
    {
        set("stock/b", "{\"score\":3,\"rate\":1.5,\"name\":\"B\"}");
        DocumentReference doc = FirestoreBridge.createDocument("stock/b");
        // Worked numbers: score 3 plus an integer increment of 2.9 is expected to give 5, so the
        // amount counts as 2; rate 1.5 + 0.25 gives 1.75; fresh is absent and starts from 0,
        // giving 4; name is untouched.
        FirestoreBridge.updateDocument(1, 2, doc, "{\"$incrementInteger:score\":2.9,\"$incrementDouble:rate\":0.25,\"$incrementInteger:fresh\":4}");
        FirestoreBridge.getDocument(1, 2, doc, 0);
        Map<String, Object> data = FirestoreBridge.jsonToMap(lastSignal().substring("snapshotChangedSlot ".length()));
        // Numbers come back as Double because they pass through JSON.
        assertEquals(5.0, data.get("score"));
        assertEquals(1.75, data.get("rate"));
        assertEquals(4.0, data.get("fresh"));
        assertEquals("B", data.get("name"));

        FirestoreBridge.delDocument(1, 2, doc);
        // Unlike set, update needs an existing document, so after the delete it fails with 5; the
        // codes are set, update, get, delete and this update.
        FirestoreBridge.updateDocument(1, 2, doc, "{\"name\":\"C\"}");
        assertEquals("failureSlot 5", lastSignal());
        assertEquals(Arrays.asList(0, 0, 0, 0, 5), Engine.codes);
    }

    @Test
    public void queriesFilterOrderLimitAndPage()
    {
        set("players/a", "{\"score\":10,\"tags\":[\"x\"]}");
        set("players/b", "{\"score\":30}");
        set("players/c", "{\"score\":20,\"tags\":[\"x\",\"y\"]}");
        set("players/d", "{\"name\":\"no score\"}");
        set("players/c/items/e", "{\"score\":50}");

        // An empty description returns the whole collection in id order; e sits in the
        // subcollection players/c/items, so a query on players never returns it.
        assertEquals(Arrays.asList("a", "b", "c", "d"), ids("players", "[]"));
        // Step 3 with 1 expects descending score order (30, 20, 10); d has no score, and
        // Firestore's ordering leaves out documents without the field.
        assertEquals(Arrays.asList("b", "c", "a"), ids("players", "[[3,\"score\",1]]"));
        // Ascending order (10, 20, 30), then step 2 limits the result to the first two.
        assertEquals(Arrays.asList("a", "c"), ids("players", "[[3,\"score\",0],[2,2]]"));
        // With ascending order and cursor 20, step 5 expects c and b (from 20 on), step 4 expects
        // b (after 20), step 0 expects a and c (up to 20) and step 1 expects a (before 20).
        assertEquals(Arrays.asList("c", "b"), ids("players", "[[3,\"score\"],[5,[20]]]"));
        assertEquals(Collections.singletonList("b"), ids("players", "[[3,\"score\"],[4,[20]]]"));
        assertEquals(Arrays.asList("a", "c"), ids("players", "[[3,\"score\"],[0,[20]]]"));
        assertEquals(Collections.singletonList("a"), ids("players", "[[3,\"score\"],[1,[20]]]"));
        // Field filters, by the expected ids: 7 with 10 matches a; 8 with 15 matches b and c; 10
        // with 20 matches a; 9 with 20 matches b and c; 6 with "x" matches the documents whose
        // tags contain x.
        assertEquals(Collections.singletonList("a"), ids("players", "[[7,\"score\",10]]"));
        assertEquals(Arrays.asList("b", "c"), ids("players", "[[8,\"score\",15]]"));
        assertEquals(Collections.singletonList("a"), ids("players", "[[10,\"score\",20]]"));
        assertEquals(Arrays.asList("b", "c"), ids("players", "[[9,\"score\",20]]"));
        assertEquals(Arrays.asList("a", "c"), ids("players", "[[6,\"tags\",\"x\"]]"));

        // A wrong step, or one that Firestore refuses, stops the parse: the steps before it stay.
        assertEquals(Arrays.asList("b", "c", "a"), ids("players", "[[3,\"score\",1],[2],[2,1]]"));
        // Step 11 with 20 keeps a and c (10 and 20); Firestore refuses a limit of 0, so the parse
        // stops there and the final limit of 1 never applies.
        assertEquals(Arrays.asList("a", "c"), ids("players", "[[11,\"score\",20],[2,0],[2,1]]"));
        // Here the very first step stops the parse, so neither the cursor nor the limit applies
        // and all four documents come back.
        assertEquals(Arrays.asList("a", "b", "c", "d"), ids("players", "[[5,[1]],[2,1]]"));
    }

    @Test
    public void snapshotDocumentFollowsTheSnapshotOrder()
    {
        set("rank/a", "{\"score\":1}");
        set("rank/b", "{\"score\":2}");
        // Running the query through ids stores its snapshot in Engine.querySnapshot, in descending
        // order: b (2), then a (1).
        ids("rank", "[[3,\"score\",1]]");
        assertEquals("rank/b", FirestoreBridge.snapshotDocument(Engine.querySnapshot, 0).getPath());
        assertEquals("rank/a", FirestoreBridge.snapshotDocument(Engine.querySnapshot, 1).getPath());
        // An index past the last document gives null.
        assertNull(FirestoreBridge.snapshotDocument(Engine.querySnapshot, 2));
        // Document JSON holds only the data, with no "__id__", and the number comes back as a
        // double.
        assertEquals("{\"score\":2.0}", FirestoreBridge.documentSnapshotToJson(Engine.querySnapshot.getDocuments().get(0)));
    }

    @Test
    public void listenersHearChangesUntilRemoved()
    {
        set("live/a", "{\"n\":1}");
        ListenerRegistration query = FirestoreBridge.addQuerySnapshotListener(7, FirestoreBridge.createCollection("live"));
        ListenerRegistration doc = FirestoreBridge.addDocumentSnapshotListener(8, FirestoreBridge.createDocument("live/a"));
        // Signal 0 is the set's success; attaching the listeners reports at once: first the query
        // listener's list with ids, then the document listener's data without one.
        assertEquals(Arrays.asList("snapshotChangedSlot [{\"n\":1.0,\"__id__\":\"a\"}]", "snapshotChangedSlot {\"n\":1.0}"), Engine.signals.subList(1, 3));
        set("live/b", "{\"n\":2}");
        // Adding b fires the query listener before the set's own success; the document listener on
        // a stays silent because a did not change.
        assertEquals(Arrays.asList("snapshotChangedSlot [{\"n\":1.0,\"__id__\":\"a\"},{\"n\":2.0,\"__id__\":\"b\"}]", "success null"), Engine.signals.subList(3, 5));
        query.remove();
        FirestoreBridge.delDocument(1, 2, FirestoreBridge.createDocument("live/a"));
        // The delete yields two "success null" signals and no query snapshot, since that listener
        // has been removed.
        assertEquals(Arrays.asList("success null", "success null"), Engine.signals.subList(5, 7));
        doc.remove();
        set("live/a", "{\"n\":3}");
        // With both listeners removed, rewriting a adds only the set's success, for eight signals
        // in all.
        assertEquals(8, Engine.signals.size());
    }

    @Test
    public void transactionsCommitOrFailWithTheirCode()
    {
        set("bank/acc", "{\"n\":1}");
        final DocumentReference acc = FirestoreBridge.createDocument("bank/acc");
        Engine.transactionBody = transaction -> {
            // n reads as Double because it was stored from JSON; the body writes 1 + 1, so n
            // becomes 2.
            double n = (Double) transaction.get(acc).getData().get("n");
            transaction.set(acc, FirestoreBridge.jsonToMap("{\"n\":" + (n + 1) + "}"));
        };
        FirestoreBridge.runTransaction(1, 2, 3);
        // Updating a missing document inside the transaction fails it with 5 and leaves acc
        // unchanged.
        Engine.transactionBody = transaction -> transaction.update(FirestoreBridge.createDocument("bank/none"), FirestoreBridge.jsonToMap("{\"n\":0}"));
        FirestoreBridge.runTransaction(1, 2, 3);
        FirestoreBridge.getDocument(1, 2, acc, 0);
        assertEquals("snapshotChangedSlot {\"n\":2.0}", lastSignal());
        // The codes are the set, the first transaction, the failed second transaction and the
        // final get.
        assertEquals(Arrays.asList(0, 0, 5, 0), Engine.codes);
    }

    @Test
    public void waitForPendingWritesSignals()
    {
        FirestoreBridge.waitForPendingWrites(1);
        // With no writes pending, the only signal is pendingWritesComplete, with no payload.
        assertEquals(Collections.singletonList("pendingWritesComplete null"), Engine.signals);
    }
}
