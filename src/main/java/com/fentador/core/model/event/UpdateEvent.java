package com.fentador.core.model.event;

import com.fentador.core.model.World;
import com.fentador.core.model.player.Diplomacy;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.player.EntityList;
import com.fentador.core.model.player.Relation;
import com.fentador.core.model.world.ProvinceList;

/**
 * Closes a turn: cease fires count down and end, other relations count their age, entities left
 * without provinces fall, a ruler whose province was lost moves to the best one left, and the goal
 * and statistics are brought up to date.
 */
public class UpdateEvent extends Event {

	/**
	 * Creates the update event of the world's turn and executes it on the world.
	 */
	public static UpdateEvent create(final World world) {
		// The event is executed as it is created, so callers get one already applied.
		final UpdateEvent event = new UpdateEvent();
		event.execute(world);
		return event;
	}

	@Override
	public void execute(final World world) {
		final EntityList entities = world.getEntityList();
		for (int i = 0; i < entities.size(); i++) {
			final Entity entity = entities.get(i);

			// relations
			final Diplomacy diplomacy = entity.getDiplomacy();
			final EntityList others = diplomacy.getEntities();
			for (int k = 0; k < others.size(); k++) {
				final Entity other = others.get(k);
				final int duration = diplomacy.getDuration(other);
				// A cease fire at duration 1 or less ends this turn, and both its relation and its
				// duration are removed. A longer one counts down, e.g. 3 becomes 2.
				if (diplomacy.getRelation(other) == Relation.CEASE_FIRE) {
					if (duration <= 1) {
						diplomacy.delRelation(other);
						diplomacy.delDuration(other);
					} else {
						diplomacy.putDuration(other, duration - 1);
					}
				} else {
					// Every other relation counts up each turn, as its age.
					diplomacy.putDuration(other, duration + 1);
				}
			}

			// the fallen and the homeless rulers
			if (entity.isAlive()) {
				final ProvinceList provinces = world.getProvinces(entity);
				// No provinces left: the entity falls this turn and loses its ruler position.
				if (provinces.size() == 0) {
					entity.setDeathTurn(world.getTurn());
					entity.setRulerPosition(null);
				} else if (entity.getRulerPosition() != null && entity.getRulerPosition().getOwner() != entity) {
					// The ruler goes to the first of the entity's provinces in the list.
					entity.setRulerPosition(provinces.get(0));
				}
			}
		}
		// Goal first, then stats, which record the goal's points as just updated.
		world.getGoal().update();
		world.getStats().update(world);
	}

}
