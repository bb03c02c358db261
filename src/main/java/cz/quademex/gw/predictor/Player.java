/*
 * A Predicable for a single player that orders itself by ascending predicted order, the same rule
 * PredicableByPredicted applies.
 */
package cz.quademex.gw.predictor;

import java.util.LinkedList;

public class Player extends Predicable implements Comparable<Player> {

	public Player() {
		super();
		pastOrders = new LinkedList<Integer>();
	}

	@Override
	public int compareTo(final Player o) {
		// Each comparison recomputes both averages from the past orders.
		if (o.getPredictedOrder() == this.getPredictedOrder()) {
			return 0;
		} else if (o.getPredictedOrder() > this.getPredictedOrder()) {
			return -1;
		} else {
			return 1;
		}
	}

	@Override
	public String toString() {
		return getName();
	}

	

	

}
