/*
 * Builds a spy report on the objective entity and delivers it to the acting entity, then charges
 * EspionageAction.getMoney for the chosen kind. The kind picks one of four reports: the
 * objective's money, its total military, its recent messages, or the province its ruler sits in.
 * The move cost comes from EspionageAction.getMoves, and EntityEvent.execute takes it.
 */
package com.fentador.core.model.event;

import com.fentador.core.control.Texter;
import com.fentador.core.model.World;
import com.fentador.core.model.action.EspionageAction;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.talk.Message;
import com.fentador.core.model.talk.Notice;
import com.fentador.core.model.talk.NoticeList;
import com.fentador.core.model.world.Espionage;
import com.elvovex.lib.text.translate.Translator;

/**
 * Spies on the objective for money and reports to the entity what was found.
 */
public class EspionageEvent extends EntityEvent {

	private int objective;
	private Espionage espionage;

	public int getObjective() {
		return objective;
	}

	public void setObjective(int objective) {
		this.objective = objective;
	}

	public Espionage getEspionage() {
		return espionage;
	}

	public void setEspionage(Espionage espionage) {
		this.espionage = espionage;
	}

	public Entity getObjective(final World world) {
		return world.getEntityList().get(objective);
	}

	@Override
	protected int getMoves() {
		return EspionageAction.getMoves(espionage);
	}

	@Override
	protected void executeEvent(final World world) {
		final Entity entity = getEntity(world);
		final Entity dest = getObjective(world);
		String report;
		if (espionage == Espionage.WEALTH) {
			report = Translator.getString("label.Money[i18n]: Money") + ": " + Texter.moneyText(dest.getMoney());
		} else if (espionage == Espionage.MILITARY) {
			report = Translator.getString("label.Military[i18n]: Military") + ": " + Texter.militaryText(world.getMilitary(dest));
		} else if (espionage == Espionage.MESSAGES) {
			final StringBuilder texts = new StringBuilder();
			final NoticeList notices = dest.getNoticeList();
			for (int i = 0; i < notices.size(); i++) {
				final Notice notice = notices.get(i);
				// Only Message notices count, and only those stamped two turns back or later.
				// Since these events stamp notices with the turn minus one, at turn 10 the
				// messages stamped 8 and 9 are kept.
				if (notice instanceof Message && notice.getTurn() >= world.getTurn() - 2) {
					texts.append("\n").append(notice.getSender().getName()).append(": ").append(((Message)notice).getText());
				}
			}
			report = Translator.getString("label.Messages[i18n]: Messages") + ":" + texts;
		} else {
			// Any other kind, null included, reports the ruler. An entity with no ruler position,
			// as UpdateEvent leaves a fallen one, shows a dash.
			report = Translator.getString("label.Ruler[i18n]: Ruler") + ": " + (dest.getRulerPosition() != null ? dest.getRulerPosition().getName() : "-");
		}
		final Message message = new Message();
		message.setSender(entity);
		// The spying entity is both sender and recipient, and the report goes only to its incoming
		// list, so the objective is not told.
		message.setRecipient(entity);
		message.setText(Translator.getString("text.EspionageReport[i18n]: Espionage report") + " - " + dest.getName() + "\n" + report);
		message.setTurn(world.getTurn() - 1);
		entity.getNoticeList().addIncoming(message);
		entity.setMoney(entity.getMoney() - EspionageAction.getMoney(world, espionage));
	}

}
