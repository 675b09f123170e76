package com.example.hmo.bns.commons;

import android.text.Editable;
import android.text.TextWatcher;

/** A TextWatcher that only needs onTextChanged (usable as a lambda). */
public interface OnTextChangeListener extends TextWatcher {

    @Override
    default void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    default void afterTextChanged(Editable s) {
    }
}
