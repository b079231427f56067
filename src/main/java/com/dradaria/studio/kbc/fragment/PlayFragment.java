/*
 * Runs one quiz round. A background task copies questions from the local database into qList, then
 * loadQuestionFragment places a QuestionCardFragment in the card container and shows the prize for
 * the current step. getCurrentQuestion hands out questions in order and advances
 * currentQuestionIndex, so once a question is shown the lifeline handlers in onClick find it at
 * currentQuestionIndex - 1. Five lifeline buttons each set a used flag; once the first four are
 * all used, the fifth appears and lets one of them be restored. flagQuizOver ends the round, maps
 * the reached index onto the prize ladder, and shows the interstitial ad requested when the first
 * card loaded.
 */
package com.dradaria.studio.kbc.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradaria.studio.kbc.AppPrefs;
import com.dradaria.studio.kbc.HttpHandler;
import com.dradaria.studio.kbc.PlayActivity;
import com.dradaria.studio.kbc.Question;
import com.dradaria.studio.kbc.R;
import com.dradaria.studio.kbc.utils.DatabaseAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host fragment for one round. All round state (question list, index, lifeline flags) lives in
 * instance fields, so the restart button discards that state by swapping in a new PlayFragment
 * rather than resetting the fields.
 */
public class PlayFragment extends Fragment implements View.OnClickListener {

    public LinearLayout llLifelineContainer;
    public FrameLayout flQuestionCardContainer, flBackground;
    public Button btnRestart;
    public TextView tvTimer, tvWonAmount, tvScoreView;
    public QuestionCardFragment questionCardFragment;
    public ImageButton ibFiftyFifty, ibAudiencePoll, ibFlipQuestion, ibPhoneFriend, ibPowerPaplu;

    public static MediaPlayer lifelineButtonMediaPlayer;
    /**
     * Winning sound, released and recreated in flagQuizOver each time the top prize is reached
     * with music on; being static, it is shared by every PlayFragment instance.
     */
    public static MediaPlayer winningMomentMediaPlayer;

    /**
     * Prize ladder indexed by currentQuestionIndex, with 16 entries numbered 0 to 15.
     * loadQuestionFragment shows the entry at the current index. flagQuizOver pays out entry 4, 8
     * or 14 as a guaranteed level, or entry 15 for a full win.
     */
    String[] amounts = {"0", "5,000", "10,000", "20,000", "40,000", "80,000", "1,60,000", "3,20,000", "6,40,000", "12,50,000", "25,00,000", "50,00,000", "1 \u0915\u0930\u094b\u0921\u093c", "3 \u0915\u0930\u094b\u0921\u093c", "5 \u0915\u0930\u094b\u0921\u093c", "7 \u0915\u0930\u094b\u0921\u093c"};
    /**
     * Progress dialog shared by both loader tasks: each creates it in onPreExecute and dismisses
     * it in onPostExecute before the first card is loaded.
     */
    private ProgressDialog pDialog;

    private String TAG = "KBC";

    /**
     * Endpoint read only by GetQuestions.
     */
    private static String url = "";

    /**
     * Filled by a loader task. getAlternateQuestion also removes the last element and overwrites a
     * slot, so the size can shrink during a round.
     */
    public ArrayList<Question> qList;
    /**
     * Index of the next question to hand out. After getCurrentQuestion runs it is one past the
     * question on screen, which is why the lifeline handlers and getAlternateQuestion use
     * currentQuestionIndex - 1.
     */
    public int currentQuestionIndex = 0;
    /**
     * Placeholder until a loader task sets it to qList.size() - 1; with an empty list it becomes
     * -1.
     */
    public int lastQuestionIndex = 17;
    public boolean isLastQuestion = false;
    public boolean isFiftyFiftyUsed = false;
    public boolean isAudiencePollUsed = false;
    public boolean isPhoneFriendUsed = false;
    public boolean isFlipQuestionUsed = false;
    public boolean isPowerPapluUsed = false;
    /**
     * Set when the flip lifeline reloads the card; while it is true, loadQuestionFragment shows
     * the previous ladder entry. In the shown code only the power-paplu restore of the flip
     * lifeline clears it.
     */
    public boolean isFlipQuestionActive = false;


    private InterstitialAd mInterstitialAd;

    /**
     * The list is created here rather than in onCreateView, so a loader task always has a list to
     * append to. The new instance made on restart starts with an empty list and every flag false.
     */
    public PlayFragment() {
        qList = new ArrayList<>();
    }

