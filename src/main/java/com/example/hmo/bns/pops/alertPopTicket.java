/*
 * Shows a ticket's text with two actions. Each changes the ticket's read state locally, sends it
 * through DAOG2.updateTicket, refreshes ticketAdapter and dismisses the dialog. The caller sets
 * ticket and ticketAdapter before showing.
 */
package com.example.hmo.bns.pops;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.example.hmo.bns.DetailsTicketActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.adapters.TickeetsAdapter;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.models.Ticket;

import java.util.ArrayList;

/**
 * A ticket's options: open it (marked read), or mark it read / unread again.
 */
public class alertPopTicket extends DialogFragment {

    public Ticket ticket;
    public ArrayList<Ticket> ticketDataset;
    public TickeetsAdapter ticketAdapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_ticket_actions);
        ((TextView) dialog.findViewById(R.id.message)).setText(ticket.getTextticket());
        TextView read = dialog.findViewById(R.id.btnread);
        // The label follows the current state, so a ticket already read offers "mark unread".
        read.setText(ticket.isClicked() ? R.string.mark_unread : R.string.mark_read);
        read.setOnClickListener(v -> {
            // Flips clicked, then sends the new state: read sends 0 as the third argument and
            // unread sends 1. For example, an unread ticket becomes read and 0 is sent. The second
            // argument is 0 in both actions.
            ticket.setClicked(!ticket.isClicked());
            DAOG2.updateTicket(ticket, 0, ticket.isClicked() ? 0 : 1);
            ticketAdapter.notifyDataSetChanged();
            dismiss();
        });
        dialog.findViewById(R.id.btnopen).setOnClickListener(v -> {
            // Opening marks the ticket read, sending the same 0 as "mark read", before
            // DetailsTicketActivity receives the ticket as an extra. putExtra needs Ticket to be
            // Serializable or Parcelable.
            ticket.setClicked(true);
            DAOG2.updateTicket(ticket, 0, 0);
            ticketAdapter.notifyDataSetChanged();
            Intent intent = new Intent(getActivity(), DetailsTicketActivity.class);
            intent.putExtra("ticket", ticket);
            startActivity(intent);
            dismiss();
        });
        return dialog;
    }
}
