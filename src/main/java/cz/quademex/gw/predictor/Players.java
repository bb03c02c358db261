/*
 * Holds the qualified players fetched from XTHRemote at construction and finds one by
 * case-insensitive name, logging and returning null when none matches.
 */
package cz.quademex.gw.predictor;

import cz.quademex.gw.predictor.controller.XTHRemote;

import java.util.List;

import org.apache.log4j.Logger;

public class Players {
	private static Logger logger = Logger.getLogger(Players.class);
	private List<Player> players;
	
	public Players(XTHRemote xth) {
		this.players=xth.getQualifiedPlayers();
	}
	
	public Player getPlayerForName(final String playerName) {
		for (Player player: players) {
			// Only the argument is trimmed; the first match wins.
			if (player.getName().equalsIgnoreCase(playerName.trim())) {
				return player;
			}
		}
		logger.info("Player " + playerName + " not found - either invalid or unqualified");
		return null;
	}

}
