package renbero.Waterneed;

import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import renbero.Waterneed.bd.RegistrySqlite;

/**
 * Home-screen fragment that shows today's intake against the daily target. Totals are always kept
 * in millilitres; ounces are only used for display.
 */
public class Drink extends Fragment {

    // Own properties
    private double current = 0;
    /**
     * Daily target in ml. onCreateView replaces this value before any progress is calculated.
     */
    private double top = 2751;

    // Class properties
    private View view = null;
    private AudioManager myAudioManager;

    private ImageButton main_meter;
    private ImageView circle_counter;
    private ImageView current_bottle;
    private ImageButton water_add;
    private ImageButton water_subtract;
    private ImageButton servingSize;
    private ImageButton help_button;
    private ImageButton menu_settings;
    private ImageButton menu_chart;
    private ImageButton menu_reward;
    private TextView progress_percentage;
    private String water_unit = "ml";
    private InterstitialAd interstitial;

    /**
     * Method that creates the fragment
     * @return Instance of this fragment
     */
    public static Drink newInstance() {
        Drink fragment = new Drink();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * This method captures every drink and save it in database
     */
    public void addGlass() {

        // Register add in database
        RegistrySqlite registry = new RegistrySqlite(getActivity());
        Float serving = Util.getServingSize(getActivity());
        registry.insert(serving);

        // Calculate progress
        calculateProgress();

        MobileAds.initialize(getActivity(), "YOUR_ADMOB_APP_ID");

        // get playback mode
        int playbackMode = myAudioManager.getRingerMode();

        // Check if the user is ended the drink, otherwise if the user reach 175%
        double previous = (current-serving);
        // Overload threshold is 175% of the target, e.g. 4812.5 ml for a 2750 ml target.
        double overflow = (1.75*top);
        // The congratulation fires only on the drink that crosses the target, because the total
        // before this drink (current minus serving) is below top. For example, with top 2750, a
        // 2600 total plus 250 fires it, and the next drink does not.
        if(previous < top && current >= top) {

            // Show alert
            Util.showAlert(getActivity(), Util.getRandomMessage(getActivity(), "end"), "congratulation", playbackMode);

        } else if(current >= overflow) {

            // Show alert
            Util.showAlert(getActivity(), Util.getRandomMessage(getActivity(), "alert"), "alert", playbackMode);
        }

        // Check if we can show the ads
        if(Util.canShowAd(getActivity())) {

            AdRequest adr = new AdRequest.Builder().build();
            // The interstitial is shown from onAdLoaded, so nothing appears until loading has
            // finished.
            interstitial.loadAd(adr);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    displayInterstitial();
                }
            });
        }

        // Count the ad requests
        Util.addCounterAdd(getActivity());
    }

    /**
     * This method calculate the fill of the meter
     */
    public void calculateProgress() {

        // Search in Database
        RegistrySqlite registry = new RegistrySqlite(getActivity());
        Util util = new Util();
        String[] db_time = util.getDrinkRanges(getActivity());
        // The day's total is rounded up to whole ml, e.g. 1999.2 becomes 2000.
        current = Math.ceil(registry.getCurrentTotal(db_time[0], db_time[1])); // Round up to have a integer (not decimal)

        // Calculate percentage
        double missing = top-current;
        double missing_glasses = 0;
        // Glasses left is only computed while under target, so it stays 0 at or above it. For
        // example, (2750 - 2000) / 250 = 3.
        if(missing > 0) {

            missing_glasses = missing/Util.getServingSize(getActivity());

        }

        // Percentage
        double percentage = (100*current)/top;
        // The percentage is floored after clamping, e.g. 2000 / 2750 = 72.7 gives 72. It is not
        // capped at 100.
        if(percentage < 0) {

            percentage = 0;
        }
        percentage = Math.floor(percentage);

        // Show the status on the text
        TextView progress_measure = (TextView) view.findViewById(R.id.progress_measure);
        // This local hides the field of the same name; both look up the same view id.
        TextView progress_percentage = (TextView) view.findViewById(R.id.progress_percentage);
        TextView water_counter = (TextView) view.findViewById(R.id.water_counter);
        circle_counter = (ImageView) view.findViewById(R.id.water_counter_circle);

        // Missing glasses
        if(missing_glasses > 0) {

            // Display the TextView
            water_counter.setVisibility(View.VISIBLE);
            // The count is rounded up before formatting, so 2.4 glasses shows as "3.0".
            water_counter.setText(String.format(Util.getCurrentLocale(getActivity()), "%.1f", (float) Math.ceil(missing_glasses)));
            circle_counter.setVisibility(View.VISIBLE);
        } else {

            // Hide the TextView
            water_counter.setVisibility(View.INVISIBLE);
            circle_counter.setVisibility(View.INVISIBLE);
        }

        // Show measures
        if(water_unit.equals("ml")) {

            // Calculate in liter (ml)
            double liters = current/1000;

            // Display on progress measure textview
            progress_measure.setText(String.format(Util.getCurrentLocale(getActivity()), "%.1f", liters) + getResources().getString(R.string.l));
        } else {

            // Convert to ounces
            double ounces = Util.milliliterToOunce(current);

            // Display on progress measure textview
            progress_measure.setText(String.format(Util.getCurrentLocale(getActivity()), "%.1f", ounces));
        }

        // Calculate the integer percentage to show
        progress_percentage.setText(String.format("%d", (int)percentage)+"%");

        // Select the glass of water image based on the percentage

        // Main meter
        main_meter = (ImageButton) view.findViewById(R.id.glass_main);

        // 0%
        if(percentage == 0) main_meter.setBackgroundResource(R.drawable.meter_main_empty);

            // 25%
        else if(percentage < 50) main_meter.setBackgroundResource(R.drawable.meter_main_quarter);

            // 50%
        else if(percentage < 75) main_meter.setBackgroundResource(R.drawable.meter_main_half);

            // 75%
        else if(percentage < 100) main_meter.setBackgroundResource(R.drawable.meter_main_three_quarter);

            // 100%
        else if(percentage >= 100) main_meter.setBackgroundResource(R.drawable.meter_main_full);
    }

    public void displayInterstitial() {
        // Guarded so a call before the ad has loaded does nothing.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /**
     * Method that define the functionality (listeners) of the view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Update language
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The language is applied before inflating, so any locale it sets is in place when the
        // layout loads.
        String language = sharedPreferences.getString("language", "en_EN");
        Util.updateLanguage(getActivity(), language);

        view = inflater.inflate(R.layout.fragment_home, container, false);

        // Show the ads
        AdView adView = (AdView) view.findViewById(R.id.google_ads_adview);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Ads
        interstitial = new InterstitialAd(getActivity());
        interstitial.setAdUnitId(getString(R.string.ad_unit_id_grande));

        // Sound check
        final boolean sound = sharedPreferences.getBoolean("app_sound", true);

        // Water measure unit
        water_unit = sharedPreferences.getString("water_unit", "ml"); // Default ml

        // Daily target and serving size labels
        final TextView dailyTarget = (TextView) view.findViewById(R.id.seventy);
        final TextView serving_size = (TextView) view.findViewById(R.id.serving_size_drink_string);

        // Current serving size
        final float serving = Util.getServingSize(getActivity());

        // Get the main layout
        final Home home = (Home) getActivity();

        // Main meter
        main_meter = (ImageButton) view.findViewById(R.id.glass_main);
        if(sound) {

            main_meter.setSoundEffectsEnabled(true);
        } else {

            main_meter.setSoundEffectsEnabled(false);
        }

        myAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        // Daily target goes to weight
        dailyTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Go to weight, change fragment
                // The flag is set before switching pages so the settings page (index 2) can read
                // it.
                Util.setShowWeight(home, true);
                home.getmViewPager().setCurrentItem(2, true); // Settings

            }
        });

        // Get the status
        if(water_unit.equals("ml")) {

            // In ml mode "water_intake" holds ml and is truncated to whole ml.
            top = (int) sharedPreferences.getFloat("water_intake", 2750); // Read the daily water drink
            // For example, 2750 ml shows as "2.8" with the liter suffix.
            dailyTarget.setText((String.format(Util.getCurrentLocale(getActivity()), "%.1f", top/1000)) + getString(R.string.l));

            // Update serving size user add
            serving_size.setText(String.format(Util.getCurrentLocale(getActivity()), "%.1f", serving) + getString(R.string.ml));

        } else {

            // In oz mode the same key holds ounces (default 93) and is converted to ml for top.
            float water = sharedPreferences.getFloat("water_intake", 93); // Read the daily water in ounces
            top = Util.ounceToMilliliter(1.0 * water);
            // The raw float is concatenated, e.g. "93.0" plus the ounce suffix.
            dailyTarget.setText(sharedPreferences.getFloat("water_intake", 93) + getResources().getString(R.string.oz));

            // Update serving size user add
            serving_size.setText((String.format(Util.getCurrentLocale(getActivity()), "%.1f", Util.milliliterToOunce((double) serving)) + getResources().getString(R.string.oz)));
        }

        // Current bottle size
        current_bottle = (ImageView) view.findViewById(R.id.current_bottle_size);
        // The drawable name is the bottle name plus "_small". If no such resource exists,
        // getIdentifier returns 0 and getDrawable throws.
        current_bottle.setImageDrawable(
                getResources().
                        getDrawable(
                                getResources().
                                        getIdentifier(
                                                (Util.getBottle(getActivity()))+"_small",
                                                "drawable",
                                                getActivity().getPackageName())
                        )
        );

        // Display number below the meter of the last serving size
        setLastDrink();

        // Glass add listener
        water_add = (ImageButton) view.findViewById(R.id.water_add);
        water_add.setSoundEffectsEnabled(false);
        water_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Refresh progress and remember the amount before adding
                calculateProgress();
                // Total in ml before this drink, used by the reward check below.
                double previous_total =  current;

                // Register click
                addGlass();

                // Touch animation
                Animation scale = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_big);
                Animation scale_little = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_small);
                getActivity().findViewById(R.id.water_add).startAnimation(scale);
                getActivity().findViewById(R.id.progress_percentage).startAnimation(scale_little);

                // Display number below the meter of the last serving
                setLastDrink();

                // Sound plays only if enabled in settings and the ringer is not silent.
                if(sound && myAudioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {

                    // Play the drink sound
                    final MediaPlayer drink = MediaPlayer.create(getActivity(), R.raw.drink);
                    drink.start();
                    drink.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Each click creates its own player, released when playback ends.
                            mp.release();
                        }
                    });
                }

                // Cancel any notification
                NotificationManager nManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                // Cancels the notification posted with id 1.
                nManager.cancel(1);

                // Update rewards
                int[] reward_days = getResources().getIntArray(R.array.rewards_days);
                int minDays = 0;
                if(Util.updateRewards(view.getContext(), reward_days, minDays)) {

                    // If we earn a reward we went at least from the previous cups to the asked cups
                    if (previous_total <= 0) {

                        // We are at 0 cups and we jumped at least at the first reward value, go to reward immediately
                        Intent intent = new Intent(getActivity(), Rewards.class);
                        intent.putExtra("play_sound", true); // Play sound of reward
                        startActivity(intent);
                        getActivity().finish(); // Remove current Activity
                    }
                }
            }
        });

        // Glass subtract listener
        water_subtract = (ImageButton) view.findViewById(R.id.water_subtract);
        water_subtract.setSoundEffectsEnabled(false);
        water_subtract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Remove from DB
                subtractGlass();

                // Touch animation
                Animation scale = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_big);
                Animation scale_little = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_small);
                getActivity().findViewById(R.id.water_subtract).startAnimation(scale);
                getActivity().findViewById(R.id.progress_percentage).startAnimation(scale_little);

                // Display number below the meter of the last serving
                setLastDrink();

                if(sound && myAudioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {

                    // Play the button sound
                    final MediaPlayer button = MediaPlayer.create(getActivity(), R.raw.button);
                    button.start();
                    button.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                }
            }
        });

        // Change serving size
        servingSize = (ImageButton) view.findViewById(R.id.serving_size);
        if(sound) {

            servingSize.setSoundEffectsEnabled(true);
        }
        servingSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Intent to the Serving Size Activity
                Intent intent = new Intent(view.getContext(), ServingSize.class);
                startActivityForResult(intent, 0); // Check for when the activity ends
                getActivity().finish(); // Remove current Activity
            }
        });

        // Help button
        help_button = (ImageButton) view.findViewById(R.id.help);
        if(sound) {

            help_button.setSoundEffectsEnabled(true);
        }
        help_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Intent to the Help Activity
                Intent intent = new Intent(view.getContext(), Welcome.class);
                // Opens the Welcome screen at page index 5.
                intent.putExtra("current", 5); // Move directly to the help page
                startActivity(intent);
                getActivity().finish(); // Remove current Activity
            }
        });

        // Menu settings
        menu_settings = (ImageButton) view.findViewById(R.id.menu_settings);
        if(sound) {

            menu_settings.setSoundEffectsEnabled(true);
        }
        menu_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Go to settings
                // Page indices in the pager: 1 is the chart, 2 is settings.
                home.getmViewPager().setCurrentItem(2, true);

            }
        });

        // Menu chart
        menu_chart = (ImageButton) view.findViewById(R.id.menu_chart);
        if(sound) {

            menu_chart.setSoundEffectsEnabled(true);
        }
        menu_chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Go to chart
                home.getmViewPager().setCurrentItem(1, true);

            }
        });

        // Menu reward
        menu_reward = (ImageButton) view.findViewById(R.id.menu_reward);
        if(sound) {

            menu_reward.setSoundEffectsEnabled(true);
        }
        menu_reward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Intent to the rewards
                Intent intent = new Intent(getActivity(), Rewards.class);
                startActivity(intent);
                getActivity().finish(); // Remove current Activity

            }
        });

        // Overlay
        final LinearLayout overlay = (LinearLayout) view.findViewById(R.id.home_overlay);
        overlay.setSoundEffectsEnabled(sound);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hide overlay
                overlay.setVisibility(LinearLayout.GONE);
                Util.setShowOverlay(view.getContext(), false);
            }
        });
        overlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Hide overlay
                overlay.setVisibility(LinearLayout.GONE);
                Util.setShowOverlay(view.getContext(), false);

                // Returning false leaves the touch unconsumed, so the click listener above still
                // runs. Both paths hide the overlay.
                return false;
            }
        });

        // Go to charts
        progress_percentage = (TextView) view.findViewById(R.id.progress_percentage);
        if(sound) progress_percentage.setSoundEffectsEnabled(true);
        progress_percentage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Go to chart
                home.getmViewPager().setCurrentItem(1, true);

            }
        });

        // Check if we have to display the overlay
        if(Util.showOverlay(getActivity())) {

            // Show context overlay
            overlay.setVisibility(LinearLayout.VISIBLE);
        } else {

            // Hide overlays
            overlay.setVisibility(LinearLayout.GONE);
            // Stores false again even when it was already off.
            Util.setShowOverlay(getActivity(), false);
        }

        // Calculate drunk cups
        calculateProgress();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Free memory
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        // After this, view is null, so calculateProgress, setLastDrink and subtractGlass must not
        // be called until onCreateView runs again.
        super.onDestroyView();

        // Destroy all properties
        view = null;
        main_meter = null;
        circle_counter = null;
        current_bottle = null;
        water_add = null;
        water_subtract = null;
        servingSize = null;
        help_button = null;
        menu_settings = null;
        menu_chart = null;
        menu_reward = null;
        progress_percentage = null;
    }

    /**
     * Shows the last recorded serving within the current drink range. The database stores it as
     * whole ml.
     */
    public void setLastDrink() {

        // Search in Database
        RegistrySqlite registry = new RegistrySqlite(getActivity());
        Util util = new Util();
        String[] db_time = util.getDrinkRanges(getActivity());
        int last_drink = registry.getLastDrink(db_time[0], db_time[1]);

        // Display approximate quantity
        TextView last_drink_serving = (TextView) view.findViewById(R.id.serving_size_empty_string);
        if(water_unit.equals("ml")) {

            // Show last cups (ml)
            last_drink_serving.setText(String.format(Util.getCurrentLocale(getActivity()), "%d", last_drink) + getResources().getString(R.string.ml));
        } else {

            // Convert to ounces
            double ounces = Util.milliliterToOunce((double) last_drink);

            // Show last cups (oz)
            last_drink_serving.setText(String.format(Util.getCurrentLocale(getActivity()), "%.1f", ounces) + getResources().getString(R.string.oz));
        }
    }

    /**
     * Removes the most recent drink inside the current drink range, then refreshes the meter.
     */
    public void subtractGlass() {

        // Update DB
        RegistrySqlite registry = new RegistrySqlite(getActivity());
        Util util = new Util();
        String[] db_time = util.getDrinkRanges(getActivity());
        registry.deleteLast(db_time[0], db_time[1]);

        // Calculate the percentage
        calculateProgress();

    }

}
