/*
 * Shows a full-screen, non-cancelable bottom-sheet dialog where the user enters a phone number for
 * sign-up. onCreateDialog builds the window, then runs init, findViews, setupBottomSheet,
 * listener, attachKeyboardListener and showCode in that order, since later steps use the
 * preference store and views the earlier ones set. showCode fills phoneCode and dialCode from
 * stored preferences or from the current country, and the country row opens a code picker that
 * reruns it. Continue normalizes the typed number with getPhoneNumber, validates it for the ISO of
 * phoneCode and, after a connectivity check, opens SignupPhoneVerificationFragment with the
 * normalized number; exceptions there show an error dialog that retries the click.
 */
package com.example.hmo.bns.bnsingup;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.example.hmo.bns.R;
import com.example.hmo.bns.commons.ConnectionDetector;
import com.example.hmo.bns.commons.NotConnectedException;
import com.example.hmo.bns.commons.OnTextChangeListener;
import com.example.hmo.bns.data.PreferencesDataBase;
import com.example.hmo.bns.models.PhoneCode;
import com.example.hmo.bns.phones.PhoneCodesDialogFragment;
import com.example.hmo.bns.tools.Tools;
import com.example.hmo.bns.util.DialogUtils;
import com.example.hmo.bns.util.Utils;
import com.example.hmo.bns.util.ViewUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

public class SignUpPhoneFragment extends DialogFragment {
    public static final String TAG = "#SignUpPhoneActivity#";

