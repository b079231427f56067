/*
 * Builds the home menu: it inflates the layout, wires five buttons and slides them in, and plays a
 * welcome sound when the music preference is on. Play checks the three permissions listed in
 * PlayActivity. If any is missing it opens this app's system settings page; otherwise it swaps
 * PlayFragment into fl_foreground on the back stack. Help swaps in HelpFragment the same way.
 * Settings, share and more-apps each start a separate activity or chooser. The welcome sound lives
 * in a static MediaPlayer that onPause pauses and onResume restarts.
 */
package com.dradaria.studio.kbc.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Toast;

import com.dradaria.studio.kbc.AppPrefs;
import com.dradaria.studio.kbc.PlayActivity;
import com.dradaria.studio.kbc.R;
import com.dradaria.studio.kbc.SettingsActivity;

public class HomeFragment extends Fragment {
    /**
     * Static so the player outlives this fragment instance: the next onCreateView releases the old
     * player before making a new one, and onPause and onResume act on whichever player is stored
     * here.
     */
    public static MediaPlayer welcomeMediaPlayer;
    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        Button btnPlay = (Button) view.findViewById(R.id.btn_play);

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play goes ahead only when entries 0, 1 and 2 of PlayActivity.permissionsRequired
                // are all granted; a single missing one takes the settings branch. The array must
                // hold at least three entries.
                boolean isPermissionMissing = false;

                // checking for permissions when play is clicked
                if (ActivityCompat.checkSelfPermission(getActivity(), PlayActivity.permissionsRequired[0]) != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(getActivity(), PlayActivity.permissionsRequired[1]) != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(getActivity(), PlayActivity.permissionsRequired[2]) != PackageManager.PERMISSION_GRANTED) {
                    isPermissionMissing = true;
                }

                // if permission is not granted, go to permissions setting
                if (isPermissionMissing) {

                    // Raises PlayActivity's static sentToSettings flag before the system settings
                    // screen opens.
                    PlayActivity.sentToSettings = true;
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The "package" URI aims ACTION_APPLICATION_DETAILS_SETTINGS at this app's own
                    // details page; the return from that screen is reported with request code 101.
                    Uri uri = Uri.fromParts("package",
                            getActivity().getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, 101);
                    Toast.makeText(getActivity(), "Go to Permissions to Grant Storage and Location Permissions", Toast.LENGTH_LONG).show();
                }
                else
                {
                    // load play fragment
                    PlayFragment playFragment = new PlayFragment();
                    Bundle bundle = new Bundle();
                    playFragment.setArguments(bundle);
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    // The tag "play_fragment" is the one QuestionCardFragment passes to
                    // findFragmentByTag to reach PlayFragment, so both places must use the same
                    // string.
                    transaction.replace(R.id.fl_foreground, playFragment, "play_fragment");
                    // Added to the back stack, so Back pops PlayFragment and brings this home
                    // screen back.
                    transaction.addToBackStack(null);
                    transaction.commit();
                }

            }
        });

        Button btnSettings = (Button) view.findViewById(R.id.btn_settings);

        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingsIntent = new Intent(getContext(), SettingsActivity.class);
                startActivity(settingsIntent);
            }
        });

        Button btnHelp = (Button) view.findViewById(R.id.btn_help);

        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // load help fragment
                HelpFragment helpFragment = new HelpFragment();
                Bundle bundle = new Bundle();
                helpFragment.setArguments(bundle);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                // Same replace-and-back-stack pattern as Play, under the tag "help_fragment".
                transaction.replace(R.id.fl_foreground, helpFragment, "help_fragment");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        Button btnShare = (Button) view.findViewById(R.id.btn_share_app);

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    // The shared text is the share_text string, a newline, then a store link built
                    // from this app's package name. Any exception raised while building or sending
                    // it is only logged under the tag KBCAPP.
                    String shareText = getString(R.string.share_text);
                    shareText = shareText + "\n";
                    shareText = shareText + "https://play.google.com/store/apps/details?id=" + getContext().getPackageName();
                    i.putExtra(Intent.EXTRA_TEXT, shareText);
                    startActivity(Intent.createChooser(i, "Share app via"));
                } catch (Exception e) {
                    Log.i("KBCAPP", "Inside btnShare : " + e.getMessage());
                }
            }
        });


        Button btnMore = (Button) view.findViewById(R.id.btn_more_app);

        btnMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The target address comes from the more_apps_url string resource, not from code.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.more_apps_url)));
                startActivity(intent);
            }
        });


        // The order of ids sets the slide-in order: with an offset of i*50 ms, play starts at 0,
        // help at 50, settings at 100, share at 150 and more apps at 200.
        int[] buttonsArrays = new int[]{R.id.btn_play, R.id.btn_help, R.id.btn_settings,R.id.btn_share_app,R.id.btn_more_app};
        int[] delays = new int[]{500,500,500,500,500};
        for (int i = 0; i < buttonsArrays.length; i++) {

            Button b = (Button)view.findViewById(buttonsArrays[i]);
            // Each button loads its own Animation because the start offset is stored on the
            // Animation object; a single shared instance would give every button the last offset.
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right);
            anim.setStartOffset(i*50);
            b.startAnimation(anim);
        }

        AppPrefs appPrefs = new AppPrefs(getContext());

        Boolean isMusicSet = appPrefs.getIsMusicSet();
        if (isMusicSet) {
            try {
                // Plays the welcome sound only while music is on. If create fails and returns
                // null, the resulting exception is caught and logged. The earlier screen's player is
                // released first.
                if (welcomeMediaPlayer != null) welcomeMediaPlayer.release();
                welcomeMediaPlayer = MediaPlayer.create(getActivity(), R.raw.welcome_sound);
                welcomeMediaPlayer.start();
            } catch (Exception ex) {
                Log.i("KBC", "MediaPlayer Exception - " + ex.getMessage());
            }
        }

        return view;
    }

    @Override
    public void onPause() {

        // Pauses rather than releases, so onResume can continue the sound from where it stopped.
        if (welcomeMediaPlayer != null) {
            if (welcomeMediaPlayer.isPlaying()) {
                welcomeMediaPlayer.pause();
            }
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        AppPrefs appPrefs = new AppPrefs(getContext());

        // onResume also runs right after onCreateView on first display, so start() is called on
        // the player that was just started there. The music preference is read again here, so
        // turning music off elsewhere keeps the sound paused when the user returns.
        if (welcomeMediaPlayer != null) {
            if(appPrefs.getIsMusicSet()){
                welcomeMediaPlayer.start();
            }
        }
    }

    /**
     * Finishes the host activity, which takes this fragment and every other fragment in it down as
     * well.
     */
    public void exitGame(){
        getActivity().finish();
    }
}
