/*
 * Robolectric tests that play the quiz game through PlayActivity's play fragment. They answer
 * questions, use lifelines, read dialogs and toasts, and check the prize text. Setup registers
 * fake media for each sound, makes AsyncTask work run inline and grants the activity's
 * permissions. It then builds the activity and taps play. Every click idles the main looper, so
 * work the click posts has run before the next check. The helpers read the on-screen question from
 * the fragment's own list and index.
 */
package com.dradaria.studio.kbc.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.dradaria.studio.kbc.PlayActivity;
import com.dradaria.studio.kbc.Question;
import com.dradaria.studio.kbc.R;
import com.dradaria.studio.kbc.utils.AudiencePollHelper;
import com.dradaria.studio.kbc.utils.DatabaseAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class PlayFragmentTest {
    /**
     * Option button ids by position, so index i here is the same index getCorrectAnswerIndex
     * returns.
     */
    private static final int[] OPTIONS = {R.id.btn_option1, R.id.btn_option2, R.id.btn_option3, R.id.btn_option4};

    private PlayActivity activity;
    private PlayFragment play;

    /**
     * Robolectric's MediaPlayer.create gives null for a sound it has no media info for. The long
     * duration keeps the looping background sound from completing inside a test.
     */
    public static void registerSounds() {
        for (int id : new int[]{R.raw.welcome_sound, R.raw.background, R.raw.lifeline, R.raw.correct_answer, R.raw.incorrect_answer, R.raw.winning_moment}) {
            // The data source must match the android.resource URI that a raw resource is opened
            // under, or the shadow has no info for it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.dradaria.studio.kbc/" + id), new ShadowMediaPlayer.MediaInfo(100_000, 0));
        }
    }

    @Before
    public void playFromTheHomeScreen() {
        registerSounds();
        // Runs each AsyncTask's work on the calling thread, so background loading ends inside the
        // call that starts it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Grants every permission the activity lists as required, so it starts with them already
        // given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PlayActivity.permissionsRequired);
        activity = Robolectric.buildActivity(PlayActivity.class).setup().get();
        click(activity.findViewById(R.id.btn_play));
        // The fragment is looked up by tag only after the click's transaction has run on the idled
        // looper.
        play = (PlayFragment) activity.getSupportFragmentManager().findFragmentByTag("play_fragment");
    }

    private void click(View view) {
        view.performClick();
        // Without idling, fragment transactions and other work posted by the click would still be
        // queued when the test asserts.
        ShadowLooper.idleMainLooper();
    }

    private void lifeline(int id) {
        click(play.getView().findViewById(id));
    }

    private Question onScreen() {
        // currentQuestionIndex is one-based: a fresh game has index 1, which is qList entry 0.
        return play.qList.get(play.currentQuestionIndex - 1);
    }

    private View option(int index) {
        return play.questionCardFragment.getView().findViewById(OPTIONS[index]);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private int visibleOptions() {
        int visible = 0;
        for (int i = 0; i < 4; i++) {
            visible += option(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return visible;
    }

    private void answer(boolean right) {
        int correct = onScreen().getCorrectAnswerIndex();
        // A wrong pick is the next option, wrapping round: with a correct index of 3 it clicks
        // option 0.
        click(option(right ? correct : (correct + 1) % 4));
        // Moves the looper clock on three seconds, so work the tap posts with a delay up to that
        // long has run before the next check.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    @Test
    public void fifteenRightAnswersWinTheTopPrize() {
        assertEquals("₹ 0", text(play.getView(), R.id.tv_middle));
        // The static player belongs to the first card. It is captured now so the test can later
        // check that it has been released.
        MediaPlayer firstCardSound = QuestionCardFragment.inCorrectAnswerMediaPlayer;
        // After i+1 right answers the middle text shows amounts[i+1], so the loop checks the first
        // 14 steps, amounts[1] to amounts[14].
        for (int i = 0; i < 14; i++) {
            answer(true);
            assertEquals("₹ " + play.amounts[i + 1], text(play.getView(), R.id.tv_middle));
        }
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(firstCardSound).getState());
        answer(true);
        assertEquals(activity.getString(R.string.won_text) + "\nYou won ₹ " + play.amounts[15], text(play.getView(), R.id.tv_scoreview));
    }

    @Test
    public void aWrongAnswerOnTheSixthQuestionFallsBackToFortyThousand() {
        // Five right answers, then a wrong one on the sixth question, which leaves 40,000 as the
        // shown prize.
        for (int i = 0; i < 5; i++) {
            answer(true);
        }
        answer(false);
        assertEquals(View.VISIBLE, play.getView().findViewById(R.id.tv_scoreview).getVisibility());
        assertEquals("You won ₹ 40,000", text(play.getView(), R.id.tv_scoreview));
    }

    @Test
    public void restartStartsAFreshGameWithAllLifelines() {
        // A lifeline is used before losing so the restart has something to reset.
        lifeline(R.id.ib_fifty_fifty);
        answer(false);
        click(play.getView().findViewById(R.id.btn_restart));

        PlayFragment fresh = (PlayFragment) activity.getSupportFragmentManager().findFragmentByTag("play_fragment");
        assertNotSame(play, fresh);
        assertEquals(1, fresh.currentQuestionIndex);
        assertFalse(fresh.isFiftyFiftyUsed);
        assertEquals("₹ 0", text(fresh.getView(), R.id.tv_middle));
    }

    @Test
    public void aGameGetsSeventeenDistinctQuestionsFromTheBank() {
        // Reads the bank directly. The set collapses repeated question texts, so any duplicate
        // drops the count below 17.
        List<Question> questions = new DatabaseAdapter(activity).getQuestions();
        HashSet<String> texts = new HashSet<>();
        for (Question question : questions) {
            texts.add(question.getText());
        }
        assertEquals(17, texts.size());
    }

    @Test
    public void fiftyFiftyHidesTwoWrongOptions() {
        lifeline(R.id.ib_fifty_fifty);
        assertEquals(2, visibleOptions());
        // The correct option must be one of the two left visible.
        assertEquals(View.VISIBLE, option(onScreen().getCorrectAnswerIndex()).getVisibility());
    }

    @Test
    public void audiencePollShowsFourBarsAddingUpToAHundred() {
        lifeline(R.id.ib_audience_poll);
        Dialog dialog = ShadowDialog.getLatestDialog();
        int total = 0;
        for (int id : new int[]{R.id.in_poll1, R.id.in_poll2, R.id.in_poll3, R.id.in_poll4}) {
            // Each bar's caption is a whole percentage such as "25%", so the sign is stripped
            // before parsing.
            total += Integer.parseInt(text(dialog.findViewById(id), R.id.tv_caption).replace("%", ""));
        }
        assertEquals(100, total);
    }

    @Test
    public void phoneAFriendNamesTheRightOptionAndHowSure() {
        lifeline(R.id.ib_phone_friend);
        String said = text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_phone_answer);
        // Group 1 is the quoted option text and group 2 is the confidence figure, which must lie
        // between 70 and 100.
        Matcher matcher = Pattern.compile("\"(.*)\"\\. I am (\\d+)% sure").matcher(said);
        assertTrue(said, matcher.find());
        assertEquals(onScreen().getCorrectAnswerText(), matcher.group(1));
        int percentage = Integer.parseInt(matcher.group(2));
        assertTrue(percentage >= 70 && percentage <= 100);
    }

    @Test
    public void flipSwapsInASpareQuestionAndKeepsTheAmount() {
        answer(true);
        // The last entry of qList is the spare question that a flip brings in. After one right
        // answer, the amount must stay amounts[1].
        Question spare = play.qList.get(play.qList.size() - 1);
        lifeline(R.id.ib_flip_question);
        assertEquals(spare.getText(), text(play.questionCardFragment.getView(), R.id.tv_question));
        assertEquals("₹ " + play.amounts[1], text(play.getView(), R.id.tv_middle));
    }

    @Test
    public void powerPapluShowsOnceTheOthersAreUsedAndRestoresThePickedOne() {
        // Power paplu stays hidden after each of the first three lifelines and shows only once
        // flip is used too.
        for (int id : new int[]{R.id.ib_fifty_fifty, R.id.ib_audience_poll, R.id.ib_phone_friend}) {
            lifeline(id);
            assertEquals(View.GONE, play.ibPowerPaplu.getVisibility());
        }
        lifeline(R.id.ib_flip_question);
        assertEquals(View.VISIBLE, play.ibPowerPaplu.getVisibility());

        lifeline(R.id.ib_power_paplu);
        // Picking fifty-fifty in the power paplu dialog restores that lifeline without using it:
        // four options stay visible until it is tapped again.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ib_pp_fifty_fifty));
        assertEquals(4, visibleOptions());
        lifeline(R.id.ib_fifty_fifty);
        assertEquals(2, visibleOptions());
    }

    @Test
    public void aUsedLifelineTappedAgainOnlyToasts() {
        lifeline(R.id.ib_audience_poll);
        // Counts the dialogs shown so far. A second tap must add none and only show the
        // lifeline_used toast.
        int dialogs = ShadowDialog.getShownDialogs().size();
        lifeline(R.id.ib_audience_poll);
        assertEquals(activity.getString(R.string.lifeline_used), ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void audiencePollHelperSharesAHundredPointsAndFavoursTheRightAnswer() {
        int rightShares = 0;
        // Fifty polls with the right answer at index 2. Each share must be non-negative and the
        // four must sum to 100.
        for (int poll = 0; poll < 50; poll++) {
            int[] shares = AudiencePollHelper.getResults(2);
            int total = 0;
            for (int share : shares) {
                assertTrue(share >= 0);
                total += share;
            }
            assertEquals(100, total);
            rightShares += shares[2];
        }
        // Integer division gives the average share of the right answer, which must be over 35.
        assertTrue("average share of the right answer: " + rightShares / 50, rightShares / 50 > 35);
    }
}
