package org.zaldavik.connectFiveAndroid.webInteraction;

/**
 * One row of the web server's rank list.
 */
public class RankEntry {
	private final int rank, wins, looses, points;
	private final String name;
	private final boolean currentUser;

	public RankEntry(int rank, String name, int wins, int looses, int points, boolean currentUser) {
		this.rank = rank;
		this.name = name;
		this.wins = wins;
		this.looses = looses;
		this.points = points;
		this.currentUser = currentUser;
	}

	public int getRank() { return rank; }
	public String getName() { return name; }
	public int getWins() { return wins; }
	public int getLooses() { return looses; }
	public int getPoints() { return points; }
	public boolean isCurrentUser() { return currentUser; }
}
