package com.fentador.core.model.event;

import com.fentador.core.model.World;
import com.fentador.core.model.action.MoveAction;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.world.Province;

/**
 * Moves troops (and the ruler, if it goes along) from one of the entity's provinces to another
 * province. Into a foreign province it is an attack: the troops take it when they outnumber its
 * defence strength, the rest staying there; otherwise the defenders lose in proportion. A move to a
 * province that is no neighbor ships the troops over water for money.
 */
public class MoveEvent extends EntityEvent {

	private int source;
	private int target;
	private boolean ruler;
	/**
	 * The troops asked for. Fewer go when the source holds less by now (see getAdjustedMilitary).
	 */
	private int military;

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getTarget() {
		return target;
	}

	public void setTarget(int target) {
		this.target = target;
	}

	public boolean isRuler() {
		return ruler;
	}

	public void setRuler(boolean ruler) {
		this.ruler = ruler;
	}

	public int getMilitary() {
		return military;
	}

	public void setMilitary(int military) {
		this.military = military;
	}

	public Province getSource(final World world) {
		return world.getProvinceList().get(source);
	}

	public Province getTarget(final World world) {
		return world.getProvinceList().get(target);
	}

	/**
	 * Returns the troops that actually go: no more than the source holds now.
	 */
	public int getAdjustedMilitary(final World world) {
		return Math.min(military, getSource(world).getMilitary());
	}

	@Override
	protected int getMoves() {
		return MoveAction.MOVES;
	}

	@Override
	protected void executeEvent(final World world) {
		final Entity entity = getEntity(world);
		final Province source = getSource(world);
		final Province target = getTarget(world);
		// the source may have been lost earlier in the turn
		if (source.getOwner() != entity) {
			return;
		}
		final int military = getAdjustedMilitary(world);
		// The ruler goes along only if it stands in the source now. It is read before the source
		// is changed.
		final boolean withRuler = ruler && entity.getRulerPosition() == source;
		// Any target that is not a neighbor counts as shipping, and the cost is charged on the
		// troops that actually go.
		if (!source.getNeighbors().contains(target)) {
			entity.setMoney(entity.getMoney() - world.getMarket().getShippingCost(military));
		}
		// The troops leave the source in every case: when they join, win or fall.
		source.setMilitary(source.getMilitary() - military);
		if (target.getOwner() == entity) {
			target.setMilitary(target.getMilitary() + military);
		} else {
			final int defence = target.getStrength();
			// Attackers no more than the defence all fall, and the defenders lose the share
			// military/defence of their troops. defence > 0 keeps the division from being by zero,
			// and the long product keeps troops times attackers from overflowing int.
			if (military > defence) {
				// e.g. 500 attack 200 in a fortified province (strength 360): 140 remain
				target.setOwner(entity);
				target.setMilitary(military - defence);
			} else if (defence > 0) {
				// e.g. 180 attack the same 200 (strength 360): 100 defenders fall
				target.setMilitary(target.getMilitary() - (int)((long)target.getMilitary() * military / defence));
			}
		}
		// Checked after the fight, so the ruler follows only into a province held or won. After a
		// lost attack it stays in the source.
		if (withRuler && target.getOwner() == entity) {
			entity.setRulerPosition(target);
		}
	}

}
