/*
 * Holds a map's content and turns it into a playable world. create builds an empty map whose lists
 * are all present. verify collects every playability problem rather than stopping at the first.
 * createWorld copies the structure and one scenario into fresh world objects. Lands, land names,
 * formation outlines and per-land scenario values are matched only by index, as are entities with
 * the per-entity values, so reordering one list means reordering all of them.
 */
package com.fentador.core.model.map;

import com.fentador.core.model.World;
import com.fentador.core.model.goal.StandardGoal;
import com.fentador.core.model.goal.Stats;
import com.fentador.core.model.player.Diplomacy;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.player.EntityList;
import com.fentador.core.model.player.Team;
import com.fentador.core.model.player.TeamList;
import com.fentador.core.model.setup.Setup;
import com.fentador.core.model.talk.NoticeList;
import com.fentador.core.model.trigger.TriggerList;
import com.fentador.core.model.world.Market;
import com.fentador.core.model.world.Province;
import com.fentador.core.model.world.ProvinceList;
import com.fentador.core.model.world.Water;
import com.fentador.core.model.world.WaterList;
import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.base.type.Version;
import com.elvovex.lib.base.type.list.StringList;
import com.elvovex.lib.text.translate.Translator;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * A map: its structure (lands and waters), its drawn formation, its scenarios and zones. A world
 * to play is made from a map and one of its scenarios.
 */
public class Map {

	/**
	 * Copied into the world's setup as the map name by createWorld.
	 */
	private String name;
	private String author;
	private String description;
	/**
	 * Source graph for createWorld, which maps lands and waters to provinces and waters by their
	 * positions in these lists.
	 */
	private Structure structure;
	private Formation formation;
	private ScenarioList scenarioList;
	private ZoneList zoneList;
	private Version version;
	private DateTime dateTime;
	private BitGroup condition;

	/**
	 * Returns a new empty map, with no lands, waters, scenarios or zones.
	 */
	public static Map create() {
		Map map = new Map();
		map.setName("");
		map.setAuthor("");
		map.setDescription("");
		// Every list is created empty rather than left null, so verify can run on a fresh map. It
		// then reports two errors, no lands and no scenarios, while the formation check passes
		// because 0 equals 0.
		Structure structure = new Structure();
		structure.setLandNames(new StringList());
		structure.setLandList(new LandList());
		structure.setWaterList(new WaterList());
		map.setStructure(structure);
		Formation formation = new Formation();
		formation.setLandLocations(new ArrayList<Location>());
		formation.setLandAreas(new ArrayList<LocationList>());
		formation.setWaterLocations(new ArrayList<Location>());
		formation.setBorderInfo(new TreeMap<Long, Border>());
		map.setFormation(formation);
		map.setScenarioList(new ScenarioList());
		map.setZoneList(new ZoneList());
		map.setVersion(Version.getDefault());
		map.setDateTime(new DateTime());
		map.setCondition(new BitGroup());
		return map;
	}

	/**
	 * Returns the problems that keep this map from being played, empty when there are none.
	 */
	public List<String> verify() {
		// Errors accumulate. For example, 3 lands but 2 land locations, plus one scenario with a
		// single empire and 3 owners, gives the formation error and that scenario's empire error.
		List<String> errors = new ArrayList<String>();
		int lands = structure.getLandList().size();
		if (lands == 0) {
			errors.add(Translator.getString("error.NoLands[i18n]: No lands defined."));
		}
		// Both formation lists are compared with the land count, so an extra entry is an error as
		// well as a missing one.
		if (formation.getLandLocations().size() != lands || formation.getLandAreas().size() != lands) {
			errors.add(Translator.getString("error.LandFormation[i18n]: Every land needs a location and an area."));
		}
		if (scenarioList.size() == 0) {
			errors.add(Translator.getString("error.NoScenarios[i18n]: No scenarios defined."));
		}
		for (int i = 0; i < scenarioList.size(); i++) {
			Scenario scenario = scenarioList.get(i);
			// One scenario can add up to two errors, each naming it through the message's {0}
			// argument.
			if (scenario.getEntityNames().size() < 2) {
				errors.add(Translator.getString("error.ScenarioEntities[i18n]: Scenario \"{0}\" needs at least two empires.", scenario.getName()));
			}
			if (scenario.getProvinceOwners().size() != lands) {
				errors.add(Translator.getString("error.ScenarioProvinces[i18n]: Scenario \"{0}\" does not match the lands.", scenario.getName()));
			}
		}
		return errors;
	}

