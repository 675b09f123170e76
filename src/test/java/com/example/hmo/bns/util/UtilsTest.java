/*
 * Checks two helpers. The first is how Utils' URL functions treat input without a scheme. The
 * second is PermissionsUtil's Fragment overload: with the location rationale enabled in
 * Robolectric, pressing OK in its dialog must lead to a request whose answer reaches the fragment
 * under the given code.
 */
package com.example.hmo.bns.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /** A plain domain and scheme-less strings go through the URL helpers. */
    @Test
    public void urlHelpersTakeDomainsWithoutScheme() {
        assertTrue(Utils.extractUrl("example.com"));
        // A bare ".com" has no name before the dot and must be refused.
        assertFalse(Utils.extractUrl(".com"));
        assertEquals("example.com", Utils.getDomain("example.com"));
        assertEquals(Scheme.NON, Utils.getScheme("example.com"));
        assertEquals("example.com", Utils.replaceHttp("example.com"));
        assertEquals("https://example.com/http-guide", Utils.replaceHttp("http://example.com/http-guide"));
    }

    /**
     * Keeps the request code of the answer it receives. -1 means no answer has arrived yet.
     */
    public static class Asking extends Fragment {
        int answered = -1;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            answered = requestCode;
        }
    }

    /** The Fragment overload with the rationale shown: OK asks for the fragment, which gets the answer. */
    @Test
    public void rationaleOkAnswersTheFragment() {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Asking f = new Asking();
        // commitNow attaches the fragment before requestPermission uses it.
        a.getSupportFragmentManager().beginTransaction().add(f, "asking").commitNow();
        // Makes the rationale check true for fine location, so the helper must show a dialog
        // before asking.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        PermissionsUtil.requestPermission(f, a.getSupportFragmentManager(), 7, Manifest.permission.ACCESS_FINE_LOCATION, true);
        // Runs pending main-thread work so the dialog is shown before it is looked up.
        ShadowLooper.idleMainLooper();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // Robolectric only records the request. The grant is passed back by hand through the
        // activity, and code 7 arriving in the fragment shows the fragment made the request.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(7, f.answered);
    }
}
