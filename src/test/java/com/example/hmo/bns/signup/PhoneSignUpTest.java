/*
 * Tests the phone sign-up dialogs hosted by the login activity, against the local backend, reading
 * the sent code through PhoneAuthProvider.getLastSmsCode(). It also provides static helpers reused
 * by the other sign-up tests: one waits for a framework fragment, one fills six one-digit boxes,
 * one reads the newest dialog's message, and one makes a backend endpoint throw. Each test enters
 * a number through enterNumber, which first checks that a short number is refused and then waits
 * until a verification id exists. The tests cover the country code taken from the SIM network or
 * the saved news country, a wrong code, a resend, a paste, registration, a known number logging
 * in, a failed lookup with retry, and a closed dialog ignoring the clipboard.
 */
package com.example.hmo.bns.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.LoginAppCompatActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.bnsingup.RegisterFragment;
import com.example.hmo.bns.bnsingup.SignUpPhoneFragment;
import com.example.hmo.bns.bnsingup.SignupPhoneVerificationFragment;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.data.PreferencesDataBase;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.tools.Tools;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class PhoneSignUpTest {
    /**
     * Host for every dialog in these tests, rebuilt before each test.
     */
    private LoginAppCompatActivity activity;

    @Before
    public void setUp() {
        backend.BackendServer.start(8765);
        activity = Robolectric.buildActivity(LoginAppCompatActivity.class).setup().get();
        DBS.getInstance(activity); // made by the screens that host the sign-in (Dashboard, news)
    }

    /**
     * Executes pending transactions on every poll, so a fragment committed but not yet added
     * becomes visible. If several fragments match, the last one listed is kept. The one-slot array
     * holds the find because a lambda cannot assign a local variable.
     */
    static <T extends Fragment> T shown(android.app.Activity a, Class<T> type) {
        Object[] f = new Object[1];
        Wait.until(() -> {
            a.getFragmentManager().executePendingTransactions();
            for (Fragment x : a.getFragmentManager().getFragments()) if (type.isInstance(x)) f[0] = x;
            return f[0] != null;
        });
        return type.cast(f[0]);
    }

    /**
     * Character i of the code goes into box i+1, one digit per setText, as a user typing box by
     * box would. The code needs at least six characters or substring throws, and any extra
     * characters are ignored.
     */
    static void type(android.view.View d, String code) {
        int[] boxes = {R.id.textInputLayout1, R.id.textInputLayout2, R.id.textInputLayout3,
                R.id.textInputLayout4, R.id.textInputLayout5, R.id.textInputLayout6};
        for (int i = 0; i < 6; i++) ((TextInputLayout) d.findViewById(boxes[i])).getEditText().setText(code.substring(i, i + 1));
    }

    /**
     * Idles the main looper first so posted dialog work runs. It returns null when there is no
     * dialog or the dialog has no message view, so the callers' equals checks keep polling.
     */
    static String errorShown() {
        ShadowLooper.idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        TextView m = d == null ? null : d.findViewById(R.id.textViewMessage);
        return m == null ? null : m.getText().toString();
    }

    /** Makes the server's endpoint (e.g. the account lookup, "login") fail as a server error would; the result puts it back. */
    @SuppressWarnings("unchecked")
    public static Runnable failing(String endpoint) throws Exception {
        // Reads the backend's private static endpoint map by reflection. put returns the previous
        // handler, and the returned Runnable puts it back.
        java.lang.reflect.Field f = backend.BackendServer.class.getDeclaredField("API");
        f.setAccessible(true);
        Map<String, Function<JsonObject, Object>> api = (Map<String, Function<JsonObject, Object>>) f.get(null);
        Function<JsonObject, Object> handler = api.put(endpoint, b -> {
            throw new IllegalStateException(endpoint + " down");
        });
        return () -> api.put(endpoint, handler);
    }

    /** A server account named "Known" for phone; returns its id. */
    private String knownAccount(String phone) throws Exception {
        // The phone number is stored in the "email" field, which is the field the tests read back
        // as the user's e-mail after a phone sign-in.
        return DAOG2.post(activity, "account", new JSONObject().put("email", phone).put("name", "Known"))
                .getJSONObject("user").getString("id");
    }

    /**
     * Shows the number dialog and first enters "12", which must be refused with the invalid-phone
     * error. It then enters the real number. Continuing must open the verification dialog. A
     * non-empty verificationId means a code was sent for this number, so getLastSmsCode refers to
     * it.
     */
    private SignupPhoneVerificationFragment enterNumber(String number) {
        SignUpPhoneFragment f = new SignUpPhoneFragment();
        f.show(activity.getFragmentManager(), SignUpPhoneFragment.TAG);
        activity.getFragmentManager().executePendingTransactions();
        Dialog d = f.getDialog();
        TextInputLayout phone = d.findViewById(R.id.textInputLayoutPhone);
        phone.getEditText().setText("12");
        d.findViewById(R.id.viewContinue).performClick();
        assertEquals(activity.getString(R.string.error_verification_invalid_phone), phone.getError().toString());
        phone.getEditText().setText(number);
        d.findViewById(R.id.viewContinue).performClick();
        SignupPhoneVerificationFragment v = shown(activity, SignupPhoneVerificationFragment.class);
        Wait.until(() -> !v.verificationId.isEmpty());
        return v;
    }

    private static String localNumber() {
        // Six random digits after "0612", zero-padded, so the number always has ten digits, for
        // example 0612004321. Randomness makes it unlikely to exist already on the backend that
        // the tests share.
        return "0612" + String.format("%06d", (int) (Math.random() * 1000000));
    }

    @Test
    public void simCountryPickerWrongCodeResendPasteThenRegister() {
        // With SIM network country "fr", the dialog must start at +33.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("fr");
        SignUpPhoneFragment f = new SignUpPhoneFragment();
        f.show(activity.getFragmentManager(), SignUpPhoneFragment.TAG);
        activity.getFragmentManager().executePendingTransactions();
        TextView code = f.getDialog().findViewById(R.id.textViewPhoneCode);
        assertEquals("+33", code.getText().toString());

        // The picker: search Morocco, tap it.
        f.getDialog().findViewById(R.id.viewCode).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        com.example.hmo.bns.phones.PhoneCodesDialogFragment picker = (com.example.hmo.bns.phones.PhoneCodesDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("PhoneCodesDialogFragment");
        Wait.until(() -> picker.getDialog() != null && ((RecyclerView) picker.getDialog().findViewById(R.id.rv)).getAdapter().getItemCount() > 0);
        ((TextInputLayout) picker.getDialog().findViewById(R.id.textInputLayout)).getEditText().setText("Morocco");
        ShadowLooper.idleMainLooper();
        RecyclerView rv = picker.getDialog().findViewById(R.id.rv);
        // measure(0, 0) passes unspecified specs, and layout gives the list a frame, so the first
        // filtered row exists as child 0 and can be clicked.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        rv.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("+212", code.getText().toString());
        f.dismiss();

        String number = localNumber();
        SignupPhoneVerificationFragment v = enterNumber(number);
        String sms = PhoneAuthProvider.getLastSmsCode();
        // Changes only the first digit, so the code keeps six digits but is wrong.
        type(v.getDialog().getWindow().getDecorView(), (sms.charAt(0) == '9' ? "0" : "9") + sms.substring(1));
        assertEquals(activity.getString(R.string.error_verification_invalidcode), errorShown());
        ShadowDialog.getLatestDialog().dismiss();

        // A resend replaces the verification id. Waiting for the change makes getLastSmsCode
        // return the resent code.
        String firstId = v.verificationId;
        v.getDialog().findViewById(R.id.textViewResendSMS).performClick();
        Wait.until(() -> !v.verificationId.equals(firstId));
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("sms", PhoneAuthProvider.getLastSmsCode()));

        RegisterFragment r = shown(activity, RegisterFragment.class);
        // The account is keyed by the international form: "+212" plus the number without its
        // leading 0, so 0612004321 becomes +212612004321.
        String phone = "+212" + number.substring(1);
        assertEquals(phone, r.user.getEmail());
        ((TextInputLayout) r.getDialog().findViewById(R.id.textInputLayoutUserName)).getEditText().setText("Phone Tester");
        r.getDialog().findViewById(R.id.buttonContinue).performClick();
        Wait.until(() -> phone.equals(User.getUser(activity, false).getEmail()));
        assertFalse(User.getUser(activity, false).getId().isEmpty());
        // Completing registration stores the chosen dialing code without the plus sign.
        assertEquals("212", PreferencesDataBase.getInstance(activity).getUserPhoneCode());
    }

    @Test
    public void knownNumberLogsIn() throws Exception {
        // Saves dialing code 212 for region MA so the dialog starts at +212 without the picker.
        PreferencesDataBase.getInstance(activity).saveUserPhoneCode("212", "MA");
        String number = localNumber(), phone = "+212" + number.substring(1);
        // Created before the code is typed, so the lookup finds this account and the user logs in
        // without registering.
        String id = knownAccount(phone);
        SignupPhoneVerificationFragment v = enterNumber(number);
        type(v.getDialog().getWindow().getDecorView(), PhoneAuthProvider.getLastSmsCode());
        Wait.until(() -> id.equals(User.getUser(activity, false).getId()));
        assertEquals("Known", User.getUser(activity, false).getName());
        assertEquals(phone, User.getUser(activity, false).getEmail());
    }

    @Test
    public void failedLookupOfAKnownNumberShowsAnErrorWhoseRetryLogsIn() throws Exception {
        PreferencesDataBase.getInstance(activity).saveUserPhoneCode("212", "MA");
        String number = localNumber(), phone = "+212" + number.substring(1);
        String id = knownAccount(phone);
        SignupPhoneVerificationFragment v = enterNumber(number);
        // Set after enterNumber so sending the code still works and only the later lookup fails.
        // It is restored in finally before Retry, so the retry succeeds.
        Runnable restore = failing("login");
        try {
            type(v.getDialog().getWindow().getDecorView(), PhoneAuthProvider.getLastSmsCode());
            Wait.until(() -> activity.getString(R.string.error_unknown).equals(errorShown()));
        } finally {
            restore.run();
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonRetry).performClick();
        Wait.until(() -> id.equals(User.getUser(activity, false).getId()));
    }

    @Test
    public void closedVerificationLeavesACopiedCodeAlone() {
        PreferencesDataBase.getInstance(activity).saveUserPhoneCode("212", "MA");
        SignupPhoneVerificationFragment v = enterNumber(localNumber());
        Dialog d = v.getDialog();
        // Back closes the verification dialog. The looper and pending transactions run so it is
        // fully gone before the clip is set. The old dialog's first box is then checked to still
        // be empty.
        d.findViewById(R.id.viewBack).performClick();
        ShadowLooper.idleMainLooper();
        activity.getFragmentManager().executePendingTransactions();
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("sms", PhoneAuthProvider.getLastSmsCode()));
        assertEquals("", ((TextInputLayout) d.findViewById(R.id.textInputLayout1)).getEditText().getText().toString());
    }

    @Test
    public void withoutSimNetworkTheNewsCountryGivesTheCodeAndTheCodeAloneIsNoNumber() {
        // An empty network country makes the dialog fall back to the saved news country "ma",
        // which gives +212.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("");
        Tools.prefs(activity).edit().putString(Tools.K_COUNTRY, "ma").commit();
        SignUpPhoneFragment f = new SignUpPhoneFragment();
        f.show(activity.getFragmentManager(), SignUpPhoneFragment.TAG);
        activity.getFragmentManager().executePendingTransactions();
        assertEquals("+212", ((TextView) f.getDialog().findViewById(R.id.textViewPhoneCode)).getText().toString());
        TextInputLayout phone = f.getDialog().findViewById(R.id.textInputLayoutPhone);
        // The dialing code typed alone as the number must be refused.
        phone.getEditText().setText("+212");
        f.getDialog().findViewById(R.id.viewContinue).performClick();
        assertEquals(activity.getString(R.string.error_verification_invalid_phone), phone.getError().toString());
    }
}
