package com.elvovex.lib.data.honor.control;

import com.elvovex.lib.data.honor.model.Award;
import com.elvovex.lib.data.honor.model.Reward;
import com.elvovex.lib.role.user.model.Account;

import java.io.IOException;

/**
 * Server side access to the awards and the rewards of an honor statistic.
 */
public interface HonorAdapter {

	/**
	 * Returns the award, or null if none has the given id.
	 */
	Award getAward(long id) throws HonorException, IOException;

	/**
	 * Returns the account's reward of the award, or null if none yet.
	 */
	Reward getReward(Account account, Award award) throws HonorException, IOException;

	/**
	 * For an account with no reward yet, as getReward then returns null; otherwise use
	 * updateReward.
	 */
	void createReward(Reward reward) throws HonorException, IOException;

	void updateReward(Reward reward) throws HonorException, IOException;

}
