/*
 * Comparator placing higher qualifier points first; ties compare as 0 and keep their prior order
 * under a stable sort.
 */
package cz.quademex.gw.predictor.comparators;

import cz.quademex.gw.predictor.Predicable;

import java.util.Comparator;

public class PredicableByQP implements Comparator<Predicable> {

	@Override
	public int compare(final Predicable arg0, final Predicable arg1) {
		if (arg0.getQualifierPoints() == arg1.getQualifierPoints()) {
			return 0;
		} else if (arg0.getQualifierPoints() > arg1.getQualifierPoints()) {
			return -1;
		} else {
			return 1;
		}
	}
}
