/*
 * Shows a fixed suspension notice in a full-width, wrapped-height dialog whose transparent window
 * background leaves the layout's own shape visible. Its single button only dismisses it and
 * changes no state.
 */
package com.example.hmo.bns.pops;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.example.hmo.bns.R;

/** Tells the user their account is suspended: they cannot comment for now. */
public class pop_account_suspended extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_account_suspended);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.findViewById(R.id.btncontinuetxt).setOnClickListener(v -> dismiss());
        return dialog;
    }
}
