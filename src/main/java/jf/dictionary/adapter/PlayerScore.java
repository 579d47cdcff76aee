/*
 * Holds one player's score record: a fixed name and score, play counters, a rank, and identity and
 * photo fields that can be set later. Four constructors serve callers with fewer fields; the
 * shorter ones leave perfectScores at 0 and playerId and photoUrl null.
 */
package jf.dictionary.adapter;

public class PlayerScore {
	private final String name;
	private final int score;
	/**
	 * Not set by any constructor, so it reads 0 until setRank is called.
	 */
	private int rank;
	/**
	 * Has no setter, so like name and score it is fixed once constructed.
	 */
	private int gamesPlayed;
	private long lastPlayed;
	private int perfectScores;
	private String playerId;
	/**
	 * Null unless given to the seven-argument constructor or set through setPhotoUrl.
	 */
	private String photoUrl;   // Player photo URL (optional)

	public PlayerScore(String name, int score, int gamesPlayed, long lastPlayed) {
		this.name = name;
		this.score = score;
		this.gamesPlayed = gamesPlayed;
		this.lastPlayed = lastPlayed;
		this.perfectScores = 0;
		this.playerId = null;
		this.photoUrl = null;
	}

	public PlayerScore(String name, int score, int gamesPlayed, long lastPlayed, int perfectScores) {
		this.name = name;
		this.score = score;
		this.gamesPlayed = gamesPlayed;
		this.lastPlayed = lastPlayed;
		this.perfectScores = perfectScores;
		this.playerId = null;
		this.photoUrl = null;
	}

	public PlayerScore(String name, int score, int gamesPlayed, long lastPlayed, int perfectScores, String playerId) {
		this.name = name;
		this.score = score;
		this.gamesPlayed = gamesPlayed;
		this.lastPlayed = lastPlayed;
		this.perfectScores = perfectScores;
		this.playerId = playerId;
		this.photoUrl = null;
	}

	public PlayerScore(String name, int score, int gamesPlayed, long lastPlayed, int perfectScores, String playerId, String photoUrl) {
		this.name = name;
		this.score = score;
		this.gamesPlayed = gamesPlayed;
		this.lastPlayed = lastPlayed;
		this.perfectScores = perfectScores;
		this.playerId = playerId;
		this.photoUrl = photoUrl;
	}

	public int getGamesPlayed() {
		return gamesPlayed;
	}

	public long getLastPlayed() {
		return lastPlayed;
	}

	public String getName() {
		return name;
	}

	public int getPerfectScores() {
		return perfectScores;
	}
	
	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getPlayerId() {
		return playerId;
	}

	public int getRank() {
		return rank;
	}
	public int getScore() {
		return score;
	}
	public void setLastPlayed(long lastPlayed) {
		this.lastPlayed = lastPlayed;
	}
	public void setPerfectScores(int perfectScores) {
		this.perfectScores = perfectScores;
	}
	
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	
	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
}
