package com.calvelin.ty;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Builds the digit grid of the unlock screens: the ten digits eight times each, in a new random
 * order on every call. The screens read positions 1 to 78, each shown as one digit.
 */
public class ShuffledDigits {

    ArrayList<Integer> buildShuffledDigits() {
        ArrayList<Integer> digits = new ArrayList<Integer>();
        // 80 entries with i % 10 give each digit exactly eight times before shuffling.
        for (int i = 0; i < 80; i++) {
            digits.add(i % 10);
        }
        // The default random source gives a new order on every call.
        Collections.shuffle(digits);
        return digits;
    }
}
