/*
 * Opens the phone-code picker dialog inside a bare AppCompatActivity under Robolectric and checks
 * it from list to stored choice. The list first holds one row per region that libphonenumber
 * supports, typing into the search field narrows it, and clicking the row whose country label ends
 * in "(MA)" reports that code to the listener and saves it. The listener adds each pick to a local
 * list, so the assertions read the code from that list and the stored code and ISO from
 * PreferencesDataBase.
 */
package com.example.hmo.bns.phones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.data.PreferencesDataBase;
import com.example.hmo.bns.models.PhoneCode;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneCodesDialogFragmentTest {

    @Test
    public void listsSearchesAndStoresThePickedCode() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<PhoneCode> picked = new ArrayList<>();
        PhoneCodesDialogFragment dialog = PhoneCodesDialogFragment.newInstance();
        dialog.setListener(picked::add);
        dialog.show(activity.getSupportFragmentManager(), PhoneCodesDialogFragment.TAG);
        // The dialog and its adapter fill in later, so the test waits until the dialog exists and
        // its list has at least one row before reading any count.
        Wait.until(() -> dialog.getDialog() != null && ((RecyclerView) dialog.getDialog().findViewById(R.id.rv)).getAdapter().getItemCount() > 0);

        RecyclerView rv = dialog.getDialog().findViewById(R.id.rv);
        assertEquals(PhoneNumberUtil.getInstance().getSupportedRegions().size(), rv.getAdapter().getItemCount());

        EditText search = ((com.google.android.material.textfield.TextInputLayout) dialog.getDialog().findViewById(R.id.textInputLayout)).getEditText();
        search.setText("ma");
        // Idling the main looper lets the filtered rows reach the adapter before the count is
        // read.
        ShadowLooper.idleMainLooper();
        int matches = rv.getAdapter().getItemCount();
        assertTrue(matches > 1);
        // The loop below must find Morocco after this upper-case query, so the search has to match
        // "MA" whatever its case.
        search.setText("MA");
        ShadowLooper.idleMainLooper();
        // RecyclerView creates child views only after measure and layout; without these calls
        // getChildCount would be zero and no row could be clicked.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        boolean morocco = false;
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView country = rv.getChildAt(i).findViewById(R.id.textViewCountry);
            if (country.getText().toString().endsWith("(MA)")) {
                morocco = true;
                rv.getChildAt(i).performClick();
            }
        }
        assertTrue(morocco);
        assertEquals("212", picked.get(0).getCode());
        assertEquals("212", PreferencesDataBase.getInstance(activity).getUserPhoneCode());
        assertEquals("MA", PreferencesDataBase.getInstance(activity).getUserPhoneIso());
    }
}
