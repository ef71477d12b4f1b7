/*
 * Serializable node of the world graph holding the owner, buildings, clamped population, economy
 * and military counts, and links to neighbors and waters. getStrength scales military by the
 * defence and ruler bonuses. canWatch decides from visibility, ownership, diplomacy and
 * neighboring towers whether an entity sees the province, and seeRuler uses it to reveal the
 * owner's ruler. Neighbors must be set before canWatch reaches its tower scan.
 */
package com.fentador.core.model.world;

import com.fentador.core.model.player.Entity;
import com.fentador.core.model.player.Relation;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Province implements Serializable {

	/**
	 * Upper bounds enforced by the matching setters, which also raise negative values to 0.
	 */
	public final static int MAX_POPULATION = 100000;
	public final static int MAX_ECONOMY = 100000;
	public final static int MAX_MILITARY = 999999;

	private String name;
	private Entity owner;
	
	// special buildings
	private boolean tower;
	private boolean town;
	
	private boolean fortified;
	
	// economy
	private int population;
	private int economy;

	// military
	private int military;
	
	// current visibility
	private boolean visible;

	// graph neighbors
	private ProvinceList neighbors;
	private WaterList waters;

	public int getStrength() {
		return getStrength(military);
	}
	/**
	 * Bonuses add to a base of 1.0 and apply to the count passed in, so hypothetical forces can be
	 * scored. For example, 1000 troops in a fortified town with the ruler give 1.0 + 0.8 + 0.5 +
	 * 0.3 = 2.6, which is 2600.
	 */
	public int getStrength(int military) {
		// apply additional modifiers to strength
		float strength = 1.0f;
		// defences factor
		if (isFortified()) strength += 0.8f;
		if (isTown()) strength += 0.5f;
		// ruler bonus
		if (hasRuler()) strength += 0.3f;
		return Math.round((float) military * strength);
	}
	
	/**
	 * True only when the owner's ruler position is this very instance, so an unowned province
	 * never has a ruler.
	 */
	public boolean hasRuler() {
		return (owner != null && owner.getRulerPosition() == this);
	}
	
	/**
	 * A ruler in a town is exposed to anyone, while elsewhere the entity must also be able to
	 * watch the province.
	 */
	public boolean seeRuler(Entity entity) {
		return (hasRuler() && (isTown() || canWatch(entity)));
	}
	
	public boolean canWatch(Entity entity) {
		boolean see = false;
		if (visible || owner == entity) {
			see = true;   // visible or own territory
		} else {
			Relation relation = entity.getDiplomacy().getRelation(owner);
			// can watch vassal/slave
			if (relation == Relation.VASSAL_SLAVE) {
				see = true;
			// can watch ally territory once the alliance lasted more than 5 turns
			} else if (relation == Relation.ALLIANCE && entity.getDiplomacy().getDuration(owner) > 5) {  
				see = true;
			// otherwise use neighbor 'tower' override
			} else {
				// Every neighbor is scanned, and once a tower grants sight the flag stays true, so
				// later towers cannot revoke it.
				for (int i=0; i<neighbors.size(); i++) {
					Province neighbor = neighbors.get(i);
					if (neighbor.isTower()) {
						// own neighbor 'tower' grants sight
						if (neighbor.getOwner() == entity) {
							see = true;
							// otherwise check neighbor stance/diplomacy/relations
						} else {
							Relation neighborRelation = entity.getDiplomacy().getRelation(neighbor.getOwner());
							// avoid ally tower on ally territory being 'spy'
							if (neighborRelation == Relation.ALLIANCE && relation != Relation.ALLIANCE) {
								see = true;	
								// tower in accepted stance (which allows ruler seeing)
							} else if (neighborRelation == Relation.VASSAL_SLAVE) {
								see = true;
							}
						}
					}
				}
			}
		}
		
		return see;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}


	public Entity getOwner() {
		return owner;
	}
	public void setOwner(Entity owner) {
		this.owner = owner;
	}

	public int getMilitary() {
		return military;
	}
	/**
	 * For example, -10 is stored as 0 and 1200000 as MAX_MILITARY.
	 */
	public void setMilitary(int military) {
		// boundary check
		if (military < 0) {
			this.military = 0;
		} else if (military > MAX_MILITARY) {
			this.military = MAX_MILITARY;
		} else {
			this.military = military;
		}
	}

	public boolean isTown() {
		return town;
	}
	public void setTown(boolean town) {
		this.town = town;
	}

	public boolean isTower() {
		return tower;
	}
	public void setTower(boolean tower) {
		this.tower = tower;
	}

	public boolean isFortified() {
		return fortified;
	}
	public void setFortified(boolean fortified) {
		this.fortified = fortified;
	}


	public int getPopulation() {
		return population;
	}
	public void setPopulation(int population) {
		// boundary check
		if (population < 0) {
			this.population = 0;
		} else if (population > MAX_POPULATION) {
			this.population = MAX_POPULATION;
		} else {
			this.population = population;
		}
	}

	public int getEconomy() {
		return economy;
	}
	public void setEconomy(int economy) {
		// boundary check
		if (economy < 0) {
			this.economy = 0;
		} else if (economy > MAX_ECONOMY) {
			this.economy = MAX_ECONOMY;
		} else {
			this.economy = economy;
		}
	}

	
	public boolean isVisible() {
		return visible;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}


	public ProvinceList getNeighbors() {
		return neighbors;
	}
	public void setNeighbors(ProvinceList neighbors) {
		this.neighbors = neighbors;
	}


	public WaterList getWaters() {
		return waters;
	}
	public void setWaters(WaterList waters) {
		this.waters = waters;
	}

}
