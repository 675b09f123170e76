/*
 * Collects comment text and an optional photo, publishes them on a background task, and reports
 * the server's answer through pop_msg_after_comment. The host must be NewsVideoActivity, which
 * supplies image picking, resizing and the replies adapter; publishcomment also casts it to
 * LoginAppCompatActivity. The host calls setNews before showing and, after the user picks a photo,
 * selectimage or selectcameraphoto with its Uri. The draft text and pending photo live in fields
 * rather than views, so they survive the views being rebuilt and publishcomment can be called
 * again after sign-in.
 */
package com.example.hmo.bns.pops;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.hmo.bns.LoginAppCompatActivity;
import com.example.hmo.bns.NewsVideoActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.adapters.CommentAdapter;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.models.AddComment;
import com.example.hmo.bns.models.Comment;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.User;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Writes a comment on the news, or a reply (subComment: the thread's comment id) with an optional
 * photo from the gallery or the camera. Without a signed-in user it asks to sign in first and
 * publishes once signed in. pop_msg_after_comment then shows the server's verdict.
 */
public class pop_addComment extends DialogFragment {
    /**
     * comments is the shown top-level list, into which a published comment is inserted next to
     * news.getComments().
     */
    public ArrayList<Comment> loadedCommets, comments;
    public CommentAdapter cmAdapter;
    /**
     * subComment is the thread's top comment id, or 0 for a top-level comment. ignorebadword goes
     * to DAOG2.addComment and is reset to 0 after result types 1, 3 and 4.
     */
    public int subComment = 0, realSubComment = 0, ignorebadword = 0;
    public String subcommenttext = "";
    public User userreply;
    public boolean isFromNotif = false;
    private News news;
    private EditText input;
    private ImageView preview;
    /**
     * The draft text; it is cleared only after result types 1, 3 and 4.
     */
    private String text = "";
    /**
     * The resized photo waiting to be sent. null means no photo, and tapping the preview clears
     * it.
     */
    private Bitmap pendingBitmap;

    public void setNews(News news) {
        this.news = news;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_add_comment);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        input = dialog.findViewById(R.id.commenttext);
        preview = dialog.findViewById(R.id.commentImage);
        input.setText(text);
        showPreview();
        User.getUser(getActivity(), false).putPhoto(getActivity(), (ImageView) dialog.findViewById(R.id.userPhoto), true);

        TextView replyTo = dialog.findViewById(R.id.replyto);
        // The reply header shows only when both a thread id and the replied-to user are set, as
        // "name : text".
        if (subComment > 0 && userreply != null) {
            replyTo.setVisibility(View.VISIBLE);
            replyTo.setText(userreply.getName() + " : " + subcommenttext);
        } else {
            replyTo.setVisibility(View.GONE);
        }

        final NewsVideoActivity activity = (NewsVideoActivity) getActivity();
        dialog.findViewById(R.id.gallery).setOnClickListener(v -> activity.selectimagefromgallery());
        dialog.findViewById(R.id.camera).setOnClickListener(v -> activity.takephoto());
        preview.setOnClickListener(v -> {
            pendingBitmap = null;
            showPreview();
        });
        dialog.findViewById(R.id.send).setOnClickListener(v -> publishcomment());
        return dialog;
    }

    /**
     * Without a photo the preview is GONE, so it takes no space.
     */
    private void showPreview() {
        if (pendingBitmap == null) {
            preview.setVisibility(View.GONE);
        } else {
            preview.setImageBitmap(pendingBitmap);
            preview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decodes the picked image, lets the activity resize it and shows it; the stream is closed
     * either way. If opening, decoding or resizing throws, the exception is ignored and the
     * previous photo stays.
     */
    public void selectimage(Uri uri) {
        try (InputStream in = getActivity().getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            pendingBitmap = ((NewsVideoActivity) getActivity()).resizeImageForImageView(bitmap);
            showPreview();
        } catch (Exception e) {
        }
    }

    /**
     * A camera shot is decoded from its Uri exactly like a gallery pick.
     */
    public void selectcameraphoto(Uri uri) {
        selectimage(uri);
    }

    /** Publishes the text and photo; asks to sign in first when nobody is. */
    public void publishcomment() {
        // input is null until the dialog is built; in that case the stored text is used as it is.
        if (input != null)
            text = input.getText().toString().trim();
        // Nothing is sent when there is neither text nor a photo, for example only spaces and no
        // photo.
        if (text.isEmpty() && pendingBitmap == null)
            return;
        // An empty e-mail is taken to mean nobody is signed in. Login starts, and the draft stays
        // in the fields for a later call.
        if (User.getUser(getActivity(), true).getEmail().isEmpty()) {
            ((LoginAppCompatActivity) getActivity()).startLogin();
            return;
        }
        uploadimage();
    }

    /** Uploads the photo (if any), then sends the comment. */
    public void uploadimage() {
        new publishTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs on the thread pool so the upload and the post stay off the UI thread. The type in its
     * result drives the follow-up on the UI thread.
     */
    private class publishTask extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                AddComment add = new AddComment();
                add.setNewsId(news.getId());
                add.setSubcomment(subComment);
                add.setText(text);
                // The photo is compressed to JPEG at quality 90 and Base64-encoded. Whatever
                // DAOG2.uploadimage returns is set as the comment's image before the comment is
                // sent.
                if (pendingBitmap != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    pendingBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    add.setImage(DAOG2.uploadimage(Base64.encodeToString(out.toByteArray(), Base64.DEFAULT)));
                }
                return DAOG2.addComment(getActivity(), add, ignorebadword);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // The activity may be gone by the time the task finishes; in that case no follow-up is
            // shown.
            if (getActivity() == null || getActivity().isFinishing())
                return;
            // Only type 3 carries a comment to insert. Types 1, 3 and 4 clear the draft, while 0
            // and any other type keep it.
            int type = result == null ? 0 : result.optInt("type");
            if (type == 3)
                addToList(DAOG2.toComment(result.optJSONObject("comment")));
            if (type == 1 || type == 3 || type == 4) {
                text = "";
                pendingBitmap = null;
                ignorebadword = 0;
                if (input != null)
                    input.setText("");
            }
            // The verdict dialog gets this dialog as both publishdialog and parentfrag, and
            // receives the type, including 0 for a failure.
            pop_msg_after_comment msg = new pop_msg_after_comment();
            msg.type = type;
            msg.cmadapter = cmAdapter;
            msg.publishdialog = pop_addComment.this;
            msg.parentfrag = pop_addComment.this;
            msg.show(getFragmentManager(), "");
        }
    }

    /** A published comment goes first in the list; a reply joins its thread. */
    private void addToList(Comment comment) {
        try {
            // A top-level comment goes to index 0 of both news.getComments() and comments. A reply
            // is added to each top comment whose id equals subComment, and the open replies
            // adapter is refreshed when one is set.
            if (subComment == 0) {
                news.getComments().add(0, comment);
                comments.add(0, comment);
            } else {
                for (Comment c : news.getComments())
                    if (c.getId() == subComment)
                        c.addSubcomment(comment);
                NewsVideoActivity activity = (NewsVideoActivity) getActivity();
                if (activity.subComAdapter != null)
                    activity.subComAdapter.notifyDataSetChanged();
            }
            // Any exception, such as comments being null or a host that is not NewsVideoActivity,
            // ends the update silently; any change already made stays in place.
            cmAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }
}
