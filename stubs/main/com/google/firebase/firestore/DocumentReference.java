// Stand-in of Cloud Firestore's DocumentReference for running here: reads and writes one document of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    final String collectionPath;
    private final String id;

    DocumentReference(FirebaseFirestore db, String collectionPath, String id) {
        this.db = db;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return collectionPath + "/" + id;
    }

    public Task<DocumentSnapshot> get() {
        return FirebaseFirestore.run(() -> db.read(this));
    }

    public Task<Void> set(Object data) {
        return FirebaseFirestore.run(() -> {
            db.write(this, Values.normalizeDocument(data), false);
            return null;
        });
    }

    public Task<Void> set(Object data, SetOptions options) {
        return FirebaseFirestore.run(() -> {
            db.write(this, Values.normalizeDocument(data), options.merge);
            return null;
        });
    }

    /** Keys are field paths ("a.b" reaches into maps); fails when the document does not exist. */
    public Task<Void> update(Map<String, Object> data) {
        return FirebaseFirestore.run(() -> {
            db.update(this, Values.normalizeDocument(data));
            return null;
        });
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(field, value);
        // A trailing field name with no value is dropped here, unlike Firestore, which rejects an
        // odd count of extra arguments with IllegalArgumentException; a FieldPath name fails the
        // String cast.
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) data.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        return update(data);
    }

    public Task<Void> delete() {
        return FirebaseFirestore.run(() -> {
            db.delete(this);
            return null;
        });
    }

    @Override public boolean equals(Object o) {
        return o instanceof DocumentReference && ((DocumentReference) o).getPath().equals(getPath());
    }

    @Override public int hashCode() {
        return getPath().hashCode();
    }
}
