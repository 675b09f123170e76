/*
 * Shows a notice to the user in the same layout as the post-comment dialog. onCreateDialog builds
 * the window and a spinner, and after a 3000 ms delay loadingData's onPostExecute fills in the
 * text. Only type 0 gets content: a blocked-user header, a message built from message, and a bold
 * wait time parsed from duration. For other types the views keep their layout text and only the
 * buttons are wired. Cancelling is not turned off, and every button simply closes the dialog.
 */
package com.example.hmo.bns.pops;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.adapters.CommentAdapter;
import com.example.hmo.bns.tools.MyBounceInterpolator;

public class pop_notif_user extends DialogFragment {

    private TextView msg, btncontinuetxt, headermsg, timetowait;
    private LinearLayout footer, btnaction, btncancel;
    /**
     * message is inserted into the type 0 text; duration is read as two colon-separated parts, the
     * first an integer.
     */
    public String message, duration;
    private String continuetxt, timeduration;
    /**
     * Defaults to 0, so the blocked-user content is shown unless the caller sets another value.
     */
    public int type;
    private ProgressBar loadingdata;
    public CommentAdapter cmadapter;
    private ImageButton icclose, icheader;
    private String ok, tryagain;

    public void didTapButton(View button) {
        final Animation myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.bouncelike);
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
        myAnim.setInterpolator(interpolator);
        button.startAnimation(myAnim);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setAttributes(params);

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Reuses the post-comment layout, so the same view ids are looked up below.
        dialog.setContentView(R.layout.pop_msg_after_comment);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);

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

        loadingdata.setVisibility(View.VISIBLE);

        // The spinner shows for 3 seconds before onPostExecute swaps it for btnaction; type,
        // message and duration are read only then.
        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                new loadingData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        };
        handler.postDelayed(runnable, 3000);

        if (!getActivity().isFinishing()) {
            dialog.show();
        }

        return dialog;
    }

    /**
     * doInBackground returns null; onPostExecute does all the work on the main thread once the
     * delay has passed.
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
            btnaction.setVisibility(View.VISIBLE);

            try {
                String title = "", description = "", day = "", min = "", sec = "";
                if (type == 0) {
                    title = getActivity().getString(R.string.banneduser);
                    // Passing message as a format argument places it into the resource string's
                    // placeholder.
                    description = getResources().getString(R.string.usernotifwillbepublished, message);
                    day = getActivity().getString(R.string.day);
                    min = getActivity().getString(R.string.minute);
                    sec = getActivity().getString(R.string.second);
                    headermsg.setText(title);
                    btncontinuetxt.setText(ok);
                    icheader.setImageResource(R.drawable.ic_header_block);
                    msg.setText(description);

                    // A null duration, one without ':', or a non-integer first part throws here.
                    // Its own catch leaves the wait text out; the listeners below still attach.
                    try {
                        // Example: duration "2:30" gives hrs "2" and mn "30"; 2 is above 0, so
                        // timeduration is "<b>2" + day + " 30" + min + "</b>". With "0:45" it is
                        // only "<b>45" + min + "</b>". Anything after a second colon is ignored.
                        String[] arrTime = duration.split(":");
                        String hrs = arrTime[0];
                        String mn = arrTime[1];
                        if (Integer.parseInt(hrs) > 0) {
                            timeduration = "<b>" + hrs + day + " " + mn + min + "</b>";
                        } else {
                            timeduration = "<b>" + mn + min + "</b>";
                        }
                        // The bold markup is inserted into the timetowait resource, and
                        // Html.fromHtml turns it into styled text.
                        String stt = getResources().getString(R.string.timetowait, timeduration);
                        timetowait.setText(Html.fromHtml(stt));
                    } catch (Exception e) {
                    }
                }

                // Bounces the header icon for every type, after the text is set.
                didTapButton(icheader);

                // All three buttons only dismiss this dialog; none of them reaches another
                // fragment.
                icclose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

                btncontinuetxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();

                    }
                });

                btncancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();

                    }
                });

            } catch (Exception e) {
            }
        }
    }

}
