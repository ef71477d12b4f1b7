package com.fentador.core.model.action;

import com.fentador.core.model.World;
import com.fentador.core.model.event.EntityEvent;
import com.fentador.core.model.event.EventList;
import com.fentador.core.model.event.MoveEvent;
import com.fentador.core.model.event.RulerEvent;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.world.Province;
import com.fentador.core.model.world.ProvinceList;

/**
 * Moves troops, and the ruler if asked, from an own province to a neighbor or (shipped, for money)
 * to a province on joined waters. Into a province of an entity the relation allows attacking, it is
 * an attack; taking the province of a ruler captures the ruler.
 */
public class MoveAction extends EntityAction {

	public static final int MOVES = 10;

	private int source;
	private int target;
	private boolean ruler;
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

	public static MoveAction create(final World world, final Entity entity, final int sequence, final Province source, final Province target, final boolean ruler, final int military) {
		final MoveAction action = init(new MoveAction(), world, entity, sequence);
		action.setSource(world.getProvinceList().indexOf(source));
		action.setTarget(world.getProvinceList().indexOf(target));
		action.setRuler(ruler);
		action.setMilitary(military);
		return action;
	}

	@Override
	protected boolean isValid(final World world, final Entity entity) {
		final Province source = getSource(world);
		final Province target = getTarget(world);
		// A move without troops is allowed only when the ruler goes alone from the province it is
		// in.
		if (source.getOwner() != entity || entity.getMoves() < MOVES || military < 0 || military > source.getMilitary()
				|| (military == 0 && !(ruler && entity.getRulerPosition() == source))) {
			return false;
		}
		// Own and ownerless provinces are always open. Another entity's province is open only when
		// the relation allows attacking it.
		if (target.getOwner() != entity && target.getOwner() != null && !entity.getDiplomacy().getRelation(target.getOwner()).isAttackable()) {
			return false;
		}
		// A move to a direct neighbor costs no money.
		if (source.getNeighbors().contains(target)) {
			return true;
		}
		// Any other target must be among the provinces findNeighbors gives, and the entity must
		// afford shipping the moved troops.
		return world.findNeighbors(source).contains(target) && entity.getMoney() >= world.getMarket().getShippingCost(military);
	}

	@Override
	protected EntityEvent createEvent(final World world) {
		final MoveEvent event = new MoveEvent();
		event.setSource(source);
		event.setTarget(target);
		event.setRuler(ruler);
		event.setMilitary(military);
		return event;
	}

	/**
	 * Also captures the defender's ruler when the province it held is taken: the defender loses
	 * half of its remaining provinces to the attacker, or all of them (and its life) when three or
	 * fewer are left.
	 */
	@Override
	public EventList create(final World world) {
		// The defender and the ruler's presence are read before super.create, because the move can
		// change the target's owner.
		final Province target = getTarget(world);
		final Entity defender = target.getOwner();
		final boolean rulerThere = target.hasRuler();
		final EventList events = super.create(world);
		// The ruler is captured only if the move produced events, a ruler sat in the target, and
		// the owner changed.
		if (events.size() > 0 && rulerThere && target.getOwner() != defender) {
			final ProvinceList left = world.getProvinces(defender);
			final RulerEvent event = new RulerEvent();
			event.setEntity(world.getEntityList().indexOf(defender));
			event.setActor(getEntity());
			// Three or fewer provinces left are all reassigned; otherwise half, rounded down. E.g.
			// 9 left reassigns 4.
			event.setReAssigned(left.size() <= 3 ? left.size() : left.size() / 2);
			events.add(event);
			// Executed here so the world already shows the capture when the list is returned.
			event.execute(world);
		}
		return events;
	}

}
