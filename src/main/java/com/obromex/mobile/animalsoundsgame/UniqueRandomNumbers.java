/*
 * Returns cardsNeeded distinct values from 0..cardsAvailable-1 by shuffling the whole range and
 * taking its head; e.g. (1, 5) gives one value in 0..4. Asking for more than cardsAvailable throws
 * IndexOutOfBoundsException.
 */
package com.obromex.mobile.animalsoundsgame;

import java.util.ArrayList;
import java.util.Collections;

public class UniqueRandomNumbers {
    public static ArrayList<Integer> getUniqueRandomNumbers(Integer cardsNeeded, Integer cardsAvailable){
        ArrayList<Integer> cardsOrder = new ArrayList<Integer>();
        ArrayList<Integer> newRandomOrder = new ArrayList<Integer>();
        for (int i = 0; i < cardsAvailable; ++i) {
            cardsOrder.add(i);
        }
        Collections.shuffle(cardsOrder);

        for (int j = 0; j < cardsNeeded; ++j) {
            newRandomOrder.add(cardsOrder.get(j));
        }

        return newRandomOrder;
    }
}
