/*
 * Tests of writing a comment from the reading screen through pop_addComment. They cover publishing
 * with a photo, the photo permissions, the bad-word and suspended-account flows, and signing in
 * before publishing. Each test starts signed out and signs in only when it needs to. write opens
 * the dialog and fills its text, verdict reads the title of the pop shown after sending, and
 * stored finds the backend record by its text.
 */
package com.example.hmo.bns.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.EditText;

import com.example.hmo.bns.R;
import com.example.hmo.bns.ReadNewsActivity;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.bnsingup.SignUpEmailVerificationActivity;
import com.example.hmo.bns.bnsingup.SignUpPhoneFragment;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.pops.formsignin;
import com.example.hmo.bns.pops.pop_account_suspended;
import com.example.hmo.bns.pops.pop_addComment;
import com.example.hmo.bns.pops.pop_msg_after_comment;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WriteCommentTest {

    @Before
    public void setUp() {
        backend.BackendServer.start(8765);
        User.logout(Reading.ctx());
    }

    static Dialog write(Activity a, String text) {
        // The main looper is drained first, so work queued by the screen that was just opened
        // finishes before the comment field is tapped.
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.commenttext).performClick();
        Dialog d = Reading.shown(a, pop_addComment.class).getDialog();
        ((EditText) d.findViewById(R.id.commenttext)).setText(text);
        return d;
    }

    /** The verdict pop, after its 3 s wait: its title. */
    static String verdict(Activity a) {
        pop_msg_after_comment m = Reading.shown(a, pop_msg_after_comment.class);
        // Advancing the looper by 4 seconds covers the pop's 3-second wait. The title is then
        // waited for, because it stays empty until the verdict is set.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        Wait.until(() -> !Reading.text(m.getDialog().getWindow().getDecorView(), R.id.headermsg).isEmpty());
        return Reading.text(m.getDialog().getWindow().getDecorView(), R.id.headermsg);
    }

    static JsonObject stored(String text) {
        // Returns the first comment whose text matches exactly, or null; each test uses its own
        // text so that the match is its own.
        for (JsonObject c : backend.BackendServer.all("comments")) if (backend.BackendServer.s(c, "text").equals(text)) return c;
        return null;
    }

    /** A comment with a gallery photo is published and shows first in the list. */
    @Test
    public void publishWithGalleryPhoto() throws Exception {
        Reading.signIn("Writer");
        ReadNewsActivity a = Reading.open(ReadNewsActivity.class, 14).get();
        Dialog d = write(a, "Très bon article");

        // A real 40×30 JPEG is written to the cache directory, so the Uri handed back by the
        // picker points at a readable image.
        File f = new File(a.getCacheDir(), "pic.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The permission is granted before the tap, so the picker starts directly; its pending
        // request is then answered with RESULT_OK and the file Uri.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        d.findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        d.findViewById(R.id.send).performClick();

        assertEquals(a.getString(R.string.success), verdict(a));
        // An "image" value containing "upload/" shows that the photo itself reached the server,
        // not only the text.
        assertTrue(backend.BackendServer.s(stored("Très bon article"), "image").contains("upload/"));
        assertEquals("Très bon article", Reading.text(Reading.row(a, R.id.commentsList, 0), R.id.commenttext));
    }

    /** On API 32 the gallery opens with the storage permissions; granting the camera's media permission opens no gallery. */
    @Test
    public void photoPermissionsOnApi32AndNewer() throws Exception {
        Reading.signIn("Snap");
        ReadNewsActivity a = Reading.open(ReadNewsActivity.class, 14).get();
        Dialog d = write(a, "photo");
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // SDK_INT is forced to 32 only around the gallery tap and set back to 35 in finally, so
        // the camera tap and the other tests see the usual value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            d.findViewById(R.id.gallery).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        // With the camera and storage permissions granted at API 32, the gallery goes straight to
        // a chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivityForResult().intent.getAction());

        d.findViewById(R.id.camera).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // a permission the manifest does not declare is refused at once, without asking
        assertTrue(Arrays.asList(a.getPackageManager().getPackageInfo(a.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions).containsAll(Arrays.asList(asked.requestedPermissions)));
        // Taking the permission dialog off the queue leaves the final null check to see only what
        // the grant itself starts.
        shadowOf(a).getNextStartedActivityForResult(); // the permission dialog
        shadowOf(a.getApplication()).grantPermissions(asked.requestedPermissions);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    /** A bad word is flagged; "continue" sends it anyway, for review; a suspended account is told so. */
    @Test
    public void badWordThenSuspended() throws Exception {
        Reading.signIn("Rude");
        ReadNewsActivity a = Reading.open(ReadNewsActivity.class, 15).get();
        // This text draws the warning verdict; continuing sends it anyway, and the server stores
        // it with review set to 1, shown as underreview.
        write(a, "quel idiot").findViewById(R.id.send).performClick();
        pop_msg_after_comment warn = Reading.shown(a, pop_msg_after_comment.class);
        assertEquals(a.getString(R.string.warning), verdict(a));
        warn.getDialog().findViewById(R.id.btncontinuetxt).performClick();
        assertEquals(a.getString(R.string.underreview), verdict(a));
        assertEquals(1, backend.BackendServer.i(stored("quel idiot"), "review"));
        Reading.shown(a, pop_msg_after_comment.class).getDialog().findViewById(R.id.btncontinuetxt).performClick();

        // The test expects the backend to treat account id "22" as suspended, so
        // pop_account_suspended follows the usual verdict pop.
        User suspended = new User();
        suspended.setId("22");
        suspended.setEmail("nadia@example.com");
        User.updateUserAccount(suspended, a);
        write(a, "encore moi").findViewById(R.id.send).performClick();
        Reading.shown(a, pop_msg_after_comment.class);
        // The looper is moved past the verdict pop's wait before pop_account_suspended is looked
        // for.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        Reading.shown(a, pop_account_suspended.class);
    }

    /** Signing in from here (phone or e-mail); postLogin then publishes the pending comment. */
    @Test
    public void signInThenPublish() throws Exception {
        ReadNewsActivity a = Reading.open(ReadNewsActivity.class, 16).get();
        // While signed out, send opens formsignin instead of publishing, and the text stays
        // pending until a login.
        write(a, "Après connexion").findViewById(R.id.send).performClick();
        Dialog login = Reading.shown(a, formsignin.class).getDialog();

        ((EditText) login.findViewById(R.id.email)).setText("reader@example.com");
        login.findViewById(R.id.sign_in_email).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SignUpEmailVerificationActivity.class.getName(), next.getComponent().getClassName());
        // The e-mail is passed on under the KEY_AUTH_EMAIL extra name.
        assertEquals("reader@example.com", next.getStringExtra("com.example.hmo.bns.KEY_AUTH_EMAIL"));

        // startLogin opens the sign-in form again after the e-mail route has started the other
        // screen.
        a.startLogin();
        Reading.shown(a, formsignin.class).getDialog().findViewById(R.id.sign_in_phone).performClick();
        Reading.shown(a, SignUpPhoneFragment.class);
        User u = Reading.user("Phone");
        // postLogin is called directly with a fresh account in place of finishing the phone flow.
        // It must publish the pending text with that account's id as its "user".
        a.postLogin(u);
        assertEquals(a.getString(R.string.success), verdict(a));
        assertEquals(u.getId(), backend.BackendServer.s(stored("Après connexion"), "user"));
    }
}
