/*
 * Shows support tickets, one row each, with the message, its age, a type icon, a read or unread
 * background and a colored state label. Opening a row records it through DAOG2, marks it clicked,
 * refreshes the list and starts DetailsTicketActivity with the ticket. The more button and a long
 * press both open an alertPopTicket, which receives the ticket, the shared list and this adapter.
 */
package com.example.hmo.bns.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.DetailsTicketActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.models.Ticket;
import com.example.hmo.bns.pops.alertPopTicket;
import com.example.hmo.bns.tools.TimeUtils;

import java.util.ArrayList;

public class TickeetsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Ticket> mDataset;
    private Context context;
    private Dialog dialog;

    public TickeetsAdapter(ArrayList<Ticket> myDataset, Context context) {
        mDataset = myDataset;
        this.context = context;
    }

    /**
     * Single holder type: every ticket row is inflated from row_ticket.
     */
    public static class myViewHolder extends RecyclerView.ViewHolder {
        TextView timeAgoText;
        TextView stateText;
        TextView messageText;
        ImageButton moreButton;
        View cview;
        ImageButton typeButton;

        public myViewHolder(View itemView) {
            super(itemView);
            cview = itemView.findViewById(R.id.cview);
            messageText = (TextView) itemView.findViewById(R.id.message);
            timeAgoText = (TextView) itemView.findViewById(R.id.timeago);
            moreButton = itemView.findViewById(R.id.ic_more);
            typeButton = itemView.findViewById(R.id.btn_type);
            stateText = (TextView) itemView.findViewById(R.id.txt_state);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;
        v = inflater.inflate(R.layout.row_ticket, parent, false);
        return new myViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderticket, int position) {
        final Ticket currentTicket = mDataset.get(position);
        if (holderticket != null) {
            myViewHolder holder = (myViewHolder) holderticket;

            // Each field is set in its own try, so a failure leaves only that view untouched,
            // possibly still holding text from a recycled row, while the rest still bind.
            try {
                holder.messageText.setText(currentTicket.getTextticket());
            } catch (Exception e) {
            }

            try {
                // getTemps holds a numeric string that is parsed as a long and formatted by
                // TimeUtils.ago. A non-numeric value skips the update.
                holder.timeAgoText.setText(TimeUtils.ago(Long.parseLong(currentTicket.getTemps()), context, false));
            } catch (Exception e) {
            }

            // Type 1 shows the message icon; every other type, including 0, shows the alert icon.
            if (currentTicket.getType() == 1) {
                holder.typeButton.setImageResource(R.drawable.ic_message);
            } else {
                holder.typeButton.setImageResource(R.drawable.ic_alert);
            }

            // Clicked tickets get the plain background and unclicked ones the unread highlight.
            // updatenotification sets this flag when the row is opened.
            if (currentTicket.isClicked()) {
                holder.cview.setBackgroundColor(context.getResources().getColor(R.color.color_bg_white_clear));
            } else {
                holder.cview.setBackgroundColor(context.getResources().getColor(R.color.unread_ticket));
            }

            // State 2 shows as closed and 1 as updated. Any other value, such as 0, shows as
            // pending.
            if (currentTicket.getState() == 2) {
                holder.stateText.setBackgroundResource(R.color.colosed_color);
                holder.stateText.setText(context.getResources().getString(R.string.closed));
            } else if (currentTicket.getState() == 1) {
                holder.stateText.setBackgroundResource(R.color.updated_color);
                holder.stateText.setText(context.getResources().getString(R.string.updated));
            } else {
                holder.stateText.setBackgroundResource(R.color.pending_color);
                holder.stateText.setText(context.getResources().getString(R.string.pending));
            }

            // Marks the ticket as clicked before opening the details, so the list has already
            // redrawn the row without its highlight. The context must be an Activity for the
            // transition cast.
            holder.cview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updatenotification(currentTicket, 0, 0);
                    Intent intent = new Intent(context, DetailsTicketActivity.class);
                    intent.putExtra("ticket", currentTicket);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);
                }
            });

            // The more button and a long press build the same popup and pass it the ticket, the
            // shared list and this adapter. The popup is not shown while the activity is
            // finishing.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertPopTicket ticketPop = new alertPopTicket();
                    ticketPop.ticket = currentTicket;
                    ticketPop.ticketDataset = mDataset;
                    ticketPop.ticketAdapter = getAdapter();

                    if (!((Activity) context).isFinishing()) {
                        ticketPop.show(
                                ((Activity) context).getFragmentManager(),
                                "");
                    }
                }
            });

            holder.cview.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    alertPopTicket ticketPop = new alertPopTicket();
                    ticketPop.ticket = currentTicket;
                    ticketPop.ticketDataset = mDataset;
                    ticketPop.ticketAdapter = getAdapter();

                    if (!((Activity) context).isFinishing()) {
                        ticketPop.show(
                                ((Activity) context).getFragmentManager(),
                                "");
                    }
                    // Returning true consumes the long press, so the ordinary click listener does
                    // not also open the details screen.
                    return true;
                }
            });
        }
    }

    /**
     * The DAOG2 call and the local change are tried separately. A failed DAOG2 call therefore
     * still marks the ticket clicked and refreshes the whole list.
     */
    private void updatenotification(Ticket ticket, int add, int new_notif) {
        try {
            DAOG2.updateTicket(ticket, add, new_notif);
        } catch (Exception e) {
        }
        try {
            ticket.setClicked(true);
            getAdapter().notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Gives the anonymous listeners the adapter, since this inside them would name the listener.
     */
    private TickeetsAdapter getAdapter() {
        return this;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

}
