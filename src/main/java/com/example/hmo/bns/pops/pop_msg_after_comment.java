/*
 * Shows the outcome of posting a comment in a full-width dialog that back presses and outside taps
 * cannot close. onCreateDialog builds the window, binds the views and shows a spinner, then after
 * a 3000 ms Handler delay runs loadingData, whose onPostExecute fills the header, message and
 * buttons according to type. Callers must set type, and parentfrag or publishdialog for the
 * outcomes that use them, before that delay ends, because they are read only then and again on
 * click. The continue button either retries publishing through publishdialog, closes this dialog
 * together with another fragment, or closes just this one.
 */
package com.example.hmo.bns.pops;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.ReadNewsActivity;
import com.example.hmo.bns.ReadPostActivity;
import com.example.hmo.bns.adapters.CommentAdapter;
import com.example.hmo.bns.adapters.PostCommentAdapter;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.tools.MyBounceInterpolator;
import com.example.hmo.bns.tools.Tools;

public class pop_msg_after_comment extends DialogFragment {

    /**
     * Fragment closed along with this one when continue is tapped for any nonzero type other than
     * 5 and 6.
     */
    public DialogFragment parentfrag;
    private TextView msg, btncontinuetxt, headermsg, timetowait;
    private LinearLayout footer, btnaction, btncancel;
    public String message, duration;
    private String continuetxt, timeduration;
    /**
     * Outcome code read in onPostExecute and in the continue handler: 1 moderation, 3 success, 4
     * review, 5 flagged words, 6 locked account, 7 suspension, 8 logout, 9 limit. 0, 2 and any
     * other value take the error branch, and it stays 0 unless the caller sets it.
     */
    public int type = 0;
    private ProgressBar loadingdata;
    public CommentAdapter cmadapter;
    public PostCommentAdapter postcmadapter;
    /**
     * Publishing dialog reused on continue: type 5 sets its ignorebadword to 1 and calls
     * uploadimage again, and type 6 dismisses it.
     */
    public pop_addComment publishdialog;
    private ImageButton icclose, icheader;
    /**
     * Labels read once in onCreateDialog: ok labels continue for most outcomes, and tryagain
     * labels it in the error branch.
     */
    private String ok, tryagain;

