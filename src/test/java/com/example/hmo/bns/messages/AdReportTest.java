/*
 * Opens the ad report dialog over a SettingsActivity and picks the row second from the end, which
 * the test uses as the "other" choice. It then types a reason, sends it and waits until the
 * server's adreports collection holds a record with that exact text.
 */
package com.example.hmo.bns.messages;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.SettingsActivity;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.pops.alertAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/** "Report this ad" (alertAds, as the feed's ad row opens it): "other" with a written reason (a fixed one: AdsTest). */
@RunWith(RobolectricTestRunner.class)
public class AdReportTest {

    private static boolean reported(String reason) {
        return BackendServer.all("adreports").stream().anyMatch(r -> reason.equals(BackendServer.s(r, "reason")));
    }

    private static Dialog showReasons(Activity a) {
        // The looper is idled after showing with an empty tag, so the dialog exists before
        // getLatestDialog reads it.
        new alertAds().show(a.getFragmentManager(), "");
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void otherReasonIsReported() {
        BackendServer.start(8765);
        Activity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RecyclerView list = showReasons(a).findViewById(R.id.list);
        // This click opens a second dialog for the written reason; the looper is idled again
        // before it is taken as the latest dialog.
        MessagesTest.row(list, list.getAdapter().getItemCount() - 2).performClick();
        ShadowLooper.idleMainLooper();
        Dialog other = ShadowDialog.getLatestDialog();
        ((EditText) other.findViewById(R.id.reasonText)).setText("Arnaque au crédit");
        other.findViewById(R.id.btnSendReason).performClick();
        Wait.until(() -> reported("Arnaque au crédit"));
    }
}
