package com.elvovex.lib.data.value.control;

import com.elvovex.lib.data.value.model.Merit;
import com.elvovex.lib.data.value.model.Quality;
import com.elvovex.lib.role.user.model.Account;

import java.io.IOException;

/**
 * Server side access to the qualities and merits of a value statistic.
 */
public interface ValueAdapter {

	/**
	 * Returns the quality, or null if none has the given id.
	 */
	Quality getQuality(long id) throws ValueException, IOException;

	/**
	 * Returns the account's merit for the quality, or null if none yet.
	 */
	Merit getMerit(Account account, Quality quality) throws ValueException, IOException;

	/**
	 * For an account with no merit yet, as getMerit then returns null; otherwise use updateMerit.
	 */
	void createMerit(Merit merit) throws ValueException, IOException;

	void updateMerit(Merit merit) throws ValueException, IOException;

}
