/*
 * Static helpers that build Android dialogs. The option pickers are built and shown at once with a
 * Material builder. The progress, confirmation and error dialogs are inflated from app layouts,
 * get a transparent window background and are returned unshown. Callers then show and close those
 * dialogs themselves, and dismissDialogue and showDialogue do that while tolerating null and
 * swallowing any exception. Results reach callers only through the callbacks passed in, and no
 * method keeps state between calls.
 */
package com.example.hmo.bns.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Consumer;

import com.example.hmo.bns.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.concurrent.atomic.AtomicInteger;

public class DialogUtils {

    public static void showOptionDialog(Context context, String title, boolean cancelable, String[] options,
                                        int selected, Consumer<Integer> onSelected) {
        // The click lambdas need an effectively final holder whose value can change, so the chosen
        // index lives in an AtomicInteger seeded with the initial selection. If the user presses
        // OK without tapping an item, onSelected therefore gets the value of selected.
        AtomicInteger selectedOption = new AtomicInteger(selected);
        new MaterialAlertDialogBuilder(context, R.style.BN_App_MaterialComponents_MaterialAlertDialog)
                .setTitle(title)
                .setCancelable(cancelable)
                .setNeutralButton("", (dialog, which) -> {
                })
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // onSelected is called only from OK. Closing the dialog any other way reports
                    // nothing.
                    onSelected.accept(selectedOption.get());
                })
                .setSingleChoiceItems(options, selected, (dialog, which) -> {
                    // Tapping an item only records the index. It neither closes the dialog nor
                    // calls onSelected.
                    selectedOption.set(which);
                }).show();
    }

    public static void showOptionDialog(Context context, String title, boolean cancelable, String[] options,
                                        int selected, Runnable onCancel, Consumer<Integer> onSelected) {
        // The index is held in an AtomicInteger for the same reason as in the overload above, and
        // OK reports it the same way.
        AtomicInteger selectedOption = new AtomicInteger(selected);
        new MaterialAlertDialogBuilder(context, R.style.BN_App_MaterialComponents_MaterialAlertDialog)
                .setTitle(title)
                .setCancelable(cancelable)
                .setNeutralButton(R.string.label_cancel, (dialog, which) -> {
                    // onCancel runs only from this Cancel button. A back press or outside tap that
                    // closes a cancelable dialog reports neither onCancel nor onSelected.
                    onCancel.run();
                })
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    onSelected.accept(selectedOption.get());
                })
                .setSingleChoiceItems(options, selected, (dialog, which) -> {
                    selectedOption.set(which);
                }).show();
    }

    /**
     * setCancelable is not called here, so the builder's default applies and the user can close
     * the dialog with back or an outside tap.
     */
    public static AlertDialog createProgressDialogue(
            Context context, String title) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("");
        LayoutInflater inflater = LayoutInflater.from(context);
        View dlgTitle = inflater.inflate(R.layout.dialogue_progress, null);
        TextView textViewTitle = dlgTitle.findViewById(R.id.textViewTitle);
        textViewTitle.setText(title);
        alertDialog.setView(dlgTitle);
        AlertDialog dialog = alertDialog.create();
        // The window exists only once create() has built the dialog, so its background is set
        // after create() rather than on the builder.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    public static AlertDialog createProgressDialogue(
            Context context, String title, boolean cancelable) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("");
        LayoutInflater inflater = LayoutInflater.from(context);
        View dlgTitle = inflater.inflate(R.layout.dialogue_progress, null);
        TextView textViewTitle = dlgTitle.findViewById(R.id.textViewTitle);
        textViewTitle.setText(title);
        // With cancelable false, back presses and outside taps leave the progress dialog open
        // until the caller dismisses it.
        alertDialog.setCancelable(cancelable);
        alertDialog.setView(dlgTitle);
        AlertDialog dialog = alertDialog.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    public static AlertDialog createProgressDialogue(Context context, String title,
                                                     boolean cancelable, Runnable onCancel) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("");
        LayoutInflater inflater = LayoutInflater.from(context);
        View dlgTitle = inflater.inflate(R.layout.dialogue_progress, null);
        TextView textViewTitle = dlgTitle.findViewById(R.id.textViewTitle);
        textViewTitle.setText(title);
        alertDialog.setCancelable(cancelable);
        alertDialog.setView(dlgTitle);
        AlertDialog dialog = alertDialog.create();
        // The cancel listener fires only when the dialog is cancelled, through back, an outside
        // tap or cancel(). A plain dismiss() from the caller, including through dismissDialogue,
        // does not run onCancel. If cancelable is false, only an explicit cancel() reaches it.
        dialog.setOnCancelListener(d -> onCancel.run());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }


    public static AlertDialog createConfirmationDialogue(
            Context context, String title, Runnable onCancel, Runnable onYes) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("");
        LayoutInflater inflater = LayoutInflater.from(context);
        View dlgTitle = inflater.inflate(R.layout.dialogue_confirmation, null);
        TextView textViewTitle = dlgTitle.findViewById(R.id.textViewTitle);
        Button buttonCancel = dlgTitle.findViewById(R.id.buttonCancel);
        Button buttonYes = dlgTitle.findViewById(R.id.buttonYes);
        textViewTitle.setText(title);
        alertDialog.setCancelable(true);
        // Neither button dismisses the dialog, so it stays open unless onYes or onCancel closes
        // it. Back or an outside tap closes it without running either callback.
        buttonYes.setOnClickListener(v -> onYes.run());
        buttonCancel.setOnClickListener(v -> onCancel.run());
        alertDialog.setView(dlgTitle);
        AlertDialog dialog = alertDialog.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * Behaves like createConfirmationDialogue and differs only in inflating the
     * dialogue_confirmation_red layout.
     */
    public static AlertDialog createDangerConfirmationDialogue(
            Context context, String title, Runnable onCancel, Runnable onYes) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("");
        LayoutInflater inflater = LayoutInflater.from(context);
        View dlgTitle = inflater.inflate(R.layout.dialogue_confirmation_red, null);
        TextView textViewTitle = dlgTitle.findViewById(R.id.textViewTitle);
        Button buttonCancel = dlgTitle.findViewById(R.id.buttonCancel);
        Button buttonYes = dlgTitle.findViewById(R.id.buttonYes);
        textViewTitle.setText(title);
        alertDialog.setCancelable(true);
        buttonYes.setOnClickListener(v -> onYes.run());
        buttonCancel.setOnClickListener(v -> onCancel.run());
        alertDialog.setView(dlgTitle);
        AlertDialog dialog = alertDialog.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }


    /**
     * The dialog never calls setCancelable, so the builder's default leaves it closable by back or
     * an outside tap, and that path skips runnable.
     */
    public static AlertDialog createErrorDialogue(
            Context context, String title, Runnable runnable) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("");
        LayoutInflater inflater = LayoutInflater.from(context);
        View dlgError = inflater.inflate(R.layout.dialogue_error, null);
        TextView textViewTitle = dlgError.findViewById(R.id.textViewMessage);
        textViewTitle.setText(title);
        Button button = dlgError.findViewById(R.id.buttonRetry);
        alertDialog.setView(dlgError);
        AlertDialog dialog = alertDialog.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The listener is attached after create() because it needs the dialog reference.
        // Dismissing before running runnable means the callback finds this dialog already closed.
        button.setOnClickListener(v -> {
            dialog.dismiss();
            runnable.run();
        });
        return dialog;
    }


    /**
     * Null is ignored, and any exception thrown by dismiss is caught and dropped, so this call
     * never throws.
     */
    public static void dismissDialogue(Dialog dialog) {
        try {
            if (dialog != null)
                dialog.dismiss();
        } catch (Exception e) {
        }
    }

    public static void showDialogue(Dialog dialog) {
        try {
            if (dialog != null) {
                // The isShowing check keeps a repeat call from showing an already visible dialog a
                // second time. Any exception from show is swallowed.
                if (!dialog.isShowing())
                    dialog.show();
            }
        } catch (Exception e) {
        }
    }
}
