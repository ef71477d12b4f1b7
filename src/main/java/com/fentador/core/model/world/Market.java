package com.fentador.core.model.world;

/**
 * The prices of the world: troops, buildings, shipping and provinces.
 */
public class Market {

	/** Money for recruiting one unit. */
	public static final long RECRUITING_COST = 3;
	/** Money for shipping one unit over water. */
	public static final long SHIPPING_COST = 2;
	/**
	 * These are flat prices, the same for every province.
	 */
	public static final long FORTIFY_COST = 500;
	public static final long TOWER_COST = 200;
	public static final long TOWN_COST = 1500;

	public long getRecruitingCost(int military) {
		// An int times a long is computed as a long, so large armies do not overflow. For example,
		// 1,000 units cost 3,000.
		return military * RECRUITING_COST;
	}

	/**
	 * Returns how many troops the money recruits from the people: no more than the people there.
	 */
	public int getRecruits(long money, int population) {
		// Negative money gives 0. For example, 10 money with 2 people recruits 2, and with 50
		// people it recruits 3.
		return (int)Math.max(0, Math.min(population, money / RECRUITING_COST));
	}

	/**
	 * Returns the change of morale per turn at the tax rate: 20% keeps it, each 5% less raises it
	 * by 1, each 5% more lowers it by 1 (e.g. 50% gives -6).
	 */
	public int getMoraleChange(int taxRate) {
		// Integer division cuts toward zero, so only whole steps of 5 count. Tax 22 gives 0, tax
		// 15 gives 1, and tax 50 gives -6.
		return (20 - taxRate) / 5;
	}

	/**
	 * Returns the factor the economy grows by per turn at the spending, e.g. 1.03 at 30%.
	 */
	public float getEconomyIncrease(int spendingEconomy) {
		return 1 + spendingEconomy / 1000f;
	}

	/**
	 * Returns the factor the people grow by per turn at the economy spending, e.g. 1.015 at 30%.
	 */
	public float getPopulationIncrease(int spendingEconomy) {
		return 1 + spendingEconomy / 2000f;
	}

	/**
	 * Returns the factor the troops grow by per turn at the military spending, e.g. 1.01 at 10%.
	 */
	public float getMilitaryIncrease(int spendingMilitary) {
		return 1 + spendingMilitary / 1000f;
	}

	public long getShippingCost(int military) {
		return military * SHIPPING_COST;
	}

	/**
	 * Returns how many units the money ships, e.g. 7 money ships 3 units.
	 */
	public int getShipment(long money) {
		// Negative money ships none, and the count is capped at the int range before the cast.
		return (int)Math.min(Integer.MAX_VALUE, Math.max(0, money / SHIPPING_COST));
	}

	public long getFortifyCost() {
		return FORTIFY_COST;
	}

	public long getTowerCost() {
		return TOWER_COST;
	}

	public long getTownCost() {
		return TOWN_COST;
	}

	/**
	 * Returns the price of a province with the given population, economy and military, paid when
	 * it is bought: a tenth of its population and economy and three per unit.
	 */
	public long getProvinceCostFuture(int population, int economy, int military) {
		// Each tenth is cut separately. For example, population 1005, economy 509 and military 10
		// give 100 + 50 + 30 = 180.
		return population / 10 + economy / 10 + military * RECRUITING_COST;
	}

}
