package com.fentador.core.model;

import com.fentador.core.model.goal.Goal;
import com.fentador.core.model.goal.Stats;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.player.EntityList;
import com.fentador.core.model.player.Team;
import com.fentador.core.model.player.TeamList;
import com.fentador.core.model.setup.Setup;
import com.fentador.core.model.trigger.TriggerList;
import com.fentador.core.model.world.Market;
import com.fentador.core.model.world.Province;
import com.fentador.core.model.world.ProvinceList;
import com.fentador.core.model.world.Water;
import com.fentador.core.model.world.WaterList;
import com.fentador.core.transfer.WorldIO;
import com.elvovex.lib.base.io.impl.ByteArrayInput;
import com.elvovex.lib.base.io.impl.ByteArrayOutput;

import java.io.IOException;

/**
 * The state of one game at one turn: provinces, waters, entities and teams, the setup, the goal,
 * the triggers and the statistics. Everything refers to provinces and entities by object; events
 * and actions refer to them by index.
 */
public class World {

	private String name;
	private long map;
	private Setup setup;
	private int turn;
	private WaterList waterList;
	private ProvinceList provinceList;
	private TeamList teamList;
	private EntityList entityList;
	private Market market;
	private Goal goal;
	private TriggerList triggers;
	private Stats stats;

	/**
	 * Returns a deep copy, made by writing and reading this world as the game stores it.
	 */
	@Override
	public World clone() {
		// The copy holds only what WorldIO writes and reads back, so a field it leaves out comes
		// back unset in the copy. The copy's provinces and entities are new objects, distinct from
		// this world's.
		try {
			ByteArrayOutput out = new ByteArrayOutput();
			WorldIO.write(out, this);
			return WorldIO.read(new ByteArrayInput(out.toByteArray()));
		} catch (IOException e) {
			// Wrapped because clone declares no checked exception. The buffers are in memory, so
			// an IOException here means the world could not be written or read back.
			throw new IllegalStateException("World cannot be copied.", e);
		}
	}

	/**
	 * Returns the provinces the entity owns, in province order.
	 */
	public ProvinceList getProvinces(Entity entity) {
		ProvinceList provinces = new ProvinceList();
		for (int i = 0; i < provinceList.size(); i++) {
			Province province = provinceList.get(i);
			// Compares by identity, so the entity must be the object from this world's entity
			// list. An equal entity taken from a cloned world matches nothing.
			if (province.getOwner() == entity) {
				provinces.add(province);
			}
		}
		return provinces;
	}

	/**
	 * Returns towns of every owner, in province order.
	 */
	public ProvinceList getTownProvinces() {
		ProvinceList provinces = new ProvinceList();
		for (int i = 0; i < provinceList.size(); i++) {
			if (provinceList.get(i).isTown()) {
				provinces.add(provinceList.get(i));
			}
		}
		return provinces;
	}

	/**
	 * Returns the towns the entity owns.
	 */
	public ProvinceList getTownProvinces(Entity entity) {
		ProvinceList provinces = new ProvinceList();
		for (int i = 0; i < provinceList.size(); i++) {
			// Compares the owner by identity, as getProvinces does.
			if (provinceList.get(i).isTown() && provinceList.get(i).getOwner() == entity) {
				provinces.add(provinceList.get(i));
			}
		}
		return provinces;
	}

	/**
	 * Returns the entities of the team.
	 */
	public EntityList getEntities(Team team) {
		EntityList entities = new EntityList();
		for (int i = 0; i < entityList.size(); i++) {
			// Compares the team by identity, so the team must come from this world's team list.
			if (entityList.get(i).getTeam() == team) {
				entities.add(entityList.get(i));
			}
		}
		return entities;
	}

	/**
	 * Recomputed from the owned provinces on every call; nothing is cached.
	 */
	public long getMilitary(Entity entity) {
		return getProvinces(entity).getMilitary();
	}

	public long getPopulation(Entity entity) {
		return getProvinces(entity).getPopulation();
	}

	/**
	 * Returns the entity's production: the economy of its provinces.
	 */
	public long getProduction(Entity entity) {
		// Summed in a long; an entity with no provinces produces 0.
		long production = 0;
		ProvinceList provinces = getProvinces(entity);
		for (int i = 0; i < provinces.size(); i++) {
			production += provinces.get(i).getEconomy();
		}
		return production;
	}

	/**
	 * Returns the provinces a move from the source can reach: its neighbors, and every province
	 * on a water joined to one of its waters (by ship). The source itself is not included.
	 */
	public ProvinceList findNeighbors(Province source) {
		ProvinceList result = new ProvinceList(source.getNeighbors());
		// This list grows while the loop walks it, and size() is read again each pass. The walk
		// therefore collects every water reachable through joined waters, not only direct ones.
		// For example, source on A, with A joined to B and B joined to C, gives A, B and C.
		WaterList waters = new WaterList();
		waters.addAll(source.getWaters());
		for (int i = 0; i < waters.size(); i++) {
			WaterList neighbors = waters.get(i).getNeighbors();
			for (int k = 0; k < neighbors.size(); k++) {
				Water water = neighbors.get(k);
				// Each water is added at most once, so the walk ends even when waters are joined
				// in a cycle.
				if (!waters.contains(water)) {
					waters.add(water);
				}
			}
		}
		for (int i = 0; i < provinceList.size(); i++) {
			Province province = provinceList.get(i);
			// Skips the source, and provinces already added as land neighbors, so none of these is
			// added twice.
			if (province != source && !result.contains(province)) {
				for (int k = 0; k < province.getWaters().size(); k++) {
					if (waters.contains(province.getWaters().get(k))) {
						result.add(province);
						break;
					}
				}
			}
		}
		return result;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getMap() {
		return map;
	}

	public void setMap(long map) {
		this.map = map;
	}

	public Setup getSetup() {
		return setup;
	}

	public void setSetup(Setup setup) {
		this.setup = setup;
	}

	public int getTurn() {
		return turn;
	}

	public void setTurn(int turn) {
		this.turn = turn;
	}

	public WaterList getWaterList() {
		return waterList;
	}

	public void setWaterList(WaterList waterList) {
		this.waterList = waterList;
	}

	public ProvinceList getProvinceList() {
		return provinceList;
	}

	public void setProvinceList(ProvinceList provinceList) {
		this.provinceList = provinceList;
	}

	public TeamList getTeamList() {
		return teamList;
	}

	public void setTeamList(TeamList teamList) {
		this.teamList = teamList;
	}

	public EntityList getEntityList() {
		return entityList;
	}

	public void setEntityList(EntityList entityList) {
		this.entityList = entityList;
	}

	public Market getMarket() {
		return market;
	}

	public void setMarket(Market market) {
		this.market = market;
	}

	public Goal getGoal() {
		return goal;
	}

	/**
	 * Sets the goal and binds it to this world.
	 */
	public void setGoal(Goal goal) {
		this.goal = goal;
		// The goal must not be null. It is stored before setup runs, so the world already holds it
		// during setup.
		goal.setup(this);
	}

	public TriggerList getTriggers() {
		return triggers;
	}

	public void setTriggers(TriggerList triggers) {
		this.triggers = triggers;
	}

	public Stats getStats() {
		return stats;
	}

	public void setStats(Stats stats) {
		this.stats = stats;
	}

}
