/*
 * Drives one support ticket from start to finish against BackendServer on port 8765. A user is
 * created and signed in through MessagesTest helpers, the ticket is added with addticket, and a
 * blank User answers it with notif set to 1. MessagesACtivity must then list it as pending and
 * unread. The more icon must show an alertPopTicket, and tapping the row must start
 * DetailsTicketActivity and clear the stored notif flag. That same started intent builds the
 * details screen, where sending a reply grows the list from one to two and stores the reply under
 * the signed-in user's id.
 */
package com.example.hmo.bns.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.DetailsTicketActivity;
import com.example.hmo.bns.MessagesACtivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.Ticket;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.pops.alertPopTicket;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/** The support inbox (in MessagesACtivity) and a ticket's details with its replies. */
@RunWith(RobolectricTestRunner.class)
public class TicketsTest {

    @Test
    public void ticketIsListedMarkedReadOpenedAndAnswered() throws Exception {
        BackendServer.start(8765);
        Context ctx = RuntimeEnvironment.getApplication();
        DBS.getInstance(ctx);
        User me = MessagesTest.account(ctx, "Rachid Ticket");
        MessagesTest.signIn(ctx, me);
        // The response wraps the created record under ticket, and its id is the key shared by the
        // list row, the intent extra and BackendServer.find.
        JSONObject t = DAOG2.post(ctx, "addticket", MessagesTest.as(me, "type", 1, "text", "Mes notifications ne marchent plus")).getJSONObject("ticket");
        int id = t.getInt("id");
        // Posting as a new User with add 1 records a reply from another party and sets notif to 1,
        // which gives the row its unread colour and the details screen its single reply.
        DAOG2.post(ctx, "ticket", MessagesTest.as(new User(), "id", id, "add", 1, "text", "Nous regardons cela", "notif", 1));

        MessagesACtivity a = Robolectric.buildActivity(MessagesACtivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.tickets_list);
        Wait.until(() -> list.getAdapter().getItemCount() == 1);
        View r = MessagesTest.row(list, 0);
        assertEquals(ctx.getString(R.string.pending), ((TextView) r.findViewById(R.id.txt_state)).getText().toString());
        assertEquals(ctx.getColor(R.color.unread_ticket), ((ColorDrawable) r.getBackground()).getColor());

        r.findViewById(R.id.ic_more).performClick();
        ShadowLooper.idleMainLooper();
        // The popup is found under the empty tag on the framework FragmentManager, so it must be
        // shown with tag "" there for this lookup to succeed.
        assertTrue(a.getFragmentManager().findFragmentByTag("") instanceof alertPopTicket);

        r.performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailsTicketActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id, ((Ticket) open.getSerializableExtra("ticket")).getId());
        JsonObject stored = BackendServer.find("tickets", id);
        // An immediate assertEquals here would require the server update to finish before
        // performClick returns, so the flag is checked through Wait.until.
        Wait.until(() -> "0".equals(BackendServer.s(stored, "notif")));

        DetailsTicketActivity d = Robolectric.buildActivity(DetailsTicketActivity.class, open).setup().get();
        RecyclerView replies = d.findViewById(R.id.replies_list);
        Wait.until(() -> replies.getAdapter().getItemCount() == 1);
        assertEquals("Mes notifications ne marchent plus", ((TextView) d.findViewById(R.id.message)).getText().toString());
        assertEquals("Nous regardons cela", ((TextView) MessagesTest.row(replies, 0).findViewById(R.id.message)).getText().toString());

        ((EditText) d.findViewById(R.id.messagetext)).setText("Merci !");
        d.findViewById(R.id.btnsend).performClick();
        // The count is asserted right after the click, so the adapter must gain the sent reply
        // locally; only the stored replies array is awaited, and its second entry is the new one.
        assertEquals(2, replies.getAdapter().getItemCount());
        Wait.until(() -> stored.getAsJsonArray("replies").size() == 2);
        assertEquals(me.getId(), BackendServer.s(stored.getAsJsonArray("replies").get(1).getAsJsonObject(), "user"));
    }
}
