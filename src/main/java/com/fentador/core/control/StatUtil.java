/*
 * Records award results for groups of accounts. updateHonor raises each account's reward count for
 * an award through the HonorAdapter. The createEvent overloads each write one History entry, with
 * no account and the current time, whose text is the achievement followed by the usernames.
 * Adapter and I/O failures propagate to the caller.
 */
package com.fentador.core.control;

import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.data.event.control.EventAdapter;
import com.elvovex.lib.data.event.control.EventException;
import com.elvovex.lib.data.event.model.History;
import com.elvovex.lib.data.honor.control.HonorAdapter;
import com.elvovex.lib.data.honor.control.HonorException;
import com.elvovex.lib.data.honor.model.Award;
import com.elvovex.lib.data.honor.model.Reward;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;

import java.io.IOException;

public final class StatUtil {

	/** The beginning of time according to this game world. */
	public static DateTime INCEPTION = DateTime.createUTC(2000, 5, 17);
	
	
	private StatUtil() {
	}
	
	
	/**
	 * For each account, a missing reward is created with count 1 and an existing one is saved with
	 * its count raised by one. An empty list does nothing.
	 */
	public static void updateHonor(HonorAdapter honorAdapter, Award award, AccountList accounts) throws HonorException, IOException {
		for (int i=0; i<accounts.size(); i++) {
			Account account = accounts.get(i);
			// update rewards
			Reward reward = honorAdapter.getReward(account, award);
			if (reward == null) {
				reward = new Reward();
				reward.setAccount(account);
				reward.setAward(award);
				reward.setCount(1);
				honorAdapter.createReward(reward);
			} else {
				reward.setCount(reward.getCount() + 1);
				honorAdapter.updateReward(reward);
			}
		}
	}
	
	/**
	 * Usernames are appended straight after achievement with no separator of their own, so "Won: "
	 * with alice and bob gives "Won: alice, bob". An empty list writes no history.
	 */
	public static void createEvent(EventAdapter eventAdapter, String achievement, AccountList accounts) throws EventException, IOException {
		if (accounts.size() > 0) {
			History history = new History();
			history.setAccount(null);
			history.setDateTime(new DateTime());
			for (int i=0; i<accounts.size(); i++) {
				if (i > 0) {
					achievement = achievement + ", ";
				}
				achievement = achievement + accounts.get(i).getUsername();
			}
			history.setEvent(achievement);
			eventAdapter.createHistory(history);
		}
	}
	
	/**
	 * Each non-empty placing list gets its own line with a "1. ", "2. " or "3. " prefix, and an
	 * empty list adds no line. So "Cup" with [a], [] and [b, c] gives "Cup\n1. a\n3. b, c".
	 * Nothing is written when all three lists are empty.
	 */
	public static void createEvent(EventAdapter eventAdapter, String achievement, AccountList accounts1st, AccountList accounts2nd, AccountList accounts3rd) throws EventException, IOException {
		if (accounts1st.size() > 0 || accounts2nd.size() > 0 || accounts3rd.size() > 0) {
			History history = new History();
			history.setAccount(null);
			history.setDateTime(new DateTime());
			
			for (int i=0; i<accounts1st.size(); i++) {
				if (i == 0) {
					achievement = achievement + "\n" + "1. ";
				} else {
					achievement = achievement + ", ";
				}
				achievement = achievement + accounts1st.get(i).getUsername();
			}
			
			for (int i=0; i<accounts2nd.size(); i++) {
				if (i == 0) {
					achievement = achievement + "\n" + "2. ";
				} else {
					achievement = achievement + ", ";
				}
				achievement = achievement + accounts2nd.get(i).getUsername();
			}
			
			for (int i=0; i<accounts3rd.size(); i++) {
				if (i == 0) {
					achievement = achievement + "\n" + "3. ";
				} else {
					achievement = achievement + ", ";
				}
				achievement = achievement + accounts3rd.get(i).getUsername();
			}
			
			history.setEvent(achievement);
			eventAdapter.createHistory(history);
		}
	}
	
	
}
