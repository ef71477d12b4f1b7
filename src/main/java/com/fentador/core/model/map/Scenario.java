/*
 * Holds a scenario's starting data as parallel lists that Map.createWorld reads by position.
 * Values inside several lists are themselves indexes into others: entity teams into team names,
 * ruler positions into lands, owners and diplomacy ends into entity names. The four diplomacy
 * lists share one index per relation. The class does no checking of its own; each setter stores
 * the given list as is.
 */
package com.fentador.core.model.map;

import com.fentador.core.model.player.Relation;
import com.fentador.core.model.trigger.TriggerList;

import java.util.List;

/**
 * A starting position on a map: its empires and teams, who owns what, relations, triggers and
 * songs. Entity lists are indexed by entity, province lists by land.
 */
public class Scenario {

	/**
	 * Becomes the world's name and the setup's scenario name; ScenarioList.get matches it with
	 * equals, so lookups are case-sensitive.
	 */
	private String name;
	private String author;
	/**
	 * Copied into the world's setup by createWorld.
	 */
	private String description;
	/**
	 * Each entry of entityTeams is an index into this list.
	 */
	private List<String> teamNames;
	/**
	 * Its size sets the number of entities, and verify wants at least two. Every other entity list
	 * needs an entry at each of these indexes.
	 */
	private List<String> entityNames;
	/**
	 * An index outside teamNames, such as -1, gives that entity no team.
	 */
	private List<Integer> entityTeams;
	private List<Integer> entityColors;
	private List<Long> entityMoneys;
	private List<Integer> entityMoves;
	/**
	 * Land index of each entity's ruler; a negative value means none.
	 */
	private List<Integer> entityRulerPositions;
	private List<Integer> entityMorales;
	private List<Integer> entityTaxRates;
	private List<Integer> entitySpendingEconomies;
	private List<Integer> entitySpendingMilitaries;
	/**
	 * Index of the entity that owns each land, with -1 for none; verify requires exactly one entry
	 * per land.
	 */
	private List<Integer> provinceOwners;
	/**
	 * This and the following province lists are read at every land index, so each needs at least
	 * one entry per land.
	 */
	private List<Integer> provinceMilitaries;
	private List<Boolean> provinceTowns;
	private List<Boolean> provinceTowers;
	private List<Boolean> provinceFortifieds;
	private List<Integer> provincePopulations;
	private List<Integer> provinceEconomies;
	/**
	 * Entity indexes. Entry i pairs with the target, relation and duration at the same i, and only
	 * the source's diplomacy records the relation.
	 */
	private List<Integer> diplomacySourceEntities;
	private List<Integer> diplomacyTargetEntities;
	private List<Relation> diplomacyRelations;
	private List<Integer> diplomacyDurations;
	/**
	 * createWorld gives the world a new list holding these triggers.
	 */
	private TriggerList triggers;
	private SongList songs;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<String> getTeamNames() {
		return teamNames;
	}

	public void setTeamNames(List<String> teamNames) {
		this.teamNames = teamNames;
	}

	public List<String> getEntityNames() {
		return entityNames;
	}

	public void setEntityNames(List<String> entityNames) {
		this.entityNames = entityNames;
	}

	public List<Integer> getEntityTeams() {
		return entityTeams;
	}

	public void setEntityTeams(List<Integer> entityTeams) {
		this.entityTeams = entityTeams;
	}

	public List<Integer> getEntityColors() {
		return entityColors;
	}

	public void setEntityColors(List<Integer> entityColors) {
		this.entityColors = entityColors;
	}

	public List<Long> getEntityMoneys() {
		return entityMoneys;
	}

	public void setEntityMoneys(List<Long> entityMoneys) {
		this.entityMoneys = entityMoneys;
	}

	public List<Integer> getEntityMoves() {
		return entityMoves;
	}

	public void setEntityMoves(List<Integer> entityMoves) {
		this.entityMoves = entityMoves;
	}

