package com.fentador.core.model.world;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A typed list of provinces.
 */
@SuppressWarnings("serial")
public class ProvinceList extends ArrayList<Province> implements Serializable {

	
	public ProvinceList() {
		super();
	}
	
	public ProvinceList(Collection<? extends Province> collection) {
		super(collection);
	}
	
	
	/**
	 * Check if an item in the other list is contained in this provinces list.
	 * 
	 * @param provinces is the other list.
	 * @return true if some were found.
	 */
	public boolean containsSome(ProvinceList provinces) {
		// Costs size times the other list's size, since contains scans linearly; an empty list on
		// either side gives false.
		for (int i=0; i<size(); i++) {
			if (provinces.contains(get(i))) return true;
		}
		return false;
	}

	/**
	 * Returns the first match of an entry from one list in the other.
	 * 
	 * @param provinces is the other list.
	 * @return the first match, or null.
	 */
	public Province firstMatch(ProvinceList provinces) {
		// Order follows this list, not the argument, so swapping the two can return a different
		// match.
		for (int i=0; i<size(); i++) {
			Province p = get(i);
			if (provinces.contains(p)) return p;
		}
		return null;
	}

	
	/**
	 * Return the sum of all provinces' population. 
	 * @return overall population.
	 */
	public int getPopulation() {
		// Each province is capped at 100000, so int overflows only past roughly 21000 provinces.
		int population = 0;
		for (int i=0; i<size(); i++) {
			Province p = get(i);
			population += p.getPopulation();
		}
		return population;
	}

	/**
	 * Return the sum of all provinces' military. 
	 * @return overall military.
	 */
	public int getMilitary() {
		// Each value is at most 999999; over about 2147 provinces at the cap this int sum can
		// overflow.
		int military = 0;
		for (int i=0; i<size(); i++) {
			Province p = get(i);
			military += p.getMilitary();
		}
		return military;
	}

	
	/**
	 * Add all provinces in the list. 
	 * @param provinces the provinces to add.
	 */
	public void addAll(ProvinceList provinces) {
		// Duplicates are kept, so a province already present is added again.
		for (int i=0; i<provinces.size(); i++) {
			add(provinces.get(i));
		}
	}
	
}
