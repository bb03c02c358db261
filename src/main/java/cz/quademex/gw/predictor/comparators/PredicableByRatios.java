/*
 * Comparator placing lower weighted aggregate positions first. Its order is only meaningful once
 * the three position fields are set, as Guilds.prepareVotes does before using it.
 */
package cz.quademex.gw.predictor.comparators;

import cz.quademex.gw.predictor.Predicable;
import cz.quademex.gw.predictor.Ratios;

import java.util.Comparator;

public class PredicableByRatios implements Comparator<Predicable> {
	private Ratios ratios;	
	
	public PredicableByRatios(final Ratios ratios) {
		this.ratios = ratios;
	}

	@Override
	public int compare(final Predicable o1, final Predicable o2) {
		// The aggregate is recomputed on each access.
		if (o1.getAgregateOrder(ratios) == o2.getAgregateOrder(ratios)) {
			return 0;
		} else if (o1.getAgregateOrder(ratios) < o2.getAgregateOrder(ratios)) {
			return -1;
		} else {
			return 1;
		}
		
	}

}
