package com.dradaria.studio.kbc;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * One music switch. It is the only writer of the setting that every sound in the app reads.
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        final AppPrefs appPrefs = new AppPrefs(this);
        Switch swMusic = (Switch) findViewById(R.id.sw_music);
        swMusic.setChecked(appPrefs.getIsMusicSet());
        swMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                appPrefs.setIsMusicSet(isChecked);
            }
        });
    }
}
