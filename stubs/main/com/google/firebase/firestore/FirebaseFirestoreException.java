// Stand-in of Cloud Firestore's FirebaseFirestoreException for running here, with the status codes the store and the app use.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    public enum Code { OK, NOT_FOUND, FAILED_PRECONDITION }

    private final Code code;

    public FirebaseFirestoreException(String message, Code code) {
        super(message);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
