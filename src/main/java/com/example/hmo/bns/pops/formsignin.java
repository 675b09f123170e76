/*
 * Builds a sign-in dialog prefilled from xname, xphoto and xemail when the caller has set them
 * before showing. The phone button shows the shared SignUpPhoneFragment on the same fragment
 * manager and then closes this dialog. The e-mail button validates the trimmed address, logs a
 * tracking event and starts verification with the address as an extra. The close button only
 * dismisses.
 */
package com.example.hmo.bns.pops;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.R;
import com.example.hmo.bns.bnsingup.SignUpEmailVerificationActivity;
import com.example.hmo.bns.bnsingup.SignUpPhoneFragment;
import com.example.hmo.bns.tools.Tools;

/**
 * Sign-in pop of the reading screens: continue with a phone number (SignUpPhoneFragment) or
 * with an e-mail (SignUpEmailVerificationActivity). xname, xphoto and xemail prefill it.
 */
public class formsignin extends DialogFragment {
    public String xname, xphoto, xemail;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_formsignin);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The transparent window background lets the layout's own shape show in place of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText email = dialog.findViewById(R.id.email);
        TextView name = dialog.findViewById(R.id.name);
        ImageView photo = dialog.findViewById(R.id.photo);
        if (xemail != null)
            email.setText(xemail);
        if (xname != null)
            name.setText(xname);
        // The photo loads only for a non-empty link and is cropped to a circle. Any exception from
        // Glide is ignored so the form still opens.
        try {
            if (xphoto != null && !xphoto.isEmpty())
                Glide.with(getActivity()).load(xphoto).circleCrop().into(photo);
        } catch (Exception e) {
        }

        dialog.findViewById(R.id.sign_in_phone).setOnClickListener(v -> {
            // The phone fragment is shown before this one is dismissed, while getFragmentManager()
            // still returns this fragment's manager.
            SignUpPhoneFragment.getInstance().show(getFragmentManager(), SignUpPhoneFragment.TAG);
            dismiss();
        });

        dialog.findViewById(R.id.sign_in_email).setOnClickListener(v -> {
            String mail = email.getText().toString().trim();
            if (!Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
                email.setError(getString(R.string.invalid_email));
                return;
            }
            Tools.trackFirebase(getActivity(), "sign_in", "email");
            Intent intent = new Intent(getActivity(), SignUpEmailVerificationActivity.class);
            // SignUpEmailVerificationActivity must read this exact extra key.
            intent.putExtra("com.example.hmo.bns.KEY_AUTH_EMAIL", mail);
            startActivity(intent);
            dismiss();
        });

        dialog.findViewById(R.id.icclose).setOnClickListener(v -> dismiss());
        return dialog;
    }
}
