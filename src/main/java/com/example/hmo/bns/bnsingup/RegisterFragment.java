/*
 * Shows a full-screen, non-cancelable dialog for a user set by the caller. On Continue it checks
 * the name, writes the name, gender and sign-in method onto that user, and creates the account in
 * a background task. On success the user is marked as having an account, stored and tracked, and
 * then either handed to the hosting login activity or sent to FollowActivity. On failure an error
 * dialog appears whose retry runs register again.
 */
package com.example.hmo.bns.bnsingup;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.hmo.bns.LoginAppCompatActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.tools.Tools;
import com.example.hmo.bns.util.DialogUtils;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Last sign-up step: the user verified by phone (number in the e-mail field) or by e-mail gives a
 * name and gender; the account is created on the server and the user signed in.
 */
public class RegisterFragment extends DialogFragment {
    /**
     * Must be set before the dialog is created, because onCreateDialog reads its e-mail straight
     * away.
     */
    public User user;
    private TextInputLayout textInputLayoutUserName;
    private RadioButton radioFemale;
    /**
     * The dialog the task currently shows: first the progress dialog, then the error dialog if
     * registration fails.
     */
    private Dialog progress;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_register);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps do not close it; only viewBack or a finished registration
        // dismisses it.
        dialog.setCancelable(false);

        textInputLayoutUserName = dialog.findViewById(R.id.textInputLayoutUserName);
        radioFemale = dialog.findViewById(R.id.radio_female);
        ((TextView) dialog.findViewById(R.id.textViewTitle)).setText(user.getEmail());
        if (user.getName() != null) textInputLayoutUserName.getEditText().setText(user.getName());
        dialog.findViewById(R.id.viewBack).setOnClickListener(v -> dismiss());
        dialog.findViewById(R.id.buttonContinue).setOnClickListener(v -> register());
        return dialog;
    }

    private void register() {
        String name = textInputLayoutUserName.getEditText().getText().toString().trim();
        // A name made only of spaces trims to empty and is refused with the required-field error.
        if (name.isEmpty()) {
            textInputLayoutUserName.setError(getString(R.string.error_required));
            return;
        }
        // Clears the error left by an earlier empty attempt.
        textInputLayoutUserName.setError(null);
        user.setName(name);
        user.setWoman(radioFemale.isChecked());
        // A phone sign-up keeps the number in the e-mail field (as the login lookup expects).
        if (user.getEmail().startsWith("+")) {
            user.setPhoneNumber(user.getEmail());
            user.setLoginwith("phone");
        } else if (user.getLoginwith().isEmpty()) {
            // Reached only for an address not starting with "+" whose sign-in method is still
            // empty; a method set earlier is kept.
            user.setLoginwith("email");
        }
        // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        new TaskRegister().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void onRegistered() {
        // The flag is set before the user is stored, so the stored copy records the finished
        // account.
        user.setHasAccount(true);
        User.updateUserAccount(user, getActivity());
        Tools.trackFirebase(getActivity(), "sign_up_complete", user.getLoginwith());
        dismiss();
        // From a reading screen the user goes on where they were; otherwise topics to follow.
        if (getActivity() instanceof LoginAppCompatActivity) {
            ((LoginAppCompatActivity) getActivity()).postLogin(user);
        } else {
            // finish removes the sign-up screen, so Back from the follow screen does not return to
            // it.
            startActivity(new Intent(getActivity(), FollowActivity.class));
            getActivity().finish();
        }
    }

    private class TaskRegister extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            progress = DialogUtils.createProgressDialogue(getActivity(), getString(R.string.loading));
            DialogUtils.showDialogue(progress);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Off the main thread createAccount calls the server inline and sets the new id.
            DAOG2.createAccount(getActivity(), user);
            // Running here, createAccount sets the id before returning and swallows its own
            // errors, so an id that is still empty is the only sign that the server call failed.
            return !user.getId().isEmpty();
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            DialogUtils.dismissDialogue(progress);
            // The progress dialog is dismissed first; if the activity is gone or finishing,
            // nothing else is touched.
            if (getActivity() == null || getActivity().isFinishing()) return;
            if (ok) {
                onRegistered();
            } else {
                // Retry calls register again, which rereads the name field and starts a new task.
                progress = DialogUtils.createErrorDialogue(getActivity(), getString(R.string.error_signup_unknown), () -> register());
                DialogUtils.showDialogue(progress);
            }
        }
    }
}
