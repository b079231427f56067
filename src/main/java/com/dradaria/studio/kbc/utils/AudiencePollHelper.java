/*
 * Simulates a four-option audience poll: the correct option starts at 55 and the others at 15,
 * then random one-point moves blur the split.
 */
package com.dradaria.studio.kbc.utils;

public class AudiencePollHelper {

    /**
     * With coerce, this rerolls until the picked option is above zero, so a decrement never goes
     * negative.
     */
    private static int random(boolean coerce, int[] percentageOfOption) {
        int i = (int) (Math.random() * percentageOfOption.length);
        if (coerce && percentageOfOption[i] <= 0) return random(true, percentageOfOption);
        else return i;
    }
    /**
     * A correctAnswerIndex outside 0 to 3 throws at the array assignment below.
     */
    public static int[] getResults(int correctAnswerIndex) {
        int[] percentageOfOptions = new int[]{15, 15, 15, 15};
        percentageOfOptions[correctAnswerIndex] = 55;
        int numberOfSimulations = 15;
        int randomizerLevel = 5;
        // Each move shifts one point, keeping the total at 100; pass 15 runs min(150, 15^5) = 150
        // moves.
        for (int i = 0; i <= numberOfSimulations; i++) {
            // Pass 0 makes no moves, pass 1 makes min(10, 1) = 1, and pass 2 makes min(20, 32) =
            // 20.
            for (int j = 0; j < Math.min(i * 10, Math.pow(i, randomizerLevel)); j++) {
                percentageOfOptions[random(true, percentageOfOptions)]--;
                percentageOfOptions[random(false, percentageOfOptions)]++;
            }
        }
        return percentageOfOptions;
    }
}
