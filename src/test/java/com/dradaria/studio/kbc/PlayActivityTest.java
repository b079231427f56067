/*
 * Robolectric tests that drive PlayActivity on the JVM through its home-screen buttons and the
 * back key. They check which fragment fl_foreground shows, which intents and dialogs appear and
 * which permissions are asked for. The helpers start, click and shown wrap the common steps, and
 * start and click idle the main looper so posted transactions and callbacks have run before a test
 * asserts. Tests that need sounds call PlayFragmentTest.registerSounds before starting, and tests
 * that enter a game grant the permissions first.
 */
package com.dradaria.studio.kbc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Switch;

import com.dradaria.studio.kbc.fragment.HelpFragment;
import com.dradaria.studio.kbc.fragment.HomeFragment;
import com.dradaria.studio.kbc.fragment.PlayFragment;
import com.dradaria.studio.kbc.fragment.PlayFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    /**
     * Launches the app as a launcher would, through the manifest's launcher entry.
     */
    private PlayActivity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.dradaria.studio.kbc");
        // Fails if the manifest's launcher entry points anywhere but PlayActivity.
        assertEquals(PlayActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so onCreate has already
        // added the home screen and asked for permissions.
        PlayActivity activity = Robolectric.buildActivity(PlayActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private Intent click(PlayActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        // Returns the next intent the activity started, or null when the click started none; each
        // call takes that intent off Robolectric's queue.
        return shadowOf(activity).getNextStartedActivity();
    }

    private android.support.v4.app.Fragment shown(PlayActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_foreground);
    }

    @Test
    public void startShowsTheHomeScreenAndItsWelcomeSound() {
        // Must come before start, since the home screen creates its welcome sound while starting.
        PlayFragmentTest.registerSounds();
        PlayActivity activity = start();
        for (int id : new int[]{R.id.btn_play, R.id.btn_help, R.id.btn_settings, R.id.btn_share_app, R.id.btn_more_app}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertTrue(HomeFragment.welcomeMediaPlayer.isPlaying());
    }

    @Test
    public void refusedPermissionsSendPlayToTheSettingsPageAndAreAskedForAgainOnReturn() {
        // No permission is granted in this test, so onCreate asks for all three.
        ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class).setup();
        PlayActivity activity = controller.get();
        assertArrayEquals(PlayActivity.permissionsRequired, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // With permissions missing, Play opens this app's settings page and stays on the home
        // screen instead of starting a game.
        Intent intent = click(activity, R.id.btn_play);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), intent.getData());
        assertEquals("Go to Permissions to Grant Storage and Location Permissions", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity) instanceof HomeFragment);

        // Granting one of the three and cycling pause and resume runs onResume's settings branch,
        // which clears the flag and asks again for the 3 - 1 = 2 still missing.
        shadowOf(activity.getApplication()).grantPermissions(PlayActivity.permissionsRequired[0]);
        controller.pause().resume();
        assertFalse(PlayActivity.sentToSettings);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
    }

    @Test
    public void backOnTheHomeScreenClosesTheApp() {
        PlayActivity activity = start();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backInAGameAsksBeforeQuittingToTheHomeScreen() {
        PlayFragmentTest.registerSounds();
        // All three are granted up front, or Play would go to the settings page instead of the
        // game.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PlayActivity.permissionsRequired);
        PlayActivity activity = start();
        click(activity, R.id.btn_play);
        // A first back-stack entry exists only if the game's transaction was added to the back
        // stack.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryAt(0).getId());

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Back in a game only opens the quit dialog; the game stays on screen until the positive
        // button is pressed.
        assertTrue(shown(activity) instanceof PlayFragment);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to QUIT THE GAME?", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof HomeFragment);
    }

    @Test
    public void helpShowsHowToPlayAndBackReturnsHome() {
        PlayActivity activity = start();
        click(activity, R.id.btn_help);
        assertTrue(shown(activity) instanceof HelpFragment);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryAt(0).getId());
        // Help is neither a game nor home, so back falls through to super.onBackPressed, which
        // pops the help entry.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof HomeFragment);
    }

    @Test
    public void musicTurnedOffInSettingsIsKeptAndSilencesTheHomeScreen() {
        PlayFragmentTest.registerSounds();
        assertEquals(SettingsActivity.class.getName(), click(start(), R.id.btn_settings).getComponent().getClassName());

        // Robolectric records the started intent but does not launch it, so the settings screen is
        // built directly.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((Switch) settings.findViewById(R.id.sw_music)).performClick();
        // One click leaves the switch off, so it started on; a second instance reads that value
        // back from the stored setting.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((Switch) settings.findViewById(R.id.sw_music)).isChecked());

        // Clearing the static player first means a null after start shows that the home screen
        // made no welcome sound with music off.
        HomeFragment.welcomeMediaPlayer = null;
        start();
        assertNull(HomeFragment.welcomeMediaPlayer);
    }

    @Test
    public void shareOffersTheShareTextAndTheStoreLink() {
        PlayActivity activity = start();
        Intent chooser = click(activity, R.id.btn_share_app);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent travels inside the chooser as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_text) + "\nhttps://play.google.com/store/apps/details?id=com.dradaria.studio.kbc",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void moreAppsOpensTheStorePage() {
        PlayActivity activity = start();
        Intent intent = click(activity, R.id.btn_more_app);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.more_apps_url), intent.getDataString());
    }
}
