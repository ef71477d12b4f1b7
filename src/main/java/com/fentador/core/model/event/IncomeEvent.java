package com.fentador.core.model.event;

import com.fentador.core.model.World;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.player.EntityList;
import com.fentador.core.model.player.Finances;
import com.fentador.core.model.player.Relation;
import com.fentador.core.model.world.Market;
import com.fentador.core.model.world.Province;
import com.fentador.core.model.world.ProvinceList;

/**
 * The end of a turn for every living entity: its finances are paid out, its morale moves with the
 * tax rate, its economy and people grow with its economy spending and its troops with its military
 * spending, and its moves are renewed.
 */
public class IncomeEvent extends Event {

	/** The moves an entity has each turn. */
	public static final int MOVES = 100;

	/** The share of its tax a vassal pays each overlord, in percent. */
	public static final int TRIBUTE = 10;

	/**
	 * Creates the income event of the world's turn and executes it on the world.
	 */
	public static IncomeEvent create(final World world) {
		final IncomeEvent event = new IncomeEvent();
		// create also executes the event, so the returned event must not be executed again on the
		// same world.
		event.execute(world);
		return event;
	}

	/**
	 * Returns the tax of the living entity: a thousandth of its people per tax rate point, plus a
	 * tenth of its economy. E.g. 20000 people at 20% tax and 5000 economy give 900.
	 */
	private static long getTax(final World world, final Entity entity) {
		// Dead entities yield no tax, so a dead vassal pays no tribute.
		if (!entity.isAlive()) {
			return 0;
		}
		final ProvinceList provinces = world.getProvinces(entity);
		// The cast makes the product long before dividing, so a large population times the rate
		// does not overflow int.
		return (long)provinces.getPopulation() * entity.getTaxRate() / 1000 + world.getProduction(entity) / 10;
	}

	/**
	 * Returns the entity's finances in the world as it is: spending takes its rates of the tax,
	 * upkeep is a tenth of the troops, and vassals pay each overlord a tenth of their tax.
	 */
	public Finances getFinances(final World world, final Entity entity) {
		final Finances finances = new Finances();
		final long tax = getTax(world, entity);
		finances.setTreasury(entity.getMoney());
		finances.setIncomeTax(tax);
		final EntityList vassals = entity.getDiplomacy().getEntitiesForRelation(Relation.VASSAL_SLAVE);
		long tribute = 0;
		for (int i = 0; i < vassals.size(); i++) {
			// Each vassal pays a tenth of its own tax, rounded down per vassal.
			tribute += getTax(world, vassals.get(i)) * TRIBUTE / 100;
		}
		finances.setIncomeVassal(tribute);
		// Both spending rates are percent of the tax. E.g. tax 900 with 20 and 30 spends 450.
		finances.setExpenseInvestments(tax * (entity.getSpendingEconomy() + entity.getSpendingMilitary()) / 100);
		finances.setExpenseUpkeep(world.getMilitary(entity) / 10);
		// A tenth of the tax is paid once per overlord. E.g. tax 900 with two overlords pays 180.
		finances.setExpenseVassal(tax * TRIBUTE / 100 * entity.getDiplomacy().getEntitiesForRelation(Relation.VASSAL_MASTER).size());
		finances.setTotal(finances.getTreasury() + finances.getIncomeTax() + finances.getIncomeVassal()
				- finances.getExpenseInvestments() - finances.getExpenseUpkeep() - finances.getExpenseVassal());
		return finances;
	}

	@Override
	public void execute(final World world) {
		final EntityList entities = world.getEntityList();
		final Market market = world.getMarket();
		// every entity's finances come from the world before anyone is paid
		final Finances[] finances = new Finances[entities.size()];
		for (int i = 0; i < entities.size(); i++) {
			finances[i] = getFinances(world, entities.get(i));
		}
		for (int i = 0; i < entities.size(); i++) {
			final Entity entity = entities.get(i);
			// Dead entities keep their money, morale, provinces and moves unchanged.
			if (entity.isAlive()) {
				// The total is not clamped, so money can go negative.
				entity.setMoney(finances[i].getTotal());
				entity.setMorale(entity.getMorale() + market.getMoraleChange(entity.getTaxRate()));
				final ProvinceList provinces = world.getProvinces(entity);
				for (int k = 0; k < provinces.size(); k++) {
					final Province province = provinces.get(k);
					// The growth factors are applied per province and rounded to whole numbers
					// every turn.
					province.setEconomy(Math.round(province.getEconomy() * market.getEconomyIncrease(entity.getSpendingEconomy())));
					province.setPopulation(Math.round(province.getPopulation() * market.getPopulationIncrease(entity.getSpendingEconomy())));
					province.setMilitary(Math.round(province.getMilitary() * market.getMilitaryIncrease(entity.getSpendingMilitary())));
				}
				// Moves are reset, not added to, so moves left over do not carry into the next
				// turn.
				entity.setMoves(MOVES);
			}
		}
	}

}
