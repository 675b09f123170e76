/*
 * Startup screen that decides where the app opens. It records the app version, optionally clears
 * the cache, and subscribes to Firebase topics. It then checks for a deferred app link before
 * handing off to continueSplashWork, which sends the user to the welcome page, a country or
 * edition picker, or the dashboard. Install and join timestamps are stored on first run only. When
 * no user country is known, two background tasks fetch the country's editions and country code.
 * The static fcmDone and appVersion values are shared with the inner tasks.
 */
package com.example.hmo.bns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.NotificationsManager;
import com.example.hmo.bns.models.Setting;
import com.example.hmo.bns.models.Topic;
import com.example.hmo.bns.tools.Tools;
import com.facebook.applinks.AppLinkData;
import com.google.firebase.messaging.FirebaseMessaging;

public class SplashActivity extends MyAppCompatActivity {

    /**
     * Static, so it outlives this activity; once either path has subscribed the FCM topics,
     * loadEditionTask skips subscribing again.
     */
    private static boolean fcmDone = false;

    /**
     * Set in onCreate and read later by goToDashboard and loadEditionTask, so it must be assigned
     * before either runs.
     */
    private static int appVersion;

    private static final String TAG = "#####";


    private String deepLinkFromSplash;

    public Context getActivity() {
        return this;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        appVersion = Tools.appVersion(getActivity());

        Tools.initMopub(this);

        try {
            // Null when the activity was started without a "deepLink" extra; a null value lets the
            // deferred app link lookup below run.
            deepLinkFromSplash = getIntent().getStringExtra("deepLink");
        } catch (Exception e) {
            deepLinkFromSplash = null;
        }


        if (Setting.checkSetting(77, getActivity(), true)) {
            Tools.clearCache(getActivity());
        }


        try {
            // The topic name joins the default edition and locale, for example edition 3 with
            // locale "en" gives "topic_3_en".
            FirebaseMessaging.getInstance().subscribeToTopic("topic_" + Tools.defaultEdition(getActivity()) + "_" + Tools.defaultLocal(getActivity()));
        } catch (Exception ignored) {

        }

        try {
            FirebaseMessaging.getInstance().subscribeToTopic("news123");
        } catch (Exception ignored) {

        }



        Tools.trackFirebase(getActivity(),"Open the app","splash");
        //noinspection ConstantConditions
        final boolean consent = Tools.isAcceptConsent(this);

        Boolean deep = Tools.getDeepLinkDeferred(this);

        try {
            // The deferred link is only fetched when none is recorded and no link came with the
            // intent; unboxing a null deep throws and falls through to continueSplashWork.
            if (!deep && deepLinkFromSplash == null) {
                AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        try {
                            // A null appLinkData makes this throw, and the catch continues the
                            // normal splash flow instead of opening DeepActivity.
                            Uri deepLink = appLinkData.getTargetUri();
                            Intent intent = new Intent(getActivity(), DeepActivity.class);
                            intent.putExtra("splashDeepLink", deepLink.toString());
                            startActivity(intent);
                            finish();

                        } catch (Exception e) {
                            continueSplashWork(consent);

                        }
                    }
                });
            } else {

                continueSplashWork(consent);

            }
        } catch (Exception e) {
            continueSplashWork(consent);

        }


        try{
            // Stored only when no value exists yet, as whole seconds since the epoch, so later
            // launches keep the first value.
            if(Tools.getFirstInstallApp(getActivity())==0){
                Long t=System.currentTimeMillis() / 1000;
                Tools.setFirstInstall(getActivity(),t);
                Tools.setTrackFirstInstall(getActivity(),t);
            }

        }catch (Exception ignored){

        }


        try{
            Tools.trackOpenTheApp(getActivity());
        }catch (Exception ignored){

        }




        // one day from now, in seconds
        try{

            if(Tools.getjoinedtime(getActivity())==0){
                Long t=System.currentTimeMillis() / 1000 + 86400;
                Tools.joinedapp(getActivity(),t);
            }

        }catch (Exception ignored){

        }



        // three days from now, in seconds
        try{

            if(Tools.getjoinedtime_friend(getActivity())==0){
                Long t=System.currentTimeMillis() / 1000 + 86400*3;
                Tools.joinedapp_friend(getActivity(),t);
            }

        }catch (Exception ignored){

        }



        // Without a known country, the edition check and the country-code lookup are both started;
        // neither blocks navigation.
        if (Tools.getUserCountry(getActivity()) == null){
            try {
                new downloadcountryeditionTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
            }

            try {
                new loadcodecountryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
            }
        }

    }

    /**
     * Routes the user once the deep link question is settled. Without consent it goes to the
     * welcome page. With no followed topics it starts loadEditionTask, which opens the dashboard
     * when it finishes. Otherwise it subscribes, downloads the block list and opens the dashboard
     * at once. Notification setup then runs only with consent, and any exception falls back to the
     * dashboard.
     */
    private void continueSplashWork(Boolean consent) {
        try {
            if (!consent) {
                goToConsent();
            } else {
                if(DBS.getInstance(getActivity()).followedTopics().size()==0){
                    new loadEditionTask(getActivity(), true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else {
                    // Marked before subscribing so a later loadEditionTask does not subscribe a
                    // second time.
                    fcmDone = true;
                    Topic.subscribeFCMTopics(getApplicationContext());

                     DAOG2.downloadBlockMeUsers(getActivity());

                    goToDashboard(getActivity());

                }
            }
            if (consent) {
                NotificationsManager.updateFirebaseForNotification(getActivity());
                NotificationsManager.scheduleNewsWorker(getActivity());
            }
        } catch (Exception ignored) {
            goToDashboard(getActivity());
        }
    }

    /**
     * Each goTo method starts its target and finishes the splash so Back does not return here.
     */
    private void goToConsent() {
        Intent intent = new Intent(getActivity(), WelcomePageActivity.class);
        startActivity(intent);
        finish();
    }

    private void goToDeepActivity(String deepLink) {
        Intent intent = new Intent(getActivity(), DeepActivity.class);
        intent.putExtra("splashDeepLink", deepLink);
        startActivity(intent);
        finish();
    }







    // subscribe to FCM topics, sync server preferences and record the app version, then open the dashboard
    public class loadEditionTask extends AsyncTask<String, Integer, String> {

        /**
         * When true, onPostExecute leaves for the dashboard after the background sync.
         */
        Boolean openDashboard;
        Context context;

        @Override
        protected String doInBackground(String... strings) {

            try {
                if (!fcmDone) {
                    fcmDone = true;

                    Topic.subscribeFCMTopics(context);
                }

                //update server settings
                if (Tools.topicNotifsConfirmed(context) == 0) {
                    // Server preferences are pushed only while topicNotifsConfirmed reports 0.
                    DAOG2.updateUserServerPreferences(context);
                }

                Tools.firebaseUserProperty(context, "app_local", String.valueOf(appVersion));


            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (openDashboard) {
                goToDashboard(context);
            }
        }

        public loadEditionTask(Context context, Boolean openDashboard) {
            this.openDashboard = openDashboard;
            this.context = context;
        }
    }

    private void goToBnNotifFreq() {
        Intent intent = new Intent(getActivity(), NotifBnFrequency.class);
        startActivity(intent);
        finish();
    }

    /**
     * Picks the first real screen. For appVersion below 10, the dashboard needs both a country and
     * a non-zero default edition, or else the country picker opens. Otherwise the edition picker
     * opens once, when the country has several editions and isokedition is unset, because
     * setOKedition marks it before leaving.
     */
    private void goToDashboard(Context context) {
        try {
            Intent intent;
            if (appVersion < 10) {


                if (Tools.getUserCountry(context) != null && Tools.defaultEdition(getActivity()) != 0) {
                    intent = new Intent(context, DashboardActivity.class);
                } else {

                    if(!DBS.isTrackingDone(2)){
                        // The trackAction ids 2 and 4 pair with the isTrackingDone checks, so each
                        // event is sent at most once.
                        Tools.trackAction(Tools.getRandomSignup(getActivity()) + "_open_Countries_Activity", 1,2);
                    }


                    intent = new Intent(context, SelectCountryActivity.class);
                }
            } else {


                if (Tools.isCountryhasmanyEditions(context) && !Tools.isokedition(context)) {

                    if(!DBS.isTrackingDone(4)){
                        Tools.trackAction(Tools.getRandomSignup(getActivity()) + "_open_manyEdition_Activity", 1,4);
                    }

                    Tools.setOKedition(context,true);

                    intent = new Intent(context, SelectEditionActivity.class);

                } else {
                    intent = new Intent(context, DashboardActivity.class);
                }

            }
            context.startActivity(intent);
            ((Activity) context).finish();
        } catch (Exception ignored) {
            gotoMyDashboard();

        }
    }


    private void gotoMyDashboard() {
        Intent intent = new Intent(getActivity(), DashboardActivity.class);
        startActivity(intent);
    }


    //get country code
    public class loadcodecountryTask extends AsyncTask<String, Integer, String> {

        /**
         * Stays empty if the fetch throws, and is then still stored by onPostExecute.
         */
        String countryCode = "";


        @Override
        protected String doInBackground(String... strings) {
            try{
                countryCode = DAOG2.getMycodeCountry();

            }catch (Exception e){
            }
            return null;

        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                Tools.setmycountrycode(getActivity(), countryCode);

            } catch (Exception ignored) {

            }

        }

    }



    /* Check the country's edition count in background and download its editions if there are several*/
    public static class downloadcountryeditionTask extends AsyncTask<String, Integer, String> {
        /**
         * Stays 0 when the server reply is missing or not a number, so editions are only
         * downloaded for a parsed count above 1.
         */
        int countryeditions = 0;
        Context context;


        @Override
        protected String doInBackground(String... strings) {
            try{
                countryeditions =Integer.parseInt(DAOG2.checkcountryeditions(context));


            }catch (Exception e){
            }
            return null;

        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                if(countryeditions>1){

                    DAOG2.downloadCountryEditions(context);
                }

            } catch (Exception ignored) {

            }

        }

        public downloadcountryeditionTask(Context context) {
            this.context = context;
        }
    }













}
