/*
 * Tests the screen for choosing topics and cities to follow, against a local backend seeded with a
 * country unique to each test instance and eleven cities of its own. A user is created on the
 * backend and stored as the signed-in user, with topic 2 and city 3 already followed, so the
 * screen opens with those two chips selected. Chips are read by binding every adapter position to
 * a new holder, which needs no layout. The tests cover cities sorted by distance, search, loading
 * more on scroll, continuing or skipping to the dashboard, and one search typed over another.
 */
package com.example.hmo.bns.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.DashboardActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.bnsingup.FollowActivity;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.City;
import com.example.hmo.bns.models.Topic;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.tools.Tools;
import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FollowActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * "z" plus nanoTime gives each test instance a country no other test uses, so only the eleven
     * cities added in setUp match it.
     */
    private final String country = "z" + System.nanoTime();
    /**
     * Server id of the user created in setUp, used to ask the backend what that user follows.
     */
    private String uid;

    /** Edition 1, a country of its own with 11 cities "Zed 1".."Zed 11" at (k, k), a user following topic 2 and city 3. */
    @Before
    public void setUp() throws Exception {
        backend.BackendServer.start(8765);
        // commit() writes the edition and country synchronously, so they are stored before any
        // screen is built.
        Tools.prefs(ctx).edit().putInt(Tools.K_EDITION, 1).putString(Tools.K_COUNTRY, country).commit();
        for (int k = 1; k <= 11; k++)
            backend.BackendServer.add("cities", backend.BackendServer.obj("name", "Zed " + k, "country", country, "lat", k, "lon", k));
        // Creates a backend account for a fresh e-mail and stores it locally as the signed-in
        // user, so the follows posted next and the screen's own calls use its id.
        User me = DAOG2.toUser(DAOG2.post(ctx, "account", new JSONObject().put("email", country + "@example.com")).getJSONObject("user"));
        User.updateUserAccount(me, ctx);
        uid = me.getId();
        // Follows topic 2 and city 3 on the backend before the screen opens. The tests then expect
        // them first and checked, as "Sport" and "Marrakech".
        DAOG2.post(ctx, "followall", new JSONObject().put("uid", uid).put("topics", new JSONArray().put(2)).put("cities", new JSONArray().put(3)));
    }

    /**
     * Creates and binds a holder for every position with view type 0, so each item is assumed to
     * be a Chip of a single type. It returns all items, not only those a layout would attach.
     */
    private static List<Chip> chips(FollowActivity a) {
        RecyclerView rv = a.findViewById(R.id.rv);
        @SuppressWarnings("unchecked") RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        List<Chip> l = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder h = adapter.createViewHolder(rv, 0);
            adapter.bindViewHolder(h, i);
            l.add((Chip) h.itemView);
        }
        return l;
    }

    private static List<String> texts(FollowActivity a) {
        List<String> l = new ArrayList<>();
        // A checked chip gets a trailing "*", so "Sport*" means selected.
        for (Chip c : chips(a)) l.add(c.getText() + (c.isChecked() ? "*" : ""));
        return l;
    }

    /**
     * Returns the first started intent that has a component, polling until one appears.
     */
    private static Intent next(FollowActivity a) {
        Intent[] i = new Intent[1];
        Wait.until(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null && i[0].getComponent() != null);
        return i[0];
    }

    @Test
    public void nearbyCitiesSearchLoadMoreAndContinue() throws Exception {
        // Grants fine location and enables GPS with a fix at (10.9, 10.9), so the screen can order
        // cities by distance.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // City k lies at (k, k). From (10.9, 10.9), Zed 11 is 0.1 away on each axis and Zed 10 is
        // 0.9, so Zed 10 must come straight after Zed 11.
        here.setLatitude(10.9);
        here.setLongitude(10.9);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        FollowActivity a = Robolectric.buildActivity(FollowActivity.class).setup().get();
        Wait.until(() -> texts(a).contains("Zed 11"));
        List<String> t = texts(a);
        // Followed topic and city first and selected, then the edition's topics, then the cities nearest first.
        assertEquals(List.of("Sport*", "Marrakech*"), t.subList(0, 2));
        assertTrue(t.contains("Politique"));
        assertEquals("Zed 10", t.get(t.indexOf("Zed 11") + 1));
        assertTrue(DBS.isTopicFollowed(2));

        EditText search = ((TextInputLayout) a.findViewById(R.id.textInputEditTextSearch)).getEditText();
        search.setText("zed");
        // "zed" leaves 12 chips, none of them the topic Politique or Zed 11, although all eleven
        // cities match. This fits the two followed chips staying in place with only ten matching
        // cities shown at first.
        Wait.until(() -> texts(a).size() == 12 && !texts(a).contains("Politique"));
        assertFalse(texts(a).contains("Zed 11"));

        RecyclerView rv = a.findViewById(R.id.rv);
        // Measures and lays out a very tall list so every row is attached. It then sets the
        // private scroll state to dragging and back to idle by reflection, which fires
        // scroll-state listeners as a real drag would. The next wait expects the further matches,
        // including Zed 11, to load.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        java.lang.reflect.Method state = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        state.setAccessible(true);
        state.invoke(rv, RecyclerView.SCROLL_STATE_DRAGGING);
        state.invoke(rv, RecyclerView.SCROLL_STATE_IDLE);
        Wait.until(() -> texts(a).contains("Zed 11"));

        // An index from texts() matches chips() because both bind the same positions in the same
        // order.
        chips(a).get(texts(a).indexOf("Zed 11")).performClick();
        a.findViewById(R.id.buttonContinue).performClick();
        assertEquals(DashboardActivity.class.getName(), next(a).getComponent().getClassName());
        List<String> cities = new ArrayList<>();
        for (City c : DBS.followedCities()) cities.add(c.getName());
        // Sorted because the stored order is not checked. Continuing must save the new city beside
        // the one already followed, both locally and on the backend.
        assertEquals(List.of("Marrakech", "Zed 11"), cities.stream().sorted().toList());
        JSONArray onServer = DAOG2.post(ctx, "followedcities", new JSONObject().put("uid", uid)).getJSONArray("cities");
        assertEquals(2, onServer.length());
    }

    @Test
    public void withoutPermissionTopCitiesAndSkipKeepsTheChoice() throws Exception {
        FollowActivity a = Robolectric.buildActivity(FollowActivity.class).setup().get();
        // Waits until the screen has requested fine location. The answer is then delivered by
        // hand, with request code 1 and a denial.
        Wait.until(() -> Manifest.permission.ACCESS_FINE_LOCATION.equals(
                shadowOf(a).getLastRequestedPermission() == null ? null : shadowOf(a).getLastRequestedPermission().requestedPermissions[0]));
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        // Without a location, Zed 1 shows but Zed 11 does not.
        Wait.until(() -> texts(a).contains("Zed 1"));
        assertFalse(texts(a).contains("Zed 11"));

        // Skipping still opens the dashboard and keeps exactly the topic followed in setUp,
        // locally and on the backend.
        a.findViewById(R.id.skipButton).performClick();
        assertEquals(DashboardActivity.class.getName(), next(a).getComponent().getClassName());
        List<Integer> topics = new ArrayList<>();
        for (Topic x : DBS.getInstance(a).followedTopics()) topics.add(x.getId());
        assertEquals(List.of(2), topics);
        assertEquals(1, DAOG2.post(ctx, "followedtopics", new JSONObject().put("uid", uid)).getJSONArray("topics").length());
    }

    @Test
    public void aSearchTypedOverLeavesNoResultsOfTheOldText() throws Exception {
        FollowActivity a = Robolectric.buildActivity(FollowActivity.class).setup().get();
        Wait.until(() -> texts(a).contains("Culture"));
        EditText search = ((TextInputLayout) a.findViewById(R.id.textInputEditTextSearch)).getEditText();
        // The second text follows at once, and the sleep lets both searches be answered before the
        // main looper handles either result. The check is that the "zed" results never replace the
        // "pol" ones.
        search.setText("zed");
        search.setText("pol");
        Thread.sleep(1000); // both topic searches answered before either result is handled
        Wait.until(() -> !texts(a).contains("Culture"));
        // Runs the main looper a few more times over about a second, so a late "zed" result would
        // appear before the final check.
        for (int i = 0; i < 4; i++) {
            Thread.sleep(250);
            ShadowLooper.idleMainLooper();
        }
        // Only the followed chips and the one matching topic remain, with no city left from "zed".
        assertEquals(List.of("Sport*", "Marrakech*", "Politique"), texts(a));
    }
}
