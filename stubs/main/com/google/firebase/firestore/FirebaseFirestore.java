// Stand-in of Cloud Firestore (FirebaseFirestore) for running here: one in-memory document store per process.
// Each call does its work at once and hands the result over in a completed Task, whose listeners run on the main thread.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** collection path -> document id -> fields */
    private final Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();

    private FirebaseFirestore() {}

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    static String newId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        return id.toString();
    }

    static <T> Task<T> run(Callable<T> work) {
        try {
            return Tasks.forResult(work.call());
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    synchronized DocumentSnapshot read(DocumentReference ref) {
        Map<String, Object> doc = docs(ref.collectionPath).get(ref.getId());
        return new DocumentSnapshot(ref, doc == null ? null : (Map<String, Object>) Values.copy(doc));
    }

    synchronized List<QueryDocumentSnapshot> readAll(String collectionPath) {
        List<QueryDocumentSnapshot> all = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : docs(collectionPath).entrySet()) {
            all.add(new QueryDocumentSnapshot(new DocumentReference(this, collectionPath, e.getKey()),
                    (Map<String, Object>) Values.copy(e.getValue())));
        }
        return all;
    }

    /** Writes a whole document (merge = false) or merges fields into it, creating it if absent. */
    synchronized void write(DocumentReference ref, Map<String, Object> fields, boolean merge) {
        Map<String, Object> doc = docs(ref.collectionPath).get(ref.getId());
        if (doc == null || !merge) docs(ref.collectionPath).put(ref.getId(), fields);
        else Values.merge(doc, fields);
    }

    /** Sets the fields at the given dotted paths of an existing document. */
    synchronized void update(DocumentReference ref, Map<String, Object> fieldPaths) throws FirebaseFirestoreException {
        Map<String, Object> doc = docs(ref.collectionPath).get(ref.getId());
        if (doc == null) {
            throw new FirebaseFirestoreException("NOT_FOUND: No document to update: " + ref.getPath(), FirebaseFirestoreException.Code.NOT_FOUND);
        }
        for (Map.Entry<String, Object> e : fieldPaths.entrySet()) Values.put(doc, e.getKey(), e.getValue());
    }

    synchronized void delete(DocumentReference ref) {
        docs(ref.collectionPath).remove(ref.getId());
    }

    synchronized void clear() {
        collections.clear();
    }

    private TreeMap<String, Map<String, Object>> docs(String collectionPath) {
        return collections.computeIfAbsent(collectionPath, p -> new TreeMap<>());
    }
}
