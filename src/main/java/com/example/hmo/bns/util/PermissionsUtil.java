package com.example.hmo.bns.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.example.hmo.bns.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Runtime-permission helpers for activities and fragments, including an optional rationale dialog.
 */
public class PermissionsUtil {

    public static void requestPermission(final Activity activity,
                                         FragmentManager manager, final int requestCode,
                                         final String permission, boolean ReqRationale) {
        // The rationale appears only when the system asks for one and the caller passes
        // ReqRationale. Otherwise the permission is requested at once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
                && ReqRationale) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use
            // of the permission.
            RationaleDialog.newInstance(requestCode, permission)
                    .show(manager, RationaleDialog.TAG);
        } else {
            // Request the permission.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }


    /**
     * Same flow, but the rationale uses the activity's own support fragment manager.
     */
    public static void requestPermission(final AppCompatActivity activity, final int requestCode,
                                         final String permission, boolean ReqRationale) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
                && ReqRationale) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use
            // of the permission.
            RationaleDialog.newInstance(requestCode, permission)
                    .show(activity.getSupportFragmentManager(), RationaleDialog.TAG);
        } else {
            // Request the permission.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    public static void requestPermission(final Fragment fragment,
                                         FragmentManager manager, final int requestCode,
                                         final String permission, boolean ReqRationale) {
        // The rationale check needs the host activity, so requireActivity throws if the fragment
        // is detached. Both the direct request and the rationale's OK go through the fragment, so
        // the result is delivered to the fragment.
        if (ActivityCompat.shouldShowRequestPermissionRationale(fragment.requireActivity(), permission)
                && ReqRationale) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use
            // of the permission.
            RationaleDialog dialog = RationaleDialog.newInstance(requestCode, permission);
            dialog.setTargetFragment(fragment, requestCode);
            dialog.show(manager, RationaleDialog.TAG);
        } else {
            // Request the permission.
            fragment.requestPermissions(new String[]{permission}, requestCode);
        }
    }

    /**
     * The arrays must be parallel. The first matching entry decides, and a permission not listed
     * yields false.
     */
    public static boolean isPermissionGranted(String[] grantPermissions, int[] grantResults,
                                              String permission) {
        for (int i = 0; i < grantPermissions.length; i++) {
            if (permission.equals(grantPermissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    public static class RationaleDialog extends DialogFragment {

        private static final String ARGUMENT_PERMISSION_REQUEST_CODE = "requestCode";

        /**
         * The key text differs from the constant name. It only has to stay distinct from the
         * request code key, since both are written and read only here.
         */
        private static final String ARGUMENT_PERMISSION = "finish";

        public static final String TAG = " RationaleDialog";

        /**
         * Values travel in the arguments Bundle so they survive fragment recreation.
         */
        public static RationaleDialog newInstance(int requestCode, String permission) {
            Bundle arguments = new Bundle();
            arguments.putInt(ARGUMENT_PERMISSION_REQUEST_CODE, requestCode);
            arguments.putString(ARGUMENT_PERMISSION, permission);
            RationaleDialog dialog = new RationaleDialog();
            dialog.setArguments(arguments);
            return dialog;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle arguments = getArguments();
            // Falls back to -1 if the argument is missing.
            final int requestCode = arguments.getInt(ARGUMENT_PERMISSION_REQUEST_CODE,
                    -1);
            final String permission = arguments.getString(ARGUMENT_PERMISSION);

            // The message is always the location rationale, whatever permission was passed. OK
            // requests through the target fragment the Fragment overload sets, else through the
            // activity, so the result reaches whichever asked. No just closes.
            final Fragment target = getTargetFragment();
            return new MaterialAlertDialogBuilder(requireActivity(), R.style.BN_App_MaterialComponents_MaterialAlertDialog)
                    .setMessage(R.string.permission_rationale_location)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        if (target != null) target.requestPermissions(new String[]{permission}, requestCode);
                        else ActivityCompat.requestPermissions(requireActivity(), new String[]{permission}, requestCode);
                    })
                    .setNegativeButton(R.string.no, null)
                    .create();

        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            super.onDismiss(dialog);

        }
    }


}
