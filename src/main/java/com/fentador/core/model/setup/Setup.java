/*
 * Holds the options of one world as plain fields whose setters do no range checks. Map.createWorld
 * fills only the map and scenario names, the description and the two -1 values. Every flag keeps
 * its false default, and the next turn and turn constraint stay null.
 */
package com.fentador.core.model.setup;

import com.elvovex.lib.base.type.DateTime;

/**
 * The options a world is played with. A fixed money below 0 and a clan player limit below 1 mean
 * none; a null next turn means the next turn is due at once.
 */
public class Setup {

	/**
	 * The map and scenario are kept by name, not as references.
	 */
	private String map;
	private String scenario;
	private String description;
	/**
	 * This and every other boolean option start false when a Setup is constructed.
	 */
	private boolean teamPlay;
	private boolean lateJoinable;
	private boolean rated;
	/**
	 * Starts at -1 so a new setup has no clan player limit; as a byte it cannot go above 127.
	 */
	private byte maxClanPlayers = -1;
	private boolean humanOnly;
	private boolean randomPlacement;
	private boolean randomFill;
	private boolean randomEvents;
	private boolean seeAll;
	private boolean noManagement;
	private boolean noDiplomacy;
	private boolean noMessaging;
	private boolean declareWar;
	/**
	 * Starts at -1 so a new setup has no fixed money; 0 counts as a real amount.
	 */
	private long fixedMoney = -1;
	private boolean noRuler;
	private boolean noRulerAttacks;
	private boolean limitedRecruiting;
	private boolean transactions;
	private boolean noTrading;
	private boolean noLegacy;
	private boolean noExtendedActions;
	/**
	 * Starts null, so a new setup's next turn counts as due at once until a time is set.
	 */
	private DateTime nextTurn;
	/**
	 * Starts null; this class gives it no default.
	 */
	private TurnConstraint turnConstraint;
	private boolean updateEarly;

	public String getMap() {
		return map;
	}

	public void setMap(String map) {
		this.map = map;
	}

	public String getScenario() {
		return scenario;
	}

	public void setScenario(String scenario) {
		this.scenario = scenario;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isTeamPlay() {
		return teamPlay;
	}

	public void setTeamPlay(boolean teamPlay) {
		this.teamPlay = teamPlay;
	}

	public boolean isLateJoinable() {
		return lateJoinable;
	}

	public void setLateJoinable(boolean lateJoinable) {
		this.lateJoinable = lateJoinable;
	}

	public boolean isRated() {
		return rated;
	}

	public void setRated(boolean rated) {
		this.rated = rated;
	}

	public byte getMaxClanPlayers() {
		return maxClanPlayers;
	}

	/**
	 * Stored unchecked; for example, both 0 and -5 read as no limit under the class rule.
	 */
	public void setMaxClanPlayers(byte maxClanPlayers) {
		this.maxClanPlayers = maxClanPlayers;
	}

	public boolean isHumanOnly() {
		return humanOnly;
	}

	public void setHumanOnly(boolean humanOnly) {
		this.humanOnly = humanOnly;
	}

	public boolean isRandomPlacement() {
		return randomPlacement;
	}

	public void setRandomPlacement(boolean randomPlacement) {
		this.randomPlacement = randomPlacement;
	}

	public boolean isRandomFill() {
		return randomFill;
	}

	public void setRandomFill(boolean randomFill) {
		this.randomFill = randomFill;
	}

	public boolean isRandomEvents() {
		return randomEvents;
	}

	public void setRandomEvents(boolean randomEvents) {
		this.randomEvents = randomEvents;
	}

	public boolean isSeeAll() {
		return seeAll;
	}

	public void setSeeAll(boolean seeAll) {
		this.seeAll = seeAll;
	}

	public boolean isNoManagement() {
		return noManagement;
	}

	public void setNoManagement(boolean noManagement) {
		this.noManagement = noManagement;
	}

	public boolean isNoDiplomacy() {
		return noDiplomacy;
	}

	public void setNoDiplomacy(boolean noDiplomacy) {
		this.noDiplomacy = noDiplomacy;
	}

	public boolean isNoMessaging() {
		return noMessaging;
	}

	public void setNoMessaging(boolean noMessaging) {
		this.noMessaging = noMessaging;
	}

	public boolean isDeclareWar() {
		return declareWar;
	}

	public void setDeclareWar(boolean declareWar) {
		this.declareWar = declareWar;
	}

	public long getFixedMoney() {
		return fixedMoney;
	}

	/**
	 * Stored unchecked; any negative value reads as no fixed money.
	 */
	public void setFixedMoney(long fixedMoney) {
		this.fixedMoney = fixedMoney;
	}

	public boolean isNoRuler() {
		return noRuler;
	}

	public void setNoRuler(boolean noRuler) {
		this.noRuler = noRuler;
	}

	public boolean isNoRulerAttacks() {
		return noRulerAttacks;
	}

	public void setNoRulerAttacks(boolean noRulerAttacks) {
		this.noRulerAttacks = noRulerAttacks;
	}

	public boolean isLimitedRecruiting() {
		return limitedRecruiting;
	}

	public void setLimitedRecruiting(boolean limitedRecruiting) {
		this.limitedRecruiting = limitedRecruiting;
	}

	public boolean isTransactions() {
		return transactions;
	}

	public void setTransactions(boolean transactions) {
		this.transactions = transactions;
	}

	public boolean isNoTrading() {
		return noTrading;
	}

	public void setNoTrading(boolean noTrading) {
		this.noTrading = noTrading;
	}

	public boolean isNoLegacy() {
		return noLegacy;
	}

	public void setNoLegacy(boolean noLegacy) {
		this.noLegacy = noLegacy;
	}

	public boolean isNoExtendedActions() {
		return noExtendedActions;
	}

	public void setNoExtendedActions(boolean noExtendedActions) {
		this.noExtendedActions = noExtendedActions;
	}

	public DateTime getNextTurn() {
		return nextTurn;
	}

	public void setNextTurn(DateTime nextTurn) {
		this.nextTurn = nextTurn;
	}

	public TurnConstraint getTurnConstraint() {
		return turnConstraint;
	}

	public void setTurnConstraint(TurnConstraint turnConstraint) {
		this.turnConstraint = turnConstraint;
	}

	public boolean isUpdateEarly() {
		return updateEarly;
	}

	public void setUpdateEarly(boolean updateEarly) {
		this.updateEarly = updateEarly;
	}

}
