/*
 * Three weights used by Predicable.getAgregateOrder, one per rank position. Only their proportions
 * matter, since the weighted sum is divided by their total, so 2, 1, 1 ranks the same as 4, 2, 2.
 */
package cz.quademex.gw.predictor;

public class Ratios {
	/**
	 * The constructor takes qualifier points before ladder rating.
	 */
	public Ratios(final float predictionOrder, final float qualifierPointsOrder, final float ladderRatingOrder) {
		super();
		this.predictionOrder = predictionOrder;
		this.qualifierPointsOrder = qualifierPointsOrder;
		this.ladderRatingOrder = ladderRatingOrder;
	}
	private float predictionOrder;
	private float qualifierPointsOrder;
	private float ladderRatingOrder;
	
	public float getPredictionOrder() {
		return predictionOrder;
	}

	public void setPredictionOrder(final float predictionOrder) {
		this.predictionOrder = predictionOrder;
	}

	public float getQualifierPointsOrder() {
		return qualifierPointsOrder;
	}

	public void setQualifierPointsOrder(final float qualifierPointsOrder) {
		this.qualifierPointsOrder = qualifierPointsOrder;
	}

	public float getLadderRatingOrder() {
		return ladderRatingOrder;
	}

	public void setLadderRatingOrder(final float ladderRatingOrder) {
		this.ladderRatingOrder = ladderRatingOrder;
	}

	
	
	
}
