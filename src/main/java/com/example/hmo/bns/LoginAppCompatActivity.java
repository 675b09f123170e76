package com.example.hmo.bns;

import android.content.Intent;
import android.net.Uri;

import com.example.hmo.bns.models.User;
import com.example.hmo.bns.pops.formsignin;

/**
 * Base of the screens where a user can sign in on the spot (phone or e-mail, through formsignin)
 * and pick a photo from the gallery (request code 1) or the camera (1001).
 */
public class LoginAppCompatActivity extends MyAppCompatActivity {
    protected formsignin loginPop;

    /** Opens the sign-in pop, which leads to the phone or the e-mail sign-up. */
    public void startLogin() {
        loginPop = new formsignin();
        if (!isFinishing())
            loginPop.show(getFragmentManager(), "");
    }

    /** The user is signed in: keep them as the app's user and close the sign-in pop. */
    public void postLogin(User user) {
        User.updateUserAccount(user, this);
        try {
            loginPop.dismiss();
        } catch (Exception e) {
        }
    }

    public void selectimg(Uri filePath) {
    }

    public void putcameraphoto() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == NewsVideoActivity.IMAGE_SELECT_CODE && data != null && data.getData() != null)
            selectimg(data.getData());
        else if (requestCode == NewsVideoActivity.IMAGE_CAPTURE_CODE)
            putcameraphoto();
    }
}
