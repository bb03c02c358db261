package cz.quademex.gw.predictor;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import cz.quademex.gw.predictor.controller.XTHRemote;

import xth.XthSite;

/**
 * Runs Predictor as a user does, against the site stand-in with the sample data of stubs/xth/data.
 */
public class PredictorTest {

	private XthSite site;

	/**
	 * Starts the stand-in on a free port and points the programs at it; the tests run in target/.
	 */
	public static XthSite startSite() throws IOException {
		final XthSite site = new XthSite(0, new File("../stubs/xth/data"));
		System.setProperty("xth.site", "http://localhost:" + site.getPort());
		return site;
	}

	/**
	 * Writes one of the files that the programs read from the working directory.
	 */
	public static void write(final String file, final String... lines) throws IOException {
		Files.write(Paths.get(file), Arrays.asList(lines));
	}

	@Before
	public void setUp() throws IOException {
		site = startSite();
	}

	@After
	public void tearDown() {
		site.stop();
	}

	/**
	 * The 1v1 picks are the eight lowest running averages of the sample results (Juna Reed 1.375,
	 * Aria Swift 2.625, Fia Lorn 3, Ivo Thane 4.25, Cael Dusk 4.375, Eron Pike 5, Dara Vale 6.875,
	 * Gale Brand 7; not Borin Stone 7.5 nor Hale Moss, who has no results).
	 */
	@Test
	public void votesGivenGuildsAndPredictedPlayersForEachAccountThatLogsIn() throws Exception {
		write("users.cfg", "alice@example.com alicepass", "bob@example.com wrongpass");
		write("gvg.cfg", "Golden Lions", "  storm RIDERS ", "Iron Wolves", "Night Owls", "Azure Dawn",
				"Crimson Tide", "Silent Blades", "Ember Guard");
		write("1v1.cfg");

		Predictor.main(new String[0]);

		assertEquals(Arrays.asList("alice@example.com GvG 107,103,101,104,110,109,102,105 (Golden Lions, "
				+ "Storm Riders, Iron Wolves, Night Owls, Azure Dawn, Crimson Tide, Silent Blades, Ember Guard)",
				"alice@example.com 1v1 210,201,206,209,203,205,204,207 (Juna Reed, "
				+ "Aria Swift, Fia Lorn, Ivo Thane, Cael Dusk, Eron Pike, Dara Vale, Gale Brand)"), site.votes);
	}

	@Test
	public void nameNotOnBallotAbortsThatBallotOnly() throws Exception {
		write("users.cfg", "alice@example.com alicepass");
		write("gvg.cfg", "Golden Lions", "Storm Riders", "Iron Wolves", "Night Owls", "Unknown Guild",
				"Crimson Tide", "Silent Blades", "Ember Guard");
		write("1v1.cfg", "Hale Moss", "Borin Stone", "Aria Swift", "Cael Dusk", "Dara Vale", "Eron Pike",
				"Ivo Thane", "Gale Brand");

		Predictor.main(new String[0]);

		assertEquals(Collections.singletonList("alice@example.com 1v1 208,202,201,203,204,205,209,207 (Hale Moss, "
				+ "Borin Stone, Aria Swift, Cael Dusk, Dara Vale, Eron Pike, Ivo Thane, Gale Brand)"), site.votes);
	}

	/**
	 * January 2008 has no Swiss rounds heading, February 2008 no elimination heading, and March
	 * 2008 is not found. Then the site goes down, and the walk must still end.
	 */
	@Test(timeout = 30000)
	public void historyWalkReadsPagesWithoutAHeadingAndEndsWhenTheSiteIsDown() throws Exception {
		final HttpServer server = HttpServer.create(new InetSocketAddress(0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(final HttpExchange exchange) throws IOException {
				final String path = exchange.getRequestURI().getPath();
				final byte[] body = (path.contains("/january/")
						? "<h2>Elimination Results</h2>\n<tr><td>2</td><td>Storm Riders</td></tr>\n<tr><td>4</td><td>Juna Reed</td></tr>"
						: path.contains("/february/")
								? "<h2>Swiss Rounds Results</h2>\n<tr><td>7</td><td>Storm Riders</td></tr>\n<tr><td>7</td><td>Juna Reed</td></tr>"
								: "<p>We're sorry, the page you requested could not be found.</p>").getBytes();
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		System.setProperty("xth.site", "http://localhost:" + server.getAddress().getPort());
		final Guild guild = new Guild();
		guild.setName("Storm Riders");
		final Player player = new Player();
		player.setName("Juna Reed");

		new XTHRemote().fillInGuildTournamentHistory(Collections.singletonList(guild));
		new XTHRemote().fillInPlayerTournamentHistory(Collections.singletonList(player));
		server.stop(0);
		new XTHRemote().fillInGuildTournamentHistory(Collections.singletonList(guild));
		new XTHRemote().fillInPlayerTournamentHistory(Collections.singletonList(player));

		assertEquals(2.0f, guild.getPredictedOrder(), 0.0f);
		assertEquals(4.0f, player.getPredictedOrder(), 0.0f);
	}
}
