/*
 * Declares one entry point per kind of order a player can give; each takes the provinces, entities
 * or amounts that order needs. A true return means the order was taken.
 */
package com.fentador.core.model.action;

import com.fentador.core.model.player.Entity;
import com.fentador.core.model.talk.DiplomacyRequest;
import com.fentador.core.model.talk.Inquiry;
import com.fentador.core.model.world.Building;
import com.fentador.core.model.world.Espionage;
import com.fentador.core.model.world.Province;
import com.fentador.core.model.world.Sabotage;

/**
 * Takes the orders of a player, one method per order; each returns true once the order is taken.
 */
public interface ActionHandler {

	/**
	 * AdjustAction accepts each of these three values only in 0 to 100.
	 */
	public boolean enterAdjust(int taxRate, int spendingEconomy, int spendingMilitary);

	public boolean enterMove(Province source, Province target, int military, boolean ruler);

	public boolean enterBuild(Province province, Building building);

	public boolean enterDestroy(Province province, Building building);

	public boolean enterRecruit(Province province, int military);

	public boolean enterGather(Province province, long money);

	public boolean enterDisband(Province province, int military);

	public boolean enterDiplomacy(Entity recipient, DiplomacyRequest request);

	public boolean enterCancel(Entity recipient);

	public boolean enterTrade(Province source, Province target);

	/**
	 * As the computer player uses it through InquiryAction, true accepts the inquiry and false
	 * declines it.
	 */
	public boolean enterInquiry(Inquiry inquiry, boolean confirm);

	public boolean enterMessage(Entity recipient, String text);

	public boolean enterSupport(Entity recipient, long money);

	public boolean enterEspionage(Entity objective, Espionage espionage);

	public boolean enterSabotage(Entity objective, Sabotage sabotage);

	public boolean enterPurchase(Province province);

}
