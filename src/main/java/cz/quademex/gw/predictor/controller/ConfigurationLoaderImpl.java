/*
 * Builds a Configuration from three plain-text files in the working directory: account
 * credentials, then GvG predictions, then 1v1 predictions. The three loaders run in that fixed
 * order from loadConfiguration and share only the class logger. Each file is read line by line
 * until end of stream. A missing or unreadable file raises an IOException out of
 * loadConfiguration, so the files after it are not read and no Configuration is returned.
 */
package cz.quademex.gw.predictor.controller;

import cz.quademex.gw.predictor.model.Configuration;
import cz.quademex.gw.predictor.model.User;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class ConfigurationLoaderImpl implements ConfigurationLoader {

	private static Logger logger = Logger
			.getLogger(ConfigurationLoaderImpl.class);

	public Configuration loadConfiguration() throws IOException {
		Configuration config = new Configuration();
		config.setUsers(loadUsers());
		config.setVotedGuild(loadGuilds());
		config.setVotedPlayer(loadPlayers());

		return config;
	}

	private List<User> loadUsers() throws IOException {
		logger.info("Loading user config");

		// The path is relative, so the file is resolved against the process working directory, not
		// the class path.
		File usersFile = new File("users.cfg");
		FileReader usersFileReader = new FileReader(usersFile);
		BufferedReader bufferedUsersFileReader = new BufferedReader(
				usersFileReader);

		String unparsedUser = bufferedUsersFileReader.readLine();
		List<User> users = new LinkedList<User>();
		while (unparsedUser != null) {
			// Fields are split on single spaces: the first is the email, the second the password,
			// and any further fields are ignored. An empty line splits into one empty field, so it
			// is skipped with a warning.
			String[] parsedUser = unparsedUser.split(" ");
			if (parsedUser.length >= 2) {
				User user = new User();
				user.setEmail(parsedUser[0]);
				user.setPassword(parsedUser[1]);
				users.add(user);

				logger.info("User " + user + " registered for voting");
			} else {
				logger
						.warn("Something is weird with this line of config: \""
								+ unparsedUser + "\", ignoring.");
			}
			unparsedUser = bufferedUsersFileReader.readLine();
		}
		bufferedUsersFileReader.close();

		logger.info(users.size() + " users loaded.");

		return users;
	}

	private List<String> loadGuilds() throws IOException {
		logger.info("Loading gvg config");

		File guildsFile = new File("gvg.cfg");
		FileReader guildsFileReader = new FileReader(guildsFile);
		BufferedReader bufferedGuildsFileReader = new BufferedReader(
				guildsFileReader);

		String guild = bufferedGuildsFileReader.readLine();
		// The size is only an initial capacity. The list grows if the file has more lines, and
		// nothing here checks the count against the ballot size.
		List<String> guilds = new ArrayList<String>(XTHRemote.NUMBER_OF_VOTABLE_ITEMS);
		while (guild != null) {
			// Each line becomes one prediction, kept in file order and trimmed. A blank line is
			// kept as an empty string rather than skipped.
			guilds.add(new String(guild.getBytes(), "UTF8").trim());
			logger.info("#" + guilds.size() + " " + guild);
			guild = bufferedGuildsFileReader.readLine();
		}
		bufferedGuildsFileReader.close();
		logger.info(guilds.size() + " predictions loaded.");

		return guilds;
	}

	private List<String> loadPlayers() throws IOException {
		logger.info("Loading 1v1 config");
		File playersFile = new File("1v1.cfg");
		FileReader playersFileReader = new FileReader(playersFile);
		BufferedReader bufferedPlayersFileReader = new BufferedReader(
				playersFileReader);

		String player = bufferedPlayersFileReader.readLine();
		// Same one-entry-per-line format as the GvG file, with the entries kept in file order.
		List<String> players = new ArrayList<String>(XTHRemote.NUMBER_OF_VOTABLE_ITEMS);
		while (player != null) {
			players.add(new String(player.getBytes(), "UTF8").trim());
			logger.info("#" + players.size() + " " + player);
			player = bufferedPlayersFileReader.readLine();
		}
		bufferedPlayersFileReader.close();
		logger.info(players.size() + " predictions loaded.");

		return players;
	}

}
