// Stand-in for Firebase Auth's PhoneAuthProvider: issues a 6-digit code, logs it instead of sending an SMS.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PhoneAuthProvider {
    /** verification id -> {phone, code} */
    static final Map<String, String[]> ISSUED = new ConcurrentHashMap<>();
    private static volatile String lastSmsCode;

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        OnVerificationStateChangedCallbacks callbacks = options.callbacks;
        String phone = options.phoneNumber;
        Handler main = new Handler(Looper.getMainLooper());
        // Numbers are checked locally: '+' then 7 to 15 digits, the first nonzero.
        if (phone == null || !phone.matches("\\+[1-9][0-9]{6,14}")) {
            main.post(() -> callbacks.onVerificationFailed(
                    new FirebaseAuthInvalidCredentialsException("Invalid phone number: " + phone)));
            return;
        }
        String code = String.format("%06d", new SecureRandom().nextInt(1000000));
        String verificationId = UUID.randomUUID().toString();
        ISSUED.put(verificationId, new String[]{phone, code});
        lastSmsCode = code;
        Log.i("PhoneAuthProvider", "Verification code for " + phone + ": " + code);
        System.out.println("PhoneAuthProvider: verification code for " + phone + ": " + code);
        // Callbacks run on the main looper, and onVerificationCompleted is never called here,
        // unlike the SDK, which can verify a number automatically.
        main.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** Test hook: the code issued by the last verifyPhoneNumber. */
    public static String getLastSmsCode() {
        return lastSmsCode;
    }

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
