// Stand-in of Cloud Firestore's FieldPath for running here: only the document-id path that queries use.
package com.google.firebase.firestore;

public final class FieldPath {
    private static final FieldPath DOCUMENT_ID = new FieldPath();

    private FieldPath() {}

    public static FieldPath documentId() {
        return DOCUMENT_ID;
    }
}
