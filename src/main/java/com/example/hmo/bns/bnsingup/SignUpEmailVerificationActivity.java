/*
 * Runs a six-box email verification-code screen. On creation it asks the server to send a code to
 * the email taken from the intent, and it enables the verify button only after that send returns
 * "success". Digits typed or pasted into the boxes are stored in a position-to-character map; once
 * all six positions are filled, the code is joined and checked by a background task. A "success"
 * result starts a second task that loads the user for that email and then either opens the
 * dashboard for an existing account or shows a registration fragment. The shared dialog field is
 * replaced at each step, so only the latest progress or error dialog is tracked.
 */
package com.example.hmo.bns.bnsingup;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.example.hmo.bns.DashboardActivity;
import com.example.hmo.bns.MyAppCompatActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.tools.Tools;
import com.example.hmo.bns.util.DialogUtils;
import com.example.hmo.bns.util.Utils;
import com.example.hmo.bns.util.ViewUtils;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

public class SignUpEmailVerificationActivity extends MyAppCompatActivity {
	private View viewBack;
	private Button buttonVerify;
	private TextView textViewVerificationMsg;
	private TextInputLayout textInput1;
	private TextInputLayout textInput2;
	private TextInputLayout textInput3;
	private TextInputLayout textInput4;
	private TextInputLayout textInput5;
	private TextInputLayout textInput6;
	/**
	 * Box index equals code position 0 to 5; setup builds it in that order, and the watchers and
	 * onClickVerify address boxes through it.
	 */
	private TextInputLayout[] textInputLayouts;
	private String email;
	private Dialog dialog;
	private TextView textViewResendSMS;
	/**
	 * When true, filling the last box does not start verification on its own.
	 */
	private boolean isAutoFiled = false;
	/**
	 * Key is box position 0 to 5 and value is that box's single character; an entry is removed
	 * when its box no longer holds exactly one character, so size() counts the filled boxes.
	 */
	private final Map<Integer, Character> inputs = new HashMap<>();

	/**
	 * Needs a code of at least six characters, or charAt throws; both callers pass only strings
	 * accepted by Utils.isValidSmsCode. Each setText fires that box's TextWatcher, which records
	 * the character and moves focus, and setting the sixth box calls onClickVerify unless
	 * isAutoFiled is set.
	 */
	private void fillInputs(String code) {
		for (int i = 0; i < 6; i++) {
			char c = code.charAt(i);
			textInputLayouts[i].getEditText().setText(new SpannableStringBuilder(String.valueOf(c)));
		}
	}

