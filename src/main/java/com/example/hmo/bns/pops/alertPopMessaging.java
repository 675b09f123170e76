/*
 * Offers copy and delete for one message. The caller sets message, the list it sits in and that
 * list's adapter before showing, and each button dismisses the dialog when its action is done.
 */
package com.example.hmo.bns.pops;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.example.hmo.bns.R;
import com.example.hmo.bns.adapters.MessageingAdapter;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.models.Messaging;

import java.util.ArrayList;

/**
 * Long press on one of my messages: copy its text, or delete it (hidden on my side on the server,
 * removed from the conversation shown).
 */
public class alertPopMessaging extends DialogFragment {

    public Messaging message;
    public ArrayList<Messaging> messagingDataset;
    public MessageingAdapter messagngAdapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_message_actions);
        // Copies only the message text, as plain text labelled "message", and replaces whatever
        // the clipboard held.
        dialog.findViewById(R.id.btncopy).setOnClickListener(v -> {
            ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("message", message.getMessage()));
            dismiss();
        });
        dialog.findViewById(R.id.btndelete).setOnClickListener(v -> {
            // The server call comes first. The message is then removed from the shown list, where
            // remove(Object) matches by equals, and the whole adapter is refreshed. The list
            // changes whatever the server call returns, since its result is not checked here.
            DAOG2.deleteMessage(getActivity(), message.getId());
            messagingDataset.remove(message);
            messagngAdapter.notifyDataSetChanged();
            dismiss();
        });
        return dialog;
    }
}
