/*
 * Drives a follow-selection screen where the user picks topics and cities, then saves them and
 * opens the dashboard. Work runs as a chain of AsyncTasks on the thread pool: the user's followed
 * topics and cities are fetched and stored locally, then an empty topic search loads topics and
 * starts the city lookup. Cities come from the device location when permission and location
 * settings allow it, and from the country's top cities when they don't or when the GPS lookup
 * returns nothing. Typing a keyword replaces the list with matching topics and cities, and
 * scrolling to the end pages in more cities, with currentCities holding the ids already listed.
 * Skip and continue both save the adapter's selections.
 */
package com.example.hmo.bns.bnsingup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.DashboardActivity;
import com.example.hmo.bns.MyAppCompatActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.City;
import com.example.hmo.bns.models.Topic;
import com.example.hmo.bns.tools.Tools;
import com.example.hmo.bns.util.DialogUtils;
import com.example.hmo.bns.util.PermissionsUtil;
import com.example.hmo.bns.util.ViewUtils;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;
import java.util.Objects;

/**
 * Each location call below is reached only after a granted fine or coarse permission, through
 * enableDeviceLocation or onRequestPermissionsResult, and the lint check for missing permission is
 * silenced for the whole class.
 */
@SuppressLint("MissingPermission")
public class FollowActivity extends MyAppCompatActivity {
    public static final String TAG = "#Follow#";
    private FusedLocationProviderClient fusedLocationProviderClient;
    private View skipButton;
    private TextInputLayout textInputEditTextSearch;
    private FollowTopicsAdapter adapter;
    private RecyclerView rv;
    private Button buttonContinue;
    private ProgressBar progressBar;
    private Dialog dialog;
    /**
     * Stays null until locationCallback gets its first result, and that null check decides whether
     * a callback result starts a GPS city lookup or falls back to top cities.
     */
    private Location location ;
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 1;
    private static final int REQUEST_CODE_CHECK_SETTINGS = 2;
    /**
     * Set when the user denies the location request; afterwards an empty search goes straight to
     * top cities and no new permission request is made.
     */
    private boolean permissionDenied = false;
    /**
     * Comma-separated ids of the cities listed for the current keyword, sent with each city
     * search; TaskGetCitiesSearch resets it and both city search tasks append to it.
     */
    private StringBuilder currentCities = new StringBuilder();
    /**
     * Latest trimmed search text; empty means the default location or top-city list. Read by the
     * scroll listener and passed to removeAndAppend.
     */
    private String keyword = "";
    /**
     * Most recent topic search, kept so the next text change can mark it canceled.
     */
    private TaskGetTopicsSearch searchTask;
    /**
     * Receives the single update asked for in requestNewLocationData. On the first result it keeps
     * the fix and looks up nearby cities; once location is set, later results load the country's
     * top cities instead.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if(location == null){
                location = locationResult.getLastLocation();
                new TaskGetCitiesByGPS(location.getLatitude(), location.getLongitude()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else{
                new TaskGetCountryTopCities().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    };

    private boolean isSearchCanceled = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);
        // Runs before the static DBS calls that follow in this activity.
        DBS.getInstance(this);
        Tools.setdisplayfollowActivity(getActivity());


        // Tracking is sent only while DBS.isTrackingDone(5) is false; the same 5 is passed on to
        // trackAction.
        if (!DBS.isTrackingDone(5))
            Tools.trackAction(Tools.getRandomSignup(getActivity()) + "_open_follow_Activity", 1, 5);

        // Order matters: listeners and setupRecyclerView use the views found by findViews, and the
        // startup task below needs both the views and the adapter.
        init();
        findViews();
        listeners();
        setupRecyclerView();

        // Starts the chain of followed topics, then followed cities, then an empty topic search,
        // which in turn starts the city lookup.
        new TaskGetUserFollowedTopics().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private Activity getActivity() {
        return this;
    }

    private void init() {
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

    }

    private void findViews() {
        skipButton = findViewById(R.id.skipButton);
        textInputEditTextSearch =  findViewById(R.id.textInputEditTextSearch);
        rv = findViewById(R.id.rv);
        buttonContinue = findViewById(R.id.buttonContinue);
        progressBar = findViewById(R.id.progressBar);
    }



    private void listeners() {

        // Skip and continue run the same save, so skipping still stores and sends whatever is
        // selected, even an empty selection.
        skipButton.setOnClickListener(view -> {
           new TaskSaveFollowedTopicsCities().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        });

        buttonContinue.setOnClickListener(view -> {
            new TaskSaveFollowedTopicsCities().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        });

        textInputEditTextSearch.getEditText().addTextChangedListener(new FollowTextWatcher(this));
    }

    /**
     * Stores the trimmed text as keyword, marks the pending topic search canceled and starts a new
     * one, so only the latest search's result reaches the list. For example, typing "pa" then
     * "par" quickly leaves only the "par" result applied.
     */
    public static void onSearchTextChanged(FollowActivity activity, CharSequence charSequence, int start, int before, int count) {
        String keyword = charSequence.toString().trim();
        activity.keyword = keyword;
        if(activity.searchTask!=null)
            activity.searchTask.cancel();
        activity.searchTask =  activity.new TaskGetTopicsSearch(keyword);
        activity.searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setupRecyclerView() {
        // The click callback does nothing; selections are read from the adapter only when saving.
        adapter = new FollowTopicsAdapter(data -> {
        }, this);
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        rv.setLayoutManager(flexboxLayoutManager);
        rv.setAdapter(adapter);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Paging is checked only once scrolling stops and the last visible position equals
                // the last adapter index; with 20 items that is position 19.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    FlexboxLayoutManager layoutManager = (FlexboxLayoutManager) recyclerView.getLayoutManager();

                    // Check if we've scrolled to the last item
                    if (layoutManager != null && layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                        // Only keyword results page; the default location or top-city list gets no
                        // further pages.
                        if(!keyword.isEmpty()){
                            new TaskGetCitiesSearchLoadMore(keyword).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
    }


    private void enableDeviceLocation() {

        // Either a fine or a coarse grant is enough here, though only fine is requested below.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            enableLocationService();
        } else {
            if(!permissionDenied)
                PermissionsUtil.requestPermission(this,
                    getSupportFragmentManager(),
                        REQUEST_CODE_LOCATION_PERMISSION,
                    Manifest.permission.ACCESS_FINE_LOCATION,false);
        }
    }

    private void enableLocationService() {
        // This high-accuracy request, 10 s interval and at most one update per second, is only
        // used for the settings check, not for receiving updates.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000); // in milliseconds
        locationRequest.setFastestInterval(1000); // in milliseconds

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());
        task.addOnCompleteListener(completedTask -> {
            try {
                LocationSettingsResponse response = completedTask.getResult(ApiException.class);
                // Success means the settings already meet the request, so the location is read at
                // once.
                getDeviceLocation();
            } catch (ApiException ex) {
                // Only a resolvable settings problem opens the system dialog. Its outcome comes
                // back in onActivityResult with REQUEST_CODE_CHECK_SETTINGS. Otherwise the
                // country's top cities are shown.
                if (ex.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                    try {
                        PendingIntent pendingIntent = Objects.requireNonNull(ex.getStatus().getResolution());
                        // Opens the system dialog; its outcome arrives in onActivityResult.
                        startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE_CHECK_SETTINGS, null, 0, 0, 0, null);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                        new TaskGetCountryTopCities().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    new TaskGetCountryTopCities().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_CHECK_SETTINGS) {
            // Result codes other than OK and CANCELED are ignored.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // GPS is enabled, continue with obtaining location updates
                    getDeviceLocation();
                    break;
                case Activity.RESULT_CANCELED:
                    // GPS is still disabled, fall back to the country's top cities
                    new TaskGetCountryTopCities().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
            }
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_LOCATION_PERMISSION: {
                // A coarse grant counts as success too, matching the check in
                // enableDeviceLocation.
                if (PermissionsUtil.isPermissionGranted(permissions, grantResults, Manifest.permission.ACCESS_FINE_LOCATION) ||
                        PermissionsUtil.isPermissionGranted(permissions, grantResults, Manifest.permission.ACCESS_COARSE_LOCATION)
                ) {
                    enableLocationService();
                }else{
                    // Recorded so that later empty searches skip the location path.
                    permissionDenied = true;
                    new TaskGetCountryTopCities().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void getDeviceLocation() {
        // Uses the cached last fix when one exists; a null fix means nothing is cached, so a fresh
        // single update is requested instead.
        try {
            fusedLocationProviderClient.getLastLocation()
                    .addOnCompleteListener(this, task -> {
                        if (task.isSuccessful()) {
                            Location lastLocation = task.getResult();
                            if (lastLocation == null) {
                                requestNewLocationData();
                            } else {
                                new TaskGetCitiesByGPS(lastLocation.getLatitude(), lastLocation.getLongitude()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    });
        } catch (SecurityException e) {
            // A SecurityException is only logged; no city lookup follows.
            e.printStackTrace();
        }
    }

    private void requestNewLocationData() {
        // Asks for exactly one high-accuracy update as soon as possible, 5 ms interval with no
        // minimum, delivered to locationCallback on the current thread's looper.
        @SuppressLint("MissingPermission") LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(5);
        mLocationRequest.setFastestInterval(0);
        mLocationRequest.setNumUpdates(1);

        // The client is fetched again here before the request is made.
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        fusedLocationProviderClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper());

    }

    private void gotoDashboard() {
        Intent intent = new Intent(getActivity(), DashboardActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Looks up cities for the given coordinates; an empty result falls back to the country's top
     * cities, so the list is not left empty.
     */
    private class TaskGetCitiesByGPS extends AsyncTask<Void, Void, List<FollowData>> {
        private final double latitude;
        private final double longitude;

        private TaskGetCitiesByGPS(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        protected List<FollowData> doInBackground(Void... voids) {
            return SignUpClient.getCitiesForUser(getActivity(), latitude, longitude);
        }

        @Override
        protected void onPostExecute(List<FollowData> followData) {
            super.onPostExecute(followData);
            // Ends the progress state begun in TaskGetUserFollowedTopics and shows the list.
            ViewUtils.hideView(progressBar);
            ViewUtils.showView(rv);
            if(!followData.isEmpty()){
                adapter.removeAndAppend(followData, keyword);
            }else{
                new TaskGetCountryTopCities().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        }
    }

    /**
     * Fallback used when permission is denied, settings can't be resolved, the callback already
     * has a fix, or the GPS lookup finds nothing; replaces the list with the country's top cities.
     */
    private class TaskGetCountryTopCities extends AsyncTask<Void, Void, List<FollowData>> {
        @Override
        protected List<FollowData> doInBackground(Void... voids) {
            return SignUpClient.getCountryTopCities(getActivity());
        }

        @Override
        protected void onPostExecute(List<FollowData> followData) {
            super.onPostExecute(followData);
            ViewUtils.hideView(progressBar);
            ViewUtils.showView(rv);
            adapter.removeAndAppend(followData, keyword);
        }
    }

    /**
     * Loads topics for a keyword and then starts the city part: the location path for an empty
     * keyword, a city search otherwise.
     */
    private class TaskGetTopicsSearch extends AsyncTask<Void, Void, List<FollowData>> {
        private final String keyword;
        /**
         * Own flag, set through cancel(); it only stops onPostExecute from touching the list,
         * while the network call in doInBackground still runs to the end.
         */
        private boolean isSearchCanceled = false;

        @Override
        protected List<FollowData> doInBackground(Void... voids) {
            return SignUpClient.searchTopics(getActivity(), keyword);
        }

        public TaskGetTopicsSearch(String keyword) {
            this.keyword = keyword;
        }

        @Override
        protected void onPostExecute(List<FollowData> followData) {
            super.onPostExecute(followData);
            if(!isSearchCanceled){
                // Topics load first; cities are added afterwards by a second task.
                adapter.load(followData);
                if(keyword.isEmpty()){
                    // Without a prior denial the location path runs, which may ask for permission;
                    // after a denial top cities load directly.
                    if(!permissionDenied)
                        enableDeviceLocation();
                    else
                        new TaskGetCountryTopCities().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }else{
                    new TaskGetCitiesSearch(keyword).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

        }

        public void cancel(){
            isSearchCanceled = true;
        }
    }

    /**
     * Next page of city results for a keyword, appended below the current list.
     */
    private class TaskGetCitiesSearchLoadMore extends AsyncTask<Void, Void, List<FollowData>> {

        private final String keyword;

        public TaskGetCitiesSearchLoadMore(String keyword) {
            this.keyword = keyword;

        }

        @Override
        protected List<FollowData> doInBackground(Void... voids) {
            // Sends the ids already listed along with the keyword.
            return SignUpClient.searchCities(getActivity(), this.keyword, currentCities.toString());

        }

        @Override
        protected void onPostExecute(List<FollowData> followData) {
            super.onPostExecute(followData);

            // Keeps only CITY entries and collects their ids, separated by commas.
            StringBuilder cities = new StringBuilder();
            for (int i = 0; i < followData.size(); i++) {
                FollowData data = followData.get(i);
                if(data.getFollowType() == FollowType.CITY){
                    if(cities.length() > 0)
                        cities.append(",");
                    cities.append(data.getCity().getId());
                }else{
                    try{
                        // Stepping i back after a removal keeps the next entry from being skipped.
                        // For example, with city 4, a topic, city 8: at i=1 the topic is removed
                        // and i returns to 0, the loop reaches city 8 at i=1, and the ids become
                        // "4,8".
                        followData.remove(i--);
                    }catch (Exception e){}

                }
            }
            // Joins the new ids onto the stored ones with the same comma rule as
            // TaskGetCitiesSearch.
            if(!currentCities.toString().isEmpty()){
                if(cities.length() > 0)
                    currentCities.append(",");
            }
            currentCities.append(cities);

            // Appends without clearing, unlike the first page, which uses removeAndAppend.
            adapter.append(followData);

        }
    }

    /**
     * First page of city results for a keyword.
     */
    private class TaskGetCitiesSearch extends AsyncTask<Void, Void, List<FollowData>> {
        private final String keyword;

        @Override
        protected List<FollowData> doInBackground(Void... voids) {
            return SignUpClient.searchCities(getActivity(), keyword, currentCities.toString());
        }

        public TaskGetCitiesSearch(String keyword) {
            this.keyword = keyword;
            // Clears the stored ids when the task is created on the main thread, so doInBackground
            // sends an empty string for a new keyword.
            currentCities = new StringBuilder();
        }

        @Override
        protected void onPostExecute(List<FollowData> followData) {
            super.onPostExecute(followData);
            ViewUtils.hideView(progressBar);
            ViewUtils.showView(rv);

            // Only CITY entries add their id, the ids separated by commas.
            StringBuilder cities = new StringBuilder();
            // Unlike the load-more task, entries of other types are not removed here; ids are only
            // collected from cities.
            for (int i = 0; i < followData.size(); i++) {
                FollowData data = followData.get(i);
                if(data.getFollowType() == FollowType.CITY){
                    if(cities.length() > 0)
                        cities.append(",");
                    cities.append(data.getCity().getId());
                }
            }
            // A comma goes in only when ids are already stored and this page returned cities. For
            // example, "3,7" plus cities 9 and 12 gives "3,7,9,12".
            if(!currentCities.toString().isEmpty()){
                if(cities.length() > 0)
                    currentCities.append(",");
            }
            currentCities.append(cities);


            adapter.removeAndAppend(followData, keyword);
        }

        public void cancel(){
            isSearchCanceled = true;
        }
    }


    /**
     * Replaces the locally stored topics and cities with the adapter's selection, sends the same
     * selection to the server, then opens the dashboard.
     */
    private class TaskSaveFollowedTopicsCities extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Local topics and cities are cleared first, so only this run's selection is inserted
            // afterwards.
            DBS.deleteFollowedTopics();
            DBS.clearCities(getActivity());

            for (Topic topic : adapter.getSelectedTopics()) {
                DBS.insertTopic(topic, true);
            }

            for (City city : adapter.getSelectedCities()) {
                DBS.insertLocalCity(city, getActivity());
            }

            // The server call follows the local writes on the same background thread.
            SignUpClient.follow(getActivity(), adapter.getSelectedTopics(), adapter.getSelectedCities());

            return null;
        }

        @Override
        protected void onPostExecute(Void o) {
            super.onPostExecute(o);
            // The dashboard starts before the saving dialog is dismissed.
            gotoDashboard();
            DialogUtils.dismissDialogue(dialog);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Dismisses the dialog from any earlier save before the field is overwritten, so a
            // second tap does not leave the first dialog showing.
            DialogUtils.dismissDialogue(dialog);
            dialog = DialogUtils.createProgressDialogue(getActivity(), getString(R.string.label_saving));
            DialogUtils.showDialogue(dialog);
        }
    }
    /**
     * Stores the user's followed cities locally, then starts the empty topic search.
     */
    private class TaskGetUserFollowedCities extends AsyncTask<Void, Void, List<City>> {
        @Override
        protected List<City> doInBackground(Void... voids) {
            return SignUpClient.getUserFollowedCities(getActivity());
        }

        @Override
        protected void onPostExecute(List<City> cities) {
            super.onPostExecute(cities);

            for (City city : cities) {
                DBS.insertLocalCity(city, getActivity());
            }

            // An empty keyword loads the default topics and, through them, the location or
            // top-city lookup.
            new TaskGetTopicsSearch("").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    /**
     * First task of the startup chain: stores the user's followed topics locally, then fetches the
     * followed cities.
     */
    private class TaskGetUserFollowedTopics extends AsyncTask<Void, Void, List<Topic>> {

        @Override
        protected List<Topic> doInBackground(Void... voids) {
            return SignUpClient.getUserFollowedTopics(getActivity());
        }

        @Override
        protected void onPostExecute(List<Topic> topics) {
            super.onPostExecute(topics);
            for (Topic topic : topics) {
                DBS.insertTopic(topic, true);
            }

            new TaskGetUserFollowedCities().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list stays hidden behind the progress bar until a city task's onPostExecute
            // swaps them back.
            ViewUtils.showView(progressBar);
            ViewUtils.hideView(rv);
        }
    }


}
