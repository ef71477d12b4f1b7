/*
 * Declares storage for rewards, which can be queried two ways: by the receiving account or by the
 * award. Each way has start-and-limit paging and its own size count. Single rewards are fetched by
 * id or by an account and award pair, and clear takes no filter at all.
 */
package com.elvovex.lib.data.honor.store;

import com.elvovex.lib.data.honor.model.Award;
import com.elvovex.lib.data.honor.model.Reward;
import com.elvovex.lib.data.honor.model.RewardList;
import com.elvovex.lib.role.user.model.Account;

import java.io.IOException;

/**
 * Stores Reward objects.
 */
public interface RewardDao {

	void setup() throws IOException;

	void create(Reward object) throws IOException;

	void update(Reward object) throws IOException;

	void remove(Reward object) throws IOException;

	void clear() throws IOException;

	Reward get(long id) throws IOException;

	Reward get(Account account, Award award) throws IOException;

	RewardList list(Account account, long start, long limit) throws IOException;

	long size(Account account) throws IOException;

	RewardList list(Award award, long start, long limit) throws IOException;

	long size(Award award) throws IOException;

}
