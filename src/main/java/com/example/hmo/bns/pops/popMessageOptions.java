/*
 * Shows a transparent, bottom-anchored list with a delete-conversation option and a block option.
 * Both are given to OptionBlockUserMessageAdapter with this dialog and the user behind the
 * conversation's message. The caller sets notification before showing.
 */
package com.example.hmo.bns.pops;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.adapters.NotifMessageAdapter;
import com.example.hmo.bns.adapters.OptionBlockUserMessageAdapter;
import com.example.hmo.bns.models.NotifMessage;
import com.example.hmo.bns.models.Optionchat;

import java.util.ArrayList;

/**
 * Options of a conversation (the user of notification's message): 1 deletes the conversation,
 * 2 blocks or unblocks the user; OptionBlockUserMessageAdapter runs them and dismisses this.
 */
public class popMessageOptions extends DialogFragment {

    public NotifMessage notification;
    public ArrayList<NotifMessage> notificationDataset;
    public NotifMessageAdapter adaper;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_block_user_message);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The transparent background, wrapped height and bottom gravity let the list sit along the
        // bottom edge in its own shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        ArrayList<Optionchat> options = new ArrayList<>();
        // The adapter tells the options apart by ids 1 and 2. Both pass the same trailing 0.
        options.add(new Optionchat(1, R.drawable.ic_delete_conversation, getString(R.string.delete_conversation), getString(R.string.delete_conversation_desc), 0));
        options.add(new Optionchat(2, R.drawable.btn_action_bann_user, getString(R.string.blockthisuser), getString(R.string.clicktoblockuser), 0));
        RecyclerView list = dialog.findViewById(R.id.optionslist);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // notification must be set and must carry a message with a user, because this chain is
        // read without checks while the dialog is built.
        list.setAdapter(new OptionBlockUserMessageAdapter(options, getActivity(), this, notification.getMessaging().getUser()));
        return dialog;
    }
}
