/*
 * Plain data holder for one tourney, filled field by field through setters; TourneyIO writes and
 * reads the fields in their declared order. It keeps only a flag for the password, not its text,
 * and a player count rather than the players themselves. clone copies field values only, so the
 * host, pictures, dates and condition objects are shared between a tourney and its copy.
 */
package com.elvovex.lib.play.mode.model.tourney;

import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.disp.picture.model.Picture;
import com.elvovex.lib.role.user.model.Account;

/**
 * A tournament: a set of games played by the players that signed up.
 */
public class Tourney implements Cloneable {

	/**
	 * Zero in a tourney built with the no-argument constructor until setId is called.
	 */
	private long id;
	private String name;
	/**
	 * A flag only; TourneyIO carries it as one bool.
	 */
	private boolean password;
	private Account host;
	private String scenario;
	private String objective;
	private String statement;
	private String setting;
	private Picture icon;
	private Picture image;
	private String description;
	private String website;
	private String parameter;
	private DateTime start;
	private String progress;
	private BitGroup condition;
	private DateTime inactive;
	/**
	 * A stored count set from outside; nothing in this class keeps it in step with the actual
	 * sign-ups.
	 */
	private long players;

	public Tourney() {
	}

	public Tourney(long id) {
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

	/** True if a password is needed to join. */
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

	public Picture getIcon() {
		return icon;
	}

	public void setIcon(Picture icon) {
		this.icon = icon;
	}

	public Picture getImage() {
		return image;
	}

	public void setImage(Picture image) {
		this.image = image;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public DateTime getStart() {
		return start;
	}

	public void setStart(DateTime start) {
		this.start = start;
	}

	public String getProgress() {
		return progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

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

	/** The number of players that joined. */
	public long getPlayers() {
		return players;
	}

	public void setPlayers(long players) {
		this.players = players;
	}

	/** A shallow copy. */
	@Override
	public Tourney clone() {
		try {
			// Object.clone copies each field as is, so reference fields point to the same objects;
			// if one of those is changed in place, both copies see the change.
			return (Tourney)super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen, since the class implements Cloneable; the checked exception is
			// rethrown unchecked so clone needs no throws clause.
			throw new IllegalStateException(e);
		}
	}
}
