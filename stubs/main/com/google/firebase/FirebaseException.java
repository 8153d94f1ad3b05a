// Stand-in of Firebase's base exception (com.google.firebase.FirebaseException) for running here.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
