/*
 * Shows or hides any number of views in one call; hiding sets GONE, so they free their layout
 * space.
 */
package com.example.hmo.bns.tools;

import android.view.View;

public class ViewUtils {

    public static void show(View... views) {
        for (View v : views) v.setVisibility(View.VISIBLE);
    }

    public static void hide(View... views) {
        for (View v : views) v.setVisibility(View.GONE);
    }
}
