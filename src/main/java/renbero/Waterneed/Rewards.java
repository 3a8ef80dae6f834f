/*
 * Shows the rewards list, a banner ad, and a close button that returns to Home. The list itself is
 * RewardsFragment, placed in its container by a fragment transaction in onCreate. Intent extras
 * steer the screen: gobackhome chooses which Home page opens on close, and play_sound asks for a
 * congratulation sound that the app_sound preference or silent ringer mode can still suppress.
 */
package renbero.Waterneed;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Timer;
import java.util.TimerTask;

public class Rewards extends Activity {
    @Override
    public void onBackPressed() {
        // Back always reopens Home and closes this screen; no current extra is set, so Home starts
        // on its first page.
        startActivityForResult(new Intent(this, Home.class), 0);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The saved language is applied before the layout is inflated.
        Util.updateLanguage(this, sharedPrefs.getString("language", "en_EN"));
        setContentView(R.layout.activity_rewards);
        Log.d("Water", "Rewards onCreate ");
        RewardsFragment rewardsFragment = RewardsFragment.newInstance();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.container_list, rewardsFragment, "RewardsFragment");
        ft.commit();
        AdView adView = (AdView) findViewById(R.id.google_ads_adview_rewards);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        // One preference governs both the close button's click sound and the reward sound.
        final boolean appSound = sharedPrefs.getBoolean("app_sound", true);
        final ImageButton button = (ImageButton) findViewById(R.id.button_close);
        button.setSoundEffectsEnabled(appSound);
        button.setOnClickListener(new View.OnClickListener() {
            // Read once when the listener is made. The default true keeps Home on its first page;
            // false opens it on the settings page, index 2.
            final boolean goBackHome = Rewards.this.getIntent().getBooleanExtra("gobackhome", true);

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), Home.class);
                if (!this.goBackHome) {
                    intent.putExtra("current", 2);
                }
                Rewards.this.startActivityForResult(intent, 0);
                Rewards.this.finish();
            }
        });
        // Defaults to false, so the sound plays only when the launcher asks for it.
        boolean playSound = getIntent().getBooleanExtra("play_sound", false);
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (playSound) {
            // The sound plays 500 ms later on the Timer's own thread, which then ends. Only the
            // silent ringer mode stops it, so the sound also plays in vibrate mode.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    int ringerMode = audioManager.getRingerMode();
                    if (appSound && ringerMode != AudioManager.RINGER_MODE_SILENT) {
                        MediaPlayer mp = MediaPlayer.create(Rewards.this.getBaseContext(), R.raw.congratulation);
                        mp.start();
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                mediaPlayer.release();
                            }
                        });
                    }
                }
            }, 500L);
        }
    }
}
