/*
 * Comparator placing higher ladder ratings first; equal ratings compare as 0, so a stable sort
 * keeps their previous order.
 */
package cz.quademex.gw.predictor.comparators;

import cz.quademex.gw.predictor.Predicable;

import java.util.Comparator;

public class PredicableByLadder implements Comparator<Predicable> {

	@Override
	public int compare(final Predicable arg0, final Predicable arg1) {
		if (arg0.getLadderRating() == arg1.getLadderRating()) {
			return 0;
		} else if (arg0.getLadderRating() > arg1.getLadderRating()) {
			return -1;
		} else {
			return 1;
		}		
	}

}
