/*
 * Starts the program by building the prediction window, which shows itself.
 */
package cz.quademex.gw.predictor.gui;

public class Gui {
	public static void main(String[] args){
		new PredictorGui();
	}
}
