package com.dradaria.studio.kbc;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dradaria.studio.kbc.fragment.HomeFragment;
import com.dradaria.studio.kbc.fragment.PlayFragment;

import java.util.ArrayList;

/**
 * The app's start. Hosts the home, help and play screens in fl_foreground over the shared
 * background, asks for the permissions that Play needs and routes the back key.
 */
public class PlayActivity extends FragmentActivity {

    /**
     * HomeFragment lets the player into a game only when the first three are granted.
     */
    public static String[] permissionsRequired = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Set by HomeFragment when it sends the player to this app's settings page.
     */
    public static boolean sentToSettings = false;

    public MediaPlayer backgroundMediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);

        // PlayFragment.showConfirmExit puts the home screen back under the same tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_foreground, new HomeFragment(), "home_fragment")
                    .commit();
        }
        requestMissingPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Back from the settings page: ask again for whatever is still missing.
        if (sentToSettings) {
            sentToSettings = false;
            requestMissingPermissions();
        }
    }

    private void requestMissingPermissions() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissionsRequired) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 100);
        }
    }

    /**
     * In a game, asks before quitting; on the home screen, closes the app; elsewhere (help), goes
     * back as usual.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_foreground);
        if (fragment instanceof PlayFragment) {
            ((PlayFragment) fragment).showConfirmExit();
        } else if (fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).exitGame();
        } else {
            super.onBackPressed();
        }
    }
}
