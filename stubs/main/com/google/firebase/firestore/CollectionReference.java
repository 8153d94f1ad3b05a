// Stand-in of Cloud Firestore's CollectionReference for running here: a collection of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path);
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public DocumentReference document(String documentPath) {
        String full = path + "/" + documentPath;
        String[] segments = full.split("/");
        if (documentPath.isEmpty() || segments.length % 2 != 0) {
            throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but "
                    + full + " has " + segments.length);
        }
        int cut = full.lastIndexOf('/');
        return new DocumentReference(db, full.substring(0, cut), full.substring(cut + 1));
    }

    /** Stores the data under a new 20-character id. */
    public Task<DocumentReference> add(Object data) {
        // Returns an already completed Task, unlike Firestore, whose add Task completes only after
        // the server accepts the write.
        return FirebaseFirestore.run(() -> {
            DocumentReference ref = new DocumentReference(db, path, FirebaseFirestore.newId());
            db.write(ref, Values.normalizeDocument(data), false);
            return ref;
        });
    }
}
