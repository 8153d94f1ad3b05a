// Stand-in of Firebase Authentication's PhoneAuthProvider for running here. The "SMS" is a random 6-digit code printed to
// System.out as "SMS to <phone>: <code>" and kept in lastSmsCode() for the start runner and tests.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import com.google.firebase.FirebaseException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PhoneAuthProvider {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** verification id -> {phone, code} */
    private static final Map<String, String[]> SENT = new ConcurrentHashMap<>();
    private static volatile String lastSmsCode;

    private PhoneAuthProvider() {}

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {}
    }

    public static class ForceResendingToken {
        ForceResendingToken() {}
    }

    /** Sends the code (see the file comment), then calls onCodeSent on the main thread; a number not in E.164 form fails. */
    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!options.phoneNumber.matches("\\+[1-9]\\d{6,14}")) {
            main.post(() -> options.callbacks.onVerificationFailed(
                    new FirebaseException("The format of the phone number provided is incorrect. [ " + options.phoneNumber + " ]")));
            return;
        }
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        String verificationId = UUID.randomUUID().toString();
        SENT.put(verificationId, new String[] {options.phoneNumber, code});
        lastSmsCode = code;
        System.out.println("SMS to " + options.phoneNumber + ": " + code);
        main.post(() -> options.callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** The phone number the credential's code was sent to, or null when the code is not that code. */
    static String phoneFor(PhoneAuthCredential credential) {
        String[] sent = SENT.get(credential.verificationId);
        return sent != null && sent[1].equals(credential.smsCode) ? sent[0] : null;
    }

    /** The code of the last "SMS" sent (for the start runner and tests; not a Firebase member). */
    public static String lastSmsCode() {
        return lastSmsCode;
    }
}
