// Stand-in for Firebase Auth: phone sign-in accepts only the code PhoneAuthProvider issued.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        // Accepts only ids issued in this process with their code; entries stay.
        String[] issued = credential.verificationId == null ? null : PhoneAuthProvider.ISSUED.get(credential.verificationId);
        if (issued == null || !issued[1].equals(credential.getSmsCode())) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The verification code is invalid."));
        }
        return Tasks.forResult(new AuthResult(new FirebaseUser(issued[0])));
    }
}
