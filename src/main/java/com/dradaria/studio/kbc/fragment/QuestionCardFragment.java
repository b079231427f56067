/*
 * Shows one quiz question with four option buttons, working against the PlayFragment it finds by
 * the tag "play_fragment". onCreateView picks the question: the alternate one when PlayFragment's
 * flip flag is set, which it also clears, else the current one. It also resets the activity
 * background and recreates the static correct and incorrect sound players, and onActivityCreated
 * then writes the question texts. A tap disables the lifelines and options, colours the chosen
 * button, and flashes the background green or red. On a wrong answer it also marks the right
 * option and sets isWrongAnswer. After 3 s a posted task either asks PlayFragment for the next
 * card or reports the quiz over. A fifty-fifty method hides two wrong options.
 */
package com.dradaria.studio.kbc.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dradaria.studio.kbc.AppPrefs;
import com.dradaria.studio.kbc.Question;
import com.dradaria.studio.kbc.R;

public class QuestionCardFragment extends Fragment implements View.OnClickListener {

    /**
     * Assigned in onCreateView; every method that touches these views depends on that having run.
     */
    Button btnOption1, btnOption2, btnOption3, btnOption4;
    TextView tvQuestion;

    /**
     * Placeholder; onCreateView always replaces it with a question taken from PlayFragment.
     */
    Question currentQuestion = new Question();

    /**
     * Looked up in onCreateView and then used without null checks, so a PlayFragment must be
     * registered under "play_fragment" before this card is created.
     */
    PlayFragment playFragment;

    /**
     * Starts false, becomes false again on a correct tap, and is set true through setCorrectAnswer
     * on a wrong tap. The delayed task and the blink listener pass it to flagQuizOver.
     */
    boolean isWrongAnswer;

    /**
     * Shared across all card instances; each new card releases the previous card's players before
     * creating its own.
     */
    public static MediaPlayer correctAnswerMediaPlayer;
    public static MediaPlayer inCorrectAnswerMediaPlayer;

    Animation blinkAnimation;
    Animation shakeAnimation;

    /**
     * Belongs to the activity's layout, not this fragment's view, so a green or red flash stays
     * after the card is replaced until the next card resets it.
     */
    FrameLayout flBackground;

    /**
     * Cast from the background right after setBackgroundResource, so the flash drawables must be
     * animation-list resources or the cast throws ClassCastException.
     */
    public AnimationDrawable flashGreenAnimation;
    public AnimationDrawable flashRedAnimation;

