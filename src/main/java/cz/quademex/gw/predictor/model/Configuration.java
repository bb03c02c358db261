package cz.quademex.gw.predictor.model;

import java.util.List;

/**
 * Plain holder; every list is stored and returned by reference, not copied. Each stays null until
 * its setter is called.
 */
public class Configuration {
	
	private List<User> users;
	private List<String> votedGuild;
	private List<String> votedPlayer;
	/**
	 * @return the users
	 */
	public List<User> getUsers() {
		return users;
	}
	/**
	 * @param users the users to set
	 */
	public void setUsers(List<User> users) {
		this.users = users;
	}
	/**
	 * @return the votedGuild
	 */
	public List<String> getVotedGuild() {
		return votedGuild;
	}
	/**
	 * @param votedGuild the votedGuild to set
	 */
	public void setVotedGuild(List<String> votedGuild) {
		this.votedGuild = votedGuild;
	}
	/**
	 * @return the votedPlayer
	 */
	public List<String> getVotedPlayer() {
		return votedPlayer;
	}
	/**
	 * @param votedPlayer the votedPlayer to set
	 */
	public void setVotedPlayer(List<String> votedPlayer) {
		this.votedPlayer = votedPlayer;
	}
	
}