    int[] percentages = {15, 15, 15, 15};


    /**
     * Inflates the layout, binds views, routes all button clicks to onClick, starts looping
     * background music when the music setting is on, and prepares the interstitial ad.
     * flBackground is looked up in the activity's layout, not this fragment's, so flagQuizOver
     * changes the activity's background.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play, container, false);


        llLifelineContainer = (LinearLayout) view.findViewById(R.id.ll_life_line_container);
        flQuestionCardContainer = (FrameLayout) view.findViewById(R.id.fl_question_card_container);
        flBackground = (FrameLayout) getActivity().findViewById(R.id.fl_background);
        tvScoreView = (TextView) view.findViewById(R.id.tv_scoreview);
        btnRestart = (Button) view.findViewById(R.id.btn_restart);
        tvTimer = (TextView) view.findViewById(R.id.tv_left);
        tvWonAmount = (TextView) view.findViewById(R.id.tv_middle);
        ibFiftyFifty = (ImageButton) view.findViewById(R.id.ib_fifty_fifty);
        ibAudiencePoll = (ImageButton) view.findViewById(R.id.ib_audience_poll);
        ibFlipQuestion = (ImageButton) view.findViewById(R.id.ib_flip_question);
        ibPhoneFriend = (ImageButton) view.findViewById(R.id.ib_phone_friend);
        ibPowerPaplu = (ImageButton) view.findViewById(R.id.ib_power_paplu);

        btnRestart.setOnClickListener(this);

        ibFiftyFifty.setOnClickListener(this);
        ibAudiencePoll.setOnClickListener(this);
        ibFlipQuestion.setOnClickListener(this);
        ibPhoneFriend.setOnClickListener(this);
        ibPowerPaplu.setOnClickListener(this);

        llLifelineContainer.setVisibility(View.VISIBLE);

        AppPrefs appPrefs = new AppPrefs(getContext());
        final Boolean isMusicSet = appPrefs.getIsMusicSet();

        // The activity's old background player is released before a new one is created, so a
        // recreated view does not leave two looping players. Any failure is only logged, and the
        // round continues without music.
        if (isMusicSet) {
            try {
                if (((PlayActivity) getActivity()).backgroundMediaPlayer != null) ((PlayActivity) getActivity()).backgroundMediaPlayer.release();
                ((PlayActivity) getActivity()).backgroundMediaPlayer = MediaPlayer.create(getActivity(), R.raw.background);
                ((PlayActivity) getActivity()).backgroundMediaPlayer.setLooping(true);
                ((PlayActivity) getActivity()).backgroundMediaPlayer.start();
            } catch (Exception ex) {
                Log.i(TAG, "MediaPlayer Exception - " + ex.getMessage());
            }
        }
        // This player is created on every view creation and replaces any earlier one held in the
        // static field, which is released first.
        if (lifelineButtonMediaPlayer != null) lifelineButtonMediaPlayer.release();
        lifelineButtonMediaPlayer = MediaPlayer.create(getContext(), R.raw.lifeline);


        // The ad is only configured here. loadQuestionFragment requests it on the first card, and
        // flagQuizOver shows it if loading has finished. The listener only logs each ad event.
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_game_over));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i(TAG, "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i(TAG, "onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                Log.i(TAG, "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                Log.i(TAG, "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.i(TAG, "onAdClosed");
            }
        });


        return view;
    }

    /**
     * Loading starts here, after onCreateView, so the views and the ad object that
     * loadQuestionFragment needs already exist when the loader finishes.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new GetQuestionsFromDb().execute();

    }

    /**
     * Turns off all five lifeline buttons; loadQuestionFragment turns them back on through
     * enableLifelines for every new card.
     */
    public void disableLifelines() {
        ibFiftyFifty.setEnabled(false);
        ibAudiencePoll.setEnabled(false);
        ibPhoneFriend.setEnabled(false);
        ibFlipQuestion.setEnabled(false);
        ibPowerPaplu.setEnabled(false);
    }

    /**
     * Re-enables all five buttons, including power paplu, whose visibility is handled separately
     * by enablePowerPaplu.
     */
    public void enableLifelines() {
        ibFiftyFifty.setEnabled(true);
        ibAudiencePoll.setEnabled(true);
        ibPhoneFriend.setEnabled(true);
        ibFlipQuestion.setEnabled(true);
        ibPowerPaplu.setEnabled(true);
    }

