/*
 * Runs the app's main screen: a three-page pager (drink, chart, settings) whose page changes send
 * Analytics screen views and trigger interstitial ads. It also has two paths that pull weight and
 * recent activity from Google Fit. googleFitConnect is the interactive link: it shows a progress
 * dialog held in mDialog, and any failure switches Fit off through Util and shows an error.
 * syncGoogleFit is the quiet refresh: errors only close its own dialog, and a changed activity
 * level raises an alert before the pager is rebuilt. Both paths store results through setWeight
 * and setActivity, and onActivityResult lets the client carry on after sign-in.
 */
package renbero.Waterneed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;

import renbero.Waterneed.googlefit.GoogleFitClient;
import renbero.Waterneed.googlefit.Weight;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Home extends Activity {
    /**
     * Property ID shared by every tracker that getTracker creates, whatever the key.
     */
    private final String ANALYTIC = "UA-XXXXXXXXX-X";
    private AudioManager myAudioManager;
    /**
     * Progress dialog of the last googleFitConnect call; it stays null until that method runs,
     * which is why onActivityResult checks it.
     */
    ProgressDialog mDialog = null;
    private SectionsPagerAdapter mSectionsPagerAdapter = null;
    /**
     * Cache of trackers, one per TrackerMain key, filled lazily by getTracker under a lock on this
     * activity.
     */
    HashMap<TrackerMain, Tracker> mTrackers = new HashMap<TrackerMain, Tracker>();
    private ViewPager mViewPager;
    private AdView mAdView;
    private InterstitialAd interstitialAd;
    /**
     * Built in onCreate with the restored auth flag and built again when sign-in fails; onStop
     * disconnects it.
     */
    private GoogleFitClient googleFitClient;

    /**
     * Starts loading the next interstitial; the page listener calls it after each show and
     * whenever no ad is loaded yet, so a later scroll can find one ready.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("CA70A5C4C343AA181F0444C30890394C")
                .addTestDevice("8DF2DE15D35568C3B036E7A02C490033")
                .addTestDevice("DE2F33D2BA931C68F05167267B0F8791")
                .addTestDevice("2D49282B17104046F3705814D0316F86")
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Stores the activity level; the callers here pass only 0, 1 or 2.
     */
    private void setActivity(Integer activity) {
        Util.setActivity(this, activity);
    }

    private void setWeight(Float weight) {
        // Picks the unit from the digits after the dot in the float's text: more than two digits
        // gives "lb", otherwise "kg". For example 72.5 gives "5", so kg; 72.125 gives "125", so
        // lb.
        String[] strWeight = weight.toString().split("\\.");
        if(strWeight[1] != null && strWeight[1].length() > 2) {
            Util.setWeight(this, weight, "lb");
        } else {
            Util.setWeight(this, weight, "kg");
        }
    }

    /**
     * Used for connection and activity failures; the weight variant below covers a missing or
     * failed weight request.
     */
    private void showGoogleFitError()
    {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.google_fit_error))
                .setPositiveButton(
                        getString(R.string.ok),
                        null
                )
                .show();
    }

    private void showGoogleFitErrorWeight()
    {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.google_fit_error_weight))
                .setPositiveButton(
                        getString(R.string.ok),
                        null
                )
                .show();
    }

    /**
     * Keys into the tracker cache; each key gets its own Tracker, though all of them use the same
     * property ID.
     */
    public enum TrackerMain {
        APP_TRACKER, ECOMMERCE_TRACKER, GLOBAL_TRACKER
    }

    /**
     * The lock on this makes the check-then-put one step, so two callers asking for the same key
     * share one Tracker. Only APP_TRACKER is requested in this class.
     */
    Tracker getTracker(Home.TrackerMain mainTracker, Context ctx) {
        synchronized (this) {
            if (!mTrackers.containsKey(mainTracker)) {
                Tracker t = GoogleAnalytics.getInstance(ctx).newTracker(ANALYTIC);
                mTrackers.put(mainTracker, t);
            }
            return mTrackers.get(mainTracker);
        }
    }

    // Get the ViewPager
    public ViewPager getmViewPager() {
        return mViewPager;
    }

    public ProgressDialog googleFitConnect() {
        // Kept in mDialog so that every callback below, and onActivityResult, can close it.
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(getString(R.string.please_wait));
        mDialog.show();
        // Connecting is asynchronous. On success two separate requests start, and the counter
        // below closes the dialog once both have reported.
        googleFitClient.connect(new GoogleFitClient.ConnectionCallbacks() {
            // Counts the finished data requests; the dialog closes after the second one
            Integer apiGetCounter = 0;

            @Override
            public void onConnectedSuccessfully() {
                // Builds a window from midnight three days ago up to today's midnight in the
                // default time zone, which is why activity is later divided by 3. On a Thursday,
                // start is Monday 00:00 and end is Thursday 00:00.
                Calendar cal = Calendar.getInstance(Locale.US);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.clear(Calendar.MINUTE);
                cal.clear(Calendar.SECOND);
                cal.clear(Calendar.MILLISECOND);
                Date end = cal.getTime();
                cal.add(Calendar.DAY_OF_YEAR, -3);
                Date start = cal.getTime();

                googleFitClient.getWeightData(new GoogleFitClient.ResultCallback<Iterable<Weight>>() {
                    @Override
                    public void onResult(Iterable<Weight> weights) {
                        // Walks the whole iterable and keeps the last weight it yields. If nothing
                        // comes back, Fit is switched off, the dialog closes, and the weight error
                        // is posted to show 300 ms later.
                        if (weights.iterator().hasNext()) {
                            Float weight = null;
                            for (Weight w : weights) {
                                weight = w.getValueInKg();
                            }
                            if (weight != null) {
                                setWeight(weight);
                            }
                            // Closes the dialog only if the activity result has already counted
                            // itself; otherwise that result closes it.
                            if (apiGetCounter > 0) {
                                mDialog.dismiss();
                            }
                        } else {
                            Util.setGoogleFitActivate(Home.this,false);
                            mDialog.dismiss();
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showGoogleFitErrorWeight();
                                }
                            }, 300);
                        }
                        // Counted on both branches, so whichever result arrives second sees a
                        // count above 0.
                        apiGetCounter = apiGetCounter + 1;
                    }

                    @Override
                    public void onError(Status status) {
                        Util.setGoogleFitActivate(Home.this,false);
                        mDialog.dismiss();
                        showGoogleFitErrorWeight();
                    }
                });


                googleFitClient.getActivitiesData(start, end, new GoogleFitClient.ResultCallback<Iterable<renbero.Waterneed.googlefit.Activity>>() {
                    @Override
                    public void onResult(Iterable<renbero.Waterneed.googlefit.Activity> activities) {
                        // Spans of type "still" or "in_vehicle", and spans with zero or negative
                        // length, add nothing.
                        Double allActivity = 0.0;
                        Double activityMinutes = 0.0;
                        Double averageActivTime = 0.0;
                        for (renbero.Waterneed.googlefit.Activity activity : activities) {
                            activityMinutes = 0.0;
                            if (!(activity.getType().equals("still") || activity.getType().equals("in_vehicle"))) {
                                // Each span is cut to whole minutes by long division before it is
                                // added: 150000 ms gives 2 minutes.
                                long diff = activity.getTill().getTime() - activity.getFrom().getTime();
                                if (diff > 0) {
                                    activityMinutes = activityMinutes + diff / (1000 * 60);
                                }
                            }
                            allActivity = allActivity + activityMinutes;
                        }
                        if(allActivity > 0) {
                            // Average minutes per day, mapped to a level: 30 total gives 10.0 and
                            // level 0, 40 gives about 13.3 and level 1, 46 gives about 15.3 and
                            // level 2.
                            averageActivTime = allActivity / 3;
                            if (averageActivTime <= 10) {
                                setActivity(0);
                            } else if (averageActivTime <= 15) {
                                setActivity(1);
                            } else {
                                setActivity(2);
                            }
                        } else {
                            // No counted minutes, including an empty result, means level 0.
                            setActivity(0);
                        }
                        if (apiGetCounter > 0) {
                            mDialog.dismiss();
                        }
                        apiGetCounter = apiGetCounter + 1;
                    }

                    @Override
                    public void onError(Status status) {
                        Util.setGoogleFitActivate(Home.this,false);
                        mDialog.dismiss();
                        showGoogleFitError();
                    }
                });

            }

            @Override
            public void onConnectionError(ConnectionResult status) {
                // Every connection failure ends the same way: Fit switched off, dialog closed,
                // generic error shown.
                Util.setGoogleFitActivate(Home.this,false);
                mDialog.dismiss();
                showGoogleFitError();
            }

            @Override
            public void onConnectionSuspended(int cause) {
                Util.setGoogleFitActivate(Home.this,false);
                mDialog.dismiss();
                showGoogleFitError();
            }

            @Override
            public void onConnectionUnexpectedError(Exception ex) {
                Util.setGoogleFitActivate(Home.this,false);
                mDialog.dismiss();
                showGoogleFitError();
            }
        });

        // If the user cancels the wait, the client disconnects and Fit is switched off.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                googleFitClient.disconnect();
                Util.setGoogleFitActivate(Home.this,false);
                mDialog.show();
                mDialog.dismiss();
            }
        });

        // The same dialog is also kept in mDialog.
        return mDialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 is handled. A successful sign-in makes the client connect again,
        // and the link goes on. Otherwise Fit is switched off, the dialog closes, and the client is
        // rebuilt with no auth pending.
        if (requestCode == 100) {
            if (RESULT_OK == resultCode) {
                googleFitClient.notifyOfSuccessfullAuth();
            } else {
                Util.setGoogleFitActivate(this,false);
                // mDialog is null if googleFitConnect has not run in this activity instance.
                if(mDialog != null) {
                    mDialog.dismiss();
                }
                googleFitClient = new GoogleFitClient(this, false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps one page left; only on the first page does it leave the activity.
        int numberFragment = mViewPager.getCurrentItem();
        if (numberFragment <= 0) {
            super.onBackPressed();
        } else {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Used only to read the ringer mode that is passed to Util.showAlert.
        myAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // The adapter creates its single Chart instance here, before the pager is given it.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());

        // Set up the ViewPager with the sections adapter.
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Prepare the Interstitial Ad Before Loading
        interstitialAd = new InterstitialAd(this);
        // Insert the Ad Unit ID
        interstitialAd.setAdUnitId(getResources().getString(R.string.ad_unit_id_grande));

        // The listener only defers to the base class; loading is driven by the page listener.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });

        Intent intent = getIntent();
        // Start page comes from the launching intent, 0 when absent; Rewards sends 2 to reopen on
        // the settings page.
        Integer current = intent.getIntExtra("current", 0);
        mViewPager.setCurrentItem(current);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Created once with the listener, so all screen views go through the same APP_TRACKER.
            private Tracker tracker = getTracker(TrackerMain.APP_TRACKER, Home.this);

            //CallBack method for PageScrollStateChanged
            public void onPageScrollStateChanged(int state) {
                // ViewPager reports several state changes per swipe (dragging, settling, idle), so
                // a loaded ad can show at the first of them. Until requestNewInterstitial has run,
                // isLoaded is false and this branch starts the first load.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    requestNewInterstitial();
                } else if (interstitialAd != null) {
                    requestNewInterstitial();
                }
            }

            //CallBack method for PageScrolled
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Each selected page records a screen view; the chart page also starts its progress
            // bar. Positions above 2 send nothing.
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        tracker.setScreenName("Drink");
                        tracker.send(new HitBuilders.AppViewBuilder().build());
                        break;
                    case 1:
                        // getItem(1) returns the adapter's single Chart instance, so this reaches
                        // the chart the pager holds.
                        Chart chartFragment = (Chart) mSectionsPagerAdapter.getItem(1);
                        chartFragment.startProgressBar();
                        tracker.setScreenName("Chart");
                        tracker.send(new HitBuilders.AppViewBuilder().build());
                        break;
                    case 2:
                        tracker.setScreenName("Settings");
                        tracker.send(new HitBuilders.AppViewBuilder().build());
                        break;
                }
            }
        });

        // Defaults to true, so a caller must pass false to skip the start message.
        Boolean showMessage = intent.getBooleanExtra("showMessage", true);

        // First run goes to Welcome unless the intent passes welcome=false. finish() does not end
        // onCreate, so the Fit client below is still built and a sync is still requested.
        if(Util.isFirstTime(this) && intent.getBooleanExtra("welcome", true)){
            Util.setReminderToCart(this, 3);
            startActivity(new Intent(this, Welcome.class));
            finish();
        } else {
            if(showMessage) {
                int ringerMode = myAudioManager.getRingerMode();

                //Verifies if the quantity drank is different from 0 and shows the start message if is zero
                double drink = Util.getCurrentDrink(this);
                if(drink <= 0) {
                    // The start message shows only while today's drink is zero or less, using the
                    // ringer mode read just above.
                    Util.showAlert(this, Util.getRandomMessage(this, "start"), "remember", ringerMode);
                }
            }
            Util.updateLanguage(this, PreferenceManager.getDefaultSharedPreferences(this).getString("language", "en_EN"));
        }

        // Restores the flag saved by onSaveInstanceState, so the new client knows whether a
        // sign-in was pending.
        boolean authInProgress = false;

        if (savedInstanceState != null) {
            authInProgress = savedInstanceState.getBoolean("auth_state_pending");
        }

        googleFitClient = new GoogleFitClient(this, authInProgress);

        // Requested again from onRestart each time the activity comes back from being stopped.
        Util.syncGoogleFit(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Util.syncGoogleFit(this);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key.
        outState.putBoolean("auth_state_pending", googleFitClient.isAuthInProgress());
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Disconnects whenever the activity stops; onRestart asks for a sync again.
        if (googleFitClient != null && googleFitClient.isConnected()) {
            googleFitClient.disconnect();
        }
    }

    /**
     * Unlike googleFitConnect, this uses a local dialog and never switches Fit off; a failure only
     * closes the dialog. Only the weight result closes it, so the activity result may land after
     * the dialog is gone.
     */
    public void syncGoogleFit()
    {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.please_wait));
        dialog.show();
        googleFitClient.connect(new GoogleFitClient.ConnectionCallbacks() {
            @Override
            public void onConnectedSuccessfully() {
                Calendar cal = Calendar.getInstance(Locale.US);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.clear(Calendar.MINUTE);
                cal.clear(Calendar.SECOND);
                cal.clear(Calendar.MILLISECOND);
                Date end = cal.getTime();
                cal.add(Calendar.DAY_OF_YEAR, -3);
                Date start = cal.getTime();

                googleFitClient.getWeightData(new GoogleFitClient.ResultCallback<Iterable<Weight>>() {
                    @Override
                    public void onResult(Iterable<Weight> weights) {
                        if (weights.iterator().hasNext()) {
                            Float weight = null;
                            for (Weight w : weights) {
                                weight = w.getValueInKg();
                            }
                            if (weight != null) {
                                setWeight(weight);
                            }
                        }
                        // Closes the dialog whether or not a weight came back, then has the pager
                        // rebuild its pages.
                        dialog.dismiss();
                        mSectionsPagerAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Status status) {
                        dialog.dismiss();
                    }
                });


                googleFitClient.getActivitiesData(start, end, new GoogleFitClient.ResultCallback<Iterable<renbero.Waterneed.googlefit.Activity>>() {
                    @Override
                    public void onResult(Iterable<renbero.Waterneed.googlefit.Activity> activities) {
                        Double allActivity = 0.0;
                        Double activityMinutes = 0.0;
                        Double averageActivTime = 0.0;
                        for (renbero.Waterneed.googlefit.Activity activity : activities) {
                            activityMinutes = 0.0;
                            if (!(activity.getType().equals("still") || activity.getType().equals("in_vehicle"))) {
                                long diff = activity.getTill().getTime() - activity.getFrom().getTime();
                                if (diff > 0) {
                                    activityMinutes = activityMinutes + diff / (1000 * 60);
                                }
                            }
                            allActivity = allActivity + activityMinutes;
                        }
                        // The stored level is read before any setActivity call, so each branch
                        // compares the new level with the one left by the previous sync.
                        int ringerMode = myAudioManager.getRingerMode();
                        Integer activityOld = Util.getActivity(Home.this);
                        // An alert fires only when the level changes. Old 2 with a 12-minute
                        // average gives level 1 and the less-activity alert; old 0 with a
                        // 20-minute average gives level 2 and a congratulation; old 1 with 12
                        // gives level 1 and no alert.
                        if(allActivity > 0) {
                            averageActivTime = allActivity / 3;
                            if (averageActivTime <= 10) {
                                setActivity(0);
                                if (activityOld > 0) {
                                    Util.showAlert(Home.this, getString(R.string.google_fit_less_activity), "alert", ringerMode);
                                }
                            } else if (averageActivTime <= 15) {
                                if (activityOld == 0) {
                                    Util.showAlert(Home.this, getString(R.string.google_fit_congratulation), "congratulation", ringerMode);
                                } else if (activityOld == 2) {
                                    Util.showAlert(Home.this, getString(R.string.google_fit_less_activity), "alert", ringerMode);
                                }
                                setActivity(1);
                            } else {
                                if (activityOld < 2) {
                                    Util.showAlert(Home.this, getString(R.string.google_fit_congratulation), "congratulation", ringerMode);
                                }
                                setActivity(2);
                            }
                        } else {
                            // Zero counted minutes is treated as level 0, with an alert only when
                            // dropping from a higher level.
                            if(activityOld > 0) {
                                Util.showAlert(Home.this, getString(R.string.google_fit_less_activity), "alert", ringerMode);
                            }
                            setActivity(0);
                        }
                        // Pages are rebuilt after the activity result as well, since
                        // getItemPosition returns POSITION_NONE.
                        mSectionsPagerAdapter.notifyDataSetChanged();
                    }

                    // Activity errors are ignored; the stored level stays as it was.
                    @Override
                    public void onError(Status status) {
                    }
                });
            }

            @Override
            public void onConnectionError(ConnectionResult status) {
                dialog.dismiss();
            }

            @Override
            public void onConnectionSuspended(int cause) {
                dialog.dismiss();
            }

            @Override
            public void onConnectionUnexpectedError(Exception ex) {
                dialog.dismiss();
            }
        });
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Single Chart built with the adapter; getItem(1) hands out this same instance on every
         * call.
         */
        public Chart chart;

        public SectionsPagerAdapter(FragmentManager fm) {

            super(fm);
            chart = Chart.newInstance();
        }

        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE marks every page as changed, so each notifyDataSetChanged makes the
            // pager drop its pages and set them up again.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            Fragment fragment;
            Log.d("Water", "Fragment n " + position);
            // Positions 0 and 2 get a new fragment on each call. The pager asks only for positions
            // below getCount, so the default case is not reached.
            switch (position) {
                case 0:
                    fragment =  Drink.newInstance();
                    break;
                case 1:
                    fragment = chart;
                    break;
                case 2:
                    fragment =  SettingsFragment.newInstance();
                    break;
                default:
                    fragment =  Chart.newInstance();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased with the device's default locale; positions outside 0 to 2
            // get null.
            Locale locale = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.title_home).toUpperCase(locale);
                case 1:
                    return getString(R.string.title_chart).toUpperCase(locale);
                case 2:
                    return getString(R.string.title_settings).toUpperCase(locale);
            }
            return null;
        }
    }

}
