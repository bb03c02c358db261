/*
 * Drives a tournament-prediction website through one Apache HttpClient per instance, so cookies
 * set during logIn go with every later request. The intended order is logIn, then
 * getQualifiedGuilds or getQualifiedPlayers. Those two scrape the ballot entries and store a
 * per-ballot transaction token, which voteForGvG or voteFor1v1 later posts. The ladder and history
 * methods read result pages by GET and add scraped placements to the Guild or Player objects
 * passed in. Every request URL goes through site(), so one system property can point all traffic
 * at another host.
 */
package cz.quademex.gw.predictor.controller;

import cz.quademex.gw.predictor.Guild;
import cz.quademex.gw.predictor.Player;
import cz.quademex.gw.predictor.model.User;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

/**
 * Holds session state (the client's cookies, the login flag and two tokens), so logging in another
 * user reuses the same client and its cookies.
 */
public class XTHRemote {

	private static Logger logger = Logger.getLogger(XTHRemote.class);

	/**
	 * Ballot size. Both vote methods send exactly this many ids, and the configuration loader uses
	 * it as an initial list capacity.
	 */
	public static final int NUMBER_OF_VOTABLE_ITEMS = 8;

	/**
	 * Created once per instance; its cookie store carries the session from logIn to the ballot and
	 * vote requests.
	 */
	private HttpClient httpClient = new DefaultHttpClient();

	/**
	 * Written only by logIn: false at its start and when the reply holds the failure code, true
	 * otherwise. It stays false if the request throws.
	 */
	private boolean loggedIn;

	/**
	 * Set by getQualifiedPlayers and posted by voteFor1v1. It is never reset, so a ballot page
	 * without a token leaves the earlier value.
	 */
	private String vote1v1Token = null;

	/**
	 * Set by getQualifiedGuilds and posted by voteForGvG, with the same keep-the-old-value rule as
	 * the 1v1 token.
	 */
	private String voteGvGToken = null;

