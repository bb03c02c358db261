package cz.quademex.gw.predictor.gui;

/**
 * Has no members, so the instance Gui.main creates holds no state.
 */
public class PredictorGui{
}
