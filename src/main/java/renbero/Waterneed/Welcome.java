package renbero.Waterneed;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Intro pages, one text each, with back and next buttons. The last page (index 5) is the help page
 * for the drink page's controls. The "current" extra picks the first page shown (default 0).
 */
public class Welcome extends Activity {
    private String[] pages;
    private int page = 0;
    private TextView text;
    private Button back;
    private Button next;

    /**
     * Shows the text of the current page; back is hidden on the first page and next reads "done"
     * on the last.
     */
    private void showPage() {
        text.setText(pages[page]);
        back.setVisibility(page > 0 ? View.VISIBLE : View.INVISIBLE);
        next.setText(page < pages.length - 1 ? R.string.welcome_next : R.string.welcome_done);
    }

    /**
     * On first run the reminders are scheduled and Home opens on the settings page, where the
     * weight dialog opens. Otherwise Home opens on its first page.
     */
    private void leave() {
        Intent intent = new Intent(this, Home.class);
        if (Util.isFirstTime(this)) {
            Util.setAlarm(PreferenceManager.getDefaultSharedPreferences(this), this);
            intent.putExtra("welcome", false);
            intent.putExtra("current", 2);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back leaves at once, so the help page returns straight to Home.
        leave();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        Util.updateLanguage(this, sharedPrefs.getString("language", "en_EN"));
        setContentView(R.layout.activity_welcome);

        pages = getResources().getStringArray(R.array.welcome_pages);
        page = getIntent().getIntExtra("current", 0);
        text = (TextView) findViewById(R.id.welcome_text);
        back = (Button) findViewById(R.id.button_back);
        next = (Button) findViewById(R.id.button_next);

        boolean sound = sharedPrefs.getBoolean("app_sound", true);
        back.setSoundEffectsEnabled(sound);
        next.setSoundEffectsEnabled(sound);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = page - 1;
                showPage();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next on the last page leaves the intro.
                if (page >= pages.length - 1) {
                    leave();
                } else {
                    page = page + 1;
                    showPage();
                }
            }
        });

        showPage();
    }
}
