/*
 * A stand-in for the game's tournament site, which no longer exists. It serves the pages that
 * controller/XTHRemote reads, from plain text files in DATADIR, and records the votes it takes.
 * Start: java stubs/xth/XthSite.java PORT DATADIR
 */
package xth;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XthSite implements HttpHandler {

	private static final String HOUSE = "/competitive/xunlai_tournament_house/";
	private static final String NOT_FOUND = "We're sorry, the page you requested could not be found.";
	private static final Pattern RESULTS = Pattern
			.compile("/competitive/tournament(\\d{4})/([a-z]+)/(gvg|1v1)results(elim)?\\.php");
	private static final Pattern SESSION = Pattern.compile("session=([a-z0-9]+)");

	/**
	 * Each saved vote: account, ballot, ids in order and their names.
	 */
	public final List<String> votes = Collections.synchronizedList(new ArrayList<String>());

	private final File dir;
	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private final Set<String> loginTokens = new HashSet<String>();
	/** Session id to account. */
	private final Map<String, String> sessions = new HashMap<String, String>();
	/** Session id and ballot to the transToken last issued for them. */
	private final Map<String, String> transTokens = new HashMap<String, String>();

	public XthSite(final int port, final File dir) throws IOException {
		this.dir = dir;
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		XthSite site = new XthSite(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Tournament site stand-in on port " + site.getPort() + ", data in " + args[1]);
	}

	@Override
	public void handle(final HttpExchange exchange) throws IOException {
		final String path = exchange.getRequestURI().getPath();
		final Map<String, String> form = parse("POST".equals(exchange.getRequestMethod())
				? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
				: exchange.getRequestURI().getRawQuery());
		final String session = session(exchange);
		String page;
		if (path.equals(HOUSE)) {
			final String token = newToken();
			loginTokens.add(token);
			page = "<form method=\"post\" action=\"default.php\"><input type=\"hidden\" name=\"loginToken\" value=\""
					+ token + "\" /></form>";
		} else if (path.equals(HOUSE + "default.php")) {
			page = logIn(exchange, form);
		} else if (path.equals(HOUSE + "xth.php") && "Save Predictions".equals(form.get("continue"))) {
			page = vote(session, form);
		} else if (path.equals(HOUSE + "xth.php") && sessions.get(session) == null) {
			page = "Please log in.";
		} else if (path.equals(HOUSE + "xth.php")) {
			page = ballot(session, form.get("continue").replace("View ", "").replace(" Ballot", ""));
		} else if (path.equals("/competitive/ladder/get_ladder.php")) {
			page = "None found.";
			for (final String[] row : rows("ladder.txt", ";")) {
				if (row[0].equals(form.get("name"))) {
					page = "<table><tr><td>" + row[0] + "</td><td><div id=\"opaquetext\">&nbsp;" + row[1]
							+ "</div></td></tr></table>";
				}
			}
		} else {
			page = results(path);
		}
		final byte[] body = ("<html><body>\n" + page + "\n</body></html>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(page.contains(NOT_FOUND) ? 404 : 200, body.length);
		final OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * Needs the login token of the login page, used once, and the account's password.
	 */
	private String logIn(final HttpExchange exchange, final Map<String, String> form) throws IOException {
		final boolean tokenValid = loginTokens.remove(form.get("loginToken"));
		for (final String[] account : rows("accounts.txt", " ")) {
			if (tokenValid && account[0].equals(form.get("username")) && account[1].equals(form.get("password"))) {
				final String session = newToken();
				sessions.put(session, account[0]);
				exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
				return "Welcome, " + account[0] + ".";
			}
		}
		return "Login failed. (Code=w.104)";
	}

	/**
	 * GvG rows are itemId;name;tag;qualifier points, 1v1 rows itemId;name;qualifier points.
	 */
	private String ballot(final String session, final String ballot) throws IOException {
		final StringBuilder page = new StringBuilder();
		for (final String[] row : rows(ballot.toLowerCase() + ".txt", ";")) {
			page.append("<div class=\"itemNameStyle\">" + row[1] + (row.length > 3 ? " [" + row[2] + "]" : "")
					+ "</div><div class=\"QPointStyle\">(Q.P. " + row[row.length - 1]
					+ ")</div><input type=\"hidden\" name=\"itemId\" value=\"" + row[0] + "\" />\n");
		}
		final String token = newToken();
		transTokens.put(session + " " + ballot, token);
		return page + "<input type=\"hidden\" name=\"transToken\" value=\"" + token + "\" />";
	}

	/**
	 * Takes the ballot's current transToken, issued to a logged-in session only, and ids that
	 * stand on that ballot.
	 */
	private String vote(final String session, final Map<String, String> form) throws IOException {
		final String ballot = form.get("vote_ballot");
		final String token = transTokens.get(session + " " + ballot);
		if (token == null || !token.equals(form.get("transToken"))) {
			return refuse("no current " + ballot + " ballot token for this session");
		}
		final Map<String, String> items = new HashMap<String, String>();
		for (final String[] row : rows(ballot.toLowerCase() + ".txt", ";")) {
			items.put(row[0], row[1]);
		}
		final List<String> ids = new ArrayList<String>();
		final List<String> names = new ArrayList<String>();
		for (final String id : form.get("hiddenNodeIds").split(",")) {
			if (!items.containsKey(id)) {
				return refuse("item " + id + " is not on the " + ballot + " ballot");
			}
			ids.add(id);
			names.add(items.get(id));
		}
		final String vote = sessions.get(session) + " " + ballot + " " + String.join(",", ids) + " ("
				+ String.join(", ", names) + ")";
		votes.add(vote);
		System.out.println("Vote saved: " + vote);
		return "Your predictions have been saved.";
	}

	private String refuse(final String reason) {
		System.out.println("Vote refused: " + reason);
		return "Refused: " + reason;
	}

	/**
	 * Placings of one month, from January 2008 to the last month of the results file. The page
	 * name ends in "elim" before December 2008 only.
	 */
	private String results(final String path) throws IOException {
		final Matcher matcher = RESULTS.matcher(path);
		if (!matcher.matches()) {
			return NOT_FOUND;
		}
		final List<String> months = new ArrayList<String>();
		for (final String name : new DateFormatSymbols(Locale.US).getMonths()) {
			months.add(name.toLowerCase());
		}
		final int monthIndex = months.indexOf(matcher.group(2));
		final String month = String.format("%s-%02d", matcher.group(1), monthIndex + 1);
		final List<String[]> rows = rows(matcher.group(3) + "-results.txt", ";");
		String last = "";
		for (final String[] row : rows) {
			last = row[0].compareTo(last) > 0 ? row[0] : last;
		}
		if (monthIndex < 0 || month.compareTo("2008-01") < 0 || month.compareTo(last) > 0
				|| (month.compareTo("2008-12") < 0) != (matcher.group(4) != null)) {
			return NOT_FOUND;
		}
		final StringBuilder page = new StringBuilder("<h2>Elimination Results</h2>\n<table>\n");
		for (final String[] row : rows) {
			if (row[0].equals(month)) {
				page.append("<tr><td>" + row[1] + "</td><td>" + row[2] + "</td></tr>\n");
			}
		}
		return page + "</table>\n<h2>Swiss Rounds Results</h2>";
	}

	private List<String[]> rows(final String file, final String separator) throws IOException {
		final List<String[]> rows = new ArrayList<String[]>();
		for (final String line : Files.readAllLines(new File(dir, file).toPath(), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty()) {
				rows.add(line.split(separator));
			}
		}
		return rows;
	}

	private static Map<String, String> parse(final String encoded) {
		final Map<String, String> form = new HashMap<String, String>();
		for (final String pair : (encoded == null ? "" : encoded).split("&")) {
			final String[] parts = pair.split("=", 2);
			form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
					parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : null);
		}
		return form;
	}

	private static String session(final HttpExchange exchange) {
		final String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		final Matcher matcher = SESSION.matcher(cookie == null ? "" : cookie);
		return matcher.find() ? matcher.group(1) : null;
	}

	private String newToken() {
		return new BigInteger(64, random).toString(36);
	}
}
