/*
 * Transfers a fixed sum from the issuing entity to the entity at index recipient. It builds one
 * message and adds it to both the sender's outgoing and the recipient's incoming notices.
 */
package com.fentador.core.model.event;

import com.fentador.core.model.World;
import com.fentador.core.model.action.SupportAction;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.talk.Message;
import com.elvovex.lib.text.translate.Translator;

public class SupportEvent extends EntityEvent {
	
	private int recipient;
	private long money;
	
	public int getRecipient() {
		return recipient;
	}

	public void setRecipient(int recipient) {
		this.recipient = recipient;
	}

	public long getMoney() {
		return money;
	}

	public void setMoney(long money) {
		this.money = money;
	}
	
	public Entity getRecipient(final World world) {
		return world.getEntityList().get(recipient);
	}
	
	private Message getMessage(final World world) {
		final Message message = new Message();
		message.setRecipient(world.getEntityList().get(recipient));
		message.setSender(getEntity(world));
		// The amount is shown as the raw number, without money formatting.
		message.setText(Translator.getString("text.MonetarySupportSent[i18n]：已发送货币支持") + ": " + money);
		message.setTurn(world.getTurn() - 1);
		
		return message;
	}

	@Override
	public int getMoves() {
		return SupportAction.MOVES;
	}

	@Override
	public void executeEvent(final World world) {
		/* generate message */
		final Message message = getMessage(world);
		
		/* deliver message */
		message.getSender().getNoticeList().addOutgoing(message);
		// The same Message instance sits in both notice lists.
		message.getRecipient().getNoticeList().addIncoming(message);
		
		/* move the money */
		message.getSender().setMoney(message.getSender().getMoney() - money);
		message.getRecipient().setMoney(message.getRecipient().getMoney() + money);
	}
}