	/**
	 * Creates a new world (turn 0) from this map and the given scenario, with a standard goal.
	 * Provinces follow the lands, entities the scenario's empires, both by index.
	 */
	public World createWorld(long mapId, Scenario scenario) {
		World world = new World();
		world.setName(scenario.getName());
		world.setMap(mapId);

		// setup
		Setup setup = new Setup();
		// The setup keeps the map and scenario by name, while world.setMap above stores the
		// numeric id.
		setup.setMap(name);
		setup.setScenario(scenario.getName());
		setup.setDescription(scenario.getDescription());
		// Under Setup's rule, -1 for both means no clan player limit and no fixed money.
		setup.setMaxClanPlayers((byte)-1);
		setup.setFixedMoney(-1);
		world.setSetup(setup);

		// waters
		WaterList mapWaters = structure.getWaterList();
		// Two passes: every water is created first, so a neighbor link can point to a water later
		// in the list.
		WaterList waterList = new WaterList();
		for (int i = 0; i < mapWaters.size(); i++) {
			Water water = new Water();
			water.setNeighbors(new WaterList());
			waterList.add(water);
		}
		for (int i = 0; i < mapWaters.size(); i++) {
			WaterList neighbors = mapWaters.get(i).getNeighbors();
			for (int k = 0; k < neighbors.size(); k++) {
				// A neighbor is found by its position in the map's water list, so each must be in
				// that list; otherwise indexOf gives -1, which is passed to get.
				waterList.get(i).getNeighbors().add(waterList.get(mapWaters.indexOf(neighbors.get(k))));
			}
		}
		world.setWaterList(waterList);

		// provinces
		LandList landList = structure.getLandList();
		ProvinceList provinceList = new ProvinceList();
		// Each per-land scenario list is read at the land's index, so each needs at least as many
		// entries as there are lands, and land names must follow the land list's order.
		for (int i = 0; i < landList.size(); i++) {
			Province province = new Province();
			province.setName(structure.getLandNames().get(i));
			province.setMilitary(scenario.getProvinceMilitaries().get(i));
			province.setTown(scenario.getProvinceTowns().get(i));
			province.setTower(scenario.getProvinceTowers().get(i));
			province.setFortified(scenario.getProvinceFortifieds().get(i));
			province.setPopulation(scenario.getProvincePopulations().get(i));
			province.setEconomy(scenario.getProvinceEconomies().get(i));
			province.setNeighbors(new ProvinceList());
			province.setWaters(new WaterList());
			provinceList.add(province);
		}
		// Second pass, once every province exists: neighbors and waters are resolved by index, so
		// the province graph mirrors the land graph and provinces share the water objects made
		// above.
		for (int i = 0; i < landList.size(); i++) {
			Land land = landList.get(i);
			Province province = provinceList.get(i);
			for (int k = 0; k < land.getNeighbors().size(); k++) {
				province.getNeighbors().add(provinceList.get(landList.indexOf(land.getNeighbors().get(k))));
			}
			for (int k = 0; k < land.getWaters().size(); k++) {
				province.getWaters().add(waterList.get(mapWaters.indexOf(land.getWaters().get(k))));
			}
		}
		world.setProvinceList(provinceList);

		// teams
		TeamList teamList = new TeamList();
		// Teams are built before entities so that team indexes can be resolved.
		for (int i = 0; i < scenario.getTeamNames().size(); i++) {
			Team team = new Team();
			team.setName(scenario.getTeamNames().get(i));
			teamList.add(team);
		}
		world.setTeamList(teamList);

		// entities
		EntityList entityList = new EntityList();
		for (int i = 0; i < scenario.getEntityNames().size(); i++) {
			Entity entity = new Entity();
			entity.setName(scenario.getEntityNames().get(i));
			int team = scenario.getEntityTeams().get(i);
			// A team index outside the list, such as -1, or 5 with 3 teams, leaves the entity
			// without a team rather than failing.
			entity.setTeam(team >= 0 && team < teamList.size() ? teamList.get(team) : null);
			entity.setColor(scenario.getEntityColors().get(i));
			entity.setMoney(scenario.getEntityMoneys().get(i));
			entity.setMoves(scenario.getEntityMoves().get(i));
			int ruler = scenario.getEntityRulerPositions().get(i);
			// A negative ruler position means no ruler; any other value must be a valid land
			// index.
			entity.setRulerPosition(ruler >= 0 ? provinceList.get(ruler) : null);
			entity.setMorale(scenario.getEntityMorales().get(i));
			entity.setTaxRate(scenario.getEntityTaxRates().get(i));
			entity.setSpendingEconomy(scenario.getEntitySpendingEconomies().get(i));
			entity.setSpendingMilitary(scenario.getEntitySpendingMilitaries().get(i));
			// Each entity gets its own empty diplomacy, filled below only from the scenario's
			// listed relations.
			entity.setDiplomacy(new Diplomacy());
			entity.setNoticeList(new NoticeList());
			entityList.add(entity);
		}
		// The four diplomacy lists are read in parallel. Entry i puts a relation and duration on
		// the source's side only, so a two-way relation needs two entries.
		for (int i = 0; i < scenario.getDiplomacySourceEntities().size(); i++) {
			Entity source = entityList.get(scenario.getDiplomacySourceEntities().get(i));
			Entity target = entityList.get(scenario.getDiplomacyTargetEntities().get(i));
			source.getDiplomacy().putRelation(target, scenario.getDiplomacyRelations().get(i));
			source.getDiplomacy().putDuration(target, scenario.getDiplomacyDurations().get(i));
		}
		world.setEntityList(entityList);

		// owners (-1 for none)
		for (int i = 0; i < provinceList.size(); i++) {
			// Owners come last because they point at the entities built above; for example, 2
			// gives the third entity and -1 gives none.
			int owner = scenario.getProvinceOwners().get(i);
			provinceList.get(i).setOwner(owner >= 0 ? entityList.get(owner) : null);
		}

		world.setMarket(new Market());
		// The world gets a new list object holding the scenario's triggers, not the scenario's
		// list itself.
		TriggerList triggers = new TriggerList();
		triggers.addAll(scenario.getTriggers());
		world.setTriggers(triggers);
		world.setStats(new Stats());
		// Every world starts with a fresh market, fresh stats and a standard goal, whatever the
		// scenario.
		world.setGoal(new StandardGoal());
		return world;
	}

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

	public Structure getStructure() {
		return structure;
	}

	public void setStructure(Structure structure) {
		this.structure = structure;
	}

	public Formation getFormation() {
		return formation;
	}

	public void setFormation(Formation formation) {
		this.formation = formation;
	}

	public ScenarioList getScenarioList() {
		return scenarioList;
	}

	public void setScenarioList(ScenarioList scenarioList) {
		this.scenarioList = scenarioList;
	}

	public ZoneList getZoneList() {
		return zoneList;
	}

	public void setZoneList(ZoneList zoneList) {
		this.zoneList = zoneList;
	}

	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	public DateTime getDateTime() {
		return dateTime;
	}

	public void setDateTime(DateTime dateTime) {
		this.dateTime = dateTime;
	}

	public BitGroup getCondition() {
		return condition;
	}

	public void setCondition(BitGroup condition) {
		this.condition = condition;
	}

}