	public List<Integer> getEntityRulerPositions() {
		return entityRulerPositions;
	}

	public void setEntityRulerPositions(List<Integer> entityRulerPositions) {
		this.entityRulerPositions = entityRulerPositions;
	}

	public List<Integer> getEntityMorales() {
		return entityMorales;
	}

	public void setEntityMorales(List<Integer> entityMorales) {
		this.entityMorales = entityMorales;
	}

	public List<Integer> getEntityTaxRates() {
		return entityTaxRates;
	}

	public void setEntityTaxRates(List<Integer> entityTaxRates) {
		this.entityTaxRates = entityTaxRates;
	}

	public List<Integer> getEntitySpendingEconomies() {
		return entitySpendingEconomies;
	}

	public void setEntitySpendingEconomies(List<Integer> entitySpendingEconomies) {
		this.entitySpendingEconomies = entitySpendingEconomies;
	}

	public List<Integer> getEntitySpendingMilitaries() {
		return entitySpendingMilitaries;
	}

	public void setEntitySpendingMilitaries(List<Integer> entitySpendingMilitaries) {
		this.entitySpendingMilitaries = entitySpendingMilitaries;
	}

	public List<Integer> getProvinceOwners() {
		return provinceOwners;
	}

	public void setProvinceOwners(List<Integer> provinceOwners) {
		this.provinceOwners = provinceOwners;
	}

	public List<Integer> getProvinceMilitaries() {
		return provinceMilitaries;
	}

	public void setProvinceMilitaries(List<Integer> provinceMilitaries) {
		this.provinceMilitaries = provinceMilitaries;
	}

	public List<Boolean> getProvinceTowns() {
		return provinceTowns;
	}

	public void setProvinceTowns(List<Boolean> provinceTowns) {
		this.provinceTowns = provinceTowns;
	}

	public List<Boolean> getProvinceTowers() {
		return provinceTowers;
	}

	public void setProvinceTowers(List<Boolean> provinceTowers) {
		this.provinceTowers = provinceTowers;
	}

	public List<Boolean> getProvinceFortifieds() {
		return provinceFortifieds;
	}

	public void setProvinceFortifieds(List<Boolean> provinceFortifieds) {
		this.provinceFortifieds = provinceFortifieds;
	}

	public List<Integer> getProvincePopulations() {
		return provincePopulations;
	}

	public void setProvincePopulations(List<Integer> provincePopulations) {
		this.provincePopulations = provincePopulations;
	}

	public List<Integer> getProvinceEconomies() {
		return provinceEconomies;
	}

	public void setProvinceEconomies(List<Integer> provinceEconomies) {
		this.provinceEconomies = provinceEconomies;
	}

	public List<Integer> getDiplomacySourceEntities() {
		return diplomacySourceEntities;
	}

	public void setDiplomacySourceEntities(List<Integer> diplomacySourceEntities) {
		this.diplomacySourceEntities = diplomacySourceEntities;
	}

	public List<Integer> getDiplomacyTargetEntities() {
		return diplomacyTargetEntities;
	}

	public void setDiplomacyTargetEntities(List<Integer> diplomacyTargetEntities) {
		this.diplomacyTargetEntities = diplomacyTargetEntities;
	}

	public List<Relation> getDiplomacyRelations() {
		return diplomacyRelations;
	}

	public void setDiplomacyRelations(List<Relation> diplomacyRelations) {
		this.diplomacyRelations = diplomacyRelations;
	}

	public List<Integer> getDiplomacyDurations() {
		return diplomacyDurations;
	}

	public void setDiplomacyDurations(List<Integer> diplomacyDurations) {
		this.diplomacyDurations = diplomacyDurations;
	}

	public TriggerList getTriggers() {
		return triggers;
	}

	public void setTriggers(TriggerList triggers) {
		this.triggers = triggers;
	}

	public SongList getSongs() {
		return songs;
	}

	public void setSongs(SongList songs) {
		this.songs = songs;
	}

}