	/**
	 * The system property xth.site, e.g. http://localhost:8080, replaces the scheme and host of
	 * the URL; unset, the URL stays as written.
	 */
	private static String site(final String url) {
		final String site = System.getProperty("xth.site");
		// Only the leading scheme and host, up to the first slash after them, is swapped, so the
		// path and query string are kept.
		return site == null ? url : url.replaceFirst("^https?://[^/]+", site);
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * Logs in with two POSTs: the first fetches the page holding a hidden loginToken, and the
	 * second sends the credentials together with that token.
	 */
	public void logIn(User user) {
		// Reset first, so a failed or throwing attempt never leaves an earlier user's success flag
		// set.
		loggedIn = false;
		logger.info(user.getEmail() + " logging in.");

		logger.debug("Obtaining loging token");

		String loginToken = null;
		HttpPost tokenPost = new HttpPost(
				site("https://www.guildwars.com/competitive/xunlai_tournament_house/"));
		HttpResponse tokenResponse;
		try {
			tokenResponse = httpClient.execute(tokenPost);
			HttpEntity tokenEntity = tokenResponse.getEntity();
			String tokenPageContent = EntityUtils.toString(tokenEntity);
			String tokenRegExp = "<input type=\"hidden\" name=\"loginToken\" value=\"([a-z0-9]+)\" />";
			Pattern pattern = Pattern.compile(tokenRegExp);
			Matcher matcher = pattern.matcher(tokenPageContent);
			// Only the first hidden loginToken field with a lowercase alphanumeric value is taken.
			// If there is none, loginToken stays null and the credential post below is still sent.
			if (matcher.find()) {
				loginToken = matcher.group(1);
				logger.debug("Login token: " + loginToken);
			} else {
				logger.debug("Login token not found.");
			}
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The finally block runs after a match and after each caught error alike, so one error
			// line marks every path that ended without a token.
			if (loginToken == null) {
				logger.error("Token not obtained.");
			}
		}

		HttpPost httpPost = new HttpPost(
				site("https://www.guildwars.com/competitive/xunlai_tournament_house/default.php"));

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("username", user.getEmail()));
		nvps.add(new BasicNameValuePair("password", user.getPassword()));
		nvps.add(new BasicNameValuePair("execute", "submit"));
		nvps.add(new BasicNameValuePair("submit.x", "0"));
		nvps.add(new BasicNameValuePair("submit.y", "0"));
		nvps.add(new BasicNameValuePair("loginToken", loginToken));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String pageContent = EntityUtils.toString(entity);
			// Success is inferred only from the absence of this error code in the reply body.
			if (pageContent.contains("(Code=w.104)")) {
				logger.info("Failed to log in");
				loggedIn = false;
			} else {
				logger.info("Logged in.");
				loggedIn = true;
			}
		} catch (UnsupportedEncodingException e) {
			// Errors are only printed, and loggedIn keeps the false set at the start.
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the form that opens the GvG ballot, parses every guild entry and keeps the page's
	 * transaction token for voteForGvG. It uses the same client as logIn, so that session's
	 * cookies go with the request.
	 */
	public List<Guild> getQualifiedGuilds() {
		logger.info("Getting information about which guilds are qualified.");
		HttpPost httpost = new HttpPost(
				site("https://www.guildwars.com/competitive/xunlai_tournament_house/xth.php"));

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("continue", "View GvG Ballot"));
		nvps.add(new BasicNameValuePair("Submit", "submit"));
		nvps.add(new BasicNameValuePair("submit.x", "0"));
		nvps.add(new BasicNameValuePair("submit.y", "0"));

		List<Guild> result = new LinkedList<Guild>();

		try {
			httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			HttpResponse response = httpClient.execute(httpost);
			HttpEntity entity = response.getEntity();
			// The body is decoded as UTF-8 explicitly, so Japanese and Korean names reach the
			// pattern intact.
			String pageContent = EntityUtils.toString(entity, "UTF-8");
			// Groups 1 to 4 are name, tag in brackets, qualifier points and item id. Names may
			// hold ASCII letters, spaces, Hiragana, Katakana or Hangul; a name with digits or
			// other punctuation is not matched. For example, name "Some Guild ", tag "TAG", Q.P.
			// 12 and id 345 give a Guild "Some Guild"/"TAG" with 12 points and id "345".
			String regEx = "<div class=\"itemNameStyle\">([\\p{Alpha}\\p{InHiragana}\\p{InKatakana}\\p{InHangulJamo}\\p{InHangulSyllables} ]+)\\[([\\p{Alpha}\\p{InHiragana}\\p{InKatakana}\\p{InHangulJamo}\\p{InHangulSyllables}]+)\\]</div><div class=\"QPointStyle\">\\(Q.P. ([0-9]+)\\)</div><input type=\"hidden\" name=\"itemId\" value=\"([0-9]+)\" />";
			Pattern pattern = Pattern.compile(regEx);
			Matcher matcher = pattern.matcher(pageContent);
			while (matcher.find()) {
				Guild guild = new Guild();
				guild.setId(matcher.group(4));
				// The trim drops the space before the bracket, which the name group also captures.
				guild.setName(matcher.group(1).trim());
				guild.setTag(matcher.group(2).trim());
				guild.setQualifierPoints(Integer.parseInt(matcher.group(3)));
				result.add(guild);
			}

			logger.info(result.size() + " guilds qualify.");

			// The token is read from the same page whether or not any guild matched.
			String tokenRegEx = "<input type=\"hidden\" name=\"transToken\" value=\"([a-z0-9]+)\" />";
			Pattern tokenPattern = Pattern.compile(tokenRegEx);
			Matcher tokenMatcher = tokenPattern.matcher(pageContent);

			if (tokenMatcher.find()) {
				voteGvGToken = tokenMatcher.group(1);
				logger.debug("GvG Token: " + voteGvGToken);
			} else {
				logger.info("Failed to obtain token to vote for GvG");
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Returns the guilds parsed so far: empty if the request failed or nothing matched.
		return result;
	}

	/**
	 * Returns the first rating found on the ladder search page for this name. It returns 0 when
	 * the page reports none found, when no rating cell matches, or when the request fails.
	 */
	public int getGuildLadderRating(String guildName) {
		logger.info("Getting ladder rating for guild " + guildName);
		// Only spaces are percent-encoded; for example, "Some Guild" becomes Some%20Guild, and all
		// other characters go into the query unchanged.
		String fixedGuildName = guildName.replaceAll(" ", "%20");
		String url = "https://www.guildwars.com/competitive/ladder/get_ladder.php?batch=null&column=null&order=null&from=0&max=null&name="
				+ fixedGuildName + "&tag=null&lang=en";

		String ratingPattern = "<td><div id=\"opaquetext\">&nbsp;([0-9]+)</div>";
		String notFound = "None found.";

		int rating = 0;
		try {
			HttpGet httpget = new HttpGet(site(url));
			HttpResponse response = httpClient.execute(httpget);
			HttpEntity entity = response.getEntity();
			String pageContent = EntityUtils.toString(entity);

			// Checked before the rating pattern, so a not-found page returns 0 without scanning.
			if (pageContent.indexOf(notFound) > 0) {
				return 0;
			}

			Pattern pattern = Pattern.compile(ratingPattern);
			Matcher matcher = pattern.matcher(pageContent);
			if (matcher.find()) {
				// Only the first match in the page is used.
				rating = Integer.parseInt(matcher.group(1));
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return rating;
	}

	/**
	 * Walks the monthly result pages from the start month up to now. Each listed placement is
	 * added to the player whose name is exactly equal. Stops at the first page reporting "not
	 * found" or at the first failed request.
	 */
	public void fillInPlayerTournamentHistory(List<Player> players) {
		Calendar calNow = new GregorianCalendar();

		// Start year of tournament history
		Calendar calTournament = new GregorianCalendar(2008, Calendar.JANUARY, 1);
		// Before this month the result pages have "elim" before ".php"; from it onward they do
		// not.
		Calendar calURLChange = new GregorianCalendar(2008, Calendar.DECEMBER, 1);

		// Compared with the moment of the call, so the current month is requested once its first
		// day has passed.
		while (calTournament.getTimeInMillis() < calNow.getTimeInMillis()) {
			// The path uses the year and the lowercase English month name, so a March calendar
			// gives a "march" segment regardless of the default locale.
			String url = "http://www.guildwars.com/competitive/tournament"
					+ calTournament.get(Calendar.YEAR)
					+ "/"
					+ calTournament.getDisplayName(Calendar.MONTH,
							Calendar.LONG, Locale.US).toLowerCase()
					+ "/1v1results"
					+ (calURLChange.getTimeInMillis() > calTournament
							.getTimeInMillis() ? "elim" : "") + ".php";
			logger.info("Loading: " + url);
			try {
				HttpGet httpget = new HttpGet(site(url));
				HttpResponse response = httpClient.execute(httpget);

				HttpEntity entity = response.getEntity();
				String pageContent = EntityUtils.toString(entity);

				// A missing page is detected by the text of the not-found page, because the HTTP
				// status is never read.
				if (pageContent
						.indexOf("We're sorry, the page you requested could not be found.") > 0) {
					logger.info("Loading failed.");
					break;
				}

				// Only the text between these two headings is scanned, so Swiss round rows are not
				// counted. Without the first heading nothing is scanned; without the second, the
				// text runs to the end of the page.
				int start = pageContent.indexOf("Elimination Results");
				int end = pageContent.indexOf("Swiss Rounds Results");
				String resultTable = start < 0 ? "" : pageContent.substring(start,
						end < start ? pageContent.length() : end);
				// Within one line, the first cell gives the placement and the second the name,
				// since "." does not cross newlines. A first cell that is not an integer makes
				// parseInt throw NumberFormatException, which is not caught here and ends the
				// whole call.
				String regEx = "<td>(.+)</td><td>(.+)</td>";
				Pattern pattern = Pattern.compile(regEx);
				Matcher matcher = pattern.matcher(resultTable);
				while (matcher.find()) {
					int order = Integer.parseInt(matcher.group(1));
					String playerName = matcher.group(2).trim();
					for (Player player : players) {
						// Names must match exactly, case included. The first player with that name
						// gets the placement, and names not in the list are ignored.
						if (player.getName().equals(playerName)) {
							player.addOrder(order);
							break;
						}
					}
				}

				// The month advances only after a page has been processed. An I/O error ends the
				// walk, as a page that is not found does.
				calTournament.add(Calendar.MONTH, 1);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				break;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
	}

	/**
	 * Same monthly walk as the player version, but it reads the GvG result pages and matches each
	 * row to a guild by name. It stops at the first not-found page or failed request.
	 */
	public void fillInGuildTournamentHistory(List<Guild> guilds) {
		Calendar calNow = new GregorianCalendar();

		// Start year of tournament history
		Calendar calTournament = new GregorianCalendar(2008,
				Calendar.JANUARY, 1);
		// Same switch month as in the player walk, deciding whether "elim" appears in the page
		// name.
		Calendar calURLChange = new GregorianCalendar(2008,
				Calendar.DECEMBER, 1);

		while (calTournament.getTimeInMillis() < calNow.getTimeInMillis()) {
			String url = "http://www.guildwars.com/competitive/tournament"
					+ calTournament.get(Calendar.YEAR)
					+ "/"
					+ calTournament.getDisplayName(Calendar.MONTH,
							Calendar.LONG, Locale.US).toLowerCase()
					+ "/gvgresults"
					+ (calURLChange.getTimeInMillis() > calTournament
							.getTimeInMillis() ? "elim" : "") + ".php";
			logger.info("Attempting to load " + url);
			try {
				HttpGet httpget = new HttpGet(site(url));
				HttpResponse response = httpClient.execute(httpget);

				HttpEntity entity = response.getEntity();
				String pageContent = EntityUtils.toString(entity);

				if (pageContent
						.indexOf("We're sorry, the page you requested could not be found.") > 0) {
					logger.info("Page load failed.");
					break;
				}

				// Same heading slice as the player walk, so only elimination rows are scanned.
				int start = pageContent.indexOf("Elimination Results");
				int end = pageContent.indexOf("Swiss Rounds Results");
				String resultTable = start < 0 ? "" : pageContent.substring(start,
						end < start ? pageContent.length() : end);
				String regEx = "<td>(.+)</td><td>(.+)</td>";
				Pattern pattern = Pattern.compile(regEx);
				Matcher matcher = pattern.matcher(resultTable);
				while (matcher.find()) {
					int order = Integer.parseInt(matcher.group(1));
					String guildName = matcher.group(2).trim();
					for (Guild guild : guilds) {
						// Matched on the guild name, not the tag. The first guild with that exact
						// name gets the placement.
						if (guild.getName().equals(guildName)) {
							guild.addOrder(order);
							break;
						}
					}
				}

				// Each processed month moves one step toward calNow, so the loop ends once the
				// next month's first day is still ahead.
				calTournament.add(Calendar.MONTH, 1);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				break;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
	}

	/**
	 * Needs exactly eight candidates in ballot order. Any other count, or a null entry, logs an
	 * error and sends nothing.
	 */
	public void voteForGvG(List<Guild> candidates) throws ClientProtocolException, IOException {
		if (candidates.size() != NUMBER_OF_VOTABLE_ITEMS) {
			logger
					.error("Unable to vote as "
							+ candidates.size()
							+ " guild names were suppiled instead of "
							+ NUMBER_OF_VOTABLE_ITEMS
							+ ". Aborting voting for GvG.");
			return;
		}

		// Each id is followed by a comma; for example, ids 5, 9, … give "5,9,…," ending in a
		// comma.
		StringBuilder nodeIdsCSV = new StringBuilder();
		for (int i = 0; i < NUMBER_OF_VOTABLE_ITEMS; i++) {
			// Checked inside the loop, so a null at position 4 aborts after three ids were
			// appended, and that partial string is discarded.
			if (candidates.get(i) == null) {
				logger.error("Guild #" + (i + 1)
						+ " was not recognized. Aborting voting for GvG.");
				return;
			}
			nodeIdsCSV.append(candidates.get(i).getId());
			nodeIdsCSV.append(",");
		}

		logger.info("Voting For GvG: " + candidates.toString());

		HttpPost httpost = new HttpPost(
				site("https://www.guildwars.com/competitive/xunlai_tournament_house/xth.php"));
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("hiddenNodeIds", nodeIdsCSV.toString()));
		nvps.add(new BasicNameValuePair("vote_ballot", "GvG"));
		nvps.add(new BasicNameValuePair("continue", "Save Predictions"));
		nvps.add(new BasicNameValuePair("submit.x", "0"));
		nvps.add(new BasicNameValuePair("submit.y", "0"));
		nvps.add(new BasicNameValuePair("submit", "Submit"));
		// This is the token from the last getQualifiedGuilds call on this instance; it is null if
		// no ballot page with a token was read.
		nvps.add(new BasicNameValuePair("transToken", voteGvGToken));

		httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
		// Unlike the scraping methods, request errors here propagate to the caller.
		HttpResponse response = httpClient.execute(httpost);
		HttpEntity entity = response.getEntity();
		// The reply is not inspected. Its body is only consumed so the client's connection is
		// released for the next request.
		entity.consumeContent();
	}

	/**
	 * Same flow as the GvG ballot, but for the 1v1 ballot, with an extra action=insert field. The
	 * token it finds goes into vote1v1Token.
	 */
	public List<Player> getQualifiedPlayers() {
		logger.info("Getting information about which players are qualified.");
		HttpPost httpPost = new HttpPost(
				site("https://www.guildwars.com/competitive/xunlai_tournament_house/xth.php"));

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("continue", "View 1v1 Ballot"));
		nvps.add(new BasicNameValuePair("action", "insert"));
		nvps.add(new BasicNameValuePair("Submit", "submit"));
		nvps.add(new BasicNameValuePair("submit.x", "0"));
		nvps.add(new BasicNameValuePair("submit.y", "0"));

		List<Player> result = new LinkedList<Player>();

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String pageContent = EntityUtils.toString(entity, "UTF-8");
			// Groups are name, qualifier points and item id; there is no tag group. The points
			// group may be empty, and an empty value makes parseInt throw NumberFormatException,
			// which none of the catch blocks handles.
			String regEx = "<div class=\"itemNameStyle\">([\\p{Alpha}\\p{InHiragana}\\p{InKatakana}\\p{InHangulJamo}\\p{InHangulSyllables} ]+)</div><div class=\"QPointStyle\">\\(Q.P. ([0-9]*)\\)</div><input type=\"hidden\" name=\"itemId\" value=\"(\\d+)\" />";

			Pattern pattern = Pattern.compile(regEx);
			Matcher matcher = pattern.matcher(pageContent);
			while (matcher.find()) {
				Player player = new Player();
				player.setId(matcher.group(3));
				// The trim removes the leading or trailing spaces that the name group allows.
				player.setName(matcher.group(1).trim());
				player.setQualifierPoints(Integer.parseInt(matcher.group(2)));
				result.add(player);
			}

			logger.info(result.size() + " players qualify.");

			String tokenRegEx = "<input type=\"hidden\" name=\"transToken\" value=\"([a-z0-9]+)\" />";
			Pattern tokenPattern = Pattern.compile(tokenRegEx);
			Matcher tokenMatcher = tokenPattern.matcher(pageContent);

			// As with GvG, a page without a token leaves vote1v1Token unchanged.
			if (tokenMatcher.find()) {
				vote1v1Token = tokenMatcher.group(1);
				logger.debug("1v1 Token: " + vote1v1Token);
			} else {
				logger.info("Failed to obtain token to vote for 1v1.");
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns the players parsed so far: empty if the request failed or nothing matched.
		return result;
	}

	/**
	 * Requires at least eight candidates. Entries after the eighth appear in the log line but are
	 * not sent.
	 */
	public void voteFor1v1(List<Player> candidates) throws ClientProtocolException, IOException {
		if (candidates.size() < NUMBER_OF_VOTABLE_ITEMS) {
			logger
					.error("Unable to vote as "
							+ candidates.size()
							+ " player names were suppiled instead of "
							+ NUMBER_OF_VOTABLE_ITEMS
							+ ". Aborting voting for 1v1.");
			return;
		}

		StringBuilder nodeIdsCSV = new StringBuilder();
		// Only the first eight entries are read, and a null among them aborts before anything is
		// posted.
		for (int i = 0; i < NUMBER_OF_VOTABLE_ITEMS; i++) {
			if (candidates.get(i) == null) {
				logger
						.error("Player #" + (i + 1)
								+ " was not recognized. Aborting voting for 1v1.");
				return;
			}
			nodeIdsCSV.append(candidates.get(i).getId());
			nodeIdsCSV.append(",");
		}

		logger.info("Voting For 1v1: " + candidates.toString());

		HttpPost httpost = new HttpPost(
				site("https://www.guildwars.com/competitive/xunlai_tournament_house/xth.php"));
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("hiddenNodeIds", nodeIdsCSV.toString()));
		nvps.add(new BasicNameValuePair("vote_ballot", "1v1"));
		nvps.add(new BasicNameValuePair("continue", "Save Predictions"));
		nvps.add(new BasicNameValuePair("submit.x", "0"));
		nvps.add(new BasicNameValuePair("submit.y", "0"));
		nvps.add(new BasicNameValuePair("submit", "Submit"));
		// This is the token from the last getQualifiedPlayers call on this instance.
		nvps.add(new BasicNameValuePair("transToken", vote1v1Token));

		httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
		HttpResponse response = httpClient.execute(httpost);
		HttpEntity entity = response.getEntity();
		// The reply body is consumed unread, releasing the connection for reuse.
		entity.consumeContent();
	}
}
