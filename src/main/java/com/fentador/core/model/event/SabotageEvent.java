/*
 * Carries out a sabotage one entity aims at another, whose index is stored in objective. A STEAL
 * moves a quarter of the target's money to the organizer, and a REVOLT lowers the target's morale
 * by 2. Each posts a report to the organizer's outgoing notices and an incident to the target's
 * incoming notices. The cost from SabotageAction is charged at the end for every type, including
 * one that only gets logged.
 */
package com.fentador.core.model.event;

import com.fentador.core.control.Texter;
import com.fentador.core.model.World;
import com.fentador.core.model.action.SabotageAction;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.talk.Message;
import com.fentador.core.model.world.Sabotage;
import com.elvovex.lib.text.translate.Translator;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SabotageEvent extends EntityEvent {

	private static Logger logger = Logger.getLogger("com.fentador.core");

	private int objective;
	private Sabotage sabotage;
	
	public int getObjective() {
		return objective;
	}

	public void setObjective(int objective) {
		this.objective = objective;
	}

	public Sabotage getSabotage() {
		return sabotage;
	}

	public void setSabotage(Sabotage sabotage) {
		this.sabotage = sabotage;
	}

	public Entity getObjective(final World world) {
		return world.getEntityList().get(objective);
	}
	
	@Override
	protected int getMoves() {
		// The move cost depends on the sabotage type and is looked up in SabotageAction.
		return SabotageAction.getMoves(sabotage);
	}

	@Override
	protected void executeEvent(final World world) {
		final Entity entity = getEntity(world);
		final Entity dest = getObjective(world);
		
		/* get info */
		final String empire	 = dest.getName();
		// Falls back to the word unknown when the target has no account.
		final String ruler = dest.getAccount() != null ? dest.getAccount().getName() : "unknown";
		
		/* perform sabotage and report */
		if (sabotage == Sabotage.STEAL) {
			/* steal the money */
			long steal = dest.getMoney()/4;
			if (steal < 0) {
				steal = 0;
			}
			dest.setMoney(dest.getMoney() - steal);
			entity.setMoney(entity.getMoney() + steal);
			
			/* organizers notice */
			final Message organizerMessage = new Message(); 
			organizerMessage.setRecipient(entity);
			// Sender and recipient are the same entity, so the report reads as a note to itself.
			organizerMessage.setSender(entity);
			organizerMessage.setText(Translator.getString("text.SabotageReportSteal[i18n]：破坏报告 - STEAL") + "\n" +
					Translator.getString("目标") + ": " + empire + ", " + ruler + "\n" +
					Translator.getString("label.MoneyStolen[i18n]：钱被盗") +  ": " + Texter.moneyText(steal));
			// Both notices carry the turn before the world's current one, as the other events'
			// messages do.
			organizerMessage.setTurn(world.getTurn() - 1);
			entity.getNoticeList().addOutgoing(organizerMessage);
	
			/* victim notice */
			final Message victimMessage = new Message(); 
			victimMessage.setRecipient(dest);
			victimMessage.setSender(dest);
			victimMessage.setText(Translator.getString("text.SabotageIncidentSteal[i18n]：破坏事件 - STEAL") + "\n" +
					Translator.getString("text.EmpireXStoleY[i18n]：{0} 偷走了我们的 {1} 金币。", entity.getName(), steal));
			victimMessage.setTurn(world.getTurn() - 1);
			dest.getNoticeList().addIncoming(victimMessage);

		} else if (sabotage == Sabotage.REVOLT) {
			/* create revolt */
			final int fac = 2;
			int morale = dest.getMorale() - fac;
			dest.setMorale(morale);

			/* organizers notice */
			final Message organizerMessage = new Message(); 
			organizerMessage.setRecipient(entity);
			organizerMessage.setSender(entity);
			organizerMessage.setText(Translator.getString("text.SabotageReportRevolt[i18n]：破坏报告 - REVOLT") + "\n" +
					Translator.getString("目标") + ": " + empire + ", " + ruler + "\n" +
					Translator.getString("label.MoraleLowered[i18n]：士气降低") + ": -" + fac + "%");
			organizerMessage.setTurn(world.getTurn() - 1);
			entity.getNoticeList().addOutgoing(organizerMessage);
	
			/* victim notice */
			final Message victimMessage = new Message(); 
			victimMessage.setRecipient(dest);
			victimMessage.setSender(dest);
			victimMessage.setText(Translator.getString("text.SabotageIncidentRevolt[i18n]：破坏事件 - REVOLT") + "\n" +
					Translator.getString("{0} 引发了叛乱，使我们的士气降低了 {1}%。", entity.getName(), fac));
			victimMessage.setTurn(world.getTurn() - 1);
			dest.getNoticeList().addIncoming(victimMessage);

		} else {
			logger.log(Level.SEVERE, "Sabotage type not implemented: " + sabotage);
		}
		
		/* remove money from sending empire */
		entity.setMoney(entity.getMoney() - SabotageAction.getMoney(world, sabotage));	
	}
}