    /**
     * Shared by getInstance, so fields such as dialCode and phoneCode carry over between
     * showings of the same instance.
     */
    private static DialogFragment dialogFragment;
    /**
     * Plus-prefixed dial code copied from phoneCode by showCode; getPhoneNumber matches and
     * prefixes numbers with it.
     */
    private String dialCode = "";
    private TextInputLayout textInputLayoutPhone;
    /**
     * Country entry built by showCode; onLoginClick reads its ISO, so showCode must have run
     * before Continue is pressed.
     */
    private PhoneCode phoneCode;
    private ImageView imageViewCountryFlag;
    private TextView textViewPhoneCode;
    private BottomSheetBehavior<View> bottomSheetBehavior;
    private View viewBack, viewContinue, viewCode, rootView, viewDialog;
    private PreferencesDataBase preferencesDataBase;
    /**
     * The flag keeps the layout listener from being registered twice when this runs again;
     * rootView must already be set by findViews.
     */
    protected void attachKeyboardListener() {

        if (keyboardListenersAttached) {
            return;
        }

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        keyboardListenersAttached = true;
    }
    /**
     * Looks views up in the dialog's content, so it must run after setContentView; it also focuses
     * the phone field and asks the input method to show the keyboard.
     */
    private void findViews(Dialog dialog) {
        viewBack = dialog.findViewById(R.id.viewBack);
        rootView = dialog.findViewById(R.id.rootView);
        viewContinue = dialog.findViewById(R.id.viewContinue);
        textInputLayoutPhone = dialog.findViewById(R.id.textInputLayoutPhone);
        textViewPhoneCode = dialog.findViewById(R.id.textViewPhoneCode);
        imageViewCountryFlag = dialog.findViewById(R.id.imageViewCountryFlag);
        viewCode = dialog.findViewById(R.id.viewCode);
        viewDialog = dialog.findViewById(R.id.standardBottomSheet);

        // Any failure while showing the keyboard, such as getActivity returning null, is swallowed
        // so dialog creation goes on.
        try {
            textInputLayoutPhone.requestFocus();
            ((InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE))
                    .showSoftInput(textInputLayoutPhone, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception ignored) {
        }


    }
    /**
     * Creates the shared instance lazily; later calls return the same fragment, also after it has
     * been dismissed.
     */
    public static DialogFragment getInstance() {
        if (dialogFragment == null) {
            dialogFragment = new SignUpPhoneFragment();
        }
        return dialogFragment;
    }
    // Adds the dial code when missing and drops a leading zero of the local number.
    private String getPhoneNumber(String phone) {
        String phoneStr = phone;

        // With dialCode "+212", "0612345678" becomes "+212612345678". The input must be
        // non-empty because charAt(0) would throw.
        if (!phone.startsWith(dialCode)) {
            boolean removeZero = phone.charAt(0) == '0';

            if (removeZero) {
                // replaceFirst takes a regex, but "0" matches only the literal digit, and since
                // the first character is '0' it is the one removed.
                phoneStr = phone.replaceFirst("0", "");
            }

            phoneStr = dialCode + phoneStr;
        } else {
            // Here the code is already present, so only the zero after it is dropped. A number
            // equal to the code alone is returned as it is and fails validation.
            String numberWithoutCode = phone.replace(dialCode, "");
            boolean removeZero = numberWithoutCode.startsWith("0");

            if (removeZero) {
                phoneStr = dialCode + numberWithoutCode.substring(1);
            }

        }

        return phoneStr;
    }
    /**
     * Picks the no-connection text for NotConnectedException and a generic text for anything else,
     * and passes r to the error dialog as its action.
     */
    private void handleExceptions(Exception e, Runnable r) {
        String msg;
        if (e instanceof NotConnectedException) {
            msg = getString(R.string.error_noconnection);
        }else{
            msg = getString(R.string.error_unknown);
        }
        DialogUtils.showDialogue(DialogUtils.createErrorDialogue(getActivity(), msg, r));
    }
    /**
     * Must run before showCode, which reads the stored dial code, ISO and language from this
     * store.
     */
    private void init(){
        preferencesDataBase = PreferencesDataBase.getInstance(getActivity());
    }
    private void listener(){
        viewBack.setOnClickListener(v -> dismiss());

        // When the picker reports a choice it is closed and showCode rebuilds phoneCode and
        // dialCode from the stored preferences rather than from the passed value.
        viewCode.setOnClickListener(v -> {
            PhoneCodesDialogFragment phoneCodesDialogFragment = PhoneCodesDialogFragment.newInstance();
            // The cast requires the host activity to be an AppCompatActivity, since the picker is
            // shown through its support fragment manager.
            phoneCodesDialogFragment.show(((AppCompatActivity) getActivity()).getSupportFragmentManager(), "PhoneCodesDialogFragment");

            phoneCodesDialogFragment.setListener(phoneCode -> {
                phoneCodesDialogFragment.dismiss();
                showCode();
            });
        });

        viewContinue.setOnClickListener(v -> onLoginClick());
    }
    /**
     * Validates the field, normalizes the number and opens verification; it is also the retry
     * action handed to handleExceptions, so it can run again after an error.
     */
    private void onLoginClick() {
        EditText editText = textInputLayoutPhone.getEditText();

        if (editText == null) {
            return;
        }

        editText.addTextChangedListener((OnTextChangeListener) (s, start, before, count) -> {
            if (s.length() >= 1) {
                textInputLayoutPhone.setError(null);
            }
        });

        String phone = editText.getText().toString().trim();

        // An empty trimmed input marks the field as required and stops here, which also keeps
        // getPhoneNumber from calling charAt(0) on an empty string.
        if (phone.isEmpty()) {
            textInputLayoutPhone.setError(getString(R.string.error_required));
            return;
        }

        String phoneStr = getPhoneNumber(phone);
        // The check uses the trimmed input and the ISO of phoneCode, while phoneStr is what is
        // passed on.
        boolean isValidPhone = Utils.isValidPhoneNumber(phone, phoneCode.getIso());
        if (!isValidPhone) {
            textInputLayoutPhone.setError(getString(R.string.error_verification_invalid_phone));
            return;
        }

        textInputLayoutPhone.setError(null);
        try {
            // Verification opens only on a true result; exceptions from the check or from showing
            // the next fragment go to handleExceptions with this method as the retry.
            if (ConnectionDetector.isConnectedToInternet(getActivity()))
                sendToVerificationPage(phoneStr);
        } catch (Exception e) {
            handleExceptions(e, this::onLoginClick);
        }
    }
    /**
     * Hands the normalized number and this dialog to the verification fragment through its fields,
     * then shows it with an empty tag.
     */
    private void sendToVerificationPage(String phoneNumber) {
        SignupPhoneVerificationFragment signupPhoneVerificationFragment = new SignupPhoneVerificationFragment();
        signupPhoneVerificationFragment.phoneNumber = phoneNumber;
        signupPhoneVerificationFragment.parentDialog = this;
        signupPhoneVerificationFragment.show(getFragmentManager(),"");
    }

    private void setupBottomSheet() {
        // BottomSheetBehavior.from throws unless viewDialog's layout params carry a
        // BottomSheetBehavior; the sheet starts expanded.
        bottomSheetBehavior = BottomSheetBehavior.from(viewDialog);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
    private final ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = () -> {

        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int screenHeight = rootView.getRootView().getHeight();
    };
    /**
     * Set by attachKeyboardListener so the layout listener is added only once per instance.
     */
    private boolean keyboardListenersAttached = false;

    private void setupWindows() {
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        ViewUtils.setWindowFlag(getActivity(), WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);

        getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
    }
    /**
     * Builds phoneCode from the stored code and ISO, or derives both from the current country when
     * no code is stored, then shows the plus code and flag.
     */
    private void showCode(){
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        String code = preferencesDataBase.getUserPhoneCode();
        String iso = preferencesDataBase.getUserPhoneIso();

        // With no stored code, the region comes from the network country ISO, else the user's
        // country. It is upper-cased for libphonenumber, which returns 0 for a region it does not know.
        if (code.isEmpty()) {

            TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            String countryCodeValue = tm.getNetworkCountryIso();
            // Without a SIM network the country the user reads the news of stands in.
            String userCountry = Tools.getUserCountry(getActivity());
            // The user's country replaces the network ISO only when that ISO is empty and a
            // country is known; if both are missing the ISO stays empty.
            if (countryCodeValue.isEmpty() && userCountry != null) {
                countryCodeValue = userCountry;
            }

            // Pairing the app language with the country makes getDisplayCountry name the country
            // in that language, for example in French for language "fr".
            Locale locale = new Locale(preferencesDataBase.getLanguage().toString(), countryCodeValue);

            iso = countryCodeValue.toUpperCase();

            phoneCode = new PhoneCode();
            phoneCode.setCountry(locale.getDisplayCountry());
            phoneCode.setIso(iso);
            // The numeric code is kept as text, so region "MA" gives 212 and is stored as "212".
            phoneCode.setCode(String.valueOf(phoneNumberUtil.getCountryCodeForRegion(iso)));
            phoneCode.setFlag("https://flags.example/png/" + iso + ".png");

        } else {
            // The stored ISO is used as saved; unlike the other branch it is not upper-cased.
            Locale locale = new Locale(preferencesDataBase.getLanguage().toString(), iso);

            phoneCode = new PhoneCode();
            phoneCode.setCountry(locale.getDisplayCountry());
            phoneCode.setIso(iso);
            phoneCode.setCode(code);
            phoneCode.setFlag("https://flags.example/png/" + iso + ".png");
        }

        if (phoneCode != null) {
            // The same plus code becomes dialCode, so getPhoneNumber prefixes numbers with exactly
            // the text the user sees.
            textViewPhoneCode.setText(phoneCode.getCodePlus());

            // Glide ties the load to this fragment's lifecycle; the flag is center-cropped with
            // 18-pixel rounded corners.
            Glide.with(this).load(phoneCode.getFlag()).centerCrop()
                    .apply(new RequestOptions().transform(new RoundedCorners(18)))
                    .into(imageViewCountryFlag);

            dialCode = phoneCode.getCodePlus();
        }
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable final Bundle bundle) {

        final Dialog dialog = new Dialog(getActivity());

        WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
        lWindowParams.copyFrom(dialog.getWindow().getAttributes());
        dialog.getWindow().setAttributes(lWindowParams);
        // The no-title feature is requested before setContentView, as the framework requires.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.pop_sign_up_phone);

        // Set after setContentView so the transparent window fills the screen with only the bottom
        // sheet drawn; ADJUST_RESIZE shrinks it when the keyboard opens.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Neither the back key nor outside taps cancel it; the dismiss call on viewBack closes it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        init();
        findViews(dialog);
        setupBottomSheet();
        listener();
        attachKeyboardListener();
        showCode();

        return dialog;
    }
}
