/*
 * Command-line entry point that casts tournament votes for each configured user. For each user it
 * logs in through XTHRemote and fills any empty guild or player picks with the best predicted
 * qualifiers. It then resolves each picked name to a qualified object and submits the GvG votes
 * before the 1v1 votes.
 */
package cz.quademex.gw.predictor;

import cz.quademex.gw.predictor.comparators.PredicableByPredicted;
import cz.quademex.gw.predictor.controller.ConfigurationLoader;
import cz.quademex.gw.predictor.controller.ConfigurationLoaderImpl;
import cz.quademex.gw.predictor.controller.XTHRemote;
import cz.quademex.gw.predictor.model.Configuration;
import cz.quademex.gw.predictor.model.User;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class Predictor {
	
	private static Logger logger = Logger.getLogger(Predictor.class);
	public static void main(String[] args) throws Exception {
		logger.info("Xunlai tournament Vote v0.3");
		logger.info("[q] Quillmark 2009");
		ConfigurationLoader configurationLoader = new ConfigurationLoaderImpl();
		Configuration config = configurationLoader.loadConfiguration();

		XTHRemote xth= new XTHRemote();
		for (User user:config.getUsers()) {
			xth.logIn(user);
			// Users whose login fails are skipped without voting.
			if (xth.isLoggedIn()) {
				logger.info("Voting for:"+user.getEmail());			
			} else {
				continue;
			}
			// Automatic picks go into the shared configuration lists. Once the first logged-in
			// user has filled them, later users vote the same picks.
			if (config.getVotedGuild().size() == 0) {
				logger.info("Incomplete votes for GvG presented, attempting to predict automatically.");
				List<Guild> qualifiedGuilds = xth.getQualifiedGuilds();
				if (qualifiedGuilds.size() >= XTHRemote.NUMBER_OF_VOTABLE_ITEMS) {
					xth.fillInGuildTournamentHistory(qualifiedGuilds);
					// Ascending predicted order puts the lowest average placement first, and the
					// first NUMBER_OF_VOTABLE_ITEMS names become the picks. If too few qualified,
					// the list stays empty and an empty vote list is passed on.
					Collections.sort(qualifiedGuilds, new PredicableByPredicted());

					for (int i = 0; i < XTHRemote.NUMBER_OF_VOTABLE_ITEMS; i++) {
						config.getVotedGuild().add(qualifiedGuilds.get(i).getName());
					}
					logger.info("Chosen "+config.getVotedGuild());
				} else {
					logger.error("Not enough guilds qualified to make pick.");
				}
			}
			if (config.getVotedPlayer().size() == 0) {
				logger.info("Incomplete votes for 1v1 presented, attempting to predict automatically.");
				List<Player> qualifiedPlayers = xth.getQualifiedPlayers();
				if (qualifiedPlayers.size() >= XTHRemote.NUMBER_OF_VOTABLE_ITEMS) {
					xth.fillInPlayerTournamentHistory(qualifiedPlayers);
					Collections.sort(qualifiedPlayers, new PredicableByPredicted());

					for (int i = 0; i < XTHRemote.NUMBER_OF_VOTABLE_ITEMS; i++) {
						config.getVotedPlayer().add(qualifiedPlayers.get(i).getName());
					}
					logger.info("Chosen "+config.getVotedPlayer());
				} else {
					logger.error("Not enough players qualified to make pick.");
				}
			}
			
			// Builds a fresh guild list from a second fetch; a configured name that matches no
			// qualified guild adds null to the votes.
			Guilds qualifiedGuilds = new Guilds(xth);
			final List<Guild> preparedGuildVotes = new LinkedList<Guild>();
			for (final String guildName : config.getVotedGuild()) {
				final Guild guild = qualifiedGuilds.getGuildForName(guildName);
				preparedGuildVotes.add(guild);
			}

			xth.voteForGvG(preparedGuildVotes);

			Players qualifiedPlayers = new Players(xth);
			final List<Player> preparedPlayerVotes = new LinkedList<Player>();
			for (final String playerName : config.getVotedPlayer()) {
				final Player player = qualifiedPlayers.getPlayerForName(playerName);
				preparedPlayerVotes.add(player);
			}
			xth.voteFor1v1(preparedPlayerVotes);
			logger.info("Done for "+user.getEmail());
			
			
		}
	}
	
	
}