    /**
     * Completion hooks with empty bodies, attached to each player wherever it is created.
     */
    public MediaPlayer.OnCompletionListener incorrectListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
        }
    };

    public MediaPlayer.OnCompletionListener correctListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
        }
    };

    public QuestionCardFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_question, container, false);

        playFragment = (PlayFragment) getActivity().getSupportFragmentManager().findFragmentByTag("play_fragment");

        // The alternate question is shown only on the card created while the flag is set; clearing
        // the flag here makes the following card go back to getCurrentQuestion().
        if(playFragment.isFlipQuestionActive)
        {
            currentQuestion = playFragment.getAlternateQuestion();
            playFragment.isFlipQuestionActive = false;
        }else
        {
            currentQuestion = playFragment.getCurrentQuestion();
        }

        flBackground = (FrameLayout)getActivity().findViewById(R.id.fl_background);
        // Clears any flash left on the shared activity background by the previous card.
        flBackground.setBackgroundResource(R.drawable.main_background);

        tvQuestion = (TextView) view.findViewById(R.id.tv_question);
        btnOption1 = (Button) view.findViewById(R.id.btn_option1);
        btnOption2 = (Button) view.findViewById(R.id.btn_option2);
        btnOption3 = (Button) view.findViewById(R.id.btn_option3);
        btnOption4 = (Button) view.findViewById(R.id.btn_option4);

        btnOption1.setOnClickListener(this);
        btnOption2.setOnClickListener(this);
        btnOption3.setOnClickListener(this);
        btnOption4.setOnClickListener(this);

        blinkAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.blink_anim);
        shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim);

        // The sound players are static and are created again for each card, releasing the last
        // card's. The play methods rebuild them if they are null.
        if (correctAnswerMediaPlayer != null) correctAnswerMediaPlayer.release();
        correctAnswerMediaPlayer = MediaPlayer.create(getContext(), R.raw.correct_answer);
        correctAnswerMediaPlayer.setOnCompletionListener(correctListener);

        if (inCorrectAnswerMediaPlayer != null) inCorrectAnswerMediaPlayer.release();
        inCorrectAnswerMediaPlayer = MediaPlayer.create(getContext(), R.raw.incorrect_answer);
        inCorrectAnswerMediaPlayer.setOnCompletionListener(incorrectListener);

        return view;
    }

    /**
     * Called first on every tap, so a second tap during the 3 s wait cannot start a second
     * evaluation or post a second delayed task.
     */
    public void disableButtons()
    {
        btnOption1.setEnabled(false);
        btnOption2.setEnabled(false);
        btnOption3.setEnabled(false);
        btnOption4.setEnabled(false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the views and currentQuestion are already assigned when this
        // fills them in.
        loadNextQuestion();
    }

    public void loadNextQuestion()
    {
        // Copies currentQuestion's text and four options into the views; it fetches no other
        // question.
        tvQuestion.setText(currentQuestion.getText());
        btnOption1.setText(currentQuestion.getOption1());
        btnOption2.setText(currentQuestion.getOption2());
        btnOption3.setText(currentQuestion.getOption3());
        btnOption4.setText(currentQuestion.getOption4());
    }


    /**
     * Once started, each tick flips the activity background and then toggles showRedBackground,
     * every 500 ms over 3000 ms. Starting from false, the ticks show main, red, main, red and so
     * on. onFinish resets the flag and reports the quiz over with isWrongAnswer.
     */
    CountDownTimer myCountDownTimer = new CountDownTimer(3000, 500) {

        public void onTick(long millisUntilFinished) {
            Log.i("KBC", "millisUntilFinished=" + millisUntilFinished + ", showRedBackground=" + showRedBackground);
            if (showRedBackground) {
                flBackground.setBackgroundResource(R.drawable.main_background_red);
            } else {
                flBackground.setBackgroundResource(R.drawable.main_background);
            }

            showRedBackground = !showRedBackground;
        }

        public void onFinish() {
            showRedBackground = false;
            playFragment.flagQuizOver(isWrongAnswer);
        }
    };

    /**
     * Although declared below the timer, it is a field read at tick time, so the declaration order
     * does not matter.
     */
    boolean showRedBackground = false;

    /**
     * Keeps the correct option and one other visible: correct a hides b and c (a, d stay); b hides
     * a and c (b, d stay); c hides b and d (a, c stay); d hides b and c (a, d stay). If no letter
     * matches, nothing is hidden. INVISIBLE keeps the layout space, so the remaining buttons do
     * not move.
     */
    public void enableFiftyFifty() {
        if (currentQuestion.isAnswerCorrect("a")) {
            btnOption2.setVisibility(View.INVISIBLE);
            btnOption3.setVisibility(View.INVISIBLE);
        } else if (currentQuestion.isAnswerCorrect("b")) {
            btnOption1.setVisibility(View.INVISIBLE);
            btnOption3.setVisibility(View.INVISIBLE);
        } else if (currentQuestion.isAnswerCorrect("c")) {
            btnOption2.setVisibility(View.INVISIBLE);
            btnOption4.setVisibility(View.INVISIBLE);
        } else if (currentQuestion.isAnswerCorrect("d")) {
            btnOption2.setVisibility(View.INVISIBLE);
            btnOption3.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called only from the wrong-answer branches of onClick. It raises isWrongAnswer, and it
     * paints the right option with optionsbg_correct next to the chosen button's optionsbg_over.
     */
    public void setCorrectAnswer() {
        isWrongAnswer = true;

        if (currentQuestion.isAnswerCorrect("a")) {
            btnOption1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.optionsbg_correct));
        } else if (currentQuestion.isAnswerCorrect("b")) {
            btnOption2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.optionsbg_correct));
        } else if (currentQuestion.isAnswerCorrect("c")) {
            btnOption3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.optionsbg_correct));
        } else if (currentQuestion.isAnswerCorrect("d")) {
            btnOption4.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.optionsbg_correct));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is set again on every resume and makes the same choice as the delayed task
        // in onClick: it loads the next card only when the question is not the last and the answer
        // was not wrong, and otherwise calls flagQuizOver.
        blinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!playFragment.isLastQuestion && !isWrongAnswer)
                {
                    playFragment.loadQuestionFragment();
                } else {
                    playFragment.flagQuizOver(isWrongAnswer);
                }


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * The music preference is read on each call, so a changed setting applies to the next answer.
     * A null player is rebuilt first, and any exception, including one from create, is only
     * logged.
     */
    public void playCorrectAnswerSound() {
        AppPrefs appPrefs = new AppPrefs(getContext());

        Boolean isMusicSet = appPrefs.getIsMusicSet();
        if (isMusicSet) {
            try {
                if (correctAnswerMediaPlayer == null) {
                    correctAnswerMediaPlayer = MediaPlayer.create(getContext(), R.raw.correct_answer);
                    correctAnswerMediaPlayer.setOnCompletionListener(correctListener);
                }
                correctAnswerMediaPlayer.start();
            } catch (Exception ex) {
                Log.i("KBC", "MediaPlayer Exception - " + ex.getMessage());
            }
        }
    }

    public void playIncorrectAnswerSound() {
        AppPrefs appPrefs = new AppPrefs(getContext());

        Boolean isMusicSet = appPrefs.getIsMusicSet();
        if (isMusicSet) {
            try {
                if (inCorrectAnswerMediaPlayer == null) {
                    inCorrectAnswerMediaPlayer = MediaPlayer.create(getContext(), R.raw.incorrect_answer);
                    inCorrectAnswerMediaPlayer.setOnCompletionListener(incorrectListener);
                }
                inCorrectAnswerMediaPlayer.start();
            } catch (Exception ex) {
                Log.i("KBC", "MediaPlayer Exception - " + ex.getMessage());
            }
        }
    }


    @Override
    public void onClick(View v) {
        // The four cases differ only in their button and letter: btn_option1 to btn_option4 map to
        // "a" to "d".
        switch (v.getId()) {
            case R.id.btn_option1:
                // Lifelines are locked as soon as an answer is chosen, before the result is shown.
                playFragment.disableLifelines();
                disableButtons();

                if (currentQuestion.isAnswerCorrect("a")) {
                    isWrongAnswer = false;

                    btnOption1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.optionsbg_correct));

                    flBackground.setBackgroundResource(R.drawable.flash_main_background_green);

                    // Reads back the drawable just set on the background so its frame animation
                    // can be started.
                    flashGreenAnimation = (AnimationDrawable) flBackground.getBackground();
                    flashGreenAnimation.start();

                    playCorrectAnswerSound();
                } else {
                    // The chosen wrong button gets optionsbg_over; setCorrectAnswer then
                    // highlights the right one.
                    btnOption1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.optionsbg_over));


                    flBackground.setBackgroundResource(R.drawable.flash_main_background_red);
                    flashRedAnimation = (AnimationDrawable) flBackground.getBackground();
                    flashRedAnimation.start();

                    setCorrectAnswer();

                    playIncorrectAnswerSound();
                }
                break;
            case R.id.btn_option2:
                playFragment.disableLifelines();
                disableButtons();

                if (currentQuestion.isAnswerCorrect("b")) {
                    isWrongAnswer = false;

                    btnOption2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.optionsbg_correct));

                    flBackground.setBackgroundResource(R.drawable.flash_main_background_green);
                    flashGreenAnimation = (AnimationDrawable) flBackground.getBackground();
                    flashGreenAnimation.start();

                    playCorrectAnswerSound();
                } else {
                    btnOption2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.optionsbg_over));

                    flBackground.setBackgroundResource(R.drawable.flash_main_background_red);
                    flashRedAnimation = (AnimationDrawable) flBackground.getBackground();
                    flashRedAnimation.start();

                    setCorrectAnswer();

                    playIncorrectAnswerSound();

                }
                break;
            case R.id.btn_option3:
                playFragment.disableLifelines();
                disableButtons();

                if (currentQuestion.isAnswerCorrect("c")) {
                    isWrongAnswer = false;

                    btnOption3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.optionsbg_correct));

                    flBackground.setBackgroundResource(R.drawable.flash_main_background_green);
                    flashGreenAnimation = (AnimationDrawable) flBackground.getBackground();
                    flashGreenAnimation.start();

                    playCorrectAnswerSound();
                } else {
                    btnOption3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.optionsbg_over));

                    flBackground.setBackgroundResource(R.drawable.flash_main_background_red);
                    flashRedAnimation = (AnimationDrawable) flBackground.getBackground();
                    flashRedAnimation.start();

                    setCorrectAnswer();

                    playIncorrectAnswerSound();
                }
                break;
            case R.id.btn_option4:
                playFragment.disableLifelines();
                disableButtons();

                if (currentQuestion.isAnswerCorrect("d")) {
                    isWrongAnswer = false;

                    btnOption4.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.optionsbg_correct));


                    flBackground.setBackgroundResource(R.drawable.flash_main_background_green);

                    flashGreenAnimation = (AnimationDrawable) flBackground.getBackground();
                    flashGreenAnimation.start();

                    playCorrectAnswerSound();
                } else {
                    btnOption4.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.optionsbg_over));

                    flBackground.setBackgroundResource(R.drawable.flash_main_background_red);
                    flashRedAnimation = (AnimationDrawable) flBackground.getBackground();
                    flashRedAnimation.start();

                    setCorrectAnswer();

                    playIncorrectAnswerSound();
                }
                break;
        }

        // The Handler is created on the UI thread during the click, so run() executes there 3000
        // ms later whichever branch was taken. Example: a correct tap on the last question takes
        // the else branch and calls flagQuizOver(false); a correct tap on any earlier question
        // loads the next card.
        Handler handler = new Handler();
        // perform some delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!playFragment.isLastQuestion && !isWrongAnswer)
                {

                    // Pauses the correct-answer sound before moving on; the next card's
                    // onCreateView then releases this player and creates a new one.
                    if (correctAnswerMediaPlayer != null) {
                        if (correctAnswerMediaPlayer.isPlaying()) {
                            correctAnswerMediaPlayer.pause();
                        }
                    }

                    playFragment.loadQuestionFragment();
                }
                else {

                    // On the quiz-over path only the incorrect-answer sound is paused, so a
                    // correct sound on the last question keeps playing.
                    if (inCorrectAnswerMediaPlayer != null) {
                        if (inCorrectAnswerMediaPlayer.isPlaying()) {
                            inCorrectAnswerMediaPlayer.pause();
                        }
                    }



                    playFragment.flagQuizOver(isWrongAnswer);
                }
            }
        }, 3000);


    }
}
