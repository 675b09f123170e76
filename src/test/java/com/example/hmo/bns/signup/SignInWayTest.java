/*
 * Checks both routes out of the sign-in pop-up that startLogin opens on the login activity. The
 * phone button opens SignUpPhoneFragment with its number field. The e-mail button first refuses a
 * malformed address with a field error, then starts SignUpEmailVerificationActivity with the
 * address in the extra that screen reads.
 */
package com.example.hmo.bns.signup;

import static com.example.hmo.bns.signup.PhoneSignUpTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.example.hmo.bns.LoginAppCompatActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.bnsingup.SignUpEmailVerificationActivity;
import com.example.hmo.bns.bnsingup.SignUpPhoneFragment;
import com.example.hmo.bns.pops.formsignin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInWayTest {

    @Test
    public void signInPopOpensThePhoneAndTheEmailPaths() {
        LoginAppCompatActivity a = Robolectric.buildActivity(LoginAppCompatActivity.class).setup().get();
        a.startLogin();
        shown(a, formsignin.class).getDialog().findViewById(R.id.sign_in_phone).performClick();
        SignUpPhoneFragment phone = shown(a, SignUpPhoneFragment.class);
        assertNotNull(phone.getDialog().findViewById(R.id.textInputLayoutPhone));
        // Dismissed before the second startLogin, because shown returns the last matching fragment
        // it finds.
        phone.dismiss();

        a.startLogin();
        formsignin pop = shown(a, formsignin.class);
        EditText email = pop.getDialog().findViewById(R.id.email);
        email.setText("not an address");
        pop.getDialog().findViewById(R.id.sign_in_email).performClick();
        assertNotNull(email.getError());
        email.setText("way.in@example.com");
        pop.getDialog().findViewById(R.id.sign_in_email).performClick();
        // Read right after the click with no wait, so the activity must be started synchronously
        // by the click.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SignUpEmailVerificationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("way.in@example.com", next.getStringExtra("com.example.hmo.bns.KEY_AUTH_EMAIL"));
    }
}
