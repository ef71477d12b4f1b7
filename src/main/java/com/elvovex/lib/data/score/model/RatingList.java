package com.elvovex.lib.data.score.model;

import com.elvovex.lib.role.user.model.Account;

import java.util.ArrayList;

/**
 * Ratings in list order; entries may be null.
 */
public class RatingList extends ArrayList<Rating> {

	/**
	 * Returns the rating of the given account, or null if none.
	 */
	public Rating get(Account account) {
		for (int i = 0; i < size(); i++) {
			// Null entries are skipped; account must not be null, since equals is called on it.
			if ((get(i) != null) && account.equals(get(i).getAccount())) {
				return get(i);
			}
		}
		return null;
	}

}
