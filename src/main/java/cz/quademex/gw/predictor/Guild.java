/*
 * A Predicable that also carries a tag and prints as its name followed by the tag in brackets.
 */
package cz.quademex.gw.predictor;

import java.util.LinkedList;

public class Guild extends Predicable {

	public Guild() {
		super();
		// Predicable leaves pastOrders unset, so addOrder works only after this.
		pastOrders = new LinkedList<Integer>();
	}
	
	@Override
	public String toString() {
		return getName() + " [" + getTag() + "]";
	}

	private String tag;
	
	public String getTag() {
		return tag;
	}
	public void setTag(final String tag) {
		this.tag = tag;
	}

	

	

	
}
