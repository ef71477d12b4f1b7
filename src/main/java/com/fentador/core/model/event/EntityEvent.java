package com.fentador.core.model.event;

import com.fentador.core.model.World;
import com.fentador.core.model.player.Entity;

/**
 * An event one entity caused by an action; executing it also takes the moves it cost.
 */
public abstract class EntityEvent extends Event {

	private int entity;

	public int getEntity() {
		return entity;
	}

	public void setEntity(int entity) {
		this.entity = entity;
	}

	public Entity getEntity(final World world) {
		return world.getEntityList().get(entity);
	}

	/**
	 * The moves the event costs its entity.
	 */
	protected abstract int getMoves();

	protected abstract void executeEvent(World world);

	@Override
	public void execute(final World world) {
		// The change runs before the moves are taken. Moves are not checked here, so the action
		// must have checked them.
		executeEvent(world);
		Entity entity = getEntity(world);
		entity.setMoves(entity.getMoves() - getMoves());
	}

}
