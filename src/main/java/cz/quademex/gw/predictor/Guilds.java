/*
 * Holds the qualified guilds fetched from XTHRemote at construction, ranks them for voting and
 * finds one by name. prepareVotes sorts the same list four times, writing each guild's index after
 * the first three sorts so the final weighted sort can read those positions.
 */
package cz.quademex.gw.predictor;

import cz.quademex.gw.predictor.comparators.PredicableByLadder;
import cz.quademex.gw.predictor.comparators.PredicableByPredicted;
import cz.quademex.gw.predictor.comparators.PredicableByQP;
import cz.quademex.gw.predictor.comparators.PredicableByRatios;
import cz.quademex.gw.predictor.controller.XTHRemote;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class Guilds {

	private static Logger logger = Logger.getLogger(Guilds.class);
	private List<Guild> guilds;

	public Guilds(XTHRemote xthRemote) {
		guilds = xthRemote.getQualifiedGuilds();
	}

	public List<Guild> getGuilds() {
		return guilds;
	}

	/**
	 * Index 0 is best in each pass: highest ladder rating, most qualifier points, lowest predicted
	 * order. It needs at least NUMBER_OF_VOTABLE_ITEMS guilds or subList throws, and the result is
	 * a view of guilds that later sorts reorder.
	 */
	public List<Guild> prepareVotes(Ratios ratios) {
		Collections.sort(guilds, new PredicableByLadder());
		for (int i = 0; i < guilds.size(); i++) {
			guilds.get(i).setLadderRatingOrder(i);
		}
		Collections.sort(guilds, new PredicableByQP());
		for (int i = 0; i < guilds.size(); i++) {
			guilds.get(i).setQualifierPointsOrder(i);
		}
		Collections.sort(guilds, new PredicableByPredicted());
		for (int i = 0; i < guilds.size(); i++) {
			guilds.get(i).setPredictionOrder(i);
		}
		Collections.sort(guilds, new PredicableByRatios(ratios));
		return guilds.subList(0, XTHRemote.NUMBER_OF_VOTABLE_ITEMS);
	}

	public Guild getGuildForName(final String guildName) {
		for (Guild guild : guilds) {
			// Only the argument is trimmed; the stored name must match apart from case, and the
			// first match wins.
			if (guild.getName().equalsIgnoreCase(guildName.trim())) {
				return guild;
			}
		}
		logger.info("Guild " + guildName + " not found - either invalid or unqualified");
		return null;
	}

}
