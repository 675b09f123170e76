/*
 * Checks screens reached from notifications without starting a backend: NotificationActivity's ban
 * dialog, the NotifBnFrequency picker and its entry from SettingsActivity. The ban test builds the
 * activity with notification, duration and message extras, advances the main looper by 3.1 seconds
 * and reads the latest dialog. pick builds the frequency screen for a given intent, lays out its
 * list by hand and clicks one row. The frequency test then checks the stored breaking_state and
 * which activity is started next.
 */
package com.example.hmo.bns.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.NotifBnFrequency;
import com.example.hmo.bns.NotificationActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.SettingsActivity;
import com.example.hmo.bns.SplashActivity;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.tools.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


/** The screens notifications open: the ban notice, the breaking-news frequency and settings. */
@RunWith(RobolectricTestRunner.class)
public class NotificationScreensTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void banNoticeShowsMessageAndWaitingTime() {
        Intent i = new Intent(ctx, NotificationActivity.class);
        i.putExtra("notification", "ok");
        // The assertion below expects "2:30" to appear as "2d 30min", so the part before the colon
        // is shown as days and the part after it as minutes.
        i.putExtra("duration", "2:30");
        i.putExtra("message", "Insults in comments");
        Robolectric.buildActivity(NotificationActivity.class, i).setup();
        // Idling the looper for 3100 ms runs delayed main-thread work, and the dialog is read only
        // after that.
        ShadowLooper.idleMainLooper(3100, java.util.concurrent.TimeUnit.MILLISECONDS);
        Dialog d = ShadowDialog.getLatestDialog();
        // The waiting-time text can be filled after the dialog appears, so it is polled before any
        // of the dialog's fields are asserted.
        Wait.until(() -> ((TextView) d.findViewById(R.id.timetowait)).getText().length() > 0);
        assertEquals(ctx.getString(R.string.banneduser), ((TextView) d.findViewById(R.id.headermsg)).getText().toString());
        assertEquals("Insults in comments", ((TextView) d.findViewById(R.id.msg)).getText().toString());
        assertTrue(((TextView) d.findViewById(R.id.timetowait)).getText().toString().contains("2d 30min"));
        d.findViewById(R.id.btncontinuetxt).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!d.isShowing());
    }

    /**
     * Robolectric does not lay out this RecyclerView by itself, so measure and layout give it a
     * 1000 by 2000 area; without a layout, findViewHolderForAdapterPosition returns null and the
     * click would fail. Exactly three options must be listed.
     */
    private Activity pick(Intent i, int row) {
        Activity a = Robolectric.buildActivity(NotifBnFrequency.class, i).setup().get();
        RecyclerView list = a.findViewById(R.id.listsetting);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(3, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        return a;
    }

    @Test
    public void frequencyIsStoredAndGoesBackToSettingsOrSplash() {
        // A freshly set-up SettingsActivity must start nothing on its own, so the next started
        // activity after the btnnotif click is the one caused by that click.
        Intent fromSettings = shadowOf(Robolectric.buildActivity(SettingsActivity.class).setup().get())
                .getNextStartedActivity();
        assertTrue(fromSettings == null);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.btnnotif).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(NotifBnFrequency.class.getName(), open.getComponent().getClassName());

        // The two cases below differ both in the row clicked and in the intent the screen was
        // opened with: row 1 from the settings intent stores 1 and returns to SettingsActivity,
        // while row 2 from a plain intent stores 2 and goes to SplashActivity.
        Activity a = pick(open, 1);
        assertEquals(1, Tools.prefs(ctx).getInt("breaking_state", -1));
        assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a = pick(new Intent(ctx, NotifBnFrequency.class), 2);
        assertEquals(2, Tools.prefs(ctx).getInt("breaking_state", -1));
        assertEquals(SplashActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
