package com.elvovex.lib.play.game.model;

import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.role.user.model.Account;

/**
 * A hosted game as its players and lists see it. What is packed into the setting and progress is
 * up to the kind of game.
 */
public class Game {

	/** The id, 0 until the game is stored. */
	private long id;
	/**
	 * The name is unique among games. ModeLogic.create refuses a taken name and any name over 127
	 * characters.
	 */
	private String name;
	/** True when joining needs a password. */
	private boolean password;
	/** The account that created the game, or null. */
	private Account host;
	/** The map (and scenario) played. */
	private String scenario;
	/** The goal's name. */
	private String objective;
	/** The host's description. */
	private String statement;
	/** Settings packed by the game (e.g. players, turn time, map). */
	private String setting;
	/** Progress packed by the game (e.g. turn and next turn time). */
	private String progress;
	/** Condition bits (e.g. closed, ended, rated). */
	private BitGroup condition;
	/** When the game was found inactive, or null. */
	private DateTime inactive;
	/** The number of players who joined. */
	private int players;

	/**
	 * An empty game for the stores and GameIO to fill in. The condition stays null until it is
	 * set.
	 */
	public Game() {
	}

	/**
	 * A game known only by its id.
	 */
	public Game(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Tells only whether a password exists. The password itself is set and checked through
	 * GameDao.
	 */
	public boolean isPassword() {
		return password;
	}

	public void setPassword(boolean password) {
		this.password = password;
	}

	public Account getHost() {
		return host;
	}

	public void setHost(Account host) {
		this.host = host;
	}

	public String getScenario() {
		return scenario;
	}

	public void setScenario(String scenario) {
		this.scenario = scenario;
	}

	public String getObjective() {
		return objective;
	}

	public void setObjective(String objective) {
		this.objective = objective;
	}

	public String getStatement() {
		return statement;
	}

	public void setStatement(String statement) {
		this.statement = statement;
	}

	public String getSetting() {
		return setting;
	}

	public void setSetting(String setting) {
		this.setting = setting;
	}

	public String getProgress() {
		return progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	/**
	 * May be null. ModeLogic.join treats a null condition as not closed.
	 */
	public BitGroup getCondition() {
		return condition;
	}

	public void setCondition(BitGroup condition) {
		this.condition = condition;
	}

	public DateTime getInactive() {
		return inactive;
	}

	public void setInactive(DateTime inactive) {
		this.inactive = inactive;
	}

	/**
	 * ModeLogic fills this in from the player store's count each time a game is looked up.
	 */
	public int getPlayers() {
		return players;
	}

	public void setPlayers(int players) {
		this.players = players;
	}

}
