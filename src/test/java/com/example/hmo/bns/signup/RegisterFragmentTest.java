/*
 * Tests the registration dialog on its own, shown over the e-mail verification screen for a fresh
 * address. It must refuse an empty name. With a name and the female option, it must create the
 * account on the backend, store the signed-in user and open FollowActivity. The backend record is
 * then read back to check the address and the "woman" flag.
 */
package com.example.hmo.bns.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.example.hmo.bns.R;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.bnsingup.FollowActivity;
import com.example.hmo.bns.bnsingup.RegisterFragment;
import com.example.hmo.bns.bnsingup.SignUpEmailVerificationActivity;
import com.example.hmo.bns.models.User;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterFragmentTest {

    @Before
    public void setUp() {
        backend.BackendServer.start(8765);
    }

    @Test
    public void createsTheAccountSignsInAndOpensTopicsToFollow() {
        String email = "register" + System.nanoTime() + "@example.com";
        SignUpEmailVerificationActivity a = EmailVerificationTest.open(email);
        RegisterFragment r = new RegisterFragment();
        // The dialog gets its user through this public field, set before show with only the e-mail
        // filled, as the verification screen would.
        r.user = new User();
        r.user.setEmail(email);
        r.show(a.getFragmentManager(), "");
        a.getFragmentManager().executePendingTransactions();
        Dialog d = r.getDialog();
        TextInputLayout name = d.findViewById(R.id.textInputLayoutUserName);

        // Continue with an empty name must set the required error on the name field and go no
        // further.
        d.findViewById(R.id.buttonContinue).performClick();
        assertEquals(a.getString(R.string.error_required), name.getError().toString());

        name.getEditText().setText("Rita Register");
        d.findViewById(R.id.radio_female).performClick();
        d.findViewById(R.id.buttonContinue).performClick();
        Intent[] next = new Intent[1];
        Wait.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null && next[0].getComponent() != null);
        assertEquals(FollowActivity.class.getName(), next[0].getComponent().getClassName());

        User me = User.getUser(a, true);
        assertEquals(email, me.getEmail());
        assertEquals("Rita Register", me.getName());
        assertFalse(me.getId().isEmpty());
        // Looks up the backend record by the id stored locally, which ties the local user to the
        // created account.
        JsonObject onServer = backend.BackendServer.user(me.getId());
        assertEquals(email, backend.BackendServer.s(onServer, "email"));
        assertTrue(backend.BackendServer.s(onServer, "woman").equals("1"));
    }
}
