/*
 * Checks where the DashboardActivity top bar buttons lead. With no user signed in, search, rooms,
 * messages and settings start their activities directly, while the profile button first shows
 * formsignin. After Dash.signIn the profile button opens ProfileActivity with that account in its
 * "user" extra.
 */
package com.example.hmo.bns.dashboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.example.hmo.bns.DashboardActivity;
import com.example.hmo.bns.MessagesACtivity;
import com.example.hmo.bns.ProfileActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.SearchActivity;
import com.example.hmo.bns.SettingsActivity;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.pops.formsignin;
import com.example.hmo.bns.rooms.presentation.groups.ManageGroupsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Clicks the button and returns the class name of the activity it started; if nothing was
     * started, getComponent is called on null and throws NullPointerException.
     */
    private static String opened(DashboardActivity a, int button) {
        a.findViewById(button).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        return i.getComponent().getClassName();
    }

    /** The top bar opens search, rooms, messages, settings and the user's own profile (sign-in first). */
    @Test
    public void topBarOpensItsScreens() throws Exception {
        // Logging out first makes the profile button take the sign-in path.
        User.logout(Dash.ctx());
        DashboardActivity a = Dash.open(1).get();
        assertEquals(SearchActivity.class.getName(), opened(a, R.id.btn_search));
        assertEquals(ManageGroupsActivity.class.getName(), opened(a, R.id.btn_rooms));
        assertEquals(MessagesACtivity.class.getName(), opened(a, R.id.btn_messages));
        assertEquals(SettingsActivity.class.getName(), opened(a, R.id.btn_settings));

        a.findViewById(R.id.btn_profile).performClick();
        Dash.shown(a, formsignin.class);
        User me = Dash.signIn("Dashboard");
        // Second click after signIn; the started Intent's "user" extra must carry the new
        // account's id.
        a.findViewById(R.id.btn_profile).performClick();
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(me.getId(), ((User) profile.getSerializableExtra("user")).getId());
    }
}
