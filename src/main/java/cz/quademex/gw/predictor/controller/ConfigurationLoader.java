/*
 * Declares the one operation that builds a run's Configuration; implementations may throw any
 * exception.
 */
package cz.quademex.gw.predictor.controller;

import cz.quademex.gw.predictor.model.Configuration;

public interface ConfigurationLoader {

	public Configuration loadConfiguration() throws Exception;

}
