/*
 * Comparator placing lower predicted orders first; each call recomputes both averages from past
 * orders and updates their stored prediction.
 */
package cz.quademex.gw.predictor.comparators;

import cz.quademex.gw.predictor.Predicable;

import java.util.Comparator;

public class PredicableByPredicted implements Comparator<Predicable> {

	@Override
	public int compare(final Predicable arg0, final Predicable arg1) {
		if (arg0.getPredictedOrder() == arg1.getPredictedOrder()) {
			return 0;
		} else if (arg0.getPredictedOrder() < arg1.getPredictedOrder()) {
			return -1;
		} else {
			return 1;
		}
	}

}