    /**
     * Plays the bouncelike animation on the given view, eased by MyBounceInterpolator;
     * onPostExecute applies it to the header icon once the outcome is filled in.
     */
    public void didTapButton(View button) {
        final Animation myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.bouncelike);
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
        myAnim.setInterpolator(interpolator);
        button.startAnimation(myAnim);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());

        // Copies the current attributes before editing so that only windowAnimations changes and
        // the other defaults are kept.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setAttributes(params);

        // requestFeature has to run before setContentView below, otherwise the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.pop_msg_after_comment);
        // Full width with the height wrapped to the content; the transparent background lets the
        // layout's own shape show instead of the default dialog frame.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);

        // With both flags off, only icclose, btncontinuetxt, btncancel or the type 7 and 8
        // branches close the dialog.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        msg = dialog.findViewById(R.id.msg);
        icclose = dialog.findViewById(R.id.icclose);
        btncontinuetxt = dialog.findViewById(R.id.btncontinuetxt);
        icheader = dialog.findViewById(R.id.icheader);
        headermsg = dialog.findViewById(R.id.headermsg);
        timetowait = dialog.findViewById(R.id.timetowait);
        footer = dialog.findViewById(R.id.footer);
        loadingdata = dialog.findViewById(R.id.loadingdata);
        btnaction = dialog.findViewById(R.id.btnaction);
        btncancel = dialog.findViewById(R.id.btncancel);
        ok = getActivity().getString(R.string.continuetxt);
        tryagain = getActivity().getString(R.string.tryagain);
        // A failure here is ignored so the dialog still builds; the same call repeats when
        // continue is tapped.
        try {
            DAOG2.clearTypingContent(getActivity());
        } catch (Exception network) {
        }

        // The spinner stays visible through the 3000 ms delay, and btnaction appears only once
        // onPostExecute runs.
        loadingdata.setVisibility(View.VISIBLE);

        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                new loadingData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        };
        // onPostExecute fills the dialog only after this delay, so fields the caller sets after
        // showing the dialog must be in place within these 3 seconds.
        handler.postDelayed(runnable, 3000);

        // The dialog is shown only while the host activity is not finishing, but it is returned to
        // the framework either way.
        if (!getActivity().isFinishing()) {
            dialog.show();
        }

        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard from the focused view of the host activity when the dialog
        // pauses; nothing happens if no view has focus or the input method is not active.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive() && getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }


    /**
     * doInBackground returns null, so all the work is in onPostExecute on the main thread: it
     * picks the outcome content for type, then wires the three click listeners.
     */
    private class loadingData extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingdata.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            loadingdata.setVisibility(View.GONE);
            // btnaction is made visible for every type, then hidden again by types 7 and 8, which
            // close the dialog straight away.
            btnaction.setVisibility(View.VISIBLE);

            try {
                String title = "", description = "", cont = "";
                // Each branch sets the title, icon, message and continue label. Branches 5, 6, 9
                // and the error case also show btncancel. Branch 1 leaves timetowait as the layout
                // has it.
                if (type == 1) {
                    title = getActivity().getString(R.string.banneduser);
                    description = getActivity().getString(R.string.your_comment_will_be_displayed_after_moderation);
                    headermsg.setText(title);
                    btncontinuetxt.setText(ok);
                    icheader.setImageResource(R.drawable.ic_header_block);
                    msg.setText(description);
                } else if (type == 3) {
                    description = getActivity().getString(R.string.commentadded);
                    title = getActivity().getString(R.string.success);
                    headermsg.setText(title);
                    msg.setText(description);

                    icheader.setImageResource(R.drawable.icon_success);
                    timetowait.setVisibility(View.GONE);
                    btncontinuetxt.setText(ok);
                } else if (type == 4) {
                    description = getActivity().getString(R.string.willbepublishedasspam);
                    title = getActivity().getString(R.string.underreview);
                    icheader.setImageResource(R.drawable.ic_header_time);
                    headermsg.setText(title);
                    msg.setText(description);
                    timetowait.setVisibility(View.GONE);
                    btncontinuetxt.setText(ok);
                } else if (type == 5) {
                    title = getActivity().getString(R.string.warning);
                    description = getActivity().getString(R.string.bad_word_msg);
                    cont = getActivity().getString(R.string.continuer);
                    msg.setText(description);
                    icheader.setImageResource(R.drawable.ic_error_block);
                    headermsg.setText(title);
                    timetowait.setVisibility(View.GONE);
                    btncontinuetxt.setText(cont);
                    btncancel.setVisibility(View.VISIBLE);
                } else if (type == 6) {
                    title = getActivity().getString(R.string.warning);
                    description = getActivity().getString(R.string.your_account_has_been_locked);
                    cont = getActivity().getString(R.string.continuer);
                    msg.setText(description);
                    icheader.setImageResource(R.drawable.ic_error_block);
                    headermsg.setText(title);
                    timetowait.setVisibility(View.GONE);
                    btncontinuetxt.setText(cont);
                    btncancel.setVisibility(View.VISIBLE);
                } else if (type == 7) {
                    btnaction.setVisibility(View.GONE);
                    btncancel.setVisibility(View.GONE);
                    try {
                        DialogFragment newFragment = new pop_account_suspended();
                        if (!getActivity().isFinishing()) {
                            newFragment.show(getActivity().getFragmentManager(), "");
                        }
                    } catch (Exception e) {
                    }
                    dismiss();
                } else if (type == 8) {
                    btnaction.setVisibility(View.GONE);
                    btncancel.setVisibility(View.GONE);
                    try {
                        Tools.logoutUser(getActivity(), false);
                    } catch (Exception e) {
                    }
                    dismiss();
                } else if (type == 9) {
                    title = getActivity().getString(R.string.warning);
                    description = getActivity().getString(R.string.you_have_reached_the_limit);
                    cont = getActivity().getString(R.string.continuer);
                    msg.setText(description);
                    icheader.setImageResource(R.drawable.ic_error_block);
                    headermsg.setText(title);
                    timetowait.setVisibility(View.GONE);
                    btncontinuetxt.setText(cont);
                    btncancel.setVisibility(View.VISIBLE);
                } else {
                    title = getActivity().getString(R.string.error);
                    description = getActivity().getString(R.string.msgerror);
                    msg.setText(description);
                    icheader.setImageResource(R.drawable.ic_error_block);
                    headermsg.setText(title);
                    timetowait.setVisibility(View.GONE);
                    btncontinuetxt.setText(tryagain);
                    btncancel.setVisibility(View.VISIBLE);
                }

                // Runs for every type, including 7 and 8 after their dismiss call.
                didTapButton(icheader);

                icclose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            dismiss();
                        } catch (Exception e) {
                        }
                    }
                });

                btncontinuetxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DAOG2.clearTypingContent(getActivity());
                        } catch (Exception network) {
                        }
                        try {
                            // fragment starts as this dialog and may be reassigned, so the dismiss
                            // below closes a second fragment.
                            DialogFragment fragment = pop_msg_after_comment.this;
                            if (type != 0) {
                                // Type 5 example: the user taps continue on the flagged-word
                                // warning, this dialog closes, publishdialog.ignorebadword becomes
                                // 1 and uploadimage runs again, so publishing is retried with that
                                // flag set.
                                if (type == 5) {
                                    fragment.dismiss();
                                    publishdialog.ignorebadword = 1;
                                    publishdialog.uploadimage();
                                } else {
                                    // Type 6 closes this dialog and publishdialog; other nonzero
                                    // types close this dialog and parentfrag. A null target throws
                                    // here, the outer catch ends the handler, and the type 3
                                    // scroll below is skipped.
                                    if (type == 6) {
                                        fragment.dismiss();
                                        fragment = publishdialog;
                                    } else {
                                        fragment.dismiss();
                                        fragment = parentfrag;
                                    }
                                    fragment.dismiss();
                                }
                            } else {
                                fragment.dismiss();
                            }

                            // After success the activity is first tried as ReadNewsActivity,
                            // ignoring a failed cast, and then as ReadPostActivity; if that second
                            // cast fails, the outer catch absorbs it.
                            if (type == 3) {
                                try {
                                    ((ReadNewsActivity) getActivity()).scrollToViewComment();
                                } catch (Exception e) {
                                }
                                ((ReadPostActivity) getActivity()).scrollToViewComment();
                            }

                        } catch (Exception e) {
                        }
                    }
                });

                // Cancel closes only this dialog and leaves parentfrag and publishdialog as they
                // are.
                btncancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            dismiss();
                        } catch (Exception e) {
                        }
                    }
                });

            } catch (Exception e) {
            }
        }
    }

}
