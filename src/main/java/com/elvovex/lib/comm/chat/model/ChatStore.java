/*
 * Lets a chat engine reach server services while it checks or updates the chat: a maintenance call
 * plus accessors for the user, notifier, mail, bond, clan, product and record adapters.
 */
package com.elvovex.lib.comm.chat.model;

import com.elvovex.lib.cash.product.control.ProductAdapter;
import com.elvovex.lib.comm.mail.control.MailAdapter;
import com.elvovex.lib.disp.record.control.RecordAdapter;
import com.elvovex.lib.role.bond.control.BondAdapter;
import com.elvovex.lib.role.clan.control.ClanAdapter;
import com.elvovex.lib.role.user.control.UserAdapter;
import com.elvovex.lib.role.user.control.UserNotifier;

import java.io.IOException;

/**
 * What the chat engine may use.
 */
public interface ChatStore {

	/**
	 * ChatWordEngine.update calls this each time the engine is updated.
	 */
	void maintain() throws IOException;

	UserAdapter getUserAdapter() throws IOException;

	UserNotifier getUserNotifier() throws IOException;

	MailAdapter getMailAdapter() throws IOException;

	BondAdapter getBondAdapter() throws IOException;

	ClanAdapter getClanAdapter() throws IOException;

	ProductAdapter getProductAdapter() throws IOException;

	RecordAdapter getRecordAdapter() throws IOException;

}
