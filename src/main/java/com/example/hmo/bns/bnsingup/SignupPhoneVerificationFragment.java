/*
 * Runs the six-box SMS code step of phone sign-up as a full-screen dialog: on creation it asks
 * Firebase phone auth to send a code, then collects that code by typing, clipboard paste or
 * automatic retrieval. Each box's text watcher records its character in the shared inputs map and
 * moves focus, and a full map is joined into the code. That code, with the verificationId saved
 * from onCodeSent, becomes a credential for Firebase sign-in. A successful sign-in starts
 * loadUser, which looks up the server account by phone number and then either opens registration
 * or logs the user in. The single dialog field holds whichever progress or error dialog is
 * current, and each step dismisses it before showing the next.
 */
package com.example.hmo.bns.bnsingup;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;

import com.example.hmo.bns.LoginAppCompatActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.data.PreferencesDataBase;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.tools.Tools;
import com.example.hmo.bns.util.DialogUtils;
import com.example.hmo.bns.util.Utils;
import com.example.hmo.bns.util.ViewUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseApiNotAvailableException;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SignupPhoneVerificationFragment extends DialogFragment {
    /**
     * Seconds passed to PhoneAuthOptions as the verification timeout for each send or resend.
     */
    public final static long MAX_TIMEOUT_SMS = 30L;
    private final static String TAG = "#SignUpVerification#";
    /**
     * Cached instance returned by getInstance; once created it is reused for every later call.
     */
    private static DialogFragment dialogFragment;
    /**
     * Box index 0..5 mapped to the one character that box holds; a box that is emptied is removed,
     * so a size of 6 means all boxes are filled.
     */
    private final Map<Integer, Character> inputs = new HashMap<>();
    public SignUpPhoneFragment parentDialog;
    public String phoneNumber;
    /**
     * Stays empty until onCodeSent stores Firebase's id; firebaseCodeValidation treats empty as
     * "no code sent yet".
     */
    public String verificationId = "";
    private ClipboardManager clipBoard;
    private ClipboardManager.OnPrimaryClipChangedListener clipListener;
    private View viewBack;
    private Button buttonVerify;
    private TextView textViewVerificationMsg;
    private TextInputLayout textInput1;
    private TextInputLayout textInput2;
    private TextInputLayout textInput3;
    private TextInputLayout textInput4;
    private TextInputLayout textInput5;
    private TextInputLayout textInput6;

    private TextView textViewResendSMS;
    private View viewPast;
    private TextInputLayout[] textInputLayouts;
    private Dialog dialog;

    private FirebaseAuth auth;
    private PhoneAuthProvider.ForceResendingToken resendToken;
    /**
     * Set once Firebase verifies the number on its own, so the last box's watcher doesn't start a
     * second sign-in while fillInputs fills the boxes.
     */
    private boolean isAutoFiled = false;
    /**
     * Its email field is used to carry the signed-in phone number to loadUser.
     */
    private User mUser = new User();
    /**
     * Overwritten in the background by the server lookup, then read by loadUser's onPostExecute.
     */
    private User userlogin = new User();

    /**
     * Builds the request shared by the first send and by resends; the caller adds a resend token
     * if needed and calls build(). The retry runnable is what the error dialog re-runs when
     * verification fails.
     */
    private PhoneAuthOptions.Builder createPhoneOptions(String phone, final Runnable retry) {
        return PhoneAuthOptions.newBuilder(auth)
                .setPhoneNumber(phone)
                .setTimeout(MAX_TIMEOUT_SMS, TimeUnit.SECONDS)
                .setActivity(getActivity())
                .setCallbacks(new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                                  @Override
                                  public void onVerificationCompleted(@NonNull PhoneAuthCredential phoneAuthCredential) {
                                      // Callbacks may arrive after the screen is gone, so nothing
                                      // is shown once the activity is null or finishing.
                                      if (getActivity() == null || getActivity().isFinishing()) return;
                                      // Must be set before fillInputs, because filling box 6 fires
                                      // its watcher, which would otherwise also call
                                      // onClickVerify.
                                      isAutoFiled = true;
                                      DialogUtils.dismissDialogue(dialog);
                                      ViewUtils.showToastShort(getActivity(), getString(R.string.autoverification_success));
                                      // The filled boxes only show the code; sign-in below uses
                                      // the credential itself.
                                      fillInputs(phoneAuthCredential.getSmsCode());
                                      dialog = DialogUtils.createProgressDialogue(getActivity(), getString(R.string.label_verification));
                                      DialogUtils.showDialogue(dialog);
                                      firebaseSignIn(phoneAuthCredential);
                                  }

                                  @Override
                                  public void onVerificationFailed(@NonNull FirebaseException e) {
                                      // Any failure while showing the error dialog is swallowed so
                                      // the callback cannot crash the app.
                                      try {
                                          DialogUtils.dismissDialogue(dialog);
                                          handleExceptions(e, retry);
                                      } catch (Exception ignore) {
                                      }
                                  }

                                  @Override
                                  public void onCodeSent(@NonNull String verificationId, @NonNull PhoneAuthProvider.ForceResendingToken token) {
                                      super.onCodeSent(verificationId, token);
                                      if (getActivity() != null && !getActivity().isFinishing()) {
                                          DialogUtils.dismissDialogue(dialog);
                                          // Both values are kept on the fragment: verificationId
                                          // for building credentials, the token for the resend
                                          // link.
                                          SignupPhoneVerificationFragment.this.verificationId = verificationId;
                                          SignupPhoneVerificationFragment.this.resendToken = token;
                                          ViewUtils.showToastShort(getActivity(), getString(R.string.codesend_success));
                                      }
                                  }
                              }
                );
    }

    /*
     * ===================================================================
     * Utilities
     * ===================================================================
     */
    private void fillInputs(String s) {
        // Fills box i from character i. Setting the text fires each box's watcher, which stores
        // the character in inputs and moves focus. A string shorter than 6, or a box without an
        // EditText, throws and stops the loop at that box, leaving later boxes as they were.
        for (int i = 0; i < 6; i++) {
            try {
                final EditText editText = textInputLayouts[i].getEditText();
                editText.setText(new SpannableStringBuilder(String.valueOf(s.charAt(i))));
            } catch (Exception ignore) {
                return;
            }
        }
    }

    /**
     * Must run after setContentView in onCreateDialog, since the ids are looked up in the dialog's
     * layout.
     */
    private void find(Dialog parent) {
        viewBack = parent.findViewById(R.id.viewBack);
        buttonVerify = parent.findViewById(R.id.buttonVerify);
        textViewVerificationMsg = parent.findViewById(R.id.textViewVerificationMsg);
        textInput1 = parent.findViewById(R.id.textInputLayout1);
        textInput2 = parent.findViewById(R.id.textInputLayout2);
        textInput3 = parent.findViewById(R.id.textInputLayout3);
        textInput4 = parent.findViewById(R.id.textInputLayout4);
        textInput5 = parent.findViewById(R.id.textInputLayout5);
        textInput6 = parent.findViewById(R.id.textInputLayout6);
        textViewResendSMS = parent.findViewById(R.id.textViewResendSMS);
        viewPast = parent.findViewById(R.id.viewPast);
    }

    /*
     * ===================================================================
     * Firebase Authentication
     * ===================================================================
     */
    private void firebaseCodeValidation(String verificationId, String userEnteredSMSCode) {
        // An empty id means onCodeSent hasn't delivered one yet. The retry reads
        // this.verificationId when it runs, not the empty parameter, so a code that arrives later
        // is used.
        if (verificationId.isEmpty()) {
            DialogUtils.dismissDialogue(dialog);
            final String msg = getString(R.string.error_smscode_send);
            dialog = DialogUtils.createErrorDialogue(getActivity(), msg, () -> firebaseCodeValidation(this.verificationId, userEnteredSMSCode));
            DialogUtils.showDialogue(dialog);
        } else {
            final PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, userEnteredSMSCode);
            firebaseSignIn(credential);
        }
    }

    /**
     * Re-sends with the token from the last onCodeSent; the retry runnable recalls this method
     * with the same phone and token.
     */
    private void firebaseResendVerificationCode(String phone, PhoneAuthProvider.ForceResendingToken resendToken) {
        try {
            PhoneAuthOptions options = createPhoneOptions(phone, () -> firebaseResendVerificationCode(phone, resendToken))
                    .setForceResendingToken(resendToken)
                    .build();
            PhoneAuthProvider.verifyPhoneNumber(options);
        } catch (Exception e) {
            DialogUtils.dismissDialogue(dialog);
            final String msg = getString(R.string.error_smscode_send);
            dialog = DialogUtils.createErrorDialogue(getActivity(), msg, () -> firebaseResendVerificationCode(phone, resendToken));
            DialogUtils.showDialogue(dialog);
        }
    }

    private void firebaseSendVerificationCode(String phone) {
        try {
            PhoneAuthProvider.verifyPhoneNumber(createPhoneOptions(phone, () -> firebaseSendVerificationCode(phone)).build());
        } catch (Exception e) {
            DialogUtils.dismissDialogue(dialog);
            final String message = getString(R.string.error_signup_unknown);
            dialog = DialogUtils.createErrorDialogue(getActivity(), message, () -> firebaseSendVerificationCode(phone));
            DialogUtils.showDialogue(dialog);
        }
    }

    /**
     * Signs in to Firebase with a credential from either typed input or automatic verification.
     * The listener is bound to the activity, so it is not called after the activity stops.
     */
    private void firebaseSignIn(final PhoneAuthCredential credential) {
        if (getActivity() == null || getActivity().isFinishing()) return;
        auth.signInWithCredential(credential).addOnCompleteListener(getActivity(), task -> {
            if (task.isSuccessful()) {
                AuthResult authResult = task.getResult();
                FirebaseUser firebaseUser = authResult.getUser();
                // The phone number goes into the email field; loadUser later compares server and
                // local emails to decide between registration and login.
                mUser.setEmail(firebaseUser.getPhoneNumber());
                new loadUser(mUser).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                DialogUtils.dismissDialogue(dialog);
            } else {
                DialogUtils.dismissDialogue(dialog);
                final Exception exception = task.getException();
                // Picks the message by exception type, checked in order; e.g. a
                // FirebaseAuthInvalidCredentialsException gives the invalid-code text and any
                // other type gives the generic failure text.
                final int errorMsg = exception instanceof FirebaseNetworkException ? R.string.error_noconnection :
                        exception instanceof FirebaseAuthInvalidCredentialsException ? R.string.error_verification_invalidcode :
                                exception instanceof FirebaseTooManyRequestsException ? R.string.error_verification_quota_expired:
                                        exception instanceof FirebaseApiNotAvailableException ?
                                                R.string.error_verification_messing_playstore : R.string.error_verification_failed;
                // Retry goes through onClickVerify, which rebuilds the code from the current
                // boxes, so the user can correct a digit first.
                dialog = DialogUtils.createErrorDialogue(getActivity(), getString(errorMsg), () -> onClickVerify());
                DialogUtils.showDialogue(dialog);
            }
        });
    }

    /**
     * Lazily creates one fragment and returns that same object on every call.
     */
    public static DialogFragment getInstance(){
        if (dialogFragment == null) {
            dialogFragment = new SignupPhoneVerificationFragment();
        }
        return dialogFragment;
    }

    /**
     * Same type-to-message mapping as in firebaseSignIn, except that invalid credentials here give
     * the invalid-phone message, because this path is reached from onVerificationFailed during
     * sending.
     */
    private void handleExceptions(Exception exception, Runnable retry) {
        try {
            final int msg = exception instanceof FirebaseNetworkException ? R.string.error_noconnection :
                    exception instanceof FirebaseAuthInvalidCredentialsException ? R.string.error_verification_invalid_phone :
                            exception instanceof FirebaseTooManyRequestsException ? R.string.error_verification_quota_expired:
                                    exception instanceof FirebaseApiNotAvailableException ?
                                            R.string.error_verification_messing_playstore : R.string.error_verification_failed;
            DialogUtils.dismissDialogue(dialog);
            dialog = DialogUtils.createErrorDialogue(getActivity(), getString(msg), retry);
            DialogUtils.showDialogue(dialog);
        } catch (Exception ignore) {
        }
    }

    /**
     * Must run first: auth is needed by the send in setup, and clipBoard by the listeners in
     * listen.
     */
    private void init() {
        auth = FirebaseAuth.getInstance();
        PreferencesDataBase.getInstance(getActivity());
        clipBoard = (ClipboardManager)  getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * The dialog parameter is the fragment's own window; this.dialog is the separate
     * progress/error slot.
     */
    private void listen(Dialog dialog) {

        viewBack.setOnClickListener(view -> dialog.dismiss());
        buttonVerify.setOnClickListener(view -> onClickVerify());
        textViewResendSMS.setOnClickListener(view -> {
            DialogUtils.dismissDialogue(this.dialog);
            // The progress dialog is cancelable and dismisses itself when cancelled; onCodeSent or
            // an error also dismisses it.
            this.dialog = DialogUtils.createProgressDialogue(getActivity(), getString(R.string.label_resending), true, () -> DialogUtils.dismissDialogue(this.dialog));
            DialogUtils.showDialogue(this.dialog);
            firebaseResendVerificationCode(phoneNumber, resendToken);
        });

        try {
            // Fires on any clipboard change while the listener is registered (until onDestroy). A
            // valid code fills the boxes; anything else shows the invalid-code toast.
            clipBoard.addPrimaryClipChangedListener(clipListener = () -> {
                if (clipBoard.getPrimaryClip() == null || clipBoard.getPrimaryClip().getItemCount() < 1) return;
                CharSequence smsCodeCharSequence = clipBoard.getPrimaryClip().getItemAt(0).getText();
                String smsCode = smsCodeCharSequence == null ? "" : smsCodeCharSequence.toString();
                if (Utils.isValidSmsCode(smsCode)) {
                    fillInputs(smsCode);
                } else {
                    ViewUtils.showToastShort(getActivity(), getString(R.string.error_verification_invalidcode));
                }
            });
        }
        catch (Exception ignore){}

        try {
            // Paste button: reads the first clipboard item on tap and applies the same code check
            // and fill as the clipboard listener.
            viewPast.setOnClickListener(v -> {
                if (clipBoard.getPrimaryClip() == null || clipBoard.getPrimaryClip().getItemCount() < 1) return;
                CharSequence smsCodeCharSequence = clipBoard.getPrimaryClip().getItemAt(0).getText();
                String smsCode = smsCodeCharSequence == null ? "" : smsCodeCharSequence.toString();
                if (Utils.isValidSmsCode(smsCode)) {
                    fillInputs(smsCode);
                } else {
                    ViewUtils.showToastShort(getActivity(), getString(R.string.error_verification_invalidcode));
                }
            });
        }
        catch (Exception ignore){}
    }

    /**
     * Shows the progress dialog first; the short-input branch dismisses it again, while the other
     * path leaves it for sign-in to dismiss.
     */
    private void onClickVerify() {
        DialogUtils.dismissDialogue(this.dialog);
        this.dialog = DialogUtils.createProgressDialogue(getActivity(), getString(R.string.label_verification));
        DialogUtils.showDialogue(this.dialog);

        // Fewer than 6 entries means at least one box is empty. E.g. boxes 0–3 filled gives size
        // 4, so boxes 4 and 5 are marked as errors.
        if (inputs.size() < 6) {
            ViewUtils.showToastShort(getActivity(), getString(R.string.invalid_verification_code));
            for (int i = 0; i < 6; i++) {
                if (inputs.get(i) == null || !Character.isDigit(inputs.get(i))) {
                    textInputLayouts[i].setErrorIconDrawable(null);
                    textInputLayouts[i].setErrorEnabled(true);
                    // A single space puts the box into its error state without showing any message
                    // text.
                    textInputLayouts[i].setError(" ");
                }
            }
            DialogUtils.dismissDialogue(this.dialog);
        } else {
            // Joins boxes in index order; e.g. {0:'4',1:'0',2:'2',3:'9',4:'1',5:'7'} becomes
            // "402917".
            final StringBuilder smsCode = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                smsCode.append(inputs.get(i));
            }
            firebaseCodeValidation(this.verificationId, smsCode.toString());
        }
    }


    private void onSignUpSuccess() {
    }
    private void serverSignIn() {
            onSignUpSuccess();
    }

    @SuppressLint("StringFormatInvalid")
    private void setup() {
            try {
                textViewVerificationMsg.setText(getString(R.string.pl_verification_otp_message, phoneNumber));
                // The array order fixes focus moves: the watcher for index i moves to i+1 or i-1
                // in this array.
                textInputLayouts = new TextInputLayout[]{textInput1, textInput2, textInput3, textInput4, textInput5, textInput6};

                setupNumberInput(textInput1, 0);
                setupNumberInput(textInput2, 1);
                setupNumberInput(textInput3, 2);
                setupNumberInput(textInput4, 3);
                setupNumberInput(textInput5, 4);
                setupNumberInput(textInput6, 5);

                // Sent last, once textInputLayouts exists, because the automatic-verification
                // callback calls fillInputs, which reads that array.
                firebaseSendVerificationCode(phoneNumber);
            }
            catch (Exception ignore){}
    }

    /**
     * Wires one box: the watcher keeps inputs and focus in step with the text, and both listeners
     * switch the box between its filled colours and its plain white colours.
     */
    private void setupNumberInput(final TextInputLayout textInputLayout, final int index) {
        final EditText editText = textInputLayout.getEditText();
        if (editText != null) {

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    try{
                        // The box holds one character that is about to change, so it goes back to
                        // the plain style before the new text is applied.
                        if (editText.getText().length() == 1) {
                    textInputLayout.setBoxBackgroundColor(getActivity().getResources().getColor(R.color.color_bg_white_clear));
                    editText.setTextColor(getActivity().getResources().getColor(R.color.black));
                    textInputLayout.setBoxStrokeWidth(2);
                }}catch (Exception ignore){}
                }
                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    try {
                        // One character: record it and move on. Box 6 instead starts verification,
                        // unless automatic verification already filled the boxes.
                        if (charSequence.length() == 1) {
                            textInputLayout.setError(null);
                            inputs.put(index, charSequence.charAt(0));
                            if (index + 1 < 6) {
                                ViewUtils.requestFocus(textInputLayouts[index + 1], getActivity());
                            } else {
                                if (!isAutoFiled) {
                                    onClickVerify();
                                }
                            }
                        } else {
                            // Cleared box: dropping the key makes inputs.size() fall below 6, and
                            // focus steps back for the next deletion.
                            inputs.remove(index);
                            if (index - 1 >= 0) {
                                ViewUtils.requestFocus(textInputLayouts[index - 1], getActivity());
                            }

                        }
                        // A filled box without focus is shown in the primary colour with white
                        // text; every other state uses the plain white box.
                        if (charSequence.length() == 1 && !textInputLayout.isFocused()) {
                            textInputLayout.setBoxBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
                            editText.setTextColor(getActivity().getResources().getColor(R.color.white));
                            textInputLayout.setBoxStrokeWidth(0);
                        } else {
                            textInputLayout.setBoxBackgroundColor(getActivity().getResources().getColor(R.color.color_bg_white_clear));
                            editText.setTextColor(getActivity().getResources().getColor(R.color.black));
                            textInputLayout.setBoxStrokeWidth(2);
                        }
                        if (charSequence.length() == 1 && textInputLayout.isFocused()) {
                            textInputLayout.setBoxBackgroundColor(getActivity().getResources().getColor(R.color.color_bg_white_clear));
                            textInputLayout.setBoxStrokeWidth(2);
                            editText.setTextColor(getActivity().getResources().getColor(R.color.black));
                        }
                    }
                    catch (Exception ignore){}

                }
                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            editText.setOnFocusChangeListener((view, hasFocus) -> {

            try {
                textInputLayout.setError(null);

                final int length = editText.getText().length();
                // Leaving a filled box shows it as filled. Entering a box shows the plain style
                // with a primary stroke when it is filled, or the stroke colour list when it is
                // empty. Leaving an empty box changes nothing here.
                if (!hasFocus && length == 1) {
                    textInputLayout.setBoxBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
                    editText.setTextColor(getActivity().getResources().getColor(R.color.white));
                    textInputLayout.setBoxStrokeWidth(0);

                } else if (hasFocus && length == 0) {
                    textInputLayout.setBoxBackgroundColor(getActivity().getResources().getColor(R.color.color_bg_white_clear));
                    textInputLayout.setBoxStrokeColorStateList(AppCompatResources.getColorStateList(getActivity(), R.color.color_list_input_stroke_number));
                    editText.setTextColor(getActivity().getResources().getColor(R.color.black));
                    textInputLayout.setBoxStrokeWidth(2);

                } else if (hasFocus && length == 1) {
                    textInputLayout.setBoxBackgroundColor(getActivity().getResources().getColor(R.color.color_bg_white_clear));
                    textInputLayout.setBoxStrokeColor(getActivity().getResources().getColor(R.color.colorPrimary));
                    editText.setTextColor(getActivity().getResources().getColor(R.color.black));
                    textInputLayout.setBoxStrokeWidth(2);
                }}
                catch (Exception ignore){}
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the clipboard listener added in listen, so clipboard changes no longer reach
        // this fragment after it is destroyed.
        clipBoard.removePrimaryClipChangedListener(clipListener);
    }

    /**
     * Lets the activity's content draw under a transparent status bar.
     */
    private void setupWindow() {
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        ViewUtils.setWindowFlag(getActivity(), WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog with no title, filling the screen on a transparent background; it resizes
        // for the keyboard and cannot be closed by back or an outside tap, so the back view is the
        // way out.
        final Dialog parent = new Dialog(getActivity());
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(parent.getWindow().getAttributes());
        parent.getWindow().setAttributes(layoutParams);

        parent.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        parent.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        parent.setContentView(R.layout.pop_sign_up_phone_verification);
        parent.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parent.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        parent.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
        parent.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        parent.setCancelable(false);
        parent.setCanceledOnTouchOutside(false);

        // The order matters: services first, then views, then the first send that needs the built
        // box array, then listeners on the found views.
        init(); // components
        find(parent); // components
        setup(); // components and arrangements
        listen(parent); // components

        // The open event is reported only while tracking step 16 is not marked done.
        if (!DBS.isTrackingDone(16)){
            Tools.trackAction(Tools.getRandomSignup(getActivity())+"_open_sign_up_phone_verification",1,16);

        }
        return parent;
    }
    /**
     * Looks up the server account for the phone-verified user, then either opens registration or
     * logs in. It finishes by closing this dialog and parentDialog in both cases. A failed lookup
     * shows an error whose retry looks up again.
     */
    private class loadUser extends AsyncTask<String, Integer, String> {
        private ProgressDialog dialog;
        private User xuser;

        @Override
        protected String doInBackground(String... params) {
            try {
                // A thrown lookup becomes "error" and a completed one becomes null; onPostExecute
                // checks only this result.
                userlogin = DAOG2.getUserLoging(xuser);

            } catch (Exception ignore) {
                // Not known whether an account exists: neither registration nor login.
                return "error";
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                dialog.dismiss();
                // An AsyncTask runs only once, so retry builds a new loadUser with the same user.
                SignupPhoneVerificationFragment.this.dialog = DialogUtils.createErrorDialogue(getActivity(), getString(R.string.error_unknown), () -> new loadUser(xuser).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
                DialogUtils.showDialogue(SignupPhoneVerificationFragment.this.dialog);
                return;
            }
            DAOG2.createAccount(getActivity(), userlogin);

            // A non-empty email means the server returned an account, whose details are then saved
            // locally.
            if (!userlogin.getEmail().isEmpty()){
                User.updateUserAccount(userlogin,getActivity());
            }
            try {
                // The server email differs from the signed-in phone number when no matching
                // account exists, so registration opens with the local user; a match takes the
                // login path.
                if (!userlogin.getEmail().equals(xuser.getEmail())) {
                    Tools.trackFirebase(getActivity(),"sign_up","phone");
                    RegisterFragment registerFragment = new RegisterFragment();
                    registerFragment.user = xuser;
                    registerFragment.show(getFragmentManager(),"");
                } else {
                    userlogin.setHasAccount(true);
                    try {
                        // The install source is read twice and saved only when one is available;
                        // failures here don't block login.
                        if (Tools.getInstallSource(getActivity()) != null) {
                            String source = Tools.getInstallSource(getActivity()).getUserInstallSource();
                            DAOG2.saveSourceInstall(getActivity(), source, 0);

                        }
                    } catch (Exception ignore) {}
                    if( !DBS.isTrackingDone(17)) {
                        Tools.trackAction(Tools.getRandomSignup(getActivity())+"_login_success_already_has_account_phone",1,17);
                    }
                    // postLogin is reached only when the host is a LoginAppCompatActivity; any
                    // other host, or a failure, skips it silently.
                    try {
                        ((LoginAppCompatActivity) getActivity()).postLogin(userlogin);
                    } catch (Exception ignore) {
                    }

                }

                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception ignore) {
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!DBS.isTrackingDone(18)){
            Tools.trackAction(Tools.getRandomSignup(getActivity())+"_success_sign_up_phone",1,18);
            }

            // Both registration and login end here: this dialog and the phone-entry dialog are
            // closed, each guarded separately.
            try {
                dismiss();
            } catch (Exception ignore) {
            }
            try {

                parentDialog.dismiss();
            } catch (Exception ignore) {
            }

        }

        /**
         * The progress dialog is created here on the calling thread and shown in onPreExecute,
         * before the lookup starts.
         */
        loadUser(User xuser) {
            this.xuser = xuser;
            dialog = new ProgressDialog(getActivity());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage(getString(R.string.loading));
            dialog.show();
        }
    }
}