    /**
     * Pauses the activity's background music only if it is playing; onResume starts it again only
     * when the music setting is still on.
     */
    @Override
    public void onPause() {
        if (((PlayActivity) getActivity()).backgroundMediaPlayer != null && ((PlayActivity) getActivity()).backgroundMediaPlayer.isPlaying()) {
            ((PlayActivity) getActivity()).backgroundMediaPlayer.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        AppPrefs appPrefs = new AppPrefs(getContext());

        if (((PlayActivity) getActivity()).backgroundMediaPlayer != null && appPrefs.getIsMusicSet()) {
            ((PlayActivity) getActivity()).backgroundMediaPlayer.start();
        }
    }

    /**
     * Loads questions from url instead of the database and finishes the same way as
     * GetQuestionsFromDb.
     */
    private class GetQuestions extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading Questions! Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            String jsonStr = sh.makeServiceCall(url);
            Log.i(TAG, "Response from url: " + jsonStr);

            // A null response or a JSON error leaves qList unchanged in the first case, and partly
            // filled in the second: each question is added as soon as it is parsed, so a parse
            // error midway keeps the questions before it. Each entry needs id, question, option1
            // to option4 and answer, or getString throws and ends the loop.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray questions = jsonObj.getJSONArray("questions");

                    for (int i = 0; i < questions.length(); i++) {

                        JSONObject c = questions.getJSONObject(i);

                        String id = c.getString("id");
                        String question_text = c.getString("question");
                        String option1 = c.getString("option1");
                        String option2 = c.getString("option2");
                        String option3 = c.getString("option3");
                        String option4 = c.getString("option4");
                        String answer = c.getString("answer");

                        Question question = new Question(id, question_text, option1, option2, option3, option4, answer);
                        qList.add(question);
                    }
                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                }
            } else {
                Log.e(TAG, "Couldn't get json from server.");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // Set from the list size only after loading, so getCurrentQuestion compares against
            // the real last index; for example, 20 loaded questions give 19.
            lastQuestionIndex = qList.size() - 1;
            loadQuestionFragment();
        }
    }

    /**
     * The loader started by onActivityCreated. It copies every question the DatabaseAdapter
     * returns into qList on a worker thread, then starts the first card on the main thread.
     */
    private class GetQuestionsFromDb extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading Questions! Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // qList is only appended to here, so it must be empty before the task runs for the
            // first question to sit at index 0; a freshly constructed instance provides that.
            DatabaseAdapter databaseAdapter = new DatabaseAdapter(getContext());
            qList.addAll(databaseAdapter.getQuestions());

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            lastQuestionIndex = qList.size() - 1;
            loadQuestionFragment();
        }
    }

    /**
     * Returns the question at currentQuestionIndex, then advances the index. isLastQuestion is set
     * when the index about to be used equals lastQuestionIndex - 2; with 20 questions
     * (lastQuestionIndex 19), that happens on the call that returns index 17. An index past the
     * end makes qList.get throw.
     */
    public Question getCurrentQuestion() {
        if (currentQuestionIndex == lastQuestionIndex - 2) {
            isLastQuestion = true;
        }

        Question question = qList.get(currentQuestionIndex);
        currentQuestionIndex++;
        return question;
    }

    /**
     * Replaces the question on screen with the last question in the list: the last element is
     * removed and written into slot currentQuestionIndex - 1. For example, with 20 questions and
     * currentQuestionIndex 3, element 19 moves to slot 2 and the list shrinks to 19. On an empty
     * list get throws, and an empty Question is returned without touching the list.
     */
    public Question getAlternateQuestion() {
        Question que = new Question();
        try {
            que = qList.get(qList.size() - 1);
            qList.remove(qList.size() - 1);
        } catch (Exception ex) {
            return que;
        }
        qList.set(currentQuestionIndex - 1, que);
        return que;
    }

    /**
     * Ends the round. It pauses music, restores the main background, hides the card and lifelines,
     * removes the card fragment by the tag loadQuestionFragment gives it, and shows the score text
     * and the restart button.
     */
    public void flagQuizOver(boolean isWrongAnswer) {

        if (((PlayActivity) getActivity()).backgroundMediaPlayer != null && ((PlayActivity) getActivity()).backgroundMediaPlayer.isPlaying()) {
            ((PlayActivity) getActivity()).backgroundMediaPlayer.pause();
        }

        flBackground.setBackgroundResource(R.drawable.main_background);
        flQuestionCardContainer.setVisibility(View.GONE);
        llLifelineContainer.setVisibility(View.GONE);
        Fragment fragment = getChildFragmentManager().findFragmentByTag("question_card_fragment");
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commit();
        }
        tvScoreView.setVisibility(View.VISIBLE);
        btnRestart.setVisibility(View.VISIBLE);
        tvTimer.setText("");
        tvWonAmount.setText("");
        // A full win needs currentQuestionIndex 15 and a correct answer; otherwise the prize drops
        // to the last guaranteed level. For example, a wrong answer while currentQuestionIndex is
        // 7 passes the > 4 test and shows amounts[4], "40,000"; an index of 3 shows amounts[0].
        if (currentQuestionIndex == 15 && !isWrongAnswer) {
            AppPrefs appPrefs = new AppPrefs(getContext());
            Boolean isMusicSet = appPrefs.getIsMusicSet();
            if (isMusicSet) {
                try {
                    if (winningMomentMediaPlayer != null) winningMomentMediaPlayer.release();
                    winningMomentMediaPlayer = MediaPlayer.create(getActivity(), R.raw.winning_moment);
                    winningMomentMediaPlayer.start();
                } catch (Exception ex) {
                    Log.i(TAG, "MediaPlayer Exception - " + ex.getMessage());
                }
            }
            String amt = getString(R.string.won_text) + "\n" + getString(R.string.won_amount) + " " + getString(R.string.rupee_symbol) + " " + amounts[15];
            tvScoreView.setText(amt);
        } else {
            // Above 14, the text is the rupee sign plus amounts[14] with no won_amount prefix,
            // unlike the other branches.
            if (currentQuestionIndex > 14) {
                String amt = getString(R.string.rupee_symbol) + " " + amounts[14];
                tvScoreView.setText(amt);
            } else if (currentQuestionIndex > 8) {
                String amt = getString(R.string.won_amount) + " " + getString(R.string.rupee_symbol) + " " + amounts[8];
                tvScoreView.setText(amt);
            } else if (currentQuestionIndex > 4) {
                String amt = getString(R.string.won_amount) + " " + getString(R.string.rupee_symbol) + " " + amounts[4];
                tvScoreView.setText(amt);
            } else {
                String amt = getString(R.string.won_amount) + " " + getString(R.string.rupee_symbol) + " " + amounts[0];
                tvScoreView.setText(amt);
            }
        }


        // If the ad requested on the first card has not finished loading, it is skipped rather
        // than waited for.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.i(TAG, "The interstitial wasn't loaded yet.");
        }
    }

    /**
     * Swaps in a fresh QuestionCardFragment with a slide animation, tagged so flagQuizOver can
     * find and remove it, then updates the prize text and re-enables the lifelines. It runs once
     * after loading and again each time the flip lifeline is used.
     */
    public void loadQuestionFragment() {

        // Requests the interstitial only while currentQuestionIndex is 0, which is the case when
        // the first card is placed after loading.
        if (currentQuestionIndex == 0) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }

        questionCardFragment = new QuestionCardFragment();


        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        fragmentTransaction.replace(R.id.fl_question_card_container, questionCardFragment, "question_card_fragment");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();


        // Shows the ladder entry at the current index; for example, currentQuestionIndex 3 shows
        // amounts[3], "20,000". While the flip lifeline is active, the previous entry is used
        // instead (amounts[2], "10,000", in that example), so the display stays one step back.
        String amt = getString(R.string.rupee_symbol) + " " + amounts[currentQuestionIndex];
        if (isFlipQuestionActive) {
            amt = getString(R.string.rupee_symbol) + " " + amounts[currentQuestionIndex - 1];
        }
        tvWonAmount.setText(amt);

        enableLifelines();

    }

    /**
     * Returns a value from min to max inclusive: nextInt gets max - min + 1 possible values, so
     * randInt(70, 100) yields 70 to 100.
     */
    public static int randInt(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    // Simulated poll of 100 votes; the largest share is moved to the correct answer.
    public int[] getAudiencePoll(int localCurrentQuestionIndex, int correctAnswerIndex) {
        int[] results = {0, 0, 0, 0};
        int a = 0, b = 0, c = 0, d = 0;

        // Each of 100 draws picks 1 to 5, and both 4 and 5 count for d, so d expects about 40
        // votes while a, b and c expect about 20 each. The four counts always sum to 100, so they
        // serve directly as percentages.
        final int MAX = 5;
        for (int i = 1; i <= 100; i++) {

            int number = randInt(1, MAX);

            if (number == 1) {
                a++;
            } else if (number == 2) {
                b++;
            } else if (number == 3) {
                c++;
            } else {
                d++;
            }
        }

        results[0] = a;
        results[1] = b;
        results[2] = c;
        results[3] = d;

        // Swapping d's count into correctAnswerIndex gives the correct option the favoured share.
        // correctAnswerIndex must be 0 to 3; when it is 3, slot 3 already holds d's count.
        if (correctAnswerIndex != 3) {
            int temp = results[3];
            results[3] = results[correctAnswerIndex];
            results[correctAnswerIndex] = temp;
        }

        return results;
    }


    /**
     * Shows and enables the power-paplu button only after the other four lifelines are all marked
     * used; before that it is left as it is.
     */
    public void enablePowerPaplu() {
        if (isFiftyFiftyUsed && isFlipQuestionUsed && isAudiencePollUsed && isPhoneFriendUsed) {
            ibPowerPaplu.setVisibility(View.VISIBLE);
            ibPowerPaplu.setEnabled(true);
        }
    }


    /**
     * Dispatches every button click. An already used lifeline shows a toast and returns, which
     * also skips the click sound at the end; a first use ends with break and reaches the sound.
     */
    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            // Replaces this fragment in fl_foreground with a new PlayFragment under the
            // "play_fragment" tag that showConfirmExit looks up, so the next round starts with
            // fresh state.
            case R.id.btn_restart: {
                Fragment playFragment = new PlayFragment();
                Bundle bundle = new Bundle();
                playFragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fl_foreground, playFragment, "play_fragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                enablePowerPaplu();
                break;
            }
            case R.id.ib_fifty_fifty: {
                if (isFiftyFiftyUsed) {
                    Toast.makeText(getContext(), getString(R.string.lifeline_used), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // The card fragment on screen applies the effect; only the button art and the
                    // used flag are handled here.
                    questionCardFragment.enableFiftyFifty();
                    ibFiftyFifty.setBackgroundResource(R.drawable.ll_fifty_fifty);
                    ibFiftyFifty.setImageResource(R.drawable.ll_life_line_used);
                    isFiftyFiftyUsed = true;
                    enablePowerPaplu();
                    break;
                }


            }
            case R.id.ib_audience_poll: {

                if (isAudiencePollUsed) {
                    Toast.makeText(getContext(), getString(R.string.lifeline_used), Toast.LENGTH_SHORT).show();
                    return;
                } else {

                    final Dialog dialog = new Dialog(getContext());
                    dialog.setContentView(R.layout.dialog_audience_poll);
                    dialog.setCancelable(false);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


                    // The question on screen sits at currentQuestionIndex - 1 because
                    // getCurrentQuestion has already advanced the index.
                    int[] pollAnswers = getAudiencePoll(currentQuestionIndex - 1, qList.get(currentQuestionIndex - 1).getCorrectAnswerIndex());

                    // The four poll rows of the dialog, one per option, in option order.
                    int[] arr_layouts = {R.id.in_poll1, R.id.in_poll2, R.id.in_poll3, R.id.in_poll4};

                    for (int a = 0; a < 4; a++) {

                        LinearLayout ll_poll = (LinearLayout) dialog.findViewById(arr_layouts[a]);

                        ImageView ivBarEmpty = (ImageView) ll_poll.findViewById(R.id.iv_bar_empty);

                        LinearLayout.LayoutParams paramsEmpty = (LinearLayout.LayoutParams) ivBarEmpty.getLayoutParams();

                        // The option's vote share. For example, 40 votes give 0.4 to the filled
                        // bar's weight and 0.6 to the empty bar's, so the two weights always sum
                        // to 1.
                        float aFilledPercentage = (float) pollAnswers[a] / 100;
                        float aEmptyPercentage = 1 - aFilledPercentage;

                        Log.i("KBCPOLL", "aFilledPercentage=" + aFilledPercentage + "aEmptyPercentage=" + aEmptyPercentage);

                        paramsEmpty.weight = aEmptyPercentage;
                        ivBarEmpty.setLayoutParams(paramsEmpty);

                        ivBarEmpty.refreshDrawableState();


                        ImageView ivBarFilled = (ImageView) ll_poll.findViewById(R.id.iv_bar_filled);
                        LinearLayout.LayoutParams paramsFilled = (LinearLayout.LayoutParams) ivBarFilled.getLayoutParams();
                        paramsFilled.weight = aFilledPercentage;
                        ivBarFilled.setLayoutParams(paramsFilled);

                        ivBarEmpty.refreshDrawableState();

                        TextView tvCaption = (TextView) ll_poll.findViewById(R.id.tv_caption);
                        // The caption shows the raw vote count with a percent sign, which is
                        // correct because the counts total 100.
                        tvCaption.setText(pollAnswers[a] + "%");


                        // Makes the row measure again so the new weights take effect on screen.
                        ll_poll.requestLayout();

                    }


                    ImageView ivDialogClose = (ImageView) dialog.findViewById(R.id.iv_dialog_close);
                    ivDialogClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();


                    ibAudiencePoll.setBackgroundResource(R.drawable.ll_audience_poll);
                    ibAudiencePoll.setImageResource(R.drawable.ll_life_line_used);
                    isAudiencePollUsed = true;
                    enablePowerPaplu();
                    break;
                }
            }
            case R.id.ib_phone_friend: {
                if (isPhoneFriendUsed) {
                    Toast.makeText(getContext(), getString(R.string.lifeline_used), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // The correct answer's text is passed to PhoneFriend, which shows it with a
                    // random confidence. The used flag is set at once, before that dialog opens.
                    new PhoneFriend().execute(qList.get(currentQuestionIndex - 1).getCorrectAnswerText());
                    ibPhoneFriend.setBackgroundResource(R.drawable.ll_phone_friend);
                    ibPhoneFriend.setImageResource(R.drawable.ll_life_line_used);
                    isPhoneFriendUsed = true;
                    enablePowerPaplu();
                    break;
                }

            }
            case R.id.ib_flip_question: {
                if (isFlipQuestionUsed) {
                    Toast.makeText(getContext(), getString(R.string.lifeline_used), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    ibFlipQuestion.setBackgroundResource(R.drawable.ll_flip_question);
                    ibFlipQuestion.setImageResource(R.drawable.ll_life_line_used);
                    // Both flags are set before loadQuestionFragment runs, so the new card's prize
                    // text already uses the previous ladder entry.
                    isFlipQuestionUsed = true;
                    isFlipQuestionActive = true;

                    loadQuestionFragment();

                    enablePowerPaplu();
                    break;
                }

            }
            // Usable once. Its dialog is not cancelable and offers four buttons: the one pressed
            // clears that lifeline's used flag, restores its art and closes the dialog. Inside
            // this block the local dialog hides the progress-dialog field of the same name.
            case R.id.ib_power_paplu: {

                if (isPowerPapluUsed) {
                    Toast.makeText(getContext(), getString(R.string.lifeline_used), Toast.LENGTH_SHORT).show();
                    return;
                } else {

                    ibPowerPaplu.setBackgroundResource(R.drawable.ll_power_paplu);
                    ibPowerPaplu.setImageResource(R.drawable.ll_life_line_used);
                    isPowerPapluUsed = true;
                    final Dialog pDialog = new Dialog(getContext());
                    pDialog.setContentView(R.layout.dialog_power_paplu);
                    pDialog.setCancelable(false);
                    pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    ImageButton ibPpPhoneFriend = (ImageButton) pDialog.findViewById(R.id.ib_pp_phone_friend);
                    ibPpPhoneFriend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Background resource 0 removes the used-state background set when the
                            // lifeline was spent.
                            ibPhoneFriend.setBackgroundResource(0);
                            ibPhoneFriend.setImageResource(R.drawable.ll_phone_friend);
                            isPhoneFriendUsed = false;
                            pDialog.dismiss();
                        }
                    });

                    ImageButton ibPpFiftyFifty = (ImageButton) pDialog.findViewById(R.id.ib_pp_fifty_fifty);
                    ibPpFiftyFifty.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ibFiftyFifty.setBackgroundResource(0);
                            ibFiftyFifty.setImageResource(R.drawable.ll_fifty_fifty);
                            isFiftyFiftyUsed = false;
                            pDialog.dismiss();

                        }
                    });

                    ImageButton ibPpAudiencePoll = (ImageButton) pDialog.findViewById(R.id.ib_pp_audience_poll);
                    ibPpAudiencePoll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ibAudiencePoll.setBackgroundResource(0);
                            ibAudiencePoll.setImageResource(R.drawable.ll_audience_poll);
                            isAudiencePollUsed = false;
                            pDialog.dismiss();
                        }
                    });

                    ImageButton ibPpFlipQuestion = (ImageButton) pDialog.findViewById(R.id.ib_pp_flip_question);
                    ibPpFlipQuestion.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Restoring flip also clears isFlipQuestionActive, so later prize text
                            // goes back to amounts[currentQuestionIndex].
                            ibFlipQuestion.setBackgroundResource(0);
                            ibFlipQuestion.setImageResource(R.drawable.ll_flip_question);
                            isFlipQuestionUsed = false;
                            isFlipQuestionActive = false;
                            pDialog.dismiss();
                        }
                    });


                    pDialog.show();
                    break;
                }

            }
        }

        // Only lifeline buttons play the sound, and only when the music setting is on. The player
        // is recreated if the static field is null, and any failure is only logged.
        if (v.getId() == R.id.ib_fifty_fifty || v.getId() == R.id.ib_audience_poll || v.getId() == R.id.ib_flip_question || v.getId() == R.id.ib_phone_friend || v.getId() == R.id.ib_power_paplu) {
            AppPrefs appPrefs = new AppPrefs(getContext());
            Boolean isMusicSet = appPrefs.getIsMusicSet();
            if (isMusicSet) {
                try {
                    if (lifelineButtonMediaPlayer == null) {
                        lifelineButtonMediaPlayer = MediaPlayer.create(getContext(), R.raw.lifeline);
                    }
                    lifelineButtonMediaPlayer.start();
                } catch (Exception ex) {
                    Log.i(TAG, "MediaPlayer Exception - " + ex.getMessage());
                }
            }
        }
    }


    /**
     * Builds the poll dialog in onPreExecute, does nothing in the background and shows the dialog
     * in onPostExecute; the bars are not filled in here. The dialog is created when the task
     * object is constructed, so the fragment must be attached at that point.
     */
    private class AudiencePoll extends AsyncTask<Integer, Void, Void> {

        final Dialog dialog = new Dialog(getContext());
        LinearLayout ll_poll1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog.setContentView(R.layout.dialog_audience_poll);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            ImageView ivDialogClose = (ImageView) dialog.findViewById(R.id.iv_dialog_close);
            ivDialogClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            ll_poll1 = (LinearLayout) dialog.findViewById(R.id.in_poll1);

        }

        @Override
        protected Void doInBackground(Integer... args) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dialog.show();
        }
    }


    /**
     * Shows the phone-a-friend dialog. doInBackground only stores the answer text passed to
     * execute, and the dialog is built when the task is constructed, which needs an attached
     * fragment.
     */
    private class PhoneFriend extends AsyncTask<String, Void, Void> {

        final Dialog dialog = new Dialog(getContext());
        TextView tvPhoneAnswer;
        String option;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog.setContentView(R.layout.dialog_phone_friend);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            ImageView ivDialogClose = (ImageView) dialog.findViewById(R.id.iv_dialog_close);
            ivDialogClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            tvPhoneAnswer = (TextView) dialog.findViewById(R.id.tv_phone_answer);

        }

        @Override
        protected Void doInBackground(String... args) {
            option = args[0];
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The phone_a_friend_answer string is a template: every "answer" is replaced by the
            // option text, then every "percentage" by a number from 70 to 100. Because the option
            // is inserted first, the word "percentage" inside an option text is replaced too.
            String answer = getString(R.string.phone_a_friend_answer);
            int percentage = randInt(70, 100);
            answer = answer.replace("answer", option);
            answer = answer.replace("percentage", "" + percentage);
            tvPhoneAnswer.setText(answer);
            dialog.show();
        }
    }

    /**
     * Asks for confirmation. On Yes, a single transaction removes the fragment tagged
     * "play_fragment" and adds a HomeFragment to fl_foreground. If no fragment has that tag,
     * nothing is committed and only the dialog closes.
     */
    public void showConfirmExit() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.app_name))
                .setIcon(R.drawable.ic_launcher)
                .setMessage("Are you sure you want to QUIT THE GAME?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Fragment homeFragment = new HomeFragment();
                        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("play_fragment");
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        if( fragment!=null){
                            fragmentTransaction.remove(fragment);
                            fragmentTransaction.add(R.id.fl_foreground, homeFragment, "home_fragment");
                            fragmentTransaction.commit();
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).show();
    }
}
