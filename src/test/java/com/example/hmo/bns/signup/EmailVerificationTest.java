/*
 * Drives the e-mail code verification screen under Robolectric against a local backend, reading
 * the codes the backend stored for an address so the test can act as the user who received them. A
 * screen is opened with the address as an intent extra, the newest stored code is awaited, and the
 * digits are typed into six boxes through helpers shared with PhoneSignUpTest. The tests check
 * four paths: a fresh address reaches registration after a wrong code, a resend and a paste; a
 * known address signs in to the dashboard; a failing account lookup shows the generic error; and a
 * destroyed screen ignores the clipboard.
 */
package com.example.hmo.bns.signup;

import static com.example.hmo.bns.signup.PhoneSignUpTest.errorShown;
import static com.example.hmo.bns.signup.PhoneSignUpTest.failing;
import static com.example.hmo.bns.signup.PhoneSignUpTest.shown;
import static com.example.hmo.bns.signup.PhoneSignUpTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import com.example.hmo.bns.DashboardActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.bnsingup.RegisterFragment;
import com.example.hmo.bns.bnsingup.SignUpEmailVerificationActivity;
import com.example.hmo.bns.models.User;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmailVerificationTest {

    @Before
    public void setUp() {
        // Started before each test because every test here reads the backend's "codes" records or
        // depends on its account data.
        backend.BackendServer.start(8765);
    }

    /**
     * setup() runs the activity through create, start and resume, with the address under the extra
     * key the screen reads. The tests expect a code to appear for the address after this call with
     * no further action.
     */
    static SignUpEmailVerificationActivity open(String email) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SignUpEmailVerificationActivity.class)
                .putExtra("com.example.hmo.bns.KEY_AUTH_EMAIL", email);
        return Robolectric.buildActivity(SignUpEmailVerificationActivity.class, i).setup().get();
    }

    /** The codes the server "e-mailed" to this address, oldest first. */
    static List<String> codes(String email) {
        List<String> l = new ArrayList<>();
        // Scans every stored "codes" record and keeps those whose "email" field equals the address
        // exactly. An address with no codes gives an empty list.
        for (JsonObject o : backend.BackendServer.all("codes"))
            if (backend.BackendServer.s(o, "email").equals(email)) l.add(backend.BackendServer.s(o, "code"));
        return l;
    }

    /**
     * Waits until more than `before` codes exist for the address, then returns the last one, which
     * is the newest. Passing the count seen before an action stops an older code from being taken
     * for the one that action caused. For example, before=1 after a resend waits for the second
     * code and returns it.
     */
    static String newCode(String email, int before) {
        Wait.until(() -> codes(email).size() > before);
        List<String> l = codes(email);
        return l.get(l.size() - 1);
    }

    @Test
    public void newAddressWrongCodeResendPasteOpensRegister() {
        // The nanoTime suffix makes the address new to the backend, so after verification the
        // screen takes the registration path instead of logging in.
        String email = "verify" + System.nanoTime() + "@example.com";
        SignUpEmailVerificationActivity a = open(email);
        String first = newCode(email, 0);
        assertEquals(a.getString(R.string.pl_email_verification_otp_message, email),
                ((TextView) a.findViewById(R.id.textViewVerificationMsg)).getText().toString());

        // Changes only the first digit: a 9 becomes 0 and any other digit becomes 9. The result
        // keeps six digits but can never match, so "123456" becomes "923456".
        type(a.getWindow().getDecorView(), (first.charAt(0) == '9' ? "0" : "9") + first.substring(1));
        Wait.until(() -> a.getString(R.string.error_email_code_verification).equals(errorShown()));
        // The error dialog must offer a retry button. It is then dismissed so it no longer covers
        // the screen for the resend.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.buttonRetry));
        ShadowDialog.getLatestDialog().dismiss();

        a.findViewById(R.id.textViewResendSMS).performClick();
        // The resend must issue a second code, so the wait passes before=1.
        String second = newCode(email, 1);
        ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("code", second));
        RegisterFragment r = shown(a, RegisterFragment.class);
        assertEquals(email, r.user.getEmail());
    }

    @Test
    public void knownAddressLogsInToDashboard() {
        // An address the backend already knows, with server id "3" as the last assertion checks.
        String email = "sara@example.com";
        // Counted before opening because this address can already hold codes from other tests.
        int before = codes(email).size();
        SignUpEmailVerificationActivity a = open(email);
        type(a.getWindow().getDecorView(), newCode(email, before));
        Intent[] next = new Intent[1];
        // Polls the shadow's queue of started activities, skipping intents with no component. The
        // intent is kept in a one-slot array because a lambda cannot assign a local variable.
        Wait.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null && next[0].getComponent() != null);
        assertEquals(DashboardActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("3", User.getUser(a, false).getId());
    }

    @Test
    public void failedLookupShowsAnErrorNotTheRegistration() throws Exception {
        String email = "sara@example.com";
        int before = codes(email).size();
        SignUpEmailVerificationActivity a = open(email);
        String code = newCode(email, before);
        // Only the login lookup fails, after the code has been sent. The restore runs in finally,
        // so the endpoint works again even if the wait times out.
        Runnable restore = failing("login");
        try {
            type(a.getWindow().getDecorView(), code);
            Wait.until(() -> a.getString(R.string.error_unknown).equals(errorShown()));
        } finally {
            restore.run();
        }
    }

    @Test
    public void closedScreenLeavesACopiedCodeAlone() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SignUpEmailVerificationActivity.class)
                .putExtra("com.example.hmo.bns.KEY_AUTH_EMAIL", "closed" + System.nanoTime() + "@example.com");
        // The controller is kept so the activity can be paused, stopped and destroyed before the
        // clipboard changes.
        ActivityController<SignUpEmailVerificationActivity> c = Robolectric.buildActivity(SignUpEmailVerificationActivity.class, i).setup();
        SignUpEmailVerificationActivity a = c.get();
        c.pause().stop().destroy();
        ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("code", "123456"));
        assertEquals("", ((TextInputLayout) a.findViewById(R.id.textInputLayout1)).getEditText().getText().toString());
    }
}
