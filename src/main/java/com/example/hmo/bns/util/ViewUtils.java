/*
 * Static helpers for an activity's views and window: visibility toggles that skip null views,
 * showing or hiding the soft keyboard, setting or clearing window flag bits, and short toasts.
 */
package com.example.hmo.bns.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public class ViewUtils {

    public static void showView(View... views) {
        // Null entries are skipped, so callers can pass views a layout may lack.
        for (View v : views) if (v != null) v.setVisibility(View.VISIBLE);
    }

    public static void hideView(View... views) {
        for (View v : views) if (v != null) v.setVisibility(View.GONE);
    }

    public static void hideKeyBoard(Activity activity) {
        View v = activity.getCurrentFocus();
        // With no focused view, the decor view's token, which belongs to the same window, is used
        // so the keyboard still hides.
        if (v == null) v = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /** Focuses the view (a layout passes focus to its first focusable child) and shows the keyboard. */
    public static void requestFocus(View view, Activity activity) {
        // The keyboard is asked for only when focus was actually taken; requestFocus returns false
        // for a view that cannot take it.
        if (view.requestFocus()) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public static void setWindowFlag(Activity activity, int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // Example: flags 0b0100 with bits 0b0011 on gives 0b0111; off gives 0b0100 & ~0b0011 =
        // 0b0100. The change counts only once the params are written back below.
        if (on) params.flags |= bits;
        else params.flags &= ~bits;
        win.setAttributes(params);
    }

    public static void showToastShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
