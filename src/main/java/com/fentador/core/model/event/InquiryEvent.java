/*
 * Answers an inquiry taken by index from the acting entity's own notice list. If the answer
 * confirms it and the inquiry still passes isValid, the inquiry's own execute applies it. Either
 * way, a reply with the inquiry's text for that outcome goes back to its sender. Costs
 * InquiryAction.MOVES.
 */
package com.fentador.core.model.event;

import com.fentador.core.model.World;
import com.fentador.core.model.action.InquiryAction;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.talk.Inquiry;
import com.fentador.core.model.talk.Message;

/**
 * Answers an inquiry (given by its index in the entity's notices): confirmed and still valid, it is
 * executed. Either way the sender is told the answer.
 */
public class InquiryEvent extends EntityEvent {

	private int inquiry;
	private boolean confirm;

	public int getInquiry() {
		return inquiry;
	}

	public void setInquiry(int inquiry) {
		this.inquiry = inquiry;
	}

	public boolean isConfirm() {
		return confirm;
	}

	public void setConfirm(boolean confirm) {
		this.confirm = confirm;
	}

	public Inquiry getInquiry(final World world) {
		// The index must point at an Inquiry in this entity's notice list; any other notice makes
		// the cast fail.
		return (Inquiry)getEntity(world).getNoticeList().get(inquiry);
	}

	@Override
	protected int getMoves() {
		return InquiryAction.MOVES;
	}

	@Override
	protected void executeEvent(final World world) {
		final Entity entity = getEntity(world);
		final Inquiry inquiry = getInquiry(world);
		// Validity is checked now, so an offer that no longer holds counts as refused even when
		// confirmed.
		final boolean done = confirm && inquiry.isValid(world);
		if (done) {
			inquiry.execute(world);
		}
		final Message message = new Message();
		message.setSender(entity);
		message.setRecipient(inquiry.getSender());
		message.setText(inquiry.getText(done));
		message.setTurn(world.getTurn() - 1);
		entity.getNoticeList().addOutgoing(message);
		message.getRecipient().getNoticeList().addIncoming(message);
	}

}