	/**
	 * Must run after setContentView and before setup and listen, which use these fields.
	 */
	private void find() {
		viewBack = findViewById(R.id.viewBack);
		buttonVerify = findViewById(R.id.buttonVerify);
		textViewVerificationMsg = findViewById(R.id.textViewVerificationMsg);
		textInput1 = findViewById(R.id.textInputLayout1);
		textInput2 = findViewById(R.id.textInputLayout2);
		textInput3 = findViewById(R.id.textInputLayout3);
		textInput4 = findViewById(R.id.textInputLayout4);
		textInput5 = findViewById(R.id.textInputLayout5);
		textInput6 = findViewById(R.id.textInputLayout6);
		textViewResendSMS = findViewById(R.id.textViewResendSMS);
		viewPast = findViewById(R.id.viewPast);
	}
	private ClipboardManager clipBoard;
	private ClipboardManager.OnPrimaryClipChangedListener clipListener;
	private View viewPast;
	/**
	 * Uses the email field read in init; the task writes its result to the shared response field.
	 */
	private void verifyEmailCode(String code) { new TaskVerifyEmailVerificationCode(email,code).execute(); }
	/**
	 * If the extra is absent, email stays null and is passed on unchanged to both tasks.
	 */
	private void init() {
		Intent intent = getIntent();
		clipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		email = intent.getStringExtra("com.example.hmo.bns.KEY_AUTH_EMAIL");
	}
	private void listen() {
		viewBack.setOnClickListener(v -> {
			onBackPressed();
			finish();
		});
		buttonVerify.setOnClickListener(v -> onClickVerify());
		// Replaces any open dialog before starting a new send; the resend result is handled by the
		// same task used on creation.
		textViewResendSMS.setOnClickListener(v -> {
			DialogUtils.dismissDialogue(dialog);
			dialog = DialogUtils.createProgressDialogue(SignUpEmailVerificationActivity.this, getString(R.string.label_resending), true, () -> DialogUtils.dismissDialogue(dialog));
			new TaskSendEmailVerificationCode(email).execute();
		});
		// This fires for any clipboard change while the listener is registered (until onDestroy). A
		// valid code fills the boxes; other text on a non-null item shows a toast.
		clipBoard.addPrimaryClipChangedListener(clipListener = () -> {
			if (clipBoard.getPrimaryClip() == null) {
				return;
			}
			if (clipBoard.getPrimaryClip().getItemCount() < 1) {
				return;
			}
			final ClipData.Item item = clipBoard.getPrimaryClip().getItemAt(0);
			if (item != null) {
				final CharSequence txt = item.getText();
				if (txt != null) {
					final String code = txt.toString();
					if (Utils.isValidSmsCode(code)) {
						fillInputs(code);
						return;
					}
				}
				ViewUtils.showToastShort(getThisActivity(), getString(R.string.error_verification_invalidcode));
			}
		});
		// Unlike the clipboard listener, null text is turned into an empty string here, which
		// fails validation and reaches the toast.
		viewPast.setOnClickListener(v -> {
			if (clipBoard.getPrimaryClip() == null) {
				return;
			}
			if (clipBoard.getPrimaryClip().getItemCount() < 1) {
				return;
			}
			final ClipData.Item item = clipBoard.getPrimaryClip().getItemAt(0);
			final CharSequence text = item.getText();
			final String code = (text != null ? text : "").toString();
			if (Utils.isValidSmsCode(code)) {
				fillInputs(code);
				return;
			}
			ViewUtils.showToastShort(getThisActivity(), getString(R.string.error_verification_invalidcode));
		});
	}
	/**
	 * Shows a progress dialog first, then with fewer than six entries marks each missing or
	 * non-digit box and closes the dialog again. For example, with only boxes 1, 2 and 4 filled,
	 * positions 2, 4 and 5 get the error.
	 */
	private void onClickVerify() {
		DialogUtils.dismissDialogue(dialog);
		dialog = DialogUtils.createProgressDialogue(SignUpEmailVerificationActivity.this, getString(R.string.label_verification));
		DialogUtils.showDialogue(dialog);
		if (inputs.size() < 6) {//don't allow partial codes
			ViewUtils.showToastShort(getThisActivity(), getString(R.string.invalid_verification_code));
			for (int i = 0; i < 6; i++) {
				final Character c = inputs.get(i);
				if (c == null || !Character.isDigit(inputs.get(i))) {
					// Removing the icon and setting a single space as error text gives the red
					// error state without a visible message.
					textInputLayouts[i].setErrorIconDrawable(null);
					textInputLayouts[i].setErrorEnabled(true);
					textInputLayouts[i].setError(" ");
				}
			}
			DialogUtils.dismissDialogue(dialog);
			return;
		}
		// Joins the characters in position order, so {0:'1', 1:'2', ..., 5:'6'} becomes "123456".
		final StringBuilder emailCode = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			emailCode.append(inputs.get(i));
		}
		verifyEmailCode(emailCode.toString());
	}
	/**
	 * The message is formatted with the email; the array order set here fixes each box's position.
	 */
	private void setup() {
		textViewVerificationMsg.setText(getString(R.string.pl_email_verification_otp_message, email));
		textInputLayouts = new TextInputLayout[]{
				textInput1,
				textInput2,
				textInput3,
				textInput4,
				textInput5,
				textInput6
		};
		setupNumberInput(textInput1, 0);
		setupNumberInput(textInput2, 1);
		setupNumberInput(textInput3, 2);
		setupNumberInput(textInput4, 3);
		setupNumberInput(textInput5, 4);
		setupNumberInput(textInput6, 5);
	}
	/**
	 * Attaches one watcher and one focus listener per box; pos is the box's index in
	 * textInputLayouts and its key in inputs.
	 */
	private void setupNumberInput(final TextInputLayout input, final int pos) {
		final EditText edt = input.getEditText();
		if (edt != null) {
			edt.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					try {
						// A box that already holds one character is reset to the plain white style
						// before its text changes.
						if (edt.getText().length() == 1) {
							input.setBoxBackgroundColor(getResources().getColor(R.color.color_bg_white_clear));
							edt.setTextColor(getResources().getColor(R.color.black));
							input.setBoxStrokeWidth(2);
						}
					} catch (Exception ignored) {}
				}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					try {
						// Exactly one character records the entry and moves focus forward, and the
						// last box (pos 5) starts verification. Any other length removes the entry
						// and moves focus back; for example, clearing box 3 (pos 2) moves focus to
						// box 2.
						if (s.length() == 1) {
							input.setError(null);
							inputs.put(pos, s.charAt(0));
							final int nextPosition = pos + 1;
							if (nextPosition >= 6) {
								if (!isAutoFiled) {
									onClickVerify();
								}
							} else {
								ViewUtils.requestFocus(textInputLayouts[nextPosition], getThisActivity());
							}
						} else {
							inputs.remove(pos);
							final int beforePosition = pos - 1;
							if (beforePosition >= 0) {
								ViewUtils.requestFocus(textInputLayouts[beforePosition], getThisActivity());
							}
						}
						// A filled box that has lost focus gets the primary fill with white text
						// and no stroke; a focused or empty box keeps the white style with a
						// stroke.
						if (s.length() == 1 && !input.isFocused()) {
							input.setBoxBackgroundColor(getResources().getColor(R.color.colorPrimary));
							input.setBoxStrokeWidth(0);
							edt.setTextColor(getResources().getColor(R.color.white));
						} else {
							input.setBoxBackgroundColor(getResources().getColor(R.color.color_bg_white_clear));
							input.setBoxStrokeWidth(2);
							edt.setTextColor(getResources().getColor(R.color.black));
						}
						if (s.length() == 1 && input.isFocused()) {
							input.setBoxBackgroundColor(getResources().getColor(R.color.color_bg_white_clear));
							input.setBoxStrokeWidth(2);
							edt.setTextColor(getResources().getColor(R.color.black));
						}
					} catch (Exception ignored) {}
				}
				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			// Clears the error on any focus change, then picks one of three styles from focus and
			// length; a focused box with a character gets a primary-colored stroke.
			edt.setOnFocusChangeListener((view, hasFocus) -> {
				try {
					input.setError(null);
					final int length = edt.getText().length();
					if (!hasFocus && length == 1) {//lostFocus
						input.setBoxBackgroundColor(getResources().getColor(R.color.colorPrimary));
						edt.setTextColor(getResources().getColor(R.color.white));
						input.setBoxStrokeWidth(0);
					} else if (hasFocus && length == 0) {//GotFocus
						input.setBoxBackgroundColor(getResources().getColor(R.color.color_bg_white_clear));
						input.setBoxStrokeColorStateList(AppCompatResources.getColorStateList(SignUpEmailVerificationActivity.this, R.color.color_list_input_stroke_number));
						edt.setTextColor(getResources().getColor(R.color.black));
						input.setBoxStrokeWidth(2);
					} else if (hasFocus && length == 1) {
						input.setBoxBackgroundColor(getResources().getColor(R.color.color_bg_white_clear));
						input.setBoxStrokeColor(getResources().getColor(R.color.colorPrimary));
						edt.setTextColor(getResources().getColor(R.color.black));
						input.setBoxStrokeWidth(2);
					}
				} catch (Exception ignored) {
				}
			});
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: init reads the email and clipboard, find binds views, setup needs those
		// views, and listen needs both. The verify button stays disabled until a send reports
		// success.
		DBS.getInstance(this);
		setContentView(R.layout.activity_sign_up_email_verification);
		init();
		find();
		setup();
		listen();
		buttonVerify.setEnabled(false);
		new TaskSendEmailVerificationCode(email).execute();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the clipboard callback, which would otherwise keep filling boxes and showing
		// toasts after the screen is gone.
		clipBoard.removePrimaryClipChangedListener(clipListener);
	}
	public Activity getThisActivity(){
		return SignUpEmailVerificationActivity.this;
	}
	/**
	 * Written by the tasks on a background thread and read in onPostExecute. The initial empty
	 * string means a first call that throws does not match "success".
	 */
	private String response="";
	private String send_response="";
	private User userlogin=new User();
		/**
		 * Hands the user to DAOG2 with this activity as context; the result is always true.
		 */
		public Boolean createNewAccount(User user) {
			DAOG2.createAccount(this,user);
			return true;
		}
	public void postLogin(User user) {
		Intent intent = new Intent(getThisActivity(),  DashboardActivity.class);
		startActivity(intent);
	}
	/**
	 * Fetches the account for the given user in the background, then decides between login and
	 * registration on the main thread.
	 */
	private class loadUser extends AsyncTask<String,Integer,String> {
		private ProgressDialog dialog;
		private User xuser;
		loadUser(User xuser){
			this.xuser=xuser;
			dialog = new ProgressDialog(getThisActivity());
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage(getResources().getString(R.string.loading));
			dialog.show();}
		@Override
		protected String doInBackground(String... strings) {
			try{
				// A throw here returns "error", which onPostExecute turns into a retry dialog that
				// runs a new loadUser with the same user.
				userlogin=DAOG2.getUserLoging(xuser);
			}catch (Exception e){
				// Not known whether an account exists: neither registration nor login.
				return "error";
			}
			try{
				// The local account is updated only when the fetched email matches the requested
				// one; exceptions here, for example from a null email, are ignored.
				if(userlogin.getEmail().equals(xuser.getEmail())) {
					User.updateUserAccount(userlogin,getThisActivity());
				}
			}catch (Exception e){}
		return null;}
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// A non-null result occurs only when the fetch threw.
			if (s != null) {
				dialog.dismiss();
				DialogUtils.showDialogue(SignUpEmailVerificationActivity.this.dialog = DialogUtils.createErrorDialogue(getThisActivity(), getString(R.string.error_unknown), () -> new loadUser(xuser).execute()));
				return;
			}
			// Called before the check below, so it runs on both the login and the registration
			// path.
			createNewAccount(userlogin);
			try{
				// Matching email means the account already exists: mark it, record the install
				// source if known, open the dashboard, and track the login only if
				// DBS.isTrackingDone(1) is false. Otherwise the sign-up is tracked by login method
				// and a registration fragment is shown with the email-only user.
				if(userlogin.getEmail().equals(xuser.getEmail())){
					userlogin.setHasAccount(true);
					try {
						if(Tools.getInstallSource(getThisActivity())!=null) {
						DAOG2.saveSourceInstall(getThisActivity(),Tools.getInstallSource(getThisActivity()).getUserInstallSource(),0);}
					}catch (Exception e){}
					postLogin(userlogin);
					if(DBS.isTrackingDone(1)==false) {
						Tools.trackAction(Tools.getRandomSignup(getThisActivity())+"_login_success_already_has_account",1,1);
					}
					}else{
						try{
                            if((xuser.getLoginwith().equals("google"))){
                                Tools.trackFirebase(getThisActivity(), "sign_up", "google");
                            }else if(xuser.getLoginwith().equals("facebook")) {
                                Tools.trackFacebook(getThisActivity(), "sign_up");
                            }
						}catch (Exception ex){}
						try{
                            //Open registration dialog
							RegisterFragment registerFragment = new RegisterFragment();
							registerFragment.user=xuser;
							// The fragment is not shown once the activity is finishing.
							if(!isFinishing()) {
								registerFragment.show(getFragmentManager(), "");
							}
						}catch (Exception ex){
							dialog.dismiss();
							return;
						}
					}
					try{
						if (dialog.isShowing()){
							dialog.dismiss();
						}
					}catch (Exception e){}
			}catch (Exception e){}
		}
	}
	/**
	 * Email and code are captured when the task is built, so the retry dialog repeats the same
	 * code.
	 */
	private class TaskVerifyEmailVerificationCode extends AsyncTask<String, Integer, String> {
		private final String email, code;
		private TaskVerifyEmailVerificationCode(String email, String code) {
			this.email = email;
			this.code = code;
		}
		@Override
		protected String doInBackground(String... strings) {
			try {
				response = DAOG2.VerifyEmailVerificationCode(getThisActivity(), email, code);
			} catch (Exception ex) {
			}
			return null;
		}
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			DialogUtils.dismissDialogue(dialog);
			// On success, a user holding only the email is built and loaded to find out whether an
			// account exists.
			if (response.equals("success")) {
				User user = new User();
				user.setEmail(email);
				new loadUser(user).execute();
			} else {
				DialogUtils.showDialogue(dialog = DialogUtils.createErrorDialogue(SignUpEmailVerificationActivity.this, getString(R.string.error_email_code_verification), () -> verifyEmailCode(code)));
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	/**
	 * Used both on creation and for resend. Only a "success" result shows the toast and enables
	 * verify; on any other result nothing is shown and the button keeps its state.
	 */
	private class TaskSendEmailVerificationCode extends AsyncTask<String, Integer, String> {
		private final String email;
		private TaskSendEmailVerificationCode(String email) {
			this.email = email;
		}
		@Override
		protected String doInBackground(String... strings) {
			try {
				send_response = DAOG2.sendVerificationEmailCode(getThisActivity(), email);
			} catch (Exception ex) {
			}
			return null;
		}
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if (send_response.equals("success")) {
				ViewUtils.showToastShort(getThisActivity(), getString(R.string.codesend_success));
				buttonVerify.setEnabled(true);
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

}
