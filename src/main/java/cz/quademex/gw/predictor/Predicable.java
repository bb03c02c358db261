/*
 * Shared state for guilds and players: identity, past placements, raw qualifier points and ladder
 * rating, and three rank positions set by Guilds.prepareVotes. getPredictedOrder reduces the
 * history to a float, and getAgregateOrder blends the three positions using Ratios weights.
 */
package cz.quademex.gw.predictor;

import java.util.LinkedList;

import org.apache.log4j.Logger;

public class Predicable {
	private static Logger logger = Logger.getLogger(Predicable.class);
	private String name;
	private String id;
	/**
	 * Subclasses must create this list before addOrder is called.
	 */
	protected LinkedList<Integer> pastOrders;
	/**
	 * Used when there is no history; overwritten by every prediction.
	 */
	private float prediction = 16.0f;
	private int qualifierPoints;
	private int ladderRating;
	private int predictionOrder;
	private int qualifierPointsOrder;
	private int ladderRatingOrder;

	public String getId() {
		return id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void addOrder(final int order) {
		pastOrders.addLast(order);
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	

	// Running average over past orders, so later results weigh more.
	private float getFloatingAverageOrder() {
		// With no history the result is 16.0, so such entries sort after any whose orders are all
		// below 16.
		if (pastOrders.size() == 0) {
			logger.debug(getId() + " " + this.getName() + " does not have any past results.");
			prediction = 16.0f;
			return prediction;
		}
		// Seeding with the first value makes the first pass leave it unchanged: for orders 4, 8, 2
		// the value goes 4, 4, 6, 4. Null entries after the first are skipped.
		float predictedOrder = pastOrders.getFirst();
		for (final Integer order : pastOrders) {
			if (order != null) {
				predictedOrder = (predictedOrder + order) / (2.0f);
			}

		}
		prediction = predictedOrder;
		return prediction;
	}

	public float getPredictedOrder() {
		return getFloatingAverageOrder();
	}

	public int getQualifierPoints() {
		return qualifierPoints;
	}

	public void setQualifierPoints(final int qualifierPoints) {
		this.qualifierPoints = qualifierPoints;
	}

	public int getLadderRating() {
		return ladderRating;
	}

	public void setLadderRating(final int ladderRating) {
		this.ladderRating = ladderRating;
	}

	

	public int getPredictionOrder() {
		return predictionOrder;
	}

	public void setPredictionOrder(int predictionOrder) {
		this.predictionOrder = predictionOrder;
	}

	public int getQualifierPointsOrder() {
		return qualifierPointsOrder;
	}

	public void setQualifierPointsOrder(int qualifierPointsOrder) {
		this.qualifierPointsOrder = qualifierPointsOrder;
	}

	public int getLadderRatingOrder() {
		return ladderRatingOrder;
	}

	public void setLadderRatingOrder(int ladderRatingOrder) {
		this.ladderRatingOrder = ladderRatingOrder;
	}
	
	public float getAgregateOrder(final Ratios ratios) {
		// Weighted mean of the positions divided by the weight sum: positions 2, 5, 8 (prediction,
		// ladder, qualifier points) with weights 2, 1, 1 give 17/4 = 4.25. A zero weight sum gives
		// NaN or infinity rather than an exception.
		float agregateOrder = (this.getPredictionOrder()*ratios.getPredictionOrder()+
		this.getLadderRatingOrder()*ratios.getLadderRatingOrder()+
		this.getQualifierPointsOrder()*ratios.getQualifierPointsOrder())/(ratios.getPredictionOrder()+ratios.getLadderRatingOrder()+ratios.getQualifierPointsOrder());
		return agregateOrder;
	}

}
