/*
 * Forwards each text change from the OnTextChangeListener callback to
 * FollowActivity.onSearchTextChanged, passing the held activity and the change's arguments
 * unchanged.
 */
package com.example.hmo.bns.bnsingup;

import com.example.hmo.bns.commons.OnTextChangeListener;

public final class FollowTextWatcher implements OnTextChangeListener {

    public final FollowActivity activity;

    public FollowTextWatcher(FollowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        FollowActivity.onSearchTextChanged(activity, s, start, before, count);
    }
}
