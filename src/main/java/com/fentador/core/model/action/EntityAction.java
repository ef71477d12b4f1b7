package com.fentador.core.model.action;

import com.fentador.core.model.World;
import com.fentador.core.model.event.EntityEvent;
import com.fentador.core.model.event.EventList;
import com.fentador.core.model.player.Entity;

/**
 * An order of one entity (by index), numbered by its sequence within the entity's turn. It gives
 * the one event of the same kind when the world allows it and the entity lives.
 */
public abstract class EntityAction extends Action {

	private int entity;
	private int sequence;

	public int getEntity() {
		return entity;
	}

	public void setEntity(int entity) {
		this.entity = entity;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public Entity getEntity(final World world) {
		return world.getEntityList().get(entity);
	}

	/**
	 * Fills in the entity and sequence of a new action and returns it.
	 */
	protected static <A extends EntityAction> A init(A action, World world, Entity entity, int sequence) {
		// The entity must be in this world's list. The index, not the object, is kept, so the
		// action also works on a copied world.
		action.setEntity(world.getEntityList().indexOf(entity));
		action.setSequence(sequence);
		return action;
	}

	@Override
	public EventList create(final World world) {
		final EventList events = new EventList();
		final Entity entity = getEntity(world);
		// Dead entities are filtered here, so subclasses' isValid may assume a living entity.
		if (entity.isAlive() && isValid(world, entity)) {
			final EntityEvent event = createEvent(world);
			// Set here from the action's own index, so createEvent does not need to fill it in.
			event.setEntity(this.entity);
			events.add(event);
			// Executed at once, so the next action's isValid sees the moves and money this one
			// used. Reordering actions can change which ones are refused.
			event.execute(world);
		}
		return events;
	}

	/**
	 * Returns true when the world allows the living entity this order now.
	 */
	protected abstract boolean isValid(World world, Entity entity);

	/**
	 * Returns the event of this order.
	 */
	protected abstract EntityEvent createEvent(World world);

}
