/*
 * Ends the relation between the acting entity and the recipient, both given as indexes into the
 * world's entity list. It first posts the recipient a message that names the relation being
 * cancelled. Then it deletes the relation and its duration from each side's diplomacy. Costs
 * DiplomacyAction.MIN_MOVES.
 */
package com.fentador.core.model.event;

import com.fentador.core.model.World;
import com.fentador.core.model.action.DiplomacyAction;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.talk.Message;
import com.elvovex.lib.text.translate.Translator;

/**
 * Ends the treaty between the entity and the recipient on both sides, and tells the recipient.
 */
public class CancelEvent extends EntityEvent {

	private int recipient;

	public int getRecipient() {
		return recipient;
	}

	public void setRecipient(int recipient) {
		this.recipient = recipient;
	}

	public Entity getRecipient(final World world) {
		return world.getEntityList().get(recipient);
	}

	@Override
	protected int getMoves() {
		return DiplomacyAction.MIN_MOVES;
	}

	@Override
	protected void executeEvent(final World world) {
		final Entity entity = getEntity(world);
		final Entity other = getRecipient(world);
		final Message message = new Message();
		message.setSender(entity);
		message.setRecipient(other);
		// The relation's name must be read here, before the deletions below remove it.
		message.setText(Translator.getString("text.TreatyCancelled[i18n]: Treaty cancelled") + ": " + Translator.getString(entity.getDiplomacy().getRelation(other).geti18n()));
		message.setTurn(world.getTurn() - 1);
		entity.getNoticeList().addOutgoing(message);
		other.getNoticeList().addIncoming(message);
		// Both sides are cleared, so neither keeps a one-sided relation or a leftover duration.
		entity.getDiplomacy().delRelation(other);
		entity.getDiplomacy().delDuration(other);
		other.getDiplomacy().delRelation(entity);
		other.getDiplomacy().delDuration(entity);
	}

}
