// Stand-in of Firebase Authentication's PhoneAuthOptions for running here: the phone number and callbacks of one verification.
package com.google.firebase.auth;

import android.app.Activity;
import java.util.concurrent.TimeUnit;

public class PhoneAuthOptions {
    final String phoneNumber;
    final PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;

    private PhoneAuthOptions(Builder b) {
        phoneNumber = b.phoneNumber;
        callbacks = b.callbacks;
    }

    public static Builder newBuilder(FirebaseAuth auth) {
        return new Builder();
    }

    public static class Builder {
        private String phoneNumber;
        private PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;

        public Builder setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        /**
         * Ignored here, unlike Firebase, which waits at most this long to read the SMS code
         * automatically.
         */
        public Builder setTimeout(Long timeout, TimeUnit unit) {
            return this;
        }

        /**
         * Ignored in this stub.
         */
        public Builder setActivity(Activity activity) {
            return this;
        }

        public Builder setCallbacks(PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public PhoneAuthOptions build() {
            if (phoneNumber == null || callbacks == null) throw new IllegalArgumentException("A phone number and callbacks are required");
            return new PhoneAuthOptions(this);
        }
    }
}
