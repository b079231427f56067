package com.dradaria.studio.kbc;

import java.util.Arrays;

/**
 * One question with four options. answer holds the text of the correct option.
 */
public class Question {
    private String id;
    private String text;
    private String option1, option2, option3, option4;
    private String answer;

    public Question() {
        this("", "", "", "", "", "", "");
    }

    public Question(String id, String text, String option1, String option2, String option3, String option4, String answer) {
        this.id = id;
        this.text = text;
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
        this.option4 = option4;
        this.answer = answer;
    }

    public String getText() {
        return text;
    }

    public String getOption1() {
        return option1;
    }

    public String getOption2() {
        return option2;
    }

    public String getOption3() {
        return option3;
    }

    public String getOption4() {
        return option4;
    }

    /**
     * "a" to "d" name options 1 to 4.
     */
    public boolean isAnswerCorrect(String option) {
        return "abcd".indexOf(option) == getCorrectAnswerIndex();
    }

    /**
     * 0 to 3 for options 1 to 4, or -1 when no option holds the answer.
     */
    public int getCorrectAnswerIndex() {
        return Arrays.asList(option1, option2, option3, option4).indexOf(answer);
    }

    public String getCorrectAnswerText() {
        return answer;
    }
}
