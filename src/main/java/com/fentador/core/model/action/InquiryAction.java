/*
 * An answer, yes or no, to an inquiry, kept as an index into the answering entity's own notice
 * list rather than any world list. isValid checks again that this slot still holds an inquiry
 * addressed to this entity, and the accepted answer becomes an InquiryEvent with the index and the
 * choice.
 */
package com.fentador.core.model.action;

import com.fentador.core.model.World;
import com.fentador.core.model.event.EntityEvent;
import com.fentador.core.model.event.InquiryEvent;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.talk.Inquiry;
import com.fentador.core.model.talk.NoticeList;

/**
 * Answers an inquiry the entity received (given by its index in the entity's notices).
 */
public class InquiryAction extends EntityAction {

	public static final int MOVES = 1;

	/**
	 * Position in the entity's notice list; a negative value fails the range test in isValid.
	 */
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

	public static InquiryAction create(final World world, final Entity entity, final int sequence, final Inquiry inquiry, final boolean confirm) {
		final InquiryAction action = init(new InquiryAction(), world, entity, sequence);
		action.setInquiry(entity.getNoticeList().indexOf(inquiry));
		action.setConfirm(confirm);
		return action;
	}

	@Override
	protected boolean isValid(final World world, final Entity entity) {
		final NoticeList notices = entity.getNoticeList();
		// The range test comes first so get is never called with a negative or stale index; the
		// notice must be an Inquiry naming this entity as recipient, so one entity cannot answer
		// another's.
		return inquiry >= 0 && inquiry < notices.size() && notices.get(inquiry) instanceof Inquiry
				&& notices.get(inquiry).getRecipient() == entity && entity.getMoves() >= MOVES;
	}

	@Override
	protected EntityEvent createEvent(final World world) {
		final InquiryEvent event = new InquiryEvent();
		event.setInquiry(inquiry);
		event.setConfirm(confirm);
		return event;
	}

}
