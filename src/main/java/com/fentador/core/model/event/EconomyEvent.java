package com.fentador.core.model.event;

import com.fentador.core.model.World;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.player.EntityList;

/**
 * An upturn or downturn: every living entity gains (or loses) the adjustment in money.
 */
public class EconomyEvent extends Event {

	private long adjustment;

	public long getAdjustment() {
		return adjustment;
	}

	public void setAdjustment(long adjustment) {
		this.adjustment = adjustment;
	}

	@Override
	public void execute(final World world) {
		final EntityList entities = world.getEntityList();
		for (int i = 0; i < entities.size(); i++) {
			final Entity entity = entities.get(i);
			// Dead entities are skipped. A negative adjustment can take money below zero, since
			// nothing here clamps it.
			if (entity.isAlive()) {
				entity.setMoney(entity.getMoney() + adjustment);
			}
		}
	}

}
