/*
 * Full-screen dialog showing the image of news, loaded with Glide over a black background. Tapping
 * either the image or the close button dismisses it.
 */
package com.example.hmo.bns.pops;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.R;
import com.example.hmo.bns.models.News;

/** The news image full screen; a tap closes it. */
public class pop_imagezoom extends DialogFragment {
    public News news;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_image_zoom);
        // MATCH_PARENT in both directions, together with the black background, makes the dialog
        // cover the whole screen.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        ImageView image = dialog.findViewById(R.id.imageZoom);
        try {
            // Any Glide failure is ignored, which leaves the image view empty while the dialog can
            // still be closed.
            Glide.with(getActivity()).load(news.getImage()).into(image);
        } catch (Exception e) {
        }
        image.setOnClickListener(v -> dismiss());
        dialog.findViewById(R.id.icclose).setOnClickListener(v -> dismiss());
        return dialog;
    }
}
